/*
 * Routes a response to the page component registered under the response's instance id; a null
 * response, or an id with no registered component, is dropped without any reply.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import android.util.Log;

import com.calrenor.hexin.middleware.TcpInstanceRegistry;

import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * 按实例 id 将返回数据分发给对应的接收者
 */
public class AllaLiaPackageDeliverer {

    public void dispatch(ResponseData struth) {
        if (struth != null) {
            Log.i("allalia", "dispatch:struct.getInstanceId() ");
            PageComponent instance = TcpInstanceRegistry.getInstance(struth.getInstanceId());
            if (instance != null) {
                instance.receive(struth);
            }
        }
    }

}
