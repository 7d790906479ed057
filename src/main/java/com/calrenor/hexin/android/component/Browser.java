/*
 * Wraps an Android WebView as the app's in-page browser. It configures settings and the user
 * agent, loads hexin and asset urls, and keeps its own stack of page start and finish records to
 * decide how far Back goes. The inner BrowserClient pushes each page start and finish onto
 * urlJumpModelStack, arms a 20 s timeout, and sets title bar close-button state from a page count.
 * BrowserChromeClient handles alerts, progress and file choosers. goBack combines the record stack
 * with the WebView back-forward list, and when it finds nowhere to go it hands control to
 * onStackClear. A shared Handler carries the timeout and progress-dismiss messages, and destroy
 * sets a flag that touch and scroll handling check.
 */
package com.calrenor.hexin.android.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.calrenor.hexin.component.api.ComponentMarker;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.component.fenshitab.CompactWebView;
import com.calrenor.hexin.android.component.webjs.WebViewStackInterface;
import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.theme.ThemeChangeListener;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.callback.LoadFinishedListener;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.view.TitleBar;
import com.calrenor.hexin.android.weituo.component.CustomDialog;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.android.webschema.SchemeResponses;
import com.calrenor.hexin.android.webviewjsinterface.WebViewJavaScriptBridgePlus;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.app.event.request.StopRequest;
import com.calrenor.hexin.middleware.HxURLIntent;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.LibResources;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.plat.android.WebUrlChecker;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Through the interfaces it implements, the view is also the dialog cancel, download, web-stack
 * adjust, theme change and title bar back callback.
 */
public class Browser extends CompactWebView implements DialogInterface.OnCancelListener, DownloadListener, ComponentMarker, WebViewStackInterface.WebViewStackAdjustListener, ThemeChangeListener, TitleBar.BackActionListener {
	private static final String TAG = "Browser";
	public static final String EMPTY_CHAR = "";
	private static final String UA_CHROME = "Chrome";
	private static final String UA_SPLIT = "/";
	private static final String BLANK_STRING = " ";	
	public static final int FILECHOOSER_RESULTCODE = 1001;
	private static final byte LOAD_PAGE_PROGRESS_LIMIT = 10;
	/**
	 * 22 is the length of LOCAL_ASSET_PATH, so cutting there leaves the asset-relative path of a
	 * url that begins with that prefix.
	 */
	private static final int LOACLA_PATH_OFFSET = 22;
	private static final String CLOSE_WINDOW_REFRESH_PASSPORT = "close_window_refresh_passport";
	private static final String WEBVIEW_ACTION_CLOSE_WINDOW = "close_window";
	private static final String WEBVIEW_ACTION_DOCOOKIE = "docookie";
	public static final String WEBVIEW_ACTION_CHANGE_USER = "changeUser";
	public static final int REQ_CAMERA =1002;
	public static final int REQ_CHOOSE =1003;
	public static final int REQ_RECORD =1004;
	public static final String METHOD_SET_FIELD = "setBrowserField"; 


	public static String APPVER ;

	public static int AD;

	public static String QSID;

	public static int REVIEW;
	protected String url;
	protected SynchCustomTitleViewListener customtitleviewListener;
	protected OnSynchCustomUrlViewListener mOnCustomUrlViewListener;
	protected FailedToLoadUrlListener failedToLoadUrlListener;
	/**
	 * Set false when a shown page starts; while it stays false, onProgressChanged posts a dismiss
	 * on every update above 10 percent.
	 */
	protected boolean isProgressBarDismiss = true;
	private boolean fontZoom = false; 
	/**
	 * Static, so the list is shared by every Browser instance and outlives any single view.
	 */
	private static List<CookieUpdatedListener> cookListners;
	private  boolean isNeedSetCookieListener = false;
	private BrowserGoBackListener mOnBrowserGoBackListener;
	private boolean goBackEnable = true;
	private onPageTitleLoadListener mPageTitleLoadListener = null;
	public ProgressDialog mProgressDialog = null;
	private boolean destroy = false;

	private boolean isFocusNeeded = true;

	/**
	 * Zero-length array used only as a monitor; onTouchEvent holds it while reading the destroy
	 * flag.
	 */
	private final byte[] lock  = new byte[0];
	public boolean isNeedShowProgressbar = true;

	/**
	 * Start and finish records in arrival order; countUrl pushes them, and getPreURLModel,
	 * doAdjustStack and popDownloadUrl pop them.
	 */
	protected Stack<URLJumpModel> urlJumpModelStack = new Stack<URLJumpModel>();

	protected boolean isGoBack = false;

	private onBackStackClearListener mBackStackClearListener = null;

	private Handler sProxyHandler = null;
  	private boolean mShouldShowCloseView=false;
	private  boolean mShouldShowShareView=false;
	private  boolean mShouldShowRightView=false;
	private boolean mShouldShowRightImage = false;
	private String mRightViewContent = "";
	private View.OnClickListener onClickListener;
	private boolean isNeedCloseAllWeb = false;
	private RefreshTitleBarListener mRefreshTitleStructListener = null;
	private boolean mIsUseDefaultGoBack = false; 
	private OnpageStartListener mOnPageStartListener;
	public CustomDialog mDialog;
	private boolean isNeedDestroy = false;
	private boolean suportTheme = false;
	private OnPageStateListener onPageStateListener;
	protected String mDisconnectUrl;

	protected LoadFinishedListener listener;

	private static final String LOCAL_ASSET_PATH = "file:///android_asset/";
	private static final String WEB_ERROR_PATH = "webview_error";

	/**
	 * Cleared on each page start and set back to true when page script calls
	 * javaScriptBridge.init(); onPageFinished checks it.
	 */
	private boolean javaScriptBridgeInited = true;

	protected WebViewJavaScriptBridgePlus mWebViewJavaScriptBridge;

	private SoftInputAdjuster mWebViewSoftInputCompact;

