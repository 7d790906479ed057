package com.calrenor.hexin.android.weituo.fingerprint;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * One fingerprint binding of a trade account: the account it belongs to, the token the server
 * (or, for branch 8888, the client) made for it and the binding time.
 */
public class BindingWTInfo {

    public String branchId;
    public String branchName;
    public String account;
    /** 绑定令牌 */
    public String bindToken;
    /** 绑定时间, identifies the binding */
    public String bindId;

    public BindingWTInfo(String branchId, String branchName, String account, String token, String time) {
        this.branchId = branchId;
        this.branchName = branchName;
        this.account = account;
        this.bindToken = token;
        this.bindId = time;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("branchid", branchId == null ? "" : branchId);
            json.put("branchname", branchName == null ? "" : branchName);
            json.put("account", account == null ? "" : account);
            json.put("token", bindToken == null ? "" : bindToken);
            json.put("time", bindId == null ? "" : bindId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static BindingWTInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new BindingWTInfo(json.optString("branchid"), json.optString("branchname"),
                json.optString("account"), json.optString("token"), json.optString("time"));
    }

    /**
     * Token kept for a branch-8888 binding; the trade password can be read back from it with
     * {@link #getPassword(String)}.
     */
    public static String createToken(String password) {
        if (password == null) {
            return "";
        }
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * The trade password behind a token from {@link #createToken(String)}; "" when there is none.
     */
    public static String getPassword(String token) {
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        try {
            return new String(Base64.decode(token, Base64.NO_WRAP | Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return branchId + "|" + branchName + "|" + account + "|" + bindId;
    }
}
