/*
 * A RelativeLayout that shows one watchlist or market tab as either a RecyclerView of coin rows,
 * an empty-state layout or a React Native root view. initExchangeQuote binds the view to an
 * exchange, quote and tab position. setWatchlistData then filters the incoming coins for that
 * binding and picks which child is visible. fetchPrices posts the shown product codes to the
 * coin-prices endpoint, and an AsyncTask merges the reply into the list before the adapter is
 * refreshed. The mShouldRefreshPrice flag lets a new request go out only after the last one ends
 * or 10 seconds pass, and every adapter update is skipped while a row is moving or the list is
 * being dragged.
 */
package com.bradelor.android.view;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.activity.watchlist.CoinSearchActivity;
import com.bradelor.android.activity.watchlist.WatchlistEditActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.ChartImageManager;
import com.bradelor.android.react.utils.RNUserSource;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.URLRouter;
import com.bradelor.android.widget.NpaLinearLayoutManager;
import com.bradelor.android.widget.WatchlistRecyclerAdapter;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.views.scroll.ReactScrollView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchlistRecyclerView extends RelativeLayout {

    private RecyclerView mRecyclerView;
    private RelativeLayout mEmptyLayout;
    private WatchlistRecyclerListener mWatchlistRecyclerListener;

    /**
     * The list on screen. initExchangeQuote, setWatchlistData, onCoinListCleared and fetchPrices
     * on watchlist tabs replace it rather than change it, and setCoinListToAdapter hands it to the
     * adapter.
     */
    private List<CoinData> mCoinList = new ArrayList<>();
    private WatchlistRecyclerAdapter mWatchlistRecyclerAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private ReactRootView mReactRootView;

    /**
     * Posts run on the thread that built the view. It also carries the price timeout and the
     * chart-image delay below.
     */
    private Handler mDelayHandler = new Handler();
    /**
     * Re-enables price requests when no reply has arrived 10 seconds after fetchPrices sent one.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mShouldRefreshPrice = true;
        }
    };

    private String mExchange;
    private String mQuote;
    private String mTitle;
    private boolean mCompareList;
    /**
     * Starts false, so fetchPrices sends nothing until setWatchlistData, the timeout or
     * refreshPriceFlag sets it.
     */
    private boolean mShouldRefreshPrice;
    /**
     * Makes sure startReactApplication runs at most once for this view. reactJsReady also checks
     * it.
     */
    private boolean mReactLoaded;
    /**
     * Set from outside through setDragging. While true, fetchPrices and both adapter updates
     * return early.
     */
    private boolean mDragging;
    /**
     * Guards against double taps. Each launcher sets it and clears it after 2000 ms, and
     * setWatchlistData also clears it.
     */
    private boolean mClicked;
    /**
     * Tab index. It stays -1 until initExchangeQuote, so setWatchlistData accepts data for any tab
     * until then.
     */
    private int mPosition;
    private final String LOG_TAG = "coin-prices";

    public WatchlistRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mReactLoaded = false;
        // The React root is looked up by tag inside react_layout, so that layout must contain a
        // view tagged react_root_view.
        mReactRootView = findViewById(R.id.react_layout).findViewWithTag("react_root_view");
        mEmptyLayout = findViewById(R.id.watchlist_empty_layout);
        mRecyclerView = findViewById(R.id.watchlist_recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setVerticalScrollBarEnabled(false);
        mRecyclerView.setVerticalFadingEdgeEnabled(false);
        mLinearLayoutManager = new NpaLinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // When the DISPLAY_COIN_VOLUME setting equals 2, each attached row restarts a 720
                // ms timer. Chart images are therefore fetched once, after rows stop attaching,
                // instead of once per row during a scroll.
                if (CoinResource.getInstance().getOthersSettingByKey("DISPLAY_COIN_VOLUME") == 2) {
                    mDelayHandler.removeCallbacks(mScrollFinishedRunnable);
                    mDelayHandler.postDelayed(mScrollFinishedRunnable, 720);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // do nothing...
            }
        });
        mWatchlistRecyclerAdapter = new WatchlistRecyclerAdapter(getContext(), mCoinList);
        // Must come before setAdapter, because RecyclerView refuses to change stable ids once the
        // adapter has observers.
        mWatchlistRecyclerAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mWatchlistRecyclerAdapter);
        // No item animator, so each notifyDataSetChanged from a price refresh redraws rows without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        mWatchlistRecyclerAdapter.setWatchlistEventListener(new WatchlistRecyclerAdapter.WatchlistEventListener() {
            @Override
            public void onItemClick(CoinData coinData) {
                if (mWatchlistRecyclerListener != null) {
                    // Passes the tab position, not the row position, together with the tapped
                    // coin.
                    mWatchlistRecyclerListener.onItemClicked(mPosition, coinData);
                }
            }

            @Override
            public void onAlertClick(CoinData coinData) {
                // Any exception from the router is swallowed, and the list stays as it was.
                try {
                    URLRouter.getInstance().showMarketAlertSetting(coinData.productCode, false);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onEditClick() {
                if (mClicked) return;
                mClicked = true;

                Context context = getContext();
                Intent intent = new Intent(context, WatchlistEditActivity.class);
                intent.putExtra("title", mTitle);
                // NEW_TASK is required because the view's context may not be an Activity, and
                // starting an activity from a non-Activity context needs it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = ActivityOptions.makeCustomAnimation(context,
                        R.anim.push, R.anim.push_out).toBundle();
                context.startActivity(intent, bundle);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mClicked = false;
                    }
                }, 2000);
            }

            @Override
            public void onCoinListCleared() {
                // Reloads the list from WatchlistResource. Visibility changes only for a watchlist
                // tab whose list is now empty; in every other case the views stay as they are.
                mCoinList = WatchlistResource.getInstance().getCoinList();
                if (WatchlistResource.getInstance().isWatchlist(mExchange)
                        && mCoinList.size() == 0) {
                    mEmptyLayout.setVisibility(VISIBLE);
                    mRecyclerView.setVisibility(GONE);
                    if (mWatchlistRecyclerListener != null) {
                        mWatchlistRecyclerListener.onItemCleared();
                    }
                }
            }
        });

        mWatchlistRecyclerAdapter.setMovingFlag(false);
        mWatchlistRecyclerAdapter.addItemTouchHelper(mRecyclerView);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                mRecyclerView.getContext(), DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                // For the last adapter row on a watchlist tab the offset rect is emptied, so no
                // divider space follows it. With 5 items, only position 4 gets an empty rect.
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.Adapter adapter = parent.getAdapter();

                boolean isWatchlist = WatchlistResource.getInstance().isWatchlist(mExchange);
                if (position == adapter.getItemCount() - 1 && isWatchlist) {
                    outRect.setEmpty();
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        };
        mRecyclerView.addItemDecoration(itemDecoration);

        // The default divider is replaced only when the resource resolves to a drawable.
        Drawable divider = getContext().getDrawable(R.drawable.alert_setup_divider);
        if (divider != null) {
            itemDecoration.setDrawable(divider);
        }
        // Empty exchange and position -1 make the stale-data guard in setWatchlistData inactive
        // until initExchangeQuote binds the view.
        mExchange = "";
        mQuote = "";
        mPosition = -1;

        // Opens coin search from the empty state, with the same 2000 ms double-tap guard as the
        // edit action.
        mEmptyLayout.findViewById(R.id.empty_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClicked) return;
                mClicked = true;

                Context context = getContext();
                Intent intent = new Intent(context, CoinSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = ActivityOptions.makeCustomAnimation(context,
                        R.anim.present, R.anim.present).toBundle();
                context.startActivity(intent, bundle);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mClicked = false;
                    }
                }, 2000);
            }
        });
    }

    /**
     * The null check allows calls before onFinishInflate has built the adapter.
     */
    void hideAllEditLayout() {
        if (mWatchlistRecyclerAdapter != null) {
            mWatchlistRecyclerAdapter.hideAllEditLayout(mRecyclerView);
        }
    }

    void setWatchlistRecyclerListener(WatchlistRecyclerListener listener) {
        mWatchlistRecyclerListener = listener;
    }

    void setDragging(boolean dragging) {
        mDragging = dragging;
    }

    /**
     * Position 0 keeps the quote only as the title and clears mQuote, so setWatchlistData will not
     * filter. Position 2 with "BTC" sets both fields to "BTC", while position 0 with "BTC" leaves
     * mQuote empty. The list is emptied and pushed to the adapter so rows from the previous
     * binding disappear.
     */
    void initExchangeQuote(int position, String exchange, String quote, boolean compareList) {
        mExchange = exchange != null ? exchange : "";
        mPosition = position;
        mTitle = quote != null ? quote : "";
        mQuote = position == 0 ? "" : mTitle;
        mCompareList = compareList;
        mCoinList = new ArrayList<>();
        mDragging = false;
        setCoinListToAdapter();
    }

    /**
     * Returns the product codes of the coins kept, an empty list when coinDataList is null, or
     * null when the data belongs to another tab. Bound to exchange "X" at position 1, a call for
     * position 2 or exchange "Y" returns null and changes nothing.
     */
    List<String> setWatchlistData(List<CoinData> coinDataList, int position, String exchange) {
        if (!TextUtils.isEmpty(mExchange) && mPosition >= 0
                && (!mExchange.equals(exchange) || mPosition != position)) {
            return null;
        }

        // Arms the flag so the next fetchPrices sends a request for the new list.
        mShouldRefreshPrice = true;
        boolean isWatchlist = WatchlistResource.getInstance().isWatchlist(mExchange);
        List<CoinData> coinList = new ArrayList<>();
        List<String> productCodeList = new ArrayList<>();
        if (coinDataList != null) {

            // A non-watchlist tab with a quote keeps only coins whose exchangeName and currency
            // both match. Watchlist tabs and the position-0 tab keep everything.
            if (isWatchlist || TextUtils.isEmpty(mQuote)) {
                coinList.addAll(coinDataList);
            } else {
                for (CoinData coinData : coinDataList) {
                    if (mExchange.equals(coinData.exchangeName)
                            && mQuote.equals(coinData.currency)) {
                        coinList.add(coinData);
                    }
                }
            }

            for (CoinData coinData : coinList) {
                productCodeList.add(coinData.productCode);
            }
        }

        mClicked = false;
        mCoinList = coinList;
        // The recycler is hidden first. Only the final branch shows it again, so the React and
        // empty-state branches leave it hidden.
        mRecyclerView.setVisibility(GONE);
        // The argument exchange is checked here. After the guard it equals mExchange whenever one
        // was bound.
        if ("react_market_overview".equals(exchange)) {
            try {
                showReactRootView("MarketOverview");
            } catch (Exception ex) {
            }
            mEmptyLayout.setVisibility(GONE);
        } else if (isWatchlist && mCoinList.size() == 0) {
            // An empty watchlist shows the native empty layout when favorites were updated or none
            // is selected, and the React WatchlistEmpty module otherwise.
            if (WatchlistResource.getInstance().isFavoriteUpdated()
                    || WatchlistResource.getInstance().isNotFavoriteSelected()) {
                mEmptyLayout.setVisibility(VISIBLE);
                mReactRootView.setVisibility(GONE);
            } else {
                // Exceptions from showReactRootView are swallowed, and the empty layout is hidden
                // either way.
                try {
                    showReactRootView("WatchlistEmpty");
                } catch (Exception ex) {
                }
                mEmptyLayout.setVisibility(GONE);
            }
        } else {
            mEmptyLayout.setVisibility(GONE);
            mReactRootView.setVisibility(GONE);
            mRecyclerView.setVisibility(VISIBLE);
        }

        setCoinListToAdapter();
        return productCodeList;
    }

    /**
     * True only when the API client supports chat and the CHAT_ROOM setting equals 1.
     */
    private boolean hasChatLayout() {
        int chatRoomValue = CoinResource.getInstance().getOthersSettingByKey("CHAT_ROOM");
        return APIClient.isChatSupported() && chatRoomValue == 1;
    }

    /**
     * Emits NavigatorViewDidAppearEvent only when this view has started its React app and its root
     * id equals reactTag. A call meant for another root is ignored.
     */
    void reactJsReady(int reactTag) {
        if (mReactLoaded && mReactRootView != null && mReactRootView.getId() == reactTag) {
            LogUtils.debug("bridge_navigator", mReactRootView.getJSModuleName() + ".jsReady(true)", null);

            ReactInstanceManagerUtils manager = ReactInstanceManagerUtils.getInstance();
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter = manager.getRCTDeviceEventEmitter(null);
            if (emitter != null) {
                WritableMap params = Arguments.createMap();
                params.putInt("reactTag", reactTag);
                LogUtils.debug("bridge_emit", mReactRootView.getJSModuleName() + ".emit('NavigatorViewDidAppearEvent')", null);
                emitter.emit("NavigatorViewDidAppearEvent", params);
            }
        }
    }

    /**
     * Sizes the React root from an ancestor seven parents up. That ancestor's measured height
     * loses the action bar, the tabs, the ad view and, with chat, the chat banner. With an 1800 px
     * container, a 150 px bar, 120 px tabs, no ad and no chat, the height is 1530. Both callers
     * catch any exception thrown here.
     */
    private void showReactRootView(String moduleName) {
        ViewParent parent = mReactRootView.getParent().getParent().getParent().getParent()
                .getParent().getParent().getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) parent;
            int height = container.getMeasuredHeight();
            height -= getResources().getDimensionPixelOffset(R.dimen.coin_jinja_actionbar_height);
            height -= getResources().getDimensionPixelOffset(R.dimen.coin_jinja_watchlist_tabs_height);
            height -= RNUserSource.getInstance().getAdViewHeight();

            if (hasChatLayout()) {
                height -= getResources()
                        .getDimensionPixelOffset(R.dimen.coin_jinja_chat_room_banner_height);
            }

            ViewGroup.LayoutParams params = mReactRootView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            mReactRootView.setLayoutParams(params);

            // The direct parent FrameLayout gets the same height so it matches the root it holds.
            ViewParent grandParent = mReactRootView.getParent();
            if (grandParent instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) grandParent;
                params = frameLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = height;
                frameLayout.setLayoutParams(params);
            }

            if (mReactRootView.getChildCount() > 0) {
                View child = mReactRootView.getChildAt(0);
                // Hides the scroll bar of a ReactScrollView only when it is the root's first
                // child.
                if (child instanceof ReactScrollView) {
                    ReactScrollView scrollView = (ReactScrollView) child;
                    scrollView.setVerticalScrollBarEnabled(false);
                }
            }

            LogUtils.debug("ROOT_REACT", moduleName + " height: "
                    + mReactRootView.getLayoutParams().height, null);
        }

        // Only the first call starts an app, so a module name passed on any later call has no
        // effect.
        if (!mReactLoaded) {
            ReactInstanceManager manager = ReactInstanceManagerUtils.getInstance()
                    .getInstanceManager(null);
            Bundle bundle = new Bundle();
            mReactRootView.startReactApplication(manager, moduleName, bundle);
            mReactLoaded = true;
            LogUtils.debug("ROOT_REACT", moduleName + " startReactApplication!", null);
        }
        mReactRootView.setVisibility(VISIBLE);
    }

    /**
     * Guards run in order: reload the watchlist, return on an empty list, return while moving or
     * dragging, then return unless the flag is set. Early returns leave the flag as it was, so a
     * later call can still send.
     */
    void fetchPrices() {
        // watchlist tabs take their coin list from WatchlistResource
        if (WatchlistResource.getInstance().isWatchlist(mExchange)) {
            mCoinList = WatchlistResource.getInstance().getCoinList();
        }

        if (mCoinList == null || mCoinList.size() == 0) return;

        if (mWatchlistRecyclerAdapter == null
                || mWatchlistRecyclerAdapter.isMoving()
                || mDragging) {
            return;
        }

        if (!mShouldRefreshPrice) return;
        // Cleared before the request so repeated calls send nothing while it is out.
        mShouldRefreshPrice = false;

        try {
            JSONObject params = new JSONObject();
            JSONArray productCodes = new JSONArray();
            for (CoinData coinData : mCoinList) {
                productCodes.put(coinData.productCode);
            }
            params.put("product_codes", productCodes);

            APIClient.postSignatureRequest("/api/coin-prices", null, params.toString(),
                    "application/json", new APIClientResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            refreshPricesWithAsyncTask(response);
                        }

                        @Override
                        public void onFailure(Throwable error, String responseString) {
                            super.onFailure(error, responseString);
                            LogUtils.error(LOG_TAG, error != null ? error.getLocalizedMessage()
                                    : responseString, error);
                            refreshPriceFlag();
                        }
                    });
            // Posted after the request is handed off. If the code above throws, no timeout is
            // posted and the flag stays false until setWatchlistData sets it.
            mDelayHandler.postDelayed(mTimeoutRunnable, 10000);
        } catch (UnsupportedEncodingException | JSONException ex) {
            LogUtils.info(LOG_TAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Prices are parsed into whatever mCoinList is when the task runs. If setWatchlistData
     * replaced the list meanwhile, the new list receives them.
     */
    private void refreshPricesWithAsyncTask(String response) {
        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... args) {
                // Runs off the main thread, so only the prices are parsed here.
                CoinResource.getInstance().fetchCoinPrices(mCoinList, args[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter list changes on the main thread. The move/drag check is repeated
                // because a drag may have started while the request was out. In that case the
                // adapter list is left unchanged.
                if (mWatchlistRecyclerAdapter != null
                        && !mWatchlistRecyclerAdapter.isMoving()
                        && !mDragging) {
                    boolean sortable = WatchlistResource.getInstance().isWatchlist(mExchange);
                    mWatchlistRecyclerAdapter.setCoinList(mCoinList, true,
                            !sortable, mCompareList);
                    mWatchlistRecyclerAdapter.notifyDataSetChanged();
                    if (mWatchlistRecyclerListener != null) {
                        mWatchlistRecyclerListener.onItemSelected(mPosition,
                                mWatchlistRecyclerAdapter.getSelectCoinData());
                        // Reports the adapter's product codes in sorted order after each
                        // successful refresh.
                        mWatchlistRecyclerListener.onPriceRefreshed(
                                mWatchlistRecyclerAdapter.getSortedProductCodes());
                    }
                }
                // Runs whether or not the adapter was updated, so a skipped update still re-arms
                // requests.
                refreshPriceFlag();
            }
        };
        asyncTask.execute(response);
    }

    /**
     * Skipped while a row is moving or the list is being dragged. The list then reaches the
     * adapter on the next call or price refresh.
     */
    private void setCoinListToAdapter() {
        if (mWatchlistRecyclerAdapter == null
                || mWatchlistRecyclerAdapter.isMoving()
                || mDragging) {
            return;
        }
        boolean sortable = WatchlistResource.getInstance().isWatchlist(mExchange);
        // Non-watchlist tabs pass !sortable as true and watchlist tabs pass false.
        mWatchlistRecyclerAdapter.setCoinList(mCoinList, false, !sortable, mCompareList);
        mWatchlistRecyclerAdapter.notifyDataSetChanged();
        if (mWatchlistRecyclerListener != null) {
            mWatchlistRecyclerListener.onItemSelected(mPosition,
                    mWatchlistRecyclerAdapter.getSelectCoinData());
        }
    }

    /**
     * Cancels every pending timeout and re-enables requests one second later, so after each reply
     * or failure the next request waits at least 1000 ms.
     */
    private void refreshPriceFlag() {
        mDelayHandler.removeCallbacks(mTimeoutRunnable);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mShouldRefreshPrice = true;
            }
        }, 1000);
    }

    /**
     * There is no null check, so this must not run before onFinishInflate.
     */
    void refreshColor() {
        mWatchlistRecyclerAdapter.refreshColor(false, null);
    }

    /**
     * Collects the rows from one before the first visible through the last visible, skipping
     * footer rows. With rows 3 to 8 visible out of 20, start is 2 and end is 9, so rows 2 to 8 are
     * fetched. When nothing is laid out, both positions are -1, start and end become 0 and the
     * list is empty.
     */
    private Runnable mScrollFinishedRunnable = () -> {
        if (mLinearLayoutManager != null && mWatchlistRecyclerAdapter != null) {
            int start = Math.max(mLinearLayoutManager.findFirstVisibleItemPosition() - 1, 0);
            int end = Math.min(mWatchlistRecyclerAdapter.getItemCount(),
                    mLinearLayoutManager.findLastVisibleItemPosition() + 1);

            List<String> productCodeList = new ArrayList<>();
            for (int i = start; i < end; i++) {
                CoinData coinData = mWatchlistRecyclerAdapter.getItem(i);
                if (coinData != null && !"footer".equals(coinData.productCode)) {
                    productCodeList.add(coinData.productCode);
                }
            }

            // Each image the manager delivers triggers a full adapter redraw.
            ChartImageManager.getInstance().fetchCoinChartImage(productCodeList, true, false,
                    bitmap -> mWatchlistRecyclerAdapter.notifyDataSetChanged());
        }
    };

    /**
     * The owner's callbacks. onPriceRefreshed receives sorted product codes, not prices, and
     * onItemCleared fires only when a watchlist tab becomes empty.
     */
    public interface WatchlistRecyclerListener {
        void onItemClicked(int position, CoinData coinData);
        void onItemSelected(int position, CoinData coinData);
        void onPriceRefreshed(List<String> priceList);
        void onItemCleared();
    }

}
