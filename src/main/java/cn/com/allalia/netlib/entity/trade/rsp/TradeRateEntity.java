/*
 * Fee-rate response with two parallel lists keyed by prod_code: per-product fare rules and group
 * assignments. Neither list is indexed or joined here, so callers must match entries by prod_code
 * themselves.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

import java.io.Serializable;
import java.util.List;

/**
 * 手续费率
 */

public class TradeRateEntity extends BaseRspBean {

    public List<HtmFareInfoBean> htm_fare_info;
    /**
     * Each entry pairs one prod_code with a group_id string.
     */
    public List<htmLargeSideInstGroupBean> htm_largeside_inst_group;

    /**
     * None of these codes is interpreted in this class; fare_value stays an unparsed string.
     */
    public static class HtmFareInfoBean implements Serializable {
        /**
         * 交易代码
         */
        public String prod_code;
        /**
         * 收费模式
         */
        public String fare_mode;
        /**
         * 费率类型
         */
        public String fare_model_type;
        /**
         * 费率
         */
        public String fare_value;
        /**
         * 开平
         */
        public String fare_type;
    }

    public static class htmLargeSideInstGroupBean implements Serializable {
        /**
         * 交易代码
         */
        public String prod_code;
        /**
         * 分组编号
         */
        public String group_id;

    }

}
