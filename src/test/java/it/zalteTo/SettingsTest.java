/*
 * Robolectric tests of the settings screen opened as from the menu. They check that its spinners
 * store the language, the minimum passes and the sound mode, and that other screens use them.
 * setUp records every MediaPlayer Robolectric creates, in order, so a test can take the newest one
 * after a step and check whether it plays. The sound test depends on setUp turning sound off
 * first, so that position 1 is the starting mode.
 */
package it.zalteTo;

import static it.zalteTo.Host.idle;
import static it.zalteTo.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Players in creation order, so the last entry is the one created most recently.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		Host.knowSounds();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// A new process: nothing playing and sound off, as on a first start.
		MusicManager.disableSound(RuntimeEnvironment.getApplication());
	}

	static ActivityController<SettingsActivity> open() {
		return Host.fromMenu(SettingsActivity.class);
	}

	static void select(SettingsActivity s, int spinner, int position) {
		((Spinner) s.findViewById(spinner)).setSelection(position);
		idle(10);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsAreShownStoredAndUsed() {
		// A stored minimum of 4 shows as position 2, and choosing position 0 stores 2, so position
		// p stands for p + 2 passes.
		CommonData.savePass(RuntimeEnvironment.getApplication(), 4);
		SettingsActivity s = open().get();
		assertEquals(2, ((Spinner) s.findViewById(R.id.kickSpinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) s.findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());

		// Choosing position 1 stores "it" and relabels this screen at once. A ChoiseActivity
		// opened afterwards is in Italian too, and a new settings screen shows position 1.
		select(s, R.id.spinnerLanguage, 1);
		assertEquals("it", Language.getLang(s));
		assertEquals("Istruzioni", ((Button) s.findViewById(R.id.buttonIstruzioni)).getText().toString());
		assertEquals("Suono", text(s, R.id.textView1));
		// fromMenu builds this screen after the change, so it must read the stored language on
		// creation.
		ChoiseActivity choise = Host.fromMenu(ChoiseActivity.class).get();
		assertEquals("Campo", text(choise, R.id.textField));
		assertEquals("Facile", ((Spinner) choise.findViewById(R.id.spinnerDifficulty)).getItemAtPosition(0));
		assertEquals(1, ((Spinner) open().get().findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());
		select(s, R.id.spinnerLanguage, 0);
		assertEquals("Instructions", ((Button) s.findViewById(R.id.buttonIstruzioni)).getText().toString());

		// With a minimum of two, the kick button shows after two passes in a new match.
		select(s, R.id.kickSpinner, 0);
		assertEquals(2, CommonData.getMinPass(s));
		ZalteToActivity match = MatchTest.start(MatchTest.match(false));
		for (int i = 0; i < 2; i++) {
			MatchTest.pass(MatchTest.table(match));
		}
		assertEquals(View.VISIBLE, match.findViewById(R.id.kick).getVisibility());

		// Credits opens a dialog that its close button dismisses.
		tap(s.findViewById(R.id.buttonCredits));
		Dialog credits = ShadowDialog.getLatestDialog();
		assertTrue(credits.isShowing());
		credits.findViewById(R.id.buttonCreditsClose).performClick();
		assertFalse(credits.isShowing());

		// Instructions show the game description in a scrollable view. Its tutorial button starts
		// TutorialActivity and finishes the settings screen.
		tap(s.findViewById(R.id.buttonIstruzioni));
		Dialog instructions = ShadowDialog.getLatestDialog();
		TextView text = instructions.findViewById(R.id.textViewInstruction);
		assertEquals(s.getString(R.string.gameDescription), text.getText().toString());
		assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
		instructions.findViewById(R.id.buttonInstructionClose).performClick();
		assertFalse(instructions.isShowing());
		tap(s.findViewById(R.id.buttonIstruzioni));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonTutorial).performClick();
		assertEquals(TutorialActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());

		SettingsActivity other = open().get();
		tap(other.findViewById(R.id.buttonExitSettings));
		idle(1000);
		assertTrue(other.isFinishing());
	}

	@Test
	public void soundModesPlayTheSoundtrackAndTheGoal() {
		ActivityController<SettingsActivity> c = open();
		SettingsActivity s = c.get();
		// After setUp turns sound off, the sound spinner stands at 1.
		assertEquals(1, ((Spinner) s.findViewById(R.id.spinnerSound)).getSelectedItemPosition());
		// Position 0 sets state 1 and plays a looping soundtrack on the newest player.
		select(s, R.id.spinnerSound, 0);
		assertEquals(1, MusicManager.getState());
		MediaPlayer soundtrack = players.get(players.size() - 1);
		assertTrue(soundtrack.isPlaying());
		assertTrue(soundtrack.isLooping());
		// Pausing the screen stops the soundtrack, and resuming starts it again.
		c.pause();
		assertFalse(soundtrack.isPlaying());
		c.resume();
		assertTrue(soundtrack.isPlaying());

		// A goal creates and plays a separate player, even with the soundtrack on.
		ZalteToActivity match = MatchTest.start(MatchTest.match(false));
		match.addGoal();
		MediaPlayer goal = players.get(players.size() - 1);
		assertTrue(goal != soundtrack && goal.isPlaying());

		// Position 2 sets state 2, in which each goal still creates exactly one new player and
		// plays it.
		select(s, R.id.spinnerSound, 2);
		assertEquals(2, MusicManager.getState());
		int created = players.size();
		match.addGoal();
		assertEquals(created + 1, players.size());
		assertTrue(players.get(created).isPlaying());

		// Position 1 sets state 0, in which a goal creates no player at all.
		select(s, R.id.spinnerSound, 1);
		assertEquals(0, MusicManager.getState());
		created = players.size();
		match.addGoal();
		assertEquals(created, players.size());

		// With mode 0 stored and the music stopped, building a main menu creates one new player
		// and starts it.
		select(s, R.id.spinnerSound, 0);
		MusicManager.stop();
		created = players.size();
		Robolectric.buildActivity(MainMenu.class).setup();
		assertEquals(created + 1, players.size());
		assertTrue(players.get(created).isPlaying());
	}
}
