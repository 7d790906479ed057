/*
 * Caches bitmaps in memory behind SoftReferences, so the garbage collector can reclaim them under
 * memory pressure. There is one default map plus per-module maps that are created on demand. A
 * miss is filled by decoding a resource, a local file or a file in the imagecache directory under
 * the app cache dir, or by a download on AsyncExecutor whose completion is reported through the
 * request's Handler. mDownloadingMap records URLs that are being downloaded. The recycle methods
 * call Bitmap.recycle and drop entries, and every read treats a recycled bitmap as a miss.
 */
package com.calrenor.hexin.middleware.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.AsyncExecutor;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 图片缓存管理类
 */
public class BitmapCacheManager {

    /**
     * Module ids are keys into mCacheContainers. Any int works, because getCacheByKey creates a
     * map for an unseen id.
     */
    public static final int MODULE_DEFAULT = 0;
    public static final int MODULE_NEWS = 1;
    public static final int MODULE_LGT = 2;
    public static final int MODULE_MONI = 3;
    //PREFIX_RESID 区别判断是资源图片还是 网络图片
    public static final String PREFIX_RESID = "res_";
    public static final String TAG = "BitmapCacheManager";
    /**
     * Per-module maps are created on first use by getCacheByKey. Puts into a module map, and some
     * reads and clears, are synchronized on that map itself.
     */
    private SparseArray<HashMap<String, SoftReference<Bitmap>>> mCacheContainers = new SparseArray<>();
    /**
     * Default map for the name-based and module-less lookups. Accesses to it are not synchronized.
     */
    private HashMap<String, SoftReference<Bitmap>> mImageCache = new HashMap<>();
    private static BitmapCacheManager instance = null;
    public static final String IMAGECACHE = "imagecache";

    /**
     * Set by the constructor to <cacheDir>/imagecache/ with a trailing separator, so a file name
     * can be appended directly.
     */
    private static String BASE_FILE_PATH;

    /**
     * URLs whose download is in progress; the value is always 0 and is not used. Guarded by
     * synchronizing on the map itself.
     */
    private HashMap<String, Integer> mDownloadingMap = new HashMap<String, Integer>();

    /**
     * isDownloadObjAvaliable requires handler and url to be set. messageWhat becomes the what of
     * the completion message, and saveToCache selects the writes to disk.
     */
    public static class DownloadRequest {
        public boolean saveToCache;
        public String url;
        public Handler handler;
        public int messageWhat;
    }

    private BitmapCacheManager(){
        // Builds the cache path from the current activity. This runs once, inside getInstance.
        BASE_FILE_PATH = MiddlewareProxy.getCurrentActivity().getCacheDir()
                .getAbsoluteFile()
                + File.separator
                + IMAGECACHE
                + File.separator;
    }

    public Bitmap getBitmap(Context context, int resId) {
        return getBitmapByResId(context, resId, mImageCache);
    }

    public Bitmap getBitmap(Context context, int module, int resId) {
        return getBitmapByResId(context, resId, getCacheByKey(module));
    }

    /**
     * Creates and registers an empty map on first use. The SparseArray itself is read and written
     * without a lock.
     */
    public HashMap<String, SoftReference<Bitmap>> getCacheByKey(int module) {
        HashMap<String, SoftReference<Bitmap>> mCache = mCacheContainers
                .get(module);
        if (mCache == null) {
            mCache = new HashMap<String, SoftReference<Bitmap>>();
            mCacheContainers.put(module, mCache);
        }
        return mCache;
    }

