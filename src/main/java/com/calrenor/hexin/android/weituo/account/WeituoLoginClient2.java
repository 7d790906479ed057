/*
 * Sends a trading-account login request and turns the server's reply, or 20 seconds of silence,
 * into a success or failure report. startLogin goes through a READ_PHONE_STATE permission step on
 * Android M and later. dispatchLogin then builds one of two tagged binary packets and sends it
 * through MiddlewareProxy under an instance id registered for this object, and arms the timeout.
 * receive cancels the timeout and classifies the reply. loginType, loginParam and loginAccount are
 * stored at send time and read by the success and failure handlers, which look up branch details
 * and notify WeituoLoginManager2 and ReLoginManager; timer fields are guarded by this object's
 * monitor.
 */
package com.calrenor.hexin.android.weituo.account;

import android.Manifest;
import android.os.Build;

import com.calrenor.hexin.android.permission.PermissionConfig;
import com.calrenor.hexin.android.permission.PhonePermissionChecker;
import com.calrenor.hexin.android.permission.SecurityGuard;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintLoginManager;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.io.ByteDataWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.BinaryResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class WeituoLoginClient2 implements PageComponent {

	/**
	 * 登陆类型
	 */
	protected int loginType = 2;

	/**
	 * 登陆参数
	 */
	protected BindRequest loginParam;

	/**
	 * 登陆账户
	 */
	protected AccountGroup loginAccount;

	/**
	 * 登录超时计时器
	 */
	protected Timer loginTimer;

	/**
	 * 登录超时任务
	 */
	protected TimerTask timeoutTask;

	@Override
	public synchronized void receive(ResponseData responseData) {

		// Cancelling the task first clears timeoutTask under the same lock the timer task takes,
		// so a timeout that is already waiting for the lock sees it is stale and returns instead
		// of reporting a second failure.
		cancelTimeoutTask();
		stopLoginTimer();
		if (responseData instanceof BinaryResponse) {
			BinaryResponse data = (BinaryResponse) responseData;

			// 判断是否是委托登录的反馈包，如果不是则返回失败
			if (1 == data.getDataType()) {
				// A data-type-1 reply must still carry a payload that passes isLoginAckValid; a
				// false result from onLoginSuccess is also turned into a failure report.
				if (data == null || data.getData() == null || !isLoginAckValid(data)) {
					onLoginFailed(responseData);
					return;				
				}
				if(!onLoginSuccess(responseData)){
					onLoginFailed(responseData);
				}
				return;
			}
		}

		if (responseData instanceof MessageResponse) {
			MessageResponse data = (MessageResponse) responseData;
			int id = data.getId();
			// A message reply with id 3135 counts as success; the boolean from onLoginSuccess is
			// not checked on this path.
			if (id == 3135) {
				onLoginSuccess(responseData);
				return;
			}
		}
		// Every other reply ends here, including binary replies of another data type, other
		// message ids and a null responseData.
		onLoginFailed(responseData);

	}

	@Override
	public void request() {

	}

	/**
	 * 发送登入请求 <br/>
	 * (发送login包)
	 * 
	 * @param param
	 * @param type
	 * @param account
	 */
	public void startLogin(BindRequest param, int type, AccountGroup account){
		startLoginWithPermission(param, type, account);
	}

	/**
	 * 发送登陆请求，带READ_PHONE_STATE权限请求
	 * 
	 * @param param
	 * @param type
	 * @param account
	 */
	protected void startLoginWithPermission(BindRequest param, int type, AccountGroup account) {
		// Below Android M the permission is granted at install time, so the login is sent without
		// asking.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			dispatchLogin(param, type, account);
		} else {
			if (PhonePermissionChecker.isGranted()) {
				dispatchLogin(param, type, account);
			} else {
				// needRequestPermission is keyed by the account's qsId, or an empty string when
				// there is no account; when it returns false the login proceeds without the
				// permission.
				boolean hasHandled = PermissionConfig.getInstance()
						.needRequestPermission(account != null ? account.qsId : "");
				if (hasHandled) {
					String content = PermissionConfig.getDialogContent();
					SecurityGuard.getInstance().requestPermission(Manifest.permission.READ_PHONE_STATE,
							new PermissionResultCallback(param, type, account, true), "提示",
							content, "不允许", "允许", PermissionConfig.getCbasKey("refuse"),
							PermissionConfig.getCbasKey("allow"));

				} else {
					dispatchLogin(param, type, account);
				}
			}
		}
	}

	/**
	 * Holds the login arguments so the login can resume when the asynchronous permission result
	 * arrives; the outer request always passes allowRetry as true.
	 */
	private class PermissionResultCallback implements SecurityGuard.PermissionCallback {
		BindRequest loginParam;
		int loginType;
		AccountGroup loginAccount;
		boolean allowRetry;

		PermissionResultCallback(BindRequest param, int type, AccountGroup account, boolean retry) {
			loginParam = param;
			loginType = type;
			loginAccount = account;
			allowRetry = retry;
		}

		@Override
		public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
			Logger.print(PermissionConfig.TAG,
					"onPermissionRequestResult(),isGranted=" + isGranted + " ,couldShowSystemDialog=" + couldShowSystemDialog);
			// Both the reported grant and a fresh check must agree before the login is sent.
			if (isGranted && PhonePermissionChecker.isGranted()) {//get permission
				dispatchLogin(loginParam, loginType, loginAccount);
			} else if (!couldShowSystemDialog) {
				SecurityGuard.getInstance().requestPermissionDirectly(Manifest.permission.READ_PHONE_STATE,
						new SecurityGuard.PermissionCallback() {

					@Override
					public void onPermissionRequestResult(boolean isGranted, boolean couldShowSystemDialog) {
						if ((isGranted && PhonePermissionChecker.isGranted()) || !allowRetry) {
							dispatchLogin(loginParam, loginType, loginAccount);
						}
					}
				});
			} else if (!allowRetry) {//refuse read phone state and retry, also dispatch login method directly
				dispatchLogin(loginParam, loginType, loginAccount);
			}
		}
	}

	/**
	 * 发送登入请求 <br/>
	 * (发送login包)
	 */
	protected void sendLoginRequest(BindRequest param, int type, AccountGroup account) {

		Logger.debug("wt_login_", "loginWeituoReal()");

		this.loginType = type;
		loginParam = param;
		loginAccount = account;
		// Copying the type into the request lets reportLoginPage later tell a type-3 login from
		// the others.
		param.loginType = type;
		// The instance id is sent with the request and also written into the packet as the sx
		// field, as its decimal string.
		int instanceId = InstanceRegistry.acquireInstanceId(this);
		MiddlewareProxy.request(11601, 22300, 70024, instanceId, buildLoginPacketV2(param.zjzh, param.zhjgdm,
				param.shzh, param.khxm, param.jymm, param.khjymm, param.sjbj, instanceId + "", param.cxid), false,
				false);

		// The timeout is armed only after the request has been handed to MiddlewareProxy.
		startTimeoutTimer();
	}


	protected void dispatchLogin(BindRequest param, int type, AccountGroup account) {
		Logger.debug("wt_login_", "loginWeituoReal()");
		
		// Type 3 sends the device-id packet built from userName and password; every other type
		// sends the nine- or ten-field packet.
		if(type == 3){
			sendLoginWithDeviceId(param, type, account);
		}else{
			sendLoginRequest(param, type, account);
		}
	}

	/**
	 * 使用设备号发送登录请求
	 * 
	 * @param param
	 * @param type
	 * @param account
	 */
	private void sendLoginWithDeviceId(BindRequest param, int type, AccountGroup account) {
		this.loginType = type;
		this.loginParam = param;
		this.loginAccount = account;
		this.loginParam.loginType = type;
		String deviceId = HexinUtils.getDeviceId(MiddlewareProxy.getCurrentActivity());
		int instanceId = InstanceRegistry.acquireInstanceId(this);
		// The instance id travels as the context-id field, tag 4.
		byte[] authData = buildLoginPacket(param.userName, param.password, deviceId, instanceId + "");
		// A failed build sends nothing and arms no timeout; failure is reported at once.
		if (authData == null) {
			onLoginFailed((ResponseData) null);
			return;
		}
		MiddlewareProxy.request(11603, 11603, 65536,
				instanceId, authData, false, false);
		startTimeoutTimer();
	}

	/**
	 * 组装登录包
	 * 
	 * @param userName
	 * @param password
	 * @param mobileNo
	 * @param contxtId
	 * @return
	 */
	protected byte[] buildLoginPacket(String userName, String password, String mobileNo, String contxtId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteDataWriter writer = new ByteDataWriter(out);
		try {
			// The first byte is the field count: tags 0 to 4 follow, five fields.
			writer.writeByte(5);
			int flag = 2;
			writer.writeByte(flag);

			// Each field is a tag byte, a two-byte length, then the bytes; for userName "ab" this
			// gives tag 0, length 2, then the two bytes.
			writer.write(0);
			// The user name is prefixed with its byte length. The other prefixes are the char
			// count, which equals the byte count only when every character encodes to one byte.
			writer.writeShort(userName.getBytes().length);
			writer.write(userName.getBytes());

			writer.write(1);
			writer.writeShort(mobileNo.length());
			writer.write(mobileNo.getBytes());

			writer.write(2);
			writer.writeShort(password.length());
			writer.write(password.getBytes());

			// Tag 3 is always written, with a zero length when there is no hd info, so the count
			// of five stays correct.
			writer.write(3);
			String hdInfo = MiddlewareProxy.getHdInfo(true);
			if (hdInfo != null && hdInfo.length() != 0) {
				writer.writeShort(hdInfo.length());
				writer.write(hdInfo.getBytes());
			} else {
				writer.writeShort(0);
			}

			writer.write(4);
			writer.writeShort(contxtId.length());
			writer.write(contxtId.getBytes());

			// Any exception, such as a null userName throwing on getBytes(), skips this return and
			// yields null, which the caller reports as a failure.
			return out.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * 启动计时器
	 */

	protected synchronized void startTimeoutTimer() {
		// The timer is created on first use and reused until stopLoginTimer cancels it; a
		// cancelled java.util.Timer cannot schedule again, which is why it is nulled there.
		if (loginTimer == null) {
			loginTimer = new Timer("timer_WeituoLogin");
		}
		if (timeoutTask != null) {
			cancelTimeoutTask();
		}
		timeoutTask = new TimerTask() {

			@Override
			public void run() {
				synchronized (WeituoLoginClient2.this) {
					// A task that was cancelled or replaced after it began waiting for the lock
					// finds a different timeoutTask and exits without reporting.
					if (timeoutTask != this) {
						return;
					}
					onLoginFailed((ResponseData) null);
				}
			}
		};
		// The reply must arrive within 20000 ms, 20 seconds.
		loginTimer.schedule(timeoutTask, 20000);

	}

	/**
	 * 取消计时器
	 */
	protected synchronized void cancelTimeoutTask() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}

	protected synchronized void stopLoginTimer() {
		if (loginTimer != null) {
			// cancel ends the timer thread and purge drops its cancelled tasks; setting the field
			// to null makes the next login build a new timer.
			loginTimer.cancel();
			loginTimer.purge();
			loginTimer = null;
		}
	}

	/**
	 * 委托返回登陆失败时调用
	 */
	protected void onLoginFailed(ResponseData responseData) {

		cancelTimeoutTask();
		stopLoginTimer();
		Logger.debug("wt_login_", "WeituoLoginClient loginFailed");

		// ReLoginManager receives message 4 on every failure, even when there is no stored
		// request.
		ReLoginManager.getInstance().handler.sendEmptyMessage(4);

		// The WeituoLoginManager2 report needs a stored request with zjzh; after reset() clears
		// loginParam, only the handler message above is sent.
		if (loginParam != null && loginParam.zjzh != null) {
			WeituoAccount account = WeituoAccountManager.getInstance().findAccount(loginParam.zjzh, loginParam.jymm,
					loginParam.date);
			String brokerName = "";
			String brokerId = "";
			String name = "";
			// With no saved account, the branch details come from the AccountGroup given at login.
			if (account == null && loginAccount != null) {
				brokerId = loginAccount.qsId;
				brokerName = loginAccount.wtId;
				name = loginAccount.yybName;
			}
			// A saved account overrides them only when both branch id and branch name are
			// non-null; the success path checks the id alone.
			if (account != null && account.getBranchId() != null && account.getBranchName() != null) {
				brokerId = account.getBranchId();
				brokerName = account.getBranchName();
				name = account.getToken();
			}
			WeituoLoginManager2.getInstance().onLoginFailed(this, responseData, brokerName, brokerId, name, loginParam,
					loginType);
		}
	}

	/**
	 * 判断登入信息是否正确
	 * 
	 * @param data
	 * @return
	 */
	protected boolean isLoginAckValid(BinaryResponse data) {
		byte[] resultArr = data.getData();
		// Success needs at least 16 bytes, each equal to 1; a 15-byte payload fails, while 16 ones
		// followed by any further bytes pass.
		if(data == null || resultArr == null || resultArr.length < 16){
			return false;
		}
		for (int i = 0; i < 16; i++) {
			if (resultArr[i] != 1) {
				return false;
			}
		}
		return true;

	}

	/**
	 * 登录成功
	 * 
	 * @param responseData
	 */
	protected boolean onLoginSuccess(ResponseData responseData) {
		cancelTimeoutTask();
		stopLoginTimer();

		// The relogin count is reset before any other success work.
		ReLoginManager.getInstance().resetLoginCount();
		Logger.debug("wt_login_", "WeituoLoginClient loginSuccess");

		reportLoginPage();

		WeituoLoginManager2 loginManager = WeituoLoginManager2.getInstance();

		if (loginParam != null && loginParam.zjzh != null) {

			// Fingerprint binding is checked before the account lookup and manager report.
			updateFingerprint(loginParam.zjzh, loginParam.date, loginParam.userId);

			WeituoAccount account = WeituoAccountManager.getInstance().findAccount(loginParam.zjzh, loginParam.jymm,
					loginParam.date);

			String brokerName = "";
			String brokerId = "";
			String name = "";

			if (account == null && loginAccount != null) {
				brokerId = loginAccount.qsId;
				brokerName = loginAccount.wtId;
				name = loginAccount.yybName;
			}

			if (account != null && account.getBranchId() != null) {
				brokerId = account.getBranchId();
				brokerName = account.getBranchName();
				name = account.getToken();
			}

			loginManager.onLoginSuccess(responseData, brokerName, brokerId, name, loginParam, loginType,
					loginAccount);

		}

		WeituoAccountManager.getInstance().cancelSync();

		// Type-1 logins post message 2 to ReLoginManager after 2000 ms; every other type posts it
		// at once.
		if (loginType == 1) {
			ReLoginManager.getInstance().handler.sendEmptyMessageDelayed(2, 2000);
		} else {
			ReLoginManager.getInstance().handler.sendEmptyMessage(2);
		}

		return true;
	}

	/**
	 * 统计登陆时页面 <br/>
	 */
	private void reportLoginPage() {
		// The page name is "jiaoyi_denglu", or "fenshi_denglu" when the current page id or the
		// retry count equals 2360, followed by ".zhiwen" for a type-3 request and ".zhanghao"
		// otherwise; for example page 2360 with type 3 reports "fenshi_denglu.zhiwen".
		int bzrId = MiddlewareProxy.getCurrentPageId();
		int retryBzrId = MiddlewareProxy.getmRuntimeDataManager().getRetryCount();
		String page = "jiaoyi_denglu";
		if (bzrId == 2360 || retryBzrId == 2360) {
			page = "fenshi_denglu";
		}
		page = page + "." + ((loginParam != null && loginParam.loginType == 3) ? "zhiwen" : "zhanghao");
		PageStatistics.reportPage(page, false);
	}

	/**
	 * When the user is bound to fingerprint login but it is not ready, the stored binding matching
	 * the user id and these three values is removed and the fingerprint is unregistered.
	 */
	private void updateFingerprint(String keepMoney, String date, String userId) {
		if (FingerprintLoginManager.getInstance().isUserBoundToFingerprint()) {
			if (FingerprintLoginManager.getInstance().isFingerprintLoginReady()) {
				FingerprintLoginManager.getInstance().isFingerprintRegistered();
			} else {
				FingerprintBindingStore.getInstance().removeBindingByFields(MiddlewareProxy.getUserId(), keepMoney,
						date, userId);
				FingerprintLoginManager.getInstance().unregisterFingerprint();
			}
		}
	}

	/**
	 * 释放内存
	 */
	public void reset() {
		// Clearing loginParam makes later success and failure handling skip the
		// WeituoLoginManager2 report until the next send stores a request again.
		loginParam = null;
		InstanceRegistry.removeInstance(this);
	}

	/**
	 * 组建登陆请求数据
	 * 
	 * @param zjzh
	 * @param zhjgdm
	 * @param shzh
	 * @param khxm
	 * @param jymm
	 * @param khjymm
	 * @param sjbj
	 * @param sx
	 * @param cxid
	 * @return
	 */
	protected byte[] buildLoginPacketV2(String zjzh, String zhjgdm, String shzh, String khxm, String jymm,
			String khjymm, String sjbj, String sx, String cxid) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteDataWriter writer = new ByteDataWriter(out);
		// The header byte counts the fields: nine for tags 0 to 8, ten when a non-empty hd info
		// adds tag 9.
		int headerSize = 9;
		String hdInfo = MiddlewareProxy.getHdInfo(true);
		boolean hasHDInfo = false;
		if (hdInfo != null && hdInfo.length() != 0) {
			headerSize++;
			hasHDInfo = true;
		}

		try {
			writer.writeByte(headerSize);
			int flag = 2;
			writer.writeByte(flag);

			writer.writeByte(0);// 0
			// A null optional field is written as a zero length, so every tag from 0 to 6 is
			// present in order.
			if (khxm != null) {
				writer.writeShort(khxm.getBytes().length);
				writer.write(khxm.getBytes());
			} else {
				writer.writeShort(0);
			}

			writer.writeByte(1);// 1
			if (jymm != null) {
				writer.writeShort(jymm.length());
				writer.write(jymm.getBytes());
			} else {
				writer.writeShort(0);
			}

			writer.writeByte(2);// 2
			if (zjzh != null) {
				// This field and khxm are prefixed with their byte length; the others use the char count.
				writer.writeShort(zjzh.getBytes().length);
				writer.write(zjzh.getBytes());
			} else {
				writer.writeShort(0);
			}

			writer.writeByte(3);// 3
			if (zhjgdm != null) {
				writer.writeShort(zhjgdm.length());
				writer.write(zhjgdm.getBytes());
			} else {
				writer.writeShort(0);
			}

			writer.writeByte(4);// 4
			if (shzh != null) {
				writer.writeShort(shzh.length());
				writer.write(shzh.getBytes());
			} else {
				writer.writeShort(0);
			}

			writer.write(5);// 5
			if (khjymm != null) {
				writer.writeShort(khjymm.length());
				writer.write(khjymm.getBytes());
			} else {
				writer.writeShort(0);
			}

			writer.write(6);// 6
			if (sjbj != null) {
				writer.writeShort(sjbj.length());
				writer.write(sjbj.getBytes());
			} else {
				writer.writeShort(0);
			}

			writer.write(7);// 7
			// sx and cxid have no null check; a null here throws inside the try and the method
			// returns null.
			writer.writeShort(sx.length());
			writer.write(sx.getBytes());

			writer.write(8);// 8
			writer.writeShort(cxid.length());
			writer.write(cxid.getBytes());

			// The hd info field is appended last and only when non-empty, matching the count
			// written in the header.
			if (hasHDInfo) {
				// hd info
				writer.write(9);
				writer.writeShort(hdInfo.length());
				writer.write(hdInfo.getBytes());
			}
			return out.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

}
