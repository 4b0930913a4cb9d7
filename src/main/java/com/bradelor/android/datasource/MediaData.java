/*
 * Gson maps each JSON key named in @SerializedName onto the matching public field of one media
 * item; the class has no logic.
 */
package com.bradelor.android.datasource;

import com.google.gson.annotations.SerializedName;

public class MediaData {
    /**
     * Three distinct type codes: only the normal one is zero, while header and footer are
     * negative.
     */
    public static final  int MEDIA_TYPE_NORMAL=0;
    public static final  int MEDIA_TYPE_HEADER=-2;
    public static final  int MEDIA_TYPE_FOOTER=-1;
    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("text")
    public String text;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("url")
    public String url;
    @SerializedName("excerpt")
    public String excerpt;
    @SerializedName("author")
    public String author;
    @SerializedName("full_text")
    public String fullText;
    @SerializedName("translated_text")
    public String translatedText;
    @SerializedName("source")
    public String source;
}
