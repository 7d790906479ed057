package com.calrenor.hexin.android.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * 行情字段id与其拼音名称的对应.
 */
public class StockFieldMap {
	/**
	 * Maps quote field ids to names. Names are not unique: 6 and 66 both give "zuoshou", 21 and 24
	 * "buyprice", 20 and 30 "sellprice", 34821 and 34387 "zhangdie", so a name cannot be mapped
	 * back to one id. A repeated put with the same key would silently replace the earlier name.
	 */
	public static final Map<Integer, String> fieldNames = new HashMap<Integer, String>();

	/**
	 * 数据列表的字段值对应:字段ID,字段名
	 */
	static {
		fieldNames.put(7, "kaipan"); // 开盘
		fieldNames.put(6, "zuoshou"); // 昨收

		fieldNames.put(8, "max"); // 最高
		fieldNames.put(9, "min");// 最低

		fieldNames.put(53, "weibi"); // 委比
		fieldNames.put(34391, "zhulijlr");// 主力净流入
		fieldNames.put(34388, "zhuliliuru");// 主力流入
		fieldNames.put(34389, "zhuliliuchu");// 主力流出

		fieldNames.put(3252, "zhangfu20"); // 20日涨幅
		fieldNames.put(34385, "ddjl");
		fieldNames.put(33284, "qixiancha"); // 期现差

		fieldNames.put(24, "buyprice"); // 买价
		fieldNames.put(30, "sellprice"); // 卖价
		fieldNames.put(25, "buyamount"); // 买量
		fieldNames.put(31, "sellamount"); // 卖量

		fieldNames.put(66, "zuoshou"); // 昨收
		fieldNames.put(200, "atime");

		fieldNames.put(34821, "zhangdie"); // 涨跌
		fieldNames.put(21, "buyprice"); // 买价
		fieldNames.put(20, "sellprice"); // 卖价
		fieldNames.put(34370, "ddjl");
		fieldNames.put(34371, "ddjl5");
		fieldNames.put(34372, "ddjl10");
		fieldNames.put(34377, "zhangfu10"); // 10日涨幅
		fieldNames.put(34393, "rzrq");// 融资融券
		fieldNames.put(10, "zuixin"); // 最新
		fieldNames.put(34818, "zhangdiefu"); // 涨跌幅
		fieldNames.put(34387, "zhangdie"); // 涨跌
		fieldNames.put(48, "zhangsu"); // 涨速
		fieldNames.put(13, "zongshou"); // 总手
		fieldNames.put(34312, "huanshou"); // 换手
		fieldNames.put(34311, "liangbi"); // 量比
		fieldNames.put(49, "fsl");
		fieldNames.put(34304, "shiying"); // 市盈
		fieldNames.put(34305, "shijinglv"); // 市净率
		fieldNames.put(34819, "zhenfu"); // 振幅
		fieldNames.put(19, "chengjiaoe"); // 成交额
		fieldNames.put(34307, "zongshizhi"); // 总市值
		fieldNames.put(34306, "liutong"); // 流通
		fieldNames.put(34313, "zhangfu"); // 涨幅

		fieldNames.put(35284, "lingzhang");
		fieldNames.put(34325, "zhangsu"); // 涨速
		fieldNames.put(34376, "zhangfu5"); // 5日涨幅
		
		fieldNames.put(34386, "huanshou"); // 换手
		//沪港通
		fieldNames.put(35350, "ganggudaima");//港股代码
		fieldNames.put(35351, "gangguxianjia");//港股现价
		fieldNames.put(35352, "gangguzhangfu");//港股涨幅
		//品种分类
		fieldNames.put(73, "fenlei");//分类
		fieldNames.put(2597, "yijia");
	}

	/**
	 * Keys must match the contract text exactly, brackets and case included; any other string gets
	 * null.
	 */
	public static HashMap<String, String> contractNames = null;

	/**
	 * 合约名称对应
	 */
	static {
		contractNames = new HashMap<String, String>();

		contractNames.put("Au(T+D)", "a"); // 黄金延期
		contractNames.put("mAu(T+D)", "b"); // 迷你黄金
		contractNames.put("Ag(T+D)", "c"); // 白银延期
		contractNames.put("Au(T+N1)", "d");
		contractNames.put("Au(T+N2)", "e");
	}
}
