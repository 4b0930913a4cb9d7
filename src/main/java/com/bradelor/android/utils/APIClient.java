/*
 * Static HTTP helper built on the loopj async and sync clients, adding shared headers, base-URL
 * resolution, a response cache for plain GETs and signed requests. setContext must run before any
 * request, because it supplies the context behind the base URL and device id and sets the
 * timezone-offset header. setUserAgent and setJWTToken feed the headers that every client gets.
 * Each call builds a fresh client and turns the response bytes into a string for an
 * APIClientResponseHandler. An x-token response header on GET or POST-labelled calls replaces the
 * stored access token, and all this state is static and shared by every caller.
 */
package com.bradelor.android.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bradelor.android.R;
import com.bradelor.android.manager.CacheManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class APIClient {

    /**
     * Sent as the x-token header and replaced from x-token response headers by syncHeaderToken.
     */
    private static String mAccessToken;
    private static String mUserAgent;
    private static String mSpecialUserAgent;
    private static String mJWTToken;
    /**
     * Whole seconds east of UTC, set by setContext.
     */
    private static String mTimezoneOffset;

    private static boolean mInChinaRegion;
    private static boolean mInJapanRegion;
    private static boolean mChatSupported;


    private static Context mContext;

    /**
     * mSpecialUserAgent gets the engine prefix but mUserAgent does not. Example: userAgent "A/1 "
     * and special "X" give mSpecialUserAgent "okhttp/4.9.1 X" and mUserAgent "A/1 X". The engine
     * string is a non-empty constant, so the prefix is always applied.
     */
    public static void setUserAgent(String userAgent, String specialUserAgent) {
        mSpecialUserAgent = specialUserAgent;
        String engine = "okhttp/4.9.1";
        if (!TextUtils.isEmpty(engine)) {
            mSpecialUserAgent = engine + " " + mSpecialUserAgent;
        }
        mUserAgent = userAgent + specialUserAgent;
    }

    private static void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * Maps null to "" so the x-token header always has a value.
     */
    private static String getAccessToken() {
        return mAccessToken == null ? "" : mAccessToken;
    }

    public static void setJWTToken(String jwtToken) {
        mJWTToken = jwtToken;
    }

    /**
     * getRawOffset ignores daylight saving. Example: a zone nine hours ahead gives 32400000 ms,
     * stored as "32400".
     */
    public static void setContext(Context context) {
        mContext = context;

        GregorianCalendar cal = new GregorianCalendar();
        int offset = cal.getTimeZone().getRawOffset();
        mTimezoneOffset = String.valueOf(TimeUnit.SECONDS.convert(offset, TimeUnit.MILLISECONDS));

        // update other properties by locale
        String[] locales = StringUtils.getLocalDetail();
        updateByLocale(locales);
    }

    /**
     * Expects locales[0] to be the language and locales[1] the region, so the array needs at least
     * two elements.
     */
    public static void updateByLocale(String[] locales) {
        mInChinaRegion = "CN".equalsIgnoreCase(locales[1]);
        mInJapanRegion = "JP".equalsIgnoreCase(locales[1]);
        mChatSupported = "ja".equalsIgnoreCase(locales[0]) || "ko".equalsIgnoreCase(locales[0]);
    }

    public static String getUserAgent() {
        return mUserAgent;
    }

    public static String getSpecialUserAgent() {
        return mSpecialUserAgent;
    }

    /**
     * Unlike most requests, this one turns URL encoding on. Non-empty bodies are cached for 600
     * under the same key that get reads.
     */
    private static void getNoCache(final String API_PATH, RequestParams params, final APIClientResponseHandler handler) {
        AsyncHttpClient client = initAsyncHttpClient();
        client.setURLEncodingEnabled(true);
        final String cacheKey = cacheKey(API_PATH, params);
        client.get(getUrlFromPath(API_PATH), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responseString = response != null ? new String(response) : "";
                if (!TextUtils.isEmpty(responseString)) {
                    CacheManager.getInstance().put(cacheKey, responseString, 600);
                }
                // Plain GETs sync the token here, while commonHandler syncs it only for
                // POST-labelled calls.
                syncHeaderToken(headers, "GET", API_PATH);
                handler.onSuccess(statusCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                String responseString = response != null ? new String(response) : "";
                // Paths starting with /api report failure. Other paths with a non-empty error body
                // are passed to onSuccess with the failure status code.
                if (API_PATH.startsWith("/api")) {
                    handler.onFailure(error, responseString);
                } else {
                    if (!TextUtils.isEmpty(responseString)) {
                        handler.onSuccess(statusCode, responseString);
                    } else {
                        handler.onFailure(error, "");
                    }
                }
            }
        });
    }

    /**
     * On a cache hit the caller first gets onSuccess(200, cached) and then a network refresh. The
     * fresh body is forwarded only when it is non-empty and its MD5 differs, while refresh
     * failures are always forwarded. So a caller can receive onSuccess followed by onFailure, or
     * onSuccess only once.
     */
    public static void get(final String API_PATH, RequestParams params, final APIClientResponseHandler handler) {

        final String cacheKey = cacheKey(API_PATH, params);
        String cached = CacheManager.getInstance().get(cacheKey);
        if (cached != null) {
            handler.onSuccess(200, cached);
            // refresh from the network and report only if the content changed
            getNoCache(API_PATH, params, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    if (response.length() > 0 && !StringUtils.md5(response).equals(StringUtils.md5(cached))) {
                        handler.onSuccess(statusCode, response);
                    }
                }

                @Override
                public void onFailure(Throwable error, String response) {
                    handler.onFailure(error, response);
                }
            });
        } else {
            getNoCache(API_PATH, params, handler);
        }
    }

    /**
     * Caller headers are added before Content-Type and x-sig-token, so a caller header with the
     * same name is sent alongside these rather than replacing them. The contentType argument is
     * also passed to post for the entity.
     */
    public static void postSignatureRequest(final String API_PATH, @Nullable Map<String, String> headers, String params, String contentType, final APIClientResponseHandler handler) throws UnsupportedEncodingException {
        AsyncHttpClient client = initAsyncHttpClient();

        if (headers != null && !headers.isEmpty()) {
            for (String header : headers.keySet()) {
                client.addHeader(header, headers.get(header));
            }
        }

        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-sig-token", generateSignatureToken(API_PATH));
        StringEntity entity = new StringEntity(params, "UTF-8");
        client.post(mContext, getUrlFromPath(API_PATH), entity, contentType, commonHandler(API_PATH, "POST", handler));
    }

    public static void putSignatureRequest(final String API_PATH, @Nullable Map<String, String> headers, String params, String contentType, final APIClientResponseHandler handler) throws UnsupportedEncodingException {
        AsyncHttpClient client = initAsyncHttpClient();

        if (headers != null && !headers.isEmpty()) {
            for (String header : headers.keySet()) {
                client.addHeader(header, headers.get(header));
            }
        }

        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-sig-token", generateSignatureToken(API_PATH));
        StringEntity entity = new StringEntity(params, "UTF-8");
        // Labelled POST, so a PUT response also updates the access token.
        client.put(mContext, getUrlFromPath(API_PATH), entity, contentType, commonHandler(API_PATH, "POST", handler));
    }

    /**
     * Signed GET through commonHandler with the GET label: no caching, no URL encoding and no
     * token sync.
     */
    public static void signatureRequest(final String API_PATH, @Nullable Map<String, String> headers, final APIClientResponseHandler handler) {
        AsyncHttpClient client = initAsyncHttpClient();

        if (headers != null && !headers.isEmpty()) {
            for (String header : headers.keySet()) {
                client.addHeader(header, headers.get(header));
            }
        }

        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-sig-token", generateSignatureToken(API_PATH));
        client.get(getUrlFromPath(API_PATH), commonHandler(API_PATH, "GET", handler));
    }

    /**
     * The sync client blocks the calling thread until the handler has run. It repeats the header
     * setup of initAsyncHttpClient because that method builds an async client.
     */
    public static void postSyncSignatureRequest(final String API_PATH, @Nullable Map<String, String> headers, String params, String contentType, final APIClientResponseHandler handler) throws UnsupportedEncodingException {
        SyncHttpClient client = new SyncHttpClient();
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);
        client.setUserAgent(getUserAgent());
        client.addHeader("x-token", getAccessToken());
        if (!TextUtils.isEmpty(mJWTToken)) {
            client.addHeader("Authorization", "JWT " + mJWTToken);
        }
        String uid = StringUtils.deviceUID(mContext);
        client.addHeader("device-id", uid);
        client.addHeader("X-Device-Id", uid);
        client.addHeader("X-Timezone-Offset", mTimezoneOffset);

        client.setURLEncodingEnabled(false);

        if (headers != null && !headers.isEmpty()) {
            for (String header : headers.keySet()) {
                client.addHeader(header, headers.get(header));
            }
        }

        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-sig-token", generateSignatureToken(API_PATH));
        StringEntity entity = new StringEntity(params, "UTF-8");
        client.post(mContext, getUrlFromPath(API_PATH), entity, contentType, commonHandler(API_PATH, "POST", handler));
    }

    /**
     * Converts null bodies to "" before calling the handler. Only the POST label triggers token
     * sync on success.
     */
    private static AsyncHttpResponseHandler commonHandler(final String API_PATH, final String httpMethod, final APIClientResponseHandler handler) {
        return new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responseString = response != null ? new String(response) : "";
                if ("POST".equals(httpMethod)) {
                    syncHeaderToken(headers, httpMethod, API_PATH);
                }

                handler.onSuccess(statusCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                String responseString = response != null ? new String(response) : "";
                handler.onFailure(error, responseString);
            }
        };
    }

    /**
     * Spaces become '+'. Paths starting with "/" get the base URL prefixed, and anything else
     * passes through unchanged. Example: "/api/coin list" becomes base + "/api/coin+list". Null or
     * empty input returns null.
     */
    public static String getUrlFromPath(String apiPath) {
        if (TextUtils.isEmpty(apiPath)) {
            return null;
        }

        apiPath = apiPath.replace(" ", "+");
        String url = apiPath.startsWith("/") ? getBaseUrl() + apiPath : apiPath;
        LogUtils.debug("URL_WITH_BASE", "fetch: " + url, null);
        return url;
    }

    static String getVideoUrlFromPath(String apiPath) {
        if (TextUtils.isEmpty(apiPath)) {
            return null;
        }
        apiPath = apiPath.replace(" ", "+");
        return apiPath;
    }

    /**
     * Shared setup: 30-second connect and response timeouts, the user agent, the access token, the
     * JWT header when one is set, the device id under two header names, the timezone offset, and
     * URL encoding off.
     */
    private static AsyncHttpClient initAsyncHttpClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);
        client.setUserAgent(getUserAgent());
        client.addHeader("x-token", getAccessToken());
        if (!TextUtils.isEmpty(mJWTToken)) {
            client.addHeader("Authorization", "JWT " + mJWTToken);
        }
        String uid = StringUtils.deviceUID(mContext);
        client.addHeader("device-id", uid);
        client.addHeader("X-Device-Id", uid);
        client.addHeader("X-Timezone-Offset", mTimezoneOffset);

        client.setURLEncodingEnabled(false);
        return client;
    }

    /**
     * Strips the base URL so a full URL and its path sign the same way. Example: with salt S, path
     * /api/x and time T in seconds, the token is S.md5(S + "/api/x" + T).T.
     */
    private static String generateSignatureToken(String API_PATH) {
        String url = API_PATH;
        url = url.replace(getBaseUrl(), "");
        String salt = generateSalt();
        String date = String.valueOf(new Date().getTime() / 1000);
        String hash = StringUtils.md5(salt + url + date);
        return String.format("%s.%s.%s", salt, hash, date);
    }

    /**
     * Ten characters drawn with Math.random from the 62-character alphanumeric set.
     */
    private static String generateSalt() {
        StringBuilder salt = new StringBuilder();
        int length = 10;
        while (length-- != 0) {
            String character = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            salt.append(character.charAt((int) (Math.random() * character.length())));
        }
        return salt.toString();
    }

    /**
     * Including params.toString keeps different query parameters on the same path in separate
     * cache entries.
     */
    private static String cacheKey(String API_PATH, RequestParams params) {
        if (params != null) {
            return "cache:" + API_PATH + ":" + params.toString();
        }
        return "cache:" + API_PATH;
    }

    /**
     * The header name must match "x-token" exactly in case. If several match, the last non-null
     * value wins.
     */
    private static void syncHeaderToken(Header[] headers, String httpMethod, String API_PATH) {
        for (Header header : headers) {
            if ("x-token".equals(header.getName())) {
                String token = header.getValue();
                if (token != null) {
                    LogUtils.debug("syncHeaderToken", String.format("%s(%s)", API_PATH, httpMethod), null);
                    setAccessToken(token);
                }
            }
        }
    }

    /**
     * Binary GET with URL encoding on; it bypasses the cache and token sync.
     */
    public static void getBinary(final String API_PATH, BinaryHttpResponseHandler handler) {
        AsyncHttpClient client = initAsyncHttpClient();
        client.setURLEncodingEnabled(true);
        client.get(getUrlFromPath(API_PATH), handler);
    }

    public static boolean inChinaRegion() {
        return mInChinaRegion;
    }

    public static boolean inJapanRegion() {
        return mInJapanRegion;
    }

    public static boolean isChatSupported() {
        return mChatSupported;
    }

    public static String getBaseUrl() {
        return getWebBaseUrl();
    }

    /**
     * Reads a string resource, so it throws if setContext was never called.
     */
    public static String getWebBaseUrl() {
        return mContext.getString(R.string.coinjinja_base_url);
    }

    public static String getScheme() {
        return "coinmarket";
    }
}
