/*
 * Pairs a Coin with a BigDecimal size amount for it.
 */
package com.bradelor.android.react.datasource.model;

import java.math.BigDecimal;

public class CoinAsset {
    public Coin coin;
    public BigDecimal size;
}
