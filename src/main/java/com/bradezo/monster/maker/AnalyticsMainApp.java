/*
 * Builds static lists of drawable resource ids for each kind of monster part, once, when the
 * application process starts. onCreate calls initAllParts, which for each category creates a fresh
 * pair of lists and then runs that category's loader. Each loader probes names built from a prefix
 * and a rising index, such as head1 and head2, and stops at the first name with no resource. Next
 * to every id it finds, it records the id of the same name with a p after the prefix.
 * selectedPartType is static state shared by the whole process, and screens set it to mark which
 * kind of part is in use.
 */
package com.bradezo.monster.maker;

import android.app.Application;

import java.util.ArrayList;

public class AnalyticsMainApp extends Application  {

	/**
	 * Values for selectedPartType; MainHelp sets eyes before its tour starts.
	 */
	public enum PartType{
		head,
		body,
		eyes,
		hand,
		hat,
		lips,
		other,
		msg,
		hair,
		boroda,
		leg,
		nouse,
		wing,
		text
	}
	
	/**
	 * Shared by the whole process and null until some screen assigns it.
	 */
	public static PartType selectedPartType;
	
	/**
	 * headIds and headAltIds are index-aligned: entry k of both belongs to head(k+1). Both stay
	 * null until initAllParts creates them during onCreate.
	 */
	static public ArrayList<Integer> headIds;
	static public ArrayList<Integer> headAltIds;
	/**
	 * Probes head1, head2 and so on through Resources.getIdentifier, which returns 0 for a missing
	 * name. The first 0 ends the loop, so with head1, head2 and head4 present only two ids are
	 * kept and head4 is never reached.
	 */
	private void loadHeadParts() {
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("head"+i, "drawable", getPackageName());
			if (result != 0)
			{
				headIds.add(result);
				// The alternate lookup is not checked: when headp3 is missing, a 0 is stored. This
				// keeps both lists the same length, so any index valid in headIds is also valid in
				// headAltIds.
				result = getResources().getIdentifier("headp"+i, "drawable", getPackageName());
				headAltIds.add(result);
			}
			else 
			{
				break;
			}
		}
	}
	
	/**
	 * Each pair below follows the head pattern and is filled by the loader beside it with the same
	 * stop-at-first-gap rule and the same zero entries for missing alternates.
	 */
	static public ArrayList<Integer> bodyIds;
	static public ArrayList<Integer> bodyAltIds;
	
	private void loadBodyParts() {
		for (int i = 1;; i++)
		{
			int result = getResources().getIdentifier("body"+i, "drawable", getPackageName());
			if (result != 0)
			{
				bodyIds.add(result);
				result = getResources().getIdentifier("bodyp"+i, "drawable", getPackageName());
				bodyAltIds.add(result);
			}
			else
			{
				break;
			}
		}
			
	}
	
	static public ArrayList<Integer> eyeIds;
	static public ArrayList<Integer> eyeAltIds;
	
	private void loadEyeParts() {
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("eye"+i, "drawable", getPackageName());
			if (result != 0)
			{
				eyeIds.add(result);
				result = getResources().getIdentifier("eyep"+i, "drawable", getPackageName());
				eyeAltIds.add(result);
			}	
			else
			{
				break;
			}
		}
	}
	
	static public ArrayList<Integer> handIds;
	static public ArrayList<Integer> handAltIds;
	
	private void loadHandParts() {
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("hand"+i, "drawable", getPackageName());
			if (result != 0)
			{
				handIds.add(result);
				result = getResources().getIdentifier("handp" + i, "drawable", getPackageName());
				handAltIds.add(result);
			}
			else
			{
				break;
			}
		}
	}
	
	static public ArrayList<Integer> hatIds;
	static public ArrayList<Integer> hatAltIds;
	
	private void loadHatParts() {
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("hat"+i, "drawable", getPackageName());
			if ( result!= 0)
			{
				hatIds.add(result);
				result = getResources().getIdentifier("hatp"+i, "drawable", getPackageName());
				hatAltIds.add(result);
			}
			else
			{
				break;
			}
		}
	}
	
	static public ArrayList<Integer> mouthIds;
	static public ArrayList<Integer> mouthAltIds;
	
	private void loadMouthParts() {
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("mouth"+i, "drawable", getPackageName());
			if (result != 0)
			{
				mouthIds.add(result);
				result = getResources().getIdentifier("mouthp"+i, "drawable", getPackageName());
				mouthAltIds.add(result);
			}
			else
			{
				break;
			}
		}
	}
	
	static public ArrayList<Integer> otherIds;
	static public ArrayList<Integer> otherAltIds;
	
	private void loadOtherParts(){
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("other"+i, "drawable", getPackageName());
			if (result != 0)
			{
				otherIds.add(result);
				result = getResources().getIdentifier("otherp"+i, "drawable", getPackageName());
				otherAltIds.add(result);
			}
			else
			{
				break;
			}
		}
	}
	
	static public ArrayList<Integer> msgIds;
	static public ArrayList<Integer> msgAltIds;
	
	private void loadMsgParts(){
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("msg"+i, "drawable", getPackageName());
			if (result != 0)
			{
				msgIds.add(result);
				result = getResources().getIdentifier("msgp"+i, "drawable", getPackageName());
				msgAltIds.add(result);
			}
			else
			{
				break;
			}
		}
	}

	static public ArrayList<Integer> hairIds;
	static public ArrayList<Integer> hairAltIds;

	private void loadHairParts(){

		for (int i = 1;; i++){
			int result = getResources().getIdentifier("hair"+i, "drawable", getPackageName());
			if (result != 0)
			{
				hairIds.add(result);
				result = getResources().getIdentifier("hairp"+i, "drawable", getPackageName());
				hairAltIds.add(result);
			}
			else
			{
				break;
			}
		}
	}
	
	static public ArrayList<Integer> beardIds;
	static public ArrayList<Integer> beardAltIds;
	
	private void loadBeardParts(){

		for (int i = 1;; i++){
			int result = getResources().getIdentifier("beard"+i, "drawable", getPackageName());
			if (result != 0)
			{
				beardIds.add(result);
				result = getResources().getIdentifier("beardp"+i, "drawable", getPackageName());
				beardAltIds.add(result);
			}
			else
			{
				break;
			}
		}		
	}
	
	static public ArrayList<Integer> legIds;
	static public ArrayList<Integer> legAltIds;
	
	private void loadLegParts(){
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("leg"+i, "drawable", getPackageName());
			if (result != 0) 
			{
				legIds.add(result);
				result = getResources().getIdentifier("legp"+i, "drawable", getPackageName());
				legAltIds.add(result);
			}
			else
			{
				break;
			}
		}
	}
	
	static public ArrayList<Integer> nouseIds;
	static public ArrayList<Integer> nouseAltIds;
	
	private void loadNouseParts(){
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("nouse"+i, "drawable", getPackageName());
			if (result != 0)
			{
				nouseIds.add(result);
				result = getResources().getIdentifier("nousep"+i, "drawable", getPackageName());
				nouseAltIds.add(result);
			}
			else
			{
				break;
			}
		}
	}
	
	static public ArrayList<Integer> wingIds;
	static public ArrayList<Integer> wingAltIds;
	
		private void loadWingParts(){
		for (int i = 1;; i++){
			int result = getResources().getIdentifier("wing"+i, "drawable", getPackageName());
			if (result != 0)		
			{
				wingIds.add(result);
				result = getResources().getIdentifier("wingp"+i, "drawable", getPackageName());
				wingAltIds.add(result);
			}
			else
			{
				break;
			}
		}
	}
	
	/**
	 * Each pair must be assigned before its loader runs, because the loaders add straight to the
	 * static lists and would throw on null. Reassigning also drops ids from any earlier call
	 * instead of appending duplicates.
	 */
	private void initAllParts() {
		headIds = new ArrayList<Integer>();
		headAltIds = new ArrayList<Integer>();
		loadHeadParts();
		
		bodyIds = new ArrayList<Integer>();
		bodyAltIds = new ArrayList<Integer>();
		loadBodyParts();
		
		eyeIds = new ArrayList<Integer>();
		eyeAltIds = new ArrayList<Integer>();
		loadEyeParts();
		
		hatIds = new ArrayList<Integer>();
		hatAltIds = new ArrayList<Integer>();
		loadHatParts();
		
		mouthIds = new ArrayList<Integer>();
		mouthAltIds = new ArrayList<Integer>();
		loadMouthParts();
		
		otherIds = new ArrayList<Integer>();
		otherAltIds = new ArrayList<Integer>();
		loadOtherParts();
		
		handIds = new ArrayList<Integer>();
		handAltIds = new ArrayList<Integer>();
		loadHandParts();
		
		msgIds = new ArrayList<Integer>();
		msgAltIds = new ArrayList<Integer>();
		loadMsgParts();

		hairIds = new ArrayList<Integer>();
		hairAltIds = new ArrayList<Integer>();
		loadHairParts();

		beardIds = new ArrayList<Integer>();
		beardAltIds = new ArrayList<Integer>();
		loadBeardParts();
		
		legIds = new ArrayList<Integer>();
		legAltIds = new ArrayList<Integer>();
		loadLegParts();
		
		nouseIds = new ArrayList<Integer>();
		nouseAltIds = new ArrayList<Integer>();
		loadNouseParts();
		
		wingIds = new ArrayList<Integer>();
		wingAltIds = new ArrayList<Integer>();
		loadWingParts();		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Application.onCreate runs before any activity is created, so the lists are filled before
		// a screen reads them. A missing first drawable, such as no wing1, leaves that category's
		// lists empty rather than failing.
		initAllParts();
	}
}
