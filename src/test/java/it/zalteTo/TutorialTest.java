/*
 * Plays the tutorial activity under Robolectric by answering its dialogs and flicking coins on its
 * table, checking each message and the final state. setUp builds the activity, and the helpers
 * read the table's layout size and coin arrays, with settings1[3] taken as the index of the coin
 * to kick. passTo places all three coins before each flick, so every pass starts from the same
 * layout wherever earlier moves left them. ok must be called once per dialog, in the order the
 * tutorial shows them.
 */
package it.zalteTo;

import static it.zalteTo.Host.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	private TutorialActivity act;
	private TableTutorial table;

	@Before
	public void setUp() {
		Host.knowSounds();
		act = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		idle(10);
		table = act.findViewById(R.id.TableTutorial1);
	}

	/** Reads the dialog on screen and presses its Ok (or Yes). */
	private String ok() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		return message;
	}

	private int w() {
		return table.getLayoutParams().width;
	}

	private int h() {
		return table.getLayoutParams().height;
	}

	private void flick(float x, float y) {
		// The kicked coin's index is stored as a float in settings1[3]; passTo and the first test
		// read it the same way.
		int k = (int) table.getSettings1()[3];
		Host.flick(table, table.getSettings1(), table.getXCoords()[k], table.getYCoords()[k], act.getFriction(), x, y);
		idle(6000);
	}

	/**
	 * Puts the coin to kick low in the middle and the other two on either side of its way to
	 * (x, y), then flicks it there.
	 */
	private void passTo(float x, float y) {
		int k = (int) table.getSettings1()[3];
		// Example with a 1100 by 1000 table aimed at the goal (550, 0): s = 100, the kicked coin
		// sits at (550, 800), dx = 0, dy = -800 and len = 800. So px = 200 and py = 0, which puts
		// the other coins at (750, 400) and (350, 400), one on each side of the path.
		int s = w() / 11;
		int kx = w() / 2, ky = h() * 4 / 5;
		float dx = x - kx, dy = y - ky, len = (float) Math.sqrt(dx * dx + dy * dy);
		float mx = (kx + x) / 2, my = (ky + y) / 2, px = -dy / len * 2 * s, py = dx / len * 2 * s;
		int[] xs = new int[3], ys = new int[3];
		xs[k] = kx;
		ys[k] = ky;
		// (k + 1) % 3 and (k + 2) % 3 pick the two other coins for any k from 0 to 2.
		xs[(k + 1) % 3] = (int) (mx + px);
		ys[(k + 1) % 3] = (int) (my + py);
		xs[(k + 2) % 3] = (int) (mx - px);
		ys[(k + 2) % 3] = (int) (my - py);
		table.setCenters(xs, ys);
		flick(x, y);
	}

	private void goal() {
		passTo(w() / 2, 0);
	}

	private String step(int resource) {
		return act.getString(resource);
	}

	@Test
	public void theTutorialGoesThroughEveryStep() {
		assertEquals(step(R.string.tutorial1), ok());
		assertEquals(step(R.string.tutorial01), ok());
		int[] x = table.getXCoords(), y = table.getYCoords();
		int k = (int) table.getSettings1()[3];
		// This target lies straight below the coin, and the tutorial answers it with the wrongKick
		// message.
		flick(x[k], y[k] + h() / 3);
		assertEquals(step(R.string.wrongKick), ok());
		// The wrong kick fired nothing: going on after Back, No finds no try to judge.
		act.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(1000);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// This flick toward the left edge draws the error message, and the coins end where they
		// were read before the first flick.
		flick(w() / 8, y[k] - h() / 10);
		assertEquals(step(R.string.error), ok());
		assertArrayEquals(x, table.getXCoords());
		assertArrayEquals(y, table.getYCoords());

		passTo(w() / 2 - w() / 7, h() / 2);
		assertEquals(1, act.getStep());
		assertEquals(step(R.string.tutorial2), ok());
		passTo(w() / 2 + w() / 4, h() / 2 - h() / 4);
		assertEquals(step(R.string.tutorial3), ok());
		assertEquals(View.VISIBLE, act.findViewById(R.id.kick).getVisibility());
		goal();
		assertEquals(step(R.string.tutorial4), ok());
		// Two passes and then a goal are what bring up tutorial5.
		for (int i = 0; i < 2; i++) {
			passTo(w() / 2, h() / 3);
		}
		goal();
		assertEquals(step(R.string.tutorial5), ok());
		assertEquals(step(R.string.tutorial6), ok());
		// Three passes and then a goal bring the score to 3 - 0.
		for (int i = 0; i < 3; i++) {
			passTo(w() / 2, h() / 3);
		}
		goal();
		assertEquals(" 3 - 0 ", ((android.widget.TextView) act.findViewById(R.id.textView1)).getText().toString());
		assertEquals(step(R.string.tutorial7), ok());
		assertEquals(step(R.string.tutorial8), ok());
		assertEquals(7, act.getStep());

		// One finger stays down while a second moves from 30 to 70; afterwards settings1[0] must
		// exceed 1.
		Host.touch(table, MotionEvent.ACTION_DOWN, 70, 60);
		table.dispatchTouchEvent(MatchTest.twoFingers(MotionEvent.ACTION_POINTER_2_DOWN, 30));
		table.dispatchTouchEvent(MatchTest.twoFingers(MotionEvent.ACTION_MOVE, 50));
		table.dispatchTouchEvent(MatchTest.twoFingers(MotionEvent.ACTION_MOVE, 70));
		table.dispatchTouchEvent(MatchTest.twoFingers(MotionEvent.ACTION_POINTER_2_UP, 70));
		Host.touch(table, MotionEvent.ACTION_UP, 70, 60);
		assertTrue(table.getSettings1()[0] > 1);

		x = table.getXCoords();
		y = table.getYCoords();
		k = (int) table.getSettings1()[3];
		// (mx, my) is the midpoint of the other two coins. The target lies past it by half the
		// distance from the kicked coin, so that coin crosses between them.
		float mx = (x[(k + 1) % 3] + x[(k + 2) % 3]) / 2f, my = (y[(k + 1) % 3] + y[(k + 2) % 3]) / 2f;
		flick(mx + (mx - x[k]) / 2, my + (my - y[k]) / 2);
		assertEquals(step(R.string.tutorial9), ok());
		assertTrue(act.isFinishing());
	}

	@Test
	public void backAsksBeforeLeavingTheTutorial() {
		// These two calls dismiss the opening dialogs, tutorial1 and tutorial01, before Back is
		// tried.
		ok();
		ok();
		act.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(step(R.string.exitTutorial), shadowOf(dialog).getMessage().toString());
		// No keeps the tutorial open, and a second Back with Yes ends it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(act.isFinishing());
		act.onBackPressed();
		ok();
		assertTrue(act.isFinishing());
		// After leaving, the stored scores read 0 and 5.
		assertEquals(0, CommonData.getScore1(act));
		assertEquals(5, CommonData.getScore2(act));
	}
}
