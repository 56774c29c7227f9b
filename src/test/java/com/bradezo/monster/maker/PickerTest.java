/*
 * Covers the head picker opened from the editor: its thumbnails, placing an unlocked part, and
 * unlocking a locked part through an ad. The test switches the ad fill on or off. Each test opens
 * a fresh editor, taps its head button and builds the started picker with AppDriver.follow, then
 * taps grid cells by position.
 */
package com.bradezo.monster.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	/**
	 * The grid position of a head that starts locked.
	 */
	private static final int LOCKED = 20;

	@After
	public void noFill() {
		MobileAds.setFillForTests(false);
	}

	private static levels openHeads(MainSanta editor) {
		editor.findViewById(R.id.head).performClick();
		return AppDriver.follow(editor, levels.class);
	}

	private static void tapPart(levels picker, int position) {
		GridView grid = picker.findViewById(R.id.gridview);
		// Passes the cell view with its position and id, as a real tap on the grid does.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thumbnailsShowTheLockBadgeOnLockedPartsOnly() {
		levels picker = openHeads(AppDriver.openEditor());
		GridView grid = picker.findViewById(R.id.gridview);

		Bitmap unlocked = thumbnail(grid, 0);
		Bitmap locked = thumbnail(grid, LOCKED);
		assertEquals(128, locked.getWidth());
		// At pixel (8, 8) an unlocked thumbnail is transparent and a locked one shows the badge
		// colour. The centre of the thumbnail shows the part.
		assertEquals(Color.TRANSPARENT, unlocked.getPixel(8, 8));
		assertEquals(0xFFF9A825, locked.getPixel(8, 8));
		assertNotEquals(Color.TRANSPARENT, unlocked.getPixel(64, 64));
	}

	private static Bitmap thumbnail(GridView grid, int position) {
		// Builds the cell afresh from the adapter rather than reading a laid-out child.
		ImageView cell = (ImageView) grid.getAdapter().getView(position, null, grid);
		return ((BitmapDrawable) cell.getDrawable()).getBitmap();
	}

	@Test
	public void tappingAnUnlockedPartPutsItOnTheCanvasAndClosesThePicker() {
		MainSanta editor = AppDriver.openEditor();
		levels picker = openHeads(editor);

		tapPart(picker, 1);
		assertTrue(picker.isFinishing());
		assertEquals(1, MainSanta.puzzleView.items.size());
		assertEquals(AnalyticsMainApp.PartType.head, MainSanta.puzzleView.items.get(0).getOwner());
	}

	@Test
	public void aLockedPartUnlocksOnlyThroughAWatchedAdAndStaysUnlocked() {
		MainSanta editor = AppDriver.openEditor();
		levels picker = openHeads(editor);

		tapPart(picker, LOCKED);
		// No keeps the part locked, and so does yes with no ad loaded. The picker stays open and
		// the canvas stays empty.
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
		tapPart(picker, LOCKED);
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("no ad loaded", "lock", MainSanta.headList.get(LOCKED).getState());
		assertFalse(picker.isFinishing());
		assertEquals(0, MainSanta.puzzleView.items.size());

		MobileAds.setFillForTests(true);
		// Past the tap guard and with fill on, yes shows the ad, unlocks the part and closes the
		// picker.
		AppDriver.pass(1100);
		picker = openHeads(editor);
		tapPart(picker, LOCKED);
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("unlock", MainSanta.headList.get(LOCKED).getState());
		assertTrue(picker.isFinishing());

		// All entries are locked in memory and the editor is reopened. If position 20 is still
		// unlocked, the unlock was stored and read back.
		for (PartItem part : MainSanta.headList) {
			part.setState("lock");
		}
		AppDriver.openEditor();
		assertEquals("unlock", MainSanta.headList.get(LOCKED).getState());
	}
}
