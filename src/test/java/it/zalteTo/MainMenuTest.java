package it.zalteTo;

import static it.zalteTo.Host.idle;
import static it.zalteTo.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void firstStartAsksLanguageThenTutorialAndOpensSingleGame() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Spinner spinner = dialog.findViewById(R.id.spinnerCoinOnTheFly);
		spinner.setSelection(1);
		idle(10);
		dialog.findViewById(R.id.buttonCoinChoise).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainLayout).getVisibility());
		Button play = menu.findViewById(R.id.buttonPlay);
		assertEquals("Partita singola", play.getText().toString());
		assertEquals("it", Language.getLang(menu));
		assertTrue(CommonData.getHeight(menu) > 0);

		tap(play);
		idle(1000);
		assertNull(shadowOf(menu).getNextStartedActivity());

		idle(7000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(CommonData.firstTutorial(menu));

		tap(play);
		idle(1000);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(ChoiseActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(CommonData.getWidth(menu), started.getIntExtra("width", 0));
		assertEquals(CommonData.getHeight(menu), started.getIntExtra("height", 0));
	}
}
