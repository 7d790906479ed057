/*
 * A singleton that supplies the fixed texts and statistics keys for the phone-permission prompt.
 */
package com.calrenor.hexin.android.permission;

/**
 * 电话权限 (READ_PHONE_STATE) 申请的提示配置
 */
public class PermissionConfig {

    public static final String TAG = "PermissionConfig";
    private static final String CBAS_PREFIX = "permission_phone_state.";
    private static final PermissionConfig INSTANCE = new PermissionConfig();

    public static PermissionConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 请求系统授权前是否先弹说明对话框; 所有券商都先说明
     */
    public boolean needRequestPermission(String brokerId) {
        // brokerId is not used; every caller gets true.
        return true;
    }

    public static String getDialogContent() {
        return "为保障交易账户安全，登录时需要读取设备信息（电话权限）用于识别设备。";
    }

    /**
     * 说明对话框按钮的统计键, key 为 "allow" 或 "refuse"
     */
    public static String getCbasKey(String key) {
        // Example: "allow" gives "permission_phone_state.allow".
        return CBAS_PREFIX + key;
    }
}
