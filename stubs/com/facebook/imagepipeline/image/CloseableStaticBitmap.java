// Stand-in for Fresco (com.facebook.fresco, served, but its image pipeline needs Android-only native
// libraries, so it cannot fetch or decode under Robolectric): only the members this app calls.
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

import com.facebook.common.references.ResourceReleaser;

public class CloseableStaticBitmap extends CloseableImage {

    private Bitmap bitmap;
    private final ResourceReleaser<Bitmap> releaser;

    public CloseableStaticBitmap(Bitmap bitmap, ResourceReleaser<Bitmap> releaser, QualityInfo qualityInfo,
                                 int rotationAngle) {
        this.bitmap = bitmap;
        this.releaser = releaser;
    }

    public Bitmap getUnderlyingBitmap() {
        return bitmap;
    }

    @Override
    public void close() {
        if (bitmap != null) {
            releaser.release(bitmap);
            bitmap = null;
        }
    }
}
