/*
 * Call-adapter factory: it wraps RxJava2CallAdapterFactory so each call subscribes on the io
 * scheduler, and for an Observable return type it also delivers results on the Android main
 * thread.
 */
package cn.com.allalia.netlib.http.adapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Calls run on the io scheduler and are observed on the main thread.
 */
public final class RxCallAdapterFactory extends CallAdapter.Factory {
    /**
     * With createWithScheduler, the network call runs on the io scheduler.
     */
    private final CallAdapter.Factory delegate = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());

    public static CallAdapter.Factory create() {
        return new RxCallAdapterFactory();
    }

    @SuppressWarnings("unchecked")
    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        final CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) delegate.get(returnType, annotations, retrofit);
        // A null from the delegate lets Retrofit try the next factory. Return types other than
        // Observable keep the delegate's adapter unchanged, so their results are not moved to the
        // main thread.
        if (adapter == null || getRawType(returnType) != Observable.class) {
            return adapter;
        }
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                // Delegating responseType makes Retrofit pick the body converter for the inner
                // type, such as ResultBean<X>.
                return adapter.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                // Only delivery moves to the main thread; the request still runs on io.
                return ((Observable<?>) adapter.adapt(call)).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
