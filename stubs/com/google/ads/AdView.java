package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner (see README): a plain view that layouts can hold. It
 * keeps the last request it was asked to load and shows no ad.
 */
public class AdView extends View {
	private AdRequest request = null;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Stores the request only; the real banner fetches an ad.
		this.request = request;
	}
}
