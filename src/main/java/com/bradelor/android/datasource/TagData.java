package com.bradelor.android.datasource;

import android.content.Context;

import org.json.JSONObject;

public class TagData {

    public String name;
    public String key;
    public int id;
    public int alert;
    public String displayName;
    public boolean favorite;

    /**
     * Only id is set; the strings stay null and alert stays 0.
     */
    public TagData(int id)
    {
        this.id = id;
    }

    /**
     * A tag from the server: id, name and display_name (the name when that is missing).
     */
    public TagData(JSONObject serverTag, Context context) {
        this(serverTag.optString("name"), context);
        this.id = serverTag.optInt("id");
        this.displayName = serverTag.optString("display_name", this.displayName);
    }

    /**
     * A tag named by the router: the display name is the string coinjinja_news_tag_<name>, or the
     * name itself when there is none.
     */
    public TagData(String routerTag, Context context) {
        this.name = routerTag;
        this.key = routerTag;
        int resId = context.getResources().getIdentifier("coinjinja_news_tag_" + routerTag, "string", context.getPackageName());
        this.displayName = resId > 0 ? context.getString(resId) : routerTag;
    }
}
