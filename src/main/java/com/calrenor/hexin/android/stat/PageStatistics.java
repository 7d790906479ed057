/*
 * Builds pipe-separated behavior messages and hands them to StatLogger under key 5001, and keeps
 * the page records those messages draw on. The records live in three slots of the
 * RuntimeDataManager: setCurrentRecord and getPendingRecord use the center slot, pushRecord and
 * getLastRecord use the left slot, and removeRecord and getCurrentRecord use the right slot, with
 * an extras map beside them. When the page code qualifies, recordEvent stores the right-slot
 * record (or a fresh one) in the left slot and clears the right slot, so the next message reports
 * it as the previous record. Every slot and extras accessor does nothing, or returns null, when no
 * RuntimeDataManager is available.
 */
package com.calrenor.hexin.android.stat;

import android.text.TextUtils;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.StockPage;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.request.Request;
import com.calrenor.hexin.app.event.request.StopRequest;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;

import java.util.HashMap;

public class PageStatistics {

	/**
	 * Sentinel for the current record or page: buildMessage writes it as 0 in both record-id
	 * fields, and isCountedPage resolves it to the current page id.
	 */
	public static final int ID_CURRENT = -1; // 默认使用-1表示当前记录

	public static final char SEPARATOR = '|';
	/**
	 * Every message header and stored header description starts with this prefix, and buildMessage
	 * treats a header that is only this prefix as nothing to report.
	 */
	public static final String SPECIAL_CODE = "g_gs_"; // 统计代码前缀

	public static void report(int recordId, String txt, StatisticsParam param, boolean isSpecial) {
		report(recordId, txt, isSpecial, null, param);
	}

	/**
	 * 上报当前页内的请求数据
	 * 
	 * @param txt
	 * @param param
	 * @param isSpecial
	 */
	public static void report(String txt, StatisticsParam param,
			boolean isSpecial) {
		// Fixes the record id at 1 and passes no extra text.
		report(1, txt, isSpecial, null, param);
	}

	/**
	 * 
	 * 搜集统计数据,并发送给上层进行保存.
	 * 
	 * @param recordId
	 *            记录的ID
	 * @param txt
	 *            页面关联的统计代码
	 * @param isSpecial
	 *            接口名称是否加上页面前缀
	 * @param extra
	 *            额外信息
	 * @param param
	 *            页面记录信息
	 */
	public static void report(int recordId, String txt, boolean isSpecial,
			String extra, StatisticsParam param) {
		report(recordId, txt, isSpecial, extra, null, param);
	}

	/**
	 * 搜集统计信息,并发送给上层进行保存
	 * 
	 * @param recordId
	 *            记录的ID
	 * @param txt
	 *            页面关联的统计代码
	 * @param isSpecial
	 *            接口名称是否加上页面前缀
	 * @param extra
	 *            额外信息
	 * @param pe
	 *            关联股票信息
	 * @param param
	 *            页面记录信息实体
	 */
	public static void report(int recordId, String txt, boolean isSpecial,
			String extra, EQBasicStockInfo pe, StatisticsParam param) {
		// Stores param as the pending (center) record before building, then takes the
		// previous-record id from the right-slot record, or 0 when that slot is empty.
		setCurrentRecord(param);
		StatisticsParam current = getCurrentRecord();
		String data = buildMessage(txt, current != null ? current.recordId : 0,
				isSpecial, recordId, extra, pe, param);
		// buildMessage returns an empty string when there is neither a page code nor a page
		// prefix, and nothing is sent then.
		if (data != null && data.length() > 0) {
			send(5001, data);
		}
		if (current != null && !TextUtils.isEmpty(txt)) {
			String pageName = getCurrentPageName();
			// Mirrors the message header: with isSpecial and a current page titled Quote, txt buy
			// gives g_gs_Quote.buy, with no title g_gs_.buy, and without isSpecial g_gs_buy. It is
			// stored on the right-slot record, which recordEvent later moves to the left slot,
			// where buildMessage reads it as the previous record's description.
			String headerDescription = isSpecial ? SPECIAL_CODE
					+ (pageName != null ? pageName : "") + "." + txt : SPECIAL_CODE
					+ txt;
			current.setHeaderDescription(headerDescription);
		}
	}

