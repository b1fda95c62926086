/*
 * Robolectric tests of the tournament screen: choosing a coin in a dialog, playing the player's
 * match from the Play button, moving through the rounds and keeping the bracket across leaving and
 * recreation. play() stands in for the match screen: it pauses and stops the tournament, stores a
 * result through CommonData.setScore, then restarts it so the screen reads that result. The tests
 * read initCoins (the eight starting coins), lstCoin (the winners of the last round), diffIA,
 * player (the player's slot, -1 once out) and initPlayer, along with the Table's round and result
 * code.
 */
package it.zalteTo;

import static it.zalteTo.Host.idle;
import static it.zalteTo.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TournamentTest {

	static ActivityController<TournamentActivity> open() {
		ActivityController<TournamentActivity> c = Robolectric.buildActivity(TournamentActivity.class).setup();
		idle(10);
		return c;
	}

	/**
	 * The latest dialog must be the coin choice, offering all 12 coins.
	 */
	static void chooseCoin(int coin) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner spinner = dialog.findViewById(R.id.spinnerCoinOnTheFly);
		assertEquals(12, spinner.getCount());
		spinner.setSelection(coin);
		idle(10);
		dialog.findViewById(R.id.buttonCoinChoise).performClick();
		idle(10);
	}

	/** Plays the match the Play button starts and comes back with the given result. */
	static Intent play(ActivityController<TournamentActivity> c, int score1, int score2) {
		// Taps Play and captures the match intent that would start.
		TournamentActivity t = c.get();
		tap(t.findViewById(R.id.buttonPlay));
		idle(1000);
		Intent match = shadowOf(t).getNextStartedActivity();
		// Pausing and stopping mirror the match screen covering the tournament, so the restart
		// after it runs the screen's return path.
		c.pause().stop();
		CommonData.setScore(score1, score2, t);
		c.restart().start().resume();
		idle(10);
		return match;
	}

	@Test
	public void aTournamentFromTheCoinChoiceToItsWinner() {
		ActivityController<TournamentActivity> c = open();
		TournamentActivity t = c.get();
		chooseCoin(4);
		// After the choice, views with ids 4265 to 4272 exist. The view with id 1414 shares its
		// top margin with the one at 4265 + initPlayer.
		for (int i = 0; i < 8; i++) {
			assertNotNull(t.findViewById(4265 + i));
		}
		View marker = t.findViewById(1414);
		assertEquals(((android.widget.RelativeLayout.LayoutParams) t.findViewById(4265 + t.initPlayer).getLayoutParams()).topMargin,
				((android.widget.RelativeLayout.LayoutParams) marker.getLayoutParams()).topMargin);
		assertEquals(View.VISIBLE, t.findViewById(R.id.table1).getVisibility());
		Button play = t.findViewById(R.id.buttonPlay);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.buttonExit).getVisibility());
		// Slots are paired 0-1, 2-3, 4-5 and 6-7, so flipping the low bit gives the opponent. For
		// example, slot 5 meets slot 4.
		int slot = t.player;
		int opponent = slot ^ 1;
		float opponentDiff = t.diffIA.get(opponent);
		// A 5 - 1 win plays the chosen coin against the opponent's starting coin at the opponent's
		// difficulty. The Table moves to round 1, the player moves to slot / 2 (5 becomes 2) and
		// four difficulties remain.
		Intent match = play(c, 5, 1);
		assertEquals(ZalteToActivity.class.getName(), match.getComponent().getClassName());
		assertEquals("coin4", match.getStringExtra("nameCoin"));
		assertEquals("coin" + t.initCoins.get(opponent), match.getStringExtra("nameCoin2"));
		assertEquals(opponentDiff, match.getFloatExtra("diffValue", 0), 0);
		assertEquals(1, ((Table) t.findViewById(R.id.table1)).getTurn());
		assertEquals(slot / 2, t.player);
		assertEquals(4, t.diffIA.size());

		// A second win reaches round 2 and relabels Play as simulate. Tapping it adds the view
		// with id 355 and hides Play.
		play(c, 2, 5);
		assertEquals(t.getString(R.string.simulate), play.getText().toString());
		assertEquals(2, ((Table) t.findViewById(R.id.table1)).getTurn());
		assertNull(t.findViewById(355));
		// Before the tap no view with id 355 exists, so the tap is what creates it.
		tap(play);
		assertNotNull(t.findViewById(355));
		assertEquals(View.INVISIBLE, play.getVisibility());
		// Once the simulation has started, stopping the screen leaves no tournament.txt.
		c.pause().stop();
		assertFalse(t.getFileStreamPath("tournament.txt").exists());
	}

	@Test
	public void aLostMatchGivesThePairToTheOpponent() {
		ActivityController<TournamentActivity> c = open();
		TournamentActivity t = c.get();
		chooseCoin(0);
		int slot = t.player;
		int opponent = slot ^ 1;
		// Losing 1 - 5 sets player to -1 and gives the pair's place in lstCoin to the opponent's
		// starting coin.
		play(c, 1, 5);
		assertEquals(-1, t.player);
		assertEquals(4, t.lstCoin.size());
		assertEquals(t.initCoins.get(opponent), t.lstCoin.get(slot / 2));
		// The code holds two characters per pair of the first round: "10" means the first slot won
		// and "01" the second. The player's pair for slot 5 is at characters 4 and 5.
		String code = ((Table) t.findViewById(R.id.table1)).getString(0);
		assertEquals(8, code.length());
		assertEquals(opponent % 2 == 0 ? "10" : "01", code.substring(slot / 2 * 2, slot / 2 * 2 + 2));
		for (int pair = 0; pair < 4; pair++) {
			int winner = code.charAt(pair * 2) == '1' ? pair * 2 : pair * 2 + 1;
			assertEquals(t.initCoins.get(winner), t.lstCoin.get(pair));
		}
	}

	@Test
	public void leavingSavesTheTournamentAndTheNextVisitLoadsItOrStartsAnew() {
		// A win followed by leaving writes tournament.txt.
		ActivityController<TournamentActivity> c = open();
		TournamentActivity t = c.get();
		chooseCoin(7);
		play(c, 5, 0);
		c.pause().stop();
		assertTrue(t.getFileStreamPath("tournament.txt").exists());

		// Leaving while the prompt is still open keeps the saved tournament.
		ActivityController<TournamentActivity> asked = open();
		asked.pause().stop();
		assertTrue(t.getFileStreamPath("tournament.txt").exists());
		// Coming back shows the newOldTournament prompt. Accepting loads coins, winners,
		// difficulties, slots, the round and the result code equal to the saved ones, and
		// recreates the views with ids 1414 and 4272.
		TournamentActivity loaded = asked.restart().start().resume().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(t.getString(R.string.newOldTournament), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(t.initCoins, loaded.initCoins);
		assertEquals(t.lstCoin, loaded.lstCoin);
		assertEquals(t.diffIA, loaded.diffIA);
		assertEquals(t.player, loaded.player);
		assertEquals(t.initPlayer, loaded.initPlayer);
		Table table = loaded.findViewById(R.id.table1);
		assertEquals(1, table.getTurn());
		assertEquals(((Table) t.findViewById(R.id.table1)).getString(0), table.getString(0));
		assertNotNull(loaded.findViewById(1414));
		assertNotNull(loaded.findViewById(4272));

		// Declining starts anew: the coin choice again, eight difficulties, round 0 and the chosen
		// coin at initPlayer.
		TournamentActivity fresh = open().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		chooseCoin(3);
		assertEquals(8, fresh.diffIA.size());
		assertEquals(0, ((Table) fresh.findViewById(R.id.table1)).getTurn());
		assertEquals(Integer.valueOf(3), fresh.initCoins.get(fresh.initPlayer));
	}

	@Test
	public void aRecreatedScreenKeepsTheBracket() {
		ActivityController<TournamentActivity> c = open();
		TournamentActivity t = c.get();
		chooseCoin(2);
		play(c, 5, 3);
		// recreate rebuilds the activity, which must keep the winners, coins, slot, round 1 and a
		// visible Play button.
		c.recreate();
		TournamentActivity again = c.get();
		assertEquals(t.lstCoin, again.lstCoin);
		assertEquals(t.initCoins, again.initCoins);
		assertEquals(t.player, again.player);
		assertEquals(1, ((Table) again.findViewById(R.id.table1)).getTurn());
		assertEquals(View.VISIBLE, again.findViewById(R.id.buttonPlay).getVisibility());
	}
}
