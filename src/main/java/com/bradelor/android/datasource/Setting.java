/*
 * Plain model of one settings row. The strings and flags are set only through the constructor,
 * while coinData, which the constructor does not take, stays null until assigned directly.
 */
package com.bradelor.android.datasource;

public class Setting {

    public String title;
    public String action;
    public boolean section;
    public String value;
    public String url;
    public boolean isSwitch;
    public boolean isLast;

    public CoinData coinData;

    public Setting(String title, String action, boolean section, String value, String url, boolean isSwitch, boolean isLast) {
        this.title = title;
        this.action = action;
        this.section = section;
        this.value = value;
        this.url = url;
        this.isSwitch = isSwitch;
        this.isLast = isLast;
    }
}
