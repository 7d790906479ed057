/*
 * Holds one trading account's number, type, user id, token, branch and an extra string, and
 * round-trips the number and type through JSON under the keys "acc" and "acctype", while the user
 * id comes from the caller. Both loadFromJson and writeToJson map an empty type to "1", and
 * loading also maps "0" to "1". getSession falls back to the AccountManager's current item
 * whenever no session was set. maskAccount is a standalone helper for showing account numbers.
 */
package com.calrenor.hexin.android.weituo.account;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
    protected String accountNo;
    protected String userId;
    protected String token;
    protected String accountId;
    protected String branch;
    /**
     * Starts as "1", the same value the JSON load and write paths fall back to.
     */
    protected String accountType = "1";
    /**
     * Milliseconds since the epoch; 0 means never updated, and clearToken sets it back to 0.
     */
    protected long lastUpdateTime = 0;
    protected String extra;

    protected AccountItem session = null;

    public void setSession(AccountItem ai){
        this.session = ai;
    }

    /**
     * With no session set, each call asks AccountManager for its current item, so the result can
     * change between calls.
     */
    public AccountItem getSession(){
        AccountItem ai = this.session;
        if( ai != null ){
            return  ai;
        }else {
            return AccountManager.getInstance().getCurrentAccountItem();
        }
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountId(String a){
        this.accountId = a;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch){
        this.branch = branch;
    }

    public String getUserId() {
        return userId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getToken() {
        return token;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountNo(String account) {
        this.accountNo = account;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void markUpdated() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public void setLastUpdateTime(long time) {
        this.lastUpdateTime = time;
    }

    /**
     * A null json or userId leaves every field untouched; a missing "acc" key gives an empty
     * string from optString rather than null.
     */
    public void loadFromJson(String userId, JSONObject json) {
        if (json == null || userId == null) {
            return;
        }
        this.accountNo = json.optString("acc");
        this.accountType = json.optString("acctype");
        if (TextUtils.isEmpty(accountType) || TextUtils.equals("0", accountType)) {
            accountType = "1";// 0==1在处理不方便。故把0全部改成1
        }
        this.userId = userId;
    }

    public void setExtra(String nodeId ){
        this.extra = nodeId;
    }

    public String getExtra(){
        return this.extra;
    }

    /**
     * Only the number and type are written: a null number becomes "" and an empty type becomes
     * "1". A JSONException is printed and the partly filled object is left as it is.
     */
    public void writeToJson(JSONObject json) {
        try {
            json.put("acc", accountNo == null ? "" : accountNo);
            json.put("acctype", TextUtils.isEmpty(this.accountType) ? "1" : this.accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any null argument gives false; otherwise all three must exactly equal the stored number,
     * type and user id, case included.
     */
    public boolean matches(String accountCode, String accountType, String userId) {
        if (accountCode == null || accountType == null || userId == null) {
            return false;
        }
        return accountCode.equals(accountNo) && accountType.equals(this.accountType) && userId.equals(this.userId);
    }

    public void clearToken() {
        this.token = null;
        this.lastUpdateTime = 0;
    }

    /**
     * Example: "12345678" (8 chars) becomes "***5678"; "123456" becomes "**3456", one star for
     * each char beyond four; "1234" is returned unchanged; null or "" gives "--".
     */
    public static String maskAccount(String str) {
        if (!TextUtils.isEmpty(str)) {
            int len = str.length();
            if (len > 7) {
                str = "***" + str.substring(len - 4, len);
            } else if (len > 4) {
                StringBuffer sb = new StringBuffer();
                for (int i = len; i > 4; i--) {
                    sb.append("*");
                }
                sb.append(str.substring(len - 4, len));
                str = sb.toString();
            }
        } else {
            str = "--";
        }

        return str;
    }
}
