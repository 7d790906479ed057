package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.component.Transaction;
import com.calrenor.hexin.android.weituo.component.WeituoLogin;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import tradeserver.Ledger;
import tradeserver.TradeServer;

/** The order page (11606) of an 8888 account: max hands, confirm, submit, and the code's own checks. */
@RunWith(RobolectricTestRunner.class)
public class OrderPageTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Logs out and forgets the account, so the next start opens the first page again. */
    @After
    public void logOutAndForget() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        WeituoAccountManager.getInstance().logoutAccount();
        WeituoAccountManager.getInstance().removeAccount(account);
        MiddlewareProxy.setBindMobileState(false);
    }

    private Ledger ledger() {
        return server.get().account(TradeServer.A_ACCT_NO).ledger;
    }

    /** Logs the 8888 account in from the login page and opens the order page. */
    private static Transaction openOrderPage() throws Exception {
        Hexin hexin = AppStart.launch();
        MiddlewareProxy.setBindMobileState(true);
        MiddlewareProxy.executorAction(new PageRequest(1, 11601));
        AppStart.settle();
        ViewGroup content = hexin.findViewById(R.id.page_content);
        WeituoLogin login = (WeituoLogin) content.getChildAt(content.getChildCount() - 1);
        login.findViewById(R.id.iv_select_yyb).performClick();
        AppStart.settle();
        ListView branches = login.findViewById(R.id.accounts_list);
        for (int i = 0; i < branches.getChildCount(); i++) {
            View row = branches.getChildAt(i);
            if ("深金融".contentEquals(((TextView) row.findViewById(R.id.qs_name)).getText())) {
                row.performClick();
            }
        }
        ((EditText) login.findViewById(R.id.weituo_edit_account)).setText(TradeServer.A_ACCT_NO);
        ((EditText) login.findViewById(R.id.weituo_edit_trade_password)).setText(TradeServer.LOGIN_PASSWORD);
        ((CheckBox) login.findViewById(R.id.check_protocol)).setChecked(true);
        login.findViewById(R.id.weituo_btn_login).performClick();
        AppStart.waitFor(() -> {
            WeituoAccount latest = WeituoAccountManager.getInstance().getLatestAccount();
            return latest != null && latest.getLoginTime() > 0;
        });
        MiddlewareProxy.executorAction(new PageRequest(1, 11606));
        AppStart.settle();
        Transaction page = (Transaction) content.getChildAt(content.getChildCount() - 1);
        AppStart.waitFor(() -> !text(page, R.id.fundsTextView).isEmpty());
        return page;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Types price and hands of 黄金延期 and waits for the max hands the server works out. */
    private static void fill(Transaction page, String price, String hands) {
        ((EditText) page.findViewById(R.id.priceEditText)).setText(price);
        ((EditText) page.findViewById(R.id.volumeEditText)).setText(hands);
        AppStart.waitFor(() -> !text(page, R.id.maxVolumeTextView).contains("--"));
    }

    /** The newest showing dialog with a prompt text, other than the given one; null while there is none. */
    private static Dialog prompt(Dialog other) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d != other && d.isShowing() && d.findViewById(R.id.prompt_content) != null) {
                return d;
            }
        }
        return null;
    }

    private static String promptText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.prompt_content)).getText().toString();
    }

    /** Presses 下单, checks the local confirm text and confirms; returns the result dialog's text. */
    private static String submit(Transaction page, String confirmText) {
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

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
