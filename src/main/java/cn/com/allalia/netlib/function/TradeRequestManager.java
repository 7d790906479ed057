/*
 * Exposes the trading requests of TradeApi as methods on a lazily created singleton. Each call
 * builds a request entity, has mDealReqMethod.buildParams wrap it with its RequestType into signed
 * form parameters, sends those with AppConfig's app URL to the matching mService endpoint, and
 * hands the Observable to mDealReqMethod.execute, which subscribes the caller's observer and
 * returns it as the Disposable. The URL is whatever SessionManager.requestInit last stored in
 * AppConfig, so calls made before a successful init use AppConfig's earlier value. The hand
 * calculator is the exception: it goes to TradeRateCalculator, which only calls back into reqRate
 * when no rate table is cached.
 */
package cn.com.allalia.netlib.function;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.api.TradeApi;
import cn.com.allalia.netlib.app.AppConfig;
import cn.com.allalia.netlib.app.RequestType;
import cn.com.allalia.netlib.bean.BaseRspBean;
import cn.com.allalia.netlib.bean.BaseTradeReqBean;
import cn.com.allalia.netlib.bean.CalcTradeRateBean;
import cn.com.allalia.netlib.bean.ResultBean;
import cn.com.allalia.netlib.net.HttpClient;
import cn.com.allalia.netlib.util.DeclarationHelper;
import cn.com.allalia.netlib.entity.trade.req.CancelOrderReqEntity;
import cn.com.allalia.netlib.entity.trade.req.CheckDayReqEntity;
import cn.com.allalia.netlib.entity.trade.req.DeclarationReqEntity;
import cn.com.allalia.netlib.entity.trade.req.FundsTransferFlowReqEntity;
import cn.com.allalia.netlib.entity.trade.req.FundsTransferInReqEntity;
import cn.com.allalia.netlib.entity.trade.req.FundsTransferOutReqEntity;
import cn.com.allalia.netlib.entity.trade.req.ModifyFundsPasswordEntity;
import cn.com.allalia.netlib.entity.trade.req.QueryFlowReqEntity;
import cn.com.allalia.netlib.entity.trade.req.QueryFlowTodayReqEntity;
import cn.com.allalia.netlib.entity.trade.req.TradeDateReqEntity;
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
import cn.com.allalia.netlib.function.observer.CalcRateObserver;
import cn.com.allalia.netlib.function.observer.HttpObserver;
import cn.com.allalia.netlib.function.observer.TradeRateObserver;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * 交易类
 */
@Keep
public class TradeRequestManager extends BaseManager<TradeApi> {

    private TradeRequestManager() {
        // mService is the TradeApi implementation created by HttpClient; every request method
        // below goes through it.
        mService = HttpClient.create(TradeApi.class);
    }

