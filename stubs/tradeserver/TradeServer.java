// Stand-in for the trading backend the app's network library talks to; used on this machine only.
package tradeserver;

import cn.com.allalia.netlib.app.ProductInfo;
import cn.com.allalia.netlib.app.RequestType;
import cn.com.allalia.netlib.util.CryptoUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory trading backend: HTTP transport, envelope, signature check, sessions, dispatch and the
 * client (C1xxx) operations. Trade (T2xxx) operations live in {@link Ledger}.
 *
 * <p>Paths (matched by suffix): {@code sdk/init}, {@code sdk/event}, {@code app/client},
 * {@code app/trade}; framework requests on {@code frame}, real-time quote changes on {@code frame/push}
 * and the version-control config on
 * {@code GET config/version_control} ({@link FrameDesk}); the pages the app opens in its browser on {@code GET /web/...}. Trade codes are only accepted on {@code app/trade} and client codes only off it.
 *
 * <p>Reply codes: HJ0000 success;
 * SE0001 session not live, replaced by a newer login, or not this uid / trade account;
 * HJ1001 unknown user or wrong login password; HJ1002 missing or malformed request field;
 * HJ1003 wrong old login password; HJ1005 trade account not opened yet; HJ1006 no bank sub-account;
 * HJ2002 wrong fund password (message contains "密码错误"); HJ2003 new password equals the old one;
 * HJ3001 order cannot be cancelled (not resting); HJ3002 order not found;
 * HJ4109 insufficient funds; HJ4110 transfer-in above the per-transfer limit;
 * HJ5001 unknown contract; HJ5002 unsupported exch_type or bs/offset_flag not matching it;
 * HJ5101 settlement date in the future; HJ8888 close more than the closable position;
 * HJ9001 bad verify_code; HJ9002 unknown appid; HJ9003 wrong app secret;
 * HJ9004 head/json not valid JSON; HJ9005 operation posted to the wrong path;
 * HJ9998 internal error; HJ9999 unknown exch_code.
 */
public final class TradeServer {
    public static final int DEFAULT_PORT = 18380;
    public static final String APP_ID = "YOUR_ALLALIA_APP_ID", APP_SECRET = "YOUR_ALLALIA_APP_SECRET";
    public static final String TERM_TYPE = "7";
    public static final String LOGIN_PASSWORD = "111111", FUND_PASSWORD = "abc123";
    public static final String BRANCH_ID = "8888";

    public static final String A_ACCT_NO = "8888000001", A_MOBILE = "13800000001", A_UID = "U0001";
    public static final String A_CUST_NAME = "张三", A_BANK_NO = "015", A_BANK_NAME = "测试银行";
    public static final String A_TD_ACCT_NO = "8888000001", A_TD_ACCOUNT_NO = "6222000000000001";
    public static final String A_SUB_ACCT_NO = "9555000000000001", A_SUB_ACCT_NAME = "张三";
    public static final String A_SETTE_BANK_NAME = "测试银行上海分行";
    public static final double A_CASH = 1000000.00;

    public static final String B_ACCT_NO = "8888000002", B_MOBILE = "13800000002", B_UID = "U0002";
    public static final String B_CUST_NAME = "李四", B_BANK_NO = "015", B_BANK_NAME = "测试银行";
    public static final String B_TD_ACCT_NO = "8888000002", B_TD_ACCOUNT_NO = "6222000000000002";
    public static final double B_CASH = 0.00;

    /** One account of each bank-tied branch (8890 ICBC, 8889 SPDB, 8891 BOC), served over the TCP stand-in. */
    public static final String ICBC_ACCT_NO = "8890000001", ICBC_MOBILE = "13800000011", ICBC_BRANCH = "8890";
    public static final String SPDB_ACCT_NO = "8889000001", SPDB_MOBILE = "13800000012", SPDB_BRANCH = "8889";
    public static final String BOC_ACCT_NO = "8891000001", BOC_MOBILE = "13800000013", BOC_BRANCH = "8891";
    /** The ICBC account's electronic (bank sub-) account, bound to its debit card (its tdAccountNo). */
    public static final String ICBC_E_ACCOUNT = "6212260000000011";
    public static final double BANK_CASH = 500000.00;

