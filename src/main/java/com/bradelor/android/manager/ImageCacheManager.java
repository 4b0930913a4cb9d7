/*
 * Keeps bitmaps in one in-memory LRU cache with string keys and no expiry, sized from the device's
 * memory class. createInstance must run before getInstance returns anything but null. The cache
 * itself is built lazily, and put, get and remove each build it if absent. Those three calls
 * swallow exceptions, so a failure shows up only as a missing bitmap.
 */
package com.bradelor.android.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * [Cache]
 *      -- memory cache : no time limitation
 */
public class ImageCacheManager {
    private static ImageCacheManager instance = null;

    /* create */
    private ImageCacheManager()
    {}
    public static ImageCacheManager getInstance() {
        return instance;
    }
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        // The context is replaced on each call, but an existing cache and its contents are kept.
        instance.init(context);
    }

    /* init */
    private void init(Context context) {
        mContext = context;
        initCache();
    }

    /* clear the BITMAP CACHE */
    public void clearShareCacheBitmap() {
        remove("HEADER_BITMAP_CACHE");
        remove("FOOTER_BITMAP_CACHE");
    }

    /* init cache */
    private void initCache() {
        if (mMemoryCache == null) {
            // getMemoryClass is in megabytes. The cache takes one eighth, so a 256 MB class gives
            // a 32 MB limit.
            final int maxMemory = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
            final int cacheSize = maxMemory / 8;

            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Sizes are in bytes, so the limit above counts bitmap bytes rather than
                    // entries.
                    return bitmap.getByteCount();
                }
            };
        }
    }

    /* put */
    public void put(String key, Bitmap bitmap) {
        try {
            initCache();
            mMemoryCache.put(key, bitmap);
        } catch (Exception e) {
        }
    }

    /* remove */
    public void remove(String key) {
        try {
            initCache();
            mMemoryCache.remove(key);
        } catch (Exception e) {
        }
    }

    /* get */
    public Bitmap get(String key) {
        try {
            initCache();
            return mMemoryCache.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empties the cache and keeps the same LruCache; initCache builds one only if none was ever
     * made.
     */
    public void clearCache() {
        try {
            if (mMemoryCache != null) {
                mMemoryCache.evictAll();
            }
            initCache();
        } catch (Exception e) {
        }
    }

    /* fields */
    private Context mContext;
    private LruCache<String, Bitmap> mMemoryCache;
}
