package com.bradelor.android.datasource;

public class TagData {

    public String name;
    public String key;
    public int id;
    public int alert;
    public String displayName;

    /**
     * Only id is set; the strings stay null and alert stays 0.
     */
    public TagData(int id)
    {
        this.id = id;
    }
}
