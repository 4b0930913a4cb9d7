/*
 * Shows a page in the app's WebView inside the BaseActivity layout, with a custom action bar whose
 * title appears only once a real page title is known. The path comes from the "url" extra, else
 * the intent data path, else "/". Links containing "//t.me/" are handed to URLRouter as external
 * URLs and the activity closes. A progress bar appears only if loading takes longer than 800 ms.
 * setLoadComplete hides it, stops the refresh spinner and reads the page title by script, falling
 * back to the URL host. The "refresh" extra enables pull-to-refresh and the "share" extra adds a
 * share button.
 */
package com.bradelor.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradelor.android.MainApplication;
import com.bradelor.android.R;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.bradelor.android.utils.URLRouter;
import com.bradelor.android.view.WebView;

public class WebViewActivity extends BaseActivity {
    private String mPath;
    private String mTitle;
    private WebView mWebView;
    private View mActionBarView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mLoaded;
    private boolean mShare;

    /**
     * The handler is created with the activity on the main thread, so the delayed runnable and its
     * removal share one queue.
     */
    private Handler mDelayedHandler = new Handler();
    private Runnable mProgressRunnable = () -> {
        runOnUiThread(() -> {
            View progressBar = findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    };

    private void showProgressBar() {
        // The bar shows only if hideProgressBar does not remove the runnable within 800 ms, so
        // fast loads never flash it.
        mDelayedHandler.postDelayed(mProgressRunnable, 800);
    }

    private void hideProgressBar() {
        // Removing the pending runnable first stops a delayed show from reappearing after the bar
        // is hidden.
        mDelayedHandler.removeCallbacks(mProgressRunnable);

        View progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUIBarUtils.hideActionBar(this);

        // The overlay starts hidden, and its spinner is tinted with the theme's cyan using
        // MULTIPLY.
        RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        ProgressBar indicator = (ProgressBar) progressBar.findViewById(R.id.indicator);
        int indicatorColor = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_cyan);
        indicator.getIndeterminateDrawable().setColorFilter(indicatorColor, PorterDuff.Mode.MULTIPLY);

        mWebView = (WebView) findViewById(R.id.main_web_view);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setEnabled(false);
        // Pull-to-refresh stays disabled unless the "refresh" extra is true.
        mSwipeRefreshLayout.setOnRefreshListener(this::fullReload);

        if (getIntent().getExtras() != null) {
            mSwipeRefreshLayout.setEnabled(getIntent().getExtras().getBoolean("refresh"));
            mShare = getIntent().getExtras().getBoolean("share");
        }

        SystemUIBarUtils.hideActionBar(this);

        setPathFromExtras(getIntent().getExtras());

        // Screen tracking and the inherited popup flag are set only for shared pages that arrive
        // with a title.
        if (mShare && !TextUtils.isEmpty(mTitle)) {
            FirebaseUtils instance = FirebaseUtils.getInstance();
            if (instance != null) {
                instance.setCurrentScreen(this, "icoDetail", this.getClass().getSimpleName());
                mNeedPopup = true;
            }
        }

        initActionBar();

        // These links leave the app, so the activity closes instead of loading them.
        if (!TextUtils.isEmpty(mPath) && mPath.contains("//t.me/")) {
            URLRouter.getInstance().openExternalUrl(mPath);
            finish();
        } else {
            load();
        }
    }

    private void initActionBar() {
        mActionBarView = findViewById(R.id.actionbar_edit);
        // The bar starts hidden and becomes visible only through setTitle once a title is set with
        // loaded true.
        if (mActionBarView != null) {
            mActionBarView.setVisibility(View.GONE);
            mActionBarView.setBackgroundColor(ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level2));

            if (mShare) {
                int size = getResources().getDimensionPixelOffset(R.dimen.coin_jinja_actionbar_share_size);
                ImageView shareBtn = new ImageView(getBaseContext());
                shareBtn.setBackgroundResource(R.drawable.icon_share);
                shareBtn.setAlpha(0.88f);

                LinearLayout titleLayout = (LinearLayout) mActionBarView.findViewById(R.id.actionbar_title);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.action_title_margin);
                // Index 1 puts the button right after the first child of the title layout.
                titleLayout.addView(shareBtn, 1, params);

                shareBtn.setOnClickListener(v -> {
                    FirebaseUtils.getInstance().logShareEvent("ICO Detail");
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    // The shared text is mPath as stored, which is whatever path was last loaded.
                    i.putExtra(Intent.EXTRA_TEXT, mPath);
                    i.setType("text/plain");
                    startActivity(i);
                });
            }

            // A title ending in one of these two domains is not shown, so the real title can come
            // from the page after it loads.
            if (!TextUtils.isEmpty(mTitle)) {
                if (mTitle.endsWith("lohasus.com") || mTitle.endsWith("coinjinja.com")) {
                    // do nothing
                } else {
                    setTitle(mTitle, true);
                }
            } else {
                // The default title is set with loaded false, so it leaves the bar hidden and can
                // still be replaced by the page title.
                setTitle(getString(R.string.coinjinja_title_detail), false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also removes a pending show runnable so it cannot run after destroy.
        hideProgressBar();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    protected void setLoadComplete() {
        super.setLoadComplete();

        // evaluateJavascript returns a JSON value: a string in quotes, or the text "null" when the
        // element is missing or the script fails.
        mWebView.evaluateJavascript("(function() { return document.getElementsByClassName('detail__title')[0].innerText; })();", value -> {
            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                setTitle(value, true);
            } else {
                String url = mWebView.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    String[] parts = url.split("/");
                    // URL 沒有 host 時(例如 about:blank)不更新 title
                    if (parts.length > 2) {
                        String sub = parts[2];
                        String host = sub.replaceFirst("^m\\.", "").replaceFirst("^www\\.", "").split("\\?")[0];
                        if (host != null && (host.endsWith("lohasus.com") || host.endsWith("coinjinja.com"))) {
                            // do nothing
                        } else {
                            setTitle(host, true);
                        }
                    }
                }
            }
        });

        RelativeLayout contentFrame = getContentFrame();
        if (contentFrame != null) {
            contentFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.web_view_bg_light));
        }
        // Page completion ends both loading indicators, the delayed overlay and the
        // pull-to-refresh spinner.
        hideProgressBar();
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onNotificationEvent(Intent intent) {
        String event = intent.getStringExtra("event");
        if ("close_web_view".equals(event)) {
            onBackPressed();
        }
        // Besides closing on "close_web_view", every event is still passed to the base handler.
        super.onNotificationEvent(intent);
    }

