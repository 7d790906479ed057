/*
 * Turns holdings and quote tables into PositionListModel data. buildHoldingList reads the holdings
 * table column by column into one model per row, and buildStockCodeParam turns those models into
 * the quote request parameter. applyQuoteData then matches each quote row to holdings by contract
 * type and calls applyProfitFields to compute profit strings, which sumYingKui adds up. Contract
 * types come from GoldContractUtils, and in the quote steps Au(T+N1) and Au(T+N2) get fixed
 * fallback types when it has no entry for them.
 */
package com.calrenor.hexin.android.weituo.component;

import android.text.TextUtils;

import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.util.HexinUtils;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ResponseData;

public class HoldingDataUtils {

    /**
     * Returns null for a non-table reply, for a table with no rows, or when any of the eight
     * checked text columns is missing or has another length.
     */
    public static List<PositionListModel> buildHoldingList(ResponseData response) {
        if(!(response instanceof StuffTableStruct)) {
            return null;
        }
        StuffTableStruct stuffTableStruct = (StuffTableStruct) response;
        int length = stuffTableStruct.getRowCount();
        String[] code = stuffTableStruct.getColumnData(2102);
        String[] direction = stuffTableStruct.getColumnData(4065);
        String[] availVol = stuffTableStruct.getColumnData(4067);
        String[] vol = stuffTableStruct.getColumnData(4066);
        String[] cost = stuffTableStruct.getColumnData(4085);
        String[] price = stuffTableStruct.getColumnData(4069);
        String[] openPrice = stuffTableStruct.getColumnData(4068);
        String[] floatnum = stuffTableStruct.getColumnData(4086);
        String[] newPrice = stuffTableStruct.getColumnData(4064);

        // The integer columns are optional: each one is applied only when present, using the same
        // row index.
        int[] codeInt = stuffTableStruct.getColumnIntData(2102);
        int[] directionInt = stuffTableStruct.getColumnIntData(4065);
        int[] availVolInt = stuffTableStruct.getColumnIntData(4067);
        int[] volInt = stuffTableStruct.getColumnIntData(4066);
        int[] costInt = stuffTableStruct.getColumnIntData(4085);
        int[] priceInt = stuffTableStruct.getColumnIntData(4069);
        int[] openPriceInt = stuffTableStruct.getColumnIntData(4068);
        int[] floatnumInt = stuffTableStruct.getColumnIntData(4086);
        int[] newPriceInt = stuffTableStruct.getColumnIntData(4064);

        if (!allLengthsMatch(length, code, direction, availVol, vol, cost, price, openPrice, floatnum)) {
            return null;
        }
        List<PositionListModel> positionListModels = new ArrayList();
        for(int idx = 0;idx < length ; idx++) {
            PositionListModel model;
            String codeStr= code[idx];
            // Contracts missing from GoldContractUtils get the name "--".
            Transaction.TradeType t = GoldContractUtils.getContractsByCode().get(codeStr);
            String contractName = (t == null) ? "--" : t.getName();
            String priceTemp = price[idx] ;
            // A numeric value is rounded to a whole number, so "12.6" becomes "13"; non-numeric
            // text is kept as it is.
            if(HexinUtils.isNumerical(priceTemp))  {
                priceTemp = String.valueOf(Math.round(Double.parseDouble(priceTemp)));
            }
            // The rounded price text goes to the model, while the integer column with the same id
            // is stored separately by applyIntFields.
            model = new PositionListModel(code[idx], contractName,  cost[idx], vol[idx], availVol[idx],priceTemp);
            model.setDirection(direction[idx]);
            // The latest-price column is not part of the length check, so it is read only where
            // its array is long enough.
            if(newPrice != null && idx < newPrice.length)
                model.setLatestPrice(newPrice[idx]);

            model.setOpenAvgPrice(openPrice[idx]);
            model.setFloatingPnl(floatnum[idx]);
            applyIntFields(model, idx,
                    codeInt, directionInt, volInt, availVolInt,
                    openPriceInt, costInt,
                    priceInt, floatnumInt, newPriceInt);
            positionListModels.add(model);
        }
        return positionListModels;
    }

