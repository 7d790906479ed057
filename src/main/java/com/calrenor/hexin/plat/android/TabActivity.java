/*
 * Abstract base activity with a bottom tab bar. onCreate requests a window without a title,
 * enables hardware acceleration where allowed, and inflates the frame layout. setContentView on
 * the parent class pads that layout for the status bar, and then the title bar, tab widget and
 * page content views are bound. When a tab is clicked, the TabWidget asks shouldSelectTab, which
 * defers to the subclass's handleTabEvent. selectTab focuses a tab and records its index in
 * MiddlewareProxy. Subclasses also supply initData and initContent.
 */
package com.calrenor.hexin.plat.android;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calrenor.hexin.android.view.HexinBaseLayout;
import com.calrenor.hexin.android.view.TabWidget;
import com.calrenor.hexin.android.view.TitleBar;
import com.calrenor.hexin.middleware.MiddlewareProxy;

/**
 * 底tab的类
 */
public abstract class TabActivity extends ParentActivity implements TabWidget.TabClickListener{

    private TabWidget tabWidget;

    protected ViewGroup pageContent;
    
    protected HexinBaseLayout baseLayout;

    protected TitleBar titleBar = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        that.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setTranslucentFlags();
        MiddlewareProxy.setPluginPackageName(getPackageName());
        baseLayout = (HexinBaseLayout) getLayoutInflater().inflate(R.layout.lj_hexin_layout_frame, null);
        setContentView(baseLayout);
        initViews();
    }

    /**
     * 初始化一些默认控件
     */
    private void initViews() {
        // The views exist only after setContentView, so tabWidget is null until onCreate reaches
        // here. addSubtab2 or selectTab called earlier would fail.
        titleBar = (TitleBar) findViewById(R.id.page_title_bar);
        tabWidget = (TabWidget) findViewById(R.id.tab_widget);
        //设置底部条目的样式
        tabWidget.setFocusable(true);
        tabWidget.setClickable(true);
        tabWidget.setHXTabClickListener(this);
        pageContent = (ViewGroup) findViewById(R.id.page_content);
    }

    public void addSubtab2(String label, int icon) {
        tabWidget.addSubtab(label, icon);
    }
    
    public void selectTab(int index) {
        tabWidget.requestTabFocus(index);
        MiddlewareProxy.setSelectTabIndex(index);
    }

    @Override
    public boolean shouldSelectTab(int oldIndex, int newIndex) {
        return handleTabEvent(oldIndex, newIndex);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public TabWidget getTabWidget() {
        return tabWidget;
    }

    /**
     * 在支持的系统版本上开启窗口硬件加速
     */
    private void setTranslucentFlags(){
        int currentApiVersion = Build.VERSION.SDK_INT;
        // For example, API 13 passes the second range and API 16 passes the first, while API 14
        // and 15 fail both and get no flag.
        if (currentApiVersion >= 16 || (currentApiVersion >= 11 && currentApiVersion < 14)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Pads baseLayout only when translucency is enabled and the API level is 19 or higher.
     */
    public void applyBaseLayout() {
        applyStatusBarPadding(baseLayout);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because tabWidget is assigned only in initViews.
        if(tabWidget!=null){
            tabWidget.removeThemeListener();
        }
    }

    /**
     * 需要在子类重写的初始化数据的方法
     */
    protected abstract void initData();

    /**
     * 需要子类重写的初始化界面布局
     */
    protected abstract void initContent();

    /**
     * 处理底部条目选择的事件
     */
    public abstract boolean handleTabEvent(int oldIndex, int newIndex);
}
