/*
 * Saves the integer flag from a pushed JSON payload as a preference keyed by the current user id,
 * unless the user info is temporary.
 */
package com.calrenor.hexin.android.group;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.storage.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveAccountGroupHandler implements GroupHandler {

    @Override
    public void onReceiveGroup2(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (!MiddlewareProxy.isUserInfoTemp() && !TextUtils.isEmpty(data)) {
            // A payload that is not valid JSON, or that has no flag, yields 0, so the stored value
            // is then overwritten with 0.
            int activeFlag = parseFlag(data);
            //按用户存储激活状态
            PreferenceStore.putInt("trade", "sp_key_spb_active" + MiddlewareProxy.getUserId(), activeFlag);
        }
    }

    private int parseFlag(String jsonIntro) {
        if (TextUtils.isEmpty(jsonIntro)) {
            return 0;
        }
        int activeFlag = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonIntro);
            activeFlag = jsonObject.optInt("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activeFlag;
    }

}
