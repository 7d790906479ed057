/*
 * Keeps the single list of trading accounts for the signed-in user and keeps it in step with a
 * WeituoYybInfoManager. Accounts come in through addAccount, which puts them first and replaces
 * any entry with the same account, type and branch. They leave through removeAccount, logout or
 * reset, and each add or remove is also passed to the sync manager. The singleton reacts to three
 * kinds of events: a new user id reloads from the sync manager, a changed name clears everything,
 * and a client login asks for a fresh download. When a download succeeds, the list is rebuilt on
 * the ThreadPoster runnable and then this manager's own sync listeners are told.
 */
package com.calrenor.hexin.android.weituo.account;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.allalia.netlib.app.AllaLia;

import com.calrenor.hexin.android.callbacks.DataMarker;
import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoYybInfoManager.SyncListener;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.crypto.CipherUtil;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.middleware.auth.AuthListener;
import com.calrenor.hexin.middleware.namechange.NameChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeituoAccountManager implements SyncListener,NameChangeListener,AuthListener  {
	
	private static WeituoAccountManager instance;
	/**
	 * Most reads and writes lock on this list object itself. reloadAccounts swaps in the list the
	 * sync manager returns, and reloadFromSync refills the current list in place.
	 */
	private ArrayList<WeituoAccount> accounts = new ArrayList<WeituoAccount>();
	private WeituoYybInfoManager syncManager = new WeituoYybInfoManager();

	/**
	 * Holds the user id the list was last loaded for. An empty value means nothing is loaded, so
	 * the next reloadAccounts always loads.
	 */
	private String lastUserId = "";

	/**
	 * Set by addAccount and cleared only by reset. It is kept apart from the accounts list.
	 */
	private WeituoAccount currentAccount;
	public static final byte[] secretKey = new byte[] { 'K','E','Y','_','P','L','A','C','E','H','O','L','D','E','R' };
	public static final CipherUtil secretKeyCipher = new CipherUtil(secretKey);

	private WeituoAccountManager() {}

	/**
	 * Lazily creates the instance under the class lock. The user-change listener is registered
	 * once, at creation.
	 */
	public static synchronized WeituoAccountManager getInstance() {
		if (instance == null) {
			instance = new WeituoAccountManager();
			MiddlewareProxy.addUserChangeListener(instance);
			MiddlewareProxy.saveBehaviorStr(String.format("exception_weituo_account_nouserinfo", MiddlewareProxy.getUserId()));
		}

		return instance;
	}

	/**
	 * reload账户信息
	 */
	public void reloadAccounts() {

		String userId = MiddlewareProxy.getUserId();
		// The call is skipped only when the id matches a non-empty previous id. After reset,
		// lastUserId is "", so the same user loads again.
		if (!TextUtils.isEmpty(lastUserId) && TextUtils.equals(userId, lastUserId)) {
			// 同一用户已加载过，不重复加载
			return;
		}

		MiddlewareProxy.addAuthProcessListener(this);

		lastUserId = userId;
		// The listener is set before reset so that sync callbacks from the reset reach
		// onUdataSyncSuccess here.
		syncManager.setSyncListener(this);
		syncManager.reset();
		accounts = syncManager.getAllAccounts();
	}

	public WeituoYybInfoManager getSyncManager() {
		return syncManager;
	}
	
	/**
	 * Branch "8888" accounts are shown only while isSzGoldTradeLimited() is true, and "8891" only
	 * while isBocTradeLimited() is true. All other accounts are always shown. Never returns null.
	 */
	public ArrayList<WeituoAccount> getVisibleAccounts(){
		ArrayList<WeituoAccount> result = new ArrayList<WeituoAccount>();

		if (accounts != null) {
			for (WeituoAccount wtAccount : accounts) {
				if("8888".equals(wtAccount.branchId)){
					boolean isEnabled = VersionControlManager.isSzGoldTradeLimited();
					if(isEnabled){
						result.add(wtAccount);
					}
				}else if("8891".equals(wtAccount.branchId)){
					boolean isEnabled = VersionControlManager.isBocTradeLimited();
					if(isEnabled){
						result.add(wtAccount);
					}
				}else{
					result.add(wtAccount);
				}
			}
		}

		return result;
	}

	/**
	 * Created on first add. Because it is copy-on-write, onUdataSyncSuccess can iterate it while
	 * listeners are added or removed.
	 */
	private List<SyncListener> syncListeners;

	public void addSyncListener(SyncListener listener){
		if(syncListeners == null){
			syncListeners = new CopyOnWriteArrayList<SyncListener>();
		}

		// The contains check keeps each listener registered once, so it is notified once per sync.
		if(!syncListeners.contains(listener)){
			syncListeners.add(listener);
		}
	}
	
	public void removeSyncListener(SyncListener listener){
		if(syncListeners == null){
			return;
		}

		syncListeners.remove(listener);
	}

	public void reset() {
		// Logout must come first. logoutAccount decides whether anyone was logged in from the
		// visible accounts, so clearing the list first would skip the logout request.
		logoutAccount();
		accounts.clear();
		lastUserId = "";
		currentAccount = null;
	}

	/**
	 * Picks the visible account with the largest loginTime, which must be above 0. On a tie the
	 * earlier entry wins, and that is the more recently added one. For example, times 0, 5, 5
	 * return the first account with 5. If every time is 0, it returns null.
	 */
	public WeituoAccount getLatestAccount() {
		WeituoAccount account = null;
		List<WeituoAccount> list = getVisibleAccounts();

		if (list == null || list.size() == 0) {
			return null;
		}

		long loginTime = 0;

		for (WeituoAccount vAcount : list) {
			if (vAcount != null && vAcount.getLoginTime() > loginTime) {
				account = vAcount;
				loginTime = vAcount.loginTime;
			}
		}

		return account;
	}

	public WeituoAccount findAccount(String account, String accountType, String branchId) {
		WeituoAccount vAccount = null;
		// An empty account, or a null type or branch, matches nothing. Empty strings for type and
		// branch are still compared.
		if (TextUtils.isEmpty(account) || accountType == null || branchId == null) {
			return null;
		}

		synchronized (accounts) {
			for (WeituoAccount acc : accounts) {
				if (account.equals(acc.getAccount()) && accountType.equals(acc.getAccountType()) && branchId.equals(acc.getBranchId())) {
					vAccount = acc;
					break;
				}
			}
		}
		return vAccount;
	}

	public boolean addAccount(WeituoAccount account) {
		if (account == null || TextUtils.isEmpty(account.getAccount())) {
			return false;
		}

		if(account.getSession() == null){
			return false;
		}

		// 设置当前账户
		WeituoAccountManager.getInstance().setCurrentAccount(account);

		// The match is found outside the lock and then replaced inside it. Either way the account
		// ends up at index 0, so the list runs from most recently added to oldest.
		WeituoAccount oldAccount = findAccount(account.getAccount(), account.getAccountType(), account.getBranchId());

		boolean newAccount = false;
		synchronized (accounts) {
			if (oldAccount != null) {
				accounts.remove(oldAccount);
				accounts.add(0, account);
				newAccount = false;
			} else {
				accounts.add(0, account);
				newAccount = true;
			}
		}

		syncManager.addAccount(account);

		// True only when no entry with the same account, type and branch existed before.
		return newAccount;
	}

	public void removeAccount(WeituoAccount account) {
		synchronized (accounts) {
			if (account == null || TextUtils.isEmpty(account.getAccount())) {
				return;
			}
			Iterator<WeituoAccount> itr = accounts.iterator();

			while (itr.hasNext()) {
				WeituoAccount acc = itr.next();
				// Every matching entry is removed, not just the first. The host is reset with the
				// argument account each time.
				if (acc.matchesLogin(account.getAccount(), account.getAccountType(), account.getBranchId())) {
					itr.remove();

					MiddlewareProxy.resetAccountToHost(account);
				}

			}
			// The sync manager is told even when nothing matched. The fingerprint binding is
			// dropped after the lock is released.
			syncManager.updateAccount(account);
		}
		FingerprintBindingStore.getInstance().removeCurrentBinding(account);
	}

	public void exitAccount(){
		clearSession();
		MiddlewareProxy.executorAction(new PageRequest(0, 11602));
	}
	
	public void clearSession(){
		logoutAccount();
		clearRuntimeData();
	}
	
	private void clearRuntimeData() {
		/* clear session */

		if (MiddlewareProxy.getmRuntimeDataManager() != null) {
			MiddlewareProxy.getmRuntimeDataManager().clearSessionData();
		}
	}

	public void logoutAccount() {
		// Counts as logged in only if some visible account has a positive loginTime. Otherwise no
		// session is cleared and no logout request is sent.
		boolean wasLogin = (null == getInstance().getLatestAccount()) ? false : true;
		if (!wasLogin) {
			return;
		}

		boolean isGoldAccount = GoldContractUtils.isAccountType("8888");

		synchronized (accounts) {
			// Clears the session on every stored account, including branches hidden from
			// getVisibleAccounts.
			for (WeituoAccount acc : accounts) {
				acc.clearSession();

				MiddlewareProxy.resetAccountToHost(acc);
			}
		}
		// Gold-type accounts log out through the AllaLia client. All others send the 11601/1817
		// request with reqctrl=2021.
		if (isGoldAccount) {
			logoutAllaLia();
		} else {
			String content = "reqctrl=2021";
			MiddlewareProxy.request(11601, 1817, -1, content, true, true);
		}
	}

	private void logoutAllaLia(){
		// On the main looper the logout runs at once. Otherwise it is handed to ThreadPoster.
		if(Looper.myLooper() == Looper.getMainLooper()){
			AllaLia.getInstance().logout();
		}else{
			ThreadPoster.post(new Runnable() {
				@Override
				public void run() {
					AllaLia.getInstance().logout();
				}
			});
		}
	}
	
	private void reloadFromSync() {
		// Refills the current list object instead of replacing it, so callers already holding it
		// see the new accounts.
		synchronized (accounts) {
			accounts.clear();
			accounts.addAll(syncManager.getAllAccounts());
		}
	}

	public WeituoAccount getCurrentAccount() {
		return currentAccount;
	}

	public void setCurrentAccount(WeituoAccount currentAccount) {
		this.currentAccount = currentAccount;
	}

	public boolean isLoginEnabled() {

		return true;
	}

	@Override
	public void onNameChanged(String oldName, String newName) {
		// A null old name always resets, even when the new name is also null. Equal non-null names
		// leave the accounts alone.
		if (oldName == null || !oldName.equals(newName)) {
			// 清空已经增加的和服务器同步的账户
			reset();
		}
		
	}

	public AccountGroup getUserInfo(){
		return syncManager.getAccountGroup();
	}
	
	public void refreshSyncData(){
		syncManager.retryDownload(true);
	}
	
	/**
	 * 更新账户
	 */
	public void reloadAccount() {
		// An empty JSON string and a null marker ask the sync manager for a plain download.
		syncAccount("", null);
	}
	
	public void syncAccount(String jsonobj, DataMarker dataMarker) {
		syncManager.requestDownload(true, jsonobj, dataMarker);
	}
	
	public void cancelSync(){
		syncManager.saveAndUpload();
	}
	/**
	 * 返回同步时间
	 * */
	public long getSyncTime() {
		return syncManager.getVersion();
	}

	@Override
	public void onUdataSyncSuccess() {
		ThreadPoster.post(new Runnable() {
			@Override
			public void run() {
				// The list is rebuilt before listeners run, so each listener already sees the
				// downloaded accounts.
				reloadFromSync();
				Log.i("WeituoAccountManager", "onUdataSyncSuccess start!");
				if (syncListeners == null || syncListeners.isEmpty()) {
					Log.i("WeituoAccountManager", "onUdataSyncSuccess mOnSyncAccountListeners null!");
					return;
				}

				Iterator<SyncListener> compIterator = syncListeners.iterator();
				while (compIterator.hasNext()) {
					SyncListener comp = compIterator.next();
					if (comp != null) {
						comp.onUdataSyncSuccess();
					}
				}
			}
		});
	}

	@Override
	public void onAuthSuccess(boolean clientLogin) {
		// Only a client login with an existing Hexin instance that reports it is logged in
		// triggers a download. Other auth successes are ignored.
		if(clientLogin && MiddlewareProxy.getHexin() != null){//用户登录成功
			if(MiddlewareProxy.getHexin().isLoggedIn()){
				reloadAccount();
			}
		}
		
	}




}
