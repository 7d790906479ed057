/*
 * Builds strings from the current time in the default locale: a serial number and a full
 * date-time.
 */
package cn.com.allalia.netlib.util;

import cn.com.allalia.netlib.function.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getSerialNo(boolean isNewStyle) {
        // The single S prints milliseconds without padding, so the time part is 7 to 9 characters
        // long.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmssS", Locale.getDefault());
        String format_date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        if (isNewStyle) {
            String accountStr = SessionManager.getInstance().getTdAcctNo() + format_date;
            // Keeps at most the last 17 characters of the account number plus the time, then
            // prefixes "N", so a new-style serial is at most 18 characters.
            if (accountStr.length() >= 18) {
                accountStr = accountStr.substring(accountStr.length() - 17);
            }
            format_date = "N" + accountStr;
        }
        return format_date;
    }

    // 获取当前时间
    // "yyyy-MM-dd HH:mm:ss"
    public static String getCurrentDateTime() {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }
}
