package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrenor.hexin.android.weituo.component.Transaction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tradeserver.Ledger;
import tradeserver.TradeServer;

/** The holdings table below the order page (11606): its row buttons fill the form. */
@RunWith(RobolectricTestRunner.class)
public class HoldingsTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    private Ledger ledger() {
        return server.get().account(TradeServer.A_ACCT_NO).ledger;
    }

    @Test
    public void closingFromTheRowFillsTheFormAndTheOrderClosesThePosition() throws Exception {
        Transaction page = OrderPageTest.openOrderPage();
        OrderPageTest.fill(page, "400", "2");
        OrderPageTest.submit(page, "黄金延期、400、延期开多仓、2手");
        OrderPageTest.prompt(null).findViewById(R.id.ok_btn).performClick();
        AppStart.waitFor(() -> OrderPageTest.listRow(page, 0).size() == 7);

        // a click on the row shows its buttons; 加仓 opens more on the row's side, 平仓 closes its available hands
        ListView list = page.findViewById(R.id.dragable_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppStart.settle();
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.editLayout).getVisibility());
        // without 止盈止损 (8888) both buttons stay on the row
        assertTrue(row.findViewById(R.id.jiacangTextView).getLeft() >= 0);
        RadioGroup direction = page.findViewById(R.id.directionGroup);
        direction.check(R.id.openShortRadio);
        row.findViewById(R.id.jiacangTextView).performClick();
        assertEquals(R.id.openLongRadio, direction.getCheckedRadioButtonId());
        row.findViewById(R.id.pingcangTextView).performClick();
        assertEquals(R.id.closeLongRadio, direction.getCheckedRadioButtonId());
        assertEquals("2", OrderPageTest.text(page, R.id.volumeEditText));
        assertEquals("可平2手", OrderPageTest.text(page, R.id.maxVolumeTextView));

        ((TextView) page.findViewById(R.id.priceEditText)).setText("400");
        String result = OrderPageTest.submit(page, "黄金延期、400、延期平多仓、2手");
        assertTrue(result, result.startsWith("委托已提交"));
        assertEquals(0, ledger().posiMargin(), 0);
        AppStart.waitFor(() -> page.findViewById(R.id.nodata_tips).getVisibility() == View.VISIBLE);
        assertEquals("暂无持仓", OrderPageTest.text(page, R.id.nodata_tips));
        // the tip is a page high; its text stands at its top, under the table's header, not half a page lower
        AppStart.settle();
        TextView tip = page.findViewById(R.id.nodata_tips);
        assertEquals(tip.getPaddingTop(), tip.getTotalPaddingTop());
    }
}
