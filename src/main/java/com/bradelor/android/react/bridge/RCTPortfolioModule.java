/*
 * Routes string-named calls from the JavaScript side to native portfolio storage and replies
 * through a React Callback as a (success, message) pair. call() compares the method name against a
 * set of constants, turns the JSON payload into a typed object through JSONParser, and either
 * answers at once or passes the callback on to a helper. Editing, deleting and feeding history or
 * balances run in AsyncTasks: database work happens in doInBackground, and the callback is invoked
 * from onPostExecute. Archive import and export go through the current RootActivity or
 * RNBaseActivity in steps (permission request, then file picker or document creation, then reading
 * or writing). On the way the archive bytes are decrypted or encrypted with StringUtils, and the
 * RCTProgressHUDModule, when one is found, is shown and dismissed around that work.
 */
package com.bradelor.android.react.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bradelor.android.R;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.datasource.PortfolioResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.dbflow.structure.Exchange;
import com.bradelor.android.dbflow.structure.ExchangeTransaction;
import com.bradelor.android.dbflow.structure.ExchangeTransaction_Table;
import com.bradelor.android.dbflow.structure.ExchangeTransfer;
import com.bradelor.android.dbflow.structure.ExchangeTransfer_Table;
import com.bradelor.android.dbflow.structure.Wallet;
import com.bradelor.android.dbflow.structure.WalletTransfer;
import com.bradelor.android.dbflow.structure.WalletTransfer_Table;
import com.bradelor.android.react.activity.RNBaseActivity;
import com.bradelor.android.react.datasource.ImportResult;
import com.bradelor.android.react.datasource.model.Account;
import com.bradelor.android.react.datasource.model.AccountAsset;
import com.bradelor.android.react.datasource.model.Archive;
import com.bradelor.android.react.datasource.model.HistoryItem;
import com.bradelor.android.react.datasource.payload.BindAccount;
import com.bradelor.android.react.datasource.payload.DelHistoryItem;
import com.bradelor.android.react.datasource.payload.EditHistoryItem;
import com.bradelor.android.react.datasource.payload.UnbindAccount;
import com.bradelor.android.react.datasource.payload.UpdateAccount;
import com.bradelor.android.react.datasource.payload.UpdateProductCodes;
import com.bradelor.android.react.datasource.response.FeedHistoryItems;
import com.bradelor.android.react.utils.PortfolioUtils;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.JSONParser;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The registered module name is LOG_TAG, and getName returns the same constant, so the JavaScript
 * side reaches this module as "ReactPortfolio".
 */
@ReactModule(name = RCTPortfolioModule.LOG_TAG)
public class RCTPortfolioModule extends ReactContextBaseJavaModule {
    /**
     * This one constant is both the bridge module name and the log tag. Renaming it also renames
     * the module that JavaScript looks up.
     */
    public final static String LOG_TAG = "ReactPortfolio";

    /**
     * This is an instance field shared by both export paths. The pattern gives eight date digits,
     * an underscore and four 24-hour time digits, so a file name looks like portfolio-archive-<8
     * digits>_<4 digits>.bin.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");

    /**
     * These strings are the methodName values that JavaScript passes to call(). Matching uses
     * equals, so each one must agree exactly, including letter case.
     */
    private static final String PORTFOLIO_METHOD_UPDATE_PRODUCT_CODES = "didUpdateProductCodes";
    private static final String PORTFOLIO_METHOD_UPDATE_COIN_ASSETS = "didUpdateCoinAssets";
    private static final String PORTFOLIO_METHOD_UPDATE_ACCOUNT = "updateAccount";
    private static final String PORTFOLIO_METHOD_EDIT_HISTORY_ITEM = "editHistoryItem";
    private static final String PORTFOLIO_METHOD_DEL_HISTORY_ITEM = "delHistoryItem";
    private static final String PORTFOLIO_METHOD_FEED_BALANCES = "feedBalances";
    private static final String PORTFOLIO_METHOD_FEED_HISTORY_ITEMS = "feedHistoryItems";
    private static final String PORTFOLIO_METHOD_IMPORT_ARCHIVE = "importArchive";
    private static final String PORTFOLIO_METHOD_EXPORT_ARCHIVE = "exportArchive";
    private static final String PORTFOLIO_METHOD_BIND_ACCOUNT = "bindAccount";
    private static final String PORTFOLIO_METHOD_UNBIND_ACCOUNT = "unbindAccount";
    private static final String PORTFOLIO_METHOD_EXCHANGE_CREDENTIALS = "exchangeCredentials";
    private static final String PORTFOLIO_METHOD_SUMMARY = "summary";

    /**
     * These two names are handled in the marked "ocean" branch of call(). Both answer directly
     * through the callback instead of through the shared result tail.
     */
    private static final String PORTFOLIO_METHOD_OCEAN_ONE_ACCOUNT_ID = "oceanONEAccountId";
    private static final String PORTFOLIO_METHOD_HAS_DATA_IN_DB = "hasDataInDB";

