/*
 * A pull-to-refresh container that loads a paged feed of media items for one tag key into a
 * RecyclerView. setNewsKey, a swipe or refreshListIfNeeded resets paging and calls
 * fetchTagAlertSetting. That either goes straight to fetchData or first asks the push-config
 * endpoint whether to show a header entry. Scrolling to the last row calls fetchData for the next
 * page. mRequestGeneration, mLoading and mBottomFlag are shared by all these paths to drop stale
 * page responses, block overlapping loads and stop loading past the end. onFinishInflate must run
 * before setNewsKey, because it creates the adapter.
 */
package com.bradelor.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.MediaData;
import com.bradelor.android.datasource.MediaList;
import com.bradelor.android.datasource.NewsResource;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.JSONParser;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.widget.NewsRecyclerAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsRecyclerView extends SwipeRefreshLayout {

    /**
     * Replaced by a fresh list on every first-page response. setFavorited edits it in place and
     * passes this same object to the adapter.
     */
    private List<MediaData> mMediaList = new ArrayList<>();
    private NewsRecyclerAdapter mNewsRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private String mNewsKey;
    /**
     * True while a page request is in flight; the scroll listener reads it so that repeated
     * onScrolled calls start only one request.
     */
    private boolean mLoading;
    /**
     * Set once a page returns fewer than mLimit items; it stops scroll-triggered loads until the
     * next reset.
     */
    private boolean mBottomFlag;
    private boolean mShowHeader = true;
    private boolean mEnabled;
    private int mLimit;
    private int mOffset;
    private boolean mCloseFlag;
    private boolean mFavorited;
    /**
     * Incremented on every reset. fetchData captures it, and a page response from an earlier value
     * is ignored.
     */
    private int mRequestGeneration;

    public NewsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        mRecyclerView = (RecyclerView) findViewById(R.id.news_recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        mRecyclerView.setVerticalFadingEdgeEnabled(false);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mNewsRecyclerAdapter = new NewsRecyclerAdapter(getContext(), mMediaList);
        mNewsRecyclerAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mNewsRecyclerAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mRecyclerView.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                // Fires when the last adapter position is on screen. Example: first visible 7 plus
                // 4 attached children gives 11, which is at least the 11 items.
                if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
                    if (!mLoading && !mBottomFlag) {
                        mLoading = true;
                        fetchData();
                    }
                }
            }
        });
        // A swipe goes through the same reset path as refreshListIfNeeded.
        setOnRefreshListener(this::refreshList);
        setColorSchemeResources(R.color.coin_jinja_blue);
        super.onFinishInflate();
    }

    void refreshListIfNeeded() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Only refreshes when row 0 is completely visible, that is, when the list is scrolled
        // fully to the top.
        if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            refreshList();
        }
    }

    private void refreshList() {
        // Offset goes back to 0, so bumping the generation keeps a late response for an older
        // offset from being appended.
        mRequestGeneration++;
        mOffset = 0;
        mLimit = 10;
        mBottomFlag = false;
        mLoading = true;
        fetchTagAlertSetting();
    }

    public void setNewsKey(String newsKey, boolean closeFlag, boolean favorited) {
        // Keeps only the text before the first '|', so "btc|x" becomes "btc" and a key without '|'
        // is kept whole.
        mNewsKey = newsKey.split("\\|")[0];
        mCloseFlag = closeFlag;
        mRequestGeneration++;
        mOffset = 0;
        mLimit = 10;
        mBottomFlag = false;
        mLoading = true;
        mFavorited = favorited;
        mNewsRecyclerAdapter.setNewsKey(mNewsKey);
        mNewsRecyclerAdapter.setCloseFlag(closeFlag);
        fetchTagAlertSetting();
    }

    public void setFavorited(boolean favorited) {
        this.mFavorited = favorited;
        // In close mode the header entry is never added or removed here; only the flag is stored.
        if (mCloseFlag) {
            return;
        }
        if (mFavorited && !mShowHeader) {
            mShowHeader = true;
            MediaData mediaData = new MediaData();
            mediaData.id = -2;
            mMediaList.add(0, mediaData);
            mNewsRecyclerAdapter.setMediaList(mMediaList, true);
        }
        if (!mFavorited && mShowHeader) {
            // The list is changed only when its first entry is the id -2 marker. For an empty or
            // unloaded list, mShowHeader stays true.
            if (mMediaList.size() > 0 && mMediaList.get(0).id == -2) {
                mShowHeader = false;
                mMediaList.remove(0);
                mNewsRecyclerAdapter.setMediaList(mMediaList, true);
            }
        }
    }

    private void fetchTagAlertSetting() {
        CoinResource coinResource = CoinResource.getInstance();
        int newsLanguage = coinResource.getOthersSettingByKey("NEWS_LANGUAGE");
        // The config request is skipped for a closed tag alert in close mode, for the "now" key,
        // or for any positive NEWS_LANGUAGE setting. In all these cases the header is hidden.
        if ((mCloseFlag && NewsResource.getInstance().isTagAlertClosed(mNewsKey))
                || "now".equals(mNewsKey) || newsLanguage > 0) {
            mShowHeader = false;
            fetchData();
        } else {
            // Cleared before the request, so a failed or malformed config response leaves the flag
            // false.
            mEnabled = false;
            String url = String.format("/api/push-config/news_tags/%s", getNewsKey());
            Map<String, String> params = new HashMap<>();
            params.put("device-id", StringUtils.deviceUID(getContext()));
            APIClient.signatureRequest(url, params, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String res) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.has("data")) {
                            if (jsonObject.optBoolean("success", false)) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                mEnabled = data.optBoolean("enabled", false);
                                // Example: with mCloseFlag and enabled both true the header is
                                // hidden; with mCloseFlag false it follows mFavorited alone.
                                mShowHeader = ((!mCloseFlag || !mEnabled)) && mFavorited;
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // Runs whether or not parsing succeeded, so the feed still loads when the
                    // config response is unusable.
                    fetchData();
                }

                @Override
                public void onFailure(Throwable throwable, String throwText) {
                    super.onFailure(throwable, throwText);
                    fetchData();
                    Log.e("coin-push", throwable != null ? throwable.getMessage() : throwText);
                }
            });
        }
    }

    @SuppressLint("DefaultLocale")
    private void fetchData() {
        final String newsKey = getNewsKey();
        // The "now" key switches to the flash endpoint, which takes no tags parameter.
        final boolean newsFlag = !"now".equals(mNewsKey);
        final int generation = mRequestGeneration;
        String lang = NewsResource.getInstance().getNewsLanguage();
        // The tag is URL-encoded by getNewsKey, so a key like "a b" is sent as "a+b".
        String url = String.format("%s?tags=%s&offset=%d&limit=%d&lang=%s", "/api/media", newsKey, mOffset, mLimit, lang);
        if (!newsFlag) {
            url = String.format("%s?offset=%d&limit=%d&lang=%s", "/api/news_flash", mOffset, mLimit, lang);
        }
        APIClient.signatureRequest(url, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String res) {
                // The generation check ignores a response from before a reset, so it cannot clear
                // the spinner or overwrite the newer list.
                if (generation != mRequestGeneration) {
                    return;
                }
                if (isRefreshing()) {
                    setRefreshing(false);
                }
                MediaList mediaList = parseMediaResponse(res, newsFlag);
                // mOffset is left unchanged, so the next scroll to the bottom requests the same
                // page again.
                if (mediaList == null || mediaList.data == null) {
                    Log.w("coin-media", res);
                    mLoading = false;
                    return;
                }
                boolean refreshFlag = false;
                // Offset 0 means a first page, so earlier items are discarded and the optional id
                // -2 marker is placed first.
                if (mOffset == 0) {
                    refreshFlag = true;
                    mMediaList = new ArrayList<>();
                    if (mShowHeader) {
                        MediaData mediaData = new MediaData();
                        mediaData.id = -2;
                        mMediaList.add(mediaData);
                    }
                }
                mMediaList.addAll(mediaList.data);
                int fetchCount = mediaList.data.size();
                mOffset += fetchCount;
                // Example: with limit 10 and 4 items fetched, the offset goes from 0 to 4, an id
                // -1 marker is appended and paging stops. An empty page does the same.
                if (fetchCount < mLimit) {
                    Log.i("coin-media", mNewsKey + " fetched " + fetchCount + " data");
                    MediaData mediaData = new MediaData();
                    mediaData.id = -1;
                    mMediaList.add(mediaData);
                    mBottomFlag = true;
                }
                mNewsRecyclerAdapter.setEnabled(mEnabled);
                // The adapter gets a copy, so later appends to mMediaList do not reach it until
                // the next call.
                mNewsRecyclerAdapter.setMediaList(new ArrayList<>(mMediaList), refreshFlag);
                mLoading = false;
            }

            @Override
            public void onFailure(Throwable throwable, String throwText) {
                super.onFailure(throwable, throwText);
                if (generation != mRequestGeneration) {
                    return;
                }
                if (isRefreshing()) {
                    setRefreshing(false);
                }
                mLoading = false;
                Log.e("coin-media", throwable != null ? throwable.getMessage() : throwText);
            }
        });
    }

    /**
     * UTF-8 is a charset every Java runtime must support, so the catch path, which would return
     * the raw key, is not expected to run.
     */
    private String getNewsKey() {
        String result = mNewsKey;
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * Parses the JSON, then, for non-flash items, derives each title from text or translatedText
     * according to the NEWS_LANGUAGE setting.
     */
    private MediaList parseMediaResponse(String res, boolean newsFlash) {
        MediaList mediaList = JSONParser.parseMediaJSON(res);

        // 解析翻译字段
        if (!newsFlash && mediaList != null && mediaList.data != null) {
            try {
                CoinResource coinResource = CoinResource.getInstance();
                int newsLanguage = coinResource.getOthersSettingByKey("NEWS_LANGUAGE");
                for (MediaData item : mediaList.data) {
                    String rawText = item.text;
                    // A setting of 0 or an empty text falls back to translatedText; a missing
                    // value of both becomes an empty title.
                    if (newsLanguage == 0 || TextUtils.isEmpty(rawText)) {
                        rawText = item.translatedText;
                    }
                    item.title = TextUtils.isEmpty(rawText) ? "" : rawText;

                    // 如果不提取的话，就用第一行作为标题，后面的内容作为详情
                    if (newsLanguage == 2 && TextUtils.isEmpty(item.fullText)) {
                        int idx = item.title.indexOf("\n");
                        if (idx > 0) {
                            item.fullText = item.title.substring(idx + 1);
                            item.title = item.title.substring(0, idx);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return mediaList;
    }
}
