/*
 * Gson target for a response whose "data" array holds media items.
 */
package com.bradelor.android.datasource;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MediaList {
    @SerializedName("data")
    public ArrayList<MediaData> data;
}