	/**
	 * 推送股票行为到统计
	 * 
	 * @param recordId
	 * @param txt
	 * @param pe
	 */
	public static void reportStock(int recordId, String txt,
			EQBasicStockInfo pe) {
		// The caller's recordId goes into the previous-record field; the record-id field is 0 and
		// the page prefix is always added.
		String data = buildMessage(txt, recordId, true, 0, null, pe,
				null);
		if (data != null && data.length() > 0) {
			send(5001, data);
		}
	}

	/**
	 * 推送股票行为到统计
	 * 
	 * @param recordId
	 * @param txt
	 * @param pe
	 * @param isSpecial
	 */
	public static void reportStock(int recordId, String txt,
			EQBasicStockInfo pe, boolean isSpecial) {
		String data = buildMessage(txt, recordId, isSpecial, 0, null,
				pe, null);
		if (data != null && data.length() > 0) {
			send(5001, data);
		}
	}

	/**
	 * 推送当前页面内的行为到统计
	 * 
	 * @param recordId
	 * @param txt
	 * @param pe
	 * @param isSpecial
	 */
	public static void reportStockInPage(int recordId, String txt,
			EQBasicStockInfo pe, boolean isSpecial) {
		StatisticsParam param = getCurrentRecord();
		// Unlike reportStock, the previous-record id comes from the right-slot record and recordId
		// fills the record-id field.
		String data = buildMessage(txt, param != null ? param.recordId : 0,
				isSpecial, recordId, null, pe, null);
		if (data != null && data.length() > 0) {
			send(5001, data);
		}
	}

	/**
	 * 快速上报页面信息
	 * 
	 * @param page
	 * @param isSpecial
	 */
	public static void reportPage(String page, boolean isSpecial) {
		// Sends the page code with record id 1 and no stock.
		reportStockInPage(1, page, null, isSpecial);
	}

	/*
	 * 该方法默认加上当前页面前缀
	 */
	public static void reportStock(String txt, EQBasicStockInfo pe) {
		String data = buildMessage(txt, 0, true, 0, null, pe,
				null);
		if (data != null && data.length() > 0) {
			send(5001, data);
		}
	}

	/**
	 * 
	 * @param txt
	 * @param pe
	 * @param isSpecial
	 */
	public static void reportStock(String txt, EQBasicStockInfo pe,
			boolean isSpecial) {
		String data = buildMessage(txt, 0, isSpecial, 0,
				null, pe, null);
		if (data != null && data.length() > 0) {
			send(5001, data);
		}
	}

	/**
	 * 上报统计信息
	 * 
	 * @param key
	 * @param value
	 */
	private static void send(int key, String value) {
		// Passes the key, the seconds from StatLogger.secondsSince2011 and the message on to
		// StatLogger.
		StatLogger.saveBehaviorStandard(key, StatLogger.secondsSince2011(), value);
	}

	/**
	 * 组装统计消息
	 * 
	 * @param page
	 *            页面统计代码
	 * @param lastRecord
	 *            上一次页面记录的ID
	 * @param isSpecialPage
	 *            是否加上当前页面前缀
	 * @param recordId
	 *            记录ID
	 * @param extra
	 *            扩充字段
	 * @param pe
	 *            关联的股票数据
	 * @param params
	 *            页面记录信息,为null时使用全局的记录
	 */

	private static String buildMessage(String page, int lastRecord,
			boolean isSpecialPage, int recordId, String extra,
			EQBasicStockInfo pe, StatisticsParam params) {
		// Delegates with isResumed true, so here the previous-record fields come from the
		// left-slot record.
		return buildMessage(page, lastRecord, isSpecialPage, recordId, extra,
				pe, params, true, null);
	}

