/*
 * Robolectric test of the two-player setup screen and a match played from its intent, reusing the
 * MatchTest helpers. Both sides play by touch. During the second side's turn the coins do not move
 * until that player flicks, and the back prompt has its own message. The test also checks the
 * extras built from the three spinners and that Exit finishes the setup screen.
 */
package it.zalteTo;

import static it.zalteTo.Host.idle;
import static it.zalteTo.Host.tap;
import static it.zalteTo.MatchTest.arrange;
import static it.zalteTo.MatchTest.flick;
import static it.zalteTo.MatchTest.passes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

	@Before
	public void setUp() {
		Host.knowSounds();
	}

	@Test
	public void twoPlayersSetUpAMatchAndBothPlayByTouch() {
		// fromMenu gives the setup screen the menu's width and height extras.
		MultiActivity setup = Host.fromMenu(MultiActivity.class).get();
		Spinner field = setup.findViewById(R.id.spinnerField);
		Spinner coin1 = setup.findViewById(R.id.spinnerCoin1);
		Spinner coin2 = setup.findViewById(R.id.spinnerCoin2);
		assertEquals(7, field.getCount());
		assertEquals(12, coin2.getCount());
		// Field 2 gives "field2" with friction 0.8 and no wall. The first coin, 3, gives "coin3"
		// with size 9, and the second player's coin, 7, gives "coin7".
		field.setSelection(2);
		coin1.setSelection(3);
		coin2.setSelection(7);
		idle(10);
		tap(setup.findViewById(R.id.buttonBeginToPlay));
		idle(1000);
		Intent match = shadowOf(setup).getNextStartedActivity();
		assertEquals("field2", match.getStringExtra("nameField"));
		assertEquals(0.8f, match.getFloatExtra("friction", 0), 0);
		assertEquals(0, match.getIntExtra("wall", -1));
		assertEquals("coin3", match.getStringExtra("nameCoin"));
		assertEquals(9f, match.getFloatExtra("size", 0), 0);
		assertEquals("coin7", match.getStringExtra("nameCoin2"));
		assertTrue(match.getBooleanExtra("multi", false));

		ZalteToActivity act = MatchTest.start(match);
		TableLayout table = MatchTest.table(act);
		int w = table.getLayoutParams().width, h = table.getLayoutParams().height;
		arrange(table);
		// A shot that misses the gap hands the turn to the second side.
		flick(table, w / 8, h * 3 / 4);
		MatchTest.untilTurn(act, 1);
		int[] y = table.getYCoords();
		idle(5000);
		// Five seconds pass with no coin moving: in a two-player match the second side is not
		// played by the computer.
		assertArrayEquals("the computer does not shoot", y, table.getYCoords());
		// The second side's end is the top, so its kicker is placed four sizes above centre. A
		// shot to 2h/3 goes down through the gap, counts as a pass and keeps the turn at 1.
		arrange(table, 0, -4, -2, 0, 2, 0);
		flick(table, w / 2, h * 2 / 3);
		idle(5000);
		assertEquals(1, passes(table));
		assertEquals(1, act.turn);

		// Back in a two-player match uses the endMulti message.
		act.onBackPressed();
		assertEquals(act.getString(R.string.endMulti),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		setup = Host.fromMenu(MultiActivity.class).get();
		// Exit finishes the setup screen only after a delay.
		tap(setup.findViewById(R.id.buttonExitChoise));
		idle(1000);
		assertTrue(setup.isFinishing());
	}
}
