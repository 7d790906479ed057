/*
 * Routes intercepted trade requests through AllaLiaSendClient and hands the responses back to the
 * app. request and hook decide with isNeedHook whether a request is intercepted, map its page id
 * to a NetBeanInfo through TradeIdMapping, start the loading indicator and queue the NetBeanInfo
 * on the send client. Responses come back through handleRCVClient, which builds a ResponseData on
 * a new thread with a DataProcessor chosen by response type and stamps it with the request's ids.
 * A second new thread then dispatches it, sending code-4000 messages to ReLoginManager and all
 * others to AllaLiaPackageDeliverer. Both the success and error paths end the loading request.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.MainThread;

import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.ReLoginManager;
import com.calrenor.hexin.middleware.config.RequestTextWriter;
import com.calrenor.hexin.middleware.LoadingDialogManager;
import com.calrenor.hexin.middleware.goldvhttp.factory.DataProcessorFactory;
import com.calrenor.hexin.middleware.goldvhttp.processor.DataProcessor;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaConstants;
import com.calrenor.hexin.middleware.goldvhttp.util.TradeIdMapping;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Vector;

import unnamed.ResponseData;
import unnamed.MessageResponse;

/**
 * Process-wide singleton that sends hooked requests through AllaLiaSendClient and routes the
 * responses to AllaLiaPackageDeliverer, or to ReLoginManager.
 */
public class AllaLiaCommunicationManager {

    /**
     * Created in the constructor, and its send thread is started there, before request can queue
     * anything on it.
     */
    private AllaLiaSendClient sendRCVClient;
    private AllaLiaPackageDeliverer packageDeliverer ;

