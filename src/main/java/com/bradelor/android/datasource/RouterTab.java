/*
 * Gson model of one router tab; SerializedName maps JSON keys with hyphens onto fields, for
 * example tab-id fills tabId.
 */
package com.bradelor.android.datasource;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RouterTab {

    @SerializedName("tab-id")
    public String tabId;
    @SerializedName("default-url")
    public String defaultUrl;
    @SerializedName("image")
    public String image;
    @SerializedName("title")
    public String title;
    @SerializedName("index")
    public int index;
    @SerializedName("tags")
    public ArrayList<String> tags;
}