	/**
	 * Built with the default constructor, so it runs on the looper of the thread that creates the
	 * view; it carries the load timeout and the progress-dismiss messages.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
				case TIME_OUT_WHAT:
					String webViewUrl = msg.obj.toString();
					// After T_TIME_OUT, a page past 10 percent progress is left to finish, but one
					// at 10 percent or less is routed into onReceivedError with ERROR_TIMEOUT,
					// which loads the error page.
					if (getProgress() <= LOAD_PAGE_PROGRESS_LIMIT) {
						dismissProgressBar();
						webViewClient.onReceivedError(Browser.this, WebViewClient.ERROR_TIMEOUT, "connect timeout", webViewUrl);
						return;
					}
					break;
				case HANDLER_DISMISS_PROGRESS_BAR:
					dismissProgressBar();
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	private static final int TIME_OUT_WHAT = 1000;

	public interface RefreshTitleBarListener {
		public void refreshTitleBar();
	}


	public void setBackStackClearListener(onBackStackClearListener l) {
		this.mBackStackClearListener = l;
	}

	public interface onBackStackClearListener {

		public void onBackStackClear();
	}
	public void setPageTitleLoadListener(onPageTitleLoadListener l) {
		this.mPageTitleLoadListener = l;
	}

	public interface onPageTitleLoadListener {

		public void onTitleLoad(String title);
	}

	public void setFocusNeeded(boolean _isNeedFocus) {
		this.isFocusNeeded = _isNeedFocus;
	}

	public Browser(Context context) {
		super(context);
		init(context, null);
	}

	public Browser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public Browser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public LoadFinishedListener getLoadFinishedListener() {
		return listener;
	}

	public void setLoadFinishedListener(LoadFinishedListener loadFinishedListener) {
		this.listener = loadFinishedListener;
	}

	public String getCustomerUrl() {
		return url;
	}

	public void setCustomerUrl(String _url) {
		this.url = _url;
	}

	/**
	 * Reads the Browser styled attributes, then creates the url helper and the soft-input adjuster
	 * that later methods use without a null check on urlIntent.
	 */
	private void init(Context context, AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				LibResources.ShapeAttrs.LJ_Browser);
		// Attribute index 3 gives the initial customer url, index 2 the font-zoom flag, and index
		// 1 whether to register as the cookie callback in initWebView.
		if (a.hasValue(3)) {
			setCustomerUrl(a.getString(3));
		}
		if(a.hasValue(2)){
			fontZoom = a.getBoolean(2, false);
		}

		if (a.hasValue(1)) {
			isNeedSetCookieListener = a.getBoolean(1, false);
		}

