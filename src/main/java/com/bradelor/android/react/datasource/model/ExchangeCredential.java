/*
 * Links an Account to a map of string credential fields.
 */
package com.bradelor.android.react.datasource.model;

import java.util.Map;

public class ExchangeCredential {
    public Account account;
    public Map<String, String> fields;
}
