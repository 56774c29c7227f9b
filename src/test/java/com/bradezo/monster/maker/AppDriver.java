package com.bradezo.monster.maker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Drives the app as a user would: launch from Start, tap, touch and answer dialogs. */
final class AppDriver {
	private static MainSanta lastEditor;
	/** The controller of the activity that follow built last, to take it on through its lifecycle. */
	static ActivityController<? extends Activity> lastFollowed;

	private AppDriver() {
	}

	static Start launch() {
		return Robolectric.buildActivity(Start.class).setup().get();
	}

	/** Lets time pass on the main thread, running what falls due, past the one-second tap guards. */
	static void pass(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Builds the activity of the given type that the app started, and forgets every start so far,
	 * so that a test sees only what comes after.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent found = null;
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				found = intent;
			}
		}
		while (shadowOf(from).getNextStartedActivityForResult() != null) {
		}
		if (found == null) {
			throw new AssertionError(type.getSimpleName() + " was not started");
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, found).setup();
		lastFollowed = controller;
		return controller.get();
	}

	/**
	 * Launches the app and taps the animated image, which opens the editor. The editor that an
	 * earlier test left open stops ticking, so that it does not take the new one's font request.
	 */
	static MainSanta openEditor() {
		if (lastEditor != null && lastEditor.timerTask != null) {
			lastEditor.timerTask.cancel();
		}
		Start start = launch();
		pass(1500);
		start.findViewById(R.id.animationPlay).performClick();
		MainSanta editor = follow(start, MainSanta.class);
		lastEditor = editor;
		pass(1500);
		return editor;
	}

	static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A quick tap: down and up at once. */
	static void tap(View view, int x, int y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void answer(int which) {
		latestDialog().getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}
}
