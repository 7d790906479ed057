/*
 * Loads the positions table and rewrites it so each contract gets one row per held direction, long
 * first and then short, in the nine columns the card shows. queryChiCang creates one
 * PositionTableProcessor on first use and rebinds the listener each time. Its receive method
 * filters table replies and forwards message replies unchanged. filterPositions reads the per-side
 * position, available, price and float profit arrays and keeps rows whose position is a positive
 * integer. It then fills three columns with "--", builds a per-cell colour table and colours the
 * direction column.
 */
package com.calrenor.hexin.android.weituo.component;

import android.os.Handler;
import android.text.TextUtils;

import com.calrenor.hexin.util.HexinUtils;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import unnamed.MessageResponse;
import unnamed.ResponseData;

/**
 * 持仓数据的获取
 * 修改StuffTableStruct中方向，名称，买入均价，未平仓数量数据
 */
public class PositionTableLoader extends ChiCangPresenter {

    //需要显示出来的ids
    private static final int[] columnIds = new int[]{
            2102,
            4065,
            4067,
            4066,
            4068,
            4085,
            4069,
            4086,
            4064,
    };

    /**
     * Parallel to columnIds: label i heads the column with id columnIds[i], so both arrays must
     * keep the same order and length.
     */
    private static final String[] columnLabels = new String[]{
            "合约代码",
            "多空",
            "可用",
            "手数",
            "开仓均价",
            "浮动盈亏",
            "持仓均价",
            "持仓盈亏",
            "最新价"
    };

    public PositionTableLoader(Handler handler) {
        super(handler);
    }

    private PositionTableProcessor processor;

    @Override
    public void queryChiCang(ChiCangCallback callback) {
        if (processor == null) {
            processor = new PositionTableProcessor();
        }
        // The listener is replaced on every query, so only the latest caller receives the result.
        processor.setListener(callback);
        processor.request();
    }

    @Override
    public void release() {
        super.release();
        // The processor is null when no query ever ran; otherwise it is unregistered after the
        // parent's own cleanup.
        if (processor != null) {
            processor.unregister();
        }
    }

    //持仓列表
    static class PositionTableProcessor extends PositionListComponent.PositionListTask {

        @Override
        public void receive(ResponseData response) {
            if (response instanceof StuffTableStruct) {
                if (listener != null) {
                    // filterPositions returns null when the names column is missing or empty, and
                    // that null is forwarded as is.
                    listener.onResult(filterPositions((StuffTableStruct) response));
                }
            } else if (response instanceof MessageResponse) {
                if (listener != null) {
                    listener.onResult((MessageResponse) response);
                }
            }
        }

