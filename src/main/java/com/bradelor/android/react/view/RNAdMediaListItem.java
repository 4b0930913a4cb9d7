package com.bradelor.android.react.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.URLRouter;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Native ad row for a React list. It loads one native ad for its unit id, fills the registered
 * asset views, then reports its measured size back to React so the row height follows the ad
 * content.
 */
public class RNAdMediaListItem extends RNBaseView {
  private static final String LOG_TAG = "AD_MEDIA_LIST_ITEM";
  private NativeAdView mAdView;
  private ImageView mAdClose;
  private String mAdUnitId;
  private MessageQueueThread mNativeModulesThread;

  public RNAdMediaListItem(Context context) {
    super(context);
  }

  /**
   * Assets are registered on the NativeAdView once, here. populateNativeAdView later reads them
   * back through the getters.
   */
  RNAdMediaListItem(final ThemedReactContext context) {
    this((Context) context);
    inflate(context, R.layout.layout_react_ad, this);
    mNativeModulesThread = context.getCatalystInstance().getReactQueueConfiguration().getNativeModulesQueueThread();
    mAdView = findViewById(R.id.ad_view);

    // The MediaView will display a video asset if one is present in the ad, and the
    // first image asset otherwise.
    mAdView.setMediaView((MediaView) mAdView.findViewById(R.id.ad_media));

    // Register the view used for each individual asset.
    mAdView.setHeadlineView(mAdView.findViewById(R.id.ad_headline));
    mAdView.setBodyView(mAdView.findViewById(R.id.ad_body));
    mAdView.setCallToActionView(mAdView.findViewById(R.id.ad_call_to_action));
    mAdView.setIconView(mAdView.findViewById(R.id.ad_icon));
    mAdView.setPriceView(mAdView.findViewById(R.id.ad_price));
    mAdView.setStarRatingView(mAdView.findViewById(R.id.ad_stars));
    mAdView.setStoreView(mAdView.findViewById(R.id.ad_store));
    mAdView.setAdvertiserView(mAdView.findViewById(R.id.ad_advertiser));

    mAdClose = findViewById(R.id.ad_close);

    mAdUnitId = null;
  }

  public void setAdUnitId(@Nullable final String unitId) {
    // Only the first non-empty unit id is accepted. Later calls return early, so one view never
    // loads a second ad.
    if (!TextUtils.isEmpty(mAdUnitId)) return;
    mAdUnitId = unitId;

    final ReactContext reactContext = getReactContext();

    AdLoader adLoader = new AdLoader.Builder(reactContext, mAdUnitId)
      .forNativeAd(nativeAd -> UiThreadUtil.runOnUiThread(() -> {
        try {
          // The view id is recorded before populating, so it is recorded even if populating
          // throws.
          ReactNativeSource.getInstance().addAdItemTag(getId());
          populateNativeAdView(nativeAd);
        } catch (Exception e) {
          LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
        }
        // The close button is shown and the size is reported even when populating failed.
        mAdClose.setVisibility(View.VISIBLE);
        updateNodeSize(reactContext);
      }))
      .withAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
          logDebugInfo(adError.getCode() + ": " + adError.getMessage()
          + "(cause: " + adError.getCause() + ")");
        }

