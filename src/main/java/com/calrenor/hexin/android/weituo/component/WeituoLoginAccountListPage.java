/*
 * A login page that lists saved trading accounts with dividers between them. From it the user can
 * log in, add or delete an account, open a gold account or download an app, and login may start
 * automatically when exactly one account exists. onFinishInflate wires the views; onForeground
 * rebuilds the list, registers for account sync and tries auto-login, while onBackground
 * unregisters. The preference flag login_input_state decides whether the login dialog is reshown,
 * dismissed or hidden as the container moves between foreground and background. Account deletion
 * and a successful sync both rebuild the list through refreshAccountList.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.swipe.ExtendedSwipeAdapter;
import com.calrenor.hexin.android.view.swipe.HXSlideListView;
import com.calrenor.hexin.android.view.swipe.OnSlideItemClickListener;
import com.calrenor.hexin.android.view.swipe.SlideView;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginManager;
import com.calrenor.hexin.android.weituo.account.WeituoYybInfoManager.SyncListener;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintLoginManager;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class WeituoLoginAccountListPage extends LinearLayout implements View.OnClickListener,
        PageLifecycle,
        ComponentContainer,
        SlideView.OnSlideListener,
        OnSlideItemClickListener,
        SyncListener {

    private HXSlideListView accountListView;
    private AccountAdapter adapter;

    /** 添加新的交易帐号按钮 */
    private View addAccountButton;

    private RelativeLayout areaLayout;

    private TextView downloadView;
    
    /**
     * Read by autoLoginSingleAccount. The delete handler sets it when one visible account remains,
     * and the start of onForeground clears it.
     */
    private boolean skipAutoLogin = false;
    

    public WeituoLoginAccountListPage(Context context) {
        super(context);
    }



    public WeituoLoginAccountListPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WeituoLoginAccountListPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up only here, after inflation has created the children that
        // findViewById needs.
        initViews();
    }

    private void initViews() {
        accountListView = (HXSlideListView) findViewById(R.id.accountlist);
        // Row taps come back to this page through onItemClick.
        accountListView.setOnHXSlideOnItemClickListener(this);
        adapter = new AccountAdapter();
        accountListView.setAdapter(adapter);
        addAccountButton = findViewById(R.id.btn_addaccount);
        addAccountButton.setOnClickListener(this);

        areaLayout = (RelativeLayout) findViewById(R.id.relative_area);
        areaLayout.setOnClickListener(this);

        downloadView = (TextView) findViewById(R.id.download_liejin);
        downloadView.setOnClickListener(this);

        // 重置登录输入状态
        PreferenceStore.putBoolean("login_input_state", "login_input_state", false);
    }

    private void applyBackground() {
        setBackgroundColor(getResources().getColor(R.color.lj_color_e5e5e5));
    }

    /**
     * 刷新帐号列表
     */
    private void refreshAccountList() {
        // 如果帐号列表为空，则直接跳转到登录引导页面
        List<WeituoAccount> accountList = WeituoAccountManager.getInstance().getVisibleAccounts();

        // Accounts with an empty account string are dropped. If every account is dropped, the
        // guide page opens just as it does for an empty list.
        List<WeituoAccount> showAccounts = new ArrayList<WeituoAccount>();
        for (WeituoAccount account : accountList) {
            if (!TextUtils.isEmpty(account.getAccount())) {
                showAccounts.add(account);
            }
        }

        // 更新帐号列表信息并刷新
        if (showAccounts.size() > 0) {
            adapter.setAccounts(showAccounts);
            // After the adapter's list is swapped, the whole list view is told to redraw.
            accountListView.notifyAllDataChanged();
        } else {
            // The adapter keeps its previous contents; only the guide page request is sent.
            startLoginGuide();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_addaccount) { // 新增交易帐号
            // Each button reports a fixed statistics key; the download branch reports its own key
            // directly.
            logEvent("tjzh");
            openAddAccount();
        } else if (v.getId() == R.id.relative_area) { // 开通帐户，投资金帐户
            logEvent("ktzh.");
            openGoldAccount();
        } else if (v == downloadView) {
            PageStatistics.reportPage("download.login", true);
            MiddlewareProxy.downLoadLiejin(getContext());
        }
    }

    private void openGoldAccount() {
        String title = getResources().getString(R.string.lj_lgt_kaihu_title);
        String params = ResourceHelper.getString(R.string.lj_open_gold_account);
        // A blocking request whose payload is a browser entity built from the title, the
        // configured parameter string and "no".
        PageRequest pageRequest = new PageRequest(1, 2998);
        pageRequest.setPayload(new ResultRequest(19, CommonBrowserLayout.createCommonBrowserEnity(title, params, "no")));
        pageRequest.setBlocking(true);
        MiddlewareProxy.executorAction(pageRequest);
    }

    /**
     * CBAS提交
     * 
     * @param cbas
     */
    private void logEvent(String cbas) {
        // A null key reports nothing.
        if (cbas == null) {
            return;
        }
        PageStatistics.reportPage(cbas, true);
    }

    @Override
    public void onItemClick(int position) {
        WeituoAccount account = (WeituoAccount) adapter.getItem(position);
        if (account != null) {
            // The key is zhanghu followed by the one-based account index; for example, position 2
            // maps to index 1 and logs zhanghu2.
            logEvent(String.format("zhanghu%s", adapter.getAccountIndex(position) + 1));
            // Opens login prefilled with the tapped account; a null item does nothing.
            WeituoLoginManager.getInstance().showLoginWithAccount(getContext(), account);
        }

    }

    /**
     * 跳转到添加帐号页面
     */
    private void openAddAccount() {
        PageRequest pageRequeset = new PageRequest(1, 11601);
        MiddlewareProxy.executorAction(pageRequeset);
    }

    /**
     * 启动交易登录引导页面
     */
    private void startLoginGuide() {
        PageRequest pageRequeset = new PageRequest(0, 11602);
        MiddlewareProxy.executorAction(pageRequeset);
    }

    @Override
    public TitleStruct getTitleStruct() {
        // A new, empty TitleStruct is returned on each call.
        return new TitleStruct();
    }

    @Override
    public void onComponentContainerForeground() {
        MiddlewareProxy.setTitleBGRes(false);
        // The selected stock is forwarded only when the account manager has a latest account.
        if (WeituoAccountManager.getInstance().getLatestAccount() != null) {
            sendStockInfo();
        }
        // 是否显示登录输入框
        if (PreferenceStore.getBoolean("login_input_state", "login_input_state", false)) {
            // The flag is read before it is reset to false. A true value therefore reopens the
            // dialog once, and later foreground transitions do not, unless the flag reads true
            // again.
            WeituoLoginManager.getInstance().showLoginDialog();
        }
        // 重置登录输入状态
        PreferenceStore.putBoolean("login_input_state", "login_input_state", false);
    }

    @Override
    public void onComponentContainerBackground() {
        // With the flag false the dialog is dismissed outright; with it true the dialog is only
        // hidden, so the next foreground can show it again.
        if (!PreferenceStore.getBoolean("login_input_state", "login_input_state", false)) {
            WeituoLoginManager.getInstance().dismissLoginDialog();
        }
        else {
            WeituoLoginManager.getInstance().hideLoginDialog();
        }
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onBackground() {
        // Pairs with addSyncListener in onForeground, so sync callbacks arrive only between
        // foreground and background.
        WeituoAccountManager.getInstance().removeSyncListener(this);
    }

    @Override
    public void onForeground() {
        // Cleared before the auto-login check, so a skip requested earlier does not carry into
        // this pass.
        skipAutoLogin = false;
        applyBackground();
        // Runs before auto-login and may send the guide page request. Auto-login is still
        // evaluated afterwards.
        refreshAccountList();

        WeituoAccountManager.getInstance().addSyncListener(this);
        autoLoginSingleAccount();
        
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam paramEntity) {
    }

    protected void sendStockInfo() {
        // Dispatched with auto-refresh off. The RuntimeParam carries the selected stock only when
        // that stock is non-null and valid; otherwise its value stays null.
        EventActionWithParam pageRequest =
                new EventActionWithParam(1, 11605, 11606);
        pageRequest.setAutoRefresh(false);
        RuntimeParam runtimeParam = new RuntimeParam(1, null);
        RuntimeDataManager rdManager = MiddlewareProxy.getmRuntimeDataManager();
        EQBasicStockInfo info = null;
        if (rdManager != null) {
            info = rdManager.getSelectedStock();
            if (info != null && info.isValid()) {
                runtimeParam.setValue(info);
            }
            // The selected stock is cleared whenever the runtime data manager exists, even if it
            // was invalid, so it is forwarded at most once.
            rdManager.setSelectedStock(null);
        }
        pageRequest.setPayload(runtimeParam);
        MiddlewareProxy.executorAction(pageRequest);
    }

    private void autoLoginSingleAccount() {
        // All four must hold: user info is not temporary, there is no latest account, exactly one
        // account is visible, and no skip was requested.
        if (!MiddlewareProxy.isUserInfoTemp() && WeituoAccountManager.getInstance().getLatestAccount() == null && WeituoAccountManager.getInstance().getVisibleAccounts().size() == 1 && !skipAutoLogin) {
            WeituoAccount account = WeituoAccountManager.getInstance().getVisibleAccounts().get(0);
            // The login dialog opens unless fingerprint login is fully ready. That means
            // fingerprints are usable, a binding exists for this account's branch id, account and
            // branch name, and a stored fingerprint is present. When all three hold, nothing is
            // shown here.
            if (account == null || !FingerprintLoginManager.getInstance().isFingerprintUsable()
                    || !FingerprintBindingStore.getInstance().hasBinding(account.getBranchId(), account.getAccount(), account.getBranchName())
                    || !FingerprintLoginManager.getInstance().hasStoredFingerprint()) {
                WeituoLoginManager.getInstance().showLoginWithAccount(getContext(), account);
            }
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * Interleaves account rows with divider rows: even positions are accounts and odd positions
     * are dividers.
     */
    public class AccountAdapter implements ExtendedSwipeAdapter {
        /**
         * Null until setAccounts is called, and getCount reports 0 while it is null.
         */
        private List<WeituoAccount> accounts;


        /**
         * Keeps the given list by reference; refreshAccountList passes a newly built list each
         * time.
         */
        public void setAccounts(List<WeituoAccount> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return accounts == null ? 0 : getDisplayCount();
        }

        public Object getItem(int position) {
            int index = getAccountIndex(position);
            // A null list or an index past the end yields null instead of throwing.
            return accounts != null && accounts.size() > index ? accounts.get(index) : null;
        }


        private int getDisplayCount() {
            int count = accounts.size();
            if (count >= 2) {
                // n accounts need n-1 dividers, so 3 accounts give 5 rows, while 0 or 1 account
                // gives 0 or 1 row.
                return count + count - 1;
            }
            return count;
        }

        private int getAccountIndex(int position) {
            // Positions 0 and 1 both map to the first account; after that, position/2 gives the
            // index, e.g. 2 -> 1, 3 -> 1, 4 -> 2.
            if (position < 2) {
                return 0;
            }
            // 偶数才是账户项
            return position / 2;
        }

        @Override
        public View getView(final int position, View convertView) {
            if (position % 2 == 0) {
                // 账户项
                if (convertView == null) {
                    convertView =
                            LayoutInflater.from(WeituoLoginAccountListPage.this.getContext()).inflate(R.layout.lj_view_account_swipe_list_item, null);
                }
                // The index comes from the same mapping that getItem and the statistics keys use.
                final WeituoAccount account = accounts.get(getAccountIndex(position));
                // The cast relies on the row layout's root being an AccountSlideItemView.
                AccountSlideItemView slideItem = (AccountSlideItemView) convertView;
                if (slideItem != null) {
                    slideItem.initData(account);
                    slideItem.setOnSlideListener(WeituoLoginAccountListPage.this);
                    slideItem.initTheme();
                    slideItem.setCanBeOpened(true);
                    // A recycled row may still be slid open, so it is reset to its default state.
                    if (slideItem.isOpened()) {
                        slideItem.goToDefault();
                    }
                    // Each bind installs a new listener that captures this row's position and
                    // account.
                    slideItem.getDeleteView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For example, position 4 logs zhanghu3.shanchu.
                            String cbas = String.format("zhanghu%s.shanchu", getAccountIndex(position) + 1);
                            WeituoLoginAccountListPage.this.logEvent(cbas);

                            // 删除本地帐号
                            WeituoAccountManager.getInstance().removeAccount(account);
                            // 刷新帐号列表
                            refreshAccountList();
                            // If exactly one visible account remains after removal, the skip flag
                            // is set.
                            if (WeituoAccountManager.getInstance().getVisibleAccounts().size() == 1) {
                                skipAutoLogin = true;
                            }
                        }
                    });
                }

            } else {
                // 分割线
                if (convertView == null) {
                    convertView = LayoutInflater.from(WeituoLoginAccountListPage.this.getContext()).inflate(R.layout.lj_component_chicang_list_item_divider, null);
                    // The divider height is fixed at 10dp and set only when the view is first
                    // inflated.
                    int dividerHeight = WeituoLoginAccountListPage.this.getContext().getResources().getDimensionPixelSize(R.dimen.lj_dimen_10dp);
                    convertView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
                }
                // The colour is reapplied on every bind, recycled dividers included.
                convertView.setBackgroundColor(getResources().getColor(R.color.lj_color_e5e5e5));
            }
            return convertView;
        }
    }

    /**
     * A completed sync closes the quick-login dialog and rebuilds the list from the manager's
     * current accounts.
     */
    @Override
    public void onUdataSyncSuccess() {
        // 隐藏快捷登录框
        WeituoLoginManager.getInstance().dismissLoginDialog();
        // 刷新帐号列表
        refreshAccountList();
    }


    /**
     * Always returns 0; the argument is ignored.
     */
    public int OnNotifyProcess(String sCallBackPage) {
        return 0;
    }



    @Override
    public void lock() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onSlide(View view, int status) {

    }
}
