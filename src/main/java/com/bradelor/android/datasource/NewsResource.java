/*
 * Holds news tag state in one shared instance: favorite tag names, the server tag list and closed
 * tag alerts live in default SharedPreferences, while mTagList caches TagData built from the
 * stored server tags or, if there are none, from URLRouter's tags. setContext must run before any
 * other method, because every preference access goes through mPreference. initTagLocalData or
 * setTagData build mTagList and apply favorite flags. The update methods rewrite the stored
 * favorites and refresh those flags, and getNewsTags and getTagList read them back.
 */
package com.bradelor.android.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.URLRouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsResource {
    public static final String TAG_NOW_KEY_NAME = "now";
    public static final String TAG_NOW_FULL_NAME = "now|速報";
    public static final String TAG_EN_NOW = "now|Now";
    public static final String TAG_KO_NOW = "now|속보";
    public static final String TAG_CN_NOW = "now|快讯";
    private static final String TAG_KO_CHART = "chart|차트";
    private static final String TAG_KO_NEWS = "news|뉴스";
    private static final String TAG_KO_VIDEO = "video|동영상";
    private static final String TAG_KO_COLUMN = "column|칼럼";
    private static final String TAG_EN_NEWS = "news|News";
    private static final String TAG_CN_NEWS = "news|新闻";
    private static final String TAG_EN_VIDEO = "video|Video";
    private static final String TAG_CN_COLUMN = "column|专栏";
    /**
     * Preference keys: a JSON array of favorite tag names in display order, the JSON array of tags
     * last received from the server, and a comma-joined list of tag names whose alert was closed.
     */
    private static final String KEY_TAG_LOCAL = "COIN_MARKET_TAG_LOCAL";
    private static final String KEY_TAG_SERVER = "COIN_MARKET_TAG_SERVER";
    private static final String KEY_TAG_ALERT_CLOSED = "COIN_MARKET_TAG_ALERT_CLOSED";
    private static NewsResource instance = new NewsResource();
    private Context mContext;
    private SharedPreferences mPreference;
    /**
     * Set only by a successful fetchEnNews response and reset by setContext; it decides whether
     * English news appears in getNewsTags.
     */
    private boolean mHasEnNews;
    private List<TagData> mTagList;

    private NewsResource() {
    }

    public static NewsResource getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
        mHasEnNews = false;
        mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Returns the stored favorites, or the router's tag names as defaults when nothing is stored;
     * the defaults are not saved here. If the stored text fails to parse, an empty array is
     * returned.
     */
    private JSONArray getTagLocalData() {
        String tagLocal = mPreference.getString(KEY_TAG_LOCAL, "");
        JSONArray jsonLocal = new JSONArray();
        try {
            if (!TextUtils.isEmpty(tagLocal)) {
                jsonLocal = new JSONArray(tagLocal);
            } else {
                //init local data
                List<String> tags = URLRouter.getInstance().getTags();
                for (String tag : tags) {
                    jsonLocal.put(tag);
                }
            }
        } catch (JSONException e) {
        }
        return jsonLocal;
    }

    public void initTagLocalData() {
        JSONArray jsonLocal = getTagLocalData();
        List<String> favoritedTags = new ArrayList<>();
        int length = jsonLocal.length();
        for (int i = 0; i < length; i++) {
            favoritedTags.add(jsonLocal.optString(i));
        }
        // Saving here writes the defaults on first run, so later reads return this stored list
        // instead of the router's tags.
        mPreference.edit().putString(KEY_TAG_LOCAL, jsonLocal.toString()).apply();
        // The tag list comes from the cached server tags, else the router's, until setTagData.
        if (mTagList == null) {
            calcTagList();
        }
        calcTagList(favoritedTags);
    }

    /**
     * tagData.favorite is read as the tag's current state, and the call toggles it: a favorite is
     * removed from the stored names, and any other tag is appended at the end.
     */
    public void updateTag(TagData tagData) {
        JSONArray jsonLocal = getTagLocalData();
        List<String> favoritedTags = new ArrayList<>();
        int length = jsonLocal.length();
        for (int i = 0; i < length; i++) {
            String tagName = jsonLocal.optString(i);
            //排除当前的tag
            if (tagData.favorite && tagData.name.equals(tagName)) {
                continue;
            }
            favoritedTags.add(tagName);
        }
        if (!tagData.favorite) {
            jsonLocal.put(tagData.name);
            favoritedTags.add(tagData.name);
        } else {
            // Walking backwards keeps the remaining indices valid after each remove, and every
            // copy of the name is removed.
            for (int i = length - 1; i >= 0; i--) {
                String tagName = jsonLocal.optString(i);
                if (tagData.name.equals(tagName)) {
                    jsonLocal.remove(i);
                }
            }
        }
        mPreference.edit().putString(KEY_TAG_LOCAL, jsonLocal.toString()).apply();
        calcTagList(favoritedTags);
    }

    /**
     * Starting from an empty preference, split gives [""], so closing "btc" saves ",btc"; the
     * contains check keeps a name from being added twice.
     */
    public void closeTagAlert(String tagName) {
        String closedTags = mPreference.getString(KEY_TAG_ALERT_CLOSED, "");
        List<String> list = new ArrayList<>();
        String[] tags = closedTags.split(",");
        Collections.addAll(list, tags);
        if (!list.contains(tagName)) {
            list.add(tagName);
        }
        mPreference.edit().putString(KEY_TAG_ALERT_CLOSED, TextUtils.join(",", list)).apply();
    }

    public boolean isTagAlertClosed(String tagName) {
        // Splits the same way closeTagAlert does, so a tag name that contains a comma never
        // matches.
        List<String> list = Arrays.asList(mPreference.getString(KEY_TAG_ALERT_CLOSED, "").split(","));
        return list.contains(tagName);
    }

    /**
     * Only refreshes the favorite flags on the cached tags: it does nothing when mTagList is null,
     * and tags whose names are not in favoritedTags become non-favorite.
     */
    private void calcTagList(List<String> favoritedTags) {
        if (mTagList != null) {
            for (TagData tag : mTagList) {
                tag.favorite = favoritedTags.contains(tag.name);
            }
        }
    }

    /**
     * Replaces the stored favorites with the favorite entries of tagList, in tagList's order, then
     * refreshes the flags on mTagList by name.
     */
    public void updateFavoritedList(List<TagData> tagList) {
        JSONArray jsonLocal = new JSONArray();
        List<String> favoritedTags = new ArrayList<>();
        for (TagData tag : tagList) {
            if (tag.favorite) {
                jsonLocal.put(tag.name);
                favoritedTags.add(tag.name);
            }
        }
        mPreference.edit().putString(KEY_TAG_LOCAL, jsonLocal.toString()).apply();
        if (mTagList != null) {
            for (TagData tag : mTagList) {
                tag.favorite = favoritedTags.contains(tag.name);
            }
        }
    }

    public List<String> getNewsTags() {
        List<String> newsTags = new ArrayList<>();
        // Indexes 3, 2 and 1 give fixed tag lists, and any other value builds the list from the
        // user's favorites; every entry has the form name|display name.
        int languageIndex = CoinResource.getInstance().getOthersSettingByKey("NEWS_LANGUAGE");
        if (languageIndex == 3) {
            newsTags.add(TAG_KO_NOW);
            newsTags.add(TAG_KO_CHART);
            newsTags.add(TAG_KO_COLUMN);
            newsTags.add(TAG_KO_NEWS);
            newsTags.add(TAG_KO_VIDEO);
        } else if (languageIndex == 2) {
            newsTags.add(TAG_CN_NOW);
            newsTags.add(TAG_CN_NEWS);
            newsTags.add(TAG_CN_COLUMN);
        } else if (languageIndex == 1) {
            newsTags.add(TAG_EN_NOW);
            newsTags.add(TAG_EN_VIDEO);
            // False until fetchEnNews gets a response code below 400, so calls made before that
            // response leave out English news.
            if (mHasEnNews) {
                newsTags.add(TAG_EN_NEWS);
            }
        } else {
            newsTags.add(TAG_NOW_FULL_NAME);
            // Favorites follow the fixed now tag in stored order. Stored names with no matching
            // cached TagData are skipped, and while mTagList is still null only the now tag is
            // returned.
            JSONArray jsonLocal = getTagLocalData();
            int length = jsonLocal.length();
            List<TagData> tagList = new ArrayList<>();
            if (mTagList != null) {
                tagList = new ArrayList<>(mTagList);
            }
            for (int i = 0; i < length; i++) {
                TagData tagdata = fetchTagByName(jsonLocal.optString(i), tagList);
                if (tagdata != null) {
                    newsTags.add(tagdata.name + "|" + tagdata.displayName);
                }
            }
        }
        return newsTags;
    }

    private TagData fetchTagByName(String tagName, List<TagData> tagList) {
        TagData data = null;
        for (TagData tag : tagList) {
            if (tag.name.equals(tagName)) {
                data = tag;
                break;
            }
        }
        return data;
    }

    public List<TagData> getTagList() {
        JSONArray jsonLocal = getTagLocalData();
        List<String> favoritedTags = new ArrayList<>();
        int length = jsonLocal.length();
        for (int i = 0; i < length; i++) {
            favoritedTags.add(jsonLocal.optString(i));
        }
        List<TagData> tagList = new ArrayList<>();
        if (mTagList != null) {
            List<TagData> list = new ArrayList<>(mTagList);
            // Favorites come first in stored order, matched ignoring case. The second pass then
            // adds the tags whose favorite flag is false, in cached order, so the flags must
            // already match the stored names.
            for (String name : favoritedTags) {
                for (TagData tag : list) {
                    if (tag.name.equalsIgnoreCase(name)) {
                        tagList.add(tag);
                    }
                }
            }
            for (TagData tag : list) {
                if (!tag.favorite) {
                    tagList.add(tag);
                }
            }
        }
        return tagList;
    }

    /**
     * Compares each tag id as text with tagId, and returns false when mTagList is null or no id
     * matches.
     */
    public boolean isFavorite(String tagId) {
        try {
            if (mTagList != null) {
                for (TagData tag : mTagList) {
                    if (String.valueOf(tag.id).equals(tagId)) {
                        return tag.favorite;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void fetchEnNews() {
        String enNewsPath = "/api/media?tags=news&offset=0&limit=10&lang=en";
        // The request is asynchronous, so mHasEnNews changes only when onSuccess runs; any code
        // below 400 counts as success.
        APIClient.signatureRequest(enNewsPath, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int code, String res) {
                if (code < 400) {
                    mHasEnNews = true;
                }
            }
        });
    }

    public void setTagData(String tagDataJson) {
        try {
            JSONObject tagRes = new JSONObject(tagDataJson);
            // The server list is cached only when "data" is a non-empty array, so an empty or
            // malformed response keeps the previous cache, and the rebuild below uses that cache.
            if (tagRes.has("data")) {
                JSONArray dataArray = tagRes.getJSONArray("data");
                int length = dataArray.length();
                if (length > 0) {
                    mPreference.edit().putString(KEY_TAG_SERVER, dataArray.toString()).apply();
                }
            }
        } catch (JSONException e) {

        }
        calcTagList();
        JSONArray jsonLocal = getTagLocalData();
        List<String> favoritedTags = new ArrayList<>();
        for (int i = 0; i < jsonLocal.length(); i++) {
            favoritedTags.add(jsonLocal.optString(i));
        }
        calcTagList(favoritedTags);
    }

    private void calcTagList() {
        try {
            String tagServer = mPreference.getString(KEY_TAG_SERVER, "");
            JSONArray jsonServer = new JSONArray();
            List<TagData> tagList = new ArrayList<>();
            if (!TextUtils.isEmpty(tagServer)) {
                jsonServer = new JSONArray(tagServer);
            }
            if (jsonServer.length() > 0) {
                int length = jsonServer.length();
                for (int i = 0; i < length; i++) {
                    tagList.add(new TagData(jsonServer.getJSONObject(i), mContext));
                }
            } else {
                List<String> tags = URLRouter.getInstance().getTags();
                for (String tag : tags) {
                    tagList.add(new TagData(tag, mContext));
                }
            }
            // mTagList is replaced only after every entry has parsed, so a JSONException leaves
            // the previous list in place.
            mTagList = new ArrayList<>(tagList);
        } catch (JSONException e) {

        }
    }

    public String getNewsLanguage() {
        int languageIndex = CoinResource.getInstance().getOthersSettingByKey("NEWS_LANGUAGE");
        List<String> languageList = Constants.LANGUAGE_LIST;
        // The setting is used as an index into LANGUAGE_LIST, and an index at or past the end
        // gives an empty string.
        return languageList.size() > languageIndex ? languageList.get(languageIndex) : "";
    }

}
