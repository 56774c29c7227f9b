/*
 * Walks the help screen's showcase tour on a phone screen. Each tap on the showcase button moves
 * the highlight to the next button of the tour, and the test checks that the highlight is centred
 * on that button and lies on screen. Time passes after each tap so that the highlight and the
 * button strip's scrolling settle before positions are read.
 */
package com.bradezo.monster.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainHelpTest {

	/** A phone screen: 720 x 1280 px. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void eachTapHighlightsTheNextOfElevenButtonsOnScreenAndWrapsAfterTrash() {
		Start start = AppDriver.launch();
		start.findViewById(R.id.help).performClick();
		MainHelp help = AppDriver.follow(start, MainHelp.class);
		ShowcaseView showcase = help.showcaseView;
		View next = showcase.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
		HorizontalScrollView strip = help.findViewById(R.id.horizontalScrollView1);
		int[] tour = {R.id.head, R.id.body, R.id.eyes, R.id.text, R.id.share, R.id.RotateLeft, R.id.RotateRight,
				R.id.BringToFront, R.id.Reflect, R.id.Delete, R.id.clear, R.id.head};

		View screen = help.getWindow().getDecorView();
		for (int step = 0; step < tour.length; step++) {
			next.performClick();
			AppDriver.pass(1000);
			View target = help.findViewById(tour[step]);
			int[] at = new int[2];
			target.getLocationInWindow(at);
			// The highlight's centre must equal the target's centre in window coordinates.
			assertEquals("step " + step, at[0] + target.getWidth() / 2, showcase.getShowcaseX());
			assertEquals("step " + step, at[1] + target.getHeight() / 2, showcase.getShowcaseY());
			assertTrue("step " + step, showcase.getShowcaseX() >= 0 && showcase.getShowcaseX() < screen.getWidth());
			assertTrue("step " + step, showcase.getShowcaseY() >= 0 && showcase.getShowcaseY() < screen.getHeight());
			// The text button lies off the first screenful, so the strip must have scrolled right
			// to show it.
			if (tour[step] == R.id.text) {
				assertTrue(strip.getScrollX() > 0);
			}
		}
		// After the tour wraps from clear back to the head button, the strip is scrolled to its
		// start again.
		assertEquals(0, strip.getScrollX());
	}
}
