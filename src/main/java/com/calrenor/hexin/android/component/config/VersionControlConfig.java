/*
 * Keeps a process-wide cache of remote feature settings. refreshConfig first parses the cached
 * text file on the caller's thread. A background task then fetches the remote JSON and, only when
 * it is non-empty and differs from the cached text, writes it to the cache file and parses it
 * again. Parsing rebuilds switchConfigs, a two-level map from category to item name to string
 * value, while holding that map's lock; readers take the same lock through getConfigValue. For the
 * switch category each open value becomes "true" or "false" at parse time by matching the current
 * internal version, so later reads do no version matching.
 */
package com.calrenor.hexin.android.component.config;

import android.text.TextUtils;

import com.calrenor.hexin.android.resource.ResourceStrings;
import com.calrenor.hexin.android.weituo.WeituoFilter;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.ForegroundThreadPool;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.storage.FileStorage;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本控制配置工具
 * 通过云端的配置文件来配置各控制项，并缓存到本地文件
 * 数据格式是json格式：
 * {
 *  "控制类型": {
 *      "控制项名称": {"open": "配置值"},
 *      "控制项名称": {"open": "配置值"},
 *  },
 * }
 * 目前控制类型有：
 * 1.switch:开关控制，open为内部版本号配置（如"100,200-300"），当前内部版本命中时为开
 * 2.conditionconfig:控制数值配置，设定某些数字型的控制值
 */
public class VersionControlConfig {
	// 开关控制项
	private static final String SWITCH_KEY = "switch";
	// 开关项：金贵所行情开关
	private static final String SWITCH_KEY_JINGUISUOHANGQING = "jinguisuohangqing";
	// 开关项：限制交易开关
	private static final String SWITCH_KEY_LIMITJIAOYI = "limitjiaoyi";
	// 开关项：是否限制深金交易
	private static final String SWITCH_KEY_SZGOLD_TRADE_LIMIT = "szgoldtradelimit";
	// 开关项：是否限制中行交易
	private static final String SWITCH_KEY_BOC_TRADE_LIMIT = "boctradelimit";
	// 开关项：是否开启止盈止损功能
	private static final String SWITCH_KEY_BOC_TRADE_TPSL = "zhiyingzhisun";
	
	// 控制项：条件配置
	private static final String CONDITION_CONFIG_KEY = "conditionconfig";
	// 交易重试次数限制
	private static final String TRADE_RETRY_LIMIT = "traderetrylimit";

	// 深金交易重试次数限制
	private static final String SZGOLD_TRADE_LIMIT = "szgoldtraderetrylimit";
	// 单例模式
	private static VersionControlConfig instance;

	// 各个控制类型的配置，第一层为控制类型，第二层为不同的控制项目
	private HashMap<String, HashMap<String, String>> switchConfigs = new HashMap<String, HashMap<String, String>>();

	// 单例模式构造函数
	private VersionControlConfig() {
	}

	// 获取单例
	public static VersionControlConfig getInstance() {
		// Created on first call; every static accessor below goes through here, and the map stays
		// empty until refreshConfig has parsed something.
		if (instance == null) {
			instance = new VersionControlConfig();
		}
		return instance;
	}

	/**
	 * 刷新配置设置，这里会首先从本地读取到上次的缓存配置文件；然后会发送线程去请求远程配置； 如果远程配置文件有更新，则解析并保存新配置
	 */
	public void refreshConfig() {
		// Runs synchronously, so cached values are readable as soon as this returns; the same text
		// is passed on so the background task can skip an unchanged download.
		String config = loadCachedConfig();
		// 请求远程地址:资源
		fetchRemoteConfig(config);
	}

	/**
	 * 获取到远程地址的配置更新：异步线程
	 */
	private void fetchRemoteConfig(final String cache_config) {
		ForegroundThreadPool.getExecutor().execute(new Runnable() {

			public void run() {
				String url = ResourceStrings.getString(R.string.lj_version_control_config);
				String remote_config = HexinUtils.requestJsonString(url); // 这里返回的是json格式的字符串
				// 这里判断是否相等
				if (TextUtils.isEmpty(remote_config) || TextUtils.equals(cache_config, remote_config)) {
					// A null or empty reply, or text identical to the cache, leaves both the file
					// and the map untouched; the comparison is on raw text, so equal JSON with
					// different formatting still triggers a save and reparse.
					return;
				}
				// 如果远程配置有变化
				// 保存结果
				saveConfigFile(remote_config);
				// 解析结果
				parseConfig(remote_config);
			}
		});
	}

