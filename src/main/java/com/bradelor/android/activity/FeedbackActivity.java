/*
 * Collects a feedback message and hands it to an email app, with device details, a system log and
 * an optional picture attached as files. onCreate builds a Send button into the action bar, reads
 * the version strings, captures device info and the log once, starts a timed request whose
 * duration becomes mLatency, and creates a feedback folder under Downloads. The subject comes from
 * a list dialog; the picture flows from a permission check to a chooser to onActivityResult, then
 * saveScreenshot copies it into the folder and sets mPictureUri. sendEmail writes the text
 * attachments, and sendOrShare picks a target; onDestroy deletes the three files.
 */
package com.bradelor.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.react.utils.RNUserSource;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.bradelor.android.widget.SelectorAdapter;
import com.webianks.easy_feedback.components.DeviceInfo;
import com.webianks.easy_feedback.components.SystemLog;
import com.webianks.easy_feedback.components.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    /**
     * Request codes are matched in onRequestPermissionsResult and onActivityResult to tell this
     * screen's results apart.
     */
    private final int REQUEST_PERMISSIONS = 123;
    private final int PICK_IMAGE_REQUEST = 125;

    /**
     * Round-trip time, in seconds, of the price request started in calcLatency; it stays 0 unless
     * a response arrives that parses as JSON.
     */
    private double mLatency;
    /**
     * The coinview/feedback folder that holds every attachment file; it is rebuilt on demand when
     * missing.
     */
    private File mFeedbackDir;
    /**
     * FileProvider URI of the copied picture; cleared before each pick and set only when
     * saveScreenshot finishes copying.
     */
    private Uri mPictureUri;

    private TextView mSubject;
    private EditText mBody;
    /**
     * Short device, app and RN version summary that sendEmail appends to the message body.
     */
    private String mSuggestionInfo;

    private String mEmail;
    private String mDeviceInfo;
    private String mSystemLog;


    /**
     * True on API 29 and above; it selects the app-specific Downloads folder and the
     * decode-and-re-encode path in saveScreenshot.
     */
    private boolean mTargetQ = false;

    @Override
    protected String getScreenName() {
        return "feedback";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUIBarUtils.hideActionBar(this);

        initActionBar();
        initForm();
    }

    private void initActionBar() {
        View actionbarLayout = findViewById(R.id.actionbar_edit);
        // Layouts without this action bar get no Send button and no title.
        if (actionbarLayout == null) return;

        int color = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_text_cyan);

        // The Send button is built in code and inserted as the second child of the title layout.
        TextView saveButton = new TextView(getBaseContext());
        saveButton.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout titleLayout = actionbarLayout.findViewById(R.id.actionbar_title);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // setPadding takes raw pixels, so this is 8 px at any density.
        int padding = 8;
        saveButton.setPadding(padding, 0, padding, 0);
        layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.action_title_margin);

        titleLayout.addView(saveButton, 1, layoutParams);
        saveButton.setTextColor(color);
        saveButton.setText(R.string.coinjinja_action_send);
        saveButton.setTypeface(Typeface.DEFAULT_BOLD);

        saveButton.setOnClickListener(view -> {
            sendEmail();
        });

        int toolbarColor = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level2);
        TextView titleTextView = actionbarLayout.findViewById(R.id.title);
        titleTextView.setText(getString(R.string.coinjinja_my_setting_feedback));
        titleTextView.setTextColor(color);

        actionbarLayout.setBackgroundColor(toolbarColor);
    }

    private void initForm() {
        // Must be set before calcFeedbackDir runs below, because it decides which Downloads folder
        // is used.
        mTargetQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        mSubject = findViewById(R.id.feedback_subject);
        mBody = findViewById(R.id.feedback_body);

        String rnVersion = ReactNativeSource.getInstance().getLoadedRNVersion();

        String appVersion = "";
        // Any failure here leaves the version label with its layout text.
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            long lversionCode = PackageInfoCompat.getLongVersionCode(info);

            // For example, versionName "3.1.0", version code 310 and RN version "5" give
            // "3.1.0(310)/5".
            appVersion = String.format("%s(%d)/%s", info.versionName, lversionCode, rnVersion);

            TextView appVersionTextView = findViewById(R.id.app_version);
            appVersionTextView.setText(appVersion);
        } catch (Exception e) {
            //do nothing
        }

        mEmail = "feedback@mail.example";
        // Device info and the log are captured once, when the screen opens, so the log reflects
        // that moment and not the moment Send is pressed.
        mDeviceInfo = getAllDeviceInfo(this, true);
        mSystemLog = SystemLog.extractLogToString();

        // If a lookup throws, mSuggestionInfo keeps only the lines added before the exception.
        try {
            mSuggestionInfo = " Device: " + DeviceInfo.getDeviceInfo(this, DeviceInfo.Device.DEVICE_SYSTEM_VERSION)
                + "\n App Version: " + DeviceInfo.getAppVersion(this);

            mSuggestionInfo += "\n RN Version: " + rnVersion;

            String extraInfo = RNUserSource.getInstance().extraInfo();
            mSuggestionInfo += "\n\n Extra Info: " + extraInfo;
        } catch(Exception e) {

        }

        mSubject.setOnClickListener(view -> selectSubject());

        findViewById(R.id.picture_layout).setOnClickListener(view ->
                selectImage()
        );

        // Latency measurement starts right away so it has a chance to finish before the user
        // presses Send.
        calcLatency();
        calcFeedbackDir();
    }

    private void calcLatency() {
        mLatency = 0;

        // The start time is taken before the request is built, so the measured time includes
        // building and signing as well as the network.
        final long startTime = System.currentTimeMillis();

        try {
            JSONObject postData = new JSONObject();
            JSONArray codesArray = new JSONArray();
            codesArray.put("BTC_USDT_BNCE");
            postData.put("product_codes", codesArray);
            APIClient.postSignatureRequest("/api/coin-prices", null,
                    postData.toString(),
                    "application/json",
                    new APIClientResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            try {
                                // only a valid JSON response counts toward the latency
                                new JSONObject(content);
                                // Milliseconds are converted to seconds, for example 340 ms
                                // becomes 0.34.
                                mLatency = (System.currentTimeMillis() - startTime) / 1000.0;

                            } catch (JSONException e) {
                                //do nothing
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strResult) {
                            // A failed request leaves mLatency at 0, which is then reported as is.
                            super.onFailure(t, strResult);
                        }
                    }
            );
        } catch (UnsupportedEncodingException | JSONException e) {
            // do nothing
        }

    }

    private void calcFeedbackDir() {
        // API 29+ uses the app's own external Downloads folder; older versions use the shared
        // public Downloads folder.
        File dir = mTargetQ ? getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File newDir = new File(dir,"coinview");
        if (!newDir.exists()) {
            // mkdir creates one level only, so coinview is made before feedback inside it.
            newDir.mkdir();
        }
        mFeedbackDir = new File(newDir, "feedback");
        if(!mFeedbackDir.exists()){
            mFeedbackDir.mkdir();
        }
    }

    private void selectSubject() {
        List<String> subjects;
        // The chat subject is offered only when chat is supported; "other" stays last in both
        // lists.
        if (APIClient.isChatSupported()) {
            subjects = Arrays.asList(
                    getString(R.string.coinjinja_feedback_subject_watchlist),
                    getString(R.string.coinjinja_feedback_subject_exchange),
                    getString(R.string.coinjinja_feedback_subject_portfolio),
                    getString(R.string.coinjinja_feedback_subject_wallet),
                    getString(R.string.coinjinja_feedback_subject_chat),
                    getString(R.string.coinjinja_feedback_subject_other)
            );
        } else {
            subjects = Arrays.asList(
                    getString(R.string.coinjinja_feedback_subject_watchlist),
                    getString(R.string.coinjinja_feedback_subject_exchange),
                    getString(R.string.coinjinja_feedback_subject_portfolio),
                    getString(R.string.coinjinja_feedback_subject_wallet),
                    getString(R.string.coinjinja_feedback_subject_other)
            );
        }

        String[] subjectTextArray = subjects.toArray(new String[0]);

        int textColor = CoinResource.getInstance().getColorTextPrimary();

        // 16 scaled pixels converted to pixels, for example 32 px at a scaledDensity of 2.0.
        int marginSize = Math.round(16f * getResources().getDisplayMetrics().scaledDensity);
        Context context = getBaseContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView title = new TextView(this);
        title.setText(R.string.coinjinja_feedback_label_subject);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setPadding(marginSize, marginSize, marginSize,0);
        title.setTextColor(textColor);
        ResourcesUtils.setTextAppearance(title, context, R.style.roboto_medium_textview);

        builder.setCustomTitle(title);

        SelectorAdapter adapter = new SelectorAdapter(context, R.layout.item_selector_row);
        adapter.addAll(subjectTextArray);

        // No dialog listener is set; row clicks are handled by the list view listener below so the
        // dialog can be dismissed there.
        builder.setAdapter(adapter, null /* OnClickListener */);

        final AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();

        // indexOf is -1 when the current text matches no subject, such as the initial placeholder,
        // so no row is marked as selected.
        int indexOf = subjects.indexOf(mSubject.getText().toString());


        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // Picking the row that is already selected leaves the text unchanged.
            if (position != indexOf) {
                mSubject.setText(subjects.get(position));
            }
            dialog.dismiss();
        });
        listView.setDivider(ContextCompat.getDrawable(this, R.drawable.alert_setup_divider));
        adapter.setSelectedIndex(indexOf);

        dialog.show();
        DialogUtils.updateDialogBgColor(dialog, R.attr.coin_jinja_bg_float);
        // Scrolls the list so the current subject is visible.
        listView.setSelection(indexOf);
    }

    private boolean hasPermission(final String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void selectImage() {
        // Below API 23 storage permission is granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            selectPicture();
        } else if (hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            selectPicture();
        } else {
            // The answer arrives in onRequestPermissionsResult, which opens the picker or shows
            // the settings dialog.
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        }
    }

    private void selectPicture() {
        // Cleared first, so a cancelled or failed pick leaves no earlier picture attached.
        mPictureUri = null;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen image comes back in onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture_title)), PICK_IMAGE_REQUEST);
    }

    private void sendEmail() {
        String body = mBody.getText().toString();
        // For example, the app name and the subject "Wallet" give "AppName: Wallet".
        String subject = getString(R.string.app_name) + ": " + mSubject.getText();

        // With no typed text the body is just the summary; otherwise the summary follows the text
        // after a blank line.
        if (TextUtils.isEmpty(body)) {
            body = mSuggestionInfo;
        } else {
            body += "\n\n" + mSuggestionInfo;
        }

        // ACTION_SEND_MULTIPLE lets device info, log and picture all go as attachments in one
        // message.
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        ArrayList<Parcelable> attachments = new ArrayList<>();

        try {
            // Attachments are added in a fixed order: device info with latency, then the system
            // log, then the picture; a null URI is simply skipped.
            Uri uri = createFileFromString(appendLatencyInfo(mDeviceInfo), "device_inf.txt");
            if (uri != null) {
                attachments.add(uri);
            }

            uri = createFileFromString(mSystemLog, "device_log.txt");
            if (uri != null) {
                attachments.add(uri);
            }

            if (mPictureUri != null) {
                attachments.add(mPictureUri);
            }

            if (attachments.size() > 0) {
                // The read grant lets the receiving app open the FileProvider URIs; flags are set
                // only when there is something to attach.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            }
        } catch (Exception e) {
            // An exception drops the remaining attachments, but the message is still sent below.
            errorLog(e);
        }

        sendOrShare(intent, getString(R.string.send_feedback_two));
    }

    private void sendOrShare(Intent intent, String title) {
        try {
            PackageManager packageManager = getPackageManager();
            // Checks whether any app handles mailto links for the feedback address; if one does,
            // the chooser is limited to email apps.
            List<ResolveInfo> list = packageManager.queryIntentActivities(
                    new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mEmail, null)),
                    0
            );


            if (list.size() > 0) {
                startActivity(Utils.createEmailOnlyChooserIntent(this, intent, title));
            } else {
                // Otherwise any app that accepts the multi-file intent is offered.
                list = packageManager.queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    startActivity(Intent.createChooser(intent, title));
                } else {
                    // Last resort: a plain text share with the device details written into the
                    // body, because no attachments are sent; the summary is replaced by the full
                    // device info.
                    String body = mBody.getText().toString();
                    body += "\n\n" + appendLatencyInfo(mDeviceInfo) + "\n\n Extra Info: " + RNUserSource.getInstance().extraInfo();

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
            }
        } catch (Exception e) {
            // Failures are logged only; the user gets no message.
            errorLog(e);
        }

    }

    private String appendLatencyInfo(String deviceInfo) {
        // For example, a latency of 0.34 adds "\n Alternative server: false\n Latency: 0.34"; an
        // unmeasured latency shows 0.0.
        deviceInfo += "\n Alternative server: false" +
                "\n Latency: " + mLatency;

        return deviceInfo;
    }

    private Uri createFileFromString(String content, String filename) {
        // The folder is rebuilt if it is missing, and null is returned if it still cannot be
        // created, so the caller skips that attachment.
        if(mFeedbackDir == null || !mFeedbackDir.exists()) {
            calcFeedbackDir();
        }

        if(mFeedbackDir == null || !mFeedbackDir.exists()) return null;

        // Create internal app file path
        File internalFile = new File(getFilesDir(), filename);

        // Write string to BufferedWriter
        BufferedWriter bufferedWriter = null;
        try {
            // false truncates any earlier file with the same name.
            bufferedWriter = new BufferedWriter(new FileWriter(internalFile, false));
            bufferedWriter.write(content);
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure returns null so the attachment is left out.
            return null;
        } finally {
            if (bufferedWriter != null) {
                try {
                    // This second close only matters when write threw before the close in the try
                    // block.
                    bufferedWriter.close();
                } catch (IOException ignore) {}
            }
        }

        Uri data = null;
        try {
            File externalFile = new File(mFeedbackDir, filename);
            copy(internalFile, externalFile);
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws and null is returned.
            data = FileProvider.getUriForFile(this, "com.bradelor.android.fileProvider", externalFile);

        } catch (Exception e) {
            LogUtils.warn("", e.getLocalizedMessage(), e);
        }

        return data;
    }

    /**
     * Copies the whole file in one channel transfer starting at position 0; both streams are
     * closed again in finally with errors ignored.
     */
    private void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(dst);
        } catch (IOException e) {
            // If the output cannot be opened, the already-open input is closed before the
            // exception is rethrown.
            inStream.close();
            throw e;
        }
        try {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inStream.close();
            outStream.close();
        } finally {
            try {
                inStream.close();
                outStream.close();
            } catch (Exception ignore) {}
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The closing animation is set right after finish so it replaces the default transition.
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // An empty array, from an interrupted request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPicture();
            } else {
                showPermissionDialog();
            }
        } else {
            // Request codes from other screens are passed on unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void saveScreenshot(final Context context, final Uri imageUri) {
        // A single fixed name, so each new pick replaces the previous screenshot.
        File screenshot = new File(mFeedbackDir, "screenshot.jpg");

        // API 29+ decodes the picture through the content resolver and re-encodes it as JPEG at
        // quality 95, so any decodable format ends up as screenshot.jpg.
        if (mTargetQ) {
            try {
                Bitmap selectedBitmap;
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                selectedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();
                if (selectedBitmap == null) {
                    // An undecodable picture is treated like an I/O error: it is logged and
                    // mPictureUri stays null.
                    throw new IOException("Can't decode picture");
                }
                FileOutputStream outputStream = new FileOutputStream(screenshot);
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                outputStream.flush();
                outputStream.close();

                mPictureUri = FileProvider.getUriForFile(this, "com.bradelor.android.fileProvider", screenshot);
            } catch (IOException ex) {
                errorLog(ex);
            }
        } else {
            // Before API 29 the URI is resolved to a file path and the file bytes are copied
            // without re-encoding.
            String path = Utils.getPath(context, imageUri);
            if (mFeedbackDir == null || !mFeedbackDir.exists()) {
                calcFeedbackDir();
            }

            if (!TextUtils.isEmpty(path)) {
                try {
                    File target = new File(path);
                    // If the picked file already is screenshot.jpg, the delete-then-copy is
                    // skipped, since deleting it first would destroy the source.
                    if(!screenshot.getPath().equals(path)) {
                        if (screenshot.exists()) {
                            screenshot.delete();
                        }

                        copy(target, screenshot);
                    }

                    mPictureUri = FileProvider.getUriForFile(this, "com.bradelor.android.fileProvider", screenshot);
                } catch (Exception e) {
                    errorLog(e);
                }
            } else {
                // Without a path nothing is copied and no picture is attached.
                LogUtils.warn("", "Can't get file path!!!", null);
            }
        }

        // The preview is decoded at a reduced sample size matched to the ImageView's current width
        // and height.
        if (mPictureUri != null) {
            ImageView imageView = findViewById(R.id.attach_picture);
            Bitmap resizedBitmap = Utils.decodeSampledBitmap(screenshot.getPath(), imageView.getWidth(), imageView.getHeight());
            imageView.setImageBitmap(resizedBitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored here but still reach the superclass.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                saveScreenshot(this, uri);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void errorLog(Exception e) {
        LogUtils.error("Feedback", e.getMessage(), e);
    }

    private void showPermissionDialog() {
        String name = getString(R.string.coinjinja_permission_storage);
        String title = getString(R.string.coinjinja_permission_required_title, name);
        // The storage permission name replaces the {{}} placeholder in the message text.
        String message = getString(R.string.coinjinja_permission_required_message).replace("{{}}", name);

        DialogUtils.showDialog( new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.coinjinja_permission_required_go, (DialogInterface dialogInterface, int which) -> {
                    try {
                        // Opens this app's system settings page so the user can grant the
                        // permission there.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception ignored) {}
                })
                .setNegativeButton(R.string.coinjinja_permission_required_cancel, (dialogInterface, id) -> {

                })
                .setCancelable(false), R.attr.coin_jinja_bg_float);

    }

    private String getAllDeviceInfo(Context context, boolean fromDialog) {
        StringBuilder builder = new StringBuilder();

        // The header line is added only when fromDialog is false; the only call here passes true.
        if (!fromDialog) builder.append("\n\n ==== SYSTEM-INFO ===\n\n");

        builder.append("\n " + "Device: " + DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_SYSTEM_VERSION));
        builder.append("\n " + "SDK Version: " + DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_VERSION));
        builder.append("\n " + "App Version: " + DeviceInfo.getAppVersion(context));
        builder.append("\n " + "Language: " + DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_LANGUAGE));
        builder.append("\n " + "TimeZone: " + DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_TIME_ZONE));
        builder.append("\n " + "Total Memory: " + DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_TOTAL_MEMORY));
        builder.append("\n " + "Free Memory: " + DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_FREE_MEMORY));
        builder.append("\n " + "Device Type: " + DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_TYPE));

        try {
            // A failure in this one lookup omits the Data Type line instead of losing the whole
            // report.
            builder.append("\n " + "Data Type: " + DeviceInfo.getDataType(context));
        } catch (Exception e) {
        }

        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        // Removes the attachment files this screen may have created, before the superclass tears
        // down the activity.
        List<String> fileNames = Arrays.asList("screenshot.jpg", "device_inf.txt", "device_log.txt");
        for (String filename: fileNames) {
            try {
                File file = new File(mFeedbackDir, filename);
                if (file.exists()) {
                    file.delete();
                }

            } catch (Exception e) {
                errorLog(e);
            }
        }

        super.onDestroy();
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_feedback;
    }
}
