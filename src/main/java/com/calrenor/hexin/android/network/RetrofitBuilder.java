/*
 * A thin wrapper over Retrofit.Builder: each setter returns this for chaining, and create builds a
 * Retrofit and returns its implementation of the given interface.
 */
package com.calrenor.hexin.android.network;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit 构建: 链式设置后 create(接口) 得到接口实现
 */
public class RetrofitBuilder {

    private final Retrofit.Builder builder = new Retrofit.Builder();

    public RetrofitBuilder addCallAdapterFactory(CallAdapter.Factory factory) {
        builder.addCallAdapterFactory(factory);
        return this;
    }

    public RetrofitBuilder addConverterFactory(Converter.Factory factory) {
        builder.addConverterFactory(factory);
        return this;
    }

    public RetrofitBuilder baseUrl(String baseUrl) {
        builder.baseUrl(baseUrl);
        return this;
    }

    public <T> T create(Class<T> service) {
        // Each call builds a new Retrofit; Retrofit's build throws IllegalStateException when no
        // base URL has been set.
        return builder.build().create(service);
    }
}
