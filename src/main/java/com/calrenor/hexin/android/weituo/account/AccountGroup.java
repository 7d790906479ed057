/*
 * Keeps one broker branch group, identified by qsId and wtId, together with the accounts logged in
 * under it, and converts the group to and from JSON. Adding an account first removes an earlier
 * entry with the same account string, then stamps the group's qsId, wtId, yybName and sessionKey
 * onto the account. fromJson rebuilds a group, filling a missing yybName from the sync manager,
 * stamps each parsed account the same way and drops duplicates before filling the list. Add,
 * remove and toJson lock on the account list itself.
 */
package com.calrenor.hexin.android.weituo.account;

import android.text.TextUtils;

import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountGroup {

    public String yybName = "";
    public String qsName = "";
    public String wtId = "";
    public String qsId = "";
    public String area = "";
    public String sessionKey = "";
    public String yybFunc = "";
    public String branchName = "";
    public String clientName = "";
    public String dtklType = "0";
    /**
     * getAccounts hands out this same list, so fromJson's clear and addAll act on it directly.
     */
    private final ArrayList<WeituoAccount> accounts = new ArrayList();
    public String accountType = "1";

    public ArrayList<WeituoAccount> getAccounts() {
        return this.accounts;
    }

    /**
     * Matches by the account string only, ignoring type and branch, and removes just the first
     * match; an entry whose getAccount is null is never matched. Returns whether an entry was
     * removed.
     */
    public boolean removeAccount(WeituoAccount account) {
        if (account == null) {
            return false;
        }
        synchronized (this.accounts) {
            Iterator<WeituoAccount> it = this.accounts.iterator();
            while (it.hasNext()) {
                WeituoAccount next = it.next();
                if (next.getAccount() != null && next.getAccount().equals(account.getAccount())) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns whether an earlier entry with the same account string was replaced, not whether the
     * new one was inserted. When wtId or qsId is empty the old entry is still removed but nothing
     * is added. bFirst inserts at index 0, otherwise at the end.
     */
    public boolean addAccount(WeituoAccount weituoAccount, boolean bFirst) {
        if (weituoAccount == null) {
            return false;
        }
        boolean bRemove;
        // removeAccount takes the same lock again, which Java allows because monitors are
        // re-entrant, so removal and insertion happen as one step.
        synchronized (this.accounts) {
            bRemove = removeAccount(weituoAccount);
            if (weituoAccount != null) {
                if (!(TextUtils.isEmpty(this.wtId) || TextUtils.isEmpty(this.qsId))) {
                    // Stamps the group onto the account: qsId goes to branch id, wtId to branch
                    // name, yybName to token and sessionKey to login name. parseAccount and
                    // saveAccount use the same mapping.
                    weituoAccount.setBranchId(this.qsId);
                    weituoAccount.setBranchName(this.wtId);
                    weituoAccount.setToken(this.yybName);
                    weituoAccount.setLoginName(this.sessionKey);
                    if (bFirst) {
                        this.accounts.add(0, weituoAccount);
                    } else {
                        this.accounts.add(weituoAccount);
                    }
                }
            }
        }
        return bRemove;
    }

    @Override
    public final String toString() {
        return this.sessionKey + "|" + this.yybName + "|" + this.wtId + "|" + this.qsId + "|" + this.clientName;
    }

    /**
     * Only qsId and wtId decide sameness; TextUtils.equals treats two nulls as equal, and names
     * and session keys are ignored.
     */
    public boolean isSameGroup(AccountGroup group) {
        return group != null && TextUtils.equals(this.qsId, group.qsId) && TextUtils.equals(this.wtId, group.wtId);
    }

    @Override
    public boolean equals(Object obj) {
        return isSameGroup((AccountGroup) obj);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as isSameGroup, so equal groups hash alike; for example qsId
        // "a" and wtId "b" give 97 * 31 + 98 = 3105.
        int h = this.qsId == null ? 0 : this.qsId.hashCode();
        return h * 31 + (this.wtId == null ? 0 : this.wtId.hashCode());
    }

    public JSONObject toJson() {
        // A group without both ids is not serialised and null is returned.
        if (this.wtId == null || this.qsId == null || "".equals(this.wtId) || "".equals(this.qsId)) {
            return null;
        }
        synchronized (this.accounts) {
            JSONObject json2 = new JSONObject();
            try {
                json2.put("qsid", this.qsId);
                json2.put("wtid", this.wtId);
                json2.put("yybname", this.yybName);
                JSONArray jsonArray = new JSONArray();
                if (this.accounts != null && this.accounts.size() > 0) {
                    for (int i = 0; i < this.accounts.size(); i++) {
                        WeituoAccount weituoAccount = this.accounts.get(i);
                        // Accounts with an empty number or type are left out, the same check
                        // parseAccount applies when reading them back.
                        if (!(TextUtils.isEmpty(weituoAccount.getAccount()) || TextUtils.isEmpty(weituoAccount.getAccountType()))) {
                            JSONObject json4 = new JSONObject();
                            weituoAccount.writeToJson(json4);
                            jsonArray.put(json4);
                        }
                    }
                }
                // The accounts key is written even when no account qualifies, as an empty array.
                json2.put("accounts", jsonArray);
                return json2;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Returns null for null input, when the ids or the accounts array fail the Validator checks,
     * and on a JSON error. A group whose entries all fail to parse is still returned, with an
     * empty list.
     */
    public static AccountGroup fromJson(JSONObject json) {
        if (json != null) {
            try {
                AccountGroup group = new AccountGroup();
                group.wtId = json.optString("wtid");
                group.qsId = json.optString("qsid");
                group.yybName = json.optString("yybname");
                // An empty yybname is filled from the group the sync manager finds for the same
                // wtId and qsId. This runs before the accounts are parsed, so they receive the
                // name as their token.
                if (TextUtils.isEmpty(group.yybName)) {
                    AccountGroup tempGroup = WeituoAccountManager.getInstance().getSyncManager().findYyb(group.wtId, group.qsId);
                    if (tempGroup != null) {
                        group.yybName = tempGroup.yybName;
                    }
                }
                if (Validator.isNotEmpty(new String[]{group.wtId, group.qsId})) {
                    JSONArray jsAccounts = json.optJSONArray("accounts");
                    if (Validator.getLength(jsAccounts) > 0) {
                        ArrayList<WeituoAccount> list = new ArrayList();
                        for (int i = 0; i < jsAccounts.length(); i++) {
                            // parseAccount stamps the group's ids on each entry and returns null
                            // for entries without a number or type, which are skipped.
                            WeituoAccount account = parseAccount((JSONObject) jsAccounts.get(i), group);
                            if (account != null) {
                                list.add(account);
                            }
                        }
                        // Duplicates are removed before the list replaces the group's accounts.
                        removeDuplicateAccounts(list);
                        group.getAccounts().clear();
                        group.getAccounts().addAll(list);
                        return group;
                    }
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * acctype defaults to "1" both when the key is absent and when its value is empty. The session
     * is the group being built, whose sessionKey is still empty because fromJson never sets it.
     */
    private static WeituoAccount parseAccount(JSONObject json, AccountGroup group) {
        if (json != null) {
            WeituoAccount weituoAccount = new WeituoAccount();
            weituoAccount.setAccount(json.optString("acc"));
            String accountType = json.optString("acctype", "1");
            if (TextUtils.isEmpty(accountType)) {
                accountType = "1";
            }
            weituoAccount.setAccountType(accountType);
            weituoAccount.setBranchId(group.qsId);
            weituoAccount.setBranchName(group.wtId);
            weituoAccount.setToken(group.yybName);
            weituoAccount.setLoginName(group.sessionKey);
            weituoAccount.setSession(group);
            if (TextUtils.isEmpty(weituoAccount.getAccount()) || TextUtils.isEmpty(weituoAccount.getAccountType())) {
                return null;
            }
            return weituoAccount;
        }
        return null;
    }

    // Keeps the first occurrence of each account and drops later duplicates.
    public static void removeDuplicateAccounts(List<WeituoAccount> accounts) {
        if (accounts != null && accounts.size() > 1) {
            for (int i = 0; i < accounts.size(); i++) {
                WeituoAccount account1 = accounts.get(i);
                // j runs down from the end, so removing index j does not shift entries that are
                // still to be checked. Entries at i and below stay, so the earliest copy survives.
                // For [A, B, A'] where A' matches A, i=0 removes index 2, leaving [A, B].
                for (int j = accounts.size() - 1; j > i; j--) {
                    WeituoAccount account2 = accounts.get(j);
                    // Null entries are skipped; matching asks the later entry whether it fits
                    // account1's number, type and branch id.
                    if (!(account2 == null || account1 == null || !account2.matchesLogin(account1.getAccount(), account1.getAccountType(), account1.getBranchId()))) {
                        accounts.remove(j);
                    }
                }
            }
        }
    }
}
