// Stand-in for Routable's Router (com.usepropeller:routable, not served here): only the members this app
// calls. Maps URL formats such as "settings/:target/:action" to callbacks; a ":name" segment matches any
// one segment (kept as written, query included) and is passed to the callback under that name.
package com.usepropeller.routable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Router {

    public abstract static class RouterCallback {
        public abstract void run(Map<String, String> parameters);
    }

    public static class RouteNotFoundException extends RuntimeException {
        public RouteNotFoundException(String message) {
            super(message);
        }
    }

    private static final Router SHARED = new Router();

    private final Map<String, RouterCallback> routes = new LinkedHashMap<>();
    private Context context;

    public static Router sharedRouter() {
        return SHARED;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void map(String format, RouterCallback callback) {
        routes.put(format, callback);
    }

    public void open(String url) {
        String[] given = url.split("/");
        for (Map.Entry<String, RouterCallback> route : routes.entrySet()) {
            Map<String, String> parameters = match(route.getKey().split("/"), given);
            if (parameters != null) {
                route.getValue().run(parameters);
                return;
            }
        }
        throw new RouteNotFoundException("No route found for url " + url);
    }

    private static Map<String, String> match(String[] format, String[] given) {
        if (format.length != given.length) {
            return null;
        }
        Map<String, String> parameters = new HashMap<>();
        for (int i = 0; i < format.length; i++) {
            if (format[i].startsWith(":")) {
                parameters.put(format[i].substring(1), given[i]);
            } else if (!format[i].equals(given[i])) {
                return null;
            }
        }
        return parameters;
    }

    /** Opens url in whatever app handles it. */
    public void openExternal(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
