/*
 * Holds the list of tabs parsed from router data.
 */
package com.bradelor.android.datasource;

import java.util.ArrayList;

public class RouterData {
    public ArrayList<RouterTab> tabs;
}
