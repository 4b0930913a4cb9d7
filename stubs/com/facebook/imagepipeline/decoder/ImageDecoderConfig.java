// Stand-in for Fresco (com.facebook.fresco, served, but its image pipeline needs Android-only native
// libraries, so it cannot fetch or decode under Robolectric): only the members this app calls.
package com.facebook.imagepipeline.decoder;

import com.facebook.imageformat.ImageFormat;

public class ImageDecoderConfig {

    private ImageDecoderConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder addDecodingCapability(ImageFormat imageFormat, ImageFormat.FormatChecker imageFormatChecker,
                                             ImageDecoder decoder) {
            return this;
        }

        public ImageDecoderConfig build() {
            return new ImageDecoderConfig();
        }
    }
}