	/**
	 * 以串联的方式构造统计的消息内容
	 * 
	 * @param page
	 * @param lastRecord
	 * @param isSpecialPage
	 * @param recordId
	 * @param extra
	 * @param pe
	 * @param params
	 * @param isResumed
	 *            是否从全局获取上一次的记录
	 * @param anotherLastRecord
	 *            isResumed为false时使用的上一次记录
	 * @return
	 */
	private static String buildMessage(String page, int lastRecord,
			boolean isSpecialPage, int recordId, String extra,
			EQBasicStockInfo pe, StatisticsParam params, boolean isResumed,
			StatisticsParam anotherLastRecord) {
		// 1 构建头部
		StringBuilder sb = new StringBuilder(SPECIAL_CODE);

		// With isSpecialPage the current page title, when there is one, comes before a dot and the
		// page code.
		if (isSpecialPage) {
			String currentPv = getCurrentPageName(); // 使用当前页面的名称作为前缀
			if (!TextUtils.isEmpty(currentPv)) {
				sb.append(currentPv);
			}
		}
		if (!TextUtils.isEmpty(page)) {
			if (isSpecialPage) {
				sb.append(".");
			}
			sb.append(page);
		}

		// Example: a null page without a prefix leaves just g_gs_, so an empty string is returned
		// and each caller skips sending.
		if (sb.length() == SPECIAL_CODE.length()) {
			return ""; // 页面代码不存在统计
		}
		// From here each field is followed by SEPARATOR: header, previous record id, record id,
		// QsId, market, theme, page id, extra, stock code, stock name, previous code, previous
		// header, previous tree path, code path, name path, tree path, plus one blank field on
		// counted pages.
		sb.append(SEPARATOR);

		// 2 记录ID
		sb.append(lastRecord == ID_CURRENT ? 0 : lastRecord).append(SEPARATOR);
		// A record id of -1 is written as 0, the same rule as for the previous-record id above.
		sb.append(recordId != ID_CURRENT ? recordId : 0).append(SEPARATOR);
		sb.append(getQsId()).append(SEPARATOR);

		String marketCode = getMarketCode();

		sb.append(marketCode).append(SEPARATOR);
		// 4 主题类型.白底黑底
		sb.append(getThemeName()).append(SEPARATOR);
		// 5 取得页面ID.
		sb.append(getPageIdText()).append(SEPARATOR);
		// 6 额外的字段信息
		sb.append(extra != null ? extra : "").append(SEPARATOR);

		// 7.关联股票上报信息
		sb.append(getStockCode(pe)).append(SEPARATOR);
		// A null stock or empty code or name gives empty fields.
		sb.append(getStockName(pe)).append(SEPARATOR);
		String mLastCode = "";
		String mRevealCode = "";
		String mLastTreePath = "";
		StatisticsParam lastParam = getLastRecord();

		// At most one of mRevealCode and mLastTreePath gets a value: a previous record that is
		// special, or whose page code is a special page id, contributes its tree path; any other
		// contributes its header description.
		if (lastParam != null && isResumed) {
			mLastCode = lastParam.getPageCode();
			if (lastParam.isSpecial() || isSpecialPage(mLastCode)) {
				mLastTreePath = lastParam.getTreePath();
			} else {
				mRevealCode = lastParam.getHeaderDescription();
			}
		} else if (!isResumed && anotherLastRecord != null) {
			mLastCode = anotherLastRecord.getPageCode();
			if (anotherLastRecord.isSpecial() || isSpecialPage(mLastCode)) {
				mLastTreePath = anotherLastRecord.getTreePath();
			} else {
				mRevealCode = anotherLastRecord.getHeaderDescription();
			}
		}
		// StringBuilder would append a null String as the text null, so nulls become empty fields
		// here.
		mRevealCode = mRevealCode != null ? mRevealCode : "";
		mLastTreePath = mLastTreePath != null ? mLastTreePath : "";

		// 8 上一次记录的数据
		sb.append(mLastCode).append(SEPARATOR);
		sb.append(mRevealCode).append(SEPARATOR);
		sb.append(mLastTreePath).append(SEPARATOR);
		String mCodePath = "";
		String mNamePath = "";
		String mTreePath = "";

		// 9 页面记录的数据
		if (params == null) {
			// With no explicit record the pending (center) record supplies the code, name and tree
			// paths; with neither, all three fields stay empty.
			params = getPendingRecord();
		}
		if (params != null) {
			if (params.getPageCode() != null) {
				mCodePath = params.getPageCode();
			}
			if (params.getNamePath() != null) {
				mNamePath = params.getNamePath();
			}
			if (params.getTreePath() != null) {
				mTreePath = params.getTreePath();
			}
			mCodePath = mCodePath != null ? mCodePath : "";
			mNamePath = mNamePath != null ? mNamePath : "";
			mTreePath = mTreePath != null ? mTreePath : "";
		}
		sb.append(mCodePath).append(SEPARATOR);
		sb.append(mNamePath).append(SEPARATOR);
		sb.append(mTreePath).append(SEPARATOR);

		// Pages listed in isCountedPage get one more empty trailing field than other pages.
		if (isCountedPage(ID_CURRENT)) {
			sb.append(getBlankValue()).append(SEPARATOR);
		}

		return sb.toString();
	}

