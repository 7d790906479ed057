package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;

import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import tradeserver.TradeServer;

/** A bank-tied (ICBC, branch 8890) account: its login and trade pages go through the TCP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BankAccountTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** Presses login on the login page with the default broker 工商银行. */
    static Hexin pressIcbcLogin(String password) throws Exception {
        Hexin hexin = AppStart.launch();
        MiddlewareProxy.setBindMobileState(true);
        // the login of a bank-tied account reads the device id: the phone permission was given before
        Shadows.shadowOf(hexin.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppStart.pressLogin(hexin, TradeServer.ICBC_ACCT_NO, "工商银行", password);
        return hexin;
    }

    /** Logs the ICBC account in from the login page; the trade frame opens. */
    static Hexin logIn() throws Exception {
        Hexin hexin = pressIcbcLogin(TradeServer.LOGIN_PASSWORD);
        AppStart.waitFor(() -> AppStart.loggedIn() && MiddlewareProxy.getCurrentPageId() == 11605);
        return hexin;
    }

    @Test
    public void anIcbcAccountLogsInFromTheLoginPage() throws Exception {
        logIn();
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        assertEquals(TradeServer.ICBC_ACCT_NO, account.getAccount());
        assertEquals(TradeServer.ICBC_BRANCH, account.getBranchId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        pressIcbcLogin("654321");
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(AppStart.loggedIn());
        assertEquals(11601, MiddlewareProxy.getCurrentPageId());
    }
}
