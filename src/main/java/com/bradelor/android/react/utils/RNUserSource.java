/*
 * Keeps one process-wide record of the signed-in user's state: the VIP level and state tag pushed
 * in as JSON, profile fields fetched from the user endpoint, and airdrop summary flags from a
 * throttled request. setUserState works out the VIP flag and schedules an "update_ad_banner"
 * notification through the shared Handler, and getAdViewHeight then reports zero height while the
 * user counts as VIP. extraInfo joins the user map, level, device id, token, install times, wallet
 * presence and linked accounts into one JSON-shaped string and returns it Base64-encoded.
 * setContext has to run before any notification, install-time lookup or extraInfo call, since all
 * of them read mContext.
 */
package com.bradelor.android.react.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.AppUpdater;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RNUserSource {

    /**
     * Built eagerly when the class loads, so the constructor's init runs before any caller can
     * reach the instance.
     */
    private static RNUserSource instance = new RNUserSource();

    private Context mContext;
    private HashMap<String, String> mUserInfo, mUserState;
    private String mUserVipLevel, mUserStateTag;
    private boolean mVip;
    /**
     * mUpdateStep is 0 before any banner update is scheduled, 1 while the first delayed update is
     * pending, and 2 once the runnable has sent a notification.
     */
    private int mAdViewHeight, mUpdateStep;
    /**
     * Created with the class, so it posts to the Looper of the thread that first touched
     * RNUserSource.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts 60 seconds in the past so the very first fetchAirdropqSummary passes its throttle
     * check.
     */
    private long mLastFetchTimeMillis = System.currentTimeMillis() - 60000L;
    private double mAirdropqAwardUsd;
    private boolean mAirdropqOn, mAirdropqJoinable;

    private RNUserSource() {
        init();
    }

    public static RNUserSource getInstance() {
        return instance;
    } 

    public void setContext(Context context) {
        mContext = context;
    }

    void clearUserInfo() {
        if(null != mUserInfo) {
            mUserInfo.clear();
        }
    }

    /**
     * mVip starts true, so no ad height is reported until a non-pending state with vipLevel 0
     * arrives; the airdrop fields and the fetch timestamp are left as they are.
     */
    public void init() {
        mUserInfo = new HashMap<>();
        mUserState = new HashMap<>();
        mUserVipLevel = "";
        mUserStateTag = "";
        mAdViewHeight = 0;
        mUpdateStep = 0;
        mVip = true;
    }

    /**
     * The previous state is cleared first, so keys from an older object never survive; an object
     * without "tag" leaves the map empty and changes nothing else, and any exception stops
     * processing with whatever was stored up to that point.
     */
    public void setUserState(JSONObject object) {
        if (null == mUserState) {
            mUserState = new HashMap<>();
        } else {
            mUserState.clear();
        }

        try {
            String tag;
            if (object.has("tag")) {
                tag = object.optString("tag", "pending");
                mUserState.put("tag", tag);
                if ("registered".equals(tag) && object.has("profile")) {
                    JSONObject profileObj = object.getJSONObject("profile");
                    if (profileObj.has("invitationCode")) {
                        mUserState.put("invitationCode", profileObj.getString("invitationCode"));
                    }
                    if (profileObj.has("vipLevel")) {
                        // Kept as a decimal string so it can be compared directly with
                        // mUserVipLevel below.
                        mUserState.put("vipLevel", String.valueOf(profileObj.getInt("vipLevel")));
                    }
                }
                // A "pending" tag only records the tag and leaves the VIP flag and banner alone.
                if(!"pending".equals(tag)) {
                    // Non-registered tags have no profile, so they count as level "0"; for example
                    // a "registered" state with vipLevel 2 gives "2" and mVip true, while a
                    // "guest" state gives "0" and mVip false.
                    String vipLevel = "0";
                    if(mUserState.containsKey("vipLevel")) {
                        vipLevel = mUserState.get("vipLevel");
                    }
                    // Runs only when the level or tag differs from the last one applied, so
                    // identical repeated states never trigger another banner update.
                    if(!mUserVipLevel.equals(vipLevel) || !mUserStateTag.equals(tag)) {
                        mVip = Integer.parseInt(vipLevel) > 0;
                        mUserVipLevel = vipLevel;
                        mUserStateTag = tag;

                        // first change is delayed, later ones replace any pending update
                        if (mUpdateStep == 0) {
                            mUpdateStep = 1;
                            mHandler.postDelayed(mUpdateAdBannerRunnable, 1000L);
                        } else if (mUpdateStep == 1) {
                            mHandler.removeCallbacks(mUpdateAdBannerRunnable);
                            mHandler.post(mUpdateAdBannerRunnable);
                        } else {
                            mHandler.post(mUpdateAdBannerRunnable);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The step moves to 2 only when a context is set; without one it stays at 1, so the next
     * change cancels and reposts immediately.
     */
    private Runnable mUpdateAdBannerRunnable = () -> {
        if(null != mContext) {
            NotificationManager.sendNotification(mContext, "update_ad_banner");
            mUpdateStep = 2;
        }
    };

    public void setAdViewHeight(int height) {
        mAdViewHeight = height;
    }

    public int getAdViewHeight() {
        // Example: with a stored height of 50, a VIP user gets 0 and a non-VIP user gets 50.
        return mVip ? 0 : mAdViewHeight;
    }

    public boolean isVip() {
        return mVip;
    }

    /**
     * Presents the SplashPremium screen only to non-VIP users whose app state is "upgraded" and
     * for whom AppUpdater allows it at "5.2.0".
     */
    private void checkVip() {
        try {
            if (!mVip && "upgraded".equals(AppUpdater.getInstance().getAppVersionState(mContext))
                    && AppUpdater.getInstance().shouldShowSplashPremium(mContext, "5.2.0")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("transparent", true);
                NotificationManager.sendNotification(mContext, "react_present", "SplashPremium", bundle, 0);
            }
        } catch (NumberFormatException e) {
        }
    }

    public void fetchAirdropqSummary(APIClientResponseHandler handler) {
        // A non-null handler first resets level, tag, height and VIP flag, so the next
        // setUserState sees a change and reapplies the banner state.
        if(null != handler) {
            mUserVipLevel = "";
            mUserStateTag = "";
            mAdViewHeight = 0;
            mVip = true;
        }

        // Example: last fetch at t, called again at t+30s, then t+30s-60s is below t, so the
        // request is skipped and the handler still gets onSuccess(0, "").
        if(System.currentTimeMillis()-60000L < mLastFetchTimeMillis) {
            if(null != handler) {
                handler.onSuccess(0, "");
            }
            return;
        }

        // Stamped before the request goes out, so a failed request also holds off further fetches
        // for 60 seconds.
        mLastFetchTimeMillis = System.currentTimeMillis();

        APIClient.signatureRequest("/api/airdrop-q/summary", null, new APIClientResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    if(statusCode>=400 || TextUtils.isEmpty(response)) {
                        if(null != handler) {
                            handler.onSuccess(0, "");
                        }
                        return;
                    }
                    JSONObject jObj = new JSONObject(response);
                    // The airdrop fields change only on a successful payload with "data";
                    // otherwise they keep their earlier values.
                    if(jObj.optBoolean("success", false) && jObj.has("data")) {
                        JSONObject dataObj = jObj.getJSONObject("data");
                        mAirdropqAwardUsd = dataObj.optDouble("award_usd", 0);
                        mAirdropqOn = dataObj.optBoolean("on", false);
                        mAirdropqJoinable = dataObj.optBoolean("joinable", false);
                    }
                } catch (JSONException e) {
                    LogUtils.error("", e.getLocalizedMessage(), e);
                }
                // Reached even when parsing failed, and the status passed on is always 0, so
                // callers see only the raw body.
                if(null != handler) {
                    handler.onSuccess(0, response);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if(null != handler) {
                    // Failures are also reported through onSuccess, with the failure content as
                    // the body.
                    handler.onSuccess(0, content);
                }
            }
        });
    }

    /**
     * Does nothing without a token; the result is stored into mUserInfo asynchronously.
     */
    public void fetchUserInfo() {
        String token = ReactNativeSource.getInstance().getToken();
        if(TextUtils.isEmpty(token)) {
            return;
        }

        APIClient.signatureRequest("/api/user/me", null, new APIClientResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    if(statusCode>=400 || TextUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject jObj = new JSONObject(response);
                    if(jObj.optBoolean("success", false) && jObj.has("data")) {
                        JSONObject dataObj = jObj.getJSONObject("data");
                        // optString stores "" for missing keys, so each of these three keys is
                        // always present after a successful response.
                        mUserInfo.put("country_code", dataObj.optString("country_code"));
                        mUserInfo.put("phone_number", dataObj.optString("phone_number"));
                        mUserInfo.put("invitation_code", dataObj.optString("invitation_code"));
                        // Checked after the phone number is stored, so isDebugUser sees the value
                        // just fetched.
                        if(isDebugUser()) {
                            NotificationManager.sendNotification(mContext, "set_debug_user_group");
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.error("", e.getLocalizedMessage(), e);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Dashes are removed, then a match is any listed digit string appearing anywhere in the
     * number, so a country-code prefix or other surrounding digits still match.
     */
    public boolean isDebugUser() {
        String phone = getPhoneNumber();
        if(!TextUtils.isEmpty(phone)) {
            LogUtils.info("phone-topic", phone, null);
            phone = phone.replaceAll("-", "");
            List<String> list = Arrays.asList(new String[] {"5550100001", "5550100002", "5550100003", "5550100004", "5550100005"});
            for(String s : list) {
                if(phone.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getPhoneNumber() {
        // Returns "" when no phone number has been fetched yet.
        return null!=mUserInfo && mUserInfo.containsKey("phone_number") ? mUserInfo.get("phone_number"): "";
    }

    public String getInviteCode() {
        // Returns null when the last state carried no invitationCode; "" only when the map itself
        // is null.
        return null != mUserState? mUserState.get("invitationCode"): "";
    }

    /**
     * On a lookup or JSON error nothing is appended, the trailing comma included, so the keys that
     * follow still form a valid object.
     */
    private void appendInstallTime(StringBuilder sb) {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            JSONObject installObj = new JSONObject();
            installObj.put("first", packageInfo.firstInstallTime);
            installObj.put("last", packageInfo.lastUpdateTime);
            sb.append("\"install\": ");
            sb.append(installObj.toString());
            sb.append(",");
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds text of the form {"user": {...},"level": 0,"deviceId": "...","token":
     * "...","alternativeServer": false,"install": {...},"wallet": false,"accounts": ...} with a
     * fixed key order.
     */
    public String extraInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"user\": ");
        sb.append(CoinResource.getInstance().getGson().toJson(mUserInfo));
        sb.append(",");
        sb.append("\"level\": ");
        // An empty level, as before any non-pending state, is written as 0.
        sb.append(TextUtils.isEmpty(mUserVipLevel)? "0": mUserVipLevel);
        sb.append(",");
        sb.append("\"deviceId\": ");
        sb.append("\"");
        sb.append(StringUtils.deviceUID(mContext));
        sb.append("\"");
        sb.append(",");
        sb.append("\"token\": ");
        sb.append("\"");
        sb.append(ReactNativeSource.getInstance().getToken());
        sb.append("\"");
        sb.append(",");
        sb.append("\"alternativeServer\": ");
        sb.append(false);
        sb.append(",");
        appendInstallTime(sb);

        String inviteCode = getInviteCode();
        // The wallet secret is looked up only when an invite code exists; just its presence is
        // reported as true or false.
        String walletSecret = TextUtils.isEmpty(inviteCode)? "": ReactNativeSource.getInstance().getWalletSecret(inviteCode);
        sb.append("\"wallet\": ");
        sb.append(TextUtils.isEmpty(walletSecret)? "false": "true");
        sb.append(",");
        sb.append("\"accounts\": ");
        sb.append(PortfolioUtils.authedAccounts());
        sb.append("}");

        // Base64.DEFAULT wraps lines and ends with a newline, and getBytes uses the platform
        // default charset.
        return Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT);
    }

    public boolean isAirdropqJoinable() {
        return mAirdropqJoinable;
    }

    public double getAirdropqAwardUsd() {
        return mAirdropqAwardUsd;
    }

    public boolean isAirdropqOn() {
        return mAirdropqOn;
    }
}
