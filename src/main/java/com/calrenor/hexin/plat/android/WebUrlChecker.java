/*
 * True when the text after the first '?' contains operate=clientCloseWeb; url must be non-null.
 */
package com.calrenor.hexin.plat.android;

public class WebUrlChecker {

    public static boolean isCloseAllUrl(String url) {
        boolean b = url.indexOf("?") > 0 && url.substring(url.indexOf("?") + 1).contains("operate=clientCloseWeb");
        return b;
    }
}