	/**
	 * Returns the current page's title, or null when there is no UI manager, no current page, or a
	 * title that is blank after trimming.
	 */
	public static String getCurrentPageName() {
		String pv = null;
		BaseMenuPage page = MiddlewareProxy.getUiManager();
		if (page != null) {
			StockPage rp = page.getCurrentPage();
			if (rp != null) {
				String tmp = rp.getPageTitle();
				if (tmp != null && tmp.trim().length() > 0) {
					pv = tmp;
				}
			}
		}
		return pv;
	}

	private static String getBlankValue() {
		return "";
	}

	private static String getMarketCode() {
		return "shu";
	}

	/**
	 * 当前页面白天黑夜主题
	 * 
	 * @return
	 */

	private static String getThemeName() {
		// Theme code 1 maps to black; every other value maps to lj_white.
		return ThemeManager.getCurrentTheme() == 1 ? "black"
				: "lj_white";
	}

	/**
	 * 当前登录中券商Id
	 * 
	 * @return
	 */

	private static String getQsId() {
		return MiddlewareProxy.getLastLoginAccountQsId();
	}

	/**
	 * 当前页面的Id<br>
	 * 没有对应的Id值,则定义为空字符串.
	 * 
	 * @return
	 */

	private static String getPageIdText() {
		String idText = "";
		int pageId = MiddlewareProxy.getCurrentPageId();
		// The field is empty, not -1, when the current page has no id.
		if (pageId != -1) { // 存在ID定义
			idText = String.valueOf(pageId);
		}
		return idText;
	}

	/**
	 * 通过具体股票信息获取股票代码
	 * 
	 * @param info
	 * @return
	 */

	private static String getStockCode(EQBasicStockInfo info) {
		String code = "";
		if (info != null && !TextUtils.isEmpty(info.stockCode)) {
			code = info.stockCode;
		}
		return code;
	}

	/**
	 * 获取股票名称
	 * 
	 * @param info
	 * @return
	 */

	private static String getStockName(EQBasicStockInfo info) {
		String name = "";
		if (info != null && !TextUtils.isEmpty(info.stockName)) {
			name = info.stockName;
		}
		return name;
	}

	/**
	 * Writes the left slot, which getLastRecord reads and buildMessage reports as the previous
	 * record.
	 */
	public static void pushRecord(StatisticsParam pageRecord) {
		RuntimeDataManager dataManager = MiddlewareProxy
				.getmRuntimeDataManager();
		if (null == dataManager) {
			return;
		}
		dataManager.setLeftHandler(pageRecord);
	}

	/**
	 * Writes the right slot read by getCurrentRecord; recordEvent passes null to clear it.
	 */
	public static void removeRecord(StatisticsParam pageRecord) {
		RuntimeDataManager dataManager = MiddlewareProxy
				.getmRuntimeDataManager();
		if (null == dataManager) {
			return;
		}
		dataManager.setRightHandler(pageRecord);
	}

	public static StatisticsParam getCurrentRecord() {
		RuntimeDataManager dataManager = MiddlewareProxy
				.getmRuntimeDataManager();
		if (null == dataManager) {
			return null;
		}
		return dataManager.getRightHandler();
	}

	public static StatisticsParam getLastRecord() {
		RuntimeDataManager dataManager = MiddlewareProxy
				.getmRuntimeDataManager();
		if (null == dataManager) {
			return null;
		}
		return dataManager.getLeftHandler();
	}

	/**
	 * Writes the center slot, which getPendingRecord reads and buildMessage uses when no record is
	 * passed.
	 */
	public static void setCurrentRecord(StatisticsParam pageRecord) {
		RuntimeDataManager dataManager = MiddlewareProxy
				.getmRuntimeDataManager();
		if (null == dataManager) {
			return;
		}
		dataManager.setCenterHandler(pageRecord);
	}

	public static StatisticsParam getPendingRecord() {
		RuntimeDataManager dataManager = MiddlewareProxy
				.getmRuntimeDataManager();
		if (null == dataManager) {
			return null;
		}
		return dataManager.getCenterHandler();
	}

