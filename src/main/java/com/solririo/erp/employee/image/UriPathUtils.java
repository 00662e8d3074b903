/*
 * Resolves an image Uri to a file-system path by reading the MediaStore DATA column. getFilePath
 * looks up document Uris by their image id in external image storage and queries other Uris
 * directly. When that direct query gives no cursor, it falls back to getContentPath, which also
 * accepts file and scheme-less Uris.
 */
package com.solririo.erp.employee.image;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Silences lint's API-level check for the DocumentsContract calls below.
 */
@SuppressLint("NewApi")
public class UriPathUtils {


    /**
     * Returns an empty string when a query finds no row, and may return null from the fallback.
     */
    public static String getFilePath(Context context, Uri uri ) {

        String picturePath="";

        if (DocumentsContract.isDocumentUri(context, uri)){
            String wholeId = DocumentsContract.getDocumentId(uri);
            // The document id is split on colons and the second piece is used as the MediaStore
            // _ID, so image:42 gives 42; an id with no colon throws
            // ArrayIndexOutOfBoundsException.
            String id = wholeId.split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{ id }, null);
            assert cursor != null;
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        else {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                // Unlike the document branch, this throws IllegalArgumentException when the
                // provider has no DATA column.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    picturePath = cursor.getString(column_index);
                }
                cursor.close();
            }else{
                picturePath =  getContentPath(context,uri);
            }
        }
        return picturePath;
    }

    /**
     * A null Uri or a scheme other than file or content gives null; a Uri with no scheme or a file
     * scheme returns its path unchanged.
     */
    private static String getContentPath(Context context, Uri uri) {
        String res = null;
        if(uri != null){
            String scheme = uri.getScheme();

            if (scheme == null) res = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                res = uri.getPath();

            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                if (cursor != null) {

                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        // getColumnIndex returns -1 for an absent column, which leaves res null.
                        if (index > -1) {
                            res = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return res;
    }
}
