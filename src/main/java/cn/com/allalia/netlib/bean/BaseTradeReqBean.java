/*
 * Request base for trade calls; acct_no is read from the session each time a bean is built.
 */
package cn.com.allalia.netlib.bean;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.function.SessionManager;

@Keep
public class BaseTradeReqBean extends BaseReqBean {

    protected String acct_no = SessionManager.getInstance().getTdAcctNo();
}
