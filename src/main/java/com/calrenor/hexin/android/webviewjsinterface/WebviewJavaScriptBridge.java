/*
 * Singleton that routes messages from page JavaScript to JavaScriptInterface handlers and injects
 * the bridge script into pages. The host registers the WebView with addJavascriptInterface and
 * onWebviewShow, then calls onWebviewPageLoadFinish so the script from assets runs in the page.
 * Without a remembered WebView, both injection and dispatch do nothing. Page calls arrive at
 * onActionEvent as a JSON array, each element naming a handler, a callback id and data. Each
 * message's handler is found or created, cached by name, and given the WebView and callback
 * details through onEventAction. Cached handlers are released on each page load and on page
 * removal.
 */
package com.calrenor.hexin.android.webviewjsinterface;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calrenor.hexin.util.HexinUtils;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**js与native交互框架
 */
@Deprecated
public class WebviewJavaScriptBridge extends JavaScriptInterfaceFactory{

	private static WebviewJavaScriptBridge mWebviewJavaScriptBridge = null;

	private SoftReference<WebView> mWebviewRef = null;
	/**
	 * Handler instances resolved so far, keyed by handler name and emptied by clearInterfaces.
	 */
	private Hashtable<String, JavaScriptInterface> mJSInterfaceMappingCache = null;
    /**
     * Externally supplied handlers, keyed by handler name and consulted when reflection yields
     * nothing.
     */
    private Hashtable<String, JavaScriptInterface> mPluginInterfaceMappingCache = null;

	public final static String NATIVE_ACTION_NAME = "jsBridge";

	public final static String JSFILE_NAME = "WebViewJavascriptBridge.js";

	/**
	 * Bridge script text, read from assets once and reused for every later page.
	 */
	private String mJsString = null;

    /**
     * Synchronized so that the lazily created singleton is built only once, even with concurrent
     * callers.
     */
    public static synchronized WebviewJavaScriptBridge getInstance(){
        if(mWebviewJavaScriptBridge == null){
            mWebviewJavaScriptBridge = new WebviewJavaScriptBridge();
        }

        return mWebviewJavaScriptBridge;
    }

    private WebviewJavaScriptBridge(){
        mJSInterfaceMappingCache = new Hashtable<String, JavaScriptInterface>();
        mPluginInterfaceMappingCache = new Hashtable<String, JavaScriptInterface>();
    }

    /**
     * Calls onInterfaceRemoved on each cached handler before emptying the cache, so handlers built
     * for the previous page drop their WebView and pending tasks.
     */
    private void clearInterfaces(){
		if(mJSInterfaceMappingCache == null || mJSInterfaceMappingCache.isEmpty()){
			return;
		}

		for(String key : mJSInterfaceMappingCache.keySet()) {
			JavaScriptInterface jsInterface = mJSInterfaceMappingCache.get(key);
			if (jsInterface != null) {
				jsInterface.onInterfaceRemoved();
			}
		}

		mJSInterfaceMappingCache.clear();
	}

	class BridgeMessage{
		public String handlerName;
		public String callbackId;
		public String data;
	}

