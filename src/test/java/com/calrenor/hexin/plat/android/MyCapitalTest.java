/*
 * Robolectric tests of the capital page reached from the trade frame's tab bar, comparing its
 * figures with the test server's ledger. openWithAPosition logs in and buys two hands so margin
 * and floating profit are non-zero, and moving the server's price then changes them.
 * openCapitalTab and pressMenuItem are static so other test classes reach the same tab and menu.
 * Pages opened from it are read as the last child of page_content, and the transfer test runs
 * across two logins to check the bank page follows whichever account is logged in.
 */
package com.calrenor.hexin.plat.android;

import static com.calrenor.hexin.plat.android.OrderPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.allalia.netlib.entity.trade.rsp.DeclarationEntity;
import cn.com.allalia.netlib.function.TradeRequestManager;
import cn.com.allalia.netlib.Reply;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.view.WtTabBar;
import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.component.FeeDetail;
import com.calrenor.hexin.android.weituo.component.MyCapitalZone;
import com.calrenor.hexin.android.weituo.component.WeituoBankToStockHXStub;
import com.calrenor.hexin.android.weituo.component.WeituoBankToStockTop;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;

import tradeserver.Ledger;
import tradeserver.TradeServer;

/**
 * The my-capital page 11633 of an 8888 account: its figures from the server, the eye, and the pages it opens. On a
 * phone-sized screen: in a ScrollView the menu grid lays out only the rows that fit the screen. 出入金 is also pressed
 * after an ICBC session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class MyCapitalTest {
    /**
     * Contract code for the order and the key of the server's price, which the loss test moves.
     */
    private static final String AU = "Au(T+D)";

    /**
     * Supplies the trade server whose ledger and prices the tests read.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * Set by openWithAPosition or the test; shownPage and find read through it.
     */
    private Hexin hexin;

    /** Logs the 8888 account in from the login page, lets it buy two hands at the server's price, then opens page 11633. */
    private MyCapitalZone openWithAPosition() throws Exception {
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        // The order goes straight through the request manager, not the order form.
        Reply<DeclarationEntity> filled = new Reply<>();
        TradeRequestManager.getInstance().reqDeclarationOrder(0, AU, String.valueOf(server.get().price(AU)), "2",
                filled);
        // Waiting on the reply makes the position exist before the page asks for its figures.
        filled.get();
        return openCapitalTab(hexin);
    }

    /** The trade frame's 资金 tab: shows my capital and returns it. */
    static MyCapitalZone openCapitalTab(Hexin hexin) throws InterruptedException {
        // The tab bar is built only once login has led to the trade frame, so it is waited for
        // first.
        AppStart.waitFor(() -> hexin.findViewById(R.id.wt_tabbar) != null);
        WtTabBar bar = hexin.findViewById(R.id.wt_tabbar);
        ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(3).performClick();
        AppStart.settle();
        // Searched only under wt_tabcontent, the tab's own content area.
        return OrderPageTest.find(hexin.findViewById(R.id.wt_tabcontent), MyCapitalZone.class);
    }

    /** Presses the item of my capital's menu that has the title. */
    static void pressMenuItem(MyCapitalZone capital, String title) {
        // Only the items the RecyclerView has laid out are its children, so an item beyond the
        // screen cannot be found here; an unknown title presses nothing.
        RecyclerView menu = capital.findViewById(R.id.jiaoyi_menu_list);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            // text reads item_text of each menu item and compares it exactly.
            if (title.equals(text(item, R.id.item_text))) {
                item.performClick();
            }
        }
    }

    private View shownPage() {
        // Pushed pages are appended, so the last child of page_content is the page on top.
        ViewGroup content = hexin.findViewById(R.id.page_content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private <T extends View> T find(Class<T> type) {
        // Depth first over the whole container, so it may return a match from a page below the top
        // one.
        return OrderPageTest.find(hexin.findViewById(R.id.page_content), type);
    }

    private static String money(double value) {
        // Comma grouping and two decimals, as the page shows them: 20000 gives 20,000.00 and
        // -20000 gives -20,000.00.
        return new DecimalFormat("#,##0.00").format(value);
    }

    @Test
    public void theFiguresAreTheServersEquityMarginAndAvailable() throws Exception {
        MyCapitalZone page = openWithAPosition();
        Ledger ledger = server.get().account(TradeServer.A_ACCT_NO).ledger;
        // Figures arrive after the page opens; equity is waited for before the other fields are
        // compared at once.
        AppStart.waitFor(() -> money(ledger.equity()).equals(text(page, R.id.quanyi_value_text)));
        assertEquals(money(ledger.posiMargin()), text(page, R.id.baozhengjin_value));
        assertEquals(money(ledger.canUse()), text(page, R.id.keyong_value));
        // The ratio is the part of equity not available, in percent: equity 100000 with 20000
        // available gives 80.00.
        double used = (ledger.equity() - ledger.canUse()) / ledger.equity() * 100;
        assertEquals("权益比例 " + String.format("%.2f", used) + "%", text(page, R.id.quanyi_rate_text));
        assertEquals("持仓盈亏", text(page, R.id.fudongyingkui_text));
    }

    @Test
    public void aLossOnTheHoldingsShowsAsProfitAndLossAndComesOffEquityAndAvailable() throws Exception {
        MyCapitalZone page = openWithAPosition();
        Ledger ledger = server.get().account(TradeServer.A_ACCT_NO).ledger;
        double equity = ledger.equity();
        double canUse = ledger.canUse();
        // A zero P&L first, so the later change comes only from the price move.
        AppStart.waitFor(() -> "0.00".equals(text(page, R.id.fudongyingkui_value)));
        // Ten yuan below the price the position was opened at.
        server.get().setPrice(AU, server.get().price(AU) - 10);
        // two hands of 1000 g, 10 yuan a gram below the opening price
        AppStart.waitFor(() -> money(-20000).equals(text(page, R.id.fudongyingkui_value)));
        // The same 20000 loss comes off equity and off available funds.
        assertEquals(money(equity - 20000), text(page, R.id.quanyi_value_text));
        assertEquals(money(canUse - 20000), text(page, R.id.keyong_value));
    }

    @Test
    public void theEyeHidesTheFiguresAndShowsThemAgain() throws Exception {
        MyCapitalZone page = openWithAPosition();
        Ledger ledger = server.get().account(TradeServer.A_ACCT_NO).ledger;
        AppStart.waitFor(() -> money(ledger.equity()).equals(text(page, R.id.quanyi_value_text)));
        // The first click masks the figures and the ratio with ****.
        page.findViewById(R.id.capital_zone_eye).performClick();
        assertEquals("****", text(page, R.id.quanyi_value_text));
        assertEquals("****", text(page, R.id.keyong_value));
        assertEquals("权益比例 ****", text(page, R.id.quanyi_rate_text));
        // The second click shows the ledger's figures again.
        page.findViewById(R.id.capital_zone_eye).performClick();
        assertEquals(money(ledger.equity()), text(page, R.id.quanyi_value_text));
        assertEquals(money(ledger.canUse()), text(page, R.id.keyong_value));
    }

    @Test
    public void theDescriptionIconOpensTheFeePageWithThe8888Texts() throws Exception {
        MyCapitalZone page = openWithAPosition();
        page.findViewById(R.id.capital_zone_des).performClick();
        AppStart.settle();
        // The icon opens page 11635, the fee page.
        assertEquals(11635, MiddlewareProxy.getCurrentPageId());
        FeeDetail fees = (FeeDetail) shownPage();
        // title2 must carry lj_fee_detail_title2_1, and title4 must be shown.
        assertEquals(hexin.getString(R.string.lj_fee_detail_title2_1), text(fees, R.id.title2));
        assertEquals(View.VISIBLE, fees.findViewById(R.id.title4).getVisibility());
    }

    @Test
    public void theStatementItemOpensTheBranchsStatementInTheBrowser() throws Exception {
        MyCapitalZone page = openWithAPosition();
        pressMenuItem(page, "每日结单");
        AppStart.settle();
        // The statement item opens the browser page 2698 with its own title.
        assertEquals(2698, MiddlewareProxy.getCurrentPageId());
        CommonBrowserLayout browser = (CommonBrowserLayout) shownPage();
        assertEquals("每日结单", browser.getTitle());
        WebView web = browser.findViewById(R.id.browser);
        // The address carries the logged-in account's branch as its branch parameter.
        assertEquals("http://127.0.0.1:18380/web/statement.html?branch=8888", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void transferOpensTheHubOfTheAccountLoggedInOnEveryPress() throws Exception {
        // Logs in the account that has a bank card, through BankAccountTest's helper.
        hexin = BankAccountTest.logIn();
        // The expected card label: the app's string with the e-account's digits from index 12 on
        // behind ***.
        String card = hexin.getString(R.string.lj_bank_card_type2, "***" + TradeServer.ICBC_E_ACCOUNT.substring(12));
        // the first press looks the card up; the second finds it known and opens the ICBC hub at once
        for (int press = 1; press <= 2; press++) {
            pressMenuItem(openCapitalTab(hexin), "出入金");
            // Waits until the hub shows and its bank label matches the card.
            AppStart.waitFor(() -> find(WeituoBankToStockTop.class) != null
                    && card.equals(text(find(WeituoBankToStockTop.class), R.id.bank_type_tv)));
            // Back leaves the hub so the next press starts from the capital tab again.
            hexin.onBackPressed();
            AppStart.settle();
        }
        pressMenuItem(openCapitalTab(hexin), "交易管理");
        AppStart.settle();
        // Logs out through the exit row of 交易管理 and its confirm dialog.
        shownPage().findViewById(R.id.rl_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        AppStart.settle();
        // Logs the default account in, then waits for the trade frame 11605 before the bank state
        // is read.
        AppStart.logIn(hexin);
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11605);
        // the 8888 account keeps no bank card of the ICBC one
        assertNull(BankTradeManager.getInstance().getTradeComponent().getCurrentComponent());
        pressMenuItem(openCapitalTab(hexin), "出入金");
        // With no known card the stub page opens instead, and no hub is left anywhere in the
        // container.
        AppStart.waitFor(() -> find(WeituoBankToStockHXStub.class) != null);
        assertNull(find(WeituoBankToStockTop.class));
    }
}
