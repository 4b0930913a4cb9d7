// Stand-in for Crashlytics Answers events (com.crashlytics.android.answers, not served here): only the members this app calls.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Each put stores its value under a fixed key and returns this event.
 */
public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {

    public AddToCartEvent() {
        super("addToCart");
    }

    public AddToCartEvent putItemPrice(BigDecimal value) {
        return put("itemPrice", value);
    }

    public AddToCartEvent putCurrency(Currency value) {
        return put("currency", value);
    }

    public AddToCartEvent putItemName(String value) {
        return put("itemName", value);
    }

    public AddToCartEvent putItemType(String value) {
        return put("itemType", value);
    }

    public AddToCartEvent putItemId(String value) {
        return put("itemId", value);
    }
}
