/*
 * When a pushed JSON payload carries a version, scans every entry stored under the
 * zhiyingzhisun_risk preference name. If any key ending in version holds a different value, every
 * collected key is removed. A payload without version, or a store whose version keys all match,
 * leaves the store unchanged.
 */
package com.calrenor.hexin.android.group;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;

/**
 * 止盈止损风险等级改变
 */
public class ZhiYingZhiSunRiskGroupHandler implements GroupHandler {

    @Override
    public void onReceiveGroup2(String groupString) {
        Logger.debug("ZhiYingZhiSunRiskGroupHandler", "onReceiveGroup(), groupString=" + groupString);
        if (TextUtils.isEmpty(groupString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(groupString);
            String newVersion = jsonObject.optString("version");
            if (TextUtils.isEmpty(newVersion)) {//更新数据里不包含version信息时不处理
                return;
            }
            Map<String, ?> storageMap = PreferenceStore.getAll2("zhiyingzhisun_risk");
            Set<? extends Map.Entry<String, ?>> entrySet = storageMap.entrySet();
            Iterator<? extends Map.Entry<String, ?>> iterator = entrySet.iterator();
            // Every non-empty key is collected, not only the version keys, because a changed
            // version clears the whole store.
            ArrayList<String> removeKeys = new ArrayList<>();
            boolean versionIsChange = false;//本地存储的版本与下发的版本是否不同
            while (iterator.hasNext()) {
                Map.Entry<String, ?> entry = iterator.next();
                String entryKey = entry.getKey();
                Object entryValue = entry.getValue();
                Logger.info("ZhiYingZhiSunRiskGroupHandler", "key=" + entryKey + " ,value=" + entryValue);
                if (!TextUtils.isEmpty(entryKey)) {
                    removeKeys.add(entryKey);
                    // The value is cast to String. A non-string value under such a key throws, the
                    // catch below absorbs it, and nothing is removed.
                    if (entryKey.endsWith("version") && !TextUtils.equals((String) entryValue, newVersion)) {//该key是version 并且版本号已经改变了
                        versionIsChange = true;
                    }
                }
            }

            //存储的版本和现在的版本不一样了，清空止盈止损下存储的所有key
            if (versionIsChange) {
                // With stored version 3 and pushed version 4, every key is removed, including the
                // version key. The next push then finds no version key and removes nothing.
                for (String key : removeKeys) {
                    PreferenceStore.remove("zhiyingzhisun_risk", key);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
