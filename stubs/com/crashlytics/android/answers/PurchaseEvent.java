// Stand-in for Crashlytics Answers events (com.crashlytics.android.answers, not served here): only the members this app calls.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Each put stores its value in attributes under a fixed key and returns this event.
 */
public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent() {
        super("purchase");
    }

    public PurchaseEvent putItemPrice(BigDecimal value) {
        return put("itemPrice", value);
    }

    public PurchaseEvent putCurrency(Currency value) {
        return put("currency", value);
    }

    public PurchaseEvent putSuccess(boolean value) {
        return put("success", value);
    }

    public PurchaseEvent putItemName(String value) {
        return put("itemName", value);
    }

    public PurchaseEvent putItemType(String value) {
        return put("itemType", value);
    }

    public PurchaseEvent putItemId(String value) {
        return put("itemId", value);
    }
}
