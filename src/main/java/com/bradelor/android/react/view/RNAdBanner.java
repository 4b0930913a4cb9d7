/*
 * Hosts a Google Mobile Ads anchored adaptive banner inside a React Native view, with a close icon
 * over its top-right corner. The ThemedReactContext constructor inflates the layout, sizes the
 * banner to the screen width, and adds the ad view and a hidden close icon. It also registers a
 * listener and captures the native-modules queue thread. setAdUnitId loads the ad once. The
 * listener then expands the container to the ad's height and shows the icon when loading works, or
 * collapses it to zero height and hides the icon when it fails. Both paths remeasure the view and
 * report the new size to React Native's UIManager on the native-modules thread.
 */
package com.bradelor.android.react.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.URLRouter;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.github.zaldavex.kchartlib.utils.ViewUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class RNAdBanner extends RNBaseView {

    private static final String LOG_TAG = "AD_BANNER";
    private AdView mAdView;
    private FrameLayout mAdLayout;
    private String mAdUnitId;
    private ImageView mAdClose;
    /**
     * Set only by the ThemedReactContext constructor; while it is null, updateNodeSize returns
     * without doing anything.
     */
    private MessageQueueThread mNativeModulesThread;

    /**
     * Builds only the base view; the ad fields are filled in by the ThemedReactContext
     * constructor.
     */
    public RNAdBanner(Context context) {
        super(context);
    }

    RNAdBanner(ThemedReactContext reactContext) {
        this((Context) reactContext);

        inflate(reactContext, R.layout.layout_react_ad_banner, this);
        mNativeModulesThread = reactContext.getCatalystInstance()
                .getReactQueueConfiguration().getNativeModulesQueueThread();

        mAdLayout = findViewById(R.id.ad_banner_container);
        mAdView = new AdView(reactContext);

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // Width is in dp, e.g. 1080 px at density 3.0 gives 360 dp, for the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(reactContext,
                (int) (outMetrics.widthPixels / outMetrics.density));
        mAdView.setAdSize(adSize);
        // The ad height in dp is converted to px here and kept for the container height once an ad
        // loads.
        int adViewHeight = ViewUtil.Dp2Px(reactContext, adSize.getHeight() );
        FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adViewLayoutParams.gravity = Gravity.CENTER;
        mAdLayout.addView(mAdView, adViewLayoutParams);
        mAdClose = new ImageView(reactContext);
        mAdClose.setImageResource(R.drawable.icon_ad_close);
        int padding = ViewUtil.Dp2Px(reactContext, 4);
        // With a 4 dp unit, the left and bottom padding are 12 dp and the others 4 dp, which
        // pushes the icon into the top-right of its 40 dp box.
        mAdClose.setPadding(padding*3, padding, padding, padding*3);
        int size = ViewUtil.Dp2Px(reactContext, 40);
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(size, size);
        closeLayoutParams.gravity = Gravity.END|Gravity.TOP;
        // Stays hidden until an ad loads.
        mAdClose.setVisibility(GONE);
        mAdLayout.addView(mAdClose, closeLayoutParams);
        // Tapping the icon sends a URL through URLRouter instead of removing the banner.
        mAdClose.setOnClickListener(v ->
                URLRouter.getInstance().didReceiveUrl("https://links.app.example/member/open")
        );
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logDebugInfo("on ad loaded......");
                // View changes are posted to the UI thread because the listener callbacks are not
                // assumed to run there.
                UiThreadUtil.runOnUiThread(() -> {
                    try {
                        ReactNativeSource.getInstance().addAdItemTag(getId());
                        updateToCurrentTheme();
                        // The cast expects the container's parent to be a RelativeLayout. Any
                        // exception is logged, and the icon and size update below still run.
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) mAdLayout.getLayoutParams();
                        layoutParams.height = adViewHeight;
                        mAdLayout.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
                    }
                    mAdClose.setVisibility(VISIBLE);
                    // The new height only reaches React Native layout after this remeasure and
                    // UIManager update.
                    updateNodeSize(getReactContext());
                });
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                logDebugInfo(adError.getCode() + ": " +adError.getMessage()
                        + "(cause: " + adError.getCause() + ")");
                UiThreadUtil.runOnUiThread(() -> {
                    try {
                        // The id is registered and the theme applied on failure too, so both
                        // outcomes leave the view in the same tracked state.
                        ReactNativeSource.getInstance().addAdItemTag(getId());
                        updateToCurrentTheme();
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) mAdLayout.getLayoutParams();
                        // A zero height collapses the banner so no empty space is left in the
                        // React Native layout.
                        layoutParams.height = 0;
                        mAdLayout.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
                    }
                    mAdClose.setVisibility(GONE);
                    updateNodeSize(getReactContext());
                });
            }
            @Override
            public void onAdOpened() {
                logDebugInfo("on ad opened......");
            }
            @Override
            public void onAdClicked() {
                FirebaseUtils.getInstance().logEvent("banner_ad_clicked", new Bundle());
            }
            @Override
            public void onAdClosed() {
                logDebugInfo("on ad closed......");
            }
        });

        // Starts empty so that the first non-empty setAdUnitId call goes through.
        mAdUnitId = null;
    }

    public void setAdUnitId(String adUnitId) {
        // Only the first non-empty id is accepted, so each view loads at most one ad and later
        // prop changes are ignored.
        if (!TextUtils.isEmpty(mAdUnitId)) return;

        mAdUnitId = adUnitId;
        mAdView.setAdUnitId(mAdUnitId);
        ReactContext context = getReactContext();
        AdRequest req = new AdRequest.Builder().build();

        // Logs the unit id from index 28 onward and whether this device is a test device.
        logDebugInfo("loadAd(..." + mAdUnitId.substring(28) + "." + req.isTestDevice(context) +")......");
        mAdView.loadAd(req);
    }

    /**
     * Measures at the current exact width with an unspecified height, so the measured height
     * follows the container. It then passes both sizes to UIManagerModule on the native-modules
     * queue, where that module's updates run.
     */
    private void updateNodeSize(ReactContext context) {
        if (mNativeModulesThread == null) return;

        try{
            this.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
        } catch (Exception e) {
            LogUtils.warn(LOG_TAG, e.getLocalizedMessage(), e);
        }

        mNativeModulesThread.runOnQueue(() -> {
            try{
                UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
                if (uiManager != null) {
                    uiManager.updateNodeSize(getId(),
                            getMeasuredWidth(), getMeasuredHeight());
                }
            } catch (Exception e) {
                LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
            }
        });
    }

    /**
     * Paints the view with the theme's level-2 background color.
     */
    public void updateToCurrentTheme () {
        setBackgroundColor(
                CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2));
    }

    private void logDebugInfo(String msg) { LogUtils.debug(LOG_TAG, msg, null); }

}
