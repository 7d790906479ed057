// Stand-in for the framework server the host app's TCP client talks to; used on this machine only.
package tradeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import cn.com.allalia.netlib.util.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * Framework requests (frame id, page id, request text) that the host's TCP client stand-in posts to
 * {@code POST /frame} (form fields frame, page, instance, text; optional request_type, buffer
 * (Base64), account, branch, user), and the version-control config served at
 * {@code GET /config/version_control}.
 *
 * <p>Answer of a frame request (JSON), by "kind": "text" (tip_id, title, content), "ctrl" (values
 * {id: text}), "table" (col_ids, rows, columns {id: [text]}, colors {id: [int]}, ext {id: int}) or
 * "binary" (data_type, status, data in Base64).
 *
 * <p>Pages: 2026 = the auth RSA public key, from the key pair made when the server started: a binary
 * answer of data type 5 whose data is the UTF-8 JSON {"AuthPubRSAVer", "AuthPubRSAKey" (PEM)}. Any
 * other page is not served: a text answer (tip id -1) naming the page and frame asked for.
 *
 * <p>Trade login over the TCP client: page 22300 (frame 11601) and page 11603 (device-id login) post a
 * binary packet in "buffer": a field count byte, a flag byte (2), then per field a tag byte, a
 * big-endian short length and the UTF-8 bytes. In the 22300 packet tag 2 is the account (zjzh, the
 * fund account number or the mobile), tag 5 the plain login password (khjymm) and tag 1 the account
 * type (jymm), tag 3 the branch (qsid) chosen on the login page; in the 11603 packet tag 0 is the
 * account and tag 2 the password. A known account of that branch with the right password gets a
 * binary answer of data type 1, status 1, whose first 16 bytes are 0x01, and is logged in on this
 * desk for the host user (form field user) until a logout (page 1817, text reqctrl=2021); a wrong
 * password, an unknown account or one of another branch gets a text answer with tip id 3136 (login
 * failed) whose content says why. The trade pages 22301-22322 of the account logged in for the user
 * (form field account) answer from its ledger, see {@link #trade}; any other account gets a text
 * answer asking to log in again. The key exchange that follows a login (frame 4300, page 1101) gets
 * the same acknowledgement while the user has an account logged in here.
 *
 * <p>SMS check codes, page 1101: the text is "host=auth\r\nurl=verify?k=v&amp;..." with the mobile
 * RSA-encrypted under the page 2026 key (Base64, URL-encoded). Frame 4224 makes a random 6-digit code
 * for the mobile, good for {@link #CHECK_CODE_SECONDS} (read it with {@link #checkCode}); frame 4223
 * checks "signcode" against it. The answer is a binary answer of data type 4 whose data is the GBK
 * XML {@code <ret code=".." msg=".."/>}: code 0 = sent / right, -5 = not a mobile number, -3201 = wrong
 * code, -3202 = no code or expired. A right code is used up.
 *
 * <p>Stop-loss, page 1101: a text starting "Host=quant_" goes to the quant service ({@link QuantDesk}), whose GBK JSON reply
 * is the data of a binary answer.
 *
 * <p>Quotes, from the server's prices: the text names contracts by quote code (AUTD, mAUTD, AGTD,
 * AuTN06, AuTN12), one as "stockcode=AUTD" or several as "stocklist=AUTD|AGTD" (on its own line or
 * after a line break). The answer is a table with one row per contract the server quotes, in the
 * order asked (codes it does not quote get no row). Columns by page: 1236 (order page header) 69
 * name, 70 quote code, 10 latest price; 1260 (take-profit/stop-loss page) 4 quote code, 10 latest
 * price; 1307 (holdings) 4 quote code, 6 name, 10 latest price, 34338 hands held by all accounts;
 * 1211 (five-level quote) 10 latest price and the five best levels of the resting orders of all
 * accounts, bids (buys, highest first: prices 24, 26, 28, 150, 154, hands 25, 27, 29, 151, 155) and
 * asks (sells, lowest first: prices 30, 32, 34, 152, 156, hands 31, 33, 35, 153, 157), "--" where a
 * side has fewer levels. Prices are coloured against the previous settlement price: red above,
 * green below, white level.
 *
 * <p>The cloud store, page 1101 frames 4214 (upload) and 4215 (download): each user's saved account list
 * with its version, see {@link CloudStore}.
 *
 * <p>Real-time quotes: {@code POST /frame/push} (form field since) waits until the quotes change (a
 * price moves, an order is placed or cancelled)
 * after that version, or {@link #PUSH_WAIT_MILLIS} pass, and answers {"version": n}; since -1
 * answers at once. The TCP client stand-in sends its buffered real-time requests again when the
 * version moves.
 */
public final class FrameDesk {
    public static final String FRAME_PATH = "/frame";
    public static final String VERSION_CONTROL_PATH = "/config/version_control";
    public static final String PUSH_PATH = "/frame/push";
    public static final String GROUP_PATH = "/frame/group";
    public static final long PUSH_WAIT_MILLIS = 10000;
    public static final int PAGE_RSA_KEY = 2026;
    public static final int PAGE_LOGIN = 22300, PAGE_LOGOUT = 1817;
    public static final int PAGE_DEVICE_LOGIN = 11603;
    public static final int PAGE_CHECK_CODE = 1101;
    public static final int FRAME_SEND_CODE = 4224, FRAME_VERIFY_CODE = 4223, FRAME_KEY_EXCHANGE = 4300;
    public static final int CHECK_CODE_SECONDS = 300;
    public static final int PAGE_QUOTE_HEADER = 1236, PAGE_QUOTE_PRICE = 1260, PAGE_QUOTE_HOLDINGS = 1307,
            PAGE_QUOTE_BOOK = 1211;
    /** Quote columns: quote code, name, latest price, hands held, and the header's name and code. */
    public static final int COL_CODE = 4, COL_NAME = 6, COL_PRICE = 10, COL_HELD = 34338, COL_HEADER_NAME = 69,
            COL_HEADER_CODE = 70;
    /** Five-level quote columns, best level first: bid (buy) prices and hands, ask (sell) prices and hands. */
    public static final int[] BID_PRICES = {24, 26, 28, 150, 154}, BID_HANDS = {25, 27, 29, 151, 155},
            ASK_PRICES = {30, 32, 34, 152, 156}, ASK_HANDS = {31, 33, 35, 153, 157};
    public static final int RED = 0xffff0000, GREEN = 0xff00ff00, WHITE = 0xffffffff;
    /** Trade pages of an account logged in on this desk (see {@link #trade}). */
    public static final int PAGE_ORDER = 22301, PAGE_ORDER_SUBMIT = 22302, PAGE_CANCEL = 22303,
            PAGE_CANCEL_SUBMIT = 22304, PAGE_ORDERS = 22306, PAGE_DEALS = 22307, PAGE_HOLDINGS = 22309,
            PAGE_TRANSFERS = 22314, PAGE_FUNDS = 22315, PAGE_MAX_HANDS = 22317, PAGE_HISTORY_ORDERS = 22320, PAGE_HISTORY_DEALS = 22321,
            PAGE_RISK = 22322;
    /** Tip ids of the trade pages: order confirm, submitted, refused; cancel confirm, submitted, refused. */
    public static final int TIP_ORDER_CONFIRM = 3137, TIP_ORDER_DONE = 3139, TIP_ORDER_REFUSED = 3140,
            TIP_CANCEL_CONFIRM = 3141, TIP_CANCEL_DONE = 3143, TIP_CANCEL_REFUSED = 3144;
    /** Tip id of a failed trade login. */
    public static final int TIP_LOGIN_FAILED = 3136;
    /** Tip id of a finished trade login (page 22300). */
    public static final int TIP_LOGIN_OK = 3135;
    /** Tip id of the answer to a page this server does not serve. */
    public static final int TIP_NOT_SERVED = -1;

    private final TradeServer server;
    /** One key pair for the life of the process, so a client that kept the key across server restarts still holds the right one. */
    private static final KeyPair rsa;
    private static final String rsaVersion;
    /** Sections "switch" and "conditionconfig"; empty sections leave every switch at the app's default. */
    private String versionControl = "{\"switch\":{},\"conditionconfig\":{}}";
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** Mobile → the last code sent to it and when it expires. */
    private final Map<String, CheckCode> checkCodes = new HashMap<>();
    /** Host user → the account logged in on this desk (22300/11603) until it logs out (1817); its trade pages are served. */
    private final Map<String, Account> loggedIn = new HashMap<>();
    /** Account number → its order (22301) or cancel (22303) waiting for the submit (22302 / 22304). */
    private final Map<String, Map<Integer, String>> pendingOrders = new HashMap<>(), pendingCancels = new HashMap<>();
    /** Counts the quote changes; guarded by quoteLock, which the push requests wait on. */
    private long quoteVersion;
    private final Object quoteLock = new Object();
    /** The cloud store of frames 4214/4215 (the saved account list). */
    private final CloudStore cloud = new CloudStore();

    private record CheckCode(String code, LocalDateTime expires) {
    }

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            rsa = g.generateKeyPair();
            byte[] fp = MessageDigest.getInstance("SHA-256").digest(rsa.getPublic().getEncoded());
            StringBuilder v = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                v.append(String.format("%02x", fp[i]));
            }
            rsaVersion = v.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    FrameDesk(TradeServer server) {
        this.server = server;
    }

    /** Answers one framework request (the posted form). */
    public synchronized JsonObject frame(Map<String, String> form) {
        requests.add(new LinkedHashMap<>(form));
        if (requests.size() > 1000) {
            requests.remove(0);
        }
        int frame = toInt(form.get("frame"));
        int page = toInt(form.get("page"));
        if (page == PAGE_RSA_KEY) {
            return rsaKey();
        }
        if (page == PAGE_LOGIN || page == PAGE_DEVICE_LOGIN) {
            return login(page, form.get("buffer"), form.getOrDefault("user", ""));
        }
        if (frame == FRAME_KEY_EXCHANGE && page == PAGE_CHECK_CODE && loggedIn.containsKey(form.getOrDefault("user", ""))) {
            return ack();
        }
        if (page == PAGE_LOGOUT && String.valueOf(form.get("text")).contains("reqctrl=2021")) {
            loggedIn.remove(form.getOrDefault("user", ""));
            return text(TIP_NOT_SERVED, "提示", "已退出登录");
        }
        // stop-loss: the quant service (QuantDesk)
        if (page == PAGE_CHECK_CODE && String.valueOf(form.get("text")).startsWith("Host=quant_")) {
            return binary(server.quant().answer(form.get("text")).getBytes(Charset.forName("GBK")));
        }
        if (page == PAGE_CHECK_CODE && (frame == FRAME_SEND_CODE || frame == FRAME_VERIFY_CODE)) {
            return answerCheckCode(frame, form.get("text"));
        }
        if (page == PAGE_CHECK_CODE && (frame == CloudStore.FRAME_UPLOAD || frame == CloudStore.FRAME_DOWNLOAD)) {
            return cloud.answer(frame, form.get("text"));
        }
        if (page == PAGE_QUOTE_HEADER || page == PAGE_QUOTE_PRICE || page == PAGE_QUOTE_HOLDINGS
                || page == PAGE_QUOTE_BOOK) {
            return quotes(page, form.get("text"));
        }
        if (page >= PAGE_ORDER && page <= PAGE_RISK) {
            Account a = loggedIn.get(form.getOrDefault("user", ""));
            if (a == null || !a.acctNo.equals(form.get("account"))) {
                return text(TIP_NOT_SERVED, "提示", "账号 '" + form.getOrDefault("account", "")
                        + "' 未在本服务器登录，请重新登录");
            }
            JsonObject answer;
            synchronized (server) { // the ledgers are the HTTP side's state too
                answer = trade(page, a, ctrls(form.get("text")));
            }
            if (answer != null) {
                return answer;
            }
        }
        Account bankTied = loggedIn.get(form.getOrDefault("user", ""));
        if (bankTied != null && bankTied.acctNo.equals(form.get("account")) && BANK_PAGES.contains(page)) {
            return bank(bankTied, page, ctrls(form.get("text")));
        }
        return text(TIP_NOT_SERVED, "提示", "服务器不提供该请求：页面 " + form.get("page") + "（frame " + frame + "）");
    }

    // ---------------------------------------------------------------- transfers of bank-tied accounts

    /**
     * Transfer pages of the bank-tied account logged in for the request's user (and named in "account"):
     * 22326 (22330 with the electronic account in 34579) = the bank account: ctrl 2280 money available there,
     * 2279 bound card, 2281 card name, 2282 bank name (the trade account's money is 22315). Bank to trade
     * account 22323 / 22310 and trade account to bank 22324 / 22312 (amount in 34569) are checked and answer tip 3146 (please confirm; the content begins
     * with the amount); the following confirm 22311 / 22313 moves the money and answers tip 3148. Debit card
     * to bank account 22325 / 22328 (ctrl 2277: the done message, as the top-up page reads it) and back
     * 22327 / 22329 (tip 3148) take the amount in 34576; 22328/22329 name the card in 34578 and the
     * electronic account in 34579, which must be the account's. A refusal
     * is tip {@link #TIP_BANK_REFUSED} with the reason.
     */
    public static final java.util.Set<Integer> BANK_PAGES = java.util.Set.of(22310, 22311, 22312, 22313, 22323, 22324, 22325, 22326, 22327, 22328, 22329, 22330);
    public static final int TIP_BANK_CONFIRM = 3146, TIP_BANK_DONE = 3148, TIP_BANK_REFUSED = 3147;
    /** Account number → the transfer waiting for its confirm (positive: in, negative: out). */
    private final Map<String, Double> pendingTransfers = new HashMap<>();

    private JsonObject bank(Account a, int page, Map<Integer, String> in) {
        synchronized (server) {
            Ledger l = a.ledger;
            try {
                switch (page) {
                    case 22326:
                    case 22330:
                        TradeServer.failIf(page == 22330 && !String.valueOf(a.subAcctNo).equals(in.get(34579)), "HJ1002",
                                "电子账户 " + in.get(34579) + " 不属于账户 " + a.acctNo);
                        return ctrl(2280, new JsonPrimitive(TradeServer.money(l.bankBalance())), 2279,
                                new JsonPrimitive(a.tdAccountNo), 2281, new JsonPrimitive("借记卡"), 2282, new JsonPrimitive(a.bankName));
                    case 22323:
                    case 22310:
                    case 22324:
                    case 22312: {
                        boolean toTrade = page == 22323 || page == 22310;
                        double amt = amount(in.get(34569));
                        l.checkBankTransfer(toTrade, amt);
                        pendingTransfers.put(a.acctNo, toTrade ? amt : -amt);
                        return text(TIP_BANK_CONFIRM, toTrade ? "转入确认" : "转出确认",
                                TradeServer.money(amt) + " 元" + (toTrade ? "从银行转入交易账户" : "从交易账户转出到银行") + "，请确认");
                    }
                    case 22311:
                    case 22313: {
                        Double amt = pendingTransfers.get(a.acctNo);
                        TradeServer.failIf(amt == null || (amt > 0) != (page == 22311), "HJ1002", "没有待确认的转账");
                        pendingTransfers.remove(a.acctNo);
                        String serial = l.bankTransfer(amt > 0, Math.abs(amt));
                        return text(TIP_BANK_DONE, amt > 0 ? "转入成功" : "转出成功",
                                TradeServer.money(Math.abs(amt)) + " 元已" + (amt > 0 ? "转入" : "转出") + "，流水号 " + serial);
                    }
                    default: {
                        boolean topUp = page == 22325 || page == 22328;
                        if (page == 22328 || page == 22329) {
                            TradeServer.failIf(!a.tdAccountNo.equals(in.get(34578))
                                    || !String.valueOf(a.subAcctNo).equals(in.get(34579)), "HJ1002", "银行卡或电子账户与账户 " + a.acctNo + " 不符");
                        }
                        double amt = amount(in.get(34576));
                        l.cardTransfer(topUp, amt);
                        return topUp ? ctrl(2277, new JsonPrimitive("充值成功 " + TradeServer.money(amt) + " 元"))
                                : text(TIP_BANK_DONE, "提现成功", TradeServer.money(amt) + " 元");
                    }
                }
            } catch (ApiException e) {
                return text(TIP_BANK_REFUSED, "提示", e.getMessage());
            }
        }
    }

    private static double amount(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw new ApiException("HJ1002", "金额 '" + s + "' 不是数字");
        }
    }

    private JsonObject rsaKey() {
        JsonObject key = new JsonObject();
        key.addProperty("AuthPubRSAVer", rsaVersion);
        key.addProperty("AuthPubRSAKey", pem(rsa.getPublic()));
        JsonObject a = new JsonObject();
        a.addProperty("kind", "binary");
        a.addProperty("data_type", 5);
        a.addProperty("status", 0);
        a.addProperty("data", Base64.getEncoder().encodeToString(key.toString().getBytes(StandardCharsets.UTF_8)));
        return a;
    }

    /** Checks the account and password of a login packet (see the class comment). */
    private JsonObject login(int page, String buffer, String user) {
        Map<Integer, String> fields;
        try {
            fields = parsePacket(buffer == null ? new byte[0] : Base64.getDecoder().decode(buffer));
        } catch (IOException | IllegalArgumentException e) {
            return text(TIP_LOGIN_FAILED, "登录失败", "登录包格式错误：" + e.getMessage());
        }
        String id = fields.getOrDefault(page == PAGE_LOGIN ? 2 : 0, "").trim();
        String password = fields.getOrDefault(page == PAGE_LOGIN ? 5 : 2, "");
        Account a = server.loginAccount(id);
        if (id.isEmpty() || a == null) {
            return text(TIP_LOGIN_FAILED, "登录失败", "账号 '" + id + "' 不存在");
        }
        String branch = fields.getOrDefault(3, "").trim();
        if (page == PAGE_LOGIN && !branch.isEmpty() && !branch.equals(a.branchId)) {
            return text(TIP_LOGIN_FAILED, "登录失败", "账号 '" + id + "' 不属于营业部 " + branch);
        }
        if (!a.loginPwd.equalsIgnoreCase(CryptoUtils.md5Hex(password)) && !a.loginPwd.equalsIgnoreCase(password)) {
            return text(TIP_LOGIN_FAILED, "登录失败", "登录密码错误，请重新输入");
        }
        loggedIn.put(user, a);
        return ack();
    }

    /** The acknowledgement of a login or of the key exchange: data type 1, status 1, sixteen bytes 0x01. */
    private static JsonObject ack() {
        byte[] ack = new byte[16];
        Arrays.fill(ack, (byte) 1);
        return binary(1, 1, ack);
    }

    /** Sends a code to the mobile of the request (frame 4224) or checks one (frame 4223); see the class comment. */
    private JsonObject answerCheckCode(int frame, String text) {
        Map<String, String> q = new HashMap<>();
        String url = text == null ? "" : text.substring(text.indexOf('?') + 1);
        for (String pair : url.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String mobile;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            mobile = new String(cipher.doFinal(Base64.getDecoder().decode(q.getOrDefault("mobile", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            mobile = "";
        }
        if (!mobile.matches("1\\d{10}")) {
            return checkCodeReply(-5, "手机号码无效");
        }
        if (frame == FRAME_SEND_CODE) {
            String code = String.format("%06d", random.nextInt(1_000_000));
            checkCodes.put(mobile, new CheckCode(code, server.now().plusSeconds(CHECK_CODE_SECONDS)));
            return checkCodeReply(0, "验证码已发送");
        }
        CheckCode sent = checkCodes.get(mobile);
        if (sent == null || server.now().isAfter(sent.expires())) {
            return checkCodeReply(-3202, "验证码已过期，请重新获取");
        }
        if (!sent.code().equals(q.get("signcode"))) {
            return checkCodeReply(-3201, "验证码错误");
        }
        checkCodes.remove(mobile);
        return checkCodeReply(0, "验证成功");
    }

    private static JsonObject checkCodeReply(int code, String msg) {
        String xml = "<ret code=\"" + code + "\" msg=\"" + msg + "\"/>";
        JsonObject r = new JsonObject();
        r.addProperty("kind", "binary");
        r.addProperty("data_type", 4);
        r.addProperty("status", 0);
        r.addProperty("data", Base64.getEncoder().encodeToString(xml.getBytes(Charset.forName("GBK"))));
        return r;
    }

    /** The quote table of the contracts the text names (see the class comment). */
    private JsonObject quotes(int page, String text) {
        List<String> asked = new ArrayList<>();
        for (String line : (text == null ? "" : text).split("\\r?\\n")) {
            if (line.startsWith("stockcode=") || line.startsWith("stocklist=")) {
                asked.addAll(Arrays.asList(line.substring(line.indexOf('=') + 1).split("\\|")));
            }
        }
        int[] cols = page == PAGE_QUOTE_HEADER ? new int[]{COL_HEADER_NAME, COL_HEADER_CODE, COL_PRICE}
                : page == PAGE_QUOTE_PRICE ? new int[]{COL_CODE, COL_PRICE}
                : page == PAGE_QUOTE_HOLDINGS ? new int[]{COL_CODE, COL_NAME, COL_PRICE, COL_HELD}
                : bookColumns();
        JsonObject columns = new JsonObject(), colors = new JsonObject();
        for (int col : cols) {
            columns.add(String.valueOf(col), new JsonArray());
            colors.add(String.valueOf(col), new JsonArray());
        }
        int rows = 0;
        for (String quoteCode : asked) {
            String code = server.contractOfQuote(quoteCode.trim());
            if (code == null) {
                continue;
            }
            double settle = server.settlePrice(code);
            Map<Integer, String> row = new HashMap<>();
            Map<Integer, Integer> rowColors = new HashMap<>();
            row.put(COL_CODE, quoteCode.trim());
            row.put(COL_HEADER_CODE, quoteCode.trim());
            row.put(COL_NAME, server.name(code));
            row.put(COL_HEADER_NAME, server.name(code));
            putPrice(row, rowColors, COL_PRICE, server.price(code), settle);
            row.put(COL_HELD, String.valueOf(server.heldHands(code)));
            if (page == PAGE_QUOTE_BOOK) {
                TreeMap<Double, Integer> bids = new TreeMap<>(Comparator.reverseOrder()), asks = new TreeMap<>();
                server.book(code, bids, asks);
                putLevels(row, rowColors, BID_PRICES, BID_HANDS, bids, settle);
                putLevels(row, rowColors, ASK_PRICES, ASK_HANDS, asks, settle);
            }
            for (int col : cols) {
                columns.getAsJsonArray(String.valueOf(col)).add(row.get(col));
                colors.getAsJsonArray(String.valueOf(col)).add(rowColors.getOrDefault(col, WHITE));
            }
            rows++;
        }
        JsonArray colIds = new JsonArray();
        for (int col : cols) {
            colIds.add(col);
        }
        JsonObject t = new JsonObject();
        t.addProperty("kind", "table");
        t.add("col_ids", colIds);
        t.addProperty("rows", rows);
        t.add("columns", columns);
        t.add("colors", colors);
        return t;
    }

    private static int[] bookColumns() {
        int[] cols = new int[21];
        for (int i = 0; i < 5; i++) {
            cols[i * 4] = BID_PRICES[i];
            cols[i * 4 + 1] = BID_HANDS[i];
            cols[i * 4 + 2] = ASK_PRICES[i];
            cols[i * 4 + 3] = ASK_HANDS[i];
        }
        cols[20] = COL_PRICE;
        return cols;
    }

    /** A price and its colour: red above the previous settlement price, green below, white level. */
    private static void putPrice(Map<Integer, String> row, Map<Integer, Integer> rowColors, int col, double price,
                                 double settle) {
        row.put(col, TradeServer.money(price));
        rowColors.put(col, price > settle ? RED : price < settle ? GREEN : WHITE);
    }

    /** The five best levels (price, hands) of one side, best first; "--" where the side has fewer. */
    private static void putLevels(Map<Integer, String> row, Map<Integer, Integer> rowColors, int[] priceCols,
                                  int[] handCols, TreeMap<Double, Integer> side, double settle) {
        List<Map.Entry<Double, Integer>> levels = new ArrayList<>(side.entrySet());
        for (int i = 0; i < 5; i++) {
            if (i < levels.size()) {
                putPrice(row, rowColors, priceCols[i], levels.get(i).getKey(), settle);
                row.put(handCols[i], String.valueOf(levels.get(i).getValue()));
            } else {
                row.put(priceCols[i], "--");
                row.put(handCols[i], "--");
            }
        }
    }

    // ---------------------------------------------------------------- trade pages of accounts logged in here

    private static final Map<String, String> DIRECTIONS = Map.of("4041", "开多", "4042", "开空", "4043", "平多",
            "4044", "平空");
    private static final Map<String, String> STATUSES = Map.of("o", "已报入", "p", "部分成交", "c", "全部成交",
            "d", "已撤销", "s", "系统撤销", "3", "部成部撤");

    /**
     * The trade pages of an account logged in on this desk, from its ledger, in the columns and
     * fields the app's TCP requesters read; null for a page not served. 22301 (34563 contract, 34564
     * exch type 4041-4044, 34565 price, 34566 hands, 34570 name) keeps the order and answers its
     * confirm text (3137); 22302 places the kept order: 3139 with the order number, or 3140 with the
     * reason. 22303 (34567 order number) keeps a resting order for cancelling and answers the
     * confirm text (3141); 22304 cancels it: 3143, or 3144 with the reason. 22306 today's orders
     * that can be or were cancelled (2102 contract, 2140 time, 2110 price, 4056 direction, 3000
     * "cancellable/hands", 4059 status, 2945 order number, 3001 "1" when cancellable); 22307
     * today's deals (4056, 2102, 2129 price, 2128 hands, 2142 time, 2141 date), 22321 the deals and
     * 22320 the orders (2102, 4056, 2111 hands, 4059 status, 2110 price, 4062 number, 2140 order
     * time) of a date range (34574 from, 34575 to; the deals' time in 2143); 22314 the transfers of a date range,
     * or of the day when it names none (2141 "MM-dd HH:mm", 3658 入金/出金, 3659 amount, 4020 已入账); 22309 holdings,
     * one row per side (2102, 4065 多/空, 4067 available, 4066 hands, 4068 open price, 4085
     * holding price, 4069 holding and 4086 floating profit at the latest price 4064); 22315 funds
     * (2262 equity, 2263 available, 2272 withdrawable, 2284 margin); 22317 (34563 quote code, 34565
     * price) the hands the available funds open on either side (2268); 22322 risk (2273 margin call).
     */
    private JsonObject trade(int page, Account a, Map<Integer, String> in) {
        Ledger l = a.ledger;
        try {
            switch (page) {
                case PAGE_ORDER:
                    pendingOrders.put(a.acctNo, in);
                    return text(TIP_ORDER_CONFIRM, "交易确认", in.get(34570) + "、" + in.get(34565) + "、延期"
                            + DIRECTIONS.getOrDefault(in.get(34564), "") + "仓、" + in.get(34566) + "手");
                case PAGE_ORDER_SUBMIT: {
                    Map<Integer, String> o = pendingOrders.remove(a.acctNo);
                    TradeServer.failIf(o == null, "HJ1002", "没有待提交的委托");
                    String type = o.getOrDefault(34564, "");
                    boolean buy = type.equals("4041") || type.equals("4044");
                    JsonObject j = TradeServer.obj("prod_code", o.get(34563), "exch_type", type, "bs", buy ? "b" : "s",
                            "offset_flag", type.equals("4041") || type.equals("4042") ? "0" : "1",
                            "entr_price", o.get(34565), "entr_amount", o.get(34566));
                    return text(TIP_ORDER_DONE, "系统信息", "委托已提交， 报单号为："
                            + TradeServer.s(l.declare(j, TradeServer.TERM_TYPE), "local_order_no"));
                }
                case PAGE_CANCEL: {
                    String no = in.getOrDefault(34567, "");
                    for (JsonElement e : l.ordersToday(new JsonObject()).getAsJsonArray("query_value")) {
                        JsonObject o = e.getAsJsonObject();
                        if (no.equals(TradeServer.s(o, "order_no")) && "o".equals(TradeServer.s(o, "entr_stat"))) {
                            pendingCancels.put(a.acctNo, in);
                            return text(TIP_CANCEL_CONFIRM, "撤单确认",
                                    no + "、可撤单" + TradeServer.s(o, "unmatch_amt") + "手，是否撤销？");
                        }
                    }
                    return text(TIP_CANCEL_REFUSED, "提示", "委托 " + no + " 不能撤单");
                }
                case PAGE_CANCEL_SUBMIT: {
                    Map<Integer, String> c = pendingCancels.remove(a.acctNo);
                    TradeServer.failIf(c == null, "HJ3002", "没有待撤销的委托");
                    l.revoke(TradeServer.obj("order_no", c.get(34567)));
                    return text(TIP_CANCEL_DONE, "系统信息", "撤单已提交！");
                }
                case PAGE_ORDERS:
                    return orderTable(l.ordersToday(new JsonObject()).getAsJsonArray("query_value"));
                case PAGE_DEALS:
                    return dealTable(l.matches(new JsonObject(), true).getAsJsonArray("query_value"), 2142);
                case PAGE_HISTORY_DEALS:
                    return dealTable(l.matches(range(in), false).getAsJsonArray("query_value"), 2143);
                case PAGE_HISTORY_ORDERS: {
                    List<Map<Integer, String>> rows = new ArrayList<>();
                    for (JsonElement e : l.orderHistory(range(in)).getAsJsonArray("query_value")) {
                        JsonObject o = e.getAsJsonObject();
                        rows.add(Map.of(2102, TradeServer.s(o, "prod_code"),
                                4056, DIRECTIONS.getOrDefault(TradeServer.s(o, "exch_type"), "-"),
                                2111, TradeServer.s(o, "entr_amount"), 4059, STATUSES.getOrDefault(TradeServer.s(o, "entr_stat"), "-"),
                                2110, TradeServer.s(o, "entr_price"), 4062, TradeServer.s(o, "local_order_no"),
                                2140, time(TradeServer.s(o, "entr_time"))));
                    }
                    return table(new int[]{2102, 4056, 2111, 4059, 2110, 4062, 2140}, rows);
                }
                case PAGE_TRANSFERS: {
                    // the three-day list sends no dates and gets the day's transfers (the 8888 list asks for the trade date)
                    JsonObject q = in.getOrDefault(34574, "").isEmpty() ? TradeServer.obj("days", "1") : range(in);
                    List<Map<Integer, String>> rows = new ArrayList<>();
                    for (JsonElement e : l.transferSeries(q).getAsJsonArray("query_value")) {
                        JsonObject t = e.getAsJsonObject();
                        rows.add(Map.of(2141, TradeServer.s(t, "o_date").substring(5, 16),
                                3658, "1".equals(TradeServer.s(t, "access_way")) ? "入金" : "出金", 3659, TradeServer.s(t, "exch_bal"),
                                4020, "1".equals(TradeServer.s(t, "in_account_flag")) ? "已入账" : "未入账"));
                    }
                    return table(new int[]{2141, 3658, 3659, 4020}, rows);
                }
                case PAGE_HOLDINGS:
                    return holdingTable(l.positions().getAsJsonArray("query_value"));
                case PAGE_FUNDS: {
                    JsonObject f = l.todayFunds();
                    return ctrl(2262, f.get("curr_bal"), 2263, f.get("curr_can_use"), 2272, f.get("curr_can_get"),
                            2284, f.get("posi_margin"));
                }
                case PAGE_RISK:
                    return ctrl(2273, l.risk().get("debt_call"));
                case PAGE_MAX_HANDS: {
                    String code = server.contractOfQuote(in.getOrDefault(34563, ""));
                    TradeServer.failIf(code == null, "HJ5001", "未知合约 " + in.get(34563));
                    TradeServer.Rate r = server.rate(code);
                    double perHand = Double.parseDouble(in.get(34565)) * TradeServer.unit(code)
                            * (Math.max(r.longMargin(), r.shortMargin()) + r.fee());
                    return ctrl(2268, new JsonPrimitive(String.valueOf((int) (l.canUse() / perHand))));
                }
                default:
                    return null;
            }
        } catch (ApiException | NumberFormatException e) {
            return text(page == PAGE_CANCEL_SUBMIT ? TIP_CANCEL_REFUSED : TIP_ORDER_REFUSED, "提示", e.getMessage());
        }
    }

    private static final int[] ORDER_COLS = {2102, 2140, 2110, 4056, 3000, 4059, 2945, 3001};

    private JsonObject orderTable(JsonArray orders) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            String st = TradeServer.s(o, "entr_stat");
            boolean live = "o".equals(st) || "p".equals(st);
            if (STATUSES.containsKey(st) && !"c".equals(st)) {
                rows.add(Map.of(2102, TradeServer.s(o, "prod_code"), 2140, time(TradeServer.s(o, "entr_time")),
                        2110, TradeServer.s(o, "entr_price"), 4056, DIRECTIONS.getOrDefault(TradeServer.s(o, "exch_type"), "-"),
                        3000, (live ? TradeServer.s(o, "unmatch_amt") : "0") + "/" + TradeServer.s(o, "entr_amt"),
                        4059, STATUSES.get(st), 2945, TradeServer.s(o, "order_no"), 3001, live ? "1" : "0"));
            }
        }
        return table(ORDER_COLS, rows);
    }

    /** Deals in the columns of today's (time in 2142) or the history's (time in 2143) deals table. */
    private JsonObject dealTable(JsonArray deals, int timeCol) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (JsonElement e : deals) {
            JsonObject m = e.getAsJsonObject();
            rows.add(Map.of(4056, DIRECTIONS.getOrDefault(TradeServer.s(m, "exch_type"), "-"),
                    2102, TradeServer.s(m, "prod_code"), 2129, TradeServer.s(m, "match_price"),
                    2128, TradeServer.s(m, "match_amount"), timeCol, time(TradeServer.s(m, "exch_time")),
                    2141, TradeServer.s(m, "exch_date")));
        }
        return table(new int[]{4056, 2102, 2129, 2128, timeCol, 2141}, rows);
    }

    private static final int[] HOLDING_COLS = {2102, 4065, 4067, 4066, 4068, 4085, 4069, 4086, 4064};

    private JsonObject holdingTable(JsonArray positions) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        for (JsonElement e : positions) {
            JsonObject p = e.getAsJsonObject();
            String code = TradeServer.s(p, "prod_code");
            double price = server.price(code);
            for (String side : new String[]{"long", "short"}) {
                int hands = Integer.parseInt(TradeServer.s(p, side + "_amt"));
                if (hands > 0) {
                    double open = Double.parseDouble(TradeServer.s(p, side + "_open_price"));
                    double held = Double.parseDouble(TradeServer.s(p, side + "_posi_price"));
                    double perPoint = hands * TradeServer.unit(code) * (side.equals("long") ? 1 : -1);
                    rows.add(Map.of(2102, code, 4065, side.equals("long") ? "多" : "空",
                            4067, TradeServer.s(p, "can_use_" + side), 4066, String.valueOf(hands),
                            4068, TradeServer.money(open), 4085, TradeServer.money(held),
                            4069, TradeServer.money((price - held) * perPoint),
                            4086, TradeServer.money((price - open) * perPoint), 4064, TradeServer.money(price)));
                }
            }
        }
        return table(HOLDING_COLS, rows);
    }

    /** A table answer; 开多/多 are coloured red, 开空/空 green, everything else white. */
    private static JsonObject table(int[] cols, List<Map<Integer, String>> rows) {
        JsonArray colIds = new JsonArray();
        JsonObject columns = new JsonObject(), colors = new JsonObject();
        for (int col : cols) {
            colIds.add(col);
            JsonArray cells = new JsonArray(), cellColors = new JsonArray();
            for (Map<Integer, String> row : rows) {
                String v = row.get(col);
                cells.add(v);
                cellColors.add(v.equals("开多") || v.equals("多") ? RED : v.equals("开空") || v.equals("空") ? GREEN : WHITE);
            }
            columns.add(String.valueOf(col), cells);
            colors.add(String.valueOf(col), cellColors);
        }
        JsonObject t = new JsonObject();
        t.addProperty("kind", "table");
        t.add("col_ids", colIds);
        t.addProperty("rows", rows.size());
        t.add("columns", columns);
        t.add("colors", colors);
        return t;
    }

    /** A control answer of id, value pairs. */
    private static JsonObject ctrl(Object... idValue) {
        JsonObject values = new JsonObject();
        for (int i = 0; i < idValue.length; i += 2) {
            values.add(String.valueOf(idValue[i]), (JsonElement) idValue[i + 1]);
        }
        JsonObject c = new JsonObject();
        c.addProperty("kind", "ctrl");
        c.add("values", values);
        return c;
    }

    /** The date range of a history query (34574 from, 34575 to) as the ledger takes it. */
    private static JsonObject range(Map<Integer, String> in) {
        return TradeServer.obj("query_type", "2", "start_date", in.get(34574), "end_date", in.get(34575));
    }

    /** HHmmss → HH:mm:ss. */
    private static String time(String hms) {
        return hms.length() == 6 ? hms.substring(0, 2) + ":" + hms.substring(2, 4) + ":" + hms.substring(4) : "-";
    }

    /** The control id → value pairs of a request text (lines ctrlid_i=id, ctrlvalue_i=value). */
    static Map<Integer, String> ctrls(String text) {
        Map<String, String> lines = new HashMap<>();
        for (String line : (text == null ? "" : text).split("\\r?\\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                lines.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        Map<Integer, String> ctrls = new HashMap<>();
        for (int i = 0; lines.containsKey("ctrlid_" + i); i++) {
            ctrls.put(toInt(lines.get("ctrlid_" + i)), lines.getOrDefault("ctrlvalue_" + i, ""));
        }
        return ctrls;
    }

    /** A price, the resting orders or the hands held changed: wakes the push requests. */
    void quotesChanged() {
        synchronized (quoteLock) {
            quoteVersion++;
            quoteLock.notifyAll();
        }
    }

    /** Waits until the quotes change after version since, or {@link #PUSH_WAIT_MILLIS} pass; answers {"version": n}. */
    public JsonObject awaitQuotes(long since) throws InterruptedException {
        synchronized (quoteLock) {
            long end = System.currentTimeMillis() + PUSH_WAIT_MILLIS;
            for (long left = PUSH_WAIT_MILLIS; quoteVersion <= since && left > 0; left = end - System.currentTimeMillis()) {
                quoteLock.wait(left);
            }
            JsonObject r = new JsonObject();
            r.addProperty("version", quoteVersion);
            return r;
        }
    }

    /** Tag → text of a login packet: count byte, flag byte, then (tag byte, short length, bytes) per field. */
    static Map<Integer, String> parsePacket(byte[] packet) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        int count = in.readUnsignedByte();
        in.readUnsignedByte();
        Map<Integer, String> fields = new HashMap<>();
        for (int i = 0; i < count; i++) {
            int tag = in.readUnsignedByte();
            byte[] b = new byte[in.readUnsignedShort()];
            in.readFully(b);
            fields.put(tag, new String(b, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** A binary answer (data type 4) of the bytes. */
    private static JsonObject binary(byte[] data) {
        return binary(4, 0, data);
    }

    private static JsonObject binary(int dataType, int status, byte[] data) {
        JsonObject r = new JsonObject();
        r.addProperty("kind", "binary");
        r.addProperty("data_type", dataType);
        r.addProperty("status", status);
        r.addProperty("data", Base64.getEncoder().encodeToString(data));
        return r;
    }

    static JsonObject text(int tipId, String title, String content) {
        JsonObject a = new JsonObject();
        a.addProperty("kind", "text");
        a.addProperty("tip_id", tipId);
        a.addProperty("title", title);
        a.addProperty("content", content);
        return a;
    }

    private static String pem(PublicKey key) {
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(key.getEncoded());
        return "-----BEGIN PUBLIC KEY-----\n" + body + "\n-----END PUBLIC KEY-----";
    }

    private static int toInt(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The key pair whose public half page 2026 hands out. */
    public KeyPair rsaKeyPair() {
        return rsa;
    }

    /** The version the key is handed out under (first 4 bytes of the SHA-256 of the key, hex). */
    public String rsaVersion() {
        return rsaVersion;
    }

    public synchronized String versionControl() {
        return versionControl;
    }

    /** Replaces the version-control config (a JSON object text) served from now on. */
    public synchronized void setVersionControl(String json) {
        this.versionControl = json;
    }

    /** The code last sent to the mobile while it is good, as the phone would show it; null if none. */
    public synchronized String checkCode(String mobile) {
        CheckCode sent = checkCodes.get(mobile);
        return sent == null || server.now().isAfter(sent.expires()) ? null : sent.code();
    }

    /** The cloud store that frames 4214/4215 of page 1101 reach. */
    public CloudStore cloud() {
        return cloud;
    }

    /** The framework requests received so far (at most the last 1000), oldest first. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------- gateway groups (POST /frame/group)

    /** The gateway's group messages, key and JSON text, oldest first; the count is the version. */
    private final List<String[]> groups = new ArrayList<>();

    /** Sends a message to the group key (e.g. liejin_allow_trade_user) to everyone who listens to it. */
    void pushGroup(String key, String value) {
        synchronized (groups) {
            groups.add(new String[] {key, value});
            groups.notifyAll();
        }
    }

    /**
     * Form fields since (the version the host last had; -1 = none yet) and keys (comma-separated): waits until
     * a message newer than since arrives or {@link #PUSH_WAIT_MILLIS} pass, and answers {"version": n,
     * "groups": {key: text}} with the newer messages of those keys (the latest per key). A since of -1 or past
     * this server's version answers at once with no messages.
     */
    public JsonObject awaitGroups(Map<String, String> form) throws InterruptedException {
        long since = parseSince(form.get("since"));
        List<String> keys = Arrays.asList(form.getOrDefault("keys", "").split(","));
        synchronized (groups) {
            long end = System.currentTimeMillis() + PUSH_WAIT_MILLIS;
            for (long left = PUSH_WAIT_MILLIS; since >= 0 && groups.size() == since && left > 0;
                 left = end - System.currentTimeMillis()) {
                groups.wait(left);
            }
            JsonObject found = new JsonObject();
            for (int i = (int) since; since >= 0 && i < groups.size(); i++) {
                if (keys.contains(groups.get(i)[0])) {
                    found.addProperty(groups.get(i)[0], groups.get(i)[1]);
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("version", groups.size());
            r.add("groups", found);
            return r;
        }
    }

    /** A version the host sent; -1 (none yet) when missing or not a number. */
    static long parseSince(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
