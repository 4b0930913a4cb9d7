/*
 * Bitmap helpers for the app: rounded-corner crops, thumbnail scaling to dimension resources, JPEG
 * saving with a media scan, stacked share images with rendered header and footer views, and a
 * dimmed overlay with a rounded transparent hole. It also sets up two image loaders: Universal
 * Image Loader with rounded defaults and a disk cache, and Fresco over OkHttp with an extra ICO
 * decoder. Icons described by a ReadableMap are loaded from a URL, a file path or a drawable name,
 * then tinted, centered and handed to a listener. Header and footer bitmaps are kept in
 * ImageCacheManager, and the static theme fields record which dark-mode value each cached bitmap
 * was built for.
 */
package com.bradelor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.ImageCacheManager;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatCheckerUtils;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import elmevik.ico4a.codec.ico.ICODecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

public class ImageUtils {
    /**
     * Computed once at class load from the external storage root; saveToGallery writes its files
     * into this folder.
     */
    private static final String PATH= Environment.getExternalStorageDirectory().toString() + "/coinjinja";
    private static final String APPLICATION_NAME = "coinjinja";
    /**
     * Integer.MIN_VALUE means no header has been built yet, so the first theme check in
     * getHeaderBitmap forces a render for any ordinary setting value.
     */
    private static int cachedHeaderTheme = Integer.MIN_VALUE;
    private static int cachedFooterTheme = Integer.MIN_VALUE;

