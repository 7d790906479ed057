/*
 * Chooses the observer class for a request method name by exact, case-sensitive match, and returns
 * the Class, so the caller must instantiate it. For example, "reqSubAccountInfo" yields
 * SubAccountInfoObserverIml.class, while "reqQuery" falls through to CommonObserver.class.
 */
package com.calrenor.hexin.middleware.goldvhttp.factory;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.goldvhttp.CalcRateObserverIml;
import com.calrenor.hexin.middleware.goldvhttp.CommonObserver;
import com.calrenor.hexin.middleware.goldvhttp.LoginObserverIml;
import com.calrenor.hexin.middleware.goldvhttp.SubAccountInfoObserverIml;

import io.reactivex.observers.DisposableObserver;

public class CallBackFactory {
    private static final String LOGIN_CALL_BACK_METHOD = "reqLogin";
    private static final String CALC_TRADE_RATE_METHOD = "reqCalcTradeRate";
    private static final String SUB_BANK_INFO_METHOD = "reqSubAccountInfo";

    public static Class<? extends DisposableObserver> createCallBack(String requestMethodName) {
        // Null or empty names return null rather than the default observer, so callers must check
        // the result.
        if (TextUtils.isEmpty(requestMethodName)) {
            return null;
        }
        if (LOGIN_CALL_BACK_METHOD.equals(requestMethodName)) {
            return LoginObserverIml.class;
        }
        if (CALC_TRADE_RATE_METHOD.equals(requestMethodName)) {
            return CalcRateObserverIml.class;
        }
        if (SUB_BANK_INFO_METHOD.equals(requestMethodName)) {
            return SubAccountInfoObserverIml.class;
        }
        return CommonObserver.class;
    }
}
