/*
 * Dispatches URLs of the app's own scheme, mail links, web links and universal links to screens,
 * web views, external opening, or notifications read elsewhere. A process-wide singleton holds a
 * Context given through setContext, which also registers every route pattern on the shared
 * Routable router. App-scheme URLs lose their scheme prefix and are matched against those
 * patterns; the callbacks pull parameters out of the action segment and often feed a URL back into
 * routeUrl. Web links pass through openWebView, which chooses the WebView, an embedded document
 * viewer or external opening by file extension. Tab data is loaded lazily from a JSON asset, and
 * links the React bridge module cannot take yet are buffered in fields.
 */
package com.bradelor.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.bradelor.android.R;
import com.bradelor.android.activity.ExchangeActivity;
import com.bradelor.android.activity.FeedbackActivity;
import com.bradelor.android.activity.SplashActivity;
import com.bradelor.android.activity.VideoPlayerActivity;
import com.bradelor.android.activity.WebViewActivity;
import com.bradelor.android.activity.setting.SettingsActivity;
import com.bradelor.android.activity.setting.SettingsDetailActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.RouterData;
import com.bradelor.android.datasource.RouterTab;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.bridge.RCTViewOpenerModule;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.usepropeller.routable.Router;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLRouter {

    /**
     * Created eagerly, but mContext stays null until setContext runs, so any method that reads
     * preferences, resources or starts activities needs setContext called first.
     */
    private static URLRouter ourInstance = new URLRouter();
    public static URLRouter getInstance() {
        return ourInstance;
    }
    private URLRouter() {}

    /**
     * Context used for every intent, toast, resource lookup and notification; intents are started
     * with FLAG_ACTIVITY_NEW_TASK because it need not be an Activity.
     */
    private Context mContext;
    /**
     * Hold a universal link or newsflash id that arrived while the React bridge module was
     * missing; they are read back through the getters.
     */
    private String mLinkBuffer = null;
    private String mNewsflashIdBuffer = null;

    /**
     * Preference key for a flag persisted in the default SharedPreferences; isRootLoaded reads
     * false when it was never written.
     */
    private static final String ACTION_KEY_ROOT_LOADED = "root_loaded";

    /**
     * Parsed tab configuration; null until refreshRouterMap runs, which getTabs triggers on first
     * use.
     */
    private RouterData mRouterData;

    // for open once
    private boolean mUrlOpenedFlag;

    /**
     * Lowercase file extensions matched in openWebView: the first list is shown through an
     * embedded document viewer, the second is opened externally instead of in the WebView.
     */
    private List<String> mEmbedded = Arrays.asList("ppt", "pptx", "doc", "docx", "xls", "xlsx", "pdf", "pages");
    private List<String> mExternal = Arrays.asList("zip", "rar", "xps", "ttf", "svg", "eps", "ps", "tiff", "dxf", "psd", "ai", "txt", "ics");

    /**
     * The router receives the context before the patterns are mapped, and the open-once flag
     * starts as true so the first open/outer link is not dropped.
     */
    public void setContext(Context context) {
        mContext = context;
        sharedRouter().setContext(mContext);
        applyEventRules();
        resetUrlOpenedFlag();
    }

    private void resetUrlOpenedFlag() {
        mUrlOpenedFlag = true;
    }

    private Router sharedRouter() {
        return Router.sharedRouter();
    }

    private SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public boolean isRootLoaded() {
        return getDefaultPreferences().getBoolean(ACTION_KEY_ROOT_LOADED, false);
    }

    public void setRootLoaded(boolean loadedFlag) {
        getDefaultPreferences().edit().putBoolean(ACTION_KEY_ROOT_LOADED, loadedFlag).apply();
    }

    /**
     * Starts from a built-in four-tab JSON string and replaces it with the asset named by a string
     * resource; if opening or reading the asset throws IOException the built-in string is parsed
     * instead. The route patterns are then registered again.
     */
    public void refreshRouterMap() {
        String content = "{\"tabs\":[{\"tab-id\":\"watchlist\",\"title\":\"watchlist\",\"image\":\"watchlist\",\"default-url\":\"watchlist\"},{\"tab-id\":\"news\",\"title\":\"news\",\"image\":\"news\",\"default-url\":\"news\",\"tags\":[]},{\"tab-id\":\"portfolio\",\"title\":\"portfolio\",\"image\":\"portfolio\",\"default-url\":\"portfolio\"},{\"tab-id\":\"account\",\"title\":\"account\",\"image\":\"account\",\"default-url\":\"account\"}]}";

        try {
            String file = mContext.getString(R.string.coinjinja_routers_json);
            LogUtils.info("URLRouter", "router map file : " + file, null);
            InputStream is = mContext.getAssets().open(file);
            // available() is used as the full asset size, so the buffer is sized from that single
            // call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            content = new String(buffer);
        } catch (IOException ignored) {
        }

        mRouterData = JSONParser.parseRouterJSON(content);

        applyEventRules();
    }

    /**
     * Always returns true, whether the URL was routed, ignored or matched nothing.
     */
    public boolean routeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        Uri uri = Uri.parse(url);
        // With && binding tighter than ||, a URL is swallowed when it holds both the
        // percent-encoded opening and closing head tags, besides the empty case.
        if (uri == null || TextUtils.isEmpty(url) || url.contains("%3Chead%3E") && url.contains("%3C%2Fhead%3E")) {
            return true;
        }

        if (APIClient.getScheme().equals(uri.getScheme())) {
            try {
                url = url.replace(APIClient.getScheme() + "://", "");
                sharedRouter().open(url);
            } catch (Router.RouteNotFoundException ex) {
                LogUtils.debug("URLRouter", ex.getLocalizedMessage(), null);
            }
        } else if (url.toLowerCase().startsWith("mailto:")) {
            // Takes the text between the first and second colon as the single recipient, e.g.
            // mailto:a@b gives a@b.
            String email = url.split(":")[1];
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
            startActivity(emailIntent);
        } else {
            // check if url is ico detail card
            if (isDetailUrl(url)) {
                openWebView(url, "", true);
            } else if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                String host = url.split("/")[2].replaceFirst("^m\\.", "").replaceFirst("^www\\.", "");
                if (host != null) {
                    if (host.contains("?")) {
                        // remove parameters
                        host = host.split("\\?")[0];
                    }
                }
                openWebView(url, host, false);
            }
        }
        return true;
    }

    /**
     * Only URLs under the configured base URL count; the second-to-last slash segment must be
     * exactly ico, e.g. base/ico/abc is a detail URL. A trailing slash changes nothing because
     * split drops trailing empty strings.
     */
    public boolean isDetailUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // detail urls have "ico" as the second to last path segment
            if (url.startsWith(mContext.getString(R.string.coinjinja_base_url))) {
                String[] splits = url.split("/");
                if (splits.length > 1) {
                    String path = splits[splits.length - 2];
                    return "ico".equals(path);
                }
            }
        }
        return false;
    }

    /**
     * Detail URLs arrive with an empty title and sharing enabled; other web links bring the host
     * as title and no sharing.
     */
    private void openWebView(String url, String title, boolean shareUrl) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
           String path = url.split("&")[0].split("\\?")[0];
           String fullName = path.substring(path.lastIndexOf("/") + 1);
           String extension = fullName.substring(fullName.lastIndexOf(".") + 1).toLowerCase();
           if (mExternal.contains(extension)) {
               // External extensions bypass the WebView entirely; the return keeps the intent from
               // being started.
               openExternalUrl(url);
               return;
           } else if (mEmbedded.contains(extension)) {
               String encodedUrl;
               try {
                   encodedUrl = URLEncoder.encode(url, "UTF-8");
               } catch (UnsupportedEncodingException e) {
                   encodedUrl = url;
               }
               // The original URL is percent-encoded so its own query survives as a single url
               // parameter of the viewer URL.
               url = "https://docs.google.com/gview?embedded=true&url=" + encodedUrl;
           }
        } catch (Exception ignored) {
        }

        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("share", shareUrl);

        startActivity(intent);
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    public void startActivity(Intent intent, Bundle bundle) {
        mContext.startActivity(intent, bundle);
    }

    /**
     * Copies the tabs into a new list, so callers may change the result without touching
     * mRouterData; an empty list comes back when parsing gave no data or no tabs.
     */
    public ArrayList<RouterTab> getTabs() {
        if (mRouterData == null) {
            refreshRouterMap();
        }
        ArrayList<RouterTab> result = new ArrayList<>();

        if (mRouterData != null && mRouterData.tabs != null) {
            for (RouterTab tab : mRouterData.tabs) {
                result.add(tab);
            }
        }
        return result;
    }

    /**
     * The tags of the "news" tab; empty when the tab has none.
     */
    public List<String> getTags() {
        // Returns the tab's own tags list, not a copy, and a new empty list when the news tab is
        // missing or has null tags.
        for (RouterTab tab : getTabs()) {
            if ("news".equals(tab.tabId) && tab.tags != null) {
                return tab.tags;
            }
        }
        return new ArrayList<>();
    }

    public boolean openExternalUrl(String url) {
        // Site-relative paths get the API base URL prepended, e.g. /a becomes the base URL
        // followed by /a; other URLs pass through unchanged.
        String externalUrl = (url.startsWith("/") ? APIClient.getBaseUrl() : "") + url;
        sharedRouter().openExternal(externalUrl);
        return true;
    }

    /**
     * Each callback receives the path parameters named by the colon segments; query text after the
     * segment stays inside that parameter, which is why the callbacks split on strings such as
     * ?product_code=.
     */
    private void applyEventRules() {
        Router sharedRouter = sharedRouter();

        sharedRouter.map("watchlist/:action", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                String action = parameters.get("action");
                if (action != null && action.contains("?product_code=")) {
                    // For add?product_code=AAA_BBB the split gives command add and code AAA_BBB;
                    // anything other than exactly two parts leaves both empty and nothing happens.
                    String[] splits = action.split("\\?product_code=");
                    String productCode = "";
                    String command = "";
                    if (splits.length == 2) {
                        command = splits[0];
                        productCode = splits[1];
                        try {
                            productCode = URLDecoder.decode(productCode, "UTF-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                        }
                    }

                    // Codes without an underscore are ignored, since the toast text uses the part
                    // before the first underscore, e.g. AAA for AAA_BBB.
                    if (!TextUtils.isEmpty(productCode) && productCode.contains("_")) {
                        // log event product_watch or product_detail_open
                        Bundle bundle = new Bundle();
                        bundle.putString("source_view", "url");
                        bundle.putString("product_code", productCode);

                        if ("add".equals(command)) {
                            // show some toast
                            String key = productCode.split("_")[0];
                            String toastText = mContext.getString(R.string.coinjinja_add_to_watch_list, key);
                            Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();

                            int watchlistId = WatchlistResource.getInstance().getSelectedWatchlistId();
                            // The code is added to whichever watchlist is currently selected, then
                            // the rate prompt notification and the analytics event follow.
                            WatchlistResource.getInstance().addLocalCoinData(watchlistId, productCode);

                            NotificationManager.sendNotification(mContext, "show_android_rate");
                            FirebaseUtils.getInstance().logEvent("product_watch", bundle);
                        } else if ("select".equals(command)) {
                            FirebaseUtils.getInstance().logEvent("product_detail_open", bundle);
                            ReactNativeUtils.showProductDetail(mContext, productCode, null);
                        }
                    }
                }
            }
        });
        sharedRouter.map("web/:action", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                String action = parameters.get("action");
                if (action != null && action.contains("?url=")) {
                    String[] splits = action.split("\\?url=");
                    String url = "";
                    String command = "";
                    if (splits.length == 2) {
                        command = splits[0];
                        url = splits[1].split("&")[0];
                        try {
                            url = URLDecoder.decode(url, "UTF-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                        }
                    }

                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    if ("open".equals(command)) {
                        try {
                            final int darkMode = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
                            // The dark theme query is appended only when the URL ends with one of
                            // the two events paths and the stored DARK_MODE setting equals 1.
                            if ((url.endsWith("app.example/events") || url.endsWith("partner.example/events")) && darkMode == 1) {
                                url = url + "?theme=dark";
                            }

                            // Re-enters routeUrl, so the decoded URL may itself be another
                            // app-scheme route, a mail link or a web link; any exception is
                            // swallowed.
                            routeUrl(url);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        });
        sharedRouter.map("alert/:action", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                String action = parameters.get("action");
                if (action != null && action.contains("?product_code=")) {
                    String[] splits = action.split("\\?product_code=");
                    String productCode = "";
                    String command = "";
                    if (splits.length == 2) {
                        command = splits[0];
                        productCode = splits[1];
                        try {
                            productCode = URLDecoder.decode(productCode, "UTF-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                        }
                    }

                    if (!TextUtils.isEmpty(productCode)) {
                        if ("open".equals(command)) {
                            try {
                                // Passes canSkip as false, so the alert settings are requested
                                // even when the React bridge module is not ready.
                                showMarketAlertSetting(productCode, false);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        });
        sharedRouter.map("exchange/:action", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parameters) {
                String action = parameters.get("action");
                if (action != null && action.contains("?exchange_name=")) {
                    String[] splits = action.split("\\?exchange_name=");
                    String exchangeName = "";
                    String command = "";
                    if (splits.length == 2) {
                        command = splits[0];
                        exchangeName = splits[1].split("&")[0];
                        try {
                            exchangeName = URLDecoder.decode(exchangeName, "UTF-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                        }
                    }

                    if (TextUtils.isEmpty(exchangeName)) {
                        return;
                    }

                    if ("show".equals(command)) {
                        // Matches the name against the map's values, not its keys; the activity
                        // starts only on the first match and receives the name, not the code.
                        final HashMap<String, String> exchangeSet = CoinResource.getInstance().getExchangeCodes();

                        for (String code: exchangeSet.keySet()) {
                            String title = exchangeSet.get(code);
                            if (exchangeName.equals(title)) {
                                Intent intent = new Intent(mContext, ExchangeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("exchange", exchangeName);
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                }
            }
        });
        sharedRouter.map("trade/:action", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                String action = parameters.get("action");

                if ("open".equals(action)) {
                    Map<String, String> map = new HashMap<>();
                    // The trade and media routes only broadcast a tab switch with a string index;
                    // the media one also adds a 500 delay value for the receiver.
                    map.put("index", "2");
                    NotificationManager.sendNotification(mContext, "react_switch_tag", map);
                }
            }
        });
        sharedRouter.map("media/:action", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                String action = parameters.get("action");

                if ("open".equals(action)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("index", "1");
                    map.put("delay", "500");
                    NotificationManager.sendNotification(mContext, "react_switch_tag", map);
                }
            }
        });

        sharedRouter.map("feedback/:action", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parameters) {
                String action = parameters.get("action");
                if ("open".equals(action)) {
                    Intent intent = new Intent(mContext, FeedbackActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Targets watchlist, notification, advance and official-accounts open the detail screen
        // with a setting key; debug and candlestick build a fresh intent for the main settings
        // screen, so the flag is set again on it. Unknown targets do nothing.
        sharedRouter.map("settings/:target/:action", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                String target = parameters.get("target");
                String action = parameters.get("action");

                if ("open".equals(action)) {
                    Intent intent = new Intent(mContext, SettingsDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if ("watchlist".equals(target)) {
                        intent.putExtra("setting_key", "watchlist");
                    } else if ("notification".equals(target)) {
                        intent.putExtra("setting_key", "notifications");
                    } else if ("advance".equals(target)) {
                        intent.putExtra("setting_key", "advanced");
                    } else if ("debug".equals(target)) {
                        intent = new Intent(mContext, SettingsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("debug", true);
                    } else if ("candlestick".equals(target)) {
                        intent = new Intent(mContext, SettingsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("candlestick", true);
                    } else if ("official-accounts".equals(target)) {
                        intent.putExtra("setting_key", "official_account");
                    } else if ("ai-alert".equals(target)) {
                        // Returns here because showMediaPushConfig hands off to the React side
                        // instead of starting an activity.
                        showMediaPushConfig();
                        return;
                    } else {
                        return;
                    }
                    startActivity(intent);
                }
            }
        });
        sharedRouter.map("native/:target/:action", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                String target = parameters.get("target");
                String action = parameters.get("action");

                if ("open".equals(action)) {
                    Map<String, String> map = new HashMap<>();
                    // An unrecognized target still sends the notification, with an empty map.
                    if ("watchlistMain".equals(target)) {
                        map.put("index", "0");
                    } else if ("exchangeList".equals(target)) {
                        map.put("index", "1");
                    } else if ("alertList".equals(target)) {
                        map.put("index", "2");
                    }
                    NotificationManager.sendNotification(mContext, "react_switch_segment_index", map);
                }
            }
        });
        sharedRouter.map("tax_simulation/:action", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                String action = parameters.get("action");

                if ("open".equals(action)) {
                    // This route only logs a warning.
                    LogUtils.warn("", "tax_simulation is not ready!", null);
                }
            }
        });
        sharedRouter.map("event/action/:action/:title", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                // The path parameters are decoded and forwarded as they are under the action
                // notification.
                Map<String, String> params = MapUtils.decodeMap(parameters);
                NotificationManager.sendNotification(mContext, "action", params);
            }
        });
        sharedRouter.map("event/:name", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                // Only close is handled; any other name is logged as an error.
                String name = parameters.get("name");

                if ("close".equals(name)) {
                    NotificationManager.sendNotification(mContext,"close_activity");
                } else {
                    LogUtils.error("", "URLRouter can not map event : " + name, null);
                }
            }
        });
        // the url parameter is url encoded
        sharedRouter.map("open/:url", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                // open and outer share the one-second throttle in openUrl.
                openUrl(parameters);
            }
        });
        sharedRouter.map("outer/:url", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                openUrl(parameters);
            }
        });
        // close react view, then open web view or others
        sharedRouter.map("event/close/:url", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                // The close notification goes out before routing, so the new screen opens after
                // the current one is asked to close; an empty decoded url only closes.
                NotificationManager.sendNotification(mContext, "close_activity");

                Map<String, String> params = MapUtils.decodeMap(parameters);
                String url = params.get("url");
                if (!TextUtils.isEmpty(url)) {
                    routeUrl(url);
                }
            }
        });

        // the json parameter is an url encoded json object with a "src" video path
        sharedRouter.map("event/video/:json", new Router.RouterCallback() {

            @Override
            public void run(Map<String, String> parameters) {
                // The json parameter is parsed into a map; if that yields null no player starts.
                // The src value is cast to String and turned into a full URL by APIClient.
                Map<?, ?> params = MapUtils.parseJSONToMap(parameters);
                if (params == null) {
                    return;
                }

                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final String path = (String) params.get("src");
                final String videoUrl = APIClient.getVideoUrlFromPath(path);
                intent.putExtra("url", videoUrl);

                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing unless APIClient reports the Japan region; otherwise the settings link goes to
     * the React side without closing other screens.
     */
    public void showMediaPushConfig() {
        if (!APIClient.inJapanRegion()) {
            return;
        }

        // go to settings page
        final String url = "https://oia.app.example/settings/ai-alert";
        handleUniversalLink(url, false);
    }

    public String emptyAlertString() {
        // Produces a JSON object whose configs entry is an empty array, i.e. an alert payload with
        // no configs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("configs", new JSONArray());
        } catch (JSONException ignored) {
        }

        return jsonObject.toString();
    }

    /**
     * With canSkip true the call is dropped when the React bridge module is missing or not ready.
     * The product code is parsed by CoinData and its symbol, quote currency and exchange code are
     * nested under productCode in a react_push for the MarketAlertSettings view; any exception is
     * swallowed.
     */
    public void showMarketAlertSetting(String productCode, boolean canSkip) {
        try {
            if (canSkip) {
                RCTViewOpenerModule module = ReactInstanceManagerUtils.getInstance().getNativeModule(RCTViewOpenerModule.class);
                if (module == null || !module.isReady()) {
                    return;
                }
            }

            CoinData coinData = new CoinData(productCode);
            Bundle notification = new Bundle();

            Bundle communication = new Bundle();
            communication.putString("coin", coinData.symbolCode);
            communication.putString("quote", coinData.currency);
            communication.putString("exchangeCode", coinData.exchangeCode);

            notification.putBundle("productCode", communication);

            NotificationManager.sendNotification(mContext, "react_push", "MarketAlertSettings", notification, -1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens at most one link per second: the first call opens and clears the flag, and calls
     * within the next 1000 ms are dropped. new Handler() binds to the calling thread's Looper, so
     * this must run on a thread that has one, such as the main thread.
     */
    private void openUrl(Map<String, String> parameters) {
        Map<String, String> params = MapUtils.decodeMap(parameters);
        String url = params.get("url");
        if (mUrlOpenedFlag) {
            openExternalUrl(url);

            mUrlOpenedFlag = false; // for open once
            // in milliseconds
            new Handler().postDelayed(() -> resetUrlOpenedFlag(), 1000);
        }
    }

    public String getLinkBuffer() {
        return mLinkBuffer;
    }

    public void setLinkBuffer(String linkBuffer) {
        mLinkBuffer = linkBuffer;
    }

    public String getNewsflashIdBuffer() {
        return mNewsflashIdBuffer;
    }

    public void setNewsflashIdBuffer(String newsflashIdBuffer) {
        mNewsflashIdBuffer = newsflashIdBuffer;
    }

    public void didReceiveUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if (APIClient.getScheme().equals(uri.getScheme())) {
                    routeUrl(url);
                } else if (url.startsWith("https://oia.app.example")) {
                    // maybe /native or something else
                    if (url.startsWith("https://oia.app.example/native")) {
                        routeUrl(APIClient.getScheme() + "://" + url.replace("https://oia.app.example/", ""));
                    } else {
                        handleUniversalLink(url, true);
                    }
                } else {
                    routeUrl(url);
                }
            }
        }
    }

    public void handleNewsflashShare(String newsflashId) {
        // When the bridge module is not available yet, the id is kept in the buffer instead of
        // being lost.
        RCTViewOpenerModule module = ReactInstanceManagerUtils.getInstance().getNativeModule(RCTViewOpenerModule.class);
        if (module != null) {
            module.handleNewsflashShare(newsflashId);
        } else {
            setNewsflashIdBuffer(newsflashId);
        }
    }

    public void handleUniversalLink(String link, boolean needClose) {
        // The close-to-root notification is sent before the link is handed on, so the React page
        // shows above the root screen.
        if (needClose) {
            // pop others to root
            NotificationManager.sendNotification(mContext, "close_to_root");
        }

        // to react native page
        RCTViewOpenerModule module = ReactInstanceManagerUtils.getInstance().getNativeModule(RCTViewOpenerModule.class);
        if (module != null) {
            module.handleUniversalLink(link);
        } else {
            setLinkBuffer(link);
        }
    }

    public void goToPermissionSettings(Activity activity, int permissionResId){
        String title = activity.getString(R.string.coinjinja_permission_required_title,
                activity.getString(permissionResId));
        String message = activity.getString(R.string.coinjinja_permission_required_message);
        // The message template carries a {{}} placeholder that is replaced with the permission
        // name, while the title takes it as a format argument.
        message = message.replace("{{}}", activity.getString(permissionResId));

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogUtils.setupDialog(builder, title, message);

        builder.setPositiveButton(R.string.coinjinja_permission_required_go, (dialog, which) -> {
            // Passes null, so the settings screen starts from mContext with no analytics event,
            // whatever activity showed the dialog.
            showNotificationSetting(null);
        }).setNegativeButton(R.string.coinjinja_permission_required_cancel, (dialog, which) -> {
        }).setCancelable(false);

        DialogUtils.showDialog(builder, R.attr.coin_jinja_bg_float);
    }

    /**
     * open notification settings page, falling back to the app detail settings page
     *
     * before Android O
     * name : APP_NOTIFICATION_SETTINGS
     * extra : intent.putExtra("app_package", getPackageName());
     *
     *
     * after Android O
     * name : APP_NOTIFICATION_SETTINGS
     * extra : intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
     *
     */
    public boolean showNotificationSetting(Activity activity) {
        // Returns true only when some settings screen resolved and was started; false means no
        // matching activity was found on the device.
        boolean ok = false;
        Intent intent = new Intent();

        PackageManager packageManager = mContext.getPackageManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
            if (packageManager != null) {
                if (intent.resolveActivity(packageManager) != null) {
                    ok = true;
                }
            }
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", mContext.getPackageName());
            // Before Android O the package and uid go in as plain string extras instead of the
            // EXTRA_APP_PACKAGE constant.
            intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
            if (packageManager != null) {
                if (intent.resolveActivity(packageManager) != null) {
                    ok = true;
                }
            }
        }

        if (!ok) {
            // go to app detail settings
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));

            if (packageManager != null) {
                if (intent.resolveActivity(packageManager) != null) {
                    ok = true;
                }
            }
        }

        if (ok) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (activity != null) {
                // The analytics event depends on the calling screen; other activities start the
                // intent without logging.
                if (activity instanceof SplashActivity) {
                    FirebaseUtils.getInstance().logEvent("onboard_notification_permission_request", new Bundle());
                } else if (activity instanceof SettingsDetailActivity) {
                    FirebaseUtils.getInstance().logEvent("notification_permission_request", "notification_permission", "request");
                }
                activity.startActivity(intent);
            } else {
                startActivity(intent);
            }
        }

        return ok;
    }
}
