/*
 * Turns the Uri in an image-pick result Intent into a path string and passes it to one callback
 * held by a shared instance. resolvePath reads the path from a content query's _data column, from
 * the last path segment for one particular content authority, or from a file Uri's path. It
 * returns an empty string for null input, other schemes or any exception. setCallback must come
 * before resolveAndNotify or cancel, or those calls do nothing.
 */
package com.calrenor.hexin.android.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * 图片路径解析工具类
 */

public class ImagePathResolver {
    private static ImagePathResolver instance;

    private ImagePathResolver() {
    }

    /**
     * Created on first call; later calls return the same object, so a callback set in one place is
     * seen by every caller.
     */
    public static ImagePathResolver getInstance() {
        if (instance == null) {
            instance = new ImagePathResolver();
        }
        return instance;
    }

    private PathCallback callback;

    public void setCallback(PathCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback gets the original Intent with the path, which may be empty or null.
     */
    public void resolveAndNotify(Intent data, Activity activity) {
        if (callback != null) {
            String path = resolvePath(data, activity);
            callback.onPathResolved(path, data);
        }
    }

    public static String resolvePath(Intent data, Activity activity) {
        if (data == null || activity == null) {
            return "";
        }
        Uri uri = data.getData();
        if (uri == null) {
            return "";
        }
        String path = "";
        Cursor cursor = null;
        try {
            // Both scheme checks ignore case; any other scheme leaves the path empty.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                //Google Photos content: use the last path segment
                if (isGooglePhotosUri(uri)) {
                    //The path is the id
                    path =  uri.getLastPathSegment();

                }else {
                    String[] filePathColumn = {"_data"};
                    cursor = activity.getContentResolver()
                            .query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow(
                                filePathColumn[0]);
                        // If the query returns no rows and getString throws, the catch returns an
                        // empty string.
                        cursor.moveToFirst();
                        path = cursor.getString(columnIndex);
                    }
                }

            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * The callback stays registered after cancel.
     */
    public void cancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public interface PathCallback {
        void onPathResolved(String path, Intent data);

        void onCancel();
    }
}