        @Override
        public void onAdClicked() {
          logDebugInfo("ad clicked");
        }
      })
      .withNativeAdOptions(new NativeAdOptions.Builder().build())
      .build();

    // The close button does not remove the ad. It routes a fixed URL through URLRouter.
    mAdClose.setOnClickListener(view -> URLRouter.getInstance().didReceiveUrl("https://links.example/member/open"));
    // Hidden until an ad arrives, where the load callback makes it visible.
    mAdClose.setVisibility(View.GONE);

    AdRequest adRequest = new AdRequest.Builder().build();

    // Logs only the unit id from index 28 on, plus whether this device counts as a test device.
    logDebugInfo("loadAd(..." + mAdUnitId.substring(28) + "." + adRequest.isTestDevice(reactContext) + ")......");
    adLoader.loadAd(adRequest);
  }

  /**
   * Measures on the calling thread with the current width fixed and the height unbounded, so the
   * height fits the content. The result is then pushed to UIManagerModule on the native modules
   * queue. Nothing happens when that thread is null.
   */
  private void updateNodeSize(final ReactContext reactContext) {
    // Update node dimension before the native modules thread return back, avoid list item size changes
    if (mNativeModulesThread != null) {
      try {
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      }
      catch(Exception e) {
        LogUtils.warn(LOG_TAG, e.getLocalizedMessage(), e);
      }
      // getId() and the measured size are read when the queued task runs, not when it is posted.
      mNativeModulesThread.runOnQueue(() -> {
        try {
          // Update node dimension after MediaView ready, avoid list item size changes
          UIManagerModule uiManagerModule = reactContext.getNativeModule(UIManagerModule.class);
          if (uiManagerModule != null) {
            uiManagerModule.updateNodeSize(getId(), getMeasuredWidth(), getMeasuredHeight());
          }
        }
        catch(Exception e) {
          LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
        }
      });
    }
  }

  /**
   * Populates a {@link NativeAdView} object with data from a given
   * {@link NativeAd}.
   *
   * @param nativeAd the object containing the ad's assets
   */
  private void populateNativeAdView(NativeAd nativeAd) {
    // Set the headline text.
    if (mAdView.getHeadlineView() != null && mAdView.getHeadlineView() instanceof TextView)
      ((TextView)mAdView.getHeadlineView()).setText(nativeAd.getHeadline());
    // Set the body text.
    if (mAdView.getBodyView() != null && mAdView.getBodyView() instanceof TextView)
      ((TextView)mAdView.getBodyView()).setText(nativeAd.getBody());

    // Button is the only cast in this method that does not match its instanceof check.
    if (mAdView.getCallToActionView() != null && mAdView.getCallToActionView() instanceof TextView)
      ((Button)mAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

    // Assign background/text color by theme
    updateToCurrentTheme();

    // Set the app's icon, which appears in certain ad formats.
    NativeAd.Image icon = nativeAd.getIcon();
    if (icon != null && mAdView.getIconView() != null && mAdView.getIconView() instanceof ImageView)
      ((ImageView)mAdView.getIconView()).setImageDrawable(icon.getDrawable());

    // Set the price field of the ad.
    if (nativeAd.getPrice() != null && mAdView.getPriceView() != null && mAdView.getPriceView() instanceof TextView)
      ((TextView)mAdView.getPriceView()).setText(nativeAd.getPrice());

    // Set the store field of the ad.
    if (nativeAd.getStore() != null && mAdView.getStoreView() != null && mAdView.getStoreView() instanceof TextView)
      ((TextView)mAdView.getStoreView()).setText(nativeAd.getStore());

    // Set the star rating of the rating bar.
    if (nativeAd.getStarRating() != null && mAdView.getStarRatingView() != null && mAdView.getStarRatingView() instanceof RatingBar)
      ((RatingBar)mAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());

    // Set the advertiser name field of the ad.
    if (nativeAd.getAdvertiser() != null && mAdView.getAdvertiserView() != null && mAdView.getAdvertiserView() instanceof TextView)
      ((TextView)mAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

    // Size the media area by the media's aspect ratio, falling back to 5:4 when unknown.
    float aspectRatio;
    // A ratio of 0 means unknown and selects the 5:4 fallback below.
    if (nativeAd.getMediaContent() != null) {
      aspectRatio = nativeAd.getMediaContent().getAspectRatio();
    } else {
      aspectRatio = 0f;
    }
    RelativeLayout mediaLayout = mAdView.findViewById(R.id.ad_media_layout);
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)  mediaLayout.getLayoutParams();
    // The height comes from the current layout width. For example, width 400 with ratio 2.0 gives
    // 200, and an unknown ratio gives 400 * 4 / 5 = 320.
    layoutParams.height = Math.round(aspectRatio > 0 ? layoutParams.width / aspectRatio : layoutParams.width * 4f / 5f);
    mediaLayout.setLayoutParams(layoutParams);

    // This method tells the Google Mobile Ads SDK that you have finished populating your
    // native ad view with this native ad. The SDK will populate the adview's MediaView
    // with the media content from this native ad.
    mAdView.setNativeAd(nativeAd);
  }

  /**
   * Colors are resolved from the theme active at call time. Each populated ad calls this, so each
   * new ad takes the current theme.
   */
  public void updateToCurrentTheme() {
    CoinResource coinResource = CoinResource.getInstance();
    int bgLevel2 = coinResource.getColorByCurrentTheme(R.attr.coin_jinja_bg_level2);
    mAdView.setBackgroundColor(bgLevel2);

    if (mAdView.getHeadlineView() != null && mAdView.getHeadlineView() instanceof TextView)
      ((TextView)mAdView.getHeadlineView()).setTextColor(coinResource.getColorByCurrentTheme(R.attr.coin_jinja_text_primary));
    if (mAdView.getBodyView() != null && mAdView.getBodyView() instanceof TextView)
      ((TextView)mAdView.getBodyView()).setTextColor(coinResource.getColorByCurrentTheme(R.attr.coin_jinja_text_secondary));
  }

  private void logDebugInfo(String msg) {
    LogUtils.debug(LOG_TAG, msg, null);
  }
}
