// Stand-in for Firebase Performance Monitoring's URL wrapper (not served here): only the members this app calls.
// Nothing is measured; the URL is read as it is.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

public class FirebasePerfUrlConnection {

    /** The response body as a stream, which is the content Android's URLConnection gives for any type. */
    public static Object getContent(URL url) throws IOException {
        return url.openConnection().getInputStream();
    }
}
