/*
 * Shows the launch screen: an animated image that opens MainSanta, a help button that opens
 * MainHelp, and a confirmation before leaving on Back. onCreate applies the ad SDK privacy and
 * content settings, opens the preferences file, reads the sound flag and sizes the views from the
 * screen width. On API 23 and later it also requests write-storage permission on the first launch
 * that lacks it. onDestroy writes the sound flag back, and onRequestPermissionsResult stores the
 * outcome in permissionGranted.
 */
package com.bradezo.monster.maker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Arrays;

import util.DisplayUtil;

public class Start extends Activity implements View.OnClickListener {
	public enum CharacterKind{
		SANTA,
	}
	
	/**
	 * Read from SoundIsOn with default true in onCreate and saved back in onDestroy, so any change
	 * made in between is kept.
	 */
	public static boolean soundOn;
	public static boolean isTablet;
	/**
	 * prefs and prefsEditor are static and set in onCreate; the preference helpers below need
	 * onCreate to have run first.
	 */
	static SharedPreferences prefs;
	private static Context appContext;	
	static SharedPreferences.Editor prefsEditor;
	
	public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";

	public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	public static String videoAdUnitId = "YOUR_VIDEO_AD_UNIT_ID";

	public static InterstitialAd interstitialAd;
	private Configuration configuration;

	private long lastClickTime = 0;
	private ViewGroup.LayoutParams layoutParams;
	Button helpButton;
	public static Context staticAppContext;
	public static int counter;

	static String[] permissions= new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	static int permissionRequestCode = 200;
	/**
	 * Starts true, so devices below API 23, where no runtime check is made, count as granted.
	 */
	public static boolean permissionGranted = true;

	/**
	 * Prefills the field with the overlay's text unless it still equals R.string.promt, in which
	 * case the field starts empty. It reads staticAppContext, so Start.onCreate must already have
	 * run. OK writes the text and redraws MainSanta.puzzleView.
	 */
	public static void showRenameDialog(TextOverlay textPart) {
		AlertDialog.Builder alert = new AlertDialog.Builder(SantaView.appContext);
		final EditText edittext = new EditText(SantaView.appContext);
		if (!textPart.getText().equals(staticAppContext.getString(R.string.promt))) {
			edittext.setText(textPart.getText().subSequence(0, textPart.getText().length()));
		} else {
			edittext.setText("");
		}
		alert.setTitle(staticAppContext.getString(R.string.greeting_msg));
		alert.setMessage("");

		alert.setView(edittext);
		alert.setPositiveButton(android.R.string.ok, (dialog, which) -> saveRenamedPart(edittext, textPart, dialog, which));

		alert.setNegativeButton(android.R.string.no, (dialog, which) -> onNegativeDialogClick(dialog, which));

		alert.create().show();
	}

	private boolean isAboveApi22() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * Below API 23, permissions are granted at install, so this returns true without checking.
	 */
	private boolean hasPermission(String permission) {
		if (isAboveApi22() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
		}

		return true;
	}

	public void showExitDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(getString(R.string.exit_msg));

