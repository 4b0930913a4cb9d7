/*
 * Registers this app's native code with React Native. When React builds its registry, it calls
 * createNativeModules and createViewManagers, passing the same ReactApplicationContext to both,
 * and each call returns newly constructed instances. Native modules expose methods to JavaScript,
 * and view managers supply the native components that JavaScript can render. The class also holds
 * public string constants for event names, an event data key, log tags and navigator option
 * values. These constants hold no state and are there for other code to reference by name.
 */
package com.bradelor.android.react;

import com.bradelor.android.react.bridge.RCTAnalyticsModule;
import com.bradelor.android.react.bridge.RCTCandlestickModule;
import com.bradelor.android.react.bridge.RCTChatRoomModule;
import com.bradelor.android.react.bridge.RCTCryptoModule;
import com.bradelor.android.react.bridge.RCTInputAlertModule;
import com.bradelor.android.react.bridge.RCTMailModule;
import com.bradelor.android.react.bridge.RCTMessagePackModule;
import com.bradelor.android.react.bridge.RCTNavigatorModule;
import com.bradelor.android.react.bridge.RCTPortfolioModule;
import com.bradelor.android.react.bridge.RCTProgressHUDModule;
import com.bradelor.android.react.bridge.RCTQrScannerModule;
import com.bradelor.android.react.bridge.RCTRemoteConfigModule;
import com.bradelor.android.react.bridge.RCTSettingsModule;
import com.bradelor.android.react.bridge.RCTShareModule;
import com.bradelor.android.react.bridge.RCTSocialLoginModule;
import com.bradelor.android.react.bridge.RCTToastModule;
import com.bradelor.android.react.bridge.RCTValetModule;
import com.bradelor.android.react.bridge.RCTViewOpenerModule;
import com.bradelor.android.react.bridge.RCTVioletModule;
import com.bradelor.android.react.bridge.RCTWatchlistModule;
import com.bradelor.android.react.charts.ProductDetailCandlestickChartManager;
import com.bradelor.android.react.charts.ProductDetailChartManager;
import com.bradelor.android.react.charts.ReactDepthChartManager;
import com.bradelor.android.react.charts.ReactPortfolioChartManager;
import com.bradelor.android.react.view.RNAdBannerManager;
import com.bradelor.android.react.view.RNAdMediaListItemManager;
import com.bradelor.android.react.view.RNCoinPriceBasicViewManager;
import com.bradelor.android.react.view.RNLoadingViewManager;
import com.bradelor.android.react.view.RNPercentSeekSliderManager;
import com.bradelor.android.react.view.RNWatchlistGuideViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyReactPackage implements ReactPackage {

    /**
     * List of events can emit to React and Native
     */
    final public static String EVENT_WATCHLIST_SYMBOL_CHANGED = "WatchlistSymbolChangedEvent";
    /**
     * Each value is the literal event name, and a listener matches it as an exact string, so
     * editing a value renames that event on both the React and the native side.
     */
    final public static String EVENT_WATCHLIST_ITEM_CHANGED = "WatchlistItemChangedEvent";
    final public static String EVENT_NOTIFICATION_RECEIVED = "NotificationReceivedEvent";
    final public static String EVENT_NAVIGATOR_ON_RESUME = "NavigatorViewDidAppearEvent";
    final public static String EVENT_NAVIGATOR_ON_PAUSE = "NavigatorViewWillDisappearEvent";
    final public static String EVENT_NAVIGATOR_TITLE_PRESSED = "NavigatorTitlePressedEvent";
    final public static String EVENT_NAVIGATOR_BUTTON_PRESSED = "NavigatorButtonPressedEvent";
    final public static String EVENT_BACK_PRESS = "BackPressEvent";
    final public static String EVENT_VIDEO_NATIVE_AD_LISTENER = "VideoNativeAdEventListener";
    final public static String EVENT_SETTINGS_UPDATED = "SettingsUpdatedEvent";
    final public static String EVENT_SEND_APP_FEATURE = "SendAppFeature";
    final public static String EVENT_DID_RECEIVE_UNIVERSAL_LINK = "didReceieveUniversalLink";
    final public static String EVENT_DID_RECEIVE_SHARE_NEWSFLASH = "didReceieveShareNewsflash";

    /**
     * Data key for an emitted event
     */
    final public static String EVENT_KEY_REACT_TAG = "reactTag";

    /**
     * Log tags for emitted and navigator events
     */
    final public static String EMIT_EVENT_LOG_TAG = "bridge_emit";
    /**
     * Keeping two separate tags lets emitted-event log lines and navigator log lines be filtered
     * apart.
     */
    final public static String NAVIGATOR_EVENT_LOG_TAG = "bridge_navigator";

    /**
     * Key and values for navigator
     */
    final public static String ACTIVITY_OPTION_KEY = "activity_option";
    /**
     * These three values pair with ACTIVITY_OPTION_KEY; because they are strings, compare them
     * with equals rather than ==.
     */
    final public static String ACTIVITY_OPTION_PUSH = "push";
    final public static String ACTIVITY_OPTION_PRESENT = "present";
    final public static String ACTIVITY_OPTION_NONE = "none";

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The explicit <ViewManager> type argument makes the element type ViewManager instead of
        // the narrower common supertype of the ten managers. Arrays.asList returns a fixed-size
        // list, so entries cannot be added to or removed from the result. reactContext goes unused
        // here because every manager is built with no arguments.
        return Arrays.<ViewManager>asList(
                new ProductDetailCandlestickChartManager(),
                new ProductDetailChartManager(),
                new ReactDepthChartManager(),
                new ReactPortfolioChartManager(),
                new RNAdBannerManager(),
                new RNAdMediaListItemManager(),
                new RNCoinPriceBasicViewManager(),
                new RNLoadingViewManager(),
                new RNPercentSeekSliderManager(),
                new RNWatchlistGuideViewManager()
        );
    }

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        // This is a mutable ArrayList, unlike the fixed-size list in createViewManagers, so the
        // modules below can be appended one at a time.
        List<NativeModule> modules = new ArrayList<>();

        // Each module gets the context passed into this call. React Native tells modules apart by
        // the name each one reports, so any module added here needs a name that is not already
        // taken.
        modules.add(new RCTAnalyticsModule(reactContext));
        modules.add(new RCTCandlestickModule(reactContext));
        modules.add(new RCTChatRoomModule(reactContext));
        modules.add(new RCTCryptoModule(reactContext));
        modules.add(new RCTInputAlertModule(reactContext));
        modules.add(new RCTMailModule(reactContext));
        modules.add(new RCTMessagePackModule(reactContext));
        modules.add(new RCTNavigatorModule(reactContext));
        modules.add(new RCTPortfolioModule(reactContext));
        modules.add(new RCTProgressHUDModule(reactContext));
        modules.add(new RCTQrScannerModule(reactContext));
        modules.add(new RCTRemoteConfigModule(reactContext));
        modules.add(new RCTSettingsModule(reactContext));
        modules.add(new RCTShareModule(reactContext));
        modules.add(new RCTSocialLoginModule(reactContext));
        modules.add(new RCTToastModule(reactContext));
        modules.add(new RCTValetModule(reactContext));
        modules.add(new RCTViewOpenerModule(reactContext));
        modules.add(new RCTVioletModule(reactContext));
        modules.add(new RCTWatchlistModule(reactContext));

        // Returns all twenty modules in the order they were added.
        return modules;
    }
}
