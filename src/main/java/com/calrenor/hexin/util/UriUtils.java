package com.calrenor.hexin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.calrenor.hexin.middleware.MiddlewareProxy;

import java.io.File;

/**
 * 文件 Uri
 */
public class UriUtils {

    /**
     * 文件的 Uri; intent 不为空时授予目标应用读写权限. From Android 7 on, a file handed to another
     * app by an intent goes as a content Uri of the manifest's FileProvider.
     */
    public static Uri getFileUri(File file, Intent intent) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Context context = MiddlewareProxy.getApplication();
            if (Build.VERSION.SDK_INT >= 24 && context != null) {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }
        }
        return Uri.fromFile(file);
    }
}
