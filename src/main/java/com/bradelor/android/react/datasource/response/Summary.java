/*
 * Bundles three lists (coin assets with distribution, account assets and history items) with one
 * currency string in public fields that carry no logic.
 */
package com.bradelor.android.react.datasource.response;

import com.bradelor.android.react.datasource.model.AccountAsset;
import com.bradelor.android.react.datasource.model.CoinAssetWithDistribution;
import com.bradelor.android.react.datasource.model.HistoryItem;

import java.util.List;

public class Summary {

    public List<CoinAssetWithDistribution> coinAssets;
    public List<AccountAsset> accountAssets;
    /**
     * Plain string with no validation; it stays null until assigned, like the three lists.
     */
    public String currency;
    public List<HistoryItem> historyItems;
}
