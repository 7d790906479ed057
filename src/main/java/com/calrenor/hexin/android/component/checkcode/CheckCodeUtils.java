/*
 * Helpers for an SMS code screen: the countdown button text, and a check that a code is exactly
 * six digits.
 */
package com.calrenor.hexin.android.component.checkcode;

import android.text.TextUtils;

/**
 * 短信验证码页面的小工具
 */
public class CheckCodeUtils {
    /** 短信验证码位数, 与请求中的 length=6 一致 */
    public static final int CHECK_CODE_LENGTH = 6;

    /** 倒计时按钮文字, timeLeft 为剩余秒数 */
    public static String formatTimerText(int timeLeft) {
        // Example: 59 gives "59秒后重新获取".
        return timeLeft + "秒后重新获取";
    }

    /** 验证码为 6 位数字 */
    public static boolean isValidCheckCode(String code) {
        if (TextUtils.isEmpty(code) || code.length() != CHECK_CODE_LENGTH) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not just ASCII 0 to 9, so
            // full-width digits also pass.
            if (!Character.isDigit(code.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
