/*
 * Keeps two static tables that map group keys to handlers. register passes both key sets to the
 * group interface, with the singleton as callback, and each pushed map entry is then routed to its
 * handler. The tables are filled once in the static initializer and only read afterwards.
 * Callbacks arrive only after register, and register does nothing while ServiceLocator has no
 * group interface.
 */
package com.calrenor.hexin.android.group;

import android.text.TextUtils;

import com.calrenor.hexin.android.risk.BankBindHandler;
import com.calrenor.hexin.middleware.bridge.ServiceLocator;
import com.evtanix.bull.plugininterface.BullGroupInterface;
import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网关下发的数据进行处理
 */
public class GroupManager implements BullGroupInterface.GroupCallBack {

    private static final HashMap<String, GroupHandler> liejinHandlers = new HashMap<>();
    private static final HashMap<String, GroupHandler> zhiYingHandlers = new HashMap<>();

    private static GroupManager sInstance = null;

    static {
        liejinHandlers.put("liejinyybinfo", new YybListGroupHandler());
        zhiYingHandlers.put("zhiyingzhisun_risk", new ZhiYingZhiSunRiskGroupHandler());
        liejinHandlers.put("activeaccount_ljkh", new ActiveAccountGroupHandler());
        liejinHandlers.put("liejin_allow_trade_user", new TradeLimitGroupHandler());
        liejinHandlers.put("liejin_gselectronicaccount_update", new BankBindHandler());
    }

    private GroupManager() {

    }

    public static synchronized GroupManager getInstance() {
        if (null == sInstance) {
            sInstance = new GroupManager();
        }
        return sInstance;
    }

    /**
     * 注册
     */
    public void register() {
        if (ServiceLocator.getBullGroupInterface() != null) {
            ServiceLocator.getBullGroupInterface().putGroup(getLiejinKeys(), getZhiYingKeys(), this);
        }
    }

    /**
     * 获取liejinHandlers中所有的KEY
     *
     * @return 所有的KEY
     */
    private List<String> getLiejinKeys() {
        // Each call returns a new list, so the receiver cannot change the handler table through
        // it.
        return new ArrayList<>(liejinHandlers.keySet());
    }

    /**
     * 获取zhiYingHandlers中所有的KEY
     *
     * @return 所有的KEY
     */
    private List<String> getZhiYingKeys() {
        return new ArrayList<>(zhiYingHandlers.keySet());
    }

    /**
     * 将返回的数据进行分拣，然后分发
     *
     * @param jsonData 分拣前的数据
     */
    public void dispatchGroupData(Map<String, String> jsonData) {

        if (jsonData == null || jsonData.size() == 0) {
            return;
        }

        Logger.info("GroupManager", "jsonData=" + jsonData);
        // Each key is looked up in the liejin table first and then in the zhiYing table. Keys
        // found in neither table are dropped, and a key present in both would reach only the
        // liejin handler.
        for (String key : jsonData.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                GroupHandler groupHandler = liejinHandlers.get(key);
                if (groupHandler == null) {
                    groupHandler = zhiYingHandlers.get(key);
                }
                if (groupHandler != null) {
                    // Handlers run synchronously on the calling thread, one after another, in the
                    // map's iteration order.
                    groupHandler.onReceiveGroup2(jsonData.get(key));
                }
            }
        }
    }

    @Override
    public void callback(Map<String, String> groupJson) {
        dispatchGroupData(groupJson);
    }
}
