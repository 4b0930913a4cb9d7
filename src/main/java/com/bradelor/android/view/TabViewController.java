/*
 * Hosts one bottom-navigation tab. For the watchlist tab it builds a native screen: a ViewPager of
 * WatchlistRecyclerView pages with quote or watchlist tabs, segmented buttons that switch to two
 * React Native views, an ad banner, a chat banner and a coin detail strip. For the news, contract,
 * account and portfolio tabs it mounts a single ReactRootView. showListByTab does the one-time
 * setup, guarded by mLoadStatus; later shows go through refreshListByTab. A Timer refreshes prices
 * of the visible page, and exchangeModified rebuilds the pages when the exchange changes.
 * Navigator appear and disappear events reach JS only after jsReady marks the matching root view
 * ready.
 */
package com.bradelor.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.bradelor.android.R;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.activity.watchlist.CoinSearchActivity;
import com.bradelor.android.activity.watchlist.WatchlistsEditActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.charts.ReactPortfolioChart;
import com.bradelor.android.react.utils.RNUserSource;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.react.view.RNAdBanner;
import com.bradelor.android.react.view.RNAdMediaListItem;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.URLRouter;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.github.zaldavex.kchartlib.utils.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.karim.MaterialTabs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields stay null until showListByTab sets up the matching tab. mQuoteIndex, mPageCount,
 * mCoinList and mProductCode(s) are shared between the pager adapter, the page listeners, the
 * timer and the network callbacks, and each of them re-reads these fields instead of keeping its
 * own copy.
 */
@SuppressLint("ViewConstructor")
public class TabViewController extends FrameLayout {

    /**
     * Receives the selected product code and a private copy of the product codes last reported by
     * the current page. extendCoinDetail is its only caller here.
     */
    public interface OnCoinDetailClickedListener {
        void showCoinDetail(String currentPair, ArrayList<String> suggestedPairList);
    }

    /**
     * Builds one page per title. Pages are WatchlistRecyclerView views tagged "quote_<position>",
     * and the controller finds them by that tag instead of keeping references. getItemPosition
     * returns POSITION_NONE, so every notifyDataSetChanged destroys and re-instantiates all live
     * pages.
     */
    public class WatchlistPagerAdapter extends PagerAdapter {
        /**
         * Filled by calcTitles. calcTitles must run before the adapter is set on the pager, as
         * showWatchlist does, because getCount reads this list directly.
         */
        private ArrayList<String> mTitles;

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public int getCount() {
            return mTitles.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public @NonNull
        Object instantiateItem(@NonNull ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with attachToRoot false, because the page is added to the container by hand
            // at the end of this method and returned as the page key.
            WatchlistRecyclerView layout = (WatchlistRecyclerView) inflater.inflate(R.layout.layout_watchlist_recycler, container, false);
            // The market overview page is always the last page of a watchlist, and only when
            // mShowMarketOverview is set. It gets the "react_market_overview" key instead of the
            // exchange.
            final String exchange = WatchlistResource.getInstance().getCurrentExchange();
            // With two named watchlists, calcTitles yields three titles, so mPageCount is 3 and
            // only position 2 can be the market page.
            boolean isMarketPage = position == mPageCount - 1 && mShowMarketOverview
                    && WatchlistResource.getInstance().isWatchlist(exchange);
            // The compare page is found by the "key" entry of the watchlist map at the same index.
            // This is checked only for watchlist exchanges and only for positions inside
            // mWatchlists, so the trailing market page is not flagged.
            boolean isCompare = false;
            if(WatchlistResource.getInstance().isWatchlist(exchange) && position >= 0 && position < mWatchlists.size()){
                Object key = mWatchlists.get(position).get("key");
                if(key instanceof String && "com.bradelor.Compare".equals(key)){
                    isCompare = true;
                }
            }
            // Stays empty if getPageTitle throws, for example when the position is outside
            // mTitles.
            String title = "";
            try {
                title = getPageTitle(position).toString();
            }
            catch (Exception ignored){}
            // Every lookup in this class (timer, drag state, edit rows, jsReady) finds pages
            // through this tag.
            layout.setTag("quote_" + position);
            layout.initExchangeQuote(position, (isMarketPage) ? "react_market_overview" : exchange, title, isCompare);
            layout.setWatchlistRecyclerListener(new WatchlistRecyclerView.WatchlistRecyclerListener() {
                @Override
                public void onItemSelected(int index, CoinData data) {
                    // Every page reports its own index. Callbacks from pages other than the
                    // selected one are dropped, so off-screen pages cannot change the selection.
                    if(mQuoteIndex != index)
                        return;
                    mSelectedCoinData = data;
                    // Null data clears the product code to an empty string. That makes
                    // onItemClicked and the detail strip click return early instead of opening the
                    // detail screen.
                    mProductCode = (data == null) ? "" : data.productCode;
                    if(mShowDetailView){
                        boolean isWatchlist = WatchlistResource.getInstance().isWatchlist(exchange);
                        mCoinDetailView.setCoinDetail(mSelectedCoinData, isWatchlist, false);
                    }
                }

                @Override
                public void onItemClicked(int index, CoinData data) {
                    if(mQuoteIndex != index)
                        return;
                    mSelectedCoinData = data;
                    mProductCode = (data == null) ? "" : data.productCode;
                    if(mShowDetailView){
                        boolean isWatchlist = WatchlistResource.getInstance().isWatchlist(exchange);
                        mCoinDetailView.setCoinDetail(mSelectedCoinData, isWatchlist, false);
                    }
                    else{
                        // mDetailClicked debounces taps: a second tap within 1000 ms is ignored
                        // until mDelayHandler clears the flag.
                        if(mDetailClicked)
                            return;
                        if(TextUtils.isEmpty(mProductCode))
                            return;

                        mDetailClicked = true;
                        extendCoinDetail();
                        mDelayHandler.postDelayed(() -> mDetailClicked = false, 1000);
                    }
                }

                @Override
                public void onItemCleared() {
                    // For watchlists the coin list is re-read after a clear, so the detail strip
                    // check below sees the new size. An emptied list hides the strip.
                    if(WatchlistResource.getInstance().isWatchlist(exchange)){
                        mCoinList = WatchlistResource.getInstance().getCoinList();
                    }
                    switchDetailViewIfNeed();
                }

                @Override
                public void onPriceRefreshed(List<String> productCodes) {
                    // Stored for extendCoinDetail, which passes these codes on as suggested pairs.
                    mProductCodes = productCodes;
                }
            });
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes only the page view. Nothing else holds a reference to it except its tag.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity of view and key
            // is enough.
            return view.equals(object);
        }

        /**
         * Rebuilds titles and mPageCount, which most index checks depend on. Watchlist mode:
         * non-empty watchlist names, then the market overview title. Names "A", "", "B" give [A,
         * B, Market] and mPageCount 3. Exchange mode: "All" then every quote, so quotes [USDT,
         * BTC] give [All, USDT, BTC], and page k above zero shows quote k-1. mQuotes must be
         * non-null in exchange mode.
         */
        void calcTitles(boolean isWatchlist){
            mTitles = new ArrayList<>();
            if(isWatchlist){
                if(mWatchlists != null)
                    for(HashMap<String, Object> watchlist : mWatchlists) {
                        Object name = watchlist.get("name");
                        if(name instanceof String){
                            String watchlistName = (String) name;
                            if(!TextUtils.isEmpty(watchlistName))
                                mTitles.add(watchlistName);
                        }
                    }
                mTitles.add(getResources().getString(R.string.coinjinja_tab_market_overview));
            }
            else{
                mTitles.add(getResources().getString(R.string.coinjinja_tab_watchlist_all));
                mTitles.addAll(mQuotes);
            }
            mPageCount = mTitles.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Forces every page to be rebuilt on notifyDataSetChanged, so pages re-read the
            // exchange and the title for their position.
            return POSITION_NONE;
        }
    }

    /**
     * Single repeating timer started by refreshLatestInfo. Its task runs on the timer's own thread
     * and only posts work to the UI thread.
     */
    @Nullable
    private Timer mTimer;
    /**
     * Lets the timer's first UI tick call fetchCoinMeta once per refreshLatestInfo.
     */
    private boolean mCoinMetaFetched;
    @Nullable
    private String mModuleName;
    /**
     * Set when a resize is requested while this view has no parent or no React layout.
     * refreshListByTab applies the resize later, and setupReactRootView and resizeCurrentTab clear
     * the flag.
     */
    private boolean mNeedResize;
    /**
     * The three ready flags are set by jsReady. When checkJsReady is true,
     * calcCurrentReactRootView returns a root view only if its flag is set.
     */
    private boolean mAlertJsReady;
    private boolean mReactJsReady;
    private boolean mExchangeJsReady;
    /**
     * Moves from TAB_VIEW_INIT to TAB_VIEW_LOADING in showListByTab, then to TAB_VIEW_LOADED. Only
     * the INIT state lets showListByTab build the tab.
     */
    private int mLoadStatus;
    /**
     * Number of pager pages. calcTitles sets it from the title count.
     */
    private int mPageCount;
    @Nullable
    private String mTabName;
    /**
     * True while the user drags the pager. The timer skips price fetches during a drag.
     */
    private boolean mDragging;
    private boolean mDetailClicked;
    private boolean mChatConnected;
    private boolean mHasAdLoaded;
    /**
     * -1 until measured. setupReactRootView caches the parent's height once, and
     * resizeReactViewOnWatchlistTab re-reads it on every call.
     */
    private int mParentMeasuredHeight;
    /**
     * Segment index on the watchlist tab: 0 is the native pager, 1 the exchange React view, 2 the
     * alert React view.
     */
    private int mSelectedPosition = 0;
    /**
     * Product code of the selected coin. An empty or null value blocks opening the detail screen.
     */
    @Nullable
    private String mProductCode;
    @Nullable
    private List<String> mProductCodes;
    @Nullable
    private CoinData mSelectedCoinData;
    @Nullable
    private FrameLayout mWatchlistLayout;
    @Nullable
    private FrameLayout mReactLayout;
    @Nullable
    private MaterialTabs mQuoteTags;
    @Nullable
    private ViewPager mWatchlistViewPager;
    @Nullable
    private RelativeLayout mChatTipsLayout;
    @Nullable
    private TextSwitcher mChatMessageSwitch;
    @Nullable
    private WatchlistPagerAdapter mWatchlistPagerAdapter;
    @Nullable
    private FrameLayout mAdLayout;
    @Nullable
    private ImageView mAdView;
    @Nullable
    private ImageView mAdClose;
    @Nullable
    private View mViewPagerMargin;
    @Nullable
    private View mActionBar;
    @Nullable
    private ReactRootView mReactRootView;
    @Nullable
    private ReactRootView mExchangeView;
    @Nullable
    private ReactRootView mAlertView;
    @Nullable
    private CoinDetailView mCoinDetailView;
    @Nullable
    private List<CoinData> mCoinList;
    @Nullable
    private OnCoinDetailClickedListener mOnCoinDetailClickedListener;
    @Nullable
    private List<HashMap<String, Object>> mWatchlists;
    @Nullable
    private List<String> mQuotes;
    /**
     * Exchange codes saved as local favourites. switchActionMenu and the favourite button check
     * membership here to choose the icon.
     */
    @Nullable
    private List<String> mExchanges;

