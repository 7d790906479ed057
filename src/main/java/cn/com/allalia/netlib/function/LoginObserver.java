/*
 * Handles a login response by syncing its data into the shared app instance, clearing the entity,
 * passing it to the base observer and then requesting the trade rate. A session error also logs
 * out.
 */
package cn.com.allalia.netlib.function;

import cn.com.allalia.netlib.app.AllaLia;
import cn.com.allalia.netlib.entity.client.rsp.LoginEntity;
import cn.com.allalia.netlib.exception.SessionException;
import cn.com.allalia.netlib.function.observer.HttpObserver;
import cn.com.allalia.netlib.function.observer.TradeRateObserver;

/** 同步登录数据并请求汇率，会话异常时登出 */
public abstract class LoginObserver<T> extends HttpObserver<T> {

  @Override
  public final void onNext(T t) {
    AllaLia.getInstance().syncLogin(((LoginEntity)t).syncData());
    ((LoginEntity)t).setEmpty();
    super.onNext(t);

    // 请求汇率
    reqRate();
  }

  private void reqRate() {
    TradeRequestManager.getInstance().reqRate(new TradeRateObserver() {
      @Override
      public void loadSucceeded(Object response) {
      }
    });
  }

  @Override
  public final void onError(Throwable e) {
    super.onError(e);
    if (e instanceof SessionException) {
      AllaLia.getInstance().logout();
    }
  }

}