		// Not cancelable, so only the two buttons close it: yes finishes this activity and no just
		// cancels the dialog.
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.yes_msg), (dialog, which) -> onExitConfirmed(dialog, which));

		alert.setNegativeButton(getString(R.string.no_msg), (dialog, id) -> onExitCancelled(dialog, id));

		alert.create().show();
	}

	private void onExitConfirmed(DialogInterface dialog, int which) {
		finish();
	}

	private static void onExitCancelled(DialogInterface dialog, final int id) {
		dialog.cancel();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	private static void saveRenamedPart(EditText edittext, TextOverlay textPart, DialogInterface dialog, int which) {
		textPart.setText(edittext.getText().toString());
		MainSanta.puzzleView.invalidate();
	}

	private static void onNegativeDialogClick(DialogInterface dialog, int which) {}

	private void openHelp(View view) {
		Intent intent = new Intent(view.getContext(), MainHelp.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The permission name itself is the key; commit writes synchronously before returning.
	 */
	private void clearPreferenceFlag(String permission) {
		prefsEditor.putBoolean(permission, false);
		prefsEditor.commit();
	}

	/**
	 * Default true means a key that was never written reads as not yet requested.
	 */
	private boolean readPreferenceFlag(String permission) {
		return prefs.getBoolean(permission, true);
	}

	@Override
	public void onClick(View v) {
		System.gc();

		// ignore repeated taps within one second
		if (SystemClock.elapsedRealtime()-lastClickTime < 1000){
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		switch (v.getId()) {
			case R.id.animationPlay:
				Intent intent = new Intent(this, MainSanta.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		System.gc();
		appContext = getApplicationContext();
		configuration = getResources().getConfiguration();

		MobileAds.initialize(this, (initializationStatus -> {
				}
		));
		// Tags every ad request as child-directed and under the age of consent, with content
		// capped at rating G.
		RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
				.toBuilder()
				.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
				.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
				.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
				.setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"))
				.build();
		MobileAds.setRequestConfiguration(requestConfiguration);

		// The other two SDKs get matching settings: no user consent, age-restricted, and only
		// non-behavioral data use.
		AppLovinPrivacySettings.setHasUserConsent(false, appContext);
		AppLovinPrivacySettings.setIsAgeRestrictedUser(true, appContext);

		GDPR.GDPR_CONSENT gdprConsent = GDPR.GDPR_CONSENT.NON_BEHAVIORAL;
		GDPR gdpr = new GDPR(gdprConsent);
		Chartboost.addDataUseConsent(appContext, gdpr);

		staticAppContext = getApplicationContext();

		prefs = getSharedPreferences("MonsterMakerPrefsFile", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		soundOn = prefs.getBoolean("SoundIsOn", true);

		setContentView(R.layout.open);
		ImageView animationImage = findViewById(R.id.animationPlay);

		layoutParams = animationImage.getLayoutParams();
		// The image follows the screen width: a 1080 px wide screen gives 540 px high and 1080*5/7
		// = 771 px wide after integer division.
		layoutParams.height = DisplayUtil.getDisplayMetrics(getWindowManager()).widthPixels/2;
		layoutParams.width = DisplayUtil.getDisplayMetrics(getWindowManager()).widthPixels*5/7;
		animationImage.setLayoutParams(layoutParams);
		animationImage.setBackgroundResource(R.drawable.animation_list);
		// The cast holds because animation_list was set as the background just above.
		AnimationDrawable animation = (AnimationDrawable) animationImage.getBackground();
		animation.start();
		animationImage.setOnClickListener(this);

		isTablet = this.getResources().getBoolean(R.bool.isTablet);

		helpButton = findViewById(R.id.help);
		helpButton.setBackgroundResource(R.drawable.help);
		helpButton.setOnClickListener((clicked)->openHelp(clicked));
		layoutParams = helpButton.getLayoutParams();

		// The help button is square: 90 dp on tablets, otherwise 50 dp, which is 150 px at density
		// 3.
		if(isTablet) {
			layoutParams.height = layoutParams.width =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
		} else {
			layoutParams.height = layoutParams.width =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		}

		// ask for the permission only once; the stored flag marks that it was already requested
		if (isAboveApi22() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionGranted = hasPermission(permissions[0]);
			if (!permissionGranted) {
				// After the first request the flag reads false, so later launches never ask again
				// and permissionGranted stays false until a grant arrives.
				if(readPreferenceFlag(permissions[0])) {
					requestPermissions(permissions, permissionRequestCode);
					clearPreferenceFlag(permissions[0]);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Saved before super.onDestroy so the last sound setting carries over to the next launch.
		prefsEditor.putBoolean("SoundIsOn", soundOn);
		prefsEditor.commit();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and sent to the same exit dialog as onBackPressed; returning true skips
		// the default finish.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			showExitDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// An empty grantResults means the request was interrupted, and it is treated as denied.
		if (requestCode == permissionRequestCode) {
			permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		}
	}
}
