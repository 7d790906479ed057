/*
 * Hosts one login component at a time in a dialog body, with a header for the account's name,
 * masked number and logo above a content area whose child initContentView swaps by login type (1
 * password, 3 account list, 6 bind phone). initBaseView handles the first display and
 * updateBaseView later changes the type. Both refresh the header through updateInfoVisibility
 * before building the child. The passwordMode flag set by each build drives the header arrow, the
 * statistics prefix and what a header tap does. hideLoginComponentBaseView and onRemove release
 * the child, and both also empty dataMap.
 */
package com.calrenor.hexin.android.weituo.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;
import com.calrenor.hexin.plat.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 委托登录基类，一个布局中包含多种类型的登录组件
 *
 */
public class WeituoLoginComponentBaseView extends LinearLayout implements View.OnClickListener {
    public static final String FLAG_HIDE_ZJZH_LOGIN = "hidezjzhloginflag";
    private View closeButton;
    private LinearLayout accountInfoLayout;
    private ImageView qsLogo;
    private TextView qsName;
    private TextView accountText;//脱敏后的账号
    private ImageView foldIcon;
    private LinearLayout contentLayout;
    /**
     * The component now in contentLayout; it is hidden before being replaced, and only onRemove
     * sets it back to null.
     */
    private LoginComponentCallback currentComponent;
    /**
     * Account shown in the header; a header tap uses it to rebuild the content.
     */
    private WeituoAccount accountInfo;
    /**
     * <li>是否为密码登录模式
     */
    private boolean passwordMode = true;

    /**
     * Extra key/value data merged in by putHashMapData and emptied whenever the component is
     * hidden or removed.
     */
    private Map<String, String> dataMap = new HashMap<String, String>();
    /**
     * Display flag stored by initBaseView and passed to every later component build.
     */
    private int showFlag = 0;

    /**
     * 当前页面展示的登录类型
     */
    private int loginType = -1;

    public WeituoLoginComponentBaseView(Context context) {
        super(context);
    }

