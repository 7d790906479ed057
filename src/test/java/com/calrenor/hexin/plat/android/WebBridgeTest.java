package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrenor.hexin.android.component.Browser;
import com.calrenor.hexin.android.view.WtTabContent;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tradeserver.Ledger;
import tradeserver.TradeServer;

/**
 * A page in the app's browser calls the native bridge by name and gets its answer back. Robolectric's WebView runs no
 * script, so the test sends what the bridge script would hand to window.android.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static final String PREFIX = "javascript:window.WebViewJavascriptBridge._handleMessageFromObjC('";

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    private Hexin hexin;

    /** Logs the 8888 account in, opens a page in the browser over the trade frame and lets it load: the bridge script goes in. */
    private WebView openBrowser() throws Exception {
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        ViewGroup content = hexin.findViewById(R.id.page_content);
        AppStart.waitFor(() -> OrderPageTest.find(content, WtTabContent.class) != null);
        WeituoUiHelper.openBrowserPageFixed("http://127.0.0.1/web/statement.html", "每日结单", true);
        AppStart.waitFor(() -> OrderPageTest.find(content, Browser.class) != null);
        WebView web = OrderPageTest.find(content, Browser.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        return web;
    }

    /** Hands window.android the message the bridge script queues for a call of handler with data and callback cb_1. */
    static void call(WebView web, String handler, JSONObject data) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handler).put("callbackId", "cb_1")
                .put("data", data.toString());
        Object android = shadowOf(web).getJavascriptInterface("android");
        Method onActionEvent = android.getClass().getMethod("onActionEvent", String.class);
        onActionEvent.setAccessible(true);
        onActionEvent.invoke(android, new JSONArray().put(message).toString());
    }

    /** The answer last handed back to the page's script. */
    private static JSONObject answer(WebView web) throws Exception {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith(PREFIX));
        JSONObject message = new JSONObject(script.substring(PREFIX.length(), script.length() - 2).replace("\\'", "'")
                .replace("\\\\", "\\"));
        assertEquals("cb_1", message.getString("responseId"));
        return message.getJSONObject("responseData");
    }

    @Test
    public void getLoginInfoAnswersThePageWithTheLoggedInAccount() throws Exception {
        WebView web = openBrowser();
        call(web, "getLoginInfo", new JSONObject().put("infotype", "1"));
        JSONObject answer = answer(web);
        assertEquals(TradeServer.A_ACCT_NO, answer.getString("tradeno"));
        assertEquals(TradeServer.BRANCH_ID, answer.getString("qsid"));
    }

    @Test
    public void dailystatementDataAnswersWithTheServersSettlementOfTheDay() throws Exception {
        WebView web = openBrowser();
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        call(web, "dailystatementData", new JSONObject().put("queryDate", today));
        AppStart.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().startsWith(PREFIX));
        JSONObject fund = answer(web).getJSONArray("AcctSettleFund").getJSONObject(0);
        Ledger ledger = server.get().account(TradeServer.A_ACCT_NO).ledger;
        assertEquals(ledger.equity(), Double.parseDouble(fund.getString("curr_bal")), 0.001);
        assertEquals(ledger.canUse(), Double.parseDouble(fund.getString("curr_can_use")), 0.001);
    }

    /** The backend's pages that the app opens in its browser: each string naming a /web/ page of the server. */
    @Test
    public void everyWebPageTheAppOpensIsServed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int pages = 0;
        for (Field id : R.string.class.getFields()) {
            String url = context.getString(id.getInt(null));
            if (url.contains("/web/")) {
                HttpURLConnection page = (HttpURLConnection) new URL(String.format(url, "8890", "8890000001")).openConnection();
                assertEquals(url, 200, page.getResponseCode());
                pages++;
            }
        }
        assertEquals(20, pages);
    }

    @Test
    public void theTitleBarButtonExplainsAndTellsThePageOnceUnderstood() throws Exception {
        WebView web = openBrowser();
        call(web, "navBarRightButtonShowExplain", new JSONObject().put("content", "结单按交易日生成"));
        AppStart.settle();
        ViewGroup right = hexin.findViewById(R.id.title_bar_right_container);
        right.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(hexin.getString(R.string.lj_revise_notice), ((TextView) OrderPageTest.find(
                dialog.getWindow().getDecorView(), TextView.class)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("1", answer(web).getString("resultcode"));
    }

    /**
     * A file input of the page opens the chooser of camera, album and video; the camera gets the shot's file as a content
     * address of the app's file provider, which it may open; a shot the camera gives up hands the page no photo.
     */
    @Test
    public void aShotTheCameraGivesUpHandsThePageNoFile() throws Exception {
        WebView web = openBrowser();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(hexin.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(hexin).getNextStartedActivityForResult();
        assertEquals(1002, shot.requestCode);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals(hexin.getPackageName() + ".fileprovider", out.getAuthority());
        shadowOf(hexin).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(null), answers);
    }

    /** A secure page loads no script or picture over plain http. */
    @Test
    public void theBrowserLoadsNoPlainContentIntoASecurePage() throws Exception {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, openBrowser().getSettings().getMixedContentMode());
    }
}
