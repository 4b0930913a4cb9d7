/*
 * Wraps Firebase Analytics, Crashlytics and AppsFlyer event logging behind one static instance.
 * init must run with the application first: until then mFirebaseAnalytics and mContext are null,
 * and the logging and property methods skip both services. initUserProperty turns notification
 * state, locale and app settings into Firebase user properties. The log helpers build bundles and
 * funnel into logEvent(String, Bundle), which sends each event to Firebase and to AppsFlyer.
 */
package com.bradelor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.appsflyer.AppsFlyerLib;
import com.bradelor.android.MainApplication;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FirebaseUtils {
	private Context mContext;
	private FirebaseAnalytics mFirebaseAnalytics;
	private static FirebaseUtils instance = new FirebaseUtils();
	/**
	 * Only set and read through its accessors; nothing in this class acts on it.
	 */
	private boolean mInitializationStateReady = false;

	public FirebaseUtils() {
	}

	/**
	 * Builds the analytics client once with collection enabled; later calls keep the first client
	 * and context.
	 */
	public static void init(MainApplication application){
		if (instance == null){
			instance = new FirebaseUtils();
		}
		if (instance.mFirebaseAnalytics == null){
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(application);
			firebaseAnalytics.setAnalyticsCollectionEnabled(true);

			instance.mFirebaseAnalytics = firebaseAnalytics;
			instance.mContext = application.getApplicationContext();
		}

	}

	public void setInitializationStateReady(boolean mInitializationStateReady) {
		this.mInitializationStateReady = mInitializationStateReady;
	}

	public boolean isInitializationStateReady() {
		return mInitializationStateReady;
	}

    /**
     * Any exception while reading settings is swallowed, so the properties after the failing step
     * are not set. DARK_MODE value 1 gives "dark" and any other value gives "light".
     */
    public static void initUserProperty(Context context) {
		if (instance != null && instance.mFirebaseAnalytics != null) {
			try {
				FirebaseAnalytics firebaseAnalytics = instance.mFirebaseAnalytics;
				// Notification Permission
				initUserProperty(context, firebaseAnalytics);
				// Chart Style
				String chartStyle = ReactNativeSource.getInstance().getShowKlines() ? "candle_stick" : "line_chart";
				instance.setUserProperty("chart_style", chartStyle);
				int darkMode = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
				instance.setUserProperty("ui_theme", darkMode == 1 ? "dark" : "light");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * notification_permission is "1" when notifications are enabled and "2" when they are disabled
	 * or the check threw. Element 0 of the locale detail is the language and element 1 is the
	 * region.
	 */
	public static void initUserProperty(Context context,
										FirebaseAnalytics firebaseAnalytics) {
		if (firebaseAnalytics == null) {
			return;
		}
		boolean enable = false;
		try {
			enable = NotificationManagerCompat.from(context).areNotificationsEnabled();
		} catch (Exception e) {

		}
		firebaseAnalytics.setUserProperty("notification_permission", enable ? "1" : "2");
		String[] localDetail = StringUtils.getLocalDetail();
		firebaseAnalytics.setUserProperty("app_language", localDetail[0]);
		firebaseAnalytics.setUserProperty("region_code", localDetail[1]);
	}

	public static FirebaseUtils getInstance(){
		return instance;
	}

	/**
	 * The parameter is added only when both key and value are non-empty; otherwise the event is
	 * logged with an empty bundle.
	 */
	public void logEvent(String eventId, String paramsKey, String paramsValue){
		Bundle params = new Bundle();
		if (!TextUtils.isEmpty(paramsKey) && !TextUtils.isEmpty(paramsValue)) {
			params.putString(paramsKey, paramsValue);
		}
		logEvent(eventId, params);
	}

	public void logEvent(String eventName, Bundle bundle){
		if (mFirebaseAnalytics != null){
			mFirebaseAnalytics.logEvent(eventName, bundle);
			debugFirebase("logEvent", eventName);
		}

		if(mContext != null){
			AppsFlyerLib.getInstance().logEvent(mContext, eventName, convertBundleToMap(bundle));
		}
	}

	/**
	 * Each value is read with getSerializable and any key that throws is skipped; a null bundle
	 * gives an empty map.
	 */
	private Map<String,Object> convertBundleToMap(Bundle bundle){
		Map<String, Object> eventParams = new HashMap<>();

		if(bundle != null){
			try{
				Set<String> keys = bundle.keySet();
				for(String key : keys){
					try {
						eventParams.put(key, bundle.getSerializable(key));
					}catch (Exception e){

					}
				}
			}catch (Exception e){

			}
		}
		return eventParams;
	}

	/**
	 * The two services are guarded separately, so a Crashlytics failure does not stop the
	 * analytics call and vice versa.
	 */
	public void setUserId(String userId) {
		try {
			if (mFirebaseAnalytics != null) {
				mFirebaseAnalytics.setUserId(userId);
			}
		}catch (Exception e){

		}
		try {
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			crashlytics.setUserId(userId);
		}catch (Exception e){

		}
	}

	/**
	 * Set a user property to the given value.
	 *
	 */
	public void setUserProperty(String name, String value) {
		if (mFirebaseAnalytics != null) {
			mFirebaseAnalytics.setUserProperty(name, value);
			debugFirebase("setUserProperty", name);
		}
	}

	/**
	 * Add a screen path to firebase.
	 *
	 */
	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		if (mFirebaseAnalytics != null && activity != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
			bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClassOverride);
			logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

			debugFirebase("setCurrentScreen", screenName);
		}
	}

	private void debugFirebase(String method, String value) {
	}

	/**
	 * The share type is sent under the "content" parameter.
	 */
	public void logShareEvent(String type){
		logEvent(FirebaseAnalytics.Event.SHARE, "content", type);
	}

	public void logSearchEvent(String key){
		logEvent(FirebaseAnalytics.Event.SEARCH, FirebaseAnalytics.Param.SEARCH_TERM, key);
	}

	public void logSearchResultsEvent(String searchTerm, String sourceView) {
		Bundle searchResultsParams = new Bundle();
		searchResultsParams.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
		searchResultsParams.putString("source_view", sourceView);
		logEvent(FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS, searchResultsParams);
	}
}
