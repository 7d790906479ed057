/*
 * Runs one background worker that takes queued requests in first-in, first-out order. It turns
 * each request into a reflective call on an invoker object chosen by the request's method name.
 * Producers call addRequestQueue from any thread, but nothing is sent until startSendThread is
 * called, and the worker blocks while the queue is empty. When arguments cannot be built or the
 * call fails, the request's receiver gets an error text through AllaLiaCommunicationManager
 * instead.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import android.text.TextUtils;
import android.util.Log;

import com.calrenor.hexin.middleware.goldvhttp.factory.CallBackFactory;
import com.calrenor.hexin.middleware.goldvhttp.factory.InvokerFactory;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.calrenor.hexin.middleware.goldvhttp.util.IdMappingBean;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.StatefulThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AllaLiaSendClient {

    private static final String TAG = AllaLiaSendClient.class.getSimpleName();

    /**
     * No capacity is given, so the bound is Integer.MAX_VALUE and put practically never waits for
     * space.
     */
    private LinkedBlockingQueue<NetBeanInfo> reqeustQueue = new LinkedBlockingQueue<>();

    private SendThread sendThread;

    public AllaLiaSendClient() {
        this.sendThread = new SendThread("AllaLia Send Thread");
    }

    public void addRequestQueue(NetBeanInfo info) {
        try {
            reqeustQueue.put(info);
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (Logger.isEnabled()) {
                Logger.log(TAG, "添加消息失败： " + info.toString());
            }
        }
    }

    private NetBeanInfo getRequestQueue() {
        NetBeanInfo info = null;
        try {
            // take blocks until an item arrives; if the worker is interrupted while waiting, null
            // is returned and the run loop simply tries again.
            info = reqeustQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (Logger.isEnabled()) {
                Logger.log(TAG, "获取消息被中断！");
            }
        }
        return info;
    }

    public void startSendThread() {
        if (sendThread != null && !sendThread.isDone()) {
            sendThread.start();
        }
    }

    class SendThread extends StatefulThread {

        public SendThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            setRunning(true);
            try {
                // The loop keeps taking items until isDone reports true; between items the thread
                // sits blocked in take.
                while (!isDone()) {
                    if (reqeustQueue != null) {
                        NetBeanInfo info = getRequestQueue();
                        if (info != null) {
                            Log.i("allalia", "run:pageid:" + info.getRequestInfo().getRealPageId() + "frameid:" + info.getRequestInfo().getFrameId());
                            httpSend(info);
                        }
                    }
                }
            } finally {
                // Cleared in finally so the running state is reset even if httpSend throws an
                // unchecked exception.
                setRunning(false);
            }
        }
    }

    private void httpSend(NetBeanInfo netBeanInfo) {
        if (netBeanInfo == null || TextUtils.isEmpty(netBeanInfo.getRequestMethodName())) {
            return;
        }
        // The same method name selects the invoker object, the callback class and the method to
        // call on the invoker.
        Object invoker = InvokerFactory.createInvoker(netBeanInfo.getRequestMethodName());
        Class callBack = CallBackFactory.createCallBack(netBeanInfo.getRequestMethodName());
        if (invoker != null && callBack != null) {
            Class objectClass = invoker.getClass();
            try {
                Method[] methods = objectClass.getDeclaredMethods();
                Method findMethod = null;
                List<IdMappingBean> args = netBeanInfo.getRequestArgs();
                // The target must take one parameter more than the request's argument list: two
                // IdMappingBean arguments select a declared method with three parameters, and no
                // arguments select one with a single parameter.
                int size = (args == null ? 0 :
                        netBeanInfo.getRequestArgs().size()) + 1;
                // The first declared method whose name and parameter count both match is used;
                // getDeclaredMethods returns methods in no fixed order, so overloads with equal
                // counts are not told apart.
                for (Method method : methods) {
                    if (method.getName().equals(netBeanInfo.getRequestMethodName())) {
                        if (AllaLiaTradeUtil.isParamsSizeEqual(method, size)) {
                            findMethod = method;
                            break;
                        }
                    }
                }

                // If no method matches, the request is dropped with no reply to its receiver.
                if (findMethod != null) {
                    AllaLiaTradeUtil.setAccessiblePass(findMethod);
                    Object[] requestArgs = null;
                    try {
                        // Arguments are first built from the request and the callback class, then
                        // passed through convertAndCombineArgs with the found method; a failure in
                        // either step answers with the error text and stops.
                        requestArgs = AllaLiaTradeUtil.getRequestArgs(netBeanInfo, callBack);
                        requestArgs = AllaLiaTradeUtil.convertAndCombineArgs(findMethod,
                                requestArgs, netBeanInfo);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        replyArgsError(netBeanInfo);
                        return;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        replyArgsError(netBeanInfo);
                        return;
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        replyArgsError(netBeanInfo);
                        return;
                    }
                    // Exceptions thrown inside the invoked method arrive wrapped as
                    // InvocationTargetException and are answered below the same way as argument
                    // errors.
                    findMethod.invoke(invoker, requestArgs);
                    Log.i("allalia", "httpSend:pageid:" + netBeanInfo.getRequestInfo().getRealPageId() + "frameid:" + netBeanInfo.getRequestInfo().getFrameId());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                replyArgsError(netBeanInfo);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                replyArgsError(netBeanInfo);
            }
        }

    }

    /**
     * The request's arguments could not be converted or its method could not be invoked; its
     * receiver gets an error text instead.
     */
    private void replyArgsError(NetBeanInfo netBeanInfo) {
        AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse("请求参数错误", -1), netBeanInfo);
    }

}
