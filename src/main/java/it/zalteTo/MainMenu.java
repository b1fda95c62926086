/*
 * Runs the game's main menu. On first launch it asks for a language and saves it; otherwise it
 * waits 100 ms. Then initialize fits the background, title and five buttons to the screen, starts
 * their entry animations and wires each button either to open another screen or to close the menu.
 * Two flags shared by every button listener gate input: finishAnimation turns on 7000 ms after
 * initialize, when the entry animations have ended, and clickable is cleared on each release until
 * the delayed navigation runs. The lifecycle methods pause and resume music and ads, reload
 * language and labels, and drop and restore the large images while the menu is stopped.
 */
package it.zalteTo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

public class MainMenu extends Activity {

	/**
	 * Set once, 7000 ms after initialize. That matches the buttons' 4000 ms start offset plus
	 * their 3000 ms duration. Until then, touches on the buttons are ignored.
	 */
	private boolean finishAnimation = false;
	/**
	 * Cleared when a button is released and set again 800 ms later, just before navigating. A
	 * second tap during the hide animation therefore cannot start a second activity.
	 */
	private boolean clickable = true;
	/**
	 * Number of menu buttons; calculateLayout divides half the screen height among them.
	 */
	private final int numberButtons = 5;

	/**
	 * Spinner position in the first-launch dialog. It indexes both the display-name list and the
	 * code list; 0 is the first entry, English.
	 */
	private int idLang = 0;

	/**
	 * Screen size sent to the next activities as intent extras. They stay 0 until the delayed
	 * runnable in initialize reads them from CommonData, which is also when clicks become
	 * possible. initialize declares locals with the same names.
	 */
	private int height = 0, width = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, because Android only accepts
		// requestWindowFeature before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// inizializzo layout
		setContentView(R.layout.menu);

		MusicManager.loadSetUpSound(getApplicationContext());