    /**
     * Returns the same instance when the size already matches, so callers cannot assume they got a
     * copy.
     */
    private static Bitmap getScaledBitmap(Bitmap bitmap, int width, int  height) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     * Produces a circle: a square of the shortest side with radius half that side, e.g. 200x100
     * gives a 100x100 output with radius 50, cut from the middle.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int shortestSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return getRoundedCornerBitmap(bitmap, shortestSide / 2f, shortestSide, shortestSide);
    }

    /**
     * The output is still a square of the shortest side; only the corner radius is caller-chosen.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float cornerRadius) {
        if (bitmap == null) {
            return null;
        }
        int shortestSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return getRoundedCornerBitmap(bitmap, cornerRadius, shortestSide, shortestSide);

    }

    /**
     * White rounded rect is drawn first as a mask, then the bitmap is drawn with SRC_IN so its
     * pixels survive only where the mask is opaque. A null bitmap leaves just the white mask.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float cornerRadius, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect canvasRect = new Rect(0, 0, width, height);
        final RectF canvasRectF = new RectF(canvasRect);

        paint.setAntiAlias(true);
        // Starts fully transparent so pixels outside the rounded shape keep alpha 0 after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);

        canvas.drawRoundRect(canvasRectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (bitmap != null) {
            // Centers the cut on the source, e.g. a 200x100 bitmap into 100x100 gives
            // (50,0,150,100). A source smaller than the target gives negative edges, which are
            // drawn as transparent.
            Rect cutRect = new Rect((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                    (bitmap.getWidth() + width) / 2, (bitmap.getHeight() + height) / 2);
            canvas.drawBitmap(bitmap, cutRect, canvasRect, paint);
        }
        return output;
    }

    /**
     * Writes only when createNewFile succeeds, so an existing file of the same name is left
     * untouched. The file is scanned into the gallery whether or not anything was written, unless
     * an IO error occurs.
     */
    public static void saveToGallery(String fileName, Bitmap myBitmap, Activity activity) {
        OutputStream fOutputStream = null;
        File file = new File(PATH, fileName);
        try {
            File dir = new File(PATH);
            if (!dir.exists()) {
                // The mkdirs result is ignored; if the folder is still missing, createNewFile
                // throws IOException, which is logged and ends the method before the scan.
                dir.mkdirs();
            }

            boolean success = file.createNewFile();


            if (success) {
                fOutputStream = new FileOutputStream(file);
                // With a null bitmap the new file is created but left empty.
                if (myBitmap != null) {
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
                }
            }
        } catch (IOException e) {
            LogUtils.error("save-to-gallery", e.getLocalizedMessage(), e);
            return;
        } finally {
            if (fOutputStream != null) {
                try {
                    fOutputStream.close();
                } catch (Throwable tt) {

                }
            }
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * The drawable must be a BitmapDrawable or the cast throws. The image is stretched to the
     * thumbnail size without keeping its aspect ratio, then rounded.
     */
    public static BitmapDrawable createRoundedDrawable(Context context, @DrawableRes int res, float cornerRadius) {
        BitmapDrawable img = (BitmapDrawable) context.getDrawable(res);
        if (img != null) {
            int w = Math.round(context.getResources().getDimension(R.dimen.coin_jinja_news_thumbnail_width));
            int h = Math.round(context.getResources().getDimension(R.dimen.coin_jinja_news_thumbnail_height));
            Bitmap bitmap = getScaledBitmap(img.getBitmap(), w, h);
            return new BitmapDrawable(context.getResources(), getRoundedCornerBitmap(bitmap, cornerRadius, w, h));
        }
        return null;
    }

    /**
     * Center-crop: scales so the image covers the thumbnail size with aspect kept, then the
     * rounded helper cuts out the middle. E.g. 400x200 into 100x80: 400*80 > 200*100, so it is
     * scaled to 160x80, and cut at (30,0,130,80).
     */
    public static BitmapDrawable roundScaleDrawable(Context context, Bitmap thumbnail, int radius) {
        int w = Math.round(context.getResources().getDimension(R.dimen.coin_jinja_news_thumbnail_width));
        int h = Math.round(context.getResources().getDimension(R.dimen.coin_jinja_news_thumbnail_height));
        int tempw = w;
        int temph = h;
        // Cross-multiplying compares aspect ratios without float division; equal ratios keep w and
        // h, and integer division truncates the scaled side.
        if (thumbnail.getWidth() * h > thumbnail.getHeight() * w) {
            tempw = thumbnail.getWidth() * h / thumbnail.getHeight();
            temph = h;
        } else if (thumbnail.getWidth() * h < thumbnail.getHeight() * w) {
            tempw = w;
            temph = thumbnail.getHeight() * w / thumbnail.getWidth();
        }
        Bitmap temp = getScaledBitmap(thumbnail, tempw, temph);
        return new BitmapDrawable(context.getResources(), getRoundedCornerBitmap(temp, radius, w, h));
    }

    /**
     * Returns at once if the singleton is already initialised, so repeated calls do nothing; any
     * exception is swallowed and leaves the loader uninitialised.
     */
    public static void initImageLoader(Context context) {
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (imageLoader != null && imageLoader.isInited()) {
                return;
            }
            final String cacheFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_tmp";
            File tempFolder = new File(cacheFolder);
            tempFolder.mkdirs();
            File cacheDir = StorageUtils.getOwnCacheDirectory(context, cacheFolder);
            int corner = Math.round(context.getResources().getDimension(R.dimen.coin_jinja_news_thumbnail_radius));
            // Fallback shown when a load fails, rounded with the same thumbnail radius as the
            // displayer.
            BitmapDrawable defaultDrawable = createRoundedDrawable(context, R.drawable.no_img, corner);
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(corner))
                    .showImageOnFail(defaultDrawable)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions)
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .memoryCache(new WeakMemoryCache())
                    .build();
            imageLoader.init(config);
        } catch (Exception e) {

        }
    }

    /**
     * Fresco.initialize runs last, after the default request config is changed, so this must be
     * called before any Fresco view or request is used.
     */
    public static void initFrescoImageLoader(Context context) {

        FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(context, okHttpClientBuilder.build())
                .setRequestListeners(requestListeners)
                .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                .setImageDecoderConfig(icoDecoderConfig())
                .experiment()
                .setBitmapPrepareToDraw(true, 0, Integer.MAX_VALUE, true)
                .build();
        // Changes the shared default request config, so progressive rendering applies to every
        // request that does not set it itself.
        ImagePipelineConfig.getDefaultImageRequestConfig().setProgressiveRenderingEnabled(true);
        Fresco.initialize(context, config);

    }

    /**
     * Adds an ICO format: the checker matches the first bytes against HEADER, and the decoder
     * reads them with ICODecoder.
     */
    private static ImageDecoderConfig icoDecoderConfig() {
        byte[] HEADER = new byte[]{0, 0, 1, 0};
        ImageFormat ICO = new ImageFormat("ICO", "ico");
        return ImageDecoderConfig.newBuilder()
                .addDecodingCapability(ICO, new ImageFormat.FormatChecker() {
                    @Override
                    public int getHeaderSize() {
                        return HEADER.length;
                    }

                    @Nullable
                    @Override
                    public ImageFormat determineFormat(byte[] headerBytes, int headerSize) {
                        // Too few bytes to compare: returning null lets other format checkers
                        // decide.
                        if (headerSize < getHeaderSize()) {
                            return null;
                        }
                        if (ImageFormatCheckerUtils.startsWithPattern(headerBytes, HEADER)) {
                            return ICO;
                        }

                        return null;
                    }
                }, new ImageDecoder() {
                    @Override
                    public CloseableImage decode(EncodedImage encodedImage, int i, QualityInfo qualityInfo, ImageDecodeOptions imageDecodeOptions) {
                        CloseableStaticBitmap result = null;

                        try {
                            List<Bitmap> bitmaps = ICODecoder.read(encodedImage.getInputStream());

                            // Only the first image in the file is used; an empty list throws, is
                            // caught, and null is returned.
                            Bitmap bitmap = bitmaps.get(0);
                            // SimpleBitmapReleaser is called when Fresco closes the image;
                            // rotation 0 and full quality are fixed.
                            result = new CloseableStaticBitmap(bitmap,
                                    SimpleBitmapReleaser.getInstance(),
                                    ImmutableQualityInfo.FULL_QUALITY,
                                    0
                            );
                        } catch (Exception e) {

                        }
                        // Null on any decode failure.
                        return result;
                    }
                })
                .build();
    }

    /**
     * Acts on the Universal Image Loader singleton set up by initImageLoader.
     */
    public static void clearImageCache() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    public static BitmapDrawable loadDrawableByIconMap(Context context, ReadableMap icon, SimpleImageLoadingListener imageLoadingListener) {
        try {
            String uri = icon.getString("uri");
            // E.g. width 24 at scaledDensity 3.0 becomes 72 px.
            float scale = context.getResources().getDisplayMetrics().scaledDensity;
            int w = icon.hasKey("width") ? icon.getInt("width") : 0;
            int h = icon.hasKey("height") ? icon.getInt("height") : 0;
            int width = context.getResources().getDimensionPixelSize(R.dimen.coin_jinja_action_button_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.coin_jinja_actionbar_height);
            // The brand color that every icon is tinted with in scaleBitmap.
            int color = ResourcesUtils.getColorByTheme(context.getTheme(), R.attr.coin_jinja_brand);

            if (!TextUtils.isEmpty(uri)) {
                if (uri.startsWith("http://") || uri.startsWith("https://")) {
                    loadFromUrl(uri, width, height, Math.round(w * scale), Math.round(h * scale), color, imageLoadingListener);
                } else {
                    Bitmap bitmap = uri.startsWith("file://") || uri.startsWith("/data") ? loadFromFilePath(uri) : loadFromResource(context, uri);
                    if (bitmap != null && imageLoadingListener != null) {
                        imageLoadingListener.onLoadingComplete(uri, null, scaleBitmap(bitmap, width, height, Math.round(w * scale), Math.round(h * scale), color));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("drawable-by-icon", e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * The canvas has the action-button size; the icon is drawn into a w x h box centered on it.
     * E.g. 120x56 with a 48x48 icon gives (36,4,84,52); a box larger than the canvas is clipped.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int w, int h, int color) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);
        final Paint paint = new Paint();
        // SRC_IN on the color filter replaces every pixel's color with the tint and keeps its
        // alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        if (bitmap != null) {
            w = w == 0 ? bitmap.getWidth() : w;
            h = h == 0 ? bitmap.getHeight() : h;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), paint);
        }
        return result;
    }

    /**
     * Downloads on a background thread; scaling and the listener call run on the main thread in
     * onPostExecute. A failed download yields null and the listener is not called.
     */
    private static void loadFromUrl(String uri, int width, int height, int w, int h, int color, SimpleImageLoadingListener imageLoadingListener) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && imageLoadingListener != null) {
                    imageLoadingListener.onLoadingComplete(uri, null, scaleBitmap(bitmap, width, height, w, h, color));
                }
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap myBitmap = null;
                try {
                    URL url = new URL(uri);
                    // try-with-resources closes the stream even when decoding fails.
                    try (InputStream input = (InputStream) FirebasePerfUrlConnection.getContent(url)) {
                        myBitmap = BitmapFactory.decodeStream(input);
                    }

                } catch (Exception e) {

                }
                return myBitmap;
            }
        }.execute();
    }

    private static Bitmap loadFromFilePath(String uri) {
        Bitmap bitmap = null;
        try {
            String fpath = uri.startsWith("file://") ? uri.substring(7) : uri;
            bitmap = BitmapFactory.decodeFile(fpath);
        } catch (Exception e) {}

        return bitmap;
    }

    private static Bitmap loadFromResource(Context context, String imagePath) {
        // getIdentifier returns 0 when no drawable has that name, which the resId check below
        // handles; a found drawable must be a BitmapDrawable or the cast throws.
        int resId = context.getResources().getIdentifier(imagePath, "drawable", context.getPackageName());
        if (resId > 0) {
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resId);
            if (drawable != null) {
                return drawable.getBitmap();
            }
        }
        return null;
    }

    /**
     * Stacks the bitmaps vertically at the first bitmap's width; an empty list throws on get(0).
     * Wider bitmaps are clipped and narrower ones leave bgColor visible. E.g. full screen with
     * header 100, footer 64, spacing 10 and bitmaps 300 and 200 high: h = 684, bitmaps at 110 and
     * 420, footer at 620.
     */
    public static Bitmap createShareBitmap(Activity activity, int bgColor, List<Bitmap> bitmaps, int spacing, boolean isFullScreen) {
        int width = bitmaps.get(0).getWidth();
        Bitmap header = getHeaderBitmap(activity, width, isFullScreen);
        Bitmap footer = getFooterBitmap(activity, width, isFullScreen);
        int headerHeight =  header != null ? header.getHeight() : 0;
        int footerHeight = footer != null ? footer.getHeight() : 0;
        // In full-screen mode one extra spacing separates the header from the first bitmap.
        int UIHeight = headerHeight + footerHeight + (isFullScreen ? spacing  : 0);
        int h = UIHeight;
        boolean hasBorder = false;
        for(Bitmap bitmap : bitmaps) {
            h += bitmap.getHeight();
            // Spacing is counted only between bitmaps, so the last one touches the footer.
            if (hasBorder) {
                h += spacing;
            }
            hasBorder = true;
        }
        Bitmap result = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bgColor);
        if (header != null) {
            canvas.drawBitmap(header, 0, 0, null);
        }
        int top = headerHeight + (isFullScreen ? spacing : 0);
        for(Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, 0, top, null);
            // The spacing added after the last bitmap is never used, since the footer is placed
            // from the bottom.
            top += bitmap.getHeight() + spacing;
        }
        if (footer != null) {
            canvas.drawBitmap(footer, 0, h - footerHeight, null);
        }
        return result;
    }

    private static Bitmap getHeaderBitmap(Activity activity, int width, boolean isFullScreen) {
        if (!isFullScreen) {
            return null;
        }
        // The cached bitmap is rebuilt only when the requested width or the theme differs from the
        // cached one.
        Bitmap bitmap = ImageCacheManager.getInstance().get("HEADER_BITMAP_CACHE");
        // The setting value 1 selects the dark background below.
        int theme = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
        if (bitmap == null || bitmap.getWidth() != width || theme != cachedHeaderTheme) {
            LayoutInflater inflater = LayoutInflater.from(activity.getBaseContext());
            View header = inflater.inflate(R.layout.layout_share_header, null);
            // Height is 100/360 of the screen width, e.g. 1080 px gives 300.
            int headerMaxHeight = (activity.getResources().getDisplayMetrics().widthPixels * 100) / 360;
            header.setBackgroundResource(theme == 1 ? R.drawable.icon_share_header_background_dark : R.drawable.icon_share_header_background_light);
            // Both dimensions are EXACTLY, so the header is forced to this size whatever its
            // layout asks for.
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(headerMaxHeight, View.MeasureSpec.EXACTLY));
            bitmap = Bitmap.createBitmap(header.getMeasuredWidth(), header.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Layout must follow measure and come before draw, or children have no positions and
            // draw nothing.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            header.draw(canvas);
            ImageCacheManager.getInstance().put("HEADER_BITMAP_CACHE", bitmap);
            cachedHeaderTheme = theme;
        }
        return bitmap;
    }

    /**
     * Rebuilds only on a width or dark-mode change, like getHeaderBitmap; theme colors are read
     * only at rebuild time.
     */
    private static Bitmap getFooterBitmap(Activity activity, int width, boolean isFullScreen) {
        if (!isFullScreen) {
            return null;
        }
        Bitmap bitmap = ImageCacheManager.getInstance().get("FOOTER_BITMAP_CACHE");
        int theme = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
        if (bitmap == null || bitmap.getWidth() != width || theme != cachedFooterTheme) {
            LayoutInflater inflater = LayoutInflater.from(activity.getBaseContext());
            View footer = inflater.inflate(R.layout.layout_share_footer, null);
            footer.setBackgroundColor(CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2));
            ((TextView) footer.findViewById(R.id.share_app_title)).setTextColor(CoinResource.getInstance().getColorTextPrimary());
            ((TextView) footer.findViewById(R.id.share_app_desc)).setTextColor(CoinResource.getInstance().getColorTextSecondary());
            // Fixed at 64 scaled pixels, e.g. scaledDensity 2.75 gives 176.
            int footerHeight = Math.round(activity.getResources().getDisplayMetrics().scaledDensity * 64);
            footer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(footerHeight, View.MeasureSpec.EXACTLY));
            bitmap = Bitmap.createBitmap(footer.getMeasuredWidth(), footer.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            footer.layout(0, 0, footer.getMeasuredWidth(), footer.getMeasuredHeight());
            footer.draw(canvas);
            ImageCacheManager.getInstance().put("FOOTER_BITMAP_CACHE", bitmap);
            cachedFooterTheme = theme;
        }
        return bitmap;
    }

    /**
     * Fills with translucent black, then erases a centered pill with CLEAR, radius half the hole
     * height. E.g. 1080x1920 with an 800x200 hole: rect (140,860,940,1060), radius 100.
     */
    public static Bitmap calcBackgroundBitmap(Context context, int width, int height, int holeWidth, int holeHeight) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.transparent_black_light));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rect = new RectF((width - holeWidth) / 2f, (height - holeHeight) / 2f, (width + holeWidth) / 2f, (height + holeHeight) / 2f);
        canvas.drawRoundRect(rect, holeHeight / 2f, holeHeight / 2f, paint);
        return result;
    }
}
