package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrenor.hexin.android.component.StockWDMMView;
import com.calrenor.hexin.android.weituo.component.Transaction;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tradeserver.Ledger;
import tradeserver.TradeServer;

/** The order page (11606) of an 8888 account: max hands, confirm, submit, and the code's own checks. */
@RunWith(RobolectricTestRunner.class)
public class OrderPageTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    private Ledger ledger() {
        return server.get().account(TradeServer.A_ACCT_NO).ledger;
    }

    /** Logs the 8888 account in; the login opens the trade frame 11605 with the order page 11606 selected. */
    static Transaction openOrderPage() throws Exception {
        Hexin hexin = AppStart.launch();
        AppStart.logIn(hexin);
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11605
                && find(hexin.findViewById(R.id.page_content), Transaction.class) != null);
        Transaction page = find(hexin.findViewById(R.id.page_content), Transaction.class);
        AppStart.waitFor(() -> !text(page, R.id.fundsTextView).isEmpty());
        return page;
    }

    /** The first view of the given class in the tree, depth first; null when there is none. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of a row of a page's table (the holdings below the order form, the stop-loss lists), fixed column
     * first; empty while the row is not shown.
     */
    static List<String> listRow(View page, int row) {
        ViewGroup list = page.findViewById(R.id.dragable_listview);
        List<String> texts = new ArrayList<>();
        if (list.getChildCount() > row) {
            for (int id : new int[] {R.id.fixed_columns, R.id.scroll_columns}) {
                ViewGroup cells = list.getChildAt(row).findViewById(id);
                for (int i = 0; i < cells.getChildCount(); i++) {
                    texts.add(((TextView) cells.getChildAt(i)).getText().toString());
                }
            }
        }
        return texts;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Types price and hands of 黄金延期 and waits for the max hands the server works out. */
    static void fill(Transaction page, String price, String hands) {
        ((EditText) page.findViewById(R.id.priceEditText)).setText(price);
        ((EditText) page.findViewById(R.id.volumeEditText)).setText(hands);
        AppStart.waitFor(() -> !text(page, R.id.maxVolumeTextView).contains("--"));
    }

    /** The newest showing dialog with a prompt text, other than the given one; null while there is none. */
    static Dialog prompt(Dialog other) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d != other && d.isShowing() && d.findViewById(R.id.prompt_content) != null) {
                return d;
            }
        }
        return null;
    }

    static String promptText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.prompt_content)).getText().toString();
    }

    /** Presses 下单, checks the local confirm text and confirms; returns the result dialog's text. */
    static String submit(Transaction page, String confirmText) {
        page.findViewById(R.id.confirmButton).performClick();
        AppStart.waitFor(() -> prompt(null) != null);
        Dialog confirm = prompt(null);
        assertEquals(confirmText, promptText(confirm));
        confirm.findViewById(R.id.ok_btn).performClick();
        AppStart.waitFor(() -> prompt(confirm) != null);
        return promptText(prompt(confirm));
    }

    @Test
    public void anOrderAtTheServersPriceFillsAndTheFundsFall() throws Exception {
        Transaction page = openOrderPage();
        double canUse = ledger().canUse();
        assertEquals("可用资金 " + money(canUse), text(page, R.id.fundsTextView));
        fill(page, "400", "2");
        // funds / (1000 g * 400 * (10% margin + 0.05% fee))
        assertEquals("可开" + (int) (canUse / (1000 * 400 * 0.1005)) + "手", text(page, R.id.maxVolumeTextView));

        String result = submit(page, "黄金延期、400、延期开多仓、2手");
        assertTrue(result, result.startsWith("委托已提交， 报单号为："));
        assertEquals(money(400 * 2 * 1000 * 0.1), money(ledger().posiMargin()));
        AppStart.waitFor(() -> text(page, R.id.fundsTextView).equals("可用资金 " + money(ledger().canUse())));
        assertTrue(ledger().canUse() < canUse);

        // the holdings below: contract, side, available/held hands, holding price, holding P&L, open price, floating P&L;
        // the P&L follows the price the quotes push
        AppStart.waitFor(() -> listRow(page, 0).size() == 7 && "0".equals(listRow(page, 0).get(4)));
        assertEquals(List.of("Au(T+D)", "多", "2/2", "400.00", "0", "400.00", "0"), listRow(page, 0));
        server.get().setPrice("Au(T+D)", 402.5);
        AppStart.waitFor(() -> "5000".equals(listRow(page, 0).get(4)));
        assertEquals(List.of("Au(T+D)", "多", "2/2", "400.00", "5000", "400.00", "5000"), listRow(page, 0));

        // a tap on the holding while another contract is selected selects the holding's: its quote follows
        ViewGroup contracts = page.findViewById(R.id.contractLayout);
        contracts.getChildAt(2).performClick();
        StockWDMMView quote = page.findViewById(R.id.wdmmView);
        AppStart.waitFor(() -> String.valueOf(quote.getCurrenrPrice(StockWDMMView.ZUIXINJIAINDEX)).startsWith("5000"));
        ListView list = page.findViewById(R.id.dragable_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(contracts.getChildAt(0).isSelected() && !contracts.getChildAt(2).isSelected());
        AppStart.waitFor(() -> String.valueOf(quote.getCurrenrPrice(StockWDMMView.ZUIXINJIAINDEX)).startsWith("402.5"));
    }

    @Test
    public void anOrderBelowTheServersPriceRests() throws Exception {
        Transaction page = openOrderPage();
        fill(page, "390", "1");
        String result = submit(page, "黄金延期、390、延期开多仓、1手");
        assertTrue(result, result.startsWith("委托已提交"));
        assertEquals(0, ledger().posiMargin(), 0);
        assertEquals(390 * 1000 * 0.1005, ledger().frozen(false), 0.01);
    }

    @Test
    public void tooManyHandsAndAnEmptyPriceAreRefusedBeforeAnythingIsSent() throws Exception {
        Transaction page = openOrderPage();
        ((EditText) page.findViewById(R.id.volumeEditText)).setText("1");
        page.findViewById(R.id.confirmButton).performClick();
        assertEquals("请输入委托价格", ShadowToast.getTextOfLatestToast());

        fill(page, "400", "100000");
        String max = text(page, R.id.maxVolumeTextView).replaceAll("\\D", "");
        page.findViewById(R.id.confirmButton).performClick();
        assertEquals("最多可输入" + max + "手", ShadowToast.getTextOfLatestToast());
        AppStart.settle();
        assertNull(prompt(null));
        assertEquals(0, ledger().frozen(false) + ledger().posiMargin(), 0);
    }

    /**
     * The price field's own keyboard types into it; its 对手价 key takes the book's best price of the other side, its
     * + / − step the price by 0.01 and the hands by one hand (not below one); a tapped level of the quote gives its price.
     */
    @Test
    public void thePriceKeyboardTypesAndItsCounterPriceKeyTakesTheOtherSidesBest() throws Exception {
        Transaction page = openOrderPage();
        fill(page, "390", "1");
        submit(page, "黄金延期、390、延期开多仓、1手");
        EditText price = page.findViewById(R.id.priceEditText);
        price.setText("");
        price.performClick();
        AppStart.settle();
        Dialog keyboard = TransferTest.dialogWith(R.id.key_duishoujia);
        keyboard.findViewById(R.id.key_add).performClick();
        assertEquals("", price.getText().toString());
        pressKey(keyboard, '5');
        assertEquals("5", price.getText().toString());

        ((RadioGroup) page.findViewById(R.id.directionGroup)).check(R.id.openShortRadio);
        StockWDMMView quote = page.findViewById(R.id.wdmmView);
        AppStart.waitFor(() -> quote.getCurrenrPrice(StockWDMMView.BUYINDEX) != null);
        keyboard.findViewById(R.id.key_duishoujia).performClick();
        assertEquals(390, Double.parseDouble(price.getText().toString()), 0);
        keyboard.findViewById(R.id.key_add).performClick();
        assertEquals("390.01", price.getText().toString());
        keyboard.findViewById(R.id.key_sub).performClick();
        keyboard.findViewById(R.id.key_sub).performClick();
        assertEquals("389.99", price.getText().toString());

        // 卖1 has no price ("--") and leaves the field; 买1 gives its 390 (a tap finds its row as last drawn)
        quote.draw(new Canvas(Bitmap.createBitmap(quote.getWidth(), quote.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(quote, quote.getHeight() * 0.45f);
        assertEquals("389.99", price.getText().toString());
        tap(quote, quote.getHeight() * 0.55f);
        assertEquals(390, Double.parseDouble(price.getText().toString()), 0);

        EditText hands = page.findViewById(R.id.volumeEditText);
        hands.setText("1");
        hands.performClick();
        AppStart.settle();
        keyboard = TransferTest.dialogWith(R.id.key_add);
        keyboard.findViewById(R.id.key_sub).performClick();
        assertEquals("1", hands.getText().toString());
        keyboard.findViewById(R.id.key_add).performClick();
        keyboard.findViewById(R.id.key_add).performClick();
        assertEquals("3", hands.getText().toString());
    }

    /**
     * After 平仓 fills the hands, the keyboard reached by 下一项 (no tap on the field) deletes the last digit and types
     * after the text.
     */
    @Test
    public void afterClosingFillsTheHandsTheKeyboardDeletesAndTypesAtTheEnd() throws Exception {
        Transaction page = openOrderPage();
        fill(page, "400", "2");
        submit(page, "黄金延期、400、延期开多仓、2手");
        prompt(null).findViewById(R.id.ok_btn).performClick();
        AppStart.waitFor(() -> listRow(page, 0).size() == 7);
        ListView list = page.findViewById(R.id.dragable_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppStart.settle();
        list.getChildAt(0).findViewById(R.id.pingcangTextView).performClick();
        assertEquals("2", text(page, R.id.volumeEditText));

        page.findViewById(R.id.priceEditText).performClick();
        AppStart.settle();
        Dialog keyboard = TransferTest.dialogWith(R.id.key_duishoujia);
        pressKey(keyboard, -101); // 下一项
        AppStart.settle();
        keyboard = TransferTest.dialogWith(R.id.key_add);
        pressKey(keyboard, -5); // 删除
        pressKey(keyboard, '1');
        assertEquals("1", text(page, R.id.volumeEditText));
        String result = submit(page, "黄金延期、400、延期平多仓、1手");
        assertTrue(result, result.startsWith("委托已提交"));
        assertEquals(400 * 1000 * 0.1, ledger().posiMargin(), 0.01);
    }

    /** Presses the key of the given code on the keyboard dialog. */
    static void pressKey(Dialog keyboard, int code) {
        KeyboardView keys = find(keyboard.getWindow().getDecorView(), KeyboardView.class);
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    keys.onTouchEvent(MotionEvent.obtain(0, 0, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                }
            }
        }
    }

    private static void tap(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
