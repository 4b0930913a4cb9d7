// Stand-in for Fresco (com.facebook.fresco, served, but its image pipeline needs Android-only native
// libraries, so it cannot fetch or decode under Robolectric): only the members this app calls.
// Keeps the format checkers and decoders the app registers.
package com.facebook.imagepipeline.decoder;

import com.facebook.imageformat.ImageFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageDecoderConfig {

    private final List<ImageFormat.FormatChecker> customImageFormats;
    private final Map<ImageFormat, ImageDecoder> customImageDecoders;

    private ImageDecoderConfig(Builder builder) {
        customImageFormats = builder.checkers;
        customImageDecoders = builder.decoders;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<ImageFormat.FormatChecker> getCustomImageFormats() {
        return customImageFormats;
    }

    public Map<ImageFormat, ImageDecoder> getCustomImageDecoders() {
        return customImageDecoders;
    }

    public static class Builder {
        private final List<ImageFormat.FormatChecker> checkers = new ArrayList<>();
        private final Map<ImageFormat, ImageDecoder> decoders = new HashMap<>();

        public Builder addDecodingCapability(ImageFormat imageFormat, ImageFormat.FormatChecker imageFormatChecker,
                                             ImageDecoder decoder) {
            checkers.add(imageFormatChecker);
            decoders.put(imageFormat, decoder);
            return this;
        }

        public ImageDecoderConfig build() {
            return new ImageDecoderConfig(this);
        }
    }
}
