/*
 * Names one account by its category and numeric id.
 */
package com.bradelor.android.react.datasource.payload;

public class UnbindAccount {
    public String accountCategory;
    public Integer accountId;
}
