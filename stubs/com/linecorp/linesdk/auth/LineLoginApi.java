// Stand-in for the LINE SDK (com.linecorp.linesdk, not served here): only the members this app calls.
// There is no LINE app or server here: the login intent opens LineAuthenticationActivity, which closes at once with
// RESULT_CANCELED, and every login result read back is a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(context, LineAuthenticationActivity.class);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("Login cancelled."));
    }
}
