/*
 * Forwards page-finished and progress events from a web view to a JavaScript bridge. Device checks
 * decide whether each call is posted to the view's message queue, run at once or delayed. Both
 * methods do nothing when the view or the bridge is null.
 */
package com.calrenor.hexin.android.component;

import android.os.Build;
import android.webkit.WebView;

import com.calrenor.hexin.android.webviewjsinterface.WebViewJavaScriptBridgePlus;
import com.calrenor.hexin.util.DeviceUtil;

/**
 * Dispatches web view bridge callbacks on the expected execution context.
 */
public class WebViewBridgeDispatcher {
    
    public static void notifyPageFinished(final WebView view,final WebViewJavaScriptBridgePlus bridge) {
        if (view == null || bridge == null) {
            return;
        }
        // When the device check asks for posting, the callback runs later on the view's queue
        // rather than inside the current call.
        if(DeviceUtil.shouldPostCallback()){
            view.post(new Runnable() {
                @Override
                public void run() {
                    bridge.onWebViewPageFinished();
                }
            });
        }else{
            // Android 7.x 上直接回调，其余情况延迟回调
            if(DeviceUtil.shouldCallDirectly() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                bridge.onWebViewPageFinished();
            }else{
                // In every other case the callback is posted to the view's queue and runs 100 ms
                // later.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bridge.onWebViewPageFinished();
                    }
                },100L);
            }
        }
    }

    public static void notifyPageProgress(final WebView view, final int progress, final WebViewJavaScriptBridgePlus bridge) {
        if (view == null || bridge == null) {
            return;
        }
        // Progress is forwarded only when posting applies; on other devices progress updates are
        // dropped.
        if(DeviceUtil.shouldPostCallback()){
            view.post(new Runnable() {
                @Override
                public void run() {
                    bridge.onWebViewPageProgressChanged(view, progress);
                }
            });
        }

    }
}
