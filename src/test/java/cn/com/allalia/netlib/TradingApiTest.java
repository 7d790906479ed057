/*
 * Drives netlib's ClientRequestManager and TradeRequestManager against an in-process TradeServer,
 * which is started before each test on the port read from appconfig.properties and stopped after
 * it. Setup runs AllaLia init and blocks until its success callback. Each trade test logs in
 * first, sends requests with a Reply and either takes the returned entity or compares the server's
 * failure code. The two quote tests instead reach the server through LoopbackTcpClient and read
 * columns of the StuffTableStruct tables it delivers.
 */
package cn.com.allalia.netlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.com.allalia.netlib.app.AllaLia;
import cn.com.allalia.netlib.app.AppConfig;
import cn.com.allalia.netlib.bean.BaseRspBean;
import cn.com.allalia.netlib.bean.CalcTradeRateBean;
import cn.com.allalia.netlib.bean.GoldAccountBean;
import cn.com.allalia.netlib.entity.client.rsp.LoginEntity;
import cn.com.allalia.netlib.entity.trade.rsp.DeclarationEntity;
import cn.com.allalia.netlib.entity.trade.rsp.FundsTransferEntity;
import cn.com.allalia.netlib.entity.trade.rsp.QueryDeferPositionListEntity;
import cn.com.allalia.netlib.entity.trade.rsp.QueryDelegationFlowTodayListEntity;
import cn.com.allalia.netlib.entity.trade.rsp.TodayFundsEntity;
import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.function.ClientRequestManager;
import cn.com.allalia.netlib.function.LoginObserver;
import cn.com.allalia.netlib.function.SessionManager;
import cn.com.allalia.netlib.function.TradeRequestManager;
import cn.com.allalia.netlib.function.observer.CalcRateObserver;
import cn.com.allalia.netlib.function.observer.InitCallback;

import com.evtanix.bull.host.LoopbackTcpClient;
import com.evtanix.bull.plugininterface.BullTcpClientInterface;
import com.evtanix.bull.plugininterface.TcpRequestParamBuilder;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.io.FileInputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tradeserver.TradeServer;

/** netlib's own calls against the server replacement, on the port that appconfig.properties names. */
@RunWith(RobolectricTestRunner.class)
public class TradingApiTest {
    private static final String AU = "Au(T+D)";
    private TradeServer server;
    private TradeRequestManager trade;

