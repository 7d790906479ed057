/*
 * Robolectric tests that place a real order or fund transfer through the shared request manager,
 * open the history pages, and check their lists against what was sent. buy and transferIn wait on
 * their Reply before returning, so each record is there before any page asks for it. Pages are
 * reached through the capital tab's menu or by a PageRequest, and shownPage reads the page on top.
 * Date ranges are typed into the page's two fields and sent with its query button, so each test
 * can check both refusals and results.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import cn.com.allalia.netlib.entity.trade.rsp.DeclarationEntity;
import cn.com.allalia.netlib.function.TradeRequestManager;
import cn.com.allalia.netlib.Reply;

import com.calrenor.hexin.android.view.WtTabBar;
import com.calrenor.hexin.android.weituo.component.HistoryChengJiao;
import com.calrenor.hexin.android.weituo.component.HistoryWeituo;
import com.calrenor.hexin.android.weituo.component.WeiTuoTransferMoneyPage;
import com.calrenor.hexin.android.weituo.component.WeiTuoTransferResultPage;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import cn.com.allalia.netlib.entity.trade.rsp.FundsTransferEntity;
import tradeserver.TradeServer;

/**
 * History queries of an 8888 account: deals and orders by date range (11609 from my capital's menu),
 * fund flow and transfer records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class HistoryTest {
    /**
     * Contract code for the order and the key for the server's quoted price.
     */
    private static final String AU = "Au(T+D)";

    /**
     * Supplies the trade server; buy reads its current price through server.get().
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * Assigned by openTradeQuery or by the test itself; shownPage reads through it, so it must be
     * set before any page lookup.
     */
    private Hexin hexin;

    /**
     * Sends one opening order of the given hands at the price the server quotes for AU, then
     * blocks on the reply, so the deal exists before a history page is opened.
     */
    private void buy(int hands) {
        Reply<DeclarationEntity> filled = new Reply<>();
        TradeRequestManager.getInstance().reqDeclarationOrder(0, AU, String.valueOf(server.get().price(AU)),
                String.valueOf(hands), filled);
        // Without this wait the page could load before the order is recorded.
        filled.get();
    }

    /** Logs in, buys, then opens 交易查询 from the 资金 tab's menu: the frame 11609 on its first tab. */
    private void openTradeQuery() throws Exception {
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        // Two hands in a single order, which is why the lists below expect one row.
        buy(2);
        MyCapitalTest.pressMenuItem(MyCapitalTest.openCapitalTab(hexin), "交易查询");
        // settle lets the page switch run before the current page id is read.
        AppStart.settle();
        assertEquals(11609, MiddlewareProxy.getCurrentPageId());
    }

    /**
     * Pushed pages are added at the end of page_content, so the last child is the one on top.
     */
    private View shownPage() {
        ViewGroup content = hexin.findViewById(R.id.page_content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Dates are typed straight into the fields in LocalDate's yyyy-MM-dd form, bypassing the
     * picker, then the query button is pressed.
     */
    private static void query(View page, String from, String to) throws Exception {
        ((TextView) page.findViewById(R.id.tv_queryTime_from)).setText(from);
        ((TextView) page.findViewById(R.id.tv_queryTime_to)).setText(to);
        page.findViewById(R.id.queryBtn).performClick();
        AppStart.settle();
    }

    /**
     * Native graphics mode makes the picker's widths and Layout's text measurement come from real
     * rendering, which the width checks need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void historyDealsListTheFillsOfTheRangeAndNothingOutsideIt() throws Exception {
        openTradeQuery();
        HistoryChengJiao deals = OrderPageTest.find(shownPage(), HistoryChengJiao.class);
        assertNotNull(deals);
        // the date picker spans the screen's width, and each wheel is wide enough for its value (the year's 4 digits)
        deals.findViewById(R.id.tv_queryTime_from).performClick();
        AppStart.settle();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The picker's window must be as wide as the activity's own window on the 360dp screen.
        assertEquals(hexin.getWindow().getDecorView().getWidth(), picker.getWidth());
        for (int id : new int[] {R.id.first_wheel, R.id.second_wheel, R.id.third_wheel}) {
            EditText value = OrderPageTest.find(picker.findViewById(id), EditText.class);
            // getDesiredWidth is the unwrapped width of the wheel's text, so a wider EditText
            // shows the whole value, such as a four-digit year.
            assertTrue(value.getWidth() > Layout.getDesiredWidth(value.getText(), value.getPaint()));
        }
        // Closed before the list is read, so the dialog does not stay on top of the page.
        ShadowDialog.getLatestDialog().dismiss();
        ListView list = deals.findViewById(R.id.dragable_listview);
        // The page loads a default range on its own; its one row is the order from openTradeQuery.
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String today = LocalDate.now().toString();
        // Twenty to ten days ago ends before today's deal, so the list must empty.
        query(deals, LocalDate.now().minusDays(20).toString(), LocalDate.now().minusDays(10).toString());
        AppStart.waitFor(() -> list.getAdapter().getCount() == 0);
        // Today to today takes in the deal again.
        query(deals, today, today);
        AppStart.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void historyOrdersListTheOrdersAndARangeTooLongOrBackwardsIsRefused() throws Exception {
        openTradeQuery();
        WtTabBar bar = OrderPageTest.find(shownPage(), WtTabBar.class);
        ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(1).performClick();
        AppStart.settle();
        HistoryWeituo orders = OrderPageTest.find(shownPage(), HistoryWeituo.class);
        ListView list = orders.findViewById(R.id.dragable_listview);
        AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Forty days is over the 30-day limit named in the toast.
        query(orders, LocalDate.now().minusDays(40).toString(), LocalDate.now().toString());
        assertEquals("查询时间跨度不能超过30天", ShadowToast.getTextOfLatestToast());
        // Start after end is refused with its own toast.
        query(orders, LocalDate.now().toString(), LocalDate.now().minusDays(1).toString());
        assertEquals("起始日期不能晚于截止日期", ShadowToast.getTextOfLatestToast());
        // A valid range of nine to two days ago leaves out today's order, so an empty list shows
        // the query went through.
        query(orders, LocalDate.now().minusDays(9).toString(), LocalDate.now().minusDays(2).toString());
        AppStart.waitFor(() -> list.getAdapter().getCount() == 0);
    }

    /**
     * Moves the amount into the account with the server's fund password and waits on the reply, so
     * the transfer record exists before its pages load.
     */
    private void transferIn(String amount) {
        Reply<FundsTransferEntity> done = new Reply<>();
        TradeRequestManager.getInstance().reqFundsTransferIn(amount, TradeServer.FUND_PASSWORD,
                done);
        done.get();
    }

    /** The texts of a row's cells, joined by "|". */
    private static String texts(View view) {
        // A text view ends the recursion with its own text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // Views that are neither text nor groups add nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                // Empty cells are skipped so separators never double: cells "a", "" and "b" give
                // "a|b".
                if (!t.isEmpty()) {
                    all.append(all.length() > 0 ? "|" : "").append(t);
                }
            }
        }
        return all.toString();
    }

    /**
     * Looked up on every call, so the waitFor lambdas always read the page's current list.
     */
    private static ListView listOf(View page) {
        return page.findViewById(R.id.dragable_listview);
    }

    @Test
    public void theThreeDayFundFlowListsTodaysMovementsAndItsButtonOpensTheFullPage() throws Exception {
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        buy(1);
        // Opens the three-day fund flow page by id, not through a menu.
        MiddlewareProxy.executorAction(new PageRequest(1, 11632));
        AppStart.settle();
        View threeDay = shownPage();
        AppStart.waitFor(() -> listOf(threeDay).getAdapter() != null && listOf(threeDay).getAdapter().getCount() == 1);
        // history_query_tv leads to the full page; 11624 confirms the switch.
        threeDay.findViewById(R.id.history_query_tv).performClick();
        AppStart.settle();
        assertEquals(11624, MiddlewareProxy.getCurrentPageId());
        // The cast fails the test if any other page is on top.
        WeiTuoTransferMoneyPage flow = (WeiTuoTransferMoneyPage) shownPage();
        AppStart.waitFor(() -> listOf(flow).getAdapter() != null && listOf(flow).getAdapter().getCount() == 1);
    }

    @Test
    public void transferRecordsListTheTransfersWithDirectionAndAmount() throws Exception {
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        transferIn("1000");
        // Opens the three-day transfer page by id.
        MiddlewareProxy.executorAction(new PageRequest(1, 11631));
        AppStart.settle();
        View threeDay = shownPage();
        AppStart.waitFor(() -> listOf(threeDay).getAdapter() != null && listOf(threeDay).getAdapter().getCount() == 1);
        threeDay.findViewById(R.id.history_query_tv).performClick();
        AppStart.settle();
        assertEquals(11623, MiddlewareProxy.getCurrentPageId());
        WeiTuoTransferResultPage records = (WeiTuoTransferResultPage) shownPage();
        AppStart.waitFor(() -> listOf(records).getAdapter() != null && listOf(records).getAdapter().getCount() == 1);
        // Builds a fresh row from the adapter, whatever the list has laid out.
        View row = listOf(records).getAdapter().getView(0, null, listOf(records));
        String today = LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM-dd"));
        // The row must read month-day and hour:minute of today, then 入金, 1000.00 and 已入账, joined
        // by "|"; the row's texts are the failure message.
        assertTrue(texts(row), texts(row).matches(today + " \\d\\d:\\d\\d\\|入金\\|1000\\.00\\|已入账"));
    }
}