		// When Language.initialLoad returns true, a language picker is shown and initialize runs
		// only after its button is pressed. Otherwise initialize is posted to run 100 ms later.
		if (Language.initialLoad(getApplicationContext())) {
			final ArrayList<String> lang = new ArrayList<String>();
			final ArrayList<String> langShort = new ArrayList<String>();
			lang.clear();
			lang.add(getString(R.string.English));
			lang.add(getString(R.string.italian));
			langShort.clear();
			// Codes are added in the same order as the display names, so one spinner position
			// selects the matching code.
			langShort.add("en");
			langShort.add("it");
			final Dialog dialog = new Dialog(this);
			// Only the button closes it, since the menu starts from the saved language.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.spinnercoin);
			Spinner spinner = (Spinner) dialog
					.findViewById(R.id.spinnerCoinOnTheFly);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, lang);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View selectedItemView, int position, long id) {
					// Only records the position; nothing is saved until the dialog button is
					// pressed.
					idLang = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					idLang = 0;
				}

			});
			Button bt = (Button) dialog.findViewById(R.id.buttonCoinChoise);
			TextView text = (TextView) dialog.findViewById(R.id.textView1);
			text.setText(R.string.selectLang);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Saves the code at the chosen position, e.g. position 1 saves "it", then
					// builds the menu.
					Language
							.saveLanguage(langShort.get(idLang),
									getApplicationContext());
					initialize();
				}
			});
			dialog.show();
		} else {
			Button playButton = (Button) findViewById(R.id.buttonPlay);
			// Runs initialize on the UI thread 100 ms later instead of directly inside onCreate.
			playButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					initialize();
				}
			}, 100);
		}
	}

	/**
	 * Function to initializate the menu
	 */
	void initialize() {
		// Language is loaded here and again just before setText near the end of this method.
		Language.loadLanguage(getApplicationContext());

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mainLayout.setVisibility(LinearLayout.VISIBLE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These locals hide the width and height fields. The fields are filled only later, by the
		// delayed runnable.
		int height = dm.heightPixels;
		int width = dm.widthPixels;

		CommonData.setDimension(height, width, MainMenu.this);

		// Start ad
		AdView adview = (AdView) findViewById(R.id.adView);
		// check and load ADS
		if (CommonData.isOnline(getApplicationContext())) {
			// load advertise
			AdRequest adRequest = new AdRequest();
			// An ad is requested only when CommonData reports the device online; otherwise the ad
			// view is disabled.
			adview.loadAd(adRequest);
		} else {
			adview.setEnabled(false);
		}

		// end add
		// fix height and width for background image
		BackgroundImage imgBackground = (BackgroundImage) findViewById(R.id.backgroundImage1);
		imgBackground.loadImage(R.drawable.sfondo, width, height);

		BitmapFactory.Options dimensions = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeResource fills only outWidth and outHeight and builds no
		// bitmap. The same options object is reused below to measure the title.
		dimensions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.mano2, dimensions);

		// inizializzo dimensioni imagine background
		ImageView imaBackground2 = (ImageView) findViewById(R.id.background);
		RelativeLayout.LayoutParams paramsBackground2 = (RelativeLayout.LayoutParams) imaBackground2
				.getLayoutParams();
		paramsBackground2.width = width;
		// Scales to full screen width while keeping the aspect ratio. An 800x600 image on a 480 px
		// wide screen gets height 600*480/800 = 360. Multiplying before dividing keeps integer
		// precision.
		paramsBackground2.height = dimensions.outHeight * width
				/ dimensions.outWidth;
		// Centres the image vertically: on an 800 px tall screen with height 360, the top margin
		// is (800-360)/2 = 220.
		paramsBackground2.topMargin = (height - paramsBackground2.height) / 2;
		int topBackground1 = paramsBackground2.topMargin;
		// inizialiize title
		BitmapFactory.decodeResource(getResources(), R.drawable.title,
				dimensions);
		ImageView imageViewTitle = (ImageView) findViewById(R.id.title);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewTitle
				.getLayoutParams();
		params.width = width;
		// Same width-based aspect scaling as the background image, using the title's own bounds.
		params.height = dimensions.outHeight * width / dimensions.outWidth;
		// Places the title two of its own heights above the centred image. For example, margin 220
		// and title height 80 give 60. A negative result is clamped to 0 so the title stays on
		// screen.
		params.topMargin = topBackground1 - params.height * 2;
		if (params.topMargin < 0)
			params.topMargin = 0;
		// The title scale animation starts at once and lasts 2000 ms, well before the buttons
		// begin moving at 4000 ms.
		setTitleAnimation(imageViewTitle);

		// Sets every button's height and text size from the screen height before the buttons get
		// their fonts and animations.
		calculateLayout(height);

		Button playButton = (Button) findViewById(R.id.buttonPlay);
		setTextLayout(playButton);
		Button multyButton = (Button) findViewById(R.id.buttonMulty);
		setTextLayout(multyButton);
		Button tournamentButton = (Button) findViewById(R.id.buttonTournament);
		setTextLayout(tournamentButton);
		Button settingsButton = (Button) findViewById(R.id.buttonSettings);
		setTextLayout(settingsButton);
		Button exitButton = (Button) findViewById(R.id.buttonExit);
		setTextLayout(exitButton);

		AnimationSet set = new AnimationSet(true);
		// Each button slides in from its own off-screen direction, all starting after 4000 ms and
		// lasting 3000 ms. Play comes from straight below.
		TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
		animation.setDuration(3000);
		animation.setStartOffset(4000);
		set.addAnimation(animation);
		playButton = (Button) findViewById(R.id.buttonPlay);
		playButton.setAnimation(set);
		// Returns false, so the button's default touch handling still runs. A press turns the text
		// red. A release turns it white, starts the hide animation and opens ChoiseActivity 800 ms
		// later, while the 1000 ms hide animation is still running.
		playButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Ignores touches until the entry animations are over, and while another
				// navigation is pending.
				if (finishAnimation && clickable) {
					Button playButton = (Button) findViewById(R.id.buttonPlay);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						playButton.setTextColor(Color.RED);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						playButton.setTextColor(Color.WHITE);
						addHideAnimation(playButton);
						final Intent i = new Intent(getApplicationContext(),
								ChoiseActivity.class);
						// Sends the field values, not initialize's locals. The finishAnimation
						// check ensures the 7000 ms runnable has already filled them.
						i.putExtra("width", MainMenu.this.width);
						i.putExtra("height", MainMenu.this.height);
						clickable = false;
						playButton.postDelayed(new Runnable() {

							@Override
							public void run() {
								// Re-enabled before leaving, so the menu responds again when the
								// user comes back to it.
								clickable = true;
								startActivity(i);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_right_out);
							}
						}, 800);

					}
				}
				return false;
			}
		});
		set = new AnimationSet(true);
		// Multiplayer slides in diagonally from the bottom-left corner.
		animation = new TranslateAnimation(-width, 0, height, 0);
		animation.setDuration(3000);
		animation.setStartOffset(4000);
		set.addAnimation(animation);
		multyButton = (Button) findViewById(R.id.buttonMulty);
		multyButton.setAnimation(set);

		// Same press and release handling as the play button, opening MultiActivity.
		multyButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (finishAnimation && clickable) {
					Button multyButton = (Button) findViewById(R.id.buttonMulty);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						multyButton.setTextColor(Color.RED);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						multyButton.setTextColor(Color.WHITE);
						addHideAnimation(multyButton);
						final Intent i = new Intent(getApplicationContext(),
								MultiActivity.class);
						i.putExtra("width", MainMenu.this.width);
						i.putExtra("height", MainMenu.this.height);
						clickable = false;
						multyButton.postDelayed(new Runnable() {

							@Override
							public void run() {
								clickable = true;
								startActivity(i);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_right_out);
							}
						}, 800);

					}
				}
				return false;
			}
		});

		set = new AnimationSet(true);
		// Tournament slides in horizontally from the right edge.
		animation = new TranslateAnimation(width, 0, 0, 0);
		animation.setDuration(3000);
		animation.setStartOffset(4000);
		set.addAnimation(animation);
		tournamentButton = (Button) findViewById(R.id.buttonTournament);
		tournamentButton.setAnimation(set);

		// Same handling as the play button, opening TournamentActivity; here clickable is cleared
		// before the intent is built.
		tournamentButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (finishAnimation && clickable) {
					Button tournamentButton = (Button) findViewById(R.id.buttonTournament);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						tournamentButton.setTextColor(Color.RED);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						tournamentButton.setTextColor(Color.WHITE);
						addHideAnimation(tournamentButton);
						clickable = false;
						final Intent i = new Intent(getApplicationContext(),
								TournamentActivity.class);
						i.putExtra("width", MainMenu.this.width);
						i.putExtra("height", MainMenu.this.height);
						tournamentButton.postDelayed(new Runnable() {

							@Override
							public void run() {
								clickable = true;
								startActivity(i);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_right_out);
							}
						}, 800);

					}
				}
				return false;
			}
		});
		set = new AnimationSet(true);
		// Settings slides in diagonally from the top-right corner.
		animation = new TranslateAnimation(width, 0, -height, 0);
		animation.setDuration(3000);
		animation.setStartOffset(4000);
		set.addAnimation(animation);
		settingsButton = (Button) findViewById(R.id.buttonSettings);
		settingsButton.setAnimation(set);

		// Same handling as the play button, opening SettingsActivity.
		settingsButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (finishAnimation && clickable) {
					Button settingsButton = (Button) findViewById(R.id.buttonSettings);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						settingsButton.setTextColor(Color.RED);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						settingsButton.setTextColor(Color.WHITE);
						addHideAnimation(settingsButton);
						clickable = false;
						final Intent i = new Intent(getApplicationContext(),
								SettingsActivity.class);
						i.putExtra("width", MainMenu.this.width);
						i.putExtra("height", MainMenu.this.height);
						settingsButton.postDelayed(new Runnable() {

							@Override
							public void run() {
								clickable = true;
								startActivity(i);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_right_out);
							}
						}, 800);

					}
				}
				return false;
			}
		});
		set = new AnimationSet(true);
		animation = new TranslateAnimation(0, 0, height, 0);
		animation.setDuration(3000);
		animation.setStartOffset(4000);
		set.addAnimation(animation);
		exitButton = (Button) findViewById(R.id.buttonExit);
		exitButton.setAnimation(set);

		// Same press handling as the other buttons, but the delayed runnable finishes the menu
		// instead of starting an activity.
		exitButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (finishAnimation && clickable) {
					Button exitButton = (Button) findViewById(R.id.buttonExit);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						exitButton.setTextColor(Color.RED);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						exitButton.setTextColor(Color.WHITE);
						addHideAnimation(exitButton);
						clickable = false;
						exitButton.postDelayed(new Runnable() {

							@Override
							public void run() {
								clickable = true;
								// finish leads to onDestroy, which ends the whole process.
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_right_out);
							}
						}, 800);

					}
				}
				return false;
			}
		});

		Language.loadLanguage(getApplicationContext());
		setText();

		// The 7000 ms delay equals the buttons' 4000 ms offset plus 3000 ms duration. Only then
		// are the size fields read, clicks enabled, and the tutorial offered when
		// CommonData.firstTutorial returns true.
		exitButton.postDelayed(new Runnable() {

			@Override
			public void run() {
				MainMenu.this.width = CommonData.getWidth(getApplicationContext());
				MainMenu.this.height = CommonData.getHeight(getApplicationContext());
				finishAnimation = true;
				if (CommonData.firstTutorial(getApplicationContext())) {
					AlertDialog.Builder miaAlert = new AlertDialog.Builder(
							MainMenu.this);
					miaAlert.setMessage(R.string.beginTutorial);
					// Not cancelable, so the dialog can only close through one of its two buttons.
					// Both call saveTutorial; only yes also opens TutorialActivity.
					miaAlert.setCancelable(false);
					miaAlert.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									CommonData
											.saveTutorial(getApplicationContext());
									Intent i = new Intent(
											getApplicationContext(),
											TutorialActivity.class);
									startActivity(i);
								}
							});
					miaAlert.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									CommonData
											.saveTutorial(getApplicationContext());
								}
							});
					AlertDialog alert = miaAlert.create();
					alert.show();
				}
			}
		}, 7000);
	}

	@Override
	public void onDestroy() {
		// Stops music before the superclass teardown. System.exit(0) then ends the process, so any
		// static state in the helper classes does not survive into the next launch.
		MusicManager.stop();
		super.onDestroy();
		System.exit(0);
	}

	@Override
	public void onResume() {
		// onResume also runs right after the first onCreate, before initialize has run. It reloads
		// the language, re-applies labels, and restores the images that onStop removed.
		System.gc();
		Language.loadLanguage(getApplicationContext());
		MusicManager.resume();
		CommonData.reset(getApplicationContext());
		setText();

		BackgroundImage imgBackground2 = (BackgroundImage) findViewById(R.id.backgroundImage1);
		imgBackground2.resume();

		ImageView imgBackground = (ImageView) findViewById(R.id.background);
		// Puts back the backgrounds that onStop set to null.
		imgBackground.setBackgroundResource(R.drawable.mano2);

		ImageView imgTitle = (ImageView) findViewById(R.id.title);
		imgTitle.setBackgroundResource(R.drawable.title);

		// Start ad
		if (CommonData.isOnline(getApplicationContext())) {
			((AdView) findViewById(R.id.adView)).setEnabled(true);
		}

		// end add
		super.onResume();
	}

	/**
	 * Reads each label from string resources again. It is called from initialize and onResume,
	 * after Language.loadLanguage.
	 */
	public void setText() {
		Button playButton = (Button) findViewById(R.id.buttonPlay);
		playButton.setText(R.string.singleGame);
		Button multyButton = (Button) findViewById(R.id.buttonMulty);
		multyButton.setText(R.string.multiplayer);
		Button tournamentButton = (Button) findViewById(R.id.buttonTournament);
		tournamentButton.setText(R.string.tournament);
		Button settingsButton = (Button) findViewById(R.id.buttonSettings);
		settingsButton.setText(R.string.settings);
		Button exitButton = (Button) findViewById(R.id.buttonExit);
		exitButton.setText(R.string.exit);
	}

	// set Text Layout
	public void setTextLayout(Button button) {
		// A new typeface is created from the asset on each call, so once for each button.
		Typeface type = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "evolution.ttf");
		button.setTypeface(type);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Grows the image from 0.001 to full size on both axes over 2000 ms, pivoting at the top
	 * centre. fillAfter keeps the final scale after it ends.
	 */
	public void setTitleAnimation(ImageView img) {
		// start animation
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.001f, 1.0f,
				0.001f, 1.0f, img.getWidth() / 2, 0);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setDuration(2000);
		img.setAnimation(scaleAnimation);
	}

	public void addHideAnimation(Button bt) {
		AnimationSet set = new AnimationSet(true);
		// Squashes the button vertically to 5% during the first 500 ms, then horizontally to 1%
		// during the next 500 ms, both around its centre. Neither part fills after, so the button
		// returns to normal once the 1000 ms set ends.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f,
				0.05f, bt.getWidth() / 2, bt.getHeight() / 2);
		scaleAnimation.setFillAfter(false);
		scaleAnimation.setDuration(500);
		set.addAnimation(scaleAnimation);
		scaleAnimation = new ScaleAnimation(1.0f, 0.01f, 1.0f, 1.0f,
				bt.getWidth() / 2, bt.getHeight() / 2);
		scaleAnimation.setFillAfter(false);
		scaleAnimation.setStartOffset(500);
		scaleAnimation.setDuration(500);
		set.addAnimation(scaleAnimation);
		bt.setAnimation(set);
	}

	@Override
	/*
	 * Reloads the language when the configuration changes
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Language.loadLanguage(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		// Back leaves with the same slide transition as the exit button, but immediately and
		// without the hide animation.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	private void calculateLayout(int height) {
		// Half the screen height is shared equally by the five buttons: 800 px gives 400, so 80 px
		// each. Integer division drops any remainder.
		int tmpHeight = height / 2;

		int singleHeight = (tmpHeight) / numberButtons;
		Button playButton = (Button) findViewById(R.id.buttonPlay);
		ViewGroup.LayoutParams layoutParams = playButton.getLayoutParams();
		layoutParams.height = singleHeight;
		// set font correct size
		float sizeText = calculateTextSize(playButton);
		playButton.setTextSize(sizeText);
		playButton.setPadding(0, 0, 0, 0);
		Button multyButton = (Button) findViewById(R.id.buttonMulty);
		layoutParams = multyButton.getLayoutParams();
		layoutParams.height = singleHeight;
		multyButton.setTextSize(sizeText);
		multyButton.setPadding(0, 0, 0, 0);
		Button tournamentButton = (Button) findViewById(R.id.buttonTournament);
		layoutParams = tournamentButton.getLayoutParams();
		layoutParams.height = singleHeight;
		tournamentButton.setTextSize(sizeText);
		tournamentButton.setPadding(0, 0, 0, 0);
		Button settingsButton = (Button) findViewById(R.id.buttonSettings);
		layoutParams = settingsButton.getLayoutParams();
		layoutParams.height = singleHeight;
		settingsButton.setTextSize(sizeText);
		settingsButton.setPadding(0, 0, 0, 0);
		Button exitButton = (Button) findViewById(R.id.buttonExit);
		layoutParams = exitButton.getLayoutParams();
		layoutParams.height = singleHeight;
		exitButton.setTextSize(sizeText);
		exitButton.setPadding(0, 0, 0, 0);
	}

	/**
	 * Measures a sample string at size 100 and scales it so its glyph height fills 80% of the
	 * height set in the button's layout params. Example: button 50 px, measured h 70 px gives
	 * 40 / 70 * 100 = 57.1.
	 */
	private float calculateTextSize(Button normalButton) {
		Typeface type = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "evolution.ttf");
		normalButton.setTypeface(type);
		// The current label is kept so it can be restored after the sample string has been
		// measured.
		String old = (String) normalButton.getText();
		// The sample mixes tall letters (t, I, d, f, h, k, l, b) with letters that drop below the
		// line (y, p, g, j), so the bounds cover the font's full vertical extent.
		String str = "tyIpdfghjklbn";
		normalButton.setText(str);
		// Measuring at 100 and scaling linearly works because the caller applies the result with
		// setTextSize in the same unit.
		normalButton.setTextSize(100);
		normalButton.setTextScaleX(1);
		Rect bounds = new Rect();
		TextPaint tp = normalButton.getPaint();
		tp.getTextBounds(str, 0, str.length(), bounds);
		int h = bounds.bottom - bounds.top;
		int buttonHeight = normalButton.getLayoutParams().height;
		float ratio = buttonHeight * 0.8f;
		float textSize = ratio / h * 100;
		normalButton.setText(old);
		return textSize;
	}

	/**
	 * When quit this activity
	 */
	@Override
	public void onPause() {
		// Music and ads are paused here, and onResume turns both back on.
		super.onPause();
		// pause music
		MusicManager.pause();
		// disable ad
		if (CommonData.isOnline(getApplicationContext())) {
			((AdView) findViewById(R.id.adView)).setEnabled(false);
		}

	}

	/**
	 * when activity stop completely also on background
	 */
	@Override
	public void onStop() {
		BackgroundImage imgBackground2 = (BackgroundImage) findViewById(R.id.backgroundImage1);
		// Frees the large images while the menu is not visible. onResume loads the same drawables
		// back, so the two methods must stay in step.
		imgBackground2.release();
		ImageView imgBackground = (ImageView) findViewById(R.id.background);
		imgBackground.setBackgroundDrawable(null);
		ImageView imgTitle = (ImageView) findViewById(R.id.title);
		imgTitle.setBackgroundDrawable(null);
		System.gc();
		super.onStop();
	}

}
