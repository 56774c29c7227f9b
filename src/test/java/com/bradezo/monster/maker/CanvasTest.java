/*
 * Drives the editor's drawing canvas with real touch events on a 320 x 470 px screen: parts and
 * text are added, dragged, resized and edited, and the toolbar is hit by slot position. Each test
 * opens a fresh editor through AppDriver and reads the canvas from the editor's static field, so
 * every position here depends on that screen and on where a head part is placed. draw renders the
 * canvas into an offscreen bitmap. It is called after each change whose result is checked next,
 * and a part's removal is only checked after such a draw.
 */
package com.bradezo.monster.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.bradezo.monster.maker.AnalyticsMainApp.PartType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The canvas on a 320 x 470 px screen: it is 372 px high, its toolbars' 48 px slots start at
 * x = 0 on the line y = 324, and a head part (96 px) is placed at (136, 162).
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasTest {
	/**
	 * 340 is 16 px below the toolbar line at y = 324, inside its row of slots. So x = 10, 60, 110,
	 * 160, 210 and 260 hit slots 0 to 5, each 48 px wide.
	 */
	private static final int TOOLBAR = 340;
	private MainSanta editor;
	private SantaView canvas;

	@Before
	public void openEditor() {
		editor = AppDriver.openEditor();
		// The canvas is read from the editor's static field, not found among the activity's views.
		canvas = MainSanta.puzzleView;
		SantaView.selectionColor = Color.RED;
	}

	private void draw() {
		// Renders into a bitmap of the canvas's current size.
		canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void drag(int fromX, int fromY, int toX, int toY) {
		AppDriver.touch(canvas, MotionEvent.ACTION_DOWN, fromX, fromY);
		AppDriver.touch(canvas, MotionEvent.ACTION_MOVE, toX, toY);
		AppDriver.touch(canvas, MotionEvent.ACTION_UP, toX, toY);
	}

	/** A second finger touches down beside the first and lifts again, as at the start of a pinch. */
	private void secondFinger(int x, int y) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			ids[i].id = i;
			at[i].x = x + 20 * i;
			at[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP}) {
			// Pointer index 1 goes into the action's index bits, so each event is about the second
			// pointer, 20 px right of the first.
			int second = action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			// Two pointers, ids 0 and 1; the other arguments are zero meta and button state,
			// precision 1, and zero device, edge flags, source and flags.
			MotionEvent event = MotionEvent.obtain(now, now, second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
			canvas.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static float angle(TextOverlay part) {
		float[] values = new float[9];
		part.matrix.getValues(values);
		// For a matrix that only rotates and scales evenly, index 3 holds the scale times the sine
		// and index 0 the scale times the cosine. atan2 therefore gives the rotation in degrees
		// whatever the scale.
		return (float) Math.toDegrees(Math.atan2(values[3], values[0]));
	}

	private TextOverlay addHead(int index) {
		AnalyticsMainApp.selectedPartType = PartType.head;
		canvas.addItemFromResource(index);
		draw();
		// The new part is the last in the list, and it is drawn once before it is returned.
		return canvas.items.get(canvas.items.size() - 1);
	}

	@Test
	public void touchSelectsDragMovesAndTheToolbarRotatesFrontsFlipsAndDeletes() {
		TextOverlay first = addHead(0);
		TextOverlay second = addHead(1);

		// The second head lies on top at (136, 162). Dragging from inside it by -110 px in y moves
		// it to y = 162 - 110 = 52 and keeps x at 136.
		drag(150, 170, 150, 60);
		assertEquals(136, second.getX());
		assertEquals(52, second.getY());

		// At y = 250 only the first head (spanning 162 to 258) is under the finger, since the
		// second now spans 52 to 148. The tap selects the first and deselects the second.
		AppDriver.tap(canvas, 150, 250);
		assertTrue(first.isEnabled());
		assertFalse(second.isEnabled());

		// Slot 0 turns the selected part by -10 degrees; two taps on slot 1 then take it to -10 +
		// 20 = 10.
		AppDriver.tap(canvas, 10, TOOLBAR);
		assertEquals(-10, angle(first), 0.01);
		AppDriver.tap(canvas, 60, TOOLBAR);
		AppDriver.tap(canvas, 60, TOOLBAR);
		assertEquals(10, angle(first), 0.01);

		assertSame(second, canvas.items.get(1));
		// Slot 2 moves the selected first head to the end of the list.
		AppDriver.tap(canvas, 110, TOOLBAR);
		assertSame(first, canvas.items.get(1));

		float[] values = new float[9];
		AppDriver.tap(canvas, 160, TOOLBAR);
		first.matrix.getValues(values);
		// A negative determinant of the matrix's 2 x 2 part means that slot 3 mirrored the part.
		assertTrue("mirrored", values[0] * values[4] - values[1] * values[3] < 0);

		// Slot 4 removes the selected part and leaves only the second.
		AppDriver.tap(canvas, 210, TOOLBAR);
		assertEquals(Arrays.asList(second), canvas.items);
	}

	@Test
	public void theCornerHandleResizesAndAPartDraggedBelowTheToolbarLeavesTheCanvas() {
		TextOverlay part = addHead(0);

		// The corner at x = 136 + 96 = 232, y = 162 is the part's top right. Dragging it 30 px
		// right and 30 px up gives 96 + 30 = 126 px each way and moves the top to 132.
		drag(232, 162, 262, 132);
		assertEquals(126, part.getWidth());
		assertEquals(126, part.getHeight());
		assertEquals(132, part.getY());
		// A second finger after a first touch inside the part must not rescale it. The bitmap's
		// height is checked too, so the image matches the size.
		AppDriver.touch(canvas, MotionEvent.ACTION_DOWN, 200, 200);
		secondFinger(200, 200);
		assertEquals("a second finger keeps the size", 126, part.getWidth());
		assertEquals(126, part.getHeight());
		assertEquals(126, part.getBitmap().getHeight());

		draw();
		// Dragging the corner 202 px left and 118 px down would shrink the part past zero. The
		// size stops at 30, while the top follows the finger to 132 + 118 = 250.
		drag(262, 132, 60, 250);
		assertEquals(30, part.getWidth());
		assertEquals(30, part.getHeight());
		assertEquals(250, part.getY());

		// The 30 px part now spans y = 250 to 280, so this drag grabs it and moves its top to 370.
		// That still keeps it on the 372 px canvas.
		drag(150, 260, 150, 380);
		draw();
		assertEquals(1, canvas.items.size());
		// A further 30 px brings its top to 400, past the canvas, and the next draw removes it.
		drag(150, 370, 150, 400);
		draw();
		assertTrue(canvas.items.isEmpty());
	}

	/** Picks pure cyan in the open colour picker: hue 180 at the bar's middle, then full saturation and value. */
	private static void pickCyan() {
		// Lets the main thread run for a moment after the dialog opens, before its views' measured
		// sizes are read and tapped.
		AppDriver.pass(100);
		AlertDialog dialog = AppDriver.latestDialog();
		View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
		// x = 5 lies just inside the hue bar, at half its measured height.
		AppDriver.tap(hue, 5, hue.getMeasuredHeight() / 2);
		View satBri = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// The top right corner of the saturation and value square.
		AppDriver.tap(satBri, satBri.getMeasuredWidth(), 0);
	}

	private TextOverlay addText() {
		// The text button adds a text part showing the prompt string, drawn before use like a
		// head.
		editor.findViewById(R.id.text).performClick();
		draw();
		return canvas.items.get(canvas.items.size() - 1);
	}

	@Test
	public void theTextToolbarColoursSizesBringsToFrontAndDeletes() {
		TextOverlay head = addHead(0);
		TextOverlay text = addText();
		assertEquals(editor.getString(R.string.promt), text.getText());
		assertEquals(PartType.text, AnalyticsMainApp.selectedPartType);

		// With text selected, slot 0 opens the colour picker, and its positive answer sets opaque
		// cyan.
		AppDriver.tap(canvas, 10, TOOLBAR);
		pickCyan();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		AppDriver.tap(canvas, 60, TOOLBAR);
		draw();
		assertEquals(0xFF00FFFF, text.getPaint().getColor());
		assertEquals(30, text.getPaint().getTextSize(), 0);
		// Six taps on slot 2 lower the size, and the assertion below shows that it stops at 5.
		for (int i = 0; i < 6; i++) {
			AppDriver.tap(canvas, 110, TOOLBAR);
		}
		draw();
		assertEquals("never below 5", 5, text.getPaint().getTextSize(), 0);

		// y = 240 is inside the head (162 to 258), so the head becomes selected.
		AppDriver.tap(canvas, 150, 240);
		assertTrue(head.isEnabled());
		// A quick tap on the text opens its rename dialog. Cancelling keeps the text unchanged and
		// leaves it selected.
		AppDriver.tap(canvas, 110, 110);
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(text.isEnabled());
		draw();
		// Slot 4 brings the selected text to front, at index 1 after the head.
		AppDriver.tap(canvas, 210, TOOLBAR);
		assertSame(text, canvas.items.get(1));

		// A tap on empty space deselects everything and hides the toolbar, so the tap on slot 5
		// that follows must delete nothing.
		AppDriver.tap(canvas, 20, 20);
		assertFalse(text.isEnabled());
		AppDriver.tap(canvas, 260, TOOLBAR);
		assertEquals("a hidden toolbar deletes nothing", Arrays.asList(head, text), canvas.items);
		// Once the text is selected again, slot 5 deletes it.
		AppDriver.tap(canvas, 110, 110);
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
		AppDriver.tap(canvas, 260, TOOLBAR);
		assertEquals(Arrays.asList(head), canvas.items);
	}

	@Test
	public void aQuickTapOnTextRenamesItOnOkAndCancelKeepsIt() {
		TextOverlay text = addText();

		// The field is empty on the first edit, even though the text shows the prompt.
		AppDriver.tap(canvas, 150, 150);
		EditText field = (EditText) shadowOf(AppDriver.latestDialog()).getView();
		assertEquals("the prompt is not offered for editing", "", field.getText().toString());
		field.setText("Boo");
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Boo", text.getText());

		// Later edits start from the current text, and cancel drops the change.
		AppDriver.tap(canvas, 150, 150);
		field = (EditText) shadowOf(AppDriver.latestDialog()).getView();
		assertEquals("Boo", field.getText().toString());
		field.setText("Gone");
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Boo", text.getText());

		// OK on an empty field stores the empty string rather than keeping the old text.
		AppDriver.tap(canvas, 150, 150);
		((EditText) shadowOf(AppDriver.latestDialog()).getView()).setText("");
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", text.getText());
	}

	@Test
	public void theFontButtonListsTheFolderFontsByNameAndSetsThePickedOne() throws InterruptedException {
		TextOverlay text = addText();
		// Slot 3 with text selected asks for a font. The request is passed on by the editor's
		// timer, not at once.
		AppDriver.tap(canvas, 160, TOOLBAR);
		ShadowActivity.IntentForResult started = null;
		// The timer runs in real time, so each round sleeps 100 ms for real, lets the main thread
		// run for 10 ms and checks again, for at most 100 rounds.
		for (int wait = 0; wait < 100 && started == null; wait++) {
			Thread.sleep(100);
			AppDriver.pass(10);
			started = shadowOf(editor).getNextStartedActivityForResult();
		}
		assertEquals("the editor's timer opens the chooser", 2, started.requestCode);
		choose_font chooser = AppDriver.follow(editor, choose_font.class);

		GridView grid = chooser.findViewById(R.id.gridview);
		ArrayList<Object> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(grid.getAdapter().getItem(i));
		}
		int sans = names.indexOf("DejaVu Sans");
		assertTrue(names.toString(), sans >= 0);
		// Picking a font finishes the chooser with result code 2. The selected text then holds the
		// same typeface object that the canvas keeps.
		grid.performItemClick(null, sans, sans);
		assertTrue(chooser.isFinishing());
		assertEquals(2, shadowOf(chooser).getResultCode());
		assertNotNull(text.getTypeface());
		assertSame(canvas.typeface, text.getTypeface());
	}

	@Test
	public void theColourButtonPaintsTheBackgroundOnOkOnly() {
		editor.findViewById(R.id.backColor).performClick();
		pickCyan();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0xFF00FFFF, MainSanta.currentColor);

		editor.findViewById(R.id.backColor).performClick();
		AppDriver.pass(100);
		// The square's top left corner picks a different colour, and cancel must leave the saved
		// colour cyan.
		AppDriver.tap(AppDriver.latestDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri), 0, 0);
		AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0xFF00FFFF, MainSanta.currentColor);
	}
}