    private void setTitle(String title, boolean loaded) {
        if (title == null || title.length() == 0)
            return;

        // Once a title with loaded true is shown, later calls are ignored, so the first real title
        // wins.
        if (mLoaded) {
            return;
        }

        mLoaded = loaded;
        if (title.startsWith("\"") && title.endsWith("\"")) {
            // This removes the JSON quotes from script results, for example "\"Bitcoin\"" becomes
            // Bitcoin.
            title = title.substring(1, title.length() - 1); // 去掉 title 前後的引號
        }

        if (mActionBarView != null) {
            TextView textView = mActionBarView.findViewById(R.id.title);
            textView.setTextColor(ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_cyan));
            textView = mActionBarView.findViewById(R.id.title);
            textView.setText(title);
            mTitle = title;

            // The bar is revealed only for loaded titles; a default title only changes the text.
            if (mLoaded && !TextUtils.isEmpty(title)) {
                mActionBarView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setPathFromExtras(Bundle extras) {
        if (extras != null) {
            // Only non-null extras override the fields, so a missing key keeps the current value.
            if (extras.getString("url") != null) {
                setPath(extras.getString("url"));
            }

            if (extras.getString("title") != null) {
                mTitle = extras.getString("title");
            }
        }
    }

    protected void setPath(String path) {
        mPath = path;
    }

    @Override
    protected void loadPath(String path) {
        // The path is stored before loading so refresh and share use the last loaded path.
        setPath(path);

        showProgressBar();
        mWebView.loadPath(path);
    }

    private void load() {
        String path = mPath;
        // Intent data is used only when no "url" extra set mPath.
        if (path == null && getIntent().getData() != null) {
            path = getIntent().getData().getPath();
        }

        if (path == null) {
            path = "/";
        }

        loadPath(path);
    }

    private void fullReload() {
        // An empty path or about:blank has nothing to reload, so only the indicators are cleared
        // and the spinner does not stay on.
        if (!TextUtils.isEmpty(mPath) && !"about:blank".equals(mPath)) {
            mWebView.reloadPath(mPath);
        } else {
            hideProgressBar();
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected boolean hideNetworkError() {
        boolean changed = super.hideNetworkError();
        // A reload is triggered only when the base class reports that the error view was actually
        // hidden.
        if (changed) {
            fullReload();
        }
        return changed;
    }

    private RelativeLayout getContentFrame() {
        return (RelativeLayout) findViewById(R.id.content_frame);
    }

    @Override
    public void onUserLeaveHint() {
        ((MainApplication) getApplication()).onUserLeaveHint();
    }
}
