/*
 * Holds one trading account: its number, type, branch, login ticket and token, bound bank card and
 * the time of its last login. A login time above 0 marks a live session, and clearSession resets
 * it. loadFromJson and writeToJson convert only the account number and type, and both turn an
 * empty type into "1". getSession falls back to the account manager's user info when no session
 * was set.
 */
package com.calrenor.hexin.android.weituo.account;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeituoAccount {
    protected String account;
    protected String loginName;
    protected String branchId;
    protected String token;
    protected String ticket;
    protected String branchName;
    protected long loginTime = 0;
    /**
     * The default type is "1"; loadFromJson and writeToJson also put "1" in place of an empty
     * type.
     */
    protected String accountType = "1";
    protected AccountGroup session = null;
    protected String qsName;
    protected String accountAlias;
    /** The bank card bound to the account (id above 0 once known): the bank's name and card number. */
    protected int bindBankId;
    protected String bindBankName;
    protected String bindBankAccount;
    public void setSession(AccountGroup session) {
        this.session = session;
    }
    /**
     * Returns the session set on this account. Otherwise it returns the user info held by
     * WeituoAccountManager, which can be a shared object rather than one owned by this account.
     */
    public AccountGroup getSession() {
    	if( session != null ) {
    		return session;
    	}
        return WeituoAccountManager.getInstance().getUserInfo();
    }

    public int getBindBankId() {
        return bindBankId;
    }

    public String getBindBankName() {
        return bindBankName;
    }

    public String getBindBankAccount() {
        return bindBankAccount;
    }

    public String getAccount() {
        return account;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBranchId() {
        return branchId;
    }

    public long getLoginTime() {
        return this.loginTime;
    }

    public String getTicket() {
        return this.ticket;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setAccountType(String accountType) {
        this.accountType=accountType;
    }

    public void refreshLoginTime(){
        this.loginTime = System.currentTimeMillis();
    }

    public void setLoginTime(long loginTime){
        this.loginTime = loginTime;
    }

    /**
     * A null branch id or JSON object leaves every field untouched. optString yields "" for a
     * missing key, so a missing "acc" gives an empty account, and a missing, empty or "0"
     * "acctype" ends as "1". Example: {"acc":"123","acctype":"0"} with branch "7" sets account
     * "123", type "1" and branch "7".
     */
    public void loadFromJson(String branchId,JSONObject json) {
        if(json == null || branchId == null)
            return;

        this.account = json.optString("acc");
        this.accountType = json.optString("acctype");

        if(TextUtils.isEmpty(this.accountType) || TextUtils.equals("0",this.accountType))
            this.accountType = "1";

        this.branchId = branchId;
    }
    
    public void setBranchName(String name) {
    	this.branchName = name;
    }
    public String getBranchName() {
    	return this.branchName;
    }

    public String getQsName() {
        return qsName;
    }

    public void setQsName(String qsName) {
        this.qsName = qsName;
    }

    public String getAccountAlias() {
        return accountAlias;
    }

    public void setAccountAlias(String accountAlias) {
        this.accountAlias = accountAlias;
    }

    /**
     * Same broker id, branch (wtid) and account number; a null argument never matches.
     */
    public boolean isSameAccount(String qsid, String wtid, String accountId) {
        if (qsid == null || wtid == null || accountId == null)
            return false;
        // wtid is compared against branchName, while qsid is compared against branchId.
        return qsid.equals(this.branchId) && wtid.equals(this.branchName) && accountId.equals(this.account);
    }
    /**
     * Writes the same two keys that loadFromJson reads. A null account is written as "" and an
     * empty type as "1", so the object always carries both keys as strings.
     */
    public void writeToJson(JSONObject obj) {
        try {
            obj.put("acc", account == null ? "" : account);
            obj.put("acctype", TextUtils.isEmpty(accountType)?"1":accountType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike isSameAccount, this also compares accountType and does not look at branchName. Any
     * null argument gives false.
     */
    public boolean matchesLogin(String account, String accountType, String branchId) {
        if (account == null || accountType == null || branchId == null)
            return false;

        return account.equals(this.account) && accountType.equals(this.accountType) && branchId.equals(this.branchId);
    }

    /**
     * Keeps the account, token and branch. A login time of 0 makes the account count as logged out
     * wherever loginTime > 0 is tested.
     */
    public void clearSession() {
    	this.ticket = null;
    	this.loginTime = 0;
    }

	/**
	 * Keeps the last four characters. Empty or null gives "--". More than 7 characters gives "***"
	 * plus the last four ("1234567890" -> "***7890"). 5 to 7 characters get one star for each
	 * character beyond four ("123456" -> "**3456"). 4 or fewer are returned unchanged.
	 */
	public static String maskAccount(String account){
		if(TextUtils.isEmpty(account)){
			return "--";
		}
		int len = account.length();
		if(len>7){
			account = "***"+account.substring(len-4,len);
		}else if(len>4){
			StringBuffer sb = new StringBuffer();
			int count = len;
			while(count>4){
				sb.append("*");
				count--;
			}
			account = sb.append(account.substring(len-4,len)).toString();
		}
		return account;
	}
}
