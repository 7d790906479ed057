/*
 * Checks that the order page's five-level quote shows the account's own resting orders as bids and
 * draws them in the theme's colours. One order goes through the order form and two more straight
 * through TradeRequestManager, each awaited until it reaches the quote. The view is then drawn
 * onto a recording canvas to read the colour of each price text.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.com.allalia.netlib.Reply;
import cn.com.allalia.netlib.entity.trade.rsp.DeclarationEntity;
import cn.com.allalia.netlib.function.TradeRequestManager;

import com.calrenor.hexin.android.component.StockWDMMView;
import com.calrenor.hexin.android.weituo.component.Transaction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;

import java.util.HashMap;
import java.util.Map;

/** The five-level quote (StockWDMMView, page 1211) on the order page 11606. */
@RunWith(RobolectricTestRunner.class)
public class FiveLevelQuoteTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void aRestingOrderShowsAsTheBestBidOfTheSelectedContract() throws Exception {
        Transaction page = OrderPageTest.openOrderPage();
        StockWDMMView quote = page.findViewById(R.id.wdmmView);
        // Waits for the latest price, so the empty best bid checked next is read after the quote
        // has loaded.
        AppStart.waitFor(() -> quote.getCurrenrPrice(StockWDMMView.ZUIXINJIAINDEX) != null);
        assertEquals(null, quote.getCurrenrPrice(StockWDMMView.BUYINDEX));

        OrderPageTest.fill(page, "390", "3");
        OrderPageTest.submit(page, "黄金延期、390、延期开多仓、3手");
        AppStart.waitFor(() -> quote.getCurrenrPrice(StockWDMMView.BUYINDEX) != null);
        assertEquals(390, Double.parseDouble(quote.getCurrenrPrice(StockWDMMView.BUYINDEX)), 0);
        // The entry after the best-bid price holds its quantity, here the 3 lots of the order.
        assertEquals("3", quote.getCurrenrPrice(StockWDMMView.BUYINDEX + 1));

        // bids above and at the settlement price 400 (the server's price now 420): rising and level
        server.get().setPrice("Au(T+D)", 420);
        for (String bid : new String[] {"400", "410"}) {
            Reply<DeclarationEntity> placed = new Reply<>();
            TradeRequestManager.getInstance().reqDeclarationOrder(0, "Au(T+D)", bid, "1", placed);
            // get() waits for each reply, so both orders are placed before the wait for 410.00
            // begins.
            placed.get();
        }
        AppStart.waitFor(() -> "410.00".equals(quote.getCurrenrPrice(StockWDMMView.BUYINDEX)));

        // the bid rows are drawn under the divider inside the view, down to 买5's last text
        Map<String, Integer> colours = new HashMap<>();
        // The anonymous Canvas records the paint colour of every text it draws; a text drawn twice
        // keeps the colour of its last drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(quote.getWidth(), quote.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colours.put(text, paint.getColor());
                super.drawText(text, x, y, paint);
            }
        };
        quote.draw(canvas);
        ShadowCanvas drawn = Shadows.shadowOf(canvas);
        // The last text drawn lies above the view's bottom edge, so no bid row is drawn outside
        // the view.
        assertTrue(drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).y < quote.getHeight());
        // in the day theme's quote colours (assets curvecolor.txt), not the raw red and white
        assertEquals(0xffe93030, (int) colours.get("410.00"));
        assertEquals(0xff333333, (int) colours.get("400.00"));
    }
}
