/*
 * Holds a Coin, a size, and a list of per-account sizes.
 */
package com.bradelor.android.react.datasource.model;

import java.math.BigDecimal;
import java.util.List;

public class CoinAssetWithDistribution {
    public Coin coin;
    public BigDecimal size;
    public List<AccountWithSize> distribution;
}
