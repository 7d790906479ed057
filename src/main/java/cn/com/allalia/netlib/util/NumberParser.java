/*
 * Parses text to double and falls back to a default on null or unparsable input; parseDouble uses
 * 0 as the default.
 */
package cn.com.allalia.netlib.util;

public class NumberParser {
    public static double parseDoubleOrDefault(String num, double defaultValue) {
        try {
            return Double.valueOf(num);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String num) {
        return parseDoubleOrDefault(num, 0);
    }
}
