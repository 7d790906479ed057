/*
 * Wraps the platform FingerprintManager to run fingerprint authentication and to detect whether
 * the enrolled fingers changed since a saved snapshot. authenticate stores the caller's callback
 * and cancellation signal in fields, then starts a platform scan with a crypto object.
 * ForwardingAuthCallback relays each platform event to whatever callback is stored when the event
 * arrives. Change detection reads enrolled finger IDs through reflection, and
 * saveEnrolledFingerprints writes them joined by "|" into BiometricPrefs under a per-account key.
 * hasFingerprintsChanged compares that snapshot with the current list, so saveEnrolledFingerprints
 * must run first for an account, since without a snapshot the check reports false.
 */
package com.evtanix.biometric;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.evtanix.biometric.util.BiometricPrefs;
import com.evtanix.biometric.util.Preconditions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 指纹认证封装类
 *
 */
public class FingerprintAuthenticator implements  BiometricAuth{

    private static final String TAG = "d";

    private Context context;

    /**
     * Signal of the latest authenticate call; cancel() acts on it and does nothing before the
     * first call.
     */
    private CancellationSignal cancelSignal;

    /**
     * Replaced on every authenticate call, so events from an earlier scan reach the newest
     * callback.
     */
    private BiometricManager.AuthCallback callback;

    /**
     * One forwarding instance serves all scans.
     */
    private FingerprintManager.AuthenticationCallback authCallback = new ForwardingAuthCallback();

    /**
     * Null when the system has no fingerprint service; the methods below either check it or catch
     * the resulting failure.
     */
    private FingerprintManager fingerprintManager;

    /**
     * 指纹授权判断代理类函数
     */
    private class ForwardingAuthCallback extends FingerprintManager.AuthenticationCallback {

