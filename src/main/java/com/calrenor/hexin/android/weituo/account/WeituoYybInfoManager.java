/*
 * Keeps an ordered list of account groups, seeded with four built-in groups, and keeps it in step
 * with a per-user encrypted JSON file and with a server. Local edits flow through saveAndUpload:
 * the list is encoded as a Base64 protobuf UploadRequest, which also serves as a change
 * fingerprint, then sent or marked pending, and written to the file. Upload replies arrive in
 * handleUploadResult, which records the server version and flushes any pending upload. Downloads
 * start from requestDownload or retryDownload under capped counters, and handleDownloadResult
 * finds the "liejinyybinfo" entry, merges it with the local list against the built-in whitelist,
 * replaces the list and saves it. Shared list state is guarded by locking on yybList itself, and
 * some methods also lock on the manager instance.
 */
package com.calrenor.hexin.android.weituo.account;

import android.text.TextUtils;
import android.util.Log;

import com.calrenor.hexin.android.callbacks.DataMarker;
import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.Base64Utils;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.FileStorage;
import com.google.protobuf.ByteString;
import com.google.protobuf.UninitializedMessageException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The upload and download clients are built with this instance as their AccountListCallback, so
 * their replies come back into handleUploadResult, handleUploadFailure and handleDownloadResult.
 */
public class WeituoYybInfoManager implements AccountListCallback {
    /**
     * Working list whose element 0 is what getAccountGroup returns; addYybIfAbsent inserts at the
     * front, and the list is also the lock object for every list access in this class.
     */
    private final ArrayList<AccountGroup> yybList;
    /**
     * Filled only in initDefaultYybs with the same four built-in objects; it is the whitelist in
     * keepKnownYybs and the source for getVisibleYybs.
     */
    private final ArrayList<AccountGroup> allYybList;
    private final AccountUploadClient uploader;
    private final AccountListSyncClient downloader;
    /**
     * While true, saveAndUpload sets uploadPending instead of uploading; onVersionSynced clears
     * both and sends the deferred upload.
     */
    private boolean uploadSuspended;
    private boolean uploadPending;
    /**
     * Loaded from the file's "version" key or set from a download or upload reply, and passed
     * along with every upload.
     */
    private long version;
    /**
     * Base64 encoding of the list as of the last successful upload or applied download;
     * saveAndUpload skips all work when the current encoding equals it.
     */
    private String lastSyncHash;
    /**
     * Caps retryDownload at 11 calls (checked with <= 10) until a successful retry download resets
     * it to 0.
     */
    private int syncRetryCount;
    /**
     * Same cap for requestDownload, reset only by a successful non-retry download.
     */
    private int fetchRetryCount;
    /**
     * Both are overwritten by requestDownload; the callback only when a non-null one is passed.
     */
    private String queryParam;
    private DataMarker requestCallback;
    private SyncListener syncListener;

    public WeituoYybInfoManager() {
        this.yybList = new ArrayList();
        this.allYybList = new ArrayList();
        this.uploader = new AccountUploadClient(this);
        this.downloader = new AccountListSyncClient(this);
        this.uploadSuspended = false;
        this.uploadPending = false;
        this.version = 0;
        this.lastSyncHash = null;
        this.syncRetryCount = 0;
        this.fetchRetryCount = 0;
        this.queryParam = "";
        this.requestCallback = null;
        this.syncListener = null;
        // Must run after both lists are allocated, since it fills yybList and then copies it into
        // allYybList.
        initDefaultYybs();
    }

    void setSyncListener(SyncListener syncListener)  {
        this.syncListener = syncListener;
    }

    /**
     * Built-in order is 8890 (from createDefaultYyb), 8889, 8891, 8888, so 8890 is the default
     * group at index 0 until the list changes.
     */
    private void initDefaultYybs() {
        AccountGroup group = createDefaultYyb();
        this.yybList.add(group);
        AccountGroup group2 = new AccountGroup();
        group2.accountType = "0";
        group2.area = "中国";
        group2.yybName = "浦发银行";
        group2.qsId = "8889";
        group2.wtId = "88810";
        group2.yybFunc = "0001";
        group2.qsName = "贵金属";
        group2.dtklType = "";
        this.yybList.add(group2);
        AccountGroup group3 = new AccountGroup();
        group3.accountType = "0";
        group3.area = "中国";
        group3.yybName = "中国银行";
        group3.qsId = "8891";
        group3.wtId = "88812";
        group3.yybFunc = "001";
        group3.qsName = "贵金属";
        group3.dtklType = "";
        this.yybList.add(group3);
        AccountGroup group4 = new AccountGroup();
        group4.accountType = "";
        group4.area = "";
        group4.yybName = "深金融";
        group4.qsId = "8888";
        group4.wtId = "88809";
        group4.yybFunc = "1";
        group4.qsName = "贵金属";
        group4.dtklType = "";
        this.yybList.add(group4);
        // allYybList receives the same object references, not copies, so later edits to these
        // groups show in both lists.
        this.allYybList.addAll(this.yybList);
    }

