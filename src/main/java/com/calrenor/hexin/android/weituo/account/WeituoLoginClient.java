/*
 * Binds a trading account to fingerprint login and reports the result through WeituoBindingManager
 * to the caller's BindingCallback. bindFingerprint may first ask for phone-state permission.
 * doBindFingerprint then stores the request, user info and callback in fields that the later steps
 * read. Branch "8888" logs in through the AllaLia client and builds its token locally; other
 * branches send a binary packet as request 11602 and get the token back as JSON in receive. Each
 * path arms a 20-second timeout that success, failure or timeout cancels, and a successful binding
 * is cached in FingerprintBindingStore under the current user id.
 */
package com.calrenor.hexin.android.weituo.account;

import android.os.Build;
import android.text.TextUtils;

import cn.com.allalia.netlib.entity.client.rsp.LoginEntity;
import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.function.ClientRequestManager;
import cn.com.allalia.netlib.function.LoginObserver;

import com.calrenor.hexin.android.permission.PermissionConfig;
import com.calrenor.hexin.android.permission.PhonePermissionChecker;
import com.calrenor.hexin.android.permission.SecurityGuard;
import com.calrenor.hexin.android.weituo.fingerprint.BindingWTInfo;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintLoginManager;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.io.ByteDataWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BinaryResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class WeituoLoginClient implements PageComponent {

	/**
	 * The group's wtId names the binding. Its wtId and qsId are also passed on when a binding
	 * fails.
	 */
	protected AccountGroup userInfo;
	protected BindRequest loginParams;// 存储用于产生WeituoBindingInfo的参数
	/**
	 * Created on demand and discarded after every outcome, so each attempt runs on a new timer
	 * thread.
	 */
	protected Timer timeoutTimer;
	protected int maxRetry = 2;
	/**
	 * Non-null only while an attempt is waiting. receive and the timer task both check it to
	 * decide whether they still own the outcome.
	 */
	protected TimerTask timeoutTask;
	/**
	 * Set by doBindFingerprint, or by bindFingerprint just before the permission dialog.
	 * PermissionResultHandler reads it from here.
	 */
	private WeituoBindingManager.BindingCallback callback;
	
	@Override
	public void request() {
		//do nothing
	}

	@Override
	public synchronized void receive(ResponseData response) {
		// The timeout is cancelled first, so a pending timer cannot report failure after a
		// response has arrived. A response after the timeout has fired is ignored.
		if (timeoutTask == null) {
			return;
		}
		cancelTimeout();
		stopTimer();

		// A type-5 binary reply with parseable JSON counts as success. Any other binary reply,
		// unparseable JSON, or a MessageResponse counts as failure. Other response types only stop
		// the timeout.
		if (response instanceof BinaryResponse) {
			BinaryResponse byres = (BinaryResponse) response;
			if (5 == byres.getType()) {
				byte[] content = byres.getData();
				if(byres == null){
					return;
				}
				
				if(content == null){
					return;
				}


				try {
					// The bytes are decoded with the platform default charset.
					JSONObject json = new JSONObject(new String(content));
					BindingWTInfo bindingInfo = parseBindingInfo(json);
					//缓存
					FingerprintBindingStore.getInstance().addBinding(MiddlewareProxy.getUserId(), bindingInfo);

					// 更新一下是否注册过指纹的标位
					FingerprintLoginManager.getInstance().isFingerprintRegistered();

					onBindSuccess(response);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 其它情况均视为绑定失败
			onBindFailed(response);
			return;
		}else if(response instanceof MessageResponse){
			onBindFailed(response);
		}
	}

	private BindingWTInfo parseBindingInfo(JSONObject json) {
		BindingWTInfo bindingInfo = null;
		if (json != null && loginParams != null) {
			// optString returns "" for a missing key, so a type-5 reply without these keys still
			// builds a binding and counts as success.
			String tk = json.optString("wt_token");
			String nt = json.optString("time");
			// A binding is matched by branch id, account and the account's branch name (its group's wtId).
			bindingInfo = new BindingWTInfo(loginParams.branchId, userInfo != null ? userInfo.wtId : "",
					loginParams.account, tk, nt);
		}
		return bindingInfo;
	}

	public void bindFingerprint(BindRequest params, int retry,AccountGroup userInfo,
			WeituoBindingManager.BindingCallback callback) {
		// Runtime permissions start at Android M (API 23), so older devices bind without asking.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			doBindFingerprint(params, retry,userInfo, callback);
			return;
		}
		if (PhonePermissionChecker.isGranted()) {
			doBindFingerprint(params, retry,userInfo, callback);
		} else {
			// A null userInfo checks the permission config with an empty qsId. Users who need no
			// request bind without the permission.
			boolean isPermissionSharedUser = PermissionConfig.getInstance().needRequestPermission(userInfo != null ? userInfo.qsId  : "");
			if(isPermissionSharedUser){
				// PermissionResultHandler binds with this field's callback.
				this.callback = callback;
				String protocolContent = PermissionConfig.getDialogContent();
				SecurityGuard.getInstance().requestPermission("android.permission.READ_PHONE_STATE", new PermissionResultHandler(params, retry,userInfo,true), "\u63d0\u793a", protocolContent, "\u4e0d\u5141\u8bb8", "\u5141\u8bb8", PermissionConfig.getCbasKey("refuse"), PermissionConfig.getCbasKey("allow"));
			} else {
				doBindFingerprint(params, retry,userInfo, callback);
			}
		}
	}

	private void doBindFingerprint(BindRequest params, int retry,AccountGroup userInfo,
			WeituoBindingManager.BindingCallback callback) {
		Logger.d("wt_login_", "bindFinger()");
		maxRetry = retry;
		this.loginParams = params;
		this.userInfo = userInfo;
		this.callback = callback;
		// Branch "8888" logs in through the AllaLia client and builds its token locally. Other
		// branches send the binary binding packet.
		if ("8888".equals(params.branchId)) {	
			loginAndBind(params);
		} else {
			requestBinding(params, retry);
		}
	}


	/**
	 * The token comes from the password, and the time is the local clock, not a server reply.
	 * Success passes a null response to onBindSuccess.
	 */
	private void loginAndBind(final BindRequest params) {
		String userName = params.account;
		String password = params.password;
		ClientRequestManager.getInstance().reqLogin(userName, password, new LoginObserver(){
			@Override
			public void loadSucceeded(Object o) {
				handleLoginSuccess((LoginEntity) o);
			}

			public void handleLoginSuccess(LoginEntity entity){
				// If resetState has already cleared loginParams, nothing is cached or reported
				// here. The pending timeout later reaches onBindFailed, which also stays silent
				// because loginParams is null.
				if (loginParams != null) {
					String tk = BindingWTInfo.createToken(loginParams.password);
					String nt = "" + System.currentTimeMillis();
					BindingWTInfo bindingInfo = new BindingWTInfo(loginParams.branchId, userInfo != null ? userInfo.wtId : "", loginParams.account, tk, nt);
					//缓存
					FingerprintBindingStore.getInstance().addBinding(MiddlewareProxy.getUserId(), bindingInfo);

					// 更新一下是否注册过指纹的标位
					FingerprintLoginManager.getInstance().isFingerprintRegistered();

					onBindSuccess(null);
				}
			}
			
			@Override
			public void loadFailed(ServerException sError){
				super.loadFailed(sError);
				// Each failure callback wraps its message as text data so that the failure notice
				// has the same shape as a server reply.
				onBindFailed(TextDataProcessor.stuffTextData("", sError.getMessage(), 0));
			}
			
			@Override
			public void loadSessionException(String message){
				super.loadSessionException(message);
				onBindFailed(TextDataProcessor.stuffTextData("", message, 0));
			}
			
			@Override
			public void loadError(Throwable e){
				super.loadError(e);
				onBindFailed(TextDataProcessor.stuffTextData("", MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_finger_sjr_bind_net_error), 0));
			}
			
		});

		startTimeout();
	}

	private void requestBinding(BindRequest params, int retry) {
		params.retry = retry;
		String devid = "devId=" + HexinUtils.getDeviceId(MiddlewareProxy.getCurrentActivity());
		// The account is sent as cust, the password as nt, and a request code as trdpwd, ahead of
		// the session id and the "devId=" prefixed device id.
		byte[] packet = buildBindingPacket(params.account, params.password, params.token,
				params.userName, params.userPassword, params.fingerprint, params.client, "" + getRequestCode(),
				params.sessionId, devid);

		// The timeout is armed before the request goes out: receive ignores a reply that finds no
		// pending timeout.
		startTimeout();
		MiddlewareProxy.request(
				11602, 
				11602, 
				65536, 
				getRequestCode(), 
				packet, 
				false,
				false);
	}

	/**
	 * Reuses the existing timer but replaces any pending task. A replaced task that has already
	 * started sees timeoutTask != this and does nothing.
	 */
	protected void startTimeout() {
		if (timeoutTimer == null) {
			timeoutTimer = new Timer("timer_WeituoLogin");
		}
		if (timeoutTask != null) {
			cancelTimeout();
		}
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				// Locks the same monitor as receive, so a reply and the timeout cannot both
				// report.
				synchronized (WeituoLoginClient.this) {
					if (timeoutTask != this) {
						return;
					}
					onBindFailed((ResponseData) null);
				}
			}
		};
		timeoutTimer.schedule(timeoutTask, 20000L);
	}

	protected void cancelTimeout() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
			// Clearing the field also makes any late receive return early.
			timeoutTask = null;
		}
	}

	protected void stopTimer() {
		if (timeoutTimer != null) {
			// A cancelled Timer cannot take new tasks, so the field is nulled and startTimeout
			// builds a fresh one.
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}

	/**
	 * Registers this client in InstanceRegistry and uses the id as the request code. A full queue
	 * gives -1. resetState unregisters the client.
	 */
	protected int  getRequestCode() {

		int requestCode = -1;
		try {
			requestCode = InstanceRegistry.createInstanceId(this);
		} catch (QueueFullException e) {
			e.printStackTrace();
			requestCode = -1;
		}
		return requestCode;
	}

	/**
	 * response is null when the timeout fired. The failure is not reported when resetState has
	 * cleared loginParams or the account is missing.
	 */
	protected void onBindFailed(ResponseData response) {
		cancelTimeout();
		stopTimer();
		Logger.d("wt_login_", "WeituoLoginClient bindingFailed");

		// 没有登录参数时不通知
		if (loginParams == null || loginParams.account == null) {
			return;
		}

		String wtId = "";
		String qsId = "";
		if (userInfo != null) {
			wtId = userInfo.wtId;
			qsId = userInfo.qsId;
		}
		WeituoBindingManager.getInstance().notifyBindingFailed(
				response, 
				wtId, 
				qsId, 
				loginParams, 
				callback);
	}

	/**
	 * Always returns true. The notice carries empty wtId and qsId.
	 */
	protected boolean onBindSuccess(ResponseData response) {
		cancelTimeout();
		stopTimer();
		Logger.d("wt_login_", "WeituoLoginClient bindingSuccess");
		
		String wtId = "";
		String qsId = "";
		BindRequest params = loginParams;
		WeituoBindingManager.getInstance().notifyBindingSuccess(
				response, 
				wtId, 
				qsId, 
				params, 
				callback);
		return true;
	}

	public void resetState() {
		// After this, a later timeout or failure is not reported, because onBindFailed needs
		// loginParams.
		loginParams = null;
		userInfo = null;
		
		InstanceRegistry.removeInstance(this);
	}

	/**
	 * 生成绑定指纹请求包
	 */
	protected byte[] buildBindingPacket(String cust, String nt, String token,
			String user, String pwd, String fgp, String client, String trdpwd,
			String sessionid, String devid) {
		byte[] result = null;
		// 组包代码
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ByteDataWriter dataWriter = new ByteDataWriter(outputStream);
		int index = 0;
		String hdinfo = MiddlewareProxy.getHdInfo(true);
		boolean hasHdinfo = false;
		if (hdinfo == null || hdinfo.length() == 0) {
			index = 9;
			hasHdinfo = false;
		} else {
			index = 10;
			hasHdinfo = true;
		}
		if (!TextUtils.isEmpty(devid)) {// devid = "devId=" + HexinUtils.getDeviceId(activity);
			index++;
		}
		try {
			dataWriter.writeByte(index);
			int callid = 2;
			dataWriter.writeByte(callid);
			dataWriter.writeByte(0);
			if (user != null) {
				dataWriter.writeShort(user.getBytes().length);
				dataWriter.write(user.getBytes());
			} else {
				dataWriter.writeShort(0);
			}
			dataWriter.writeByte(1);
			if (pwd != null) {
				dataWriter.writeShort(pwd.getBytes().length);
				dataWriter.write(pwd.getBytes());
			} else {
				dataWriter.writeShort(0);
			}
			dataWriter.writeByte(2);
			if (cust != null) {
				dataWriter.writeShort(cust.getBytes().length);
				dataWriter.write(cust.getBytes());
			} else {
				dataWriter.writeShort(0);
			}
			dataWriter.writeByte(3);
			if (nt != null) {
				dataWriter.writeShort(nt.length());
				dataWriter.write(nt.getBytes());
			} else {
				dataWriter.writeShort(0);
			}
			dataWriter.writeByte(4);
			if (token != null) {
				dataWriter.writeShort(token.getBytes().length);
				dataWriter.write(token.getBytes());
			} else {
				dataWriter.writeShort(0);
			}
			dataWriter.write(5);
			if (fgp != null) {
				dataWriter.writeShort(fgp.length());
				dataWriter.write(fgp.getBytes());
			} else {
				dataWriter.writeShort(0);
			}
			dataWriter.write(6);
			if (client != null) {
				dataWriter.writeShort(client.length());
				dataWriter.write(client.getBytes());
			} else {
				dataWriter.writeShort(0);
			}

			dataWriter.write(7);
			// trdpwd and sessionid have no null branch. A null here throws, the catch below
			// absorbs it, and the method returns null.
			dataWriter.writeShort(trdpwd.length());
			dataWriter.write(trdpwd.getBytes());

			dataWriter.write(8);
			dataWriter.writeShort(sessionid.length());
			dataWriter.write(sessionid.getBytes());

			if (hasHdinfo) {
				dataWriter.write(9);
				dataWriter.writeShort(hdinfo.getBytes().length);
				dataWriter.write(hdinfo.getBytes());
			}

			if (!TextUtils.isEmpty(devid))
			{
				// devid takes the next free tag, 10 after hdinfo and 9 without it, so the tags
				// stay consecutive and match the count in the first byte.
				dataWriter.write(hasHdinfo ? 10 : 9);
				dataWriter.writeShort(devid.length());
				dataWriter.write(devid.getBytes());
			}

			result = outputStream.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				dataWriter.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
	/**
	 * Carries the bind arguments across the permission dialog and reads the callback from the
	 * outer field. bindFingerprint creates it with needRequestSecond true. With that value, a
	 * denial binds nothing and sends no callback unless the follow-up system request is granted.
	 */
	private class PermissionResultHandler implements SecurityGuard.PermissionCallback{
		BindRequest params;
		int retry;
		AccountGroup userInfo;
		boolean needRequestSecond;
		PermissionResultHandler(BindRequest params, int retry,AccountGroup userInfo,boolean needRequestSecond) {
			this.params = params;
			this.retry = retry;
			this.userInfo = userInfo;
			this.needRequestSecond = needRequestSecond;
		}
		@Override
		public void onPermissionRequestResult(boolean isGranted,
				boolean couldShowSystemDialog) {
			Logger.print(PermissionConfig.TAG, "onPermissionRequestResult(),isGranted=" + isGranted + " ,couldShowSystemDialog=" + couldShowSystemDialog);
			if (isGranted && PhonePermissionChecker.isGranted()) {
				doBindFingerprint(params, retry, userInfo, callback);
			} else {
				// When the system dialog can no longer be shown, the system-level request is made
				// directly. If that is granted, the bind goes ahead.
				if (!couldShowSystemDialog) {
					// 无法再弹出系统授权框时，再次申请权限
					SecurityGuard.getInstance().requestSystemPermission("android.permission.READ_PHONE_STATE", new SecurityGuard.PermissionCallback() {
						@Override
						public void onPermissionRequestResult(boolean isGranted,
								boolean couldShowSystemDialog) {
							if (isGranted && PhonePermissionChecker.isGranted()) {
								doBindFingerprint(params, retry, userInfo, callback);
							}else if(!needRequestSecond){
								doBindFingerprint(params, retry, userInfo, callback);
							}
						}
					});
				}else if(!needRequestSecond){
					doBindFingerprint(params, retry, userInfo, callback);
				}
			}
		}

	};
}
