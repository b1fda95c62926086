package it.zalteTo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * View that draws one resource bitmap scaled to a given height, centred horizontally at the top;
 * resId and the size are kept so resume() can decode it again after release().
 */
public class BackgroundImage extends View {
	// holds the image that will be rendered
	Bitmap image = null;
	// used to store the id of the image to load
	int resId = 0;
	// Stores the physical height of the image
	int height = 0;
	// Stores the physical width of the image
	int width = 0;
	// creates a simple paint for the image
	Paint pnt = new Paint();

	public BackgroundImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BackgroundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackgroundImage(Context context) {
		super(context);
	}

	// Loads an image from resources in height x width resolution
	public void loadImage(int id, int width, int height) {
		// Stored before decoding so resume() can reload the same image with the same size.
		resId = id;
		setDimension(width, height);
		// A zero size has nothing to draw, and onDraw skips it.
		if (this.height == 0) {
			return;
		}
		// creates options
		BitmapFactory.Options options = new BitmapFactory.Options();
		// asks to only decode bounds for size
		options.inJustDecodeBounds = true;
		// load the bitmap
		BitmapFactory.decodeResource(getResources(), id, options);
		// returns a "sampled" instance that lie closest to the desired target
		// in size
		int inSampleSize = (int) Math.floor((double) options.outHeight / (double) this.height);
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// Keeps the aspect ratio at the target height, e.g. 800x1000 source at height 300 gives
		// width 240.
		int newWidth = (this.height * options.outWidth) / options.outHeight;
		// now that we have the sample size get the image
		image = BitmapFactory.decodeResource(getResources(), id, options);
		// create a scaled version
		image = Bitmap.createScaledBitmap(image, newWidth, this.height, true);
		// forces a redraw
		invalidate();
	}

	/**
	 * getLayoutParams() is null until the view is in a layout, so this must only run after it has
	 * been attached.
	 */
	private void setDimension(int width, int height) {
		// captures the size of the container
		this.width = width;
		this.height = height;
		// now sets the params to the dimension of the container
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		params.width = width;
		setLayoutParams(params);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing to draw before loadImage() or after release().
		if (image == null || width == 0 || height == 0) {
			return;
		}
		// centers the image horizontally at the top
		int x = (width - image.getWidth()) / 2;
		canvas.drawBitmap(image, x, 0, pnt);
	}

	/**
	 * Drops the bitmap reference so it can be collected while the activity is stopped; resume()
	 * decodes it again.
	 */
	public void release() {
		image = null;
		invalidate();
	}

	public void resume() {
		// Skips the reload when loadImage() was never called.
		if (resId != 0 && width != 0 && height != 0) {
			loadImage(resId, width, height);
		}
	}
}
