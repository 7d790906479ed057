/*
 * Loads trading parameters per metal and per contract from JSON text and keeps them in a two-level
 * map, from metal id to contract id to params. The singleton loads on the first getInstance call,
 * reading the stored file and falling back to a bundled asset when that is empty. Parsing skips
 * anything malformed instead of failing.
 */
package com.calrenor.hexin.android.weituo;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.storage.FileStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeConfigManager {
	private static TradeConfigManager instance;
	public synchronized static TradeConfigManager getInstance() {
		if (instance == null) {
			instance = new TradeConfigManager();
			instance.loadConfig();
		}
		return instance;
	}
	
	private final String metalPropertyKey = "metalProperty";
	private final String baoZhengJinRateKey = "baoZhengJinRate";
	private final String tradeUnitKey = "tradeUnit";
	private final String quotePriceUnitKey = "quotePriceUnit";
	private final String tradeConfigFileName = "tradeConfig.txt";
	private HashMap<String, HashMap<String,  MetalTradeParams>> metalConfigs;
	/**
	 * The asset fallback under trade/ needs a current activity. Each call parses again into the
	 * same map, replacing entries with the same metal id and keeping others.
	 */
	public String loadConfig(){
		String content = FileStorage.readText(tradeConfigFileName);
		if (TextUtils.isEmpty(content)) {
			String configPath = "trade" + File.separator + tradeConfigFileName;
			content = HexinUtils.readStringFromAssets(
					MiddlewareProxy.getCurrentActivity().getAssets(),
					configPath);
		}
		parseConfig(content);
		return content;
	}
	
	/**
	 * Expected shape: {"metalProperty": {metalId: {contractId: {baoZhengJinRate, tradeUnit,
	 * quotePriceUnit}}}}. Invalid JSON, a missing metalProperty or non-object entries are skipped,
	 * and missing fields become empty strings through optString.
	 */
	private void parseConfig(String content){
		if(TextUtils.isEmpty(content)){
			return;
		}
		
		JSONObject contentObj = null;
		try {
			contentObj = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(contentObj == null){
			return;
		}
		JSONObject metalPropertyObj = contentObj.optJSONObject(metalPropertyKey);
		if(metalPropertyObj == null){
			return;
		}
		Iterator<String> metalIds = metalPropertyObj.keys();
		while(metalIds.hasNext()){
			String metalId = metalIds.next();
			JSONObject metalObj = metalPropertyObj.optJSONObject(metalId);
			if(metalObj == null){
				continue;
			}
			HashMap<String,  MetalTradeParams> metalTradeConfig = new HashMap<String,  MetalTradeParams>();
			Iterator<String> contractIds = metalObj.keys();
			while(contractIds.hasNext()){
				String contractId = contractIds.next();
				JSONObject contractObj = metalObj.optJSONObject(contractId);
				if(contractObj == null){
					continue;
				}
				MetalTradeParams params = new MetalTradeParams();
				params.setBaoZhengJinRate(contractObj.optString(baoZhengJinRateKey));
				params.setTradeUnit(contractObj.optString(tradeUnitKey));
				params.setQuotePriceUnit(contractObj.optString(quotePriceUnitKey));
				metalTradeConfig.put(contractId, params);
			}
			metalConfigs.put(metalId, metalTradeConfig);
		}
	}

	private TradeConfigManager() {
		metalConfigs = new HashMap<String, HashMap<String,MetalTradeParams>>();
	}

	/**
	 * Values stay as strings, the same form GoldContractUtils.calculateValue accepts.
	 */
	public static class MetalTradeParams {
		private String baoZhengJinRate;
		private String tradeUnit;
		private String quotePriceUnit;
		
		public void setBaoZhengJinRate(String baoZhengJinRate) {
			this.baoZhengJinRate = baoZhengJinRate;
		}


		public void setTradeUnit(String tradeUnit) {
			this.tradeUnit = tradeUnit;
		}


		public void setQuotePriceUnit(String quotePriceUnit) {
			this.quotePriceUnit = quotePriceUnit;
		}


		public MetalTradeParams() {
		}
	}
	
}
