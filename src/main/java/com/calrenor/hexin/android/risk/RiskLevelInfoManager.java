/*
 * Reads cached risk-level data for an account from FileStorage and parses it into a RiskInfoModel.
 * It also holds two flags about a revise prompt and shows a confirm dialog whose OK button sends a
 * fixed navigation action. The data is stored as JSON text under "risk_info_" plus the qsid. The
 * two flags are plain fields with no logic of their own; callers set and read them through the
 * accessors.
 */
package com.calrenor.hexin.android.risk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.android.weituo.component.CustomDialog;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.FileStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskLevelInfoManager {

    public static String TAG = "RiskLevelInfoManager";

    public static String CACHE_KEY_PREFIX = "risk_info_";
    private static RiskLevelInfoManager instance;

    private RiskLevelInfoManager() {
    }

    /**
     * Created on first call and reused afterwards.
     */
    public static RiskLevelInfoManager getInstance() {
        if (instance == null) {
            instance = new RiskLevelInfoManager();
        }
        return instance;
    }

    /**
     * The cache key is a plain concatenation: qsid "12" reads "risk_info_12", and a null qsid
     * reads "risk_info_null".
     */
    public RiskInfoModel loadRiskInfo(String qsid) {
        return parseRiskInfo(FileStorage.readText(CACHE_KEY_PREFIX + qsid));
    }

    private RiskInfoModel parseRiskInfo(String riskData) {
        Logger.debug(TAG, "cacheRiskData:" + riskData);
        // An absent or empty cache returns null.
        if (TextUtils.isEmpty(riskData)) {
            return null;
        }
        RiskInfoModel info = null;
        // Invalid JSON returns null, because info is assigned only after parsing succeeds; missing
        // fields become "" through optString.
        try {
            JSONObject json = new JSONObject(riskData);
            info = new RiskInfoModel();
            info.qsid = json.optString("qsid");
            info.account = json.optString("account");
            info.currentRiskLevel = json.optString("current_risk_level");
            info.totalRiskLevel = json.optString("total_risk_level");
            info.riskText = json.optString("risk_text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Both flags start false and change only through their setters; showReviseDialog does not
     * touch them.
     */
    private boolean reviseShown;
    private boolean revisePending;

    public boolean getReviseShown() {
        return reviseShown;
    }

    public void setReviseShown(boolean reviseShown) {
        this.reviseShown = reviseShown;
    }

    public boolean getRevisePending() {
        return revisePending;
    }

    public void setRevisePending(boolean revisePending) {
        this.revisePending = revisePending;
    }

    /**
     * The fields are package-private and written only by parseRiskInfo; account has no getter and
     * is only shown in toString.
     */
    public static class RiskInfoModel {

        String qsid;
        String account;
        String currentRiskLevel;
        String totalRiskLevel;
        String riskText;

        public String getQsid() {
            return qsid;
        }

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

    // 接口用户风险测评 提示弹框
    public void showReviseDialog(Context context) {
        // Title and message, then the cancel and OK labels, all taken from string resources.
        final CustomDialog dialog = DialogFactory.createConfirmDialog(context,
                context.getResources().getString(R.string.lj_revise_notice),
                context.getResources().getString(R.string.lj_trade_rujin_dialog_content),
                context.getResources().getString(R.string.lj_trade_rujin_dialog_cancelbtn),
                context.getResources().getString(R.string.lj_trade_rujin_dialog_okbtn));
        // Buttons are looked up by id in the dialog layout; OK runs confirmRevise before
        // dismissing, so the navigation is sent even as the dialog closes.
        Button btnOk = (Button) dialog.findViewById(R.id.ok_btn);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel_btn);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRevise();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Cancel only dismisses; no action is sent and no flag changes.
        btnCancel.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Sends one fixed navigation action through MiddlewareProxy; it takes no input and has no
     * return value.
     */
    protected void confirmRevise() {
        MiddlewareProxy.executorAction(new EventActionWithParam(1, 11620, 11621));
    }
}