	/**
	 * @param extras
	 */

	public static void setExtras(HashMap<String, String> extras) {

		RuntimeDataManager dataManager = MiddlewareProxy
				.getmRuntimeDataManager();
		if (null == dataManager) {
			return;
		}
		dataManager.setExtraParams(extras);
	}

	public static HashMap<String, String> getExtras() {
		RuntimeDataManager dataManager = MiddlewareProxy
				.getmRuntimeDataManager();
		if (null == dataManager) {
			return null;
		}
		return dataManager.getExtraParams();
	}

	/**
	 * @param key
	 * @return
	 */

	public static String getExtra(String key) {
		RuntimeDataManager dataManager = MiddlewareProxy
				.getmRuntimeDataManager();
		if (null == dataManager) {
			return null;
		}
		HashMap<String, String> extras = dataManager.getExtraParams();
		String ret = null;
		if (extras != null) {
			ret = extras.get(key);
		}
		return ret;
	}

	/**
	 * Without a map a new one is created and stored; otherwise the key goes straight into the map
	 * getExtras returned, with no further set call. An existing key is overwritten.
	 */
	public static void putExtra(String key, String value) {
		HashMap<String, String> extras = getExtras();
		if (extras == null) {
			extras = new HashMap<String, String>();
			extras.put(key, value);
			setExtras(extras);
		} else {
			extras.put(key, value);
		}
	}

	/**
	 * 判断页面id是否是需要追加统计字段的页面
	 * 
	 * @param pageId
	 *            为-1时使用当前页面id
	 * @return 是则返回true
	 */

