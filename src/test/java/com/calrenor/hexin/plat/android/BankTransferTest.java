/*
 * Drives the bank-transfer screens of a logged-in bank-tied account end to end against the trade
 * server from the AppStart.Server rule, checking both what the pages show and what the server's
 * Ledger records. Each test starts with openHub, which launches the app, logs in and waits until
 * the bank-to-account page shows the bank's 200000. openHub also sets the hexin field that find
 * needs, so find cannot be used before it. The tests then type amounts, press buttons or the
 * amount keyboard, answer the confirm and tip dialogs found through TransferTest.dialogWith, and
 * compare ledger balances before and after.
 */
package com.calrenor.hexin.plat.android;

import static com.calrenor.hexin.plat.android.OrderPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.hexin.android.weituo.component.WeiTuoBankCardToMoney;
import com.calrenor.hexin.android.weituo.component.WeiTuoBankToStockLayout;
import com.calrenor.hexin.android.weituo.component.WeiTuoMoneyToBankCardLayout;
import com.calrenor.hexin.android.weituo.component.WeituoBankToStockTop;
import com.calrenor.hexin.android.weituo.component.WeituoTransferResultThreeDay;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import tradeserver.Ledger;
import tradeserver.TradeServer;

/**
 * Transfers of a bank-tied (ICBC 8890, SPDB 8889) account: the hub 11620 that the trade frame's 银证转账 opens shows
 * the bank panel WeituoBankToStockTop over bank to account 11621 (WeiTuoBankToStockLayout).
 */
@RunWith(RobolectricTestRunner.class)
public class BankTransferTest {
    /**
     * The rule supplies the trade server the app talks to; server.get() reaches its accounts and
     * their ledgers.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * Set by openHub and read by find, so each test calls openHub before looking for any view.
     */
    private Hexin hexin;

