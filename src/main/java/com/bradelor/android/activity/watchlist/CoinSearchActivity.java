/*
 * Runs a coin search screen in which one SearchView drives two RecyclerViews: one for suggestions
 * and one for search results. Each text change goes through refreshSuggestByQuery. With empty text
 * it shows stored search history plus a row of hot keywords; otherwise it fetches server
 * suggestions. A submit goes through refreshCoinListByQuery, which records the query in history,
 * fetches matching coins and fills the result list. Both adapters read shared activity fields
 * (chiefly mDefaultFlag, mQueryHistories, mHotQueries, mSuggests and mCoinList), so those fields
 * are assigned before each notifyDataSetChanged. mSource carries which UI element started a search
 * into the analytics event logged when results arrive.
 */
package com.bradelor.android.activity.watchlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.activity.ExchangeActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.bradelor.android.utils.WatchlistPriceUtils;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import hotchemi.android.rate.AppRate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinSearchActivity extends BaseActivity {

    /**
     * One span instance, built in onCreate, that colors the currency-symbol prefix of prices with
     * the theme's secondary text color.
     */
    private ForegroundColorSpan mForegroundColorSpan;

    /**
     * Options shared by coin and exchange icon loads: disk cache, exact scaling, and RGB_565
     * bitmaps, which use two bytes per pixel.
     */
    private DisplayImageOptions mDisplayImageOptions;

    private LayoutInflater mInflater;

    private RecyclerView mSuggestRecyclerView;

    private RecyclerView mResultRecyclerView;

    private RelativeLayout mEmptyLayout;

    private SearchView mSearchView;

    private TextView mDeleteButton;

    /**
     * Exchange whose coins a search keeps. It starts from WatchlistResource and is replaced by the
     * intent's "exchange" extra when that extra is present.
     */
    private String mCurrentExchange;

    /**
     * Analytics label for how the pending search began. Click handlers set it to "search_history",
     * "suggestion" or "hot_search". If it is still empty when results arrive, "search_bar" is
     * logged, and it is reset after each logged result.
     */
    private String mSource;

    /**
     * When true, results from every exchange are kept; when false, only coins of mCurrentExchange
     * are kept.
     */
    private boolean mIsWatchlist;

    private List<String> mQueryHistories = new ArrayList<>();

    private List<String> mHotQueries = new ArrayList<>();

    /**
     * Whether hot queries exist. When true, history mode reserves position 0 of the suggest list
     * for the keyword-button row.
     */
    private boolean mHasSuggest;

    /**
     * Server suggestions: exchange entries are stored as JSON object text and query entries as
     * plain strings. They are shown only while mDefaultFlag is false.
     */
    private List<String> mSuggests = new ArrayList<>();

    /**
     * Current result rows. It is null before the first search, which ResultRecyclerAdapter counts
     * as zero rows.
     */
    private List<CoinData> mCoinList;

    /**
     * Chooses what the suggest list shows: true means hot keywords plus history, false means
     * mSuggests. Every text change resets it to true until a matching suggestion reply sets it
     * false.
     */
    private boolean mDefaultFlag;

    /**
     * False between onPause and onResume, so onResume can tell a return to this screen from the
     * first start.
     */
    private boolean mIsActive;

    private boolean mHasMultipleWatchlist;

    /**
     * Pixel bounds converted from 8 sp and 12 sp, used by the auto-resizing "added" label in
     * result rows.
     */
    private float mMinTextSize;

    private float mMaxTextSize;

    /**
     * Set for the duration of an add/remove click so a re-entrant tap returns at once.
     */
    private boolean mModifyFlag;

    /**
     * Watchlist that the add/remove button acts on; it is read once in onCreate.
     */
    private int mSelectedWatchlistId;

    private Handler mLoadHandler = new Handler();

    /**
     * Makes the progress layout and its indicator visible. showProgressBar posts it with a delay
     * and hideProgressBar cancels it.
     */
    private Runnable mProgressRunnable = ()->{
        View progressBarLayout = findViewById(R.id.progress_bar_layout);

        if(progressBarLayout != null) {
            progressBarLayout.setVisibility(View.VISIBLE);

            View indicator = progressBarLayout.findViewById(R.id.indicator);
            indicator.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected String getScreenName() {
        return "coinSearch";
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_watchlist_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUIBarUtils.hideActionBar(this);

        // initActionBar assigns mSearchView, which setSearchViewIconified, the stale-reply check
        // and every click handler dereference later.
        initActionBar();

        mInflater = LayoutInflater.from(this);

        mForegroundColorSpan = new ForegroundColorSpan(
                ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_secondary));

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mEmptyLayout = findViewById(R.id.empty_layout);

        // setupListView loads history and hot queries and attaches both adapters before
        // mDefaultFlag is set below.
        setupListView();

        mCurrentExchange = WatchlistResource.getInstance().getCurrentExchange();

        mSelectedWatchlistId = WatchlistResource.getInstance().getSelectedWatchlistId();

        List<HashMap<String, Object>> watchlists = WatchlistResource.getInstance().getWatchlists(getBaseContext());
        // With more than one watchlist, each result row also shows how many watchlists hold the
        // coin.
        if(watchlists != null && watchlists.size() > 1) {
            mHasMultipleWatchlist = true;
        }

        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // getString with a default keeps the stored exchange when the extra is absent.
                mCurrentExchange = bundle.getString("exchange", mCurrentExchange);
            }
        }

        // Computed after the intent override so it reflects the exchange actually searched.
        mIsWatchlist = WatchlistResource.getInstance().isWatchlist(mCurrentExchange);

        mSource = "";

        // Starts in history mode. The adapters were attached while this flag still held its
        // default false, so the notify below makes the suggest list redraw with history and hot
        // keywords.
        mDefaultFlag = true;

        if (mSuggestRecyclerView != null && mSuggestRecyclerView.getAdapter() != null) {
            mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
        }

        mIsActive = true;
    }

    private void setupListView() {
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                8, getResources().getDisplayMetrics());
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                12, getResources().getDisplayMetrics());

        // History and hot queries come from CoinResource. refreshSuggestByQuery reloads both
        // whenever the search text becomes empty.
        mQueryHistories = CoinResource.getInstance().getQueryHistories();
        mHotQueries = CoinResource.getInstance().getHotQueries();
        // A null or empty hot-query list both mean no keyword row.
        mHasSuggest = mHotQueries != null && mHotQueries.size() > 0;

        mSuggestRecyclerView = findViewById(R.id.suggest_recycler_view);
        mResultRecyclerView = findViewById(R.id.result_recycler_view);

        mSuggestRecyclerView.setNestedScrollingEnabled(false);
        mResultRecyclerView.setNestedScrollingEnabled(false);

        mSuggestRecyclerView.setAdapter(new SuggestRecyclerAdapter());
        mResultRecyclerView.setAdapter(new ResultRecyclerAdapter());

        mSuggestRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mResultRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        mDeleteButton = findViewById(R.id.delete_all);

        refreshDeleteButton();
    }

    /**
     * Shows the delete-all button only while history exists. Its listener passes an empty string
     * to removeQuery and takes whatever list CoinResource returns as the new history. The hidden
     * button gets a no-op listener.
     */
    private void refreshDeleteButton() {
        if (mQueryHistories != null && mQueryHistories.size() > 0) {
            mDeleteButton.setVisibility(View.VISIBLE);
            mDeleteButton.setOnClickListener(v->
                    removeQuery(""));
        } else {
            mDeleteButton.setVisibility(View.GONE);
            mDeleteButton.setOnClickListener(v->{});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The result list is redrawn only on a return from pause. Each visible row then re-runs
        // modifyAddedMessage and shows watchlist membership changed while this screen was paused.
        if (!mIsActive && mResultRecyclerView != null && mResultRecyclerView.getAdapter() != null) {
            mResultRecyclerView.getAdapter().notifyDataSetChanged();
        }

        mIsActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsActive = false;
    }

    private void initActionBar() {
        View actionBar = findViewById(R.id.actionbar_search);

        if(actionBar != null) {
            TextView title = new TextView(getBaseContext());
            title.setGravity(Gravity.CENTER_VERTICAL);

            mSearchView = actionBar.findViewById(R.id.search_view);

            // Integer.MAX_VALUE removes the SearchView's own width cap so it can fill the bar.
            mSearchView.setMaxWidth(Integer.MAX_VALUE);

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Empty submits are ignored. A non-empty submit keeps the field expanded and
                    // runs the coin search. Returning false leaves SearchView's default submit
                    // handling in place.
                    if (!TextUtils.isEmpty(query)) {
                        setSearchViewIconified();
                        refreshCoinListByQuery(query);
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Every change, including clearing the field, switches to the suggest list
                    // through refreshSuggestByQuery.
                    refreshSuggestByQuery(query);

                    return false;
                }
            });

            // Expands the field right away so typing can start on entry.
            setSearchViewIconified();

            actionBar.setOnClickListener((clicked) -> setSearchViewIconified());

            // Closing the search view finishes the whole screen.
            mSearchView.setOnCloseListener(() -> {
                onBackPressed();
                return false;
            });

            try {
                int hintColor = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_secondary);

                // The platform SearchView's child views are looked up by resource name.
                // getIdentifier returns 0 for an unknown name, hence each > 0 check. Any exception
                // leaves the default styling.
                int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
                int textId = getResources().getIdentifier("android:id/search_src_text", null, null);
                int plateId = getResources().getIdentifier("android:id/search_plate", null, null);
                int iconId = getResources().getIdentifier("android:id/search_button", null, null);

                // Set close button
                if(closeButtonId > 0) {
                    ImageView closeView = mSearchView.findViewById(closeButtonId);

                    if(closeView != null) {
                        closeView.setImageResource(R.drawable.icon_setup_delete);
                        closeView.setColorFilter(hintColor);
                    }
                }

                // Set search text view
                if(textId > 0) {
                    TextView searchTextView = mSearchView.findViewById(textId);

                    if(searchTextView != null) {
                        searchTextView.setTextColor(hintColor);
                        searchTextView.setHintTextColor(hintColor);
                        searchTextView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                // Set search text background
                if(plateId > 0) {
                    View searchPlateView = mSearchView.findViewById(plateId);

                    if(searchPlateView != null) {
                        searchPlateView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                // Set search icon
                if(iconId > 0) {
                    ImageView searchView = mSearchView.findViewById(iconId);
                    if(searchView != null) {
                        searchView.setImageResource(R.drawable.icon_setup_search_hint);
                    }
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Expands the view when it is collapsed and leaves an expanded view unchanged.
     */
    private void setSearchViewIconified() {
        if (mSearchView.isIconified()) {
            mSearchView.setIconified(false);
        }
    }

    private void refreshCoinListByQuery(String query) {
        final String finalQuery = query;

        // History is updated before the request, so it records the query even if the request
        // fails.
        addQuery(query);

        // Switches to result mode: suggestions and the delete button are hidden, and the result
        // list is shown.
        mSuggestRecyclerView.setVisibility(View.GONE);
        mDeleteButton.setVisibility(View.GONE);
        mResultRecyclerView.setVisibility(View.VISIBLE);

        String url;

        // The query is URL-encoded as UTF-8. The raw-text fallback only runs if UTF-8 is reported
        // unsupported, and every Java platform is required to support it.
        try {
            url = "/api/coin-search?q=" + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url = "/api/coin-search?q=" + query;
        }

        FirebaseUtils.getInstance().logSearchEvent(query);

        // Replaces the previous results' list before the request, so a failure or an unusable
        // reply leaves an empty result list.
        mCoinList = new ArrayList<>();

        mEmptyLayout.setVisibility(View.GONE);
        // The indicator appears only if the reply takes longer than 500 ms.
        showProgressBar();

        APIClient.signatureRequest(url, null, new APIClientResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // Rows are built only when "success" is true and "data" is present. Otherwise
                    // mCoinList stays empty and the empty view stays hidden.
                    boolean success = data.optBoolean("success", false);
                    if (success && data.has("data")) {
                        JSONArray products = data.getJSONArray("data");
                        List<CoinData> coinList = new ArrayList<>();

                        for (int i = 0, size = products.length(); i < size; i++) {
                            JSONObject coinData = products.getJSONObject(i);

                            CoinData coinMeta = new CoinData(coinData.getString("id"));
                            // The exchange test reads the exchangeName that the CoinData
                            // constructor derived from the id, before calcCoinMeta runs. With
                            // mIsWatchlist false and current exchange "abc", a coin named "ABC" is
                            // kept and any other exchange's coin is skipped.
                            if (mIsWatchlist || mCurrentExchange.equalsIgnoreCase(coinMeta.exchangeName)) {
                                coinMeta.calcCoinMeta(coinData);

                                coinList.add(coinMeta);

                                // calcCoinDetail gets a one-entry map holding just this coin's
                                // JSON, keyed by its productCode.
                                HashMap<String, JSONObject> cache = new HashMap<>();
                                cache.put(coinMeta.productCode, coinData);

                                // The coin is already in coinList, so a failure here leaves it
                                // listed without the extra detail.
                                try {
                                    CoinResource.getInstance().calcCoinDetail(coinMeta, cache);
                                } catch (Exception e) {
                                    // Do nothing
                                }
                            }
                        }

                        // Row text such as prices and volume is computed for all kept coins in one
                        // call.
                        WatchlistPriceUtils.calcCoinRowDetail(getApplicationContext(), coinList);

                        mDefaultFlag = true;
                        mCoinList = coinList;
                        // The empty view follows the size of the filtered coinList, not the
                        // unfiltered server count.
                        mEmptyLayout.setVisibility(coinList.size() == 0 ? View.VISIBLE : View.GONE);

                        if(TextUtils.isEmpty(mSource)) {
                            mSource = "search_bar";
                        }

                        // Logs the query captured when the request was made, together with the
                        // origin label, then clears the label for the next search.
                        FirebaseUtils.getInstance().logSearchResultsEvent(finalQuery, mSource);

                        mSource = "";
                    }
                } catch (JSONException e) {
                    // Do nothing
                }

                // The list is redrawn whether or not parsing succeeded.
                if (mResultRecyclerView != null && mResultRecyclerView.getAdapter() != null) {
                    mResultRecyclerView.getAdapter().notifyDataSetChanged();
                }

                hideProgressBar();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);

                // On failure the list redraws with the empty mCoinList set before the request.
                if (mResultRecyclerView != null && mResultRecyclerView.getAdapter() != null) {
                    mResultRecyclerView.getAdapter().notifyDataSetChanged();
                }

                hideProgressBar();
            }
        });
    }

    private void refreshSuggestByQuery(String query) {
        // Any text change returns the suggest list to history mode first. A suggestion reply flips
        // it back to false only if it still matches the field text.
        mDefaultFlag = true;

        mResultRecyclerView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mSuggestRecyclerView.setVisibility(View.VISIBLE);

        mDeleteButton.setVisibility(View.GONE);
        mDeleteButton.setOnClickListener(v->{});

        // Empty text reloads history and hot queries from CoinResource instead of asking the
        // server.
        if (TextUtils.isEmpty(query)) {
            mQueryHistories = CoinResource.getInstance().getQueryHistories();
            refreshDeleteButton();

            mHotQueries = CoinResource.getInstance().getHotQueries();
            mHasSuggest = mHotQueries != null && mHotQueries.size() > 0;

            if (mSuggestRecyclerView != null && mSuggestRecyclerView.getAdapter() != null) {
                mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
            }
        } else {
            String url;

            try {
                url = "/api/coin-suggest?q=" + URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                url = "/api/coin-suggest?q=" + query;
            }

            APIClient.signatureRequest(url, null, new APIClientResponseHandler(){

                @Override
                public void onSuccess(int statusCode, String response) {
                    try {
                        JSONObject data = new JSONObject(response);
                        boolean success = data.optBoolean("success", false);
                        if (success && data.has("data")) {
                            JSONObject suggests = data.getJSONObject("data");

                            List<String> suggestList = new ArrayList<>();

                            // Exchanges
                            if (suggests.has("exchanges")) {
                                JSONArray items = suggests.getJSONArray("exchanges");

                                for (int i = 0, size = items.length(); i < size; i++) {
                                    // Exchange items are kept as JSON text so onBindViewHolder can
                                    // parse them back. Query items are plain strings; for example
                                    // "btc" fails that parse and lands in its plain-query branch.
                                    String item = items.getJSONObject(i).toString();
                                    suggestList.add(item);
                                }
                            }

                            // Queries
                            if (suggests.has("queries")) {
                                JSONArray items = suggests.getJSONArray("queries");
                                for (int i = 0, size = items.length(); i < size; i++) {
                                    String item = items.getString(i);
                                    suggestList.add(item);
                                }
                            }

                            // A reply for text no longer in the field is dropped.
                            if (!query.contentEquals(mSearchView.getQuery())) {
                                return;
                            }

                            // Refresh suggests
                            mDefaultFlag = false;
                            mSuggests = suggestList;

                            if (mSuggestRecyclerView != null && mSuggestRecyclerView.getAdapter() != null) {
                                mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // Do nothing
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    super.onFailure(e, response);

                    // A failed request falls back to the history view by rerunning this method
                    // with empty text. The text in the field is not changed.
                    refreshSuggestByQuery("");
                }
            });
        }
    }

    private void removeQuery(String query) {
        // The history list returned by CoinResource replaces the local copy. The delete button and
        // suggest list are then refreshed from it.
        mQueryHistories = CoinResource.getInstance().removeQuery(query);

        refreshDeleteButton();

        if (mSuggestRecyclerView != null && mSuggestRecyclerView.getAdapter() != null) {
            mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void addQuery(String query) {
        // Same flow as removeQuery: the list returned by CoinResource becomes the history, then
        // the delete button and suggest list follow it.
        mQueryHistories = CoinResource.getInstance().addQuery(query);

        refreshDeleteButton();

        if (mSuggestRecyclerView != null && mSuggestRecyclerView.getAdapter() != null) {
            mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen and plays the same animation resource for both the enter and exit
        // transition.
        this.finish();
        overridePendingTransition(R.anim.present, R.anim.present);
    }

    /**
     * Serves two modes chosen by mDefaultFlag. History mode has an optional hot-keyword row
     * followed by history rows; suggestion mode lists mSuggests. All rows use one view type and
     * layout, and onBindViewHolder shows or hides sub-layouts.
     */
    class SuggestRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class SuggestViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout keywordsLayout;
            RelativeLayout suggestLayout;
            public ImageView icon;
            public TextView title;
            public ImageView delete;

            SuggestViewHolder(View itemView) {
                super(itemView);

                keywordsLayout = itemView.findViewById(R.id.keywords_layout);
                suggestLayout = itemView.findViewById(R.id.suggest_layout);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                delete = itemView.findViewById(R.id.delete);
            }
        }

        @Override
        public int getItemCount() {
            if (mDefaultFlag) {
                // With three history entries and hot queries present this returns 4: one keyword
                // row plus three history rows. Without hot queries it returns 3.
                return (mQueryHistories != null ? mQueryHistories.size() : 0) + (mHasSuggest ? 1 : 0);
            } else {
                return mSuggests != null ? mSuggests.size() : 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View coinView = mInflater.inflate(R.layout.item_search_suggest, viewGroup, false);

            return new SuggestViewHolder(coinView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final SuggestViewHolder suggestViewHolder = (SuggestViewHolder) holder;

            // In history mode with hot queries, position 0 yields the mHotQueries list itself, not
            // a String. The instanceof test below uses that to pick the keyword-row branch.
            final Object item = getItem(position);

            // A recycled holder may still carry keyword buttons from an earlier hot row, so they
            // are stripped before every bind.
            removeKeywordButtons(suggestViewHolder.keywordsLayout);

            int hintColor = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_primary);

            if (!mDefaultFlag) {
                // Clear keywords
                suggestViewHolder.keywordsLayout.setVisibility(View.GONE);
                ((TextView)suggestViewHolder.keywordsLayout.findViewById(R.id.keywords_title)).setText("");

                suggestViewHolder.suggestLayout.setVisibility(View.VISIBLE);
                suggestViewHolder.delete.setVisibility(View.GONE);

                String query = (String) item;

                try {
                    // For an exchange suggestion, both the shown text and the code passed on click
                    // come from "title", while the icon is looked up by "name".
                    JSONObject data = new JSONObject(query);

                    setSuggestTitle(suggestViewHolder.title, data.getString("title"),
                            data.getString("title"));

                    String icon = CoinResource.getInstance().getExchangeIconUrl(data.getString("name"));

                    // Without an icon URL a tinted generic search icon is shown. Otherwise the old
                    // bitmap and tint are cleared before the async load, so a recycled row does
                    // not keep the previous icon.
                    if (TextUtils.isEmpty(icon)) {
                        suggestViewHolder.icon.setImageResource(R.drawable.icon_setup_search);
                        suggestViewHolder.icon.setColorFilter(hintColor);
                    } else {
                        suggestViewHolder.icon.setImageBitmap(null);
                        suggestViewHolder.icon.setColorFilter(null);

                        ImageLoader.getInstance().displayImage(icon, suggestViewHolder.icon, mDisplayImageOptions);
                    }
                } catch (Exception e) {
                    // A plain query string is not JSON. It gets a null code, so tapping it submits
                    // it as a search.
                    setSuggestTitle(suggestViewHolder.title, query, null);

                    suggestViewHolder.icon.setImageResource(R.drawable.icon_setup_search);
                    suggestViewHolder.icon.setColorFilter(hintColor);
                }
            } else {
                if (item instanceof String) {
                    // The history header goes on the first history row: position 0 without a
                    // keyword row, position 1 with one.
                    boolean showTitle = (position == 0 && !mHasSuggest) ||
                            (position == 1 && mHasSuggest);

                    String query = (String) item;

                    if(showTitle) {
                        suggestViewHolder.keywordsLayout.setVisibility(View.VISIBLE);
                        ((TextView)suggestViewHolder.keywordsLayout.findViewById(R.id.keywords_title)).setText(R.string.coinjinja_search_history);
                    } else {
                        // Clear keywords
                        suggestViewHolder.keywordsLayout.setVisibility(View.GONE);
                        ((TextView)suggestViewHolder.keywordsLayout.findViewById(R.id.keywords_title)).setText("");
                    }

                    suggestViewHolder.suggestLayout.setVisibility(View.VISIBLE);
                    suggestViewHolder.delete.setVisibility(View.VISIBLE);

                    suggestViewHolder.icon.setImageResource(R.drawable.icon_setup_history);
                    suggestViewHolder.icon.setColorFilter(hintColor);

                    suggestViewHolder.delete.setImageResource(R.drawable.icon_setup_delete);
                    suggestViewHolder.delete.setColorFilter(hintColor);

                    setSuggestTitle(suggestViewHolder.title, query, null);

                    // The listener captures this row's query, so delete removes exactly that
                    // history entry.
                    suggestViewHolder.delete.setOnClickListener((v) ->
                            removeQuery(query));
                } else {
                    // Keyword row: the popular-search header is shown, the regular suggestion
                    // layout is hidden, and the buttons are laid out below the header.
                    suggestViewHolder.keywordsLayout.setVisibility(View.VISIBLE);
                    ((TextView) suggestViewHolder.keywordsLayout.findViewById(R.id.keywords_title))
                            .setText(R.string.coinjinja_search_popular_search);

                    suggestViewHolder.suggestLayout.setVisibility(View.GONE);

                    calcKeywordsButton(suggestViewHolder.keywordsLayout);
                }
            }
        }

        /**
         * With an empty code, setQuery with submit true triggers onQueryTextSubmit and runs a coin
         * search for the text. With a code, ExchangeActivity opens with the code as its "exchange"
         * extra.
         */
        private void setSuggestTitle(TextView title, String text, String code) {
            title.setText(text);

            title.setOnClickListener((v) -> {
                if (TextUtils.isEmpty(code)) {
                    // mDefaultFlag is read at click time, not bind time, to choose between the
                    // history and suggestion labels.
                    mSource = mDefaultFlag ? "search_history" : "suggestion";
                    mSearchView.setQuery(text, true);
                } else {
                    FirebaseUtils.getInstance().logEvent(
                            "exchange_open_from_search", "exchange_code", code);

                    Intent intent = new Intent(CoinSearchActivity.this, ExchangeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("exchange", code);
                    startActivity(intent);
                }
            });
        }

        private Object getItem(int position) {
            if (mDefaultFlag) {
                if (mHasSuggest) {
                    // Example with hot queries and history [a, b]: position 0 gives mHotQueries,
                    // position 1 gives "a" and position 2 gives "b".
                    return position == 0 ? mHotQueries : mQueryHistories.get(position - 1);
                } else {
                    return mQueryHistories.get(position);
                }
            } else {
                return mSuggests.get(position);
            }
        }

        private void removeKeywordButtons(RelativeLayout keywordsLayout) {
            // Iterates backward so removing a child does not shift the indexes still to be
            // visited.
            for (int i = keywordsLayout.getChildCount() - 1; i >= 0; i--) {
                if ("hot_keyword".equals(keywordsLayout.getChildAt(i).getTag())) {
                    keywordsLayout.removeViewAt(i);
                }
            }
        }

        /**
         * Lays the hot keywords out left to right in rows inside the relative layout, using top
         * and left margins below the header. Example at scaledDensity 2 and 1080 px width: padding
         * 16, available width 1080 - 64 = 1016, button height 60.
         */
        private void calcKeywordsButton(RelativeLayout keywordsLayout) {
            Context context = getBaseContext();

            Paint paint = new Paint();
            paint.setTypeface(Typeface.DEFAULT);

            TextView title = keywordsLayout.findViewById(R.id.keywords_title);

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int padding = Math.round(8 * metrics.scaledDensity);
            int availableWidth = metrics.widthPixels - 4 * padding;
            int targetWidth = 0;

            int height = Math.round(30 * metrics.scaledDensity);

            int hintColor = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_primary);
            int colorOnText = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_on_color);

            int keywordIndex = 0;

            int rowCount = 0;

            int offset = 0;

            for (String keyword : mHotQueries) {
                TextView keywordButton = new TextView(context);
                keywordButton.setTag("hot_keyword");
                keywordButton.setText(keyword);
                keywordButton.setTypeface(Typeface.DEFAULT);
                keywordButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                // The first three keywords get their own backgrounds and on-color text; the rest
                // share one background and the primary text color.
                if (keywordIndex == 0) {
                    keywordButton.setBackground(getResources().getDrawable(R.drawable.bg_keywords_0,
                            getTheme()));
                    keywordButton.setTextColor(colorOnText);
                } else if (keywordIndex == 1) {
                    keywordButton.setBackground(getResources().getDrawable(R.drawable.bg_keywords_1,
                            getTheme()));
                    keywordButton.setTextColor(colorOnText);
                } else if (keywordIndex == 2) {
                    keywordButton.setBackground(getResources().getDrawable(R.drawable.bg_keywords_2,
                            getTheme()));
                    keywordButton.setTextColor(colorOnText);
                } else {
                    keywordButton.setBackground(getResources().getDrawable(R.drawable.bg_keywords, getTheme()));
                    keywordButton.setTextColor(hintColor);
                }

                keywordIndex++;

                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                layoutParams.addRule(RelativeLayout.BELOW, title.getId());

                // Measured text width plus 10% plus side padding. A 100 px text gives 110 + 32 =
                // 142 px.
                targetWidth = calcTextViewBounds(keywordButton, paint).width() * 11 / 10 + 2 * padding;
                // A keyword that does not fit in the rest of the row starts a new row at offset 0.
                // Reaching a fifth wrap stops the loop, so at most five rows (0 to 4) are drawn. A
                // keyword wider than a whole row is still placed alone on its new row.
                if (targetWidth > availableWidth - offset) {
                    rowCount += 1;
                    offset = 0;

                    if (rowCount >= 5) {
                        break;
                    }
                }

                // Row 0 sits 2 * padding below the header, and each further row adds height + 2 *
                // padding. With the example numbers, row 1 is at 92 + 32 = 124 px.
                layoutParams.topMargin = (height + 2 * padding) * rowCount + 2 * padding;
                layoutParams.bottomMargin = 2 * padding;
                layoutParams.leftMargin = offset;

                keywordButton.setPadding(padding, 0, padding, 0);
                keywordButton.setGravity(Gravity.CENTER);

                keywordsLayout.addView(keywordButton, layoutParams);

                keywordButton.setOnClickListener((clicked) -> {
                    mSource = "hot_search";
                    mSearchView.setQuery(keyword, true);
                });

                // The next button starts after this one plus one padding gap: 142 + 16 = 158 px in
                // the example.
                offset += targetWidth + padding;
            }
        }

        /**
         * Measures the text's ink bounds with a Paint set to the TextView's pixel text size. The
         * caller adds a margin on top of this width.
         */
        private Rect calcTextViewBounds(TextView textView, Paint paint) {
            Rect bounds = new Rect();
            paint.setTextSize(textView.getTextSize());
            String text = textView.getText().toString();
            paint.getTextBounds(text, 0, text.length(), bounds);

            return bounds;
        }
    }

    /**
     * Binds each CoinData of mCoinList to a row showing icon, exchange, symbol, prices and a
     * watchlist toggle.
     */
    class ResultRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class ResultViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView exchange;
            public TextView title;
            public TextView currency;
            public TextView subtitle;
            public TextView price;
            public TextView priceCurrency;
            public TextView addedCount;
            public RelativeLayout addedLayout;
            public AutoResizeTextView added;

            ResultViewHolder(View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.coin_icon);
                exchange = itemView.findViewById(R.id.exchange);
                title = itemView.findViewById(R.id.title);
                currency = itemView.findViewById(R.id.currency);
                subtitle = itemView.findViewById(R.id.subtitle);
                price = itemView.findViewById(R.id.coin_price);
                priceCurrency = itemView.findViewById(R.id.coin_price_curr);
                addedCount = itemView.findViewById(R.id.added_count);
                addedLayout = itemView.findViewById(R.id.added_layout);
                added = itemView.findViewById(R.id.added_message);

                // The auto-resizing label may be absent from the layout, so its size bounds are
                // set only when it exists.
                if(added != null) {
                    added.setMinTextSize(mMinTextSize);
                    added.setTextSize(mMaxTextSize);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mCoinList == null ? 0 : mCoinList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View coinView = mInflater.inflate(R.layout.item_search_result, viewGroup, false);

            return new ResultViewHolder(coinView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ResultViewHolder resultViewHolder = (ResultViewHolder) holder;

            int priceFormat = CoinResource.getInstance().getOthersSettingByKey("PREFER_CONVERTED_CURRENCY");
            // A stored setting of 1 means the converted price is preferred as the main price.
            boolean isConverted = (priceFormat == 1);

            final CoinData coinData = getItem(position);

            // Clear image
            resultViewHolder.icon.setImageResource(android.R.color.transparent);

            ImageLoader.getInstance().displayImage(coinData.coinIcon,
                    resultViewHolder.icon, mDisplayImageOptions);

            resultViewHolder.subtitle.setText(coinData.volumeText);

            resultViewHolder.exchange.setText(coinData.exchangeName);

            resultViewHolder.title.setText(TextUtils.isEmpty(coinData.coinSymbol) ?
                    coinData.symbolCode : coinData.coinSymbol);

            resultViewHolder.currency.setText(
                    TextUtils.isEmpty(coinData.currency) ? "" : "/" + coinData.currency);

            // The main and secondary prices swap only when conversion is preferred and a positive
            // converted value exists. With convertPriceValue 0, the native price stays main even
            // when conversion is preferred.
            String displayPrice = isConverted && coinData.convertPriceValue > 0 ?
                    coinData.convertPrice : coinData.price;

            String displayConvertPrice = isConverted && coinData.convertPriceValue > 0 ?
                    coinData.price : coinData.convertPrice;

            // The secondary price is hidden when the coin is quoted in the user's setting
            // currency, or when no positive converted value exists.
            if ((coinData.currency != null &&
                 coinData.currency.equals(CoinResource.getInstance().getSettingCurrency())) ||
                coinData.convertPriceValue <= 0) {
                resultViewHolder.priceCurrency.setText("");
                resultViewHolder.priceCurrency.setVisibility(View.GONE);
            } else {
                resultViewHolder.priceCurrency.setText(calcPriceSpannable(
                        displayConvertPrice, coinData.currency, coinData.currencyLength, false));
                resultViewHolder.priceCurrency.setVisibility(View.VISIBLE);
            }

            if(TextUtils.isEmpty(displayPrice)) {
                resultViewHolder.price.setText("");
            }  else {
                resultViewHolder.price.setText(calcPriceSpannable(
                        displayPrice, coinData.currency, coinData.currencyLength,true));
            }

            modifyAddedMessage(
                    coinData.productCode, resultViewHolder.added, resultViewHolder.addedCount);

            // Opens the product detail for this coin together with every product code in the
            // current results.
            resultViewHolder.itemView.setOnClickListener((v) -> {
                FirebaseUtils.getInstance().logEvent("product_detail_open",
                        "source_view", "search_result");

                ReactNativeUtils.showProductDetail(
                        CoinSearchActivity.this, coinData.productCode, getProductCodes());
            });

            resultViewHolder.addedLayout.setOnClickListener(view -> {
                // mModifyFlag is set and cleared within this same handler, so it only blocks a tap
                // that re-enters while the toggle is running.
                if (mModifyFlag) {
                    return;
                }

                mModifyFlag = true;

                String productCode = coinData.productCode;

                List<Integer> watchlistIds = WatchlistResource.getInstance().addedWatchlistIds(productCode);

                Bundle bundle = new Bundle();
                bundle.putString("source_view", "search_result");
                bundle.putString("product_code", productCode);

                // Membership in the selected watchlist decides the action: present means remove
                // and log an unwatch event, absent means add and log a watch event.
                if(watchlistIds != null && watchlistIds.contains(mSelectedWatchlistId)) {
                    WatchlistResource.getInstance().removeLocalCoinData(mSelectedWatchlistId, productCode);

                    FirebaseUtils.getInstance().logEvent("product_unwatch", bundle);
                } else {
                    WatchlistResource.getInstance().addLocalCoinData(mSelectedWatchlistId, productCode);

                    FirebaseUtils.getInstance().logEvent("product_watch", bundle);

                    // The rating dialog is considered only after an add, and only if the package
                    // check passes. Its exceptions are ignored so the toggle still completes.
                    if (CoinResource.getInstance().isPackageExists("com.android.vending")) {
                        try {
                            AppRate.showRateDialogIfMeetsConditions(CoinSearchActivity.this);
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }

                // The row's label and count are redrawn from the updated membership.
                modifyAddedMessage(coinData.productCode, resultViewHolder.added, resultViewHolder.addedCount);

                mModifyFlag = false;
            });
        }

        private ArrayList<String> getProductCodes() {
            // Collects every result's product code in list order; an empty or null result list
            // gives an empty list.
            ArrayList<String> productCodes = new ArrayList<>();

            if (mCoinList != null && mCoinList.size() > 0) {
                for(CoinData coinData: mCoinList) {
                    productCodes.add(coinData.productCode);
                }
            }

            return productCodes;
        }

        /**
         * Builds the main or secondary price text. With a one-character currency symbol and price
         * "1.23", the text becomes symbol + "1.23" and only index 0 is styled. When adjustLevel is
         * true, the symbol is drawn at 60% size in the secondary color.
         */
        private Spannable calcPriceSpannable(String price, String currency, int currencyLength, boolean adjustLevel) {
            Spannable priceSpannable = new SpannableString("");

            if (!TextUtils.isEmpty(price)) {
                // A price starting with "≈" is used as-is, and the styled prefix length is the
                // caller's currencyLength.
                if (price.startsWith("≈")) {
                    priceSpannable = new SpannableString(price);
                } else {
                    String currencySymbol = "";

                    if (!TextUtils.isEmpty(currency)) {
                        currencySymbol = CoinResource.getInstance().getCurrencySymbol(currency);
                    }

                    // On this path the passed-in currencyLength is replaced by the actual symbol
                    // length, so styling matches the prefix just added. An empty currency gives
                    // length 0 and nothing is styled.
                    currencyLength = currencySymbol.length();

                    priceSpannable = new SpannableString(currencySymbol + price);
                }

                if (adjustLevel) {
                    priceSpannable.setSpan(mForegroundColorSpan, 0, currencyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceSpannable.setSpan(new RelativeSizeSpan(0.6f), 0, currencyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return priceSpannable;
        }

        /**
         * Shows red "added" styling when the coin is in the selected watchlist and green "add"
         * styling otherwise. With several watchlists it also shows how many of them hold the coin.
         */
        private void modifyAddedMessage(
                String productCode, AutoResizeTextView addedMessage, TextView addedCount) {
            List<Integer> watchlistIds = WatchlistResource.getInstance().addedWatchlistIds(productCode);

            if(watchlistIds != null && watchlistIds.contains(mSelectedWatchlistId)) {
                addedMessage.setText(getString(R.string.coinjinja_symbol_added));
                addedMessage.setTextColor(ResourcesUtils.getColorByTheme(
                        getTheme(), R.attr.coin_jinja_red));
                addedMessage.setBackground(getDrawable(R.drawable.bg_result_added_red));
            } else {
                addedMessage.setText(getString(R.string.coinjinja_symbol_add));
                addedMessage.setTextColor(ResourcesUtils.getColorByTheme(
                        getTheme(), R.attr.coin_jinja_green));
                addedMessage.setBackground(getDrawable(R.drawable.bg_result_added_green));
            }

            if(mHasMultipleWatchlist) {
                addedCount.setVisibility(View.VISIBLE);

                // For example, a coin held in two watchlists shows a count of 2. A count of 0
                // hides the label even though it was made visible just above.
                int count = watchlistIds == null ? 0 : watchlistIds.size();

                if(count == 0) {
                    addedCount.setVisibility(View.GONE);
                } else {
                    addedCount.setText(getString(R.string.coinjinja_watchlist_added_count_message, count));
                }
            } else {
                addedCount.setVisibility(View.GONE);
            }
        }

        private CoinData getItem(int position) {
            // Assumes mCoinList is non-null; it only runs for positions below getItemCount, which
            // is 0 while the list is null.
            return mCoinList.get(position);
        }
    }

    private void showProgressBar() {
        // Delays the indicator by 500 ms, so replies faster than that never show it.
        mLoadHandler.postDelayed(mProgressRunnable, 500);
    }

    private void hideProgressBar() {
        // Cancels a still-pending show first, so a late runnable cannot reveal the indicator after
        // the data has arrived.
        mLoadHandler.removeCallbacks(mProgressRunnable);

        View progressBarLayout = findViewById(R.id.progress_bar_layout);

        if(progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);

            View indicator = progressBarLayout.findViewById(R.id.indicator);
            indicator.setVisibility(View.GONE);
        }
    }
}
