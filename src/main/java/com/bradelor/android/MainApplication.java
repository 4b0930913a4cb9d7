package com.bradelor.android;

import com.bradelor.android.datasource.AlertsResource;
import com.bradelor.android.utils.CMAnalytics;
import com.bradelor.android.utils.CoinFirebaseAnalytics;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.URLRouter;
import com.google.firebase.messaging.FirebaseMessaging;

import hotchemi.android.rate.AppRate;

/**
 * The manifest's application class: BaseApplication's setup plus analytics and push topics.
 */
public class MainApplication extends BaseApplication {

  @Override
  public void onCreate() {
    super.onCreate();
    // no main screen is loaded when the process starts
    URLRouter.getInstance().setRootLoaded(false);
    FirebaseUtils.init(this);
    CMAnalytics.setInstance(new CoinFirebaseAnalytics(this));
    AlertsResource.getInstance().checkAlertsSetting(this);
    // showRateDialogIfMeetsConditions (show_android_rate) needs the rater set up first
    AppRate.with(this).monitor();
  }

  /**
   * Subscribes or unsubscribes a push topic and reports that the request was made.
   */
  public boolean subscribeTopic(boolean subscribe, String topic) {
    FirebaseMessaging messaging = FirebaseMessaging.getInstance();
    if (subscribe) {
      messaging.subscribeToTopic(topic);
    } else {
      messaging.unsubscribeFromTopic(topic);
    }
    return true;
  }
}
