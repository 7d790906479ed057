// Stand-in for the quant (take-profit / stop-loss) service the app reaches through the TCP client; used on this machine only.
package tradeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.com.allalia.netlib.util.CryptoUtils;

import java.security.SecureRandom;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The quant service behind page 1101 ("Host=quant_account" / "Host=quant_instruction", the JSON
 * after "Url="), and the stop-loss risk status of each account.
 *
 * <p>Actions (a modify is checked against the token of the account of its instruction): "login" {account, password, qsid} → {code, message, usertoken}; "query" {accountid,
 * usertoken, startdate, enddate (yyyyMMdd)} → {code, message, instructions: [{instructionid, status,
 * createtime, triggertime, triggerprice, qtytrade, instruction: the JSON text as sent}]} of the
 * instructions created in those dates; "new" / "modify" {accountid, usertoken, security, qty,
 * condition {code, condition}, expiredate, extend, ...} → {code, message, instructionid}; "cancel" /
 * "delete" {instructionid} → {code, message}. Code 0 = done, {@link #BAD_TOKEN} = not logged in to
 * the quant account, {@link #REFUSED} = no such instruction, or no longer waiting.
 *
 * <p>An instruction waits ({@link #WAITING}) until the server's price of its contract (security)
 * meets its condition: "f108(p)" = price at or above p, "f109(p)" = at or below p, joined by "or".
 * It is then {@link #TRIGGERED}, with the time and the price (checked at each request of the account, before it is
 * answered); cancelled ones are {@link #CANCELLED}.
 */
public final class QuantDesk {
    public static final int WAITING = 100, TRIGGERED = 1000, CANCELLED = 1500;
    public static final int BAD_TOKEN = 4002, REFUSED = -32003;
    private static final Pattern TERM = Pattern.compile("f10([89])\\(([-0-9.]+)\\)");

    private final TradeServer server;
    private final SecureRandom random = new SecureRandom();
    /** Account number → the token of its last quant login. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Instruction id → instruction, in the order made. */
    private final Map<String, Instruction> instructions = new LinkedHashMap<>();
    /** Account number → {statusread, statusexam} of the stop-loss risk disclosure. */
    private final Map<String, int[]> riskStatus = new HashMap<>();
    private long nextId = 1;

    private static final class Instruction {
        String id, account, day;
        JsonObject body;
        int status = WAITING;
        long created, triggered;
        String triggerPrice = "";
    }

    QuantDesk(TradeServer server) {
        this.server = server;
    }

    /** Answers one quant request: the GBK JSON reply of the JSON after "Url=" in the text. */
    synchronized String answer(String text) {
        String json = "";
        for (String line : text.split("\r\n")) {
            if (line.startsWith("Url=")) {
                json = line.substring(4);
            }
        }
        JsonObject q;
        try {
            q = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(-32001, "请求格式错误").toString();
        }
        String action = str(q, "action");
        if ("login".equals(action)) {
            Account a = server.loginAccount(str(q, "account"));
            String pwd = str(q, "password");
            if (a == null || !(a.loginPwd.equalsIgnoreCase(CryptoUtils.md5Hex(pwd)) || a.loginPwd.equalsIgnoreCase(pwd))) {
                return reply(-32002, "账号或密码错误").toString();
            }
            String token = Long.toHexString(random.nextLong());
            tokens.put(a.acctNo, token);
            JsonObject r = reply(0, "");
            r.addProperty("usertoken", token);
            return r.toString();
        }
        if ("cancel".equals(action) || "delete".equals(action)) {
            Instruction in = instructions.get(str(q, "instructionid"));
            if (in == null || ("cancel".equals(action) && in.status != WAITING)) {
                return reply(REFUSED, "止盈止损单不存在或已触发").toString();
            }
            if ("cancel".equals(action)) {
                in.status = CANCELLED;
            } else {
                instructions.remove(in.id);
            }
            return reply(0, "").toString();
        }
        // a modify names the instruction (its account number comes as "instanceid"); the token is its account's
        Instruction named = instructions.get(str(q, "instructionid"));
        String account = "modify".equals(action) && named != null ? named.account : str(q, "accountid");
        if (account.isEmpty() || !str(q, "usertoken").equals(tokens.get(account))) {
            return reply(BAD_TOKEN, "止盈止损账号未登录").toString();
        }
        checkTriggers();
        if ("query".equals(action)) {
            JsonArray list = new JsonArray();
            for (Instruction in : instructions.values()) {
                if (in.account.equals(account) && in.day.compareTo(str(q, "startdate")) >= 0
                        && in.day.compareTo(str(q, "enddate")) <= 0) {
                    JsonObject o = new JsonObject();
                    o.addProperty("instructionid", in.id);
                    o.addProperty("status", in.status);
                    o.addProperty("createtime", String.valueOf(in.created));
                    o.addProperty("triggertime", in.status == TRIGGERED ? String.valueOf(in.triggered) : "");
                    o.addProperty("triggerprice", in.triggerPrice);
                    o.addProperty("qtytrade", 0);
                    o.addProperty("instruction", in.body.toString());
                    list.add(o);
                }
            }
            JsonObject r = reply(0, "");
            r.add("instructions", list);
            return r.toString();
        }
        if (!"new".equals(action) && !"modify".equals(action)) {
            return reply(-32001, "不支持的操作：" + action).toString();
        }
        Instruction in;
        if ("new".equals(action)) {
            in = new Instruction();
            in.id = String.valueOf(nextId++);
            in.account = account;
            in.created = server.now().atZone(ZoneId.systemDefault()).toEpochSecond();
            in.day = server.today();
            instructions.put(in.id, in);
        } else {
            in = named;
            if (in == null || in.status != WAITING) {
                return reply(REFUSED, "止盈止损单不存在或已触发，不能修改").toString();
            }
        }
        JsonObject body = q.deepCopy();
        body.remove("action");
        in.body = body;
        checkTriggers();
        JsonObject r = reply(0, "");
        r.addProperty("instructionid", in.id);
        return r.toString();
    }

    /** Marks triggered every waiting instruction whose condition the current price meets. */
    synchronized void checkTriggers() {
        for (Instruction in : instructions.values()) {
            if (in.status != WAITING) {
                continue;
            }
            String code = str(in.body, "security");
            double price = server.price(code);
            JsonObject cond = in.body.has("condition") && in.body.get("condition").isJsonObject()
                    ? in.body.getAsJsonObject("condition") : new JsonObject();
            Matcher m = TERM.matcher(str(cond, "condition"));
            while (m.find()) {
                double p = Double.parseDouble(m.group(2));
                if ("8".equals(m.group(1)) ? price >= p : price <= p) {
                    in.status = TRIGGERED;
                    in.triggered = server.now().atZone(ZoneId.systemDefault()).toEpochSecond();
                    in.triggerPrice = TradeServer.money(price);
                    break;
                }
            }
        }
    }

    /** The risk status answer of GET /api/zyzs_risk_status (query account=...). */
    synchronized JsonObject riskStatus(String account) {
        JsonObject r = new JsonObject();
        if (server.account(account) == null) {
            r.addProperty("errorcode", 1);
            r.addProperty("errormsg", "账号不存在");
            return r;
        }
        int[] s = riskStatus.getOrDefault(account, new int[2]);
        JsonObject res = new JsonObject();
        res.addProperty("version", "1");
        res.addProperty("statusread", s[0]);
        res.addProperty("statusexam", s[1]);
        r.addProperty("errorcode", 0);
        r.addProperty("errormsg", "");
        r.add("result", res);
        return r;
    }

    /** Records that the account has read the risk disclosure (read) and passed the test (exam); 0 = not yet. */
    public synchronized void setRiskStatus(String account, int read, int exam) {
        riskStatus.put(account, new int[]{read, exam});
    }

    /** Status of each instruction of the account, by id, oldest first. */
    public synchronized List<Integer> statuses(String account) {
        List<Integer> list = new ArrayList<>();
        for (Instruction in : instructions.values()) {
            if (in.account.equals(account)) {
                list.add(in.status);
            }
        }
        return list;
    }

    private static JsonObject reply(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }
}
