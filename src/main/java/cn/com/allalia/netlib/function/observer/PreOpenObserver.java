/*
 * Copies the opening fields of a pre-open response onto the stored session account and saves that
 * account before passing the response to the base observer.
 */
package cn.com.allalia.netlib.function.observer;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.GoldAccountBean;
import cn.com.allalia.netlib.entity.client.rsp.PreOpen2realOpenEntity;
import cn.com.allalia.netlib.function.SessionManager;

@Keep
public abstract class PreOpenObserver<T> extends HttpObserver<T> {
  @Override
  public final void onNext(T t) {
    // Any failure, such as a null account or a response of another type, is printed and skipped,
    // so super.onNext still runs.
    try {
      GoldAccountBean account = SessionManager.getInstance().getAccount();
      PreOpen2realOpenEntity entity = (PreOpen2realOpenEntity) t;
      account.td_acct_no = entity.acct_no;
      account.is_td_open = entity.is_td_open;
      account.has_bank_sub_acct = entity.has_bank_sub_acct;
      account.bank_no = entity.bank_no;
      account.td_account_no = entity.account_no;
      SessionManager.storeAccount(account);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onNext(t);
  }
}
