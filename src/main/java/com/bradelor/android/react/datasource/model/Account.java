/*
 * Holds one account's category, type, numeric id, alias and wallet address.
 */
package com.bradelor.android.react.datasource.model;

public class Account {
    public String accountCategory;
    public String accountType;
    public Integer accountId;
    public String alias;
    public String walletAddress;
}
