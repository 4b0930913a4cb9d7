/*
 * Holds an account's category, type, id, alias and string credential map.
 */
package com.bradelor.android.react.datasource.payload;

import java.util.Map;

public class UpdateAccount {
    public String accountCategory;
    public String accountType;
    public Integer accountId;
    public String alias;
    public Map<String, String> credential;
}