    public WeituoLoginComponentBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeituoLoginComponentBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so the lookups in initViews run here and not in
        // the constructors.
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_button) {// 左上角关闭按钮
            String wtclickString = "zhgl.";
            // Statistics prefix follows the mode: a close in password mode reports
            // "dlkuang.guanbi", in other modes "zhgl.guanbi".
            if (passwordMode) {
                wtclickString = "dlkuang.";
            }
            PageStatistics.reportPage(wtclickString + "guanbi", true);
            WeituoLoginManager.getInstance().dismissLoginDialog();
        } else if (id == R.id.account_info_layout) {// 切换账号
            String wtclickString = "zhgl.";
            if (passwordMode) {
                wtclickString = "dlkuang.";
            }
            PageStatistics.reportPage(wtclickString + "qhzh", true);
            // From the password form, a header tap opens the account list (type 3) and leaves
            // accountInfo unchanged.
            if (passwordMode) {// 切换到账号列表
                initContentView(3, accountInfo, false, false, false, showFlag);
                return;
            }
            // Outside password mode, the shown account is compared with the manager's latest
            // account to choose what the tap does.
            WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
            // An account that has never logged in (login time 0 or less) and differs from the
            // latest account is shown with its own login type.
            if (accountInfo != null && accountInfo.getLoginTime() <= 0 && account != null && !accountInfo.matchesLogin(account.getAccount(), account.getAccountType(), account.getBranchId())) {// 非登录主账号的显示自己的视图
                initContentView(WeituoLoginManager.getInstance().getLoginType(accountInfo), accountInfo, false, false, false, showFlag);
            } else if (accountInfo != null && account != null) {
                // If the latest account has a positive login time and is the shown account, the
                // dialog closes. Any other pair is rebuilt with the shown account's login type.
                if (account.getLoginTime() > 0 && accountInfo.matchesLogin(account.getAccount(), account.getAccountType(), account.getBranchId())) {// 登录主账号
                    WeituoLoginManager.getInstance().dismissLoginDialog();
                } else {// 如果是已登录非主账号
                    initContentView(WeituoLoginManager.getInstance().getLoginType(accountInfo), accountInfo, false, false, false, showFlag);
                }
            } else if (accountInfo != null) {
                // With no latest account, the shown account's own login type is used. With no
                // shown account the tap does nothing.
                initContentView(WeituoLoginManager.getInstance().getLoginType(accountInfo), accountInfo, false, false, false, showFlag);
            }
        }
    }

    /**
     * <li>初始化，即第一次展示
     */
    public void initBaseView(int type, WeituoAccount account, boolean needRebindAccount, int flag) {
        // Only this entry point stores the display flag and sets the background. The update
        // methods reuse the stored flag.
        loginType = type;
        showFlag = flag;
        setBaseBackground();
        accountInfo = account;
        updateInfoVisibility(type, account);
        initContentView(type, account, needRebindAccount, true, false, flag);
    }

    /**
     * <li>使用新的登录方式登录
     */
    public void updateBaseView(int type, WeituoAccount account, boolean needRebindAccount) {
        loginType = type;
        accountInfo = account;
        updateInfoVisibility(type, account);
        initContentView(type, account, needRebindAccount, false, false, showFlag);
    }

    /**
     * <li>使用新的登录方式继续登录，带指纹开启关闭标记的值
     */
    public void updateBaseView(int type, WeituoAccount account, boolean needRebindAccount, boolean needSaveFingerprint) {
        // This overload ignores a null account and leaves loginType as it was. The three-argument
        // form stores the type and passes the account on even if null.
        if (account == null) {
            return;
        }
        accountInfo = account;
        updateInfoVisibility(type, account);
        initContentView(type, account, needRebindAccount, false, needSaveFingerprint, showFlag);
    }

    public int getLoginType(){
        return loginType;
    }

    /**
     * <li>初始化登录组件视图
     */
    public void initContentView(int type, WeituoAccount account, boolean needRebindAccount, boolean isFirstLogined, boolean isDisableFingperPrint, int flag) {
        // Before inflation there is no content area, so the call is ignored.
        if (contentLayout == null) {
            return;
        }
        // The old component is told to hide before its view is removed from the layout.
        if (currentComponent != null) {
            currentComponent.hideLoginComponentView();
        }
        contentLayout.removeAllViews();
        switch (type) {
            case 1:// 普通框架
                passwordMode = true;
                // Password login also makes this account the manager's current account.
                WeituoAccountManager.getInstance().setCurrentAccount(account);
                // Inflated with this view supplying layout params but not attached, then added to
                // contentLayout.
                WeituoPasswordLoginView child = (WeituoPasswordLoginView) LayoutInflater.from(getContext()).inflate(R.layout.lj_view_weituo_password_login_component, this, false);
                child.setNeedRebindAccount(needRebindAccount);
                // The fingerprint argument is handed to the component as its save-fingerprint
                // flag.
                child.setNeedSaveFingerprint(isDisableFingperPrint);
                contentLayout.addView(child);
                currentComponent = child;
                break;
            case 3:// 帐号列表
                passwordMode = false;
                WeituoLoginComponentAccountListView accountList = new WeituoLoginComponentAccountListView(getContext());
                contentLayout.addView(accountList);
                currentComponent = accountList;
                break;
            case 6:// 绑定手机
                passwordMode = false;
                WeituoBindPhoneView bindPhoneView = (WeituoBindPhoneView) LayoutInflater.from(getContext()).inflate(R.layout.lj_page_weituo_bind_mobile_layout, this, false);
                contentLayout.addView(bindPhoneView);
                currentComponent = bindPhoneView;
                PageStatistics.reportPage("zhgl.", true);
                break;
            default:
                break;
        }
        // Arrow and component display follow the passwordMode just set by the case above.
        updateArrowIcon();
        if (currentComponent != null) {
            currentComponent.showLoginComponentView(account, flag);
        }
    }

    public void putHashMapData(Map<String, String> data) {
        // Null or empty maps are ignored. For keys already present, the new values replace the old
        // ones.
        if (data != null && data.size() > 0) {
            dataMap.putAll(data);
        }
    }

    /**
     * <li>隐藏当前登录组件并清空数据
     * <li>同{@link #onRemove()}，但不移除当前登录组件
     */
    public void hideLoginComponentBaseView() {
        if (currentComponent != null) {
            currentComponent.hideLoginComponentView();
        }
        dataMap.clear();
    }

    /**
     * 隐藏并移除当前登录组件，清空数据
     */
    public void onRemove() {
        // Besides hiding, the component is told it is being removed and the reference is dropped,
        // so a later hide or remove no longer reaches it.
        if (currentComponent != null) {
            currentComponent.hideLoginComponentView();
            currentComponent.onWeituoLoginComponentRemove();
            currentComponent = null;
        }
        dataMap.clear();
    }

    private void updateInfoVisibility(int type, WeituoAccount account) {
        // The bind-phone type hides the account header and divider. For other types a null account
        // leaves their visibility as it was.
        if (type == 6) {
            findViewById(R.id.account_info_ll).setVisibility(GONE);
            findViewById(R.id.line).setVisibility(GONE);
        } else {
            if (account != null) {
                findViewById(R.id.account_info_ll).setVisibility(VISIBLE);
                findViewById(R.id.line).setVisibility(VISIBLE);
                setAccountName(account);
                showAccountText(account, type);
                showQsLogo(account);
            }
        }
    }

    private void updateArrowIcon() {
        if (passwordMode) {
            foldIcon.setImageResource(R.drawable.lj_arrow_select_down);
        } else {
            foldIcon.setImageResource(R.drawable.lj_arrow_select_up);
        }
    }

    private void setAccountName(WeituoAccount account) {
        // The name is the token when it is not empty, else the session's yybName, else an empty
        // string when there is no session.
        String name = TextUtils.isEmpty(account.getToken()) ? account.getSession() !=null?account.getSession().yybName:"" : account.getToken();
        qsName.setText(name);
    }

    private void showAccountText(WeituoAccount account, int type) {
        String name = account.getAccount();
        // Type 7 and accounts without a number hide the account line. Otherwise the number is
        // shown as masked by WeituoAccount.maskAccount.
        if (TextUtils.isEmpty(name) || type == 7) {
            accountText.setVisibility(GONE);
            return;
        }
        accountText.setText(WeituoAccount.maskAccount(name));
        accountText.setVisibility(VISIBLE);
    }

    private void showQsLogo(WeituoAccount account){
        if(qsLogo!=null&&account!=null) {
            // The logo resource is picked from the account's branch id.
            qsLogo.setImageResource(WeituoUiHelper.getQsLogoId(account.getBranchId()));
        }
    }

    /**
     * Every id looked up here must exist in the inflated layout. closeButton and accountInfoLayout
     * are used at once.
     */
    private void initViews() {
        closeButton = findViewById(R.id.close_button);
        accountInfoLayout = (LinearLayout) findViewById(R.id.account_info_layout);
        qsLogo = (ImageView) findViewById(R.id.qs_logo);
        qsName = (TextView) findViewById(R.id.qs_name);
        accountText = (TextView) findViewById(R.id.account);
        foldIcon = (ImageView) findViewById(R.id.fold_icon);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        closeButton.setOnClickListener(this);
        accountInfoLayout.setOnClickListener(this);
    }

    /**
     * 设置基类弹框背景
     */
    private void setBaseBackground() {
        setBackgroundColor(getResources().getColor(R.color.lj_guijinshu_global_bg));
    }
}
