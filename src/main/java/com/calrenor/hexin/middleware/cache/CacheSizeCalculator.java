package com.calrenor.hexin.middleware.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.jump.AppResources;
import com.calrenor.hexin.util.storage.AssetLoader;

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
        fenshiCacheSize = Math.max(AssetLoader.countCacheFiles("FENSHI_", context.getCacheDir()), 0);
        // The K-line and table counts stay 0 unless the asset cache is available. The cache state
        // is reset after counting.
        if(AssetLoader.isCacheAvailable()) {
            klineCacheSize = Math.max(AssetLoader.countCacheFiles("KLINE_", new File(AssetLoader.getCachePath())), 0);
            tableCacheSize = Math.max(AssetLoader.countCacheFiles("TABLE_", context.getCacheDir()), 0);
            AssetLoader.resetCacheState();
        }
    }
}
