/*
 * Builds a React Native networking module whose OkHttp client gets one extra interceptor that sets
 * the user-agent header. The header value is read once from APIClient.getSpecialUserAgent() when
 * the module is built. Requests with an empty host, or a host containing "aliyuncs.com", pass
 * through unchanged. For other hosts, a missing user-agent, or one equal to the literal okhttp
 * agent string, is replaced with that value. Any other existing user-agent is kept and logged.
 */
package com.facebook.react.modules.network;

import android.text.TextUtils;

import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.LogUtils;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetWorkingUtils {
  private static final String HOST_ALIYUNCS = "aliyuncs.com";
  private static final String USER_AGENT_HEADER_NAME = "user-agent";

  public static NetworkingModule customNetworkingModule(ReactApplicationContext context) {

    String specialUserAgent = APIClient.getSpecialUserAgent();
    OkHttpClient client = OkHttpClientProvider.createClient(context);

    List<NetworkInterceptorCreator> list = new ArrayList<>();

    // The creator is a factory that returns the interceptor lambda, so each interceptor it
    // produces shares the captured specialUserAgent.
    NetworkInterceptorCreator interceptorCreator = () -> chain -> {
      Request request = chain.request();
      String host = request.url().host();
      Request.Builder requestBuilder = request.newBuilder();
      if (TextUtils.isEmpty(host) || host.contains(HOST_ALIYUNCS)) {
        LogUtils.debug("rn-user-agent", "use okhttp user agent", null);
      } else {
        try {
          // OkHttp matches header names case-insensitively, so the lowercase name also finds
          // "User-Agent".
          String userAgent = request.headers().newBuilder().get(USER_AGENT_HEADER_NAME);
          if (TextUtils.isEmpty(userAgent)) {
            requestBuilder.addHeader(USER_AGENT_HEADER_NAME, specialUserAgent);
          } else {
            if (userAgent.equals("okhttp/4.9.1")) {
              // The old header is removed before adding, so the request keeps a single user-agent
              // value.
              requestBuilder.removeHeader(USER_AGENT_HEADER_NAME).addHeader(USER_AGENT_HEADER_NAME, specialUserAgent);
            } else {
              LogUtils.debug("rn-user-agent", "use original user agent(" + userAgent + ")", null);
            }
          }
        } catch (Exception e) {
        }
      }
      // Exceptions above are swallowed, so the request always proceeds, with whatever header
      // changes were already made.
      return chain.proceed(requestBuilder.build());
    };

    list.add(interceptorCreator);

    return new NetworkingModule(context, null, client, list);
  }
}
