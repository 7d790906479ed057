/*
 * Starts the AllaLia SDK when InitializerRegistry runs its initializers, passing the application
 * context and fixed app credentials. A successful init triggers the bank list request through
 * WeituoLoginController. Failures and errors are only logged and shown as a toast, so nothing else
 * waits on the result. Because of requireNonNull, MiddlewareProxy must already hold the
 * application when init2 runs; otherwise a NullPointerException is thrown.
 */
package com.calrenor.hexin.plat.android;

import android.util.Log;

import cn.com.allalia.netlib.app.AllaLia;
import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.function.observer.InitCallback;

import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.account.WeituoLoginController;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import java.util.Objects;

/**
 * Initializer registered by InitializerRegistry that starts the AllaLia SDK with the application
 * context.
 */
public class AllaLiaInitializer implements InitializerRegistry.Initializer {
    private static final String TAG = "e";
    @Override
    public void init2() {
        AllaLia.getInstance().init(Objects.requireNonNull(MiddlewareProxy.getApplication()),
                "YOUR_ALLALIA_APP_ID", "YOUR_ALLALIA_APP_SECRET",
                false, 1, new InitCallback() {

                    @Override
                    public void initSucceeded() {
                        //初始化成功
                        Log.i(TAG, "allalia sdk initFailed :success");
                        WeituoLoginController.startBankListRequest();
                    }

                    @Override
                    public void initFailed(ServerException e) {
                        Log.i(TAG, "allalia sdk initFailed :" + e.getMessage());
                        ToastUtils.show("初始化深金融sdk失败");
                    }

                    @Override
                    public void initError(Throwable e) {
                        Log.i(TAG, "allalia sdk initError :" + e.getMessage());
                        ToastUtils.show("初始化深金融sdk错误");
                    }
                });
    }

}
