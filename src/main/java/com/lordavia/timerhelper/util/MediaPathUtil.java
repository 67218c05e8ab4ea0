package com.lordavia.timerhelper.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaPathUtil {

    /** The file path of the default alarm sound, or null when there is none. */
    public static String getDefaultRingtonePath(Context context) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        return uri == null ? null : getDataPathFromUri(context, uri);
    }

    /** A file uri's path, or a content uri's data column; null when the lookup finds none. */
    public static String getDataPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
    }

    public static String getTitleFromUri(Context context, Uri uri) {
        return queryColumn(context, uri, MediaStore.MediaColumns.TITLE);
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