    /**
     * Each call returns a new instance, so the fallback in getAccountGroup is never one of the
     * listed groups.
     */
    public AccountGroup createDefaultYyb() {
        AccountGroup group = new AccountGroup();
        group.accountType = "0";
        group.area = "中国";
        group.yybName = "工商银行";
        group.qsId = "8890";
        group.wtId = "88811";
        group.yybFunc = "0001";
        group.qsName = "贵金属";
        group.dtklType = "";
        return group;
    }

    /**
     * The user's default group: the first listed group, or a new default group when the list is
     * empty.
     */
    public AccountGroup getAccountGroup() {
        synchronized (this.yybList) {
            if (!this.yybList.isEmpty()) {
                return this.yybList.get(0);
            }
        }
        // The fallback is built outside the lock and never added to yybList, so edits to it are
        // neither saved nor uploaded.
        return createDefaultYyb();
    }

    /**
     * Linear scan that returns the first group whose wtId and qsId both match after trimming; a
     * null entrustID or qsid always yields null.
     */
    public AccountGroup findYyb(String entrustID, String qsid) {
        synchronized (this.yybList) {
            Iterator it = this.yybList.iterator();
            while (it.hasNext()) {
                AccountGroup group = (AccountGroup) it.next();
                if (entrustID != null && group.wtId.trim().equals(entrustID.trim())) {
                    if (qsid != null && group.qsId.trim().equals(qsid.trim())) {
                        return group;
                    }
                }
            }
            return null;
        }
    }

    /**
     * If a group with the session's wtId/qsId already exists, the account joins that existing
     * instance; otherwise the session group itself is inserted at the front of the list. Either
     * way a pending account sync is cancelled afterwards.
     */
    public void addAccount( WeituoAccount account) {
        if (account != null && account.getSession() != null) {
            AccountGroup group = account.getSession();
            AccountGroup addGroup = findYyb(group.wtId, group.qsId);
            if (addGroup == null) {
                group.addAccount(account, true);
                addYybIfAbsent(group);
            } else {
                addGroup.addAccount(account, true);
            }
            WeituoAccountManager.getInstance().cancelSync();
        }
    }

    /**
     * Matching uses exact equals on wtId and qsId, without the trimming findYyb applies. Returns
     * true only when the group was inserted at index 0, which makes it the new default for
     * getAccountGroup.
     */
    public boolean  addYybIfAbsent( AccountGroup accountGroup) {
        boolean hasGroup = false;
        int index = 0;
        synchronized (this.yybList) {
            int count = this.yybList.size();
            while (index < count) {
                if (this.yybList.get(index).wtId.equals(accountGroup.wtId) && this.yybList.get(index).qsId.equals(accountGroup.qsId)) {
                    hasGroup = true;
                    break;
                }
                index++;
            }
            if (!hasGroup) {
                this.yybList.add(0, accountGroup);
            }
        }
        return !hasGroup;
    }

    /**
     * Removes the account from its session group and also from the listed group with the same ids,
     * which may be a different instance after addAccount merged into an existing group.
     */
    public void updateAccount( WeituoAccount account) {
        if (account != null && account.getSession() != null) {
            AccountGroup group = account.getSession();
            group.removeAccount(account);
            AccountGroup group2 = findYyb(group.wtId, group.qsId);
            if (group2 != null) {
                group2.removeAccount(account);
            }
            WeituoAccountManager.getInstance().cancelSync();
        }
    }

    /**
     * Groups are kept and only their accounts emptied; loadFromFile then appends the saved groups,
     * dropping any existing group with the same qsId first.
     */
    public void reset() {
        clearAccounts();
        loadAndNotify();
    }

