// Stand-in for Fresco (com.facebook.fresco, served, but its image pipeline needs Android-only native
// libraries, so it cannot fetch or decode under Robolectric): only the members this app calls.
// The settings are accepted and not used, except the image decoder config, which is kept.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.listener.RequestListener;

import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Builder setters return the builder, and experiment() hands back an Experiments whose setter
 * returns that same builder, so calls chain back into build(); unlike Fresco, the default request
 * config's progressive-rendering switch has no effect.
 */
public class ImagePipelineConfig {

    public static class DefaultImageRequestConfig {
        public void setProgressiveRenderingEnabled(boolean enabled) {
        }
    }

    private static final DefaultImageRequestConfig DEFAULT_IMAGE_REQUEST_CONFIG = new DefaultImageRequestConfig();

    public static DefaultImageRequestConfig getDefaultImageRequestConfig() {
        return DEFAULT_IMAGE_REQUEST_CONFIG;
    }

    private final ImageDecoderConfig imageDecoderConfig;

    private ImagePipelineConfig(ImageDecoderConfig imageDecoderConfig) {
        this.imageDecoderConfig = imageDecoderConfig;
    }

    public ImageDecoderConfig getImageDecoderConfig() {
        return imageDecoderConfig;
    }

    public static class Builder {
        private final Experiments experiments = new Experiments(this);
        private ImageDecoderConfig imageDecoderConfig;

        public Builder(Context context, OkHttpClient okHttpClient) {
        }

        public Builder setRequestListeners(Set<RequestListener> requestListeners) {
            return this;
        }

        public Builder setProgressiveJpegConfig(SimpleProgressiveJpegConfig progressiveJpegConfig) {
            return this;
        }

        public Builder setImageDecoderConfig(ImageDecoderConfig imageDecoderConfig) {
            this.imageDecoderConfig = imageDecoderConfig;
            return this;
        }

        public Experiments experiment() {
            return experiments;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(imageDecoderConfig);
        }
    }

    public static class Experiments {
        private final Builder builder;

        Experiments(Builder builder) {
            this.builder = builder;
        }

        public Builder setBitmapPrepareToDraw(boolean enabled, int minBitmapSizeBytes, int maxBitmapSizeBytes,
                                              boolean preparePrefetch) {
            return builder;
        }
    }
}
