/*
 * Risk summary response; surplus_prod holds nested string lists with no fixed column mapping
 * declared.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

import java.util.List;

public class RiskEntity extends BaseRspBean {

    public String debt_call;//公允追保
    public String risk_degree2;//风险度2
    public String surplus;//汇总期现浮动盈亏
    public List<List<String>> surplus_prod;//品种维度的期现浮盈
}
