/*
 * Robolectric tests of the match screen, ZalteToActivity, started with the extras the setup
 * screens produce. Helpers place the three coins directly with setCenters, flick the coin to kick
 * through Host.flick so that it stops at a chosen point, and run the main looper so the table's
 * motion and turn changes happen. State is read from TableLayout.getSettings1: index 0 is the
 * zoom, 1 and 2 the pan offsets, 3 the coin to kick and 4 the passes made. The tests cover passes
 * and goals, turns handed over, the late-tie rule, the stored result, the back prompt, pinch and
 * pan, and recreation.
 */
package it.zalteTo;

import static it.zalteTo.Host.idle;
import static it.zalteTo.Host.tap;
import static it.zalteTo.Host.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	@Before
	public void setUp() {
		// Registers media info for every source so the sounds the match plays can be started under
		// Robolectric.
		Host.knowSounds();
	}

	/** The extras ChoiseActivity gives a match on the first field with the first coin. */
	static Intent match(boolean multi) {
		// Uses field 0 with friction 0.5 and no wall, and coin 0 of size 11 against difficulty 8.
		// MultiplayerTest instead passes the intent its own setup screen builds.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZalteToActivity.class);
		i.putExtra("nameField", "field0");
		i.putExtra("nameCoin", "coin0");
		i.putExtra("friction", 0.5f);
		i.putExtra("size", 11f);
		i.putExtra("diffValue", 8f);
		i.putExtra("wall", 0);
		i.putExtra("multi", multi);
		i.putExtra("nameCoin2", "coin2");
		return i;
	}

	static ZalteToActivity start(Intent intent) {
		// The short idle runs what the screen posts right after setup, before tests read the
		// table.
		ZalteToActivity act = Robolectric.buildActivity(ZalteToActivity.class, intent).setup().get();
		idle(20);
		return act;
	}

	static TableLayout table(ZalteToActivity act) {
		return act.findViewById(R.id.tableLayout1);
	}

	static int passes(TableLayout table) {
		// Index 4 counts the passes made so far. It is held as a float and cast to int.
		return (int) table.getSettings1()[4];
	}

	static String score(ZalteToActivity act) {
		return ((TextView) act.findViewById(R.id.textView1)).getText().toString();
	}

	/**
	 * Places the coin to kick at (kx, ky) and the other two at (ax, ay) and (bx, by), in units of
	 * a coin's size from the table's middle.
	 */
	static void arrange(TableLayout table, float kx, float ky, float ax, float ay, float bx, float by) {
		// k is the coin to kick, and the other two take the next indices modulo 3, so the layout
		// works whichever coin is current. For example, k = 2 puts (ax, ay) on coin 0 and (bx, by)
		// on coin 1.
		int k = (int) table.getSettings1()[3];
		// A coin's size s is a whole-number eleventh of the table width. On a 330 px table s is
		// 30, so kx = 0, ky = 4 puts the kicker at (165, h/2 + 120).
		int w = table.getLayoutParams().width, h = table.getLayoutParams().height, s = w / 11;
		int[] x = new int[3], y = new int[3];
		x[k] = (int) (w / 2 + kx * s);
		y[k] = (int) (h / 2 + ky * s);
		x[(k + 1) % 3] = (int) (w / 2 + ax * s);
		y[(k + 1) % 3] = (int) (h / 2 + ay * s);
		x[(k + 2) % 3] = (int) (w / 2 + bx * s);
		y[(k + 2) % 3] = (int) (h / 2 + by * s);
		// setCenters replaces all three positions at once, outside of play.
		table.setCenters(x, y);
	}

	/** The coin to kick near the player's end, the other two apart across the middle. */
	static void arrange(TableLayout table) {
		// The kicker is four sizes below centre and the others two sizes left and right on the
		// middle line, leaving a gap for a straight shot up.
		arrange(table, 0, 4, -2, 0, 2, 0);
	}

	/**
	 * Pulls back from the coin to kick and lets go so that, by the table's own physics, it stops
	 * at (x, y).
	 */
	static void flick(TableLayout table, float x, float y) {
		// Passes the current position of the kicker and the activity's friction, so Host.flick
		// works out the pull that stops the coin at (x, y).
		int k = (int) table.getSettings1()[3];
		Host.flick(table, table.getSettings1(), table.getXCoords()[k], table.getYCoords()[k],
				((ZalteToActivity) table.getContext()).getFriction(), x, y);
	}

	/** Lets the table play on until the given side has the turn, ten minutes at most. */
	static void untilTurn(ZalteToActivity act, int turn) {
		// 6000 steps of 100 ms make ten minutes of table time. The loop ends as soon as the turn
		// matches, and the assert fails if it never does.
		for (int i = 0; i < 6000 && act.turn != turn; i++) {
			idle(100);
		}
		assertEquals(turn, act.turn);
	}

	/** A valid pass: straight up through the gap, stopping a third of the way down the table. */
	static void pass(TableLayout table) {
		arrange(table);
		// The target (w/2, h/3) lies straight above the kicker, through the gap and past the other
		// two coins. Five seconds let the coin stop and the pass be counted.
		flick(table, table.getLayoutParams().width / 2, table.getLayoutParams().height / 3);
		idle(5000);
	}

	@Test
	public void singleGameSetupStartsTheChosenMatch() {
		// fromMenu gives the screen the width and height extras the menu would.
		ChoiseActivity act = Host.fromMenu(ChoiseActivity.class).get();
		Spinner fields = act.findViewById(R.id.spinnerField);
		Spinner coins = act.findViewById(R.id.spinnerCoin);
		Spinner diff = act.findViewById(R.id.spinnerDifficulty);
		assertEquals(7, fields.getCount());
		assertEquals(12, coins.getCount());
		assertEquals("Hard", diff.getItemAtPosition(2));
		// Field 1 gives "field1" with friction 0.6 and wall 35, coin 5 gives "coin5" with size 13,
		// and Hard gives diffValue 11. The opponent's coin is any of coin0 to coin11.
		fields.setSelection(1);
		coins.setSelection(5);
		diff.setSelection(2);
		idle(10);
		// The tap starts the match only after a delay, so the looper runs a second before the
		// intent is read.
		tap(act.findViewById(R.id.buttonBeginToPlay));
		idle(1000);
		Intent match = shadowOf(act).getNextStartedActivity();
		assertEquals(ZalteToActivity.class.getName(), match.getComponent().getClassName());
		assertEquals("field1", match.getStringExtra("nameField"));
		assertEquals(0.6f, match.getFloatExtra("friction", 0), 0);
		assertEquals(35, match.getIntExtra("wall", 0));
		assertEquals("coin5", match.getStringExtra("nameCoin"));
		assertEquals(13f, match.getFloatExtra("size", 0), 0);
		assertEquals(11f, match.getFloatExtra("diffValue", 0), 0);
		assertFalse(match.getBooleanExtra("multi", true));
		assertTrue(match.getStringExtra("nameCoin2").matches("coin([0-9]|1[01])"));

		// Started without the size extras, the screen still opens, with no background drawn.
		Robolectric.buildActivity(ChoiseActivity.class).setup();
		idle(10);

		act = Host.fromMenu(ChoiseActivity.class).get();
		// Exit also finishes the screen after a delay.
		tap(act.findViewById(R.id.buttonExitChoise));
		idle(1000);
		assertTrue(act.isFinishing());
	}

	@Test
	public void passesThenAGoalThenTheComputerPlaysItsTurn() {
		// The coins start in the lower half, at the player's end, and the kick button stays
		// invisible until the third pass.
		ZalteToActivity act = start(match(false));
		TableLayout table = table(act);
		assertEquals(View.VISIBLE, table.getVisibility());
		assertEquals(" 0 - 0 ", score(act));
		for (int y : table.getYCoords()) {
			assertTrue(y > table.getLayoutParams().height / 2);
		}
		// The loop checks visibility before each pass, so the button is proven hidden after zero,
		// one and two passes.
		View kick = act.findViewById(R.id.kick);
		for (int i = 1; i <= 3; i++) {
			assertEquals(View.INVISIBLE, kick.getVisibility());
			pass(table);
			assertEquals(i, passes(table));
		}
		assertEquals(View.VISIBLE, kick.getVisibility());
		arrange(table);
		// After three passes a shot to the middle of the top edge scores 1 - 0 for the player.
		flick(table, table.getLayoutParams().width / 2, 0);
		idle(2000);
		assertEquals(" 1 - 0 ", score(act));
		// Back to the player: the coins stand again at the player's end.
		untilTurn(act, 0);
		for (int y : table.getYCoords()) {
			assertTrue(y > table.getLayoutParams().height / 2);
		}
	}

	@Test
	public void aMissATouchOrACoinOffTheFieldHandsTheTurnOver() {
		// Three separate matches each end the player's turn: a shot that does not go between the
		// other two coins, a shot through a gap too narrow for the coin, and a shot aimed four
		// sizes right and above the top edge.
		ZalteToActivity act = start(match(false));
		TableLayout table = table(act);
		pass(table);
		arrange(table);
		flick(table, table.getLayoutParams().width / 8, table.getLayoutParams().height * 3 / 4);
		untilTurn(act, 1);

		// A new activity means a fresh match, so each case starts from the same position.
		act = start(match(false));
		table = table(act);
		pass(table);
		arrange(table, 0, 4, -0.8f, 0, 0.8f, 0);
		flick(table, table.getLayoutParams().width / 2, table.getLayoutParams().height / 3);
		untilTurn(act, 1);

		// The gap here is six sizes wide, so the shot clears the other coins and only the target
		// past the field ends the turn. The score stays 0 - 0.
		act = start(match(false));
		table = table(act);
		pass(table);
		arrange(table, 0, 4, -3, 0, 3, 0);
		int s = table.getLayoutParams().width / 11;
		flick(table, table.getLayoutParams().width / 2 + 4 * s, -table.getLayoutParams().height / 5);
		untilTurn(act, 1);
		assertEquals(" 0 - 0 ", score(act));
	}

	@Test
	public void aCoinInTheGoalMouthScoresOnlyAfterTheMinimumPasses() {
		// A shot into the goal after one pass, fewer than the minimum, scores nothing and hands
		// the turn to the computer.
		ZalteToActivity act = start(match(false));
		TableLayout table = table(act);
		pass(table);
		arrange(table);
		flick(table, table.getLayoutParams().width / 2, 0);
		untilTurn(act, 1);
		assertEquals(" 0 - 0 ", score(act));
	}

	@Test
	public void lateTiesMoveTheTargetAndFullTimeStoresTheScore() {
		// The controller is kept so the screen can be destroyed at the end.
		ActivityController<ZalteToActivity> controller = Robolectric.buildActivity(ZalteToActivity.class, match(false)).setup();
		idle(20);
		ZalteToActivity act = controller.get();
		// Setting turn before each addGoal credits goals alternately to the player (0) and the
		// computer (1), giving 4 - 4.
		for (int goal = 0; goal < 8; goal++) {
			act.turn = goal % 2;
			act.addGoal();
		}
		assertEquals(" 4 - 4 ", score(act));
		View esul = act.findViewById(R.id.imageEsul);
		// Four seconds after a goal its result image is hidden again.
		idle(4000);
		assertEquals(View.INVISIBLE, esul.getVisibility());
		act.turn = 0;
		// A fifth player goal makes 5 - 4, yet the match is not stored as played: the late tie
		// raised the target. 6 - 4 then ends it, stores 6 and 4, and finishes the screen after
		// eight seconds.
		act.addGoal();
		assertFalse(CommonData.isPlayed(act));
		// Every goal's image shows again, not only the first.
		assertEquals(View.VISIBLE, esul.getVisibility());
		act.addGoal();
		assertEquals(" 6 - 4 ", score(act));
		assertTrue(CommonData.isPlayed(act));
		assertEquals(6, CommonData.getScore1(act));
		assertEquals(4, CommonData.getScore2(act));
		idle(8000);
		assertTrue(act.isFinishing());
		// Once the screen is gone the result animation no longer runs.
		controller.destroy();
		idle(1000);
		// A next scheduled time of zero means no task is left queued on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void backAsksBeforeLeavingTheMatch() {
		ZalteToActivity act = start(match(false));
		TableLayout table = table(act);
		pass(table);
		// A touch on the coin let go at once is too short to fire: no shot, no pass.
		int k = (int) table.getSettings1()[3];
		touch(table, MotionEvent.ACTION_DOWN, table.getXCoords()[k], table.getYCoords()[k]);
		touch(table, MotionEvent.ACTION_UP, table.getXCoords()[k], table.getYCoords()[k]);
		// Back shows the endGame prompt. Declining keeps the match, with the turn and the one pass
		// unchanged despite the touch just made.
		act.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.endGame), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(1000);
		assertFalse(act.isFinishing());
		assertEquals(0, act.turn);
		assertEquals(1, passes(table));

		act.onBackPressed();
		// Confirming finishes the screen and stores the match as played, with 0 for the player and
		// 5 for the other side.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(act.isFinishing());
		assertTrue(CommonData.isPlayed(act));
		assertEquals(0, CommonData.getScore1(act));
		assertEquals(5, CommonData.getScore2(act));
	}

	/**
	 * Builds a two-pointer event with both fingers at y = 60 and x = 100 ± spread. Spread 30 puts
	 * them at 70 and 130, so pointer 0 matches the single touch at (70, 60). The action passed in
	 * carries pointer index 1 where needed.
	 */
	static MotionEvent twoFingers(int action, float spread) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + (i == 0 ? -spread : spread);
			coords[i].y = 60;
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchZoomsDragPansAndTheNextKickResetsTheView() {
		ZalteToActivity act = start(match(false));
		TableLayout table = table(act);
		touch(table, MotionEvent.ACTION_DOWN, 70, 60);
		// The fingers go from 60 to 160 px apart, which must raise the zoom above 1.3.
		table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30));
		for (int spread = 30; spread <= 80; spread += 10) {
			table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, spread));
		}
		table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80));
		touch(table, MotionEvent.ACTION_UP, 70, 60);
		float zoom = table.getSettings1()[0];
		assertTrue(zoom > 1.3f);

		// One finger dragged from (100, 100) towards (40, 40) pans the view, making both offsets
		// positive.
		touch(table, MotionEvent.ACTION_DOWN, 100, 100);
		touch(table, MotionEvent.ACTION_MOVE, 60, 60);
		touch(table, MotionEvent.ACTION_UP, 40, 40);
		assertTrue(table.getSettings1()[1] > 0);
		assertTrue(table.getSettings1()[2] > 0);

		// A kick puts the zoom back to 1 and both offsets back to 0.
		pass(table);
		assertArrayEquals(new float[] {1, 0, 0}, new float[] {table.getSettings1()[0], table.getSettings1()[1], table.getSettings1()[2]}, 0);
		assertEquals(1, passes(table));

		// A second finger while aiming cancels the shot.
		int k = (int) table.getSettings1()[3];
		int[] x = table.getXCoords(), y = table.getYCoords();
		touch(table, MotionEvent.ACTION_DOWN, x[k], y[k]);
		table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30));
		touch(table, MotionEvent.ACTION_UP, x[k], y[k] + 100);
		idle(5000);
		// No coin moved and no pass was added, so the cancelled touch fired nothing.
		assertArrayEquals(y, table.getYCoords());
		assertEquals(1, passes(table));

		// Narrowing the fingers from 160 to 40 px apart zooms out below 1.
		table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80));
		table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40));
		table.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 20));
		assertTrue(table.getSettings1()[0] < 1);
	}

	@Test
	public void aRecreatedScreenKeepsTheMatch() {
		// A minimum of two passes lets two passes bring up the kick button before the recreation.
		CommonData.savePass(RuntimeEnvironment.getApplication(), 2);
		ActivityController<ZalteToActivity> controller = Robolectric.buildActivity(ZalteToActivity.class, match(false)).setup();
		idle(20);
		ZalteToActivity act = controller.get();
		TableLayout table = table(act);
		pass(table);
		pass(table);
		// The late tie at 4 - 4 is set up before the screen is rebuilt.
		for (int goal = 0; goal < 8; goal++) {
			act.turn = goal % 2;
			act.addGoal();
		}
		act.turn = 0;
		int[] x = table.getXCoords(), y = table.getYCoords();
		// After recreate the score, coin positions, pass count and kick button must all survive.
		controller.recreate();
		idle(50);
		act = controller.get();
		table = table(act);
		assertEquals(" 4 - 4 ", score(act));
		assertArrayEquals(x, table.getXCoords());
		assertArrayEquals(y, table.getYCoords());
		assertEquals(2, passes(table));
		assertEquals(View.VISIBLE, act.findViewById(R.id.kick).getVisibility());
		// The target raised by the late tie stays: 5-4 does not end the match.
		act.addGoal();
		assertFalse(CommonData.isPlayed(act));

		arrange(table);
		// A missed shot gives the turn to the computer. A screen rebuilt during that turn keeps
		// turn 1, and once the player is back the next pass counts as the first.
		flick(table, table.getLayoutParams().width / 8, table.getLayoutParams().height * 3 / 4);
		untilTurn(act, 1);
		controller.recreate();
		act = controller.get();
		assertEquals(1, act.turn);
		untilTurn(act, 0);
		pass(table(act));
		assertEquals(1, passes(table(act)));
	}
}
