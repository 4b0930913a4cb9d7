/*
 * Identifies a coin by its symbol and slug strings.
 */
package com.bradelor.android.react.datasource.model;

public class Coin {
    public String symbol;
    public String slug;
}
