/*
 * Bridges navigation and action-bar control from React Native JavaScript to the Android host. Most
 * exported methods look up the current activity through ReactInstanceManagerUtils. When that
 * activity is an RNBaseActivity they act on it directly: they start activities through
 * newComponent or close it on the UI thread. Otherwise they broadcast a named notification through
 * NotificationManager for another host to handle. Page-stack state lives in the ReactNativeSource
 * singleton: newComponent stores route data there under a random key, and the pop paths ask it
 * which pages to remove, then send those page names in a "react_pop_to_page" notification.
 */
package com.bradelor.android.react.bridge;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.activity.RNBaseActivity;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.utils.ImageUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

@ReactModule(name = RCTNavigatorModule.NAME)
public class RCTNavigatorModule extends ReactContextBaseJavaModule {

    /**
     * Module name that JavaScript uses to reach this bridge; the annotation and getName both
     * return it.
     */
    static final String NAME = "ReactNavigator";
    /**
     * Map keys shared by the button descriptors read from JavaScript and by the
     * NavigatorButtonPressedEvent payload sent back.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ICON = "icon";
    private static final String KEY_REACT_TAG = "reactTag";

    public RCTNavigatorModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        StringUtils.getLocalDetail();
        int statusBarHeight = 0;
        Resources resources = getReactApplicationContext().getResources();
        // If the platform dimension is missing (id 0) or the lookup throws, the constant stays 0
        // rather than failing module setup.
        try {
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                // Pixel size divided by density, truncated to int: for example 72 px at density
                // 3.0 gives 24, and 73 px at 2.75 gives 26.
                statusBarHeight = (int) (resources.getDimensionPixelSize(resourceId) / resources.getDisplayMetrics().density);
            }
        } catch (Exception ignored) {
        }
        constants.put("statusBarHeight", statusBarHeight);

        // Serialises the constants map to JSON only so that the debug log shows what JavaScript
        // will receive.
        LogUtils.debug("ReactNavigator", "constants: " + new JSONObject(constants).toString(), null);
        return constants;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void call(ReadableMap optionMap, Promise callback) {
        // A missing key becomes the empty string, so one isEmpty check rejects both an absent and
        // an empty action with INV_ACT.
        String action = optionMap.hasKey("action") ? optionMap.getString("action") : "";
        if (TextUtils.isEmpty(action)) {
            callback.reject("INV_ACT", "Missing action");
            return;
        }

        // reactTag is required for every action, pushStack included, even though only the pop
        // paths use it to choose pages.
        if (!optionMap.hasKey("reactTag")) {
            callback.reject("INV_OPT", "Invalid options");
            return;
        }

        if ("pushStack".equals(action)) {
            // pushStack needs both component and data. The "animated" option defaults to true here
            // and in the two pop branches.
            if (optionMap.hasKey("component") && optionMap.hasKey("data")) {
                nativePushStack(optionMap.getString("component"), optionMap.getMap("data"), optionMap.getInt("reactTag"),
                        optionMap.hasKey("animated") ? optionMap.getBoolean("animated") : true);
                callback.resolve(null);
            } else {
                callback.reject("INV_OPT", "Invalid options");
            }
        } else if ("pop".equals(action)) {
            nativePop(optionMap.getInt("reactTag"), optionMap.hasKey("animated") ? optionMap.getBoolean("animated") : true);
            callback.resolve(null);
        } else if ("popToPage".equals(action)) {
            nativePopToPage(optionMap.getInt("reactTag"), optionMap.hasKey("animated") ? optionMap.getBoolean("animated") : true);
            callback.resolve(null);
        } else
            callback.reject("INV_ACT", "Unrecognized action");
    }

    @ReactMethod
    public void ready(int reactTag) {
        logReactNavigator("ready: " + reactTag);
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (activity instanceof RNBaseActivity) {
            RNBaseActivity rnBaseActivity = ((RNBaseActivity) activity);
            rnBaseActivity.runOnUiThread(() -> rnBaseActivity.setJsReady(reactTag));
        } else if (activity instanceof RootActivity) {
            ((RootActivity) activity).setJsReady(reactTag);
        }
    }

    @ReactMethod
    public void push(String component, ReadableMap dataMap) {
        logReactNavigator("push: " + component);
        nativePushStack(component, dataMap, -1, true);
    }

    @ReactMethod
    public void pop(final int reactTag) {
        nativePop(reactTag, true);
    }

    @ReactMethod
    public void popToRoot(final int reactTag) {
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (activity instanceof RNBaseActivity) {
            logReactNavigator("pop to root(" + reactTag + ")");
            NotificationManager.sendNotification((RNBaseActivity) activity, "react_pop_to_root");
        }
    }

    @ReactMethod
    public void popToPage(final int reactTag) {
        nativePopToPage(reactTag, true);
    }

    @ReactMethod
    public void present(String component, ReadableMap dataMap) {
        PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            logReactNavigator("present: " + component);
            newComponent((RNBaseActivity) permissionAwareActivity, component, dataMap, true, true);
        } else {
            NotificationManager.sendNotification(getReactApplicationContext(),
                    "react_present",
                    component, BundleConverter.toBundle(dataMap), 0);
        }
    }

    @ReactMethod
    public void presentModal(String component, ReadableMap dataMap) {
        PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            logReactNavigator("presentModal: " + component);
            newComponent((RNBaseActivity) permissionAwareActivity, component, dataMap, true, true);
        } else {
            NotificationManager.sendNotification(getReactApplicationContext(),
                    "react_present",
                    component, BundleConverter.toBundle(dataMap), 0);
        }
    }

    @ReactMethod
    public void pushStack(String component, ReadableMap dataMap, int reactTag) {
        nativePushStack(component, dataMap, reactTag, true);
    }

    @ReactMethod
    public void close(int reactTag, Promise promise) {
        if (nativeClose("close", reactTag)) {
            promise.resolve(null);
        } else {
            promise.reject("INV_ACT", "Cannot find view controller");
        }
    }

    @ReactMethod
    public void replace(String component, ReadableMap dataMap, int reactTag) {
        PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            if (reactTag >= 0) {
                logReactNavigator("replace(" + reactTag + "): " + component);
            }
            RNBaseActivity rnBaseActivity = (RNBaseActivity) permissionAwareActivity;
            newComponent(rnBaseActivity, component, dataMap, true, true);
            rnBaseActivity.runOnUiThread(() -> rnBaseActivity.close());
        }
    }

    @ReactMethod
    public void popStack(int reactTag, Promise promise) {
        if (nativeClose("pop stack", reactTag)) {
            promise.resolve(null);
        } else {
            promise.reject("INV_ACT", "Cannot find view controller");
        }
    }

    @ReactMethod
    public void setTitle(String title, boolean touchable, int reactTag) {
        PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            RNBaseActivity rnBaseActivity = (RNBaseActivity) permissionAwareActivity;
            rnBaseActivity.runOnUiThread(() -> {
                logReactNavigator("set title(" + reactTag + "): " + title);
                rnBaseActivity.setTitle(title, touchable, reactTag);
            });
        } else {
            Map<String, String> params = new HashMap<>();
            logReactNavigator("set title(" + reactTag + "): " + title);
            params.put(KEY_TITLE, title);
            params.put("touchable", String.valueOf(touchable));
            params.put(KEY_REACT_TAG, String.valueOf(reactTag));
            NotificationManager.sendNotification(getReactApplicationContext(),
                    "react_title", params);
        }
    }

    @ReactMethod
    public void setTitleImage(String url, String fallbackTitle, boolean touchable, int reactTag) {
        PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            RNBaseActivity rnBaseActivity = (RNBaseActivity) permissionAwareActivity;
            rnBaseActivity.runOnUiThread(() -> {
                logReactNavigator("title image(" + reactTag + "): " + url);
                rnBaseActivity.setTitleImage(url, fallbackTitle, touchable, reactTag);
            });
        }
    }

    @ReactMethod
    public void hidesBackButton(int reactTag) {
        logReactNavigator("hide back button(" + reactTag + ")");
    }

    @ReactMethod
    public void setLeftButtons(ReadableArray buttons, int reactTag) {
        if (buttons == null || buttons.size() <= 0) {
            return;
        }

        final ReadableMap leftButton = buttons.getMap(0);
        bindLeftButton(leftButton, reactTag);

        if (buttons.size() > 1) {
            final ReadableMap rightButton = buttons.getMap(1);
            // A "back" button followed by "refresh" puts the refresh button into the second right slot
            if ("back".equalsIgnoreCase(leftButton.getString(KEY_ID)) && "refresh".equalsIgnoreCase(rightButton.getString(KEY_ID))) {
                setRightButton(R.id.right_button_2, rightButton, reactTag);
            }
        }
    }

    /**
     * Finds the action bar that belongs to reactTag in the current host and binds its left button
     * from the descriptor. It returns quietly when there is no supported host, no action bar for
     * the tag, or no left_button view in it.
     */
    private void bindLeftButton(ReadableMap leftButton, int reactTag) {
        final String id = leftButton.getString(KEY_ID);
        final String title = leftButton.hasKey(KEY_TITLE) ? leftButton.getString(KEY_TITLE) : null;
        final ReadableMap iconData = leftButton.hasKey(KEY_ICON) ? leftButton.getMap(KEY_ICON) : null;

        final Activity currentActivity;
        final View actionbar;
        final PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            RNBaseActivity rnBaseActivity = (RNBaseActivity) permissionAwareActivity;
            currentActivity = rnBaseActivity;
            actionbar = rnBaseActivity.getReactActionBar(reactTag);
            if (actionbar != null) {
                // Only RNBaseActivity is told the button id, and only when the tag actually has an
                // action bar.
                rnBaseActivity.setLeftButtonAction(id, reactTag);
            }
        } else if (permissionAwareActivity instanceof RootActivity) {
            RootActivity rootActivity = (RootActivity) permissionAwareActivity;
            currentActivity = rootActivity;
            actionbar = rootActivity.getReactActionbar(reactTag);
        } else {
            actionbar = null;
            currentActivity = null;
        }

