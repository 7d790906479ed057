/*
 * Attaches a sub-account response to the session account, saves that account, then passes the
 * response on. A failed cast or a missing account is not caught here.
 */
package cn.com.allalia.netlib.function.observer;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.GoldAccountBean;
import cn.com.allalia.netlib.entity.client.rsp.SubAccountEntity;
import cn.com.allalia.netlib.function.SessionManager;

@Keep
public abstract class SubAccountObserver<T> extends HttpObserver<T> {
  @Override
  public final void onNext(T t) {
    GoldAccountBean account = SessionManager.getInstance().getAccount();
    account.subAccountEntity = (SubAccountEntity)t;
    SessionManager.storeAccount(account);
    super.onNext(t);
  }
}
