/*
 * Retrofit service for the trade operations. Every method posts its map as form fields to the URL
 * passed in, which Retrofit uses in place of a path under the base URL, and returns an Observable
 * of a ResultBean wrapping that operation's entity. Retrofit rejects a null url, a null map, or a
 * null key or value in the map.
 */
package cn.com.allalia.netlib.api;

import cn.com.allalia.netlib.bean.BaseRspBean;
import cn.com.allalia.netlib.bean.ResultBean;
import cn.com.allalia.netlib.entity.trade.rsp.CheckDayListEntity;
import cn.com.allalia.netlib.entity.trade.rsp.DeclarationEntity;
import cn.com.allalia.netlib.entity.trade.rsp.FundsTransferEntity;
import cn.com.allalia.netlib.entity.trade.rsp.FundsTransferFlowListEntity;
import cn.com.allalia.netlib.entity.trade.rsp.QueryDeferPositionListEntity;
import cn.com.allalia.netlib.entity.trade.rsp.QueryDelegationFlowListEntity;
import cn.com.allalia.netlib.entity.trade.rsp.QueryDelegationFlowTodayListEntity;
import cn.com.allalia.netlib.entity.trade.rsp.QueryHistoryFundListEntity;
import cn.com.allalia.netlib.entity.trade.rsp.QueryMatchFlowListEntity;
import cn.com.allalia.netlib.entity.trade.rsp.RiskEntity;
import cn.com.allalia.netlib.entity.trade.rsp.TodayFundsEntity;
import cn.com.allalia.netlib.entity.trade.rsp.TradeDateEntity;
import cn.com.allalia.netlib.entity.trade.rsp.TradeRateEntity;
import cn.com.allalia.netlib.entity.trade.rsp.TransferTimeAndQuotaEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Trade calls, posted like the client ones to the trade url that the init reply names.
 */
public interface TradeApi {
    /**
     * Each method here takes the same two parameters; only the path in url and the fields in map
     * tell the operations apart.
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<FundsTransferEntity>> fundsTransfer(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<FundsTransferFlowListEntity>> queryTransferSeries(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<TransferTimeAndQuotaEntity>> queryTransferTimeAndQuota(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<TodayFundsEntity>> queryTodayFunds(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<DeclarationEntity>> declare(@Url String url, @FieldMap Map<String, String> map);

    /**
     * Only the shared reply fields of BaseRspBean come back here, with no operation-specific data.
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<BaseRspBean>> revokeDeclaration(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<QueryDeferPositionListEntity>> queryDeferPosition(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<QueryDelegationFlowListEntity>> queryDelegationFlow(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<QueryDelegationFlowTodayListEntity>> queryDelegationTodayFlow(@Url String url, @FieldMap Map<String, String> map);

    /**
     * This and queryMatchTodayFlow parse their replies into the same QueryMatchFlowListEntity, so
     * both replies must share one shape.
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<QueryMatchFlowListEntity>> queryMatchFlow(@Url String url, @FieldMap Map<String, String> map);

    /**
     * The same entity as queryMatchFlow, so a change to QueryMatchFlowListEntity affects both
     * calls.
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<QueryMatchFlowListEntity>> queryMatchTodayFlow(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<RiskEntity>> queryRisk(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<QueryHistoryFundListEntity>> queryHistoryFund(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<CheckDayListEntity>> queryCheckDay(@Url String url, @FieldMap Map<String, String> map);

    /**
     * Like revokeDeclaration, this returns only BaseRspBean, so success is carried by the shared
     * reply fields alone.
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<BaseRspBean>> modifyFundsPassword(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<TradeRateEntity>> queryRate(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Observable<ResultBean<TradeDateEntity>> queryTradeDate(@Url String url, @FieldMap Map<String, String> map);
}
