/*
 * Turns a request bean and its RequestType into the signed form parameters the server expects, and
 * subscribes observers to the resulting network Observables. buildParams serializes the bean with
 * Gson, builds a JSON head from SessionManager and AppConfig data, and signs exch_code, head and
 * json together with the session check code. SessionManager.create must have run first, since
 * buildHead and sign both dereference its instance.
 */
package cn.com.allalia.netlib.function;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.allalia.netlib.app.AppConfig;
import cn.com.allalia.netlib.app.RequestType;
import cn.com.allalia.netlib.crypto.codec.binary.Encoder;
import cn.com.allalia.netlib.bean.BaseReqBean;
import cn.com.allalia.netlib.bean.GoldAccountBean;
import cn.com.allalia.netlib.bean.HeadBean;
import cn.com.allalia.netlib.bean.ResultBean;
import cn.com.allalia.netlib.util.CryptoUtils;
import cn.com.allalia.netlib.util.ResultTransformer;
import cn.com.allalia.netlib.function.observer.HttpObserver;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class RequestBuilder {

    public <T> Disposable execute(@NonNull HttpObserver<T> observer
            , @NonNull Observable<ResultBean<T>> requestObservable) {
        // Delegates with a postType of -1 for callers that do not pass one.
        return execute(observer, requestObservable, -1);
    }

    /**
     * 发起请求
     */
    public <T> Disposable execute(@NonNull HttpObserver<T> observer
            , @NonNull Observable<ResultBean<T>> requestObservable, int postType) {
        // subscribeWith returns the observer it was given, so the caller cancels the request
        // through that same observer.
        return requestObservable.compose(ResultTransformer.<T>handleResult(postType))
                .subscribeWith(observer);
    }

    /**
     * 创建请求参数
     */
    public HashMap<String, String> buildParams(RequestType requestType, BaseReqBean baseRequestBean) {
        String jsonReq = toJson2(baseRequestBean);
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("exch_code", requestType.exchCode);
        // The head string is built once and reused for the map entry and the signature, so
        // verify_code covers exactly the head that is sent.
        String headContent = buildHead(requestType);
        paramMap.put("head", headContent);
        paramMap.put("json", jsonReq);
        paramMap.put("verify_code", sign(requestType.exchCode, headContent, jsonReq));
        return paramMap;
    }

    /**
     * 创建head
     */
    public String buildHead(RequestType requestType) {
        HeadBean headBean = new HeadBean();
        GoldAccountBean userAccountBean = SessionManager.getInstance().getAccount();
        // h_branch_id is set only for a non-empty branch; otherwise HeadBean's default stays.
        if (!TextUtils.isEmpty(userAccountBean.branch_id)) {
            headBean.h_branch_id = userAccountBean.branch_id;
        }
        headBean.h_appid = SessionManager.getInstance().getAppId();
        headBean.h_term_type = AppConfig.getTermType();
        headBean.h_session_id = userAccountBean.session_id == null ? "" : userAccountBean.session_id;
        // accountType 1 sends the account's uid as h_uid; any other value sends td_acct_no. Null
        // becomes an empty string either way.
        if (1 == requestType.accountType) {
            headBean.h_uid = userAccountBean.uid == null ? "" : userAccountBean.uid;
        } else {
            headBean.h_uid = userAccountBean.td_acct_no == null ? "" : userAccountBean.td_acct_no;
        }
        return toJson2(headBean);
    }

    /**
     * object to json
     */
    public String toJson2(Object object) {
        Gson gson_req = new Gson();
        return gson_req.toJson(object);
    }

    /**
     * 生成校验码
     */
    private String sign(String exchcode, String headdata, String jsondata) {
        // The check code is signed but never sent as a parameter; if setAppInfo was not called,
        // concatenation writes the text "null" in its place.
        String signString = "exch_code=" + exchcode + "&" + "head=" + headdata
                + "&" + "json=" + jsondata + "&" + "check_code="
                + SessionManager.getInstance().getCheckCode();
        // The MD5 of the text, encoded in the platform default charset, goes through Encoder to
        // form verify_code.
        byte[] md5Bytes = CryptoUtils.md5Digest(signString.getBytes());
        return new Encoder().encode(md5Bytes);

    }
}
