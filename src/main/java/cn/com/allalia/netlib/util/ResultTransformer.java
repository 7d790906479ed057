/*
 * Turns a stream of response envelopes into a stream of their data and raises errors for failed or
 * session-expired responses. For each envelope the transformer checks success first, then the
 * session codes, and treats anything else as a server error. When TYPE_COLLECTION is not -1,
 * reportCollection sends the message on success and the whole envelope as JSON on a server error.
 * A session error is never reported.
 */
package cn.com.allalia.netlib.util;

import cn.com.allalia.netlib.bean.BaseRspBean;
import cn.com.allalia.netlib.bean.ResultBean;
import cn.com.allalia.netlib.exception.NullDataException;
import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.exception.SessionException;
import cn.com.allalia.netlib.function.ClientRequestManager;
import cn.com.allalia.netlib.function.observer.HttpObserver;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public class ResultTransformer {

    /**
     * TYPE_COLLECTION of -1 turns reporting off; any other value is passed through as the report
     * type.
     */
    public static <T> ObservableTransformer<ResultBean<T>, T> handleResult(final int TYPE_COLLECTION) {
        return new ObservableTransformer<ResultBean<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ResultBean<T>> upstream) {
                return flatMapResults(upstream);
            }

            /**
             * 解析Observable<ResultBean<T>>到Observable<T>
             */
            public Observable<T> flatMapResults(Observable<ResultBean<T>> observable) {
                return observable.flatMap(new Function<ResultBean<T>, Observable<T>>() {
                    @Override
                    public Observable<T> apply(final ResultBean<T> baseHttpEntity) throws Exception {
                        String code;
                        final T result;
                        String info;
                        code = baseHttpEntity.rsp_code;
                        result = baseHttpEntity.data;
                        info = baseHttpEntity.rsp_msg;

                        // 请求成功
                        if (baseHttpEntity.isSucceeded()) {
                            if (TYPE_COLLECTION != -1) {
                                reportCollection(TYPE_COLLECTION, info);
                            }
                        } else if (baseHttpEntity.isSessionException()) {
                            // Thrown inside flatMap, so it reaches subscribers through onError and
                            // nothing is emitted.
                            throw new SessionException(code, info);
                        } else {
                            // Defaults: a null code becomes "-1", and a null, empty or literal
                            // "null" message becomes the generic unknown-error text.
                            if (code == null) {
                                code = "-1";
                            }
                            if (info == null || info.equals("") || info.equals("null")) {
                                info = "未知错误";
                            }

                            // 服务器返回的异常
                            if (TYPE_COLLECTION != -1) {
                                Gson gson = new Gson();
                                // The whole envelope, data included, is serialized to JSON for the
                                // report.
                                reportCollection(TYPE_COLLECTION, gson.toJson(baseHttpEntity));
                            }

                            // The response data travels with the error, along with the code and
                            // message.
                            throw new ServerException(code, info, result);
                        }

                        // 请求成功时发射data，data为null时发射空的BaseRspBean
                        return Observable.create(new ObservableOnSubscribe<T>() {
                            @Override
                            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                                // Only successful responses reach here. Each subscription emits
                                // one item and then completes.
                                if (result != null) {
                                    emitter.onNext(result);
                                    emitter.onComplete();
                                } else {
                                    try {
                                        // With null data, an empty BaseRspBean is emitted in place
                                        // of T, so subscribers expecting another type still
                                        // receive an object of this class.
                                        emitter.onNext((T) new BaseRspBean());
                                        emitter.onComplete();
                                    } catch (Exception e) {
                                        throw new NullDataException("-2", "请求成功，返回data为null");
                                    }
                                }
                            }
                        });
                    }
                });
            }

        };
    }

    /**
     * Sends the report through ClientRequestManager; the observer's success callback does nothing
     * with the reply.
     */
    private static void reportCollection(final int TYPE, String value) {
        ClientRequestManager.getInstance().reqUpCollection(TYPE, value, new HttpObserver<BaseRspBean>() {

            @Override
            public void loadSucceeded(BaseRspBean object) {

            }
        });
    }
}
