/*
 * Opens, reads, writes and deletes files in four places: the current activity's private files
 * directory, its cache directory, the bundled assets, and an external cache area used for K-line
 * data. Each method takes its context from MiddlewareProxy.getCurrentActivity() and returns null,
 * false or -1 when there is none. Most methods also catch I/O exceptions, print them and return
 * the same failure value. The text helpers are built on the stream helpers: writeTextInDir and
 * readTextInDir use openOutputInDir and openInputInDir, and the cache text pair uses
 * openCacheOutput and openCacheFile. The caller owns any stream returned by an open method and
 * must close it.
 */
package com.calrenor.hexin.util.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the app's private files, assets, cache directory and the
 * K-line cache on external storage.
 */
public class FileStorage {

    /**
     * Tries the private file first, then the asset of the same relative name, so a file written at
     * run time shadows the bundled copy. url must not be null, because stripLeadingSlash
     * dereferences it. The result is null when neither source has the file or no activity is
     * current.
     */
    public static InputStream openInput(String url) {
        Context context = MiddlewareProxy.getCurrentActivity();
        String path = stripLeadingSlash(url);
        InputStream is = null;
        if (context != null) {
            // openFileInput accepts only a bare name and throws IllegalArgumentException for
            // "a/b.txt". That is why the second catch goes straight to the assets, where nested
            // paths are allowed.
            try {
                is = context.openFileInput(path);
            } catch (FileNotFoundException e) {
                // Not among the private files: fall back to the bundled assets.
                is = openAsset(path);
            } catch (IllegalArgumentException e) {
                // Names with a path separator are rejected here; try the assets.
                try {
                    is = context.getAssets().open(path);
                } catch (FileNotFoundException e1) {
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Returns null both for a missing asset and for a missing activity; a FileNotFoundException is
     * swallowed without printing.
     */
    public static InputStream openAsset(String file) {
        InputStream inputStream = null;
        Context context = MiddlewareProxy.getCurrentActivity();
        if (context == null) {
            return null;
        }
        try {
            inputStream = context.getAssets().open(file);
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, which creates the file or truncates an existing one to zero
     * length before writing.
     */
    public static OutputStream openOutput(String filename) {
        String path = stripLeadingSlash(filename);
        Context context = MiddlewareProxy.getCurrentActivity();
        if (context != null) {
            try {
                return context.openFileOutput(path, 0);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null, empty or whitespace-only dir, such as "  ", means the root of the files directory.
     * Otherwise the subdirectory is created on demand and the file inside it is created if absent.
     * Opening FileOutputStream without append truncates any existing contents.
     */
    public static OutputStream openOutputInDir(String dir, String filename) {
        Context context = MiddlewareProxy.getCurrentActivity();
        if (context == null) {
            return null;
        }

        OutputStream os = null;
        try {
            File file = null;
            if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(dir.trim())) {
                file = context.getFilesDir();
            } else {
                file = new File(context.getFilesDir(), dir);
            }
            if (file == null) {
                return null;
            }
            if (file != null && !file.exists()) {
                file.mkdirs();
            }
            File out = new File(file, filename);
            if (!out.exists()) {
                out.createNewFile();
            }
            os = new FileOutputStream(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }

    /**
     * The read-side counterpart of openOutputInDir resolves dir the same way but creates nothing.
     * It returns null as soon as the directory or the file is missing.
     */
    public static InputStream openInputInDir(String dir, String filename) {
        Context context = MiddlewareProxy.getCurrentActivity();
        if (context == null) {
            return null;
        }
        InputStream is = null;
        try {
            File file = null;
            if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(dir.trim())) {
                file = context.getFilesDir();
            } else {
                file = new File(context.getFilesDir(), dir);
            }
            if (file == null) {
                return null;
            }
            if (file != null && !file.exists()) {
                return null;
            }
            File out = new File(file, filename);
            if (!out.exists()) {
                return null;
            }
            is = new FileInputStream(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Only one leading slash is removed: "/a.txt" becomes "a.txt", but "//a.txt" becomes "/a.txt".
     */
    private static String stripLeadingSlash(String filename) {
        String path = filename;
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    public static boolean writeText(String filename, String content) {
        return writeTextInDir("", filename, content);
    }

    /**
     * An empty filename or empty content is rejected with false before anything is opened.
     * Otherwise the result is true whenever no exception is thrown, including when openOutputInDir
     * returned null and nothing was written.
     */
    public static boolean writeTextInDir(String dir, String filename, String content) {
        if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(content)) {
            return false;
        }
        OutputStream os = null;
        try {
            os = openOutputInDir(dir, filename);
            if (os != null) {
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the UTF-8 decoding in readTextInDir.
                byte[] data = content.getBytes();
                os.write(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public static String readText(String filename) {
        return readTextInDir("", filename);

    }

    /**
     * Sizes the buffer from available() and fills it with one read, so a 12-byte file yields a
     * 12-byte buffer decoded as UTF-8. An empty or missing file returns null rather than "". The
     * finally block closes the stream even on the early return.
     */
    public static String readTextInDir(String dir, String filename) {
        InputStream is = null;
        try {
            is = openInputInDir(dir, filename);
            if (is != null) {
                DataInputStream inputstream = null;
                try {
                    inputstream = new DataInputStream(is);
                    int size = inputstream.available();
                    if (size > 0) {
                        byte[] buffer = new byte[size];
                        inputstream.read(buffer);
                        String str = new String(buffer, "utf-8");
                        return str;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * filename is taken relative to the private files directory. The method returns false when
     * there is no activity, when the file does not exist, or when delete fails.
     */
    public static boolean deleteFile(String filename) {
        Context context = MiddlewareProxy.getCurrentActivity();
        if (context == null) {
            return false;
        }
        File dataDir = context.getFilesDir();
        File file;
        try {
            file = new File(dataDir, filename);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Looks only in the app's internal cache directory and returns null before opening when the
     * file is absent.
     */
    public static InputStream openCacheFile(String filename) {
        if (filename == null) {
            return null;
        }
        Context context = MiddlewareProxy.getCurrentActivity();
        if (context == null) {
            return null;
        }

        InputStream inputStream = null;
        if (context != null) {
            File file = null;
            File dir = context.getCacheDir();

            file = new File(dir, filename);
            if (!file.exists()) {
                return null;
            }
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    /**
     * Creates the K-line directory only when external storage passes isExternalCacheAvailable;
     * otherwise it does nothing and the directory may not exist.
     */
    public static void ensureKlineDir() {
        if (isExternalCacheAvailable()) {
            File klineDir = new File(getKlineCacheDir());
            if (!klineDir.exists()) {
                klineDir.mkdirs();
            }
        }
    }

    /**
     * Creates the cache file or truncates it if it exists.
     */
    public static OutputStream openCacheOutput(String filename) {
        if (filename == null) {
            return null;
        }
        Context context = MiddlewareProxy.getCurrentActivity();
        if (context == null) {
            return null;
        }

        if (context != null) {
            File file = null;
            File dir = context.getCacheDir();

            file = new File(dir, filename);
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns -1 for a null prefix and 0 when listFiles gives null, which happens if dir is not a
     * directory or cannot be read. dir itself must not be null. File.listFiles passes this same
     * File object as the filter's first argument, so the identity check holds for every entry, and
     * the count includes subdirectories whose names match.
     */
    public static int countFilesWithPrefix(final String prefix, final File dir) {
        if (prefix == null) {
            return -1;
        }
        File[] children = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir2, String filename) {
                return dir2 == dir && filename.startsWith(prefix);
            }
        });
        return children != null ? children.length : 0;
    }

    /**
     * Conditions are checked left to right and stop at the first failure. The space test requires
     * at least 10 * 1024 * 1024 = 10,485,760 free bytes, so a mounted card with 8 MB free still
     * counts as unavailable.
     */
    public static boolean isExternalCacheAvailable() {
        return HexinUtils.getExternalCacheDir() != null
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && getExternalAvailableBytes() >= 10 * 1024 * 1024;
    }

    /**
     * Returns -1 when there is no external cache directory. Both factors are widened to long
     * before multiplying, because 4096-byte blocks times 1,000,000 free blocks gives
     * 4,096,000,000, which would overflow an int.
     */
    public static long getExternalAvailableBytes() {
        File dir = HexinUtils.getExternalCacheDir();
        if (HexinUtils.getExternalCacheDir() == null) {
            return -1;
        }
        StatFs stat = new StatFs(dir.getPath());
        return ((long) stat.getBlockSize()) * ((long) stat.getAvailableBlocks());
    }

    /**
     * Returns a path ending in "/hexin/kline4/" under the external cache directory, or null when
     * that directory is unavailable. Callers building file paths can append a name directly.
     */
    public static String getKlineCacheDir() {
        return HexinUtils.getExternalCacheDir() != null ? HexinUtils.getExternalCacheDir().getAbsolutePath() + "/hexin/kline4/" : null;
    }

    /**
     * Unlike writeTextInDir, empty content is accepted here and produces a zero-length cache file;
     * only null content is rejected. As there, true means no exception was thrown, even if no
     * stream was opened.
     */
    public static boolean writeCacheText(String filename, String content) {
        if (TextUtils.isEmpty(filename) || content == null) {
            return false;
        }
        OutputStream os = null;
        Activity context = MiddlewareProxy.getCurrentActivity();
        if (context == null) {
            return false;
        }
        try {
            os = openCacheOutput(filename);
            if (os != null) {
                byte[] data = content.getBytes();
                os.write(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Uses the same available()-sized single read and UTF-8 decoding as readTextInDir, but against
     * the cache directory. A null filename, a missing file or an empty file gives null.
     */
    public static String readCacheText(String filename) {
        InputStream is = null;
        try {
            is = openCacheFile(filename);
            if (is != null) {
                DataInputStream inputstream = null;
                try {
                    inputstream = new DataInputStream(is);
                    int size = inputstream.available();
                    if (size > 0) {
                        byte[] buffer = new byte[size];
                        inputstream.read(buffer);
                        String str = new String(buffer, "utf-8");
                        return str;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