    /**
     * The holder class delays creating the singleton until getInstance is first called, and JVM
     * class initialization makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static final TradeRequestManager INSTANCE = new TradeRequestManager();
    }

    public static TradeRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 转账 转入
     */
    public Disposable reqFundsTransferIn(String stOccurBala, String stPassword, HttpObserver<FundsTransferEntity> httpObserver) {
        // Transfer in and transfer out share RequestType.FUNDS_TRANSFER and the fundsTransfer
        // endpoint; they differ only in the entity class and in the postType handed to execute, 1
        // here.
        Observable<ResultBean<FundsTransferEntity>> observable = mService.fundsTransfer(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.FUNDS_TRANSFER, new FundsTransferInReqEntity(stOccurBala, stPassword)));
        return mDealReqMethod.execute(httpObserver, observable, 1);
    }

    /**
     * 转账 转出
     */
    public Disposable reqFundsTransferOut(String stOccurBala, String stPassword, HttpObserver<FundsTransferEntity> httpObserver) {
        Observable<ResultBean<FundsTransferEntity>> observable = mService.fundsTransfer(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.FUNDS_TRANSFER, new FundsTransferOutReqEntity(stOccurBala, stPassword)));

        // postType 2 is what ResultTransformer.handleResult receives for a transfer out.
        return mDealReqMethod.execute(httpObserver, observable, 2);
    }

    /**
     * 转账银行流水查询
     */
    public Disposable reqFundsTransferFlow(int pageIndex, String bank_no, String exch_type, String begin_date, String end_date, String sortf
            , String sortm, HttpObserver<FundsTransferFlowListEntity> httpObserver) {
        // FundsTransferFlowReqEntity takes its arguments in a different order from this method
        // (exch_type, end_date, sortf, sortm, pageIndex, bank_no, begin_date), so match them by
        // name when changing either signature.
        Observable<ResultBean<FundsTransferFlowListEntity>> requestObservable = mService.queryTransferSeries(AppConfig.getAppUrl()
                , mDealReqMethod.buildParams(RequestType.TRANSFER_SERIES, new FundsTransferFlowReqEntity(exch_type, end_date, sortf, sortm, pageIndex, bank_no, begin_date)));

        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 交易时间和限额查询 转入
     */
    private Disposable reqTransferTimeAndQuotaIn(String exchType, String positionStr, HttpObserver<TransferTimeAndQuotaEntity> httpObserver) {
        // The transfer entity classes are reused here through their two-argument constructor, with
        // exchType and positionStr in place of amount and password.
        Observable<ResultBean<TransferTimeAndQuotaEntity>> requestObservable = getTransferTimeAndQuotaObservable(new FundsTransferInReqEntity(exchType, positionStr));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 交易时间和限额查询 转出
     */
    private Disposable reqTransferTimeAndQuotaOut(String exchType, String positionStr, HttpObserver<TransferTimeAndQuotaEntity> httpObserver) {
        Observable<ResultBean<TransferTimeAndQuotaEntity>> requestObservable = getTransferTimeAndQuotaObservable(new FundsTransferOutReqEntity(exchType, positionStr));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * Builds the Observable only; both quota methods share this one path, so
     * RequestType.TRANSFER_TIME_AND_QUOTA is set in one place.
     */
    private Observable<ResultBean<TransferTimeAndQuotaEntity>> getTransferTimeAndQuotaObservable(BaseTradeReqBean baseReqiBean) {
        Observable<ResultBean<TransferTimeAndQuotaEntity>> requestObservable = mService.queryTransferTimeAndQuota(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.TRANSFER_TIME_AND_QUOTA, baseReqiBean));
        return requestObservable;
    }

    /**
     * 当日资金查询
     */
    public Disposable reqTodayFunds(HttpObserver<TodayFundsEntity> httpObserver) {
        // The json body is a BaseTradeReqBean created with no arguments; the query fields come
        // from the head that buildParams adds.
        Observable<ResultBean<TodayFundsEntity>> requestObservable = getTodayFundsObservable(new BaseTradeReqBean());
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    private Observable<ResultBean<TodayFundsEntity>> getTodayFundsObservable(BaseTradeReqBean baseReqiBean) {
        Observable<ResultBean<TodayFundsEntity>> requestObservable = mService.queryTodayFunds(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.TODAY_FUNDS_QUERY, baseReqiBean));
        return requestObservable;
    }

    /**
     * 报单
     *
     * @param direction  买卖方向
     * @param stockCode  合约代码
     * @param entrustPri 报单价格
     * @param batchNo    委托数量
     */
    public Disposable reqDeclarationOrder(int direction, String stockCode, String entrustPri,
                                          String batchNo, HttpObserver<DeclarationEntity> httpObserver) {
        // DeclarationHelper.createDeclaration turns direction, contract code, price and quantity
        // into the entity; the order goes out under RequestType.DECLARATION with the default
        // postType.
        DeclarationReqEntity entity = DeclarationHelper.createDeclaration(direction, stockCode, entrustPri, batchNo);
        Observable<ResultBean<DeclarationEntity>> observable = getDeclarationObservable(entity);
        return mDealReqMethod.execute(httpObserver, observable);
    }

    private Observable<ResultBean<DeclarationEntity>> getDeclarationObservable(DeclarationReqEntity entity) {
        return mService.declare(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.DECLARATION, entity));
    }

    /**
     * 撤单
     *
     * @param entrustNo 委托流水号，欲撤委托的流水号
     */
    public Disposable reqCancelOrder(String entrustNo, HttpObserver<BaseRspBean> httpObserver) {
        // Cancels by the order's entrust number alone, under RequestType.REVOKE_DECLARATION.
        Observable<ResultBean<BaseRspBean>> requestObservable = mService.revokeDeclaration(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.REVOKE_DECLARATION, new CancelOrderReqEntity(entrustNo)));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 查询延期持仓
     */
    public Disposable reqQueryDeferPosition(HttpObserver<QueryDeferPositionListEntity> httpObserver) {
        // Like today's funds, the body is an empty BaseTradeReqBean, sent under
        // RequestType.POSITION_QUERY_DELAY.
        Observable<ResultBean<QueryDeferPositionListEntity>> requestObservable = mService.queryDeferPosition(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.POSITION_QUERY_DELAY, new BaseTradeReqBean()));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 委托查询历史
     *
     * @param pageNo     起始页码
     * @param beginDate  起始日期
     * @param endDate    截止日期
     * @param exchCode   交易所代码
     * @param stockCode  证券代码
     * @param entrustSts 委托状态
     */
    public Disposable reqQueryDelegationFlow(int pageNo, String beginDate, String endDate, String exchCode,
                                             String stockCode, String entrustSts, HttpObserver<QueryDelegationFlowListEntity> httpObserver) {
        // The order, match and fund history queries all use QueryFlowReqEntity with the same
        // argument order; only the RequestType and the endpoint differ.
        Observable<ResultBean<QueryDelegationFlowListEntity>> requestObservable = mService.queryDelegationFlow(AppConfig.getAppUrl(),
                mDealReqMethod.buildParams(RequestType.QUERY_DELEGATION_TODAY_HISTORY, new QueryFlowReqEntity(pageNo, beginDate, endDate, exchCode, stockCode, entrustSts)));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 委托查询当日
     *
     * @param exchCode  交易所代码
     * @param stockCode 证券代码
     */
    public Disposable reqQueryDelegationTodayFlow(String exchCode, String stockCode, HttpObserver<QueryDelegationFlowTodayListEntity> httpObserver) {
        // The today queries for orders and matches share QueryFlowTodayReqEntity and differ only
        // in RequestType and endpoint.
        Observable<ResultBean<QueryDelegationFlowTodayListEntity>> requestObservable = mService.queryDelegationTodayFlow(AppConfig.getAppUrl(),
                mDealReqMethod.buildParams(RequestType.TODAY_DELEGATE_QUERY, new QueryFlowTodayReqEntity(exchCode, stockCode)));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 成交查询历史
     *
     * @param currPage   起始页码
     * @param beginDate  起始日期
     * @param endDate    截止日期
     * @param exchCode   交易所代码
     * @param stockCode  证券代码
     * @param entrustSts 委托状态
     */
    public Disposable reqQueryMatchFlow(int currPage, String beginDate, String endDate, String exchCode,
                                        String stockCode, String entrustSts, HttpObserver<QueryMatchFlowListEntity> httpObserver) {
        Observable<ResultBean<QueryMatchFlowListEntity>> requestObservable = mService.queryMatchFlow(AppConfig.getAppUrl(),
                mDealReqMethod.buildParams(RequestType.QUERY_TRANSACTION_TODAY_HISTORY, new QueryFlowReqEntity(currPage, beginDate, endDate, exchCode, stockCode, entrustSts)));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 成交查询当日
     *
     * @param exchCode  交易所代码
     * @param stockCode 证券代码
     */
    public Disposable reqQueryMatchTodayFlow(String exchCode, String stockCode, HttpObserver<QueryMatchFlowListEntity> httpObserver) {
        // The result type is the same list type as the match history query, so one observer type
        // can handle both.
        Observable<ResultBean<QueryMatchFlowListEntity>> requestObservable = mService.queryMatchTodayFlow(AppConfig.getAppUrl(),
                mDealReqMethod.buildParams(RequestType.TODAY_TRANSACTION_QUERY, new QueryFlowTodayReqEntity(exchCode, stockCode)));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 风险度查询
     */
    public Disposable reqQueryRisk(HttpObserver<RiskEntity> httpObserver) {
        // The body is an empty BaseTradeReqBean; the account comes from the head.
        Observable<ResultBean<RiskEntity>> requestObservable = mService.queryRisk(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.RISK_DEGREE, new BaseTradeReqBean()));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 历史资金流水查询
     *
     * @param currPage   起始页码
     * @param beginDate  起始日期
     * @param endDate    截止日期
     * @param exchCode   交易所代码
     * @param stockCode  证券代码
     * @param entrustSts 委托状态
     */
    public Disposable reqQueryHistoryFund(int currPage, String beginDate, String endDate, String exchCode,
                                          String stockCode, String entrustSts, HttpObserver<QueryHistoryFundListEntity> httpObserver) {
        // The pagination argument is named currPage here and pageNo in the order history query,
        // but it fills the same first constructor slot.
        Observable<ResultBean<QueryHistoryFundListEntity>> requestObservable = mService.queryHistoryFund(AppConfig.getAppUrl()
                , mDealReqMethod.buildParams(RequestType.HISTORY_FUNDS_STATEMENT_QUERY, new QueryFlowReqEntity(currPage, beginDate, endDate, exchCode, stockCode, entrustSts)));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 对账日查询
     *
     * @param checkDate 日期
     */
    public Disposable reqQuerySettle(String checkDate, HttpObserver<CheckDayListEntity> httpObserver) {
        // checkDate is passed unchanged into CheckDayReqEntity.
        Observable<ResultBean<CheckDayListEntity>> requestObservable = mService.queryCheckDay(AppConfig.getAppUrl()
                , mDealReqMethod.buildParams(RequestType.CHECK_DAY, new CheckDayReqEntity(checkDate)));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 修改资金密码
     *
     * @param oldPwd 原密码
     * @param newPwd 新密码
     */
    public Disposable reqModifyFundsPassword(String oldPwd, String newPwd, HttpObserver<BaseRspBean> httpObserver) {
        Observable<ResultBean<BaseRspBean>> requestObservable = mService.modifyFundsPassword(AppConfig.getAppUrl()
                , mDealReqMethod.buildParams(RequestType.MODIFY_FUNDS_PASSWORD, new ModifyFundsPasswordEntity(oldPwd, newPwd)));

        // postType 4 is what ResultTransformer.handleResult receives for a password change.
        return mDealReqMethod.execute(httpObserver, requestObservable, 4);
    }

    /**
     * 费率查询
     */
    void reqRate(TradeRateObserver<TradeRateEntity> httpObserver) {
        // Package-private so TradeRateCalculator can fetch the rate table; TradeRateObserver is
        // accepted by execute, so it has to be an HttpObserver.
        Observable<ResultBean<TradeRateEntity>> requestObservable = mService.queryRate(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.RATE_QUERY, new BaseTradeReqBean()));
        // The Disposable from execute is not returned, so the observer is the only handle on this
        // request.
        mDealReqMethod.execute(httpObserver, requestObservable);
    }

    /**
     * 通过品种计算可开手数及手续费
     */
    public Disposable reqCalcTradeRate(String prodCode, String funds, String input
            , CalcRateObserver<CalcTradeRateBean> httpObserver) {
        // Passes "0" as positionStr, which TradeRateCalculator receives as its rate text, so both
        // open prices come out as zero.
        return reqCalcTradeRate(prodCode, funds, input, "0", httpObserver);
    }

    /**
     * 通过品种计算可开手数及手续费
     */
    public Disposable reqCalcTradeRate(String prodCode, String funds
            , String input, String positionStr
            , CalcRateObserver<CalcTradeRateBean> httpObserver) {
        // input becomes the price text and positionStr the rate text of calcTradeRate; no
        // parameters are built here.
        return TradeRateCalculator.calcTradeRate(prodCode, funds, input, positionStr, httpObserver);
    }

    /**
     * 交易日历
     */
    public Disposable reqTradeDate(HttpObserver<TradeDateEntity> httpObserver) {
        // The body is a TradeDateReqEntity created with no arguments, sent under
        // RequestType.TRADE_DATE with the default postType.
        Observable<ResultBean<TradeDateEntity>> requestObservable = mService.queryTradeDate(AppConfig.getAppUrl(), mDealReqMethod.buildParams(RequestType.TRADE_DATE, new TradeDateReqEntity()));
        return mDealReqMethod.execute(httpObserver, requestObservable);
    }
}
