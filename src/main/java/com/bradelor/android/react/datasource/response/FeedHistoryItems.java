/*
 * Wraps a single boolean, passed to the constructor, in a public field that callers may still
 * change.
 */
package com.bradelor.android.react.datasource.response;

public class FeedHistoryItems {

    public boolean hasNewRow;

    public FeedHistoryItems(boolean newRow) {
        this.hasNewRow = newRow;
    }
}
