/*
 * Converts between date strings and Date values with SimpleDateFormat under the China locale.
 */
package com.calrenor.hexin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式工具
 */
public class DateFormatUtils {

    /** 交易查询用的日期格式, 如 20240131 */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /** 止盈止损有效期的显示格式, 如 2024-01-31 */
    public static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 日期字符串换格式, 如 ("2024-01-31", "yyyy-MM-dd", "yyyyMMdd") 得 "20240131"; 解析失败原样返回
     */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            // New formatter instances on each call, since SimpleDateFormat holds mutable parse
            // state. Parsing is lenient by default, so an out-of-range month or day rolls over
            // instead of failing.
            return new SimpleDateFormat(toPattern, Locale.CHINA)
                    .format(new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            // Text that does not match fromPattern comes back unchanged.
            return date;
        }
    }

    /**
     * 由年、月(0 起, 同 Calendar)、日得日期, 时分秒为 0
     */
    public static Date buildDate(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including milliseconds, which Calendar.getInstance() would
        // otherwise carry over from the current time.
        c.clear();
        c.set(year, month, dayOfMonth);
        return c.getTime();
    }

    /**
     * 日期按格式输出, 如 (2024-01-31 的 Date, "yyyy-MM-dd") 得 "2024-01-31"
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
