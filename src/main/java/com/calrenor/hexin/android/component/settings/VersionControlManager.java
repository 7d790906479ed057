/*
 * Holds a two-level map of string settings (section, then key, then value) parsed from JSON text,
 * first from a local cache file and then from a URL read from a string resource. refresh() parses
 * the cached text on the calling thread, then fetches the remote text on AsyncExecutor. Only a
 * non-empty remote text that differs from the cache is saved and reparsed. Entries in the "switch"
 * section are reduced at parse time to "true" or "false" by matching the current internal version.
 * Parsing and reading both lock configMap, because the fetch thread can rebuild it while the
 * static accessors read it.
 */
package com.calrenor.hexin.android.component.settings;

import android.text.TextUtils;

import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.storage.FileStorage;
import com.calrenor.hexin.util.AsyncExecutor;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从本地缓存及服务器读取按版本控制的开关配置。
 */
public class VersionControlManager {

	/**
	 * Created lazily by getInstance on its first call.
	 */
	private static VersionControlManager instance;
	/**
	 * Outer key is a top-level JSON key such as "switch" or "conditionconfig"; the inner map holds
	 * each child key's "open" string. It is cleared and rebuilt on every successful parse.
	 */
	private HashMap<String, HashMap<String, String>> configMap = new HashMap<String, HashMap<String, String>>();

	private VersionControlManager() {
	}

	public static VersionControlManager getInstance() {
		if (instance == null) {
			instance = new VersionControlManager();
		}
		return instance;
	}

	/**
	 * The local parse comes first, so cached values are readable at once; the returned text lets
	 * the remote fetch skip an identical copy.
	 */
	public void refresh() {
		String localString = loadLocalConfig();
		fetchRemoteConfig(localString);
	}

