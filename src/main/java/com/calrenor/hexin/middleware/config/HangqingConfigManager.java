/*
 * Keeps the device MAC, IMEI, IMSI and a unique id, each cached in a field and persisted under its
 * own key in hardwareinfo.dat; it also reads config.properties and gitver.properties. The
 * constructor loads stored values first and asks the system only when the MAC, IMEI or IMSI is
 * still empty. The IMEI and IMSI getters fall back from the field to a fresh system read, then, on
 * request, to a value digested from the unique id. Setters keep a value only if it passes
 * validation.
 */
package com.calrenor.hexin.middleware.config;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calrenor.hexin.android.permission.PermissionChecker;
import com.calrenor.hexin.util.DigestUtil;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import java.util.Properties;
import com.calrenor.hexin.util.storage.FileStorage;
import com.calrenor.hexin.util.storage.PreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 设备硬件标识（mac、IMEI、IMSI、唯一标识）及配置文件读取。
 */
public class HangqingConfigManager {
    // 设备mac
    private String macAddress = null;
    // 手机IMEI
    private String imei = null;
    // 手机IMSI
    private String imsi = null;

    // 手持设备唯一标识
    private String uniqueId = null;

    private Context context;
    private Properties configProperties;
    private Properties gitVersionProperties;

    /**
     * Stored values win over system ones, and the unique id plays no part in deciding whether to
     * read the system.
     */
    public HangqingConfigManager(Context context) {
        loadStoredIdentifiers();
        // Must be set before readSystemIdentifiers, which reads it.
        this.context = context;
        if (!hasAllIdentifiers()) {
            readSystemIdentifiers();
        }
    }

    private void loadStoredIdentifiers() {
        macAddress = PreferenceStore.getString("hardwareinfo.dat", "sp_key_hardware_mac");
        imei = PreferenceStore.getString("hardwareinfo.dat", "sp_key_hardware_imei");
        imsi = PreferenceStore.getString("hardwareinfo.dat", "sp_key_hardware_imsi");
        uniqueId = PreferenceStore.getString("hardwareinfo.dat", "sp_key_hardware_unique");
    }

    /**
     * Without READ_PHONE_STATE it returns before the MAC is read too, so nothing changes. Values
     * pass through the setters, so an empty or invalid system value leaves the earlier one in
     * place. An exception from the telephony calls is printed, and the MAC is still read.
     */
    public void readSystemIdentifiers() {
        if (!PermissionChecker.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            Logger.log("HangqingConfigManager", "readIIMUFromSystem(), 没有Manifest.permission.READ_PHONE_STATE权限");
            return;
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String imsi = tm.getSubscriberId();
                    setImei(tm.getDeviceId());
                    setImsi(imsi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.setMacAddress(HexinUtils.getLocalMacAddress(context));
    }

    public boolean hasAllIdentifiers() {
        return !TextUtils.isEmpty(macAddress) && !TextUtils.isEmpty(imei) && !TextUtils.isEmpty(imsi);
    }

    /**
     * Takes digest mode 1 of the unique id, keeps its first 15 characters (the digest needs at
     * least that many) and turns letters into digits. The result is not stored, so each call
     * recomputes it; it stays the same as long as the unique id does.
     */
    public String generateImei() {
        String uniqueString = getUniqueId();
        String imei = DigestUtil.digest(uniqueString, 1);
        imei = imei.substring(0, 15);
        return HexinUtils.replaceLetterToNumber(imei);
    }

    /**
     * Same as generateImei, with digest mode 2.
     */
    public String generateImsi() {
        String uniqueString = getUniqueId();
        String imsi = DigestUtil.digest(uniqueString, 2);
        imsi = imsi.substring(0, 15);
        return HexinUtils.replaceLetterToNumber(imsi);
    }

    /**
     * Splits the first 12 characters of digest mode 3 into six pairs joined by colons:
     * a1b2c3d4e5f6 becomes a1:b2:c3:d4:e5:f6.
     */
    public String generateMac() {
        String uniqueString = getUniqueId();
        String mac = DigestUtil.digest(uniqueString, 3);
        mac = mac.substring(0, 12);
        int count = 6;
        StringBuffer buffer = new StringBuffer();
        int fromIndex = 0;
        for (int i = 0; i < count; i++) {
            if (buffer.length() > 0) {
                buffer.append(":");
            }
            buffer.append(mac.substring(fromIndex, fromIndex + 2));
            fromIndex = fromIndex + 2;
        }
        return buffer.toString();
    }

    /**
     * Order: the cached field, then a fresh system read (which persists a valid result), then a
     * generated value if isGenerated, else the empty string.
     */
    public String getImei(boolean isGenerated) {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        readSystemIdentifiers();

        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        // 随机生成
        if (isGenerated) {
            return generateImei();
        }

        return "";
    }

    public String getImsi(boolean isGenerated) {
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }

        readSystemIdentifiers();

        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }

        // 随机生成
        if (isGenerated) {
            return generateImsi();
        }

        return "";
    }