    /**
     * Copies the integer form of each present column; every array that is present has to reach
     * idx.
     */
    private static void applyIntFields(PositionListModel model, int idx, int[] codeInt, int[] directionInt, int[] volInt, int[] availVolInt, int[] openPriceInt, int[] costInt, int[] priceInt, int[] floatnumInt, int[] newPriceInt) {
        if(codeInt !=null)
            model.setCodeType( codeInt[idx]);
        if(directionInt !=null)
            model.setDirectionValue(directionInt[idx]);
        if(volInt !=null)
            model.setLotCount( volInt[idx]);
        if(availVolInt !=null)
            model.setAvailableVolume(availVolInt[idx]);
        if(openPriceInt !=null)
            model.setOpenAvgPriceValue(openPriceInt[idx]);
        if(costInt !=null)
            model.setHoldingCostValue(costInt[idx]);
        if(priceInt !=null)
            model.setHoldingPnlValue(priceInt[idx]);
        if(floatnumInt !=null)
            model.setFloatingPnlValue(floatnumInt[idx]);
        if(newPriceInt !=null)
            model.setLatestPriceValue( newPriceInt[idx]);
    }

    /**
     * Returns false for a zero or negative length, so an empty table counts as a mismatch, and
     * also returns false for any null array.
     */
    public static boolean allLengthsMatch(final int length, final String[]... arrays) {
        if (length <= 0) {
            return false;
        }
        for (String[] array : arrays) {
            if (null == array) {
                return false;
            }
            if (array.length != length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each quote row is compared with every holding, so the work grows with rows times holdings,
     * and one quote row can update several holdings of the same type.
     */
    public static void applyQuoteData(final List<PositionListModel> list, final StuffTableStruct response) {
        if (null == list) {
            return;
        }
        // All four columns must exist with the row count, though only the code and price arrays
        // are used below.
        final int length = response.getRowCount();
        final String[] codes = response.getColumnData(4);
        final String[] newPrices = response.getColumnData(10);
        final String[] qNames = response.getColumnData(6);
        final String[] chiCangLeis = response.getColumnData(34338);
        // A missing column or a length mismatch leaves every holding unchanged.
        if (!allLengthsMatch(length, codes, newPrices, qNames, chiCangLeis)) {
            return;
        }
        for (int idx = 0; idx < length; idx++) {
            final String curCode = codes[idx];
            String newPrice = newPrices[idx];
            
            for (PositionListModel ele : list) {
                if (null == ele  || (null==ele.getCode())) {
                    continue;
                }
                Transaction.TradeType tradeType = GoldContractUtils.getContractByCode(ele.getCode());
                // Holdings with no contract entry are matched only when their code is Au(T+N1) or
                // Au(T+N2); all others are skipped.
                if(tradeType == null){
                    if ("Au(T+N1)".equals(ele.getCode())) {
                        tradeType = new Transaction.TradeType("黄金T+N1", "Au(T+N1)", "AUTN1", 100, 1.0f);
                    } else  if ("Au(T+N2)".equals(ele.getCode())) {
                        tradeType = new Transaction.TradeType("黄金T+N2", "Au(T+N2)", "AUTN2", 100, 1.0f);
                    } else {
                        continue;
                    }
                }
                // A holding matches when its contract type equals the quote row's code, which is
                // the same value buildStockCodeParam put in the request.
                if (TextUtils.equals(curCode, tradeType.getType())) {
                    applyProfitFields(ele, newPrice, tradeType);
                }
            }

        }
    }

    /**
     * 处理查询到的价格，设置对应的字段
     */
    public static void applyProfitFields(PositionListModel positionListModel, String newPrice, Transaction.TradeType tradeType) {
        // Any null, empty or non-numeric input leaves both profit fields as they were.
        if(null == positionListModel || TextUtils.isEmpty(newPrice) || tradeType == null) {
            return;
        }
        String costPrice = positionListModel.getHoldingCost();// 持仓成本
        String openAvgPrice = positionListModel.getOpenAvgPrice();//开仓均价
        String strLotCount = positionListModel.getLotCountText();//手数
        if(!HexinUtils.isNumerical(costPrice, openAvgPrice, newPrice,   strLotCount)) {
            return;
        }
        double cost = Double.parseDouble(costPrice);
        double openAvgPriceDouble = Double.parseDouble(openAvgPrice);
        double newPriceDouble = Double.parseDouble(newPrice);
        int lotCount = Integer.parseInt(strLotCount);
        int index = tradeType.getIndex();
        float ratio = tradeType.getRatio();
        boolean isLong = positionListModel.isMultiDirection();
        String strHoldingPnlTmp = null;//持仓盈亏
        String strFloatingPnlTmp = null;// 浮动盈亏
        if (newPriceDouble <= 0) {
            positionListModel.setNewHoldingPnl("--");
            positionListModel.setNewFloatingPnl("--");
            return;// 查询不到现价，持仓盈亏和浮动盈亏显示为--
        }
        // 持仓盈亏计算
        if (newPriceDouble != cost) {
            // For a long position (isMultiDirection true) the gain is latest minus cost; otherwise
            // the pair is swapped, so the gain is cost minus latest.
            double oldPrice = newPriceDouble;
            double newPriceCalc = cost;
            if(isLong) {// 方向
                oldPrice = cost;
                newPriceCalc = newPriceDouble;
            }
            strHoldingPnlTmp = calcProfitValue(oldPrice, newPriceCalc, lotCount, index, ratio);
        } else {
            strHoldingPnlTmp = "0";//现价 = 持仓成本
        }
        // 浮动盈亏计算
        if (newPriceDouble != openAvgPriceDouble) {
            // Uses the same rule as the holding figure, but measured against the open average
            // price.
            double oldPrice = newPriceDouble;
            double newPriceCalc = openAvgPriceDouble;
            if(isLong) {
                oldPrice = openAvgPriceDouble;
                newPriceCalc = newPriceDouble;
            }
            strFloatingPnlTmp = calcProfitValue(oldPrice, newPriceCalc, lotCount, index, ratio);
        } else {
            strFloatingPnlTmp = "0";
        }
        positionListModel.setNewHoldingPnl(strHoldingPnlTmp);
        positionListModel.setNewFloatingPnl(strFloatingPnlTmp);
    }

    /**
     * Worked example: old 400, new 410, 2 lots, index 100 and ratio 1.0 give (410 − 400) × 2 × 100
     * × 1.0 = 2000, returned as "2000"; with the sides swapped for a short position the result is
     * "-2000". The result is rounded to the nearest whole number.
     */
    private static String calcProfitValue(double oldPrice, double newPrice, int lotCount, int index, float ratio) {
        double result = (newPrice - oldPrice) * lotCount * index * ratio;
        return String.valueOf( Math.round(result));
    }
    /**
     * 构造code请求参数
     */
    public static String buildStockCodeParam( final List<PositionListModel> list) {
        // Returns null for a null or empty list.
        if(list == null || list.size() <= 0){
            return null;
        }
        Iterator<PositionListModel> it = list.iterator();
        List<String> allCode = new ArrayList<String>();
        // Collects distinct contract types in holding order; unknown codes other than Au(T+N1) and
        // Au(T+N2) add nothing.
        while(it.hasNext()){
            PositionListModel model = it.next();
            Transaction.TradeType tradeType = GoldContractUtils.getContractsByCode().get(model.getCode());
            if(tradeType != null){
                if(!allCode.contains(tradeType.getType())){
                    allCode.add(tradeType.getType());
                }
            } else {
                if ("Au(T+N1)".equals(model.getCode())) {
                    if (!allCode.contains("AUTN1")) {
                        allCode.add("AUTN1");
                    }
                } else if ("Au(T+N2)".equals(model.getCode())) {
                    if (!allCode.contains("AUTN2")) {
                        allCode.add("AUTN2");
                    }
                }
            }
        }
        int size = allCode.size();
        StringBuffer stocklist = new StringBuffer();
        // Two types X and Y give "stocklist=X|Y": each type is followed by "|" and the last "|" is
        // removed. With no types the result is an empty string.
        if(size > 0){
            stocklist.append("stocklist=");
            for(int i=0;i<size;i++){
                stocklist.append(allCode.get(i)).append("|");
            }
            stocklist.deleteCharAt(stocklist.length()-1);
        }
        return stocklist.toString();
    }

    /**
     * 盈亏统计
     */
    public static double sumYingKui(List<PositionListModel> list){
        double d = 0.0d;
        if(list != null){
            for(PositionListModel model : list){
                String ykTmp = model.getNewHoldingPnl();
                // Non-numeric values such as "--" count as zero.
                double ykTmpDouble = HexinUtils.isNumerical(ykTmp) ? Double.parseDouble(ykTmp) : 0.0d;
                d += ykTmpDouble;
            }
        }
        return d;
    }
}
