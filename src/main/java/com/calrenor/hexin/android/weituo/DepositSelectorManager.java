/*
 * Holds the transfer amount option lists as one process-wide instance. load() fills the held
 * response from a JSON file in the activity cache directory, or from a bundled asset at the same
 * relative path when the cache yields nothing parsable, and then builds the Retrofit service.
 * fetchFromServer() uses that service, so it must run after load(). The server answer replaces the
 * held response only when its result time is newer; it is then written back to the cache file and
 * pushed to registered listeners on the main thread. getMoneyList and getDealMoneyList read
 * whichever response is currently held.
 */
package com.calrenor.hexin.android.weituo;

import android.text.TextUtils;

import com.calrenor.hexin.android.network.MoneyApiService;
import com.calrenor.hexin.android.network.RetrofitBuilder;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.weituo.jsonbean.CommonHTTPResponse;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorBean;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorResponse;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import cn.com.allalia.netlib.gson.GsonConverterFactory2;

/**
 * 转账金额选项数据管理器
 */
public class DepositSelectorManager {

    /**
     * The response currently served to callers, set from the cache, the assets or the server. It
     * stays null until one of them parses, and the list getters return null while it is null.
     */
    private CommonHTTPResponse<DepositSelectorResponse> latestResponse;
    /**
     * Set only by createService() at the end of load(). Until then it is null, and a
     * fetchFromServer() call would throw inside flatMap; onError would swallow that, so nothing
     * would be fetched.
     */
    private MoneyApiService service;
    /**
     * Guarded by lock: addListener, removeListener and notifyListeners all synchronize on it.
     */
    private List<DepositSelectorListener> listeners = new ArrayList<>();
    /**
     * A zero-length array used only as the monitor for the listeners list.
     */
    private final byte[] lock = new byte[0];

    /**
     * Private so that the only instance is the one created by SingletonHolder.
     */
    private DepositSelectorManager() {

    }

    /**
     * The cache takes priority over the assets. Assets are read only when the cache file is
     * missing, empty or fails to parse. The service is built in every case.
     */
    public void load() {
        if (!loadFromCache()) {
            loadFromAssets();
        }

        createService();
    }

