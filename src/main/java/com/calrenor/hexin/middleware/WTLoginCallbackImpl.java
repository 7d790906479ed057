/*
 * Receives trade-login objects from the host and hands two kinds to AccountCache: a NoticeStruct
 * with id 3000, or a ResultStruct with id 1 and status 0. Any other object is ignored.
 */
package com.calrenor.hexin.middleware;

import com.calrenor.hexin.android.weituo.account.AccountCache;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;

import unnamed.BaseStruct;
import unnamed.NoticeStruct;
import unnamed.ResultStruct;

public class WTLoginCallbackImpl implements BullTHSUserInterface.THSWTLoginStruct {
    public void callBackWithWTLoginStruct(Object wtStruct) {
        if (wtStruct instanceof NoticeStruct) {
            if (((NoticeStruct) wtStruct).getId() == 3000) {
                AccountCache.getInstance().cacheAccount((BaseStruct) wtStruct);
            }

        } else if (wtStruct instanceof ResultStruct) {
            // Both checks must hold: a result with id 1 but a nonzero status is not cached.
            if (((ResultStruct) wtStruct).getStatus() == 0 && ((ResultStruct) wtStruct).getId() == 1) {
                AccountCache.getInstance().cacheAccount((BaseStruct) wtStruct);
            }
        }
    }
}