    public RCTPortfolioModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return LOG_TAG;
    }

    /**
     * Each method name is handled in exactly one branch. Some branches answer the callback
     * themselves and return. Others only set result and fall through to the tail, which sends
     * (true, "void") or (false, "invalid"). A name that matches no constant reaches the tail with
     * result still false, so it gets "invalid".
     */
    @ReactMethod
    public void call(String methodName, String payload, Callback callback) {
        // The current activity can be null or of another type. In both cases the instanceof checks
        // below fail and the credentials request is answered with errorMsg.
        PermissionAwareActivity nativeActivity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        // This is the localized unknown-error text. Only the credentials and summary branches use
        // it.
        String errorMsg = getReactApplicationContext().getString(R.string.coinjinja_error_unknown);
        // Branches that invoke the callback themselves return before the tail. Setting result in
        // those branches has no effect on the reply.
        boolean result = false;

        // The activity takes the callback and is in charge of answering it. This method returns
        // without invoking it.
        if (PORTFOLIO_METHOD_EXCHANGE_CREDENTIALS.equals(methodName)) { // of create
            if (nativeActivity instanceof RootActivity) {
                ((RootActivity) nativeActivity).requestExchangeCredentials(callback);
            } else if (nativeActivity instanceof RNBaseActivity) {
                ((RNBaseActivity) nativeActivity).requestExchangeCredentials(callback);
            } else {
                callback.invoke(false, errorMsg);
            }
            return;
        }
        // The payload is parsed as exchange credentials. PortfolioUtils.genSummary gets the
        // callback and errorMsg and does the answering.
        if (PORTFOLIO_METHOD_SUMMARY.equals(methodName)) { // of read
            PortfolioUtils.genSummary(JSONParser.parseExchangeCredentialJSON(payload), callback, errorMsg);
            return;
        }

        // bindAccount payloads carry account credentials, so they are not written to the log
        String loggedPayload = PORTFOLIO_METHOD_BIND_ACCOUNT.equals(methodName) ? "***" : payload;
        // Logging happens after the credentials and summary branches have returned, so their
        // payloads never reach the log either.
        LogUtils.info(LOG_TAG, methodName + "[" + loggedPayload + "]", null);

        if (PORTFOLIO_METHOD_EDIT_HISTORY_ITEM.equals(methodName)) { // of update
            // A payload that fails to parse may give null. record() treats a null item as invalid
            // and answers "invalid".
            EditHistoryItem editHistoryItem = (EditHistoryItem) JSONParser.parsePortfolioPayload(payload, EditHistoryItem.class);
            record(editHistoryItem, callback);
            return;
        }
        if (PORTFOLIO_METHOD_DEL_HISTORY_ITEM.equals(methodName)) { // of delete
            // del() rejects a null item, or one without a positive recordId, as invalid.
            DelHistoryItem delHistoryItem = (DelHistoryItem) JSONParser.parsePortfolioPayload(payload, DelHistoryItem.class);
            del(delHistoryItem, callback);
            return;
        }

        if (PORTFOLIO_METHOD_FEED_BALANCES.equals(methodName)) {
            // feedBalances needs both the parsed object and its account to be non-null.
            AccountAsset accountAsset = (AccountAsset) JSONParser.parsePortfolioPayload(payload, AccountAsset.class);
            feedBalances(accountAsset, callback);
            return;
        }
        if (PORTFOLIO_METHOD_FEED_HISTORY_ITEMS.equals(methodName)) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<HistoryItem>, so
            // the parser gets the element type and not a raw list. The cast below is unchecked.
            Type type = new TypeToken<ArrayList<HistoryItem>>() {
            }.getType();
            List<HistoryItem> historyItems = (List<HistoryItem>) JSONParser.parsePortfolioPayload(payload, type);
            feedHistoryItems(historyItems, callback);
            return;
        }

        if (PORTFOLIO_METHOD_IMPORT_ARCHIVE.equals(methodName)) {
            // getNativeModule can give null. The show, dismiss and error helpers check for null,
            // so the import still runs without a progress HUD.
            RCTProgressHUDModule progressHUDModule = getReactApplicationContext().getNativeModule(RCTProgressHUDModule.class);
            startImportArchive(progressHUDModule, callback);
            return;
        }
        if (PORTFOLIO_METHOD_EXPORT_ARCHIVE.equals(methodName)) {
            RCTProgressHUDModule progressHUDModule = getReactApplicationContext().getNativeModule(RCTProgressHUDModule.class);
            startExportArchive(progressHUDModule, callback);
            return;
        }

        // On success this branch sends the bound account as JSON and returns. A null account falls
        // through to the tail with result false, which gives "invalid".
        if (PORTFOLIO_METHOD_BIND_ACCOUNT.equals(methodName)) {
            BindAccount bindAccount = (BindAccount) JSONParser.parsePortfolioPayload(payload, BindAccount.class);
            Account account = bindAccount(bindAccount);
            if (account != null) {
                result = true;
                String accountJSON = JSONParser.toPortfolioPayloadJSON(account, Account.class);
                callback.invoke(true, accountJSON);
                return;
            }
        } else if (PORTFOLIO_METHOD_UPDATE_ACCOUNT.equals(methodName)) {
            UpdateAccount updateAccount = (UpdateAccount) JSONParser.parsePortfolioPayload(payload, UpdateAccount.class);
            // The boolean from updateAccount decides the reply in the tail.
            result = updateAccount(updateAccount);
        } else if (PORTFOLIO_METHOD_UNBIND_ACCOUNT.equals(methodName)) {
            UnbindAccount unbindAccount = (UnbindAccount) JSONParser.parsePortfolioPayload(payload, UnbindAccount.class);
            result = unbindAccount(unbindAccount);
        }
        // #ocean section. begin.
        else if (PORTFOLIO_METHOD_OCEAN_ONE_ACCOUNT_ID.equals(methodName)) {
            // The exchange is found by the code "OCEAN". Its numeric id is sent back only when the
            // row exists and the id is positive; otherwise the reply is (false, "void").
            Exchange oceanONE = PortfolioUtils.queryExchangeByCode("OCEAN");
            if (oceanONE != null && oceanONE.id > 0) {
                result = true;
                callback.invoke(true, oceanONE.id);
            } else {
                callback.invoke(false, "void");
            }
            return;
        } else if (PORTFOLIO_METHOD_HAS_DATA_IN_DB.equals(methodName)) {
            result = true;
            // Success is reported whether or not any data exists; the boolean itself is sent as
            // the second callback argument.
            boolean hasDataInDB = PortfolioUtils.hasDataInDB();
            callback.invoke(true, hasDataInDB);
            return;
        }
        // #ocean section. end.
        else if (PORTFOLIO_METHOD_UPDATE_PRODUCT_CODES.equals(methodName)) {
            UpdateProductCodes updateProductCodes = (UpdateProductCodes) JSONParser.parsePortfolioPayload(payload, UpdateProductCodes.class);
            // prev and now must both be present. A partial payload leaves result false and gets
            // "invalid".
            if (updateProductCodes != null && updateProductCodes.prev != null && updateProductCodes.now != null) {
                result = true;
                WatchlistResource.getInstance().updatePortfolioProductCodes(updateProductCodes.prev, updateProductCodes.now);
            }
        } else if (PORTFOLIO_METHOD_UPDATE_COIN_ASSETS.equals(methodName)) {
            // This call is acknowledged with success and does no other work.
            result = true;
        }
        // This is the shared reply for every branch that only set result.
        if (result) {
            callback.invoke(true, "void");
        } else {
            callback.invoke(false, "invalid");
        }
    }

    /**
     * This starts the import chain: permission, then file picker, then background load. Each step
     * that cannot go on answers the callback and stops there.
     */
    private void startImportArchive(RCTProgressHUDModule progressHUDModule, Callback callback) {
        // With no current activity there is nothing to ask for permission or to open a picker, so
        // the request is rejected right away.
        Activity activity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(null);
        if (activity == null) {
            callback.invoke(false, "invalid");
            return;
        }
        // The listener runs once the permission result arrives. Only a granted permission opens
        // the file picker; a denial answers "noPermission".
        BaseRCTModule.ExternalStoragePermissionListener externalStoragePermissionListener = ok -> {
            if (ok) {
                importArchive(activity, progressHUDModule, callback);
            } else {
                callback.invoke(false, "noPermission");
            }
        };
        // Only RootActivity and RNBaseActivity offer the permission request. Any other activity
        // answers "invalid" without asking.
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).requestExternalStoragePermission(permission, externalStoragePermissionListener);
        } else if (activity instanceof RNBaseActivity) {
            ((RNBaseActivity) activity).requestExternalStoragePermission(permission, externalStoragePermissionListener);
        } else {
            callback.invoke(false, "invalid");
        }
    }

    /**
     * A null uri from the picker is treated as a cancelled selection and answered with "empty".
     */
    private void importArchive(Activity activity, RCTProgressHUDModule progressHUDModule, Callback callback) {
        BaseRCTModule.FilePickerListener filePickerListener = uri -> {
            if (uri != null) {
                loadFileAndImport(uri, activity, progressHUDModule, callback);
            } else {
                callback.invoke(false, "empty");
            }
        };
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).goToPickFile(filePickerListener);
        } else if (activity instanceof RNBaseActivity) {
            ((RNBaseActivity) activity).goToPickFile(filePickerListener);
        } else {
            callback.invoke(false, "invalid");
        }
    }

    /**
     * onPreExecute shows the HUD on the main thread, doInBackground reads and imports, and
     * onPostExecute replies and then dismisses the HUD. So the HUD stays up for the whole import.
     */
    private void loadFileAndImport(Uri uri, Activity activity, RCTProgressHUDModule progressHUDModule, Callback callback) {
        new AsyncTask<Void, Void, ImportResult>() {

            protected void onPreExecute() {
                showRNProgressDialog(progressHUDModule);
            }

            @Override
            protected ImportResult doInBackground(Void... voids) {
                String jsonString = null;
                ContentResolver contentResolver = activity.getContentResolver();
                // A null MIME type, a failed open or a failed decrypt all throw inside this try
                // and end as the "empty" result below. The stream is closed either way.
                try (InputStream stream = contentResolver.openInputStream(uri)) {
                    String mimeType = contentResolver.getType(uri);
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    // The whole file is read into memory in 1024-byte chunks before it is
                    // interpreted.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = stream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    // The check looks only at the end of the MIME type. For example,
                    // "application/json" ends with "json" and is read as UTF-8 text, while
                    // "application/octet-stream" goes to decryption.
                    if (mimeType.endsWith("json")) {// plain-text JSON archives are accepted as well
                        jsonString = new String(outStream.toByteArray(), StandardCharsets.UTF_8);
                    } else {
                        // exportArchive passes the same padding name to encryptBytes, so a .bin
                        // file this module wrote goes through the reverse transform here.
                        byte[] decrypt = StringUtils.decryptBytes(outStream.toByteArray(), "PKCS7Padding");
                        jsonString = new String(decrypt, StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    // ignore
                }
                // A null or empty string gives an empty errorMessage, so onPostExecute shows no
                // HUD error and only answers "empty".
                if (TextUtils.isEmpty(jsonString)) {
                    return new ImportResult(false, "empty", "");
                }
                // An unparseable archive may come back as null. importArchiveToDB turns that into
                // an "empty" reply with "Source Invalid" shown.
                Archive archive = (Archive) JSONParser.parsePortfolioPayload(jsonString, Archive.class);
                return importArchiveToDB(archive);
            }

            @Override
            protected void onPostExecute(ImportResult result) {
                // On failure, the HUD error is shown only when errorMessage has text. The callback
                // always gets callbackMessage.
                if (result.result) {
                    callback.invoke(true, result.callbackMessage);
                } else {
                    if (!TextUtils.isEmpty(result.errorMessage)) {
                        showError(progressHUDModule, result.errorMessage);
                    }
                    callback.invoke(false, result.callbackMessage);
                }
                dismissRNProgressDialog(progressHUDModule);
            }
        }.execute();
    }

    /**
     * The result starts as the null-archive outcome. The fields are rewritten once the archive is
     * known to be present.
     */
    private ImportResult importArchiveToDB(Archive archive) {
        ImportResult importResult = new ImportResult(false, "empty", "Source Invalid");
        if (archive == null) {
            return importResult;
        }
        // From here on, any failure answers "invalid". errorMessage is cleared so it only holds
        // the text of a later failure.
        importResult.callbackMessage = "invalid";
        importResult.errorMessage = "";
        try {
            // All tables are cleared before anything is imported, and the exchanges that were
            // present come back from the call. Each one is then passed to
            // PortfolioResource.unbindExchangeAccount, the same call unbindAccount makes after
            // clearing a single exchange. If a later step throws, the tables are already cleared
            // and the reply is "Cannot restore data".
            List<Exchange> exchangeList = PortfolioUtils.clearAllTable();
            for (Exchange exchange : exchangeList) {
                PortfolioResource.getInstance().unbindExchangeAccount(exchange);
            }

            // A false return does not stop the import. Balances and history items are still loaded
            // after it.
            boolean fillAccount = PortfolioUtils.importAccounts(archive.accounts);
            if (!fillAccount) {
                importResult.errorMessage = "Cannot restore credentials";
            }
            PortfolioUtils.importBalances(archive.balances);
            PortfolioUtils.importHistoryItems(archive.historyItems);
            // This is reached only when all three imports return without throwing.
            importResult.result = true;
            importResult.callbackMessage = "void";
        } catch (Exception e) {
            importResult.errorMessage = "Cannot restore data";
        }
        return importResult;
    }

    /**
     * The HUD is shown before branching and is dismissed inside each listener. From Android 10 (Q)
     * on, the file is created through a document picker; below that, write permission is requested
     * and the file goes to the public Downloads directory.
     */
    private void startExportArchive(RCTProgressHUDModule progressHUDModule, Callback callback) {
        Activity activity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(null);
        if (activity == null) {
            callback.invoke(false, "invalid");
            return;
        }
        showRNProgressDialog(progressHUDModule);
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.Q) {
            // An export happens only with RESULT_OK and a non-null uri; anything else answers
            // "empty". In both cases the HUD is dismissed after the attempt.
            BaseRCTModule.CreateDocumentListener createDocumentListener = (activityResult, uri) -> {
                if (activityResult == Activity.RESULT_OK && uri != null) {
                    exportArchive(activity, callback, uri);
                } else {
                    callback.invoke(false, "empty");
                }
                dismissRNProgressDialog(progressHUDModule);
            };
            String mimeType = "application/octet-stream";
            // The file name uses the shared formatter; exportArchive(Activity, Callback) builds
            // the same name.
            String fileName = String.format("portfolio-archive-%s.bin", mSimpleDateFormat.format(new Date()));
            if (activity instanceof RootActivity) {
                ((RootActivity) activity).saveScreenshot(fileName, mimeType, createDocumentListener);
            } else if (activity instanceof RNBaseActivity) {
                ((RNBaseActivity) activity).saveScreenshot(fileName, mimeType, createDocumentListener);
            }
        } else {
            // A granted permission writes the file into Downloads; a denial answers
            // "noPermission". In both cases the HUD is dismissed afterwards.
            BaseRCTModule.ExternalStoragePermissionListener externalStoragePermissionListener = ok -> {
                if (ok) {
                    exportArchive(activity, callback);
                } else {
                    callback.invoke(false, "noPermission");
                }
                dismissRNProgressDialog(progressHUDModule);
            };
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (activity instanceof RootActivity) {
                ((RootActivity) activity).requestExternalStoragePermission(permission, externalStoragePermissionListener);
            } else if (activity instanceof RNBaseActivity) {
                ((RNBaseActivity) activity).requestExternalStoragePermission(permission, externalStoragePermissionListener);
            }
        }
    }

    /**
     * The current archive is built, serialized to JSON, encrypted, and written to a uri chosen by
     * the user. The share chooser opens before the success reply is sent.
     */
    private void exportArchive(Activity activity, Callback callback, Uri uri) {
        Archive archive = PortfolioUtils.calcArchive();
        String archiveJSON = JSONParser.toPortfolioPayloadJSON(archive, Archive.class);
        // A null or zero-length JSON string writes nothing and answers "empty".
        if (archiveJSON == null || archiveJSON.length() <= 0) {
            callback.invoke(false, "empty");
            return;
        }
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            // The resolver can return a null stream for the uri. That case answers "invalid" with
            // no bytes written.
            OutputStream outputStream = contentResolver.openOutputStream(uri);
            if (outputStream != null) {
                byte[] encryptBytes = StringUtils.encryptBytes(archiveJSON.getBytes(StandardCharsets.UTF_8), "PKCS7Padding");
                outputStream.write(encryptBytes);
                outputStream.close();
                showShareSelector(activity, uri);
                callback.invoke(true, "void");
            } else {
                callback.invoke(false, "invalid");
            }
        } catch (Exception e) {
            // Any exception during encryption, writing or sharing becomes the reply text.
            // getLocalizedMessage may be null for some exceptions.
            callback.invoke(false, e.getLocalizedMessage());
        }
    }

    /**
     * This version is used below Android 10. It writes into a "coinview" folder under the public
     * Downloads directory and shares the file through a FileProvider uri.
     */
    private void exportArchive(Activity activity, Callback callback) {
        Archive archive = PortfolioUtils.calcArchive();
        String archiveJSON = JSONParser.toPortfolioPayloadJSON(archive, Archive.class);
        if (archiveJSON == null || archiveJSON.length() <= 0) {
            callback.invoke(false, "empty");
            return;
        }
        try {
            String fileName = String.format("portfolio-archive-%s.bin", mSimpleDateFormat.format(new Date()));
            File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File path = new File(downloadPath, "coinview");
            // mkdir creates only this one level, and its result is not checked. If the folder
            // cannot be made, opening the FileOutputStream throws and the catch below reports it.
            if (!path.exists()) {
                path.mkdir();
            }
            File file = new File(path, fileName);
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] encryptBytes = StringUtils.encryptBytes(archiveJSON.getBytes(StandardCharsets.UTF_8), "PKCS7Padding");
            stream.write(encryptBytes);
            stream.flush();
            stream.close();
            // FileProvider needs this authority string to match a provider declared in the app
            // manifest; otherwise getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, "com.bradelor.android.fileProvider", file);
            showShareSelector(activity, uri);
            callback.invoke(true, "void");
        } catch (Exception e) {
            callback.invoke(false, e.getLocalizedMessage());
        }
    }

    /**
     * The uri is attached as EXTRA_STREAM. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read
     * it, and FLAG_ACTIVITY_NEW_TASK is set together with it on the chooser intent.
     */
    private void showShareSelector(Activity activity, Uri uri) {
        String shareTitle = activity.getString(R.string.coinjinja_my_setting_share_title);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/*");
        activity.startActivity(Intent.createChooser(shareIntent, shareTitle));
    }

    /**
     * Each HUD helper does nothing when getNativeModule returned null, so import and export work
     * without the HUD.
     */
    private void showRNProgressDialog(RCTProgressHUDModule progressHUDModule) {
        if (progressHUDModule != null) {
            progressHUDModule.show();
        }
    }

    private void dismissRNProgressDialog(RCTProgressHUDModule progressHUDModule) {
        if (progressHUDModule != null) {
            progressHUDModule.dismiss();
        }
    }

    private void showError(RCTProgressHUDModule progressHUDModule, String text) {
        if (progressHUDModule != null) {
            progressHUDModule.showError(text);
        }
    }

    /**
     * This saves a manual buy, sell, deposit or withdraw entry. The account category and record
     * type choose among ExchangeTransaction, ExchangeTransfer and WalletTransfer. A positive
     * recordId is put in the row's id before save(); without one, a fresh random UUID string fills
     * the row's own transaction or transfer id field.
     */
    private void record(EditHistoryItem editHistoryItem, Callback callback) {
        AsyncTask<Void, Void, Boolean> executeRecordTask = new AsyncTask<Void, Void, Boolean>() {

            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // A null item, a missing size, or a size of zero or less is rejected before any
                // parsing. commission, by contrast, may be absent.
                if (editHistoryItem == null || editHistoryItem.size == null || editHistoryItem.size.signum() <= 0) {
                    return false;
                }
                // Both separators come from the default locale, and a dot is passed as the regex
                // escape "\\.". For example, in Locale.GERMANY grouping is "." and decimal is ",",
                // so the values passed are "\\." and ","; in Locale.US they are "," and "\\.".
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                String groupingSeparator = String.valueOf(symbols.getGroupingSeparator());
                if (".".equals(groupingSeparator)) {
                    groupingSeparator = "\\.";
                }
                String decimalSeparator = String.valueOf(symbols.getDecimalSeparator());
                if (".".equals(decimalSeparator)) {
                    decimalSeparator = "\\.";
                }
                String accountCategory = editHistoryItem.accountCategory;
                String recordType = editHistoryItem.recordType;
                Integer accountId = editHistoryItem.accountId;
                Integer recordId = editHistoryItem.recordId;
                Double time = editHistoryItem.time;
                BigDecimal size = PortfolioUtils.parseDoubleValue(editHistoryItem.size, groupingSeparator, decimalSeparator);
                BigDecimal commission = (editHistoryItem.commission == null) ? null
                        : PortfolioUtils.parseDoubleValue(editHistoryItem.commission, groupingSeparator, decimalSeparator);
                Date now = new Date();
                // time is in seconds and Date wants milliseconds. For example, 1.5 seconds becomes
                // 1500 ms; anything below a millisecond is cut off by the long cast.
                Date recordTime = new Date((long) (time * 1000));
                // Category and type are compared without regard to case. For exchanges, buy and
                // sell make an ExchangeTransaction, deposit and withdraw make an ExchangeTransfer,
                // and any other type is rejected.
                if ("exchange".equalsIgnoreCase(accountCategory)) {
                    if ("buy".equalsIgnoreCase(recordType) || "sell".equalsIgnoreCase(recordType)) {
                        ExchangeTransaction transaction = new ExchangeTransaction();
                        if (recordId != null && recordId > 0) {
                            transaction.id = recordId;
                        } else {
                            transaction.transactionId = UUID.randomUUID().toString();
                        }
                        // A missing or non-positive accountId leaves exchangeId unset instead of
                        // storing zero or a negative value.
                        if (accountId != null && accountId > 0) {
                            transaction.exchangeId = accountId;
                        }
                        transaction.exchangeCode = editHistoryItem.accountType;
                        transaction.baseCurrency = editHistoryItem.baseCurrency;
                        transaction.targetCurrency = editHistoryItem.targetCurrency;
                        // Only "buy" gives true; "sell" gives false.
                        transaction.isBuy = "buy".equalsIgnoreCase(recordType);
                        transaction.unitPrice = PortfolioUtils.parseDoubleValue(editHistoryItem.unitPrice, groupingSeparator, decimalSeparator);
                        transaction.quantity = size;
                        transaction.commission = commission;
                        transaction.commissionCurrency = editHistoryItem.commissionCurrency;
                        transaction.memo = editHistoryItem.memo;
                        transaction.time = recordTime;
                        // fromAPI is false on every row this method writes, including the
                        // transfers below.
                        transaction.fromAPI = false;
                        transaction.balanceDeduction = editHistoryItem.balanceDeduction;
                        transaction.createdAt = now;
                        transaction.save();
                    } else if ("deposit".equalsIgnoreCase(recordType) || "withdraw".equalsIgnoreCase(recordType)) {
                        ExchangeTransfer transfer = new ExchangeTransfer();
                        if (recordId != null && recordId > 0) {
                            transfer.id = recordId;
                        } else {
                            transfer.transferId = UUID.randomUUID().toString();
                        }
                        if (accountId != null && accountId > 0) {
                            transfer.exchangeId = accountId;
                        }
                        transfer.exchangeCode = editHistoryItem.accountType;
                        transfer.coin = editHistoryItem.targetCurrency;
                        transfer.amount = size;
                        // isIn is true for deposit and false for withdraw.
                        transfer.isIn = "deposit".equalsIgnoreCase(recordType);
                        transfer.commission = commission;
                        transfer.commissionCurrency = editHistoryItem.commissionCurrency;
                        transfer.memo = editHistoryItem.memo;
                        transfer.time = recordTime;
                        transfer.fromAPI = false;
                        transfer.save();
                    } else {
                        return false;
                    }
                } else if ("wallet".equalsIgnoreCase(accountCategory)) {
                    if ("deposit".equalsIgnoreCase(recordType) || "withdraw".equalsIgnoreCase(recordType)) {
                        WalletTransfer transfer = new WalletTransfer();
                        if (recordId != null && recordId > 0) {
                            transfer.id = recordId;
                        } else {
                            transfer.transferId = UUID.randomUUID().toString();
                        }
                        if (accountId != null && accountId > 0) {
                            transfer.walletId = accountId;
                        }
                        transfer.walletCode = editHistoryItem.accountType;
                        transfer.coin = editHistoryItem.targetCurrency;
                        // Only wallet transfers carry slug and commissionSlug; the exchange rows
                        // above do not set them.
                        transfer.slug = editHistoryItem.slug;
                        transfer.amount = size;
                        transfer.isIn = "deposit".equalsIgnoreCase(recordType);
                        transfer.commission = commission;
                        transfer.commissionCurrency = editHistoryItem.commissionCurrency;
                        transfer.commissionSlug = editHistoryItem.commissionSlug;
                        transfer.memo = editHistoryItem.memo;
                        transfer.time = recordTime;
                        transfer.fromAPI = false;
                        transfer.save();
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
                // This is reached only after one of the three save() calls.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    callback.invoke(true, "void");
                } else {
                    callback.invoke(false, "invalid");
                }
            }
        };
        executeRecordTask.execute();
    }

    /**
     * This deletes one history row by id. The category and type pick the table, following the same
     * table choice that record() makes.
     */
    private void del(DelHistoryItem delHistoryItem, Callback callback) {
        AsyncTask<Void, Void, Boolean> executeDelTask = new AsyncTask<Void, Void, Boolean>() {

            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // A positive recordId is required. Zero, a negative value or null means there is
                // nothing to delete, so the reply is "invalid".
                if (delHistoryItem == null || delHistoryItem.recordId == null || delHistoryItem.recordId <= 0) {
                    return false;
                }
                String accountCategory = delHistoryItem.accountCategory;
                String recordType = delHistoryItem.recordType;
                if ("exchange".equalsIgnoreCase(accountCategory)) {
                    if ("buy".equalsIgnoreCase(recordType) || "sell".equalsIgnoreCase(recordType)) {
                        // A delete that matches no row still finishes normally and ends in a true
                        // result.
                        SQLite.delete().from(ExchangeTransaction.class).where(ExchangeTransaction_Table.id.is(delHistoryItem.recordId)).execute();
                    } else if ("deposit".equalsIgnoreCase(recordType) || "withdraw".equalsIgnoreCase(recordType)) {
                        SQLite.delete().from(ExchangeTransfer.class).where(ExchangeTransfer_Table.id.is(delHistoryItem.recordId)).execute();
                    } else {
                        return false;
                    }
                } else if ("wallet".equalsIgnoreCase(accountCategory)) {
                    if ("deposit".equalsIgnoreCase(recordType) || "withdraw".equalsIgnoreCase(recordType)) {
                        SQLite.delete().from(WalletTransfer.class).where(WalletTransfer_Table.id.is(delHistoryItem.recordId)).execute();
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    callback.invoke(true, "void");
                } else {
                    callback.invoke(false, "invalid");
                }
            }
        };
        executeDelTask.execute();
    }

    /**
     * The account must be present; coinAssets is passed to storeBalances as is, even when it is
     * null.
     */
    private void feedBalances(AccountAsset accountAsset, Callback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                if (accountAsset != null && accountAsset.account != null) {
                    PortfolioUtils.storeBalances(accountAsset.account, accountAsset.coinAssets);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    callback.invoke(true, "void");
                } else {
                    callback.invoke(false, "invalid");
                }
            }
        }.execute();
    }

    /**
     * The background step returns one of three kinds of value: -1 for a null list, 0 for an empty
     * list, and otherwise whatever storeHistoryItems returns.
     */
    private void feedHistoryItems(List<HistoryItem> historyItems, Callback callback) {
        new AsyncTask<Void, Void, Integer>() {

            protected void onPreExecute() {
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                if (historyItems != null) {
                    if (historyItems.size() > 0) {
                        return PortfolioUtils.storeHistoryItems(historyItems, true);
                    } else {
                        return 0;
                    }
                } else {
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Any negative value, whether the -1 for a null list or one returned by
                // storeHistoryItems, answers "invalid". Otherwise the flag in FeedHistoryItems is
                // result > 0. For example, an empty list gives 0, so the flag is false and the
                // call still succeeds.
                if (result < 0) {
                    callback.invoke(false, "invalid");
                } else {
                    FeedHistoryItems fei = new FeedHistoryItems(result > 0);
                    String feedJSON = JSONParser.toPortfolioPayloadJSON(fei, FeedHistoryItems.class);
                    callback.invoke(true, feedJSON);
                }
            }
        }.execute();
    }

    /**
     * This binds a new exchange or wallet account through PortfolioResource and builds the Account
     * that call() returns as JSON. It returns null for a null payload, an unknown category, a
     * missing wallet address, or a bind that gives back null.
     */
    private Account bindAccount(BindAccount bindAccount) {
        Account account = null;
        if (bindAccount != null) {
            String accountCategory = bindAccount.accountCategory;
            if ("exchange".equalsIgnoreCase(accountCategory)) {
                Exchange exchange = PortfolioResource.getInstance().bindExchangeAccount(bindAccount.accountType, bindAccount.alias, bindAccount.credential);
                if (exchange != null) {
                    account = new Account();
                    account.accountCategory = bindAccount.accountCategory;
                    account.accountId = exchange.id;
                    account.accountType = bindAccount.accountType;
                    account.alias = bindAccount.alias;
                }
            } else if ("wallet".equalsIgnoreCase(accountCategory)) {
                // The wallet address comes from the "address" key of the credential map. A missing
                // map or key, or an empty value, stops the bind before PortfolioResource is
                // called.
                String address = "";
                if (bindAccount.credential != null) {
                    address = bindAccount.credential.get("address");
                }
                if (!TextUtils.isEmpty(address)) {
                    Wallet wallet = PortfolioResource.getInstance().bindWalletAccount(bindAccount.accountType, bindAccount.alias, address);
                    if (wallet != null) {
                        account = new Account();
                        account.accountCategory = bindAccount.accountCategory;
                        account.accountId = wallet.id;
                        account.accountType = bindAccount.accountType;
                        account.alias = bindAccount.alias;
                        account.walletAddress = address;
                    }
                }
            }
        }
        return account;
    }

    /**
     * The new alias is saved on the stored row first. For an exchange, the result then comes from
     * PortfolioResource.updateExchangeAccount, so the alias stays saved even when that call
     * returns false. For a wallet, the result is true once the row is saved. An unknown category
     * or a missing row returns false.
     */
    private boolean updateAccount(UpdateAccount updateAccount) {
        if (updateAccount != null) {
            String accountCategory = updateAccount.accountCategory;
            if ("exchange".equalsIgnoreCase(accountCategory)) {
                Exchange exchange = PortfolioUtils.queryExchangeById(updateAccount.accountId);
                if (exchange == null) {
                    return false;
                }
                exchange.alias = updateAccount.alias;
                exchange.save();
                return PortfolioResource.getInstance().updateExchangeAccount(updateAccount);
            } else if ("wallet".equalsIgnoreCase(accountCategory)) {
                Wallet wallet = PortfolioUtils.queryWalletById(updateAccount.accountId);
                if (wallet == null) {
                    return false;
                }
                wallet.alias = updateAccount.alias;
                wallet.save();
                PortfolioResource.getInstance().updateWalletAccount();
                return true;
            }
        }
        return false;
    }

    /**
     * The account's data is cleared in the writable "AssetDB" database. The in-memory follow-up
     * runs only when clearing reports success: unbindExchangeAccount for an exchange,
     * updateWalletAccount for a wallet. A missing row or an unknown category leaves cleared false.
     */
    private boolean unbindAccount(UnbindAccount unbindAccount) {
        boolean cleared = false;
        if (unbindAccount != null) {
            String accountCategory = unbindAccount.accountCategory;
            if ("exchange".equalsIgnoreCase(accountCategory)) {
                Exchange exchange = PortfolioUtils.queryExchangeById(unbindAccount.accountId);
                if (exchange != null) {
                    cleared = PortfolioUtils.clearExchangeData(exchange, FlowManager.getWritableDatabase("AssetDB"));
                    if (cleared) {
                        PortfolioResource.getInstance().unbindExchangeAccount(exchange);
                    }
                }
            } else if ("wallet".equalsIgnoreCase(accountCategory)) {
                Wallet wallet = PortfolioUtils.queryWalletById(unbindAccount.accountId);
                if (wallet != null) {
                    cleared = PortfolioUtils.clearWalletData(wallet, FlowManager.getWritableDatabase("AssetDB"));
                }
                if (cleared) {
                    PortfolioResource.getInstance().updateWalletAccount();
                }
            }
        }
        return cleared;
    }
}
