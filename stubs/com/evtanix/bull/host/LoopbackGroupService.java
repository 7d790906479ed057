// Stand-in for the host app's gateway group service (the host app is not part of this app). It
// waits on the server replacement's group messages (POST <base URL>frame/group, through the TCP
// client stand-in's connection) and hands the ones of the registered keys to the app's callback on
// the main thread.
package com.evtanix.bull.host;

import android.os.Handler;
import android.os.Looper;

import com.evtanix.bull.plugininterface.BullGroupInterface;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Messages arriving after the first registration reach the last registered callback. */
public final class LoopbackGroupService implements BullGroupInterface {
    private static final LoopbackGroupService INSTANCE = new LoopbackGroupService();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile String keys = "";
    private volatile GroupCallBack callBack;
    private Thread listener;

    public static LoopbackGroupService getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void putGroup(List<String> liejinKeys, List<String> riskKeys, GroupCallBack callBack) {
        List<String> all = new ArrayList<>(liejinKeys);
        all.addAll(riskKeys);
        this.keys = String.join(",", all);
        this.callBack = callBack;
        if (listener == null) {
            listener = new Thread(this::listen, "loopback-group");
            listener.setDaemon(true);
            listener.start();
        }
    }

    /** Asks the server for newer messages again and again; server errors start it over a second later. */
    private void listen() {
        long version = -1;
        while (true) {
            try {
                Map<String, String> form = new LinkedHashMap<>();
                form.put("since", String.valueOf(version));
                form.put("keys", keys);
                JSONObject answer = new JSONObject(LoopbackTcpClient.getInstance().post("frame/group", form));
                JSONObject groups = answer.getJSONObject("groups");
                Map<String, String> found = new HashMap<>();
                for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                    String key = it.next();
                    found.put(key, groups.getString(key));
                }
                GroupCallBack cb = callBack;
                if (!found.isEmpty() && cb != null) {
                    main.post(() -> cb.callback(found));
                }
                version = answer.getLong("version");
            } catch (Exception e) {
                version = -1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }
}