    /**
     * Reads allYybList without locking and returns a new list. 8888 is shown only when
     * isSzGoldTradeLimited() is true and 8891 only when isBocTradeLimited() is true; e.g. with
     * both false the result is 8890 and 8889.
     */
    public List<AccountGroup> getVisibleYybs() {
        ArrayList<AccountGroup> yybs = new ArrayList();
        Iterator it = this.allYybList.iterator();
        while (it.hasNext()) {
            AccountGroup group = (AccountGroup) it.next();
            if (("8888".equals(group.qsId) && !VersionControlManager.isSzGoldTradeLimited()) || ("8891".equals(group.qsId) && !VersionControlManager.isBocTradeLimited())) {
                continue;
            } else  {
                yybs.add(group);
            }
        }
        return yybs;
    }

    /**
     * Only empties account lists in place; the groups and their order stay, so getAccountGroup
     * still returns the same element 0.
     */
    private void clearAccounts() {
        synchronized (this.yybList) {
            Iterator it = this.yybList.iterator();
            while (it.hasNext()) {
                AccountGroup group = (AccountGroup) it.next();
                if (group != null) {
                    if (group.getAccounts() != null && group.getAccounts().size() > 0) {
                        group.getAccounts().clear();
                    }
                }
            }
        }
    }

    /**
     * Resolves the name against the current activity's private files directory, which is where
     * loadFromFile expects the file.
     */
    private boolean fileExists( String fileName) {
        if (new File(MiddlewareProxy.getCurrentActivity().getFilesDir(), fileName).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Prefixes the trimmed user id, e.g. " u1 " gives "u1_weituonew_shot_new.dat"; with no user id
     * the bare name is used.
     */
    private String getUserFileName( String fileName) {
        String userID = MiddlewareProxy.getUserId();
        if (userID != null) {
            return userID.trim() + "_" + fileName;
        }
        return fileName;
    }

    /**
     * The listener is notified whether or not a file was found or parsed.
     */
    private synchronized boolean loadAndNotify() {
        boolean result = loadFromFile();
        if (this.syncListener != null) {
            this.syncListener.onUdataSyncSuccess();
        }
        return result;
    }

    /**
     * Holds the manager lock for the whole load and the list lock while parsing. Returns false
     * only when the file is missing or openInput gives null; once the file exists it returns true
     * even if reading or JSON parsing failed.
     */
    private boolean loadFromFile()   {
        synchronized (this) {
            String fileName = getUserFileName("weituonew_shot_new.dat");
            if (fileExists(fileName)) {
                byte[] info = null;
                InputStream is = null;
                try {
                    is = FileStorage.openInput(fileName);
                    if (is == null) {
                        return false;
                    }
                    // Reads one byte at a time until end of stream, so the whole file is buffered
                    // before it is decoded.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int tmp;
                    while (true) {
                        tmp = is.read();
                        if (tmp == -1) {
                            break;
                        }
                        baos.write(tmp);
                    }
                    info = baos.toByteArray();
                    // Transforms the buffer in place with the flag false, the reverse of the true
                    // flag used in saveToFile; the return value is not used.
                    WeituoAccountManager.secretKeyCipher.crypt(info, 0, info.length, false);
                    is.close();
                } catch (IOException e3) {
                    Logger.error("WeituoYYBInfoManager", "loadInfo 1 " + e3.getMessage());
                } catch (Exception e4) {
                    Logger.error("WeituoYYBInfoManager", "loadInfo 1 " + e4.getMessage());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e5) {
                            Logger.error("WeituoYYBInfoManager", "loadInfo close " + e5.getMessage());
                        }
                    }
                }
                synchronized (this.yybList) {
                    if (info != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(info, "utf-8"));
                            // A missing or non-numeric version becomes 0 through parseVersion.
                            this.version = parseVersion(jsonObject.optString("version"), 0);
                            JSONArray yyblistArray = jsonObject.optJSONArray("yyblist");
                            if (yyblistArray != null && yyblistArray.length() > 0) {
                                int yyblistSize = yyblistArray.length();
                                for (int k = 0; k < yyblistSize; k++) {
                                    JSONObject yybObject = yyblistArray.getJSONObject(k);
                                    AccountGroup accountGroup = new AccountGroup();
                                    accountGroup.qsId = yybObject.optString("qsid");
                                    // only the supported qsids are restored from the saved file
                                    if (TextUtils.equals(accountGroup.qsId, "8889") || TextUtils.equals(accountGroup.qsId, "8890")
                                            || TextUtils.equals(accountGroup.qsId, "8888") || TextUtils.equals(accountGroup.qsId, "798")
                                            || TextUtils.equals(accountGroup.qsId, "8891")) {
                                        accountGroup.area = yybObject.optString("area");
                                        accountGroup.qsName = yybObject.optString("qsname");
                                        accountGroup.yybName = yybObject.optString("yybname");
                                        accountGroup.accountType = yybObject.optString("accounttype");
                                        accountGroup.wtId = yybObject.optString("wtid");
                                        accountGroup.dtklType = yybObject.optString("dtkltype");
                                        accountGroup.yybFunc = yybObject.optString("yybfunc");
                                        // A group saved without a name borrows yybName from the
                                        // matching group held by the account manager's sync
                                        // manager.
                                        if (TextUtils.isEmpty(accountGroup.yybName)) {
                                            AccountGroup accountGroup2 = WeituoAccountManager.getInstance().getSyncManager().findYyb(accountGroup.wtId, accountGroup.qsId);
                                            if (accountGroup2 != null) {
                                                accountGroup.yybName = accountGroup2.yybName;
                                            }
                                        }
                                        // getJSONArray throws when "accountlist" is absent; the
                                        // JSONException below then stops the loop, and groups
                                        // already appended remain in the list.
                                        JSONArray accountArray = yybObject.getJSONArray("accountlist");
                                        if (accountArray != null && accountArray.length() > 0) {
                                            int accountArraysize = accountArray.length();
                                            for (int i = 0; i < accountArraysize; i++) {
                                                JSONObject accountJsonObject = accountArray.getJSONObject(i);
                                                if (accountJsonObject != null) {
                                                    WeituoAccount account = new WeituoAccount();
                                                    // Each restored account gets the group's qsName, its
                                                    // wtId as branch name, yybName as token and the
                                                    // group as session, so they match what
                                                    // getAllAccounts sets.
                                                    account.loadFromJson(accountGroup.qsId, accountJsonObject);
                                                    account.setQsName(accountGroup.qsName);
                                                    account.setBranchName(accountGroup.wtId);
                                                    account.setToken(accountGroup.yybName);
                                                    account.setSession(accountGroup);
                                                    accountGroup.addAccount(account, false);
                                                }
                                            }
                                        }
                                        // Any listed group with the same qsId is removed before
                                        // appending, so restored groups move to the end. E.g.
                                        // starting from [8890, 8889, 8891, 8888] with a saved 8890
                                        // gives [8889, 8891, 8888, 8890], and 8889 becomes the
                                        // default.
                                        removeDuplicateYyb(accountGroup);
                                        this.yybList.add(accountGroup);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts only strings HexinUtils.isNumerical approves; BigDecimal.longValue drops any
     * fractional part, and anything else returns valueDefault.
     */
    private long parseVersion( String version,  long valueDefault) {
        String strVersion = version;
        if (HexinUtils.isNumerical(strVersion)) {
            return new BigDecimal(strVersion).longValue();
        }
        return valueDefault;
    }

    /**
     * Writes every listed group whatever its qsId, with the same keys loadFromFile reads, and the
     * version stored as a string. The bytes are transformed with the true flag before writing.
     * Failures are only logged, so the file may be left unwritten.
     */
    private void saveToFile() {
        synchronized (this.yybList) {
            OutputStream oos = null;
            try {
                JSONObject root = new JSONObject();
                root.put("version", String.valueOf(this.version));
                int yybCount = this.yybList.size();
                JSONArray array = new JSONArray();
                int i = 0;
                while (i < yybCount) {
                    JSONObject yybObject = new JSONObject();
                    AccountGroup accountGroup = this.yybList.get(i);
                    yybObject.put("area", accountGroup.area);
                    yybObject.put("qsname", accountGroup.qsName);
                    yybObject.put("yybname", accountGroup.yybName);
                    yybObject.put("accounttype", accountGroup.accountType);
                    yybObject.put("wtid", accountGroup.wtId);
                    yybObject.put("qsid", accountGroup.qsId);
                    yybObject.put("dtkltype", accountGroup.dtklType);
                    yybObject.put("yybfunc", accountGroup.yybFunc);
                    JSONArray accountArray = new JSONArray();
                    ArrayList<WeituoAccount> accountList = accountGroup.getAccounts();
                    Iterator it = accountList.iterator();
                    while (it.hasNext()) {
                        WeituoAccount account = (WeituoAccount) it.next();
                        JSONObject accountObject = new JSONObject();
                        account.writeToJson(accountObject);
                        accountArray.put(accountObject);
                    }
                    yybObject.put("accountlist", accountArray);
                    array.put(yybObject);
                    i++;
                }
                root.put("yyblist", array);
                byte[] data = root.toString().getBytes();
                WeituoAccountManager.secretKeyCipher.crypt(data, 0, data.length, true);
                oos = FileStorage.openOutput(getUserFileName("weituonew_shot_new.dat"));
                DataOutputStream dos = new DataOutputStream(oos);
                dos.write(data);
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                Logger.error("WeituoYYBInfoManager", "saveInfo IOException " + e.getMessage());
            } catch (Exception e2) {
                Logger.error("WeituoYYBInfoManager", "saveInfo Exception " + e2.getMessage());
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e3) {
                        Logger.error("WeituoYYBInfoManager", "saveInfo close " + e3.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Matches on qsId alone. After a removal, i is decremented and the count re-read so the
     * element that shifted into slot i is checked too; e.g. [8890, 8889, 8890] with a new 8890
     * leaves [8889].
     */
    private void removeDuplicateYyb( AccountGroup newYyb) {
        if (newYyb != null) {
            synchronized (this.yybList) {
                int yybCount = this.yybList.size();
                for (int i = 0; i < yybCount; i++) {
                    AccountGroup yyb = this.yybList.get(i);
                    if (newYyb != null && yyb != null) {
                        if (TextUtils.equals(yyb.qsId, newYyb.qsId)) {
                            this.yybList.remove(i);
                            yybCount = this.yybList.size();
                            i--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new list holding the same account objects, which are changed in place: branchId is
     * overwritten with the group's qsId, and qsName, branch name and token are refreshed. Accounts
     * whose group lacks wtId or qsId, or whose own branchId is null, are left out.
     */
    public ArrayList<WeituoAccount> getAllAccounts() {
        ArrayList<WeituoAccount> accounts = new ArrayList();
        synchronized (this.yybList) {
            if (this.yybList != null) {
                if (this.yybList.size() > 0) {
                    for (int i = 0; i < this.yybList.size(); i++) {
                        AccountGroup accountGroup = (AccountGroup) this.yybList.get(i);
                        if (accountGroup != null) {
                            ArrayList<WeituoAccount> tempAccounts = accountGroup.getAccounts();
                            if (!(tempAccounts == null || tempAccounts.size() <= 0)) {
                                for (int j = 0; j < tempAccounts.size(); j++) {
                                    WeituoAccount account = (WeituoAccount) tempAccounts.get(j);
                                    if (!(account == null || TextUtils.isEmpty(accountGroup.wtId) || TextUtils.isEmpty(accountGroup.qsId) || account.getBranchId() == null)) {
                                        account.setBranchId(accountGroup.qsId);
                                        account.setQsName(accountGroup.qsName);
                                        account.setBranchName(accountGroup.wtId);
                                        account.setToken(accountGroup.yybName);
                                        accounts.add(account);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return accounts;
    }

    /**
     * Wraps the list's JSON as the single EntityFile with id "liejinyybinfo" in an UploadRequest,
     * Base64-encodes it with flag 0 and strips CR/LF. The same string is the upload payload and
     * the fingerprint compared with lastSyncHash, and it is null when the JSON is empty or the
     * message fails to build.
     */
    private synchronized String encodeYybList( List<AccountGroup> list) {
        String strJson = toJsonString(list);
        if (TextUtils.isEmpty(strJson)) {
            return null;
        }
        try {
            HXEntityFileFactory.UploadRequest req = HXEntityFileFactory.UploadRequest.newBuilder().addFile(HXEntityFileFactory.EntityFile.newBuilder().setId(ByteString.copyFrom(new String("liejinyybinfo".getBytes(), StandardCharsets.UTF_8).getBytes())).setValue(ByteString.copyFrom(strJson.getBytes())).build()).build();
            return Base64Utils.encodeToString(req.toByteArray(), 0).replace("\r", "").replace("\n", "");
        } catch (UninitializedMessageException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty or missing list yields the URL-encoded "[]", i.e. "%5B%5D". Otherwise each group's
     * toJson object is added in list order, and null results are skipped.
     */
    private String toJsonString( List<AccountGroup> list) {
        JSONArray array = new JSONArray();
        int c = Validator.sizeOf(list);
        int i;
        if (c <= 0) {
            try {
                return URLEncoder.encode(array.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logException(e);
            }
        }
        for (i = 0; i < list.size(); i++) {
            JSONObject item = list.get(i).toJson();
            if (item != null) {
                array.put(item);
            }
        }
        try {
            return new String(array.toString().getBytes(), "utf-8");
        } catch (UnsupportedEncodingException e2) {
            Logger.logException(e2);
            return null;
        }
    }

    public void setUploadSuspended( boolean uploadSuspended) {
        this.uploadSuspended = uploadSuspended;
    }

    /**
     * When the fingerprint is unchanged nothing happens, not even a file write. A changed list is
     * uploaded, or flagged pending while uploads are suspended, and always saved. lastSyncHash is
     * not updated here but only when the upload reply arrives.
     */
    public void saveAndUpload() {
        String newHashCode = encodeYybList(this.yybList);
        long version = getVersion();
        if (TextUtils.isEmpty(this.lastSyncHash) || !TextUtils.equals(this.lastSyncHash, newHashCode)) {
            if (!this.uploadSuspended) {
                this.uploader.uploadAccountList(newHashCode, version);
            } else {
                this.uploadPending = true;
            }
            saveToFile();
        }
    }

    /**
     * Attempts 0 and 1 resend a freshly encoded list. From attempt 2 on, the reply's version is
     * treated as synced, which also resets upload state and flushes any pending upload.
     */
    public void handleUploadFailure(int attempt, long version) {
        if (attempt < 2) {
            this.uploader.uploadAccountList(encodeYybList(this.yybList), version);
        } else {
            onVersionSynced(version);
        }
    }

    public long getVersion() {
        return this.version;
    }

    void setVersion(long version) {
        this.version = version;
    }

    /**
     * The call is dropped once fetchRetryCount passes 10 or while the user info is temporary; the
     * counter only climbs when a request is actually sent.
     */
    void requestDownload( boolean shouldNotify,  String queryParam,  DataMarker callback) {
        if (callback != null) {
            this.requestCallback = callback;
        }
        this.queryParam = queryParam;
        if (this.fetchRetryCount <= 10 && !MiddlewareProxy.isUserInfoTemp()) {
            this.fetchRetryCount++;
            this.downloader.requestAccountList(shouldNotify, false);
        }
    }

    /**
     * Same as requestDownload but with its own counter and true as the retry flag, which reaches
     * handleDownloadResult as isRetry.
     */
    void retryDownload( boolean shouldNotify) {
        if (this.syncRetryCount <= 10 && !MiddlewareProxy.isUserInfoTemp()) {
            this.syncRetryCount++;
            this.downloader.requestAccountList(shouldNotify, true);
        }
    }

    /**
     * Any parse or processing exception is caught and logged, so callers never see a failure. On
     * code 200 the version is stored and the cache flag cleared before the payload is checked. The
     * early returns therefore leave the counters unreset and the list untouched.
     */
    public void handleDownloadResult( byte[] data,  boolean succeeded,  boolean isRetry) {
        try {
            HXEntityFileFactory.DownloadResponse response = HXEntityFileFactory.DownloadResponse.parseFrom(data);
            if (response != null) {
                if (response.getCode() == 200) {
                    Log.i("WeituoYYBInfoManager", "handleDownloadResult accountlist pull sucess!");
                    setVersion(response.getVersion());
                    RuntimeDataManager mRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                    if (mRuntimeDataManager != null) {
                        mRuntimeDataManager.setCachedFlag(false);
                    }
                    List<HXEntityFileFactory.EntityFile> downloadFileList = response.getFileList();
                    if (downloadFileList == null) {
                        return;
                    }

                    ByteString definedLiejinEntity = findYybPayload(downloadFileList);
                    if (definedLiejinEntity == null) {
                        return;
                    }

                    List<AccountGroup> downloadedYybList = parseYybList(definedLiejinEntity);
                    // Only a fresh download resets fetchRetryCount and triggers the runtime
                    // refresh; a retry resets only its own counter.
                    if (isRetry) {
                        this.syncRetryCount = 0;
                    } else {
                        this.fetchRetryCount = 0;
                        notifyRuntimeRefresh();
                    }
                    applyDownloadedYybs(downloadedYybList);
                    // Runs even when parseYybList returned null, in which case the unchanged list
                    // is written back.
                    saveToFile();
                    Log.i("WeituoYYBInfoManager", "handleDownloadResult saveInfo  sucess!");
                } else {
                    RuntimeDataManager mRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                    if (mRuntimeDataManager != null) {
                        mRuntimeDataManager.setCachedFlag(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("WeituoYYBInfoManager", new StringBuilder().append("handleDownloadResult accountlist pull exception!").append(e.getMessage()).toString());
        }
    }

    /**
     * IDs are URL-decoded as GBK before comparison; a plain ASCII id such as "liejinyybinfo"
     * decodes to itself, so the id written by encodeYybList matches. The first match wins, and an
     * id that fails to decode is skipped.
     */
    private ByteString findYybPayload(List<HXEntityFileFactory.EntityFile> fileList) {
        for (HXEntityFileFactory.EntityFile file : fileList) {
            ByteString id = file.getId();
            try {
                if (TextUtils.equals(URLDecoder.decode(new String(id.toByteArray()), "gbk"), "liejinyybinfo")) {
                    return file.getValue();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * mergeYybLists rewrites downloaded in place to hold the kept groups, which then replace
     * yybList wholesale. The listener runs while the list lock is held.
     */
    private void applyDownloadedYybs( List<AccountGroup> downloaded) {
        if (downloaded != null) {
            boolean needLogout = false;
            synchronized (this.yybList) {
                boolean hasNewYyb = mergeYybLists(downloaded, this.yybList);
                this.yybList.clear();
                this.yybList.addAll(downloaded);
                if (this.syncListener != null) {
                    Log.i("WeituoYYBInfoManager", "notifyNewYYBListReceive onUdataSyncSuccess!");
                    this.syncListener.onUdataSyncSuccess();
                }
                if (hasNewYyb) {
                    needLogout = true;
                }
            }
            // Recording the fingerprint here stops the next saveAndUpload from re-uploading the
            // list just received.
            this.lastSyncHash = encodeYybList(this.yybList);
            // A re-login happens only when the latest account was not found in the download, the
            // current page is one isOnYybPage accepts, and the page is not 11602.
            if (isOnYybPage() && MiddlewareProxy.getCurrentPageId() != 11602 && needLogout) {
                Log.i("WeituoYYBInfoManager", "notifyNewYYBListReceive needLogout!");
                ReLoginManager.getInstance().reLoginFromServer(null);
            }
        }
    }

    /**
     * True for page ids 11601 through 11999 inclusive, and for 2680.
     */
    private boolean isOnYybPage() {
        int currentPageID = MiddlewareProxy.getCurrentPageId();
        return ((currentPageID >= 11601 && currentPageID <= 11999) || currentPageID == 2680) && currentPageID != 2016;
    }

    /**
     * hasNewYyb starts true and turns false only if some remote group matches the latest account's
     * group and holds an account matching that latest account; with no latest account it stays
     * true. A remote group is kept only if isSameGroup matches a local group, and it takes over
     * that group's names and account details. A remote group matching two local groups is added
     * twice.
     */
    private boolean mergeYybLists( List<AccountGroup> remoteYybList,  List<AccountGroup> oldLocalYybList) {
        boolean hasNewYyb = true;
        WeituoAccount latestAccount = WeituoAccountManager.getInstance().getLatestAccount();
        AccountGroup latestAccountYyb = latestAccount != null ? latestAccount.getSession() : null;
        ArrayList<AccountGroup> keepYybList = new ArrayList();
        if (!(remoteYybList == null || oldLocalYybList == null)) {
            int remoteSize = remoteYybList.size();
            int oldLocalSize = oldLocalYybList.size();
            for (int i = 0; i < remoteSize; i++) {
                AccountGroup remoteYyb = remoteYybList.get(i);
                for (WeituoAccount account : remoteYyb.getAccounts()) {
                    if (remoteYyb.isSameGroup(latestAccountYyb) && latestAccount != null && latestAccount.isSameAccount(account.getBranchId(), account.getBranchName(), account.getAccount())) {
                        hasNewYyb = false;
                    }
                }
                for (int j = 0; j < oldLocalSize; j++) {
                    AccountGroup localYyb = oldLocalYybList.get(j);
                    if (remoteYyb.isSameGroup(localYyb)) {
                        remoteYyb.qsName = localYyb.qsName;
                        remoteYyb.yybName = localYyb.yybName;
                        copyAccountDetails(remoteYyb.getAccounts(), localYyb.getAccounts());
                        keepYybList.add(remoteYyb);
                    }
                }
            }
        }
        // Kept groups are then filtered to the built-in whitelist, and missing built-ins are
        // appended.
        keepKnownYybs(keepYybList);
        // Reassigning a null parameter only affects the local variable; the caller's reference
        // stays null.
        if (remoteYybList == null) {
            remoteYybList = new ArrayList();
        }
        remoteYybList.clear();
        remoteYybList.addAll(keepYybList);
        return hasNewYyb;
    }

    /**
     * Removes every entry allYybList does not contain, using AccountGroup.equals, then appends the
     * built-ins still absent in allYybList order. Afterwards every built-in is present at least
     * once, e.g. a kept [8889] becomes [8889, 8890, 8891, 8888].
     */
    private void keepKnownYybs( ArrayList<AccountGroup> yybList) {
        Iterator<AccountGroup> it = yybList.iterator();
        while (it.hasNext()) {
            if (!this.allYybList.contains((AccountGroup) it.next())) {
                it.remove();
            }
        }
        ArrayList<AccountGroup> missing = new ArrayList();
        Iterator it2 = this.allYybList.iterator();
        while (it2.hasNext()) {
            AccountGroup group = (AccountGroup) it2.next();
            if (!yybList.contains(group)) {
                missing.add(group);
            }
        }
        yybList.addAll(missing);
    }

    /**
     * Every remote-local pair is compared, so when several local accounts match, the last one's
     * alias and qsName win.
     */
    private void copyAccountDetails( List<WeituoAccount> remoteAccounts,  List<WeituoAccount> localAccounts) {
        if (!(remoteAccounts == null || localAccounts == null)) {
            for (WeituoAccount remote : remoteAccounts) {
                for (WeituoAccount local : localAccounts) {
                    if (remote.isSameAccount(local.getBranchId(), local.getBranchName(), local.getAccount())) {
                        remote.setAccountAlias(local.getAccountAlias());
                        remote.setQsName(local.getQsName());
                    }
                }
            }
        }
    }

    /**
     * Returns null on a null value or malformed JSON, and applyDownloadedYybs then ignores it. A
     * non-object element makes the cast throw, which the catch in handleDownloadResult absorbs.
     * Groups for which AccountGroup.fromJson gives null are dropped.
     */
    private List<AccountGroup> parseYybList(ByteString value) {
        if (value == null) {
            return null;
        }
        String yybListTxt = new String(value.toByteArray());
        try {
            JSONArray yybListArray = new JSONArray(yybListTxt);
            int count = yybListArray.length();
            if (count == 0) {
                return new ArrayList();
            }
            ArrayList<AccountGroup> accountGroupList = new ArrayList();
            for (int index = 0; index < count; index++) {
                JSONObject jsonObject = (JSONObject) yybListArray.get(index);
                AccountGroup accountGroup = AccountGroup.fromJson(jsonObject);
                if (accountGroup != null) {
                    accountGroupList.add(accountGroup);
                }
            }
            return accountGroupList;
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * On code 200 the fingerprint is taken from the list as it stands when the reply arrives.
     * Other codes go to handleUploadFailure with the same attempt number and the reply's version.
     */
    public void handleUploadResult( byte[] data,  int attempt) {
        try {
            HXUploadResponse.UploadResponse response = HXUploadResponse.UploadResponse.parseFrom(data);
            if (response != null) {
                if (response.getCode() == 200) {
                    this.lastSyncHash = encodeYybList(this.yybList);
                    onVersionSynced(response.getVersion());
                } else {
                    handleUploadFailure(attempt, response.getVersion());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file is rewritten only when the version actually changed, but upload state is always
     * reset and any pending upload is sent carrying newVersion.
     */
    private void onVersionSynced( long newVersion) {
        if (newVersion != getVersion()) {
            setVersion(newVersion);
            saveToFile();
        }
        resetUploadState();
        uploadIfPending(newVersion);
    }

    /**
     * Ends any suspension and sets the uploader's request id to 0.
     */
    void resetUploadState() {
        this.uploadSuspended = false;
        this.uploader.setRequestId(0);
    }

    /**
     * The flag is cleared after the upload call, so at most one deferred upload is sent per sync.
     */
    private void uploadIfPending(long version) {
        if (this.uploadPending) {
            this.uploader.uploadAccountList(encodeYybList(this.yybList), version);
            this.uploadPending = false;
        }
    }

    /**
     * Skips the flag update when no runtime data manager exists, but still calls
     * onRefreshComplete.
     */
    private void notifyRuntimeRefresh() {
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            MiddlewareProxy.getmRuntimeDataManager().updateFlags(4, MiddlewareProxy.getCurrentActivity(), 2);
        }
        onRefreshComplete();
    }

    private void onRefreshComplete() {
    }

    /**
     * Called after loadAndNotify and after a downloaded list is applied; in the latter case it
     * runs while the list lock is held.
     */
    public interface SyncListener {
        void onUdataSyncSuccess();
    }
}
