/*
 * Pairs one Account with a list of Item entries, both held in public mutable fields with no logic.
 */
package com.bradelor.android.react.datasource.response;

import com.bradelor.android.react.datasource.model.Account;

import java.util.List;

public class APIBalances {

    public Account account;
    public List<Item> items;
}
