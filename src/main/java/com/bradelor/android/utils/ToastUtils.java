/*
 * Drives one status banner made of three TextViews (progress, success and failure) from Intents
 * carrying string extras. showMessage parses an intent and routes it by type. Each show method
 * then posts work to the main-thread handler, hides the other two views, shows its own view unless
 * its domain was marked inactive, and records the text in mToastMap so activate can refill the
 * views later. Success and failure schedule mCloseRunnable, which empties the map, sends a close
 * notification and blanks the views, while progress cancels any pending close. init must run
 * before any show call, because the handler is created only there.
 */
package com.bradelor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.manager.NotificationManager;

import java.util.HashMap;

public class ToastUtils {

    private static final String TYPE_PROGRESS = "progress";
    private static final String TYPE_SUCCESS = "success";
    private static final String TYPE_FAILURE = "failure";

    private HashMap<String, Boolean> mActiveMap;
    private HashMap<String, String> mToastMap;
    private Context mContext;
    private String mLastToastKey;
    private Handler mMainLooperHandler;
    private View mToastView;
    /**
     * Created eagerly; init writes through this reference, so calling init on any ToastUtils
     * object configures this shared instance.
     */
    private static ToastUtils instance = new ToastUtils();

    /**
     * Only the first call takes effect, because it leaves the handler non-null; later calls keep
     * the first context.
     */
    public void init(Context context) {
        if (instance.mMainLooperHandler == null) {
            instance.mToastMap = new HashMap<>();
            instance.mMainLooperHandler = new Handler(Looper.getMainLooper());
            instance.mContext = context;
            instance.mActiveMap = new HashMap<>();
        }
    }

    public static ToastUtils getInstance() {
        return instance;
    }

    public void onActivityPaused(View toastView) {
        hideToast(toastView, true);
    }

    /**
     * Lifecycle and activation entry points call this so the maps exist even if init was never
     * run.
     */
    private void initMap() {
        if (mToastMap == null) {
            mToastMap = new HashMap<>();
        }
        if (mActiveMap == null) {
            mActiveMap = new HashMap<>();
        }
    }

    /**
     * Stores the view for later calls that pass no view, then refills its texts; visibility is
     * left as it was, so views hidden on pause stay GONE.
     */
    public void onActivityResumed(View toastView) {
        initMap();
        mToastView = toastView;
        activate(toastView);
    }

    /**
     * A null intent or a missing domain extra leaves the map unchanged, since TextUtils.isEmpty
     * treats null as empty.
     */
    public void activateToast(Intent response) {
        initMap();
        String domain = response != null ? response.getStringExtra("domain") : "";
        if (!TextUtils.isEmpty(domain)) {
            mActiveMap.put(domain, true);
        }
        activate(mToastView);
    }

    /**
     * A domain marked false makes its later messages render GONE; the views are also blanked right
     * away.
     */
    public void deactivateToast(Intent response) {
        initMap();
        String domain = response != null ? response.getStringExtra("domain") : "";
        if (!TextUtils.isEmpty(domain)) {
            mActiveMap.put(domain, false);
        }
        hideToast(mToastView, true);
    }

    /**
     * Unlike activate and deactivate, this dereferences response without a null check.
     */
    public void showMessage(Intent response) {
        String type = response.getStringExtra("type");
        String domain = response.getStringExtra("domain");
        String subDomain = response.getStringExtra("subDomain");
        String text = response.getStringExtra("text");
        int priority = 0;
        if (response.hasExtra("priority")) {
            try {
                // A missing, non-numeric or non-String extra leaves priority at 0.
                priority = Integer.parseInt(response.getStringExtra("priority"));
            } catch (Exception e) {
            }
        }
        int lifetime = 0;
        if (response.hasExtra("lifetime")) {
            try {
                // The extra is in seconds: "3" becomes 3000 ms, and a bad value leaves 0.
                lifetime = Integer.parseInt(response.getStringExtra("lifetime")) * 1000;
            } catch (Exception e) {
            }
        }

        // Unknown or absent types are ignored.
        if (TYPE_PROGRESS.equals(type)) {
            showProgress(domain, subDomain, text, priority);
        } else if (TYPE_SUCCESS.equals(type)) {
            showSuccess(domain, subDomain, text, priority, lifetime);
        } else if (TYPE_FAILURE.equals(type)) {
            showFailure(domain, subDomain, text, priority, lifetime);
        }
    }