        if (currentActivity == null || actionbar == null) {
            return;
        }

        final TextView leftBtn = actionbar.findViewById(R.id.left_button);
        if (leftBtn == null)
            return;

        // Log summary: an icon takes precedence over a title, and "null" means the descriptor had
        // neither.
        String logText = iconData != null ? "icon" : TextUtils.isEmpty(title) ? "null" : "text";
        logReactNavigator("left button(" + id + "): " + logText);

        // In RNBaseActivity a press acts as the system back key. Under RootActivity the press is
        // forwarded to JavaScript as a NavigatorButtonPressedEvent.
        final View.OnClickListener listener = v -> {
            if (currentActivity instanceof RNBaseActivity) {
                ((RNBaseActivity) currentActivity).runOnUiThread(() -> ((RNBaseActivity) currentActivity).onBackPressed());
            } else {
                onButtonPressed(id, reactTag);
            }
        };
        // View changes must happen on the UI thread. The button is hidden first, so a descriptor
        // with neither title nor icon leaves it hidden, and no earlier state survives a rebind.
        currentActivity.runOnUiThread(() -> {
            actionbar.setVisibility(View.VISIBLE);
            leftBtn.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(title)) {
                leftBtn.setVisibility(View.VISIBLE);
                leftBtn.setText(title);
                // Clears any icon background set by an earlier binding, so text is not drawn over
                // a stale image.
                leftBtn.setBackground(null);
                leftBtn.setOnClickListener(listener);
            }
            if (iconData != null) {
                // Icon loading is asynchronous. Without a title the bitmap replaces the background
                // and the text is emptied; with a title it sits left of the text. A failed load
                // (null bitmap) leaves the button as the title step set it.
                ImageUtils.loadDrawableByIconMap(currentActivity, iconData, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(currentActivity.getResources(), loadedImage);
                            leftBtn.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(title)) {
                                leftBtn.setText("");
                                leftBtn.setBackground(bitmapDrawable);
                            } else {
                                addLeftCompoundDrawable(leftBtn, bitmapDrawable);
                            }
                            leftBtn.setOnClickListener(listener);
                        }
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setRightButtons(ReadableArray buttons, int reactTag) {
        if (buttons == null || buttons.size() <= 0) {
            return;
        }

        setRightButton(R.id.right_button, buttons.getMap(0), reactTag);
        if (buttons.size() > 1) {
            setRightButton(R.id.right_button_2, buttons.getMap(1), reactTag);
        }
    }

    private void setRightButton(final int id, final ReadableMap button, final int reactTag) {
        // Resolves the host, the action bar for reactTag and the target view by id. If any of them
        // is missing the button is not bound at all.
        final Activity currentActivity;
        final View actionbar;
        final TextView rightButton;
        final PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            RNBaseActivity rnBaseActivity = (RNBaseActivity) permissionAwareActivity;
            currentActivity = rnBaseActivity;
            actionbar = rnBaseActivity.getReactActionBar(reactTag);
            // The cast assumes both right-button ids refer to TextView instances in the action-bar
            // layout.
            rightButton = actionbar != null ? (TextView) actionbar.findViewById(id) : null;
        } else if (permissionAwareActivity instanceof RootActivity) {
            RootActivity rootActivity = (RootActivity) permissionAwareActivity;
            currentActivity = rootActivity;
            actionbar = rootActivity.getReactActionbar(reactTag);
            rightButton = actionbar != null ? (TextView) actionbar.findViewById(id) : null;
        } else {
            currentActivity = null;
            actionbar = null;
            rightButton = null;
        }

        if (currentActivity == null || actionbar == null || rightButton == null) {
            return;
        }

        setRightButtonOnUiThread(button, reactTag, actionbar, currentActivity, rightButton);
    }

