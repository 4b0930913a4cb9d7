/*
 * Runs a coin search screen with two stacked lists that are shown one at a time. The suggestion
 * list shows saved query history plus one row of popular-query chips while the box is empty, and
 * server suggestions while the user types. Submitting a query, whether typed or tapped, hides that
 * list and fills the result list from the coin-search endpoint. Each result row can toggle the
 * coin in the selected watchlist. The adapters read the activity's fields directly, so any field
 * change must be followed by a notifyDataSetChanged on the matching adapter.
 */
package com.bradelor.android.activity.watchlist;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.react.activity.RNCoinDetailActivity;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.CMAnalytics;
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

/**
 * Layout comes from layoutResourceId; onCreateOptionsMenu must have run before mSearchView is used
 * by the query listeners, chip clicks and the suggestion staleness check.
 */
public class SearchActivity extends BaseActivity {
    private RecyclerView mSuggestRecyclerView;
    private RecyclerView mResultRecyclerView;

    private TextView mDeleteButton;
    /**
     * Result rows for the last submitted query; null until the first search, then replaced with an
     * empty list while a request is in flight.
     */
    private List<CoinData> mCoinList;

    /**
     * Saved queries as returned by CoinResource; each add or remove replaces this reference with
     * the list that call returns.
     */
    private List<String> mQueryHistories = new ArrayList<String>();
    private List<String> mHotQueries = new ArrayList<String>();
    private List<String> mSuggests = new ArrayList<String>();

    /**
     * True when popular queries exist, which reserves position 0 of the suggestion list for the
     * chip row.
     */
    private boolean mHasSuggest;
    /**
     * Set once in onCreate; when false, the per-row count of watchlists holding a coin is never
     * shown.
     */
    private boolean mHasMultipleWatchlist;
    /**
     * Cleared in onPause and set again in onResume, so the result list is redrawn only when coming
     * back from another screen, not on first start.
     */
    private boolean mIsActive;
    /**
     * Selects what the suggestion adapter shows: true means history plus the optional popular row,
     * false means mSuggests from the server.
     */
    private boolean mDefaultFlag;
    /**
     * When true, search results from every exchange are kept; when false, only those whose
     * exchange name matches mCurrentExchange.
     */
    private boolean mIsWatchlist;
    private String mCurrentExchange;
    private int mSelectedWatchlistId;
    /**
     * Raised and lowered inside a single click handler on the main thread around a watchlist
     * toggle.
     */
    private boolean mModifyFlag;

    /**
     * Bounds in pixels for the auto-resizing added label, converted from 8sp and 12sp in
     * setupListView.
     */
    private float mMinTextSize;
    private float mMaxTextSize;

    private DisplayImageOptions mDisplayImageOptions;
    /**
     * One gray span instance shared by every main-price Spannable to color the currency prefix.
     */
    private ForegroundColorSpan mForegroundColorSpan;

