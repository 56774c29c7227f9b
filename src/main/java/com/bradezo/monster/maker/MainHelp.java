/*
 * Runs a guided tour over the editor's buttons by laying a ShowcaseView over help_layout. onCreate
 * sizes a red text paint by screen size, inflates the layout through initViews, and builds the
 * showcase on the clear button with this activity as its click listener. Each press of the
 * showcase button reaches onClick, which uses tutorialStep to choose the next target and caption
 * and then advances the counter, wrapping after the last step.
 */
package com.bradezo.monster.maker;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import util.ScreenSizeUtil;

public class MainHelp extends Activity implements View.OnClickListener {
	Configuration configuration;
	/**
	 * Starts at 1 because the builder already shows the clear button, so the first click moves on
	 * to the head button.
	 */
	int tutorialStep = 1;
	ShowcaseView showcaseView;
	TextPaint textPaint;
	HorizontalScrollView scrollView;
	public View clearButtonView;
	public View backColorView;

	/**
	 * Must run before the showcase is built, since each ViewTarget here looks its view up by id in
	 * this activity's content.
	 */
	private void initViews() {
		setContentView(R.layout.help_layout);
		scrollView = findViewById(R.id.horizontalScrollView1);
		clearButtonView = findViewById(R.id.clear);
		backColorView = findViewById(R.id.backColor);
	}
	
	@Override
	public void onClick(View v) {
		// Cases 1 to 10 walk the buttons in order. After case 10 sets -1, the increment below
		// gives 0, so the eleventh click runs case 0, which shows the clear button again and
		// leaves the counter at 1.
		switch(tutorialStep){
		case 0:
			scrollView.scrollTo(0, 0);
			showcaseView.setContentText(getString(R.string.clear_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.clear, this), true);
			break;
		case 1:
			showcaseView.setContentText(getString(R.string.head_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.head, this), true);
			break;
		case 2:
			showcaseView.setContentText(getString(R.string.body_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.body, this), true);
			break;
		case 3:
			showcaseView.setContentText(getString(R.string.eyes_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.eyes, this), true);
			break;
		case 4:
			// Scrolls the horizontal strip to x=1300 pixels before targeting the text button; case
			// 0 scrolls it back to 0.
			scrollView.scrollTo(1300, 0);
			showcaseView.setContentText(getString(R.string.text_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.text, this), true);
			break;
		case 5:
			showcaseView.setContentText(getString(R.string.share_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.share, this), true);
			break;	
		case 6:
			showcaseView.setContentText(getString(R.string.rotate_left_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.RotateLeft, this), true);
			break;	
		case 7:
			showcaseView.setContentText(getString(R.string.rotate_right_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.RotateRight, this), true);
			break;	
		case 8:
			showcaseView.setContentText(getString(R.string.bring_to_front_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.BringToFront, this), true);
			break;	
		case 9:
			showcaseView.setContentText(getString(R.string.reflect_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.Reflect, this), true);
			break;	
		case 10:
			showcaseView.setContentText(getString(R.string.trash_button_desc));
			showcaseView.setShowcase(new ViewTarget(R.id.Delete, this), true);
			// restart the tour from the first step on the next click
			tutorialStep = -1;
			break;	
		}
		tutorialStep++;
	}		

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		configuration = getResources().getConfiguration();
		System.gc();
		
		AnalyticsMainApp.selectedPartType = AnalyticsMainApp.PartType.eyes;
		
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// Text size steps down: 60 dp when ScreenSizeUtil reports at least 728, 30 dp at 480,
		// otherwise 25 dp. applyDimension turns dp into pixels, so 30 dp at density 2 gives 60 px.
		if (ScreenSizeUtil.isScreenAtLeast(728, getResources())) {
			textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));			
		} else {
			if (ScreenSizeUtil.isScreenAtLeast(480, getResources())) {
				textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));			
			} else {
				textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));			
			}
		}
		textPaint.setColor(Color.RED);	
		
		initViews();
				
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 16 dp in whole pixels, so density 2.625 gives 42 px; it is applied on every side of the
		// showcase button, which the rules pin to the top right.
		final int margin = (int) (getResources().getDisplayMetrics().density * 16);
		layoutParams.setMargins(margin, margin, margin, margin);
		
		showcaseView = new ShowcaseView.Builder(this)
		       .setContentText(R.string.clear_button_desc)
		       .setOnClickListener(this)
		       .setContentTextPaint(textPaint)
		       .setTarget(new ViewTarget(R.id.clear, this))
		       .hideOnTouchOutside().build();
		showcaseView.setButtonPosition(layoutParams);
	}
}