    /** Opening hours (weekdays) used by CHECK_OPEN_TIME and described in TRANSFER_TIME_AND_QUOTA. */
    public static final LocalTime OPEN_FROM = LocalTime.of(9, 0), OPEN_TO = LocalTime.of(15, 30);
    /** Largest single transfer-in. */
    public static final double MAX_TRANSFER_IN = 10000000.00;

    /** Fee ratio, long margin ratio, short margin ratio and large-side group of one product. */
    public record Rate(double fee, double longMargin, double shortMargin, String group) {
    }

    private record App(String secret, String termType) {
    }

    private record Bank(String desc, boolean signable) {
    }

    private final Map<String, App> apps = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Bank> banks = new LinkedHashMap<>();
    private final Map<String, Double> prices = new LinkedHashMap<>();
    private final Map<String, Double> settlePrices = new HashMap<>();
    private final Map<String, Rate> rates = new LinkedHashMap<>();
    /** Quote code (as the quote pages name a contract, e.g. AUTD) → contract code (Au(T+D)). */
    private final Map<String, String> quoteCodes = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final List<JsonObject> collections = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile Clock clock = Clock.systemDefaultZone();
    private long seq = 100000;
    private final FrameDesk frames = new FrameDesk(this);
    /** The stop-loss service and risk status (GET {@link #RISK_STATUS_PATH}?account=..., string lj_zhiyingzhisun_risk_get_status). */
    public static final String RISK_STATUS_PATH = "/api/zyzs_risk_status";
    private final QuantDesk quant = new QuantDesk(this);
    private HttpServer http;
    private ExecutorService executor;

    public TradeServer() {
        apps.put(APP_ID, new App(APP_SECRET, TERM_TYPE));
        String[][] bankTable = {{"001", "工商银行", "1"}, {"002", "农业银行", "1"}, {"003", "中国银行", "1"},
                {"004", "建设银行", "1"}, {"005", "交通银行", "1"}, {"009", "招商银行", "1"},
                {"010", "兴业银行", "1"}, {"011", "中信银行", "0"}, {"012", "光大银行", "0"},
                {"013", "民生银行", "1"}, {"015", "浦发银行", "1"}, {"016", "华夏银行", "0"},
                {"017", "平安银行", "1"}, {"024", "邮储银行", "0"}};
        for (String[] b : bankTable) {
            banks.put(b[0], new Bank(b[1], "1".equals(b[2])));
        }
        seedProduct("Au(T+D)", "AUTD", "黄金延期", 400.00, new Rate(0.0005, 0.10, 0.10, "AU"));
        seedProduct("mAu(T+D)", "mAUTD", "迷你黄金延期", 400.00, new Rate(0.0005, 0.10, 0.10, "AU"));
        seedProduct("Ag(T+D)", "AGTD", "白银延期", 5000.00, new Rate(0.0005, 0.10, 0.10, "AG"));
        seedProduct("NYAuTN06", "AuTN06", "纽约金TN06", 400.00, new Rate(0.0005, 0.10, 0.10, "NYAU"));
        seedProduct("NYAuTN12", "AuTN12", "纽约金TN12", 400.00, new Rate(0.0005, 0.10, 0.10, "NYAU"));
        addAccount(new Account(this, A_UID, A_ACCT_NO, A_MOBILE, A_CUST_NAME, BRANCH_ID, A_BANK_NO, A_BANK_NAME,
                A_TD_ACCT_NO, A_TD_ACCOUNT_NO, "1", A_SUB_ACCT_NO, A_SUB_ACCT_NAME, A_SETTE_BANK_NAME,
                LOGIN_PASSWORD, FUND_PASSWORD, A_CASH));
        addAccount(new Account(this, B_UID, B_ACCT_NO, B_MOBILE, B_CUST_NAME, BRANCH_ID, B_BANK_NO, B_BANK_NAME,
                B_TD_ACCT_NO, B_TD_ACCOUNT_NO, "2", null, null, null, LOGIN_PASSWORD, FUND_PASSWORD, B_CASH));
        addAccount(new Account(this, "U0011", ICBC_ACCT_NO, ICBC_MOBILE, "王五", ICBC_BRANCH, "001", "工商银行",
                ICBC_ACCT_NO, "6222020000000011", "1", ICBC_E_ACCOUNT, "王五", "工商银行", LOGIN_PASSWORD, FUND_PASSWORD, BANK_CASH));
        addAccount(new Account(this, "U0012", SPDB_ACCT_NO, SPDB_MOBILE, "赵六", SPDB_BRANCH, "015", "浦发银行",
                SPDB_ACCT_NO, "6225880000000012", "1", null, null, null, LOGIN_PASSWORD, FUND_PASSWORD, BANK_CASH));
        addAccount(new Account(this, "U0013", BOC_ACCT_NO, BOC_MOBILE, "孙七", BOC_BRANCH, "003", "中国银行",
                BOC_ACCT_NO, "6217850000000013", "1", null, null, null, LOGIN_PASSWORD, FUND_PASSWORD, BANK_CASH));
    }

