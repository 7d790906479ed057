/*
 * Holds two static tables keyed by the same three branch codes, one giving a trade id and one a
 * short bank tag, plus a lazily created singleton that owns one BankCardManager.
 */
package com.calrenor.hexin.android.weituo;

import com.calrenor.hexin.android.weituo.component.BankCardManager;

import java.util.HashMap;
import java.util.Map;

public class BankTradeManager {
	// 交易
	public static final Map<String, String> tradeIdMap = new HashMap<String, String>(2);
	public static final Map<String, String> bankNameMap = new HashMap<String, String>();
	static {
		tradeIdMap.put("8890", "9968"); // 示例为工行
		tradeIdMap.put("8889", "9970"); // 示例为浦发银行
		tradeIdMap.put("8891", "9971"); // 示例为中国银行

		bankNameMap.put("8890", "icbc");
		bankNameMap.put("8889", "spdb");
		bankNameMap.put("8891", "bocb");
	}

	/**
	 * The holder class is loaded on the first getInstance call, so the singleton is built lazily
	 * without locking.
	 */
	private static class InstanceHolder {
		private static BankTradeManager instance = new BankTradeManager();
	}

	private BankTradeManager() {
	}

	public static BankTradeManager getInstance() {
		return InstanceHolder.instance;
	}

	private BankCardManager tradeComponent = new BankCardManager();

	/**
	 * Clears the component's current state before refreshing it.
	 */
	public void refresh(){
		tradeComponent.clearCurrentComponent();
		tradeComponent.refresh();
	}
	
	public BankCardManager getTradeComponent(){
		return tradeComponent;
	}
}