    /**
     * Pixel height of the action bar. React views on titled tabs are shortened by this height and
     * pushed down by it.
     */
    private final int mActionBarHeight;
    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * view. It delays progress-bar showing and hiding and the LOADED fallback.
     */
    private final Handler mLoadHandler = new Handler();
    /**
     * Posted with a delay by showProgressBar and removed by hideProgressBar, so a load that
     * finishes inside the delay shows no spinner.
     */
    private final Runnable mProgressRunnable = () -> {
        View layout = findViewById(R.id.progress_bar_layout);
        if(null != layout){
            layout.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
        }
    };

    private static final String TAB_NAME_WATCHLIST = "watchlist";
    private static final String TAB_NAME_ACCOUNT = "account";
    private static final String TAB_NAME_PORTFOLIO = "portfolio";
    private static final String TAB_NAME_CONTRACT = "contract";
    private static final String TAB_NAME_NEWS = "news";

    /**
     * Placeholder tag given to a new root view before it receives its module name as tag.
     */
    private static final String REACT_ROOT_VIEW_TAG = "react_root_view";
    /**
     * Load states for mLoadStatus, in the order a tab passes through them.
     */
    private static final int TAB_VIEW_INIT = 0;
    private static final int TAB_VIEW_LOADING = 1;
    private static final int TAB_VIEW_LOADED = 2;

    /**
     * mParentMeasuredHeight starts at -1 to mark the parent height as not yet measured.
     */
    public TabViewController(@NonNull final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mActionBarHeight = getResources().getDimensionPixelOffset(R.dimen.coin_jinja_actionbar_height);
        mParentMeasuredHeight = -1;
    }

