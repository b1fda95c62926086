/*
 * Robolectric tests of the main menu through its real activity: with no language stored it shows a
 * dialog with a spinner, and the chosen entry becomes the stored language and the language of the
 * menu's labels. Later starts skip that dialog. Each test builds MainMenu, runs the main looper
 * with Host.idle so delayed steps happen, then checks the dialogs, the intents started and the
 * values kept by Language and CommonData. The first test relies on no language being stored when
 * it begins, while the others store one themselves before building the menu.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.google.ads.AdView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Native graphics, so that text has a measured size, on a screen taller than the default. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "h640dp")
	public void firstStartAsksLanguageThenTutorialAndOpensSingleGame() {
		// setup() runs the activity up to resumed. With no language stored the menu shows its
		// dialog at once, so getLatestDialog returns it.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Back does not close it: the menu needs a language first.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// Position 1 is Italian, as the checks for "Partita" and for getLang returning "it" show.
		Spinner spinner = dialog.findViewById(R.id.spinnerCoinOnTheFly);
		spinner.setSelection(1);
		idle(10);
		// The choice button closes the dialog and only then is the menu layout visible.
		dialog.findViewById(R.id.buttonCoinChoise).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainLayout).getVisibility());
		Button play = menu.findViewById(R.id.buttonPlay);
		assertEquals("Partita", play.getText().toString());
		// The labels fill 80% of the button height the menu gives them.
		Rect bounds = new Rect();
		// A sample string with tall letters and letters that hang below the line gives the full
		// glyph height, which the next line compares within 2 px of 80% of the button height. For
		// example, a 50 px button should give text about 40 px high.
		play.getPaint().getTextBounds("tyIpdfghjklbn", 0, 13, bounds);
		assertEquals(play.getLayoutParams().height * 0.8f, bounds.height(), 2);
		assertEquals("it", Language.getLang(menu));
		// The stored height is the value the menu later passes on as an extra.
		assertTrue(CommonData.getHeight(menu) > 0);

		// While the tutorial prompt is still unanswered, a tap on Play starts no screen.
		tap(play);
		idle(1000);
		assertNull(shadowOf(menu).getNextStartedActivity());

		// About eight seconds after start the menu asks about the tutorial. Declining clears
		// CommonData.firstTutorial without starting anything.
		idle(7000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(CommonData.firstTutorial(menu));

		tap(play);
		idle(1000);
		// Once the prompt is answered, Play opens ChoiseActivity with the stored screen size as
		// its width and height extras, the same extras Host.fromMenu passes.
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(ChoiseActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(CommonData.getWidth(menu), started.getIntExtra("width", 0));
		assertEquals(CommonData.getHeight(menu), started.getIntExtra("height", 0));
	}

	@Test
	public void laterStartsShowTheStoredLanguageWithoutAsking() {
		// The language is stored before the menu is built, so no new dialog appears and the latest
		// dialog stays the same object.
		Language.saveLanguage("it", RuntimeEnvironment.getApplication());
		Dialog before = ShadowDialog.getLatestDialog();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertEquals(before, ShadowDialog.getLatestDialog());
		idle(100);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainLayout).getVisibility());
		// The Italian exit label shows that the stored language is applied without being asked
		// for.
		assertEquals("Esci", ((Button) menu.findViewById(R.id.buttonExit)).getText().toString());
		idle(7000);
		// Accepting the prompt also clears the first-tutorial flag, and it starts
		// TutorialActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertFalse(CommonData.firstTutorial(menu));
		assertEquals(TutorialActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// A new menu built after the tutorial was answered shows no dialog, even after eight
		// seconds.
		Dialog prompt = ShadowDialog.getLatestDialog();
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		idle(8000);
		assertEquals(prompt, ShadowDialog.getLatestDialog());
		// Exit finishes the menu only after a delay, hence the idle before the check.
		tap(menu.findViewById(R.id.buttonExit));
		idle(1000);
		assertTrue(menu.isFinishing());
	}

	/**
	 * Reads AdView's private "request" field by reflection. The test treats non-null as the screen
	 * having asked for an ad.
	 */
	private static Object adRequest(Activity screen) throws Exception {
		Field request = AdView.class.getDeclaredField("request");
		request.setAccessible(true);
		return request.get(screen.findViewById(R.id.adView));
	}

	@Test
	public void screensAskForAnAdOnlineAndDisableTheBannerOffline() throws Exception {
		Language.saveLanguage("en", RuntimeEnvironment.getApplication());
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		idle(100);
		assertNotNull(adRequest(menu));
		assertTrue(menu.findViewById(R.id.adView).isEnabled());

		// With the shadow's active network cleared, screens built afterwards see no connection.
		// The menu then leaves request null and disables the banner, and ChoiseActivity disables
		// its banner too.
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		idle(100);
		assertNull(adRequest(menu));
		assertFalse(menu.findViewById(R.id.adView).isEnabled());
		ChoiseActivity choise = Host.fromMenu(ChoiseActivity.class).get();
		assertFalse(choise.findViewById(R.id.adView).isEnabled());
	}
}