    private void setRightButtonOnUiThread(ReadableMap button, int reactTag, View actionbar, Activity currentActivity, TextView rightButton) {
        // Mirrors the left-button binding, except that every press on the right side goes to
        // JavaScript through onButtonPressed; none triggers back navigation. The method itself
        // runs on the calling thread and only the view work is posted to the UI thread.
        final String id = button.getString(KEY_ID);
        final String title = button.hasKey(KEY_TITLE) ? button.getString(KEY_TITLE) : null;
        final ReadableMap icon = button.hasKey(KEY_ICON) ? button.getMap(KEY_ICON) : null;

        String logText = icon != null ? "icon" : TextUtils.isEmpty(title) ? "null" : "text";
        logReactNavigator("right button(" + id + "): " + logText);
        currentActivity.runOnUiThread(() -> {
            actionbar.setVisibility(View.VISIBLE);
            // Hidden first so that an entry without a title or a loadable icon leaves the slot
            // hidden rather than showing a previous button.
            rightButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(title)) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(title);
                rightButton.setBackground(null);
                rightButton.setOnClickListener(view -> onButtonPressed(id, reactTag));
            }
            if (icon != null) {
                ImageUtils.loadDrawableByIconMap(currentActivity, icon, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(currentActivity.getResources(), loadedImage);
                            rightButton.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(title)) {
                                rightButton.setText("");
                                rightButton.setBackground(bitmapDrawable);
                            } else {
                                addLeftCompoundDrawable(rightButton, bitmapDrawable);
                            }
                            rightButton.setOnClickListener(v -> onButtonPressed(id, reactTag));
                        }
                    }
                });
            }
        });
    }

    /**
     * Styles a button that shows both an icon and text. Start padding becomes half of the end
     * padding (end 16 px gives start 8 px), vertical padding is zeroed, and text is set to 14 dp
     * in the theme brand colour. The bitmap is drawn at its intrinsic size on the left.
     */
    final void addLeftCompoundDrawable(TextView leftBtn, BitmapDrawable drawable) {
        int paddingEnd = leftBtn.getPaddingEnd();
        leftBtn.setPadding(paddingEnd / 2, 0, paddingEnd, 0);
        leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        leftBtn.setTextColor(CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_brand));
        leftBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Sends a button press to JavaScript as {id, reactTag}. A press with an empty id, or one made
     * while no event emitter is available, is dropped without error.
     */
    final void onButtonPressed(String id, int reactTag) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
        if (eventEmitter != null) {
            WritableMap map = Arguments.createMap();
            map.putString(KEY_ID, id);
            map.putInt(KEY_REACT_TAG, reactTag);
            LogUtils.debug("bridge_emit", "emit('NavigatorButtonPressedEvent')", null);
            eventEmitter.emit("NavigatorButtonPressedEvent", map);
        }
    }

    @ReactMethod
    public void replaceStackWith(String component, ReadableMap data, int reactTag) {
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if ("Me".equals(component)) {
            NotificationManager.sendNotification((Activity)activity,
                    "react_show_explore",
                    component, BundleConverter.toBundle(data), reactTag);
        } else if (activity instanceof Activity) {
            if (activity instanceof RNBaseActivity) {
                if (!"PortfolioLock".equals(component) && !"PortfolioHome".equals(component)) {
                    Activity currentActivity = (Activity) activity;
                    newComponent((RNBaseActivity) currentActivity, component, data, false, false);
                    nativePopToPage(reactTag, false);
                } else {
                    // When the tagged page is already the top of the portfolio tab, tag 0 is used
                    // for both the pop and the notification below instead of the caller's tag.
                    if (ReactNativeSource.getInstance().isTopPage(reactTag, "portfolio")) {
                        reactTag = 0;
                    }
                    nativePopToPage(reactTag, false, "portfolio");
                    NotificationManager.sendNotification((Activity) activity,
                            "react_show_portfolio",
                            component, BundleConverter.toBundle(data), reactTag);
                }
            } else if (activity instanceof RootActivity) {
                ((RootActivity) activity).replaceReactRootView(component, BundleConverter.toBundle(data), reactTag);
            }
        }
    }

    @ReactMethod
    public void replaceStackTopWith(String component, ReadableMap data, int reactTag) {
        PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof Activity && permissionAwareActivity instanceof RNBaseActivity) {
            if (reactTag >= 0) {
                logReactNavigator("replaceStackTopWith(" + reactTag + "): " + component);
            }
            RNBaseActivity rnBaseActivity = (RNBaseActivity) permissionAwareActivity;
            String rnModuleName = rnBaseActivity.getModuleName();
            if ("PortfolioLock".equals(rnModuleName)
                    || "NewsDetail".equals(component)
                    || "WalletWithdrawResult".equals(component)) {
                // Set before newComponent runs. Its unanimated branch then keeps activity_option
                // at "push" instead of "none", and the current page is closed without animation.
                rnBaseActivity.setReplaceTop(true);
                newComponent(rnBaseActivity, component, data, false, false);
                rnBaseActivity.close(false);
            }
        }
    }

    @ReactMethod
    public void switchTab(int tab, Promise promise) {
        Map<String, String> data = new HashMap<>();
        data.put("index", String.valueOf(tab));
        NotificationManager.sendNotification(getReactApplicationContext(),
                "react_switch_tag",
                data);
        promise.resolve(null);
    }

    /**
     * Returns true when a close was carried out or a forced pop notification was sent, which
     * decides whether close/popStack resolve or reject.
     */
    private boolean nativeClose(String method, int tag) {
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (activity instanceof RNBaseActivity) {
            if (tag >= 0) {
                logReactNavigator(method + "(" + tag + ")");
            }
            RNBaseActivity rnBaseActivity = (RNBaseActivity) activity;
            View reactView = rnBaseActivity.fetchViewById(tag);
            if (reactView instanceof ReactRootView) {
                // For "pop stack" from these three modules, pages are removed from
                // ReactNativeSource's stack by step count rather than closing just the current
                // activity.
                if ("pop stack".equals(method) && ("UserLoginAuthCode".equals(rnBaseActivity.getModuleName())
                        || "UserLoginNickname".equals(rnBaseActivity.getModuleName())
                        || "AirdropQResult".equals(rnBaseActivity.getModuleName()))) {
                    // UserLoginAuthCode pops 1 step; UserLoginNickname and AirdropQResult pop 2.
                    // The removed page names become notification keys with value "1".
                    int popStep = "UserLoginAuthCode".equals(rnBaseActivity.getModuleName()) ? 1 : 2;
                    List<String> pages = ReactNativeSource.getInstance().popStackByStep(tag, popStep);
                    Map<String, String> data = new HashMap<>();
                    data.put("animated", "false");
                    if (pages != null) {
                        for (String page : pages) {
                            data.put(page, "1");
                        }
                    }
                    NotificationManager.sendNotification(rnBaseActivity,
                            "react_pop_to_page",
                            data);
                } else {
                    rnBaseActivity.runOnUiThread(() -> rnBaseActivity.close());
                }
                return true;
            }
        }
        // Fallback when no ReactRootView matches the tag. A non-negative tag is used directly as
        // the page key, e.g. tag 7 sends {"animated":"false","7":"1"}. Negative tags fall through
        // to false.
        if (tag >= 0) {
            logReactNavigator("force " + method + "(" + tag + ")");
            // Any exception while building or sending the notification is logged and turned into a
            // false result, so the caller's promise is rejected instead of crashing.
            try {
                Map<String, String> data = new HashMap<>();
                data.put("animated", "false");
                data.put(String.valueOf(tag), "1");
                NotificationManager.sendNotification((RNBaseActivity) activity,
                        "react_pop_to_page",
                        data);
                return true;
            } catch (Exception e) {
                logReactNavigator(e.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * RNBaseActivity hosts get a new activity in push style (present false). Other hosts are asked
     * to push via "react_push", which carries the caller's tag.
     */
    private void nativePushStack(String component, ReadableMap data, int reactTag, boolean animated) {
        PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            // Negative tags, such as the -1 from push, skip this log line because push has already
            // logged the component.
            if (reactTag >= 0) {
                logReactNavigator("push stack(" + reactTag + "): " + component);
            }
            newComponent((RNBaseActivity) permissionAwareActivity, component, data, false, animated);
        } else {
            NotificationManager.sendNotification(getReactApplicationContext(),
                    "react_push",
                    component, BundleConverter.toBundle(data), reactTag);
        }
    }

    /**
     * Under RNBaseActivity the current activity closes whatever reactTag is. Otherwise a
     * non-negative tag is sent as the page to pop, and a negative tag does nothing.
     */
    private void nativePop(int reactTag, boolean animated) {
        PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            logReactNavigator("pop(" + reactTag + ")");
            RNBaseActivity rnBaseActivity = (RNBaseActivity) permissionAwareActivity;
            rnBaseActivity.runOnUiThread(() -> rnBaseActivity.close(animated));
        } else if (reactTag >= 0) {
            logReactNavigator("force pop(" + reactTag + ")");
            Map<String, String> data = new HashMap<>();
            data.put("animated", String.valueOf(animated));
            data.put(String.valueOf(reactTag), "1");
            NotificationManager.sendNotification(getReactApplicationContext(),
                    "react_pop_to_page",
                    data);
        }
    }

    private void nativePopToPage(int reactTag, boolean animated) {
        // An empty tab name means the pop is not scoped to a particular tab in ReactNativeSource.
        nativePopToPage(reactTag, animated, "");
    }

    private void nativePopToPage(int reactTag, boolean animated, String tabName) {
        // Only RNBaseActivity hosts act. ReactNativeSource decides which pages lie above the
        // target, and each name goes out as a key with value "1" beside the animated flag. A null
        // list still sends the flag alone.
        PermissionAwareActivity permissionAwareActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            logReactNavigator("pop to page(" + reactTag + ")");
            List<String> pages = ReactNativeSource.getInstance().popToPage(reactTag, tabName);
            RNBaseActivity rnBaseActivity = (RNBaseActivity) permissionAwareActivity;
            Map<String, String> data = new HashMap<>();
            data.put("animated", String.valueOf(animated));
            if (pages != null) {
                for (String page : pages) {
                    data.put(page, "1");
                }
            }
            NotificationManager.sendNotification(rnBaseActivity,
                    "react_pop_to_page",
                    data);
        }
    }

    private void newComponent(RNBaseActivity currentActivity, String component, ReadableMap dataMap, boolean present, boolean animated) {
        // Both traits are computed on the calling thread; the intent is then built and launched on
        // the UI thread.
        final boolean landscape = ReactNativeUtils.isLandscape(component);
        final boolean transparent = ReactNativeUtils.isTransparent(dataMap);
        currentActivity.runOnUiThread(() -> {
            // The target activity class depends on the component and on whether the route data
            // asks for a transparent page.
            Class<?> resultClazz = ReactNativeUtils.calcTargetClass(component, transparent);
            Intent intent = new Intent(currentActivity, resultClazz);
            intent.putExtra("component", component);
            // Route data is not placed in the intent. It is stored in ReactNativeSource under a
            // fresh UUID, and only that key travels as "rn_uuid_key" inside the "data" extra, so
            // the started activity must look the data up by key.
            String key = UUID.randomUUID().toString();
            ReactNativeSource.getInstance().addBundleData(key, BundleConverter.toBundle(dataMap));
            Bundle data = new Bundle();
            data.putString("rn_uuid_key", key);
            intent.putExtra("data", data);
            // Only components that ReactNativeUtils reports as root components get the "root"
            // extra; all others omit it.
            if (ReactNativeUtils.isRootComponent(component)) {
                intent.putExtra("root", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Animation defaults to push/push_out with option "push". present switches to
            // present_up/present with "present". An unanimated, transparent or landscape page
            // overrides both, e.g. present=false, animated=false and no replace-top give "none".
            Bundle activityOptionParam = ActivityOptions.makeCustomAnimation(currentActivity, R.anim.push, R.anim.push_out).toBundle();
            intent.putExtra("activity_option", "push");
            if (present) {
                activityOptionParam = ActivityOptions.makeCustomAnimation(currentActivity, R.anim.present_up, R.anim.present).toBundle();
                intent.putExtra("activity_option", "present");
            }
            if (!animated || transparent || landscape) {
                activityOptionParam = ActivityOptions.makeCustomAnimation(currentActivity, R.anim.present, R.anim.present).toBundle();
                // A page replacing the top keeps its earlier option label even though the
                // animation is suppressed.
                if (!currentActivity.isReplaceTop())
                    intent.putExtra("activity_option", "none");
            }
            currentActivity.startActivity(intent, activityOptionParam);
        });
    }

    private void logReactNavigator(String message) {
        LogUtils.debug("bridge_navigator", message, null);
    }

}