    /**
     * Returns null when the map or context is null, or when decoding fails (which is logged). On a
     * miss the decoded resource is cached under "res_" plus the id, e.g. id 42 becomes "res_42".
     */
    private Bitmap getBitmapByResId(Context context, int resId,
                                    HashMap<String, SoftReference<Bitmap>> mCache) {
        Bitmap bitmap = null;
        if (mCache == null || context == null) {
            return bitmap;
        }
        String filekey = PREFIX_RESID + resId;
        SoftReference<Bitmap> srBitmap = mCache.get(filekey);
        bitmap = getBitmapFromSoftReference(srBitmap);

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                srBitmap = new SoftReference<Bitmap>(bitmap);
                mCache.put(filekey, srBitmap);
                // The bitmap is re-read from the new reference, which still holds it because the
                // local variable keeps it strongly reachable.
                bitmap = srBitmap.get();
            } else {
                Logger.e(TAG, "getBitmap(): decodeResource failed, bitmap is null!");
            }
        }
        return bitmap;
    }

    public Bitmap getBitmap(String name) {
        SoftReference<Bitmap> srBitmap = mImageCache.get(name);
        Bitmap bitmap = getBitmapFromSoftReference(srBitmap);
        if (bitmap == null) {
            // name is treated as a file path. A failed decode still stores a reference to null,
            // and later reads treat that as a miss.
            bitmap = BitmapFactory.decodeFile(name);
            srBitmap = new SoftReference<Bitmap>(bitmap);
            mImageCache.put(name, srBitmap);
            bitmap = srBitmap.get();
        }
        return bitmap;
    }

    /**
     * Memory-only lookup that never decodes.
     */
    public Bitmap getBitmapByName(String name) {
        SoftReference<Bitmap> srBitmap = mImageCache.get(name);
        return getBitmapFromSoftReference(srBitmap);
    }

    public void recycleBitmapByName(String name) {
        if (name != null) {
            // The entry is removed even when its bitmap is already gone; a live bitmap is
            // recycled.
            SoftReference<Bitmap> srBitmap = mImageCache.remove(name);
            if (srBitmap != null && srBitmap.get() != null
                    && !srBitmap.get().isRecycled()) {
                srBitmap.get().recycle();
            }
        }
    }


    /**
     * Stores a SoftReference despite the method name, and ignores a null bitmap.
     */
    public void putBitmapToWeakRef(int module, String key, Bitmap bitmap) {
        if (bitmap != null) {
            SoftReference<Bitmap> weakRef = new SoftReference<Bitmap>(
                    bitmap);
            HashMap<String, SoftReference<Bitmap>> cacheParent = getCacheByKey(module);
            cacheParent.put(key, weakRef);
        }
    }

    public void putBitmapToWeakRef(String name, Bitmap bitmap) {
        if (bitmap != null) {
            SoftReference<Bitmap> weakRef = new SoftReference<Bitmap>(
                    bitmap);
            mImageCache.put(name, weakRef);
        }
    }

    /**
     * 优先从内存中取，若还没有则再缓存中拿
     */
    public Bitmap getBitmap(int module, String url) {
        if (url == null) {
            return null;
        }
        // Memory first, then the disk cache.
        Bitmap bitmap = getBitmapFromMemory(module, url);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = getBitmapFromCache(module, url);
        }
        return bitmap;
    }

    /**
     * The file name comes from HexinUtils.createBitmapName(url), but the memory entry is keyed by
     * url itself, so a later getBitmapFromMemory with the same url finds it.
     */
    public Bitmap getBitmapFromCache(int module, String url) {
        if (url == null) {
            return null;
        }
        HashMap<String, SoftReference<Bitmap>> cacheParent = getCacheByKey(module);
        String cacheFilePath = BASE_FILE_PATH + HexinUtils.createBitmapName(url);
        File file = new File(cacheFilePath);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFilePath);
            if (bitmap != null) {
                SoftReference<Bitmap> weakRef = new SoftReference<Bitmap>(bitmap);
                synchronized (cacheParent) {
                    cacheParent.put(url, weakRef);
                }
                return weakRef.get();
            }
        }
        return null;
    }

    public Bitmap getBitmapFromMemory(int module, String url) {
        if (url == null) {
            return null;
        } else {
            HashMap<String, SoftReference<Bitmap>> cacheParent = getCacheByKey(module);
            SoftReference<Bitmap> bitmapRef;
            synchronized (cacheParent) {
                bitmapRef = cacheParent.get(url);
            }
            return getBitmapFromSoftReference(bitmapRef);
        }
    }

    /**
     * key serves both as the memory key and as the file path to decode. When both miss and the
     * request is valid, a download of request.url starts and this call returns null. The result is
     * later stored under key.
     */
    public Bitmap getBitmap(final Context context, final int module,
                            final String key, final DownloadRequest request) {
        if (context == null || key == null || "".equals(key)) {
            return null;
        }
        final HashMap<String, SoftReference<Bitmap>> cacheParent = getCacheByKey(module);
        SoftReference<Bitmap> weakRef;
        synchronized (cacheParent) {
            weakRef = cacheParent.get(key);
        }
        System.out.println("getBitmap key:" + key);
        Bitmap bitmap = getBitmapFromSoftReference(weakRef);

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(key);
            weakRef = new SoftReference<Bitmap>(bitmap);
            synchronized (cacheParent) {
                cacheParent.put(key, weakRef);
            }
            bitmap = weakRef.get();
            System.out.println("getBitmap将缓存图片加入内存:key=" + key);
        }

        if (bitmap == null && isDownloadObjAvaliable(request)) {
            // Marks request.url as in progress, so downLoadImage skips the same URL until this
            // download finishes.
            synchronized (mDownloadingMap) {
                if (mDownloadingMap.get(request.url) == null) {
                    mDownloadingMap.put(request.url, 0);
                }
                // 已经存在相同url对象的异步在加载
                else {
                    Logger.d(TAG, "already have the same url being loading, url=" + request.url);
                }
            }

            Runnable runnable = new Runnable() {
                public void run() {
                    // Runs on an executor thread. The in-progress mark is cleared whether or not
                    // the download succeeded.
                    Bitmap bitmap = HexinUtils.downLoadImage(request.url);
                    // 从异步中清除
                    synchronized (mDownloadingMap) {
                        mDownloadingMap.remove(request.url);
                    }
                    if (bitmap != null) {
                        SoftReference<Bitmap> weakRef = new SoftReference<Bitmap>(bitmap);
                        synchronized (cacheParent) {
                            cacheParent.put(key, weakRef);
                            System.out.println("getBitmap将下载好的图片加入内存:key=" + key);
                        }
                        bitmap = weakRef.get();
                    }

                    if (bitmap != null) {
                        // 通过消息机制告诉view来设置
                        Message msg = new Message();
                        // The message carries the url, not the bitmap, so the receiver has to
                        // fetch the image from the cache by key.
                        msg.what = request.messageWhat;
                        msg.obj = request.url;
                        request.handler.sendMessage(msg);
                        if (request.saveToCache) {
                            // 图片存入缓存
                            HexinUtils.saveImageToCache(bitmap, new File(key));
                        }
                    }
                }
            };
            AsyncExecutor.getExecutor().execute(runnable);
        }
        return bitmap;

    }

    /**
     * 下载图片，下载完成后设置到指定的ImageView
     */
    public void downLoadImage(final int module, final DownloadRequest request, final ImageView imageView) {
        // Nothing happens for an invalid request or for a url that is already being downloaded.
        if (!isDownloadObjAvaliable(request)) {
            return;
        }
        final String url = request.url;
        synchronized (mDownloadingMap) {
            if (mDownloadingMap.get(url) != null) {
                Logger.d(TAG, "already have the same url being loading, url=" + url);
                return;
            } else {
                mDownloadingMap.put(url, 0);
            }
        }

        final Handler requestHandler = request.handler;
        final HashMap<String, SoftReference<Bitmap>> cache = getCacheByKey(module);
        AsyncExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {

                HexinUtils.downLoadImage(url);
                Bitmap bitmap;
                // With saveToCache the overload that takes the IMAGECACHE directory name is used.
                if (request.saveToCache) {
                    bitmap = HexinUtils.downLoadImage(url, IMAGECACHE);
                } else {
                    bitmap = HexinUtils.downLoadImage(url);
                }

                synchronized (mDownloadingMap) {
                    mDownloadingMap.remove(url);
                }

                if (bitmap != null) {
                    SoftReference<Bitmap> weakRef = new SoftReference<Bitmap>(bitmap);
                    synchronized (cache) {
                        cache.put(url, weakRef);
                    }
                    bitmap = weakRef.get();
                }
                // The ImageView is updated on the request handler's thread. The recycled check
                // runs at post time, because the bitmap can be recycled while the post is waiting.
                if (bitmap != null && requestHandler != null && imageView != null) {
                    final Bitmap bitmap2 = bitmap;
                    requestHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (bitmap2 != null && !bitmap2.isRecycled()) {
                                imageView.setImageBitmap(bitmap2);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 回收指定key的bitmap
     */
    public void recycleBitmap(int moudule, String key) {
        // An unseen module gets an empty map, so the removal then finds nothing. The live bitmap
        // of a found key is recycled.
        HashMap<String, SoftReference<Bitmap>> cache = getCacheByKey(moudule);
        if (cache != null) {
            SoftReference<Bitmap> weakRef = cache.remove(key);
            if (weakRef != null) {
                Bitmap bitmap = weakRef.get();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * 回收某个模块内的资源
     */
    public void recycleBitmap(int moudule) {
        // Recycles every live bitmap in the module and clears the map. The map stays registered in
        // mCacheContainers.
        HashMap<String, SoftReference<Bitmap>> cache = getCacheByKey(moudule);
        synchronized (cache) {
            Iterator<String> iter = cache.keySet().iterator();
            try {
                while (iter.hasNext()) {
                    String key = iter.next();
                    System.out.println("key=" + key);
                    SoftReference<Bitmap> srBitmap = cache.get(key);
                    if (srBitmap != null) {
                        Bitmap bitmap = srBitmap.get();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            System.out.println("清除一张图片缓存");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cache.clear();
        }
    }



    /**
     * Same as recycleBitmap(int), but the module map is also unregistered, so the next
     * getCacheByKey creates a new one. Code still holding the old map writes into a map that is no
     * longer reachable from here.
     */
    public void recycleResource(int moudule) {
        HashMap<String, SoftReference<Bitmap>> cache = getCacheByKey(moudule);
        if (cache != null) {
            synchronized (cache) {
                Iterator<String> iter = cache.keySet().iterator();
                try {
                    while (iter.hasNext()) {
                        String key = iter.next();
                        System.out.println("key=" + key);
                        SoftReference<Bitmap> srBitmap = cache.get(key);
                        if (srBitmap != null) {
                            Bitmap bitmap = srBitmap.get();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                System.out.println("清除一张图片缓存recycleResource()");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cache.clear();
            }
            mCacheContainers.remove(moudule);
        }
    }

    /**
     * 获取bitmap
     */
    public Bitmap getBitmap(String name, int reqWidth, int reqHeight) {
        // The entry is keyed by name only. A later call with another size gets the bitmap decoded
        // at the first size.
        SoftReference<Bitmap> srBitmap = mImageCache.get(name);
        Bitmap bitmap = getBitmapFromSoftReference(srBitmap);
        if (bitmap == null) {
            bitmap = getDecodeBitmap(name, reqWidth, reqHeight);
            srBitmap = new SoftReference<Bitmap>(bitmap);
            mImageCache.put(name, srBitmap);
            bitmap = srBitmap.get();
        }
        return bitmap;
    }

    /**
     * 释放视图内图片资源
     */
    public void recycleBitmapByView(View v) {
        // Walks nested ViewGroups and clears the bitmap and background of each child ImageView.
        // Nothing is recycled, and v itself is not cleared when it is an ImageView.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                if (child != null && child instanceof ViewGroup) {
                    recycleBitmapByView(child);
                } else if (child instanceof ImageView) {
                    ImageView iv = (ImageView) child;
                    iv.setImageBitmap(null);
                    iv.setBackgroundResource(0);
                }
            }
        }
    }


    /**
     * Two-pass decode: the first pass reads only the bounds into options, then a sample size is
     * chosen for the requested size, then the second pass decodes the pixels. Returns null on any
     * exception.
     */
    private Bitmap getDecodeBitmap(String path, int reqWidth, int reqHeight) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = HexinUtils.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a missing reference, a reference that has been cleared, or a recycled
     * bitmap.
     */
    private Bitmap getBitmapFromSoftReference(SoftReference<Bitmap> srBitmap) {
        Bitmap bitmap = null;
        if (srBitmap != null) {
            bitmap = srBitmap.get();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * 获取<tt>BitmapCacheManager</tt>实例
     */
    public synchronized static BitmapCacheManager getInstance() {
        // The method is synchronized, so concurrent first calls still run the constructor only
        // once.
        if (instance == null) {
            instance = new BitmapCacheManager();
        }
        return instance;
    }

    /**
     * 获取图片缓存map集合
     *
     * @return 缓存map集合
     */
    public HashMap<String, SoftReference<Bitmap>> getmImageCache() {
        // Returns the live map itself; changes made by the caller affect the cache.
        return mImageCache;
    }

    private boolean isDownloadObjAvaliable(DownloadRequest request) {
        if (request == null) {
            return false;
        }
        return (request.handler != null && request.url != null);
    }
}