    private SearchView mSearchView;
    private LayoutInflater mInflater;
    /**
     * Delays the spinner: showProgressBar posts this runnable after 500 ms and hideProgressBar
     * cancels it, so a response that arrives sooner never shows the spinner at all.
     */
    private Handler mLoadHandler = new Handler();
    private Runnable mProgressRunnable = () -> {
        View processBar = findViewById(R.id.progress_bar_layout);
        if (processBar != null) {
            processBar.setVisibility(View.VISIBLE);
            processBar.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
        }
    };
    /**
     * setupListView installs both adapters while mDefaultFlag is still false and mSuggests is
     * empty, so the suggestion list starts with zero rows; setting the flag and notifying at the
     * end then switches it to history mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInflater = LayoutInflater.from(getApplicationContext());
        mForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), (R.color.coin_jinja_limit_gray)));

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        setupListView();

        // Exchange and watchlist id come from WatchlistResource first; an "exchange" extra on the
        // launching intent overrides the exchange before mIsWatchlist is derived from it.
        mCurrentExchange = WatchlistResource.getInstance().getCurrentExchange();
        mSelectedWatchlistId = WatchlistResource.getInstance().getSelectedWatchlistId();
        List<HashMap<String, Object>> watchlists = WatchlistResource.getInstance().getWatchlists(getApplicationContext());
        // A null list or a single watchlist both count as not multiple.
        mHasMultipleWatchlist = (watchlists != null && watchlists.size() > 1);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                mCurrentExchange = extra.getString("exchange", mCurrentExchange);
            }
        }
        mIsWatchlist = WatchlistResource.getInstance().isWatchlist(mCurrentExchange);

        mDefaultFlag = true;
        mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
        mIsActive = true;
    }

    /**
     * Reads history and popular queries before the adapters exist, so the first layout pass
     * already has data to count.
     */
    private void setupListView() {

        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8.0f, getResources().getDisplayMetrics());
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, getResources().getDisplayMetrics());

        mQueryHistories = CoinResource.getInstance().getQueryHistories();
        mHotQueries = CoinResource.getInstance().getHotQueries();
        mHasSuggest = (mHotQueries != null && mHotQueries.size() > 0);

        mSuggestRecyclerView = (RecyclerView) findViewById(R.id.suggest_recycler_view);
        mResultRecyclerView = (RecyclerView) findViewById(R.id.result_recycler_view);

        mSuggestRecyclerView.setNestedScrollingEnabled(false);
        mResultRecyclerView.setNestedScrollingEnabled(false);

        // specify an adapter
        mSuggestRecyclerView.setAdapter(new SuggestRecyclerAdapter());
        mResultRecyclerView.setAdapter(new ResultRecyclerAdapter());

        mSuggestRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mResultRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mDeleteButton = (TextView) findViewById(R.id.delete_all);
        // Must run after mQueryHistories is loaded above, since visibility depends on whether
        // history is non-empty.
        refreshDeleteButton();
    }

    /**
     * Shows the button and wires it only when history is non-empty; otherwise it hides the button
     * and installs an empty listener so a stale handler cannot fire.
     */
    private void refreshDeleteButton() {
        if (mQueryHistories != null && mQueryHistories.size() > 0) {
            mDeleteButton.setVisibility(View.VISIBLE);
            mDeleteButton.setOnClickListener(view -> {
                // Passes an empty string to removeQuery; what CoinResource does with it decides
                // which entries go.
                SearchActivity.this.removeQuery("");
            });
        }
        else {
            mDeleteButton.setVisibility(View.GONE);
            mDeleteButton.setOnClickListener(view -> { });
        }
    }

    /**
     * Rebinds result rows on return so the add/added labels and counts are read again from
     * WatchlistResource.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (! mIsActive) {
            if (mResultRecyclerView != null && mResultRecyclerView.getAdapter() != null) {
                mResultRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        mIsActive = true;
    }
    @Override
    protected void onPause() {

        super.onPause();
        mIsActive = false;
    }

    /**
     * Builds the action bar search box, wires typing to suggestions and submit to full search,
     * expands it immediately, and replaces the framework close and search icons when their ids
     * resolve.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.setActionBarMargin();
        getMenuInflater().inflate(R.menu.actionbar_search, menu);
        MenuItem titleItem = menu.findItem(R.id.action_title);
        if (titleItem != null) {
            View actionBarView = titleItem.getActionView();
            actionBarView.setTag(titleItem);
            TextView titleTextView = new TextView(getBaseContext());
            titleTextView.setGravity(Gravity.CENTER_VERTICAL);

            mSearchView = (SearchView) actionBarView.findViewById(R.id.search_view);
            // Removes the default width cap so the search box can fill the action bar.
            mSearchView.setMaxWidth(Integer.MAX_VALUE);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Blank submits are ignored; returning false leaves SearchView's own submit
                    // handling in place.
                    if (!TextUtils.isEmpty(query)) {
                        setSearchViewIconified();
                        refreshCoinListByQuery(query);
                    }
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Runs on every edit, including clearing the box, which routes to the
                    // empty-query branch and brings back the history view.
                    refreshSuggestByQuery(newText);
                    return false;
                }
            });

            // Expands the search box as soon as the menu is built so the user can type without
            // tapping first.
            setSearchViewIconified();

            //binding click event to actionBarView
            actionBarView.setOnClickListener(view -> setSearchViewIconified());
            // Closing the search box leaves the screen.
            mSearchView.setOnCloseListener(() -> {
                SearchActivity.this.onBackPressed();
                return false;
            });

            try {
                // getIdentifier returns 0 when a name does not resolve, which the checks below
                // rely on; any failure while swapping icons is ignored and the default icons stay.
                int searchCloseId = getResources().getIdentifier("android:id/search_close_btn", null, null);
                int searchButtonId = getResources().getIdentifier("android:id/search_button", null, null);

                if (searchCloseId > 0)
                {
                    ImageView searchClose = (ImageView) mSearchView.findViewById(searchCloseId);
                    searchClose.setImageResource(R.drawable.icon_setup_delete);
                }
                if (searchButtonId > 0)
                {
                    ImageView searchButton = (ImageView) mSearchView.findViewById(searchButtonId);
                    searchButton.setImageResource(R.drawable.icon_setup_search_hint);
                }
            }
            catch (Exception e)
            {
            }
        }

        return true;
    }
    /**
     * Only expands; an already expanded view is left unchanged so typed text is kept.
     */
    private void setSearchViewIconified()
    {
        if (mSearchView.isIconified())
        {
            mSearchView.setIconified(false);
        }
    }

    /**
     * Records the query in history, switches to the result list, clears old results at once, and
     * requests the coin-search endpoint; the response replaces mCoinList.
     */
    private void refreshCoinListByQuery(final String query) {

        addQuery(query);

        mSuggestRecyclerView.setVisibility(View.GONE);
        mDeleteButton.setVisibility(View.GONE);
        mResultRecyclerView.setVisibility(View.VISIBLE);

        String url = "/api/coin-search";

        try {
            // The query is URL-encoded as UTF-8; the raw text is used only if that encoding is
            // reported unsupported.
            url += "?q=" + URLEncoder.encode(query, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            url += "?q=" + query;
        }

        //Send log_search event
        CMAnalytics.getInstance().logSearchEvent(this, query);

        // Clearing and notifying before the request makes rows from the previous search disappear
        // while the new one loads.
        mCoinList = new ArrayList<CoinData>();
        mResultRecyclerView.getAdapter().notifyDataSetChanged();
        showProgressBar();
        //request result
        APIClientResponseHandler responseHandler = new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String res) {
                try {
                    JSONObject result = new JSONObject(res);
                    // A missing or false "success" flag, or a missing "data" key, leaves mCoinList
                    // as the empty list set before the request.
                    if (result.optBoolean("success", false))
                    {
                        if (result.has("data")) {
                            JSONArray data = result.getJSONArray("data");
                            List<CoinData> coinDataList = new ArrayList<>();
                            int length = data.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject json = data.getJSONObject(i);
                                // getString throws JSONException when "id" is absent, which
                                // abandons the whole batch, not just this entry.
                                CoinData coinData = new CoinData(json.getString("id"));
                                // Example: with mIsWatchlist false and mCurrentExchange "X", an
                                // entry whose exchange name is "x" is kept because the comparison
                                // ignores case, while any other exchange is dropped.
                                if (mIsWatchlist || mCurrentExchange.equalsIgnoreCase(coinData.exchangeName)) {

                                    coinData.calcCoinMeta(json);

                                    // The coin is added before detail calculation, so it still
                                    // appears even if calcCoinDetail throws below.
                                    coinDataList.add(coinData);

                                    // calcCoinDetail receives a one-entry map keyed by this coin's
                                    // product code, with the entry's own JSON as its price data.
                                    HashMap<String, JSONObject> coinPrices = new HashMap<>();
                                    coinPrices.put(coinData.productCode, json);
                                    try {
                                        CoinResource.getInstance().calcCoinDetail(coinData, coinPrices);
                                    } catch (Exception e) {
                                        Log.i("coin-search", String.valueOf(e.getMessage()));
                                    }
                                }
                            }
                            // Row-level fields are computed once for the whole kept list, before
                            // it is published to the adapter.
                            WatchlistPriceUtils.calcCoinRowDetail(getApplicationContext(), coinDataList);

                            mDefaultFlag = true;
                            mCoinList = coinDataList;

                            //Send log_search_result events
                            String searchResult = query + "(" + length + " results)";
                            CMAnalytics.getInstance().logSearchResultsEvent(SearchActivity.this, searchResult);
                        }
                    }
                } catch (JSONException e) {
                    //nop
                }
                // Runs on every success path, including parse errors, so the list always reflects
                // mCoinList once the response is handled.
                if (mResultRecyclerView != null && mResultRecyclerView.getAdapter() != null) {
                    mResultRecyclerView.getAdapter().notifyDataSetChanged();
                }
                hideProgressBar();
            }

            @Override
            public void onFailure(Throwable throwable, String res) {
                super.onFailure(throwable, res);
                Log.e("coin-search-suggest", throwable != null ? throwable.getMessage() : res);
                if (mResultRecyclerView != null && mResultRecyclerView.getAdapter() != null) {
                    mResultRecyclerView.getAdapter().notifyDataSetChanged();
                }
                hideProgressBar();
            }
        };
        APIClient.signatureRequest(url, null, responseHandler);
    }
    /**
     * Resets to history mode and shows the suggestion list; an empty query reloads history and
     * popular queries from CoinResource, while a non-empty one requests suggestions and switches
     * to suggestion mode only if the response still matches the box text.
     */
    private void refreshSuggestByQuery(String query) {
        mDefaultFlag = true;

        mResultRecyclerView.setVisibility(View.GONE);
        mSuggestRecyclerView.setVisibility(View.VISIBLE);

        // The delete button is hidden during typing; the empty-query branch may show it again
        // through refreshDeleteButton.
        mDeleteButton.setVisibility(View.GONE);
        mDeleteButton.setOnClickListener(view -> { });

        if (TextUtils.isEmpty(query)) {
            mQueryHistories = CoinResource.getInstance().getQueryHistories();
            refreshDeleteButton();
            mHotQueries = CoinResource.getInstance().getHotQueries();
            mHasSuggest = (mHotQueries != null && mHotQueries.size() > 0);
            mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
        }
        else {
            String url = "/api/coin-suggest";

            try {
                url += "?q=" + URLEncoder.encode(query, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                url += "?q=" + query;
            }
            APIClientResponseHandler responseHandler = new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String res) {
                    try {
                        JSONObject suggest = new JSONObject(res);
                        if (suggest.optBoolean("success", false)) {
                            if (suggest.has("data")) {
                                // Exchange suggestions are stored as their JSON text and query
                                // suggestions as plain strings in one list; onBindViewHolder tells
                                // them apart by trying to parse each entry as a JSON object.
                                JSONObject data = suggest.getJSONObject("data");
                                List<String> suggests = new ArrayList<String>();
                                if (data.has("exchanges")) {
                                    JSONArray exchanges = data.getJSONArray("exchanges");
                                    int length = exchanges.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject json = exchanges.getJSONObject(i);
                                        suggests.add(json.toString());
                                    }
                                }
                                if (data.has("queries")) {
                                    JSONArray queries = data.getJSONArray("queries");
                                    int length = queries.length();
                                    for (int i = 0; i < length; i++) {
                                        suggests.add(queries.getString(i));
                                    }
                                }
                                // Drops the response when the box text has changed since the
                                // request, so a slow reply for an earlier keystroke cannot
                                // overwrite newer suggestions.
                                if (!query.contentEquals(mSearchView.getQuery())) {
                                    return;
                                }
                                // Only now does the adapter leave history mode; until a matching
                                // response arrives, the history set at the top of this method
                                // stays on screen.
                                mDefaultFlag = false;
                                mSuggests = suggests;
                                mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        //nop
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String res) {
                    super.onFailure(throwable, res);
                    // On failure the screen falls back to history and popular queries, as if the
                    // box were empty.
                    refreshSuggestByQuery("");
                    Log.e("coin-search-suggest", throwable != null ? throwable.getMessage() : res);
                }
            };
            APIClient.signatureRequest(url, null, responseHandler);
        }
    }

    /**
     * CoinResource returns the updated history, which replaces the local reference before the
     * button and list are refreshed.
     */
    private void removeQuery(String query) {
        mQueryHistories = CoinResource.getInstance().removeQuery(query);
        refreshDeleteButton();
        mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
    }
    /**
     * Called for each submitted query, so history updates even when the search request later
     * fails.
     */
    private void addQuery(String query) {
        mQueryHistories = CoinResource.getInstance().addQuery(query);
        refreshDeleteButton();
        mSuggestRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_watchlist_search;
    }

    /**
     * Finishes the activity and uses the same animation resource for both sides of the transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.present, R.anim.present);
    }

    private void showProgressBar() {
        mLoadHandler.postDelayed(mProgressRunnable, 500);
    }
    /**
     * Removes a spinner still pending from showProgressBar, then hides the layout in case the
     * delay had already passed.
     */
    private void hideProgressBar() {
        mLoadHandler.removeCallbacks(mProgressRunnable);
        View processBar = findViewById(R.id.progress_bar_layout);
        if (processBar != null) {
            processBar.setVisibility(View.GONE);
            processBar.findViewById(R.id.indicator).setVisibility(View.GONE);
        }
    }
    /**
     * Drives the suggestion list in one of two modes chosen by mDefaultFlag; all data lives in the
     * activity's fields.
     */
    class SuggestRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Example in history mode: 3 saved queries plus popular queries give 4 rows, the
            // popular chip row at position 0 and the queries at positions 1 to 3; without popular
            // queries the count is 3.
            int count = 0;

            if (mDefaultFlag) {
                int queryCount = mQueryHistories == null ? 0 : mQueryHistories.size();
                int suggestCount = mHasSuggest ? 1 : 0;
                count = queryCount + suggestCount;
            } else {
                if (mSuggests != null) {
                    count = mSuggests.size();
                }
            }
            return count;
        }

        class SuggestViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout keywordsLayout;
            RelativeLayout suggestLayout;
            public ImageView icon;
            public TextView title;
            public View delete;

            SuggestViewHolder(View itemView) {
                super(itemView);

                keywordsLayout = (RelativeLayout) itemView.findViewById(R.id.keywords_layout);
                suggestLayout = (RelativeLayout) itemView.findViewById(R.id.suggest_layout);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.title);
                delete = itemView.findViewById(R.id.delete);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = mInflater.inflate(R.layout.item_search_suggest, viewGroup, false);
            return new SuggestViewHolder(view);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SuggestViewHolder holder = (SuggestViewHolder) viewHolder;

            Object query = getItem(position);
            if (mDefaultFlag) {
                if (query instanceof String) {
                    // Because && binds before ||, this reads as (position 0 with no popular row)
                    // or (position 1 with a popular row), which marks the first history entry to
                    // carry the section header.
                    boolean firstFLag = position == 0 && !mHasSuggest || (position == 1 && mHasSuggest);
                    String q = (String) query;
                    if (firstFLag) {
                        holder.keywordsLayout.setVisibility(View.VISIBLE);
                        TextView keywordsTitle = (TextView) holder.keywordsLayout.findViewById(R.id.keywords_title);
                        keywordsTitle.setText(R.string.coinjinja_search_history);
                    } else {
                        // A recycled holder may have shown a header before, so the header is
                        // hidden and its text cleared explicitly.
                        holder.keywordsLayout.setVisibility(View.GONE);
                        TextView keywordsTitle = (TextView) holder.keywordsLayout.findViewById(R.id.keywords_title);
                        keywordsTitle.setText("");
                    }
                    holder.suggestLayout.setVisibility(View.VISIBLE);
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.icon_setup_history);
                    holder.delete.setBackgroundResource(R.drawable.icon_setup_delete);
                    setSuggestTitle(holder.title, q);
                    // Binding click event to delete
                    holder.delete.setOnClickListener(view -> {
                        SearchActivity.this.removeQuery(q);
                    });
                } else {
                    holder.keywordsLayout.setVisibility(View.VISIBLE);
                    TextView keywordsTitle = (TextView) holder.keywordsLayout.findViewById(R.id.keywords_title);
                    keywordsTitle.setText(R.string.coinjinja_search_popular_search);
                    holder.suggestLayout.setVisibility(View.GONE);
                    calcKeywordsButton(holder.keywordsLayout);
                }
            } else {
                // Suggestion mode: no header and no delete control, since server suggestions
                // cannot be removed.
                holder.keywordsLayout.setVisibility(View.GONE);
                TextView keywordsTitle = (TextView) holder.keywordsLayout.findViewById(R.id.keywords_title);
                keywordsTitle.setText("");
                holder.suggestLayout.setVisibility(View.VISIBLE);
                holder.delete.setVisibility(View.GONE);
                String q = (String) query;
                try {
                    // Exchange entries carry "title" and "name"; a plain query string fails to
                    // parse, and the catch shows it as-is with the generic search icon.
                    JSONObject json = new JSONObject(q);
                    setSuggestTitle(holder.title, json.getString("title"));
                    String exchangeIconUrl = CoinResource.getInstance().getExchangeIconUrl(json.getString("name"));
                    if (TextUtils.isEmpty(exchangeIconUrl)) {
                        holder.icon.setImageResource(R.drawable.icon_setup_search);
                    } else {
                        // Clears the previous bitmap so a recycled row does not show another
                        // exchange's icon while the new one loads.
                        holder.icon.setImageBitmap(null);
                        ImageLoader.getInstance().displayImage(exchangeIconUrl, holder.icon, mDisplayImageOptions);
                    }
                } catch (Exception e) {
                    setSuggestTitle(holder.title, q);
                    holder.icon.setImageResource(R.drawable.icon_setup_search);
                }
            }
        }

        /**
         * Tapping the title puts its text in the search box and submits it, which reaches
         * onQueryTextSubmit and runs a full search.
         */
        private void setSuggestTitle(TextView textView, String title) {

            textView.setText(title);
            // Binding click event to textView
            textView.setOnClickListener(view -> {
                mSearchView.setQuery(title, true);
            });
        }

        /**
         * Returns the mHotQueries list itself at position 0 when a popular row exists, and
         * otherwise a String shifted by one; callers must check the type.
         */
        private Object getItem(int position) {
            if (mDefaultFlag) {
                return mHasSuggest ?
                        (position == 0 ? mHotQueries : mQueryHistories.get(position - 1)) :
                        mQueryHistories.get(position);
            } else {
                return mSuggests.get(position);
            }
        }
        /**
         * Lays out popular-query chips inside the header layout, flowing left to right below the
         * title and wrapping to a new row when a chip would overflow the screen width less the
         * side margins.
         */
        private void calcKeywordsButton(RelativeLayout keywordsLayout) {
            Context context = getApplicationContext();

            Paint paint = new Paint();
            paint.setTypeface(Typeface.DEFAULT);
            TextView title = (TextView)keywordsLayout.findViewById(R.id.keywords_title);
            // Removes chips from an earlier bind first, since the holder is recycled; walking
            // backwards keeps the indexes of unvisited children valid while removing.
            for (int i = keywordsLayout.getChildCount() - 1; i >= 0; i--) {
                if ("hot_query_chip".equals(keywordsLayout.getChildAt(i).getTag())) {
                    keywordsLayout.removeViewAt(i);
                }
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example at scaledDensity 2 on a 1080 px wide screen: padding 24, paddingBottom 8,
            // margin 32, so maxWidth is 1080 - 64 = 1016.
            int padding = Math.round(12 * dm.scaledDensity);
            int paddingBottom = Math.round(4 * dm.scaledDensity);
            int margin = Math.round(16 * dm.scaledDensity);
            int maxWidth = dm.widthPixels - margin * 2;
            int marginLeft = 0;
            int row = 0;
            int minHeight = 0;
            for (String keywords : mHotQueries) {
                TextView textView = new TextView(context);
                textView.setTag("hot_query_chip");
                textView.setText(keywords);
                textView.setTypeface(Typeface.DEFAULT);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setAlpha(0.8f);
                textView.setTextColor(ContextCompat.getColor(context, ((R.color.coin_jinja_text_gray))));

                textView.setBackgroundResource(R.drawable.bg_keywords);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, title.getId());

                Rect bounds = calcTextViewBounds(textView, paint);
                // Example: text bounds 200 px wide give 200 * 11 / 10 + 2 * 24 = 268 px; integer
                // division truncates before the padding is added.
                int width = bounds.width() * 11 /10 + padding * 2;
                // Row height is taken only from chips on the first row, as the tallest text bounds
                // plus vertical padding, and reused for every row's offset.
                if (minHeight < bounds.height() + paddingBottom * 2 && row == 0)  {
                    minHeight = bounds.height() + paddingBottom * 2;
                }
                // wrap to the next row, showing at most five rows
                if (width > maxWidth - marginLeft) {
                    marginLeft = 0;
                    row++;
                    if (row >= 5) {
                        break;
                    }
                }
                // Each row sits one margin plus one row height below the previous one, with an
                // extra margin above the first row; example with margin 32 and minHeight 40: row 0
                // at 32, row 1 at 104.
                params.topMargin = row * (margin + minHeight) + margin;
                params.leftMargin = marginLeft;
                textView.setPadding(padding, paddingBottom, padding, paddingBottom);
                textView.setGravity(Gravity.CENTER);
                keywordsLayout.addView(textView, params);
                textView.setOnClickListener(v -> mSearchView.setQuery(keywords, true));
                // The next chip starts after this chip's width plus one margin gap.
                marginLeft += width + margin;
            }
        }
        /**
         * Measures the glyph bounds of the view's current text with the given paint set to the
         * view's pixel text size.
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
     * Lists search results from mCoinList; each row shows price, exchange and volume, opens a
     * detail screen on tap, and toggles membership in the selected watchlist through its added
     * label.
     */
    class ResultRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class ResultViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView exchange;
            TextView title;
            TextView currency;
            TextView subtitle;
            TextView price;
            TextView priceCurrency;
            TextView addedCount;
            RelativeLayout addedLayout;
            AutoResizeTextView added;

            ResultViewHolder(View view) {
                super(view);
                icon = (ImageView) view.findViewById(R.id.coin_icon);
                exchange = (TextView) view.findViewById(R.id.exchange);
                title = (TextView) view.findViewById(R.id.title);
                currency = (TextView) view.findViewById(R.id.currency);
                subtitle = (TextView) view.findViewById(R.id.subtitle);
                price = (TextView) view.findViewById(R.id.coin_price);
                priceCurrency = (TextView) view.findViewById(R.id.coin_price_curr);
                addedCount = (TextView) view.findViewById(R.id.added_count);
                addedLayout = (RelativeLayout) view.findViewById(R.id.added_layout);
                added = (AutoResizeTextView) view.findViewById(R.id.added_message);
                // The label size range is set once per holder, from the pixel sizes computed in
                // setupListView.
                if (added != null) {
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
            View view = mInflater.inflate(R.layout.item_search_result, viewGroup, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

            // The preference is read on every bind, so changing it takes effect on the next
            // redraw.
            boolean useCurrencyPrice = CoinResource.getInstance().getOthersSettingByKey("PREFER_CONVERTED_CURRENCY").intValue() == 1;
            final ResultViewHolder holder = (ResultViewHolder) viewHolder;

            final CoinData coinData = getItem(i);

            // Resets the icon before the async load so a recycled row does not show another coin's
            // icon.
            holder.icon.setImageResource(android.R.color.transparent);
            ImageLoader.getInstance().displayImage(coinData.coinIcon, holder.icon, mDisplayImageOptions);
            holder.subtitle.setText(coinData.volumeText);
            holder.exchange.setText(coinData.exchangeName);

            holder.title.setText(!TextUtils.isEmpty(coinData.coinSymbol) ? coinData.coinSymbol : coinData.symbolCode);

            holder.currency.setText(TextUtils.isEmpty(coinData.currency) ? "" : "/" + coinData.currency);

            // With the converted-currency preference on and a positive converted value, the
            // converted price is the main one and the native price the secondary; otherwise the
            // two swap roles.
            String mainPrice = useCurrencyPrice && coinData.convertPriceValue > 0 ? coinData.convertPrice : coinData.price;
            String subPrice = useCurrencyPrice && coinData.convertPriceValue > 0 ? coinData.price: coinData.convertPrice;

            // The secondary price is hidden when the coin's currency equals the setting currency
            // or when no positive converted value exists.
            if ((coinData.currency != null && coinData.currency.equals(CoinResource.getInstance().getSettingCurrency())) || coinData.convertPriceValue <= 0) {
                holder.priceCurrency.setText("");
                holder.priceCurrency.setVisibility(View.GONE);
            }
            else {
                holder.priceCurrency.setText(calcPriceSpannable(subPrice, coinData.currency, coinData.currencyLength, false));
                holder.priceCurrency.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(mainPrice)) {
                holder.price.setText("");
            }
            else {
                holder.price.setText(calcPriceSpannable(mainPrice, coinData.currency, coinData.currencyLength, true));
            }
            // Sets the label and count from WatchlistResource's current state for this coin.
            modifyAddedMessage(coinData.productCode, holder.added, holder.addedCount);

            holder.itemView.setOnClickListener(view -> {
                // Opens the detail screen for this coin, passing only its product code.
                Intent rnIntent = new Intent(getApplicationContext(), RNCoinDetailActivity.class);
                rnIntent.putExtra("productCode", coinData.productCode);
                rnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(rnIntent, ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.push, R.anim.push_out).toBundle());
            });

            // toggle the coin in the selected watchlist
            holder.addedLayout.setOnClickListener(view -> {
                if (! mModifyFlag) {
                    mModifyFlag = true;
                    String productCode = coinData.productCode;
                    List<Integer> addedWatchlistIds = WatchlistResource.getInstance().addedWatchlistIds(productCode);
                    if (addedWatchlistIds != null && addedWatchlistIds.contains(mSelectedWatchlistId)) {
                        WatchlistResource.getInstance().removeLocalCoinData(mSelectedWatchlistId, productCode);
                    } else {
                        WatchlistResource.getInstance().addLocalCoinData(mSelectedWatchlistId, productCode);
                        if ("JPN".equalsIgnoreCase("JPN") && CoinResource.getInstance().isPackageExists("com.android.vending")) {
                            try {
                                AppRate.showRateDialogIfMeetsConditions(SearchActivity.this);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Only this row is refreshed after the toggle; other rows keep their labels
                    // until the next rebind.
                    modifyAddedMessage(coinData.productCode, holder.added, holder.addedCount);
                    mModifyFlag = false;
                }
            });
        }
        /**
         * Prefixes the currency symbol to the price; for the main price the first currencyLength
         * characters are grayed and shrunk to 60%; example: a one-character symbol and "1.23" give
         * a five-character string styled at index 0 only.
         */
        private Spannable calcPriceSpannable(String price, String currency, int currencyLength, boolean forMainPrice) {

            Spannable spannable =  new SpannableString("");
            if (! TextUtils.isEmpty(price)) {
                // A price starting with "≈" is shown as given, and the styled prefix length stays
                // the currencyLength passed in.
                if (price.startsWith("≈")) {
                    spannable = new SpannableString(price);
                }
                else {
                    String symbol = TextUtils.isEmpty(currency) ? "" : CoinResource.getInstance().getCurrencySymbol(currency);
                    // Outside the "≈" case the prefix length becomes the looked-up symbol's
                    // length, and an empty currency gives an empty prefix.
                    currencyLength = symbol.length();
                    spannable = new SpannableString(symbol + price);
                }

                if (forMainPrice) {
                    spannable.setSpan(mForegroundColorSpan, 0, currencyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new RelativeSizeSpan(0.6f), 0, currencyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spannable;
        }
        /**
         * The label shows the red added state when the selected watchlist holds the coin, and the
         * green add state otherwise.
         */
        private void modifyAddedMessage(String productCode, AutoResizeTextView addedMessage, TextView addedCount){
            List<Integer> addedWatchlistIds = WatchlistResource.getInstance().addedWatchlistIds(productCode);
            if (addedWatchlistIds != null && addedWatchlistIds.contains(mSelectedWatchlistId)) {
                addedMessage.setText(getApplicationContext().getString(R.string.coinjinja_symbol_added));
                addedMessage.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_red));
                addedMessage.setBackground(getApplicationContext().getDrawable(R.drawable.bg_result_added_red));
            } else {
                addedMessage.setText(getApplicationContext().getString(R.string.coinjinja_symbol_add));

                addedMessage.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_green));
                addedMessage.setBackground(getApplicationContext().getDrawable(R.drawable.bg_result_added_green));
            }
            // Example: with several watchlists and the coin in 2 of them, the count label shows
            // the message formatted with 2; at 0 it is hidden.
            if (mHasMultipleWatchlist) {
                addedCount.setVisibility(View.VISIBLE);
                int count = addedWatchlistIds == null ? 0 : addedWatchlistIds.size();
                if (count == 0) {
                    addedCount.setVisibility(View.GONE);
                } else {
                    addedCount.setText(getString(R.string.coinjinja_watchlist_added_count_message, count));
                }
            } else {
                addedCount.setVisibility(View.GONE);
            }
        }
        /**
         * Assumes position is within mCoinList, as RecyclerView only asks for positions below
         * getItemCount.
         */
        private CoinData getItem(int position) {
            return mCoinList.get(position);
        }
    }
}
