/*
 * Converts URL-encoded string maps, Android extras and JSON into string or object maps. Values are
 * URL-decoded as UTF-8 through decodeValue before any JSON parsing, so %7B%22a%22%3A1%7D becomes
 * {"a":1}. Each method builds a new map and leaves its input unchanged. The Gson parsers return
 * null on any failure, while decodeParamsString returns what it parsed before a JSON error.
 */
package com.bradelor.android.utils;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapUtils {
    /**
     * Parses the URL-decoded value under the "json" key as a flat string-to-string object. A
     * missing key gives null from Gson, and a nested object or other parse error is caught and
     * also gives null.
     */
    public static HashMap<String, String> parseJSONToMap(Map<String, String> map) {
        HashMap<String, String> params = null;
        try {
            params = new HashMap<String, String>();
            Gson gson = new Gson();

            Map<String, String> decodedMap = decodeMap(map);
            params = gson.fromJson(decodedMap.get("json"), new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }

        return params;
    }

    /**
     * Round-trips through the object's JSON text, and Gson types numbers as Double, so {"n":1}
     * gives n=1.0.
     */
    public static Map<String, Object> parseJSONToMap(JSONObject jsonObject) {
        Map<String, Object> json = null;
        try {
            Gson gson = new Gson();

            json = gson.fromJson(jsonObject.toString(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
        return json;
    }

    /**
     * Decodes values only and leaves keys as they are.
     */
    public static Map<String, String> decodeMap(Map<String, String> map) {
        Map<String, String> decodeMap = new HashMap<String, String>();
        for (String key : map.keySet()) {
            decodeMap.put(key, decodeValue(map.get(key)));
        }

        return decodeMap;
    }

    /**
     * Keeps only String extras and drops other value types, so a Bundle holding an int and a
     * String yields a one-entry map.
     */
    public static Map<String, String> convertExtras(Bundle bundle) {
        Map<String, String> payload = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj instanceof String) {
                payload.put(key, (String) obj);
            }
        }

        return payload;
    }

    public static Map<String, String> decodeParamsString(String coinjinja) {
        Map<String, String> params = new HashMap<String, String>();
        String json = decodeValue(coinjinja);
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // getString turns non-string values into text, so {"a":1} stores "1".
                String value = jsonObject.getString(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            // On malformed JSON the keys copied before the error, possibly none, are returned.
            e.printStackTrace();
        }

        return params;
    }

    /**
     * A value with a malformed escape, such as "%zz", is returned as it is. Decoding also turns
     * '+' into a space.
     */
    private static String decodeValue(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
