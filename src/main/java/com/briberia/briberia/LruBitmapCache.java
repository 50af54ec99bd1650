package com.briberia.briberia;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/**
 * LRU cache of drawables keyed by URL. Its capacity is measured in bytes of bitmap pixel data.
 */
public class LruBitmapCache extends LruCache<String, BitmapDrawable> {
	 
    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }
 
    @Override
    protected int sizeOf(String key, BitmapDrawable value) {
        // Weight is row bytes times height; 100 rows of 400 bytes weigh 40000. An empty bitmap
        // still counts as 1, so every entry uses some capacity.
        int bitmapSize = value.getBitmap().getRowBytes() * value.getBitmap().getHeight();
        return bitmapSize == 0 ? 1 : bitmapSize;
    }
 
    // This method will get an Bitmap from cache.
    public BitmapDrawable getBitmap(String url) {
        return get(url);
    }
 
    // This method will add a bitmap to the cache.
    public void putBitmap(String url, BitmapDrawable bitmap) {
        // The cached flag is set here and cleared in entryRemoved, so a RecycleBitmap can tell
        // whether the cache still holds it.
        put(url, bitmap);
        if (RecycleBitmap.class.isInstance(bitmap)) {
            ((RecycleBitmap)bitmap).setIsCached(true);
        }
    }
 
    @Override
    protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
        // Runs on eviction, explicit removal and replacement by a new value; the old value is
        // marked uncached in every case.
        if (RecycleBitmap.class.isInstance(oldValue)) {
            ((RecycleBitmap)oldValue).setIsCached(false);
        }
    }
}