    /**
     * With the holder idiom, the instance is built on the first call, and the JVM's class
     * initialisation makes that creation happen once across threads.
     */
    public static AllaLiaCommunicationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AllaLiaCommunicationManager INSTANCE = new AllaLiaCommunicationManager();
    }

    private AllaLiaCommunicationManager() {
        sendRCVClient = new AllaLiaSendClient();
        sendRCVClient.startSendThread();
        packageDeliverer = new AllaLiaPackageDeliverer();
    }

    /**
     * endRequest runs before routing, so the loading indicator started in request ends whether the
     * response goes to re-login or to the deliverer.
     */
    private void dispatch(ResponseData responseObj) {
        if (packageDeliverer != null) {
            LoadingDialogManager.getInstance().endRequest();
            // For example, a MessageResponse with code 4000 goes only to ReLoginManager, and the
            // deliverer never receives it.
            if (responseObj instanceof MessageResponse && ((MessageResponse) responseObj).getCode() == 4000) {
                //code为4000时交给重新登录处理
                ReLoginManager.getInstance().reLoginFromServer(responseObj);
            } else {
                packageDeliverer.dispatch(responseObj);
            }
        }
    }

    @SuppressLint("CheckResult")
    @MainThread
    void handleRCVClient(final Object baseRspBean, final NetBeanInfo netBeanInfo) {
          // The pair is wrapped on a new thread, converted there by map, and delivered on another
          // new thread. Despite the MainThread annotation, dispatch never runs on the caller's
          // thread. In RxJava 2, map rejects a null result, so a null from transferStuffBaseStruct
          // reaches the error consumer.
          Observable.create(new ObservableOnSubscribe<ResponseBean>() {
              @Override
              public void subscribe(ObservableEmitter<ResponseBean> emitter) {
                  ResponseBean responseBean  = new ResponseBean(baseRspBean, netBeanInfo);
                  emitter.onNext(responseBean);
                  emitter.onComplete();
                  Log.i("allalia", "handleRCVClient:create ");
              }
          }).subscribeOn(Schedulers.newThread())
                  .map(new Function<ResponseBean, ResponseData>() {
                      @Override
                      public ResponseData apply(ResponseBean responseBean) {
                          Log.i("allalia", "handleRCVClient:apply ");
                          return transferStuffBaseStruct(responseBean);
                      }
                  })
                  .observeOn(Schedulers.newThread())
                  .subscribe(new Consumer<ResponseData>() {
                      @Override
                      public void accept(ResponseData result) {
                          Log.i("allalia", "handleRCVClient:accept ");
                          dispatch(result);
                      }
                  }, new Consumer<Throwable>() {
                      @Override
                      public void accept(Throwable throwable) {
                          // The error path only ends the loading indicator, and nothing is
                          // delivered for that request.
                          Log.i("allalia", "handleRCVClient:error ");
                          LoadingDialogManager.getInstance().endRequest();
                      }
                  });
    }
    

    /**
     * 组装应答数据
     */
    private ResponseData transferStuffBaseStruct(final ResponseBean responseBean) {
        // Stays null when the bean or its NetBeanInfo is missing, or when the factory has no
        // processor for the type.
        ResponseData responseObj = null;
        if (responseBean != null
                && responseBean.baseRspBean != null
                && responseBean.netBeanInfo != null) {
            Object baseRspBean = responseBean.baseRspBean;
            NetBeanInfo netBeanInfo = responseBean.netBeanInfo;

            // 根据不同的返回类型取不同的分发方式
            int type = CommonTextResponse.class.isInstance(baseRspBean) ?
                    0 : netBeanInfo.getResponseType();
            // A CommonTextResponse body always uses type 0, whatever response type netBeanInfo
            // declares. For example, a declared type of 2 with such a body still gets the
            // processor for 0.
            DataProcessor dataProcessor = DataProcessorFactory.createProcessor(type);
            if (dataProcessor != null) {
                Log.i("allalia", "handleRCVClient:transferStuffBaseStruct:initstart");
                responseObj = dataProcessor.processor(baseRspBean, netBeanInfo);
                // Runs after the processor, so the instance, page and frame ids always come from
                // the originating request rather than from the processor.
                initCommonData(responseObj, netBeanInfo.getRequestInfo());
                Log.i("allalia", "handleRCVClient:transferStuffBaseStruct:initfinish");
            } else {
                Log.i("allalia", "handleRCVClient:null ");
            }
        } else if (responseBean != null && responseBean.netBeanInfo != null) {
            // With a request but no body, the result is a text response with code -1 that carries
            // the instance and frame ids. No page id is set here.
            responseObj = TextDataProcessor.stuffTextData("提示", "返回参数错误", -1);
            responseObj.setInstanceId(responseBean.netBeanInfo.getRequestInfo().getInstanceId());
            responseObj.setFrameId(responseBean.netBeanInfo.getRequestInfo().getFrameId());
        }
        return responseObj;
    }

    private void initCommonData(ResponseData responseObj, AllaLiaRequestInfo requestInfo) {
        if (responseObj != null && requestInfo != null) {
            Log.i("allalia", "handleRCVClient:initCommonData:start");
            responseObj.setInstanceId(requestInfo.getInstanceId());
            responseObj.setPageId(requestInfo.getRealPageId());
            responseObj.setFrameId(requestInfo.getFrameId());
            Log.i("allalia", "handleRCVClient:initCommonData:finish");
        }
    }
    
    /**
     * Returns true when the request was intercepted, and false when the caller should handle it
     * some other way.
     */
    public boolean hookRequest(AllaLiaRequestInfo requestInfo) {
        return request(requestInfo);
    }
    public boolean hook(int type, int pageid,int reqFrameId,int instanceId, String retParam , boolean isNeedLoading, boolean isReqCache) {
        StringBuffer requestBuffer = new StringBuffer();
        RequestTextWriter.appendFrameHeader(requestBuffer, type);
        RequestTextWriter.appendPageList(requestBuffer, new int[]{reqFrameId}, false, type);
        // With a page id of -1, retParam is appended raw instead of as a request page, and 0xff00
        // becomes the page id recorded in the request info.
        if (pageid == -1) {
            requestBuffer.append(retParam);
            pageid = 0xff00;
        } else {
            RequestTextWriter.appendRequestPage(requestBuffer, pageid, reqFrameId, retParam);
        }
        Vector<Integer> pageIdList = new Vector<>();
        pageIdList.add(pageid);
        AllaLiaRequestInfo requestInfo = new AllaLiaRequestInfo(pageIdList,type, instanceId, requestBuffer.toString(), isNeedLoading, isReqCache);
        return hookRequest(requestInfo);
    }

    /**
     * A page id of -1 can pass isNeedHook only through the stop-real filter. Such requests return
     * true without being sent or starting the loading indicator.
     */
    private boolean request(AllaLiaRequestInfo requestInfo) {
        if (isNeedHook(requestInfo)) {
            if ((requestInfo.getRealPageId()) != -1) {
                NetBeanInfo netBeanInfo = TradeIdMapping.getRequestMethodName(requestInfo.getRealPageId(), requestInfo);
                //请求进行中
                LoadingDialogManager.getInstance().beginRequest();
                Log.i("allalia","request:pageid:"+requestInfo.getRealPageId()+
                        "frameid:" +requestInfo.getFrameId() );
                // beginRequest above is paired with endRequest in dispatch or in the Rx error
                // handler.
                sendRCVClient.addRequestQueue(netBeanInfo);
            } else {
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * All three must hold: request type 393216, page id -1, and a frame id listed in REAL_FRAMEID.
     */
    private boolean isFilterStopRealRequest(AllaLiaRequestInfo requestInfo) {
        return requestInfo.getReqType() == 393216 &&
                requestInfo.getRealPageId() == -1 &&
                AllaLiaConstants.REAL_FRAMEID.contains(requestInfo.getFrameId());
    }

    /**
     * The checks run in order: null gives false, the stop-real filter gives true, and page 22300
     * from a non-YYB request while logged in gives false. Anything else is hooked only if its page
     * id is mapped and the user is logged in or the request is YYB.
     */
    private boolean isNeedHook(AllaLiaRequestInfo requestInfo) {
        if(requestInfo == null) {
            return false;
        }
        if(isFilterStopRealRequest(requestInfo)){
            return true;
        }
        if(requestInfo.getRealPageId() == 22300 && isAllaLiaLoginState() && !requestInfo.isGoldVYYB()){
            // GoldV登录状态下，非YYB的22300页面请求不拦截
            return false;
        }
        return requestInfo.getRealPageId() != -1 && TradeIdMapping.hasPageId(requestInfo.getRealPageId())
                && (isAllaLiaLoginState() || requestInfo.isGoldVYYB());
    }

    /**
     * AllaLia login means the latest account has a login time above 0 and branch id "8888".
     */
    private static boolean isAllaLiaLoginState(){
        // The latest account is read on every call, so the state follows logins and logouts at
        // once.
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        return account != null && account.getLoginTime() > 0 && "8888".equals(account.getBranchId());
    }

    /**
     * Carries the response body together with its request info through the Rx chain.
     */
    private static class ResponseBean {
        final Object baseRspBean;
        final NetBeanInfo netBeanInfo;

        ResponseBean(final Object baseRspBean, final NetBeanInfo netBeanInfo) {
            this.baseRspBean = baseRspBean;
            this.netBeanInfo = netBeanInfo;
        }
    }
}
