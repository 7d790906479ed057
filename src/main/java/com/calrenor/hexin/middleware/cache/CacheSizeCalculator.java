package com.calrenor.hexin.middleware.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.jump.AppResources;
import com.calrenor.hexin.util.storage.FileStorage;

import java.io.File;

/**
 * Counts cached files by name prefix once, at construction.
 */
public class CacheSizeCalculator {

    private Handler handler = new Handler(Looper.getMainLooper());

    private int fenshiCacheSize;
    private int klineCacheSize;
    private int tableCacheSize;

    public CacheSizeCalculator(AppResources appResources) {
        Context context = MiddlewareProxy.getCurrentActivity();
        // Math.max keeps the count at 0 or more, e.g. a count of -1 becomes 0.
        fenshiCacheSize = Math.max(FileStorage.countFilesWithPrefix("FENSHI_", context.getCacheDir()), 0);
        // The K-line and table counts stay 0 unless the asset cache is available. The K-line
        // directory is created after counting when it is missing.
        if(FileStorage.isExternalCacheAvailable()) {
            klineCacheSize = Math.max(FileStorage.countFilesWithPrefix("KLINE_", new File(FileStorage.getKlineCacheDir())), 0);
            tableCacheSize = Math.max(FileStorage.countFilesWithPrefix("TABLE_", context.getCacheDir()), 0);
            FileStorage.ensureKlineDir();
        }
    }
}
