/*
 * Runs the editor activity MainSanta end to end under Robolectric. Each test opens it from Start
 * through AppDriver, then presses its buttons, answers its dialogs and reads the static state kept
 * in MainSanta, Start and AnalyticsMainApp. Preferences, ad fill and permissions are set before
 * the editor opens where a test needs them. Ad state is reset after each test, since those statics
 * outlive a single test. Two tests poll in real time, because the editor acts on requests from a
 * timer; the main looper is advanced between sleeps.
 */
package com.bradezo.monster.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bradezo.monster.maker.AnalyticsMainApp.PartType;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@After
	public void noFill() {
		// Ad fill and the loaded interstitial are static, so turning both off keeps one test's ads
		// from reaching the next.
		MobileAds.setFillForTests(false);
		Start.interstitialAd = null;
	}

	@Test
	public void editorReadsStoredLockStatesAppendsNewPartsAndRequestsAds() {
		// One stored head entry, locked; commit writes it before the editor reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("MonsterMakerPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("heads", "[{\"name\":\"str1\",\"state\":\"lock\"}]").commit();
		MobileAds.setFillForTests(true);
		MainSanta editor = AppDriver.openEditor();

		// The editor keeps the stored state of the first head and adds entries for the other 20
		// heads. Position 19 comes in unlocked and position 20 locked.
		assertEquals(21, MainSanta.headList.size());
		assertEquals("lock", MainSanta.headList.get(0).getState());
		assertEquals("unlock", MainSanta.headList.get(19).getState());
		assertEquals("lock", MainSanta.headList.get(20).getState());
		assertEquals(2, MainSanta.eyeList.size());

		LinearLayout banner = editor.findViewById(R.id.ad);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertNotNull(Start.interstitialAd);
		// The toolbar starts at the canvas's bottom edge, and the overlay bitmap spans the full
		// canvas width.
		assertEquals(MainSanta.puzzleView.getHeight(), MainSanta.puzzleView.toolbarY);
		assertEquals(MainSanta.puzzleView.getWidth(), SantaView.overlayBitmap.getWidth());
	}

	@Test
	public void eachCategoryButtonOpensItsPickerAndAnEmptyCategoryOpensNothing() {
		MainSanta editor = AppDriver.openEditor();
		// Buttons and part types are paired by position; the beard button selects the type named
		// boroda.
		int[] buttons = {R.id.head, R.id.body, R.id.eyes, R.id.hair, R.id.lips, R.id.beard, R.id.hat, R.id.hand,
				R.id.other, R.id.msg, R.id.leg, R.id.nouse, R.id.wing};
		PartType[] types = {PartType.head, PartType.body, PartType.eyes, PartType.hair, PartType.lips, PartType.boroda,
				PartType.hat, PartType.hand, PartType.other, PartType.msg, PartType.leg, PartType.nouse, PartType.wing};

		for (int i = 0; i < buttons.length; i++) {
			editor.findViewById(buttons[i]).performClick();
			levels picker = AppDriver.follow(editor, levels.class);
			assertEquals(types[i], AnalyticsMainApp.selectedPartType);
			GridView grid = picker.findViewById(R.id.gridview);
			// Only heads have 21 parts; each other category has 2.
			assertEquals(types[i] == PartType.head ? 21 : 2, grid.getAdapter().getCount());
			// Waits past the one-second tap guard, so the next button's tap is not ignored.
			AppDriver.pass(1100);
		}

		// With its id list emptied, the wing button starts no picker.
		AnalyticsMainApp.wingIds.clear();
		editor.findViewById(R.id.wing).performClick();
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void clearAsksAndOnlyYesEmptiesTheCanvas() {
		MainSanta editor = AppDriver.openEditor();
		AnalyticsMainApp.selectedPartType = PartType.head;
		MainSanta.puzzleView.addItemFromResource(0);

		editor.findViewById(R.id.clear).performClick();
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, MainSanta.puzzleView.items.size());

		editor.findViewById(R.id.clear).performClick();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, MainSanta.puzzleView.items.size());
	}

	@Test
	public void backAsksToExitAndYesReleasesTheCanvas() {
		MainSanta editor = AppDriver.openEditor();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The key is consumed, and the exit dialog it opens is answered no.
		assertTrue(editor.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(editor.isFinishing());
		assertNotNull(MainSanta.puzzleView);

		editor.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		// Yes finishes the editor and clears its static canvas.
		assertNull(MainSanta.puzzleView);
	}

	@Test
	public void anEditorThatItsTimerClosesStopsTickingOnceDestroyed() throws InterruptedException {
		MainSanta editor = AppDriver.openEditor();
		ActivityController<?> controller = AppDriver.lastFollowed;
		// Request 2 makes the editor's timer finish it. The loop polls real time for up to about
		// ten seconds.
		MainSanta.pendingAction = 2;
		for (int wait = 0; wait < 100 && !editor.isFinishing(); wait++) {
			Thread.sleep(100);
			AppDriver.pass(10);
		}
		assertTrue(editor.isFinishing());
		// Takes the finished editor through the rest of its lifecycle, after which its timer must
		// no longer act.
		controller.pause().stop().destroy();

		// A new request is left for 1.2 s of real time. A timer that was still ticking would take
		// it in that time.
		MainSanta.pendingAction = 1;
		Thread.sleep(1200);
		AppDriver.pass(10);
		int left = MainSanta.pendingAction;
		// The request is cleared before the assertion, so a failure leaves nothing pending for
		// later tests.
		MainSanta.pendingAction = 0;
		assertEquals("no tick takes a later request", 1, left);
	}

	@Test
	public void shareSavesTheCanvasAsJpegAndOpensAChooser() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainSanta editor = AppDriver.openEditor();
		AnalyticsMainApp.selectedPartType = PartType.head;
		MainSanta.puzzleView.addItemFromResource(0);

		editor.findViewById(R.id.share).performClick();
		// The chooser is started for a result, so it is read from that list.
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("image/jpg", send.getType());
		// The stream must open and hold at least one byte.
		try (InputStream in = editor.getContentResolver().openInputStream(picture)) {
			assertTrue(in.read() != -1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The saved image is as tall as the screen less the row of part buttons and the banner.
		assertEquals(MainSanta.displayMetrics.heightPixels - MainSanta.bodyButton.getHeight() - MainSanta.adHeight,
				MainSanta.savedBitmap.getHeight());
	}

	@Test
	public void shareOfAnEmptyCanvasSavesNothingAndWithoutPermissionAsksForIt() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainSanta editor = AppDriver.openEditor();
		// With nothing on the canvas, share shows a message and starts no chooser.
		editor.findViewById(R.id.share).performClick();
		assertEquals(editor.getString(R.string.request_write_permission2), shadowOf(AppDriver.latestDialog()).getMessage());
		assertNull(shadowOf(editor).getNextStartedActivityForResult());

		// Without the permission, share first asks for it. The pass clears the tap guard.
		Start.permissionGranted = false;
		AppDriver.pass(1100);
		editor.findViewById(R.id.share).performClick();
		assertEquals(editor.getString(R.string.request_write_permission), shadowOf(AppDriver.latestDialog()).getMessage());
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void interstitialShowsOnEveryThirdClearOrAfterTwoMinutesWhenLoaded() {
		MobileAds.setFillForTests(true);
		MainSanta editor = AppDriver.openEditor();
		// The counter and the last-show time are set so that the count, not the clock, decides the
		// first show.
		Start.counter = 3;
		MainSanta.lastInterstitialTime = android.os.SystemClock.elapsedRealtime();

		InterstitialAd loaded = Start.interstitialAd;
		confirmClear(editor);
		confirmClear(editor);
		assertSame(loaded, Start.interstitialAd);
		confirmClear(editor);
		// The third clear shows the ad, and a new one is loaded in its place.
		assertNotSame("shown on the third call, then reloaded", loaded, Start.interstitialAd);

		loaded = Start.interstitialAd;
		// Two minutes later, a single clear is enough to show it.
		AppDriver.pass(2 * 60 * 1000);
		confirmClear(editor);
		assertNotSame("shown after two minutes", loaded, Start.interstitialAd);

		MobileAds.setFillForTests(false);
		loaded = Start.interstitialAd;
		// With no fill, the ad is shown on the third clear and nothing replaces it.
		confirmClear(editor);
		confirmClear(editor);
		confirmClear(editor);
		assertNull("shown, and no new one loaded", Start.interstitialAd);
		// Three more clears with no ad loaded leave the counter at 3.
		confirmClear(editor);
		confirmClear(editor);
		confirmClear(editor);
		assertEquals(3, Start.counter);
	}

	private static void confirmClear(MainSanta editor) {
		editor.findViewById(R.id.clear).performClick();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
	}
}
