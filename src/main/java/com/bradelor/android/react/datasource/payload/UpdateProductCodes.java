/*
 * Holds two string lists, now and prev, side by side.
 */
package com.bradelor.android.react.datasource.payload;

import java.util.List;

public class UpdateProductCodes {
    public List<String> now;
    public List<String> prev;
}
