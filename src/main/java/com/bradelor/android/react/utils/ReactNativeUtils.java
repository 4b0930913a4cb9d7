/*
 * Static helpers that let native code and the React Native layer work with named React Native
 * screens. The name-test methods check a component name, either given directly or read from an
 * intent's "component" extra, and calcTargetClass picks the host activity by orientation and
 * transparency. The launch methods build an intent with "component", a "data" bundle and
 * "activity_option" set to "push", then start it with the push animations. Other helpers pass
 * share intents to the share module, tag Crashlytics reports, build bridge maps and arrays of
 * rates, theme, currency names and watched exchanges, and show a text prompt that settles a
 * Promise.
 */
package com.bradelor.android.react.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.react.activity.RNLandscapeActivity;
import com.bradelor.android.react.activity.RNLandscapeTransparentActivity;
import com.bradelor.android.react.activity.RNPortraitActivity;
import com.bradelor.android.react.activity.RNPortraitTransparentActivity;
import com.bradelor.android.react.bridge.RCTShareModule;
import com.bradelor.android.utils.DialogUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

public class ReactNativeUtils {

    /**
     * Matched by exact name in isRootComponent, so "AirdropQ" is a root but "AirdropQList" is not,
     * even though isAirDropQ accepts both by prefix.
     */
    private static List<String> ROOT_COMPONENTS = Arrays.asList("UserProfile", "UserMessage",
            "AirdropQ", "MiningTrade");

    /**
     * Prefix match: "AirdropQDetail" gives true, while null or "" gives false before startsWith is
     * reached.
     */
    public static boolean isAirDropQ(String componentName) {
        return !TextUtils.isEmpty(componentName)
                && componentName.startsWith("AirdropQ");
    }

    public static boolean isProductDetail(String componentName) {
        return "ProductDetail".equals(componentName);
    }

    public static boolean isTokenWallet(String componentName) {
        return "TokenWallet".equals(componentName);
    }

    /**
     * True for any name starting with "UserProfile" or "UserLogin"; null or empty gives false.
     */
    public static boolean isUserAccount(String componentName) {
        return !TextUtils.isEmpty(componentName)
                && (componentName.startsWith("UserProfile")
                    || componentName.startsWith("UserLogin"));
    }

    /**
     * A null name gives false, since the list holds no null entry.
     */
    public static boolean isRootComponent(String componentName) {
        return ROOT_COMPONENTS.contains(componentName);
    }

    /**
     * Same prefix test as the String overload, applied to the component extra, so an intent
     * without that extra gives false.
     */
    public static boolean isAirDropQ(Intent intent) {
        String component = calcComponent(intent);
        return !TextUtils.isEmpty(component)
                && component.startsWith("AirdropQ");
    }

    /**
     * Exact matches only, so "UserProfileEdit" gives false here even though isUserAccount accepts
     * it.
     */
    public static boolean hasRNDialog(Intent intent) {
        String newComponent = calcComponent(intent);
        return "UserProfile".equals(newComponent)
                || "ChatRoom".equals(newComponent);
    }

