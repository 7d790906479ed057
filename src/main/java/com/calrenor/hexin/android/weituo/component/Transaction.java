package com.calrenor.hexin.android.weituo.component;

import com.calrenor.hexin.android.weituo.GoldContractUtils;

/**
 * Trading types shared by the trade pages.
 */
public class Transaction {

    /**
     * One tradable contract: Chinese name, contract name (e.g. "Au(T+D)"), contract code
     * (e.g. "AUTD"), trade unit and price tick.
     */
    public static class TradeType {
        private final String name;
        private final String type;
        private final String code;
        private final int index;
        private final float ratio;

        public TradeType(String name, String type, String code, int index, float ratio) {
            this.name = name;
            this.type = type;
            this.code = code;
            this.index = index;
            this.ratio = ratio;
        }

        /**
         * The listed contract of a contract name (e.g. "Au(T+D)", as the order tables show it); a
         * name that is not listed is taken as name and code alike.
         */
        public TradeType(String type) {
            TradeType listed = GoldContractUtils.getContractByName(type);
            this.name = listed != null ? listed.name : type;
            this.type = type;
            this.code = listed != null ? listed.code : type;
            this.index = listed != null ? listed.index : 0;
            this.ratio = listed != null ? listed.ratio : 0;
        }

        public String getName() {
            return name;
        }

        /** 合约名称, e.g. "Au(T+D)" */
        public String getType() {
            return type;
        }

        /** 合约代码, e.g. "AUTD" */
        public String getCode() {
            return code;
        }

        /** 交易单位 */
        public int getIndex() {
            return index;
        }

        /** 最小变动价位 */
        public float getRatio() {
            return ratio;
        }
    }
}