	/**
	 * Returns null for null input; for malformed JSON it returns the messages parsed before the
	 * error, possibly none.
	 */
	private ArrayList<BridgeMessage> parseMessageQueue(String data){
		if(data == null){
			return null;
		}

		ArrayList<BridgeMessage> bridgeMessages = new ArrayList<BridgeMessage>();
		try {
			JSONArray jsonArray = new JSONArray(data);
			for(int i = 0; i < jsonArray.length(); i ++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				if (jsonObject == null) {
					continue;
				}

				BridgeMessage bridgeMessage = new BridgeMessage();
				// optString yields an empty string for a missing key, and the JSON text for a
				// nested object or array.
				bridgeMessage.handlerName = jsonObject.optString("handlerName");
				bridgeMessage.callbackId = jsonObject.optString("callbackId");
				bridgeMessage.data = jsonObject.optString("data");

				if (bridgeMessage.handlerName != null){
					bridgeMessages.add(bridgeMessage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return bridgeMessages;
	}

	/**
	 * Looks first in the instance cache, then instantiates, through its no-argument constructor,
	 * the class named for this handler in the inherited mJavaScriptInterfaces, then checks the
	 * plugin cache. Whatever it finds is cached under the handler name, so later messages reuse
	 * the same handler and its stored callback state.
	 */
	private JavaScriptInterface getJavaScriptInterface(BridgeMessage bridgeMessage){
		if (bridgeMessage == null){
			return null;
		}

		JavaScriptInterface jsInterface = null;
		jsInterface = mJSInterfaceMappingCache.get(bridgeMessage.handlerName);
		if (jsInterface != null){
			return jsInterface;
		}

		try {
			Class<?> cls = Class.forName(mJavaScriptInterfaces.get(bridgeMessage.handlerName));
			if (cls != null) {
				jsInterface = (JavaScriptInterface) cls.newInstance();
			}
		} catch (ClassNotFoundException e) {
			//如果插件缓存中有此执行体，加到缓存中
			jsInterface = mPluginInterfaceMappingCache.get(bridgeMessage.handlerName);

			e.printStackTrace();
			if (jsInterface == null) {
				return null;
			}

			mJSInterfaceMappingCache.put(bridgeMessage.handlerName, jsInterface);
			return jsInterface;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e){
		}

		// Reached when reflection failed for a reason other than a missing class, or produced
		// nothing.
		if (jsInterface == null) {
			//如果插件缓存中有此执行体，加到缓存中
			jsInterface = mPluginInterfaceMappingCache.get(bridgeMessage.handlerName);
			if (jsInterface == null) {
				return null;
			}
		}

		mJSInterfaceMappingCache.put(bridgeMessage.handlerName, jsInterface);
		return jsInterface;
	}


	public void addJavascriptInterface(WebView webView){
		if(webView == null){
			return;
		}

		// On API 17 and above, page JavaScript can reach only methods marked @JavascriptInterface;
		// window.android.onActionEvent forwards to the singleton rather than to this instance.
		webView.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void onActionEvent(String data){
				WebviewJavaScriptBridge.getInstance().onActionEvent(data);
			}
		}, "android");
	}

	/**
	 * Must be called before page load finishes and before messages arrive, because injection and
	 * dispatch both need this reference.
	 */
	public void onWebviewShow(WebView webView){
		if (mWebviewRef != null){
            mWebviewRef.clear();
			mWebviewRef = null;
		}
        mWebviewRef = new SoftReference<WebView>(webView);
	}

	/**
	 * 页面加载完成后注入WebViewJavascriptBridge.js
	 */
	public void onWebviewPageLoadFinish(){
		if(mWebviewRef == null || mWebviewRef.get() == null){
			return;
		}

		Context context = mWebviewRef.get().getContext();

		if(mJsString == null){
			mJsString = HexinUtils.readStringFromAssets(context.getAssets(), JSFILE_NAME);
		}

		if(mJsString != null && !"".equals(mJsString)){
			// Handlers cached for the previous page are released before the fresh script is
			// injected.
			clearInterfaces();
			if(Build.VERSION.SDK_INT < 19){
				mWebviewRef.get().loadUrl("javascript: "+mJsString);
			}else{
				mWebviewRef.get().evaluateJavascript(mJsString, null);
			}
		}
	}

	public void onWebviewPageRemove(WebView webView){
		// Handlers are cleared for any WebView, but the stored reference is dropped only when it
		// is the one being removed.
		clearInterfaces();
		if (mWebviewRef == null || webView != mWebviewRef.get()){
			return;
		}

		if (mWebviewRef != null){
            mWebviewRef.clear();
			mWebviewRef = null;
		}
	}

    /**
     * Copies every entry, replacing handlers of the same name; the map must be non-null, and so
     * must each handler, because Hashtable rejects null values.
     */
    public void addPluginInterfacesCache(Map<String, JavaScriptInterface> map){
	    for (String key : map.keySet()){
            JavaScriptInterface jsInterface = map.get(key);
	        mPluginInterfaceMappingCache.put(key, jsInterface);
        }
    }

    /**
     * Handlers already resolved into mJSInterfaceMappingCache stay there until clearInterfaces
     * runs.
     */
    public void clearPluginInterfacesCache(){
        mPluginInterfaceMappingCache.clear();
    }

	@JavascriptInterface
    public void onActionEvent(String data) {
		if(data == null){
			return;
		}

		ArrayList<BridgeMessage> bridgeMessages = parseMessageQueue(data);
		if(bridgeMessages == null || bridgeMessages.size() == 0){
			return;
		}

		// Copied to a local so that a concurrent onWebviewPageRemove nulling the field cannot
		// break the check-then-use below.
		SoftReference<WebView> webviewRef = mWebviewRef;
		WebView webView = webviewRef == null ? null : webviewRef.get();
		if (webView == null){
			return;
		}

		for (int i = 0; i < bridgeMessages.size(); i ++){
			BridgeMessage bridgeMessage = bridgeMessages.get(i);
            JavaScriptInterface javaScriptInterface = getJavaScriptInterface(bridgeMessage);
            if(javaScriptInterface != null) {
                // An empty string counts as no callback id, and that is what parseMessageQueue
                // yields when the key is missing.
                if (bridgeMessage.callbackId != null && !"".equals(bridgeMessage.callbackId)) {
                    //带回调id
                    javaScriptInterface.onEventAction(webView, bridgeMessage.callbackId, bridgeMessage.data);
                }else{
                    //无回调id时带上handlerName
                    javaScriptInterface.onEventAction(webView, bridgeMessage.callbackId, bridgeMessage.handlerName, bridgeMessage.data);
                }
            }
        }
    }
}
