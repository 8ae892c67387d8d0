package com.cytenix.chatoa.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Paths of files picked through the system's pickers.
 */
public class FileUtils {

    /**
     * The local path of a file:// Uri, or the path a content provider reports for its content:// Uri; null when
     * there is none (the caller then uses the Uri itself).
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    return index < 0 ? null : cursor.getString(index);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