        public ForwardingAuthCallback() {
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            // Guards events arriving before any callback has been stored.
            if (callback != null) {
                callback.onError(errMsgId, errString.toString());
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
            if (callback != null) {
                callback.onHelp(helpMsgId, helpString.toString());
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            if (callback != null) {
                callback.onSucceeded();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    // 默认构造器
    public FingerprintAuthenticator(Context context) {
        this.context = Preconditions.requireNonNull(context);
        initFingerprintManager();
    }

    /**
     * 初始化系统指纹管理器
     */
    @TargetApi(23)
    private void initFingerprintManager() {
            // getSystemService(Class) needs API 23; BiometricManager constructs this class only on
            // API 23 and later.
            fingerprintManager = context.getSystemService(FingerprintManager.class);
    }

    /**
     * 指纹认证方法
     */
    @Override
    public void authenticate(final CancellationSignal cancel, @NonNull final BiometricManager.AuthCallback callback) {
        // Stored before the scan starts so ForwardingAuthCallback can reach it.
        this.callback = Preconditions.requireNonNull(callback);
        // A null signal is replaced by a fresh one, so after this call cancel() has a signal to
        // act on.
        this.cancelSignal = cancel == null ? new CancellationSignal() : cancel;
        CryptoObjectHelper cryptoObjectHelper = new CryptoObjectHelper();
        // With no FingerprintManager the method returns without invoking the callback at all.
        if (fingerprintManager != null) {
            try {
                // Flags are 0 and the handler is null, so the framework delivers callbacks on the
                // main looper. Any exception, including one from building the crypto object, is
                // printed and reported through callback.onError.
                fingerprintManager.authenticate(cryptoObjectHelper.createCryptoObject(), cancelSignal, 0, authCallback, null);
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf turns a null exception message into the text "null" instead of
                // failing.
                callback.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, String.valueOf(e.getMessage()));
            }
        }

    }

    /**
     * 取消指纹识别
     */
    @Override
    public void cancel() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
    }

    /**
     * 是否设置指纹
     */
    @Override
    public boolean hasEnrolledFingerprints() {
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 是指是否支持指纹
     */
    @Override
    public boolean isHardwareDetected() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    /**
     * 判断指纹是否改变
     */
    @Override
    public boolean hasFingerprintsChanged(@NonNull String sharedSpInfo) {
        // The argument is the account whose snapshot saveEnrolledFingerprints wrote, not a
        // preference key.
        return hasEnrollmentChanged(sharedSpInfo);
    }


    /**
     * 根据反射获取设备的指纹ID列表
     */
    @TargetApi(23)
    private List<String> getEnrolledFingerprintIds() {

        try {
            // The methods are looked up by name through reflection; any failure, including a null
            // fingerprintManager, lands in the catch and yields null.
            Method method = fingerprintManager.getClass().getDeclaredMethod("getEnrolledFingerprints");
            method.setAccessible(true);
            // A new list, so callers may sort it without touching framework data.
            List<String> fingerIds = new ArrayList<String>();
            List<Object> fingerprintList = (List<Object>) method.invoke(fingerprintManager);
            for (int i = 0; i < fingerprintList.size(); i++) {
                Object fingerprint = fingerprintList.get(i);
                Method getFingerId = fingerprint.getClass().getDeclaredMethod("getFingerId");
                getFingerId.setAccessible(true);
                fingerIds.add(getFingerId.invoke(fingerprint).toString());
            }
            return fingerIds;
        } catch (Exception e) {
            Log.e(TAG, "FingerCheckManager getEnrollFingerprintsId fial.");
            e.printStackTrace();
        }
        // Null means the IDs could not be read, which hasEnrollmentChanged treats as no change.
        return null;
    }

    /**
     * 存储硬件指纹ID
     */
    public boolean saveEnrolledFingerprints(@NonNull String account) {
        // Null or empty accounts store nothing.
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        if (hasEnrolledFingerprints()) {
            try {
                List<String> fingerPrintsIds = getEnrolledFingerprintIds();
                if (fingerPrintsIds != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < fingerPrintsIds.size(); i++) {
                        // The separator goes before every ID but the first, e.g. IDs [3, 7] become
                        // "3|7".
                        if (i != 0) {
                            stringBuilder.append("|");
                        }
                        stringBuilder.append(fingerPrintsIds.get(i));
                    }
                    saveLocalFingerprintIds(account, stringBuilder.toString());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "FingerCheckManager saveEnrollFingerprintsId fail");
                e.printStackTrace();
                return false;
            }
        } else {
            // With no enrolled fingers the old snapshot is removed, so a later change check finds
            // none and reports false.
            clearLocalFingerprintIds(account);
            return false;
        }
    }

    /**
     * 获取缓存的指纹ID
     */
    private List<String> getLocalFingerprintIds(@NonNull String account) {
        try {
            List<String> listFingerIds;
            String fingerPrintsIdsStr = loadLocalFingerprintIds(account);
            // A missing key loads as the empty default, so an account with no snapshot gives null.
            if(TextUtils.isEmpty(fingerPrintsIdsStr)){
                return null;
            }
            // Example: "3|7" splits into [3, 7]; a single ID such as "5" has no separator and
            // becomes [5].
            if(fingerPrintsIdsStr.contains("|")){
                String[] stringArr = fingerPrintsIdsStr.split("\\|");
                // split drops trailing empty strings, so a value made only of separators yields an
                // empty array and null.
                if(stringArr.length > 0){
                    listFingerIds = new ArrayList<>(Arrays.asList(stringArr));
                } else{
                    return null;
                }
            } else{
                listFingerIds = new ArrayList<>();
                listFingerIds.add(fingerPrintsIdsStr);
            }
            return listFingerIds;
        } catch (Exception e) {
            Log.e(TAG, "FingerCheckManager getLocalFingerprintsId fail.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存指纹ID
     */
    private void saveLocalFingerprintIds(@NonNull String account, String fingerIds) {
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(fingerIds)){
            return;
        }
        // The key is the shared prefix plus the account, e.g. account u1 gives
        // "local_finger_idsu1".
        BiometricPrefs.put(context, BiometricPrefs.BIOMETRIC_LOCAL_FINGERPRINT_IDS_KEY + account, fingerIds);
    }

    /**
     * 清理缓存的指纹ID
     */
    public void clearLocalFingerprintIds(@NonNull String account) {
        if(TextUtils.isEmpty(account)){
            return ;
        }
        BiometricPrefs.remove2(context, BiometricPrefs.BIOMETRIC_LOCAL_FINGERPRINT_IDS_KEY + account);
    }

    /**
     * 获取缓存的指纹ID
     */
    private String loadLocalFingerprintIds(@NonNull String account) {
        if(TextUtils.isEmpty(account)){
            return null;
        }
        return BiometricPrefs.getString2(context, BiometricPrefs.BIOMETRIC_LOCAL_FINGERPRINT_IDS_KEY + account, "");
    }

    /**
     * 指纹列表是否改变
     */
    private boolean hasEnrollmentChanged(@NonNull  String account) {
        // Both lists must be readable; if either is null the method reports no change.
        List<String> localFingerPrintsIds = getLocalFingerprintIds(account);
        List<String> hardEnrollFingerIds = getEnrolledFingerprintIds();
        if(localFingerPrintsIds != null && hardEnrollFingerIds != null){
            //系统中的指纹只要和软件缓存的不一致，即认为指纹已改变。
            if(localFingerPrintsIds.size() != hardEnrollFingerIds.size()){
                return true;
            }
            // Both lists are sorted as strings, so enrollment order does not matter: stored "7|3"
            // and current [3, 7] both become [3, 7] and match, while current [3, 7, 9] already
            // fails the size check.
            Collections.sort(localFingerPrintsIds);
            Collections.sort(hardEnrollFingerIds);
            for(int i = 0; i < localFingerPrintsIds.size(); i++){
                if(!localFingerPrintsIds.get(i).equals(hardEnrollFingerIds.get(i))){
                    return true;
                }
            }
        }
        return false;
    }
}
