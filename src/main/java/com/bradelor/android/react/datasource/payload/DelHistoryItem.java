/*
 * Identifies a history record by account category, record type and id.
 */
package com.bradelor.android.react.datasource.payload;

public class DelHistoryItem {
    public String accountCategory;
    public String recordType;
    public Integer recordId;
}