        /**
         * 按多空方向拆分持仓数据
         *
         * @param data 需要处理的数据
         */
        private StuffTableStruct filterPositions(StuffTableStruct data) {
            if (null != data) {
                // A table with zero rows is passed on untouched.
                if (0 == data.getRow()) {
                    return data;
                }
                //修改方向，名称，买入均价，未平仓数量
                //持仓里面有数据
                String[] names = data.getData(2102);
                if (null == names || names.length == 0) {
                    return null;
                }
                // The available, price and float profit arrays for a side are indexed without
                // bounds checks, so each must reach index i wherever that side's position at i is
                // positive.
                String[] buyPositions = data.getData(40650);
                String[] buyCanUseSize = data.getData(40670);
                String[] buyPrices = data.getData(40680);
                String[] sellPositions = data.getData(40651);
                String[] sellCanUseSize = data.getData(40671);
                String[] sellPrices = data.getData(40681);
                String[] floatPnls = data.getData(40850);
                String[] sellFloatPnls = data.getData(40851);
                // This first pass only decides whether anything is held; the real row count comes
                // from the lists built below.
                int size = 0;
                if (buyPositions != null) {
                    for (String buyPosition : buyPositions) {
                        if (isPositive(buyPosition)) {
                            size++;
                        }
                    }
                }
                if (sellPositions != null) {
                    for (String sellPosition : sellPositions) {
                        if (isPositive(sellPosition)) {
                            size++;
                        }
                    }
                }
                StuffTableStruct filteredStruct = new StuffTableStruct(false);
                if (size == 0) {
                    filteredStruct.setRow(0);
                    return filteredStruct;//无持仓时返回空表
                }
                List<String> filteredNames = new ArrayList<String>();
                List<String> filteredPositionDir = new ArrayList<String>();//买卖方向
                List<String> filteredAvailable = new ArrayList<String>();//可用
                List<String> filteredPosition = new ArrayList<String>();//手数
                List<String> filteredAvgBuyPrice = new ArrayList<String>();//开仓均价
                List<String> filteredFloatPnl = new ArrayList<String>();//浮动盈亏
                // Each contract can add two rows. Example: names [A, B] with long positions ["2",
                // "0"] and short positions ["1", "3"] give rows A 多, A 空 and B 空, so filteredSize
                // is 3.
                for (int i = 0; i < names.length; i++) {
                    if (isIgnored(names[i])) {
                        continue;
                    }
                    String tmpBuyPosition = null;
                    if (buyPositions != null && buyPositions.length > i) {
                        tmpBuyPosition = buyPositions[i];
                    }
                    if (isPositive(tmpBuyPosition)) {
                        filteredNames.add(names[i]);
                        filteredPositionDir.add("多");
                        filteredAvailable.add(buyCanUseSize[i]);
                        filteredPosition.add(tmpBuyPosition);
                        filteredAvgBuyPrice.add(buyPrices[i]);
                        filteredFloatPnl.add(floatPnls[i]);
                    }
                    String tmpSellPosition = null;
                    if (sellPositions != null && sellPositions.length > i) {
                        tmpSellPosition = sellPositions[i];
                    }
                    if (isPositive(tmpSellPosition)) {
                        filteredNames.add(names[i]);
                        filteredPositionDir.add("空");
                        filteredAvailable.add(sellCanUseSize[i]);
                        filteredPosition.add(tmpSellPosition);
                        filteredAvgBuyPrice.add(sellPrices[i]);
                        filteredFloatPnl.add(sellFloatPnls[i]);
                    }
                }
                Hashtable<Integer, String[]> _responseItemArrayTable = new Hashtable<Integer, String[]>(6);
                int filteredSize = filteredNames.size();
                // The three columns with no source data (4069, 4086 and 4064) get "--" in every
                // row; each gets its own clone so no two columns share an array.
                String[] filterDash = new String[filteredSize];
                Arrays.fill(filterDash, "--");
                _responseItemArrayTable.put(2102, filteredNames.toArray(new String[filteredSize]));
                _responseItemArrayTable.put(4065, filteredPositionDir.toArray(new String[filteredSize]));
                _responseItemArrayTable.put(4067, filteredAvailable.toArray(new String[filteredSize]));
                _responseItemArrayTable.put(4066, filteredPosition.toArray(new String[filteredSize]));
                _responseItemArrayTable.put(4068, filteredAvgBuyPrice.toArray(new String[filteredSize]));
                _responseItemArrayTable.put(4085, filteredFloatPnl.toArray(new String[filteredSize]));
                _responseItemArrayTable.put(4069, filterDash.clone());
                _responseItemArrayTable.put(4086, filterDash.clone());
                _responseItemArrayTable.put(4064, filterDash.clone());
                // -1 is the same int as 0xffffffff. Each column gets its own copy, so recolouring
                // column 4065 in applyColors leaves the other columns at -1. Capacities 5 and 6
                // are only initial sizes; both tables grow to hold all nine ids.
                Hashtable<Integer, int[]> colorsTable = new Hashtable<Integer, int[]>(5);
                int[] colors = new int[filteredSize];
                Arrays.fill(colors, -1);
                colorsTable.put(2102, colors.clone());
                colorsTable.put(4065, colors.clone());
                colorsTable.put(4067, colors.clone());
                colorsTable.put(4066, colors.clone());
                colorsTable.put(4068, colors.clone());
                colorsTable.put(4085, colors.clone());
                colorsTable.put(4069, colors.clone());
                colorsTable.put(4086, colors.clone());
                colorsTable.put(4064, colors.clone());
                filteredStruct.setRow(filteredSize);
                filteredStruct.setDataTable(_responseItemArrayTable);
                // The column count comes from the table, which holds the nine ids put above.
                filteredStruct.setCol(_responseItemArrayTable.size());
                filteredStruct.setDataIds(columnIds);
                filteredStruct.setHeaders(columnLabels);
                // Extra data, instance id and frame id are carried over from the source table;
                // rows, columns and headers are rebuilt.
                filteredStruct.setExtraData(data.getExtraData());
                filteredStruct.setInstanceId(data.getInstanceId());
                filteredStruct.setColorTable(colorsTable);
                filteredStruct.setFrameId(data.getFrameId());
                //按多空方向设置字体颜色
                applyColors(filteredStruct);
                return filteredStruct;
            }
            return data;
        }

        /**
         * 设置多空方向列的字体颜色
         */
        private void applyColors(StuffTableStruct filteredStruct) {
            if (filteredStruct == null) {
                return;
            }
            // Works in place on the colour array for column 4065: long rows become opaque red
            // (0xffff0000), short rows opaque green (0xff00ff00), and anything else opaque white.
            String[] directions = filteredStruct.getData(4065);
            int[] colors = filteredStruct.getDataColor(4065);
            if (directions != null && colors != null) {
                for (int i = 0; i < directions.length; i++) {
                    if ("多".equals(directions[i])) {
                        colors[i] = 0xffff0000;
                    } else if ("空".equals(directions[i])) {
                        colors[i] = 0xff00ff00;
                    } else {
                        colors[i] = 0xffffffff;
                    }
                }
            }
        }

        private boolean isPositive(String data) {
            if (!TextUtils.isEmpty(data) && HexinUtils.isNumerical(data)) {
                // Integer.parseInt throws on a decimal or a value outside the int range, so this
                // expects whole-number position strings.
                return Integer.parseInt(data) > 0;
            }
            return false;
        }

        private boolean isIgnored(String key) {
            return false;
        }
    }

}
