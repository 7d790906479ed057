/*
 * Estimates how many hands can be opened on the More and Empty sides of a product, and the price
 * of doing so, from funds, price and rate text plus the fare entries in a rate table.
 * calcTradeRate takes the table cached by DeclarationHelper and asks TradeRequestManager.reqRate
 * only when nothing is cached. The table then flows through flatMap into computeRate, and the
 * filled CalcTradeRateBean reaches the observer on the Android main thread.
 */
package cn.com.allalia.netlib.function;

import android.util.Log;

import cn.com.allalia.netlib.app.ProductInfo;
import cn.com.allalia.netlib.bean.CalcTradeRateBean;
import cn.com.allalia.netlib.util.DeclarationHelper;
import cn.com.allalia.netlib.util.NumberParser;
import cn.com.allalia.netlib.util.PriceFormat;
import cn.com.allalia.netlib.entity.trade.rsp.TradeRateEntity;
import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.function.observer.CalcRateObserver;
import cn.com.allalia.netlib.function.observer.TradeRateObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TradeRateCalculator {
    public static Disposable calcTradeRate(final String prodCode, final String fundsText, final String priceText, final String rateText
            , final CalcRateObserver<CalcTradeRateBean> httpObserver) {
        // Subscription work starts on an io thread; the return value is the observer itself, since
        // subscribeWith returns its argument.
        return (Disposable) Observable.create(new ObservableOnSubscribe<TradeRateEntity>() {
            @Override
            public void subscribe(final ObservableEmitter<TradeRateEntity> emitter) {
                // A cached table is emitted at once, so no network request is made.
                TradeRateEntity rateEntity = DeclarationHelper.loadTradeRate();
                if (rateEntity == null) {
                    TradeRequestManager.getInstance().reqRate(new TradeRateObserver<TradeRateEntity>() {
                        @Override
                        public void loadSucceeded(TradeRateEntity rateEntity) {
                            handleRate(rateEntity);
                        }

                        public void handleRate(TradeRateEntity rateEntity) {
                            // After a successful fetch the table is read again from
                            // DeclarationHelper instead of using the argument; if that yields
                            // null, computeRate returns an empty bean.
                            emitter.onNext(DeclarationHelper.loadTradeRate());
                        }

                        @Override
                        public void loadFailed(ServerException error) {
                            // Server failures and transport errors both end the stream with
                            // onError, so the observer gets no bean.
                            emitter.onError(error);
                        }

                        @Override
                        public void onError(Throwable e) {
                            emitter.onError(e);
                        }
                    });
                } else {
                    emitter.onNext(rateEntity);
                }
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<TradeRateEntity, ObservableSource<CalcTradeRateBean>>() {
            @Override
            public ObservableSource<CalcTradeRateBean> apply(TradeRateEntity rateEntity) {
                // Runs on whichever thread calls onNext: the io thread on a cache hit, otherwise
                // the thread that delivers the rate callback.
                return Observable.just(computeRate(rateEntity, prodCode, fundsText, priceText, rateText));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(httpObserver);
    }

    // 可开手数 = 资金 / (合约单位 * 价格 * (保证金比例 + 手续费))
    private static CalcTradeRateBean computeRate(TradeRateEntity rateEntity, String prodCode
            , String fundsText, String priceText, String rateText) {
        CalcTradeRateBean calcTradeRateBean = new CalcTradeRateBean();
        try {
            double funds = NumberParser.parseDouble(fundsText);
            double price = NumberParser.parseDouble(priceText);
            // A zero price would make every hand count divide by zero, so the bean is returned
            // with nothing filled in.
            if (price == 0 || rateEntity == null || rateEntity.htm_fare_info == null) {
                return calcTradeRateBean;
            }

            double fare = 0, marginRatioMore = 0, marginRatioEmpty = 0;
            List<TradeRateEntity.HtmFareInfoBean> htmFares = rateEntity.htm_fare_info;
            // Only entries whose prod_code equals prodCode count, and fare_value is summed per
            // fare_type, so repeated entries add up and other types are ignored. A null prodCode
            // throws here and lands in the catch.
            for (int i = 0, len = htmFares.size(); i < len; i++) {
                TradeRateEntity.HtmFareInfoBean bean = htmFares.get(i);
                if (prodCode.equals(bean.prod_code)) {
                    if ("103".equals(bean.fare_type)) {
                        fare += NumberParser.parseDouble(bean.fare_value);
                        Log.d("tester103", String.valueOf(fare));
                    }
                    if ("105".equals(bean.fare_type)) {
                        marginRatioMore += NumberParser.parseDouble(bean.fare_value);
                    }
                    if ("125".equals(bean.fare_type)) {
                        marginRatioEmpty += NumberParser.parseDouble(bean.fare_value);
                    }
                }
            }

            calcTradeRateBean.marginRatioMore = marginRatioMore;
            calcTradeRateBean.marginRatioEmpty = marginRatioEmpty;
            ProductInfo product = ProductInfo.fromCode(prodCode);
            // Example: funds 100000, price 400, contract unit 1000, margin 0.1 and fare 0.0005
            // give 100000 / (1000 * 400 * 0.1005) = 2.49, which the int cast truncates to 2. A
            // zero margin-plus-fare sum yields 0 instead of an infinite count.
            int openHandEmpty = (marginRatioEmpty + fare) == 0 ? 0 : (int) (funds / (product.contractUnit * price * (marginRatioEmpty + fare)));
            // With rateText 1 the example above gives 400 * 0.1005 * 1000 = 40200; the "0" passed
            // by the three-argument reqCalcTradeRate makes it 0.
            double openEmptyPrice = price * (marginRatioEmpty + fare) * NumberParser.parseDouble(rateText) * product.contractUnit;
            int openHandMore = (marginRatioMore + fare) == 0 ? 0 : (int) (funds / (product.contractUnit * price * (marginRatioMore + fare)));
            double openMorePrice = price * (marginRatioMore + fare) * NumberParser.parseDouble(rateText) * product.contractUnit;

            calcTradeRateBean.openEmptyHand = openHandEmpty + "";
            calcTradeRateBean.openEmptyPrice = PriceFormat.formatTwoDecimals(openEmptyPrice);
            calcTradeRateBean.openMoreHand = openHandMore + "";
            calcTradeRateBean.openMorePrice = PriceFormat.formatTwoDecimals(openMorePrice);
            calcTradeRateBean.fare = fare;
            // Only "Ag(T+D)" gets exchUnit 2 and a measureUnit of contractUnit * 1000; all other
            // codes get 1 and contractUnit.
            calcTradeRateBean.exchUnit = "Ag(T+D)".equals(prodCode) ? 2 : 1;
            calcTradeRateBean.measureUnit = "Ag(T+D)".equals(prodCode) ? product.contractUnit * 1000 : product.contractUnit;
            Log.d("tester103", String.valueOf(fare));
        } catch (Exception e) {
            // 解析失败时返回已计算的部分结果
        }
        return calcTradeRateBean;
    }


}
