/*
 * Runs one runtime permission request at a time and reports its outcome through
 * PermissionCallback. A request may start with an explanation dialog, then the system dialog, then
 * the app settings page. While a request waits, active is true and pendingPermissions and
 * pendingCallback hold it. The host Activity must forward onRequestPermissionsResult and the
 * settings result here. A new request replaces any pending callback without notifying it. finish
 * clears active and replays a blocked event once.
 */
package com.calrenor.hexin.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.AppFrameBase;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.Logger;

/**
 * 运行时权限申请管理: 说明对话框 -> 系统授权框 -> 设置页.
 * 申请进行中 (isActive) 时框架暂停恢复和股票事件, 结束后刷新当前页.
 */
public class SecurityGuard {

    /** 系统授权框的请求码 */
    public static final int REQUEST_CODE_PERMISSION = 3000;
    /** 设置页返回的请求码 (TranStatusParentActivity / Hexin 转来) */
    public static final int REQUEST_CODE_SETTING = 3001;
    /**
     * onFirstRequestResult and onSecondRequestResult report from the current permission state,
     * like onSettingResult.
     */
    public static final int REQUEST_CODE_FIRST = 3002;
    public static final int REQUEST_CODE_SECOND = 3003;

    private static final String TAG = "SecurityGuard";
    private static final SecurityGuard INSTANCE = new SecurityGuard();

    /**
     * Held only while waiting for the system dialog or settings page; deliver clears it.
     */
    private String[] pendingPermissions;
    /**
     * Non-null only while a result is awaited. deliver takes it, so each request is answered once.
     */
    private PermissionCallback pendingCallback;
    private boolean active = false;
    /**
     * Set by handleBlockedEvent and consumed by finish.
     */
    private boolean blockedEvent = false;

    public interface PermissionCallback {
        /**
         * couldShowSystemDialog is true when granted or when a denied permission would still show
         * the system dialog. It is false on every settings-page path.
         */
        void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog);
    }

    public interface PermissionRequestCallback extends PermissionCallback {
    }

    public static SecurityGuard getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * 申请进行中被拦下的事件: 申请结束后刷新当前页
     */
    public void handleBlockedEvent() {
        blockedEvent = true;
    }

    /**
     * 先弹说明对话框, 用户同意后再请求系统授权
     */
    public void requestPermission(final String permission, final PermissionCallback callback, String title,
                                  String content, String negativeText, String positiveText,
                                  final String refuseKey, final String allowKey) {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // An already granted permission is reported as (true, true) with no dialog and active left
        // untouched.
        if (hasPermissions(new String[]{permission})) {
            notifyResult(callback, true, true);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            notifyResult(callback, false, true);
            return;
        }
        // active is set before the dialog shows. The dialog is not cancelable, so only one of its
        // two buttons ends it.
        active = true;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.info(TAG, "requestPermission refused: " + refuseKey);
                        // finish runs before the callback, so active is already false when the
                        // callback runs.
                        finish();
                        notifyResult(callback, false, true);
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.info(TAG, "requestPermission allowed: " + allowKey);
                        requestSystemPermission(permission, callback);
                    }
                })
                .show();
    }

    public void requestSystemPermission(String permission, PermissionCallback callback) {
        requestPermissions(new String[]{permission}, callback);
    }

    /**
     * 请求系统授权; 已授权或系统低于 6.0 时直接回调
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // Below Android 6.0 there is no runtime dialog, so the result is whatever hasPermissions
        // reports now.
        if (hasPermissions(permissions) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            notifyResult(callback, hasPermissions(permissions), true);
            return;
        }
        if (activity == null) {
            finish();
            notifyResult(callback, false, true);
            return;
        }
        active = true;
        pendingPermissions = permissions;
        pendingCallback = callback;
        // The outcome arrives through the Activity's onRequestPermissionsResult, which must pass
        // it on with this request code.
        activity.requestPermissions(permissions, REQUEST_CODE_PERMISSION);
    }

    /**
     * 系统授权框不能再弹出时, 直接打开应用设置页
     */
    public void requestPermissionDirectly(String permission, PermissionCallback callback) {
        openSettings(new String[]{permission}, callback);
    }

    void openSettings(String[] permissions, PermissionCallback callback) {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // On this path couldShowSystemDialog is always false.
        if (hasPermissions(permissions) || activity == null) {
            finish();
            notifyResult(callback, hasPermissions(permissions), false);
            return;
        }
        active = true;
        pendingPermissions = permissions;
        pendingCallback = callback;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SETTING);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            onSettingResult();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results that arrive when nothing is pending, are
        // dropped.
        if (requestCode != REQUEST_CODE_PERMISSION || pendingCallback == null) {
            return;
        }
        // A null or empty result array counts as not granted.
        boolean granted = grantResults != null && grantResults.length > 0;
        boolean couldShow = false;
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // Example: results {GRANTED, DENIED} with a rationale for the second give deliver(false,
        // true). Without a rationale they give deliver(false, false), and the caller can then use
        // requestPermissionDirectly.
        for (int i = 0; grantResults != null && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // 用户未勾选"不再询问"时系统框还能再弹出
                if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    couldShow = true;
                }
            }
        }
        deliver(granted, granted || couldShow);
    }

    /**
     * The settings page returns no grant data, so the state is read again.
     */
    public void onSettingResult() {
        deliverCurrentState();
    }

    public void onFirstRequestResult() {
        deliverCurrentState();
    }

    public void onSecondRequestResult() {
        deliverCurrentState();
    }

    private void deliverCurrentState() {
        // With nothing pending, finish still runs to clear active and replay any blocked event.
        if (pendingCallback == null) {
            finish();
            return;
        }
        deliver(hasPermissions(pendingPermissions), false);
    }

    private void deliver(boolean granted, boolean couldShowSystemDialog) {
        PermissionCallback callback = pendingCallback;
        // Pending state is cleared and finish runs before the callback. A callback that starts a
        // new request therefore keeps its new pending state.
        pendingCallback = null;
        pendingPermissions = null;
        finish();
        notifyResult(callback, granted, couldShowSystemDialog);
    }

    private void finish() {
        active = false;
        if (blockedEvent) {
            // The flag is cleared before dispatching, so one blocked batch triggers one refresh.
            // The refresh is skipped when there is no app frame.
            blockedEvent = false;
            AppFrameBase frame = AppSession.getAppFrame();
            if (frame != null) {
                frame.dispatchStructEvent(null);
            }
        }
    }

    private void notifyResult(PermissionCallback callback, boolean granted, boolean couldShowSystemDialog) {
        if (callback != null) {
            callback.onPermissionRequestResult(granted, couldShowSystemDialog);
        }
    }

    private static boolean hasPermissions(String[] permissions) {
        // Checks use the current Activity. A null array counts as not granted, and an empty one as
        // granted.
        return PermissionHelper.hasPermissions(permissions);
    }
}
