/*
 * Base WebView that, when its class is loaded, fills JavaScriptInterfaceFactory's shared table of
 * names offered to page script. It also hands touch, intercept and overscroll callbacks to an
 * optional TouchProcess that subclasses set in mTouchProcess. Because the table is filled in a
 * static initializer, a factory lookup made before CompactWebView has been loaded will not find
 * these names. Overscroll is forwarded only while isWebviewOnTop is true, and with mTouchProcess
 * null each touch override behaves like a plain WebView.
 */
package com.calrenor.hexin.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.calrenor.hexin.android.component.fenshitab.touch.TouchProcess;
import com.calrenor.hexin.android.webviewjsinterface.JavaScriptInterfaceFactory;

/**
 * WebView基类，注册JS接口，触摸与越界滚动事件交由触摸处理器处理
 */
public abstract class CompactWebView extends WebView {
	/**
	 * Public and starts true; setting it to false stops onOverScrolled from notifying the touch
	 * handler, while touch events still reach it.
	 */
	public boolean isWebviewOnTop = true;
	
	/**
	 * Null by default; subclasses assign it, and each override below checks for null before using
	 * it.
	 */
	protected TouchProcess mTouchProcess;

	public CompactWebView(Context context) {
		super(context);
	}

	public CompactWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompactWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	static {
		// Runs once, when this class is first loaded and before any instance exists, so every
		// subclass shares these registrations. Each key is the name offered to page script and
		// each value is a class name held only as a string. The compiler never checks these names,
		// so renaming or moving a class must be copied here by hand. Values come from both the
		// com.evtanix and com.calrenor.hexin packages, so copy each package exactly.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("hexinShare",
				"com.evtanix.android.component.webjs.HXShareJSInterface");

