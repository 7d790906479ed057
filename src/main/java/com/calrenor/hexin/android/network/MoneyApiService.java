package com.calrenor.hexin.android.network;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 转账金额列表接口 (地址为 lj_transfer_default_money_list_url)
 */
public interface MoneyApiService {

    /**
     * 取指定类型的配置, 如 "money_audit"
     */
    @GET(".")
    Observable<ResponseBody> getMoneyAudit(@Query("type") String type);
}
