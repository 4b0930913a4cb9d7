/*
 * Holds an integer id paired with a query string.
 */
package com.bradelor.android.widget;

public class QueryData {
    public int    id;
    public String query;

    public QueryData(int id, String query){
        this.id    = id;
        this.query = query;
    }
}
