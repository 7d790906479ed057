/*
 * Checks, against the test trade server the rule brings up, that a login lands on the trade frame,
 * that each of its four tabs puts exactly one page of the expected class in the content area, and
 * that back from the frame leaves the app. The single test drives the app through AppStart helpers
 * and reads state back through MiddlewareProxy and the tab UI manager.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.ui.page.TabUIManager;
import com.calrenor.hexin.android.view.WtTabBar;
import com.calrenor.hexin.android.weituo.component.MyCapitalZone;
import com.calrenor.hexin.android.weituo.component.Transaction;
import com.calrenor.hexin.android.weituo.component.WeiTuoCheDanColumnDragableTable;
import com.calrenor.hexin.android.weituo.component.WeiTuoChengJiaoColumnDragableTable;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trade frame 11605 that a login opens: its tab bar over the selected tab's page. */
@RunWith(RobolectricTestRunner.class)
public class TradeFrameTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void aLoginOpensTheFrameEachTabShowsItsPageAndBackLeavesIt() throws Exception {
        Hexin hexin = AppStart.launch();
        AppStart.logIn(hexin);
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11605);
        WtTabBar bar = hexin.findViewById(R.id.wt_tabbar);
        // The tab buttons are the children of the bar's last child; index i in that group lines up
        // with pages[i] and titles[i].
        ViewGroup tabs = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
        ViewGroup content = hexin.findViewById(R.id.wt_tabcontent);
        // the login asks for the order tab
        assertTrue(content.getChildAt(0) instanceof Transaction);
        Class<?>[] pages = {Transaction.class, WeiTuoCheDanColumnDragableTable.class,
                WeiTuoChengJiaoColumnDragableTable.class, MyCapitalZone.class};
        String[] titles = {"下单", "撤单", "成交", "资金"};
        // Walks from the last tab to the first, so the first click already moves away from the
        // order tab the login showed. Each click must leave exactly one child in the content area,
        // so a page kept from the previous tab fails the count.
        for (int i = pages.length - 1; i >= 0; i--) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.button_text)).getText().toString());
            tabs.getChildAt(i).performClick();
            AppStart.settle();
            assertEquals(1, content.getChildCount());
            assertTrue(pages[i].isInstance(content.getChildAt(0)));
        }
        // the frame replaced the first page and the login as the trade tab's root: back there leaves the app,
        // which puts the frame in the background
        BaseController frame = ((TabUIManager) MiddlewareProxy.getUiManager()).getCurrentTab().getTopController();
        assertEquals(11605, frame.getPageId());
        // A single controller on the current tab's stack shows the frame is its root, so back has
        // nothing to pop there.
        assertEquals(1, ((TabUIManager) MiddlewareProxy.getUiManager()).getCurrentTab().getControllers().size());
        hexin.onBackPressed();
        AppStart.settle();
        assertEquals(BaseController.STATE_BACKGROUND, frame.getState());
    }
}