    /**
     * Child views exist only once inflation has finished, so the two layout lookups happen here
     * and not in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLoadStatus = TAB_VIEW_INIT;
        mProductCodes = new ArrayList<>();
        mWatchlistLayout = (FrameLayout) findViewById(R.id.main_watchlist_layout);
        mReactLayout = (FrameLayout) findViewById(R.id.main_react_layout);
    }

    /**
     * Stops the timer and drops it, so a later refreshLatestInfo starts fresh.
     */
    public void cancelTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Restarts polling. The first tick runs after 100 ms, then about every 2000 ms. Each tick acts
     * only on the watchlist tab with segment 0. Until refreshWatchlist succeeds it keeps retrying
     * the page bind; after that it fetches prices for the visible page unless the user is
     * dragging. The first tick also runs fetchCoinMeta once.
     */
    @UiThread
    public void refreshLatestInfo(@NonNull final Activity activity){
        // False when the pager or the current page view is not there yet; the timer then retries.
        mWatchlistReady = refreshWatchlist(false);

        cancelTimer();
        mCoinMetaFetched = false;
        // A non-daemon timer thread. cancelTimer must run to stop it.
        mTimer = new Timer(false);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer thread, so all view work is posted to the activity's
                // UI thread.
                activity.runOnUiThread(() -> {
                    if(!TAB_NAME_WATCHLIST.equalsIgnoreCase(mTabName))
                        return;
                    if(mSelectedPosition != 0)
                        return;
                    if(!mWatchlistReady)
                        mWatchlistReady = refreshWatchlist(false);
                    else if(mWatchlistViewPager != null && mQuoteIndex < mPageCount && !mDragging){
                        View layout = mWatchlistViewPager.findViewWithTag("quote_" + mQuoteIndex);
                        if(layout instanceof WatchlistRecyclerView)
                            ((WatchlistRecyclerView) layout).fetchPrices();
                    }
                    if(!mCoinMetaFetched){
                        fetchCoinMeta(activity);
                        mCoinMetaFetched = true;
                    }
                });
            }
        }, 100, 2000);
    }

    private boolean mWatchlistReady;
    /**
     * Returns whether the current page was found and bound. With fromTabBySetting, every page
     * found by tag is recoloured first. The current page is then rebound without fetching prices.
     * No pager or zero pages gives false.
     */
    private boolean refreshWatchlist(boolean fromTabBySetting){
        if(mWatchlistViewPager == null || mPageCount <= 0)
            return false;
        for(int pos = 0; pos < mPageCount; pos++) {
            View layout = mWatchlistViewPager.findViewWithTag("quote_" + pos);
            if (fromTabBySetting && layout instanceof WatchlistRecyclerView)
                ((WatchlistRecyclerView) layout).refreshColor();
        }
        return showWatchlistViewByPosition(false);
    }

    /**
     * True only once the tab reaches TAB_VIEW_LOADED, by direct setup, by setupReactRootView, by
     * the 1500 ms fallback or by viewDidAppear.
     */
    public boolean isTabViewLoaded(){
        return mLoadStatus == TAB_VIEW_LOADED;
    }

    /**
     * The first call builds the tab and later calls refresh it if it is loaded. While the tab is
     * still loading, calls only update mTabName and analytics. Tab names match without regard to
     * case here. Other methods compare with equals, so they need the lower-case constants.
     */
    @UiThread
    public void showListByTab(@Nullable String tabName, @NonNull final Activity activity){
        if(TAB_NAME_CONTRACT.equalsIgnoreCase(tabName))
        {
            hideProgressBar();
        }
        mTabName = tabName;
        final FirebaseUtils fir = FirebaseUtils.getInstance();
        // Reports the analytics screen for the watchlist tab on every show, before the load-state
        // check.
        if(TAB_NAME_WATCHLIST.equalsIgnoreCase(tabName) && fir != null && activity instanceof RootActivity){
            fir.setCurrentScreen(activity, "watchlists", activity.getClass().getSimpleName());
        }
        if(mLoadStatus != TAB_VIEW_INIT){
            if(mLoadStatus == TAB_VIEW_LOADED)
                refreshListByTab(tabName);
            return;
        }

        LogUtils.info(TabViewController.class.getSimpleName(), String.format("showListByTab(%s)", tabName), null);

        // Resets per-tab state so the ready flags and the debounce start clean for this setup.
        mReactJsReady = false;
        mExchangeJsReady = false;
        mAlertJsReady = false;
        mLoadStatus = TAB_VIEW_LOADING;
        mDetailClicked = false;
        // Hosting in RootActivity turns on the market overview page, the ad banner, the exchange
        // and alert React views and the chat banner.
        mShowMarketOverview = activity instanceof RootActivity;
        int backgroundColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2);
        mExchanges = WatchlistResource.getInstance().getWatchlistExchanges();
        // Delay before the progress bar is hidden: 50 ms for React tabs, raised to 250 ms for the
        // watchlist tab.
        int duration = 50;
        if(TAB_NAME_WATCHLIST.equalsIgnoreCase(tabName)){
            if(fir != null && mShowMarketOverview){
                fir.setCurrentScreen(activity, "watchlistMain", activity.getClass().getSimpleName());
            }
            mTimer = null;

            mWatchlistLayout.setVisibility(View.VISIBLE);
            mActionBar = mWatchlistLayout.findViewById(R.id.actionbar_market);

            SegmentedButtonGroup buttonGroup = mActionBar.findViewById(R.id.button_group);
            // Segment changes switch between the native list and the two React views through
            // switchSelectPosition.
            buttonGroup.setOnPositionChangedListener((position) -> switchSelectPosition(position));

            ReactInstanceManager reactInstanceManager = ReactInstanceManagerUtils.getInstance()
                    .getInstanceManager(null);
            // A value of 1 enables the chat banner. It is combined below with chat support and
            // RootActivity hosting.
            int chat_on = CoinResource.getInstance().getOthersSettingByKey("CHAT_ROOM");
            if(mShowMarketOverview){
                RootActivity rootActivity = (RootActivity) activity;
                // The ad load is asynchronous. Its success or failure resizes the views again, so
                // the resize below may run with the old ad height.
                addAdLayout(rootActivity);
                // Both React views come from the layout by their XML tags. jsReady later replaces
                // these tags with analytics screen names.
                mExchangeView = mWatchlistLayout.findViewWithTag("exchange_react_view");
                mAlertView = mWatchlistLayout.findViewWithTag("alert_react_view");
                resizeReactViewOnWatchlistTab(rootActivity);
                mExchangeView.startReactApplication(reactInstanceManager, "ExchangeList", new Bundle());
                mAlertView.startReactApplication(reactInstanceManager, "MarketAlert", new Bundle());
            }

            mChatTipsLayout = mWatchlistLayout.findViewById(R.id.chat_tips_layout);
            mChatConnected = false;
            if(mChatTipsLayout != null){
                mChatMessageSwitch = mChatTipsLayout.findViewById(R.id.chat_message_switch);
                ViewGroup.LayoutParams params = mChatTipsLayout.getLayoutParams();
                // Height 0 collapses the banner. It is opened only when chat is supported, enabled
                // and hosted in RootActivity.
                params.height = 0;
                if(APIClient.isChatSupported() && chat_on == 1 && mShowMarketOverview){
                    mChatTipsLayout.setOnClickListener((v) -> {
                        ReactNativeUtils.showChatRoom(activity);
                    });
                    mChatTipsLayout.findViewById(R.id.close_chat).setOnClickListener((v) -> {
                        closeChatRoom(activity);
                    });
                    params.height = getResources().getDimensionPixelOffset(R.dimen.coin_jinja_chat_room_banner_height);
                }
                mChatTipsLayout.setLayoutParams(params);
                refreshChatTipsLayout();
            }
            mViewPagerMargin = mWatchlistLayout.findViewById(R.id.view_pager_margin);
            mCoinDetailView = mWatchlistLayout.findViewById(R.id.coin_detail_bottom);
            mCoinDetailView.initDetailView(activity);
            // Uses the same 1000 ms debounce and empty-code check as a list click, and also closes
            // any open edit rows.
            mCoinDetailView.setOnClickListener((view) -> {
                if(mDetailClicked)
                    return;
                if(TextUtils.isEmpty(mProductCode))
                    return;
                mDetailClicked = true;
                extendCoinDetail();
                hideAllEditLayout();
                mDelayHandler.postDelayed(() -> mDetailClicked = false, 1000);
            });
            // Order matters: showWatchlist builds the pager and sets mCoinList and mPageCount,
            // which switchDetailViewBySetting reads. refreshLatestInfo then starts the timer
            // against that pager.
            bindMenuClickEvent(activity);
            showWatchlist(activity);
            switchDetailViewBySetting();
            refreshLatestInfo(activity);
            duration = 250;

            // The watchlist tab is loaded as soon as setup is done. React tabs become LOADED only
            // inside setupReactRootView or through the 1500 ms fallback below.
            mLoadStatus = TAB_VIEW_LOADED;
            int bgLevel1Color = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level1);
            int bgLevel2Color = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2);
            if(mActionBar != null)
                refreshTitleLayout(bgLevel2Color);
            if(mQuoteTags != null) {
                int text_primary = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_primary);
                refreshQuotesLayout(bgLevel1Color, bgLevel2Color, text_primary);
            }
        }
        else if(TAB_NAME_NEWS.equalsIgnoreCase(tabName)){
            // The news tab hides its action bar. setupReactRootView gives "Media" the full height.
            mReactLayout.setVisibility(View.VISIBLE);
            mActionBar = mReactLayout.findViewById(R.id.actionbar_react);
            mActionBar.setBackgroundColor(backgroundColor);
            mActionBar.setVisibility(View.GONE);
            mReactRootView = new ReactRootView(mContext);
            setupReactRootView(mReactRootView, "Media", new Bundle());
        }
        else if(TAB_NAME_CONTRACT.equalsIgnoreCase(tabName)){
            mReactLayout.setVisibility(View.VISIBLE);
            mActionBar = mReactLayout.findViewById(R.id.actionbar_react);
            mActionBar.setBackgroundColor(backgroundColor);
            mActionBar.setVisibility(View.GONE);
            mReactRootView = new ReactRootView(mContext);
            setupReactRootView(mReactRootView, "ContractTrade", new Bundle());
        }
        else if(TAB_NAME_ACCOUNT.equalsIgnoreCase(tabName)){
            // The account tab starts "Me" with the login token and the device id from meBundle.
            mReactLayout.setVisibility(View.VISIBLE);
            mActionBar = mReactLayout.findViewById(R.id.actionbar_react);
            mActionBar.setBackgroundColor(backgroundColor);
            mActionBar.setVisibility(View.GONE);
            mReactRootView = new ReactRootView(mContext);
            setupReactRootView(mReactRootView, "Me", meBundle());
        }
        else if(TAB_NAME_PORTFOLIO.equalsIgnoreCase(tabName)){
            if(fir != null && mShowMarketOverview){
                fir.setCurrentScreen(activity, "portfolioLock", activity.getClass().getSimpleName());
            }
            // The portfolio action bar stays visible, but showPortfolio(true) hides its title and
            // buttons while locked.
            mReactLayout.setVisibility(View.VISIBLE);
            mActionBar = mReactLayout.findViewById(R.id.actionbar_react);
            mActionBar.setBackgroundColor(backgroundColor);
            mReactRootView = new ReactRootView(mContext);
            setupReactRootView(mReactRootView, "PortfolioLock", portfolioLockBundle());
            showPortfolio(true);
        }

        // Sets a React tab to LOADED after 1500 ms if setupReactRootView did not, for example when
        // it declined the module or threw.
        mLoadHandler.postDelayed(() -> hideProgressBar(), duration);
        if(mLoadStatus == TAB_VIEW_LOADING)
            mLoadHandler.postDelayed(() -> mLoadStatus = TAB_VIEW_LOADED, 1500);
    }

    /**
     * Moves the segmented control with animation. It needs mActionBar from watchlist setup.
     */
    public void setSegmentIndex(int index){
        SegmentedButtonGroup buttonGroup = mActionBar.findViewById(R.id.button_group);
        if(buttonGroup != null)
            buttonGroup.setPosition(index, true);
    }

    /**
     * Reports the analytics screen from the target view's tag ("exchangeList" or "alertList" after
     * jsReady; before that, the layout lookup tag), or "watchlistMain" for segment 0. The
     * previously active React view is read before mSelectedPosition changes, so it gets
     * WillDisappear and the new one gets DidAppear. Segment 0 maps to no root view, so no event is
     * sent for it.
     */
    private void switchSelectPosition(int position){
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        FirebaseUtils firebase = FirebaseUtils.getInstance();
        if(firebase != null && activity instanceof RootActivity){
            String screenName;
            if(position == 1 && mExchangeView != null && mExchangeView.getTag() instanceof String)
                screenName = (String) mExchangeView.getTag();
            else if(position == 2 && mAlertView != null && mAlertView.getTag() instanceof String)
                screenName = (String) mAlertView.getTag();
            else
                screenName = "watchlistMain";

            // A tag that is empty or the literal text "null" gives no screen report.
            if(!TextUtils.isEmpty(screenName) && !"null".equals(screenName)){
                final String deviceTitle = screenName;
                ((RootActivity) activity).runOnUiThread(() ->
                        firebase.setCurrentScreen((RootActivity) activity, deviceTitle, activity.getClass().getSimpleName()));
            }
        }

        // Has to run before mSelectedPosition is updated, so it returns the view being left.
        ReactRootView view = calcCurrentReactRootView(true);

        mSelectedPosition = position;
        mWatchlistLayout.findViewById(R.id.tabs_layout).setVisibility(mSelectedPosition == 0 ? View.VISIBLE : View.GONE);
        mWatchlistLayout.findViewById(R.id.watchlist_layout).setVisibility(mSelectedPosition == 0 ? View.VISIBLE : View.GONE);
        if(mExchangeView != null)
            mExchangeView.setVisibility(mSelectedPosition == 1 ? View.VISIBLE : View.GONE);
        if(mAlertView != null)
            mAlertView.setVisibility(mSelectedPosition == 2 ? View.VISIBLE : View.GONE);

        if(view != null)
            sendNavigatorEvent("NavigatorViewWillDisappearEvent", view);

        view = calcCurrentReactRootView(true);
        if(view != null)
            sendNavigatorEvent("NavigatorViewDidAppearEvent", view);
    }

    /**
     * Swaps the tab's root view for a new module. The request applies only when reactTag matches
     * the current root view id, or when reactTag is 0 on the portfolio tab. The old view is
     * unmounted and removed inside setupReactRootView. The field changes only when a view is
     * returned, and exceptions are logged.
     */
    public void replaceReactRootView(@NonNull String moduleName, @Nullable Bundle initialProperties, int reactTag){
        if(mReactRootView == null)
            return;
        if(mReactRootView.getId() != reactTag && (reactTag != 0 || !TAB_NAME_PORTFOLIO.equals(mTabName)))
            return;
        if(("PortfolioLock".equals(moduleName) || "PortfolioHome".equals(moduleName)) &&
                TAB_NAME_PORTFOLIO.equals(mTabName))
        {
            // PortfolioLock hides the action bar contents and PortfolioHome shows them.
            showPortfolio("PortfolioLock".equals(moduleName));
        }
        try {
            ReactRootView newView = setupReactRootView(new ReactRootView(mContext), moduleName, initialProperties);
            if(newView != null)
                mReactRootView = newView;
        }
        catch (Exception e){
            LogUtils.info("ReactNativeJS", e.getLocalizedMessage(), null);
        }
    }

    /**
     * Locked hides the title and all buttons. Unlocked shows title, left and right buttons, but
     * shows right_button_2 only when it has text or a background.
     */
    private void showPortfolio(boolean locked){
        mActionBar.findViewById(R.id.title).setVisibility(locked ? View.GONE : View.VISIBLE);
        mActionBar.findViewById(R.id.left_button).setVisibility(locked ? View.GONE : View.VISIBLE);
        mActionBar.findViewById(R.id.right_button).setVisibility(locked ? View.GONE : View.VISIBLE);
        TextView right_button_2 = mActionBar.findViewById(R.id.right_button_2);
        if(locked){
            right_button_2.setVisibility(View.GONE);
        }
        else{
            if(TextUtils.isEmpty(right_button_2.getText()) && right_button_2.getBackground() == null)
                right_button_2.setVisibility(View.GONE);
            else
                right_button_2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resizes only a loaded tab. An empty mModuleName means no React root view was set up here,
     * which is the watchlist tab's case. Without a parent or layout the resize is deferred through
     * mNeedResize.
     */
    public void setNeedResize(){
        if(mLoadStatus != TAB_VIEW_LOADED)
            return;
        if(TextUtils.isEmpty(mModuleName)){
            if(TAB_NAME_WATCHLIST.equals(mTabName))
                resizeWatchlistTab();
            return;
        }
        FrameLayout layout = mReactLayout.findViewById(R.id.react_layout);

        if(layout != null && getParent() != null){
            LogUtils.info("ModifyTabViewHeight", mTabName + ": resizeCurrentTab", null);
            // Skips the resize on page 0 when the coin list is empty and a local favourite
            // changed. For example, zero coins with isFavoriteUpdated true gives count2 0 and
            // count3 1, so it returns.
            int count2 = (mCoinList != null) ? mCoinList.size() : 0;
            boolean exchangeLocalChange = WatchlistResource.getInstance().isFavoriteUpdated() ||
                    WatchlistResource.getInstance().isNotFavoriteSelected();
            int count3 = (exchangeLocalChange) ? 1 : 0;
            if(mQuoteIndex == 0 && count2 <= 0 && count3 > 0)
                return;
            resizeCurrentTab(layout);
        }
        else{
            LogUtils.info("ModifyTabViewHeight", mTabName + ": mNeedResize = true", null);
            mNeedResize = true;
        }
    }

    /**
     * Mounts a module only when the React host is the root activity or the module is
     * PortfolioLock, PortfolioHome or Me. Otherwise, or on an exception, it returns null. Titled
     * modules take the parent height minus the action bar: a parent of 1800 px with a 150 px bar
     * gives a 1650 px view with a 150 px top margin, while Media gets the full 1800.
     */
    @UiThread
    @Nullable
    private ReactRootView setupReactRootView(@Nullable ReactRootView reactRootView, @NonNull String moduleName, @Nullable Bundle initialProperties){
        FrameLayout layout = mReactLayout.findViewById(R.id.react_layout);

        if (reactRootView != null && layout != null &&
                (ReactInstanceManagerUtils.getInstance().isRootActivity() ||
                        "PortfolioLock".equals(moduleName) ||
                        "PortfolioHome".equals(moduleName) ||
                        "Me".equals(moduleName))){
            LogUtils.debug("ReactNativeJS", "ready: " + moduleName, null);
            try {
                // Only one React root view lives in the layout, tagged with its module name. The
                // old one is unmounted before it is removed. Failures while unmounting are ignored
                // so the removal still happens.
                View view = layout.findViewWithTag(mModuleName);
                if(view instanceof ReactRootView){
                    try{
                        ((ReactRootView)view).unmountReactApplication();
                    }
                    catch (Exception ignored){}
                    layout.removeView(view);
                }

                // The new view carries the placeholder tag while it is sized. The module name
                // replaces the tag just before the app starts.
                mModuleName = REACT_ROOT_VIEW_TAG;
                mNeedResize = false;
                reactRootView.setTag(REACT_ROOT_VIEW_TAG);
                layout.addView(reactRootView);

                // The parent height is cached on first use and reused by every later module swap.
                if (mParentMeasuredHeight < 0) {
                    ViewGroup parent = (ViewGroup) getParent();
                    mParentMeasuredHeight = parent.getMeasuredHeight();
                }
                int parentHeight = mParentMeasuredHeight;
                // Media and ContractTrade pages hide the action bar and take the full height
                boolean hasTitle = !"Media".equals(moduleName) &&
                    !"ContractTrade".equals(moduleName);
                int height = (hasTitle) ? parentHeight - mActionBarHeight : parentHeight;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
                // The container fills its parent, and the root view inside it is sized explicitly
                // below.
                params.height = LayoutParams.MATCH_PARENT;
                layout.setLayoutParams(params);

                params = (FrameLayout.LayoutParams) reactRootView.getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = height;
                params.topMargin = (hasTitle) ? mActionBarHeight : 0;
                reactRootView.setLayoutParams(params);

                ReactInstanceManager reactInstanceManager =
                        ReactInstanceManagerUtils.getInstance().getInstanceManager(null);
                if(initialProperties == null)
                    initialProperties = new Bundle();
                // Writes pageName into the caller's bundle, or into a new one when it is null, so
                // JS receives the module name.
                initialProperties.putString("pageName", moduleName);
                LogUtils.debug("ReactNativeJS", "page: " + moduleName, null);
                mModuleName = moduleName;
                mNeedResize = false;
                reactRootView.setTag(moduleName);
                reactRootView.startReactApplication(reactInstanceManager, moduleName, initialProperties);
                // A successful mount is what moves a React tab to TAB_VIEW_LOADED.
                mLoadStatus = TAB_VIEW_LOADED;
                return reactRootView;
            }
            catch (Exception e){
                LogUtils.warn("ReactNativeJS", e.getLocalizedMessage(), null);
            }
        }

        return null;
    }
    /**
     * Clears the detail-click debounce flag 1000 ms after a tap.
     */
    private final Handler mDelayHandler = new Handler();

    @UiThread
    public void refreshListByTab(String tabName){
        LogUtils.info(TabViewController.class.getSimpleName(), String.format("refreshListByTab(%s)", tabName), null);
        hideProgressBar();

        if(TAB_NAME_WATCHLIST.equals(tabName)){
            hideAllEditLayout();
            if(mSelectedPosition == 0) {
                PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
                FirebaseUtils firebase = FirebaseUtils.getInstance();
                if (firebase != null && activity instanceof RootActivity) {
                    firebase.setCurrentScreen((RootActivity) activity, "watchlistMain", activity.getClass().getSimpleName());
                }
            }
        }
        else if(mNeedResize){
            FrameLayout layout = mReactLayout.findViewById(R.id.react_layout);
            if(layout != null && getParent() != null)
                resizeCurrentTab(layout);
        }
        viewDidAppear();
    }

    /**
     * notifyDataSetChanged rebuilds every page, because getItemPosition returns POSITION_NONE, and
     * the React views are then resized.
     */
    private void resizeWatchlistTab(){
        if(mWatchlistPagerAdapter != null)
            mWatchlistPagerAdapter.notifyDataSetChanged();
        resizeReactViewOnWatchlistTab(null);
    }

    /**
     * Sizes the watchlist tab around the ad and chat banners on the React activity's UI thread,
     * and does nothing if there is no React activity. With parent 1800, ad 216, banner 120 and
     * action bar 150: react_layout becomes 1464 tall with a 336 bottom margin, each React view
     * 1314 tall with a 150 top margin, and the chat banner sits 216 above the bottom, just over
     * the ad.
     */
    private void resizeReactViewOnWatchlistTab(@Nullable final RootActivity activity){
        Activity reactActivity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(activity);
        if(reactActivity == null)
            return;
        int chat_on = CoinResource.getInstance().getOthersSettingByKey("CHAT_ROOM");

        reactActivity.runOnUiThread(() -> {
            FrameLayout layout = mWatchlistLayout.findViewById(R.id.react_layout);
            ViewGroup parent = (ViewGroup) getParent();
            if(parent != null)
                mParentMeasuredHeight = parent.getMeasuredHeight();
            // Both a measured parent and the layout are needed. Otherwise nothing is resized until
            // a later call.
            if(mParentMeasuredHeight <= 0 || layout == null)
                return;
            int chatBannerHeight = (APIClient.isChatSupported() && chat_on == 1) ?
                    getResources().getDimensionPixelOffset(R.dimen.coin_jinja_chat_room_banner_height) : 0;
            int chatRoomViewHeight = RNUserSource.getInstance().getAdViewHeight() + chatBannerHeight;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
            params.height = mParentMeasuredHeight - chatRoomViewHeight;
            params.bottomMargin = chatRoomViewHeight;
            layout.setLayoutParams(params);

            if(mExchangeView != null){
                params = (FrameLayout.LayoutParams) mExchangeView.getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = mParentMeasuredHeight - mActionBarHeight - chatRoomViewHeight;
                params.topMargin = mActionBarHeight;
                mExchangeView.setLayoutParams(params);
            }
            if(mAlertView != null){
                params = (FrameLayout.LayoutParams) mAlertView.getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = mParentMeasuredHeight - mActionBarHeight - chatRoomViewHeight;
                params.topMargin = mActionBarHeight;
                mAlertView.setLayoutParams(params);
            }
            if(mChatTipsLayout != null){
                params = (FrameLayout.LayoutParams) mChatTipsLayout.getLayoutParams();
                params.bottomMargin = RNUserSource.getInstance().getAdViewHeight();
                mChatTipsLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * The watchlist tab is sent to resizeWatchlistTab. Otherwise the view tagged mModuleName is
     * sized against the parent's current height. Here only the news tab counts as untitled, while
     * setupReactRootView decides by module name.
     */
    private void resizeCurrentTab(@NonNull FrameLayout layout){
        if(TAB_NAME_WATCHLIST.equals(mTabName)){
            resizeWatchlistTab();
            return;
        }
        View view = layout.findViewWithTag(mModuleName);

        ViewGroup parent = (ViewGroup)getParent();
        int parentHeight = parent.getMeasuredHeight();

        boolean hasTitle = !TAB_NAME_NEWS.equals(mTabName);
        int height = hasTitle ? parentHeight - mActionBarHeight : parentHeight;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = height;
        params.topMargin = hasTitle ? mActionBarHeight : 0;
        view.setLayoutParams(params);
        mNeedResize = false;
    }

    /**
     * Scales a 72-unit banner height from a 375-unit reference width to the screen width. A 1080
     * px screen gives 1080 × 72 / 375 = 207.36, truncated to 207 px.
     */
    private int getAdViewHeight(@NonNull Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int widthPixel = displayMetrics.widthPixels;
        final int bannerSize = 72;
        final int screenWidth = 375;
        return (int)((float) widthPixel * bannerSize / screenWidth);
    }

    /**
     * Set by updateAdView for non-VIP users. showAdView also needs a loaded ad before it shows the
     * banner.
     */
    private boolean mShouldShowAd = false;
    /**
     * Selected page index. On exchanges page 0 is "all" and page k is quote k-1; on watchlists
     * page k is watchlist k.
     */
    private int mQuoteIndex = 0;

    /**
     * Sizes the container to the computed banner height and adds the banner image to fill it. A 40
     * dp close button is added at the top end, with 12 dp padding on its left and bottom and 4 dp
     * elsewhere, starting hidden. Its click hands a fixed in-app URL to URLRouter. Flags are reset
     * before the banner request.
     */
    private void addAdLayout(@NonNull final RootActivity activity){
        mAdLayout = mWatchlistLayout.findViewById(R.id.ad_view_container);
        mAdView = new ImageView(activity);

        int height = getAdViewHeight(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAdLayout.getLayoutParams();
        params.height = height;
        mAdLayout.setLayoutParams(params);
        LogUtils.debug("AD_MOB", "ad view height(" + height + ")", null);

        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mAdLayout.addView(mAdView, params);

        mAdClose = new ImageView(activity);
        mAdClose.setImageResource(R.drawable.icon_ad_close);

        int padding = ViewUtil.Dp2Px(mContext, 4);
        mAdClose.setPadding(padding * 3, padding, padding, padding * 3);
        int size = ViewUtil.Dp2Px(mContext, 40);

        params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.END;

        mAdClose.setVisibility(View.GONE);
        mAdLayout.addView(mAdClose, params);
        mAdClose.setOnClickListener((v) -> {
            String url = "https://app.example/member/open";
            URLRouter.getInstance().didReceiveUrl(url);
        });

        mHasAdLoaded = false;
        mShowAdView = false;
        mShowCloseButton = false;
        loadAd(activity, height);
    }

    /**
     * Requests the banner config. Success needs a status below 400, a non-empty body, "success"
     * true, and a "data" object with both "image" and "url". Any other response, including
     * unparsable JSON or a network failure, goes to adLoadFailed.
     */
    private void loadAd(@NonNull final RootActivity activity, final int adViewHeight){
        if(mAdView == null || activity == null){
            LogUtils.warn("AD_MOB", "skipped......", null);
            return;
        }
        APIClient.signatureRequest("/api/config/banner", null, new APIClientResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String responseString) {
                if(statusCode >= 400 || TextUtils.isEmpty(responseString)){
                    adLoadFailed(responseString);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(responseString);
                    if(response.optBoolean("success", false) && response.has("data")) {
                        JSONObject banner = response.getJSONObject("data");
                        if(banner.has("image") && banner.has("url")){
                            adLoadSuccess(banner, activity, adViewHeight);
                            return;
                        }
                    }
                }
                catch (JSONException ignored){}
                adLoadFailed(responseString);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                adLoadFailed(content);
            }
        });
    }

    /**
     * Loads the image scaled exactly into the banner, cached on disk, in RGB_565. A tap opens the
     * banner URL externally. The ad height is stored in RNUserSource so later resizes reserve
     * space for it. The banner shows now only if updateAdView has already allowed it.
     */
    private void adLoadSuccess(@NonNull final JSONObject banner, @NonNull final RootActivity activity, final int adViewHeight){
        if(!mHasAdLoaded){
            mHasAdLoaded = true;
        }
        ImageLoader.getInstance().displayImage(banner.optString("image"), mAdView,
                new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0))
                        .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build());
        mAdView.setOnClickListener((v) -> URLRouter.getInstance().openExternalUrl(banner.optString("url")));
        RNUserSource.getInstance().setAdViewHeight(adViewHeight);
        showAdView(activity);
        LogUtils.debug("AD_MOB", "on ad loaded......", null);
    }

    /**
     * A zero ad height makes the next resize give the banner's space back to the list and the
     * React views.
     */
    private void adLoadFailed(String msg){
        RNUserSource.getInstance().setAdViewHeight(0);
        refreshWatchlist(false);
        resizeReactViewOnWatchlistTab(null);
        LogUtils.warn("AD_MOB", msg, null);
    }

    private boolean mShowAdView = false;
    private boolean mShowCloseButton = false;

    /**
     * Shows the banner once both a non-VIP user and a loaded ad are known, whichever of
     * updateAdView and the load finishes last.
     */
    private void showAdView(@NonNull final RootActivity activity){
        if(mShouldShowAd && mHasAdLoaded && !mShowAdView){
            switchAdView(activity, View.VISIBLE);
            mShowAdView = true;
        }
    }

    /**
     * VIP users get mShouldShowAd false, and a visible banner is hidden. Others allow it, and it
     * shows if the ad is already loaded.
     */
    public void updateAdView(@NonNull final RootActivity activity){
        if(!RNUserSource.getInstance().isVip()){
            mShouldShowAd = true;
            showAdView(activity);
            return;
        }
        mShouldShowAd = false;
        if(mShowAdView){
            switchAdView(activity, View.GONE);
            mShowAdView = false;
        }
    }

    /**
     * Does nothing before addAdLayout has created the views. The page is rebound and the views
     * resized before visibility changes. The close button is visible only when mShowCloseButton is
     * set and the banner is visible.
     */
    private void switchAdView(@NonNull final RootActivity activity, final int visible){
        if(mAdLayout == null || mAdClose == null)
            return;

        refreshWatchlist(false);
        resizeReactViewOnWatchlistTab(activity);

        mAdView.setVisibility(visible);
        mAdClose.setVisibility(mShowCloseButton && visible == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty refer falls back to the current tab name. The account page gets fresh meBundle
     * properties, so a changed token or device id reaches JS.
     */
    @UiThread
    public void refreshTab(final String refer){
        boolean refreshAccountPage = TAB_NAME_ACCOUNT.equalsIgnoreCase((TextUtils.isEmpty(refer)) ?
                mTabName : refer);
        if(refreshAccountPage && mReactRootView != null)
            mReactRootView.setAppProperties(meBundle());
    }

    private final static String CHAT_STATUS_CONNECTED = "connected";
    private final static String CHAT_STATUS_CONNECTING = "connecting";
    private final static String CHAT_STATUS_FAILED = "failed";
    private final static String CHAT_STATUS_MESSAGE_UPDATED = "message_updated";

    /**
     * Ignored when chat is unsupported or the banner does not exist. "connected" and "connecting"
     * swap between the status text and the message switcher; "failed" only replaces the status
     * text. An update first makes sure the connected views are shown, then sets the new message
     * only when it differs, since each setText moves the switcher to its other view.
     */
    public void receiveChatRoomMessage(String status, @Nullable String message){
        if(!APIClient.isChatSupported() || mChatTipsLayout == null){
            return;
        }

        if(CHAT_STATUS_CONNECTED.equals(status)) {
            chatRoomConnected();
        }
        else if(CHAT_STATUS_CONNECTING.equals(status)) {
            chatRoomConnecting();
        }
        else if(CHAT_STATUS_FAILED.equals(status)){
            TextView textView = mChatTipsLayout.findViewById(R.id.chat_message);
            textView.setText(mContext.getString(R.string.coinjinja_chat_room_message_failed));
        }
        else if(CHAT_STATUS_MESSAGE_UPDATED.equals(status)){
            if(!mChatConnected)
                chatRoomConnected();

            TextView textView = (TextView) mChatMessageSwitch.getCurrentView();
            CharSequence currentText = textView.getText();
            if(TextUtils.isEmpty(currentText)){
                mChatMessageSwitch.setText(message);
            }
            else if(!currentText.toString().equals(message)){
                mChatMessageSwitch.setText(message);
            }
        }
    }

    /**
     * Shows the loading text in place of the icon and the message switcher, and marks the room
     * disconnected.
     */
    private void chatRoomConnecting(){
        TextView textView = mChatTipsLayout.findViewById(R.id.chat_message);
        textView.setText(mContext.getString(R.string.coinjinja_chat_room_message_loading));
        textView.setVisibility(View.VISIBLE);
        mChatMessageSwitch.setVisibility(View.GONE);
        mChatTipsLayout.findViewById(R.id.chat_icon).setVisibility(View.GONE);
        mChatConnected = false;
    }

    /**
     * Clears and hides the status text and shows the icon and message switcher, so later updates
     * can appear.
     */
    private void chatRoomConnected(){
        TextView textView = mChatTipsLayout.findViewById(R.id.chat_message);
        textView.setText("");
        textView.setVisibility(View.GONE);
        mChatTipsLayout.findViewById(R.id.chat_icon).setVisibility(View.VISIBLE);
        mChatMessageSwitch.setVisibility(View.VISIBLE);
        mChatConnected = true;
    }

    /**
     * Applies changed settings to the watchlist tab only: recolours pages, resizes, re-evaluates
     * the detail strip and rebuilds the chat banner. The activity may be null; it is passed on to
     * showChatRoom and closeChatRoom as is.
     */
    public void refreshTabBySetting(@Nullable final RootActivity activity) {
        if(TextUtils.isEmpty(mTabName))
            return;
        if(TAB_NAME_WATCHLIST.equals(mTabName)){
            refreshWatchlist(true);
            resizeReactViewOnWatchlistTab(activity);
            switchDetailViewBySetting();
            if(mShowDetailView){
                mCoinDetailView.refreshColor();
                final String exchange = WatchlistResource.getInstance().getCurrentExchange();
                boolean isWatchlist = WatchlistResource.getInstance().isWatchlist(exchange);
                mCoinDetailView.setCoinDetail(mSelectedCoinData, isWatchlist, true);
            }
            if(mChatTipsLayout != null && APIClient.isChatSupported()){
                ViewGroup.LayoutParams params = mChatTipsLayout.getLayoutParams();
                // The banner collapses to height 0 unless CHAT_ROOM is 1, and then its click
                // listeners are cleared too.
                params.height = 0;
                int chat_on = CoinResource.getInstance().getOthersSettingByKey("CHAT_ROOM");
                if(chat_on == 1){
                    ImageView imageView = mChatTipsLayout.findViewById(R.id.close_icon);
                    imageView.setColorFilter(CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_secondary));
                    mChatTipsLayout.setOnClickListener((v) -> {
                        ReactNativeUtils.showChatRoom(activity);
                    });
                    imageView = mChatTipsLayout.findViewById(R.id.chat_icon);
                    imageView.setColorFilter(CoinResource.getInstance().getColorTextPrimary());
                    mChatTipsLayout.findViewById(R.id.close_chat).setOnClickListener((v) -> {
                        closeChatRoom(activity);
                    });
                    params.height = getResources().getDimensionPixelOffset(R.dimen.coin_jinja_chat_room_banner_height);
                }
                else{
                    mChatTipsLayout.setOnClickListener(null);
                    mChatTipsLayout.findViewById(R.id.close_chat).setOnClickListener(null);
                }
                mChatTipsLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Asks for confirmation. Confirming stores CHAT_ROOM as 0, which the next refreshTabBySetting
     * reads to collapse the banner. A NumberFormatException from the settings store is ignored.
     */
    private void closeChatRoom(@NonNull Activity activity){
        String title = activity.getString(R.string.coinjinja_chat_room_close_title);
        String message = activity.getString(R.string.coinjinja_chat_room_close_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogUtils.setupDialog(builder, title, message);

        builder.setPositiveButton(R.string.coinjinja_chat_room_close_ok, (dialog, which) -> {
            try {
                HashMap<String, Integer> others = CoinResource.getInstance().getOthersSetting();
                if(APIClient.isChatSupported()){
                    others.put("CHAT_ROOM", 0);
                }
                CoinResource.getInstance().setOthersSetting(others);
            }
            catch (NumberFormatException ignore){}
        }).setNegativeButton(R.string.coinjinja_chat_room_close_cancel, (dialog, which) -> {
        });
        DialogUtils.showDialog(builder, R.attr.coin_jinja_bg_float);
    }

    /**
     * The context theme is switched first (DARK_MODE 1 picks AppTheme, anything else
     * AppTheme_Light), then colours are re-read. The watchlist tab recolours its own views. React
     * tabs recolour the portfolio chart, or each news ad item whose numeric tag from
     * ReactNativeSource matches a view id, then the background and action bar.
     */
    public void refreshTabByDarkMode() {
        if(TextUtils.isEmpty(mTabName))
            return;
        if(null != mContext){
            int darkMode = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
            mContext.setTheme((darkMode == 1) ? R.style.AppTheme : R.style.AppTheme_Light);
        }
        int bgLevel1Color = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level1);
        int bgLevel2Color = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2);
        if(TAB_NAME_WATCHLIST.equals(mTabName)){
            refreshQuotesLayout(bgLevel1Color, bgLevel2Color, CoinResource.getInstance().getColorTextPrimary());
            switchDetailViewBySetting();
            if(mShowDetailView){
                mCoinDetailView.refreshColor();
                String exchangeKey = WatchlistResource.getInstance().getCurrentExchange();
                boolean isWatchlist = WatchlistResource.getInstance().isWatchlist(exchangeKey);
                mCoinDetailView.setCoinDetail(mSelectedCoinData, isWatchlist, true);
            }
            if(mChatTipsLayout != null && APIClient.isChatSupported()){
                refreshChatTipsLayout();
            }
            if(mActionBar != null)
                refreshTitleLayout(bgLevel2Color);
            mWatchlistLayout.findViewById(R.id.top_watchlist_layout).setBackgroundColor(bgLevel1Color);
        }
        else{
            FrameLayout layout = findViewById(R.id.main_react_layout);
            if(layout != null) {
                if(TAB_NAME_PORTFOLIO.equals(mTabName)){
                    ReactPortfolioChart chart = layout.findViewWithTag("PortfolioChart");
                    if(chart != null){
                        chart.refreshTabByDarkMode();
                    }
                }
                else if(TAB_NAME_NEWS.equals(mTabName)){
                    try {
                        List<String> ad_media_items = ReactNativeSource.getInstance().getAdItemTags();
                        if(ad_media_items != null)
                            for(String itemTag : ad_media_items){
                                // A non-numeric tag throws. The catch below then skips the
                                // remaining items without any report.
                                int itemId =  Integer.parseInt(itemTag);
                                View rn_ad_item = layout.findViewById(itemId);
                                if(rn_ad_item instanceof RNAdMediaListItem){
                                    final RNAdMediaListItem item_view = (RNAdMediaListItem) rn_ad_item;
                                    item_view.updateToCurrentTheme();
                                }
                                else if(rn_ad_item instanceof RNAdBanner){
                                    final RNAdBanner banner_view = (RNAdBanner) rn_ad_item;
                                    banner_view.updateToCurrentTheme();
                                }
                            }
                    }
                    catch (Exception ignore){}
                }
                layout.setBackgroundColor(bgLevel2Color);
                View actionbar = layout.findViewById(R.id.actionbar_react);
                if(actionbar != null)
                    actionbar.setBackgroundColor(bgLevel2Color);
            }
        }
    }

    /**
     * Needs mChatTipsLayout. Callers check it, except showListByTab, which calls this inside its
     * own null check.
     */
    private void refreshChatTipsLayout(){
        int text_primary = CoinResource.getInstance().getColorTextPrimary();
        int text_secondary = CoinResource.getInstance().getColorTextSecondary();
        ImageView imageView = mChatTipsLayout.findViewById(R.id.chat_icon);
        imageView.setColorFilter(text_primary);
        mChatTipsLayout.setBackgroundColor(CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level4));
        TextView textView = mChatTipsLayout.findViewById(R.id.chat_message);
        textView.setTextColor(text_primary);
        imageView = mChatTipsLayout.findViewById(R.id.close_icon);
        imageView.setColorFilter(text_secondary);

        textView = mChatTipsLayout.findViewById(R.id.chat_message_text1);
        textView.setTextColor(text_primary);

        textView = mChatTipsLayout.findViewById(R.id.chat_message_text2);
        textView.setTextColor(text_primary);
    }

    /**
     * Themes the action bar and all three segment buttons, with separate text colours for normal
     * and selected states.
     */
    private void refreshTitleLayout(int bgLevel2Color){
        mActionBar.setBackgroundColor(bgLevel2Color);
        int bg_level3 = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level3);
        int brand_dark = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_brand_dim);
        SegmentedButtonGroup buttonGroup = mActionBar.findViewById(R.id.button_group);
        buttonGroup.setBackgroundColor(bg_level3);
        buttonGroup.setSelectedBackground(brand_dark);
        int text_primary = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_primary);
        ((SegmentedButton) buttonGroup.findViewById(R.id.button_watch)).setTextColor(text_primary);
        ((SegmentedButton) buttonGroup.findViewById(R.id.button_exchange)).setTextColor(text_primary);
        ((SegmentedButton) buttonGroup.findViewById(R.id.button_alert)).setTextColor(text_primary);
        int text_on_color = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_text_on_color);
        ((SegmentedButton) buttonGroup.findViewById(R.id.button_watch)).setSelectedTextColor(text_on_color);
        ((SegmentedButton) buttonGroup.findViewById(R.id.button_exchange)).setSelectedTextColor(text_on_color);
        ((SegmentedButton) buttonGroup.findViewById(R.id.button_alert)).setSelectedTextColor(text_on_color);
    }

    /**
     * mQuoteTags must be set, which happens in showWatchlist.
     */
    private void refreshQuotesLayout(int bgLevel1Color, int bgLevel2Color, int text_primary){
        mWatchlistLayout.setBackgroundColor(bgLevel1Color);
        mWatchlistLayout.findViewById(R.id.tabs_layout).setBackgroundColor(bgLevel2Color);
        mWatchlistLayout.findViewById(R.id.tabs_cover).setBackground(
                ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.bg_watchlist_tabs,
                        CoinResource.getInstance().getCurrentTheme()));
        mQuoteTags.setTextColorUnselected(text_primary);
    }

    /**
     * Resets to page 0 of the freshly read watchlists, selects that watchlist, rebinds with a
     * price fetch and restarts the timer. The tabs are recalculated in watchlist mode, so mQuotes
     * is emptied. Nothing happens before the pager adapter exists.
     */
    public void refreshWatchlist(final Activity activity){
        if(mWatchlistPagerAdapter == null)
            return;
        mQuotes = new ArrayList<>();
        mWatchlists = WatchlistResource.getInstance().getWatchlists(mContext);
        mQuoteIndex = 0;
        mWatchlistPagerAdapter.calcTitles(true);
        mQuoteTags.notifyDataSetChanged();
        mWatchlistPagerAdapter.notifyDataSetChanged();
        mWatchlistViewPager.setCurrentItem(mQuoteIndex);
        fetchWatchlistByQuoteIndex();
        showWatchlistViewByPosition(true);
        refreshLatestInfo(activity);
    }

    /**
     * Points WatchlistResource at the watchlist id for mQuoteIndex, so getCoinList returns its
     * coins. On the market page the index is past the list, so the previous selection stays and
     * its coins are read.
     */
    private void fetchWatchlistByQuoteIndex(){
        if(mWatchlists != null && mWatchlists.size() > mQuoteIndex){
            Object watchlistIdInt = mWatchlists.get(mQuoteIndex).get("id");
            if(watchlistIdInt instanceof Integer){
                int watchlistId = (int) watchlistIdInt;
                WatchlistResource.getInstance().setSelectedWatchlistId(watchlistId);
            }
        }
        mCoinList = WatchlistResource.getInstance().getCoinList();
    }

    /**
     * Whether the bottom detail strip is currently shown. switchDetailViewIfNeed compares against
     * it to avoid needless resizes.
     */
    private boolean mShowDetailView;
    /**
     * The strip shows when CHART_ON_WATCH_LIST is above 0, the market overview page is not
     * selected and the coin list is not empty. It is hidden by giving it height 0, and the pager
     * margin view is toggled to match.
     */
    private void switchDetailViewBySetting(){
        int setting = CoinResource.getInstance().getOthersSettingByKey("CHART_ON_WATCH_LIST");
        mShowDetailView = setting > 0 &&
                !(mQuoteIndex >= mPageCount - 1 && mShowMarketOverview
                        && WatchlistResource.getInstance().isWatchlist(WatchlistResource.getInstance().getCurrentExchange())) &&
                mCoinList != null && mCoinList.size() > 0;
        int height = (mShowDetailView) ? mContext.getResources()
                .getDimensionPixelOffset(R.dimen.coin_jinja_bottom_chart_height) : 0;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCoinDetailView.getLayoutParams();
        params.height = height;
        mCoinDetailView.setLayoutParams(params);

        if(mViewPagerMargin != null)
            mViewPagerMargin.setVisibility(mShowDetailView ? View.VISIBLE : View.GONE);
    }

    /**
     * Props for the portfolio lock module: keep the bottom bar and target "portfolio".
     */
    private Bundle portfolioLockBundle(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("hidesBottomBar", false);
        bundle.putString("target", "portfolio");
        return bundle;
    }

    /**
     * Props for the account module: keep the bottom bar, plus the current token and device id.
     * refreshTab rebuilds them when they change.
     */
    private Bundle meBundle(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("hidesBottomBar", false);
        bundle.putString("token", ReactNativeSource.getInstance().getToken());
        bundle.putString("deviceId", StringUtils.deviceUID(mContext));
        return bundle;
    }

    /**
     * Copies the product codes so the listener gets its own list. Null becomes an empty list.
     */
    private void extendCoinDetail(){
        if(mOnCoinDetailClickedListener != null){
            ArrayList<String> codes;
            if(mProductCodes == null)
                codes = new ArrayList<>();
            else
                codes = new ArrayList<>(mProductCodes);
            mOnCoinDetailClickedListener.showCoinDetail(mProductCode, codes);
        }
    }

    private final Context mContext;
    private boolean mShowMarketOverview;
    /**
     * Binds the watchlist action bar. Search opens CoinSearchActivity in a new task. The favourite
     * button works only on exchange pages: it toggles the exchange code among local favourites,
     * swaps the icon, broadcasts "react_setting_updated" and re-reads mExchanges.
     */
    private void bindMenuClickEvent(@NonNull final Activity activity){
        int backgroundColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2);
        mActionBar.setBackgroundColor(backgroundColor);

        mActionBar.findViewById(R.id.menu_right_layout).setOnClickListener(view -> {
            FirebaseUtils.getInstance().logEvent("search_open", "source_view", "watchlists");
            Intent intent = new Intent(getContext(), CoinSearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent,
                    ActivityOptions.makeCustomAnimation(activity, R.anim.present, R.anim.present).toBundle());
            hideAllEditLayout();
        });
        mActionBar.findViewById(R.id.menu_fave_layout).setOnClickListener(view -> {
            final String exchange = WatchlistResource.getInstance().getCurrentExchange();
            if(WatchlistResource.getInstance().isWatchlist(exchange))
                return;
            int iconColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_brand);
            int iconId = R.drawable.icon_watchlist_add;
            HashMap<String, String> exchangeCodes = CoinResource.getInstance().getExchangeCodes();
            final String exchangeCode = WatchlistResource.getInstance().getCurrentExchangeCode(exchangeCodes);
            if(mExchanges.contains(exchangeCode)){
                WatchlistResource.getInstance().removeLocalExchange(exchangeCode);
            }
            else {
                WatchlistResource.getInstance().addLocalExchange(exchangeCode);
                iconId = R.drawable.icon_watchlist_add_check;
            }
            ImageView imageView = view.findViewById(R.id.menu_fave);
            imageView.setImageResource(iconId);
            imageView.setColorFilter(iconColor);

            NotificationManager.sendNotification(mContext, "react_setting_updated");
            mExchanges = WatchlistResource.getInstance().getWatchlistExchanges();
        });
        mActionBar.findViewById(R.id.menu_right).setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the current exchange first gets past exchangeModified's same-exchange check, so the
     * same exchange reloads on the current page index.
     */
    public void forceRefreshWatchlists(@NonNull final RootActivity activity){
        String exchange = WatchlistResource.getInstance().getCurrentExchange();
        WatchlistResource.getInstance().setCurrentExchange("");
        exchangeModified(exchange, activity, mQuoteIndex);
    }

    /**
     * Switches the pager to another exchange or to watchlists, and returns early for the current
     * exchange. Watchlists use quoteIndex when it is 0 or more. Exchanges use the saved default
     * quote: for quotes [USDT, BTC, ETH], "BTC" gives page 2, "all" page 0, and a missing or
     * unknown quote page 1. Cached coins bind at once; otherwise coin meta is fetched.
     */
    @UiThread
    public void exchangeModified(@NonNull final String exchange, @NonNull final RootActivity activity,
                                 int quoteIndex)
    {
        if(mWatchlistPagerAdapter == null)
            return;
        if(WatchlistResource.getInstance().getCurrentExchange().equals(exchange))
            return;
        switchActionMenu(exchange, activity);

        // The old timer stops now. refreshLatestInfo restarts it once coins are available.
        cancelTimer();
        boolean isWatchlist = WatchlistResource.getInstance().isWatchlist(exchange);

        List<CoinData> coinList = CoinResource.getInstance().switchExchanges(exchange);
        mQuotes = CoinResource.getInstance().getCurrentExchangeQuotes();
        if(isWatchlist){
            mQuoteIndex = 0;
            if(quoteIndex >= 0){
                mQuoteIndex = quoteIndex;
                fetchWatchlistByQuoteIndex();
                coinList = mCoinList;
            }
        }
        else{
            mQuoteIndex = 1;
            String quote = CoinResource.getInstance().getDefaultQuote(exchange);
            if(quote != null){
                if("all".equals(quote))
                    mQuoteIndex = 0;
                else if(mQuotes.contains(quote))
                    mQuoteIndex = mQuotes.indexOf(quote) + 1;
            }
        }
        setDragging(false);

        mWatchlistPagerAdapter.calcTitles(isWatchlist);
        mQuoteTags.notifyDataSetChanged();
        mWatchlistPagerAdapter.notifyDataSetChanged();
        // With the stored default quote already matching, onPageSelected returns early for this
        // change, so this method binds the page itself below.
        mWatchlistViewPager.setCurrentItem(mQuoteIndex);

        if(coinList != null){
            mCoinList = coinList;
            showWatchlistViewByPosition(true);
            refreshLatestInfo(activity);
            return;
        }

        // No cached list: the spinner appears only if the fetch takes longer than 800 ms.
        showProgressBar();
        HashMap<String, String> codes = CoinResource.getInstance().getExchangeCodes();
        String exchange_code = WatchlistResource.getInstance().getCurrentExchangeCode(codes);
        String url = String.format("/api/coin-meta/exchange/%s", exchange_code);
        APIClient.signatureRequest(url, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                // Parses the response into CoinResource. When parsing fails the list stays empty,
                // the page shows nothing and polling is not restarted.
                boolean success = CoinResource.getInstance()
                        .calcCoinListByMetaExchange(exchange_code, responseString, true);
                mCoinList = new ArrayList<>();
                if(success)
                    mCoinList = WatchlistResource.getInstance().getCoinList();
                activity.runOnUiThread(() -> {
                    showWatchlistViewByPosition(true);
                    hideProgressBar();
                });
                if(success)
                    refreshLatestInfo(activity);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtils.error("coin-meta", (error != null) ? error.getLocalizedMessage() : content, error);
                // A failed fetch leaves an empty list and binds without a price fetch.
                mCoinList = new ArrayList<>();
                activity.runOnUiThread(() -> {
                    showWatchlistViewByPosition(false);
                    hideProgressBar();
                });
            }
        });
    }

    /**
     * Runs on the UI thread. Watchlists show the segment buttons and the management button and
     * hide the exchange title and favourite icon. Exchanges do the reverse, with a checked icon
     * when the exchange code is in mExchanges.
     */
    private void switchActionMenu(@NonNull final String exchange, @NonNull final Activity activity){
        activity.runOnUiThread(() -> {
            if(WatchlistResource.getInstance().isWatchlist(exchange)) {
                switchManagementButton(true);
                mActionBar.findViewById(R.id.button_group).setVisibility(View.VISIBLE);
                mActionBar.findViewById(R.id.title_exchange).setVisibility(View.GONE);
                ((TextView) mActionBar.findViewById(R.id.title_exchange)).setText("");
                mActionBar.findViewById(R.id.menu_fave_layout).setVisibility(View.GONE);
            }
            else{
                final int iconColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_brand);
                switchManagementButton(false);
                mActionBar.findViewById(R.id.button_group).setVisibility(View.GONE);
                mActionBar.findViewById(R.id.title_exchange).setVisibility(View.VISIBLE);
                ((TextView) mActionBar.findViewById(R.id.title_exchange)).setText(exchange);
                mActionBar.findViewById(R.id.menu_fave_layout).setVisibility(View.VISIBLE);
                String exchangeCode = WatchlistResource.getInstance().getExchangeCode(exchange);
                int iconId = mExchanges.contains(exchangeCode) ? R.drawable.icon_watchlist_add_check :
                        R.drawable.icon_watchlist_add;
                ImageView imageView = mActionBar.findViewById(R.id.menu_fave);
                imageView.setImageResource(iconId);
                imageView.setColorFilter(iconColor);
            }
        });
    }

    private boolean mWatchlistLoaded;
    /**
     * Builds the pager once per tab setup and picks the starting page the same way
     * exchangeModified does. Up to 50 pages on each side of the current one stay alive, so tag
     * lookups can reach pages that are not visible. The first bind happens at the end, and again
     * on the first scroll callback.
     */
    private void showWatchlist(@NonNull final Activity activity){
        mWatchlistLoaded = false;
        mQuoteTags = mWatchlistLayout.findViewById(R.id.material_tabs);
        mWatchlistViewPager = mWatchlistLayout.findViewById(R.id.view_pager);

        mWatchlistPagerAdapter = new WatchlistPagerAdapter();
        mQuotes = CoinResource.getInstance().getCurrentExchangeQuotes();
        mWatchlists = WatchlistResource.getInstance().getWatchlists(mContext);
        mCoinList = WatchlistResource.getInstance().getCoinList();
        final String exchange = WatchlistResource.getInstance().getCurrentExchange();
        boolean isWatchlist = WatchlistResource.getInstance().isWatchlist(exchange);
        mWatchlistPagerAdapter.calcTitles(isWatchlist);

        mWatchlistViewPager.setOffscreenPageLimit(50);
        mWatchlistViewPager.setAdapter(mWatchlistPagerAdapter);

        mQuoteTags.setViewPager(mWatchlistViewPager);
        mQuoteTags.notifyDataSetChanged();

        switchManagementButton(true);
        switchActionMenu(exchange, activity);

        mWatchlistPagerAdapter.notifyDataSetChanged();

        fetchCoinMeta(activity);

        if(isWatchlist){
            mQuoteIndex = 0;
        }
        else{
            mQuoteIndex = 1;
            String quote = CoinResource.getInstance().getDefaultQuote(exchange);
            if(quote != null){
                if("all".equals(quote))
                    mQuoteIndex = 0;
                else if(mQuotes.contains(quote))
                    mQuoteIndex = mQuotes.indexOf(quote) + 1;
            }
        }

        mWatchlistViewPager.setCurrentItem(mQuoteIndex);
        mWatchlistViewPager.setOnPageChangeListener(null);
        mWatchlistViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Binds data once, on the first scroll callback for the initial page. On
                // watchlists this happens only on page 0.
                final String exchange = WatchlistResource.getInstance().getCurrentExchange();
                boolean isWatchlist = WatchlistResource.getInstance().isWatchlist(exchange);
                if(position != mQuoteIndex || mWatchlistLoaded || (mQuoteIndex != 0 && isWatchlist))
                    return;
                mWatchlistLoaded = true;
                setDragging(false);
                showWatchlistViewByPosition(true);
            }

            @Override
            public void onPageSelected(int position) {
                // On exchanges the position is mapped to a quote (0 or out of range means "all")
                // and saved as the default. If that equals the saved default it returns without
                // rebinding. On watchlists the matching watchlist is selected. Either path then
                // clears dragging and rebinds with a price fetch.
                mQuoteIndex = position;
                final String exchange = WatchlistResource.getInstance().getCurrentExchange();
                if(!WatchlistResource.getInstance().isWatchlist(exchange)) {
                    String quote;
                    if(position > 0 && position <= mQuotes.size())
                        quote = mQuotes.get(position - 1);
                    else
                        quote = "all";
                    if(quote.equals(CoinResource.getInstance().getDefaultQuote(exchange)))
                        return;
                    CoinResource.getInstance().setDefaultQuote(exchange, quote);
                }
                else
                    fetchWatchlistByQuoteIndex();

                setDragging(false);
                showWatchlistViewByPosition(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the dragging state counts as dragging. Settling and idle both clear it.
                setDragging(state == ViewPager.SCROLL_STATE_DRAGGING);
            }
        });
        showWatchlistViewByPosition(true);

        // Returning false lets the tabs still handle the touch after edit rows are closed.
        mQuoteTags.setOnTouchListener((v, event) -> {
            hideAllEditLayout();
            return false;
        });
    }

    /**
     * Hides the management button by setting its width to 0 instead of changing its visibility,
     * and shows the tabs cover only with the button. The click listener is set only when showing.
     */
    private void switchManagementButton(boolean showFlag){
        if(null == mWatchlistLayout)
            return;
        final ImageView management_button = mWatchlistLayout.findViewById(R.id.management_button);
        final View tabs_cover = mWatchlistLayout.findViewById(R.id.tabs_cover);
        if(null == management_button || null == tabs_cover)
            return;
        int width = 0;
        if(showFlag){
            width = getResources().getDimensionPixelOffset(R.dimen.coin_jinja_management_button_width);
            management_button.setOnClickListener((v) -> {
                Intent intent = new Intent(mContext, WatchlistsEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent,
                        ActivityOptions.makeCustomAnimation(mContext, R.anim.present_up, R.anim.present).toBundle());
            });
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) management_button.getLayoutParams();
        params.width = width;
        management_button.setLayoutParams(params);
        tabs_cover.setVisibility(showFlag ? View.VISIBLE : View.GONE);
    }

    @UiThread
    private void setDragging(boolean dragging){
        mDragging = dragging;
        if(mWatchlistViewPager == null || mWatchlistViewPager.getChildCount() <= 0)
            return;
        final int count = mWatchlistViewPager.getChildCount();
        for(int pos = 0; pos < count; pos++){
            View layout = mWatchlistViewPager.findViewWithTag("quote_" + pos);
            if(layout instanceof WatchlistRecyclerView)
                ((WatchlistRecyclerView) layout).setDragging(dragging);
        }
    }

    @UiThread
    private void hideAllEditLayout(){
        if(mWatchlistViewPager == null || mWatchlistViewPager.getChildCount() <= 0)
            return;
        final int count = mWatchlistViewPager.getChildCount();
        for(int pos = 0; pos < count; pos++){
            View layout = mWatchlistViewPager.findViewWithTag("quote_" + pos);
            if(layout instanceof WatchlistRecyclerView)
                ((WatchlistRecyclerView) layout).hideAllEditLayout();
        }
    }

    /**
     * Binds the current page and optionally fetches its prices. It returns false when the index is
     * past mPageCount or the page view is not instantiated yet. The market page gets a null list
     * and the market key. Watchlists re-read their coins first, and any product codes the page
     * returns replace mProductCodes.
     */
    private boolean showWatchlistViewByPosition(boolean fetchPrices){
        if(mWatchlistViewPager == null || mQuoteIndex >= mPageCount)
            return false;
        final String exchangeKey = WatchlistResource.getInstance().getCurrentExchange();
        final boolean isMarketPage = mQuoteIndex == mPageCount - 1 && mShowMarketOverview &&
                WatchlistResource.getInstance().isWatchlist(exchangeKey);
        View layout = mWatchlistViewPager.findViewWithTag("quote_" + mQuoteIndex);
        if(layout instanceof WatchlistRecyclerView){
            if(WatchlistResource.getInstance().isWatchlist(exchangeKey))
                mCoinList = WatchlistResource.getInstance().getCoinList();
            switchDetailViewIfNeed();
            List<String> productCodes = ((WatchlistRecyclerView) layout)
                    .setWatchlistData((isMarketPage) ? null : mCoinList, mQuoteIndex,
                            (isMarketPage) ? "react_market_overview" : exchangeKey);
            if(productCodes != null)
                mProductCodes = productCodes;
            if(fetchPrices)
                ((WatchlistRecyclerView) layout).fetchPrices();
            return true;
        }
        return false;
    }

    /**
     * Evaluates the same show rule as switchDetailViewBySetting and resizes the strip only when
     * the result differs from mShowDetailView.
     */
    private void switchDetailViewIfNeed(){
        int setting = CoinResource.getInstance().getOthersSettingByKey("CHART_ON_WATCH_LIST");
        boolean showDetailView = setting > 0 &&
                !(mQuoteIndex == mPageCount - 1 && mShowMarketOverview
                        && WatchlistResource.getInstance().isWatchlist(WatchlistResource.getInstance().getCurrentExchange())) &&
                mCoinList != null && mCoinList.size() > 0;
        if(mShowDetailView != showDetailView)
            switchDetailViewBySetting();
    }

    /**
     * Collects product codes to look up: every watchlist pair, or on exchanges only coins missing
     * a name or icon. No codes means no request. A response is merged into mCoinList and the page
     * is rebound on the UI thread without a price fetch.
     */
    public void fetchCoinMeta(@NonNull final Activity activity){
        JSONArray pairs = new JSONArray();
        String exchange = WatchlistResource.getInstance().getCurrentExchange();
        if(WatchlistResource.getInstance().isWatchlist(exchange)){
            pairs = WatchlistResource.getInstance().getWatchlistPairs();
        }
        else if(mCoinList != null){
            for(CoinData coinData : mCoinList){
                if(TextUtils.isEmpty(coinData.coinName) || TextUtils.isEmpty(coinData.coinIcon))
                    pairs.put(coinData.productCode);
            }
        }
        LogUtils.debug("coin-meta", "product_codes: " + pairs.toString(), null);
        if(pairs.length() == 0)
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("product_codes", pairs);

            APIClient.postSignatureRequest("/api/coin-meta", null, object.toString(), "application/json", new APIClientResponseHandler(){
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    CoinResource.getInstance().setCoinMetaForWatchlist(responseString, mCoinList);
                    activity.runOnUiThread(() -> refreshWatchlist(false));
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LogUtils.error("coin-meta", (error != null) ? error.getLocalizedMessage() : content, error);
                }
            });
        } catch (UnsupportedEncodingException | JSONException e) {
            LogUtils.error("coin-meta", e.getMessage(), null);
        }
    }

    public void refreshCoinAlertString(){
        // Has no effect before the watchlist tab has created the detail view.
        if(mCoinDetailView != null)
            mCoinDetailView.refreshCoinAlertString();
    }

    /**
     * Shows a title from JS only if the numeric tag equals the current root view id. Any parse
     * failure or missing title view is ignored.
     */
    public void setReactLayoutTitle(@NonNull String title, @NonNull String reactTag){
        if(mActionBar != null && mReactRootView != null)
            try {
                final int intTag = Integer.parseInt(reactTag);
                if(mReactRootView.getId() != intTag)
                    return;
                TextView layout_title = mActionBar.findViewById(R.id.title);
                layout_title.setText(title);
                layout_title.setVisibility(View.VISIBLE);
            }
            catch (Exception ignore){}
    }

    @Nullable
    public View getReactActionbar(int reactTag, boolean checkJsReady){
        ReactRootView activeView = calcCurrentReactRootView(checkJsReady);
        if(activeView != null && activeView.getId() == reactTag){
            return mActionBar;
        }
        return null;
    }

    /**
     * Unmounts every React app this controller started. Views that were never created are skipped.
     */
    public void onDestroy(){
        if(mReactRootView != null)
            mReactRootView.unmountReactApplication();
        if(mExchangeView != null)
            mExchangeView.unmountReactApplication();
        if(mAlertView != null)
            mAlertView.unmountReactApplication();
    }

    /**
     * Delayed by 800 ms so short loads end in hideProgressBar before any spinner appears.
     */
    private void showProgressBar(){
        mLoadHandler.postDelayed(mProgressRunnable, 800);
    }

    /**
     * Cancels a pending show as well as hiding a visible spinner, so a delayed show cannot appear
     * after the load ends.
     */
    public void hideProgressBar() {
        mLoadHandler.removeCallbacks(mProgressRunnable);

        View layout = findViewById(R.id.progress_bar_layout);
        if(null != layout) {
            layout.setVisibility(View.GONE);
            layout.findViewById(R.id.indicator).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the event through the device event emitter, with only the root view id as "reactTag".
     * Nothing is sent without an emitter or a view.
     */
    private void sendNavigatorEvent(@NonNull final String eventName, @Nullable ReactRootView view){
        DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
                ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
        if(deviceEventEmitter == null || view == null)
            return;
        WritableMap params = Arguments.createMap();
        params.putInt("reactTag", view.getId());
        String moduleName = view.getJSModuleName();
        LogUtils.debug("bridge_emit", (TextUtils.isEmpty(moduleName) ? mTabName : moduleName) +
                ".emit('" + eventName +  "')", null);
        deviceEventEmitter.emit(eventName, params);
    }

    /**
     * Picks the active root view: the tab's single root view off the watchlist tab, otherwise the
     * exchange view for segment 1 or the alert view for segment 2. Segment 0 and an empty tab name
     * give null. With checkJsReady, a view whose JS is not ready also gives null.
     */
    @Nullable
    private ReactRootView calcCurrentReactRootView(boolean checkJsReady){
        if(TextUtils.isEmpty(mTabName))
            return null;
        ReactRootView activeView = null;
        if(!TAB_NAME_WATCHLIST.equals(mTabName)){
            if(!checkJsReady || mReactJsReady)
                activeView = mReactRootView;
        }
        else if(mSelectedPosition == 1){
            if(!checkJsReady || mExchangeJsReady)
                activeView = mExchangeView;
        }
        else if(mSelectedPosition == 2){
            if(!checkJsReady || mAlertJsReady)
                activeView = mAlertView;
        }
        return activeView;
    }

    /**
     * Marks the root view whose id matches reactTag as JS-ready. On the watchlist tab it also sets
     * the analytics tags used by switchSelectPosition, and forwards the tag to the last page's
     * view. Errors from that forwarding are ignored.
     */
    @UiThread
    public void jsReady(int reactTag){
        if(TextUtils.isEmpty(mTabName))
            return;
        if(!TAB_NAME_WATCHLIST.equals(mTabName)){
            if(mReactRootView != null && mReactRootView.getId() == reactTag) {
                LogUtils.debug("bridge_navigator", mReactRootView.getJSModuleName()
                        + ".jsReady(true)", null);
                mReactJsReady = true;
            }
        }
        else{
            if(mExchangeView != null && mExchangeView.getId() == reactTag) {
                LogUtils.debug("bridge_navigator", mExchangeView.getJSModuleName()
                        + ".jsReady(true)", null);
                mExchangeView.setTag("exchangeList");
                mExchangeJsReady = true;
            }
            if(mAlertView != null && mAlertView.getId() == reactTag) {
                LogUtils.debug("bridge_navigator", mAlertView.getJSModuleName()
                        + ".jsReady(true)", null);
                mAlertView.setTag("alertList");
                mAlertJsReady = true;
            }
            try {
                View layout = mWatchlistViewPager.findViewWithTag("quote_" + (mPageCount - 1));
                if(layout instanceof WatchlistRecyclerView){
                    ((WatchlistRecyclerView) layout).reactJsReady(reactTag);
                }
            }
            catch (Exception ignore){}
        }
    }

    /**
     * Reports the analytics screen from the active view's tag, marks the tab loaded and emits
     * DidAppear. With no ready active view it only reports "portfolioLock" on the portfolio tab
     * and returns. That happens only when the current activity is a RootActivity; otherwise it
     * goes on and the emit is skipped.
     */
    public void viewDidAppear(){
        FirebaseUtils firebase = FirebaseUtils.getInstance();
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        ReactRootView activeView = calcCurrentReactRootView(true);
        if(activeView == null && activity instanceof RootActivity){
            if(TAB_NAME_PORTFOLIO.equals(mTabName))
                firebase.setCurrentScreen((RootActivity) activity, "portfolioLock",
                        activity.getClass().getSimpleName());
            return;
        }
        if(firebase != null && activity instanceof RootActivity){
            try {
                Object tag = activeView.getTag();
                if(tag instanceof  String){
                    String screenName = (String) tag;
                    if(!TextUtils.isEmpty(screenName)){
                        firebase.setCurrentScreen((RootActivity) activity, screenName,
                                activity.getClass().getSimpleName());
                    }
                }
            }
            catch (Exception ignore){}
        }
        mLoadStatus = TAB_VIEW_LOADED;
        sendNavigatorEvent("NavigatorViewDidAppearEvent", activeView);
    }

    /**
     * Emits WillDisappear only for a view whose JS is ready.
     */
    public void viewWillDisappear(){
        ReactRootView activeView = calcCurrentReactRootView(true);
        if(activeView == null)
            return;
        sendNavigatorEvent("NavigatorViewWillDisappearEvent", activeView);
    }

    /**
     * Replaces any earlier listener. Null turns detail opening off.
     */
    public void setCoinDetailClickedListener(OnCoinDetailClickedListener listener){
        mOnCoinDetailClickedListener = listener;
    }
}
