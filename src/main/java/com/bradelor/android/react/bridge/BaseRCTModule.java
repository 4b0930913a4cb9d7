/*
 * Shows a share-sheet overlay inside the host activity for a snapshot image and acts as a base
 * React Native module. showShareModal stores the image files and caption fields in instance
 * fields. It then works on the UI thread: it wires one button per installed target app, plus chat,
 * system-chooser, cancel and save buttons, sizes the preview, and fades the overlay in. Each click
 * handler reads the stored fields when it is clicked, so a later showShareModal call changes what
 * earlier-wired handlers share. Most actions end by calling animateShareModal with alpha 1 to 0,
 * which fades the overlay out and hides it.
 */
package com.bradelor.android.react.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bradelor.android.R;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.react.activity.RNBaseActivity;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BaseRCTModule extends ReactContextBaseJavaModule {

    /**
     * Package-private suffixes that begin with a slash, so they can be appended directly to a
     * directory path to name the JPEG files.
     */
    static final String SHARE_SNAPSHOT_WRAPPED_IMAGE_FILE = "/share_snapshot_wrapped.jpeg";
    static final String SHARE_SNAPSHOT_IMAGE_FILE = "/share_snapshot.jpeg";
    static final String SHARE_MEDIA_IMAGE_FILE = "/share_media.jpeg";
    static final String SHARE_NEWSFLASH_IMAGE_FILE = "/share_newsflash.jpeg";
    /**
     * Optional alternate image. The target-app, chooser and save buttons use it instead of
     * mShareFile whenever it exists on disk; the chat button always uses mShareFile.
     */
    private File mShareFileWrapped;
    private File mShareFile;
    /**
     * Caption fields read only by the chat button, which leaves each one out of its event when
     * empty.
     */
    private String mShareTitle;
    private String mShareDescription;
    private String mShareUrl;
    /**
     * Created on every showShareModal call and used by the save handlers to stamp file names to
     * the minute, so those handlers rely on showShareModal having run first.
     */
    private SimpleDateFormat mSimpleDateFormat;

    BaseRCTModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Callback type that host activities call with the Uri of a picked file.
     */
    public interface FilePickerListener {
        void onSelectedFilePaths(Uri uri);
    }
    /**
     * Handed to requestExternalStoragePermission on the host activity; the save handler copies the
     * file only when ready gets true.
     */
    public interface ExternalStoragePermissionListener {
        void ready(boolean isReady);
    }
    /**
     * Handed to saveScreenshot on the host activity; the save handler writes the image only for
     * RESULT_OK with a non-null Uri.
     */
    public interface CreateDocumentListener {
        void onResult(int resultCode, Uri uri);
    }

    /**
     * The activity must contain layout_share_modal; when it does not, nothing is stored or shown
     * and only the date format is recreated.
     */
    public void showShareModal(Activity activity, File shareFile, File shareFileWrapped, String title, String description, String url) {
        mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
        // All view work is posted to the UI thread, so this method can be called from any thread.
        activity.runOnUiThread(() -> {
            RelativeLayout modalLayout = activity.findViewById(R.id.layout_share_modal);
            if (modalLayout != null) {
                mShareFile = shareFile;
                mShareFileWrapped = shareFileWrapped;
                mShareTitle = title;
                mShareDescription = description;
                mShareUrl = url;

                // Returning true consumes every touch on the overlay, so taps never reach the
                // views beneath it.
                modalLayout.setOnTouchListener((v, event) -> true);
                activity.findViewById(R.id.cancel_layout).setOnClickListener((view) -> {
                    animateShareModal(activity, modalLayout, 1, 0);
                });
                ScrollView scrollView = modalLayout.findViewById(R.id.share_image_scroll_view);
                // Scrolls the preview back to its top each time the sheet opens.
                scrollView.fullScroll(View.FOCUS_UP);
                // Each fetch call first decides whether its button is visible and then installs
                // its click handler; a button stays hidden when the package lookup throws.
                fetchTwitter(modalLayout, activity, StringUtils.preferredLanguageTag().toLowerCase());
                fetchFacebook(modalLayout, activity);
                fetchLine(modalLayout, activity);
                fetchChat(modalLayout, activity);
                addShareEvent(modalLayout, activity);
                // The shadows start hidden; animateShareModal shows them again after the fade-in,
                // but only when the preview overflows its scroll view.
                modalLayout.findViewById(R.id.shadow_top).setVisibility(View.GONE);
                modalLayout.findViewById(R.id.shadow_bottom).setVisibility(View.GONE);
                // The preview always shows mShareFile, not the wrapped image.
                addShareImage(activity, mShareFile);
                animateShareModal(activity, modalLayout, 0, 1);
            }
        });
    }

    /**
     * Sizes share_image to the screen width minus padding on both sides, keeps the bitmap's aspect
     * ratio, and sets the bitmap as the view's background. Does nothing if the view is missing,
     * the file is missing, or the file does not decode.
     */
    private void addShareImage(Activity activity, File shareFile) {
        View shareImage = activity.findViewById(R.id.share_image);
        if (null != shareImage && null != shareFile && shareFile.exists()) {
            Bitmap bg = BitmapFactory.decodeFile(shareFile.getPath());
            if (null != bg && bg.getWidth() > 0 && bg.getHeight() > 0) {
                try {
                    Resources resources = activity.getResources();
                    int padding = resources.getDimensionPixelOffset(R.dimen.coin_jinja_share_footer_padding);
                    int width = resources.getDisplayMetrics().widthPixels - padding * 2;
                    // Example: a 1080 px screen with 24 px padding gives width 1032, and a 600x900
                    // bitmap then gives height 1032*900/600 = 1548. Multiplying before dividing
                    // keeps integer division from losing the ratio.
                    int height = width * bg.getHeight() / bg.getWidth();
                    // Assumes the view's parent is a RelativeLayout. Any other parent throws
                    // ClassCastException here, the catch swallows it, and the view keeps its old
                    // size.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareImage.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    shareImage.setLayoutParams(layoutParams);
                    shareImage.setBackground(new BitmapDrawable(resources, bg));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Fades the overlay over 500 ms: called with 0,1 to show it and with 1,0 to hide it.
     */
    private void animateShareModal(Activity activity, RelativeLayout layout, float startAlpha, float alpha) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, alpha);
        alphaAnimation.setDuration(500);
        // A fade-in on a GONE view would not be drawn, so the view is set to alpha 0 and made
        // VISIBLE before the animation starts.
        if (startAlpha == 0) {
            layout.setAlpha(0);
            layout.setVisibility(View.VISIBLE);
        }
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Only on fade-in: after 500 ms, when layout has settled, shows both shadows if
                // the scroll view's first child is taller than the scroll view. For example, 1548
                // px of content in a 1200 px container shows them.
                if (alpha == 1) {
                    // Handler() binds to the looper of the calling thread, here the main thread
                    // that runs animation callbacks.
                    new Handler().postDelayed(() -> activity.runOnUiThread(() -> {
                        ScrollView scrollView = layout.findViewById(R.id.share_image_scroll_view);
                        View content = scrollView.getChildAt(0);
                        if (null != content) {
                            int containerHeight = scrollView.getHeight();
                            int contentHeight = content.getHeight();
                            if (containerHeight < contentHeight) {
                                layout.findViewById(R.id.shadow_top).setVisibility(View.VISIBLE);
                                layout.findViewById(R.id.shadow_bottom).setVisibility(View.VISIBLE);
                            }
                        }
                    }), 500);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not change the view's own alpha property, so the end value
                // is set here; without it the view would jump back to its previous alpha.
                layout.setAlpha(alpha);
                if (alpha == 0) {
                    layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(alphaAnimation);
    }

    /**
     * Keeps the button hidden unless the package is installed and has a matching send activity.
     * getApplicationInfo throws NameNotFoundException for a missing package, and the catch then
     * leaves the button hidden.
     */
    private void fetchTwitter(RelativeLayout layout, Activity activity, String languageCode) {
        PackageManager packageManager = activity.getPackageManager();

        //Twitter
        layout.findViewById(R.id.share_app_twitter).setVisibility(View.GONE);
        try {
            ApplicationInfo info = packageManager.getApplicationInfo("com.twitter.android", 0);
            // The activity class is resolved once, when the sheet opens, and captured by the click
            // handler.
            String calcClassName = calcTwitterShareClassName(packageManager, "com.twitter.android");
            if (!TextUtils.isEmpty(calcClassName)) {
                String appName = info.loadLabel(packageManager).toString();
                layout.findViewById(R.id.share_app_twitter).setVisibility(View.VISIBLE);
                TextView titleText = layout.findViewById(R.id.app_title_twitter);
                titleText.setText(appName);
                layout.findViewById(R.id.share_app_twitter).setOnClickListener((view) -> {
                    // The file is chosen at click time: the wrapped image if it exists, otherwise
                    // mShareFile.
                    File shareFile = mShareFileWrapped != null && mShareFileWrapped.exists() ? mShareFileWrapped : mShareFile;
                    if (null != shareFile && shareFile.exists()) {
                        Intent intent = createShareIntent(activity, shareFile);
                        intent.setClassName("com.twitter.android", calcClassName);
                        // A preset caption is added only when the lower-cased language tag is
                        // exactly "ja"; for any other language only the image is sent.
                        if ("ja".equals(languageCode)) {
                            intent.putExtra(Intent.EXTRA_TEXT, "@exampleapp から #コイン相場 #仮想通貨 #ニュース");
                        }
                        startShareActivity(activity, intent, layout);
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists the package's activities that accept ACTION_SEND for image/jpeg. Returns the first
     * whose class name does not end in dm.DMActivity, in the order queryIntentActivities gives, or
     * null when none qualifies.
     */
    private String calcTwitterShareClassName(PackageManager packageManager, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("image/jpeg");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo info = resolveInfo.activityInfo;
            if (null != info && packageName.equals(info.packageName)) {
                String calcClassName = info.name;
                if (!calcClassName.endsWith("dm.DMActivity")) {//skip Direct Message for Twitter
                    return calcClassName;
                }
            }
        }
        return null;
    }

    /**
     * Unlike fetchTwitter, targets a fixed activity class without checking that it exists. If the
     * class is missing, startActivity throws inside startShareActivity and the sheet stays open.
     */
    private void fetchFacebook(RelativeLayout layout, Activity activity) {
        PackageManager packageManager = activity.getPackageManager();

        //Facebook
        layout.findViewById(R.id.share_app_facebook).setVisibility(View.GONE);
        try {
            ApplicationInfo info = packageManager.getApplicationInfo("com.facebook.katana", 0);
            String appName = info.loadLabel(packageManager).toString();
            layout.findViewById(R.id.share_app_facebook).setVisibility(View.VISIBLE);
            TextView titleText = layout.findViewById(R.id.app_title_facebook);
            titleText.setText(appName);
            layout.findViewById(R.id.share_app_facebook).setOnClickListener((view) -> {
                File shareFile = mShareFileWrapped != null && mShareFileWrapped.exists() ? mShareFileWrapped : mShareFile;
                if (null != shareFile && shareFile.exists()) {
                    Intent intent = createShareIntent(activity, shareFile);
                    intent.setClassName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
                    startShareActivity(activity, intent, layout);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Same pattern as fetchFacebook, using a fixed chat-selection activity class as the target.
     */
    private void fetchLine(RelativeLayout layout, Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        //Line
        layout.findViewById(R.id.share_app_line).setVisibility(View.GONE);
        try {
            ApplicationInfo info = packageManager.getApplicationInfo("jp.naver.line.android", 0);
            String appName = info.loadLabel(packageManager).toString();
            layout.findViewById(R.id.share_app_line).setVisibility(View.VISIBLE);
            TextView titleText = layout.findViewById(R.id.app_title_line);
            titleText.setText(appName);
            layout.findViewById(R.id.share_app_line).setOnClickListener((view) -> {
                File shareFile = mShareFileWrapped != null && mShareFileWrapped.exists() ? mShareFileWrapped : mShareFile;
                if (null != shareFile && shareFile.exists()) {
                    Intent intent = createShareIntent(activity, shareFile);
                    intent.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
                    startShareActivity(activity, intent, layout);
                }
            });
        } catch (Exception ignored) {
        }
    }
    /**
     * Visibility depends only on APIClient.isChatSupported, not on any installed app. A click
     * emits a SendAppFeature event to JavaScript instead of starting an activity.
     */
    private void fetchChat(RelativeLayout layout, Activity activity) {
        boolean isChatSupported = APIClient.isChatSupported();
        //Chat
        layout.findViewById(R.id.share_chat_room).setVisibility(isChatSupported ? View.VISIBLE : View.GONE);
        try {
            layout.findViewById(R.id.share_chat_room).setOnClickListener((view) -> {
                File shareFile = mShareFile;
                if (null != shareFile && shareFile.exists()) {
                    // When no emitter is returned the click does nothing and the sheet stays open.
                    final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
                    if (null != eventEmitter) {
                        try {
                            LogUtils.debug("bridge_emit", "emit('SendAppFeature')", null);
                            WritableNativeMap writableMap = new WritableNativeMap();
                            WritableNativeMap map = new WritableNativeMap();
                            map.putString("uri", Uri.fromFile(shareFile).toString());
                            map.putString("name", shareFile.getName());
                            map.putString("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg"));
                            writableMap.putMap("image", map);
                            if (!TextUtils.isEmpty(mShareTitle))
                                writableMap.putString("title", mShareTitle);
                            if (!TextUtils.isEmpty(mShareDescription))
                                writableMap.putString("desc", mShareDescription);
                            if (!TextUtils.isEmpty(mShareUrl))
                                writableMap.putString("url", mShareUrl);
                            eventEmitter.emit("SendAppFeature", writableMap);
                            animateShareModal(activity, layout, 1, 0);
                            // The chat room opens after 500 ms, the same length as the fade-out,
                            // so the sheet is hidden first.
                            new Handler().postDelayed(() -> ReactNativeUtils.showChatRoom(activity), 500);
                        } catch (Exception ex){
                            LogUtils.warn("", ex.getLocalizedMessage(), ex);
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * The overlay fades out only when startActivity returns; an ActivityNotFoundException or any
     * other failure leaves it open.
     */
    private void startShareActivity(Activity activity, Intent intent, RelativeLayout layout) {
        try {
            activity.startActivity(intent);
            animateShareModal(activity, layout, 1, 0);
        } catch (Exception ignored) {
        }
    }

    private void addShareEvent(RelativeLayout layout, Activity activity) {
        layout.findViewById(R.id.share_cancel).setOnClickListener((view) -> {
            animateShareModal(activity, layout, 1, 0);
        });
        layout.findViewById(R.id.share_app_more).setOnClickListener((view) -> {
            File shareFile = mShareFileWrapped != null && mShareFileWrapped.exists() ? mShareFileWrapped : mShareFile;
            if (null != shareFile && shareFile.exists()) {
                Intent intent = createShareIntent(activity, shareFile);
                try {
                    // Wraps the same share intent in the system chooser, so the user can pick any
                    // app that accepts image/jpeg.
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.coinjinja_my_setting_share_title)));
                    animateShareModal(activity, layout, 1, 0);
                } catch (Exception ignored) {
                }
            }
        });
        layout.findViewById(R.id.share_app_save).setOnClickListener((view) -> {
            // From Android 10 (API 29) saving uses the host activity's document-creation flow and
            // needs no storage permission. Older versions first request WRITE_EXTERNAL_STORAGE and
            // then copy the file into the public Downloads folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File shareFile = mShareFileWrapped != null && mShareFileWrapped.exists() ? mShareFileWrapped : mShareFile;
                CreateDocumentListener saveScreenshotCallback = (resultCode, uri) -> {
                    if (resultCode == Activity.RESULT_OK && uri != null) {
                        // Decodes the image and re-encodes it as JPEG at quality 95 into the
                        // chosen document instead of copying bytes; try-with-resources closes the
                        // stream.
                        try (OutputStream os = activity.getContentResolver().openOutputStream(uri)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(shareFile.getPath());
                            if (os != null && bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
                                showSucceedMessage(activity);
                                animateShareModal(activity, layout, 1, 0);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The suggested name is the file name up to its first dot, with _wrapped removed,
                // plus a minute stamp. For example, share_snapshot_wrapped.jpeg becomes
                // share_snapshot-yyyyMMdd_HHmm.jpg.
                String fileName = String.format("%s-%s.jpg", shareFile.getName().split("\\.")[0].replace("_wrapped", ""), mSimpleDateFormat.format(new Date()));
                // Only these two host activity types are handled; with any other activity the save
                // button does nothing.
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).saveScreenshot(fileName, "image/*", saveScreenshotCallback);
                } else if (activity instanceof RNBaseActivity) {
                    ((RNBaseActivity) activity).saveScreenshot(fileName, "image/*", saveScreenshotCallback);
                }
            } else {
                ExternalStoragePermissionListener storagePermissionListener = (isGranted) -> {
                    if (isGranted) {
                        try {
                            File shareFile = mShareFileWrapped != null && mShareFileWrapped.exists() ? mShareFileWrapped : mShareFile;
                            if (null != shareFile && shareFile.exists()) {
                                // This branch does not strip _wrapped, so a wrapped file keeps the
                                // suffix in its saved name. Two saves within the same minute
                                // produce the same name, and the second copy replaces the first.
                                String newName = String.format("%s-%s.jpg", shareFile.getName().split("\\.")[0], mSimpleDateFormat.format(new Date()));
                                File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                // Files go into a coinview subfolder of Downloads; mkdir creates
                                // only that one level.
                                File mediaFolder = new File(sd, "coinview");
                                if (!mediaFolder.exists()) {
                                    mediaFolder.mkdir();
                                }
                                File file = new File(mediaFolder, newName);
                                copy(shareFile, file);
                                // The media scan registers the new file with the media store. The
                                // success toast and the fade-out run only in the scan callback,
                                // after the scan completes.
                                MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, (path, uri) -> {
                                    showSucceedMessage(activity);
                                    animateShareModal(activity, layout, 1, 0);
                                    LogUtils.debug("ExternalStorage", "Scanned " + path + ":-> uri=" + uri, null);
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                };
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).requestExternalStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionListener);
                } else if (activity instanceof RNBaseActivity) {
                    ((RNBaseActivity) activity).requestExternalStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionListener);
                }
            }
        });
    }

    /**
     * Wraps the file in a content Uri from the app's FileProvider authority and grants the
     * receiver read access to it. FLAG_ACTIVITY_NEW_TASK lets the target start in its own task.
     * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
     * paths.
     */
    private Intent createShareIntent(Activity activity, File shareFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileProvider.getUriForFile(activity, "com.bradelor.android.fileProvider", shareFile);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }

    /**
     * The toast is posted to the UI thread, so callers on other threads can use this.
     */
    private void showSucceedMessage(Activity activity) {
        activity.runOnUiThread(() -> Toast.makeText(activity, "Succeed!", Toast.LENGTH_LONG).show());
    }

    /**
     * Copies src to dst in one channel transfer. If opening dst fails, the input stream is closed
     * before the exception is rethrown. The finally block closes both streams again whatever
     * happens and ignores errors from those closes.
     */
    private void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(dst);
        } catch (IOException e) {
            inStream.close();
            throw e;
        }
        try {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inStream.close();
            outStream.close();
        } finally {
            try {
                inStream.close();
                outStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public String getName() {
        // The name under which React Native exposes this module to JavaScript.
        return "RCTBase";
    }

}
