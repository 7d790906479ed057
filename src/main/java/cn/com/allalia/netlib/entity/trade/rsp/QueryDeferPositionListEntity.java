/*
 * Unpaged position response. query_value holds one record per prod_code, and each quantity and
 * price stays a string. Nothing in this class parses, totals or validates them, so callers must
 * convert values before doing any arithmetic.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

import java.io.Serializable;
import java.util.List;

public class QueryDeferPositionListEntity extends BaseRspBean {

    public List<QueryDeferPositionEntity> query_value;

    /**
     * Long and short sides are kept as matching field pairs: day_open, day_cov, can_use, amt,
     * open_price and posi_price. The two settle prices cover both sides.
     */
    public static class QueryDeferPositionEntity implements Serializable {
        public String prod_code;
        public String day_open_long;
        public String day_open_short;
        public String day_cov_long;
        public String day_cov_short;
        public String can_use_long;
        public String can_use_short;
        public String long_amt;
        public String short_amt;
        public String long_open_price;
        public String short_open_price;
        public String long_posi_price;
        public String short_posi_price;
        public String last_settle_price;
        public String day_settle_price;
    }

}
