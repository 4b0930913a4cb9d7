/*
 * Groups a slug, a symbol, a size, a unit price and a string unit for that price; size and price
 * are BigDecimal, so decimal values stay exact.
 */
package com.bradelor.android.react.datasource.response;

import java.math.BigDecimal;

public class Item {

    public String slug;
    public String symbol;
    public BigDecimal size;
    public BigDecimal unitPrice;
    public String unitPriceUnit;
}
