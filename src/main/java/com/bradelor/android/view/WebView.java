package com.bradelor.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.URLRouter;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

public class WebView extends android.webkit.WebView {
    /**
     * These suffixes are compared after lowercasing the path's suffix.
     */
    private List<String> mImages = Arrays.asList("jpg", "png", "jpeg", "bmp");
    /**
     * Holds the path of the latest load. The zoom check and the navigation rules in WebViewClient
     * both read it.
     */
    private String mPath;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(APIClient.getUserAgent());
        settings.setDomStorageEnabled(true);
        // Compatibility mode lets some http subresources load on https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * mPath has to be set before refreshBuiltInZoomControls because that method reads it, and path
     * must not be null, since it is split there.
     */
    public void reloadPath(final String path) {
        mPath = path;
        refreshBuiltInZoomControls();
        loadUrl(APIClient.getUrlFromPath(path));
    }

    public void loadPath(final String path) {
        mPath = path;
        refreshBuiltInZoomControls();
        loadUrl(APIClient.getUrlFromPath(path));
    }

    private void refreshBuiltInZoomControls() {
        WebSettings settings = getSettings();

        if (settings == null) {
            return;
        }

        // zoom controls are enabled only when the path points to an image file
        String hrefWithoutQuery = mPath.split("\\?")[0];
        String url = hrefWithoutQuery.substring(hrefWithoutQuery.lastIndexOf("/") + 1);
        String suffix = url.substring(url.lastIndexOf(".") + 1).toLowerCase();

        if (mImages.contains(suffix)) {
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        } else {
            settings.setLoadWithOverviewMode(false);
            settings.setUseWideViewPort(false);
            settings.setBuiltInZoomControls(false);
        }
    }

    private BaseActivity getBaseActivity() {
        // Returns null when the host context is not a BaseActivity, and the two callbacks below
        // then do nothing.
        return getContext() instanceof BaseActivity ? (BaseActivity) getContext() : null;
    }

    /**
     * The error is logged only when both the error and the URL are present. The only caller passes
     * "" and null, so in practice it just notifies the activity.
     */
    private void setLoadComplete(String url, Throwable error) {
        if ((error != null) && !TextUtils.isEmpty(url)) {
            LogUtils.error("coin-webview", String.format("%s(%s)", error.getLocalizedMessage(), url), error);
        }
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.onLoadComplete();
        }
    }

    private void setLoadError() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.onNetworkError();
        }
    }

    /**
     * Returns true whenever the URL parses, whether an app is launched or the fallback URL is
     * routed, and WebView then does not load it. It returns false only on a parse error. Clearing
     * the component and selector, adding BROWSABLE and removing the URI-grant flags means the
     * intent can reach only an activity that implicit resolution finds.
     */
    private boolean parseIntentUri(android.webkit.WebView view, final String url) {
        try {
            Context context = view.getContext();
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                view.stopLoading();

                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                PackageManager packageManager = context.getPackageManager();
                // MATCH_DEFAULT_ONLY limits resolution to activities that declare the DEFAULT
                // category.
                ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    context.startActivity(intent);
                } else {
                    // fallback
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    URLRouter.getInstance().didReceiveUrl(fallbackUrl);
                }
                // block all intent: and intent://
                return true;
            }
        } catch (URISyntaxException e) {
            LogUtils.error("", "Can't resolve intent://", e);
        }
        return false;
    }

    /**
     * True for URLs under the app's base URL that carry a sort=start or sort=end parameter, end in
     * one of the listed events paths, or hold a ?q= query. These pages stay inside this view.
     */
    private boolean isBaseUrl(String url) {
        return !TextUtils.isEmpty(url) &&
                (url.startsWith(getContext().getString(R.string.coinjinja_base_url)) &&
                (url.contains("sort=start") || url.contains("sort=end") ||
                        url.endsWith("coinjinja.com/events") ||
                        url.endsWith("coinjinja.com/events?theme=dark") ||
                        url.endsWith("lohasus.com/events") ||
                        url.endsWith("lohasus.com/events?theme=dark") ||
                        url.contains("?q=") || url.contains("/?q=")));
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // Returning true cancels the WebView's own load of the URL.
            if (url != null && url.startsWith("intent://")) {
                if (parseIntentUri(view, url)) {
                    return true;
                }
            }
            String telegramChannel = "//t.me/coinview";
            String currentUrl = view.getUrl();

            // When the current page is the listed channel page and the new URL is null or a tg:
            // link, the current page is opened outside the app.
            if (currentUrl != null && currentUrl.contains(telegramChannel) && (url == null || url.startsWith("tg:"))) {
                // open the Telegram page outside the app
                URLRouter.getInstance().openExternalUrl(currentUrl);
                return true;
            }

            // The "http" prefix matches both http and https. Any other scheme falls to the final
            // else and is blocked.
            if ((url != null) && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("coinmarket"))) {
                if (isBaseUrl(url)) {
                    // base pages load inside this WebView
                    return false;
                }
                // The routing depends on mPath. If the loaded path is a detail URL, another detail
                // URL loads in place and anything else is routed. Otherwise the URL is routed only
                // when it contains the app scheme or mPath itself is a base URL.
                boolean isRoomDetailSwitchPath = isBaseUrl(mPath);
                boolean isOpenInside = false;
                if (URLRouter.getInstance().isDetailUrl(mPath)) {
                    if (URLRouter.getInstance().isDetailUrl(url)) {
                        return false;
                    } else {
                        isOpenInside = true;
                    }
                } else {
                    isOpenInside = url.contains(APIClient.getScheme() + "://") || isRoomDetailSwitchPath;
                }
                if (isOpenInside) {
                    return URLRouter.getInstance().routeUrl(url);
                } else {
                    // A non-zero hit-test type means the last touch hit a known element, since
                    // UNKNOWN_TYPE is 0, and the URL then opens externally. Otherwise it loads in
                    // this view.
                    if ((view.getHitTestResult() != null) && view.getHitTestResult().getType() > 0) {
                        return URLRouter.getInstance().openExternalUrl(url);
                    } else {
                        return false;
                    }
                }
            } else {
                // other schemes are blocked
                return true;
            }
        }
    }

    private class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            // Only a page at 100 progress counts as complete, and about:blank is excluded.
            // Progress can reach 100 more than once, so the activity may be notified more than
            // once.
            if (newProgress == 100 && !"about:blank".equals(view.getUrl())) {
                setLoadComplete("", null);
            }
        }
    }
}