	private static boolean isCountedPage(int pageId) {
		// If reading the current page id throws, pageId stays -1 and the page counts as unlisted.
		if (pageId == ID_CURRENT) {
			try {
				pageId = MiddlewareProxy.getCurrentPageId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (pageId == 2012) {
			return true;
		} else if (pageId == 2015) {
			return true;
		} else if (pageId == 11601) {
			return true;
		} else if (pageId == 2638) {
			return true;
		} else if (pageId == 2639) {
			return true;
		}
		return false;
	}

	/**
	 * 记录返回动作
	 * 
	 * @param pageId
	 *            记录行为
	 */

	public static void recordBack(int pageId) {
		// Builds a fresh pending record carrying pageId as its record id, marked special when the
		// current page id is special.
		StatisticsParam record = new StatisticsParam();
		record.recordId = pageId;
		record.setSpecial(isSpecialPageId(MiddlewareProxy.getCurrentPageId()));
		setCurrentRecord(record);
		// On a non-special page all extras are dropped, so putExtra starts a new map holding only
		// is_fanhui; on a special page is_fanhui joins the existing extras.
		if(!isSpecialPageId(MiddlewareProxy.getCurrentPageId())){
			setExtras((HashMap<String, String>)null);
		}
	    putExtra("is_fanhui", String.valueOf(pageId));
        {
        	// Resets the redirected flag on the right-slot record, if there is one.
        	StatisticsParam currentParams = getCurrentRecord();
        	if(currentParams != null && currentParams.redirected){
        		currentParams.redirected = false;
        	}
        }
	}

	/**
	 * 事件记录处理
	 * 
	 * @param request
	 *            触发的请求,可以为null
	 */
	public static void recordEvent(Request request) {
		StatisticsParam param = getCurrentRecord();
		// When the right slot is empty or its code is empty, the current page id as text stands
		// in, so id 100 becomes "100".
		String currentPage = param != null ? param.getPageCode() : null; // 取得当前页面

		if (TextUtils.isEmpty(currentPage)) {
			currentPage = new StringBuilder()
					.append(MiddlewareProxy.getCurrentPageId()).toString();
		}
		// With no right-slot record a fresh one is built from that page code and, when the current
		// page has a non-empty getCbasId, a header of g_gs_ plus that id; it is stored only by the
		// push at the end.
		if (param == null) {
			param = new StatisticsParam();
			param.setPageCode(currentPage != null ? currentPage : "");
			StockPage page = MiddlewareProxy.getCurrentPage();
			if (page != null) {
				String listDescription = page.getCbasId();
				if (!TextUtils.isEmpty(listDescription)) {
					param.setHeaderDescription(SPECIAL_CODE + listDescription);
				}
			}
		}
		StatisticsParam pendingRecord = getPendingRecord();
		// A special pending record or special current page keeps an existing tree path or fills it
		// from the extra id; otherwise the tree path is cleared. With no pending record an empty
		// one is created and stored as pending.
		if (pendingRecord != null) {
			if (pendingRecord.isSpecial() || isSpecialPage(currentPage)) {
				if (TextUtils.isEmpty(param.getTreePath())) {
					String codeDescription = getExtra("id");
					param.setTreePath(codeDescription != null ? codeDescription : ""); // 关联信息设定
				}
			} else {
				param.setTreePath(null);
			}
		} else {
			pendingRecord = new StatisticsParam();
			setCurrentRecord(pendingRecord);
		}
		// 根据事件的类型进行相应代码执行
		if (request instanceof PageRequest) {
			PageRequest pageRequest = (PageRequest) request;
			// Moving from a non-special page to a special page id marks the pending record as
			// redirected.
			if (!isSpecialPage(currentPage) && request != null
					&& isSpecialPageId(pageRequest.getRequestCode())) {
				pendingRecord.redirected = true;
			}
		}
		if(request instanceof StopRequest) {		
			// A stop adds .back to a non-empty tree path and, when the record has a header and the
			// current page has a getCbasId, rewrites the header, so id abc gives g_gs_abc.back.
			if(!TextUtils.isEmpty(param.getTreePath())) {
				param.setTreePath(param.getTreePath() + ".back");
			}
			if(!TextUtils.isEmpty(param.getHeaderDescription())) {
				String codeDescription = null;//取得当前页面列表标识Code
				StockPage page = MiddlewareProxy.getCurrentPage();
				if(page != null) {
					String tmp = page.getCbasId();
					if(!TextUtils.isEmpty(tmp)) {
						codeDescription = tmp;
					}
				}
				if (codeDescription != null) {
					param.setHeaderDescription(SPECIAL_CODE + codeDescription + ".back");
				}
			}
		}
		// The check reads the record's own page code, not the page-id text above, so a right-slot
		// record with an empty code is never moved; codes -1 and 2999 are skipped too. Otherwise
		// the record becomes the previous record and the right slot is cleared.
		currentPage = param.getPageCode();
		if (!TextUtils.isEmpty(currentPage) && !currentPage.equals("-1")
				&& !currentPage.equals("2999")) {
			pushRecord(param);
			removeRecord(null);
		}
	}

	/**
	 * 发送当前页面的数据刷新记录
	 */
	public static void reportCurrent() {
		// With no request, neither the page-request nor the stop handling runs.
		recordEvent(null);
	}

	/**
	 * 判断页面id是否是需要特殊行为请求的页面
	 * 
	 * @return 行为回传的页面
	 */
	public static boolean isSpecialPage(String currentId) {
		boolean isSpecial = false;
		int value = -1;
		// Only non-empty strings that HexinUtils.isDigital accepts are parsed; if parsing still
		// fails, value stays -1, which isSpecialPageId rejects.
		if (!TextUtils.isEmpty(currentId) && HexinUtils.isDigital(currentId)) { // 为页面代码
			try {
				value = Integer.parseInt(currentId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			isSpecial = isSpecialPageId(value);
		}
		return isSpecial;
	}

	public static void ignoreEvent(int pageIdFrom, int pageIdTo) {
	}

	/**
	 * @param args
	 */

	public static void ignoreArgs(Object... args) {

	}

	/**
	 * 判断页面id是否是需要特殊行为请求的页面
	 * 
	 * @param pageId
	 * @return 是需要特殊行为请求则返回true
	 */
	public static boolean isSpecialPageId(int pageId) {
		// Exactly eight page ids are special; any other, including -1, gives false.
		boolean isSpecial = false;
		if (pageId == 1569) {
			isSpecial = true;
		} else if (pageId == 1721) {
			isSpecial = true;
		} else if (pageId == 1727) {
			isSpecial = true;
		} else if (pageId == 2209) {
			isSpecial = true;
		} else if (pageId == 2704) {
			isSpecial = true;
		} else if (pageId == 2729) {
			isSpecial = true;
		} else if (pageId == 2804) {
			isSpecial = true;
		} else if (pageId == 2805) {
			isSpecial = true;
		}
		return isSpecial;
	}
}