    /**
     * Runs on the main looper, so clearing the map and touching views stays on the UI thread.
     */
    private Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            mToastMap.clear();
            NotificationManager.sendNotification(mContext, "toast_close_all");
            hideToast(mToastView, true);
        }
    };

    /**
     * Only cancels a scheduled close, so a progress message stays up until a later success or
     * failure.
     */
    private void showToast() {
        mMainLooperHandler.removeCallbacks(mCloseRunnable);
    }

    private void hideToast(int lifetime) {
        // Removing first means only the newest delay counts: success at 5000 followed by failure
        // at 0 closes after 50 ms, not 5 s.
        mMainLooperHandler.removeCallbacks(mCloseRunnable);
        mMainLooperHandler.postDelayed(mCloseRunnable, lifetime > 0 ? lifetime : 50);
    }

    private void activate(View toastView) {
        // A null argument falls back to the stored view; if both are null nothing happens.
        View view = toastView != null ? toastView : mToastView;
        if (view == null) {
            return;
        }

        // Only non-empty stored texts are written, and setText does not change visibility.
        String progress = mToastMap.get(TYPE_PROGRESS);
        if (!TextUtils.isEmpty(progress)) {
            TextView progressView = (TextView) view.findViewById(R.id.progress_message);
            progressView.setText(progress);
        }

        String success = mToastMap.get(TYPE_SUCCESS);
        if (!TextUtils.isEmpty(success)) {
            TextView successView = (TextView) view.findViewById(R.id.success_message);
            successView.setText(success);
        }

        String failure = mToastMap.get(TYPE_FAILURE);
        if (!TextUtils.isEmpty(failure)) {
            TextView failureView = (TextView) view.findViewById(R.id.failure_message);
            failureView.setText(failure);
        }
    }

    public void hideToast(View toastView, boolean force) {
        try {
            // force decides whether a null argument falls back to the stored view;
            // onActivityPaused and deactivateToast pass true.
            View view = toastView != null ? toastView : (force ? mToastView : null);
            if (view == null) {
                return;
            }
            final TextView progressView = (TextView) view.findViewById(R.id.progress_message);
            modifyTextView(progressView, "", View.GONE);

            final TextView successView = (TextView) view.findViewById(R.id.success_message);
            modifyTextView(successView, "", View.GONE);

            final TextView failureView = (TextView) view.findViewById(R.id.failure_message);
            modifyTextView(failureView, "", View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * A null text keeps the current text, which the show methods rely on to hide the other views
     * without erasing them.
     */
    private void modifyTextView(final TextView view, String text, final int visibility) {
        if (view != null) {
            if (text != null) {
                view.setText(text);
            }
            view.setVisibility(visibility);
        }
    }

    /*
     * Toast for progress
     */
    private void showProgress(final String domain, String subDomain, final String text, final int priority) {
        // Messages arriving before a view is registered are dropped rather than queued.
        if (mToastView == null) {
            return;
        }
        logToast(domain + "-" + subDomain, text, TYPE_PROGRESS + "(" + priority + ")");

        // Posted so the view changes happen on the main thread even when the intent arrives
        // elsewhere.
        mMainLooperHandler.post(() -> {
            // A domain never seen by activateToast or deactivateToast yields null, which counts as
            // active.
            Boolean active = mActiveMap.get(domain);

            final TextView successView = (TextView) mToastView.findViewById(R.id.success_message);
            modifyTextView(successView, null, View.GONE);

            final TextView failureView = (TextView) mToastView.findViewById(R.id.failure_message);
            modifyTextView(failureView, null, View.GONE);

            final TextView progressView = (TextView) mToastView.findViewById(R.id.progress_message);
            modifyTextView(progressView, text, active == null || active ? View.VISIBLE : View.GONE);

            // Earlier success or failure entries stay in the map until mCloseRunnable clears it.
            mToastMap.put(TYPE_PROGRESS, text);
            // Cancels a close scheduled by an earlier success or failure, so the progress text is
            // not blanked.
            showToast();
        });
    }

    /*
     * Toast for success
     */
    private void showSuccess(final String domain, String subDomain, final String text, int priority, int lifetime) {
        if (mToastView == null) {
            return;
        }
        logToast(domain + "-" + subDomain, text, TYPE_SUCCESS + "(" + priority + ")");

        mMainLooperHandler.post(() -> {
            Boolean active = mActiveMap.get(domain);

            final TextView progressView = (TextView) mToastView.findViewById(R.id.progress_message);
            modifyTextView(progressView, null, View.GONE);

            final TextView failureView = (TextView) mToastView.findViewById(R.id.failure_message);
            modifyTextView(failureView, null, View.GONE);

            final TextView successView = (TextView) mToastView.findViewById(R.id.success_message);
            // The failure view is hidden with null text, so its old string remains in the
            // TextView, only GONE.
            modifyTextView(successView, text, active == null || active ? View.VISIBLE : View.GONE);

            if (mToastMap == null) {
                mToastMap = new HashMap<>();
            }
            mToastMap.put(TYPE_SUCCESS, text);

            // A lifetime of 0 (absent or unparsable) closes after 50 ms; a lifetime of 4 closes
            // after 4000 ms.
            hideToast(lifetime);
        });
    }

    /*
     * Toast for failure
     */
    private void showFailure(final String domain, String subDomain, final String text, int priority, int lifetime) {
        if (mToastView == null) {
            return;
        }
        logToast(domain + "-" + subDomain, text, TYPE_FAILURE + "(" + priority + ")");

        mMainLooperHandler.post(() -> {
            Boolean active = mActiveMap.get(domain);

            final TextView progressView = (TextView) mToastView.findViewById(R.id.progress_message);
            modifyTextView(progressView, null, View.GONE);

            final TextView successView = (TextView) mToastView.findViewById(R.id.success_message);
            modifyTextView(successView, null, View.GONE);

            final TextView failureView = (TextView) mToastView.findViewById(R.id.failure_message);
            // The same visibility rule as progress and success applies, so an inactive domain
            // still updates the map but shows nothing.
            modifyTextView(failureView, text, active == null || active ? View.VISIBLE : View.GONE);

            if (mToastMap == null) {
                mToastMap = new HashMap<>();
            }
            mToastMap.put(TYPE_FAILURE, text);

            // Replaces any close scheduled by an earlier success or failure with this lifetime.
            hideToast(lifetime);
        });
    }

    private void logToast(String key, String text, String type) {
    }
}
