/*
 * Sorts URLs that a WebView is about to fetch or navigate to, and either handles them in the app
 * or lets the WebView load them. Phone and mail links open system intents. URLs of the custom
 * protocol are parsed into an event and attributes, and a caller's ProtocolHandler sees them
 * before the built-in handling does. Client page links go through PageJumper. Counter and callback
 * links store a JavaScript callback name in per-instance fields, which callers read back through
 * the getters. If the urlLoading overloads do not consume a URL, they may add client parameters to
 * it with generateGphoneUrl and then load it into the WebView themselves.
 */
package com.calrenor.hexin.middleware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.WebView;

import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.stat.ClientCounter;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.app.FunctionManager;
import com.calrenor.hexin.middleware.config.HangqingConfigManager;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.jump.PageJumper;
import com.ryg.dynamicload.proxy.DLActivityProxy;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class HxURLIntent {
    private static final String TAG = "HxURLIntent";

    /**
     * Built once in the static initializer from literal pieces, and added as the appver= parameter
     * to matching URLs that lack one.
     */
    public static String APPVER;

    /**
     * Read once from the config property "for" in the static initializer, then added as the for=
     * parameter when a matching URL lacks it.
     */
    public static String FOR;

    /**
     * Read once from the config property "qsid", then added as the qsid= parameter when a matching
     * URL lacks it.
     */
    public static String QSID;

    /**
     * Found with indexOf in handleWebEvent, so any event name that contains this text triggers a
     * passport refresh.
     */
    private static final String WEBVIEW_ACTION_REFRESH_PASSPORT = "refresh_passport";

    private static final String WEBVIEW_ACTION_SOFT_SHARE = "softshare";

    public static final String WEBVIEW_ACTION_CHANGE_USER = "changeUser";

    // jump去别的页面
    private static final String WEBVIEW_ACTION_JUMP_URL = "url";

    /**
     * The keys are parsed in jumpApplication as "key=value" pieces; each substring offset there is
     * the key length plus one to skip the '=', so "title=Foo" gives substring(6), which is "Foo".
     */
    private static final String WEBVIEW_ACTION_JUMP_CLASSNAME = "className";

    private static final String WEBVIEW_ACTION_JUMP_PACKAGENAME = "packageName";

    private static final String WEBVIEW_ACTION_JUMP_TITLE = "title";

    /**
     * Set to true by handleWebClientCount; apart from that it only changes through
     * setSupportClientCount, so once set it stays true.
     */
    private boolean isSupportClientCount = false;

    /**
     * Only stored and read through its setter and getter; no URL handling here changes it.
     */
    private boolean isSupportAliPay = false;

    private String apilayMethodName;
    /**
     * Overwritten by each counter, status-callback or channel-callback URL with the text after its
     * last "callback=", so it holds the name from the most recent such URL.
     */
    public String methodName;

    static {
        // Runs on the first use of the class, so the config manager must already be reachable; a
        // null manager here throws inside the static initializer and the class fails to load.
        HangqingConfigManager hqConfigM = MiddlewareProxy.getHangqingConfigManager();
        APPVER = new StringBuffer().append("GJ037").append(".08").append(".255.10.32").toString();
        FOR = hqConfigM.getConfigProperty("for");
        QSID = hqConfigM.getConfigProperty("qsid");
    }

    public HxURLIntent() {
        super();
    }

    public boolean isGoBackAction(String url) {
        if (url != null && url.contains("client.html?action=goback")) {
            return true;
        }
        return false;
    }

    /**
     * Matches when "client.html" and "webid" both appear anywhere in the URL, in any order, so a
     * webid inside a query value also counts.
     */
    public static boolean isComponentJumpAction(String url) {
        if (url != null && url.contains("client.html") && url.indexOf("webid") >= 0) {
            return true;
        }
        return false;
    }

    public boolean isAddSelfCodeAction(String url) {
        if (url != null && url.contains("client.html?action=addselfstock")) {
            return true;
        }
        return false;
    }

    public boolean isLaunchICBCMiniAction(String url) {
        if (url != null && url.contains("client.html?action=launchICBCMini")) {
            return true;
        }
        return false;
    }

    public boolean isGetSelfCodeAction(String url) {
        if (url != null && url.contains("client.html?action=getselfstock")) {
            return true;
        }
        return false;
    }

    public boolean isTellClientAction(String url) {
        if (url != null && url.contains("client.html?action=tellclient")) {
            return true;
        }
        return false;
    }

    public boolean isAlipaySupportAction(String url) {
        if (url != null && url.contains("client.html?action=getIsSDK")) {
            return true;
        }
        return false;
    }

    /**
     * Matches any client action; the more specific checks above test for their own action name
     * after the same prefix.
     */
    public boolean isAction(String url) {
        if (url != null && url.contains("client.html?action=")) {
            return true;
        }
        return false;
    }

    /**
     * The broadest client check; urlLoading tries it only after the specific client actions, so
     * those keep their own handling.
     */
    public boolean isClientAction(String url) {
        if (url != null && url.contains("client.html")) {
            return true;
        }
        return false;
    }

    /**
     * Matches "eqhexin" anywhere in the string, not only as the scheme.
     */
    public boolean isHexinProtocolAction(String url) {
        return (url != null) && (url.indexOf("eqhexin") >= 0);
    }

    public boolean isHexinJSCallbackAction(String url) {
        return (url != null) && (url.indexOf("action=tellStatus") >= 0);
    }

    public boolean isHexinOpenOrCloseAction(String url) {
        return (url != null) && (url.indexOf("action=notifyOpenOrClose") >= 0);
    }

    public boolean isHexinChanelFunctionAction(String url) {
        // The '^' is part of the literal text, the same separator that jumpApplication splits on.
        return (url != null) && (url.indexOf("action=callbackFunction^function=getChanel") >= 0);
    }

    public boolean isTelAction(String url) {
        return (url != null) && (url.indexOf("tel://") >= 0);
    }

    public boolean isMailAction(String url) {
        return (url != null) && (url.indexOf("mailto:") >= 0);
    }

    /**
     * isJumpAction: (判断是否是JumpApplication). <br/>
     *
     * @param url url
     * @return boolean
     */
    public static boolean isJumpAppAction(String url) {
        // Accepts only the two spellings "Client.html" and "client.html"; any other casing of the
        // page name does not match.
        return url != null && (url.contains("Client.html?action=JumpApplication") || url.contains("client.html?action=JumpApplication"));
    }

    /**
     * isJumpExplorerAction: (判断是否是打开browser). <br/>
     *
     * @param url url
     * @return boolean
     */
    public static boolean isJumpExplorerAction(String url) {
        return url != null && (url.contains("Client.html?action=JumpExplorer") || url.contains("client.html?action=JumpExplorer"));
    }

    /**
     * isJumpWebAction: (判断是否是ymtz). <br/>
     *
     * @param url url
     * @return boolean
     */
    public static boolean isJumpWebAction(String url) {
        return url != null && (url.contains("Client.html?action=ymtz") || url.contains("client.html?action=ymtz"));
    }

    /**
     * isJumpPluginAction: (判断是否是JumpPlugin). <br/>
     *
     * @param url url
     * @return boolean
     */
    public static boolean isJumpPluginAction(String url) {
        return url != null && (url.contains("Client.html?action=JumpPlugin") || url.contains("client.html?action=JumpPlugin"));
    }

    /**
     * 判断是否为统计行为
     *
     * @param url
     * @return 0: 不是，1:统计，2：不用统计
     */
    public int isAnalysisClientCountAction(String url) {
        // ClientCounter.count decides: callers treat 1 as a counted URL whose callback gets
        // recorded, 2 as consumed with nothing else done, and any other value as not a counter
        // URL.
        if (url != null) {
            return ClientCounter.count(url);
        }
        return 0;
    }

    /**
     * isHardwareAccelerated: (是否开启硬件加速). <br/>
     *
     * @param url url
     * @return boolean
     */
    public static boolean isHardwareAccelerated(String url) {
        return url != null && url.contains("hardwareAccelerated=true");
    }

    /**
     * isNoCookies: (是否关闭cookie的支持). <br/>
     *
     * @param url url
     * @return boolean
     */
    public static boolean isNoCookies(String url) {
        return url != null && url.contains("nocookies=true");
    }

    /**
     * Called for each resource the page fetches. It returns true only when one of the branches
     * took the URL. An exception from any handler is caught before retBool is set, so a failing
     * handler reports the URL as not handled.
     */
    public boolean loadResource(WebView view, Context context, String url,
            ProtocolHandler handler) {
        if (url == null || context == null) {
            Logger.log(TAG,
                    "HxURLIntent_onLoadResourceInBrower: view=" + view + ", url="
                            + url);
            return false;
        }

        // Every check below sees the URL as rewritten by getRunTimeModeUrl, not the string the
        // page passed in.
        url = HexinUtils.getRunTimeModeUrl(url);
        boolean retBool = false;
        try {
            if (isTelAction(url)) {
                startPhoneCallActivity(context, url);
                retBool = true;
            } else if (isHexinProtocolAction(url)) {
                handleHexinProtocal(url, context, handler);
                retBool = true;
            } else if (isComponentJumpAction(url)) {
                jumptoPage(context, url, null);
                retBool = true;
            } else if (isGoBackAction(url)) {
                view.goBack();
                retBool = true;
            } else if (isTellClientAction(url)) {
                handleCloudProtocal(url);
                retBool = true;
            } else {
                // The counter check runs only after the five direct matches above, so a tel or
                // protocol URL is never counted even if ClientCounter would accept it.
                int result = isAnalysisClientCountAction(url);
                if (result == 1) {
                    handleWebClientCount(url);
                    retBool = true;
                } else if (result == 2) {
                    retBool = true;
                } else if (isHexinJSCallbackAction(url)) {
                    handleWebJSCallback(view, url);
                    retBool = true;
                } else if (isHexinOpenOrCloseAction(url)) {
                    handleWebOpenOrClose(url);
                    retBool = true;
                } else if (isHexinChanelFunctionAction(url)) {
                    handleWebChanelJSCallback(view, url);
                    retBool = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBool;
    }

    /**
     * Sends page jumps with a null viewId. If the core does not consume the URL, it may add client
     * parameters. It loads the URL itself only on API level 26 (O) and below; above that it
     * returns false and leaves the load to the WebView.
     */
    public boolean urlLoading(WebView view, String url,
            ProtocolHandler handler, Activity activity,  Handler webHandler, boolean isSetGphone) {
        if (url == null || activity == null) {
            Logger.log(TAG, "HxURLIntent_shouldOverrideUrlLoading: view=" + view + ", url=" + url);
            return false;
        }

        boolean retBool = urlLoading(view, url, handler, activity, webHandler, null);
        if (retBool) {
            return retBool;
        }
        if (isSetGphone) {
            url = generateGphoneUrl(url);
        }
        // On newer platforms retBool stays false here, so the rewritten URL is never loaded by
        // this path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            retBool = loadCustomerUrl(view, url);
        }
        return retBool;
    }

    /**
     * Same as the overload above, but it passes viewId on to page jumps and always loads an
     * unconsumed URL itself through loadCustomerUrl, whatever the API level.
     */
    public boolean urlLoading(WebView view, String url,
            ProtocolHandler handler, Activity activity,  Handler webHandler, boolean isSetGphone, String viewId) {
        if (url == null || activity == null) {
            Logger.log(TAG, "HxURLIntent_shouldOverrideUrlLoading: view=" + view + ", url=" + url);
            return false;
        }
        boolean retBool = urlLoading(view, url, handler, activity, webHandler, viewId);
        if (retBool) {
            return retBool;
        }
        if (isSetGphone) {
            url = generateGphoneUrl(url);
        }
        retBool = loadCustomerUrl(view, url);
        return retBool;
    }

    /**
     * Tries the matchers in a fixed order and returns true as soon as one consumes the URL. Tel
     * comes before mail and protocol, the specific client actions before the generic client.html
     * catch-all, and all of them before the scheme and http fallbacks. Moving a check changes
     * which handler wins when a URL matches more than one.
     */
    private boolean urlLoading(WebView view, String url, ProtocolHandler handler, Activity activity,Handler webHandler, String viewId) {
        if (isTelAction(url)) {
            startPhoneCallActivity(activity, url);
            return true;
        } else if (isMailAction(url)) {
            startMailActivity(activity, url);
            return true;
        } else if (isHexinProtocolAction(url)) {
            handleHexinProtocal(url, activity, handler);
            return true;
        } else if (isGoBackAction(url)) {
            if(view != null) {
                view.goBack();
            }
            return true;
        } else if (isJumpAppAction(url)) {
            jumpApplication(activity, url);
            return true;
        } else if (isTellClientAction(url)) {
            handleCloudProtocal(url);
            return true;
        } else {
            int result = isAnalysisClientCountAction(url);
            if (result == 1) {
                handleWebClientCount(url);
                return true;
            } else if (result == 2) {
                return true;
            } else if (isComponentJumpAction(url)) {
                // Component jumps are caught here, before the generic client.html branch, but both
                // call jumptoPage with the same viewId.
                jumptoPage(activity, url, viewId);
                return true;
            } else if (isHexinOpenOrCloseAction(url)) {
                handleWebOpenOrClose(url);
                return true;
            } else if (isClientAction(url)) {
                jumptoPage(activity, url, viewId);
                return true;
            } else if (isHexinChanelFunctionAction(url)) {
                handleWebChanelJSCallback(view, url);
                return true;
            } else if ((view != null) && (url != null)) {
                // A hidden WebView swallows every non-http URL without launching anything; a
                // visible one first tries to start an app for the scheme.
                if (!view.isShown() && (!isHttpHeader(url))) {
                    return true;
                } else if (handleUrlSchemeForResult(view.getContext(), url)) {
                    return true;
                }
            }
            // The bind-mobile page is consumed here, so the WebView never navigates to it itself.
            if (isBindMobilePageUrl(url)) {
                handleBindMobilePage(url, activity);
                return true;
            } else if (!isHttpHeader(url)){
                return true;
            }
            return false;
        }
    }

    /**
     * 处理绑定手机页面
     */
    private void handleBindMobilePage(String url, Activity activity) {
        if (url == null || "".equals(url) || activity == null) {
            return;
        }
    }

    /**
     * 根据url判断是否是绑定手机页面
     * 
     * @param url 需要判断的url
     * @return true 是绑定手机页面的url,false 不是
     */
    private boolean isBindMobilePageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("mobile/newbindPhone.php")) {
            return true;
        }
        return false;
    }

    public boolean isHttpHeader(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("http") || url.startsWith("https")) {
            return true;
        }
        return false;
    }

    /**
     * Parses the URL with URI_INTENT_SCHEME, so "intent:" URLs become full Intents and other
     * schemes become view intents carrying the URL. It launches only when an activity resolves and
     * HexinUtils.isActivityExported accepts it. A parse failure or a launch exception gives false.
     */
    private boolean handleUrlSchemeForResult(Context context, String url) {
        if (context == null || url == null) {
            return false;
        }

        if ((url.startsWith("http")) || (url.startsWith("https"))) {
            return false;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return false;
        }
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            if ((HexinUtils.isActivityExported(intent, context))
                    && (intent != null)) {
                context.startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Returns the text after the key and one separator character; for key "a" and url "a=5" it
     * returns "5". The url must be longer than the key, or substring throws.
     */
    private String findKeyValue(String key, String url) {
        return url.substring(key.length() + 1);
    }

    public void startPhoneCallActivity(Context context, String url) {
        if (context == null) {
            return;
        }
        if (url == null) {
            return;
        }
        if (url.length() > 6) {
            String tel = url.substring(6);
            tel = tel.trim();
            if (!PhoneNumberUtils.isGlobalPhoneNumber(tel)) {
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + tel));
                if (intent != null
                        && intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the seven characters of "mailto:" and uses the trimmed rest as the recipient, the
     * scheme-specific part of a mailto Uri, with an empty subject and body. There is no resolve
     * check, so a device with no mail app throws, and the catch below logs it.
     */
    public void startMailActivity(Context context, String url) {
        if (context == null) {
            return;
        }
        if (url == null) {
            return;
        }
        if (url.length() > 7) {
            try {
                String toAddress = url.substring(7);
                toAddress = toAddress.trim();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", toAddress, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                context.startActivity(emailIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void update(String updateUrl, String pageTitle, String version,
            Context context) {
    }

    public void update(String updateUrl, String fileName, String pageTitle,
            String version, Context context) {
    }

    /**
     * Marks counting as supported and keeps the text after the last "callback=" as methodName; any
     * trailing "&..." stays in the name, unlike in handleWebChanelJSCallback.
     */
    private void handleWebClientCount(String url) {
        isSupportClientCount = true;
        String[] params = HexinUtils.split(url, "callback=");
        if (params != null) {
            methodName = params[params.length - 1];
        }
    }

    /**
     * Same callback extraction as handleWebClientCount, but it needs a non-null view and leaves
     * isSupportClientCount unchanged.
     */
    private void handleWebJSCallback(WebView view, String url) {
        if (view == null) {
            return;
        }

        String[] params = HexinUtils.split(url, "callback=");
        if (params != null) {
            methodName = params[params.length - 1];
        }
    }

    /**
     * Takes the text after the last "callback=" and cuts it at the first '&'. For
     * "...getChanel&callback=app.onChannel&t=1" this gives "app.onChannel", and the page then gets
     * "javascript:app.onChannel('<channelid>')". methodName keeps the parsed value even when
     * validation rejects it. The channel id stays empty when no UI manager exists.
     */
    private void handleWebChanelJSCallback(WebView view, String url) {
        if (view == null) {
            return;
        }
        String[] params = HexinUtils.split(url, "callback=");
        if (params != null && params.length > 0) {
            methodName = params[params.length - 1];
            if (methodName != null && methodName.contains("&")) {
                methodName = methodName.split("&")[0];
            }
        }
        if (!isScriptFunctionName(methodName)) {
            return;
        }
        String channelid = "";
        if (MiddlewareProxy.getUiManager() != null) {
            HangqingConfigManager mg = MiddlewareProxy.getHangqingConfigManager();
            channelid = mg.getConfigProperty("channelid");
        }
        view.loadUrl("javascript:" + methodName + "('" + channelid + "')");
    }

    /**
     * Accepts only dot-separated identifiers made of Java identifier characters, so quotes,
     * parentheses, spaces and operators can never reach the script text. Splitting with -1 keeps
     * empty parts, so ".a", "a." and "a..b" are rejected. For example "app.onChannel" passes and
     * "f('x')" fails.
     */
    private static boolean isScriptFunctionName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String part : name.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void handleCloudProtocal(String url){
    }

    private void handleWebOpenOrClose(String url) {
        // selectType is set only when splitting on "select=" yields more than one piece; it is
        // then the text after the last marker.
        String[] params = HexinUtils.split(url, "select=");

        String selectType = null;
        if ((params != null) && (params.length > 1)) {
            selectType = params[params.length - 1];
        }
    }

    /**
     * Casts the context to Activity, so callers must pass one. It finishes the current activity
     * after a successful jump, except when that activity is a DLActivityProxy. It returns true
     * whatever PageJumper reports.
     */
    private boolean jumptoPage(Context context, String url, String viewId) {
        Activity activity = (Activity) context;
        boolean flag = PageJumper.jumpToPage(url, viewId, activity);
        if (flag && !(activity instanceof DLActivityProxy)) {
            activity.finish();
        }
        return true;
    }

    /**
     * Sends a plain-text ACTION_SEND with no chooser, and quits when either the subject or the
     * content is missing.
     */
    private void shareSoft(String subject, String content, Context context) {
        if (subject == null || content == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(shareIntent);

    }

    /**
     * Return true from handleEvent to stop handleHexinProtocal from running its own handleWebEvent
     * for the same event.
     */
    public interface ProtocolHandler {
        boolean handleEvent(String event, String[] attrs, Context context);
    }

    /**
     * Decodes the whole URL before parsing it, so an encoded "%26" inside a value also splits
     * attributes. The event is the first path segment: path "/softshare/x" splits into ["",
     * "softshare", "x"], so array[1] is "softshare". A path of just "/" splits into an empty
     * array, and the index throws into the generic catch, which logs it. attrs stays null when
     * there is no query.
     */
    public void handleHexinProtocal(String url, Context context,
            ProtocolHandler handler) {
        try {
            String decodedUrl = URLDecoder.decode(url, "utf-8");
            URL urlInfo = new URL(decodedUrl);
            String path = urlInfo.getPath();
            String query = urlInfo.getQuery();

            String event = "";
            String[] attrs = null;
            if (path != null && !"".equals(path)) {
                String[] array = path.split("/");
                if (array != null) {
                    event = array[1];
                }
            }

            if (query != null && !"".equals(query)) {
                attrs = query.split("&");
            }
            if (handler != null) {
                if (handler.handleEvent(event, attrs, context)) {
                    return;
                }
            }
            handleWebEvent(event, attrs, context);
        } catch (MalformedURLException e) {
            Logger.log(TAG,
                    "Browser_handleHexinProtocal:MalformedURLException:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log(TAG, "Browser_handleHexinProtocal:Exception:" + e);
            e.printStackTrace();
        }
    }

    /**
     * The two checks are independent, so an event containing both names runs both actions. For
     * softshare, only "k=v" pieces with exactly one '=' enter the map; "content=a=b" splits into
     * three and is dropped, and shareSoft then returns because content is missing.
     */
    private void handleWebEvent(String event, String[] attrs, Context context) {
        if (event.indexOf(WEBVIEW_ACTION_REFRESH_PASSPORT) >= 0) {
            MiddlewareProxy.refreshPassport();
        }
        if (event.indexOf(WEBVIEW_ACTION_SOFT_SHARE) >= 0) {
            if (attrs != null) {
                HashMap<String, String> paramMap = new HashMap<String, String>();
                for (int i = 0; i < attrs.length; i++) {
                    String[] array = attrs[i].split("=");
                    if (array.length == 2) {
                        paramMap.put(array[0], array[1]);
                    }
                }
                String subject = paramMap.get("subject");
                String content = paramMap.get("content");
                shareSoft(subject, content, context);
            }
        }

    }

    /**
     * News and blog URLs come back unchanged; every other non-null URL goes through
     * generateGphoneUrl_old.
     */
    public String generateGphoneUrl(String url) {
        if (url == null) {
            return null;
        }
        if (isNewsUrl(url) || isBlogUrl(url)) {
            return url;
        }
        return generateGphoneUrl_old(url);
    }

    /**
     * When the function value "is_news_test_url" is 1, the test news hosts also count. Otherwise
     * only the production news host matches, by substring anywhere in the URL.
     */
    private boolean isNewsUrl(String url) {
        FunctionManager funcationM = MiddlewareProxy.getFunctionManager();
        if (funcationM != null) {
            int isTestEnvironment = funcationM
                    .getFunctionValue("is_news_test_url", 0);
            if (isTestEnvironment == 1) {
                return url.contains("focus.stocknews.example")
                        || url.contains("testm.stocknews.example/mobile/info")
                        || url.contains("news.stocknews.example");
            }
        }
        return url.contains("news.stocknews.example");
    }

    private boolean isBlogUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("blog.stocknews.example")) {
            return true;
        }
        return false;
    }

    private boolean isMoniChaoguUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("moni.stocknews.example")) {
            return true;
        }
        return false;
    }

    /**
     * Applies the payment page's period=3 first. Then, for .php URLs on the main domain, it always
     * applies platform=gphone, but appver, for and qsid only when absent. The feedback-page
     * equality test runs on the URL as already rewritten by the steps before it, and there it adds
     * device model and OS release only when their keys are missing.
     */
    protected String generateGphoneUrl_old(String url) {
        if (url.indexOf("jumptopay.php") >= 0) {
            url = HexinUtils.formatGphoneURL(url, "period=", "3");
        }

        if (url.indexOf("stocknews.example/") >= 0 && url.indexOf(".php") >= 0) {
            url = HexinUtils.formatGphoneURL(url, "platform=", "gphone");
            if (url.indexOf("appver=") < 0) {
                url = HexinUtils.formatGphoneURL(url, "appver=", APPVER);
            }
            if (url.indexOf("for=") < 0) {
                url = HexinUtils.formatGphoneURL(url, "for=", FOR);
            }
            if (url.indexOf("qsid=") < 0) {
                url = HexinUtils.formatGphoneURL(url, "qsid=", QSID);
            }
        }

        if (url.equals(ResourceHelper.getString(R.string.lj_feedback_and_help_page_url))) {
            if (!url.contains("platform=")) {
                url = HexinUtils.formatGphoneURL(url, "platform=", "gphone");
            }

            if (!url.contains("appver=")) {
                url = HexinUtils.formatGphoneURL(url, "appver=", APPVER);
            }
            if (!url.contains("for=")) {
                url = HexinUtils.formatGphoneURL(url, "for=", FOR);
            }
            if (!url.contains("type=")) {
                url = HexinUtils.formatGphoneURL(url, "type=", Build.MODEL);
            }
            if (!url.contains("sdkn=")) {
                url = HexinUtils.formatGphoneURL(url, "sdkn=", Build.VERSION.RELEASE);
            }
        }
        return url;
    }

    /**
     * Splits the decoded URL on '^' and reads each piece by key prefix, with packageName checked
     * first. For example "...JumpApplication^packageName=com.a.b^className=com.a.b.Main" sets
     * packageName to "com.a.b". setFlags replaces all flags with NO_USER_ACTION in both launch
     * branches.
     */
    public void jumpApplication(Context context, String jumpUrl) {
        if (context == null) {
            return;
        }
        String packageName = "";
        String className = "";
        String appUrl = "";
        String title = "";
        String url = "";

        try {
            url = URLDecoder.decode(jumpUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String[] params = HexinUtils.split(url, "^");

        for (String temp : params) {
            if (temp.startsWith(WEBVIEW_ACTION_JUMP_PACKAGENAME)
                    && temp.length() > 11) {
                packageName = temp.substring(12);

            } else if (temp.startsWith(WEBVIEW_ACTION_JUMP_CLASSNAME)
                    && temp.length() > 9) {
                className = temp.substring(10);

            } else if (temp.startsWith(WEBVIEW_ACTION_JUMP_URL)
                    && temp.length() > 3) {
                appUrl = temp.substring(4);

            } else if (temp.startsWith(WEBVIEW_ACTION_JUMP_TITLE)
                    && temp.length() > 5) {
                title = temp.substring(6);
            }
        }

        // A stats record marked "exit" is set only when the URL named a package.
        if (!TextUtils.isEmpty(packageName)) {
            PageStatistics.setCurrentRecord(new StatisticsParam(null, null,
                    "exit"));
        }

        int result = HexinUtils.hasIntentActivity(packageName, className,
                context);
        // Result 2 launches the named class directly, and only if it is exported. Result 1
        // launches the package's default launch intent. Otherwise, with usable storage and an app
        // URL longer than one character, the update path runs with "<package>.apk" as the file
        // name when a package is known; if the app URL is too short a toast reports the error, and
        // without storage a dialog is shown.
        if (result == 2) {
            final ComponentName componentName = new ComponentName(packageName,
                    className);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            if (HexinUtils.isActivityExported(intent, context)) {
                context.startActivity(intent);
            }
        } else if (result == 1) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(intent);
        } else if (HexinUtils.isCanUseSdcard()) {
            if ((appUrl != null) && (appUrl.length() > 1)) {
                if (!"".equals(packageName)) {
                    update(appUrl, packageName + ".apk", title, "", context);
                } else {
                    update(appUrl, title, "", context);
                }
            } else {
                ToastUtils.showToast(context, context.getResources().getString(R.string.lj_install_application_error), 2000, 3);
            }
        } else {
            showNeedSdcardDialog(context);
        }
    }

    /**
     * Single OK button with a null listener, so tapping it only dismisses the dialog.
     */
    private void showNeedSdcardDialog(Context mContext) {

        if (mContext == null) {
            return;
        }
        new AlertDialog.Builder(mContext).setMessage(
                mContext.getResources().getString(R.string.lj_needSdcard))
                .setTitle(mContext.getResources().getString(R.string.lj_notice))
                .setNeutralButton(R.string.lj_label_ok_key, null).create().show();
    }

    /**
     * Reports true whenever a WebView exists, even when url is null and nothing is loaded. URLs on
     * recognized hosts are loaded with client parameters added.
     */
    private boolean loadCustomerUrl(WebView webView, String url) {
        boolean ret = false;
        {
            if (webView != null) {
                if (url != null && isHexinUrl(url)) {
                    webView.loadUrl(generateGphoneUrl(url));
                } else if (url != null) {
                    webView.loadUrl(url);
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Any URL containing the blog host is rejected before the host test. Otherwise the parsed host
     * must contain one of three domain names as a substring, and an unparseable URL returns false.
     */
    public boolean isHexinUrl(String url) {
        if (url == null) {
            return false;
        }
        String host;
        try {
            URL urlInfo = new URL(url);
            host = urlInfo.getHost();
            if (url.indexOf("blog.stocknews.example") != -1) {
                return false;
            } else if (host.indexOf("stocknews.example") != -1 ||
                    host.indexOf("tradeportal.example") != -1 ||
                    host.indexOf("quotecenter.example") != -1) {
                return true;
            } else {
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSupportClientCount() {
        return isSupportClientCount;
    }

    public void setSupportClientCount(boolean isSupportClientCount) {
        this.isSupportClientCount = isSupportClientCount;
    }

    /**
     * Only set through setApilayMethodName; no URL handling here writes it.
     */
    public String getApilayMethodName() {
        return apilayMethodName;
    }

    public boolean isSupportAliPay() {
        return isSupportAliPay;
    }

    public void setSupportAliPay(boolean isSupportAliPay) {
        this.isSupportAliPay = isSupportAliPay;
    }


    /**
     * Null until a counter or callback URL has been handled or the setter has been called.
     */
    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setApilayMethodName(String apilayMethodName) {
        this.apilayMethodName = apilayMethodName;
    }

}
