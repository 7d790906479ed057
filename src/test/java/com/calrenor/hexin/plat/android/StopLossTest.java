/*
 * Robolectric tests of take-profit/stop-loss for the SPDB account. Each test seeds positions on
 * the server replacement, and the risk status where it needs one, then logs in and reaches the
 * form from a holding row or from the capital tab. Helpers find pages under page_content, click
 * views by their visible text and switch tabs of the enclosing WeiTuoActionbarFrame. Together the
 * tests check the validation toasts, save, modify, delete and trigger against the server's quant
 * store, the holding picker, the two risk gates, the hands limit and the profit tip.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.hexin.android.component.Browser;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.WtTabBar;
import com.calrenor.hexin.android.weituo.component.Transaction;
import com.calrenor.hexin.android.weituo.component.WeiTuoActionbarFrame;
import com.calrenor.hexin.android.weituo.component.ZhiYingZhiSunSelect;
import com.calrenor.hexin.android.weituo.component.ZhiYingZhiSunSetting;
import com.calrenor.hexin.android.weituo.component.ZhiYingZhiSunWeiChuFa;
import com.calrenor.hexin.android.weituo.component.ZhiYingZhiSunYiChuFa;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tradeserver.TradeServer;

/** Take-profit / stop-loss (止盈止损): the form 4301, the lists 4302, the holding picker 4306 and the risk gate. */
@RunWith(RobolectricTestRunner.class)
public class StopLossTest {
    /**
     * A fresh server replacement for each test.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * The order page kept by logIn; pressStopLoss and openFromCapital read it, so logIn must run
     * before either.
     */
    private Transaction page;

    /** ThemeManager keeps the theme in a static field, as ThemeTest says. */
    @After
    public void backToDay() {
        // Runs after a failed test as well, so a night theme set in one test does not reach the
        // next.
        ThemeManager.setCurrentTheme(ThemeManager.DAY);
    }

    /**
     * Logs in the 8889 account (浦发银行, over the TCP client; the stop-loss pages are not for 8888 accounts) holding
     * 2 hands long of 黄金延期 at 400, and waits for its holdings row below the order page.
     */
    private void holdLong() throws Exception {
        server.get().openPosition(TradeServer.SPDB_ACCT_NO, "Au(T+D)", true, 2);
        logIn();
    }

