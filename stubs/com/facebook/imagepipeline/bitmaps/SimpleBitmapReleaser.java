// Stand-in for Fresco (com.facebook.fresco, served, but its image pipeline needs Android-only native
// libraries, so it cannot fetch or decode under Robolectric): only the members this app calls.
package com.facebook.imagepipeline.bitmaps;

import android.graphics.Bitmap;

import com.facebook.common.references.ResourceReleaser;

public class SimpleBitmapReleaser implements ResourceReleaser<Bitmap> {

    private static final SimpleBitmapReleaser INSTANCE = new SimpleBitmapReleaser();

    public static SimpleBitmapReleaser getInstance() {
        return INSTANCE;
    }

    @Override
    public void release(Bitmap value) {
        value.recycle();
    }
}
