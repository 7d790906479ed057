/*
 * Reads a cached risk-assessment record for a qsid from file storage and parses its JSON into a
 * RiskInfoModel. It also holds two flags that callers set and read, and it shows a confirm dialog
 * whose OK button jumps to another frame. getInstance creates the single instance lazily on first
 * use, and every later call returns that same instance.
 */
package com.calrenor.hexin.android.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calrenor.hexin.android.weituo.component.CustomDialog;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.app.event.action.GotoFrameAction;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.FileStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风险测评信息读取
 */
public class RiskLevelManager {

    private static RiskLevelManager sInstance;
    public static String TAG = "RiskLevelInfoManager";
    public static String RISK_INFO_PREFIX = "risk_info_";
    /**
     * Both flags start false and change only through their setters, and nothing in this class
     * reads them.
     */
    private boolean mDataLoaded;
    private boolean mRiskFlag;

    private RiskLevelManager() {

    }

    public static RiskLevelManager getInstance() {
        if (sInstance == null) {
            sInstance = new RiskLevelManager();
        }
        return sInstance;
    }

    //按qsid读取本地缓存的风险等级信息
    public RiskInfoModel getRiskInfo(String qsid) {
        // The cache key is the prefix plus the qsid, so qsid 123 reads risk_info_123.
        String riskInfoText = FileStorage.getString(RISK_INFO_PREFIX + qsid);
        return parseRiskInfo(riskInfoText);
    }

    private RiskInfoModel parseRiskInfo(String stringData) {
        Logger.debug(TAG, "cacheRiskData:" + stringData);
        // Returns null when nothing is cached. Text that is not valid JSON also gives null,
        // because the model is created only after the JSONObject constructor succeeds.
        if (TextUtils.isEmpty(stringData)) {
            return null;
        }
        RiskInfoModel riskInfoModel = null;
        try {
            JSONObject jsonObject = new JSONObject(stringData);
            riskInfoModel = new RiskInfoModel();
            // Missing fields become empty strings through optString, not null.
            riskInfoModel.qsid = jsonObject.optString("qsid");
            riskInfoModel.account = jsonObject.optString("account");
            riskInfoModel.currentRiskLevel = jsonObject.optString("current_risk_level");
            riskInfoModel.totalRiskLevel = jsonObject.optString("total_risk_level");
            riskInfoModel.riskText = jsonObject.optString("risk_text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return riskInfoModel;
    }

    public boolean isDataLoaded() {
        return mDataLoaded;
    }

    public void setDataLoaded(boolean mDataLoaded) {
        this.mDataLoaded = mDataLoaded;
    }

    public boolean isRiskFlag() {
        return mRiskFlag;
    }

    public void setRiskFlag(boolean mRiskFlag) {
        this.mRiskFlag = mRiskFlag;
    }

    public void showConfirmDialog(Context context) {
        String title = context.getResources().getString(R.string.lj_revise_notice);
        String btnCancelMsg = context.getResources().getString(R.string.lj_trade_rujin_dialog_cancelbtn);
        String btnOkMsg = context.getResources().getString(R.string.lj_trade_rujin_dialog_okbtn);
        String msg = context.getResources().getString(R.string.lj_trade_rujin_dialog_content);
        final CustomDialog dialog = DialogFactory.createConfirmDialog(context, title, msg, btnCancelMsg, btnOkMsg);
        // Both buttons are looked up by id in the dialog, so the layout that createConfirmDialog
        // builds must contain ok_btn and cancel_btn.
        Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The frame jump runs before the dialog is dismissed.
                onConfirmRisk();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }

    //点击确认后跳转页面
    protected void onConfirmRisk() {
        // Builds a frame jump with fixed ids and hands it to the middleware to run. Because the
        // method is protected, a subclass can override it to change what OK does.
        GotoFrameAction event = new GotoFrameAction(1, 11620, 11621);
        MiddlewareProxy.executorAction(event);
    }

    /**
     * Value holder filled only by parseRiskInfo. qsid and account have no getters, so outside the
     * package they appear only in toString.
     */
    public static class RiskInfoModel {

        String qsid;
        String account;
        String currentRiskLevel;
        String totalRiskLevel;
        String riskText;

        public String getCurrentRiskLevel() {
            return currentRiskLevel;
        }

        public String getTotalRiskLevel() {
            return totalRiskLevel;
        }

        public String getRiskText() {
            return riskText;
        }

        @Override
        public String toString() {
            return "RiskInfoModel{" +
                    "qsid='" + qsid + '\'' +
                    ", currentRiskLevel='" + currentRiskLevel + '\'' +
                    ", totalRiskLevel='" + totalRiskLevel + '\'' +
                    ", riskText='" + riskText + '\'' +
                    ", account='" + account + '\'' +
                    '}';
        }
    }

}
