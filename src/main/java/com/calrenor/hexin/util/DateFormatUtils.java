package com.calrenor.hexin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式工具
 */
public class DateFormatUtils {

    /** 交易查询用的日期格式, 如 20240131 */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * 日期字符串换格式, 如 ("2024-01-31", "yyyy-MM-dd", "yyyyMMdd") 得 "20240131"; 解析失败原样返回
     */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(toPattern, Locale.CHINA)
                    .format(new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
