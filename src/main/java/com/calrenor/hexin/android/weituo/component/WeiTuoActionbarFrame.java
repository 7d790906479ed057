/*
 * Hosts a tab bar and its tab content in one layout and acts as a page container for the
 * surrounding framework. After inflation the tab bar is wired to the content view, so changing the
 * selection changes the page shown. On coming to the foreground it resets the title background and
 * checks that a logged-in user with an account exists. If not, it goes to the login page or the
 * account-opening page. The title bar's left button starts the bank-to-stock action.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrenor.hexin.android.component.TitleBarViews;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.WtTabBar;
import com.calrenor.hexin.android.view.WtTabContent;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class WeiTuoActionbarFrame extends RelativeLayout implements ComponentContainer {
  public WeiTuoActionbarFrame(Context context) {
    super(context);
  }

  public WeiTuoActionbarFrame(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WeiTuoActionbarFrame(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /** The tab bar drives the tab content, which shows the bar's initially selected tab page. */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    WtTabBar tabBar = (WtTabBar) findViewById(R.id.wt_tabbar);
    tabBar.addOnSelectedChangeListener((WtTabContent) findViewById(R.id.wt_tabcontent));
    tabBar.initSelectPosion();
  }


  /**
   * Reports whether trading can proceed. A temporary user gets false with no navigation. A real
   * user without a latest account is first sent to the account-opening page, then gets false.
   */
  protected boolean isAccountReady() {
    if (MiddlewareProxy.isUserInfoTemp()) {
      return false;
    } else {
      if (WeituoAccountManager.getInstance().getLatestAccount() == null) {
        MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();

        return false;
      }
      return true;
    }
  }


  @Override
  public boolean getBottomVisiable() {
    return true;
  }

  @Override
  public TitleStruct getTitleStruct() {
    TitleStruct titleStruct = new TitleStruct();
    // The left title view shows the bank-to-stock label and runs gotoBankToStock on click; no
    // other title slot is set.
    titleStruct.setLeftView(TitleBarViews.createLeftTitleView(getContext(),
        this.getResources().getString(R.string.lj_bank2stock), 3,
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            gotoBankToStock();

          }
        }));

    return titleStruct;

  }


  protected void gotoBankToStock() {
    EventActionWithParam action = new EventActionWithParam(1, 11620, 11621);
    MiddlewareProxy.executorAction(action);
  }

  @Override
  public void onComponentContainerForeground() {
    MiddlewareProxy.setTitleBGRes(false);
    // Unlike isAccountReady, the check here sends a temporary user to the login page.
    checkLoginState();

  }

  public void hideTopView() {
  }

  public void showTopView() {
  }


  @Override
  public void onComponentContainerBackground() {


  }

  @Override
  public void onComponentContainerRemove() {


  }

  @Override
  public boolean onMenuItemSelected(MenuItem item) {

    return false;
  }

  private void checkLoginState() {
    if (MiddlewareProxy.isUserInfoTemp()) {
      MiddlewareProxy.gotoThsLoginPage();
    } else {
      if (WeituoAccountManager.getInstance().getLatestAccount() == null) {
        MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
        return;
      }
    }
  }

}
