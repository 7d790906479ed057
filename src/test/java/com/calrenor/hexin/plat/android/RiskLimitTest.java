/*
 * Robolectric tests of the trade limit. Each test turns the limit switch on through the server
 * replacement's version control, logs in account A, and checks three things: the flag in
 * TradeLimitManager, the number of limit queries the server counted, and the limit dialog. The
 * first test has the server limit the account after its first query, dismisses the dialog, logs
 * out and in again, and expects no second query and no dialog. The second test limits the account
 * before launch, then opens the capital tab so the server's flag turns to "1". Both tests idle the
 * main looper 200 ms after login so the query goes out.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.calrenor.hexin.android.weituo.TradeLimitManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tradeserver.TradeServer;

/** The trade limit with the version switch limitjiaoyi on: the server's flag, its gateway message and the equity rule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RiskLimitTest {
    /**
     * Set on the server before AppStart.launch, so the switch is already on when the app starts.
     */
    private static final String LIMIT_ON = "{\"switch\":{\"limitjiaoyi\":{\"open\":\"0-2147483647\"}},\"conditionconfig\":{}}";
    /**
     * The account whose limit queries and trade flag the server replacement is asked about in both
     * tests.
     */
    private static final String A = TradeServer.A_ACCT_NO;

    /**
     * A fresh server replacement for each test, reached through server.get().
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * Only a dialog that is still showing counts; a dismissed latest dialog gives null.
     */
    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Matches on the title text, so any other dialog that is showing does not pass as the limit
     * dialog.
     */
    private static boolean limitDialogShown() {
        Dialog d = shownDialog();
        return d != null && d.findViewById(R.id.dialog_title) != null
                && "交易限制提示".contentEquals(((TextView) d.findViewById(R.id.dialog_title)).getText());
    }

    @Test
    public void theServersTradeLimitShowsItsDialogOnceAndIsNotAskedForAgain() throws Exception {
        server.get().frames().setVersionControl(LIMIT_ON);
        Hexin hexin = AppStart.launch();
        AppStart.logIn(hexin);
        // Without moving the looper clock on, the query is never sent, and the wait for a count of
        // 1 cannot succeed.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppStart.waitFor(() -> server.get().tradeLimitQueries(A) == 1);

        // The limit is set only after the first query has been counted; the dialog is awaited
        // after it.
        server.get().limitTrade(A);
        AppStart.waitFor(RiskLimitTest::limitDialogShown);
        assertFalse(TradeLimitManager.getInstance().isTradeAllowed());
        Dialog first = shownDialog();
        // Closing it means the check after the second login sees a showing limit dialog only if a
        // new one opens.
        first.findViewById(R.id.cancel_btn).performClick();

        // the next login: the app keeps the gateway's word and neither asks the server nor shows the dialog
        WeituoAccountManager.getInstance().logoutAccount();
        AppStart.settle();
        AppStart.logIn(hexin);
        // the app asks 200 ms after a login
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppStart.settle();
        // Still 1, so the second login sent no query.
        assertEquals(1, server.get().tradeLimitQueries(A));
        assertFalse(limitDialogShown());
    }

    @Test
    public void anAccountTheServerLimitsButWithEnoughEquityIsReportedAllowed() throws Exception {
        server.get().frames().setVersionControl(LIMIT_ON);
        // Set here before launch, so the first query already meets the limit.
        server.get().limitTrade(A);
        Hexin hexin = AppStart.launch();
        AppStart.logIn(hexin);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppStart.waitFor(() -> server.get().tradeLimitQueries(A) == 1);
        // the 资金 tab's equity (1,000,000 ≥ 49,900) meets the server's "0"
        MyCapitalTest.openCapitalTab(hexin);
        // The server's flag changes from the limit to "1" once the capital tab has been opened.
        AppStart.waitFor(() -> "1".equals(server.get().tradeFlag(A)));
        assertTrue(TradeLimitManager.getInstance().isTradeAllowed());
    }
}
