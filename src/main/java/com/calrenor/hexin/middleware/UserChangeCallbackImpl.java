/*
 * Reacts to the host reporting a user switch. It clears the bound-mobile flag only when the id
 * really changed and tells the user-change listeners. Unless the user info is temporary, it then
 * resets group, trade-account and fingerprint state. Last, it reports to the auth process whether
 * the id changed.
 */
package com.calrenor.hexin.middleware;

import com.calrenor.hexin.android.group.GroupManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;

public class UserChangeCallbackImpl implements BullTHSUserInterface.THSUserChangeCallBackWithUserId {
    public void callBackWithUserId(String oldUserId, String newUserId) {
        if (!newUserId.equals(oldUserId)) {
            MiddlewareProxy.setBindMobileState(false);
        }

        MiddlewareProxy.dispatchUserChangeListener(oldUserId, newUserId);

        if (!MiddlewareProxy.isUserInfoTemp()) {
            clearUserData();
        }

        MiddlewareProxy.notifyAuthProcessState(!newUserId.equals(oldUserId));
    }

    // 切换用户后，要清空一下用户相关状态数据。
    private void clearUserData() {
        GroupManager.getInstance().register();
        WeituoAccountManager.getInstance().reset();
        // Runs after the listeners were told, and loads bindings for whatever id MiddlewareProxy
        // reports at this point.
        FingerprintBindingStore.getInstance().loadBindings(MiddlewareProxy.getUserId());
    }
}
