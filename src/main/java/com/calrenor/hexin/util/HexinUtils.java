/*
 * Static helpers used across the app: screen and bar metrics, string checks and number formatting,
 * blocking HTTP and file reads and writes, image download and caching, RSA encryption with a
 * stored public key, hex output, package and activity queries, and theme colour mapping. Many
 * helpers take their Activity or Hexin from MiddlewareProxy and fall back to system resources or a
 * neutral value (0, null or "") when none is available. The network and file readers share
 * readAll, which drains and closes the stream it is given.
 */
package com.calrenor.hexin.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calrenor.hexin.android.component.checkcode.RsaKeyManager;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.Hexin;
import com.calrenor.hexin.plat.android.R;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * 通用工具方法
 */
public class HexinUtils {

    /**
     * ICE_CREAM_SANDWICH is API level 14, so this is true on that level and above.
     */
    public static boolean isSdkUserForIceCream() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * RsaKeyManager 保存的公钥 (liejin_public_rsa_key_file.txt), 没有时为空串
     */
    public static String getRSAPublicKey() {
        return RsaKeyManager.getInstance().getPublicKey();
    }

    public static String getRSAVer() {
        return RsaKeyManager.getInstance().getRsaVersion();
    }

    /**
     * 系统状态栏高度 (px)
     */
    public static int getStatusBarHeight(Context context) {
        // With no context the system resources are used; they still hold the framework's
        // status_bar_height dimen.
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and the height is then 0.
        if (resId > 0) {
            return res.getDimensionPixelSize(resId);
        }
        return 0;
    }

    public static int getStatusBarHeight() {
        // The current activity may be null, in which case the overload above falls back to system
        // resources.
        return getStatusBarHeight(MiddlewareProxy.getCurrentActivity());
    }

    /**
     * 当前用户是否会员; 宿主不提供会员信息, 独立运行时总是普通用户
     */
    public static boolean isUserVIP() {
        return false;
    }

    /**
     * Falls back to the system display metrics when no activity is current.
     */
    private static DisplayMetrics getDisplayMetrics() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        return activity != null ? activity.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static int getWindowWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * 交易页面内容区高度 (px): 窗口高度减去状态栏、标题栏与底部标签栏
     */
    public static int getTransactionPageContentHeight(Context context) {
        // context must be non-null here, and the window height comes from the current activity,
        // not from context. Example: a 1920 px window with a 72 px status bar, a 144 px title bar
        // and a 150 px tab bar leaves 1554 px.
        Resources res = context.getResources();
        return getWindowHeight() - getStatusBarHeight(context)
                - res.getDimensionPixelSize(R.dimen.lj_titlebar_height)
                - res.getDimensionPixelSize(R.dimen.lj_tabbar_height);
    }

