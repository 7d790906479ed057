/*
 * Lists the visible accounts inside the login dialog, on top of WeituoSwitchAccountContentLayout.
 * showLoginComponentView converts the accounts through ReLoginManager and picks a selected row,
 * either the given account or the first one. It then initialises the base list, wires the footer
 * and item clicks, and fixes the heights. Tapping a row compares that account with the latest
 * login to decide the next step: dismiss, report success, re-login in the background, or switch
 * the dialog to a login view. The footer cancels the login. onWeituoLoginComponentRemove clears
 * the list state so a tap after removal is ignored.
 */
package com.calrenor.hexin.android.weituo.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.weituo.helper.WeituoCallback;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResponseData;

public class WeituoLoginComponentAccountListView extends WeituoSwitchAccountContentLayout implements View.OnClickListener, AdapterView.OnItemClickListener, LoginComponentCallback {
    private List<SwitchAccountDialog.SwitchAccountItem> accountItems;
    /**
     * The row matching the account passed to showLoginComponentView, else the first row; null
     * after removal.
     */
    protected SwitchAccountDialog.SwitchAccountItem selectedAccountItem = null;

    public WeituoLoginComponentAccountListView(Context context) {
        super(context);
    }

    public WeituoLoginComponentAccountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showLoginComponentView(WeituoAccount account, int type) {
        loadAccountItems(account, type);
        setOrientation(LinearLayout.VERTICAL);
        // A positive type passes false as the last init flag, and zero or a negative type passes
        // true.
        if (type > 0) {
            super.init(selectedAccountItem, accountItems, true, false);
        } else {
            super.init(selectedAccountItem, accountItems, true, true);
        }
        // Turned off before addFooter assigns explicit heights to the list and this view.
        autoFitHeight = false;
        if (mFooterView != null) {
            mFooterView.setOnClickListener(this);
        }
        setOnItemClickListener(this);
        addFooter();
    }

    @Override
    public void onWeituoLoginComponentRemove() {
        // The list reference is nulled only when items were loaded, and onItemClick ignores taps
        // while it is null.
        if (accountItems != null) {
            accountItems.clear();
            mWeituoSwitchAccountItemList = null;
        }
        selectedAccountItem = null;
    }

    @Override
    public void onClick(View v) {
        if (v == mFooterView) {
            PageStatistics.reportPage("zhgl.tjzh", true);
            WeituoLoginManager.getInstance().cancelLogin();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mWeituoSwitchAccountItemList != null) {
            // Positions are zero-based, so the first row reports "zhgl.zhanghu1".
            PageStatistics.reportPage(String.format("zhgl.zhanghu%s", position + 1), true);
            onAccountItemSelected(mWeituoSwitchAccountItemList.adapter.getAccount(position));
        }
    }

    private void loadAccountItems(WeituoAccount account, int type) {
        ArrayList<WeituoAccount> allAccounts = WeituoAccountManager.getInstance().getVisibleAccounts();
        accountItems = ReLoginManager.getInstance().convertAccounts(allAccounts);
        // With no items, selectedAccountItem is left as it was rather than reset.
        if (accountItems == null || accountItems.size() <= 0) {
            return;
        }
        if (account == null) {
            selectedAccountItem = null;
        } else {
            selectedAccountItem = ReLoginManager.getInstance().findAccountItem(account);
        }
        // Falls back to the first row when no account was passed or ReLoginManager finds no
        // matching item.
        if (selectedAccountItem == null) {
            selectedAccountItem = accountItems.get(0);
        }
    }

    private void onAccountItemSelected(SwitchAccountDialog.SwitchAccountItem accountItem) {
        WeituoLoginManager manager = WeituoLoginManager.getInstance();
        if (accountItem == null) {
            manager.dismissLoginDialog();
            return;
        }
        final WeituoAccount account = ReLoginManager.getInstance().findAccount(accountItem);
        if (account == null) {
            manager.dismissLoginDialog();
            return;
        }

        WeituoAccount latestAccount = WeituoAccountManager.getInstance().getLatestAccount();
        // The match uses account number, account type and branch id against the latest login.
        if (latestAccount != null && latestAccount.matchesLogin(account.getAccount(), account.getAccountType(), account.getBranchId())) {
            WeituoLoginManager.getInstance().dismissLoginDialog();
            //同一个账户
            if (selectedAccountItem != null && selectedAccountItem.matchesAccount(accountItem)) {
                manager.dismissLoginDialog();
            } else {
                manager.notifyLoginCallbackSuccess();
            }
        } else {
            // An account with a login time above 0 re-logs in the background: success notifies
            // with a null response, and failure reopens the login view with the type from
            // getLoginType. Any other account switches the dialog in place to login view type 1.
            if (account.getLoginTime() > 0) {
                WeituoLoginManager.getInstance().dismissLoginDialog();
                ReLoginManager.getInstance().loginWithAccount(account, new WeituoCallback() {
                    @Override
                    public void onAccountResult(String jsonResult, String jsonData, String buyAmount, BindRequest request) {
                        WeituoLoginManager.getInstance().notifyLoginSuccess((ResponseData) null);
                    }

                    @Override
                    public void onAccountFailed(String jsonResult, String jsonData, String buyAmount, BindRequest request) {
                        int type = WeituoLoginManager.getInstance().getLoginType(account);
                        WeituoLoginManager.getInstance().showLoginViewDelayed(getContext(), type, account, false);
                    }

                    @Override
                    public void onCallback(ResponseData response, BindRequest request) {
                    }
                });
            } else {
                WeituoLoginManager.getInstance().updateLoginView(1, account, false);
            }
        }
    }

    /**
     * 固定整体高度，列表高度扣除底部按钮高度
     */
    private void addFooter() {
        // Example: the view is fixed at 400dp, and the list gets 400dp minus 50dp, which is 350dp
        // in pixels, leaving room for the footer.
        int baseHeight = getResources().getDimensionPixelSize(R.dimen.lj_dimen_400dp);
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.lj_dimen_50dp);
        ViewGroup.LayoutParams params = null;
        if (mWeituoSwitchAccountItemList != null && mFooterView != null) {
            params = mWeituoSwitchAccountItemList.getLayoutParams();
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) params;
            listParams.height = baseHeight - footerHeight;
            mWeituoSwitchAccountItemList.setLayoutParams(listParams);
        }

        // This view must already have LinearLayout layout params, or the cast throws or the height
        // assignment fails on null.
        params = getLayoutParams();
        LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) params;
        viewParams.height = baseHeight;
        setLayoutParams(viewParams);
    }

    @Override
    public void hideLoginComponentView() {
    }

    public void requestLoginComponentFocus() {

    }



}