	/**
	 * 这里采用文件存储的方式保存配置
	 */
	private void saveConfigFile(String _data) {
		// loadCachedConfig reads the same file name, so the two must change together.
		FileStorage.writeCacheText("version_control_config.txt", _data);
	}

	/**
	 * 读取本地配置文件
	 */
	private String loadCachedConfig() {
		String cached_result = FileStorage.readCacheText("version_control_config.txt");
		if (!TextUtils.isEmpty(cached_result)) {
			// A missing or empty cache skips parsing and leaves the map as it was.
			parseConfig(cached_result);
		}
		return cached_result;
	}

	/**
	 * 这里解析为map对象供使用: 这里和服务器约定分层级： 1.第一层是几种标示，如：switch,conditionconfig 2.对于switch，每个控制项目是名字开关
	 */
	private void parseConfig(String _result) {
		JSONObject obj_result = null;
		try {
			obj_result = new JSONObject(_result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Malformed JSON is only logged, so the previous map is kept rather than cleared.
		if (obj_result == null) {
			return;
		}
		// Clearing and refilling happen under one lock, so getConfigValue sees either the old
		// contents or the complete new ones, never a half-filled map.
		synchronized (switchConfigs) {
			// 清空老数据
			switchConfigs.clear();
			Iterator<String> iterator = obj_result.keys();
			while (iterator.hasNext()) {
				String config_key = iterator.next();
				if (TextUtils.isEmpty(config_key)) {
					continue;
				}
				JSONObject obj_config = null;
				try {
					obj_config = obj_result.getJSONObject(config_key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A top-level entry whose value is not a JSON object is skipped and creates no
				// category.
				if (obj_config == null) {
					continue;
				}
				// The empty map is put first so a category with no valid items still exists;
				// parseCategory then fills it inside this same lock.
				switchConfigs.put(config_key, new HashMap<String, String>());
				parseCategory(obj_config, config_key);
			}
		}
	}

	/**
	 * 解析类型数据
	 */
	private void parseCategory(JSONObject _category_config, String category) {
		if (_category_config == null) {
			return;
		}
		Iterator<String> iterator = _category_config.keys();
		while (iterator.hasNext()) {
			String config_key = iterator.next();
			if (TextUtils.isEmpty(config_key)) {
				continue;
			}
			JSONObject obj_sub = null;
			try {
				obj_sub = _category_config.getJSONObject(config_key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (obj_sub == null) {
				continue;
			}
			// 获取是否打开配置
			String value = obj_sub.optString("open");
			// Switch values are stored as "true" or "false": with open "100,200-300" and internal
			// version 250 the result is "true", with version 150 it is "false". Other categories
			// keep the raw string, and a missing open key gives an empty string.
			if (TextUtils.equals(category, SWITCH_KEY)) {
				boolean need_open = matchesInternalVersion(value);
				value = String.valueOf(need_open);
			}
			// This method takes no lock of its own and relies on running inside parseConfig's
			// synchronized block.
			if (switchConfigs.get(category) != null) {
				switchConfigs.get(category).put(config_key, value);
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(config_key, value);
				switchConfigs.put(category, map);
			}
		}

	}

	/**
	 * 获取当前版本是否适应内部版本规则
	 */
	private boolean matchesInternalVersion(String _config_value) {
		if (TextUtils.isEmpty(_config_value)) {
			return false;
		}
		// -1 means the version is unknown; every switch then stores "false" and reads as off, not
		// as its default.
		int cur_version = HexinUtils.getCurrentInternalVersion();
		if (cur_version == -1) {
			return false; // 无法获取到版本号
		}
		// 这里按照,来拆分配置项
		String[] splits = _config_value.split(",");
		for (int index = 0; index < splits.length; index++) {
			String single_config = splits[index];
			if (TextUtils.isEmpty(single_config)) {
				continue;
			}

			// A plain number must equal the version exactly; if parsing fails, int_config stays
			// -1, which cannot match because -1 was rejected above.
			if (HexinUtils.isNumerical(single_config)) { // 配置是个数字
				int int_config = -1;
				try {
					int_config = Integer.valueOf(single_config);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (int_config == cur_version) {
					return true;
				}
			} else if (single_config.contains("-")) { // 包含"-"的配置
				// A range needs exactly two parts and includes both ends, so "200-300" matches 200
				// and 300; "1-2-3" has three parts and is ignored, and "300-200" matches nothing.
				String[] split2 = single_config.split("-");
				if (split2.length != 2) {
					continue;
				}
				try {
					int min = Integer.valueOf(split2[0]);
					int max = Integer.valueOf(split2[1]);
					if (cur_version >= min && cur_version <= max) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		// No part matched, which includes the case where every part was malformed.
		return false;
	}

	/**
	 * 读取开关的配置项目
	 */
	private boolean isSwitchEnabled(String _key, boolean def_value) {
		// An empty key gives false even when def_value is true.
		if (TextUtils.isEmpty(_key)) {
			return false;
		}
		String result = getConfigValue(SWITCH_KEY, _key);
		// The default applies only when the item is absent; any stored value other than "true"
		// reads as off.
		if (TextUtils.isEmpty(result)) {
			return def_value;
		}
		return TextUtils.equals(Boolean.toString(true), result);
	}

	/**
	 * 读取配置项
	 */
	private String getConfigValue(String _category, String _2key) {
		synchronized (switchConfigs) {
			String result = null;
			// Returns null for an unknown category or item; callers treat null the same as an
			// empty value.
			HashMap<String, String> map = switchConfigs.get(_category);
			if (map != null) {
				result = map.get(_2key);
			}
			return result;
		}
	}

	/**
	 * 金贵所行情开关是否打开
	 */
	public static boolean isJinguisuohangqingEnabled() {
		return getInstance().isSwitchEnabled(SWITCH_KEY_JINGUISUOHANGQING, false);
	}

	/**
	 * 读取交易重试次数
	 */
	public static long getTradeRetryLimit() {
		String value = getInstance().getConfigValue(CONDITION_CONFIG_KEY, TRADE_RETRY_LIMIT);
		long limit = 0;
		// A missing or non-numeric value leaves the limit at 0.
		if (HexinUtils.isNumerical(value)) {
			limit = Long.valueOf(value);
		}
		return limit;
	}

	/**
	 * 深金交易重试次数限制
	 */
	public static long getSzGoldTradeRetryLimit() {
		String value = getInstance().getConfigValue(CONDITION_CONFIG_KEY, SZGOLD_TRADE_LIMIT);
		// Same rule as getTradeRetryLimit: missing or non-numeric gives 0.
		long limit = 0;
		if (HexinUtils.isNumerical(value)) {
			limit = Long.valueOf(value);
		}
		return limit;
	}

	/**
	 * 返回是否打开限制交易开关
	 */
	public static boolean isLimitJiaoyiEnabled() {
		return getInstance().isSwitchEnabled(SWITCH_KEY_LIMITJIAOYI, false);
	}

	/**
	 * 深金交易开关
	 */
	public static boolean isSzGoldTradeLimited() {
		// One of only two switches here that default to true, so it reads as limited until a
		// parsed config says otherwise.
		return getInstance().isSwitchEnabled(SWITCH_KEY_SZGOLD_TRADE_LIMIT, true);
	}

	/**
	 * 中行交易开关
	 */
	public static boolean isBocTradeLimited() {
		return getInstance().isSwitchEnabled(SWITCH_KEY_BOC_TRADE_LIMIT, false);
	}

	/**
	 * 永远打开的配置打开
	 * 
	 * @return true
	 */
	public static boolean isAlwaysEnabled() {
		return true;
	}
	
	/**
	 * @return 是否开启止盈止损功能
	 */
	public static boolean isZhiYingZhiSunEnabled() {
		// Both the switch and the two WeituoFilter checks must pass; by short-circuit the code
		// checks run only when the switch is on.
		return getInstance().isSwitchEnabled(SWITCH_KEY_BOC_TRADE_TPSL, true) 
				&& !WeituoFilter.matchesCode("8888") && !WeituoFilter.matchesCode("8891");
	}
}
