/*
 * Container for the transfer page that, once inflated, inflates exactly one of two ViewStubs:
 * hx_stub when the logged-in account has a sub-account, otherwise common_stub. It hides the middle
 * of the title bar, reports the bottom bar as hidden and handles no menu items.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.weituo.account.WeituoLoginController;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class WeituoBankToStockLayoutSJR extends LinearLayout implements ComponentContainer {
    private ViewStub stubView;

    public WeituoBankToStockLayoutSJR(Context context) {
        super(context);
    }

    public WeituoBankToStockLayoutSJR(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        WeituoLoginController.LoginInfo loginInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginInfo();
        // With no login info, the common stub is used.
        if (loginInfo != null && loginInfo.hasSubAccount()) {
            stubView = this.findViewById(R.id.hx_stub);
        }else{
            stubView = this.findViewById(R.id.common_stub);
        }
        // ViewStub.inflate replaces the stub in the hierarchy with its layout, so the chosen
        // layout appears here and the other stub stays uninflated.
        stubView.inflate();
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        titleStruct.setMiddleVisible(false);
        return titleStruct;
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }
}