    /**
     * Gives null when the intent, its extras or the "component" key is absent, and callers treat
     * that null as "no match".
     */
    private static String calcComponent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("component"))
                    return bundle.getString("component");
            }
        }
        return null;
    }

    /**
     * Example: ("DemoTradeHistoryChart", true) gives RNLandscapeTransparentActivity, and
     * ("ChatRoom", false) gives RNPortraitActivity.
     */
    public static Class<?> calcTargetClass(String component, boolean transparent) {
        if (isLandscape(component)) {
            return transparent ? RNLandscapeTransparentActivity.class : RNLandscapeActivity.class;
        }

        return transparent ? RNPortraitTransparentActivity.class : RNPortraitActivity.class;
    }

    /**
     * Only this one exact name counts as landscape; every other name, null included, uses the
     * portrait activities.
     */
    public static boolean isLandscape(String newComponent) {
        return "DemoTradeHistoryChart".equals(newComponent);
    }

    /**
     * A null map or a missing key gives false, so only an explicit true makes the screen
     * transparent.
     */
    public static boolean isTransparent(ReadableMap data) {
        return data != null && data.hasKey("transparent") && data.getBoolean("transparent");
    }

    public static boolean isTransparent(Bundle data) {
        return data != null && data.containsKey("transparent") && data.getBoolean("transparent");
    }

    public static void showChatRoom(Activity activity) {
        showTargetScreen(activity, "ChatRoom");
    }

    /**
     * The work runs on the UI thread, so callers on other threads can use this. The screen always
     * opens in a non-transparent host with an empty data bundle.
     */
    public static void showTargetScreen(Activity activity, String newComponent) {
        activity.runOnUiThread(() -> {
            Class<?> targetCls = calcTargetClass(newComponent, false);
            Intent subActivityIntent = new Intent(activity, targetCls);
            // NEW_TASK matches the other launch helpers, which also start from a plain Context.
            subActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            subActivityIntent.putExtra("component", newComponent);
            subActivityIntent.putExtra("data", new Bundle());
            subActivityIntent.putExtra("activity_option", "push");

            activity.startActivity(subActivityIntent,
                    ActivityOptions.makeCustomAnimation(activity, R.anim.push, R.anim.push_out)
                            .toBundle()
            );
        });
    }

    /**
     * Returns silently when the intent is null or has no "file" path; the main file is not checked
     * for existence.
     */
    public static void handleShareIntent(Activity activity, Intent shareIntent) {
        if (shareIntent == null) return;

        String filePath = shareIntent.getStringExtra("file");
        if (TextUtils.isEmpty(filePath)) return;

        File file = new File(filePath);

        File wrappedFile = null;
        String wrappedPath = shareIntent.getStringExtra("fileWrapped");
        if (!TextUtils.isEmpty(wrappedPath)) {
            wrappedFile = new File(wrappedPath);
            // A wrapped path that does not exist is replaced by null, so the share modal gets
            // either a real file or nothing.
            if (!wrappedFile.exists()) wrappedFile = null;
        }
        String title = shareIntent.getStringExtra("title");
        String desc = shareIntent.getStringExtra("desc");
        String url = shareIntent.getStringExtra("url");

        // When the share module cannot be obtained, nothing is shown.
        RCTShareModule rctShareModule =
                ReactInstanceManagerUtils.getInstance().getNativeModule(RCTShareModule.class);
        if (rctShareModule != null) {
            // The lambda needs an effectively final copy because wrappedFile is reassigned above.
            File finalWrappedFile = wrappedFile;
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one; the modal then opens 500 ms later on the UI thread.
            new Handler().postDelayed(() -> activity.runOnUiThread(() ->
                    rctShareModule.showShareModal(activity, file,
                            finalWrappedFile, title, desc, url)), 500 );
        }
    }

    /**
     * Any exception from Crashlytics or the version lookup is swallowed, so tagging never fails
     * the caller.
     */
    public static void setCustomKey(String moduleName) {
        try {
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.setCustomKey("moduleName", moduleName);
            instance.setCustomKey("rnVersion",
                    ReactNativeSource.getInstance().getLoadedRNVersion());
        } catch (Exception ignored) {}
    }

    /**
     * The only screen data is "origin"; NEW_TASK lets this start from a non-activity Context.
     */
    public static void showMember(Context context, String origin) {
        String componentName = "Member";
        Class<?> targetCls = ReactNativeUtils.calcTargetClass(componentName, false);
        Intent subActivityIntent = new Intent(context, targetCls);
        Bundle data = new Bundle();
        data.putString("origin", origin);
        subActivityIntent.putExtra("component", componentName);
        subActivityIntent.putExtra("data", data);
        subActivityIntent.putExtra("activity_option", "push");
        subActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(subActivityIntent,
                ActivityOptions.makeCustomAnimation(context, R.anim.push, R.anim.push_out)
                        .toBundle()
        );
    }

    /**
     * The index and list are chosen like this: list [A,B,C] with B gives index 1 and the list
     * unchanged; a non-empty list without the product gives index 0 and the product is not added;
     * a null or empty list becomes [product] with index 0.
     */
    public static void showProductDetail(Context context, String activeProduct, ArrayList<String> productCodeList) {
        String componentName = "ProductDetail";
        Class<?> targetCls = ReactNativeUtils.calcTargetClass(componentName, false);
        Intent subActivityIntent = new Intent(context, targetCls);
        Bundle data = new Bundle();
        int index = 0;
        if (productCodeList != null && productCodeList.contains(activeProduct)) {
            index = productCodeList.indexOf(activeProduct);
        } else if (productCodeList == null || productCodeList.size() == 0) {
            // Only the local reference is replaced, so the caller's list is never changed.
            productCodeList = new ArrayList<>();
            productCodeList.add(activeProduct);
        }
        data.putInt("index", index);
        data.putSerializable("productCodes", productCodeList);
        subActivityIntent.putExtra("component", componentName);
        subActivityIntent.putExtra("data", data);
        subActivityIntent.putExtra("activity_option", "push");
        subActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(subActivityIntent,
                ActivityOptions.makeCustomAnimation(context, R.anim.push, R.anim.push_out)
                        .toBundle()
        );
    }

    /**
     * Copies each currency-to-rate pair into a bridge map; a null or empty rate table gives an
     * empty map.
     */
    static WritableNativeMap exchangeRatesBundle() {
        WritableNativeMap exchangeRates = new WritableNativeMap();
        HashMap<String, Double> currencyRate = CoinResource.getInstance().getCurrencyRate();
        if (currencyRate != null && !currencyRate.isEmpty()) {
            for (String currency : currencyRate.keySet()) {
                exchangeRates.putDouble(currency, currencyRate.get(currency));
            }
        }
        return exchangeRates;
    }

    /**
     * A setting value of 1 gives "system" and "dark"; any other value, 0 included, gives "custom"
     * and "light".
     */
    static WritableNativeMap themeStyleBundle() {
        WritableNativeMap themeStyle = new WritableNativeMap();

        int style = CoinResource.getInstance().getOthersSettingByKey("THEME_STYLE");
        int mode = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");

        themeStyle.putString("origin", style == 1 ? "system" : "custom");
        themeStyle.putString("type", mode == 1 ? "dark" : "light");

        return themeStyle;
    }

    static WritableNativeMap currencyTitlesBundle() {
        WritableNativeMap currencyTitles = new WritableNativeMap();

        // One entry per code in CURRENCY_LIST, keyed by the code itself.
        for (String currency : com.bradelor.android.datasource.Constants.CURRENCY_LIST) {
            currencyTitles.putString(currency, currencyTitle(currency));
        }

        return currencyTitles;
    }

    /**
     * BTC is handled first because it is not an ISO 4217 code. Other codes use the default-locale
     * display name, and any code Currency rejects falls back to the code string itself.
     */
    private static String currencyTitle(String currency) {
        try {
            if ("BTC".equals(currency))
                return "Bitcoin";

            return Currency.getInstance(currency).getDisplayName();
        } catch (Exception ignored) {}
        return currency;
    }

    /**
     * Keeps the watchlist's order in the array sent to React Native.
     */
    static WritableNativeArray favedExchangeCodes() {
        WritableNativeArray array = new WritableNativeArray();
        List<String> fav = WatchlistResource.getInstance().getWatchlistExchanges();
        for (String exchange: fav) {
            array.pushString(exchange);
        }
        return array;
    }

    /**
     * Resolves the promise with the trimmed text on confirm and rejects with "CANCEL" on the
     * negative button, an empty text or a dismissal.
     */
    public static void showAndroidPrompt(String title, String positive, String negative,
                                         String defaultValue, Promise promise,
                                         Activity activity) {
        AlertDialog.Builder prompt = new AlertDialog.Builder(activity);
        DialogUtils.setupDialog(prompt, title, "");
        // The wrapper layout exists so the margins set on the input take effect.
        RelativeLayout promptLayout = new RelativeLayout(activity);

        EditText input = new EditText(activity);
        input.setText(defaultValue);
        //text color
        input.setTextColor(CoinResource.getInstance().getColorTextSecondary());

        RelativeLayout.LayoutParams paramsInput = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, activity.getResources()
                .getDimensionPixelOffset(R.dimen.coin_jinja_dialog_input_height)
        );
        input.setBackground(activity.getResources()
                .getDrawable(R.drawable.bg_dialog_input, activity.getTheme()));
        int space = activity.getResources()
                .getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

        int radius = activity.getResources()
                .getDimensionPixelOffset(R.dimen.coin_jinja_dialog_input_radius);
        // The corner radius doubles as horizontal padding, and vertical padding is zero because
        // the height is fixed.
        input.setPadding(radius, 0, radius, 0);

        // The input is inset by the standard horizontal margin on the top, left and right.
        paramsInput.topMargin = space;
        paramsInput.leftMargin = paramsInput.rightMargin = space;

        input.setMaxLines(1);

        input.setLayoutParams(paramsInput);
        promptLayout.addView(input);

        prompt.setView(promptLayout);
        prompt.setPositiveButton(positive, (dialog, which) -> {
            String value = input.getText().toString().trim();
            // Whitespace-only text trims to empty and is rejected like a cancel, so JavaScript
            // never receives a blank string.
            if (!TextUtils.isEmpty(value)) {
                promise.resolve(value);
            } else {
                promise.reject("CANCEL", "Cancelled");
            }
        });
        prompt.setNegativeButton(negative, (dialog, which) -> promise.reject("CANCEL", "Cancelled"));
        // Covers back-button or outside-tap dismissal; each exit path settles the promise exactly
        // once.
        prompt.setOnCancelListener((dialog) -> promise.reject("CANCEL", "Cancelled"));
        DialogUtils.showDialog(prompt, R.attr.coin_jinja_bg_float);
    }
}
