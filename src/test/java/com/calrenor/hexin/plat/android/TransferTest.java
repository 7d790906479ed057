package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.android.weituo.DepositSelectorManager;
import com.calrenor.hexin.android.weituo.component.WeituoBankToStockCommonStub;
import com.calrenor.hexin.android.weituo.component.WeituoBankToStockHXStub;
import com.calrenor.hexin.android.weituo.component.WeituoStockToBankLayoutSJR;
import com.calrenor.hexin.android.weituo.component.WeituoTransferResultThreeDay;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tradeserver.Ledger;
import tradeserver.TradeServer;

/**
 * Transfers of an 8888 account between its bank and the trade account: the hub 11620 that the trade frame's
 * 银证转账 button opens, with bank to account 11621 and account to bank 11622.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    private Hexin hexin;

    /** Logs the account in and presses the frame's title-bar 银证转账; waits for the given page of the hub. */
    private <T extends View> T openHub(String acctNo, Class<T> type) throws Exception {
        // account B has no bank sub-account; its trade account is opened as the server's pre-open call does
        java.lang.reflect.Field open = tradeserver.Account.class.getDeclaredField("isTdOpen");
        open.setAccessible(true);
        open.set(server.get().account(TradeServer.B_ACCT_NO), "1");
        hexin = AppStart.launch();
        // the preset amounts as at a first start: the manager is loaded once and outlives a test
        DepositSelectorManager.getInstance().load();
        AppStart.logIn(hexin, acctNo);
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11605);
        press(hexin.findViewById(R.id.title_bar_left_container), hexin.getString(R.string.lj_bank2stock));
        AppStart.waitFor(() -> OrderPageTest.find(hexin.findViewById(R.id.page_content), type) != null);
        return OrderPageTest.find(hexin.findViewById(R.id.page_content), type);
    }

    /** Clicks the view that handles the clicks on the text. */
    static void press(View root, String text) {
        View button = withText(root, text);
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last dialog shown that holds the given view id. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The amounts that the page's preset group shows. */
    static List<String> presets(View page) {
        ViewGroup grid = (ViewGroup) ((ViewGroup) page.findViewById(R.id.radio_group)).getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.num_text)).getText().toString());
        }
        return shown;
    }

    /** Types the amount and presses the page's button; returns the confirm dialog, which shows the amount. */
    private static Dialog confirm(View page, String amount) {
        ((EditText) page.findViewById(R.id.amount_input_et)).setText(amount);
        page.findViewById(R.id.button_transfer).performClick();
        Dialog confirm = dialogWith(R.id.password_input);
        assertTrue(text(confirm, R.id.content_text).endsWith(amount));
        return confirm;
    }

    /** Types the fund password into the confirm dialog and confirms. */
    private static void pay(Dialog confirm, String password) {
        ((EditText) confirm.findViewById(R.id.password_input)).setText(password);
        confirm.findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void transferInWithTheFundPasswordRaisesTheBalance() throws Exception {
        WeituoBankToStockCommonStub page = openHub(TradeServer.B_ACCT_NO, WeituoBankToStockCommonStub.class);
        Ledger ledger = server.get().account(TradeServer.B_ACCT_NO).ledger;
        assertFalse(page.findViewById(R.id.button_transfer).isEnabled());

        // the preset amounts: the server's list (TradeServer.PRESET_AMOUNTS, a later time) replaces the app's asset and is
        // kept in the cache; a press fills the amount
        AppStart.waitFor(() -> List.of("2,000元", "20,000元", "50,000元").equals(presets(page)));
        assertTrue(HexinUtils.readStringCache(new File(hexin.getCacheDir(), "trade/transfer_monney_default.txt")).contains("2024"));
        press(page.findViewById(R.id.radio_group), "20,000元");
        assertEquals("20000", ((EditText) page.findViewById(R.id.amount_input_et)).getText().toString());
        page.findViewById(R.id.button_transfer).performClick();
        pay(dialogWith(R.id.password_input), "abc124");
        String error = hexin.getString(R.string.lj_bank_transfer_password_error_tip);
        AppStart.waitFor(() -> dialogWith(R.id.content) != null && error.equals(text(dialogWith(R.id.content), R.id.content)));
        assertEquals(0.0, ledger.equity(), 0.001);

        // 重试 opens the confirm dialog again for the same amount
        dialogWith(R.id.content).findViewById(R.id.ok_btn).performClick();
        pay(dialogWith(R.id.password_input), TradeServer.FUND_PASSWORD);
        AppStart.waitFor(() -> dialogWith(R.id.tip) != null);
        assertEquals(20000.0, ledger.equity(), 0.001);
        assertEquals(hexin.getString(R.string.lj_bank_transfer_in_register), text(dialogWith(R.id.tip), R.id.title));

        // its OK opens the three-day transfer records, which list the transfer
        dialogWith(R.id.tip).findViewById(R.id.ok_btn).performClick();
        AppStart.settle();
        assertEquals("", ((EditText) page.findViewById(R.id.amount_input_et)).getText().toString());
        assertFalse(page.findViewById(R.id.button_transfer).isEnabled());
        AppStart.waitFor(() -> OrderPageTest.find(hexin.findViewById(R.id.page_content), WeituoTransferResultThreeDay.class) != null);
    }

    @Test
    public void transferOutShowsTheMostThatCanBeTakenAndRefusesMore() throws Exception {
        // with a bank sub-account, 转入 shows the account to pay into from the bank
        WeituoBankToStockHXStub in = openHub(TradeServer.A_ACCT_NO, WeituoBankToStockHXStub.class);
        AppStart.waitFor(() -> TradeServer.A_SUB_ACCT_NO.equals(
                ((TextView) in.findViewById(R.id.bank_num)).getText().toString().replace(" ", "")));
        // 转账说明 stands on a shape of another colour than its text
        TextView describe = in.findViewById(R.id.transfer_describe);
        assertNotEquals(describe.getCurrentTextColor(),
                ((GradientDrawable) describe.getBackground().getCurrent()).getColor().getDefaultColor());
        press(hexin.findViewById(R.id.navi_buttonbar), "转出");
        assertTrue(((TextView) withText(hexin.findViewById(R.id.navi_buttonbar), "转出")).getTextSize() > 0);
        AppStart.waitFor(() -> OrderPageTest.find(hexin.findViewById(R.id.page_content), WeituoStockToBankLayoutSJR.class) != null);
        WeituoStockToBankLayoutSJR page = OrderPageTest.find(hexin.findViewById(R.id.page_content), WeituoStockToBankLayoutSJR.class);
        Ledger ledger = server.get().account(TradeServer.A_ACCT_NO).ledger;
        double most = ledger.canGet();
        String tip = hexin.getString(R.string.lj_bank_transfer_max_out_amount_tip, String.format("%.2f", most));
        AppStart.waitFor(() -> tip.equals(((TextView) page.findViewById(R.id.max_transfer_tip)).getText().toString()));

        ((EditText) page.findViewById(R.id.amount_input_et)).setText(String.valueOf((long) most + 1));
        assertFalse(page.findViewById(R.id.button_transfer).isEnabled());
        assertEquals(hexin.getString(R.string.lj_bank_card_type1_transfer_over_max),
                ((TextView) page.findViewById(R.id.max_transfer_tip)).getText().toString());

        double equity = ledger.equity();
        Dialog confirm = confirm(page, "300");
        // the dialog is white: its texts dark, the password's hint grey
        assertEquals(hexin.getColor(R.color.lj_color_333333), ((TextView) confirm.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(hexin.getColor(R.color.lj_hint_color),
                ((EditText) confirm.findViewById(R.id.password_input)).getCurrentHintTextColor());
        pay(confirm, TradeServer.FUND_PASSWORD);
        AppStart.waitFor(() -> dialogWith(R.id.tip) != null);
        assertEquals(equity - 300, ledger.equity(), 0.001);
        assertEquals(hexin.getString(R.string.lj_bank_transfer_out_register), text(dialogWith(R.id.tip), R.id.title));
    }

    @Test
    public void theTitleBarsDescriptionOpensTheBrowserPageAndBackReturnsToTheHub() throws Exception {
        openHub(TradeServer.B_ACCT_NO, WeituoBankToStockCommonStub.class);
        int hub = MiddlewareProxy.getCurrentPageId();
        hexin.findViewById(R.id.title_bar_right_container).findViewById(R.id.title_bar_description).performClick();
        AppStart.settle();
        assertEquals(1727, MiddlewareProxy.getCurrentPageId());
        CommonBrowserLayout browser = OrderPageTest.find(hexin.findViewById(R.id.page_content), CommonBrowserLayout.class);
        assertEquals(hexin.getString(R.string.lj_bank_transfer_description_title), browser.getTitle());
        assertEquals("http://127.0.0.1:18380/web/transfer_description.html?page=10188",
                shadowOf((WebView) browser.findViewById(R.id.browser)).getLastLoadedUrl());
        hexin.onBackPressed();
        AppStart.settle();
        assertEquals(hub, MiddlewareProxy.getCurrentPageId());
    }
}
