/*
 * Declares a one-method callback that receives a CallbackResult holding a text result and a
 * string-to-string extras map.
 */
package com.calrenor.hexin.android.component;

import java.util.HashMap;

public interface ResultCallback {
    /**
     *执行回调
     */
    void callback(CallbackResult result);

    public static class CallbackResult {
        /**
         * 方法执行结果
         */
        public String text;
        /**
         * 附加数据
         */
        public HashMap<String, String> extras = new HashMap<>();
    }

}