    /** Logs the account in from the login page, presses 银证转账 and waits for bank to account to know the bank's money. */
    private WeiTuoBankToStockLayout openHub(String account, String broker) throws Exception {
        hexin = AppStart.launch();
        // Both are set before login is pressed, so the login runs with a bound phone and
        // READ_PHONE_STATE already granted.
        MiddlewareProxy.setBindMobileState(true);
        Shadows.shadowOf(hexin.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppStart.pressLogin(hexin, account, broker, TradeServer.LOGIN_PASSWORD);
        // Waits for both the login and the trade frame page 11605, because the 银证转账 entry pressed
        // next sits in that frame's title bar.
        AppStart.waitFor(() -> AppStart.loggedIn() && MiddlewareProxy.getCurrentPageId() == 11605);
        TransferTest.press(hexin.findViewById(R.id.title_bar_left_container), hexin.getString(R.string.lj_bank2stock));
        AppStart.waitFor(() -> find(WeiTuoBankToStockLayout.class) != null);
        WeiTuoBankToStockLayout page = find(WeiTuoBankToStockLayout.class);
        String available = hexin.getString(R.string.lj_bank_transfer_to_stock_available_format, "200000");
        // The wait ends only when the available line reads the formatted 200000, so the page
        // returned already knows the bank's money.
        AppStart.waitFor(() -> available.equals(text(page, R.id.tv_cantransfermoney_text)));
        return page;
    }

    /**
     * Looks for a view of the given type under the page content area only; the waits treat a null
     * result as the page not yet being shown.
     */
    private <T extends View> T find(Class<T> type) {
        return OrderPageTest.find(hexin.findViewById(R.id.page_content), type);
    }

    @Test
    public void theHubShowsTheBankAndATransferInMovesTheMoney() throws Exception {
        WeiTuoBankToStockLayout page = openHub(TradeServer.ICBC_ACCT_NO, "工商银行");
        WeituoBankToStockTop top = find(WeituoBankToStockTop.class);
        // The bank panel shows the same 200000 as the hub's available line, here as a bare number.
        AppStart.waitFor(() -> "200000".equals(text(top, R.id.available_value_tv)));
        // the bound card, looked up over HTTP: the electronic account bound to the debit card
        String card = hexin.getString(R.string.lj_bank_card_type2, "***" + TradeServer.ICBC_E_ACCOUNT.substring(12));
        AppStart.waitFor(() -> card.equals(text(top, R.id.bank_type_tv)));
        // dark on the panel's light bank colour
        assertEquals(hexin.getColor(R.color.lj_color_333333), ((TextView) top.findViewById(R.id.bank_type_tv)).getCurrentTextColor());
        // Taken before the transfer, so the later asserts read this same ledger as its cash and
        // bank balance change.
        Ledger ledger = server.get().account(TradeServer.ICBC_ACCT_NO).ledger;

        ((EditText) page.findViewById(R.id.transfer_money)).setText("500");
        page.findViewById(R.id.button_transfer).performClick();
        AppStart.waitFor(() -> TransferTest.dialogWith(R.id.content_text) != null);
        // The amount typed as "500" comes back formatted with two decimals as "500.00", after the
        // ¥ sign passed as the template's first argument.
        assertEquals(hexin.getString(R.string.lj_bank2stock_confirm_content_template, "\u00a5", "500.00"),
                ((TextView) TransferTest.dialogWith(R.id.content_text).findViewById(R.id.content_text)).getText().toString());
        assertEquals(hexin.getColor(R.color.lj_color_333333),
                ((TextView) TransferTest.dialogWith(R.id.content_text).findViewById(R.id.content_text)).getCurrentTextColor());
        // Still the starting cash while the confirm dialog is open: nothing moves until its OK is
        // pressed.
        assertEquals(TradeServer.BANK_CASH, ledger.cash(), 0.001);

        TransferTest.dialogWith(R.id.content_text).findViewById(R.id.ok_btn).performClick();
        // The tip dialog showing marks the server's answer, so the balances can be read right
        // after.
        AppStart.waitFor(() -> TransferTest.dialogWith(R.id.tip) != null);
        // The 500 raises the account's cash and lowers the bank side by the same amount.
        assertEquals(TradeServer.BANK_CASH + 500, ledger.cash(), 0.001);
        assertEquals(Ledger.BANK_SIDE_CASH - 500, ledger.bankBalance(), 0.001);
        // A successful transfer empties the amount field.
        assertEquals("", text(page, R.id.transfer_money));

        // its OK opens the hub's 转账明细 (page 22314 of the day), which lists the transfer
        TransferTest.dialogWith(R.id.tip).findViewById(R.id.ok_btn).performClick();
        AppStart.waitFor(() -> find(WeituoTransferResultThreeDay.class) != null
                && !OrderPageTest.listRow(find(WeituoTransferResultThreeDay.class), 0).isEmpty());
        // subList(1, 4) takes columns 1 to 3 of the newest row (the end index is exclusive): type,
        // amount and status; column 0 is not checked.
        assertEquals(List.of("入金", "500.00", "已入账"),
                OrderPageTest.listRow(find(WeituoTransferResultThreeDay.class), 0).subList(1, 4));
    }

    /** The amount keyboard's 确定 asks to confirm the transfer as the button does. */
    @Test
    public void theKeyboardsConfirmKeyAsksForTheTransferToo() throws Exception {
        WeiTuoBankToStockLayout page = openHub(TradeServer.ICBC_ACCT_NO, "工商银行");
        EditText amount = page.findViewById(R.id.transfer_money);
        amount.setText("500");
        // Clicking the amount field opens the amount keyboard as a dialog, so after settling it is
        // the last entry in the shown-dialog list.
        amount.performClick();
        AppStart.settle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // -101 is the key this test presses as the keyboard's 确定.
        OrderPageTest.pressKey(shown.get(shown.size() - 1), -101);
        AppStart.waitFor(() -> TransferTest.dialogWith(R.id.content_text) != null);
        assertEquals(hexin.getString(R.string.lj_bank2stock_confirm_content_template, "\u00a5", "500.00"),
                ((TextView) TransferTest.dialogWith(R.id.content_text).findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    public void aTopUpShowsTheElectronicAccountAndEndsWithTheSuccessDialog() throws Exception {
        // This test needs only the hub open; the page openHub returns is not used.
        openHub(TradeServer.ICBC_ACCT_NO, "工商银行");
        find(WeituoBankToStockTop.class).findViewById(R.id.invest_btn).performClick();
        AppStart.waitFor(() -> find(WeiTuoMoneyToBankCardLayout.class) != null);
        WeiTuoMoneyToBankCardLayout topUp = find(WeiTuoMoneyToBankCardLayout.class);
        // Puts a space after each group of four digits, as the page shows it: "12345678" becomes
        // "1234 5678 ", trailing space included.
        String eAccount = TradeServer.ICBC_E_ACCOUNT.replaceAll("(\\d{4})", "$1 ");
        AppStart.waitFor(() -> eAccount.equals(text(topUp, R.id.pbs_net_account)));

        ((EditText) topUp.findViewById(R.id.chongzhi_money)).setText("3000");
        topUp.findViewById(R.id.button_transfer).performClick();
        AppStart.waitFor(() -> TransferTest.dialogWith(R.id.tip) != null);
        assertEquals(hexin.getString(R.string.lj_bank_chongzhi_success_title),
                ((TextView) TransferTest.dialogWith(R.id.tip).findViewById(R.id.title)).getText().toString());
        assertEquals("", text(topUp, R.id.chongzhi_money));
        Ledger ledger = server.get().account(TradeServer.ICBC_ACCT_NO).ledger;
        // A top-up of 3000 raises the bank side by 3000, and the field is emptied as after a
        // transfer.
        assertEquals(Ledger.BANK_SIDE_CASH + 3000, ledger.bankBalance(), 0.001);

        // the hub's 提现 shows the card's withdrawable money under its caption
        hexin.onBackPressed();
        AppStart.settle();
        find(WeituoBankToStockTop.class).findViewById(R.id.withdraw_btn).performClick();
        // Waits both for the withdraw page and for its amount line to end with 元, which shows the
        // withdrawable money has been filled in.
        AppStart.waitFor(() -> find(WeiTuoBankCardToMoney.class) != null
                && text(find(WeiTuoBankCardToMoney.class), R.id.tv_cantransfermoney_text).endsWith("元"));
        assertEquals("可提现金额", text(find(WeiTuoBankCardToMoney.class), R.id.tv_canTransferMoney));
    }

    @Test
    public void moreThanTheBankHoldsIsRefusedAndLeadsToATopUp() throws Exception {
        // The SPDB account, which also shows 200000 available when the hub opens.
        WeiTuoBankToStockLayout page = openHub(TradeServer.SPDB_ACCT_NO, "浦发银行");
        ((EditText) page.findViewById(R.id.transfer_money)).setText("200000.01");
        // 200000.01 is one cent above the 200000 available, enough to disable the button and
        // replace the available line with the over-max tip.
        assertFalse(page.findViewById(R.id.button_transfer).isEnabled());
        String tip = hexin.getString(R.string.lj_bank_transfer_to_stock_over_max);
        assertEquals(tip, text(page, R.id.tv_cantransfermoney_text));

        // the tip's last two characters (充值) open the top-up page 11627, which moves money from the debit card
        TextView tipView = page.findViewById(R.id.tv_cantransfermoney_text);
        // The range from length - 2 to length selects the spans over the tip's last two
        // characters; the first one is clicked directly, as a tap on 充值 would.
        ClickableSpan[] link = ((Spanned) tipView.getText())
                .getSpans(tip.length() - 2, tip.length(), ClickableSpan.class);
        link[0].onClick(tipView);
        AppStart.waitFor(() -> find(WeiTuoMoneyToBankCardLayout.class) != null);
        WeiTuoMoneyToBankCardLayout topUp = find(WeiTuoMoneyToBankCardLayout.class);
        ((EditText) topUp.findViewById(R.id.chongzhi_money)).setText("1000");
        topUp.findViewById(R.id.button_transfer).performClick();
        // No dialog is awaited here; the emptied amount field is what marks the top-up as done.
        AppStart.waitFor(() -> "".equals(text(topUp, R.id.chongzhi_money)));
        Ledger ledger = server.get().account(TradeServer.SPDB_ACCT_NO).ledger;
        assertEquals(Ledger.BANK_SIDE_CASH + 1000, ledger.bankBalance(), 0.001);
        // The 1000 leaves the debit card and lands on the bank side, so the two balances move by
        // the same amount in opposite directions.
        assertEquals(Ledger.CARD_CASH - 1000, ledger.cardBalance(), 0.001);
    }
}
