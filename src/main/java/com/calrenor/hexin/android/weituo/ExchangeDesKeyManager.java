/*
 * Runs a key-exchange handshake with the server through the middleware and reports the outcome to
 * one registered listener on the main thread. requestExchange clears the exchanged flag and sends
 * a payload built by buildExchangeData. The inner request object receives the reply, and only a
 * 16-byte reply made entirely of ones counts as success. The result is passed on as a handler
 * message, so the flag update and the listener call run on the main looper. With no listener set,
 * the result only changes the flag.
 */
package com.calrenor.hexin.android.weituo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.io.ByteDataWriter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import unnamed.BinaryResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class ExchangeDesKeyManager {
	private static ExchangeDesKeyManager instance;

	public synchronized static ExchangeDesKeyManager getInstance() {
		if (instance == null) {
			instance = new ExchangeDesKeyManager();
		}
		return instance;
	}

	/**
	 * Becomes true only from the success message, and requestExchange resets it to false.
	 */
	private boolean desKeyExchanged = false;

	public boolean isDesKeyExchanged() {
		return desKeyExchanged;
	}

	public void setDesKeyExchanged(boolean desKeyExchanged) {
		this.desKeyExchanged = desKeyExchanged;
	}

	private static int exchangeSuccessWhat = 1;

	private static int exchangeFailWhat = 2;

	/**
	 * Bound to the main looper, so notifyListener and the flag change run on the UI thread
	 * whichever thread delivers the response.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == exchangeSuccessWhat) {
				Logger.info("TongDaoExchangeDesKeyManager", "exchange_des_success!");
				setDesKeyExchanged(true);
				notifyListener(true);
			} else if (msg.what == exchangeFailWhat) {
				notifyListener(false);
			}
		};
	};
	public interface ExchangeListener{
		void onExchangeResult(boolean result);
	}
	
	private ExchangeListener listener;
	public void requestExchange() {
		// Cleared before sending, so isDesKeyExchanged reports false until a new success arrives.
		setDesKeyExchanged(false);
		KeyExchangeRequest request = new KeyExchangeRequest();
		request.request();
	}

	private class KeyExchangeRequest implements PageComponent {
		@Override
		public void request() {
			// The id registers this object so the response can be routed back to receive, and it
			// is also sent as the value entry of the payload.
			int inst = InstanceRegistry.acquireInstanceId(this);
			byte[] content = buildExchangeData("exchange", "" + inst);
			MiddlewareProxy.request(4300, 1101, 65536,
					inst, content, true,false);
		}

		@Override
		public void receive(ResponseData data) {
			// Unregistering comes first, so the id is released on every path, success or failure.
			InstanceRegistry.removeInstance(this);
			if (data instanceof BinaryResponse) {
				byte[] buffer = ((BinaryResponse) data).getBuffer();
				if (buffer != null) {
					Logger.debug("TongDaoExchangeDesKeyManager",
							"buffer.length=" + buffer.length + " ,buffer="
									+ Arrays.toString(buffer)
									+ " ,buffer2HexString="
									+ HexinUtils.byteArray2HexString(buffer));
				}
				// Any other response type, a null buffer or an invalid key falls through to the
				// failure message below.
				if (isValidKey(buffer) && handler != null) {
					handler.sendEmptyMessage(exchangeSuccessWhat);
					return;
				}
			}
			if (handler != null) {
				handler.sendEmptyMessage(exchangeFailWhat);
			}
		}
	}

	// 返回16个字节且全部为1时表示交换成功
	private boolean isValidKey(byte[] b) {
		if (b == null || b.length != 16) {
			return false;
		}
		// The loop stops at the first byte that is not 1, e.g. a zero at index 3 returns false,
		// while sixteen ones leave the flag true.
		boolean final_success = true;
		for (int i = 0; i < b.length; i++) {
			final_success = (b[i] == ((byte) 1));
			if (final_success == false) {
				break;
			}
		}
		return final_success;
	}

	private byte[] buildExchangeData(String key, String value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteDataWriter bdw = new ByteDataWriter(baos);
		byte[] result = null;
		try {
			// Layout: a short of 2 for the two entries that follow, then for each entry a tag byte
			// (0 for the key, 1 for the value), a short byte length and the bytes; e.g. "exchange"
			// is written as tag 0, length 8 and then its 8 bytes.
			bdw.writeShort(1 + 1);
			bdw.writeByte(0);
			bdw.writeShort(key.getBytes().length);
			bdw.write(key.getBytes());
			bdw.writeByte(1);
			bdw.writeShort(value.getBytes().length);
			bdw.write(value.getBytes());
			// If a write throws, result stays null, and that is what request passes on.
			result = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bdw.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}
	
	private void notifyListener(boolean result){
		if(listener != null){
			listener.onExchangeResult(result);
		}
	}
	
	public void setListener(ExchangeListener listener) {
		this.listener = listener;
	}
	private ExchangeDesKeyManager() {
	}

}
