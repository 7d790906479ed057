/*
 * Holds shared codes and lookup tables for the gold-trading screens: integer response and error
 * codes, server error code strings, and HashMaps that turn server codes into display labels or
 * resource-based limit text. The static initializer fills every map and the frame id list once,
 * reading localized text through getResString, so initialization can only finish when
 * MiddlewareProxy already has a current Activity. The int and String constants are compile-time
 * constants that Java inlines, so reading them never runs that initializer, while the first touch
 * of any map or list does. The collections are mutable, so an entry added later is seen by every
 * caller.
 */
package com.calrenor.hexin.middleware.goldvhttp.util;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 共用常量
 * 
 */
public final class AllaLiaConstants {

	/**
	 * The three response kinds take the values 0, 1 and 2, and RESPONSE_ERROR (-1) lies outside
	 * that range.
	 */
	public static final int RESPONSE_TEXT_TYPE = 0x0;

	public static final int RESPONSE_CTRL_TYPE = 0x1;

	public static final int RESPONSE_TABLE_TYPE = 0x2;

	public static final int RESPONSE_ERROR = -1;
	
	/**
	 * The request-failure codes run -3000, -3001, -3002 and overlap neither the response kinds nor
	 * RELOGIN (4000).
	 */
	public static final int SERVER_REQUEST_ERROR = -3000;
	
	public static final int LOGIN_TIME_OUT = -3001;
	
	public static final int NETWORK_ERROR = -3002;

	public static final int RELOGIN = 4000;

    public static final int TIP_MSG_ARG_COUNT  = 2;

	public static final String listFieldNameDefault = "query_value";

	/**
	 * Keyed by four-digit exchange codes from 4011 to 4048, twelve entries in all, each giving the
	 * full label for that code.
	 */
	public static final HashMap<String, String> WT_GOLD_TRADE_EXCH_TYPE = new HashMap<String, String>();

	/**
	 * Short labels exist for only the four codes 4041 to 4044;
	 * AllaLiaTradeUtil.sjrExchTypeTransfer turns any other code into "-" and picks a color from
	 * these labels.
	 */
	public static final HashMap<String, String> EXCH_TYPE_TRANSFER = new HashMap<String, String>();

	/**
	 * Gives the same four codes as EXCH_TYPE_TRANSFER the indexes 0 to 3 in code order, so 4043
	 * maps to 2; get returns null for any other code, and unboxing that null into an int would
	 * throw NullPointerException.
	 */
	public static final HashMap<String, Integer> WT_GOLD_ORDER_TYPE = new HashMap<String, Integer>();

	/**
	 * Order status codes, single letters or digits, mapped to display text;
	 * AllaLiaTradeUtil.sjrWtTypeTransfer leaves codes not found here unchanged.
	 */
	public static final HashMap<String, String> WT_GOLD_ORDER_STATUS = new HashMap<String, String>();

    /**
     * Filled by fifteen add calls in the static block; it is a plain list, so a lookup means a
     * linear contains check.
     */
    public static final List<Integer> REAL_FRAMEID = new ArrayList<Integer>();

	public static final String ALLALIA_TAG = "allalia";

	/**
	 * Maps three-digit account codes, plus the key "common", to numeric strings; apart from
	 * "common", every key here also appears in both time-and-limit maps.
	 */
	public static final HashMap<String, String> TRANSFER_DESCRIBE = new HashMap<String, String>();

	public static final HashMap<String, String> IN_ACCOUNT_FLAG = new HashMap<String, String>();

	public static final HashMap<String, String> ACCESS_WAY = new HashMap<String, String>();

	/**
	 * Both time-and-limit maps use the same keys; each in-text is one of three resource strings,
	 * and each out-text joins a limit line and the shared time line with a newline.
	 */
	public static final HashMap<String, String> TRANSFER_IN_TIME_AND_LIMIT = new HashMap<String, String>();

	public static final HashMap<String, String> TRANSFER_OUT_TIME_AND_LIMIT = new HashMap<String, String>();

	/**
	 * These server error codes are compared as strings, separate from the negative int codes
	 * above.
	 */
	public static final String SESSION_OUT_TIME = "SE0001";
	
	public static final String ORDER_CAN_USE_LITTER_ERROR="HJ4109";
	
	public static final String ORDER_OVER_CANG_POSI_ERROR= "HJ8888";