    private void logIn() throws Exception {
        Hexin hexin = AppStart.launch();
        // Both are set before pressLogin, so the login runs with the permission granted and the
        // mobile marked bound.
        shadowOf(hexin.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MiddlewareProxy.setBindMobileState(true);
        AppStart.pressLogin(hexin, TradeServer.SPDB_ACCT_NO, "浦发银行", TradeServer.LOGIN_PASSWORD);
        // First the Transaction page, then a non-empty first holdings row, so pressStopLoss finds
        // a child at index 0.
        AppStart.waitFor(() -> shown(Transaction.class) != null);
        page = shown(Transaction.class);
        AppStart.waitFor(() -> OrderPageTest.listRow(page, 0).size() > 0);
    }

    /** Presses the 止盈止损 button of the first holding row. */
    private void pressStopLoss() {
        ListView list = page.findViewById(R.id.dragable_listview);
        // The item click opens the row's edit layout; the button lives inside it, so the wait
        // comes before the lookup.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppStart.waitFor(() -> list.getChildAt(0).findViewById(R.id.editLayout).getVisibility() == View.VISIBLE);
        View button = list.getChildAt(0).findViewById(R.id.zhiyingzhisunTextView);
        // For this account the row offers the button; a hidden button fails here instead of at the
        // click.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    /**
     * Looks only under the current activity's page_content and gives null while no view of the
     * type is there, which the waits rely on.
     */
    private <T extends View> T shown(Class<T> type) {
        ViewGroup content = ((Hexin) MiddlewareProxy.getCurrentActivity()).findViewById(R.id.page_content);
        return OrderPageTest.find(content, type);
    }

    /** The form's fields: hands, take-profit, stop-loss; then 保存. */
    private static void save(ZhiYingZhiSunSetting form, String hands, String takeProfit, String stopLoss) {
        ((EditText) form.findViewById(R.id.shoushuEditText)).setText(hands);
        ((EditText) form.findViewById(R.id.zhiyingjiaEditText)).setText(takeProfit);
        ((EditText) form.findViewById(R.id.zhisunjiaEditText)).setText(stopLoss);
        // An empty price string leaves that price unset; the triggered row later shows such a
        // stop-loss as "--".
        form.findViewById(R.id.saveBtn).performClick();
    }

    /** Clicks the shown view with the text (e.g. the title bar's 添加). */
    private static void clickText(String text) {
        // Searches the whole decor view, so title bar texts such as 添加 are found too; the
        // assertion message is the text sought.
        View found = findText(MiddlewareProxy.getCurrentActivity().getWindow().getDecorView(), text);
        assertTrue(text, found != null);
        // The text view itself may have no listener, so the click goes to the nearest ancestor
        // that has one.
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    /**
     * Depth-first in child order; the first match wins. Only shown text views match, and
     * contentEquals compares content, so styled text matches as well.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Non-groups end the loop at once because the instanceof test is part of its condition.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Selects tab i of the tab bar of the frame that holds the view. */
    private static void tab(View inFrame, int i) {
        // Climbs from any view inside the frame up to the frame itself.
        View frame = inFrame;
        while (!(frame instanceof WeiTuoActionbarFrame)) {
            frame = (View) frame.getParent();
        }
        // The tab buttons are the children of the bar's last child, and i indexes them: 1 is the
        // triggered list, 3 is 资金.
        WtTabBar bar = OrderPageTest.find(frame, WtTabBar.class);
        ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(i).performClick();
    }

    /** The form once its holding has come: open price and hands shown. */
    private ZhiYingZhiSunSetting form() {
        // The form counts as ready only once the hands label is filled, that is once the holding
        // has arrived. The form is looked up again afterwards rather than kept from the wait.
        AppStart.waitFor(() -> shown(ZhiYingZhiSunSetting.class) != null
                && !OrderPageTest.text(shown(ZhiYingZhiSunSetting.class), R.id.maxVolumeValueTextView).isEmpty());
        return shown(ZhiYingZhiSunSetting.class);
    }

    @Test
    public void aStopLossIsCheckedSavedChangedDeletedAndTriggered() throws Exception {
        // Written before launch so the app starts in night; commit writes at once, before launch
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("_sp_system_theme", Context.MODE_PRIVATE).edit()
                .putInt("system_theme", ThemeManager.NIGHT).commit();
        holdLong();
        // With this status the form opens directly. Status (1, 0) opens the web risk test instead,
        // and no status leads to the disclosure prompt.
        server.get().quant().setRiskStatus(TradeServer.SPDB_ACCT_NO, 1, 1);
        pressStopLoss();
        ZhiYingZhiSunSetting form = form();
        assertEquals("400.00", OrderPageTest.text(form, R.id.kaiCangJunJiaValueTextView));
        assertEquals("2手", OrderPageTest.text(form, R.id.maxVolumeValueTextView));
        assertEquals("多单", OrderPageTest.text(form, R.id.duoKongValueTextView));
        assertEquals(form.getContext().getColor(R.color.lj_textcolor_dark_333333_dddddd_night),
                ((TextView) form.findViewById(R.id.sevenNatureDayRadioBtn)).getCurrentTextColor());

        // a long position's take-profit must be above the open price
        save(form, "2", "390", "");
        assertEquals("止盈价须大于开仓均价400.00", ShadowToast.getTextOfLatestToast());
        // 420 is above and 380 is below the open price of 400, so the save passes and the page
        // turns to the not-triggered list.
        save(form, "2", "420", "380");
        AppStart.waitFor(() -> shown(ZhiYingZhiSunWeiChuFa.class) != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        ZhiYingZhiSunWeiChuFa waiting = shown(ZhiYingZhiSunWeiChuFa.class);
        // A full row has 8 cells: cell 2 joins take-profit and stop-loss as "420/380", and cell 7
        // holds the status.
        AppStart.waitFor(() -> OrderPageTest.listRow(waiting, 0).size() == 8);
        assertEquals(List.of("Au(T+D)", "黄金延期", "420/380"), OrderPageTest.listRow(waiting, 0).subList(0, 3));
        assertEquals("未触发", OrderPageTest.listRow(waiting, 0).get(7));
        // at night the cells the data leaves uncoloured take the night's text colour, not black
        int nightText = waiting.getContext().getColor(R.color.lj_color_333333_DDDDDD_night);
        assertEquals(nightText, ((TextView) findText(waiting, "420/380")).getCurrentTextColor());

        // 修改 opens the form with the instruction; the new take-profit replaces it on the server
        ListView list = waiting.findViewById(R.id.dragable_listview);
        // The same item click, wait and button pattern as in pressStopLoss, this time for 修改.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppStart.waitFor(() -> list.getChildAt(0).findViewById(R.id.editLayout).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.modifyTextView).performClick();
        form = form();
        // The form is filled from the saved instruction: 2 hands and 420.
        assertEquals("2", OrderPageTest.text(form, R.id.shoushuEditText));
        assertEquals("420", OrderPageTest.text(form, R.id.zhiyingjiaEditText));
        save(form, "1", "430", "380");
        // The wait also checks cell 2, since the list may still show the old "420/380" row for a
        // moment.
        AppStart.waitFor(() -> shown(ZhiYingZhiSunWeiChuFa.class) != null
                && OrderPageTest.listRow(shown(ZhiYingZhiSunWeiChuFa.class), 0).size() == 8
                && OrderPageTest.listRow(shown(ZhiYingZhiSunWeiChuFa.class), 0).get(2).equals("430/380"));
        // Cell 5 holds the hands, now 1 instead of 2.
        assertEquals("1", OrderPageTest.listRow(shown(ZhiYingZhiSunWeiChuFa.class), 0).get(5));

        // 删除, confirmed: cancelled and deleted on the server, the list is empty
        ListView list2 = shown(ZhiYingZhiSunWeiChuFa.class).findViewById(R.id.dragable_listview);
        list2.performItemClick(list2.getChildAt(0), 0, 0);
        AppStart.waitFor(() -> list2.getChildAt(0).findViewById(R.id.editLayout).getVisibility() == View.VISIBLE);
        list2.getChildAt(0).findViewById(R.id.deleteTextView).performClick();
        AppStart.waitFor(() -> OrderPageTest.prompt(null) != null);
        OrderPageTest.prompt(null).findViewById(R.id.ok_btn).performClick();
        AppStart.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        AppStart.waitFor(() -> list2.getAdapter().getCount() == 0);
        // The server's quant store no longer holds any instruction for the account.
        assertTrue(server.get().quant().statuses(TradeServer.SPDB_ACCT_NO).isEmpty());

        // saved again, then the server's price reaches the take-profit: the instruction is in the triggered list
        clickText("添加");
        // No stop-loss this time, so the triggered row reads "420/--".
        save(form(), "2", "420", "");
        AppStart.waitFor(() -> list2.getAdapter().getCount() == 1);
        // 421 reaches the take-profit of 420, so the instruction is triggered.
        server.get().setPrice("Au(T+D)", 421);
        tab(shown(ZhiYingZhiSunWeiChuFa.class), 1);
        // A triggered row has 7 cells: code, name, prices, trigger price, hands, direction and
        // status.
        AppStart.waitFor(() -> shown(ZhiYingZhiSunYiChuFa.class) != null && OrderPageTest.listRow(shown(ZhiYingZhiSunYiChuFa.class), 0).size() == 7);
        assertEquals(List.of("Au(T+D)", "黄金延期", "420/--", "421.00", "2", "多", "已触发"), OrderPageTest.listRow(shown(ZhiYingZhiSunYiChuFa.class), 0));
        assertEquals(nightText, ((TextView) findText(shown(ZhiYingZhiSunYiChuFa.class), "421.00")).getCurrentTextColor());
        // The triggered tab offers no 添加.
        assertTrue(findText(MiddlewareProxy.getCurrentActivity().getWindow().getDecorView(), "添加") == null);
    }

    /** Opens 止盈止损 from my capital's menu (the 资金 tab of the trade frame). */
    private void openFromCapital() throws Exception {
        // Tab 3 is 资金; settle lets the capital page lay out its menu before the click.
        tab(page, 3);
        AppStart.settle();
        clickText("止盈止损");
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void withSeveralHoldingsTheAddButtonAsksWhichOne() throws Exception {
        server.get().openPosition(TradeServer.SPDB_ACCT_NO, "Au(T+D)", true, 2);
        // A second, short holding of 3 hands; with two holdings, 添加 must ask which one.
        server.get().openPosition(TradeServer.SPDB_ACCT_NO, "Ag(T+D)", false, 3);
        server.get().quant().setRiskStatus(TradeServer.SPDB_ACCT_NO, 1, 1);
        logIn();
        openFromCapital();
        AppStart.waitFor(() -> shown(ZhiYingZhiSunWeiChuFa.class) != null);
        AppStart.waitFor(() -> findText(MiddlewareProxy.getCurrentActivity().getWindow().getDecorView(), "添加") != null);
        // Settling after 添加 appears lets the title bar finish before the click.
        AppStart.settle();
        clickText("添加");
        AppStart.waitFor(() -> shown(ZhiYingZhiSunSelect.class) != null);
        ListView holdings = shown(ZhiYingZhiSunSelect.class).findViewById(R.id.chicangListView);
        // One row per holding.
        AppStart.waitFor(() -> holdings.getChildCount() == 2);
        // Chosen by name; the form then shows the silver code and its 3 hands.
        clickText("白银延期");
        ZhiYingZhiSunSetting form = form();
        assertEquals("Ag(T+D)", OrderPageTest.text(form, R.id.metalCodeTextView));
        assertEquals("3手", OrderPageTest.text(form, R.id.maxVolumeValueTextView));
    }

    @Test
    public void anAccountThatHasNotReadTheRiskDisclosureIsShownItFirst() throws Exception {
        holdLong();
        // counted from here: a request of the test before may still reach this test's server while it starts
        long before = quantRequests();
        pressStopLoss();
        AppStart.waitFor(() -> OrderPageTest.prompt(null) != null);
        assertEquals("使用止盈止损功能前，请阅读并签署风险揭示书", OrderPageTest.promptText(OrderPageTest.prompt(null)));
        assertEquals(11605, MiddlewareProxy.getCurrentPageId());
        // No quant_ request was sent after the press; on failure the message lists every request
        // the server saw.
        assertEquals(String.valueOf(server.get().frames().requests()), before, quantRequests());
    }

    private long quantRequests() {
        // String.valueOf turns a missing text into "null", so such a request is not counted.
        return server.get().frames().requests().stream().filter(r -> String.valueOf(r.get("text")).startsWith("Host=quant_")).count();
    }

    @Test
    public void aPassedRiskTestOnTheWebPageOpensTheForm() throws Exception {
        holdLong();
        // With this status the web risk test opens instead of the form.
        server.get().quant().setRiskStatus(TradeServer.SPDB_ACCT_NO, 1, 0);
        pressStopLoss();
        // not yet tested: the risk test opens in the browser, and the page reports it passed
        AppStart.waitFor(() -> shown(Browser.class) != null);
        WebView web = shown(Browser.class);
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called by hand
        // with the last URL handed to it.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppStart.settle();
        // The page's report of a passed exam, sent through the bridge, is what opens the form.
        WebBridgeTest.call(web, "zhiYingZhiSunRisk", new JSONObject().put("passExam", true));
        ZhiYingZhiSunSetting form = form();
        assertEquals("黄金延期", OrderPageTest.text(form, R.id.metalNameTextView));
        assertEquals("400.00", OrderPageTest.text(form, R.id.kaiCangJunJiaValueTextView));
    }

    @Test
    public void moreHandsThanHeldAreTakenBack() throws Exception {
        holdLong();
        server.get().quant().setRiskStatus(TradeServer.SPDB_ACCT_NO, 1, 1);
        pressStopLoss();
        EditText hands = form().findViewById(R.id.shoushuEditText);
        hands.setText("2");
        // Entering 2 first and then 3 shows that the field goes back to the last allowed value,
        // not to empty.
        hands.setText("3");
        assertEquals("2", hands.getText().toString());
        assertEquals("最多可输入2手", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedHandsRecomputeTheTipsFromTheEnteredPrices() throws Exception {
        holdLong();
        server.get().quant().setRiskStatus(TradeServer.SPDB_ACCT_NO, 1, 1);
        pressStopLoss();
        // The price is entered before the hands, so the tip checked is the one recomputed on the
        // hands change: (420 − 400) × 1 hand × 1000 = 20000.00.
        ZhiYingZhiSunSetting form = form();
        ((EditText) form.findViewById(R.id.zhiyingjiaEditText)).setText("420");
        ((EditText) form.findViewById(R.id.shoushuEditText)).setText("1");
        // 20 above the open price of 400, 1 hand of 1000 g
        assertEquals("比开仓均价高20.00，预计盈利20000.00元", OrderPageTest.text(form, R.id.zhiyingjiaTipTextView));
    }
}
