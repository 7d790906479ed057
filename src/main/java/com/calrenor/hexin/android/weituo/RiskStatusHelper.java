/*
 * Decides what happens before the ZhiYingZhiSunManager login from a cached risk-assessment state.
 * The state is stored in the "zhiyingzhisun_risk" PreferenceStore under keys built from the latest
 * account's branch and account. checkRiskStatus reads the cached statuses when a version is
 * stored; otherwise it asks the server, stores version, statusread and statusexam, and then
 * decides. dispatchByStatus shows the agreement dialog while the agreement is unread, opens the
 * exam page while the exam is not done, and logs in otherwise. The agreement and exam pages are
 * opened as blocking browser page requests.
 */
package com.calrenor.hexin.android.weituo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.android.weituo.component.CustomDialog;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;

import org.json.JSONObject;

/**
 * 封装到风险测评的状态查询业务类
 *
 */
public class RiskStatusHelper {

    /**
     * 判断本地是否已缓存风险测评版本
     */
    public static boolean hasCachedVersion() {
        // A stored version is the only marker that the statuses are cached. Without it the read
        // and exam values are ignored, both here and in checkRiskStatus.
        String zhiyingzhisunRiskVersion = PreferenceStore.getString("zhiyingzhisun_risk", buildCacheKey("version"));
        Logger.log("zhiyingzhisunRisk", "zhiyingzhisunRiskVersion=" + zhiyingzhisunRiskVersion);
        return !TextUtils.isEmpty(zhiyingzhisunRiskVersion);
    }

    /**
     * 查询风险测评通过状态
     */
    public static boolean isRiskPassed() {
        if (hasCachedVersion()) {
            int readStatus = getReadStatus();
            int examStatus = getExamStatus();
            // Passes only when both values are exactly 1. Absent values default to 0, so an
            // account with no cached state is not passed.
            if (readStatus == 1 && examStatus == 1) {
                return true;
            }
        }
        return false;
    }

    public static int getReadStatus() {
        // The default of 0 means not read, which dispatchByStatus answers with the agreement
        // dialog.
        return PreferenceStore.getInt("zhiyingzhisun_risk", buildCacheKey("statusread"), 0);
    }

    public static int getExamStatus() {
        return PreferenceStore.getInt("zhiyingzhisun_risk", buildCacheKey("statusexam"), 0);
    }

    public static void checkRiskStatus(final ZhiYingZhiSunManager.LoginCallback callback) {
        final Context context = MiddlewareProxy.getCurrentActivity();
        if (!hasCachedVersion()) {
            String userId = MiddlewareProxy.getUserId();
            // With no latest account the method returns without a request, a toast or any
            // callback.
            if (WeituoAccountManager.getInstance().getLatestAccount() == null) {
                return;
            }
            WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLatestAccount();
            String account = weituoAccount.getAccount();
            String deviceId = HexinUtils.getDeviceId(context);
            String branchId = weituoAccount.getBranchId();
            String urlFormat = ResourceHelper.getString(R.string.lj_zhiyingzhisun_risk_get_status);
            // The format string receives four arguments in this order: user id, account, device
            // id, branch id.
            final String url = String.format(urlFormat, userId, account, deviceId, branchId);
            new RequestHelper.WaitingRequest() {

                @Override
                public void onResponse(String result) {
                    super.onResponse(result);
                    com.calrenor.hexin.util.Logger.log("zhiyingzhisunRisk", "result=" + result);
                    // An empty body gets a protocol error toast; a null body never gets here,
                    // because WaitingRequest handles it.
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.show(context.getResources().getString(R.string.lj_zhiyingzhisun_protocol_error));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt, getJSONObject and getString throw when a field is missing;
                            // the catch below turns that into the protocol error toast.
                            int errorCode = jsonObject.getInt("errorcode");
                            String errorMsg = jsonObject.optString("errormsg");
                            if (errorCode == 0) {
                                JSONObject resultObj = jsonObject.getJSONObject("result");
                                String version = resultObj.getString("version");
                                int statusread = resultObj.getInt("statusread");
                                int statusexam = resultObj.getInt("statusexam");
                                // Writing the version means later calls take the cached branch
                                // without asking the server, for as long as the key exists. The
                                // keys are built from the account that is latest when the response
                                // arrives.
                                PreferenceStore.putString("zhiyingzhisun_risk", buildCacheKey("version"), version);
                                PreferenceStore.putInt("zhiyingzhisun_risk", buildCacheKey("statusread"), statusread);
                                PreferenceStore.putInt("zhiyingzhisun_risk", buildCacheKey("statusexam"), statusexam);
                                dispatchByStatus(statusread, statusexam, callback);
                            } else {
                                // A non-zero errorcode shows the server's errormsg; optString
                                // yields an empty string when that field is absent.
                                ToastUtils.show(errorMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(context.getResources().getString(R.string.lj_zhiyingzhisun_protocol_error));
                        }
                    }
                }
            }.request(url);
        } else {
            // Uses the cache only, so a page that updates these preferences determines what
            // happens on the next call.
            int readStatus = getReadStatus();
            int examStatus = getExamStatus();
            dispatchByStatus(readStatus, examStatus, callback);
        }
    }

