/*
 * Keeps fingerprint-login bindings in memory, keyed by user id, where each binding records a
 * branch id, an account and a branch name, and mirrors each user's list to a per-user JSON text
 * file. loadBindings fills a user's list from the file once, and after that the in-memory list is
 * the reference. addBinding changes only memory, so saveBindings must follow for the change to
 * reach disk, while the remove methods and clearBindings rewrite or delete the file themselves.
 * Lookups read the list of whichever user MiddlewareProxy reports as current, and match a binding
 * only when all three fields are equal.
 */
package com.calrenor.hexin.android.weituo.fingerprint;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.FileStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FingerprintBindingStore {
    private static final String TAG = "b";
    /**
     * Built eagerly, and the constructor is private, so every caller shares one map and one set of
     * flags.
     */
    private static final FingerprintBindingStore INSTANCE = new FingerprintBindingStore();
    /**
     * User id to that user's bindings. A key exists only after loadBindings has read a non-empty
     * array or addBinding has run, and loadBindings skips any user already present.
     */
    private Map<String, ArrayList<BindingWTInfo>> bindingsByUser = new HashMap<String, ArrayList<BindingWTInfo>>();
    private boolean pendingFlag = false;
    /**
     * These flags are kept only in memory: nothing here writes them to the binding file.
     */
    private boolean fingerprintLocked = false;
    private boolean fingerprintOpen = false;

    public static FingerprintBindingStore getInstance() {
        return INSTANCE;
    }

    private FingerprintBindingStore() {
    }

    public boolean getFingerprintOpen() {
        return fingerprintOpen;
    }

    public void setFingerprintOpen(boolean value) {
        this.fingerprintOpen = value;
    }

    public boolean getFingerprintLocked() {
        return fingerprintLocked;
    }

    public void setFingerprintLocked(boolean value) {
        this.fingerprintLocked = value;
    }

    /**
     * Uses the latest trade account, and a null account gives false. The match is the same
     * three-field match as findBinding. TextUtils.equals treats two nulls as equal, so an account
     * with null fields matches a binding with null fields.
     */
    public boolean hasBindingForCurrentAccount() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        if (account == null) {
            return false;
        }
        String currentUserId = MiddlewareProxy.getUserId();
        ArrayList<BindingWTInfo> infos = bindingsByUser.get(currentUserId);
        if (infos != null && infos.size() > 0) {
            String accountBranchId = account.getBranchId();
            String accountNo = account.getAccount();
            String accountBranchName = account.getBranchName();
            for (BindingWTInfo info : infos) {
                if (TextUtils.equals(accountBranchId, info.branchId) && TextUtils.equals(accountNo, info.account) && TextUtils.equals(accountBranchName, info.branchName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Arguments are compared by position: branchNo against the stored account and userName against
     * the stored branch name, so callers must pass the values in that order.
     */
    public boolean hasBinding(String branchId, String branchNo, String userName) {
        String currentUserId = MiddlewareProxy.getUserId();
        ArrayList<BindingWTInfo> infos = bindingsByUser.get(currentUserId);
        if (infos != null && infos.size() > 0) {
            for (BindingWTInfo info : infos) {
                if (TextUtils.equals(branchId, info.branchId) && TextUtils.equals(branchNo, info.account) && TextUtils.equals(userName, info.branchName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first binding of the current user whose branch id, account and branch name all
     * equal the account's. It returns null when the account is null, when the user has no list, or
     * when nothing matches.
     */
    public BindingWTInfo findBinding(WeituoAccount account) {
        if (account == null) {
            return null;
        }
        String currentUserId = MiddlewareProxy.getUserId();
        ArrayList<BindingWTInfo> infos = bindingsByUser.get(currentUserId);
        if (infos != null && infos.size() > 0) {
            String accountBranchId = account.getBranchId();
            String accountNo = account.getAccount();
            String accountBranchName = account.getBranchName();
            for (BindingWTInfo info : infos) {
                if (TextUtils.equals(accountBranchId, info.branchId) && TextUtils.equals(accountNo, info.account) && TextUtils.equals(accountBranchName, info.branchName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Changes memory only, so the file stays as it was until saveBindings runs for this user id.
     * Duplicates are not checked, so adding the same binding twice stores two entries. binding
     * must be non-null, because its toString is logged first.
     */
    public void addBinding(String userId, BindingWTInfo binding) {
        Logger.d(TAG, TAG + "addBindingWTAccount BindingWTInfo" + binding.toString());
        ArrayList<BindingWTInfo> userBindings = bindingsByUser.get(userId);
        if (userBindings == null) {
            userBindings = new ArrayList<BindingWTInfo>();
            bindingsByUser.put(userId, userBindings);
        }
        userBindings.add(binding);
    }

    /**
     * Drops the user's list and deletes the file, so a later loadBindings finds no file and leaves
     * the user absent.
     */
    public void clearBindings(String userId) {
        bindingsByUser.remove(userId);
        FileStorage.deleteFile(getBindingFileName(userId));
    }

    /**
     * Removes only the first matching binding, then brings the file in line with memory: an
     * emptied list deletes the file, and otherwise the remaining list is rewritten. The list
     * object stays in the map even when it is empty. When nothing matches, the file is still
     * rewritten from the unchanged list.
     */
    public void removeBinding(String userId, WeituoAccount account) {
        ArrayList<BindingWTInfo> userBindings = bindingsByUser.get(userId);
        if (userBindings == null || account == null) {
            return;
        }
        for (int i = 0; i < userBindings.size(); i++) {
            BindingWTInfo info = userBindings.get(i);
            if (TextUtils.equals(info.account, account.getAccount()) && TextUtils.equals(info.branchId, account.getBranchId()) && TextUtils.equals(info.branchName, account.getBranchName())) {
                // The break stops the loop after one removal, so the loop never reads indices that
                // the removal shifted.
                userBindings.remove(info);
                break;
            }
        }
        if (userBindings.size() < 1) {
            FileStorage.deleteFile(getBindingFileName(userId));
        } else {
            String json = toJsonString(userBindings);
            if (!TextUtils.isEmpty(json)) {
                FileStorage.writeText(getBindingFileName(userId), json);
            }
        }
    }

    /**
     * Same steps as removeBinding, but the three fields are passed directly, and branchNo is
     * matched against the stored account.
     */
    public void removeBindingByFields(String userId, String branchNo, String branchId, String branchName) {
        ArrayList<BindingWTInfo> userBindings = bindingsByUser.get(userId);
        if (userBindings == null) {
            return;
        }
        for (int i = 0; i < userBindings.size(); i++) {
            BindingWTInfo info = userBindings.get(i);
            if (TextUtils.equals(info.account, branchNo) && TextUtils.equals(info.branchId, branchId) && TextUtils.equals(info.branchName, branchName)) {
                userBindings.remove(info);
                break;
            }
        }
        if (userBindings.size() < 1) {
            FileStorage.deleteFile(getBindingFileName(userId));
        } else {
            String json = toJsonString(userBindings);
            if (!TextUtils.isEmpty(json)) {
                FileStorage.writeText(getBindingFileName(userId), json);
            }
        }
    }

    /**
     * Acts on the current user only. hasBinding checks that user's list before removeBinding
     * rewrites the file, so an account with no binding leaves the file untouched.
     */
    public void removeCurrentBinding(WeituoAccount account) {
        if (account == null) {
            return;
        }
        if (hasBinding(account.getBranchId(), account.getAccount(), account.getBranchName())) {
            removeBinding(MiddlewareProxy.getUserId(), account);
        }
    }

    /**
     * The user id is a prefix to a fixed suffix; for example, user id 42 gives
     * 42liejin_fingerBinding.txt.
     */
    private String getBindingFileName(String userId) {
        return userId + "liejin_fingerBinding.txt";
    }

    /**
     * Reads the file once per user: an existing key, even one holding an empty list, stops the
     * read. An empty or missing file leaves the user absent. A JSONException is logged, not
     * thrown.
     */
    public void loadBindings(@NonNull String userId) {
        if (bindingsByUser.containsKey(userId)) {
            return;
        }
        String raw = FileStorage.readText(getBindingFileName(userId));
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(raw);
            int size = array.length();
            ArrayList<BindingWTInfo> list = new ArrayList<BindingWTInfo>();
            for (int i = 0; i < size; i++) {
                BindingWTInfo info = BindingWTInfo.fromJson(array.getJSONObject(i));
                if (info != null) {
                    list.add(info);
                }
                // The put sits inside the loop. As a result, an empty array leaves no key, so the
                // file is read again on the next call, and entries parsed before a JSONException
                // stay in the map.
                bindingsByUser.put(userId, list);
            }
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * An absent or empty list goes through clearBindings, which deletes both the file and the map
     * key instead of writing an empty array.
     */
    public void saveBindings(@NonNull String userId) {
        ArrayList<BindingWTInfo> userBindings = bindingsByUser.get(userId);
        if (userBindings == null || userBindings.size() < 1) {
            clearBindings(userId);
            return;
        }
        String json = toJsonString(userBindings);
        if (!TextUtils.isEmpty(json)) {
            FileStorage.writeText(getBindingFileName(userId), json);
        }
    }

    /**
     * Serialises each binding with its toJson, in list order. The result is never null, and an
     * empty list gives "[]".
     */
    private String toJsonString(List<BindingWTInfo> infos) {
        JSONArray array = new JSONArray();
        for (BindingWTInfo info : infos) {
            array.put(info.toJson());
        }
        return array.toString();
    }
}
