/*
 * Picks which request manager singleton handles a method. Names in CLIENT_REQUEST_METHODS go to
 * ClientRequestManager, and every other non-empty name goes to TradeRequestManager. The result is
 * typed Object, so the caller must cast it or invoke the method reflectively.
 */
package com.calrenor.hexin.middleware.goldvhttp.factory;

import android.text.TextUtils;

import cn.com.allalia.netlib.function.ClientRequestManager;
import cn.com.allalia.netlib.function.TradeRequestManager;

import java.util.ArrayList;
import java.util.List;

public class InvokerFactory {
    private static final List<String> CLIENT_REQUEST_METHODS;

    static {
        CLIENT_REQUEST_METHODS = new ArrayList<>();
        CLIENT_REQUEST_METHODS.add("reqLogin");
        CLIENT_REQUEST_METHODS.add("logout");
        CLIENT_REQUEST_METHODS.add("reqModifyLoginPassword");
        CLIENT_REQUEST_METHODS.add("reqAvailableBanks");
        CLIENT_REQUEST_METHODS.add("reqModifyLoginPassword");
        CLIENT_REQUEST_METHODS.add("reqAvailableBanks");
        CLIENT_REQUEST_METHODS.add("reqSubAccountInfo");
    }

    /**
     * Null or empty returns null. For example, "reqLogin" gives ClientRequestManager, and
     * "reqCalcTradeRate", being absent from the list, gives TradeRequestManager.
     */
    public static Object createInvoker(String requestMethodName) {
        if (TextUtils.isEmpty(requestMethodName)) {
            return null;
        }

        if (CLIENT_REQUEST_METHODS.contains(requestMethodName)) {
            return ClientRequestManager.getInstance();
        }

        return TradeRequestManager.getInstance();
    }
}
