/*
 * Runs one match screen around the TableLayout field. onCreate makes the window full screen, reads
 * the match setup from the intent extras and posts initialize, which sizes the field to a 5:6
 * ratio with a banner strip above it. The table calls addGoal and changeTurn (the other code
 * reaches them through setAct); these update the score shared in score1, score2, turn and
 * finishScore. When a player reaches finishScore, a win or lose animation plays and the activity
 * finishes after eight seconds. The scores and the table's coin state are saved in a Bundle and
 * restored by a task posted after initialize.
 */
package it.zalteTo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class ZalteToActivity extends Activity {

	/**
	 * Set only by setVariables from the intent extras and read back through the public getters
	 * below.
	 */
	private String field, coin, coin2;
	private float size, friction, diffValue;
	private boolean multi = false;
	/**
	 * score1 counts goals scored while turn is 0 and score2 goals while turn is 1. finishScore is
	 * the goal count that ends the match.
	 */
	int score1 = 0, score2 = 0, turn = 0, finishScore = 5;
	/**
	 * Zero, which is also the value when the extra is missing, keeps the table's default wall,
	 * because initialize calls setWall only for nonzero values.
	 */
	private int wallSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		System.gc();
		Language.loadLanguage(getApplicationContext());

		// Android requires window features to be requested before setContentView, so this and the
		// flags must come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		// Must run before the posted initialize, which reads wallSize and multi.
		setVariables();

		AdView adview = (AdView) findViewById(R.id.adView);
		if (CommonData.isOnline(getApplicationContext())) {
			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest();
			adview.loadAd(adRequest);
		}
		// The banner stays disabled even when an ad loads. The end-of-match branch of addGoal
		// enables it, and only when the device is online.
		adview.setEnabled(false); // disable the banner until the end of the
									// match

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
		/* Run the init task shortly after the layout is set */
		rl.postDelayed(new Runnable() {
			// The restore task in onRestoreInstanceState is posted with 20 ms, so it runs after
			// this 10 ms task has built the coins.
			@Override
			public void run() {
				initialize();
			}
		}, 10);
	}

	void initialize() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
		int width = CommonData.getWidth(getApplicationContext());
		int height = CommonData.getHeight(getApplicationContext());
		// Keeps the unmodified screen height for the fit check below, since height may be
		// overwritten.
		int refHeight = CommonData.getHeight(getApplicationContext());
		// keep a 5:6 ratio between width and height
		if (width > height) {
			// In landscape, 1920x1080 gives a width of 1080*5/6 = 900. In portrait, 1080x1920
			// takes the else branch and gives a height of 1080*6/5 = 1296.
			width = (int) (height * 5.0f / 6.0f);
		} else {
			height = (int) (width * 6.0f / 5.0f);
		}

		// make sure that for small devices it fit well inside the screen
		if (refHeight < (height / 6 * 7)) {
			// The field plus the banner strip of height/6 needs 7/6 of the field height. Example:
			// a screen of 1080x1400 with height 1296 needs 1512, so height becomes 1400/7*6 = 1200
			// and width becomes 1000.
			height = (int) (refHeight / 7.0f * 6.0f);
			width = (int) (height * 5.0f / 6.0f);
		}

		/* Set the field size */
		/* First of all, set the banner config */
		RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		ViewGroup.LayoutParams rl2Params = rl2.getLayoutParams();
		// The banner strip gets one sixth of the field height, the same share the fit check
		// reserves.
		rl2Params.height = (height / 6);
		rl2.setLayoutParams(rl2Params);

		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		tl.setAct(this);
		tl.setDimension(width, height);
		// set modified wall settings if necessary
		if (wallSize != 0) {
			// The wall and multiplayer options are applied before initalizeCoins builds the coins.
			tl.setWall(wallSize);
		}
		if (multi) {
			tl.setMultiplayer();
		}
		tl.setVisibility(View.VISIBLE);
		tl.setClickable(true);
		tl.initalizeCoins();

		// Define the right minimum pass power!
		int pass = CommonData.getMinPass(getApplicationContext());
		tl.setMinPass(pass);

		ViewGroup.LayoutParams params = rl.getLayoutParams();
		// relativeLayout1 takes the field size. addGoal later reads its width and height to place
		// the result and win/lose images.
		params.height = height;
		params.width = width;

		rl.setLayoutParams(params);
		TextView tv = (TextView) findViewById(R.id.textView1);

		Typeface font = Typeface.createFromAsset(getApplicationContext()
			.getAssets(), "evolution.ttf");
		tv.setTypeface(font);

		/* set the kick image config */
		// get just the size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only outWidth and outHeight without allocating the bitmap, so the kick image
		// keeps its aspect ratio. Example: a 1080 px screen gives a width of 270, and a 200x100
		// image gives a height of 135.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.kick, options);
		ImageView iv = (ImageView) findViewById(R.id.kick);
		RelativeLayout.LayoutParams kickParams = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();
		kickParams.width = CommonData.getWidth(this) / 4;
		kickParams.height = kickParams.width * options.outHeight
				/ options.outWidth;
		iv.setLayoutParams(kickParams);
		iv.setVisibility(View.INVISIBLE);

		// Centers the image on the three-quarter mark of the screen width and vertically inside
		// the banner strip. Example: 540 + 270 - 135 = 675 for a 1080 px screen.
		kickParams.leftMargin = (CommonData.getWidth(this) / 2)
				+ (CommonData.getWidth(this) / 4) - (kickParams.width / 2);
		kickParams.topMargin = rl2Params.height / 2 - kickParams.height / 2;
	}

	public void addGoal() {
		MusicManager.playGoal(getApplicationContext());
		// The goal is credited to whoever holds the current turn.
		if (turn == 0) {
			score1 = score1 + 1;
		} else {
			score2 = score2 + 1;
		}
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(" " + score1 + " - " + score2 + " ");

		// A tie at four or more raises the target by one. At 4-4 it goes from 5 to 6, and at 5-5
		// to 7. From such a tie, a player must score twice before the other equalizes.
		if (score1 >= 4 && score2 >= 4 && score1 == score2) {
			finishScore++;
		}
		// Each goal adds exactly one and the target only moves on ties, so an equality test is
		// enough to detect the end.
		if (score1 != finishScore && score2 != finishScore) { // Continue playing after goal...
			// get size of esultate image
			ImageView iv = (ImageView) findViewById(R.id.imageEsul);
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv
				.getLayoutParams();
			// The result image starts at 1/20 of the field height and is centered. Example: a 1296
			// px field gives 64 px, which the 80x scale grows to 5120 px around its center.
			params.height = rl.getHeight() / 20;
			params.width = rl.getHeight() / 20;
			params.leftMargin = rl.getWidth() / 2 - (params.width / 2);
			params.topMargin = rl.getHeight() / 2 - (params.height / 2);
			iv.setLayoutParams(params);
			AnimationSet set = new AnimationSet(true);
			// This is the scale animation, pivot in the image center
			ScaleAnimation anim = new ScaleAnimation(1.0f, 80.0f,
				1.0f, 80.0f, params.width / 2, params.height / 2);
			anim.setDuration(3000l); // => do this transition in 3000 millis...
			set.addAnimation(anim);

			// This is the alpha animation
			AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f); // change
																		// opacity
																		// from
																		// 100%
																		// (1) to
																		// 0%
																		// (0)
			anim2.setDuration(3000l); // do this transition in 3000 millis...
			// The fade runs from 500 to 3500 ms, so it is still fading when the 3000 ms scale
			// stops.
			anim2.setStartOffset(500l); // delay before animation starts
			set.addAnimation(anim2);

			// The image is not kept in its final state; the listener hides it when the set ends.
			set.setFillAfter(false);

			set.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					ImageView iv = (ImageView) findViewById(R.id.imageEsul);
					iv.setVisibility(View.INVISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});

			iv.setVisibility(View.VISIBLE);
			iv.setAnimation(set);
		} else { // Stop the game after the finish score
			
			if (CommonData.isOnline(getApplicationContext())) {
				AdView adview = (AdView) findViewById(R.id.adView);
				adview.setVisibility(View.VISIBLE);
				adview.setEnabled(true);
			}
			
			CommonData.setScore(score1, score2, getApplicationContext());
			final Gif ani = (Gif) findViewById(R.id.gif1);
			final RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
			if (score1 > score2) {
				ani.setWin(getApplicationContext());
			} else {
				ani.setLose(getApplicationContext());
			}
			ani.setDimension(rl.getWidth());
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ani
				.getLayoutParams();
			// The animation starts fully off the left edge, shifted by its own width. Each
			// translation moves it by params.width.
			params.leftMargin = -(ani.getMyWidth());
			params.topMargin = rl.getHeight() / 2 - (params.height / 2);
			ani.setLayoutParams(params);
			AnimationSet set = new AnimationSet(true);
			// This is the first translate animation
			TranslateAnimation anim = new TranslateAnimation(0.0f,
				params.width, 0.0f, 0.0f);
			anim.setDuration(3000l); // => do this transition in 3000 millis...
			anim.setFillAfter(true);
			set.addAnimation(anim);

			// This is the second translate animation
			TranslateAnimation anim2 = new TranslateAnimation(0.0f,
				params.width, 0.0f, 0.0f);
			anim2.setDuration(3000l); // do this transition in 3000 millis...
			// The second slide runs from 5000 to 8000 ms, which ends exactly when the finish task
			// below fires.
			anim2.setStartOffset(5000l); // delay before animation starts
			anim2.setFillAfter(true);
			set.addAnimation(anim2);

			ani.setAnimation(set);

			// finish the activity after 8 seconds
			rl.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
					// animation which specify how to close the activity

				}
			}, 8000);

		}

	}// end addGoal method

	/**
	 * While the match continues, this redraws the table, resets the coins and flips the turn.
	 * After the final goal, only the table's own changeTurn is called and turn is left unchanged.
	 */
	public void changeTurn() {

		// disable kick
		ImageView iv = (ImageView) findViewById(R.id.kick);
		iv.setVisibility(View.INVISIBLE);

		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		if (score1 != finishScore && score2 != finishScore) {
			tl.invalidate();
			tl.initalizeCoins();

			// Alternates between 0 and 1.
			turn = (turn + 1) % 2;
		} else {
			tl.changeTurn();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// These keys must match those read in onRestoreInstanceState and in its delayed task.
		state.putInt("turn", turn);
		state.putInt("score1", score1);
		state.putInt("score2", score2);
		state.putInt("finishScore", finishScore);

		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		state.putIntArray("posX", tl.getXCoords());
		state.putIntArray("posY", tl.getYCoords());
		state.putFloatArray("set1", tl.getSettings1());
		state.putBooleanArray("set2", tl.getSettings2());
		state.putFloatArray("vx", tl.getVx());
		state.putFloatArray("vy", tl.getVy());
		state.putIntArray("angle", tl.getAngle());

		super.onSaveInstanceState(state);
	}

	@Override
	public void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);

		turn = state.getInt("turn");
		score1 = state.getInt("score1");
		score2 = state.getInt("score2");
		finishScore = state.getInt("finishScore");
		// Retake the instance state Load the language
		Language.loadLanguage(getApplicationContext());
		// Show the restored score
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(" " + score1 + " - " + score2 + " ");

		// prepare table for restoring its state, but launch it with a delay, after initialize (10 ms)
		tv.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Retake the instance state
				TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
				// The table is switched to player two's turn before the coins are rebuilt.
				if (turn == 1)
					tl.changeTurn();
				tl.initalizeCoins();
				// Positions, settings, speeds and angles are applied after initalizeCoins so they
				// overwrite the fresh coin values.
				tl.setCenters(state.getIntArray("posX"), state
					.getIntArray("posY"));
				tl.setSettings1(state.getFloatArray("set1"));
				tl.setSettings2(state.getBooleanArray("set2"));
				tl.setSpeed(state.getFloatArray("vx"), state
					.getFloatArray("vy"));
				tl.setAngle(state.getIntArray("angle"));

			}
		}, 20);

	}

	/**
	 * With no extras, the fields keep their defaults: null names, 0 floats, wallSize 0 and multi
	 * false.
	 */
	public void setVariables() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			field = extras.getString("nameField");
			coin = extras.getString("nameCoin");
			friction = extras.getFloat("friction");
			size = extras.getFloat("size");
			coin2 = extras.getString("nameCoin2");
			diffValue = extras.getFloat("diffValue");
			wallSize = extras.getInt("wall");
			multi = extras.getBoolean("multi");
		}

	}

	public String getField() {
		return field;
	}

	public String getCoin() {
		return coin;
	}

	public String getCoin2() {
		return coin2;
	}

	public float getSize() {
		return size;
	}

	public float getFriction() {
		return friction;
	}

	public float getDiff() {
		return diffValue;
	}

	@Override
	public void onPause() {
		super.onPause();
		MusicManager.pause();
		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		tl.pause();
	}

	@Override
	public void onResume() {
		System.gc();
		super.onResume();
		MusicManager.resume();
		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		// The table is resumed only when it exists and reports itself available.
		if (tl != null && tl.getAvaiable())
			tl.resume();
	}

	@Override
	public void onBackPressed() {
		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		// The game stays paused while the dialog is open. Because the dialog cannot be cancelled,
		// only the "no" button resumes it.
		tl.pause();
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
		if (!multi) // ONE PLAYER
			miaAlert.setMessage(R.string.endGame);
		else
			// TWO PLAYERS
			miaAlert.setMessage(R.string.endMulti);
		miaAlert.setCancelable(false);
		miaAlert.setPositiveButton(R.string.yes,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Quitting records the match as a 0-5 result before finishing.
					score1 = 0;
					score2 = 5;
					CommonData.setScore(score1, score2,
						getApplicationContext());
					finish();
					overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				}
			});
		miaAlert.setNegativeButton(R.string.no,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Show again the table
					TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
					tl.resume();
				}
			});

		AlertDialog alert = miaAlert.create();
		alert.show();

	}

	@Override
	public void onDestroy() {
		TableLayout tl = (TableLayout) findViewById(R.id.tableLayout1);
		// Images and drawables are released before super.onDestroy.
		tl.releaseImages();
		ImageView iv = (ImageView) findViewById(R.id.kick);
		iv.setBackgroundDrawable(null);
		ImageView esulImage = (ImageView) findViewById(R.id.imageEsul);
		esulImage.setBackgroundDrawable(null);
		System.gc();
		MusicManager.resume();
		super.onDestroy();
	}

	/**
	 * Shows the kick image. changeTurn hides it again.
	 */
	public void enableKick() {
		ImageView iv = (ImageView) findViewById(R.id.kick);
		iv.setVisibility(View.VISIBLE);
		iv.invalidate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reload the language in case the phone language has changed
		Language.loadLanguage(this);
	}

}
