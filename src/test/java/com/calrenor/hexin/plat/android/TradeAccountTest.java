package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.allalia.netlib.app.AllaLia;
import cn.com.allalia.netlib.bean.GoldAccountBean;
import cn.com.allalia.netlib.entity.client.rsp.LoginEntity;
import cn.com.allalia.netlib.function.ClientRequestManager;
import cn.com.allalia.netlib.function.LoginObserver;
import cn.com.allalia.netlib.function.SessionManager;

import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.component.BankCardManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import tradeserver.Ledger;
import tradeserver.TradeServer;
import unnamed.CtrlStruct;
import unnamed.ResponseData;

/** Trade login of an 8888 account from the login page, and what the account asks the server next. */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Before
    public void logOut() {
        WeituoAccountManager.getInstance().logoutAccount();
    }

    @Test
    public void withoutABoundPhoneTheLoginBindsOneByAnSmsCodeFirst() throws Exception {
        AppStart.pressLogin(AppStart.launch());
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edt_mobile_input) != null);
        Dialog bind = ShadowDialog.getLatestDialog();
        // phone, check code and 下一步 lie one under the other
        View codeRow = (View) bind.findViewById(R.id.edt_checkcode_input).getParent();
        assertTrue(bind.findViewById(R.id.edt_mobile_input).getBottom() <= codeRow.getTop()
                && codeRow.getBottom() <= bind.findViewById(R.id.tv_next).getTop());
        ((EditText) bind.findViewById(R.id.edt_mobile_input)).setText(TradeServer.A_MOBILE);
        bind.findViewById(R.id.tv_get_checkcode).performClick();
        // the countdown shows once the app has the server's "sent" reply
        AppStart.waitFor(() -> bind.findViewById(R.id.tv_timer).getVisibility() == View.VISIBLE);
        ((EditText) bind.findViewById(R.id.edt_checkcode_input)).setText(server.get().frames().checkCode(TradeServer.A_MOBILE));
        bind.findViewById(R.id.tv_next).performClick();
        AppStart.waitFor(AppStart::loggedIn);
        assertNull(server.get().frames().checkCode(TradeServer.A_MOBILE));
    }

    @Test
    public void loginFromTheLoginPageKeepsThe8888Account() throws Exception {
        AppStart.logIn(AppStart.launch());
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        assertEquals(TradeServer.A_ACCT_NO, account.getAccount());
        assertEquals("8888", account.getBranchId());
        assertTrue(account.getLoginTime() > 0);
    }

    /** A pre-opened account's first login checks the opening time and opens the account, then keeps it. */
    @Test
    public void aPreOpenedAccountIsOpenedAndKeptOnItsFirstLogin() throws Exception {
        ZonedDateTime wednesdayMorning = LocalDateTime.of(2026, 12, 16, 10, 0).atZone(ZoneId.systemDefault());
        server.get().setClock(Clock.fixed(wednesdayMorning.toInstant(), wednesdayMorning.getZone()));
        AppStart.logIn(AppStart.launch(), TradeServer.B_ACCT_NO);
        AppStart.settle();
        assertEquals("1", server.get().account(TradeServer.B_ACCT_NO).isTdOpen());
        assertEquals(11605, MiddlewareProxy.getCurrentPageId());
        assertEquals(TradeServer.B_ACCT_NO, WeituoAccountManager.getInstance().getLatestAccount().getAccount());
        Funds funds = requestFunds();
        AppStart.waitFor(() -> funds.reply != null);
        assertEquals(OrderPageTest.money(TradeServer.B_CASH), ((CtrlStruct) funds.reply).getValue(2263));
    }

    @Test
    public void todaysFundsComeBackWithTheServersBalance() throws Exception {
        AppStart.logIn(AppStart.launch());
        Funds funds = requestFunds();
        AppStart.waitFor(() -> funds.reply != null);
        Ledger ledger = server.get().account(TradeServer.A_ACCT_NO).ledger;
        assertEquals(OrderPageTest.money(ledger.equity()), ((CtrlStruct) funds.reply).getValue(2262));
        assertEquals(OrderPageTest.money(ledger.canUse()), ((CtrlStruct) funds.reply).getValue(2263));
    }

    @Test
    public void aClosedSessionGoesToReLoginInsteadOfTheListener() throws Exception {
        AppStart.logIn(AppStart.launch());
        // the server ends a session when the same account logs in again; the app keeps the ended one
        GoldAccountBean ended = SessionManager.getInstance().getAccount();
        ClientRequestManager.getInstance().reqLogin(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD, new LoginObserver<LoginEntity>() {
            @Override
            public void loadSucceeded(LoginEntity entity) {
            }
        });
        AppStart.waitFor(() -> !ended.session_id.equals(SessionManager.getInstance().getAccount().session_id));
        String second = server.get().account(TradeServer.A_ACCT_NO).sessionId();
        AllaLia.getInstance().syncLogin(ended);

        Funds funds = requestFunds();
        // the saved account carries its password, so ReLoginManager logs it in again: a third session
        AppStart.waitFor(() -> !second.equals(server.get().account(TradeServer.A_ACCT_NO).sessionId())
                && server.get().account(TradeServer.A_ACCT_NO).sessionId().equals(SessionManager.getInstance().getAccount().session_id));
        assertNull(funds.reply);
    }

    /** After a logout the first page goes on to the saved accounts; the 8888 account is listed and logs in again from there. */
    @Test
    public void aLoggedOutAccountIsListedAndChoosingItAsksForItsPassword() throws Exception {
        Hexin hexin = AppStart.launch();
        AppStart.logIn(hexin);
        WeituoAccountManager.getInstance().logoutAccount();
        // the trade tab shows the first page again, and the saved account sends it on to the account list
        ((ViewGroup) hexin.findViewById(R.id.tab_widget)).getChildAt(0).performClick();
        AppStart.settle();
        assertEquals(11630, MiddlewareProxy.getCurrentPageId());
        View row = ((ViewGroup) hexin.findViewById(R.id.accountlist)).getChildAt(0);
        assertEquals(WeituoAccount.maskAccount(TradeServer.A_ACCT_NO), ((TextView) row.findViewById(R.id.txt_account_value)).getText().toString());
        // the only account is offered at once; choosing it offers it again in a new login dialog
        Dialog offered = ShadowDialog.getLatestDialog();
        row.performClick();
        AppStart.settle();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login != offered && login.isShowing());
        assertEquals(WeituoAccount.maskAccount(TradeServer.A_ACCT_NO), ((TextView) login.findViewById(R.id.account)).getText().toString());
        ((EditText) login.findViewById(R.id.weituo_edit_trade_password)).setText(TradeServer.LOGIN_PASSWORD);
        login.findViewById(R.id.weituo_btn_login).performClick();
        AppStart.waitFor(AppStart::loggedIn);
    }

    /** Asks for today's funds the way the transfer pages do. */
    private static Funds requestFunds() {
        Funds funds = new Funds();
        BankCardManager cards = BankTradeManager.getInstance().getTradeComponent();
        cards.addHoldingListener(funds);
        cards.requestHoldingAvailable();
        return funds;
    }

    private static final class Funds implements BankCardManager.HoldingAvailableListener {
        volatile ResponseData reply;

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public void receiveAvailabaleMoney(ResponseData data) {
            reply = data;
        }
    }
}
