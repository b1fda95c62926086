package it.zalteTo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the Robolectric host does for a user: time passing, touches, and the sounds it plays. */
final class Host {

	/** Starts a screen as the menu does, with the screen size as its width and height extras. */
	static <T extends Activity> ActivityController<T> fromMenu(Class<T> screen) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("width", 320).putExtra("height", 470);
		ActivityController<T> controller = Robolectric.buildActivity(screen, in).setup();
		idle(10);
		return controller;
	}

	/** Robolectric's MediaPlayer plays a source only when told about it. */
	static void knowSounds() {
		// Every source reports a 1000 ms length and no preparation delay, so sounds start at once
		// instead of failing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static void idle(long ms) {
		// Runs every main-looper task due within the next ms milliseconds of the paused clock,
		// including ones those tasks post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Pulls back from the coin at (cx, cy) of a table with the given settings (zoom, offsets) and
	 * lets go so that, by the table's own physics, the coin stops at (x, y).
	 */
	static void flick(View table, float[] settings, int cx, int cy, float friction, float x, float y) {
		float zoom = settings[0];
		int w = table.getLayoutParams().width;
		// A scratch coin with the table's size computes the speed for the target, so the table's
		// own coins are not moved here.
		Coin c = new Coin();
		c.setTable(w, table.getLayoutParams().height);
		c.setCenter(cx, cy);
		c.calculateSpeed((int) x, (int) y, friction);
		// Table coordinates to touch coordinates: times zoom, minus the pan offsets. At zoom 1
		// with no offset they are equal.
		float sx = cx * zoom - settings[1], sy = cy * zoom - settings[2];
		// The pull goes opposite to the wanted velocity, scaled by w * zoom / 300. With w = 300
		// and zoom 1, a velocity of (0, -2) means pulling 2 pixels down.
		float rx = sx - c.getVx() * w * zoom / 300, ry = sy - c.getVy() * w * zoom / 300;
		touch(table, MotionEvent.ACTION_DOWN, sx, sy);
		touch(table, MotionEvent.ACTION_MOVE, rx, ry);
		touch(table, MotionEvent.ACTION_UP, rx, ry);
	}

	static void tap(View v) {
		// (1, 1) lies just inside the top-left corner, so the tap lands on any view whatever its
		// size.
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
	}
}
