// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Width in dp as given; the height keeps the 320x50 banner ratio, at most 15% of the screen's current height
     * and at least 50 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxHeight = (int) (metrics.heightPixels / metrics.density * 0.15f);
        int height = Math.max(50, Math.min(Math.round(width * 50f / 320f), maxHeight));
        return new AdSize(width, height);
    }
}
