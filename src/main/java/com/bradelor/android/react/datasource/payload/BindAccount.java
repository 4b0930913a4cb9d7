/*
 * Carries an account's category, type, alias and string credential map.
 */
package com.bradelor.android.react.datasource.payload;

import java.util.Map;

public class BindAccount {
    public String accountCategory;
    public String accountType;
    public String alias;
    public Map<String, String> credential;
}