    /**
     * 按分隔符原样切分 (非正则), 保留空段; null 返回 null
     */
    public static String[] split(String src, String separator) {
        if (src == null) {
            return null;
        }
        // An empty separator would make indexOf match at the same position forever without
        // advancing, so the whole string is returned as one part.
        if (TextUtils.isEmpty(separator)) {
            return new String[]{src};
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        // Each separator closes a part, and the tail after the last one is always added. Example:
        // ("a,,b,", ",") gives ["a", "", "b", ""].
        while ((index = src.indexOf(separator, start)) >= 0) {
            parts.add(src.substring(start, index));
            start = index + separator.length();
        }
        parts.add(src.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * 非空且全为数字字符
     */
    public static boolean isDigital(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits such as full-width ones, unlike the
            // ASCII-only \d patterns in isNumerical and isInteger.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 非空且全为英文字母
     */
    public static boolean isAllLetter(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.matches("[a-zA-Z]+");
    }

    /**
     * 可解析为数值 (可带正负号和小数点)
     */
    public static boolean isNumerical(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // After trimming, this accepts "1", "-2.", ".5" and "+3.25" and rejects exponents such as
        // "1e5", a lone "." and grouping commas.
        return str.trim().matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    /**
     * 所有参数都是数值
     */
    public static boolean isNumerical(String... values) {
        // No arguments at all counts as not numerical.
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (!isNumerical(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 魅族 SmartBar: 系统 ActionBar 带 setTabsShowAtBottom 方法
     */
    public static boolean hasMeizuSmartBar() {
        try {
            // Only the presence of the method is probed by reflection; any failure, including its
            // absence, gives false.
            Class.forName("android.view.ActionBar").getMethod("setTabsShowAtBottom", boolean.class);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 魅族 SmartBar 高度 (px), 取不到时为 0
     */
    public static int getMeizuSmartBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        // Devices without this dimen give 0.
        int resId = res.getIdentifier("mz_action_button_min_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    public static boolean isInteger(String str) {
        // Trims first, so " +42 " passes while "4.0" fails.
        return !TextUtils.isEmpty(str) && str.trim().matches("[+-]?\\d+");
    }

    /**
     * 保留 digits 位小数, 如 (1.5, 2) 得 "1.50"
     */
    public static String formatDouble(double value, int digits) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale; digits of 0
        // gives no decimal point, e.g. (2.6, 0) gives "3".
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /**
     * 金额千分位格式, 保留两位小数, 如 1234567.5 得 "1,234,567.50"
     */
    public static String fmtMicrometer(double value) {
        // US symbols fix ',' for grouping and '.' for decimals. DecimalFormat rounds HALF_EVEN, so
        // 0.125 gives "0.12" and -1234.5 gives "-1,234.50".
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * 返回 reference 本身; 为 null 时抛 NullPointerException
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static boolean checkMobilePhonenumber(String number) {
        // Exactly eleven ASCII digits starting with 1; spaces, dashes or a country prefix make it
        // fail.
        return number != null && number.matches("1\\d{10}");
    }

    /**
     * 合法且非全零的 MAC 地址
     */
    public static boolean checkMACString(String mac) {
        // Six hex pairs joined by ':' or '-' (the separators may be mixed); the second pattern
        // rejects an address whose pairs are all 00.
        return mac != null && mac.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")
                && !mac.matches("(00[:-]){5}00");
    }

    /**
     * length 位随机十六进制串
     */
    public static String getRandom_16(int length) {
        // Each character is one of 0-9a-f drawn from SecureRandom, so length 0 gives "" and a
        // negative length throws from the StringBuilder constructor.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        // Settings.Secure may return null for ANDROID_ID, which is mapped to "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static boolean isCanUseSdcard() {
        // Only a mounted, writable state counts; MEDIA_MOUNTED_READ_ONLY is treated as
        // unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 当前安装包的版本号 (versionCode), 取不到时为 0
     */
    public static int getCurrentInternalVersion() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        if (activity == null) {
            return 0;
        }
        try {
            // Reads the package of the current activity; any lookup failure gives 0, like having
            // no activity.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 网页请求附加的 UA: 包名/版本名
     */
    public static String getHexinUA(Context context) {
        if (context == null) {
            return "";
        }
        String versionName = "";
        try {
            // On failure the error is logged and versionName stays empty, which gives "package/".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return context.getPackageName() + "/" + versionName;
    }

    /**
     * 在 url 中设置参数 key (如 "period=") 的值: 已有则替换, 没有则追加
     */
    public static String formatGphoneURL(String url, String key, String value) {
        if (url == null || key == null) {
            return url;
        }
        // Example: ("a?period=1&x=2", "period=", "5") finds the key at 2 and the next '&' at 10
        // and gives "a?period=5&x=2"; ("a", "period=", "5") has no key and gives "a?period=5".
        int index = url.indexOf(key);
        if (index >= 0) {
            int end = url.indexOf('&', index);
            return url.substring(0, index + key.length()) + value + (end >= 0 ? url.substring(end) : "");
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + key + value;
    }

    /**
     * 同步 GET 请求, 返回响应文本; 失败返回 null. 不要在主线程调用
     */
    public static String requestJsonString(String url) {
        return httpGet(url, null);
    }

    public static String requestJsonStringWithUA(String url) {
        // With no current activity getHexinUA returns "", which is non-null, so an empty
        // User-Agent header is still set.
        return httpGet(url, getHexinUA(MiddlewareProxy.getCurrentActivity()));
    }

    private static String httpGet(String url, String userAgent) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each blocking step, connecting and every read, waits at most 15 s before an
            // IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // Any status other than 200, including other 2xx codes, gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (IOException e) {
            Logger.error("HexinUtils", "requestJsonString: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads 4096-byte chunks until end of stream and closes the stream even when reading throws,
     * so callers hand over ownership of the stream.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
            return baos.toByteArray();
        } finally {
            is.close();
        }
    }

    public static String readStringCache(File file) {
        // A missing file, like any read error below, gives null; the content is decoded as UTF-8.
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return new String(readAll(new java.io.FileInputStream(file)), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeStringCache(File file, String content) {
        if (file == null || content == null) {
            return false;
        }
        OutputStream os = null;
        try {
            // The file needs a parent path, since getParentFile() returns null for a bare name; if
            // the directories can't be made, the stream below fails with IOException and the
            // method returns false.
            file.getParentFile().mkdirs();
            // Opens in overwrite mode, so any earlier content is replaced.
            os = new FileOutputStream(file);
            os.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String readStringFromAssets(AssetManager assets, String fileName) {
        if (assets == null || fileName == null) {
            return null;
        }
        try {
            // The asset stream is closed by readAll.
            return new String(readAll(assets.open(fileName)), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 图片缓存文件名: url 的 MD5
     */
    public static String createBitmapName(String url) {
        try {
            // 32 lowercase hex characters from the MD5 of the url's UTF-8 bytes, the same form
            // byteArray2HexString produces; a null url hashes the text "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 can't run, the decimal String hashCode is used instead, which can be
            // negative.
            return String.valueOf(String.valueOf(url).hashCode());
        }
    }

    /**
     * options.outWidth and outHeight must already be filled, for instance by a bounds-only decode;
     * non-positive requested sizes give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int height = options.outHeight;
        int width = options.outWidth;
        // Doubles the sample size while halving both sides still meets the request. Example: a
        // 4000x3000 image with request 1000x700 passes 2 (2000x1500) and 4 (1000x750), then stops
        // at 8 (500x375 is too small), giving 4.
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap downLoadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // The status code isn't checked, but getInputStream throws IOException for error
            // responses, which gives null; decodeByteArray gives null for data that isn't an
            // image.
            byte[] data = readAll(conn.getInputStream());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载图片并存入缓存目录 cacheDir (文件名见 createBitmapName)
     */
    public static Bitmap downLoadImage(String url, String cacheDir) {
        Bitmap bitmap = downLoadImage(url);
        // Saved only when the download decoded and the directory exists or could be created; the
        // name from createBitmapName makes a repeated url overwrite its earlier file.
        if (bitmap != null && cacheDir != null) {
            File dir = new File(cacheDir);
            if (dir.exists() || dir.mkdirs()) {
                saveImageToCache(bitmap, new File(dir, createBitmapName(url)));
            }
        }
        return bitmap;
    }

    public static void saveImageToCache(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Always written as PNG whatever the source format; the quality 100 is ignored for
            // PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            Logger.printStackTrace(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 用服务器 RSA 公钥加密后 Base64 (无换行); 没有公钥或失败时返回 null
     */
    public static String encryptAndFormatBase64(String text) {
        String key = getRSAPublicKey();
        if (TextUtils.isEmpty(key) || text == null) {
            return null;
        }
        try {
            // The stored key is Base64 of an X.509 SubjectPublicKeyInfo. PKCS#1 v1.5 padding
            // limits the plaintext to the key length in bytes minus 11, e.g. 117 UTF-8 bytes for a
            // 1024-bit key; longer text makes doFinal throw, and null is returned.
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * 移除系统 WebView 默认注入的可被网页利用的 JS 接口
     */
    public static void removeRiskyJsFromWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * 外部存储上的应用缓存目录; 不可用时为 null
     */
    public static File getExternalCacheDir() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // null when no activity is current or external storage isn't mounted.
        if (activity == null || !isCanUseSdcard()) {
            return null;
        }
        return activity.getExternalCacheDir();
    }

    public static String byteArray2HexString(byte[] data) {
        if (data == null) {
            return "";
        }
        // Two lowercase hex digits per byte, masked with 0xff so negative bytes don't sign-extend:
        // -1 becomes "ff".
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Any exception, such as NameNotFoundException for an absent package, gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 主界面不存在或正在结束
     */
    public static boolean isHexinActivityFinished() {
        Activity hexin = MiddlewareProxy.getHexin();
        return hexin == null || hexin.isFinishing();
    }

    /**
     * The text with every occurrence of part in the colour, e.g. the amount inside a tip; a null or
     * missing part leaves the text plain.
     */
    public static CharSequence spanText(String text, String part, int color) {
        android.text.SpannableString spanned = new android.text.SpannableString(text);
        // text must be non-null. The search resumes after each match, so overlapping matches
        // aren't coloured: ("aaa", "aa") colours only the first two characters.
        for (int at = TextUtils.isEmpty(part) ? -1 : text.indexOf(part); at >= 0; at = text.indexOf(part, at + part.length())) {
            spanned.setSpan(new android.text.style.ForegroundColorSpan(color), at, at + part.length(), 0);
        }
        return spanned;
    }

    /**
     * 行情数据中的原始颜色 (纯红/纯绿/纯白) 换成当前主题的曲线配色, 其余颜色不变
     */
    public static int getTransformedColor(int color, Context context) {
        // Only these exact opaque ARGB values are mapped; the same hue with any other alpha is
        // returned unchanged.
        switch (color) {
            case 0xffff0000:
                return ThemeManager.getCurveColor(ThemeManager.CURVE_RED, color);
            case 0xff00ff00:
                return ThemeManager.getCurveColor(ThemeManager.CURVE_GREEN, color);
            case 0xffffffff:
                return ThemeManager.getCurveColor(ThemeManager.CURVE_GREY, color);
            default:
                return color;
        }
    }

    /**
     * The digital font of the quotes (assets/fonts/digital.ttf), loaded once and kept on Hexin;
     * the default font when the asset can't be loaded.
     */
    public static Typeface getDigitalFontTypeFace() {
        Hexin hexin = MiddlewareProxy.getHexin();
        // With no Hexin this returns null, not the default font. The first load, successful or
        // not, is stored on Hexin, so later calls skip the asset read.
        Typeface typeface = hexin != null ? hexin.getTypeface() : null;
        if (typeface == null && hexin != null) {
            try {
                typeface = Typeface.createFromAsset(hexin.getAssets(), "fonts/digital.ttf");
            } catch (Exception e) {
                typeface = Typeface.DEFAULT;
            }
            hexin.setTypeface(typeface);
        }
        return typeface;
    }

    /**
     * 字母换成数字 (不分大小写, a/k/u 为 0, b/l/v 为 1 ...), 其余字符不变
     */
    public static String replaceLetterToNumber(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            char lower = Character.toLowerCase(c);
            if (lower >= 'a' && lower <= 'z') {
                // The alphabet index modulo 10: 'c' is 2, 'm' is 12 % 10 = 2 and 'z' is 25 % 10 =
                // 5.
                sb.append((char) ('0' + (lower - 'a') % 10));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 网页加载失败时显示的本地错误页 (assets/webview_error 下)
     */
    public static boolean isErrorPage(String url) {
        // A plain substring test anywhere in the url.
        return url != null && url.contains("webview_error");
    }

    /**
     * 运行模式下实际访问的地址; 本版本只有正式环境, 地址不变
     */
    public static String getRunTimeModeUrl(String url) {
        return url;
    }

    /**
     * 能处理 intent 的 Activity 允许外部启动
     */
    public static boolean isActivityExported(Intent intent, Context context) {
        if (intent == null || context == null) {
            return false;
        }
        // Only the best match for the intent is checked, and only its exported flag decides the
        // result.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo != null && info.activityInfo.exported;
    }

    /**
     * 2: 已安装且有 className 这个 Activity; 1: 已安装, 没有该 Activity (用启动页);
     * 0: 未安装
     */
    public static int hasIntentActivity(String packageName, String className, Context context) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return 0;
        }
        PackageManager pm = context.getPackageManager();
        // The named component is tried first; an empty className goes straight to the launch
        // intent check.
        if (!TextUtils.isEmpty(className)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            if (pm.resolveActivity(intent, 0) != null) {
                return 2;
            }
        }
        // A package that is installed but has no launcher activity also gives 0.
        return pm.getLaunchIntentForPackage(packageName) != null ? 1 : 0;
    }

    /**
     * 本机 WLAN 网卡的 MAC 地址 (xx:xx:xx:xx:xx:xx), 取不到时为 null
     */
    public static String getLocalMacAddress(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0 is read, formatted as lowercase pairs joined by
                // ':'.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // A wlan0 without an address stops the search and falls through to WifiManager
                    // below.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        if (context != null) {
            try {
                // WifiManager is taken from the application context; the address it reports is
                // returned as is, without checkMACString.
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
                if (info != null) {
                    return info.getMacAddress();
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 数值字符串去掉小数部分 ("1000.00" -> "1000"); 非数值原样返回
     */
    public static String fmtStr2Int(String str) {
        if (!isNumerical(str)) {
            return str;
        }
        // The cast truncates toward zero: "-3.9" gives "-3" and "1000.00" gives "1000"; values
        // beyond the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        return String.valueOf((long) Double.parseDouble(str.trim()));
    }

    /**
     * 数值字符串取整并按千分位分隔 ("10000" -> "10,000"); 非数值原样返回
     */
    public static String fmtStrMicrometerInt(String str) {
        if (!isNumerical(str)) {
            return str;
        }
        // Truncated first, then grouped: "12345.9" gives "12,345".
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US))
                .format((long) Double.parseDouble(str.trim()));
    }

    /**
     * 自绘键盘盖住确认框时把它移到屏幕上方 (show 为 true), 键盘收起后放回中间
     */
    public static void changeConfirmDialogHeight(android.app.Dialog dialog, boolean show) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setGravity(show ? (android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL)
                : android.view.Gravity.CENTER);
    }

    /**
     * 把文字放进系统剪贴板
     */
    public static void copyTextToClipboard(Context context, String text) {
        // context must be non-null; the clip gets a null label.
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, text));
        }
    }

    /**
     * 标签后加人民币单位 ("转账金额" -> "转账金额(元)")
     */
    public static String appendRMBSymbol(String text) {
        // A null text gives "null(元)", through string concatenation.
        return text + "(元)";
    }

    /**
     * 文字中的第一个数 ("转入 500.5 元" -> "500.5"); 没有时为空串
     */
    public static String subNumFromString(String text) {
        // Unsigned digits with an optional fraction: "-5" gives "5", and "3." gives "3" because a
        // dot needs a digit after it.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(text == null ? "" : text);
        return m.find() ? m.group() : "";
    }

    /**
     * 标题栏高度 (px)
     */
    public static int getTitleBarHeight() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // The current activity's resources set the density used to convert the dimen to pixels.
        Resources res = activity != null ? activity.getResources() : Resources.getSystem();
        return res.getDimensionPixelSize(R.dimen.lj_titlebar_height);
    }
}
