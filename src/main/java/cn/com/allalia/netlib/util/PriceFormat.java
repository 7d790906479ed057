/*
 * Formats a double with two decimals and at least one integer digit, e.g. 0.5 gives "0.50".
 */
package cn.com.allalia.netlib.util;

import java.text.DecimalFormat;

public class PriceFormat {
    // 两位小数
    public static String formatTwoDecimals(double value) {
        String pattern = "#0.00";
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(value);
    }
}
