/*
 * Compares the version in a pushed JSON payload with the local sync time from
 * WeituoAccountManager. It asks that manager to reload accounts when the pushed version is higher
 * and the runtime data manager does not report a download in progress. In debug builds, the raw
 * payload is also shown as a four-second toast.
 */
package com.calrenor.hexin.android.group;

import android.text.TextUtils;

import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营业部信息网关处理类
 *
 */
public class YybListGroupHandler implements GroupHandler {

    @Override
    public void onReceiveGroup2(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (Logger.isDebug()) {
            ToastUtils.showWithDuration(MiddlewareProxy.getCurrentActivity(), "grouplist:" + data, 4000);
        }
        try {
            if (TextUtils.isEmpty(data)) {
                return;
            }

            JSONObject yybJsonObj = new JSONObject(data);
            String yybversion = yybJsonObj.optString("ver");
            // ver must be non-empty and pass isDigital before Long.parseLong, so non-numeric text
            // returns here instead of being parsed.
            if (TextUtils.isEmpty(yybversion) || !HexinUtils.isDigital(yybversion)) {
                return;
            }
            long versionLocal = WeituoAccountManager.getInstance().getSyncTime();
            long version = Long.parseLong(yybversion);
            RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
            // A null runtime data manager counts as not downloading, so the reload can still
            // happen.
            boolean mIsDownLoading = (rdm != null) ? rdm.isYybDownloading() : false;
            // 接收网关推送的版本号与本地版本号比较，如果网关推过来的版本高于本地版本，则下载数据
            if (versionLocal < version && !mIsDownLoading) {
                Logger.debug("YYBListGroupHandler", "onReceiveGroup:versionLocal " + versionLocal + "version: " + version
                        + " should downlowd...");
                // A local 100 and a pushed 101 reach this line, but equal versions do not.
                WeituoAccountManager.getInstance().reloadAccount();
            }
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
    }
}
