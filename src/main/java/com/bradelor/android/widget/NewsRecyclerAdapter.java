/*
 * Binds a list of MediaData to news rows in a RecyclerView. The row type comes from sentinel ids
 * in the list itself: -2 marks the header and -1 the footer. Normal rows use either a card layout
 * with a thumbnail or a flash layout with expandable text, chosen by the flag that setNewsKey
 * derives from the key. The header row can remove itself through its close control. Its switch
 * sends a signed PUT to the push-config API for the current key, and the switch is turned back if
 * the request is rejected or fails. Callers set the key, close flag and alert state before
 * binding, and bind reads them.
 */
package com.bradelor.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.MediaData;
import com.bradelor.android.datasource.NewsResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.ImageUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.URLRouter;
import com.bradelor.android.view.ExpandableTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for normal rows. Both the card and flash layouts go through it, so any field is null
     * when the inflated layout has no view with that id; onBindViewHolder null-checks thumbnail,
     * expendText and cardCover for that reason.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ExpandableTextView expendText;
        View cardCover;
        TextView source;
        TextView createdAt;
        ImageView thumbnail;

        RecyclerViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            expendText = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
            cardCover = view.findViewById(R.id.news_card_cover);
            source = (TextView) view.findViewById(R.id.source);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            createdAt = (TextView) view.findViewById(R.id.created_at);

        }
    }

    /**
     * Holder for the alert header. onBindViewHolder also looks up margin_layout and close_layout
     * directly on itemView on each bind.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout closeButton;
        Switch alertSwitch;

        HeaderViewHolder(View view) {
            super(view);
            closeButton = (RelativeLayout) view.findViewById(R.id.close_layout);
            alertSwitch = (Switch) view.findViewById(R.id.alert_switch);
        }
    }

    /**
     * Wraps the plain TextView built in onCreateViewHolder; it has nothing to bind, so
     * onBindViewHolder leaves it untouched.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * View types that getItemViewType maps from MediaData ids (-2 gives header, -1 gives footer,
     * anything else gives normal), not from position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * News tag
     */
    private String mNewsKey;
    /**
     * True for every key except "now", including a null key. It selects the card layout and the
     * detail date format; false selects the flash layout and the flash format.
     */
    private boolean mNewsFLag;

    /**
     * When true, the header shows the close control and hides margin_layout; when false, the
     * reverse.
     */
    private boolean mCloseFlag;

    /**
     * Alert state shown on the header switch. setPushConfig compares against it to skip unchanged
     * toggles and overwrites it with the value the server returns.
     */
    private boolean mEnabled;

    /**
     * News list
     */
    private List<MediaData> mMediaList;
    /**
     * mDefaultDateFormat parses UTC timestamps ending in a literal Z. The other two formats only
     * render, and they use the device's default time zone because none is set on them.
     */
    private SimpleDateFormat mDefaultDateFormat;
    private SimpleDateFormat mSimpleDateFormat;
    private SimpleDateFormat mFlashDateFormat;

    /**
     * Thumbnail size in pixels, since getDimension converts the resource to pixels.
     * modifyThumbnailSize applies it, or 0 by 0 when there is no image.
     */
    private int mImageWidth;
    private int mImageHeight;
    private int mRoundPixels;
    /**
     * Rounded placeholder shown when a video thumbnail fails, is cancelled or loads as null.
     */
    private BitmapDrawable mDefaultImage;
    /**
     * Used only by the video-key loadImage path; displayImage for other keys runs with the
     * loader's default options.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private Context mContext;


    @SuppressLint("SimpleDateFormat")
    public NewsRecyclerAdapter(Context context, List<MediaData> mediaData) {

        mContext = context;
        mMediaList = mediaData;

        mDefaultDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        mDefaultDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSimpleDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.coinjinja_time_format_detail));
        mFlashDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.coinjinja_time_format_flash));

        mImageWidth = (int) context.getResources().getDimension(R.dimen.coin_jinja_news_thumbnail_width);
        mImageHeight = (int) context.getResources().getDimension(R.dimen.coin_jinja_news_thumbnail_height);
        mRoundPixels = Math.round(context.getResources().getDimension(R.dimen.coin_jinja_news_thumbnail_radius));

        mDefaultImage = ImageUtils.createRoundedDrawable(context, R.drawable.no_img, mRoundPixels);

        // Cached on disk, scaled exactly, faded in over 150 ms and decoded as RGB_565, which uses
        // 2 bytes per pixel instead of 4 for ARGB_8888.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(150))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before data arrives.
        return mMediaList == null ? 0 : mMediaList.size();
    }

    @Override
    public long getItemId(int position) {
        try {
            MediaData mediaData = getItem(position);

            if (null != mediaData) {
                if (!TextUtils.isEmpty(mediaData.title)) {
                    return mediaData.title.hashCode();
                } else if (mediaData.id > 0) {
                    return mediaData.id;
                }
            }
        } catch (Exception e) {
        }

        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MediaData mediaData = getItem(position);

        if (mediaData.id == -2) {
            return TYPE_HEADER;
        } else if (mediaData.id == -1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public void setNewsKey(String key) {
        // onCreateViewHolder reads mNewsFLag, so only holders created after this call use the new
        // layout choice; no notify is sent here.
        mNewsKey = key;
        mNewsFLag = !"now".equals(key);
    }

    /**
     * No notify here either; the new value shows on the header's next bind.
     */
    public void setCloseFlag(boolean close) {
        mCloseFlag = close;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * With fullFlag false, the new list must be non-null and must extend the old one at its end.
     * Example: old size 20 and new size 30 gives notifyItemRangeInserted(20, 10). The adapter
     * keeps the caller's list itself, and the header's close click removes from that same list.
     */
    public void setMediaList(List<MediaData> mediaList, boolean fullFlag) {
        int position = mMediaList != null ? mMediaList.size() : 0;

        mMediaList = mediaList;

        if (fullFlag) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(position, mediaList.size() - position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_HEADER) {
            View view = layoutInflater.inflate(R.layout.item_news_alert_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            // 10 scaled pixels of padding, so at a scaledDensity of 2.0 this rounds to 20 px.
            int padding = Math.round(10f * parent.getResources().getDisplayMetrics().scaledDensity);
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(R.string.coinjinja_news_no_data);
            textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.coin_jinja_limit_gray));
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setBackgroundResource(R.color.coin_jinja_gray_bg);

            viewHolder = new FooterViewHolder(textView);

        } else {
            int resId = mNewsFLag ? R.layout.item_news_card : R.layout.item_news_flash;
            View view = layoutInflater.inflate(resId, parent, false);

            viewHolder = new RecyclerViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final MediaData mediaData = getItem(position);

        if (holder instanceof RecyclerViewHolder) {
            final RecyclerViewHolder normalHolder = (RecyclerViewHolder) holder;

            normalHolder.title.setText(mediaData.title);
            if (!TextUtils.isEmpty(mediaData.createdAt)) {
                try {
                    // A parse failure is swallowed and clears the text, so a recycled row does
                    // not keep the date it showed before.
                    String dateTime = mediaData.createdAt.replaceAll("\\+00:00", "Z");

                    // Both branches parse the same UTC form and differ only in the display
                    // pattern.
                    if (mNewsFLag) {
                        normalHolder.createdAt.setText(mSimpleDateFormat.format(mDefaultDateFormat.parse(dateTime)));
                    } else {
                        normalHolder.createdAt.setText(mFlashDateFormat.format(mDefaultDateFormat.parse(dateTime)));
                    }
                } catch (Exception e) {
                    normalHolder.createdAt.setText("");
                }
            } else {
                normalHolder.createdAt.setText("");
            }

            // A literal "null" string, in any case, is treated like an empty value. Card rows then
            // show source before author, and flash rows show author before source.
            String source = !TextUtils.isEmpty(mediaData.source) && !"null".equalsIgnoreCase(mediaData.source) ? mediaData.source : "";
            String author = !TextUtils.isEmpty(mediaData.author) && !"null".equalsIgnoreCase(mediaData.author) ? mediaData.author : "";

            if (mNewsFLag) {
                if (normalHolder.thumbnail != null) {
                    bindThumbnail(mediaData, normalHolder);
                }

                normalHolder.source.setText(!TextUtils.isEmpty(source) ? source : author);
            } else {
                if (normalHolder.expendText != null) {
                    // Height is forced back to WRAP_CONTENT on each bind, and requestLayout after
                    // the branch applies it.
                    normalHolder.expendText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    if (!TextUtils.isEmpty(mediaData.fullText)) {
                        normalHolder.expendText.initExpandableText(mediaData.fullText);
                        normalHolder.expendText.setVisibility(View.VISIBLE);

                        if (normalHolder.cardCover != null) {
                            normalHolder.cardCover.setVisibility(View.VISIBLE);
                            // A click on the cover expands the text while it is collapsed;
                            // otherwise it opens the item's url. The listener exists only when
                            // fullText is non-empty, because the cover is GONE otherwise.
                            normalHolder.cardCover.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isCollapsed(normalHolder.expendText)) {
                                        normalHolder.expendText.onClick(normalHolder.expendText);
                                    } else {
                                        URLRouter.getInstance().routeUrl(mediaData.url);
                                    }
                                }
                            });
                        }
                    } else {
                        if (normalHolder.cardCover != null) {
                            normalHolder.cardCover.setVisibility(View.GONE);
                        }

                        // Emptied as well as hidden, so a recycled holder does not keep the
                        // previous row's text.
                        normalHolder.expendText.initExpandableText("");
                        normalHolder.expendText.setVisibility(View.GONE);
                    }

                    normalHolder.expendText.requestLayout();
                }

                normalHolder.source.setText(!TextUtils.isEmpty(author) ? author : source);
            }

            // A click anywhere on the row opens the item's url.
            normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = mediaData.url;

                    URLRouter.getInstance().routeUrl(url);
                }
            });
        } else if (holder instanceof HeaderViewHolder) {

            // The switch's listener is attached before setChecked(mEnabled). The programmatic
            // check therefore reaches setPushConfig, but it equals mEnabled and sends nothing.
            holder.itemView.findViewById(R.id.margin_layout).setVisibility(mCloseFlag ? View.GONE : View.VISIBLE);
            holder.itemView.findViewById(R.id.close_layout).setVisibility(mCloseFlag ? View.VISIBLE : View.GONE);

            // Removing index 0 relies on the header being the list's first element. The removal
            // changes the caller's list, and the full refresh redraws every row.
            holder.itemView.findViewById(R.id.close_layout).setOnClickListener(view -> {
                NewsResource.getInstance().closeTagAlert(mNewsKey);
                mMediaList.remove(0);
                notifyDataSetChanged();
            });

            ((HeaderViewHolder) holder).alertSwitch.setOnCheckedChangeListener(NewsRecyclerAdapter.this::setPushConfig);
            ((HeaderViewHolder) holder).alertSwitch.setChecked(mEnabled);
        }
    }

    /**
     * Text that cannot expand counts as not collapsed, so a cover click on it opens the url
     * instead.
     */
    private boolean isCollapsed(ExpandableTextView expandText) {
        return expandText.isExpandable() ? expandText.isCollapsed() : false;
    }

    private void bindThumbnail(MediaData mediaData, final RecyclerViewHolder normalHolder) {
        // The url is stored as a tag so that late image callbacks can see whether this view has
        // since been bound to a different url, and ignore their result if it has.
        normalHolder.thumbnail.setTag(mediaData.thumbnail);
        // An empty thumbnail leaves the view blank, sized 0 by 0 and INVISIBLE.
        if (TextUtils.isEmpty(mediaData.thumbnail)) {
            normalHolder.thumbnail.setImageDrawable(null);
            modifyThumbnailSize(normalHolder.thumbnail, false);
        } else {
            try {
                // Only the "video" key loads through a listener that rounds the bitmap; other keys
                // let the loader set the image on the view directly.
                if ("video".equals(mNewsKey)) {
                    ImageLoader.getInstance().loadImage(mediaData.thumbnail, mDisplayImageOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Compared with the tag so that an image finishing after the holder
                            // was recycled is dropped.
                            if (!imageUri.equals(normalHolder.thumbnail.getTag())) {
                                return;
                            }
                            normalHolder.thumbnail.setImageDrawable(mDefaultImage);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (!imageUri.equals(normalHolder.thumbnail.getTag())) {
                                return;
                            }
                            if (null != loadedImage) {
                                // Rounded with the same radius as the placeholder, so loaded and
                                // fallback thumbnails match.
                                normalHolder.thumbnail.setImageDrawable(ImageUtils.roundScaleDrawable(mContext, loadedImage, mRoundPixels));
                            } else {
                                normalHolder.thumbnail.setImageDrawable(mDefaultImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            if (!imageUri.equals(normalHolder.thumbnail.getTag())) {
                                return;
                            }
                            normalHolder.thumbnail.setImageDrawable(mDefaultImage);
                        }
                    });
                } else {
                    ImageLoader.getInstance().displayImage(mediaData.thumbnail, normalHolder.thumbnail);
                }

                // The full size is applied as soon as loading starts, not when the image arrives.
                modifyThumbnailSize(normalHolder.thumbnail, true);
            } catch (Exception e) {
                normalHolder.thumbnail.setImageDrawable(null);
                modifyThumbnailSize(normalHolder.thumbnail, false);
            }
        }
    }

    /**
     * Runs as the header switch's check listener. It does nothing when the new value equals
     * mEnabled; otherwise it sends the key, URL-encoded, with the device id and a body of
     * {"enabled": value}. Turning the switch back with setChecked(!enabled) calls this method
     * again with a value equal to the unchanged mEnabled, so no second request follows. Example:
     * mEnabled false, user turns it on, request fails, switch goes back to false, the repeat call
     * sees false equal to false and returns.
     */
    private void setPushConfig(final CompoundButton buttonView, final boolean enabled) {
        if (mEnabled != enabled) {

            String tag = mNewsKey;

            try {
                // If encoding throws, the raw key is used in the path.
                tag = URLEncoder.encode(tag, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            String target = String.format("/api/push-config/news_tags/%s", tag);

            Map<String, String> parameters = new HashMap<>();
            parameters.put("device-id", StringUtils.deviceUID(buttonView.getContext()));

            JSONObject postJson = new JSONObject();
            try {
                postJson.put("enabled", enabled);


                APIClient.putSignatureRequest(target,
                        parameters,
                        postJson.toString(),
                        "application/json",
                        new APIClientResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Both a "data" object and "success": true are required;
                                    // anything else turns the switch back.
                                    if (!jsonObject.has("data")) {
                                        buttonView.setChecked(!enabled);
                                        return;
                                    }
                                    if (!jsonObject.optBoolean("success", false)) {
                                        buttonView.setChecked(!enabled);
                                        return;
                                    }

                                    // The server's value wins, defaulting to false when "data" has
                                    // no usable "enabled".
                                    mEnabled = jsonObject.getJSONObject("data").optBoolean("enabled", false);

                                    Map<String, String> data = new HashMap<>();
                                    data.put("coin_alert", "");

                                    // Sent only after a change the server accepted.
                                    NotificationManager.sendNotification(mContext, "alert_saved", data);
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);

                                buttonView.setChecked(!enabled);

                                Log.e("coin-push", null != error ? error.getMessage() : content);
                            }
                        });
            } catch (JSONException | UnsupportedEncodingException e) {
                buttonView.setChecked(!enabled);
            }
        }
    }

    private void modifyThumbnailSize(ImageView imageView, boolean fullFlag) {
        // The cast requires the thumbnail's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        layoutParams.width = fullFlag ? mImageWidth : 0;
        layoutParams.height = fullFlag ? mImageHeight : 0;

        imageView.setLayoutParams(layoutParams);
        // INVISIBLE together with a 0 by 0 size makes the empty thumbnail take no space.
        imageView.setVisibility(fullFlag ? View.VISIBLE : View.INVISIBLE);
    }

    private MediaData getItem(int position) {
        // No bounds check: an out-of-range position throws, and only getItemId catches that.
        return mMediaList.get(position);
    }
}
