/*
 * Flattens an Account or an ExchangeCredential into one record with the account's category, type,
 * id and alias. The Account constructor sets the wallet address and leaves the credential map
 * null, and the ExchangeCredential constructor does the reverse.
 */
package com.bradelor.android.react.datasource.model;

import java.util.Map;

public class ArchiveAccount {
    public String accountCategory;
    public String accountType;
    public Integer accountId;
    public String alias;
    public Map<String, String> exchangeCredential;
    public String walletAddress;
    public ArchiveAccount(Account account) {
        this.accountCategory = account.accountCategory;
        this.accountType = account.accountType;
        this.accountId = account.accountId;
        this.alias = account.alias;
        this.exchangeCredential = null;
        this.walletAddress = account.walletAddress;
    }
    /**
     * All four account fields are read through exchangeCredential.account, so that account must be
     * non-null.
     */
    public ArchiveAccount(ExchangeCredential exchangeCredential) {
        this.accountCategory = exchangeCredential.account.accountCategory;
        this.accountType = exchangeCredential.account.accountType;
        this.accountId = exchangeCredential.account.accountId;
        this.alias = exchangeCredential.account.alias;
        // The map reference is shared with the source, so later changes to either map show in
        // both.
        this.exchangeCredential = exchangeCredential.fields;
        this.walletAddress = null;
    }
}
