package com.calrenor.hexin.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 文件 Uri
 */
public class UriUtils {

    /**
     * 文件的 Uri; intent 不为空时授予目标应用读写权限
     */
    public static Uri getFileUri(File file, Intent intent) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return Uri.fromFile(file);
    }
}