		// The 69 keys in this block are all distinct, so no put here reuses another's key; a new
		// entry needs a key not already listed.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("moniJumpWeiTuoPage",
				"com.evtanix.android.component.webjs.HXMoniJSInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("startApplication",
				"com.evtanix.android.component.webjs.HXJumpApplicationJSInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"notificationList",
				"com.evtanix.android.component.webjs.HXNotificationListJSInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("showDatePicker",
				"com.evtanix.android.component.webjs.HXShowDatePickerJSInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("goback",
				"com.evtanix.android.component.webjs.HXGobackBrowser");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"addNotification",
				"com.evtanix.android.component.webjs.HXAddNotificationJSInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("hxDialog",
				"com.evtanix.android.component.webjs.HXBrowserDialog");

		// Keys are matched exactly as written, including case; this one starts with a capital
		// letter, unlike most, and page script must use that spelling.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("IsAppInstalled",
				"com.evtanix.android.component.webjs.CheckAppsIsInstalled");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getAppInfo",
				"com.evtanix.android.component.webjs.UploadAppInfo");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("jumpAfterLogin",
				"com.evtanix.android.component.webjs.JumpAfterLogin");
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("quickTrade",
				"com.evtanix.android.component.webjs.HXQuickTrade");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("readFile",
				"com.evtanix.android.component.webjs.ReadFile");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("saveFile",
				"com.evtanix.android.component.webjs.SaveFile");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("httpGetFunc",
				"com.evtanix.android.component.webjs.HttpGetFunc");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("httpPostFunc",
				"com.evtanix.android.component.webjs.HttpPostFunc");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"socketCCDataDownload",
				"com.evtanix.android.component.webjs.SocketCCDataDownload");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces
				.put("socketCCDataUpload",
						"com.evtanix.android.component.webjs.SocketCCDataUpload");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces
				.put("encodeStringFunc",
						"com.evtanix.android.component.webjs.EncodeStringFunc");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces
				.put("decodeStringFunc",
						"com.evtanix.android.component.webjs.DecodeStringFunc");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getWTInfo",
				"com.evtanix.android.component.webjs.GetWTInfo");

		// A key and its class name need not share a word, as here, so searching for a class name
		// will not show which script name reaches it.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getHQInfo",
				"com.evtanix.android.component.webjs.GetHangQingInfo");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("notifyQuitAccount",
				"com.evtanix.android.component.webjs.QuitAccount");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getIFundUserInfo",
				"com.evtanix.android.component.webjs.GetIFundUserInfo");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"initShare",
				"com.evtanix.android.component.webjs.InitShare");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"closeShareBanner",
				"com.evtanix.android.component.webjs.CloseShareBanner");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getUserInfo",
				"com.evtanix.android.component.webjs.GetUserInfo");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"chargeFunShortCut",
				"com.evtanix.android.component.webjs.ChargeFunShortCutInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"notifyLoginAccount",
				"com.evtanix.android.component.webjs.NotifyLoginAccount");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"raskEvaluateSubmit",
				"com.evtanix.android.component.webjs.RaskEvaluateSubmitInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"commonUrlTransfer",
				"com.evtanix.android.component.webjs.CommonUrlTransfer");
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"startPlugin",
				"com.evtanix.android.component.webjs.StartPluginJSBridge");

		// This key ends in lowercase "info", while getWTInfo above uses "Info"; they are separate
		// keys and neither spelling can stand in for the other.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getFXWTinfo",
				"com.evtanix.android.component.webjs.GetFXWTInfo");
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("clientAction",
				"com.evtanix.android.component.webjs.ClientAction");
		// This value and several below are in the com.calrenor.hexin package rather than com.evtanix.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces
				.put("saveExtraStatInfo",
						"com.calrenor.hexin.android.component.webjs.SaveExtraStatInfo");
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getLocation",
				"com.evtanix.android.component.webjs.GetLocation");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces
				.put("HXDownloadFile",
						"com.evtanix.android.component.webjs.HXDownloadFile");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"webHeightChanged",
				"com.evtanix.android.component.webjs.NotifyWebHeightChanged");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces
				.put("selfCodeAction",
						"com.evtanix.android.component.webjs.SelfCodeJsInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"displayImageThumbnail",
				"com.evtanix.android.component.webjs.DisplayImageThumbnail");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"webViewFontController",
				"com.evtanix.android.component.webjs.WebViewFontController");
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"openAlbum",
				"com.evtanix.android.component.webjs.OpenAlbumJsInterface");
		// Another com.calrenor.hexin value, like saveExtraStatInfo above and clientJump below.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"adjustWebViewStack",
				"com.calrenor.hexin.android.component.webjs.WebViewStackInterface");
		JavaScriptInterfaceFactory.mJavaScriptInterfaces
		.put("getSessionId",
				"com.evtanix.android.component.webjs.GetUserSessionidJSInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"clientJump", 
				"com.calrenor.hexin.android.component.webjs.ClientJumpJsInterface");

		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"webCallPhone", 
				"com.evtanix.android.component.webjs.WebCallPhoneJsInterface");
		
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"webViewPageShare",
				"com.evtanix.android.component.webjs.HXWebShareOnClientJsInterface");
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"navBarRightButtonShow",
				"com.evtanix.android.component.webjs.HXWebTitleBarRightBtnShowAndClick");
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"webviewShowToast", 
				"com.evtanix.android.component.webjs.HXWebShowToast");
		
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"switchDayNight", 
				"com.evtanix.android.component.webjs.SwitchDayNight");
		
		// The key is all lowercase; any change here must be matched in page script.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
                "reflashpage", 
                "com.evtanix.android.component.webjs.ReFlashPage");
		
		// This entry and the next three registered after exitMyCapital point into
		// com.calrenor.hexin rather than com.evtanix.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"getTradeAccountInfo"
				,"com.calrenor.hexin.android.component.webjs.GetTradeAccountInfoInterface");
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"exitMyCapital"
				,"com.evtanix.android.component.webjs.ExitMyCapitalInterface");
		
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"zhiYingZhiSunRisk"
				,"com.calrenor.hexin.android.component.webjs.ZhiYingZhiSunRiskInterface");
		
		// The class part of this value starts with a lowercase letter; class names are
		// case-sensitive, so it must keep exactly this spelling to find its class.
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"getLoginInfo"
				,"com.calrenor.hexin.android.component.webjs.getLoginInfoInterface");
		
		
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"plVideoControl"
				,"com.evtanix.android.component.webjs.PLVideoControlJSInterface");
		
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"writeLogToNative","com.evtanix.android.component.webjs.WriteLogToNative");
		
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"getNativeStockData","com.evtanix.android.component.webjs.GetNativeStockData");
		
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"chooseNativeStockCode","com.evtanix.android.component.webjs.ChooseNativeStockCode");
		
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"avatarAction","com.evtanix.android.component.webjs.UserInfoAvatarJump");
		
		JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
				"obtainClientIcon","com.evtanix.android.component.webjs.ObtainClientIcon");

        // From here to the end of the block, every value is in the com.calrenor.hexin package.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
                "useClientDialog"
                ,"com.calrenor.hexin.android.component.webjs.UserClientDialogInterface");
        
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
                "navBarRightButtonShowExplain",
                "com.calrenor.hexin.android.component.webjs.NaviBarRightButtonShowExplain");
        
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
                "dailystatementListData", 
                "com.calrenor.hexin.android.component.webjs.DailystatementListData");
        
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
                "dailystatementData", 
                "com.calrenor.hexin.android.component.webjs.DailystatementData");
        
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
                "dailyDetailListData",
                "com.calrenor.hexin.android.component.webjs.DailyDetailListData");
        
        // The class name differs in spelling from the key; copy each exactly as shown.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
                "privacyWithdraw",
                "com.calrenor.hexin.android.component.webjs.PrivecyWithDraw");
        
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
                "triggerClientCalendar",
                "com.calrenor.hexin.android.component.webjs.TriggerClientCalendar");
        
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put(
                "notifyWebHandleEvent",
                "com.calrenor.hexin.android.component.webjs.NotifyWebHandleEvent");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The handler only observes; interception is still decided by WebView's own logic.
		if (mTouchProcess != null) {
			mTouchProcess.handleInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = false;
		if (mTouchProcess != null) {
			flag = mTouchProcess.handleTouchEvent(ev);
		}
		// When the handler claims an event, WebView's own handling of that event is skipped.
		if (flag) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// super runs first so the scroll position is updated before the handler is told; only the
		// vertical clamp flag goes on, true when vertical scrolling hit an overscroll boundary.
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// When false, overscroll still scrolls the WebView but the handler is not told.
		if(isWebviewOnTop){
			if (mTouchProcess != null) {
				mTouchProcess.handleOverScrolled(clampedY);
			}
		}
	}

}
