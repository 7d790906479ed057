// Stand-in for the framework server the host app's TCP client talks to; used on this machine only.
package tradeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
 * type (jymm); in the 11603 packet tag 0 is the account and tag 2 the password. A known account with
 * the right password gets, on page 22300, a text answer with tip id 3135 (login done), on page 11603 a
 * binary answer of data type 1 whose first 16 bytes are 0x01; a wrong
 * password or an unknown account gets a text answer with tip id 3136 (login failed).
 *
 * <p>SMS check codes, page 1101: the text is "host=auth\r\nurl=verify?k=v&amp;..." with the mobile
 * RSA-encrypted under the page 2026 key (Base64, URL-encoded). Frame 4224 makes a random 6-digit code
 * for the mobile, good for {@link #CHECK_CODE_SECONDS} (read it with {@link #checkCode}); frame 4223
 * checks "signcode" against it. The answer is a binary answer of data type 4 whose data is the GBK
 * XML {@code <ret code=".." msg=".."/>}: code 0 = sent / right, -5 = not a mobile number, -3201 = wrong
 * code, -3202 = no code or expired. A right code is used up.
 *
 * <p>Stop-loss, page 1101: frame 4300 is the DES key exchange (a binary answer of 16 bytes of 1);
 * a text starting "Host=quant_" goes to the quant service ({@link QuantDesk}), whose GBK JSON reply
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
    public static final long PUSH_WAIT_MILLIS = 10000;
    public static final int PAGE_RSA_KEY = 2026;
    public static final int PAGE_LOGIN = 22300;
    public static final int PAGE_DEVICE_LOGIN = 11603;
    public static final int PAGE_CHECK_CODE = 1101;
    public static final int FRAME_SEND_CODE = 4224, FRAME_VERIFY_CODE = 4223;
    public static final int CHECK_CODE_SECONDS = 300;
    /** Page 1101 frame of the DES key exchange (ExchangeDesKeyManager): answered with 16 bytes of 1. */
    public static final int FRAME_DES_EXCHANGE = 4300;
    /** Holdings of the logged-in account (non-8888 accounts trade over this client). */
    public static final int PAGE_HOLDINGS = 22309;
    /** Holdings columns: code, 多/空, available, hands, open average, floating P/L, position average, position P/L, latest price. */
    public static final int[] HOLDING_COLS = {2102, 4065, 4067, 4066, 4068, 4085, 4069, 4086, 4064};
    public static final int PAGE_QUOTE_HEADER = 1236, PAGE_QUOTE_PRICE = 1260, PAGE_QUOTE_HOLDINGS = 1307,
            PAGE_QUOTE_BOOK = 1211;
    /** Quote columns: quote code, name, latest price, hands held, and the header's name and code. */
    public static final int COL_CODE = 4, COL_NAME = 6, COL_PRICE = 10, COL_HELD = 34338, COL_HEADER_NAME = 69,
            COL_HEADER_CODE = 70;
    /** Five-level quote columns, best level first: bid (buy) prices and hands, ask (sell) prices and hands. */
    public static final int[] BID_PRICES = {24, 26, 28, 150, 154}, BID_HANDS = {25, 27, 29, 151, 155},
            ASK_PRICES = {30, 32, 34, 152, 156}, ASK_HANDS = {31, 33, 35, 153, 157};
    public static final int RED = 0xffff0000, GREEN = 0xff00ff00, WHITE = 0xffffffff;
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
    /** Counts the quote changes; guarded by quoteLock, which the push requests wait on. */
    private long quoteVersion;
    private final Object quoteLock = new Object();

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
            return login(page, form.get("buffer"));
        }
        if (page == PAGE_HOLDINGS && server.account(String.valueOf(form.get("account"))) != null) {
            return holdings(server.account(form.get("account")));
        }
        // stop-loss: the DES key exchange, the quant service and its login password (QuantDesk)
        if (page == PAGE_CHECK_CODE && frame == FRAME_DES_EXCHANGE) {
            byte[] ack = new byte[16];
            Arrays.fill(ack, (byte) 1);
            return binary(ack);
        }
        if (page == PAGE_CHECK_CODE && String.valueOf(form.get("text")).startsWith("Host=quant_")) {
            return binary(server.quant().answer(form.get("text")).getBytes(Charset.forName("GBK")));
        }
        if (page == PAGE_CHECK_CODE && (frame == FRAME_SEND_CODE || frame == FRAME_VERIFY_CODE)) {
            return answerCheckCode(frame, form.get("text"));
        }
        if (page == PAGE_QUOTE_HEADER || page == PAGE_QUOTE_PRICE || page == PAGE_QUOTE_HOLDINGS
                || page == PAGE_QUOTE_BOOK) {
            return quotes(page, form.get("text"));
        }
        return text(TIP_NOT_SERVED, "提示", "服务器不提供该请求：页面 " + form.get("page") + "（frame " + frame + "）");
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
    private JsonObject login(int page, String buffer) {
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
        if (!a.loginPwd.equalsIgnoreCase(CryptoUtils.md5Hex(password)) && !a.loginPwd.equalsIgnoreCase(password)) {
            return text(TIP_LOGIN_FAILED, "登录失败", "交易密码错误");
        }
        if (page == PAGE_LOGIN) {
            // the login page takes message 3135 as a finished login (AbstractWeituoLogin.handleTradeResponse)
            return text(TIP_LOGIN_OK, "登录成功", "登录成功");
        }
        byte[] ack = new byte[16];
        Arrays.fill(ack, (byte) 1);
        JsonObject r = new JsonObject();
        r.addProperty("kind", "binary");
        r.addProperty("data_type", 1);
        r.addProperty("status", 0);
        r.addProperty("data", Base64.getEncoder().encodeToString(ack));
        return r;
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

    /** One row per side held of each contract, in the columns of {@link #HOLDING_COLS}. */
    private JsonObject holdings(Account a) {
        JsonObject columns = new JsonObject(), colors = new JsonObject();
        JsonArray colIds = new JsonArray();
        for (int col : HOLDING_COLS) {
            columns.add(String.valueOf(col), new JsonArray());
            colors.add(String.valueOf(col), new JsonArray());
            colIds.add(col);
        }
        int rows = 0;
        for (com.google.gson.JsonElement e : a.ledger.positions().getAsJsonArray("query_value")) {
            JsonObject p = e.getAsJsonObject();
            String code = p.get("prod_code").getAsString();
            for (String side : new String[]{"long", "short"}) {
                int amt = p.get(side + "_amt").getAsInt();
                if (amt == 0) {
                    continue;
                }
                double avg = p.get(side + "_open_price").getAsDouble(), price = server.price(code);
                String pnl = TradeServer.money((price - avg) * amt * TradeServer.unit(code) * (side.equals("long") ? 1 : -1));
                String[] row = {code, side.equals("long") ? "多" : "空", p.get("can_use_" + side).getAsString(),
                        String.valueOf(amt), TradeServer.money(avg), pnl, TradeServer.money(avg), pnl, TradeServer.money(price)};
                for (int i = 0; i < HOLDING_COLS.length; i++) {
                    columns.getAsJsonArray(String.valueOf(HOLDING_COLS[i])).add(row[i]);
                    colors.getAsJsonArray(String.valueOf(HOLDING_COLS[i])).add(WHITE);
                }
                rows++;
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("kind", "table");
        t.add("col_ids", colIds);
        t.addProperty("rows", rows);
        t.add("columns", columns);
        t.add("colors", colors);
        return t;
    }

    /** A binary answer (data type 4) of the bytes. */
    private static JsonObject binary(byte[] data) {
        JsonObject r = new JsonObject();
        r.addProperty("kind", "binary");
        r.addProperty("data_type", 4);
        r.addProperty("status", 0);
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

    /** The framework requests received so far (at most the last 1000), oldest first. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }
}
