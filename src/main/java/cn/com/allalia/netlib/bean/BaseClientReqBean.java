/*
 * Request base whose uid defaults to the session's uid, read when the object is built.
 */
package cn.com.allalia.netlib.bean;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.function.SessionManager;

@Keep
public class BaseClientReqBean extends BaseReqBean {

    public String uid = SessionManager.getInstance().getUid();

    public BaseClientReqBean() {
        super();
    }

    public BaseClientReqBean(String uid) {
        // Replaces the session uid that the field initializer has already read.
        this.uid = uid;
    }
}
