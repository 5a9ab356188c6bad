/*
 * Turns a uri from the system picker into a file path by asking the matching content provider for
 * its _data column, with a separate branch for each document provider. getPath also records the
 * media id it looked up in a static field, which callers read through getSelectionId. That field
 * is reset on every call, so getSelectionId must be read after the getPath it belongs to and
 * before any other call.
 */
package com.zenbefen.android.factory.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path of a picture, audio or video that the system picker returned (API 19+ document,
 * content or file uris).
 */
public class ImagePathUtil {

    /** The media id of the document that the last getPath call resolved, "" when there was none. */
    private static String selectionId = "";

    public static String getSelectionId() {
        return selectionId;
    }

    public static String getPath(Context context, Uri uri) {
        // Reset first, so a uri resolved without a media id never reports the id from an earlier
        // call.
        selectionId = "";
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form type:rest, such as "image:42" or "primary:DCIM/a.jpg".
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The volume prefix before the colon is dropped, and the rest is appended to the
                // external storage root.
                return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                Uri contentUri;
                try {
                    // Download ids must be plain numbers; any other form returns null here.
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                } catch (NumberFormatException e) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // Any type other than image or video is looked up in the audio table.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                selectionId = split[1];
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested, and the cursor is closed in finally even when
            // the query or the read throws.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no _data column, and that
                // exception reaches the caller.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
