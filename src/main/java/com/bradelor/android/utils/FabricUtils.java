/*
 * Static helpers that report crashes and Answers events through Fabric. init registers the
 * Crashlytics kit. Every other method first checks Fabric.isInitialized, so events sent before
 * init, or when init never ran, are dropped without error. The trade, exchange and notification
 * helpers all go through the two logCustomEvent overloads. The sign-up, login, content-view, cart,
 * checkout, purchase and share helpers each build the matching predefined Answers event, and the
 * price-based ones convert a double to BigDecimal and add a "Side" attribute.
 */
package com.bradelor.android.utils;

import android.content.Context;
import androidx.core.app.NotificationManagerCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;

public class FabricUtils {

    public static void init(Context context) {
        // Must run before any logging helper; until then their isInitialized checks turn them into
        // no-ops.
        Fabric.with(context, new Crashlytics());
    }

    public static void checkNotificationSetting(Context context) {
        if (Fabric.isInitialized()) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
            // Records the current system notification permission as a single "result" attribute.
            String result = areNotificationsEnabled ? "authorized" : "denied";
            logCustomEvent("Notification Permission Check", "result", result);
        }
    }

    public static void logExchangeAPIFailedEvent(HashMap<String, String> properties) {
        logCustomEvent("Exchange API Failed", properties);
    }

    public static void logTradeFailedEvent(String exchange, String side) {
        // The exchange string becomes the attribute key and side becomes its value, so each
        // exchange shows up as a separate attribute.
        logCustomEvent("Trade Failed", exchange, side);
    }

    public static void logTradeSucceededEvent(String exchange, String side) {
        logCustomEvent("Trade Succeeded", exchange, side);
    }

    public static void logCustomEvent(String type, String key, String value) {
        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(type).putCustomAttribute(key,value));
        }
    }

    public static void logCustomEvent(String type, HashMap<String, String> properties) {
        if (Fabric.isInitialized()) {
            CustomEvent customEvent = new CustomEvent(type);
            // A null or empty map still logs the event, just with no attributes. Otherwise each
            // entry is copied as one attribute, in the map's iteration order.
            if (properties != null && !properties.isEmpty()) {
                Iterator objIte = properties.keySet().iterator();
                String key = null;
                while (objIte.hasNext()) {
                    key = (String)objIte.next();
                    customEvent = customEvent.putCustomAttribute(key, properties.get(key));
                }
            }
            Answers.getInstance().logCustom(customEvent);
        }
    }

    public static void logSignUp(String method, boolean success, String customAttributeKey, String customAttributeValue) {
        if (Fabric.isInitialized()) {
            Answers.getInstance().logSignUp(new SignUpEvent()
                    .putMethod(method)
                    .putSuccess(success)
                    .putCustomAttribute(customAttributeKey, customAttributeValue));
        }
    }

    public static void logContentView(String contentName, String contentId, String contentType) {
        if (Fabric.isInitialized()) {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(contentName)
                    .putContentId(contentId)
                    .putContentType(contentType));
        }
    }

    public static void logLogin(String method, boolean success, String customAttributeKey, String customAttributeValue) {
        if (Fabric.isInitialized()) {
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod(method)
                    .putSuccess(success)
                    .putCustomAttribute(customAttributeKey, customAttributeValue));
        }
    }

    public static void logAddToCart(double price, Currency currency, String itemName, String itemType, String itemId, String side) {
        if (Fabric.isInitialized()) {
            // new BigDecimal(double) keeps the double's exact binary value, so 0.1 arrives as
            // 0.1000000000000000055511151231257827021181583404541015625.
            BigDecimal value = new BigDecimal(price);
            Answers.getInstance().logAddToCart(new AddToCartEvent()
                    .putItemPrice(value)
                    .putCurrency(currency)
                    .putItemName(itemName)
                    .putItemType(itemType)
                    .putItemId(itemId)
                    .putCustomAttribute("Side", side));
        }
    }

    public static void logStartCheckout(double totalPrice, Currency currency, String side) {
        if (Fabric.isInitialized()) {
            BigDecimal value = new BigDecimal(totalPrice);
            // The item count is always reported as 1, whatever the total price.
            Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                    .putTotalPrice(value)
                    .putCurrency(currency)
                    .putItemCount(1)
                    .putCustomAttribute("Side", side));
        }
    }

    public static void logPurchase(double itemPrice, Currency currency, boolean success, String itemName, String itemType, String itemId, String side) {
        if (Fabric.isInitialized()) {
            BigDecimal value = new BigDecimal(itemPrice);
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemPrice(value)
                    .putCurrency(currency)
                    .putSuccess(success)
                    .putItemName(itemName)
                    .putItemType(itemType)
                    .putItemId(itemId)
                    .putCustomAttribute("Side", side));
        }
    }

    public static void logShare(String method, String contentName, String contentType, String contentId) {
        if (Fabric.isInitialized()) {
            Answers.getInstance().logShare(new ShareEvent()
                    .putMethod(method)
                    .putContentName(contentName)
                    .putContentType(contentType)
                    .putContentId(contentId));
        }
    }

}
