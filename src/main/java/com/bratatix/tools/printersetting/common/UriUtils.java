package com.bratatix.tools.printersetting.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UriUtils {
    private static final String TAG = "UriUtils";

    /**
     * EXTRA_STREAM for ACTION_SEND, the data Uri for the others (ACTION_VIEW, a GET_CONTENT result).
     */
    public static Uri GetIntentDataUri(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            return intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return intent.getData();
    }

    /**
     * The display name of a content: Uri, the last path segment of any other. Null when unknown.
     */
    public static String GetUriName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Throwable ex) {
                Log.e(TAG, ex.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        return uri.getLastPathSegment();
    }

    /**
     * Returns null on any failure.
     */
    public static byte[] ReadFileBytesFromUri(Context context, Uri uri) {
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                return output.toByteArray();
            } finally {
                input.close();
            }
        } catch (Throwable ex) {
            Log.e(TAG, ex.toString());
            return null;
        }
    }
}
