package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.calrenor.hexin.android.component.Browser;
import com.calrenor.hexin.android.view.WtTabContent;
import com.calrenor.hexin.android.weituo.helper.WeituoUiHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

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

    @Test
    public void getLoginInfoAnswersThePageWithTheLoggedInAccount() throws Exception {
        Hexin hexin = AppStart.launch();
        AppStart.logIn(hexin);
        ViewGroup content = hexin.findViewById(R.id.page_content);
        // the trade frame the login opens, then a page over it
        AppStart.waitFor(() -> OrderPageTest.find(content, WtTabContent.class) != null);
        WeituoUiHelper.openBrowserPageFixed("http://127.0.0.1/web/login.html", "登录信息", true);
        AppStart.waitFor(() -> OrderPageTest.find(content, Browser.class) != null);
        WebView web = OrderPageTest.find(content, Browser.class);
        Object android = shadowOf(web).getJavascriptInterface("android");
        Method onActionEvent = android.getClass().getMethod("onActionEvent", String.class);
        onActionEvent.setAccessible(true);
        onActionEvent.invoke(android,
                "[{\"handlerName\":\"getLoginInfo\",\"callbackId\":\"cb_1\",\"data\":\"{\\\"infotype\\\":\\\"1\\\"}\"}]");
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith(PREFIX));
        JSONObject message = new JSONObject(script.substring(PREFIX.length(), script.length() - 2).replace("\\'", "'")
                .replace("\\\\", "\\"));
        assertEquals("cb_1", message.getString("responseId"));
        JSONObject answer = message.getJSONObject("responseData");
        assertEquals(TradeServer.A_ACCT_NO, answer.getString("tradeno"));
        assertEquals(TradeServer.BRANCH_ID, answer.getString("qsid"));
    }
}
