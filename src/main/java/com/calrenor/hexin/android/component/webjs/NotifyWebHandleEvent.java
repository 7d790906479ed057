/*
 * Bridges a WebView page and native code using JSON messages of the form {"method": ..., "params":
 * {...}}. Incoming messages arrive through onEventAction and are parsed into a
 * ResultCallback.CallbackResult. Each one is either routed to a dedicated handler or handed to the
 * nearest ResultCallback among the WebView and its ancestors. A "getFeedbackInfo" request is also
 * answered with the stored feedback data. Outgoing messages are built by the static notify and
 * response methods and sent through the instance in the static mInterface, which is whichever
 * instance last received an event or was set explicitly. A static map from WebView hash code to
 * instance lets callers find the instance for a given WebView, and onInterfaceRemoved clears both
 * references.
 */
package com.calrenor.hexin.android.component.webjs;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import com.calrenor.hexin.android.webviewjsinterface.BaseJavaScriptInterface;

import com.calrenor.hexin.android.component.ResultCallback;
import com.calrenor.hexin.util.Base64Utils;
import com.calrenor.hexin.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyWebHandleEvent extends BaseJavaScriptInterface {
    public static final String TAG = "NotifyWebHandleEvent";
    /**
     * Divisor that turns a byte count into whole kilobytes in compressBitmap.
     */
    private static final int UNIT        = 1024;

    /**
     * Lower bound for the JPEG quality loop: compression stops retrying once the quality counter
     * is no longer above this value.
     */
    private static final int MIN_OPTIONS = 60;

    /**
     * Starting JPEG quality passed to Bitmap.compress.
     */
    private static final int OPTIONS = 100;

    /**
     * Amount the JPEG quality counter drops after each retry in compressBitmap.
     */
    private static final int SETP_LEN    = 10;

    /**
     * Size limit in kilobytes: a compressed screenshot larger than this is recompressed at lower
     * quality while the quality counter allows it.
     */
    private static final int UPLOAD_PIC_MAX_SIZE = 100;

    public static final String WEB_LGT_TOTOP             = "toTop";
    public static final String WEB_LGT_INFORM             = "inform";
    public static final String WEB_PROB_PUBLISH             = "GrayRelease";
    public static final String EXITBUY              = "exitbuy";
    public static final String EXITBUY_CLOSE        = "exitbuyClose";
    public static final String EXITBUY_REFUSE       = "exitbuyRefuse";
    public static final String WEB_DETAIN_NOTIFY          = "detainNotify";
    public static final String WEB_SET_TITLEBAR          = "setTitleBar"; //绑定 更改标题栏
    public static final String SCROLL_HAS_BEENTO_BOTTOM = "scrollHasBeenToBottom";
    public static final String METHOD    = "method";
    public static final String PARAMS    = "params";
    public static final String ID    = "id";
    /**
     * Key pattern for positional parameters in buildParamModel, giving param_0, param_1 and so on
     * in array order.
     */
    public static final String PARAM_PREFIX = "param_%s";
    public static final String PARAM_FLAG    = "flag";
    public static final String NEED_RETUEN   = "need_return";
    public static final String RESULT_PARAMS = "params";
    /**
     * Has the same value as METHOD; parseResult reads the incoming method name under this key.
     */
    public static final String RETUEN_RESULT = "method";
    public static final String RETURN_GMG_REFRESH = "GMG_HomeView_Refresh";
    public static final String RETURN_SCROLLTOCOMMENTS = "scrollToComments";
    public static final String RETURN_SCROLLTONEWS = "scrollToNEWS";
    public static final String RETURN_COMMENTS = "comments";
    public static final String RETURN_COPYCOMMENT_FORM_WEB = "copyCommentFromWeb";
    public static final String RETURN_COPYCOMMENT_FORM_WEB_PARAM = "comment";
    public static final String KEY_CUSTOM_REFRESH_CONTROL = "HXWebCustomRefreshActionControl";
    public static final String KEY_CUSTOM_REFRESH_START = "HXWebStartCustomRefresh";
    public static final String KEY_CUSTOM_REFRESH_FINISH = "HXWebFinishCustomRefresh";
    public static final String RETURN_SHARE_COUNT = "shareCount";
    public static final String RETURN_UPDATESHARECOUNT = "updateShareCount";
    public static final String RETURN_UPDATECOMMENTS = "updateComments";
    public static final String METHOD_XCS_JS = "xcs_js";

    public static final String W2C_METHOD_SHOWMENU = "HXBottomOptionMenuShow";
    public static final String W2C_METHOD_HIDEMENU = "HXBottomOptionMenuHide";

    public static final String C2W_CLICKMENU_METHOD = "HXBottomOptionMenu";
    public static final String C2W_CLICKMENU_PARAMS_NAME = "name";
    public static final String C2W_CLICKMENU_PARAMS_TYPE = "type";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_WXPYQ = "wxpyq";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_WXHY = "wxhy";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_WEBSINA = "wbsina";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_QQKJ = "qqkj";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_QQHY = "qqhy";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_FANKUI = "fankui";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_MASK = "mask";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_COPYLINK = "hyperlink";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_FONT = "font";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_CLOSE = "close";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_MENU = "menu";
    public static final String C2W_CLICKMENU_PARAMSVALUE_NAME_REPORT = "report";
    public static final String C2W_CLICKMENU_PARAMSVALUE_TYPE_FUNC = "func";
    public static final String C2W_CLICKMENU_PARAMSVALUE_TYPE_OTHER = "other";

    public static final String W2C_MENU_METHOD = "HXBottomOptionMenu";
    public static final String W2C_MENU_PARAMS_CONFIG = "optionConfig";
    public static final String W2C_MENU_PARAMS_CONFIG_FUNC = "func";
   // 字号设置
    public static final String W2C_MENU_PARAMSVALUE_CONFIG_FUNC_FONT = "font";
    //问题反馈
    public static final String W2C_MENU_PARAMSVALUE_CONFIG_FUNC_FANKUI = "fankui";
    //举报
    public static final String W2C_MENU_PARAMSVALUE_CONFIG_FUNC_REPORT = "report";
    //收藏
    public static final String W2C_MENU_PARAMSVALUE_CONFIG_FUNC_COLLECT = "collect";
    public static final String W2C_MENU_PARAMS_CONFIG_SHAREINFO = "shareInfo";
    public static final String W2C_MENU_PARAMS_CONFIG_SHAREINFO_TITLE = "title";
    public static final String W2C_MENU_PARAMS_CONFIG_SHAREINFO_CONTENT = "content";
    public static final String W2C_MENU_PARAMS_CONFIG_SHAREINFO_THUMBIMAGEURL = "thumbImageUrl";
    public static final String W2C_MENU_PARAMS_CONFIG_SHAREINFO_URL = "url";
    public static final String W2C_MENU_PARAMS_SHOW = "show";
    public static final String W2C_MENU_PARAMSVALUE_SHOW_SHOW = "1";
    public static final String W2C_MENU_PARAMSVALUE_SHOW_HIDE = "0";

    public static final String W2C_METHOD_SHARE_ENABLE = "HXIsShareSDKEnabled";
    public static final String W2C_PARAMS_SHAREENABLE_SHARESDK = "shareSDK";
    public static final String W2C_PARAMS_VALUE_WX = "0";
    public static final String W2C_PARAMS_VALUE_QQ = "1";
    public static final String W2C_PARAMS_VALUE_SINA = "2";
    public static final String W2C_RETURNVALUE_SHAREENABLE_OK = "1";
    public static final String W2C_RETURNVALUE_SHAREENABLE_BAD = "0";
    public static final String W2C_RETURN_SHARE_ENABLE = "isEnabled";

    public static final String W2C_METHOD_CLICKSHARE = "HXSendShareObject";
    public static final String W2C_PARAMS_CLICKSHARE_SHARETYPE = "shareType";// 分享的类型
    public static final String W2C_PARAMS_CLICKSHARE_TITLE = "title";
    public static final String W2C_PARAMS_CLICKSHARE_CONTENT = "content";
    public static final String W2C_PARAMS_CLICKSHARE_THUMBIMAGEURL = "thumbImageUrl";
    public static final String W2C_PARAMS_CLICKSHARE_URL = "url";
    public static final String W2C_PARAMS_CLICKSHARE_QRCODEURL = "QRCodeUrl";
    public static final String W2C_PARAMS_CLICKSHARE_LOGO_IMGURL = "logoImageUrl";
    public static final String W2C_PARAMS_CLICKSHARE_MAIN_IMGURL = "mainImageUrl";
    public static final String W2C_PARAMS_CLICKSHARE_ENTRANCETYPE = "entranceType";
    public static final String W2C_PARAMS_CLICKSHARE_SHAREACTIONID = "shareActionId";
    public static final String W2C_PARAMS_CLICKSHARE_ACTIONTYPE = "shareActionType";
    public static final String W2C_PARAMSVALUE_CLICKSHARE_SHARETYPE_WX = "1";
    public static final String W2C_PARAMSVALUE_CLICKSHARE_SHARETYPE_PYQ = "2";
    public static final String W2C_PARAMSVALUE_CLICKSHARE_SHARETYPE_SINA = "3";
    public static final String W2C_PARAMSVALUE_CLICKSHARE_SHARETYPE_QQ = "4";
    public static final String W2C_PARAMSVALUE_CLICKSHARE_SHARETYPE_QQZONE = "5";
    // 反馈问题类型
    public static final String FEEDBACK_TYPE_TRADE     = "jyxg";
    public static final String FEEDBACK_TYPE_SUGGEST   = "1";
    public static final String FEEDBACK_TYPE_EXCEPTION = "2";
    public static final String FEEDBACK_TYPE_OTHER     = "3";
    public static final String CLIENT_RESPONSE_KEY_CODE = "code";
    /**
     * Feedback data held statically until the web asks for it with getFeedbackInfo. uploadContent
     * sends all three values, then recycles the screenshot and resets each field to null.
     */
    public static Bitmap screenShot;
    public static String type;
    public static String content;

    public static final String SPARAM_KEY_SWITCH = "switchKey";
    public static final String WEB_REQUEST_KEY_WEB_CHANGE_FONTSIZE = "NewsWebView_ChangeFont";
    public static final String WEB_REQUEST_KEY_WEB_PRAMA_FONTSIZE = "fontSize";
    public static final String WEB_REQUEST_KEY_WEB_FONTSIZE_SMALLER = "small";
    public static final String WEB_REQUEST_KEY_WEB_FONTSIZE_NORMAL = "normal";
    public static final String WEB_REQUEST_KEY_WEB_FONTSIZE_LARGER = "large";
    /**
     * Number of ancestors above the WebView that parseMessage searches for a ResultCallback.
     */
    public final static int MAX_TOP_LEVEL=3;
    public static final int FROM_WEB_SHARE_TYPE_ULR = 0;
    public static final int FROM_WEB_SHARE_TYPE_PIC = 1;

    public static final String W2C_KEY_HSHKSHARE_OFFSETY = "moduleOffsetY";
    public static final String W2C_KEY_HSHKSHARE_HEIGHT = "moduleHeight";
    public static final String W2C_METHOD_HSHKSHARE = "HSHKCapitalShare";
    public static final String WEB_REQUEST_KEY_STAT = "stat";//二维码扫码页面进入相关参数
    public static final String WEB_REQUEST_KEY_QRCODE_SCANENTER = "webSendStat";//二维码扫码页面进入方法

    public static final String WEB_REQUEST_KEY_WEB_HANDLE_SCROLL = "isWebHandleLeftScroll";//web通知原生处理页面左右滑动
    public static final String WEB_REQUEST_KEY_WEB_HANDLE_DOWN_SCROLL = "isWebHandleDownScroll";//web通知原生处理页面上下滑动
    public static final String WEB_REQUEST_KEY_WEB_IS_SUPPORT_LGT_POST = "isSupportLGTPost";//web提示当前股票是否能使用港股通选择页面
    /**
     * Returns the instance that last received an event or was set with setInterface. It is null
     * before any event, and after that instance is removed.
     */
    public static NotifyWebHandleEvent getInterface() {
        return mInterface;
    }

    /**
     * Looks up the instance registered for this WebView by its hashCode. An entry exists only
     * after that WebView has sent a message through the four-argument onEventAction. Returns null
     * for a null WebView.
     */
    public static NotifyWebHandleEvent getInterface(WebView webView) {
        if (webView == null)
        {
            return null;
        }
       return sWebViewNotifyInterfaceMap.get(webView.hashCode());
    }

    /**
     * Overrides the instance used by every static notify method until the next event or removal
     * replaces it.
     */
    public static void setInterface(NotifyWebHandleEvent mInterface) {
        NotifyWebHandleEvent.mInterface = mInterface;
    }

    /**
     * Makes the instance already registered for this WebView the current target of static
     * notifications. Does nothing if the WebView is null or has no registered instance.
     */
    public static void setInterfaceWhenMapContainsWebView(WebView webView) {
        if(webView != null){
            NotifyWebHandleEvent notifyWebHandleEvent = sWebViewNotifyInterfaceMap.get(webView.hashCode());
            if (notifyWebHandleEvent != null)
            {
                setInterface(notifyWebHandleEvent);
            }
        }

    }

    /**
     * Target of all outgoing static notifications. It is shared by every WebView, so only the most
     * recently active instance receives them.
     */
    private static NotifyWebHandleEvent mInterface;
    /**
     * Keys are WebView hashCode values. Because this is a ConcurrentHashMap, onInterfaceRemoved
     * can remove entries while iterating without a ConcurrentModificationException.
     */
    private static ConcurrentHashMap<Integer,NotifyWebHandleEvent> sWebViewNotifyInterfaceMap = new ConcurrentHashMap<>();

    @Override
    public void onEventAction(WebView webview, String from_JS_interface_classname, String from_JS_forward_toWhichClassname,
            String message) {
        super.onEventAction(webview, from_JS_interface_classname, from_JS_forward_toWhichClassname, message);
        // Set before parseMessage, so static notify calls made by callbacks during dispatch go to
        // this instance.
        mInterface = this;
        parseMessage(webview, message);
        // Registration happens after parsing. While the first message from a WebView is being
        // handled, getInterface(webView) still returns whatever was mapped before, possibly null.
        if(webview != null) {
            sWebViewNotifyInterfaceMap.put(webview.hashCode(), this);
        }
    }

    /**
     * Dispatches one incoming message. A null WebView or message, or JSON that fails to parse,
     * ends processing silently. GrayRelease and xcs_js methods go to their own handlers and never
     * reach a ResultCallback. Every other method goes to the nearest ResultCallback found by
     * pickWebDataBackListener, and getFeedbackInfo also triggers uploadContent even when no
     * callback was found.
     */
    private void parseMessage(WebView webview, String message) {
        Logger.debug("sharecount", "NotifyWebHandleEvent parseMessage message = " + message);
        if(webview==null||message==null){
            return;
        }
        ResultCallback.CallbackResult result = parseResult(message);
        if(result==null)
        {
            return;
        }
        if(WEB_PROB_PUBLISH.equals(result.text))
        {
            handleWebProbability(result.extras);
        }
        else if(METHOD_XCS_JS.equals(result.text))
        {
            handleXCSjsCbas(result.extras);
        }
        else
        {
            ResultCallback resultCallback = pickWebDataBackListener(webview,MAX_TOP_LEVEL);
            if (resultCallback != null)
            {
                resultCallback.callback(result);
            }
            // The reply to getFeedbackInfo is built after the callback returns, so any type,
            // content or screenShot the callback sets during its call is included.
            if(result.text!=null&&result.text.equals("getFeedbackInfo"))
            {
                uploadContent();
            }
        }
    }

    /**
     * Replies with {"type", "content", "imageData"} taken from the static feedback fields, with
     * the image as base64 JPEG text. A missing type or content, or a null or recycled screenshot,
     * is sent as an empty string.
     */
    private void uploadContent(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("type", NotifyWebHandleEvent.type==null?"":NotifyWebHandleEvent.type);
            jsonObject.put("content",NotifyWebHandleEvent.content==null?"":NotifyWebHandleEvent.content);
            // If encoding fails, transformBitmap2Base64 returns null. Android's JSONObject.put
            // removes the key for a null value, so imageData is then absent rather than empty.
            jsonObject.put("imageData", NotifyWebHandleEvent.screenShot==null||NotifyWebHandleEvent.screenShot.isRecycled()?"":transformBitmap2Base64(NotifyWebHandleEvent.screenShot));
            onActionCallBack(jsonObject);
            // The bitmap is recycled only after its encoded copy is in the JSON. The isRecycled
            // check skips a screenshot that was already recycled.
            if(NotifyWebHandleEvent.screenShot!=null&&!NotifyWebHandleEvent.screenShot.isRecycled())
            {
                NotifyWebHandleEvent.screenShot.recycle();
                NotifyWebHandleEvent.screenShot = null;
            }
            // Clearing makes the data single-use, so a second getFeedbackInfo gets empty strings.
            // If a JSONException is thrown above, this reset is skipped and the old values stay.
            NotifyWebHandleEvent.type=null;
            NotifyWebHandleEvent.content=null;
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * Detaches this instance. mInterface is cleared only if it still points here, so a newer
     * instance that took over is kept. Every WebView entry mapped to this instance is dropped.
     */
    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        if (mInterface == this) {
            mInterface = null;
        }
        // 移除所有指向当前实例的映射
        Iterator<Map.Entry<Integer, NotifyWebHandleEvent>> entryIterator = sWebViewNotifyInterfaceMap.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry<Integer, NotifyWebHandleEvent> entry = entryIterator.next();

            NotifyWebHandleEvent notifyWebHandleEvent = entry.getValue();
            // One instance can be mapped from several WebViews, so the whole map is scanned rather
            // than a single key removed.
            if (this.equals(notifyWebHandleEvent))
            {
                sWebViewNotifyInterfaceMap.remove(entry.getKey());
            }
        }
    }

    /**
     * Unlike the four-argument form, this path makes the instance current but never registers the
     * WebView in the map. getInterface(webView) therefore cannot find an instance through messages
     * arriving here.
     */
    @Override
    public void onEventAction(WebView webview, String forward_classname, String message) {
        super.onEventAction(webview, forward_classname, message);
        mInterface = this;
        parseMessage(webview, message);
    }

    /**
     * Builds a method/params message with buildParamModel and sends it through the current
     * instance. Nothing is sent when there is no current instance or the method name is blank. The
     * flag is written into the message as need_return.
     */
    public static void notifyWebHandle(String result, String[] param, boolean is_successive_request) {
        JSONObject out_object = buildParamModel(result, param, is_successive_request);
        if (out_object != null && mInterface != null) {
            mInterface.onActionCallBack(out_object);
        }
    }
    /**
     * Sends {"method": "scrollHasBeenToBottom"} with no params to the current instance, if there
     * is one.
     */
    public static void notifyScrollHasBeenToBottom() {

        JSONObject out_object=new JSONObject();
        try {
            out_object.put(METHOD, SCROLL_HAS_BEENTO_BOTTOM);
            if (mInterface != null) {
                mInterface.onActionCallBack(out_object);
            }
        } catch (JSONException e) {
            Logger.error(e);

        }
    }

    /**
     * Sends {"method": "HXWebStartCustomRefresh"} with no params to the current instance, if there
     * is one.
     */
    public static void notifyScrollStartRefresh() {
        JSONObject out_object=new JSONObject();
        try {
            out_object.put(METHOD, KEY_CUSTOM_REFRESH_START);
            if (mInterface != null) {
                mInterface.onActionCallBack(out_object);
            }
        } catch (JSONException e) {
            Logger.error(e);

        }
    }

    /**
     * Returns base64 text of the JPEG produced by compressBitmap, or null if compression or
     * encoding throws. The stream is closed in every case.
     */
    private String transformBitmap2Base64(Bitmap bitmap) {
        ByteArrayOutputStream baos=null;
        String base64 = null;
        try {
            baos = compressBitmap(bitmap);
            base64 = Base64Utils.encode(baos.toByteArray(), 2);
            baos.flush();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * Compresses to JPEG at quality 100. While the result exceeds 100 KB and the quality counter
     * is above 60, it recompresses at the counter value and then lowers the counter by 10. Because
     * the counter is lowered after use, the passes run at 100, 90, 80 and 70; after the 70 pass
     * the counter is 60 and the loop ends whatever the size. reset empties the stream before each
     * pass, so the returned stream holds only the last one.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, OPTIONS, baos);
        // Integer division rounds down. For example, 103,000 bytes gives 100 KB and stops the
        // loop, while 103,424 bytes gives 101 KB and continues it.
        int kb = baos.toByteArray().length / UNIT;
        int options = OPTIONS;
        while (kb > UPLOAD_PIC_MAX_SIZE && options > MIN_OPTIONS) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= SETP_LEN;
            kb = baos.toByteArray().length / UNIT;
        }
        return baos;
    }

    /**
     * Maps 0, 1 and 2 to small, normal and large and sends {"method": "NewsWebView_ChangeFont",
     * "params": {"need_return": false, "fontSize": ...}}. Any other value sends nothing.
     */
    public static void notifyWebChangeFontSize(int type) {
        String size = null;
        switch (type) {
            case 0:
                size = WEB_REQUEST_KEY_WEB_FONTSIZE_SMALLER;
                break;
            case 1:
                size = WEB_REQUEST_KEY_WEB_FONTSIZE_NORMAL;
                break;
            case 2:
                size = WEB_REQUEST_KEY_WEB_FONTSIZE_LARGER;
                break;
            default:
                break;
        }
        if (size != null) {
            JSONObject out_object = new JSONObject();
            try {
                out_object.put(METHOD, WEB_REQUEST_KEY_WEB_CHANGE_FONTSIZE);
                JSONObject temp = new JSONObject();
                temp.put(NEED_RETUEN, false);
                temp.put(WEB_REQUEST_KEY_WEB_PRAMA_FONTSIZE, size);
                out_object.put(PARAMS, temp);
            } catch (JSONException e) {
                Logger.error(e);
            }
            if (mInterface != null) {
                mInterface.onActionCallBack(out_object);
            }
        }
    }
    /**
     * Passes the bare integer to the current instance's onActionCallBack, without any JSON
     * wrapper.
     */
    public static void notifyWebResult(int result) {
        if (mInterface != null) {
            mInterface.onActionCallBack(result);
        }
    }
    /**
     * Forwards any non-null object unchanged to the current instance.
     */
    public static void responseToWeb(Object object) {
        if (object != null && mInterface != null) {
            mInterface.onActionCallBack(object);
        }
    }

    /**
     * Sends {"method": method, "id": id}. An empty or null method sends nothing. A null id leaves
     * the id key out, because JSONObject.put removes a key given null.
     */
    public static void backDataToWeb(String method, String id) {
        if(TextUtils.isEmpty(method)){
            return;
        }
        JSONObject out_object=new JSONObject();
        try {
            out_object.put("method", method);
            out_object.put("id", id);
        } catch (JSONException e) {
            Logger.error(e);
        }

        if (mInterface != null) {
            mInterface.onActionCallBack(out_object);
        }
    }

    /**
     * Wraps a method name and positional strings into {"method": ..., "params": {"need_return":
     * ..., "param_0": ..., ...}}. For example, "foo" with ["a", "b"] and true gives
     * {"method":"foo","params":{"need_return":true,"param_0":"a","param_1":"b"}}. A
     * whitespace-only name returns null. A null array gives params holding only need_return, and a
     * null element leaves its param_N key out.
     */
    public static JSONObject buildParamModel(String resutl, String[] params, boolean is_need_return) {
        JSONObject out_object = null;
        if (!TextUtils.isEmpty(resutl.trim())) {
            out_object = new JSONObject();
            try {
                out_object.put(METHOD, resutl);
                JSONObject temp = new JSONObject();
                temp.put(NEED_RETUEN, is_need_return);
                if (params != null) {
                    for (int counter = 0; counter < params.length; counter++) {
                        temp.put(String.format(PARAM_PREFIX, counter), params[counter]);
                    }
                }
                out_object.put(PARAMS, temp);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
        return out_object;
    }

    /**
     * Parses incoming JSON into a CallbackResult whose text is the method and whose extras hold
     * every params entry as a string. Empty input or malformed JSON returns null. A missing method
     * gives an empty text, and nested values in params are stored as their JSON text.
     */
    private  ResultCallback.CallbackResult parseResult(String json) {
        ResultCallback.CallbackResult data=null;
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // This constructor throws before data is assigned, which is why malformed input falls
            // through to return null.
            JSONObject object = new JSONObject(json);
            data = new ResultCallback.CallbackResult();
            data.text = object.optString(RETUEN_RESULT);
            JSONObject params = object.optJSONObject(PARAMS);
            if (params != null) {
                Iterator<String> keysIter = params.keys();
                while (keysIter.hasNext())
                {
                    String next = keysIter.next();
                    data.extras.put(next,params.optString(next));
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return data;
    }

    /**
     * Returns the view itself if it is a ResultCallback; otherwise returns the first
     * ResultCallback among its next maxTopLevel ancestors. With 3, the parent, grandparent and
     * great-grandparent are checked. A shorter parent chain, a null view or a non-positive level
     * returns null.
     */
    public static ResultCallback pickWebDataBackListener(View view,int maxTopLevel) {
        if(view==null||maxTopLevel<=0){
            return null;
        }
        if (view instanceof ResultCallback) {
            return (ResultCallback) view;
        }

        ViewParent topParent=view.getParent();
        // Each pass checks one ancestor and then climbs, so the loop never looks above the
        // maxTopLevel-th parent.
        for(int i=0;i<maxTopLevel;i++){
            if(topParent instanceof ResultCallback){
                return (ResultCallback) topParent;
            }else if(topParent==null){
                return null;
            }else {
                topParent = topParent.getParent();
            }
        }
        return null;
    }

    private void handleXCSjsCbas(Map<String, String> pairs)
    {
    }

    private void handleWebProbability(Map<String, String> pairs)
    {
    }
}
