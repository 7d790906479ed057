/*
 * Sorts a URL sent from a web page into a count-request result code and records a counted id
 * through StatLogger. The action text is matched case-insensitively, while callback= and id= are
 * matched as written.
 */
package com.calrenor.hexin.android.stat;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 网页发来的计数请求 (client.html?action=clientcount...)
 * 0: 不是计数请求; 1: 带 callback, 询问客户端是否支持计数; 2: 计数已记录, 无需再处理
 */
public class ClientCounter {

    private static final String ACTION = "action=clientcount";
    private static final String CALLBACK = "callback=";
    private static final String ID = "id=";

    public static int count(String url) {
        if (url == null || url.toLowerCase(Locale.US).indexOf(ACTION) < 0) {
            return 0;
        }
        // A callback request returns 1 without recording anything.
        if (url.indexOf(CALLBACK) >= 0) {
            return 1;
        }
        String tag = getParam(url, ID);
        // A missing or empty id still returns 2, but nothing is recorded.
        if (!TextUtils.isEmpty(tag)) {
            StatLogger.saveBehaviorStr(tag, 1, StatLogger.secondsSince2011());
        }
        return 2;
    }

    /** 取 url 中 key 之后到下一个 '&' 或 '^' 之前的值 */
    private static String getParam(String url, String key) {
        // Uses the first match anywhere in the URL, even inside a longer parameter name. Example:
        // "client.html?action=clientcount&id=buy&x=1" yields "buy".
        int start = url.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = url.length();
        for (int i = start; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '&' || c == '^') {
                end = i;
                break;
            }
        }
        return url.substring(start, end);
    }
}
