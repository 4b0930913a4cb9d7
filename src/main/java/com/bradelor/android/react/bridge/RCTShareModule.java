/*
 * Exposes share actions to React Native: plain text, text with an optional base64 image, an app
 * store link, a snapshot of rendered React views, and a newsflash card drawn from an inflated
 * layout. Each share method looks up the current activity and does nothing, or resolves with null,
 * when no suitable one exists. Images are drawn into ARGB bitmaps, compressed to JPEG at quality
 * 95 and written to fixed names in the app's files directory, so each call overwrites the previous
 * file of that kind. Snapshot capture runs in a UI block and reports through
 * OnViewResolvedListener, which then moves to the UI thread to share.
 */
package com.bradelor.android.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bradelor.android.R;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.activity.RNBaseActivity;
import com.bradelor.android.react.utils.RNUserSource;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.ImageUtils;
import com.bradelor.android.utils.JSONParser;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.StringUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ReactModule(name = RCTShareModule.NAME)
public class RCTShareModule extends BaseRCTModule {

    /**
     * Callback for the snapshot path. It receives the normal and wrapped image files, or null when
     * nothing could be captured.
     */
    public interface OnViewResolvedListener {
        void viewResolved(@Nullable File[] files);
    }

    /**
     * Filled from the JSON payload by JSONParser.parseCommonPayload. shareNewsflash requires
     * title, source and a positive timestamp, while time, content and inviteCode may be absent.
     */
    private class SharePayload {
        public String source;
        public String time;
        public String title;
        public String content;
        String inviteCode;
        Long timestamp;

        public SharePayload() {
        }
    }

    private File mNewsflashImage;
    /**
     * Created lazily on first use and then reused across calls. setAppTitle and setAppDescription
     * share the same instance.
     */
    private ForegroundColorSpan mForegroundColorSpan;
    /**
     * Lazily created 1.4 times size span that enlarges the invite code in the description.
     */
    private RelativeSizeSpan mRelativeSizeSpan;
    private SimpleDateFormat mSimpleDateFormat;

    /**
     * Module name seen from JavaScript; getName returns it.
     */
    protected static final String NAME = "ReactShare";

