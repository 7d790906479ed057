/*
 * Loads the capital menu once, when the class is first initialized, from three parallel resource
 * arrays of the current activity. It exposes that shared list to subclasses, which also supply
 * capital info asynchronously through CapitalInfoCallback.
 */
package com.calrenor.hexin.android.weituo.component;

import androidx.annotation.NonNull;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageResponse;

/**
 * 我的资金菜单项，从资源数组加载
 */
public abstract class CapitalMenuBase implements QueryListenerHolder, ChiCangPresenter.ChiCangListener{
    /**
     * Static, so every instance returns this same list object, and a change made through
     * getMenuItems is seen by all of them.
     */
    private static final List<MenuItem2> menuItems = new ArrayList<>();
    static {
        String[] names = MiddlewareProxy.getCurrentActivity().getResources().getStringArray(R.array.lj_my_capital_menu_names);
        String[] icons = MiddlewareProxy.getCurrentActivity().getResources().getStringArray(R.array.lj_my_capital_menu_icons);
        int[] pageIds = MiddlewareProxy.getCurrentActivity().getResources().getIntArray(R.array.lj_my_capital_menu_pageIds);
        // The names array sets the count, so icons and pageIds need at least as many entries, and
        // an activity must be current when the class loads.
        for (int i = 0; i < names.length; i++) {
            MenuItem2 MenuItem2 = new MenuItem2();
            MenuItem2.name = names[i];
            MenuItem2.icon = icons[i];
            MenuItem2.pageId = pageIds[i];
            menuItems.add(MenuItem2);

        }
    }

    protected List<MenuItem2> getMenuItems() {
        return menuItems;
    }

    protected abstract void loadCapitalInfo(@NonNull CapitalMenuBase.CapitalInfoCallback callback);

    public static class MenuItem2 {
        public String name;
        public String icon;
        public int pageId;

    }

    interface CapitalInfoCallback {
        void onCapitalInfoLoaded(CapitalInfo capitalInfo);

        void onCapitalInfoError(MessageResponse response);
    }
}
