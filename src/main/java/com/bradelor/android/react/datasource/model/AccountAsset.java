/*
 * Pairs an Account with a list of CoinAsset coin-and-size entries.
 */
package com.bradelor.android.react.datasource.model;

import java.util.List;

public class AccountAsset {
    public Account account;
    public List<CoinAsset> coinAssets;
}
