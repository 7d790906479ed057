/*
 * Keeps a fixed, ordered table of five precious-metal contracts indexed by code and by display
 * name. It also offers lookups, a margin value calculation, checks on the latest account's branch
 * and statistics reporting. The static block fills the list first and then builds both maps from
 * it, so list order gives each contract the letter prefix used in its report keys. Position rows
 * are matched by code against this table and pushed to the runtime data manager as stock
 * positions.
 */
package com.calrenor.hexin.android.weituo;

import android.text.TextUtils;
import android.widget.TextView;

import com.calrenor.hexin.android.component.holding.model.StockPositionModel;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.component.Transaction.TradeType;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoldContractUtils {

	private static Map<String, TradeType> contractsByCode = new HashMap<String, TradeType>();
	private static Map<String, TradeType> contractsByName = new HashMap<String, TradeType>();
	private static List<TradeType> contracts = new ArrayList<TradeType>();
	static {
		contracts.add(new TradeType("黄金延期", "Au(T+D)", "AUTD", 1000, 1));
		contracts.add(new TradeType("迷你黄金延期", "mAu(T+D)", "mAUTD", 100, 1));
		contracts.add(new TradeType("白银延期", "Ag(T+D)", "AGTD", 1000, 0.001F));
		contracts.add(new TradeType("纽约金TN06", "NYAuTN06", "AuTN06", 100, 1));
		contracts.add(new TradeType("纽约金TN12", "NYAuTN12", "AuTN12", 100, 1));
		
		// Both maps come from the list, so a duplicate code or name would keep only the later
		// contract in that map while the list keeps both.
		int size = contracts.size();
		for (int i = 0; i < size; i++) {
			TradeType contract = contracts.get(i);
			contractsByCode.put(contract.getCode(), contract);
			contractsByName.put(contract.getType(), contract);
		}
	}
	
	/**
	 * These arrays are separate from the contract table and include codes that have no TradeType
	 * entry.
	 */
	public static final String [] goldCodes = new String[]{
		"AUTD", "mAUTD", "AUTN1", "AUTN2", "AU100", "AU9995", "AU9999", "AU50", "Au995"
		, "iAu100", "iAu995", "iAu999", "AUTN06", "AUTN12"
	};
	
	public static final String [] silverCodes = new String[] {
		"AGTD", "AG9999", "AG999"
	};

	/**
	 * Returns the live map, so a caller's changes affect every later lookup.
	 */
	public static Map<String, TradeType> getContractsByCode() {
		return contractsByCode;
	}

	public static TradeType getContractByCode(String code) {
		if (!TextUtils.isEmpty(code)) {
			return contractsByCode.get(code);
		}
		return null;
	}
	
	public static TradeType getContractByName(String name) {
		if (!TextUtils.isEmpty(name)) {
			return contractsByName.get(name);
		}
		return null;
	}
	
	public static String getContractNameByCode(String code) {
		TradeType type = getContractByCode(code);
		if (type != null) {
			return type.getType();
		}
		
		return null;
	}

	public static List<TradeType> getContracts() {
		return contracts;
	}

	public static boolean isContractName(String key) {
		return contractsByName.containsKey(key);
	}
	
	/**
	 * Turns the two short New York codes into the longer NYAuTN06 and NYAuTN12 forms that the
	 * contract table also holds; any other code, empty or null, is returned unchanged.
	 */
	public static String normalizeContractCode(String code){
		if(TextUtils.isEmpty(code)){
			return code;
		}
		
		if("AuTN06".equals(code)){
			return "NYAuTN06";
		}else if("AuTN12".equals(code)){
			return "NYAuTN12";
		}else {
			return code;
		}
	}
	
	/**
	 * Matches by code rather than by reference, so a TradeType with an equal code built elsewhere
	 * still finds its index. Returns -1 for null, an empty code or no match.
	 */
	public static int indexOfContract(TradeType contract){
		int result = -1;
		if(contract == null || TextUtils.isEmpty(contract.getCode())){
			return result;
		}
		
		int size = contracts.size();
		for(int index = 0 ; index < size ; ++index){
			TradeType subContract = contracts.get(index);
			if(contract.getCode().equals(subContract.getCode())){
				result = index;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Value is count × trade unit × price × quote price unit × margin rate, formatted to 2
	 * decimals; e.g. price 300, quote unit 1, rate 0.1, unit 1000 and count 2 give
	 * 2×1000×300×1×0.1 = 60000. Returns null if any input fails the numeric check or the count is
	 * not an integer, such as "2.5".
	 */
	public static String calculateValue(String buyPrice, String quotePriceUnit, String baoZhengJinRate, String tradeUnit, String count) {
		if (HexinUtils.isNumerical(buyPrice, quotePriceUnit, baoZhengJinRate, tradeUnit, count)) {
			double curPrice;
			double quotePriceUnitDouble;
			double baoZhengJinRateDouble;
			double tradeUnitDouble;
			int countInt;
			try {
				curPrice = Double.valueOf(buyPrice);
				quotePriceUnitDouble = Double.valueOf(quotePriceUnit);
				baoZhengJinRateDouble = Double.valueOf(baoZhengJinRate);
				tradeUnitDouble = Double.valueOf(tradeUnit);
				countInt = Integer.valueOf(count);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return HexinUtils.formatDouble(countInt * tradeUnitDouble * curPrice * quotePriceUnitDouble * baoZhengJinRateDouble, 2);
		}
		return null;
	}
	
	
	/**
	 * Scans the whole string and keeps overwriting the index, so the last dot wins; e.g. "1.2.3"
	 * gives 3, while no dot or empty text gives -1.
	 */
	public static int lastDotIndex(String text){
		if(TextUtils.isEmpty(text)){
			return -1;
		}
		
		int result = -1;
		int length = text.length();
		for(int index = 0 ; index < length ; ++index){
			char character = text.charAt(index);
			if(character == '.'){
				result = index;
			}
		}
		return result;
	}
	
	public static boolean isAccountType(String type) {
		WeituoAccount latestAccount = WeituoAccountManager.getInstance()
				.getLatestAccount();
		return latestAccount != null
				&& TextUtils.equals(latestAccount.getBranchId(), type);
	}

	/**
	 * True only when the latest account's branch is one of the three codes that key
	 * BankTradeManager's tables.
	 */
	public static boolean isSpbAccount() {
		WeituoAccount latestAccount = WeituoAccountManager.getInstance()
				.getLatestAccount();
		return latestAccount != null
				&& (TextUtils.equals(latestAccount.getBranchId(), "8889") ||
						TextUtils.equals(latestAccount.getBranchId(), "8890") ||
						TextUtils.equals(latestAccount.getBranchId(), "8891"));
	}
	public static boolean isAccount8889() {
		return isAccountType("8889");
	}
	
	public static boolean isAccount8890() {
		return isAccountType("8890");
	}
	
	public static boolean isAccount8891() {
		return isAccountType("8891");
	}

	/**
	 * Temporary user info always reads 0; otherwise the flag is stored per user id in the trade
	 * preferences and defaults to 0.
	 */
	public static int getSpbActiveFlag() {
		return MiddlewareProxy.isUserInfoTemp() ? 0 : PreferenceStore.getInt(
				"trade", "sp_key_spb_active" + MiddlewareProxy.getUserId(), 0);
	}
	
	/**
	 * The report key is the contract's table letter plus a suffix: type 1 gives duo, 2 kong, 3 and
	 * 5 ping, and 4 picks duo or kong from tab 1 or 2. E.g. the third contract with type 2 reports
	 * "ckong"; an unknown type or tab leaves the suffix empty, so only the letter is reported.
	 */
	public static void setOperationTag(int operationType, int tab, TextView tag) {
		String suffix = "";
		switch (operationType) {
		case 1:
			// 多
			suffix = "duo";
			break;
		case 2:
			// 空
			suffix = "kong";
			break;
		case 3:
		case 5:
			suffix = "ping";
			break;
		case 4:
			if (tab == 1) {
				suffix = "duo";
			} else if (tab == 2) {
				suffix = "kong";
			}
			break;
		default:
			break;
		}
		if (tag == null) {
			return;
		}
		Object contract = tag.getTag();
		if (!(contract instanceof TradeType)) {
			return;
		}
		int index = indexOfContract((TradeType) contract);
		if (index == -1) {
			return;
		}
		// 0x61 is 'a', so index 0 maps to 'a' and index 4 to 'e'.
		char c = (char) (0x61 + index);
		String key = String.format("%s%s", c, suffix);
		PageStatistics.reportPage(key, true);
	}

	/**
	 * Reports only when report is true and the operation is non-empty.
	 */
	public static void recordOperation(String operation, boolean report) {
		if (!TextUtils.isEmpty(operation) && report) {
			PageStatistics.reportPage("caozuo." + operation, true);
		}
	}

	/**
	 * Uses the same letter prefix as setOperationTag, with the caller's text as suffix; e.g. index
	 * 1 with "buy" reports "bbuy".
	 */
	public static void recordContractOperation(String operation, TextView tag) {
		if (tag == null) {
			return;
		}
		Object contract = tag.getTag();
		if (!(contract instanceof TradeType)) {
			return;
		}
		int index = indexOfContract((TradeType) contract);
		if (index == -1) {
			return;
		}
		char c = (char) (0x61 + index);
		String key = String.format("%s%s", c, operation);
		PageStatistics.reportPage(key, true);
	}

	/**
	 * Rows whose code is not in the contract table are skipped, and the stock code set is the
	 * contract's getType value. A null or empty list stores null, while a non-empty list with no
	 * matches stores an empty list.
	 */
	public static void updateRuntimeData(List<PositionListModel> positions) {
		if (positions != null && positions.size() != 0) {
			List<StockPositionModel> models = new ArrayList<StockPositionModel>();
			Map<String, TradeType> contracts2 = getContractsByCode();
			for (int i = 0; i < positions.size(); i++) {
				PositionListModel model = positions.get(i);
				String code = model.getCode();
				TradeType tradeType = contracts2.get(code);
				if (tradeType != null) {
					String stockCode = tradeType.getType();
					StockPositionModel stockPositionModel = new StockPositionModel();
					stockPositionModel.setStockCode(stockCode);
					stockPositionModel.setAveragePrice(model.getOpenAvgPrice());
					stockPositionModel.setDuoKong(model.getDirection());
					stockPositionModel.setShouShu(model.getLotCountText());
					models.add(stockPositionModel);
				}
			}
			if (MiddlewareProxy.getmRuntimeDataManager() != null) {
				MiddlewareProxy.getmRuntimeDataManager().setStockPositions(models);
			}
		} else {
			if (MiddlewareProxy.getmRuntimeDataManager() != null) {
				MiddlewareProxy.getmRuntimeDataManager().setStockPositions(null);
			}
		}
	}

}
