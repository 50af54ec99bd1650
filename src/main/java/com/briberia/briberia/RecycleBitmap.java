package com.briberia.briberia;

import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that knows whether LruBitmapCache still holds it.
 */
public class RecycleBitmap extends BitmapDrawable {

	private boolean mIsCached = false;

	public void setIsCached(boolean isCached) {
		mIsCached = isCached;
	}
}
