/*
 * A bank-to-securities transfer page header view. It themes its background, puts a description
 * icon on the right of the title bar, and reports a page view each time it comes to the
 * foreground. initTitleBar creates the icon and stores it in descriptionView, and onClick matches
 * clicks against that stored reference. openDescriptionPage then builds a browser page request
 * whose URL depends on the login's display account. The remaining page-host callbacks have empty
 * bodies.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.view.ContentPageHost;
import com.calrenor.hexin.android.weituo.account.WeituoLoginController;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaConstants;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.calrenor.hexin.plat.android.R;

public class WeituoBankToStockTopSJR extends View implements View.OnClickListener, ContentPageHost {

    /**
     * The icon inside the title bar's right view. It stays null until initTitleBar has found both
     * a UI manager and a title bar, and onClick compares against it by reference.
     */
    private ImageView descriptionView;

    public WeituoBankToStockTopSJR(Context context) {
        super(context);
    }

    public WeituoBankToStockTopSJR(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initTheme() {
        // The background colour is resolved through ThemeManager rather than read directly from
        // resources.
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_color_27272c_212125));
    }

    /**
     * Always returns 0; the content argument is ignored.
     */
    public int OnNotifyProcess(String content) {
        return 0;
    }

    @Override
    public void initTitleBar() {
        BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
        // If either the UI manager or its title bar is missing, nothing happens: descriptionView
        // stays null and the title is left unchanged.
        if (uiManager != null
                && uiManager.getTitleBar() != null) {
            // Inflated with no parent, so the layout parameters set below are the only sizing this
            // right view gets.
            View descriptionLayout = inflate(getContext(), R.layout.lj_view_weituo_transfer_titlebar_right, null);
            descriptionView = descriptionLayout.findViewById(R.id.title_bar_description);
            descriptionView.setOnClickListener(this);
            // Width is a fixed 28dp and height matches the title bar height resource.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.lj_dimen_28dp),
                    getResources().getDimensionPixelSize(R.dimen.lj_titlebar_height));
            descriptionLayout.setLayoutParams(params);
            TitleStruct titleStruct = new TitleStruct();
            titleStruct.setRightView(descriptionLayout);
            String title = getResources().getString(R.string.lj_bank_transfer_navi_page_title);
            // The right view and the page title string are applied together in one call.
            uiManager.getTitleBar().setTitleBarStruct(titleStruct, title);
        }
    }

    @Override
    public boolean isRefreshTitleBar() {
        return true;
    }

    @Override
    public void onForeground() {
        // Reports on every foreground transition, so returning to the page logs another view.
        logPageView();

    }

    private void logPageView() {
        // The current page node's label is the statistics key; the cast selects the overload that
        // takes a stock info, passed here as null together with false.
        PageStatistics.reportStock(getPageCBAS(), (EQBasicStockInfo) null, false);
    }

    /**
     * Walks from the UI manager to its presenter to the current page node. Returns null if any
     * link is missing, otherwise the node's label.
     */
    private String getPageCBAS() {
        BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
        String cbas = null;
        if (uiManager != null
                && uiManager.getPresenter() != null) {
            PageNode pageNode = uiManager.getPresenter().getCurrentPageNode();
            if (pageNode != null) {
                cbas = pageNode.getLabel();
            }
        }
        return cbas;
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam paramEntity) {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onClick(View v) {
        if (v == descriptionView) {
            openDescriptionPage();
        }
    }

    private void openDescriptionPage() {
        // The key defaults to "common". It becomes the display account only when the login exists,
        // has a sub-account, the display account is non-empty and BANK_LIST contains it; for
        // example, a login without a sub-account always uses "common".
        WeituoLoginController.LoginInfo loginInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginInfo();
        String key = "common";
        if (loginInfo != null && loginInfo.hasSubAccount()) {
            if (!TextUtils.isEmpty(loginInfo.getDisplayAccount())) {
                if (AllaLiaTradeUtil.BANK_LIST.containsKey(loginInfo.getDisplayAccount())){
                    key = loginInfo.getDisplayAccount();
                }

            }
        }
        PageRequest pageRequest = new PageRequest(1, 1727);
        // The payload wraps a common-browser entity. Its title is the description title, and its
        // URL is the lj_sjr_transfer_describe_url template formatted with TRANSFER_DESCRIBE's
        // entry for the chosen key.
        pageRequest.setPayload(
                new ResultRequest(19, CommonBrowserLayout.createCommonBrowserEnity(getResources().getString(R.string.lj_bank_transfer_description_title),
                        String.format(ResourceHelper.getString(R.string.lj_sjr_transfer_describe_url), AllaLiaConstants.TRANSFER_DESCRIBE.get(key)))));
        // Navigation happens inside MiddlewareProxy; nothing comes back to this view.
        MiddlewareProxy.executorAction(pageRequest);
    }

    @Override
    public void initSelectContentPageId(int selectId) {

    }

    @Override
    public void onSelectContentPageIdChange(int selectId) {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }
}
