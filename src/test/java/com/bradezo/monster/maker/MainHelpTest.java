package com.bradezo.monster.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainHelpTest {

	@Test
	public void eachTapMovesTheHighlightToTheNextOfElevenButtonsAndWrapsAfterTrash() {
		Start start = AppDriver.launch();
		start.findViewById(R.id.help).performClick();
		MainHelp help = AppDriver.follow(start, MainHelp.class);
		ShowcaseView showcase = help.showcaseView;
		View next = showcase.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
		HorizontalScrollView strip = help.findViewById(R.id.horizontalScrollView1);
		int[] tour = {R.id.head, R.id.body, R.id.eyes, R.id.text, R.id.share, R.id.RotateLeft, R.id.RotateRight,
				R.id.BringToFront, R.id.Reflect, R.id.Delete, R.id.clear, R.id.head};

		for (int step = 0; step < tour.length; step++) {
			next.performClick();
			AppDriver.pass(1000);
			View target = help.findViewById(tour[step]);
			int[] at = new int[2];
			target.getLocationInWindow(at);
			assertEquals("step " + step, at[0] + target.getWidth() / 2, showcase.getShowcaseX());
			assertEquals("step " + step, at[1] + target.getHeight() / 2, showcase.getShowcaseY());
			if (tour[step] == R.id.text) {
				assertTrue(strip.getScrollX() > 0);
			}
		}
		assertEquals(0, strip.getScrollX());
	}
}
