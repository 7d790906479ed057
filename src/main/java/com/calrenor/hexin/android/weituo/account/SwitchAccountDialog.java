/*
 * Handles taps in the account-switching dialog, either on a row of the account list or on the
 * add-account footer. A tapped row becomes a SwitchAccountItem, which switchAccount resolves
 * through ReLoginManager to a stored WeituoAccount. An account with a login time is logged in
 * again at once; one without a login time gets the login dialog. The dialog is dismissed on every
 * path through switchAccount.
 */
package com.calrenor.hexin.android.weituo.account;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.calrenor.hexin.android.weituo.helper.WeituoCallback;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class SwitchAccountDialog implements View.OnClickListener,AdapterView.OnItemClickListener {
    protected Dialog dialog;
    private WeituoCallback accountManager;
    protected SwitchAccountItem currentAccount;
    private AccountSwitchListener callback;

    /**
     * One row of the switch list. accountNo, brokerId and branchId identify it; brokerName is used
     * for display and accountType for login matching.
     */
    public static class SwitchAccountItem {
        String brokerId; //券商id
        String branchId;
        String brokerName; //券商名称
        String accountNo; //账户
        String accountType; //acctype
        long lastLoginTime = 0;

        /**
         * TextUtils.equals counts two nulls as equal, so two items with all three ids null match.
         * brokerName, accountType and lastLoginTime are not compared.
         */
        public boolean matchesAccount(SwitchAccountItem other){
            if(other == null) return false;

            return TextUtils.equals(other.accountNo, this.accountNo) &&
                    TextUtils.equals(other.brokerId, this.brokerId) &&
                    TextUtils.equals(other.branchId, this.branchId);
        }
    }

    /**
     * 登录交易账号
     */
    public void switchAccount(SwitchAccountItem accountItem) {
        if(accountItem == null){
            dialog.dismiss();
            return;
        }

        // Picking the account already in use only closes the dialog.
        if(currentAccount != null && currentAccount.matchesAccount(accountItem)){
            dialog.dismiss();
            return;
        }

        WeituoAccount item = ReLoginManager.getInstance().findAccount(accountItem);
        //在账户列表中找不到的话
        if (item == null) {
            dialog.dismiss();
            return;
        }

        // A login time above 0 means the account still holds a session (clearSession resets it to
        // 0), so it is logged in again without the login dialog. The listener is told before the
        // relogin starts.
        if (item.getLoginTime() > 0) {
            if(callback != null){
                callback.onSwitchAccount();
            }
            ReLoginManager.getInstance().loginWithAccount(item,accountManager);
        } else {
            //弹出登录框
            WeituoLoginManager.getInstance().showLoginWithAccount(MiddlewareProxy.getCurrentActivity(),item);
        }
        dialog.dismiss();
    } //switchAccount

    /**
     * 跳转到开户页面
     */
    public void gotoOpenAccount(){
        MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is found by R.id.dialog_listview, the id that WeituoSwitchAccountContentLayout
        // gives it. A missing list, adapter or UI manager turns the tap into a no-op.
        WeituoSwitchAccountItemList accountList = (WeituoSwitchAccountItemList)dialog.findViewById(R.id.dialog_listview);
        if(accountList != null && accountList.adapter != null && MiddlewareProxy.getUiManager() != null){
            WeituoSwitchAccountItemList.AccountAdapter adapter = accountList.adapter;
            SwitchAccountItem item = adapter.getAccount(position);
            switchAccount(item);

        }
    }

    @Override
    public void onClick(View v) {
        // R.id.add_account is the id of the footer that WeituoSwitchAccountContentLayout adds when
        // it is asked for a bottom row.
        if (v.getId() == R.id.add_account) {
            gotoOpenAccount();
            dialog.dismiss();
        }
    }
}
