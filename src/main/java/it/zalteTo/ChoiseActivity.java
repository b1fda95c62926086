/*
 * Builds the pre-game choice screen: three spinners pick a field, a coin and a difficulty, and
 * releasing the play button starts ZalteToActivity with the chosen values as extras. The field and
 * coin lists are filled from CommonData before the spinner adapters wrap them, and each spinner
 * listener only stores its position. The clickable flag blocks further touches while a button's
 * hide animation plays before the delayed switch. Sizing of the title and texts is posted to run
 * after onCreate, and onResume, onStop and onDestroy reload or release the background and title
 * images.
 */
package it.zalteTo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class ChoiseActivity extends Activity {
	/**
	 * Parallel lists filled by CommonData.getFieldData; one index, idField, picks the name, label,
	 * friction and wall of the same field.
	 */
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> descriptionField = new ArrayList<String>();
	ArrayList<Float> frictions = new ArrayList<Float>();
	ArrayList<Integer> wall = new ArrayList<Integer>();
	/**
	 * Parallel lists filled by CommonData.getCoinData and indexed together by idCoin.
	 */
	ArrayList<String> nameCoins = new ArrayList<String>();
	ArrayList<String> descriptionCoin = new ArrayList<String>();
	ArrayList<Float> sizes = new ArrayList<Float>();
	/**
	 * Labels and values match by index through idDiff, so an entry added to one list needs one at
	 * the same place in the other.
	 */
	ArrayList<Float> diffValues = new ArrayList<Float>();
	ArrayList<String> diff = new ArrayList<String>();
	/**
	 * Spinner positions; they stay 0, the first entry, until a listener fires.
	 */
	int idField = 0, idCoin = 0, idDiff = 0;
	/**
	 * Cleared on a button release and set again by the delayed runnable, so one release triggers
	 * one launch or exit.
	 */
	boolean clickable = true;
	/**
	 * Screen size from the intent extras; both stay 0 when no extras arrive, and
	 * BackgroundImage.loadImage then draws nothing.
	 */
	private int width = 0, height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			width = extras.getInt("width");
			height = extras.getInt("height");
		}
		Language.loadLanguage(getApplicationContext());
		// Must run before the adapters below, which show these lists.
		loadCoinsAndFields();
		setContentView(R.layout.choise);
		Spinner sp = (Spinner) findViewById(R.id.spinnerField);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				descriptionField);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				idField = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
		Spinner sp1 = (Spinner) findViewById(R.id.spinnerCoin);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				descriptionCoin);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(adapter1);
		sp1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				idCoin = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		diff.add(getString(R.string.easy));
		diff.add(getString(R.string.medium));
		diff.add(getString(R.string.hard));
		// Easy, medium and hard are sent to the game as diffValue 4, 8 and 11.
		diffValues.add(4f);
		diffValues.add(8f);
		diffValues.add(11f);

		Spinner sp2 = (Spinner) findViewById(R.id.spinnerDifficulty);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, diff);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp2.setAdapter(adapter2);
		sp2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				idDiff = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		Button b1 = (Button) findViewById(R.id.buttonBeginToPlay);
		setTextLayout(b1);
		b1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					Button b1 = (Button) findViewById(R.id.buttonBeginToPlay);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// ----- cambio il colore al bottone
						b1.setTextColor(Color.RED);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// On release the button is reset to white, shrunk away and locked until
						// the runnable runs.
						b1.setTextColor(Color.WHITE);
						addHideAnimation(b1);
						clickable = false;
						final Intent intent = new Intent(getApplicationContext(), ZalteToActivity.class);
						intent.putExtra("nameField", names.get(idField));
						intent.putExtra("nameCoin", nameCoins.get(idCoin));
						intent.putExtra("friction", frictions.get(idField));
						intent.putExtra("size", sizes.get(idCoin));
						intent.putExtra("diffValue", diffValues.get(idDiff));
						intent.putExtra("wall", wall.get(idField));
						intent.putExtra("multi", false);
						Random rand = new Random();
						// generate a random number
						int rnd = rand.nextInt(nameCoins.size());
						intent.putExtra("nameCoin2", nameCoins.get(rnd));
						// The hide animation lasts 1000 ms in two 500 ms phases; the launch
						// happens at 800 ms.
						b1.postDelayed(new Runnable() {
							public void run() {
								clickable = true;
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
								finish();
							}
						}, 800);
					}

				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});

		Button b11 = (Button) findViewById(R.id.buttonExitChoise);
		setTextLayout(b11);
		b11.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (clickable) {
					Button b1 = (Button) findViewById(R.id.buttonExitChoise);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// ----- cambio il colore al bottone
						b1.setTextColor(Color.RED);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						b1.setTextColor(Color.WHITE);
						addHideAnimation(b1);
						clickable = false;
						b1.postDelayed(new Runnable() {
							public void run() {
								clickable = true;
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
						}, 800);
					}

				}
				return false;
			}
		});
		final Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "evolution.ttf");
		TextView tv = (TextView) findViewById(R.id.textField);
		tv.setTypeface(font);
		TextView tv1 = (TextView) findViewById(R.id.textCoin);
		tv1.setTypeface(font);
		TextView tv2 = (TextView) findViewById(R.id.textDiff);
		tv2.setTypeface(font);
		// Posted so the code runs after onCreate returns, when the exit button and text views may
		// report real heights.
		tv2.postDelayed(new Runnable() {
			public void run() {
				AdView adview = (AdView) findViewById(R.id.adView);
				// Ads load only when online; otherwise the ad view is disabled.
				if (CommonData.isOnline(getApplicationContext())) {
					AdRequest re = new AdRequest();
					adview.loadAd(re);
				} else {
					adview.setEnabled(false);
				}

				BackgroundImage bi = (BackgroundImage) findViewById(R.id.BackgroundImage1);
				bi.loadImage(R.drawable.choose, width, height);
				// Only the title image's bounds are decoded to get its aspect ratio.
				BitmapFactory.Options options = new BitmapFactory.Options();
				// asks to only decode bounds for size
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.titlechoise, options);
				ImageView iv = (ImageView) findViewById(R.id.title);
				Button b1 = (Button) findViewById(R.id.buttonExitChoise);
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				// The title is twice the exit button's height and keeps its aspect ratio, capped
				// at screen width. Example: button 60 px gives height 120; a 400x100 image gives
				// width 480; on a 320 px screen width becomes 320 and height 320*100/400 = 80.
				params.height = b1.getHeight() * 2;
				params.width = (params.height * options.outWidth) / options.outHeight;
				if (params.width > width) {
					params.width = width;
					params.height = (params.width * options.outHeight) / options.outWidth;
				}
				calculateLayout();
			}
		}, 1);

	}

	public void onPause() {
		super.onPause();
		// The ad view is disabled only when online, mirroring onResume.
		MusicManager.pause();
		if (CommonData.isOnline(getApplicationContext())) {
			AdView adview1 = (AdView) findViewById(R.id.adView);
			adview1.setEnabled(false);
		}
	}

	public void onResume() {
		System.gc();
		super.onResume();
		MusicManager.resume();
		if (CommonData.isOnline(getApplicationContext())) {
			AdView adview1 = (AdView) findViewById(R.id.adView);
			adview1.setEnabled(true);
		}

		// Reloads the background released in onStop; BackgroundImage.resume does nothing until
		// loadImage has stored an id and size.
		BackgroundImage bi = (BackgroundImage) findViewById(R.id.BackgroundImage1);
		bi.resume();
		ImageView iv = (ImageView) findViewById(R.id.title);
		// Reattaches the title drawable cleared in onStop and onDestroy.
		iv.setBackgroundResource(R.drawable.titlechoise);
	}

	public void onDestroy() {
		MusicManager.resume();
		// Drops the background bitmap and title drawable before the activity goes away.
		BackgroundImage bi = (BackgroundImage) findViewById(R.id.BackgroundImage1);
		bi.release();
		ImageView image = (ImageView) findViewById(R.id.title);
		image.setBackgroundDrawable(null);
		System.gc();
		super.onDestroy();
	}

	public void setTextLayout(Button b1) {
		// ----- cambio il tipo di font del bottone-- inizia
		Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "evolution.ttf");
		b1.setTypeface(font);
		b1.setTextColor(Color.WHITE);
		b1.setBackgroundColor(Color.TRANSPARENT);
		// ----- cambio il tipo di font del bottone-- fine
	}

	/**
	 * Shrinks the button in two 500 ms phases about its centre: height to 10% first, then width to
	 * 1% from 500 ms. With fill-after off, the button returns to full size once the set ends.
	 */
	public void addHideAnimation(Button bt) {
		// crea l'animazione
		AnimationSet set = new AnimationSet(true);
		// Arguments are fromX, toX, fromY, toY and the pivot in pixels, here the button's centre.
		ScaleAnimation anim1 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.1f, bt.getWidth() / 2, bt.getHeight() / 2);
		anim1.setFillAfter(false);
		anim1.setDuration(500);
		set.addAnimation(anim1);
		ScaleAnimation anim2 = new ScaleAnimation(1.0f, 0.01f, 1.0f, 1.0f, bt.getWidth() / 2, bt.getHeight() / 2);
		anim2.setFillAfter(false);
		anim2.setStartOffset(500);
		anim2.setDuration(500);
		set.addAnimation(anim2);
		bt.setAnimation(set);
	}

	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// reload the current language
		Language.loadLanguage(getApplicationContext());

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Gives all three labels and both buttons one text size taken from textField, and gives the
	 * buttons textField's height.
	 */
	private void calculateLayout() {
		TextView tv = (TextView) findViewById(R.id.textField);
		// Read before calculateTextSize changes the view's text size.
		int refHeight = tv.getHeight();
		float size = calculateTextSize(tv);
		tv.setTextSize(size);
		tv.setPadding(0, 0, 0, 0);
		TextView tv1 = (TextView) findViewById(R.id.textCoin);
		tv1.setTextSize(size);
		tv1.setPadding(0, 0, 0, 0);
		TextView tv2 = (TextView) findViewById(R.id.textDiff);
		tv2.setTextSize(size);
		tv2.setPadding(0, 0, 0, 0);
		Button bt = (Button) findViewById(R.id.buttonBeginToPlay);
		ViewGroup.LayoutParams params = bt.getLayoutParams();
		params.height = refHeight;
		bt.setTextSize(size);
		bt.setPadding(0, 0, 0, 0);
		Button bt1 = (Button) findViewById(R.id.buttonExitChoise);
		params = bt1.getLayoutParams();
		params.height = refHeight;
		bt1.setTextSize(size);
		bt1.setPadding(0, 0, 0, 0);

	}

	/**
	 * Measures a sample string at size 100 and scales linearly so the glyph height fills 70% of
	 * the view. Example: view height 50 gives target 35; if the bounds at size 100 are 70 px tall,
	 * the result is 35/70*100 = 50.
	 */
	private float calculateTextSize(TextView b1) {
		Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "evolution.ttf");
		b1.setTypeface(font);
		// The view's text is swapped for the sample during measuring and restored before
		// returning.
		final String prevText = (String) b1.getText(); // save current text
		// Letters with ascenders and descenders make the bounds span the font's full height.
		final String text = "tyIpdfghjklbn";
		b1.setText(text);
		b1.setTextSize(100);
		b1.setTextScaleX(1f);
		Rect bounds = new Rect();
		TextPaint tp = b1.getPaint();
		tp.getTextBounds(text, 0, text.length(), bounds);
		int h = bounds.bottom - bounds.top;

		final float target = b1.getHeight() * 0.7f;
		// What is the size? This assumes linear code
		final float size = target / h * 100;
		b1.setText(prevText); // restore text
		return size;
	}

	private void loadCoinsAndFields() {
		// Fills the parallel field and coin lists in place.
		CommonData.getFieldData(names, descriptionField, frictions, wall, getApplicationContext());
		CommonData.getCoinData(nameCoins, descriptionCoin, sizes, getApplicationContext());
	}

	@Override
	public void onStop() {
		// Releases the background bitmap and title drawable when hidden; onResume loads them
		// again.
		BackgroundImage bi = (BackgroundImage) findViewById(R.id.BackgroundImage1);
		bi.release();
		ImageView image = (ImageView) findViewById(R.id.title);
		image.setBackgroundDrawable(null);
		System.gc();
		super.onStop();
	}

}