    public RCTShareModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Returns at once when all three inputs are empty. Text and link are joined into EXTRA_TEXT. A
     * decoded image is added as EXTRA_STREAM, and because it is set second it switches the MIME
     * type to image/jpeg while the text extra stays. Nothing starts unless at least one part
     * succeeded, and a failure to start the share target is swallowed.
     */
    @ReactMethod
    public void shareMedia(String text, String link, String imageBase64String, int reactTag) {
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(link) && TextUtils.isEmpty(imageBase64String)) {
            return;
        }
        // Only an RNBaseActivity is used; any other current activity makes the call a no-op.
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (activity instanceof RNBaseActivity) {
            RNBaseActivity reactActivity = (RNBaseActivity) activity;
            Intent intent = new Intent();

            // 设置分享的 intent
            intent.setAction(Intent.ACTION_SEND);
            boolean canShare = false;
            // 设置分享文本
            if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(link)) {
                canShare = true;
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, calcShareText(text, link));
            }
            // 设置分享图片
            if (!TextUtils.isEmpty(imageBase64String)) {
                Uri uri = decodeImageUri(imageBase64String, reactActivity);
                if (uri != null) {
                    canShare = true;
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant lets the receiving app open the FileProvider content URI.
                    // setFlags replaces any flags set earlier rather than adding to them.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }

            if (canShare) {
                try {
                    // 启动分享
                    reactActivity.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Puts the link on its own line after the text, so "Hi" and "L" give "Hi\nL". Either part
     * alone is returned unchanged, and two empty inputs give an empty string.
     */
    private String calcShareText(String text, String link) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            builder.append(text);
        }
        if (!TextUtils.isEmpty(link)) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(link);
        }
        return builder.toString();
    }

    @Nullable
    private Uri decodeImageUri(String imageBase64String, @NonNull Activity activity) {
        // Returns a content URI for the decoded image, or null after logging when any step throws.
        // That includes getUriForFile when the authority string does not match a FileProvider
        // declared for the app.
        try {
            // base64 解码
            imageBase64String = imageBase64String.substring(imageBase64String.indexOf(",") + 1);
            byte[] bitmapArray = Base64.decode(imageBase64String, Base64.DEFAULT);
            // Bytes that are not an image give a null bitmap. The compress call below then throws
            // into the catch, and the method returns null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

            // Uses a fixed file name, so each call replaces the previously shared image.
            File file = new File(activity.getFilesDir() + "/share_media.jpeg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.flush();
            }

            // 文件的描述和访问
            return FileProvider.getUriForFile(activity, "com.bradelor.android.fileProvider", file);
        } catch (Exception e) {
            LogUtils.error("RN_SHARE_MEDIA", e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Sends the text as given, with no empty check, through ACTION_SEND; a failure to start the
     * share target is ignored.
     */
    @ReactMethod
    public void share(String text, int reactTag) {
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (activity instanceof RNBaseActivity) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            try {
                ((RNBaseActivity) activity).startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    @ReactMethod
    public void shareApp() {
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (activity instanceof Activity) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            try {
                ReactApplicationContext context = this.getReactApplicationContext();
                String packageName = context.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    // A package name starting with "cn" loses its first three characters before it
                    // is used as the store listing id, so "cn.example.app" becomes "example.app".
                    if (packageName.startsWith("cn")) {
                        packageName =  packageName.substring(3);
                    }

                    // EXTRA_TEXT holds the store details URL, followed by a space and the
                    // localized share tagline.
                    String host = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName).toString();
                    intent.putExtra(Intent.EXTRA_TEXT, host + " " + context.getString(R.string.coinjinja_my_setting_share_tag));
                    intent.setType("text/plain");
                    ((Activity) activity).startActivity(intent);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The promise carries no result. It is resolved with null once the capture has been attempted,
     * or at once when there is no React activity, and always before any sharing UI appears.
     */
    @ReactMethod
    public void shareSnapshot(ReadableArray tags, @Nullable String title, @Nullable String desc, @Nullable String url, @NonNull final Promise promise) {
        final Activity activity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(getCurrentActivity());
        if (activity != null) {
            makeShareImage(activity, tags, new OnViewResolvedListener() {
                @Override
                public void viewResolved(@Nullable final File[] shareFiles) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Inside the "BadgeViewPopup" module, the image paths go to a badge
                            // dialog through a notification and the current activity is closed.
                            // Everywhere else, the share modal is shown directly.
                            boolean needCreateGiftCard = (activity instanceof RNBaseActivity) ? ("BadgeViewPopup".equals(((RNBaseActivity) activity).getModuleName())) : false;

                            promise.resolve(null);
                            // Requires both slots and an existing first file. The wrapped file may
                            // be missing, in which case an empty path is sent.
                            if (shareFiles != null && shareFiles.length == 2
                                    && shareFiles[0] != null && shareFiles[0].exists()) {
                                if (needCreateGiftCard) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("file", shareFiles[0].getPath());
                                    params.put("fileWrapped", (shareFiles[1] != null && shareFiles[1].exists()) ? shareFiles[1].getPath() : "");
                                    params.put("title", title);
                                    params.put("desc", desc);
                                    params.put("url", url);
                                    NotificationManager.sendNotification(activity, "show_share_badge_dialog", params);

                                    ((RNBaseActivity) activity).close();
                                } else {
                                    showShareModal(activity, shareFiles[0], shareFiles[1], title, desc, url);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            promise.resolve(null);
        }
    }

    /**
     * Reports null at once for empty tags or a missing UIManagerModule. Otherwise it queues a
     * UIBlock that resolves views by React tag from the native hierarchy when the UI manager runs
     * its queued operations, skipping tags that have no view. The captured bitmaps are composed
     * twice, with the last flag false and then true. Both JPEG files go to the listener, and null
     * stands for failure.
     */
    private void makeShareImage(@NonNull final Activity activity, ReadableArray tags, @NonNull final OnViewResolvedListener listener) {
        if (tags == null || tags.size() == 0) {
            listener.viewResolved(null);
        } else {
            ReactApplicationContext context = this.getReactApplicationContext();
            UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
            if (uiManager == null) {
                listener.viewResolved(null);
            } else {
                try {
                    final ReadableArray reactTags = tags;
                    uiManager.addUIBlock(new UIBlock() {
                        @Override
                        public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                            // 获取 View 列表
                            List<View> childViews = new ArrayList<>();
                            int size = reactTags.size();
                            for (int i = 0; i < size; i++) {
                                View view = nativeViewHierarchyManager.resolveView(reactTags.getInt(i));
                                if (view != null) {
                                    childViews.add(view);
                                }
                            }
                            if (childViews.size() == 0 || childViews.get(0) == null) {
                                listener.viewResolved(null);
                                return;
                            }
                            // 生成 Image
                            try {
                                int backgroundColor = ResourcesUtils.getColorByTheme(activity.getTheme(), R.attr.coin_jinja_bg_level1);
                                // One scaled-density unit, truncated to whole pixels; a density of
                                // 2.75 gives a 2 px separator.
                                int separatorWidth = (int)(1.0f * activity.getResources().getDisplayMetrics().scaledDensity);
                                List<Bitmap> bitmaps = getDrawingCache(childViews, "SHARE_SNAPSHOT");
                                // The first bitmap comes from the first view with a nonzero
                                // measured width, which may not belong to the first tag.
                                if (bitmaps.size() > 0 && bitmaps.get(0) != null) {
                                    // 保存正常图片
                                    Bitmap shareImage = ImageUtils.createShareBitmap(activity, backgroundColor, bitmaps, separatorWidth, false);
                                    // Both outputs use fixed names and are overwritten by each
                                    // snapshot.
                                    File file = new File(activity.getFilesDir() + "/share_snapshot.jpeg");
                                    FileOutputStream fos = new FileOutputStream(file);
                                    shareImage.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                                    fos.flush();
                                    fos.close();

                                    // 保存 wrapped 图片
                                    Bitmap shareImageWrapped = ImageUtils.createShareBitmap(activity, backgroundColor, bitmaps, separatorWidth, true);
                                    File fileWrapped = new File(activity.getFilesDir() + "/share_snapshot_wrapped.jpeg");
                                    FileOutputStream fosWrapped = new FileOutputStream(fileWrapped);
                                    shareImageWrapped.compress(Bitmap.CompressFormat.JPEG, 95, fosWrapped);
                                    fosWrapped.flush();
                                    fosWrapped.close();

                                    listener.viewResolved(new File[] {file, fileWrapped});
                                    return;
                                }
                            } catch (Exception e) {
                                LogUtils.error("SHARE_SNAPSHOT", e.getLocalizedMessage(), e);
                            }
                            // Reached when no view could be drawn or when composing or writing
                            // threw.
                            listener.viewResolved(null);
                        }
                    });
                } catch (Exception ignored) {
                    // If addUIBlock itself throws, the block never runs, so the failure is
                    // reported here instead.
                    listener.viewResolved(null);
                }
            }
        }
    }

    /**
     * Skips views whose measured width is zero, so the list can be shorter than childViews and its
     * indices need not match. Each view is laid out in place and draws from the bitmap's
     * top-left corner. ARGB_8888 uses 4 bytes per pixel, so 1080x2000 takes about 8.6 MB.
     */
    private List<Bitmap> getDrawingCache(List<View> childViews, String tag) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (View view : childViews) {
            try {
                if (view.getMeasuredWidth() > 0) {
                    view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(), view.getTop() + view.getMeasuredHeight());
                    // 获取缓存图片
                    Bitmap shareImage = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(shareImage));
                    bitmaps.add(shareImage);
                }
            } catch (Exception e) {
                LogUtils.error(tag, e.getLocalizedMessage(), e);
            }
        }
        return bitmaps;
    }

    /**
     * Malformed or incomplete JSON returns silently. Otherwise it builds the newsflash card image
     * and opens the share modal with only that file, passing no wrapped file, title, description
     * or URL.
     */
    @ReactMethod
    public void shareNewsflash(String payload) {
        SharePayload payObj = (SharePayload) JSONParser.parseCommonPayload(payload, SharePayload.class);
        if (payObj == null || TextUtils.isEmpty(payObj.title) || TextUtils.isEmpty(payObj.source)
                || payObj.timestamp == null || payObj.timestamp <= 0) {
            return;
        }

        Activity activity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(null);
        if (activity != null) {
            try {
                File shareFile = createShareFile(activity, payObj);
                if (shareFile != null && shareFile.exists()) {
                    showShareModal(activity, shareFile, null, null, null, null);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Inflates the newsflash layout without a parent and fills in the header, detail, app title
     * and description. It then sets the footer padding and renders the view to a file through
     * makeShareImage(View, Activity); null means rendering failed.
     */
    private File createShareFile(@NonNull Activity activity, SharePayload payload) {
        // 获取布局
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_share_newsflash_image, null);

        // 设置头部图片
        ImageView imageView = (ImageView) view.findViewById(R.id.header_image);
        // The lower-cased preferred language tag selects the header drawable, so "ko" looks up
        // newsflash_share_header_ko. getIdentifier returns 0 for an unknown name, and the ja
        // header is used then.
        String tag = StringUtils.preferredLanguageTag().toLowerCase();
        if (imageView != null) {
            String resourceId = "newsflash_share_header_" + tag;
            int resId = activity.getResources().getIdentifier(resourceId, "drawable", activity.getPackageName());
            if (resId <= 0) {
                resId = R.drawable.newsflash_share_header_ja;
            }
            imageView.setImageResource(resId);
        }

        // 设置速报内容
        setNewsflashDetail(activity, view, payload);

        // 设置应用信息
        setAppTitle(activity, view);
        setAppDescription(activity, view, payload.inviteCode);

        // 设置尾部间距
        int footPadding = activity.getResources().getDimensionPixelOffset(R.dimen.coin_jinja_share_footer_padding);
        // With an invite code and a language other than ko or ja, the right padding grows to 2.5
        // times in integer math: 16 px gives 40 and 15 px gives 37.
        if (!TextUtils.isEmpty(payload.inviteCode) && !"ko".equals(tag) && !"ja".equals(tag)) {
            view.findViewById(R.id.footer_layout).setPadding(footPadding, footPadding, footPadding * 5 / 2, footPadding);
        } else {
            view.findViewById(R.id.footer_layout).setPadding(footPadding, footPadding, footPadding, footPadding);
        }

        return makeShareImage(view, activity);
    }

    /**
     * Without content, the title text moves into the content view and the title view is hidden.
     * With content, each view gets its own text.
     */
    private void setNewsflashDetail(@NonNull Activity activity, View view, SharePayload payload) {
        // 设置时间
        TextView timeView = (TextView) view.findViewById(R.id.newsflash_time);
        if (timeView != null) {
            timeView.setText(payload.time);
        }

        // 设置速报详情（标题和摘要）
        TextView titleTextView = (TextView) view.findViewById(R.id.newsflash_title);
        TextView contentTextView = (TextView) view.findViewById(R.id.newsflash_content);
        TextView sourceTextView = (TextView) view.findViewById(R.id.newsflash_source);
        if (titleTextView != null && contentTextView != null) {
            if (TextUtils.isEmpty(payload.content)) {
                titleTextView.setText("");
                titleTextView.setVisibility(View.GONE);
                contentTextView.setText(payload.title);
                contentTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setText(payload.title);
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(payload.content);
                contentTextView.setVisibility(View.VISIBLE);
            }
        }

        // 设置速报来源
        if (sourceTextView != null) {
            // The source is substituted into the localized label format.
            sourceTextView.setText(activity.getString(R.string.coinjinja_share_source_label, payload.source));
        }
    }

    /**
     * Colors the part of the app title from 「 through 」 inclusive; in "A「B」C" the range is 1 to 4.
     * The string must contain both brackets, because a missing 「 gives a start of -1, which
     * setSpan rejects.
     */
    private void setAppTitle(@NonNull Activity activity, View view) {
        // 设置应用名
        TextView textView = (TextView) view.findViewById(R.id.app_title);
        if (textView != null) {
            String title = activity.getString(R.string.coinjinja_share_app_title);
            int start = title.indexOf("「");
            int end = title.indexOf("」") + 1;
            SpannableString spannableString = new SpannableString(title);

            // ForegroundColorSpan
            if (mForegroundColorSpan == null) {
                mForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.coin_jinja_primary_color));
            }
            spannableString.setSpan(mForegroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
        }
    }

    /**
     * An empty inviteCode falls back to the one stored in RNUserSource. With a code, the localized
     * invite line is put in front of the description and the code gets the primary color at 1.4
     * times size. Without a code, the plain description is shown.
     */
    private void setAppDescription(@NonNull Activity activity, View view, String inviteCode) {
        // 设置应用描述
        TextView textView = (TextView) view.findViewById(R.id.app_description);
        if (TextUtils.isEmpty(inviteCode)) {
            inviteCode = RNUserSource.getInstance().getInviteCode();
        }
        String description = activity.getString(R.string.coinjinja_share_app_description);
        if (!TextUtils.isEmpty(inviteCode)) {
            if (mForegroundColorSpan == null) {
                mForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.coin_jinja_primary_color));
            }
            if (mRelativeSizeSpan == null) {
                mRelativeSizeSpan = new RelativeSizeSpan(1.4f);
            }
            description = activity.getString(R.string.coinjinja_share_app_invite, inviteCode) + description;
        }
        SpannableString spannableString = new SpannableString(description);
        if (!TextUtils.isEmpty(inviteCode)) {
            // Searches the whole text, so the first match is styled, and that match lies in the
            // prepended invite line when the line contains the code.
            int start = description.indexOf(inviteCode);
            if (mForegroundColorSpan != null) {
                spannableString.setSpan(mForegroundColorSpan, start, start + inviteCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mRelativeSizeSpan != null) {
                spannableString.setSpan(mRelativeSizeSpan, start, start + inviteCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
    }

    /**
     * Measures the inflated view at exactly the screen width with unbounded height, so the content
     * sets the height, then lays it out at the origin and draws only share_image_layout into the
     * bitmap. The JPEG goes to share_newsflash.jpeg and replaces the previous one. Any exception
     * is logged and gives null.
     */
    @Nullable
    private File makeShareImage(@NonNull View view, @NonNull Activity activity) {
        try {
            // 设置布局
            view.measure(View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            // 获取缓存图片
            RelativeLayout shareImageLayout = (RelativeLayout) view.findViewById(R.id.share_image_layout);
            Bitmap shareImage = Bitmap.createBitmap(shareImageLayout.getMeasuredWidth(), shareImageLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            shareImageLayout.draw(new Canvas(shareImage));

            // 保存图片
            File file = new File(activity.getFilesDir() + "/share_newsflash.jpeg");
            FileOutputStream fos = new FileOutputStream(file);
            shareImage.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();

            return file;
        } catch (Exception e) {
            LogUtils.error("SHARE_NEWSFLASH", e.getLocalizedMessage(), e);
        }
        return null;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
