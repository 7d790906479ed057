/*
 * Checks runtime permissions against whichever Activity MiddlewareProxy reports as current, and
 * offers a dialog that sends the user to the app's settings page. hasPermissions combines single
 * checks. The dialog's confirm button hands the request to SecurityGuard.openSettings, which
 * reports to the same callback later. Every other exit reports not granted at once.
 */
package com.calrenor.hexin.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

/**
 * 权限检查 (当前 Activity)
 */
public class PermissionHelper {

    public static boolean hasPermission(String permission) {
        return PermissionChecker.hasPermission(MiddlewareProxy.getCurrentActivity(), permission);
    }

    public static boolean hasPermissions(String[] permissions) {
        // A null array counts as not granted. An empty array skips the loop and counts as granted.
        if (permissions == null) {
            return false;
        }
        // Stops at the first missing permission: for {A, B} with A missing, B is never checked.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 提示用户去设置页授权; 取消时回调未授权
     */
    public static void showToSettingDialog(String title, String content, final String[] permissions,
                                           final SecurityGuard.PermissionRequestCallback callback) {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // With no usable Activity or nothing to ask for, no dialog is shown and the callback hears
        // (false, false) at once.
        if (activity == null || activity.isFinishing() || permissions == null || permissions.length == 0) {
            if (callback != null) {
                callback.onPermissionRequestResult(false, false);
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A back press or outside touch cancels the dialog and is reported like
                        // the cancel button.
                        if (callback != null) {
                            callback.onPermissionRequestResult(false, false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onPermissionRequestResult(false, false);
                        }
                    }
                })
                .setPositiveButton(R.string.lj_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is reported here; SecurityGuard delivers the result with
                        // couldShowSystemDialog false once the settings page returns.
                        SecurityGuard.getInstance().openSettings(permissions, callback);
                    }
                })
                .show();
    }
}
