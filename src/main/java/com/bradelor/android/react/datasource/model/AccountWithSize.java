/*
 * Pairs an Account with a BigDecimal size for that account.
 */
package com.bradelor.android.react.datasource.model;

import java.math.BigDecimal;

public class AccountWithSize {
    public Account account;
    public BigDecimal size;
}
