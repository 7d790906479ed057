/*
 * Singleton that maps group keys to GroupHandler instances held in two static tables. It registers
 * both key lists with the plugin group interface, using itself as the callback, and routes each
 * incoming key/value pair to its handler. Data flows callback to dispatchData to handler.handle.
 * The handlers are created once in the static block and shared.
 */
package com.calrenor.hexin.android.risk;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.service.ServiceLocator;
import com.calrenor.hexin.util.Logger;
import com.evtanix.bull.plugininterface.BullGroupInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupManager implements BullGroupInterface.GroupCallBack {

    /**
     * Filled only in the static block and only read afterwards.
     */
    private static final HashMap<String, GroupHandler> liejinHandlers = new HashMap<>();
    private static final HashMap<String, GroupHandler> riskHandlers = new HashMap<>();
    private static GroupManager instance = null;

    static {
        liejinHandlers.put("liejinyybinfo", new LiejinYybInfoHandler());
        riskHandlers.put("zhiyingzhisun_risk", new ZhiYingZhiSunRiskHandler());
        liejinHandlers.put("activeaccount_ljkh", new ActiveAccountLiejinHandler());
        liejinHandlers.put("liejin_allow_trade_user", new LiejinAllowTradeUserHandler());
        liejinHandlers.put("liejin_gselectronicaccount_update", new BankBindHandler());
    }

    private GroupManager() {
    }

    public static synchronized GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    public void registerGroup() {
        // With no group interface nothing is registered and no callback arrives; calling
        // registerGroup again later retries.
        if (ServiceLocator.getBullGroupInterface() != null) {
            ServiceLocator.getBullGroupInterface().putGroup(getLiejinKeys(), getRiskKeys(), this);
        }
    }

    private List<String> getLiejinKeys() {
        // Returns a copy, so the receiver cannot change the tables; its order follows HashMap
        // iteration, not insertion.
        return new ArrayList<>(liejinHandlers.keySet());
    }

    private List<String> getRiskKeys() {
        return new ArrayList<>(riskHandlers.keySet());
    }

    public void dispatchData(Map<String, String> jsonData) {
        // A null or empty map is ignored.
        if (jsonData==null||jsonData.size() == 0) return;
        Logger.info("GroupManager", "jsonData=" + jsonData);
        for (String key : jsonData.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                // The first table is checked first, so a key present in both would go to its
                // handler; the keys shown here do not overlap.
                GroupHandler handler = liejinHandlers.get(key);
                if (handler == null) {
                    handler = riskHandlers.get(key);
                }
                // Unknown keys are skipped without notice.
                if (handler != null) handler.handle(jsonData.get(key));
            }
        }
    }

    /**
     * Entry point called by the group interface after registerGroup.
     */
    public void callback(Map<String, String> jsonData) {
        dispatchData(jsonData);
    }

}
