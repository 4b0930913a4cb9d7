// Stand-in for the LINE SDK (com.linecorp.linesdk, not served here): only the members this app calls.
// The LINE login screen: with no LINE app or server here it closes at once, as a login the user cancels.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.os.Bundle;

public class LineAuthenticationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
