// Stand-in for EasyFeedback's Utils (com.webianks:easy-feedback, not served here): only the members this
// app calls. An e-mail-only chooser, a content URI's file path and a sampled bitmap decode.
package com.webianks.easy_feedback.components;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * A chooser of the apps that handle mailto, each given a copy of source. Falls back to a plain chooser
     * of source when no mail app is there.
     */
    public static Intent createEmailOnlyChooserIntent(Context context, Intent source, CharSequence chooserTitle) {
        List<ResolveInfo> mailApps = context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null)), 0);
        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo info : mailApps) {
            Intent target = new Intent(source);
            target.setPackage(info.activityInfo.packageName);
            intents.add(target);
        }
        Intent chooser = Intent.createChooser(intents.isEmpty() ? source : intents.remove(0), chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[0]));
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return chooser;
    }

    /** The file path behind a file, document or media URI, or null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return dataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        return "content".equalsIgnoreCase(uri.getScheme()) ? dataColumn(context, uri, null, null) : null;
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** The image at path, sampled down by powers of two while it stays at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight
                && reqWidth > 0 && reqHeight > 0) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
