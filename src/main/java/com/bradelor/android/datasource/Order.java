/*
 * Gson-filled order record; fields without @SerializedName map from JSON keys with the same names.
 */
package com.bradelor.android.datasource;

import com.google.gson.annotations.SerializedName;

public class Order {
    public String id;
    public double price;
    public double size;
    public String side;
    public long date;
    @SerializedName("openOrderId")
    public String openOrderId;
}
