/*
 * Builds the title bar of the trade frame from the page shown first inside the tab content. After
 * inflation, the frame registers itself with that tab content as its root-view callback.
 * onRefreshData then sends that page's title struct to the middleware title bar, along with the
 * fixed title string.
 */
package com.calrenor.hexin.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.android.view.RootViewCallback;
import com.calrenor.hexin.android.view.WtTabContent;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

/**
 * 止盈止损 (4302): the trade frame over the untriggered / triggered lists, titled by the shown list
 * (the untriggered list's title bar has its add button), again on each change of tab.
 */
public class ZhiYingZhiSunFrame extends WeiTuoActionbarFrame implements RootViewCallback {

  public ZhiYingZhiSunFrame(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ((WtTabContent) findViewById(R.id.wt_tabcontent)).setRootView(this);
  }

  @Override
  public TitleStruct getTitleStruct() {
    WtTabContent content = (WtTabContent) findViewById(R.id.wt_tabcontent);
    // Only the child at index 0 is checked. An empty tab content, or a first child that is not a
    // ComponentContainer, gives a null title struct.
    View tab = content.getChildCount() == 0 ? null : content.getChildAt(0);
    return tab instanceof ComponentContainer ? ((ComponentContainer) tab).getTitleStruct() : null;
  }

  @Override
  public void onRefreshData(int controllerId) {
    // The UI manager and its title bar are both checked, and if either is missing nothing is
    // updated. controllerId is not used.
    if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
      MiddlewareProxy.getUiManager().getTitleBar()
          .setTitleBarStruct(getTitleStruct(), getResources().getString(R.string.lj_zhiyingzhisun_title));
    }
  }
}
