/*
 * Runs the app under Robolectric against the TradeServer rule to log an ICBC account in and trade
 * from its pages. pressIcbcLogin launches the app, marks a bound phone, grants the phone-state
 * permission and presses login under the chosen broker. logIn then waits for a login time and for
 * frame 11605. The order tests start from logInAndOrder, which fills and submits one hand on the
 * Transaction page and closes the result prompt. They then check the holdings, cancel, deals and
 * history views through helpers of OrderPageTest, TradeTablesTest and MyCapitalTest.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;


import com.calrenor.hexin.android.weituo.ExchangeDesKeyManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.component.HistoryChengJiao;
import com.calrenor.hexin.android.weituo.component.Transaction;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import tradeserver.TradeServer;

/** A bank-tied (ICBC, branch 8890) account: its login and trade pages go through the TCP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BankAccountTest {
    /**
     * A new TradeServer for each test; the rule's after step logs out and removes every visible
     * account, so each test starts as on a first launch.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Presses login for the ICBC account on the login page under the broker (工商银行 is the default). */
    static Hexin pressIcbcLogin(String broker, String password) throws Exception {
        Hexin hexin = AppStart.launch();
        // Marked before the login is pressed, as AppStart.logIn does for its accounts.
        MiddlewareProxy.setBindMobileState(true);
        // the login of a bank-tied account reads the device id: the phone permission was given before
        Shadows.shadowOf(hexin.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppStart.pressLogin(hexin, TradeServer.ICBC_ACCT_NO, broker, password);
        return hexin;
    }

    /** Logs the ICBC account in from the login page; the trade frame opens. */
    static Hexin logIn() throws Exception {
        Hexin hexin = pressIcbcLogin("工商银行", TradeServer.LOGIN_PASSWORD);
        // Waits until the latest account has a login time and the page shown is 11605.
        AppStart.waitFor(() -> AppStart.loggedIn() && MiddlewareProxy.getCurrentPageId() == 11605);
        return hexin;
    }

    @Test
    public void anIcbcAccountLogsInFromTheLoginPage() throws Exception {
        logIn();
        // The latest account is the one just logged in, because the rule removes visible accounts
        // after each test.
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        assertEquals(TradeServer.ICBC_ACCT_NO, account.getAccount());
        assertEquals(TradeServer.ICBC_BRANCH, account.getBranchId());
        // the login is followed by the key exchange with the trade server
        AppStart.waitFor(() -> ExchangeDesKeyManager.getInstance().isDesKeyExchanged());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        pressIcbcLogin("工商银行", "654321");
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(AppStart.loggedIn());
        // After the refusal the app stays on 11601, the login page that pressLogin opened.
        assertEquals(11601, MiddlewareProxy.getCurrentPageId());
    }

    @Test
    public void anAccountOfAnotherBankIsRefusedUnderTheChosenBroker() throws Exception {
        // Choosing another bank's broker sends the ICBC account under that branch; the server's
        // message names both the account and TradeServer.SPDB_BRANCH.
        pressIcbcLogin("浦发银行", TradeServer.LOGIN_PASSWORD);
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号 '" + TradeServer.ICBC_ACCT_NO + "' 不属于营业部 " + TradeServer.SPDB_BRANCH,
                ShadowToast.getTextOfLatestToast());
        assertFalse(AppStart.loggedIn());
    }

    /** Logs in and places one hand of 黄金延期 at the price from the order page (open long). */
    private Hexin logInAndOrder(String price) throws Exception {
        Hexin hexin = logIn();
        // The order page may appear only after the frame opens, so it is looked up once the wait
        // finds it.
        AppStart.waitFor(() -> OrderPageTest.find(hexin.findViewById(R.id.page_content), Transaction.class) != null);
        Transaction page = OrderPageTest.find(hexin.findViewById(R.id.page_content), Transaction.class);
        // The funds view ends in -- until the funds arrive, and the order is filled in only after
        // that.
        AppStart.waitFor(() -> !OrderPageTest.text(page, R.id.fundsTextView).endsWith("--"));
        OrderPageTest.fill(page, price, "1");
        // submit gets the expected confirmation text, and its result must start with the submitted
        // message.
        String result = OrderPageTest.submit(page, "黄金延期、" + price + "、延期开多仓、1手");
        assertTrue(result, result.startsWith("委托已提交"));
        // Closes the result prompt so that later clicks reach the page.
        OrderPageTest.prompt(null).findViewById(R.id.ok_btn).performClick();
        return hexin;
    }

    @Test
    public void aFilledOrderShowsInTheHoldingsOfTheOrderPage() throws Exception {
        // 400 is the Au(T+D) price the server starts with, so this order fills.
        Hexin hexin = logInAndOrder("400");
        Transaction page = OrderPageTest.find(hexin.findViewById(R.id.page_content), Transaction.class);
        // More than four cells means the holdings row has been filled in.
        AppStart.waitFor(() -> OrderPageTest.listRow(page, 0).size() > 4);
        // contract, side, available/held hands, open price
        assertEquals(Arrays.asList("Au(T+D)", "多", "1/1", "400.00"), OrderPageTest.listRow(page, 0).subList(0, 4));
    }

    @Test
    public void aRestingOrderIsCancelledFromTheCancelTab() throws Exception {
        // 350 is below the price, so the order rests and can be cancelled.
        Hexin hexin = logInAndOrder("350");
        ListView list = TradeTablesTest.openTab(hexin, 1);
        AppStart.waitFor(() -> list.getChildCount() == 1);
        assertEquals("开多", OrderPageTest.text(list.getChildAt(0), R.id.tv_chedan_status));
        list.getChildAt(0).findViewById(R.id.btn_back_order).performClick();
        TradeTablesTest.dialog("撤单确认").findViewById(R.id.ok_btn).performClick();
        Dialog result = TradeTablesTest.dialog("系统信息");
        assertEquals("撤单已提交！", OrderPageTest.text(result.getWindow().getDecorView(), R.id.prompt_content));
        result.findViewById(R.id.ok_btn).performClick();
        // The status turns to the cancelled text only once the refreshed list comes back.
        AppStart.waitFor(() -> "已撤销".equals(OrderPageTest.text(list.getChildAt(0), R.id.tv_chedan_backstatus)));
    }

    @Test
    public void anOrderFilledBeforeTheCancelConfirmIsRefusedWithTheServersReason() throws Exception {
        Hexin hexin = logInAndOrder("350");
        ListView list = TradeTablesTest.openTab(hexin, 1);
        AppStart.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btn_back_order).performClick();
        Dialog confirm = TradeTablesTest.dialog("撤单确认");
        // Moving the price to 350 while the confirm dialog is open fills the resting order, so the
        // confirmed cancel is refused.
        server.get().setPrice("Au(T+D)", 350);
        confirm.findViewById(R.id.ok_btn).performClick();
        Dialog refused = TradeTablesTest.dialog("提示");
        // Only part of the server's reason is matched.
        assertTrue(OrderPageTest.text(refused.getWindow().getDecorView(), R.id.prompt_content).contains("不能撤单"));
    }

    @Test
    public void aFilledOrderShowsOnTheDealsTab() throws Exception {
        Hexin hexin = logInAndOrder("400");
        ListView list = TradeTablesTest.openTab(hexin, 2);
        AppStart.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("开多", OrderPageTest.text(row, R.id.tv_chengjiao_direction));
        assertEquals("400.00", OrderPageTest.text(row, R.id.tv_chengjiao_price));
        assertEquals("1手", OrderPageTest.text(row, R.id.tv_chengjiao_num));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void theDaysFillIsListedInTheHistoryDeals() throws Exception {
        Hexin hexin = logInAndOrder("400");
        // 交易查询 from the 资金 tab's menu opens the history frame 11609 on its deals
        MyCapitalTest.pressMenuItem(MyCapitalTest.openCapitalTab(hexin), "交易查询");
        AppStart.settle();
        HistoryChengJiao deals = OrderPageTest.find(hexin.findViewById(R.id.page_content), HistoryChengJiao.class);
        ListView list = deals.findViewById(R.id.dragable_listview);
        // Two waits: first the adapter must hold the one fill, then the list view must have laid
        // out its row, which can come later.
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        AppStart.waitFor(() -> list.getChildCount() == 1);
        assertEquals("400.00", OrderPageTest.text(list.getChildAt(0), R.id.tv_chengjiao_price));
    }
}
