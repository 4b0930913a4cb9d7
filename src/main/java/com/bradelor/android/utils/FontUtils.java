/*
 * Holds single-character string constants for an icon font and lazily loads that font from the app
 * assets as one shared Typeface. Text shown with getCustomFont draws the glyph mapped to each
 * constant. setContext must be called before the first getCustomFont, because loading reads assets
 * through the stored context.
 */
package com.bradelor.android.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    /**
     * Each constant must match a glyph in fonts/iconfont.ttf. Text using one without that typeface
     * shows whatever the default font draws for the character.
     */
    public static final String ICON_ACCOUNT = "\uE62D";
    public static final String ICON_ADD = "\uE66B";
    public static final String ICON_ADDRESS_BOOK = "\uE631";
    public static final String ICON_ADD_WITH_CIRCLE = "\uE62F";
    public static final String ICON_ADD_WITH_CIRCLE_FILL = "\uE66F";
    public static final String ICON_ALERT = "\uE665";
    public static final String ICON_ALERT_FILL = "\uE662";
    public static final String ICON_APP_ICON = "\uE630";
    public static final String ICON_BACK = "\uE660";
    public static final String ICON_BAR = "\uE66E";
    public static final String ICON_BIND = "\uE632";
    public static final String ICON_CALENDAR = "\uE634";
    public static final String ICON_CHECK_WITH_CIRCLE = "\uE637";
    public static final String ICON_CHECK_WITH_CIRCLE_FILL = "\uE633";
    public static final String ICON_CHOSEN = "\uE635";
    public static final String ICON_CIRCLE = "\uE66D";
    public static final String ICON_CLIPBOARD = "\uE636";
    public static final String ICON_CLOSE = "\uE63A";
    public static final String ICON_CLOSE_WITH_CIRCLE = "\uE639";
    public static final String ICON_CLOSE_WITH_CIRCLE_FILL = "\uE638";
    public static final String ICON_COMMENT = "\uE63B";
    public static final String ICON_CURRENCY = "\uE63C";
    public static final String ICON_DEPOSIT = "\uE63D";
    public static final String ICON_DOWN_TRIANGLE = "\uE63E";
    public static final String ICON_EYE_CLOSED = "\uE63F";
    public static final String ICON_EYE_OPENED = "\uE640";
    public static final String ICON_FACE_ID = "\uE641";
    public static final String ICON_FEEDBACK = "\uE642";
    public static final String ICON_IMAGE = "\uE661";
    public static final String ICON_INFO = "\uE643";
    public static final String ICON_INFO_FILL = "\uE644";
    public static final String ICON_LEFT = "\uE645";
    public static final String ICON_LEFT_TRIANGLE = "\uE646";
    public static final String ICON_LINK = "\uE647";
    public static final String ICON_LOCK = "\uE648";
    public static final String ICON_MORE = "\uE649";
    public static final String ICON_NIGHT = "\uE64A";
    public static final String ICON_NOTICE = "\uE64B";
    public static final String ICON_NOTIFICATION = "\uE64C";
    public static final String ICON_QR = "\uE64D";
    public static final String ICON_REFRESH = "\uE667";
    public static final String ICON_RIGHT = "\uE64E";
    public static final String ICON_RIGHT_TRIANGLE = "\uE64F";
    public static final String ICON_SCAN = "\uE651";
    public static final String ICON_SEND = "\uE652";
    public static final String ICON_SEND_WITH_PLUS = "\uE653";
    public static final String ICON_SETTINGS = "\uE669";
    public static final String ICON_SETTINGS_FILL = "\uE668";
    public static final String ICON_SHARE = "\uE66A";
    public static final String ICON_SHARE_OBLONG = "\uE666";
    public static final String ICON_SHIELD = "\uE657";
    public static final String ICON_STAR = "\uE663";
    public static final String ICON_STAR_FILL = "\uE664";
    public static final String ICON_SYSTEM_ANNOUNCE = "\uE658";
    public static final String ICON_TERMS = "\uE659";
    public static final String ICON_TICKET = "\uE66C";
    public static final String ICON_TRANSACTION = "\uE65A";
    public static final String ICON_UP_TRIANGLE = "\uE65B";
    public static final String ICON_VERSION = "\uE65C";
    public static final String ICON_WALLET = "\uE65D";
    public static final String ICON_WATCHLIST = "\uE65E";
    public static final String ICON_WITHDRAW = "\uE65F";

    /**
     * Stored as the application context, so this static field does not keep an activity alive.
     */
    private static Context mContext;
    private static Typeface mCustomFont;

    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Loaded from the asset on the first call and reused afterwards. A call before setContext has
     * no context to read the assets from.
     */
    public static Typeface getCustomFont() {
        if (mCustomFont == null) {
            mCustomFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/iconfont.ttf");
        }
        return mCustomFont;
    }
}