    /**
     * Reads the base URL's port so the server binds where the app's configuration already points;
     * a URL with no explicit port would give -1.
     */
    static int configuredPort() throws Exception {
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/appconfig.properties")) {
            config.load(in);
        }
        return new URL(config.getProperty("allalia_base_url")).getPort();
    }

    @Before
    public void startServerAndInit() throws Exception {
        server = TradeServer.start(configuredPort());
        // One-element array so the anonymous callback can set a flag that the waiting lambda
        // reads.
        final boolean[] initDone = new boolean[1];
        AllaLia.getInstance().init(RuntimeEnvironment.getApplication(), TradeServer.APP_ID, TradeServer.APP_SECRET, false, 1,
                new InitCallback() {
                    @Override
                    public void initSucceeded() {
                        initDone[0] = true;
                    }

                    @Override
                    public void initFailed(ServerException e) {
                        // Throwing from either failure callback reports the cause rather than
                        // leaving only a 15-second timeout.
                        throw new AssertionError(e);
                    }

                    @Override
                    public void initError(Throwable e) {
                        throw new AssertionError(e);
                    }
                });
        Reply.waitFor(() -> initDone[0]);
        trade = TradeRequestManager.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Forwards login success and failure into a Reply, so a login can be awaited like the trade
     * calls.
     */
    private static class LoginReply extends LoginObserver<LoginEntity> {
        final Reply<LoginEntity> reply = new Reply<>();

        @Override
        public void loadSucceeded(LoginEntity entity) {
            reply.loadSucceeded(entity);
        }

        @Override
        public void loadFailed(ServerException e) {
            reply.loadFailed(e);
        }
    }

    private Reply<LoginEntity> login(String user, String password) {
        LoginReply observer = new LoginReply();
        ClientRequestManager.getInstance().reqLogin(user, password, observer);
        // Returns after await rather than get, so each caller picks get for a required success or
        // failureCode for an expected refusal.
        return observer.reply.await();
    }

    private TodayFundsEntity funds() {
        Reply<TodayFundsEntity> reply = new Reply<>();
        trade.reqTodayFunds(reply);
        return reply.get();
    }

    private <T> Reply<T> reply() {
        // The reply's type parameter is inferred from the variable it is assigned to.
        return new Reply<>();
    }

    @Test
    public void initThenLoginWithRightAndWrongPassword() {
        assertTrue(AllaLia.getInstance().getIsInitSucceed());
        assertTrue(AppConfig.getAppUrl().startsWith("http://127.0.0.1:"));

        // A wrong password must be refused with HJ1001 and must leave no trade account number in
        // the session.
        assertEquals("HJ1001", login(TradeServer.A_ACCT_NO, "000000").failureCode());
        assertEquals("", SessionManager.getInstance().getTdAcctNo());

        // Logging in by mobile number must resolve to the same trade account and branch that
        // TradeServer defines.
        login(TradeServer.A_MOBILE, TradeServer.LOGIN_PASSWORD).get();
        assertEquals(TradeServer.A_TD_ACCT_NO, SessionManager.getInstance().getTdAcctNo());
        assertEquals(TradeServer.BRANCH_ID, SessionManager.getInstance().getAccount().branch_id);
    }

    @Test
    public void orderThatMeetsThePriceFillsIntoAPosition() {
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        double before = Double.parseDouble(funds().curr_can_use);
        // Using the server's own current price meets the market, so the order is expected to fill
        // at once into a position.
        String price = String.valueOf(server.price(AU));

        Reply<DeclarationEntity> order = reply();
        trade.reqDeclarationOrder(0, AU, price, "2", order);
        assertNotNull(order.get().local_order_no);

        Reply<QueryDeferPositionListEntity> positions = reply();
        trade.reqQueryDeferPosition(positions);
        QueryDeferPositionListEntity.QueryDeferPositionEntity position = positions.get().query_value.get(0);
        assertEquals(AU, position.prod_code);
        // long_amt arrives as a decimal string, so it is parsed as a double before being cut to an
        // int: 2 hands ordered, 2 held.
        assertEquals(2, (int) Double.parseDouble(position.long_amt));
        // Available funds must be lower after the fill than before the order.
        assertTrue(Double.parseDouble(funds().curr_can_use) < before);
    }

    @Test
    public void orderBelowThePriceRestsAndIsCancelledOnce() {
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        Reply<DeclarationEntity> order = reply();
        // Priced 50 below the current price, so the order does not fill and stays open.
        trade.reqDeclarationOrder(0, AU, String.valueOf(server.price(AU) - 50), "1", order);
        String orderNo = order.get().local_order_no;

        Reply<QueryDelegationFlowTodayListEntity> today = reply();
        trade.reqQueryDelegationTodayFlow("1", "20", today);
        // The only entry among today's orders is the resting one, with entry state o.
        QueryDelegationFlowTodayListEntity.QueryDelegationFlowTodayEntity resting = today.get().query_value.get(0);
        assertEquals(orderNo, resting.local_order_no);
        assertEquals("o", resting.entr_stat);

        Reply<BaseRspBean> cancel = reply();
        trade.reqCancelOrder(orderNo, cancel);
        cancel.get();
        Reply<BaseRspBean> again = reply();
        trade.reqCancelOrder(orderNo, again);
        // A second cancel of the same order is refused with HJ3001, which shows that the first
        // cancel took effect.
        assertEquals("HJ3001", again.failureCode());
    }

    @Test
    public void ordersBeyondTheFundsAreRefused() {
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        Reply<DeclarationEntity> order = reply();
        // 1000 hands at the current price exceed the account's funds and are refused with HJ4109.
        trade.reqDeclarationOrder(0, AU, String.valueOf(server.price(AU)), "1000", order);
        assertEquals("HJ4109", order.failureCode());
        Reply<DeclarationEntity> close = reply();
        trade.reqDeclarationOrder(2, AU, String.valueOf(server.price(AU)), "1", close);
        // The same contract with direction 2, with no position yet opened, is refused with HJ8888.
        assertEquals("HJ8888", close.failureCode());
    }

    @Test
    public void transfersCheckTheFundPassword() {
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        // curr_bal is read before any transfer, as the base for the final check.
        double before = Double.parseDouble(funds().curr_bal);

        Reply<FundsTransferEntity> wrong = reply();
        trade.reqFundsTransferIn("1000", "000000", wrong);
        // A wrong fund password gives HJ2002, and the final balance check shows nothing moved.
        assertEquals("HJ2002", wrong.failureCode());

        Reply<FundsTransferEntity> in = reply();
        trade.reqFundsTransferIn("1000", TradeServer.FUND_PASSWORD, in);
        assertNotNull(in.get().serial_no);
        Reply<FundsTransferEntity> out = reply();
        trade.reqFundsTransferOut("300", TradeServer.FUND_PASSWORD, out);
        out.get();
        // 1000 in minus 300 out leaves the balance 700 above where it started; the refused
        // transfer added nothing.
        assertEquals(before + 700, Double.parseDouble(funds().curr_bal), 0.001);
    }

    @Test
    public void fundPasswordChange() {
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        Reply<BaseRspBean> wrongOld = reply();
        trade.reqModifyFundsPassword("000000", "654321", wrongOld);
        // A wrong old password is refused with the same HJ2002 as a wrong transfer password.
        assertEquals("HJ2002", wrongOld.failureCode());

        Reply<BaseRspBean> change = reply();
        trade.reqModifyFundsPassword(TradeServer.FUND_PASSWORD, "654321", change);
        change.get();
        Reply<FundsTransferEntity> oldPassword = reply();
        trade.reqFundsTransferIn("10", TradeServer.FUND_PASSWORD, oldPassword);
        // After the change the old password no longer passes for a transfer, and the new one does.
        assertEquals("HJ2002", oldPassword.failureCode());
        Reply<FundsTransferEntity> newPassword = reply();
        trade.reqFundsTransferIn("10", "654321", newPassword);
        newPassword.get();
    }

    @Test
    public void aSessionEndedByANewLoginIsReportedAsSuch() {
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        GoldAccountBean first = SessionManager.getInstance().getAccount();
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        // Puts the first login's account back into AllaLia after a second login, so the next
        // request goes out with the earlier session.
        AllaLia.getInstance().syncLogin(first);

        Reply<TodayFundsEntity> reply = reply();
        trade.reqTodayFunds(reply);
        // This outcome arrives through loadSessionException, so await is used instead of get,
        // which fails whenever the value is null.
        assertNotNull(reply.await().sessionEnded);
    }

    @Test
    public void openHandsAreComputedFromTheFareTable() {
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        final CalcTradeRateBean[] result = new CalcTradeRateBean[1];
        // Asks how many hands 100000 of funds opens at price 400.
        trade.reqCalcTradeRate(AU, "100000", "400", new CalcRateObserver<CalcTradeRateBean>() {
            @Override
            public void loadSucceeded(CalcTradeRateBean bean) {
                result[0] = bean;
            }
        });
        Reply.waitFor(() -> result[0] != null);
        TradeServer.Rate rate = server.rate(AU);
        // Expected hands are the funds divided by 1000 times the price times the sum of the long
        // margin and fee rates, truncated. For example, a margin of 0.1 and a fee of 0 give a
        // divisor of 40000, and 100000 yields 2.
        int hands = (int) (100000 / (1000 * 400 * (rate.longMargin() + rate.fee())));
        assertEquals(String.valueOf(hands), result[0].openMoreHand);
    }

    @Test
    public void theMostHandsTheFundsAllowOpenAndOneMoreIsRefused() {
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        String price = String.valueOf(server.price(AU));
        final CalcTradeRateBean[] max = new CalcTradeRateBean[1];
        // Offers all of today's available funds at the current price, so openMoreHand is the
        // largest order those funds allow.
        trade.reqCalcTradeRate(AU, funds().curr_can_use, price, new CalcRateObserver<CalcTradeRateBean>() {
            @Override
            public void loadSucceeded(CalcTradeRateBean bean) {
                max[0] = bean;
            }
        });
        Reply.waitFor(() -> max[0] != null);

        Reply<DeclarationEntity> open = reply();
        trade.reqDeclarationOrder(0, AU, price, max[0].openMoreHand, open);
        open.get();
        Reply<DeclarationEntity> oneMore = reply();
        trade.reqDeclarationOrder(0, AU, price, "1", oneMore);
        // Once that many hands are open, even one more is beyond the funds and is refused with
        // HJ4109.
        assertEquals("HJ4109", oneMore.failureCode());
    }

    /** Sends a quote request through the TCP stand-in (also buffered, for real time, when realTime), waits for its table; returns its instance id. */
    private int quote(int page, String text, final List<StuffTableStruct> tables, boolean realTime) {
        // The client is a shared instance, so its base URL is pointed at this test's server on
        // every call.
        LoopbackTcpClient tcp = LoopbackTcpClient.getInstance();
        tcp.setBaseUrl(server.baseUrl());
        // A fresh instance id keys both the buffer entry and the request. It is returned so the
        // caller can remove the client afterwards.
        int id = tcp.getInstanceid();
        if (realTime) {
            tcp.addToBuff(2250, page, id, text);
        }
        tcp.request(id, new TcpRequestParamBuilder().frameId(2250).pageId(page).requestText(text),
                new BullTcpClientInterface.TcpClientCallBack() {
                    @Override
                    public void callback(Object struct, int instanceId) {
                        // Each delivered table is appended, possibly from another thread, which is
                        // why callers pass a CopyOnWriteArrayList.
                        tables.add((StuffTableStruct) struct);
                    }

                    @Override
                    public void callback(Exception e) {
                        throw new AssertionError(e);
                    }
                });
        // Waits only for the first table; later pushes keep appending to the list.
        Reply.waitFor(() -> !tables.isEmpty());
        return id;
    }

    @Test
    public void quotesGiveTheServersPricesAndComeAgainWhenOneMoves() {
        List<StuffTableStruct> tables = new CopyOnWriteArrayList<>();
        int id = quote(1307, "stocklist=AUTD|AUTN1|AGTD", tables, true);
        try {
            // Column 4 holds the codes and column 10 the prices. AUTN1 is requested but absent
            // from the reply, so only two rows come back.
            assertArrayEquals(new String[]{"AUTD", "AGTD"}, tables.get(0).getData(4));
            assertArrayEquals(new String[]{"400.00", "5000.00"}, tables.get(0).getData(10));

            // Moving the price should bring a new table, so the wait checks the latest one until
            // it shows 401.50.
            server.setPrice(AU, 401.5);
            Reply.waitFor(() -> "401.50".equals(tables.get(tables.size() - 1).getData(10)[0]));
            // The moved price's colour is checked as well, as an ARGB int.
            assertEquals(0xffff0000, tables.get(tables.size() - 1).getDataColor(10)[0]);
        } finally {
            // In finally, so the buffered client is removed even when an assertion fails.
            LoopbackTcpClient.getInstance().removeTcpClient(id);
        }
    }

    @Test
    public void theFiveLevelQuoteShowsTheRestingOrders() {
        login(TradeServer.A_ACCT_NO, TradeServer.LOGIN_PASSWORD).get();
        // A bid of 2 hands at 390 and an ask of 1 hand at 410, both away from the 400 price, so
        // both rest.
        Reply<DeclarationEntity> bid = reply(), ask = reply();
        trade.reqDeclarationOrder(0, AU, "390", "2", bid);
        bid.get();
        trade.reqDeclarationOrder(1, AU, "410", "1", ask);
        ask.get();

        List<StuffTableStruct> tables = new CopyOnWriteArrayList<>();
        // Page 1211 is asked once without buffering, so one table is enough.
        quote(1211, "\r\nstockcode=AUTD", tables, false);
        StuffTableStruct book = tables.get(0);
        // The bid's price and hands appear in columns 24 and 25 and the ask's price in column 30.
        // Column 26 reads --, and column 10 keeps the 400.00 price.
        assertEquals("390.00", book.getData(24)[0]);
        assertEquals("2", book.getData(25)[0]);
        assertEquals("410.00", book.getData(30)[0]);
        assertEquals("--", book.getData(26)[0]);
        assertEquals("400.00", book.getData(10)[0]);
    }
}
