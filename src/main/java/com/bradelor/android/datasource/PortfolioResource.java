/*
 * Holds one process-wide portfolio store. Wallets and exchanges come from the database through
 * PortfolioUtils, while exchange credentials and PINs are kept as JSON strings in encrypted
 * SharedPreferences. setContext must run first: it derives a key from the Android keystore, opens
 * the password-protected file when a key exists (moving legacy entries into it), recovers
 * authenticated entries saved under an older salt, and caches the lists. A one-time sync of
 * preference data into the database, and a move of legacy keys to per-account keys, runs once both
 * setContext and syncAuthedDataToDB(true) have been called, in either order.
 */
package com.bradelor.android.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bradelor.android.dbflow.structure.Exchange;
import com.bradelor.android.dbflow.structure.Wallet;
import com.bradelor.android.react.datasource.payload.UpdateAccount;
import com.bradelor.android.react.utils.PortfolioUtils;
import com.bradelor.android.utils.ExchangeUtils;
import com.bradelor.android.utils.KeyStoreHelper;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.securepreferences.SecurePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioResource {

    /**
     * Preference file used when the keystore gives no key, and also the source that
     * initPreferences migrates from when it does.
     */
    private static final String CUSTOM_PREFERENCE_FILE = "my_wallet_prefs.xml";
    private static final String PASSWORD_PREFERENCE_FILE = "pass_wallet_prefs.xml";
    private static final String KEY_WALLET_PREFIX = "COIN_WALLET_";
    private static final String KEY_WALLET_LOCAL = KEY_WALLET_PREFIX + "LOCAL";
    private static final String KEY_SECURED_PIN = "secured_pin";

    private static final String KEY_AUTHENTICATED = "authenticated";
    /**
     * Per-account credential key built from the exchange code and numeric id; for example, code
     * ABC with id 5 gives AUTHENTICATED_EXCHANGE_ABC_5.
     */
    private static final String KEY_AUTHENTICATED_EXCHANGE = "AUTHENTICATED_EXCHANGE_%s_%d";
    private static final String KEYSTORE_PASSWORD = "PASSWORD";
    private static final String LOG_TAG = "coin-secure";

    private Context mContext;
    private SharedPreferences mPreference;
    private List<Wallet> mWallets;
    private List<Exchange> mExchanges;

    /**
     * Set when the sync starts and never cleared here, so the sync runs at most once per instance.
     */
    private boolean mSynced = false;
    private boolean mInitialized = false;
    /**
     * True only when the keystore yielded a key and mPreference is the password file; PIN storage
     * is refused otherwise.
     */
    private boolean mPasswordSecured = false;
    /**
     * Set by syncAuthedDataToDB(true); the sync needs both this flag and mInitialized.
     */
    private boolean mReady = false;

    /**
     * Created eagerly, so every caller shares the same cached lists and flags.
     */
    private static PortfolioResource instance = new PortfolioResource();

    public static PortfolioResource getInstance() {
        return instance;
    }

    private PortfolioResource() {

    }

    /**
     * Order matters. mPreference must exist before getWallets, which may fall back to reading the
     * local wallet list from it. mInitialized must be true before the sync call, or the sync would
     * be skipped until syncAuthedDataToDB(true) runs.
     */
    public void setContext(final Context context, final String uaId) {
        mContext = context;
        // Cleared first because initPreferences sets it again, according to whether a key was
        // obtained.
        mPasswordSecured = false;

        //create keyStore & get password
        String deviceProtected = calcSigningKey(context);

        mPreference = initPreferences(deviceProtected, uaId);
        mWallets = getWallets();
        mExchanges = PortfolioUtils.queryExchanges();
        mInitialized = true;

        syncAuthedDataToDB(false);
    }

    /**
     * Failure to create the keys is only printed and the key is read anyway; an empty result keeps
     * initPreferences on the legacy file.
     */
    private String calcSigningKey(final Context context) {

        try {
            KeyStoreHelper.createKeys(context, KEYSTORE_PASSWORD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String protectedString = KeyStoreHelper.getSigningKey(KEYSTORE_PASSWORD);

        return protectedString;
    }

    /**
     * Returns the legacy file when secure is empty, otherwise the password file after migrating
     * into it. In both cases, recovery from an older salt writes into the returned preferences.
     */
    private SecurePreferences initPreferences(final String secure, final String uaId) {

        //check password secured for compat old version
        SecurePreferences preferences = new SecurePreferences(mContext, "", uaId, CUSTOM_PREFERENCE_FILE, 10000);

        if (TextUtils.isEmpty(secure)) {

            mPasswordSecured = false;
            LogUtils.info(LOG_TAG, "use no password secure preferences", null);

        } else {

            SecurePreferences passPreference = new SecurePreferences(mContext, secure, uaId, PASSWORD_PREFERENCE_FILE, 10000);

            //migrate
            List<HashMap<String, String>> exchanges = new ArrayList<>(ExchangeUtils.getInstance().getExchanges());

            // An entry is copied only when the legacy file yields credentials and the password
            // file yields none, so data already in the password file is never overwritten. The
            // legacy copy is deleted after the move.
            for (HashMap<String, String> exchangeItem : exchanges) {
                String exchangeCode = exchangeItem.get("code");
                String exchangePrefix = ExchangeUtils.getInstance().getExchangePrefix(exchangeCode);
                if (TextUtils.isEmpty(exchangePrefix)) {
                    continue;
                }

                // An accountId of 0 makes getAccountCredential read the legacy per-type key, not a
                // per-account key.
                Map<String, String> oldCredential = getAccountCredential(0, exchangePrefix, preferences);
                Map<String, String> newCredential = getAccountCredential(0, exchangePrefix, passPreference);

                if (!oldCredential.isEmpty()) {
                    LogUtils.info(LOG_TAG, "has old setting(" + exchangeItem + ")", null);
                }

                if (!oldCredential.isEmpty() && newCredential.isEmpty()) {
                    //migrate setting
                    String key = KEY_WALLET_PREFIX + exchangePrefix.toUpperCase();
                    // The raw JSON string is copied unchanged; the "{}" default only applies if
                    // the key vanished between the check and the read.
                    passPreference.edit().putString(key, preferences.getString(key, "{}")).apply();
                    //delete old setting
                    preferences.edit().remove(key).apply();
                }
            }

            mPasswordSecured = true;
            LogUtils.info(LOG_TAG, "use password secure preferences", null);
            preferences = passPreference;
        }

        // A null key is passed on as an empty string, so recovery opens the legacy file type.
        recoveryDataIfNeed(TextUtils.isEmpty(secure) ? "" : secure, uaId, preferences);

        return preferences;

    }

    /**
     * When a stored old salt differs from the current uaId, opens the same kind of file under the
     * old salt. It copies each per-account entry whose JSON has authenticated set to true into the
     * new preferences, overwriting any value already there. Entries that fail to parse are skipped
     * silently.
     */
    private void recoveryDataIfNeed(final String secure, final String uaId, final SecurePreferences newPreferences) {
        String oldSalt = StringUtils.getOldSalt(mContext);
        // Nothing to recover when no old salt is stored or it equals the current one.
        if (TextUtils.isEmpty(oldSalt) || oldSalt.equals(uaId)) {
            LogUtils.info("unknown_secure", "skip", null);
            return;
        }

        String customType = CUSTOM_PREFERENCE_FILE;
        if (!TextUtils.isEmpty(secure)) {
            customType = PASSWORD_PREFERENCE_FILE;
        }

        SecurePreferences oldPreferences = new SecurePreferences(mContext, secure, oldSalt, customType, 10000);

        LogUtils.info("unknown_secure", "oldSalt: " + oldSalt, null);
        // Only exchanges already in the database are checked, because the keys are built from
        // their code and id.
        List<Exchange> exchanges = new ArrayList<>(PortfolioUtils.queryExchanges());
        for (Exchange ex : exchanges) {
            String key = String.format(KEY_AUTHENTICATED_EXCHANGE, ex.code, ex.id);
            String value = oldPreferences.getString(key, "{}");
            try {
                JSONObject obj = new JSONObject(value);
                boolean authenticated = obj.optBoolean(KEY_AUTHENTICATED, false);
                if (authenticated) {
                    LogUtils.info("unknown_secure", "fixed: " + ex.code + "_" + ex.id, null);
                    newPreferences.edit().putString(key, value).apply();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both flags are needed: setContext must have finished and the password file must be in use.
     */
    public boolean supportPasswordSecured() {
        return mInitialized && mPasswordSecured;
    }

    /**
     * Stores the PIN under secured_pin_<type>; an empty or null value removes that entry instead.
     * Returns false, without writing anything, when the password file is not in use.
     */
    public boolean savePin(final String type, final String value) {
        if (supportPasswordSecured()) {
            try {
                String key = KEY_SECURED_PIN + "_" + type;

                if (TextUtils.isEmpty(value)) {
                    mPreference.edit().remove(key).apply();
                } else {
                    mPreference.edit().putString(key, value).apply();
                }
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Returns an empty string when the password file is not in use or no PIN is stored for the
     * type.
     */
    public String getPin(final String type) {
        if (supportPasswordSecured()) {
            try {
                String key = KEY_SECURED_PIN + "_" + type;
                return mPreference.getString(key, "");
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * The database list wins; the preference list is read only when the database has no wallets.
     */
    private List<Wallet> getWallets() {
        List<Wallet> wallets = PortfolioUtils.queryWallets();

        if (wallets.isEmpty()) {
            loadFromPreference(wallets);
        }

        return wallets;
    }

    /**
     * Entries without "code" are skipped. A missing "name" or "address" throws JSONException,
     * which ends the loop but keeps the wallets added before it.
     */
    private void loadFromPreference(final List<Wallet> wallets) {
        try {
            if (mPreference.contains(KEY_WALLET_LOCAL)) {
                String str = mPreference.getString(KEY_WALLET_LOCAL, "[]");

                if (!TextUtils.isEmpty(str)) {
                    JSONArray jsr = new JSONArray(str);
                    int count = jsr.length();
                    JSONObject obj;
                    for (int i = 0; i < count; i++) {
                        obj = jsr.getJSONObject(i);
                        if (obj.has("code")) {
                            Wallet wallet = new Wallet();
                            wallet.code = obj.getString("code");
                            wallet.alias = obj.getString("name");
                            wallet.address = obj.getString("address");
                            wallets.add(wallet);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * A wallet counts as authed when its address is non-empty. The loop works on a copy, so a
     * concurrent reassignment of mWallets does not affect it.
     */
    public List<Wallet> getAuthedWallets() {
        List<Wallet> result = new ArrayList<Wallet>();

        if (mWallets != null) {
            List<Wallet> wallets = new ArrayList<Wallet>(mWallets);

            for (Wallet wallet : wallets) {
                if (!TextUtils.isEmpty(wallet.address)) {
                    result.add(wallet);
                }
            }
        }

        return result;
    }

    /**
     * Returns a copy, so callers cannot change the cached list.
     */
    public List<Exchange> getAuthedExchanges() {
        return (mExchanges == null) ? new ArrayList<>() : new ArrayList<>(mExchanges);
    }

    /**
     * Reloads the whole cached list after saving, so mWallets reflects the database rather than
     * just appending.
     */
    public Wallet bindWalletAccount(final String code, final String alias, final String address) {
        Wallet wallet = new Wallet(code, alias, address);
        wallet.save();
        mWallets = getWallets();

        logDB("wallet");

        return wallet;
    }

    /**
     * Builds the credential JSON from authenticated=true plus each map entry. It then saves the
     * Exchange and stores the JSON under the per-account key, built after save so it uses the id
     * the saved exchange holds. Returns null, without saving the exchange, when JSON building
     * fails or mPreference is null.
     */
    public Exchange bindExchangeAccount(final String code, final String alias, final Map<String, String> credential) {
        JSONObject credentialObj = new JSONObject();
        try {
            credentialObj.put(KEY_AUTHENTICATED, true);

            if (credential != null) {
                for (String key : credential.keySet()) {
                    credentialObj.put(key, credential.get(key));
                }
            }
        } catch (JSONException e) {
            return null;
        }

        if (mPreference != null) {
            Exchange exchange = new Exchange(code, alias);
            exchange.save();
            mExchanges = PortfolioUtils.queryExchanges();

            logDB("exchange");

            String key = String.format(KEY_AUTHENTICATED_EXCHANGE, code, exchange.id);
            mPreference.edit().putString(key, credentialObj.toString()).apply();

            return exchange;
        }

        return null;
    }

    public void updateWalletAccount() {
        mWallets = PortfolioUtils.queryWallets();
    }

    /**
     * Rejects a null account, an empty type or an id of zero or less. Otherwise it replaces the
     * stored JSON with authenticated=true plus only the supplied fields, so fields left out are
     * dropped. Returns false when mPreference is null or the JSON fails.
     */
    public boolean updateExchangeAccount(final UpdateAccount account) {
        if (account == null) {
            return false;
        }

        if (TextUtils.isEmpty(account.accountType) || account.accountId <= 0) {
            return false;
        }

        JSONObject exCredentialObj = new JSONObject();
        try {
            exCredentialObj.put(KEY_AUTHENTICATED, true);

            Map<String, String> credential = account.credential;
            if (credential != null) {
                for (String key : credential.keySet()) {
                    exCredentialObj.put(key, credential.get(key));
                }
            }

            if (mPreference != null) {
                mExchanges = PortfolioUtils.queryExchanges();

                String key = String.format(KEY_AUTHENTICATED_EXCHANGE, account.accountType, account.accountId);
                mPreference.edit().putString(key, exCredentialObj.toString()).apply();

                return true;
            }
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * Only the credential entry is removed and the cache refreshed from the database; the database
     * row is not deleted here.
     */
    public void unbindExchangeAccount(final Exchange exchange) {
        if (exchange != null && mPreference != null) {
            mExchanges = PortfolioUtils.queryExchanges();

            String key = String.format(KEY_AUTHENTICATED_EXCHANGE, exchange.code, exchange.id);
            mPreference.edit().remove(key).apply();
        }
    }

    public Map<String, String> getAccountCredential(final int accountId, final String accountType) {
        return getAccountCredential(accountId, accountType, mPreference);
    }

    /**
     * An accountId above zero reads the per-account key; otherwise the legacy per-type key is
     * read. Returns an empty map when the preferences are null, the JSON fails to parse, or
     * authenticated is not true. Otherwise each non-empty field except authenticated goes through
     * migrateCredentials.
     */
    private Map<String, String> getAccountCredential(final int accountId, final String accountType, final SharedPreferences preference) {
        Map<String, String> credential = new HashMap<>();

        if (preference != null) {

            // The legacy key upper-cases the type (abc gives COIN_WALLET_ABC), but the per-account
            // key below keeps the type's case.
            String key = KEY_WALLET_PREFIX + accountType.toUpperCase();
            String defaultValue = "{}";
            String valueStr = preference.getString(key, defaultValue);

            if (accountId > 0) {
                String reKey = String.format(KEY_AUTHENTICATED_EXCHANGE, accountType, accountId);
                valueStr = preference.getString(reKey, defaultValue);
            }

            if (!TextUtils.isEmpty(valueStr)) {
                try {
                    JSONObject obj = new JSONObject(valueStr);

                    if (obj.optBoolean(KEY_AUTHENTICATED, false)) {

                        Iterator<String> nameItr = obj.keys();
                        while (nameItr.hasNext()) {
                            String name = nameItr.next();

                            // optString renders non-string JSON values as text, so numbers and
                            // booleans are kept too.
                            String value = obj.optString(name, "");

                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                                if (!KEY_AUTHENTICATED.equals(name)) {

                                    migrateCredentials(credential, accountType, name, value);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }

        return credential;
    }

    /**
     * Renames legacy field names to the current ones. For GDAX, OKEX and KUCO, it can also split a
     * combined secret into a secret and a password.
     */
    private void migrateCredentials(final Map<String, String> credential, final String accountType, final String name, final String value) {

        String migrateName = name;

        if ("access_secret".equals(name) || "secret".equals(name)) {
            if ("GDAX".equals(accountType) || "OKEX".equals(accountType)) {
                // For example, "abc@@@pw" gives secret abc and password pw; any other number of
                // parts keeps the whole value as the secret.
                final String[] ss = value.split("@@@");

                if (ss.length == 2) {
                    credential.put("secret", ss[0]);
                    credential.put("password", ss[1]);
                    return;
                } else {
                    migrateName = "secret";
                }
            } else if ("KUCO".equals(accountType)) {
                // For example, a 40-character value gives a 36-character secret and a 4-character
                // password; 36 characters or fewer stay whole as the secret.
                if (value.length() > 36) {
                    credential.put("secret", value.substring(0, 36));
                    credential.put("password", value.substring(36));
                    return;
                } else {
                    migrateName = "secret";
                }
            } else {
                migrateName = "secret";
            }
        }

        if ("access_key".equals(name)) {
            migrateName = "key";
        }

        credential.put(migrateName, value);
    }

    /**
     * Passing false never clears mReady, so once ready is set, a later call from setContext can
     * still start the sync.
     */
    public void syncAuthedDataToDB(final boolean ready) {

        if (ready) {
            mReady = true;
        }

        if (mInitialized && mReady && !mSynced) {
            mSynced = true;

            LogUtils.info(LOG_TAG, "start to sync authed data!", null);

            syncAuthedWalletsToDB();
            syncAuthedExchangesToDB();
            updatePreference();
        }
    }

    private void syncAuthedWalletsToDB() {
        List<Wallet> authedWallets = getAuthedWallets();
        // Only fills an empty database, so wallets that came from the preference list are saved
        // once; mWallets is then reloaded from the database.
        if (authedWallets.size() > 0 && PortfolioUtils.queryWallets().size() == 0) {
            LogUtils.info(LOG_TAG, "sync wallets to db.", null);

            for (Wallet wallet : authedWallets) {
                wallet.save();
            }

            mWallets = getWallets();
        }
    }

    private void syncAuthedExchangesToDB() {
        List<HashMap<String, String>> signedExchanges = calcSignedExchanges();
        // Saves one Exchange per signed exchange only when the cache is empty, then reloads it so
        // that updatePreference sees the new rows and their ids.
        if (signedExchanges.size() > 0 && (mExchanges == null || mExchanges.size() == 0)) {
            LogUtils.info(LOG_TAG, "sync exchanges to db.", null);

            for (HashMap<String, String> exchange : signedExchanges) {
                new Exchange(exchange.get("code"), exchange.get("name")).save();
            }

            mExchanges = PortfolioUtils.queryExchanges();
        }
    }

    private List<HashMap<String, String>> calcSignedExchanges() {
        List<HashMap<String, String>> exchanges = new ArrayList<>(ExchangeUtils.getInstance().getExchanges());
        List<HashMap<String, String>> authedExchanges = new ArrayList<>();

        for (HashMap<String, String> exchange : exchanges) {
            if (exchange == null) {
                continue;
            }

            final String code = exchange.get("code");
            // A missing supportAssets value parses as false, so that exchange is left out.
            boolean support = Boolean.parseBoolean(exchange.get("supportAssets"));
            if (support && isAuthenticated(ExchangeUtils.getInstance().getExchangePrefix(code))) {
                authedExchanges.add(exchange);
            }
        }

        return authedExchanges;
    }

    /**
     * Reads only the legacy per-type key; per-account entries are not consulted here.
     */
    private boolean isAuthenticated(final String code) {
        boolean result = false;
        if (mPreference != null) {
            String key = KEY_WALLET_PREFIX + code.toUpperCase();
            String defaultValue = "{}";
            String value = mPreference.getString(key, defaultValue);
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject obj = new JSONObject(value);
                    result = obj.optBoolean(KEY_AUTHENTICATED, false);
                } catch (JSONException e) {
                }
            }
        }

        return result;
    }

    /**
     * Removes the local wallet list, which getWallets reads only when the database has no wallets.
     * It then moves each legacy entry keyed by an exchange's upper-cased alias to that exchange's
     * per-account key.
     */
    private void updatePreference() {
        if (mPreference != null) {
            mPreference.edit().remove(KEY_WALLET_LOCAL).apply();

            final List<Exchange> exchanges = new ArrayList<Exchange>(mExchanges);

            String oldKey;
            String key;
            String value;
            String defaultValue = "{}";
            for (Exchange exchange : exchanges) {
                oldKey = KEY_WALLET_PREFIX + exchange.alias.toUpperCase();

                if (!mPreference.contains(oldKey)) {
                    continue;
                }

                key = String.format(KEY_AUTHENTICATED_EXCHANGE, exchange.code, exchange.id);

                value = mPreference.getString(oldKey, defaultValue);

                // move the legacy per-alias entry to the per-account key
                mPreference.edit().putString(key, value).apply();
                // Removal after the copy means that when two exchanges share an alias, only the
                // first gets the entry; later ones find no old key and skip.
                mPreference.edit().remove(oldKey).apply();
            }
        }
    }

    private void logDB(final String type) {
    }
}