	static {
		// Every put below runs once, at class initialization; the entries built with getResString
		// take their text from the Activity current at that moment and are not refreshed
		// afterwards.
		WT_GOLD_TRADE_EXCH_TYPE.put("4011", "现货买入");
		WT_GOLD_TRADE_EXCH_TYPE.put("4012", "现货卖出");
		WT_GOLD_TRADE_EXCH_TYPE.put("4021", "远期开多仓");
		WT_GOLD_TRADE_EXCH_TYPE.put("4022", "远期开空仓");
		WT_GOLD_TRADE_EXCH_TYPE.put("4041", "延期开多仓");
		WT_GOLD_TRADE_EXCH_TYPE.put("4042", "延期开空仓");
		WT_GOLD_TRADE_EXCH_TYPE.put("4043", "延期平多仓");
		WT_GOLD_TRADE_EXCH_TYPE.put("4044", "延期平空仓");
		WT_GOLD_TRADE_EXCH_TYPE.put("4045", "延期收金");
		WT_GOLD_TRADE_EXCH_TYPE.put("4046", "延期交金");
		WT_GOLD_TRADE_EXCH_TYPE.put("4047", "延期中立仓收金");
		WT_GOLD_TRADE_EXCH_TYPE.put("4048", "延期中立仓交金");

		EXCH_TYPE_TRANSFER.put("4041", "开多");
		EXCH_TYPE_TRANSFER.put("4042", "开空");
		EXCH_TYPE_TRANSFER.put("4043", "平多");
		EXCH_TYPE_TRANSFER.put("4044", "平空");

		WT_GOLD_ORDER_TYPE.put("4041", 0);
		WT_GOLD_ORDER_TYPE.put("4042", 1);
		WT_GOLD_ORDER_TYPE.put("4043", 2);
		WT_GOLD_ORDER_TYPE.put("4044", 3);
		
		WT_GOLD_ORDER_STATUS.put("u", "应急状态");
		WT_GOLD_ORDER_STATUS.put("a", "自动撤单");
		WT_GOLD_ORDER_STATUS.put("o", "已报入");
		WT_GOLD_ORDER_STATUS.put("p", "部分成交");
		WT_GOLD_ORDER_STATUS.put("c", "全部成交");
		WT_GOLD_ORDER_STATUS.put("d", "已撤销");
		WT_GOLD_ORDER_STATUS.put("s", "系统撤销");
		WT_GOLD_ORDER_STATUS.put("1", "正在申报");
		WT_GOLD_ORDER_STATUS.put("2", "无效");
		WT_GOLD_ORDER_STATUS.put("3", "部成部撤");
		
        REAL_FRAMEID.add(11606);
        REAL_FRAMEID.add(11610);
        REAL_FRAMEID.add(11625);
        REAL_FRAMEID.add(11626);
        
        REAL_FRAMEID.add(11607);
        REAL_FRAMEID.add(11608);
        REAL_FRAMEID.add(11611);
        REAL_FRAMEID.add(11610);
        
        REAL_FRAMEID.add(11621);
        REAL_FRAMEID.add(11622);
        REAL_FRAMEID.add(11623);        
        REAL_FRAMEID.add(11624);
        
        REAL_FRAMEID.add(11631);
        REAL_FRAMEID.add(11632);
        REAL_FRAMEID.add(11633);
        
		TRANSFER_DESCRIBE.put("common", "10188");
		TRANSFER_DESCRIBE.put("010", "10182");
		TRANSFER_DESCRIBE.put("009", "10180");
		TRANSFER_DESCRIBE.put("003", "10178");
		TRANSFER_DESCRIBE.put("002", "10176");
		TRANSFER_DESCRIBE.put("001", "10174");

		IN_ACCOUNT_FLAG.put("0", "未入账");
		IN_ACCOUNT_FLAG.put("1", "已入账");

		ACCESS_WAY.put("1", "入金");
		ACCESS_WAY.put("2", "出金");

		// Example: for key 001 the out-text is lj_transfer_out_5_w, a line break, then
		// lj_transfer_out_time; keys 004, 011, 012, 013, 015, 016 and 024 use the _50_w line, and
		// 005 and 017 the unlimited line with in-texts time3 and time2.
		TRANSFER_IN_TIME_AND_LIMIT.put("001",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT.put("001", getResString(R.string.lj_transfer_out_5_w) + "\n"
				+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("002",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT.put("002", getResString(R.string.lj_transfer_out_5_w) + "\n"
				+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("003",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT.put("003", getResString(R.string.lj_transfer_out_5_w) + "\n"
				+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("009",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT.put("009", getResString(R.string.lj_transfer_out_5_w) + "\n"
				+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("010",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT.put("010", getResString(R.string.lj_transfer_out_5_w) + "\n"
				+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("017",
				getResString(R.string.lj_transfer_in_time2));
		TRANSFER_OUT_TIME_AND_LIMIT.put("017", getResString(R.string.lj_transfer_out_unlimited)
				+ "\n" + getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("004",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT
				.put("004", getResString(R.string.lj_transfer_out_50_w) + "\n"
						+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("011",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT
				.put("011", getResString(R.string.lj_transfer_out_50_w) + "\n"
						+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("012",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT
				.put("012", getResString(R.string.lj_transfer_out_50_w) + "\n"
						+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("013",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT
				.put("013", getResString(R.string.lj_transfer_out_50_w) + "\n"
						+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("015",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT
				.put("015", getResString(R.string.lj_transfer_out_50_w) + "\n"
						+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("016",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT
				.put("016", getResString(R.string.lj_transfer_out_50_w) + "\n"
						+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("024",
				getResString(R.string.lj_transfer_in_time1));
		TRANSFER_OUT_TIME_AND_LIMIT
				.put("024", getResString(R.string.lj_transfer_out_50_w) + "\n"
						+ getResString(R.string.lj_transfer_out_time));

		TRANSFER_IN_TIME_AND_LIMIT.put("005",
				getResString(R.string.lj_transfer_in_time3));
		TRANSFER_OUT_TIME_AND_LIMIT.put("005", getResString(R.string.lj_transfer_out_unlimited)
				+ "\n" + getResString(R.string.lj_transfer_out_time));
	}

	public static String getResString(int id) {
		// If getCurrentActivity returns null this chain throws NullPointerException, and when that
		// happens inside the static block it surfaces as ExceptionInInitializerError.
		String contentStr = MiddlewareProxy.getCurrentActivity().getResources().getString(id);
		return contentStr;
	}
}
