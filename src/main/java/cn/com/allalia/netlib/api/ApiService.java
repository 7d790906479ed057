/*
 * Declares the Retrofit endpoints of the client API. Every method is a form-encoded POST whose
 * full target URL is supplied by the caller through @Url, so the interface holds no paths and one
 * method can be pointed at any endpoint. Each map entry is sent as one form field. The reply is
 * parsed into a ResultBean that wraps the method's own entity type, and it is handed back through
 * an RxJava Observable.
 */
package cn.com.allalia.netlib.api;

import cn.com.allalia.netlib.bean.BaseRspBean;
import cn.com.allalia.netlib.bean.ResultBean;
import cn.com.allalia.netlib.entity.client.rsp.AvailableBankListEntity;
import cn.com.allalia.netlib.entity.client.rsp.CheckOpenTimeEntity;
import cn.com.allalia.netlib.entity.client.rsp.InitEntity;
import cn.com.allalia.netlib.entity.client.rsp.LoginEntity;
import cn.com.allalia.netlib.entity.client.rsp.PreOpen2realOpenEntity;
import cn.com.allalia.netlib.entity.client.rsp.SubAccountEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * submitBase and submitBaseAlt have identical signatures and reply types, so which server action
 * runs depends only on the URL and the map passed to them.
 */
public interface ApiService {
    /**
     * App初始化
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<InitEntity>> init(@Url String url, @FieldMap Map<String, String> map);

    /**
     * App登录
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<LoginEntity>> login(@Url String url, @FieldMap Map<String, String> map);

    /**
     * App 基础接口
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<BaseRspBean>> submitBase(@Url String url, @FieldMap Map<String, String> map);

    /**
     * 可用券商列表获取
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<AvailableBankListEntity>> getAvailableBanks(@Url String url, @FieldMap Map<String, String> map);

    /**
     * 获取子账户数据
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<SubAccountEntity>> getSubAccounts(@Url String url, @FieldMap Map<String, String> map);

    /**
     * App 基础接口
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<BaseRspBean>> submitBaseAlt(@Url String url, @FieldMap Map<String, String> map);

    /**
     * App 开户时间检验接口
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<CheckOpenTimeEntity>> checkOpenTime(@Url String url, @FieldMap Map<String, String> map);


    /**
     * App 预开转正式接口
     */
    @FormUrlEncoded
    @POST
    Observable<ResultBean<PreOpen2realOpenEntity>> preOpenToRealOpen(@Url String url, @FieldMap Map<String, String> map);

}
