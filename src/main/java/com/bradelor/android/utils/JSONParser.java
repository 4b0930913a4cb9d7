/*
 * Wraps the shared Gson instance from CoinResource to turn JSON strings into app models and back.
 * Each method catches any exception and returns null, so a null result covers both bad input and
 * anything Gson itself returns as null. Generic lists use TypeToken because erasure would
 * otherwise leave Gson without the element type.
 */
package com.bradelor.android.utils;

import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.MediaList;
import com.bradelor.android.datasource.Order;
import com.bradelor.android.datasource.RouterData;
import com.bradelor.android.react.datasource.model.ExchangeCredential;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JSONParser {

    /**
     * Package-private, unlike the other parsers.
     */
    static RouterData parseRouterJSON(String routerStr) {
        try {
            return CoinResource.getInstance().getGson().fromJson(routerStr, RouterData.class);
        } catch (Exception e) {

        }
        return null;
    }

    public static List<Order> parseOrderJSON(String orderStr) {
        try {
            // The anonymous TypeToken subclass keeps ArrayList<Order> at runtime so elements
            // deserialize as Order rather than as maps.
            Type listType = new TypeToken<ArrayList<Order>>(){}.getType();
            return CoinResource.getInstance().getGson().fromJson(orderStr, listType);
        } catch (Exception e) {
        }
        return null;
    }

    public static MediaList parseMediaJSON(String mediaStr) {
        try {
            return CoinResource.getInstance().getGson().fromJson(mediaStr, MediaList.class);
        } catch (Exception e) {
        }
        return null;
    }

    public static List<ExchangeCredential> parseExchangeCredentialJSON(String exchangeCredentialStr) {
        try {
            Type listType = new TypeToken<ArrayList<ExchangeCredential>>(){}.getType();
            return CoinResource.getInstance().getGson().fromJson(exchangeCredentialStr, listType);
        } catch (Exception e) {
        }
        return null;
    }

    public static String toExchangeCredentialJSON(List<ExchangeCredential> exchangeCredential) {
        try {
            Type listType = new TypeToken<ArrayList<ExchangeCredential>>(){}.getType();
            return CoinResource.getInstance().getGson().toJson(exchangeCredential, listType);
        } catch (Exception e) {

        }
        return null;
    }
    
    /**
     * Serializes with the caller-given type, so declared generic element types drive the output.
     */
    public static String toPortfolioPayloadJSON(Object credentials, Type type) {
        try {
            return CoinResource.getInstance().getGson().toJson(credentials, type);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * T is inferred at the call site; a type that does not match T fails with ClassCastException
     * in the caller, outside this catch.
     */
    public static <T> T parsePortfolioPayload(String data, Type type) {
        try {
            return CoinResource.getInstance().getGson().fromJson(data, type);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Same body as parsePortfolioPayload.
     */
    public static <T> T parseCommonPayload(String data, Type type) {
        try {
            return CoinResource.getInstance().getGson().fromJson(data, type);
        } catch (Exception e) {

        }
        return null;
    }
}
