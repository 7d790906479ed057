package com.calrenor.hexin.plat.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.component.WeituoLogin;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

import cn.com.allalia.netlib.Reply;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import tradeserver.TradeServer;

/** What the start and the tests share: the configured server port, and letting replies arrive. */
final class AppStart {

    static int configuredPort() throws Exception {
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/appconfig.properties")) {
            config.load(in);
        }
        return new URL(config.getProperty("allalia_base_url")).getPort();
    }

    /** Launches the app as the launcher does and lets the start requests come back. */
    static Hexin launch() throws InterruptedException {
        Hexin hexin = Robolectric.buildActivity(Hexin.class).setup().get();
        settle();
        return hexin;
    }

    /** Runs the main looper until the condition holds; fails when it does not within 15 seconds. */
    static void waitFor(BooleanSupplier condition) {
        Reply.waitFor(condition);
    }

    /** Runs the main looper while replies from the background threads keep coming, for up to a few seconds. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Logs in with the host's user already having a bound phone. */
    static void logIn(Hexin hexin) throws Exception {
        logIn(hexin, TradeServer.A_ACCT_NO);
    }

    /** Logs the given 8888 account in, as {@link #logIn(Hexin)}. */
    static void logIn(Hexin hexin, String acctNo) throws Exception {
        MiddlewareProxy.setBindMobileState(true);
        pressLogin(hexin, acctNo);
        waitFor(AppStart::loggedIn);
    }

    static boolean loggedIn() {
        WeituoAccount latest = WeituoAccountManager.getInstance().getLatestAccount();
        return latest != null && latest.getLoginTime() > 0;
    }

    /** Opens the login page from the first page, types the account and password, ticks the agreement and presses login. */
    static void pressLogin(Hexin hexin) throws Exception {
        pressLogin(hexin, TradeServer.A_ACCT_NO);
    }

    static void pressLogin(Hexin hexin, String acctNo) throws Exception {
        pressLogin(hexin, acctNo, "深金融");
    }

    /** As {@link #pressLogin(Hexin, String)}, on the branch of the given name. */
    static void pressLogin(Hexin hexin, String acctNo, String branch) throws Exception {
        MiddlewareProxy.executorAction(new PageRequest(1, 11601));
        settle();
        ViewGroup content = hexin.findViewById(R.id.page_content);
        WeituoLogin page = (WeituoLogin) content.getChildAt(content.getChildCount() - 1);
        page.findViewById(R.id.iv_select_yyb).performClick();
        settle();
        ListView branches = page.findViewById(R.id.accounts_list);
        for (int i = 0; i < branches.getChildCount(); i++) {
            View row = branches.getChildAt(i);
            if (branch.contentEquals(((TextView) row.findViewById(R.id.qs_name)).getText())) {
                row.performClick();
            }
        }
        ((EditText) page.findViewById(R.id.weituo_edit_account)).setText(acctNo);
        ((EditText) page.findViewById(R.id.weituo_edit_trade_password)).setText(TradeServer.LOGIN_PASSWORD);
        ((CheckBox) page.findViewById(R.id.check_protocol)).setChecked(true);
        page.findViewById(R.id.weituo_btn_login).performClick();
    }

    /** The server replacement, started on the configured port around each test. */
    static final class Server extends ExternalResource {
        private TradeServer server;

        TradeServer get() {
            return server;
        }

        @Override
        protected void before() throws Exception {
            server = TradeServer.start(configuredPort());
        }

        /** Leaves the app as a first start finds it: no trade account kept, the host's user with no bound phone. */
        @Override
        protected void after() {
            WeituoAccountManager.getInstance().logoutAccount();
            for (WeituoAccount account : new java.util.ArrayList<>(WeituoAccountManager.getInstance().getVisibleAccounts())) {
                WeituoAccountManager.getInstance().removeAccount(account);
            }
            MiddlewareProxy.setBindMobileState(false);
            server.stop();
        }
    }
}
