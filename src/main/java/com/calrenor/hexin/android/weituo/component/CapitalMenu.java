/*
 * Supplies the capital menu entries and sets how a subclass delivers capital data. A static
 * initializer builds one shared list of menu items from three resource arrays, read through the
 * current activity and paired by index into title, icon name and page id. Every instance returns
 * that same list. Subclasses implement loadCapitalData and also receive request and holdings
 * callbacks through the two implemented interfaces.
 */
package com.calrenor.hexin.android.weituo.component;

import androidx.annotation.NonNull;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CapitalMenu implements RequestCallback, ChiCangHandler.ChiCangDataListener {

    private static final List<MenuItem2> menuItems = new ArrayList<>();

    static  {
        // Runs once, on first use of the class, so an activity must be current at that moment; the
        // loop length comes from the names array.
        String[] names = MiddlewareProxy.getCurrentActivity().getResources().getStringArray(R.array.lj_my_capital_menu_names);
        String[] icons = MiddlewareProxy.getCurrentActivity().getResources().getStringArray(R.array.lj_my_capital_menu_icons);
        int [] pageIds = MiddlewareProxy.getCurrentActivity().getResources().getIntArray(R.array.lj_my_capital_menu_pageIds);
        for (int i = 0; i < names.length; i++) {
            MenuItem2 menuItem = new MenuItem2();
            menuItem.title = names[i];
            menuItem.iconName = icons[i];
            menuItem.pageId = pageIds[i];
            menuItems.add(menuItem);
        }
    }

    public static class MenuItem2 {
        public String title;
        public String iconName;
        public int pageId;
    }

    protected List<MenuItem2> getMenuItems() {
        return menuItems;
    }

    /**
     * 获取资金数据 <br/>
     * {@link CapitalDataListener#onCapitalData(CapitalData)} 返回资金数据 <br/>
     * {@link RequestCallback.RequestResultListener#onNotice} 返回错误信息
     */
    protected abstract void loadCapitalData(@NonNull CapitalDataListener listener);

    /**
     * 加载资金数据状态的回调接口
     */
    interface CapitalDataListener extends RequestCallback.RequestResultListener {
        /**
         * 返回资金数据
         *
         * @param data 注意个别字段可能为空，即不是全量的数据
         */
        void onCapitalData(CapitalData data);
    }

}