    /**
     * A page changed the cached statuses: go on from them (exam page, or the stop-loss login).
     */
    public static void refreshRiskStatus() {
        // Passes a null callback through to ZhiYingZhiSunManager.login when both statuses are
        // done.
        checkRiskStatus(null);
    }

    /**
     * 未阅读协议时弹出协议对话框，未测评时进入测评页，否则登录
     */
    private static void dispatchByStatus(int statusRead, int statusExam, ZhiYingZhiSunManager.LoginCallback callback) {
        // The read status is checked before the exam status. For example, read 0 with exam 1 shows
        // the agreement dialog, read 1 with exam 0 opens the exam page, and read 1 with exam 2
        // logs in, because any nonzero value counts as done here.
        if (statusRead == 0) {
            showAgreementDialog();
        } else if (statusExam == 0) {
            openExamPage();
        } else {
            ZhiYingZhiSunManager.getInstance().login(callback);
        }
    }

    public static void showAgreementDialog() {
        // Needs the UI manager's activity to build the dialog; without one, nothing is shown.
        if (MiddlewareProxy.getUiManager() == null || MiddlewareProxy.getUiManager().getActivity() == null) {
            return;
        }
        final Context context = MiddlewareProxy.getUiManager().getActivity();
        String cancel = context.getResources().getString(R.string.lj_button_cancel);
        String read = context.getResources().getString(R.string.lj_zhiyingzhisun_protocol_reading);
        String content = context.getResources().getString(R.string.lj_zhiyingzhisun_protocol);
        final CustomDialog dialog = DialogFactory.createConfirmDialog(
                context, context.getString(R.string.lj_dialog_alert_title), content, cancel,  read);
        if (dialog == null) {
            return;
        }
        // ok_btn carries the read label; it dismisses the dialog, reports the statistic and opens
        // the agreement page.
        Button readBt = dialog.findViewById(R.id.ok_btn);
        readBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                PageStatistics.reportPage("jiaoyi_zyzs.xieyiyuedu", false);
                openAgreementPage();
            }
        });
        // cancel_btn only dismisses the dialog and reports; the risk status is left unchanged.
        Button buLiBt = dialog.findViewById(R.id.cancel_btn);
        buLiBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                PageStatistics.reportPage("jiaoyi_zyzs.xieyiquxiao", false);
            }
        });
        // The dialog is shown only while the app activity is not finished.
        if (!HexinUtils.isHexinActivityFinished()) {
            dialog.show();
        }
    }

    /**
     * 阅读风险测评协议
     */
    public static void openAgreementPage() {
        String url = ResourceHelper.getString(R.string.lj_zhiyingzhisun_risk_protocol);
        String title = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_zhiyingzhisun_protocol_title);
        // Builds the same blocking browser page request as openExamPage; only the URL and title
        // differ.
        PageRequest pageRequest = new PageRequest(1, 2808);
        pageRequest.setPayload(new ResultRequest(19,
                CommonBrowserLayout.createCommonBrowserEnity(title,
                        url, "no")));
        pageRequest.setBlocking(true);
        MiddlewareProxy.executorAction(pageRequest);
    }

    /**
     * 进入风险测评
     */
    public static void openExamPage() {
        String url = ResourceHelper.getString(R.string.lj_zhiyingzhisun_risk_exam);
        String title = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_zhiyingzhisun_risk_exam_title);
        // Mirrors openAgreementPage, using the exam URL and title.
        PageRequest pageRequest = new PageRequest(1, 2808);
        pageRequest.setPayload(new ResultRequest(19,
                CommonBrowserLayout.createCommonBrowserEnity(title,
                        url, "no")));
        pageRequest.setBlocking(true);
        MiddlewareProxy.executorAction(pageRequest);
    }

    /**
     * 缓存键按营业部和账号区分
     */
    public static String buildCacheKey(String originKey) {
        // Both parts stay empty when there is no latest account, so every account-less call shares
        // one key per originKey. With an account the key reads branch_account_originKey, for
        // example "B1_A9_version" for branch B1 and account A9.
        String account = "";
        String branchId = "";
        if (WeituoAccountManager.getInstance().getLatestAccount() != null) {
            WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLatestAccount();
            account = weituoAccount.getAccount();
            branchId = weituoAccount.getBranchId();
        }
        return branchId + "_" + account + "_" + originKey;
    }
}
