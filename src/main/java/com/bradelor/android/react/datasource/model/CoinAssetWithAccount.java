/*
 * Plain data holder that groups a coin, its accounts and a size.
 */
package com.bradelor.android.react.datasource.model;

import java.math.BigDecimal;
import java.util.List;

public class CoinAssetWithAccount {

    public Coin coin;
    public List<Account>  accounts;
    public BigDecimal size;
}
