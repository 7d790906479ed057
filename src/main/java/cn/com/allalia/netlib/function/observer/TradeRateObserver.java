/*
 * Saves each trade-rate response through the helper, then calls loadSucceeded with null instead of
 * the response.
 */
package cn.com.allalia.netlib.function.observer;

import cn.com.allalia.netlib.util.DeclarationHelper;
import cn.com.allalia.netlib.entity.trade.rsp.TradeRateEntity;

public abstract class TradeRateObserver<T> extends HttpObserver<T> {

  @Override
  public final void onNext(T t) {
    DeclarationHelper.saveTradeRate((TradeRateEntity)t);
    loadSucceeded(null);
  }

}
