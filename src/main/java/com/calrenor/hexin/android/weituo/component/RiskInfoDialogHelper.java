/*
 * Offers a flag check and a risk-info confirm dialog through static methods that forward to a
 * single Companion instance. Resources are taken once, when the class is first used, from the
 * activity that is current at that time, and serve every later string lookup. The dialog's confirm
 * button dismisses it, tracks a click and launches a mini program, showing a toast when that
 * launch fails or no SDK interface is available. The cancel button dismisses and tracks.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.calrenor.hexin.android.statistics.StatisticsHelper;
import com.calrenor.hexin.android.view.ToastHelper;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.bridge.ServiceLocator;
import com.calrenor.hexin.plat.android.R;
import com.evtanix.bull.plugininterface.BullWXSDKInterface;

public final class RiskInfoDialogHelper {

    private static final Resources resources;

    public static final Companion Companion = new Companion();

    static {
        // An activity must be current at class load; its resources stay in use after that activity
        // changes.
        Activity currentActivity = MiddlewareProxy.getCurrentActivity();
        Resources resources2 = currentActivity.getResources();
        resources = resources2;
    }

    public static final Resources getResources() {
        return resources;
    }

    public static final boolean containsKaicangFlag(String str) {
        return Companion.containsKaicangFlag(str);
    }

    public static final void showRiskDialog() {
        Companion.showRiskDialog();
    }

    public static final class Companion {
        private Companion() {
        }

        public final boolean containsKaicangFlag(String str) {
            boolean empty;
            CharSequence charSequence = str;
            // Null or empty input returns false before the resource array is read.
            if (charSequence == null || charSequence.length() == 0) {
                empty = true;
            } else {
                empty = false;
            }
            if (empty) {
                return false;
            }
            // Substring match against each configured flag; the first hit returns true, so a flag
            // "X" matches "AXB".
            for (String flag : RiskInfoDialogHelper.getResources().getStringArray(R.array.lj_check_icbc_kaicang_flag_array)) {
                if (str.contains(flag)) {
                    return true;
                }
            }
            return false;
        }

        public final void showRiskDialog() {
            // The dialog is built on the current activity, with title, content and button labels
            // taken from the cached resources.
            final CustomDialog createConfirmDialog = DialogFactory.createConfirmDialog(MiddlewareProxy.getCurrentActivity(), RiskInfoDialogHelper.getResources().getString(R.string.lj_icbc_risk_info_add_dialog_title), RiskInfoDialogHelper.getResources().getString(R.string.lj_icbc_risk_info_add_dialog_content), RiskInfoDialogHelper.getResources().getString(R.string.lj_button_cancel), RiskInfoDialogHelper.getResources().getString(R.string.lj_icbc_risk_info_add_dialog_ok));
            // If no dialog is created, nothing is shown or tracked.
            if (createConfirmDialog != null) {
                View findViewById = createConfirmDialog.findViewById(R.id.ok_btn);
                View findViewById2 = createConfirmDialog.findViewById(R.id.cancel_btn);
                // Both buttons dismiss first, so the dialog closes even when the launch then
                // fails.
                findViewById.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        createConfirmDialog.dismiss();
                        StatisticsHelper.trackClick(StatisticsHelper.getPagePrefix() + "_2020ghkcxz.jckcxz", false);
                        RiskInfoDialogHelper.Companion.launchWxMiniProgram();
                    }
                });
                findViewById2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        createConfirmDialog.dismiss();
                        StatisticsHelper.trackClick(StatisticsHelper.getPagePrefix() + "_2020ghkcxz.qx", false);
                    }
                });
                // The show listener is attached before show, so its appearance is tracked.
                createConfirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public final void onShow(DialogInterface dialogInterface) {
                        StatisticsHelper.trackClick(StatisticsHelper.getPagePrefix() + "_2020ghkcxz", false);
                    }
                });
                createConfirmDialog.show();
            }
        }

        public final void launchWxMiniProgram() {
            BullWXSDKInterface wxSdkInterface = ServiceLocator.getWxSdkInterface();
            // The toast appears when the interface is null or the launch returns false;
            // Boolean.TRUE.equals counts the null case as a failure.
            if (!Boolean.TRUE.equals(wxSdkInterface != null ? Boolean.valueOf(wxSdkInterface.launchWXMiniProgram("gh_placeholder", 0, "pages/index/index?scene=10000000000000242000")) : null)) {
                ToastHelper.showToast(R.string.lj_icbc_risk_info_wxprogram_tip);
            }
        }
    }
}
