/*
 * Stores short strings on disk through an ACache named API_CACHE, as UTF-8 bytes, each entry with
 * its own lifetime in seconds. createInstance makes the single instance and getInstance reads it,
 * returning null before createInstance has run. The ACache is opened lazily on first use and
 * reopened after clearCache. Reads return null on a miss, and they log hits and misses except for
 * keys that contain /api.
 */
package com.bradelor.android.manager;

import android.content.Context;

import com.bradelor.android.utils.LogUtils;

import java.io.UnsupportedEncodingException;

import org.afinal.simplecache.ACache;

public class CacheManager {
    private static CacheManager instance = null;

    private Context mContext;
    private ACache mCache;

    private CacheManager() {}
    public static CacheManager getInstance() {
        return instance;
    }


    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
            // Later calls keep this first context.
            instance.mContext = context;
        }
    }

    /* get */
    public String get(String key) {
        initCache();
        byte[] bytes = mCache.getAsBinary(key);
        if (!key.contains("/api")) {
            traceLog(String.format("preloadPage has%s cached(%s)!!!", bytes != null ? "" : "n't", key));
        }

        if (bytes == null) return null;

        try {
            String cacheString = new String(bytes, "UTF-8");
            return cacheString;
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /* put */
    public void put(String key, String value, int seconds) {
        try {
            initCache();

            try {
                byte[] data = value.getBytes("UTF-8");
                mCache.put(key, data, seconds);
                traceLog("cache success(" + key + ")!!!");
            }
            catch (OutOfMemoryError e) {
                traceLog("cache failed(" + key + ")!!!");
            }
        }
        catch (UnsupportedEncodingException e)
        {
        }
    }

    /* remove */
    public void remove(String key) {
        initCache();
        traceLog(String.format("preloadPage removed(%s)!!!", key));
        mCache.remove(key);
    }

    public String preloadKey(String url) {
        // Example: preloadKey("x") returns "preload:x"; the url is used unchanged.
        return PRELOAD_PREFIX + url;
    }

    private void initCache() {
        if (mCache == null) {
            mCache = ACache.get(mContext, "API_CACHE");
        }
    }

    public void clearCache() {
        // Does nothing if the cache was never opened; otherwise it empties the store and opens a
        // fresh handle.
        if (mCache != null) {
            mCache.clear();
            mCache = null;
            initCache();
        }
    }

    /* Utils */
    private static final String PRELOAD_PREFIX = "preload:";

    private void traceLog(String info) {
        LogUtils.debug("CacheManager", info, null);
    }
}
