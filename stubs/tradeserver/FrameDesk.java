// Stand-in for the framework server the host app's TCP client talks to; used on this machine only.
package tradeserver;

import com.google.gson.JsonObject;

import cn.com.allalia.netlib.util.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * the right password gets a binary answer of data type 1 whose first 16 bytes are 0x01; a wrong
 * password or an unknown account gets a text answer with tip id 3136 (login failed).
 */
public final class FrameDesk {
    public static final String FRAME_PATH = "/frame";
    public static final String VERSION_CONTROL_PATH = "/config/version_control";
    public static final int PAGE_RSA_KEY = 2026;
    public static final int PAGE_LOGIN = 22300;
    public static final int PAGE_DEVICE_LOGIN = 11603;
    /** Tip id of a failed trade login. */
    public static final int TIP_LOGIN_FAILED = 3136;
    /** Tip id of the answer to a page this server does not serve. */
    public static final int TIP_NOT_SERVED = -1;

    private final TradeServer server;
    /** One key pair for the life of the process, so a client that kept the key across server restarts still holds the right one. */
    private static final KeyPair rsa;
    private static final String rsaVersion;
    /** Sections "switch" and "conditionconfig"; empty sections leave every switch at the app's default. */
    private String versionControl = "{\"switch\":{},\"conditionconfig\":{}}";
    private final List<Map<String, String>> requests = new ArrayList<>();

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
        byte[] ack = new byte[16];
        Arrays.fill(ack, (byte) 1);
        JsonObject r = new JsonObject();
        r.addProperty("kind", "binary");
        r.addProperty("data_type", 1);
        r.addProperty("status", 0);
        r.addProperty("data", Base64.getEncoder().encodeToString(ack));
        return r;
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

    /** The framework requests received so far (at most the last 1000), oldest first. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }
}