    private void seedProduct(String code, String quoteCode, String name, double price, Rate rate) {
        quoteCodes.put(quoteCode, code);
        names.put(code, name);
        prices.put(code, price);
        settlePrices.put(code, price);
        rates.put(code, rate);
    }

    private void addAccount(Account a) {
        accounts.put(a.acctNo, a);
    }

    // ---------------------------------------------------------------- lifecycle and HTTP

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static TradeServer start(int port) throws IOException {
        TradeServer s = new TradeServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tradeserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL the app should use, e.g. http://127.0.0.1:18380/ . */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    public static void main(String[] args) throws IOException {
        TradeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Trading backend stand-in on " + s.baseUrl() + " (app " + APP_ID + ")");
        for (Account a : s.accounts.values()) {
            System.out.printf("  %s  mobile %s  uid %s  %s  is_td_open %s  cash %s  login pwd %s  fund pwd %s%n",
                    a.acctNo, a.mobile, a.uid, a.custName, a.isTdOpen, money(a.ledger.cash()),
                    LOGIN_PASSWORD, FUND_PASSWORD);
        }
        System.out.println("Type 'price <code> <value>' to move a price; prices: " + s.prices);
        var in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w.length == 3 && w[0].equals("price")) {
                    s.setPrice(w[1], Double.parseDouble(w[2]));
                }
                System.out.println("prices: " + s.prices);
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path != null && path.endsWith(FrameDesk.VERSION_CONTROL_PATH)
                    && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 200, "application/json; charset=UTF-8", frames.versionControl());
                return;
            }
            if (path != null && path.contains(TRADE_LIMIT_PATH) && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 200, "application/json; charset=UTF-8", tradeLimit(path, ex.getRequestURI().getRawQuery()).toString());
                return;
            }
            if (path != null && path.endsWith(RISK_STATUS_PATH) && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                String query = ex.getRequestURI().getRawQuery();
                Map<String, String> q = parseForm(query == null ? "" : query);
                send(ex, 200, "application/json; charset=UTF-8", quant.riskStatus(q.getOrDefault("account", "")).toString());
                return;
            }
            if (path != null && path.endsWith(BIND_CARD_PATH) && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 200, "application/json; charset=UTF-8", bindCard(ex.getRequestURI().getRawQuery()).toString());
                return;
            }
            if (path != null && path.startsWith(WEB_PATH) && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                Path page = WEB_DIR.resolve(path.substring(path.lastIndexOf('/') + 1));
                if (Files.isRegularFile(page)) {
                    send(ex, 200, "text/html; charset=UTF-8", Files.readString(page));
                } else {
                    send(ex, 404, "text/plain", "no such page: " + path);
                }
                return;
            }
            if ("/".equals(path) && "GET".equalsIgnoreCase(ex.getRequestMethod()) && MONEY_AUDIT_TYPE.equals(
                    parseForm(String.valueOf(ex.getRequestURI().getRawQuery())).get("type"))) {
                send(ex, 200, "application/json; charset=UTF-8", moneyAudit().toString());
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only");
                return;
            }
            if (path != null && path.endsWith(FrameDesk.PUSH_PATH)) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                try {
                    send(ex, 200, "application/json; charset=UTF-8", frames.awaitQuotes(FrameDesk.parseSince(form.get("since"))).toString());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            if (path != null && path.endsWith(FrameDesk.GROUP_PATH)) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                try {
                    send(ex, 200, "application/json; charset=UTF-8", frames.awaitGroups(form).toString());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            if (path != null && path.endsWith(FrameDesk.FRAME_PATH)) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(ex, 200, "application/json; charset=UTF-8", frames.frame(form).toString());
                return;
            }
            if (route(path) == null) {
                send(ex, 404, "text/plain", "no such path: " + path);
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(ex, 200, "application/json; charset=UTF-8", handle(path, form).toString());
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** "init", "event", "client", "trade", or null for a path this server does not serve. */
    static String route(String path) {
        if (path == null) {
            return null;
        }
        if (path.endsWith("/sdk/init")) return "init";
        if (path.endsWith("/sdk/event")) return "event";
        if (path.endsWith("/app/client")) return "client";
        if (path.endsWith("/app/trade")) return "trade";
        return null;
    }

    // ---------------------------------------------------------------- dispatch (the one entry point)

    /** Handles one posted form (fields exch_code, head, json, verify_code); path null = no path check. */
    public JsonObject handle(String path, Map<String, String> form) {
        return call(path, form.get("exch_code"), form.get("head"), form.get("json"), form.get("verify_code"));
    }

    /** Handles one call and returns the reply envelope {head, rsp_code, rsp_msg, data}. */
    public synchronized JsonObject call(String path, String exchCode, String head, String json, String verifyCode) {
        JsonObject env = new JsonObject();
        JsonObject h = new JsonObject();
        env.add("head", h);
        try {
            h = parseObject("head", head);
            env.add("head", h);
            JsonObject j = parseObject("json", json);
            JsonObject data = dispatch(route(path), exchCode == null ? "" : exchCode, h, j,
                    head == null ? "" : head, json == null ? "" : json, verifyCode);
            env.addProperty("rsp_code", "HJ0000");
            env.addProperty("rsp_msg", "成功");
            env.add("data", data == null ? new JsonObject() : data);
        } catch (ApiException e) {
            env.addProperty("rsp_code", e.code);
            env.addProperty("rsp_msg", e.getMessage());
        } catch (RuntimeException e) {
            env.addProperty("rsp_code", "HJ9998");
            env.addProperty("rsp_msg", "服务器内部错误: " + e);
        }
        return env;
    }

    private static JsonObject parseObject(String name, String text) {
        if (text == null || text.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new ApiException("HJ9004", "字段 " + name + " 不是合法的 JSON 对象: " + abbreviate(text));
    }

    private JsonObject dispatch(String route, String code, JsonObject h, JsonObject j, String headText,
                                String jsonText, String verifyCode) {
        RequestType rt = null;
        for (RequestType t : RequestType.values()) {
            if (t.exchCode.equals(code)) {
                rt = t;
            }
        }
        failIf(rt == null, "HJ9999", "未知的操作码 exch_code=" + code);
        boolean tradeOp = rt.accountType == 2;
        failIf(route != null && tradeOp != "trade".equals(route), "HJ9005",
                "操作 " + rt + "(" + code + ") 不能提交到 " + route + " 路径");
        String appid = rt == RequestType.INIT ? s(j, "appid") : s(h, "h_appid");
        App app = apps.get(appid);
        failIf(app == null, "HJ9002", "应用 appid=" + appid + " 未注册");
        String expected = sign(code, headText, jsonText, app.secret);
        failIf(verifyCode == null || !expected.equals(verifyCode.trim()), "HJ9001",
                "verify_code 校验失败 (exch_code=" + code + ", appid=" + appid + ")");
        switch (rt) {
            case INIT:
                failIf(!app.secret.equals(s(j, "secret")), "HJ9003", "应用 " + appid + " 的 secret 不正确");
                return obj("app_url", "http://127.0.0.1:" + (http == null ? DEFAULT_PORT : port()) + "/app/trade",
                        "term_type", app.termType);
            case LOGIN:
                return login(j, app);
            case UP_COLLECTION:
                JsonObject rec = j.deepCopy();
                rec.addProperty("received_at", now().toString());
                collections.add(rec);
                if (collections.size() > 1000) {
                    collections.remove(0);
                }
                return new JsonObject();
            case AVAILABLE_BANKS:
                return bankList("1".equals(s(j, "type")));
            default:
                break;
        }
        Account a = session(rt, h, j);
        failIf(tradeOp && !"1".equals(a.isTdOpen), "HJ1005",
                "账户 " + a.acctNo + " 的交易账户尚未开通 (is_td_open=" + a.isTdOpen + ")");
        Ledger l = a.ledger;
        switch (rt) {
            case MODIFY_LOGIN_PASSWORD:
                return modifyLoginPassword(a, j);
            case BANK_SUB_ACCOUNT:
                failIf(a.subAcctNo == null, "HJ1006", "账户 " + a.acctNo + " 未开通银行资金子账户");
                return obj("sub_acct_no", a.subAcctNo, "sub_acct_name", a.subAcctName, "sette_bank_name", a.setteBankName);
            case CHECK_OPEN_TIME:
                return checkOpenTime();
            case PRE_OPEN_2_REAL_OPEN:
                a.isTdOpen = "1";
                return obj("acct_no", a.tdAcctNo, "bank_no", a.bankNo, "account_no", a.tdAccountNo,
                        "is_td_open", a.isTdOpen, "has_bank_sub_acct", a.hasBankSubAcct());
            case FUNDS_TRANSFER: return l.transfer(j);
            case TRANSFER_SERIES: return l.transferSeries(j);
            case TRANSFER_TIME_AND_QUOTA: return l.transferQuota(j);
            case TODAY_FUNDS_QUERY: return l.todayFunds();
            case DECLARATION: return l.declare(j, s(h, "h_term_type"));
            case REVOKE_DECLARATION: return l.revoke(j);
            case POSITION_QUERY_DELAY: return l.positions();
            case QUERY_DELEGATION_TODAY_HISTORY: return l.orderHistory(j);
            case TODAY_DELEGATE_QUERY: return l.ordersToday(j);
            case QUERY_TRANSACTION_TODAY_HISTORY: return l.matches(j, false);
            case TODAY_TRANSACTION_QUERY: return l.matches(j, true);
            case RISK_DEGREE: return l.risk();
            case HISTORY_FUNDS_STATEMENT_QUERY: return l.fundHistory(j);
            case CHECK_DAY: return l.checkDay(j);
            case MODIFY_FUNDS_PASSWORD: return l.modifyFundPassword(j);
            case RATE_QUERY: return rateTable();
            case TRADE_DATE: return obj("exch_date", today());
            default:
                throw new ApiException("HJ9999", "操作 " + rt + "(" + code + ") 未实现");
        }
    }

    /** Base64 of MD5 over "exch_code=..&head=..&json=..&check_code=secret", as the client signs. */
    public static String sign(String exchCode, String head, String json, String secret) {
        String text = "exch_code=" + exchCode + "&head=" + head + "&json=" + json + "&check_code=" + secret;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(md5);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- sessions and client operations

    private JsonObject login(JsonObject j, App app) {
        String secret = s(j, "secret");
        failIf(!secret.isEmpty() && !app.secret.equals(secret), "HJ9003", "登录请求中的应用 secret 不正确");
        boolean byAcct = "1".equals(s(j, "busi_type")) || (s(j, "mobile").isEmpty() && !s(j, "acct_no").isEmpty());
        String id = byAcct ? s(j, "acct_no") : s(j, "mobile");
        Account a = null;
        for (Account c : accounts.values()) {
            if (byAcct ? c.acctNo.equals(id) : c.mobile.equals(id)) {
                a = c;
            }
        }
        failIf(id.isEmpty() || a == null, "HJ1001", (byAcct ? "资金账号 " : "手机号 ") + "'" + id + "' 不存在");
        failIf(!a.loginPwd.equalsIgnoreCase(s(j, "password")), "HJ1001", "账号 " + id + " 登录密码错误");
        if (a.sessionId != null) {
            sessions.remove(a.sessionId);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) {
            sid.append(String.format("%02x", x));
        }
        a.sessionId = sid.toString();
        sessions.put(a.sessionId, a);
        JsonObject module = new JsonObject();
        if ("1".equals(a.isTdOpen)) {
            module.add("td", obj("bank_no", a.bankNo, "bank_name", a.bankName, "acct_no", a.tdAcctNo,
                    "account_no", a.tdAccountNo));
        }
        JsonObject d = obj("uid", a.uid, "session_id", a.sessionId, "branch_id", a.branchId, "mobile", a.mobile,
                "cust_name", a.custName, "is_proxy_bank", "0", "cert_status", "1", "bank_no", a.bankNo,
                "acct_no", a.acctNo, "session_valid", "1", "term_type", app.termType,
                "has_bank_sub_acct", a.hasBankSubAcct(), "is_td_open", a.isTdOpen);
        d.add("module", module);
        return d;
    }

    /** The account owning head.h_session_id, checked against head.h_uid and json.uid / json.acct_no. */
    private Account session(RequestType rt, JsonObject h, JsonObject j) {
        String sid = s(h, "h_session_id");
        Account a = sessions.get(sid);
        failIf(sid.isEmpty() || a == null, "SE0001",
                sid.isEmpty() ? "未登录，请先登录" : "会话 " + abbreviate(sid) + " 已失效，请重新登录");
        String who = s(h, "h_uid"), jsonUid = s(j, "uid"), jsonAcct = s(j, "acct_no");
        if (rt.accountType == 1) {
            failIf(!a.uid.equals(who) || (!jsonUid.isEmpty() && !a.uid.equals(jsonUid)), "SE0001",
                    "会话属于用户 " + a.uid + "，请求用户为 " + who + "，请重新登录");
        } else {
            failIf("1".equals(a.isTdOpen) && (!a.tdAcctNo.equals(who) || !a.tdAcctNo.equals(jsonAcct)), "SE0001",
                    "会话属于交易账户 " + a.tdAcctNo + "，请求账户为 " + who + "/" + jsonAcct + "，请重新登录");
        }
        return a;
    }

    private JsonObject modifyLoginPassword(Account a, JsonObject j) {
        String old = s(j, "old_password"), neu = s(j, "password");
        failIf(!neu.matches("[0-9a-fA-F]{32}"), "HJ1002",
                "新登录密码 password 应为 32 位 MD5 十六进制串，收到 " + neu.length() + " 位");
        failIf(!a.loginPwd.equalsIgnoreCase(old), "HJ1003", "账户 " + a.acctNo + " 原登录密码错误");
        failIf(a.loginPwd.equalsIgnoreCase(neu), "HJ2003", "新登录密码不能与原密码相同");
        a.loginPwd = neu.toLowerCase(Locale.ROOT);
        return new JsonObject();
    }

    private JsonObject bankList(boolean signableOnly) {
        JsonArray list = new JsonArray();
        banks.forEach((no, b) -> {
            if (!signableOnly || b.signable) {
                list.add(obj("bank_no", no, "bank_desc", b.desc));
            }
        });
        JsonObject d = new JsonObject();
        d.add("bank_info_list", list);
        return d;
    }

    private JsonObject checkOpenTime() {
        LocalDateTime t = now();
        boolean weekday = t.getDayOfWeek() != DayOfWeek.SATURDAY && t.getDayOfWeek() != DayOfWeek.SUNDAY;
        boolean open = weekday && !t.toLocalTime().isBefore(OPEN_FROM) && t.toLocalTime().isBefore(OPEN_TO);
        String desc = "开户时间为周一至周五 " + OPEN_FROM + "-" + OPEN_TO + "，当前 "
                + t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + (open ? " 可以开户" : " 不在开户时间内");
        return obj("yes_no", open ? "1" : "0", "time_desc", desc);
    }

    private JsonObject rateTable() {
        JsonArray fares = new JsonArray(), groups = new JsonArray();
        rates.forEach((code, r) -> {
            double[] values = {r.fee, r.longMargin, r.shortMargin};
            String[] types = {"103", "105", "125"}; // fee ratio, long margin ratio, short margin ratio
            for (int i = 0; i < 3; i++) {
                fares.add(obj("prod_code", code, "fare_mode", "1", "fare_model_type", "1",
                        "fare_value", ratio(values[i]), "fare_type", types[i]));
            }
            groups.add(obj("prod_code", code, "group_id", r.group));
        });
        JsonObject d = new JsonObject();
        d.add("htm_fare_info", fares);
        d.add("htm_largeside_inst_group", groups);
        return d;
    }

    // ---------------------------------------------------------------- market, clock, test hooks

    public synchronized double price(String code) {
        Double p = prices.get(code);
        if (p == null) {
            throw new IllegalArgumentException("unknown contract " + code);
        }
        return p;
    }

    /** Sets the current price; resting orders that the new price crosses fill at their own limit price. */
    public synchronized void setPrice(String code, double price) {
        if (!prices.containsKey(code) || price <= 0) {
            throw new IllegalArgumentException("unknown contract or bad price: " + code + " " + price);
        }
        prices.put(code, price);
        for (Account a : accounts.values()) {
            a.ledger.onPrice(code);
        }
        frames.quotesChanged();
    }

    /** The contract code of a quote code (e.g. AUTD → Au(T+D)); null for a code this server does not quote. */
    synchronized String contractOfQuote(String quoteCode) {
        return quoteCodes.get(quoteCode);
    }

    /** The contract's name as the quotes show it (e.g. 黄金延期). */
    synchronized String name(String code) {
        return names.get(code);
    }

    /** Adds the hands of all accounts' resting orders of the contract, by price, to the bids (buys) and asks (sells). */
    synchronized void book(String code, Map<Double, Integer> bids, Map<Double, Integer> asks) {
        for (Account a : accounts.values()) {
            a.ledger.addResting(code, bids, asks);
        }
    }

    /** Hands of the contract held by all accounts, long and short. */
    synchronized int heldHands(String code) {
        int n = 0;
        for (Account a : accounts.values()) {
            n += a.ledger.heldHands(code);
        }
        return n;
    }

    /** Previous settlement price (the seed price; this stand-in runs no settlement). */
    synchronized double settlePrice(String code) {
        return settlePrices.get(code);
    }

    public synchronized Rate rate(String code) {
        return rates.get(code);
    }

    public synchronized Account account(String acctNo) {
        return accounts.get(acctNo);
    }

    /** The account with this fund account number or mobile, for the TCP trade login; null if none. */
    synchronized Account loginAccount(String id) {
        for (Account c : accounts.values()) {
            if (c.acctNo.equals(id) || c.mobile.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Opens hands of the contract for the account at the server's price (an order that fills at once). */
    public synchronized void openPosition(String acctNo, String code, boolean isLong, int hands) {
        JsonObject j = new JsonObject();
        j.addProperty("prod_code", code);
        j.addProperty("exch_type", isLong ? "4041" : "4042");
        j.addProperty("bs", isLong ? "b" : "s");
        j.addProperty("offset_flag", "0");
        j.addProperty("entr_amount", hands);
        j.addProperty("entr_price", price(code));
        account(acctNo).ledger.declare(j, TERM_TYPE);
    }

    /** The quant (stop-loss) service; see {@link QuantDesk}. */
    public QuantDesk quant() {
        return quant;
    }

    /** Framework requests (POST /frame, GET /config/version_control); see {@link FrameDesk}. */
    public FrameDesk frames() {
        return frames;
    }

    public synchronized List<JsonObject> collections() {
        return new ArrayList<>(collections);
    }

    /** Replaces the server clock (dates, times, opening hours); tests may use a fixed or offset clock. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    String today() {
        return now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    long nextSeq() {
        return ++seq;
    }

    static int unit(String code) {
        ProductInfo p = ProductInfo.fromCode(code);
        failIf(p == null, "HJ5001", "未知合约 " + code);
        return p.contractUnit;
    }

    // ---------------------------------------------------------------- trade limit

    /** GET path of the trade-limit flag; {@code /update} under it marks the account allowed. */
    public static final String TRADE_LIMIT_PATH = "/api/trade_limit";
    /** DES key of the trade-limit requests' data parameter (the app's placeholder key). */
    static final String TRADE_LIMIT_KEY = "YOUR_DES_KEY";
    /** Fund account → trade-limit flag: "1" allowed, "0" not (yet); an account not listed is allowed. */
    private final Map<String, String> tradeFlags = new HashMap<>();
    private final Map<String, Integer> tradeLimitQueries = new HashMap<>();

    /** Limits the account's trading ("0") and, if it was allowed, tells the gateway group liejin_allow_trade_user. */
    public synchronized void limitTrade(String acctNo) {
        Account a = accounts.get(acctNo);
        if (!"0".equals(tradeFlags.put(acctNo, "0"))) {
            frames.pushGroup("liejin_allow_trade_user", obj("account", acctNo, "qsid", a.branchId).toString());
        }
    }

    public synchronized String tradeFlag(String acctNo) {
        return tradeFlags.getOrDefault(acctNo, "1");
    }

    /** How often the app asked for the account's trade-limit flag. */
    public synchronized int tradeLimitQueries(String acctNo) {
        return tradeLimitQueries.getOrDefault(acctNo, 0);
    }

    /**
     * GET {@code api/trade_limit?data=} or {@code api/trade_limit/update?data=}, data = URL-encoded Base64 of the DES
     * of "uid|account|qsid". The flag: {errorcode "0", result "0"/"1"}; the update sets it to "1":
     * {errorcode "0", result {send_count, success_count}}. Errorcode "1" for bad data or an account of another branch.
     */
    synchronized JsonObject tradeLimit(String path, String query) {
        String[] f = {};
        try {
            String data = URLDecoder.decode(query.substring(query.indexOf("data=") + 5), StandardCharsets.UTF_8);
            f = des(false, TRADE_LIMIT_KEY, data).split("\\|", -1);
        } catch (Exception e) {
            // answered below
        }
        Account a = f.length == 3 ? accounts.get(f[1]) : null;
        if (a == null || !a.branchId.equals(f[2])) {
            return obj("errorcode", "1", "errormsg", "bad data or unknown account");
        }
        if (path.endsWith("/update")) {
            tradeFlags.put(a.acctNo, "1");
            return obj("errorcode", "0", "result", obj("send_count", "1", "success_count", "1"));
        }
        tradeLimitQueries.merge(a.acctNo, 1, Integer::sum);
        return obj("errorcode", "0", "result", tradeFlag(a.acctNo));
    }

    /** DES (as the app's DESCrypt) with the key: encrypt gives Base64, decrypt takes Base64. */
    static String des(boolean encrypt, String key, String text) throws java.security.GeneralSecurityException {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES");
        c.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory
                .getInstance("DES").generateSecret(new javax.crypto.spec.DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return encrypt ? Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                : new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- web pages

    /** GET path of the pages the app opens in its browser, served from the files in {@link #WEB_DIR} (the last path segment names the file). */
    public static final String WEB_PATH = "/web/";
    static final Path WEB_DIR = Path.of("stubs", "tradeserver", "web");

    // ---------------------------------------------------------------- bound card of a bank-tied account

    /** GET path of the bound-card query; DES key of its account parameter and of the card numbers it answers. */
    public static final String BIND_CARD_PATH = "/api/bind_card";
    static final String BIND_CARD_KEY = "CHANGEME";

    /**
     * GET {@code api/bind_card?account=}, account = URL-encoded Base64 of the DES of the fund account: errorcode 0,
     * result {cardType, cardInfo {electronicAccount, debitCard}} (numbers DES-encrypted as the account parameter);
     * cardType 2 = an electronic account bound to the debit card, 1 = the debit card alone. Errorcode 1 for bad data
     * or an unknown account.
     */
    synchronized JsonObject bindCard(String query) {
        try {
            Account a = accounts.get(des(false, BIND_CARD_KEY,
                    URLDecoder.decode(query.substring(query.indexOf("account=") + 8), StandardCharsets.UTF_8)));
            if (a != null) {
                JsonObject card = obj("electronicAccount", a.subAcctNo == null ? "" : des(true, BIND_CARD_KEY, a.subAcctNo),
                        "debitCard", des(true, BIND_CARD_KEY, a.tdAccountNo));
                return obj("errorcode", new JsonPrimitive(0), "result",
                        obj("cardType", new JsonPrimitive(a.subAcctNo == null ? 1 : 2), "cardInfo", card));
            }
        } catch (Exception e) {
            // answered below
        }
        return obj("errorcode", new JsonPrimitive(1), "errormsg", "bad data or unknown account");
    }

    // ---------------------------------------------------------------- preset transfer amounts

    /** Type of the preset-amounts query ({@code GET /?type=money_audit}, string lj_transfer_default_money_list_url). */
    public static final String MONEY_AUDIT_TYPE = "money_audit";
    /** The server's preset amounts, of the transfer-in pages (money) and of the card top-up (dealMoney). */
    public static final String[] PRESET_AMOUNTS = {"2000", "20000", "50000"};

    /**
     * The preset amounts as the app's asset trade/transfer_monney_default.txt holds them, with a later time, so the
     * app keeps them: {result {time, money [{money}], dealMoney [{money}]}}.
     */
    static JsonObject moneyAudit() {
        JsonArray money = new JsonArray();
        for (String m : PRESET_AMOUNTS) {
            money.add(obj("money", m));
        }
        return obj("result", obj("time", "20240101000000", "money", money, "dealMoney", money));
    }

    // ---------------------------------------------------------------- JSON helpers

    /** Throws an error reply when the condition holds. */
    static void failIf(boolean condition, String code, String message) {
        if (condition) {
            throw new ApiException(code, message);
        }
    }

    /** Builds an object from key/value pairs; JsonElements are added as they are, anything else as a string. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else {
                o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
            }
        }
        return o;
    }

    /** A string field, "" when absent or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", r2(v) + 0.0);
    }

    static String ratio(double v) {
        return java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    static double r2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    private static String abbreviate(String s) {
        return s.length() > 40 ? s.substring(0, 40) + "…" : s;
    }
}
