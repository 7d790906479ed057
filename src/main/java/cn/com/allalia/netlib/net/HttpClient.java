/*
 * Builds one shared Retrofit instance the first time create is called, through the holder class.
 * create returns a service proxy from that instance. All proxies share one OkHttpClient with
 * 60-second timeouts, which logs request and response bodies only in debug mode. The base URL, the
 * Gson converter and the Rx call adapter are fixed when the instance is built.
 */
package cn.com.allalia.netlib.net;

import cn.com.allalia.netlib.app.AllaLia;
import cn.com.allalia.netlib.http.adapter.RxCallAdapterFactory;
import cn.com.allalia.netlib.gson.GsonConverterFactory2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * 静态内部类方式实现单例
 */
public class HttpClient {

    private Retrofit retrofit;

    /**
     * The JVM initializes this class once, on first use, so the instance is created lazily and
     * thread-safely without locking.
     */
    private static class SingletonHolder {
        private static final HttpClient instance = new HttpClient();
    }

    public static <T> T create(Class<T> service) {
        return SingletonHolder.instance.retrofit.create(service);
    }

    private HttpClient() {
        retrofit = buildRetrofit(buildClient());
    }

    private OkHttpClient buildClient() {
        // 设置Log拦截器，Level改为NONE=>屏蔽
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                .setLevel(AllaLia.getInstance().getDebugMode() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    private Retrofit buildRetrofit(OkHttpClient client) {
        return new Retrofit
                .Builder()
                .baseUrl(ServerConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory2.create())
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .client(client)
                .build();
    }
}