    /**
     * The RxJava2 adapter lets getMoneyAudit return an Observable, and the base URL comes from a
     * string resource.
     */
    private void createService() {
        RetrofitBuilder builder = new RetrofitBuilder();
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory2.create())
                .baseUrl(ResourceHelper.getString(R.string.lj_transfer_default_money_list_url));
        service = builder.create(MoneyApiService.class);
    }

    /**
     * Synchronizes on this instance, not on lock, so it does not contend with listener
     * registration.
     */
    private synchronized void setLatestResponse(CommonHTTPResponse<DepositSelectorResponse> latestResponse) {
        this.latestResponse = latestResponse;
    }

    /**
     * 从本地缓存加载配置文件
     */
    private boolean loadFromCache() {
        // Only the cache directory itself is ensured here; the "trade" subfolder in the path below
        // is not created.
        if (!MiddlewareProxy.getCurrentActivity().getCacheDir().exists()) {
            MiddlewareProxy.getCurrentActivity().getCacheDir().mkdirs();
        }
        String cachePath = MiddlewareProxy.getCurrentActivity().getCacheDir().getAbsoluteFile() + File.separator + "trade" + File.separator
                + "transfer_monney_default.txt";
        // If the read yields an empty or null string, the method returns false and load() falls
        // back to the assets.
        String json = HexinUtils.readStringCache(new File(cachePath));
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<CommonHTTPResponse<DepositSelectorResponse>>(){}.getType();
            try {
                // Reports success as soon as Gson parses without throwing JsonSyntaxException.
                setLatestResponse(gson.fromJson(json, type));
                return true;
            } catch (JsonSyntaxException e) {
                // A malformed cache file is treated like a missing one: false is returned, so the
                // assets are tried.
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 从assets文件夹读取默认的金额配置文件
     */
    private void loadFromAssets() {
        // Uses the same relative path as the cache file. An empty read or a parse failure leaves
        // latestResponse unchanged, so it is still null on a first load.
        String json = HexinUtils.readStringFromAssets(MiddlewareProxy.getCurrentActivity().getAssets(),
                "trade" + File.separator + "transfer_monney_default.txt");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<CommonHTTPResponse<DepositSelectorResponse>>(){}.getType();
            try {
                setLatestResponse(gson.fromJson(json, type));
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从服务器获取金额配置，时间比当前数据新时更新并缓存
     */
    public void fetchFromServer() {
        // The request is built inside flatMap so it runs on the io scheduler. Results are observed
        // on the main thread, so handleResponse, the cache write and the listener callbacks all
        // run there.
        Observable.just("money_audit")
                .flatMap(new Function<String, Observable<ResponseBody>>() {

                    @Override
                    public Observable<ResponseBody> apply(String s) throws Exception {

                        return requestAudit(s);
                    }

                    public Observable<ResponseBody> requestAudit(String isAudit) {
                        return service.getMoneyAudit(isAudit);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    // Kept so that both handleResponse and onError can dispose the subscription.
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        handleResponse(responseBody);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parse errors are dropped silently; the held data and the
                        // listeners stay untouched.
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Disposes the subscription on the first body it receives, then reads that
                    // body with string() on the main thread.
                    public void handleResponse(ResponseBody responseBody) {
                        if (disposable != null) {
                            disposable.dispose();
                        }
                        // Stays null if string() throws IOException; the emptiness check below
                        // then skips all updates.
                        String responseJsonString = null;
                        try {
                            responseJsonString = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(responseJsonString)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<CommonHTTPResponse<DepositSelectorResponse>>() {
                            }.getType();
                            try {
                                CommonHTTPResponse<DepositSelectorResponse> response =
                                        gson.fromJson(responseJsonString, type);
                                // A server result without a time is dropped here.
                                if (response.result == null || response.result.time == null) {
                                    return;
                                }

                                // Replaces the data when no held response has a time, or when
                                // strictly newer by time's compareTo; an equal time keeps the
                                // current data.
                                if (latestResponse == null || latestResponse.result == null || latestResponse.result.time == null ||
                                        response.result.time.compareTo(latestResponse.result.time) > 0) {
                                    // The raw server string is cached rather than a re-serialized
                                    // object, so loadFromCache later parses exactly what the
                                    // server sent. The new response is set before listeners run,
                                    // so getMoneyList called from a callback already sees it.
                                    setLatestResponse(response);
                                    saveToCache(responseJsonString);
                                    notifyListeners(response);
                                }

                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    /**
     * 通知监听者数据已更新
     */
    private void notifyListeners(CommonHTTPResponse<DepositSelectorResponse> response) {
        // A response without a result part produces no callback.
        if (response == null || response.result == null) {
            return;
        }
        // Callbacks run while lock is held and iterate over the live list. A listener that adds or
        // removes listeners inside onReceiveData would make the for-each throw
        // ConcurrentModificationException.
        synchronized (lock) {
            for (DepositSelectorListener listener : listeners) {
                listener.onReceiveData(response.result);
            }
        }
    }

    /**
     * 金额配置缓存到本地
     */
    private void saveToCache(String json) {
        // An empty string never overwrites the cache file.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Writes to the same path that loadFromCache reads.
        HexinUtils.writeStringCache(new File(MiddlewareProxy.getCurrentActivity().getCacheDir().getAbsolutePath()
                + File.separator + "trade" + File.separator + "transfer_monney_default.txt"), json);
    }

    /**
     * A null listener is ignored. Duplicates are kept, so a listener added twice is notified
     * twice.
     */
    public void addListener(DepositSelectorListener listener) {
        synchronized (lock) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * List.remove drops only the first matching occurrence, so one call undoes one add.
     */
    public void removeListener(DepositSelectorListener listener) {
        synchronized (lock) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the response's array. The result is null
     * when nothing is loaded or the money field is absent.
     */
    public List<DepositSelectorBean> getMoneyList() {
        if (latestResponse != null && latestResponse.result != null &&
                latestResponse.result.money != null) {
            return Arrays.asList(latestResponse.result.money);
        }
        return null;
    }

    /**
     * Works the same way as getMoneyList, but over the dealMoney array.
     */
    public List<DepositSelectorBean> getDealMoneyList() {
        if (latestResponse != null && latestResponse.result != null &&
                latestResponse.result.dealMoney != null) {
            return Arrays.asList(latestResponse.result.dealMoney);
        }
        return null;
    }

    /**
     * Receives only the result part of the response, always on the main thread.
     */
    public interface DepositSelectorListener {
        void onReceiveData(DepositSelectorResponse response);
    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance() call.
     */
    private static class SingletonHolder {

        private static DepositSelectorManager instance = new DepositSelectorManager();
    }

    public static DepositSelectorManager getInstance() {
        return SingletonHolder.instance;
    }

}