	private void fetchRemoteConfig(final String localString) {
		AsyncExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String url = ResourceHelper.getString(R.string.lj_version_control_config);
				String remoteString = HexinUtils.requestJsonString(url);
				// An empty response leaves the cached values in place, and an identical text skips
				// a redundant write and parse.
				if (!TextUtils.isEmpty(remoteString)
						&& !TextUtils.equals(localString, remoteString)) {
					saveLocalConfig(remoteString);
					parseConfig(remoteString);
				}
			}
		});
	}

	private void saveLocalConfig(String configString) {
		FileStorage.writeText("version_control_config.txt", configString);
	}

	/**
	 * May return null or empty text, in which case the map is left untouched.
	 */
	private String loadLocalConfig() {
		String configString = FileStorage.readText("version_control_config.txt");
		if (!TextUtils.isEmpty(configString)) {
			parseConfig(configString);
		}
		return configString;
	}

	/**
	 * Invalid JSON returns before the map is touched, so the previous values survive. Valid JSON
	 * clears the map first, so sections absent from the new text disappear.
	 */
	private void parseConfig(String configString) {
		JSONObject contentJsonObject = null;
		try {
			contentJsonObject = new JSONObject(configString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (contentJsonObject == null) {
			return;
		}
		synchronized (configMap) {
			// 先移除里面的内容
			configMap.clear();
			for (Iterator<String> iterator = contentJsonObject.keys(); iterator
					.hasNext();) {
				String topKey = iterator.next();
				if (!TextUtils.isEmpty(topKey)) {
					JSONObject topJsonObject = null;
					try {
						// A top-level value that is not an object throws here and is skipped. A
						// section whose children are all invalid still remains as an empty map.
						topJsonObject = contentJsonObject.getJSONObject(topKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (topJsonObject == null) {
						continue;
					}
					configMap.put(topKey, new HashMap<String, String>());
					parseSection(topJsonObject, topKey);
				}
			}
		}
	}

	/**
	 * Each child must itself be an object; optString stores its "open" field, or "" if it has
	 * none. Example: {"switch":{"limitjiaoyi":{"open":"300-320"}}} with internal version 310
	 * stores "true".
	 */
	private void parseSection(JSONObject sectionJsonObject, String topKey) {
		if (sectionJsonObject == null) {
			return;
		}
		for (Iterator<String> iterator = sectionJsonObject.keys(); iterator
				.hasNext();) {
			String key = iterator.next();
			if (!TextUtils.isEmpty(key)) {
				JSONObject object = null;
				try {
					object = sectionJsonObject.getJSONObject(key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (object == null) {
					continue;
				}
				String valueString = object.optString("open");
				if (TextUtils.equals(topKey, "switch")) {
					valueString = String.valueOf(isVersionMatched(valueString));
				}
				if (configMap.get(topKey) != null) {
					configMap.get(topKey).put(key, valueString);
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(key, valueString);
					configMap.put(topKey, map);
				}
			}
		}
	}

	/**
	 * openString is a comma list of exact versions or inclusive "start-end" ranges. Example: for
	 * "100,200-210" and version 205, "100" misses and 205 falls in 200..210, so the result is
	 * true. Empty segments, segments with any other form and unparsable bounds are ignored.
	 */
	private boolean isVersionMatched(String openString) {
		if (TextUtils.isEmpty(openString)) {
			return false;
		}
		int internalVersion = HexinUtils.getCurrentInternalVersion();
		if (internalVersion == -1) {
			// 获取不到当前版本，默认为不开启。
			return false;
		}
		String[] versionSegments = openString.split(",");
		for (int i = 0; i < versionSegments.length; i++) {
			if (TextUtils.isEmpty(versionSegments[i])) {
				continue;
			}
			if (HexinUtils.isNumerical(versionSegments[i])) {
				// If parsing fails, version stays -1, which cannot match because an
				// internalVersion of -1 has already returned false.
				int version = -1;
				try {
					version = Integer.valueOf(versionSegments[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (version == internalVersion) {
					return true;
				}
			} else if (versionSegments[i].contains("-")) {
				String[] split = versionSegments[i].split("-");
				if (split.length == 2) {
					// 按照数字开始和数字结束来算
					int startRange;
					int endRange;
					try {
						startRange = Integer.valueOf(split[0]);
						endRange = Integer.valueOf(split[1]);
						if (internalVersion >= startRange
								&& internalVersion <= endRange) {
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 数据不是2项
					continue;
				}
			} else {
				// 包含非纯数字又没有"-"号的，算作没有
				continue;
			}
		}
		return false;
	}

	/**
	 * An empty key gives false whatever the default. A missing section or key gives
	 * defaultReturned; otherwise only the exact "true" written by parseSection counts as on.
	 */
	private boolean getSwitch(String key, boolean defaultReturned) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		String openString = getConfigValue("switch", key);
		if (TextUtils.isEmpty(openString)) {
			return defaultReturned;
		}
		return TextUtils.equals(Boolean.toString(true), openString);
	}

	/**
	 * Returns null when either the section or the key is absent.
	 */
	private String getConfigValue(String key1, String key2) {
		synchronized (configMap) {
			HashMap<String, String> dataEntry = configMap.get(key1);
			String value = null;
			if (dataEntry != null) {
				value = dataEntry.get(key2);
			}
			return value;
		}
	}

	public static boolean isJinguisuohangqingEnabled() {
		boolean enabled = VersionControlManager.getInstance()
				.getSwitch("jinguisuohangqing", false);
		return enabled;
	}

	// 获取交易过程中的过期时限
	public static long getTradeRetryLimit() {
		// Gives 0 when the key is missing or its value is not numerical.
		long retrytime = 0;
		String value = VersionControlManager.getInstance().getConfigValue(
				"conditionconfig", "traderetrylimit");
		if (HexinUtils.isNumerical(value)) {
			retrytime = Long.valueOf(value);
		}
		return retrytime;
	}

	// 获取szgold交易过程中的过期时限
	public static long getSzGoldTradeRetryLimit() {
		long retrytime = 0;
		String value = VersionControlManager.getInstance().getConfigValue(
				"conditionconfig", "szgoldtraderetrylimit");
		if (HexinUtils.isNumerical(value)) {
			retrytime = Long.valueOf(value);
		}
		return retrytime;
	}

	// 限价交易
	public static boolean isLimitTradeEnabled() {
		boolean enabled = VersionControlManager.getInstance()
				.getSwitch("limitjiaoyi", false);
		return enabled;
	}

	/**
	 * Defaults to true: limited unless the config says otherwise.
	 */
	public static boolean isSzGoldTradeLimited() {
		boolean enabled = VersionControlManager.getInstance().getSwitch(
				"szgoldtradelimit", true);
		return enabled;
	}

	// 银行黄金交易限制
	public static boolean isBocTradeLimited() {
		boolean enabled = VersionControlManager.getInstance().getSwitch(
				"boctradelimit", false);
		return enabled;
	}

	/**
	 * Always true and never consults the config.
	 */
	public static boolean isFeatureAvailable() {
		return true;
	}

	/**
	 * The switch defaults to on, and the result is also false for account types "8888" and "8891".
	 * The account checks run only when the switch is on.
	 */
	public static boolean isZhiyingZhisunEnabled() {
		return (VersionControlManager.getInstance()
				.getSwitch("zhiyingzhisun", true))
				&& (!GoldContractUtils
						.isAccountType("8888"))
				&& !GoldContractUtils
						.isAccountType("8891");
	}
}
