/*
 * Checks the cancel and deals tabs of the trade frame against the test server. Orders go straight
 * through TradeRequestManager on the app's logged-in session, priced against the server's current
 * Au(T+D) price, and the tests then open a tab and read its list rows. An open long 50 below the
 * server price rests and can be cancelled, one at the price fills, and setPrice moves the market
 * between steps. dialog polls the shown dialogs for a title, and openTab returns the drag list of
 * the page a tab shows.
 */
package com.calrenor.hexin.plat.android;

import static com.calrenor.hexin.plat.android.OrderPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.allalia.netlib.entity.trade.rsp.DeclarationEntity;
import cn.com.allalia.netlib.function.TradeRequestManager;
import cn.com.allalia.netlib.Reply;

import com.calrenor.hexin.android.view.WtTabBar;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.regex.Pattern;

/** The order tabs of an 8888 account: cancellable orders (page 11607) and today's deals (page 11608). */
@RunWith(RobolectricTestRunner.class)
public class TradeTablesTest {
    /**
     * Instrument of every order placed here and the name the list rows must show.
     */
    private static final String AU = "Au(T+D)";

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void aRestingOrderIsCancelledFromItsRowAndTheListShowsItCancelled() throws Exception {
        Hexin hexin = logIn();
        // Open long 50 below the server price, so it rests unfilled and is listed on the cancel
        // tab.
        String orderNo = order(0, server.get().price(AU) - 50);
        ListView list = openTab(hexin, 1);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(AU, text(row, R.id.tv_chedan_name));
        assertEquals("开多", text(row, R.id.tv_chedan_status));
        assertEquals("1手", text(row, R.id.tv_chedan_back));

        row.findViewById(R.id.btn_back_order).performClick();
        Dialog confirm = dialog("撤单确认");
        // the prompt names the server's order number: the trade date followed by the local number
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.prompt_content).endsWith(orderNo + "、可撤单1手，是否撤销？"));
        confirm.findViewById(R.id.ok_btn).performClick();
        Dialog result = dialog("系统信息");
        assertEquals("撤单已提交！", text(result.getWindow().getDecorView(), R.id.prompt_content));
        result.findViewById(R.id.ok_btn).performClick();
        // closing the result dialog asks for the list again: the order now shows as cancelled, without a cancel button
        AppStart.waitFor(() -> "已撤销".equals(text(list.getChildAt(0), R.id.tv_chedan_backstatus)));
        list.getChildAt(0).findViewById(R.id.btn_back_order).performClick();
        AppStart.settle();
        // The cancelled row's button opens no new confirm: of all dialogs ever shown, just the
        // first 撤单确认 has that title.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> "撤单确认".equals(title(d))).count());
    }

    @Test
    public void aFilledOrderIsNotOfferedForCancelling() throws Exception {
        Hexin hexin = logIn();
        // The first order, at the server price, fills; the second, 50 below, rests. The cancel
        // list must hold the resting one alone and hide the no-data tip.
        order(0, server.get().price(AU));
        order(0, server.get().price(AU) - 50);
        ListView list = openTab(hexin, 1);
        assertEquals(1, list.getChildCount());
        assertEquals("1手", text(list.getChildAt(0), R.id.tv_chedan_back));
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.nodata_tips).getVisibility());
    }

    @Test
    public void anOrderFilledBeforeTheConfirmIsRefusedWithTheServersReason() throws Exception {
        Hexin hexin = logIn();
        double price = server.get().price(AU) - 50;
        order(0, price);
        ListView list = openTab(hexin, 1);
        list.getChildAt(0).findViewById(R.id.btn_back_order).performClick();
        Dialog confirm = dialog("撤单确认");
        // Moving the server price onto the order's price after the confirm shows makes the order
        // fill before the cancel reaches the server.
        server.get().setPrice(AU, price);
        confirm.findViewById(R.id.ok_btn).performClick();
        Dialog refused = dialog("提示");
        assertTrue(text(refused.getWindow().getDecorView(), R.id.prompt_content).contains("不能撤单"));
    }

    @Test
    public void todaysDealsListDirectionPriceHandsAndTime() throws Exception {
        Hexin hexin = logIn();
        double price = server.get().price(AU);
        // Open short at the server price fills at once, giving exactly one deal row.
        order(1, price);
        ListView list = openTab(hexin, 2);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("开空", text(row, R.id.tv_chengjiao_direction));
        assertEquals(AU, text(row, R.id.tv_chengjiao_product));
        assertEquals(String.format("%.2f", price), text(row, R.id.tv_chengjiao_price));
        assertEquals("1手", text(row, R.id.tv_chengjiao_num));
        // The deal time is checked only for its hh:mm:ss shape.
        assertTrue(Pattern.matches("\\d\\d:\\d\\d:\\d\\d", text(row, R.id.tv_chengjiao_trust_time)));
        assertEquals(LocalDate.now().toString(), text(row, R.id.tv_chengjiao_date));
    }

    /** Logs the 8888 account in from the login page; the trade frame opens. */
    private static Hexin logIn() throws Exception {
        Hexin hexin = AppStart.launch();
        AppStart.logIn(hexin);
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11605);
        return hexin;
    }

    /** Places one hand of Au(T+D) through the app's session (0 open long, 1 open short); returns the order number. */
    private static String order(int type, double price) {
        // The server's answer to the request is collected in placed, and its local_order_no is
        // what the cancel prompt shows.
        Reply<DeclarationEntity> placed = new Reply<>();
        TradeRequestManager.getInstance().reqDeclarationOrder(type, AU, String.valueOf(price), "1",
                placed);
        return placed.get().local_order_no;
    }

    /** Chooses a tab of the trade frame (1 撤单, 2 成交) and returns the list of the page it shows. */
    static ListView openTab(Hexin hexin, int tab) throws Exception {
        // Tab buttons are the children of the bar's last child: 0 order, 1 cancel, 2 deals, 3
        // funds.
        WtTabBar bar = hexin.findViewById(R.id.wt_tabbar);
        ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(tab).performClick();
        AppStart.settle();
        // The selected tab's page is the content area's first child.
        View page = ((ViewGroup) hexin.findViewById(R.id.wt_tabcontent)).getChildAt(0);
        return page.findViewById(R.id.dragable_listview);
    }

    /** Waits for a dialog with this title to show. */
    static Dialog dialog(String title) {
        // A one-element array lets the polling lambda hand back its find; when several shown
        // dialogs match, the last in getShownDialogs wins.
        Dialog[] found = new Dialog[1];
        AppStart.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && title.equals(title(d))) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String title(Dialog dialog) {
        TextView title = dialog.findViewById(R.id.dialog_title);
        // Dialogs without the app's title view give null, which never equals a title.
        return title == null ? null : title.getText().toString();
    }
}
