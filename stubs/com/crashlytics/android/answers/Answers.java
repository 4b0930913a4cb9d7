// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, not served here): only the members this app calls.
// Nothing is sent anywhere; every logged event is kept in LOGGED_EVENTS so callers can read it back.
package com.crashlytics.android.answers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Answers {

    public static final List<AnswersEvent<?>> LOGGED_EVENTS = new CopyOnWriteArrayList<>();

    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logSignUp(SignUpEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logContentView(ContentViewEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logLogin(LoginEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logAddToCart(AddToCartEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logShare(ShareEvent event) {
        LOGGED_EVENTS.add(event);
    }
}