		// The TypedArray is recycled as soon as the three values are copied into fields.
		a.recycle();
		urlIntent = new HxURLIntent();
		mWebViewSoftInputCompact = new SoftInputAdjuster();
	}

	/**
	 * Returns the app UA suffix from HexinUtils, adjusted for the theme flag; it may be null.
	 */
	public String getUAString() {
		String appendUA = HexinUtils.getHexinUA(getContext());
		// With theme support off, the hxtheme/1 token is rewritten to hxtheme/0 so pages see the
		// other theme flag.
		if(appendUA!=null && !isSuportTheme()){
			appendUA = appendUA.replace("hxtheme/1", "hxtheme/0");
		}
		return appendUA;
	}
	
	/**
	 * Rebuilds the user agent from the stock part plus a fresh app suffix; getSettings can return
	 * null, which is why it is checked.
	 */
	protected void reloadUAString(){
		WebSettings ws = getSettings();
        if (ws != null) {
        	String ua = ws.getUserAgentString();
        	String platform = MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_platform);
        	if (!TextUtils.isEmpty(ua)) {
				// Everything from the platform marker on is dropped before the new suffix is
				// appended, so repeated reloads do not stack suffixes; idx > 0 leaves a UA that
				// starts with the marker as it is.
				int idx = ua.indexOf(platform);
        		if (idx > 0) {
        			ua = ua.substring(0, idx);
        		}
        	}
        	ua += " " + getUAString();
        	ws.setUserAgentString(ua);
        }
	}
	
	@Override
	public void reload() {
		// The UA is refreshed before reloading so a theme change reaches the loaded page in the
		// request headers.
		reloadUAString();
		super.reload();
	}
	
	public void onFinishInflate() {
		super.onFinishInflate();
		// The layer type is reset before initWebView, so the software layer that adaptLayerType
		// may choose for old Chrome has the last word.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_NONE, null);
		} 
		initWebView();
	}

	/**
	 * Applies theme background, settings, user agent, bridges, clients and listeners.
	 */
	protected void initWebView() {
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_guijinshu_global_bg));
		
		// Registers this view as the UI manager's callback so cookieUpdated can be called;
		// onRemove and removeCookieListener undo it.
		if (isNeedSetCookieListener) {
			BaseMenuPage moniPage = MiddlewareProxy.getUiManager();
			if (null != moniPage) {
				moniPage.setCallback(this);
			}
		}
		setHorizontalScrollBarEnabled(false);
		WebSettings ws = getSettings();
		if (ws != null) {
			ws.setJavaScriptEnabled(true);
			ws.setSupportZoom(false);
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			ws.setDomStorageEnabled(true);
			ws.setDefaultTextEncodingName("utf-8");
			// Mixed content is never allowed on API 21 and above.
			if (Build.VERSION.SDK_INT >= 21) {
				ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}
			String ua = ws.getUserAgentString();
			// adaptLayerType must read the stock UA, before the app suffix is appended.
			adaptLayerType(ua);
			ua += BLANK_STRING + getUAString();
			ws.setUserAgentString(ua);
			// Level 1 maps to 100 percent text zoom on API 14 and up, and to MEDIUM default zoom
			// below that.
			if (fontZoom) {
				setTextSize(ws, 1);
			} else {
				if(Build.VERSION.SDK_INT >= 14){
					ws.setTextZoom(100);
				} else {
					ws.setDefaultZoom(ZoomDensity.MEDIUM);
				}
			}
		}

		HexinUtils.removeRiskyJsFromWebView(this);

		if (Build.VERSION.SDK_INT >= 19) {
			ApplicationInfo applicationInfo = getContext().getApplicationInfo();
			// Remote web-contents debugging is enabled only when the app is built debuggable.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				setWebContentsDebuggingEnabled(true);
			}
		}

		// Exposed to page script as javaScriptBridge; a page calls its init() to signal that it
		// set up the bridge during the current load.
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void init() {
				javaScriptBridgeInited = true;
				Logger.info(TAG,"javaScriptBridge init");
			}
		}, "javaScriptBridge");
		mWebViewJavaScriptBridge = new WebViewJavaScriptBridgePlus(this);

		// Both clients cancel on SSL errors; SSLWebViewClient differs only by overriding that
		// callback again.
		if (Build.VERSION.SDK_INT >= 8) {
			webViewClient = new SSLWebViewClient();
		} else {
			webViewClient = new BrowserClient();
		}
		setWebViewClient(webViewClient);
		setWebChromeClient(new BrowserChromeClient());
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setDownloadListener(this);
		// Only has an effect on API 15.
		tryTweakWebCoreHandler(); 
	}


	BrowserClient webViewClient;

	/**
	 * Reads the major version from the Chrome/x token of the user agent, the digits before the
	 * first dot. For example, "Chrome/44.0.2403" gives 44, which is below CHROME_VERSION (47), so
	 * software layering is used. When several Chrome tokens are present, the last one wins.
	 */
	private void adaptLayerType(String ua)  {
		String[] userAgentSplit = ua.split(BLANK_STRING);
		String chromeStr = EMPTY_CHAR;
		for (String s : userAgentSplit) {
			if (!TextUtils.isEmpty(s) && s.startsWith(UA_CHROME)) {
				String split[] = s.split(UA_SPLIT);
				if (split.length > 1) {
					chromeStr = split[1];
				} else {
					chromeStr = EMPTY_CHAR;
				}

			}
		}
		String versionStr = EMPTY_CHAR;
		int dot = chromeStr.indexOf('.');
		versionStr = dot > 0 ? chromeStr.substring(0, dot) : chromeStr;
		
		if (HexinUtils.isInteger(versionStr)) {
			int version = Integer.parseInt(versionStr);
			if (version < CHROME_VERSION) {
				setLayerType(View.LAYER_TYPE_SOFTWARE,null);
			}
		} else {
			Logger.warn("Browser","can not get webView version form UA");
		}
	}

	public void setFontSize(int zoom){
		WebSettings ws = getSettings();
		if (ws != null) {		
			setTextSize(ws, zoom); 
		}
	}
	
	public void setCacheMode(int cacheMode) {
		WebSettings ws = getSettings();
		if (ws != null) {
			ws.setCacheMode(cacheMode);
		}
	}
	
	/**
	 * Hexin urls are converted by generateGphoneUrl before loading; a null url loads nothing.
	 */
	public void loadCustomerUrl(String customerUrl) {
		Logger.debug(TAG, "loadCustomerUrl url##" + customerUrl);
		if (customerUrl != null && urlIntent.isHexinUrl(customerUrl)) {

			loadUrl(urlIntent.generateGphoneUrl(customerUrl));
		} else if (customerUrl != null) {
			loadUrl(customerUrl);
		}
	}
	@Override
	public void loadUrl(String url) {
		// The runtime-mode url is resolved first, so both the asset check and the normal load see
		// the converted url.
		String localUrl = HexinUtils.getRunTimeModeUrl(url);
		if (isLocalAssertUrl(localUrl)) {
			String path = localUrl.substring(LOACLA_PATH_OFFSET);
			if (!TextUtils.isEmpty(path)) {
				String data = HexinUtils.readStringFromAssets(getContext().getAssets(), path);
				if (data != null) {
					loadDataWithBaseURL("", data, "text/html", "utf-8", "");
				}
			}
		} else {
			super.loadUrl(localUrl);
		}
	}

	/**
	 * True for urls containing the asset prefix, except the webview_error page, which goes through
	 * the normal WebView load.
	 */
	private boolean isLocalAssertUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return url.contains(LOCAL_ASSET_PATH) && !url.contains(WEB_ERROR_PATH);
	}

	/**
	 * Same conversion as loadCustomerUrl, returned instead of loaded.
	 */
	public String getLoadUrl(String url) {
		if (url != null && urlIntent.isHexinUrl(url)) {
			return urlIntent.generateGphoneUrl(url);
		} else {
			return url;
		}
	}

	protected HxURLIntent urlIntent;

	/**
	 * Both helpers run on each recorded page start and pass the new url to their listener if one
	 * is set.
	 */
	private void changeCustomViewTitle(String newUrl) {
		if (null != getSynchCustomTitleViewListener())
			customtitleviewListener.updateCustomTitleView(newUrl);

	}

	private void changeCustomViewUrl(String newUrl) {
		if (null != getCustomUrlViewListener())
			mOnCustomUrlViewListener.updateCustomUrlView(newUrl);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Exceptions from the platform during configuration or size changes are printed and
		// swallowed so the view keeps running.
		try {
			super.onConfigurationChanged(newConfig);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		try {
			super.onSizeChanged(w, h, ow, oh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the text-zoom mapping by API level; a null settings object is ignored.
	 */
	protected void setTextSize(WebSettings ws, int zoom) {
		if (ws != null) {
			if(Build.VERSION.SDK_INT >= 14)
				setTextZoomUpApi14(ws, zoom);
			else
				setTextZoomByApi10(ws, zoom);
		}
	}

	/**
	 * Levels 0 to 3 map to FAR, MEDIUM, CLOSE and CLOSE; any other level leaves the default zoom
	 * unchanged.
	 */
	private void setTextZoomByApi10(WebSettings ws, int zoom) {
		switch (zoom) {
			case 0:
				ws.setDefaultZoom(ZoomDensity.FAR);
				break;
			case 1:
				ws.setDefaultZoom(ZoomDensity.MEDIUM);
				break;
			case 2:
			case 3:
				ws.setDefaultZoom(ZoomDensity.CLOSE);
				break;
		}
	}

	private static final int SMALLER = 90;
	private static final int NORMAL = 100;
	private static final int LARGER = 110;
	private static final int LARGEST = 120;

	/**
	 * Levels 0 to 3 map to 90, 100, 110 and 120 percent; any other level falls back to 100.
	 */
	private void setTextZoomUpApi14(WebSettings ws, int zoom) {
		switch (zoom) {
			case 0:
				ws.setTextZoom(SMALLER);
				break;
			case 1:
				ws.setTextZoom(NORMAL);
				break;
			case 2:
				ws.setTextZoom(LARGER);
				break;
			case 3:
				ws.setTextZoom(LARGEST);
				break;
			default:
				ws.setTextZoom(NORMAL);
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After destroy, touches no longer request focus but are still passed to the WebView.
		synchronized (lock) {
			if (!destroy) {
				boolean isTouchEventCancel = (event.getAction() == MotionEvent.ACTION_CANCEL);
				// A cancelled gesture does not take focus, so scrolling away in a parent does not
				// pull focus here.
				if (isFocusNeeded && !isTouchEventCancel) {
					requestFocus();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Records page starts and finishes, handles load errors and timeouts, and routes url loading
	 * and events through urlIntent.
	 */
	class BrowserClient extends WebViewClient implements HxURLIntent.ProtocolHandler {

		public BrowserClient() {

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.info(TAG, "Browser_onReceivedError:" + errorCode + ",failingUrl=" + failingUrl + ",description=" + description);
			int errorUrlResID;
			// Theme 0 picks the white error page; any other theme picks the night one.
			if (ThemeManager.getCurrentTheme() == 0) {
				errorUrlResID = R.string.lj_webview_requesterror_url_white;
			} else {
				errorUrlResID = R.string.lj_webview_requesterror_url_night;
			}
			// The failing url is kept so getmDisconnectUrl can return it later.
			setmDisconnectUrl(failingUrl);
			// Error codes -1 and -12 load the dismiss page whatever the theme.
			errorUrlResID = errorCode == (-1) || errorCode == (-12) ? R.string.lj_dismiss_page_url : errorUrlResID;
			// The customer url field is overwritten with the error page url before loading it.
			url = ResourceHelper.getInstance().getString(errorUrlResID);
			loadUrl(url);
			if(getFailedToLoadUrlListener()!=null){
				failedToLoadUrlListener.setFinishLoadADURL(false);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Pages with an invalid certificate are not loaded
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mWebViewJavaScriptBridge != null) {
				// If page script never called init during this load, the bridge is marked
				// unregistered so shouldInterceptRequest tries the scheme response again.
				if (!javaScriptBridgeInited) {
					mWebViewJavaScriptBridge.setHasRegisterJavaScriptBridge(false);
				}
				WebViewBridgeDispatcher.notifyPageFinished(view, mWebViewJavaScriptBridge);
			}

			// A finished page cancels its pending timeout, so the timeout fires only for loads
			// that never finish.
			handler.removeMessages(TIME_OUT_WHAT);

			if (mPageTitleLoadListener != null) {
				mPageTitleLoadListener.onTitleLoad(getTitle());
			}
			Logger.info(TAG, "Browser_onPageFinished:" + url);
			if (listener != null) {
				listener.onLoadFinished(getPageTitle(), url);
			}
			dismissProgressBar();
			// Each page callback requested through urlIntent is invoked once with argument 1, and
			// its flag is cleared so later pages do not repeat it.
			if (urlIntent.isSupportClientCount()) {
				loadUrl("javascript:" + urlIntent.getMethodName() + "(1)");
				urlIntent.setSupportClientCount(false);
			}
			if (urlIntent.isSupportAliPay()) {
				loadUrl("javascript:" + urlIntent.getApilayMethodName() + "(1)");
				urlIntent.setSupportAliPay(false);
			}
			// countUrl keeps this finish record only when the top record has the same url.
			countUrl(URLJumpModel.STATE_FINISH, url);
			int count = getPageCount();
			if(count != -1){
				if(mRefreshTitleStructListener != null){
					// With MAX_PAGE_LEVEL 2, a count of 3 shows the close button and a count of 2
					// or less hides it; the title bar refreshes only when the flag changes, and
					// only if a refresh listener is set.
					if(count > MAX_PAGE_LEVEL){
						if(!mShouldShowCloseView){
							mShouldShowCloseView = true;
							toRefreshTitleBar();
						}
					}else if(count <= MAX_PAGE_LEVEL){
						if(mShouldShowCloseView){
							mShouldShowCloseView = false;
							toRefreshTitleBar();
						}
					}
				}
			}
			if (onPageStateListener != null) {
				onPageStateListener.onPageFinished();
			}

			// The view takes focus after every finished page so key and touch input reach it.
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Worked out before the early return, so goBack sees the close-all state on every page
			// start.
			isNeedCloseAllWeb = WebUrlChecker.isCloseAllUrl(url);
			Logger.info(TAG, "Browser_onPageStarted:" + url);
			// With isNeedShowProgressbar false, the rest is skipped: no bridge reset, no stack
			// record and no timeout.
			if (!isNeedShowProgressbar) {
				return;
			}
			if (mWebViewJavaScriptBridge != null) {
				javaScriptBridgeInited = false;
				mWebViewJavaScriptBridge.onWebViewPageStarted();
			}
			countUrl(URLJumpModel.STATE_START, url);
			if (view.isShown()) {
				isProgressBarDismiss = false;
			}
			changeCustomViewTitle(url);
			changeCustomViewUrl(url);

			// Any earlier timeout is removed so only the newest page has one pending, and the
			// message carries this url so a timeout error names it.
			handler.removeMessages(TIME_OUT_WHAT);
			Message message = new Message();
			message.what = TIME_OUT_WHAT;
			message.obj = url;
			handler.sendMessageDelayed(message, T_TIME_OUT);

			if (mOnPageStartListener != null) {
				mOnPageStartListener.onPageStart();
			}
			if (onPageStateListener != null) {
				onPageStateListener.onPageStarted();
			}

			// Each page start reverts to stack-based Back; a caller wanting default Back must set
			// it again afterwards.
			setUseDefaultGoBack(false);
		}
		
		
		/**
		 * Estimates the visible page depth from the record stack.
		 */
		public int getPageCount(){
			int pageCount = 0;
			int count = urlJumpModelStack.size();
			for(int i=0; i < urlJumpModelStack.size(); i++){
				for(int j=i+1; j < urlJumpModelStack.size(); j++){		
					// A record is not counted when a later record has the same url and state, so a
					// duplicate start or finish counts once.
					if(urlJumpModelStack.get(i).url.equals(urlJumpModelStack.get(j).url)
						 && urlJumpModelStack.get(i).state == urlJumpModelStack.get(j).state){
						--count;
						break;
					}
				}
			}
			// Start and finish make a pair, so the count is halved, rounding up: [A start, A
			// finish, B start] gives 3 and so 2 pages.
			if(count%2 == 0){
			  pageCount = count/2;
			}else{
				pageCount = (count+1)/2;
			}
			return pageCount;
		}
		
		 

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (view == null || TextUtils.isEmpty(url)) {
				return null;
			}
			if (mWebViewJavaScriptBridge != null && !mWebViewJavaScriptBridge.isHasRegisterJavaScriptBridge()) {
				WebResourceResponse response = SchemeResponses.buildSchemeResponse(url);
				if (response != null) {
					mWebViewJavaScriptBridge.setHasRegisterJavaScriptBridge(true);
					return response;
				}
			}
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.info(TAG, "shouldOverrideUrlLoading==>url" + url);
			// The context is cast to Activity, so this view must live in an Activity context. When
			// urlIntent takes over the url, records left on top for that url are popped.
			if (urlIntent.urlLoading(view, url, this, (Activity) getContext(), handler, true)) {
				popDownloadUrl(url);
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Logger.info(TAG, "onLoadResource==>url" + url);
			// When urlIntent consumes the resource, the default handling is skipped.
			if (urlIntent.loadResource(view, view.getContext(), url, this)) {
				return;
			} else {
				super.onLoadResource(view, url);
			}
		}

		@Override
		public boolean handleEvent(String eventType, String[] eventData, Context context) {
			return handleWebEvent(eventType, eventData, context);
		}

	}
	private static final int T_TIME_OUT = 20000;
	private static final int CHROME_VERSION = 47;

	public void setGoBackEnable(boolean goBackEnable){
		this.goBackEnable = goBackEnable;
	}


	class SSLWebViewClient extends BrowserClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}

	/**
	 * Called as the UI manager's callback; it reloads and notifies the cookie listeners only when
	 * the user info is not temporary and the view is not destroyed.
	 */
	public void cookieUpdated(boolean result, String hxss) {
		dismissProgressBar();
		if(!MiddlewareProxy.isUserInfoTemp() && !destroy){
			reload();
			if (cookListners != null) {
				for (CookieUpdatedListener listener : cookListners) {
					listener.onCookieUpdated(hxss);
				}
			}
		}
		 
	}

	public void onCancel(DialogInterface dialog) {
		dismissProgressBar();
	}

	/**
	 * The field is nulled after cancel, so the next showProgressDialog creates a new dialog.
	 */
	public void dismissProgressBar() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			this.mProgressDialog.cancel();
			this.mProgressDialog = null;
		}
	}

	public void showProgressDialog() {

		// A dialog that is already showing is not shown again. The dialog is user-cancellable, and
		// onCancel clears it.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			String txt = getContext().getResources().getString(
					R.string.lj_waiting_dialog_notice);
			this.mProgressDialog = ProgressDialog.show(getContext(), null,
					txt, true, true);
			this.mProgressDialog.setOnCancelListener(this);
		}

	}

	/**
	 * Matches by substring and returns true for any event it recognises.
	 */
	protected boolean handleWebEvent(String eventType, String[] eventData,
									 Object context) {
		// close_window_refresh_passport contains close_window, so it must be tested first;
		// otherwise the passport refresh would never run.
		if (eventType.indexOf(CLOSE_WINDOW_REFRESH_PASSPORT) >= 0) {
			closeWindow();
			MiddlewareProxy.refreshPassport();
		} else if (eventType.indexOf(WEBVIEW_ACTION_CLOSE_WINDOW) >= 0) {
			closeWindow();
		} else if (eventType.indexOf(WEBVIEW_ACTION_DOCOOKIE) >= 0) {
			loadCookie();
		} else if (eventType.indexOf(WEBVIEW_ACTION_CHANGE_USER) >= 0) {
		} else {
			return false;
		}
		return true;
	}

	private void loadCookie() {

	}

	/**
	 * Calls the page's showDownload function with true.
	 */
	protected void isSupportDownLoad() {
		loadUrl("javascript:showDownload(true)");

	}

	/**
	 * Here only the progress dialog is dismissed.
	 */
	protected void closeWindow() {
		dismissProgressBar();
	}
	
	@Override
	public WebSettings getSettings() {
		WebSettings settings = null;
		try {
			settings = super.getSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return settings;
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		try {
			super.onWindowFocusChanged(hasWindowFocus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPageTitle() {
		return getTitle();
	}


	/**
	 * Returns a negative step count for goBackOrForward, or 0 when there is no earlier page.
	 * getPreURLModel pops records, so calling this changes the stack.
	 */
	protected int getGoBackStep() {
		if (urlJumpModelStack == null || urlJumpModelStack.size() <= 1) {
			return 0;
		}
		URLJumpModel preModel = null;
		synchronized (urlJumpModelStack) {
			preModel = getPreURLModel();
		}
		if (preModel == null || preModel.url == null
				|| EMPTY_CHAR.equals(preModel.url)) {
			return 0;
		}
		// Walks back from the current entry until the url matches; with list [A, B] at index 1 and
		// previous url A, it returns -1.
		WebBackForwardList webBackForwardList = copyBackForwardList();
		int num = webBackForwardList.getCurrentIndex();
		int step = 0;
		for (int i = num; i >= 0; i--) {
			String targetUrl = webBackForwardList.getItemAtIndex(i).getUrl();
			if (TextUtils.equals(targetUrl, preModel.url)) {
				return step;
			}
			step--;
		}
		return 0;
	}


	/**
	 * Pops the current record and works out the record of the page before it, skipping pairs with
	 * the same url and redirects; it leaves the stack trimmed below the result.
	 */
	private URLJumpModel getPreURLModel() {
		if (urlJumpModelStack == null || urlJumpModelStack.size() <= 1) {
			return null;
		}
		URLJumpModel currentModel = urlJumpModelStack.pop();
		URLJumpModel preModel = urlJumpModelStack.lastElement();

		// Equal urls mean the top two records are one page's start and finish, so the recursion
		// pops again.
		if (!TextUtils.equals(currentModel.url, preModel.url)) {
			int urlStackSize = urlJumpModelStack.size();
			// With one record left, it is popped and returned unless it came within 500 ms of the
			// current record, in which case null is returned.
			if (urlStackSize == 1) {
				if (!isRedirect(currentModel, preModel)) {
					return urlJumpModelStack.pop();
				}
			} else if (urlStackSize - 2 >= 0) {
				URLJumpModel superPreModel = urlJumpModelStack
						.elementAt(urlStackSize - 2);
				// If the two records below the top have different urls, the previous record is
				// tested directly; if they are equal, they are a start/finish pair and the earlier
				// start is tested.
				if (!TextUtils.equals(superPreModel.url, preModel.url)) {
					return findPreURLModelByRedirect(currentModel, preModel,
							false);
				} else {
					return findPreURLModelByRedirect(currentModel,
							superPreModel, true);
				}
			}
		} else {
			return getPreURLModel();
		}
		return null;
	}

	/**
	 * For [A start t0, A finish t1000, B start t5000], B start is 5000 ms after A start, so A
	 * finish and A start are popped and A start is returned.
	 */
	private URLJumpModel findPreURLModelByRedirect(
			URLJumpModel currentModel, URLJumpModel preModel, boolean isSuper) {
		if (currentModel == null || preModel == null
				|| urlJumpModelStack == null || urlJumpModelStack.size() <= 1) {
			return null;
		}
		if (isSuper) {
			// When isSuper is true, the finish record above the start is dropped first.
			urlJumpModelStack.pop();
		}
		if (!isRedirect(currentModel, preModel)) {
			return urlJumpModelStack.pop();
		} else {
			return getPreURLModel();
		}
	}

	private static final int REDIRECT_INTERVAL_TIME = 500;

	/**
	 * A record 500 ms or less after the previous one counts as a redirect, so Back skips it: 300
	 * ms apart is a redirect, 600 ms is not.
	 */
	private boolean isRedirect(URLJumpModel currentModel, URLJumpModel preModel) {

		if ((currentModel.timestamp - preModel.timestamp) <= REDIRECT_INTERVAL_TIME) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackAction() {
		if (mWebViewSoftInputCompact != null && mWebViewSoftInputCompact.isListening() && mWebViewSoftInputCompact.isKeyboardShown()) {
			final InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			goBack();
		}
	}

	@Override
	public void goBack() {
		// Once a close-all url has started, Back clears the whole stack instead of navigating.
		if (isNeedCloseAllWeb) {
			onStackClear();
		} else if (canGoBack()) {
			if (mIsUseDefaultGoBack) {
				// In default mode, the browser goes back one entry plus any entries that
				// isNeedContinueBack marks to skip; if that passes the start of the list, the
				// stack is cleared.
				int steps = reCalculateBackSteps(-1);
				if (Math.abs(steps) <= copyBackForwardList().getCurrentIndex()) {

					goBackOrForward(steps);
					if (mOnBrowserGoBackListener != null) {
						mOnBrowserGoBackListener.onGoBack(true);
					}
				} else {
					onStackClear();
				}
			} else {
				// In stack mode, 0 means there is no previous page and the stack is cleared; a
				// nonzero step beyond the start of the list does nothing.
				int steps = getGoBackStep();
				if (0 == steps) {
					onStackClear();
				} else if (Math.abs(steps) <= copyBackForwardList()
						.getCurrentIndex()) {

					goBackOrForward(steps);
					if (mOnBrowserGoBackListener != null) {
						mOnBrowserGoBackListener.onGoBack(true);
					}
				}
			}
		} else {
			onStackClear();
		}

	}

	/**
	 * For list [A, err, B] at index 2, index 1 is an error page so steps becomes -2; A is not an
	 * error and differs from B, so the loop stops and -2 is returned.
	 */
	private int reCalculateBackSteps(int steps) {

		if (steps < 0) {
			WebBackForwardList webBackForwardList = copyBackForwardList();
			if (webBackForwardList != null) {
				WebHistoryItem currentItem = webBackForwardList.getCurrentItem();
				int currentReverseSteps = webBackForwardList.getCurrentIndex() + steps;
				while (currentReverseSteps >= 0) {
					if (isNeedContinueBack(currentItem, webBackForwardList.getItemAtIndex(currentReverseSteps))) {
						steps--;
						currentReverseSteps--;
					} else {
						break;
					}
				}
			}

		}
		return steps;
	}

	/**
	 * An entry is skipped when its url or original url is a tab error page, or when it has the
	 * same url as the current entry.
	 */
	private boolean isNeedContinueBack(WebHistoryItem currentItem, WebHistoryItem tragetItem) {
		if (tragetItem == null) {
			return false;
		}
		String targetUrl = tragetItem.getUrl();
		String originalUrl = tragetItem.getOriginalUrl();
		if (isErrorUrl(targetUrl) || isErrorUrl(originalUrl)) {
			return true;
		}
		if (currentItem != null) {
			return TextUtils.equals(currentItem.getUrl(), targetUrl);
		}
		return false;
	}

	/**
	 * Compares against the day and night tab error urls from resources; an empty url is never an
	 * error url.
	 */
	public boolean isErrorUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		int[] urls = {R.string.lj_webview_tab_requesterror_url, R.string.lj_webview_tab_requesterror_url_night};
		for (int i : urls) {
			if (url.equals(ResourceHelper.getInstance().getString(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Without a listener, a StopRequest is sent through the middleware; with one, the listener
	 * decides.
	 */
	private void onStackClear() {
		if (mBackStackClearListener == null) {
			MiddlewareProxy.executorAction(new StopRequest(1));
		} else {
			mBackStackClearListener.onBackStackClear();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.info(TAG, "onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.info(TAG, "onDetachedFromWindow");
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if(runtimeDataManager!=null){
			// The upload helper registered by the file chooser is cleared when the view leaves the
			// window.
			runtimeDataManager.setUploadFileCompact((WebViewUploadFileCompact) null);
		}

	}


	@Override
	public void destroy() {
		// The flag is set first, so touches and scrolls arriving during teardown are ignored. The
		// pending timeout is removed so the handler does not call into a destroyed view.
		destroy = true;
		removeFromParent();
		handler.removeMessages(TIME_OUT_WHAT);
		if (mWebViewJavaScriptBridge != null) {
			mWebViewJavaScriptBridge.onWebViewPageRemove();
		}
		super.destroy();
	}

	private void removeFromParent() {
		ViewParent parent = getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			group.removeView(this);
		}
	}


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (destroy) {
			return;
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void adjustStack(String url, String stackType) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(stackType)) {
			return;
		}
		if (stackType.equals("singleStack")) {
			int steps = getSteps(url);
			// A step of 0 means the current entry already matches or nothing matches, so nothing
			// changes.
			if (Math.abs(steps) <= copyBackForwardList().getCurrentIndex() && steps != 0) {
				doAdjustStack(url);
				goBackOrForward(steps);
			}
		}
	}

	/**
	 * Returns 0 for the current entry, -1 for the one before, and so on, or 0 when no entry starts
	 * with url.
	 */
	protected int getSteps(String url) {
		if (TextUtils.isEmpty(url)) {
			return 0;
		}
		WebBackForwardList webBackForwardList = copyBackForwardList();
		int step = 0;
		for (int i = webBackForwardList.getCurrentIndex(); i >= 0; i--) {
			if (webBackForwardList.getItemAtIndex(i).getUrl().startsWith(url)) {
				return step;
			}
			step--;
		}
		return 0;
	}

	// Drops the first model whose url starts with the given prefix and everything above it
	private void doAdjustStack(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		int index = -1;
		for (int i = 0; i < urlJumpModelStack.size(); i++) {
			String modelUrl = urlJumpModelStack.get(i).url;
			if (!TextUtils.isEmpty(modelUrl) && modelUrl.startsWith(url)) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			// size minus index pops exactly the matched record and those above it, so for 5
			// records and index 2, 3 are popped.
			for (int count = urlJumpModelStack.size() - index; count > 0; count--) {
				urlJumpModelStack.pop();
			}
		}
	}

	/**
	 * Foreground and background only take focus and forward page visibility to the bridge.
	 */
	public void onForeground() {
		requestFocus();
		if (mWebViewJavaScriptBridge != null) {
			mWebViewJavaScriptBridge.onWebViewPageShowed();
		}
	}

	public void onBackground() {
		if (mWebViewJavaScriptBridge != null) {
			mWebViewJavaScriptBridge.onWebViewPageHided();
		}
	}

	/**
	 * Undoes what initWebView registered: the bridge page and the cookie callback. Focus is also
	 * released.
	 */
	public void onRemove() {
		if (mWebViewJavaScriptBridge != null) {
			mWebViewJavaScriptBridge.onWebViewPageRemove();
		}
		if (isNeedSetCookieListener) {
			BaseMenuPage moniPage = MiddlewareProxy.getUiManager();
			if (null != moniPage) {
				moniPage.setCallback((ComponentMarker) null);
			}
		}
		clearFocus();
	}


	class BrowserChromeClient extends WebChromeClient {

		/**
		 * Shows page alerts as a native dialog; returning true means the JsResult must be settled,
		 * which the OK button does with confirm.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {

			Dialog aDialog = new AlertDialog.Builder(getContext())
					.setTitle(R.string.lj_revise_notice).setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									result.confirm();
									dialog.dismiss();
								}
							}).create();
			aDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					result.cancel();
					dialog.dismiss();
				}
			});
			// The dialog cannot be cancelled by back or outside touches, so the page waits until
			// OK is pressed.
			aDialog.setCancelable(false);
			aDialog.setCanceledOnTouchOutside(false);
			aDialog.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress above 10 percent dismisses the loading dialog through the handler, and the
			// bridge gets progress only in this case.
			if (!isProgressBarDismiss && newProgress > LOAD_PAGE_PROGRESS_LIMIT) {
				handler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS_BAR);
				if (mWebViewJavaScriptBridge != null) {
					WebViewBridgeDispatcher.notifyPageProgress(view, newProgress, mWebViewJavaScriptBridge);
				}
			}
			if (onPageStateListener != null) {
				onPageStateListener.onProgressChanged(view, newProgress);
			}

		}
		
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if(mOnReceiveWebPageTitleListener != null) {
				mOnReceiveWebPageTitleListener.onReceiveWebPageTitle(view.getUrl(), title);
			}
		}
		

		/**
		 * Older file-chooser entry points; each creates an upload helper, stores it in the runtime
		 * data manager, and marks it as the pre-API-21 kind.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType) {
			WebViewUploadFileCompact webViewUploadFileCompact = new WebViewUploadFileCompact();
			RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
			if(runtimeDataManager!=null){
				runtimeDataManager.setUploadFileCompact(webViewUploadFileCompact);
			}
			webViewUploadFileCompact.setAndroid21(false);
			webViewUploadFileCompact.openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, EMPTY_CHAR);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			WebViewUploadFileCompact webViewUploadFileCompact = new WebViewUploadFileCompact();
			RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
			if(runtimeDataManager!=null){
				runtimeDataManager.setUploadFileCompact(webViewUploadFileCompact);
			}
			webViewUploadFileCompact.setAndroid21(true);
			webViewUploadFileCompact.openFileChooser(filePathCallback);
			return true;
		}
	}

	private static final int HANDLER_DISMISS_PROGRESS_BAR = 1010;
	public boolean isSuportTheme() {
		return suportTheme;
	}
	
	public void setSuportTheme(boolean suportTheme) {
		this.suportTheme = suportTheme;
	}

	public void setUseDefaultGoBack(boolean isUserDefaultGoBack) {
		mIsUseDefaultGoBack = isUserDefaultGoBack;
	}
	/**
	 * One page start or finish record; the timestamp comes from System.currentTimeMillis and is
	 * compared in milliseconds.
	 */
	public class URLJumpModel {
		public String url;
		public int state;
		public long timestamp;
		public static final int STATE_START = 0;
		public static final int STATE_FINISH = 1;

		public URLJumpModel(int state, String url, long timestamp) {
			this.state = state;
			this.url = url;
			this.timestamp = timestamp;
		}
	}

	public boolean isShowCloseOnTitleBar() {
		return mShouldShowCloseView;
	}

	public boolean isShowShareOnTitleBar() {
		return mShouldShowShareView;
	}
	public void setShowShareOnTitleBar(boolean showShare) {
		this.mShouldShowShareView = showShare;
	}

    public boolean isShouldShowRightView() {
		return mShouldShowRightView;
	}

	public void setShouldShowRightView(boolean mShouldShowRightView) {
		this.mShouldShowRightView = mShouldShowRightView;
	}

	public boolean ismShouldShowRightImage() {
		return mShouldShowRightImage;
	}

	public void setmShouldShowRightImage(boolean mShouldShowRightImage) {
		this.mShouldShowRightImage = mShouldShowRightImage;
	}

	public String getRightViewContent() {
		return mRightViewContent;
	}

	public void setRightViewContent(String rightViewContent) {
		this.mRightViewContent = rightViewContent;
	}

	public void setRightViewOnclick(View.OnClickListener onclick) {
		this.onClickListener = onclick;
	}

	public View.OnClickListener getRightViewOnClickListener() {
		return onClickListener;
	}

	/**
	 * Notifies the title bar listener, if set, and then takes focus again for the web view.
	 */
	public void toRefreshTitleBar() {
		if (mRefreshTitleStructListener != null) {
			mRefreshTitleStructListener.refreshTitleBar();
		}

		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void setRefreshTitleBarListener(RefreshTitleBarListener listener) {
		this.mRefreshTitleStructListener = listener;

	}

	public void removeRefreshTitleBarListener() {
		this.mRefreshTitleStructListener = null;
	}

	/**
	 * Returns a back-and-close view only while the close button should show, and null otherwise.
	 */
	public View getTitleBarLeft(){
		View titleBarLeftView = null;
		if (isShowCloseOnTitleBar()) {
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.title_bar_img) {
						PageStatistics.recordBack(1);
						onBackAction();
					} else if (v.getId() == R.id.title_bar_right2) {
						if (mWebViewSoftInputCompact != null && mWebViewSoftInputCompact.isListening() && mWebViewSoftInputCompact.isKeyboardShown()) {
							final InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// The stack is cleared 500 ms later on the shared handler, after the
						// keyboard hide request has been issued.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								onStackClear();
							}
						}, 500);
					}
				}
			};
			titleBarLeftView = TitleBarViews.createBackCloseView(getContext(), listener);
		}
		return titleBarLeftView;
	}

	/**
	 * Later checks override earlier ones, so the right image wins over custom text, which wins
	 * over share.
	 */
	public View getTitleBarRight() {
		View titleBarRightView = null;
		if (isShowShareOnTitleBar()) {
			titleBarRightView = TitleBarViews.createTitleTextView(getContext(), getResources().getString(R.string.lj_share));
		}
		if(isShouldShowRightView()){
			titleBarRightView = TitleBarViews.createTitleTextView(getContext(), getRightViewContent());
		}
		if(ismShouldShowRightImage()){
			titleBarRightView = inflate(getContext(),R.layout.lj_view_weituo_transfer_titlebar_right,null);
			titleBarRightView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.lj_dimen_28dp),
					getResources().getDimensionPixelSize(R.dimen.lj_titlebar_height)));
		}
		return titleBarRightView;
	}


	public void setIsUseDefaultGoBack(boolean isDefaultgoback) {
		this.mIsUseDefaultGoBack = isDefaultgoback;
	}
	public interface OnpageStartListener{
		public void onPageStart();
	}

	public void setOnpageStartListener(OnpageStartListener listener){
		this.mOnPageStartListener = listener;
	}

	public void removeOnpageStartListener() {
		this.mOnPageStartListener = null;
	}

	public void removeAllListener() {
		this.mOnPageStartListener = null;
		this.mRefreshTitleStructListener = null;
	}

	/**
	 * An empty cancel text gives a one-button prompt; otherwise a confirm dialog with cancel and
	 * ok. The dialog is kept so dismissDialog can close it.
	 */
	public CustomDialog createDialog(String title, String content,
									  String okBtnText, String cancelBtnText) {
		if (TextUtils.isEmpty(cancelBtnText)) {
			mDialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content,
					okBtnText);
		} else {
			mDialog = DialogFactory.createConfirmDialog(getContext(), title, content,
					cancelBtnText, okBtnText);
		}
		return mDialog;
	}

	public void dismissDialog() {
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		urlIntent.update(url, "", "", getContext());
		popDownloadUrl(url);
	}

	/**
	 * Pops records from the top while their url equals the given url; it stops at the first
	 * different one or at an empty stack.
	 */
	private void popDownloadUrl(String url) {
		if (urlJumpModelStack == null || urlJumpModelStack.size() < 1) {
			return;
		}
		URLJumpModel originModel = urlJumpModelStack.lastElement();
		if (TextUtils.equals(originModel.url, url)) {
			urlJumpModelStack.pop();
			popDownloadUrl(url);
		}
	}

	public void setFailedToLoadUrlListener(FailedToLoadUrlListener listener) {
		this.failedToLoadUrlListener = listener;
	}

	public void setSynchCustomTitleViewListener(SynchCustomTitleViewListener listener2) {
		this.customtitleviewListener = listener2;
	}

	public void setCustomUrlViewListener(OnSynchCustomUrlViewListener customUrlViewListener) {
		this.mOnCustomUrlViewListener = customUrlViewListener;
	}

	public OnSynchCustomUrlViewListener getCustomUrlViewListener() {
		return mOnCustomUrlViewListener;
	}

	public FailedToLoadUrlListener getFailedToLoadUrlListener() {
		return failedToLoadUrlListener;
	}

	public SynchCustomTitleViewListener getSynchCustomTitleViewListener() {
		return customtitleviewListener;
	}

	protected OnReceiveWebPageTitleListener mOnReceiveWebPageTitleListener;
	
	public void setOnReceiveWebPageTitleListener(OnReceiveWebPageTitleListener onReceiveWebPageTitleListener){
		this.mOnReceiveWebPageTitleListener = onReceiveWebPageTitleListener;
	}
	
	public interface OnReceiveWebPageTitleListener {
		public void onReceiveWebPageTitle(String url, String title);
	}
	
	interface FailedToLoadUrlListener {
		public void setFinishLoadADURL(boolean result);
	}
	
	interface SynchCustomTitleViewListener {
		public void updateCustomTitleView(String text);
	}

	interface OnSynchCustomUrlViewListener {
		void updateCustomUrlView(String text);
	}

	/**
	 * The WebViewCore handler is replaced only on API 15.
	 */
	private void tryTweakWebCoreHandler() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			tweakWebCoreHandle();
		}
	}

	// Replaces the static WebViewCore handler with a proxy that swallows exceptions
	private void tweakWebCoreHandle() {
		// A non-null proxy, even the plain fallback Handler, stops any further replacement attempt
		// for this view.
		if (sProxyHandler != null) {
			return;
		}
		try {
			Class<?> clazz = Class.forName("android.webkit.WebViewCore");
			Field webCoreHandlerField = clazz.getDeclaredField("sWebCoreHandler");
			webCoreHandlerField.setAccessible(true);
			Object webCoreHandler = webCoreHandlerField.get(null);
			Method getIMessengerMethod = Handler.class.getDeclaredMethod("getIMessenger");
			getIMessengerMethod.setAccessible(true);
			Object oMessenger = getIMessengerMethod.invoke(webCoreHandler);
			sProxyHandler = new WebCoreProxyHandler((Handler)webCoreHandler);  
			// The original's messenger is copied into the proxy so messages sent through it reach
			// the proxy too.
			if (oMessenger != null) {
				Field msgerfield = Handler.class.getDeclaredField("mMessenger");
				msgerfield.setAccessible(true);
				msgerfield.set(sProxyHandler, oMessenger);
			}
			webCoreHandlerField.set(null, sProxyHandler);
		} catch (Throwable e) {
			Logger.debug(TAG, "exception: " + e);
		}
		// If reflection failed, a plain Handler is stored so the guard above still applies.
		if (null == sProxyHandler) {
			sProxyHandler = new Handler();
		}
	}
	
  /**
   * Runs on the original handler's looper and forwards each message to it, logging and dropping
   * any Throwable.
   */
  class WebCoreProxyHandler extends Handler { 
	  final Handler mProxyee;  
	  public WebCoreProxyHandler(Handler proxyee) { 
		  super(proxyee.getLooper()); 
		  mProxyee = proxyee;  
	}
	    @Override
	    public void handleMessage(Message msg) {
	        try {
	            mProxyee.handleMessage(msg);
	        } catch (Throwable th) {
	        	Logger.debug("WebCoreProxyHandler", "exception: " + th);

	        }
	    }
	}


	/**
	 * The context must be an Activity; top is passed through to the adjuster.
	 */
	public void registerListenerForSoftInput(int top){
		if(null != mWebViewSoftInputCompact){
			mWebViewSoftInputCompact.registerListener((Activity) getContext(),top);
		}
	}


	public void removeSoftInputListener(){
		if(null != mWebViewSoftInputCompact){
			mWebViewSoftInputCompact.unregisterListener();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && goBackEnable && isNeedShowProgressbar){
			if(canGoBack()){
				PageStatistics.recordBack(2);
				goBack();
				return true;
			}
		}
		try {
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode ,KeyEvent event){
		try {
			return super.onKeyUp(keyCode,event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private static final int MAX_PAGE_LEVEL = 2;

	@Override
	public void notifyThemeChanged() {
		reload();
	}

	public OnPageStateListener getOnPageStateListener() {
		return onPageStateListener;
	}

	public void setOnPageStateListener(OnPageStateListener onPageStateListener) {
		this.onPageStateListener = onPageStateListener;
	}

	public String getmDisconnectUrl() {
		return mDisconnectUrl;
	}

	public void setmDisconnectUrl(String mDisconnectUrl) {
		this.mDisconnectUrl = mDisconnectUrl;
	}

	public interface OnPageStateListener {

		void onPageStarted();
		void onProgressChanged(WebView view, int newProgress);
		void onPageFinished();
	}

	/**
	 * Clears the flag as well, so a later onRemove does not unregister again.
	 */
	public void removeCookieListener(){
		if (isNeedSetCookieListener) {
			BaseMenuPage moniPage = MiddlewareProxy.getUiManager();
			if (null != moniPage) {
				moniPage.setCallback((ComponentMarker) null);
			}
		}
		isNeedSetCookieListener = false;
	}

	public void setOnBrowserGoBackListener(BrowserGoBackListener listener) {
		this.mOnBrowserGoBackListener = listener;
	}

	/**
	 * Null is ignored, but duplicates are kept, so a listener added twice is notified twice.
	 */
	public void addCookieUpdatedListener(CookieUpdatedListener listener) {
		if (listener == null) {
			return;
		}
		if (cookListners == null) {
			cookListners = new ArrayList<CookieUpdatedListener>();
		}
		cookListners.add(listener);
	}

	public void removeCookieUpdatedListener(CookieUpdatedListener listener) {
		if (listener == null) {
			return;
		}
		if (null != cookListners) {
			cookListners.remove(listener);
		}
	}

	@Nullable
	private CommonBrowserLayout getCommonBrowserLayout() {
		ViewParent parent = getParent();
		while (parent != null) {
			if (parent instanceof CommonBrowserLayout) {
				return (CommonBrowserLayout) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	public void getWebViewContentHeight(int height) {
	}

	protected void onBrowserOverrideUrlNotify() {
	}


	/**
	 * Null, empty and error-page urls are not recorded.
	 */
	public void countUrl(int state, String url) {
		if (url == null || EMPTY_CHAR.equals(url) || HexinUtils.isErrorPage(url)) {
			return;
		}
		long nowtime = System.currentTimeMillis();
		synchronized (urlJumpModelStack) {
			URLJumpModel newURLModel = new URLJumpModel(state, url, nowtime);
			int urlModelStackSize = urlJumpModelStack.size();

			// A finish record is kept only when it matches the top record's url, so finishes of
			// frames or other pages are ignored.
			if (URLJumpModel.STATE_FINISH == state && urlModelStackSize > 0) {
				URLJumpModel tempLastJumpModel = urlJumpModelStack
						.elementAt(urlModelStackSize - 1);
				if (!TextUtils.equals(newURLModel.url,tempLastJumpModel.url)) {
					return;
				}
			}
			// A start within 500 ms of a previous start replaces it: start A at t=0 then start B
			// at t=200 leaves only B.
			if (URLJumpModel.STATE_START == state && urlModelStackSize > 0) {
				URLJumpModel tempLastJumpModel = urlJumpModelStack
						.elementAt(urlModelStackSize - 1);
				if (tempLastJumpModel.state == URLJumpModel.STATE_START
						&& nowtime - tempLastJumpModel.timestamp < REDIRECT_INTERVAL_TIME) {
					urlJumpModelStack.pop();
				}
			}
			urlJumpModelStack.push(newURLModel);
		}
	}


}
