/*
 * Groups lists of history items, archive accounts and account assets together.
 */
package com.bradelor.android.react.datasource.model;

import java.util.List;

public class Archive {
    public List<HistoryItem> historyItems;
    public List<ArchiveAccount> accounts;
    public List<AccountAsset> balances;
}