    /**
     * Unlike getImei and getImsi, it does not read the system again before falling back.
     */
    public String getMacAddress(boolean isGenerated) {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        // 随机生成
        if (isGenerated) {
            return generateMac();
        }

        return "";
    }

    public void setMacAddress(String mac) {
        if (HexinUtils.checkMACString(mac)) {
            macAddress = mac;
            PreferenceStore.putString("hardwareinfo.dat", "sp_key_hardware_mac", macAddress);
        }
    }

    public void setImei(String imei) {
        if (isValidImei(imei)) {
            this.imei = imei;
            PreferenceStore.putString("hardwareinfo.dat", "sp_key_hardware_imei", imei);
        }
    }

    public void setImsi(String imsi) {
        if (isValidImsi(imsi)) {
            this.imsi = imsi;
            PreferenceStore.putString("hardwareinfo.dat", "sp_key_hardware_imsi", imsi);
        }
    }

    /**
     * Rejects empty values, the literal "null" and anything starting with 000.
     */
    private boolean isValidImsi(String imsi) {
        if (TextUtils.isEmpty(imsi)) {
            return false;
        }

        if(imsi.startsWith("000")){
            return false;
        }

        if(TextUtils.equals("null", imsi)){
            return false;
        }
        return true;
    }

    /**
     * Same checks as isValidImsi, but the rejected prefix is six zeros.
     */
    private boolean isValidImei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }

        if(imei.startsWith("000000")){
            return false;
        }

        if(TextUtils.equals("null", imei)){
            return false;
        }

        return true;
    }

    /**
     * Besides empty and "null", rejects one fixed value and anything shorter than 15 characters.
     */
    private boolean isValidUniqueId(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        if(TextUtils.equals("9774d56d682e549c", value)){
            return false;
        }

        if(TextUtils.equals("null", value)){
            return false;
        }

        if(value.length() < 15){
            return false;
        }

        return true;
    }

    /**
     * Returns null without a context, even when an id is cached. Otherwise it returns the cached
     * id, then ANDROID_ID, then feef plus getRandom_16(60) when ANDROID_ID fails validation. A
     * computed id is persisted, so later instances load it rather than drawing a new random one.
     */
    public String getUniqueId() {
        if (this.context == null) {
            return null;
        }

        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }

        uniqueId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (!isValidUniqueId(uniqueId)) {
            uniqueId = "feef" + HexinUtils.getRandom_16(60);
        }

        PreferenceStore.putString("hardwareinfo.dat", "sp_key_hardware_unique", uniqueId);

        return uniqueId;
    }

    /**
     * Loaded on first use. When loading throws or the file can't be opened, the field stays null
     * and the next call tries again.
     */
    public String getConfigProperty(String propertyName) {
        if (configProperties == null) {
            try {
                configProperties = this.loadProperties("config.properties");
            } catch (IOException e) {
                return null;
            }
        }
        return configProperties == null ? null : configProperties.getProperty(propertyName);
    }

    public String getGitVersionProperty(String propertyName) {
        if (gitVersionProperties == null) {
            try {
                gitVersionProperties = this.loadProperties("gitver.properties");
            } catch (IOException e) {
                return null;
            }
        }
        return gitVersionProperties == null ? null : gitVersionProperties.getProperty(propertyName);
    }

    /**
     * Returns null when FileStorage gives no stream. It reads as UTF-8 and closes the stream only
     * after a load that did not throw.
     */
    private Properties loadProperties(String filePath) throws IOException {
        InputStream assetsIS = FileStorage.openInput(filePath);
        Properties properties = null;
        if (assetsIS != null) {
            properties = new Properties();
            properties.load(new InputStreamReader(assetsIS, "UTF-8"));
            assetsIS.close();
        }
        return properties;
    }

    @Override
    public String toString() {
        return "HangqingConfigManager{" +
                "macAddress='" + macAddress + '\'' +
                ", imeiString='" + imei + '\'' +
                ", imsiString='" + imsi + '\'' +
                ", uniqueString='" + uniqueId + '\'' +
                '}';
    }
}
