/*
 * Checks the launch activity Start: what a launch loads and sets, the stored sound setting, the
 * tap that opens the editor, the back key's exit dialog and the storage permission answer. Each
 * test launches Start through AppDriver. It then reads Start's static fields, the shared
 * preferences file, or the intents and dialogs that Robolectric recorded.
 */
package com.bradezo.monster.maker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsTheScreenSetsAdFlagsAndAsksForStorageOnce() {
		Start start = AppDriver.launch();

		// Launch fills the part id lists: 21 heads and 2 wings.
		assertEquals(21, AnalyticsMainApp.headIds.size());
		assertEquals(2, AnalyticsMainApp.wingIds.size());
		ImageView image = start.findViewById(R.id.animationPlay);
		assertTrue(((AnimationDrawable) image.getBackground()).isRunning());
		assertNotNull(start.findViewById(R.id.help).getBackground());

		// Ad requests are tagged child-directed and under the age of consent, with G-rated
		// content. AppLovin records no user consent and an age-restricted user, and Chartboost
		// records non-behavioural consent.
		RequestConfiguration ads = MobileAds.getRequestConfiguration();
		assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, ads.getTagForChildDirectedTreatment());
		assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, ads.getTagForUnderAgeOfConsent());
		assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, ads.getMaxAdContentRating());
		assertFalse(AppLovinPrivacySettings.hasUserConsent(start));
		assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(start));
		assertEquals(GDPR.GDPR_CONSENT.NON_BEHAVIORAL, Chartboost.getDataUseConsent(start).getConsent());

		// The first launch asks for storage; a second launch in the same test asks nothing.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(Start.permissionGranted);
		Start again = AppDriver.launch();
		assertNull(shadowOf(again).getLastRequestedPermission());
	}

	@Test
	public void soundSettingIsReadAtLaunchAndWrittenBackOnDestroy() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MonsterMakerPrefsFile", Context.MODE_PRIVATE);
		// A stored false must come back as false at launch.
		prefs.edit().putBoolean("SoundIsOn", false).commit();
		Start start = AppDriver.launch();
		assertFalse(Start.soundOn);

		Start.soundOn = true;
		start.onDestroy();
		// getBoolean's default is false, so true can only come from onDestroy writing it.
		assertTrue(prefs.getBoolean("SoundIsOn", false));
	}

	@Test
	public void tapOnTheImageOpensTheEditorAndASecondTapWithinASecondIsIgnored() {
		Start start = AppDriver.launch();
		// Time passes before the first tap, as in AppDriver.openEditor.
		AppDriver.pass(1500);
		View image = start.findViewById(R.id.animationPlay);

		// Two taps in a row start only one editor.
		image.performClick();
		image.performClick();
		assertEquals(1, editorsStarted(start));

		AppDriver.pass(1100);
		// editorsStarted consumed the earlier starts, so this count of 1 is a new editor, started
		// once the guard ran out.
		image.performClick();
		assertEquals(1, editorsStarted(start));
	}

	private static int editorsStarted(Start start) {
		int count = 0;
		Intent intent;
		// Consumes every start recorded so far while counting them.
		while ((intent = shadowOf(start).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainSanta.class.getName())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void backAsksToExitOnceAndOnlyYesCloses() {
		Start start = AppDriver.launch();

		pressBack(start);
		// One press shows exactly one open dialog. No closes it and leaves Start running.
		assertEquals(1, showingDialogs());
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, showingDialogs());
		assertFalse(start.isFinishing());

		pressBack(start);
		assertEquals(1, showingDialogs());
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(start.isFinishing());
	}

	/** Sends back as a device does: a key down, then a key up. */
	private static void pressBack(Start start) {
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs what the key events queued, such as showing the dialog.
		shadowOf(getMainLooper()).idle();
	}

	private static long showingDialogs() {
		// Dialogs that were shown and then closed can remain in the shown list, so only those
		// still showing are counted.
		return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
	}

	@Test
	public void anEmptyPermissionAnswerCountsAsDenied() {
		Start start = AppDriver.launch();
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		// Request code 200 with a grant sets the flag, and an empty result array clears it again.
		start.onRequestPermissionsResult(200, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(Start.permissionGranted);
		start.onRequestPermissionsResult(200, permissions, new int[0]);
		assertFalse(Start.permissionGranted);
	}
}
