// Stand-in for the trading backend the app's network library talks to; used on this machine only.
package tradeserver;

import static tradeserver.TradeServer.failIf;
import static tradeserver.TradeServer.money;
import static tradeserver.TradeServer.obj;
import static tradeserver.TradeServer.r2;
import static tradeserver.TradeServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Funds, positions, orders, fills and transfers of one trade account, and the trade operations.
 *
 * <p>Money model: {@code cash} is money not held as position margin (it still contains what live
 * open orders have frozen). Equity curr_bal = cash + posi_margin; curr_can_use = cash - frozen;
 * curr_can_get = curr_can_use less any floating loss (never below 0).
 *
 * <p>Matching: an incoming buy priced at or above the current price, or sell at or below it, fills
 * at once in full at the current price. Otherwise it rests (status "o"); when
 * {@link TradeServer#setPrice} later crosses it, it fills in full at its own limit price.
 */
public final class Ledger {
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HHmmss");

    static final class Position {
        int longAmt, shortAmt, longFrozen, shortFrozen;
        double longCost, shortCost, longMargin, shortMargin; // cost = sum of open price * hands

        double avg(boolean isLong) {
            int amt = isLong ? longAmt : shortAmt;
            return amt == 0 ? 0 : (isLong ? longCost : shortCost) / amt;
        }
    }

    static final class Order {
        String localNo, orderNo, serial, code, market, bs, exchType, offset, termType, status, date, time;
        String cancelTime = "", matchTime = "";
        int amount, matched;
        double price, frozenMoney;
        boolean open, isLong, resting;
    }

    record Match(String no, String date, String time, Order order, int amount, double price, double margin,
                 double bal, double fare) {
    }

    record Transfer(String serial, String date, String time, String way, double amount) {
    }

    /** One trade date: the day's movements and a snapshot of the balances after its last activity. */
    static final class Day {
        final String date;
        double lastBal, lastMargin, in, out, buy, sell, fare, pnl;
        double currBal, canUse, canGet, margin, frozen, longFroz, floating;

        Day(String date) {
            this.date = date;
        }
    }

    private final TradeServer srv;
    private final Account owner;
    private double cash;
    private final Map<String, Position> positions = new TreeMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Match> matches = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final TreeMap<String, Day> days = new TreeMap<>();

    Ledger(TradeServer srv, Account owner, double cash) {
        this.srv = srv;
        this.owner = owner;
        this.cash = cash;
    }

    // ---------------------------------------------------------------- derived figures

    public double cash() {
        return cash;
    }

    public double posiMargin() {
        double m = 0;
        for (Position p : positions.values()) {
            m += p.longMargin + p.shortMargin;
        }
        return r2(m);
    }

    /** Margin and fee frozen by resting open orders (only long ones when longOnly). */
    public double frozen(boolean longOnly) {
        double f = 0;
        for (Order o : orders) {
            if ("o".equals(o.status) && o.open && (!longOnly || o.isLong)) {
                f += o.frozenMoney;
            }
        }
        return r2(f);
    }

    public double equity() {
        return r2(cash + posiMargin());
    }

    public double canUse() {
        return r2(cash - frozen(false));
    }

    public double canGet() {
        return Math.max(0, r2(canUse() + Math.min(0, floating())));
    }

    /** Floating profit/loss of all positions at current prices (one product when code != null). */
    double floating(String code) {
        double f = 0;
        for (Map.Entry<String, Position> e : positions.entrySet()) {
            if (code != null && !code.equals(e.getKey())) {
                continue;
            }
            Position p = e.getValue();
            double px = srv.price(e.getKey());
            int unit = TradeServer.unit(e.getKey());
            f += (px * p.longAmt - p.longCost) * unit + (p.shortCost - px * p.shortAmt) * unit;
        }
        return r2(f);
    }

    double floating() {
        return floating(null);
    }

    /** Adds the unfilled hands of this account's resting orders of the contract, by price, to the bids (buys) and asks (sells). */
    void addResting(String code, Map<Double, Integer> bids, Map<Double, Integer> asks) {
        for (Order o : orders) {
            if ("o".equals(o.status) && o.code.equals(code)) {
                ("b".equals(o.bs) ? bids : asks).merge(o.price, o.amount - o.matched, Integer::sum);
            }
        }
    }

    /** Hands of the contract this account holds, long and short. */
    int heldHands(String code) {
        Position p = positions.get(code);
        return p == null ? 0 : p.longAmt + p.shortAmt;
    }

    private Position pos(String code) {
        return positions.computeIfAbsent(code, c -> new Position());
    }

    /** Today's record, created with yesterday's closing figures on the day's first activity. */
    private Day day() {
        return days.computeIfAbsent(srv.today(), d -> {
            Day n = new Day(d);
            n.lastBal = equity();
            n.lastMargin = posiMargin();
            snap(n);
            return n;
        });
    }

    private void snap(Day d) {
        d.currBal = equity();
        d.canUse = canUse();
        d.canGet = canGet();
        d.margin = posiMargin();
        d.frozen = frozen(false);
        d.longFroz = frozen(true);
        d.floating = floating();
    }

    // ---------------------------------------------------------------- orders

    JsonObject declare(JsonObject j, String termType) {
        String code = s(j, "prod_code"), type = s(j, "exch_type"), bs = s(j, "bs"), offset = s(j, "offset_flag");
        int unit = TradeServer.unit(code);
        String wantBs, wantOffset;
        switch (type) {
            case "4041": wantBs = "b"; wantOffset = "0"; break;
            case "4042": wantBs = "s"; wantOffset = "0"; break;
            case "4043": wantBs = "s"; wantOffset = "1"; break;
            case "4044": wantBs = "b"; wantOffset = "1"; break;
            default: throw new ApiException("HJ5002", "不支持的交易类型 exch_type=" + type + "（仅支持 4041-4044）");
        }
        failIf(!wantBs.equals(bs) || !wantOffset.equals(offset), "HJ5002", "交易类型 " + type + " 要求 bs=" + wantBs
                + "、offset_flag=" + wantOffset + "，收到 bs=" + bs + "、offset_flag=" + offset);
        int amount = intField(j, "entr_amount");
        double price = numField(j, "entr_price");
        failIf(amount <= 0 || price <= 0, "HJ1002", "委托数量和价格必须大于 0，收到 " + amount + " 手 @ " + price);
        Order o = new Order();
        o.code = code;
        o.exchType = type;
        o.bs = bs;
        o.offset = offset;
        o.open = "0".equals(offset);
        o.isLong = type.equals("4041") || type.equals("4043");
        o.amount = amount;
        o.price = price;
        double cur = srv.price(code);
        boolean immediate = "b".equals(bs) ? price >= cur : price <= cur;
        TradeServer.Rate rate = srv.rate(code);
        Position p = pos(code);
        if (o.open) {
            double px = immediate ? Math.max(price, cur) : price;
            double need = r2(px * amount * unit * ((o.isLong ? rate.longMargin() : rate.shortMargin()) + rate.fee()));
            failIf(need > canUse(), "HJ4109", "资金不足：" + code + " 开" + (o.isLong ? "多 " : "空 ") + amount
                    + " 手需保证金及手续费 " + money(need) + "，可用资金 " + money(canUse()));
            o.frozenMoney = immediate ? 0 : need;
        } else {
            int closable = o.isLong ? p.longAmt - p.longFrozen : p.shortAmt - p.shortFrozen;
            failIf(amount > closable, "HJ8888", code + " 可平" + (o.isLong ? "多" : "空") + "仓 " + closable
                    + " 手，委托平仓 " + amount + " 手，超出可平数量");
        }
        Day d = day();
        long n = srv.nextSeq();
        o.localNo = String.valueOf(n);
        o.orderNo = d.date + String.format("%06d", n);
        o.serial = s(j, "client_serial_no");
        o.market = s(j, "b_market_id");
        o.termType = termType;
        o.date = d.date;
        o.time = srv.now().format(HMS);
        o.status = "o";
        orders.add(o);
        if (immediate) {
            fill(o, cur, d);
        } else {
            o.resting = true;
            if (!o.open) {
                if (o.isLong) p.longFrozen += amount; else p.shortFrozen += amount;
            }
        }
        snap(d);
        srv.frames().quotesChanged(); // the book or the hands held moved
        return obj("local_order_no", o.localNo);
    }

    /** Fills the rest of an order at px: fee, margin, position and realised profit/loss. */
    private void fill(Order o, double px, Day d) {
        Position p = pos(o.code);
        TradeServer.Rate rate = srv.rate(o.code);
        int q = o.amount - o.matched;
        double bal = r2(px * q * TradeServer.unit(o.code));
        double fee = r2(bal * rate.fee()), margin;
        if (o.open) {
            o.frozenMoney = 0;
            margin = r2(bal * (o.isLong ? rate.longMargin() : rate.shortMargin()));
            cash = r2(cash - margin - fee);
            if (o.isLong) {
                p.longAmt += q; p.longCost += px * q; p.longMargin = r2(p.longMargin + margin);
            } else {
                p.shortAmt += q; p.shortCost += px * q; p.shortMargin = r2(p.shortMargin + margin);
            }
        } else {
            if (o.resting) { // its hands were frozen while it rested
                if (o.isLong) p.longFrozen -= q; else p.shortFrozen -= q;
            }
            int held = o.isLong ? p.longAmt : p.shortAmt;
            double avg = p.avg(o.isLong), sideMargin = o.isLong ? p.longMargin : p.shortMargin;
            margin = q == held ? sideMargin : r2(sideMargin * q / held);
            double pnl = r2((o.isLong ? px - avg : avg - px) * q * TradeServer.unit(o.code));
            cash = r2(cash + margin + pnl - fee);
            d.pnl = r2(d.pnl + pnl);
            if (o.isLong) {
                p.longAmt -= q;
                p.longCost = p.longAmt == 0 ? 0 : p.longCost - avg * q;
                p.longMargin = r2(p.longMargin - margin);
            } else {
                p.shortAmt -= q;
                p.shortCost = p.shortAmt == 0 ? 0 : p.shortCost - avg * q;
                p.shortMargin = r2(p.shortMargin - margin);
            }
        }
        d.fare = r2(d.fare + fee);
        if ("b".equals(o.bs)) d.buy = r2(d.buy + bal); else d.sell = r2(d.sell + bal);
        o.matched += q;
        o.status = "c";
        o.matchTime = srv.now().format(HMS);
        long n = srv.nextSeq();
        matches.add(new Match(d.date + String.format("%06d", n), d.date, o.matchTime, o, q, px, margin, bal, fee));
    }

    /** Called after a price change: resting orders crossed by the new price fill at their limit price. */
    void onPrice(String code) {
        double cur = srv.price(code);
        for (Order o : new ArrayList<>(orders)) {
            if ("o".equals(o.status) && o.code.equals(code) && ("b".equals(o.bs) ? o.price >= cur : o.price <= cur)) {
                Day d = day();
                fill(o, o.price, d);
                snap(d);
            }
        }
    }

    JsonObject revoke(JsonObject j) {
        String no = s(j, "order_no");
        Order o = null;
        for (Order c : orders) {
            if (c.orderNo.equals(no) || c.localNo.equals(no)) {
                o = c;
            }
        }
        failIf(o == null, "HJ3002", "未找到委托 " + no);
        failIf(!"o".equals(o.status), "HJ3001", "委托 " + no + " 当前状态为" + statusText(o.status) + "，不能撤单");
        Day d = day();
        if (o.open) {
            o.frozenMoney = 0;
        } else if (o.isLong) {
            pos(o.code).longFrozen -= o.amount - o.matched;
        } else {
            pos(o.code).shortFrozen -= o.amount - o.matched;
        }
        o.status = "d";
        o.cancelTime = srv.now().format(HMS);
        snap(d);
        srv.frames().quotesChanged(); // the book moved
        return new JsonObject();
    }

    private static String statusText(String st) {
        switch (st) {
            case "c": return "全部成交";
            case "d": return "已撤销";
            case "p": return "部分成交";
            default: return st;
        }
    }

    // ---------------------------------------------------------------- transfers and passwords

    JsonObject transfer(JsonObject j) {
        String way = s(j, "access_way");
        failIf(!"1".equals(way) && !"2".equals(way), "HJ1002", "access_way 应为 1(转入) 或 2(转出)，收到 '" + way + "'");
        double amt = r2(numField(j, "exch_bal")), max = TradeServer.MAX_TRANSFER_IN;
        String what = "1".equals(way) ? "转入" : "转出";
        failIf(amt <= 0, "HJ1002", "转账金额必须大于 0，收到 " + s(j, "exch_bal"));
        failIf(!owner.fundPwd.equalsIgnoreCase(s(j, "fund_pwd")), "HJ2002",
                "资金密码错误，账户 " + owner.tdAcctNo + " 的" + what + " " + money(amt) + " 未执行");
        failIf("1".equals(way) && amt > max, "HJ4110", "单笔转入 " + money(amt) + " 超过上限 " + money(max));
        failIf("2".equals(way) && amt > canGet(), "HJ4109", "资金不足：可取资金 " + money(canGet()) + "，申请转出 " + money(amt));
        return obj("serial_no", moveFunds(way, amt));
    }

    /** Books a transfer of amt (way "1" in, "2" out) on the trade account; returns its serial number. */
    private String moveFunds(String way, double amt) {
        Day d = day();
        if ("1".equals(way)) {
            cash = r2(cash + amt);
            d.in = r2(d.in + amt);
        } else {
            cash = r2(cash - amt);
            d.out = r2(d.out + amt);
        }
        String serial = d.date + String.format("%06d", srv.nextSeq());
        String time = srv.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        transfers.add(new Transfer(serial, d.date, time, way, amt));
        snap(d);
        return serial;
    }

    // ---------------------------------------------------------------- bank side of a bank-tied account

    /** Seed money of a bank-tied account's bank account (electronic account) and of the debit card bound to it. */
    public static final double BANK_SIDE_CASH = 200000.00, CARD_CASH = 50000.00;
    private double bankBal = BANK_SIDE_CASH, cardBal = CARD_CASH;

    public double bankBalance() {
        return bankBal;
    }

    public double cardBalance() {
        return cardBal;
    }

    /** Checks a transfer between the bank account and the trade account (in: bank to trade); throws why it can't be done. */
    void checkBankTransfer(boolean in, double amt) {
        failIf(amt <= 0, "HJ1002", "转账金额必须大于 0");
        failIf(in && amt > TradeServer.MAX_TRANSFER_IN, "HJ4110", "单笔转入 " + money(amt) + " 超过上限 " + money(TradeServer.MAX_TRANSFER_IN));
        failIf(in && amt > bankBal, "HJ4109", "银行账户余额不足：可用 " + money(bankBal) + "，申请转入 " + money(amt));
        failIf(!in && amt > canGet(), "HJ4109", "资金不足：可取资金 " + money(canGet()) + "，申请转出 " + money(amt));
    }

    /** Moves amt between the bank account and the trade account (checked again); returns the serial number. */
    String bankTransfer(boolean in, double amt) {
        checkBankTransfer(in, amt);
        bankBal = r2(in ? bankBal - amt : bankBal + amt);
        return moveFunds(in ? "1" : "2", amt);
    }

    /** Moves amt between the debit card and the bank account (top-up: card to bank account, else back to the card). */
    void cardTransfer(boolean topUp, double amt) {
        failIf(amt <= 0, "HJ1002", "金额必须大于 0");
        failIf(amt > (topUp ? cardBal : bankBal), "HJ4109", (topUp ? "银行卡余额不足：可用 " + money(cardBal)
                : "可提现金额不足：可用 " + money(bankBal)) + "，申请 " + money(amt));
        cardBal = r2(topUp ? cardBal - amt : cardBal + amt);
        bankBal = r2(topUp ? bankBal + amt : bankBal - amt);
    }

    JsonObject transferSeries(JsonObject j) {
        String way = s(j, "access_way");
        String[] w = window(j);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = transfers.size() - 1; i >= 0; i--) {
            Transfer t = transfers.get(i);
            if ((way.isEmpty() || "0".equals(way) || way.equals(t.way())) && inWindow(t.date(), w)) {
                rows.add(obj("serial_no", t.serial(), "exch_date", t.date(), "o_date", t.time(),
                        "exch_bal", money(t.amount()), "in_account_flag", "1", "access_way", t.way(),
                        "bk_rsp_code", "0000",
                        "bk_rsp_msg", ("1".equals(t.way()) ? "转入成功 " : "转出成功 ") + money(t.amount())));
            }
        }
        return page(rows, j);
    }

    JsonObject transferQuota(JsonObject j) {
        boolean out = "2".equals(s(j, "access_way"));
        String time = "交易日 " + TradeServer.OPEN_FROM + "-" + TradeServer.OPEN_TO + " 可" + (out ? "转出" : "转入");
        String max = money(TradeServer.MAX_TRANSFER_IN);
        return out ? obj("time_info", time, "limit_info", "0", "max_bal", money(canGet()))
                : obj("time_info", time, "limit_info", max, "max_bal", max);
    }

    JsonObject modifyFundPassword(JsonObject j) {
        String neu = s(j, "fund_pwd");
        failIf(!neu.matches("[0-9a-fA-F]{16}"), "HJ1002",
                "新资金密码 fund_pwd 应为 16 位十六进制串，收到 " + neu.length() + " 位");
        failIf(!owner.fundPwd.equalsIgnoreCase(s(j, "old_fund_pwd")), "HJ2002",
                "原资金密码错误，账户 " + owner.tdAcctNo + " 的资金密码未修改");
        failIf(owner.fundPwd.equalsIgnoreCase(neu), "HJ2003", "新资金密码不能与原密码相同");
        owner.fundPwd = neu.toLowerCase();
        return new JsonObject();
    }

    // ---------------------------------------------------------------- queries

    JsonObject todayFunds() {
        Day d = days.get(srv.today());
        return obj("in_bal", money(d == null ? 0 : d.in), "out_bal", money(d == null ? 0 : d.out),
                "curr_bal", money(equity()), "curr_can_use", money(canUse()), "curr_can_get", money(canGet()),
                "real_buy", money(d == null ? 0 : d.buy), "real_sell", money(d == null ? 0 : d.sell),
                "exch_fare", money(d == null ? 0 : d.fare), "posi_margin", money(posiMargin()),
                "exch_froz_bal", money(frozen(false)), "froz_bal", money(0));
    }

    JsonObject positions() {
        JsonArray list = new JsonArray();
        String today = srv.today();
        positions.forEach((code, p) -> {
            if (p.longAmt == 0 && p.shortAmt == 0) {
                return;
            }
            int[] dayAmt = new int[4]; // 4041..4044 filled today
            for (Match m : matches) {
                if (m.date().equals(today) && m.order().code.equals(code)) {
                    dayAmt[Integer.parseInt(m.order().exchType) - 4041] += m.amount();
                }
            }
            list.add(obj("prod_code", code, "day_open_long", dayAmt[0], "day_open_short", dayAmt[1],
                    "day_cov_long", dayAmt[2], "day_cov_short", dayAmt[3],
                    "can_use_long", p.longAmt - p.longFrozen, "can_use_short", p.shortAmt - p.shortFrozen,
                    "long_amt", p.longAmt, "short_amt", p.shortAmt,
                    "long_open_price", money(p.avg(true)), "short_open_price", money(p.avg(false)),
                    "long_posi_price", money(p.avg(true)), "short_posi_price", money(p.avg(false)),
                    "last_settle_price", money(srv.settlePrice(code)), "day_settle_price", money(srv.price(code))));
        });
        JsonObject d = new JsonObject();
        d.add("query_value", list);
        return d;
    }

    JsonObject ordersToday(JsonObject j) {
        String today = srv.today();
        List<JsonObject> rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.date.equals(today)) {
                rows.add(obj("local_order_no", o.localNo, "entr_date", o.date, "entr_time", o.time,
                        "cancel_time", o.cancelTime, "exch_type", o.exchType, "order_no", o.orderNo,
                        "entr_amt", o.amount, "unmatch_amt", o.amount - o.matched, "entr_price", money(o.price),
                        "entr_stat", o.status, "prod_code", o.code, "offset_flag", o.offset));
            }
        }
        return page(rows, j);
    }

    JsonObject orderHistory(JsonObject j) {
        String[] w = window(j);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (inWindow(o.date, w)) {
                rows.add(obj("local_order_no", o.localNo, "order_no", o.orderNo, "entr_stat", o.status,
                        "entr_date", o.date, "entr_time", o.time, "exch_type", o.exchType, "prod_code", o.code, "entr_amount", o.amount,
                        "remain_amount", o.amount - o.matched, "entr_price", money(o.price),
                        "cancel_flag", "o".equals(o.status) ? "1" : "0", "e_exch_time", o.matchTime,
                        "c_exch_time", o.cancelTime));
            }
        }
        return page(rows, j);
    }

    JsonObject matches(JsonObject j, boolean todayOnly) {
        String[] w = todayOnly ? new String[]{srv.today(), srv.today()} : window(j);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = matches.size() - 1; i >= 0; i--) {
            Match m = matches.get(i);
            Order o = m.order();
            if (inWindow(m.date(), w)) {
                rows.add(obj("exch_date", m.date(), "exch_time", m.time(), "prod_code", o.code, "bs", o.bs,
                        "offset_flag", o.offset, "match_price", money(m.price()), "margin", money(m.margin()),
                        "deli_flag", "0", "exch_bal", money(m.bal()), "match_no", m.no(), "exch_fare", money(m.fare()),
                        "order", o.orderNo, "exch_type", o.exchType, "match_amount", m.amount(),
                        "local_order_no", o.localNo, "term_type", o.termType, "market_id", o.market));
            }
        }
        return page(rows, j);
    }

    JsonObject risk() {
        double fl = floating(), margin = posiMargin(), eq = equity() + fl;
        JsonArray prods = new JsonArray();
        for (Map.Entry<String, Position> e : positions.entrySet()) {
            if (e.getValue().longAmt + e.getValue().shortAmt > 0) {
                JsonArray row = new JsonArray();
                row.add(e.getKey());
                row.add(money(floating(e.getKey())));
                prods.add(row);
            }
        }
        JsonObject d = obj("debt_call", money(Math.max(0, margin - eq)),
                "risk_degree2", money(eq > 0 ? margin / eq * 100 : (margin > 0 ? 100 : 0)), "surplus", money(fl));
        d.add("surplus_prod", prods); // rows of [prod_code, floating P/L]
        return d;
    }

    JsonObject fundHistory(JsonObject j) {
        String[] w = window(j);
        List<JsonObject> rows = new ArrayList<>();
        for (Day d : days.descendingMap().values()) {
            if (inWindow(d.date, w)) {
                rows.add(obj("exch_date", d.date, "real_buy", money(d.buy), "real_sell", money(d.sell),
                        "real_margin", money(d.margin), "real_exch_fare", money(d.fare), "defer_fee", money(0),
                        "mark_surplus", money(d.pnl), "curr_bal", money(d.currBal), "curr_can_use", money(d.canUse),
                        "curr_can_get", money(d.canGet), "day_long_froz", money(d.longFroz), "out_bal", money(d.out),
                        "in_bal", money(d.in), "last_margin", money(d.lastMargin)));
            }
        }
        return page(rows, j);
    }

    JsonObject checkDay(JsonObject j) {
        String date = dateField(j, "exch_date");
        failIf(date.compareTo(srv.today()) > 0, "HJ5101", date + " 尚未到来，无结算单（今日 " + srv.today() + "）");
        Day d = days.get(date);
        if (d == null) { // no activity that day: carry the closing figures of the nearest earlier day
            d = new Day(date);
            Map.Entry<String, Day> prev = days.lowerEntry(date), next = days.higherEntry(date);
            if (prev != null) {
                Day p = prev.getValue();
                d.lastBal = d.currBal = p.currBal;
                d.lastMargin = d.margin = p.margin;
                d.canUse = p.canUse;
                d.canGet = p.canGet;
                d.frozen = p.frozen;
                d.longFroz = p.longFroz;
                d.floating = p.floating;
            } else if (next != null) {
                Day n = next.getValue();
                d.lastBal = d.currBal = n.lastBal;
                d.lastMargin = d.margin = n.lastMargin;
                d.canUse = d.canGet = r2(n.lastBal - n.lastMargin);
            } else {
                snap(d);
                d.lastBal = d.currBal;
                d.lastMargin = d.margin;
            }
        }
        String z = money(0);
        JsonArray fund = new JsonArray(), detail = new JsonArray();
        fund.add(obj("curr_bal", money(d.currBal), "curr_can_use", money(d.canUse), "margin", money(d.margin),
                "long_froz", money(d.longFroz), "stor_fare_froz", z, "base_margin", money(d.lastMargin),
                "take_margin", z, "reserve", z, "deli_margin", z, "deli_prepare", z, "last_margin", money(d.lastMargin),
                "last_bal", money(d.lastBal), "last_stor_fare_froz", z, "last_take_margin", z));
        detail.add(obj("in_bal", money(d.in), "out_bal", money(d.out), "impawn_fare", z, "deli_fare", z,
                "lend_fare", z, "breach_fee", z, "item_agio", z, "trans_fee", z, "ag_amerce", z, "storage_fee", z,
                "etf_fee", z, "ag_late_fare", z, "over_due_fee", z, "variety_agio", z, "brand_agio", z,
                "incr_inte", money(d.floating), "cash_balance", z, "buy_bal", money(d.buy), "sell_bal", money(d.sell),
                "diff_bal", money(d.pnl), "exch_fare", money(d.fare), "defer_fee", z, "fifo_fee", z,
                "surplus", money(d.currBal - d.lastBal - d.in + d.out)));
        JsonObject r = new JsonObject();
        r.add("AcctSettleFund", fund);
        r.add("AcctSettleFundDetail", detail);
        return r;
    }

    // ---------------------------------------------------------------- request helpers

    /** query_type "2": start_date..end_date inclusive; otherwise the last `days` days up to today (default 30). */
    private String[] window(JsonObject j) {
        if ("2".equals(s(j, "query_type"))) {
            String a = dateField(j, "start_date"), b = dateField(j, "end_date");
            failIf(a.compareTo(b) > 0, "HJ1002", "起始日期 " + a + " 晚于结束日期 " + b);
            return new String[]{a, b};
        }
        int n = s(j, "days").isEmpty() ? 30 : intField(j, "days");
        failIf(n < 1, "HJ1002", "查询天数 days 必须大于 0，收到 " + n);
        LocalDate t = srv.now().toLocalDate();
        DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
        return new String[]{t.minusDays(n - 1).format(f), t.format(f)};
    }

    private static boolean inWindow(String date, String[] w) {
        return date.compareTo(w[0]) >= 0 && date.compareTo(w[1]) <= 0;
    }

    /** One page (curr_page from 1, paginal_num rows; all rows when paginal_num is empty or 0). */
    private static JsonObject page(List<JsonObject> rows, JsonObject j) {
        int size = s(j, "paginal_num").isEmpty() ? 0 : intField(j, "paginal_num");
        int cur = s(j, "curr_page").isEmpty() ? 1 : Math.max(1, intField(j, "curr_page"));
        if (size <= 0) {
            size = Math.max(1, rows.size());
        }
        JsonArray list = new JsonArray();
        for (int i = (cur - 1) * size; i < Math.min(rows.size(), cur * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject d = obj("curr_page", cur, "page_count", (rows.size() + size - 1) / size, "total_count", rows.size());
        d.add("query_value", list);
        return d;
    }

    private static String dateField(JsonObject j, String key) {
        String v = s(j, key).replace("-", "");
        try {
            LocalDate.parse(v, DateTimeFormatter.BASIC_ISO_DATE);
            return v;
        } catch (DateTimeParseException e) {
            throw new ApiException("HJ1002", "字段 " + key + " 的值 '" + s(j, key) + "' 不是 yyyyMMdd 日期");
        }
    }

    private static int intField(JsonObject j, String key) {
        try {
            return Integer.parseInt(s(j, key));
        } catch (NumberFormatException e) {
            throw new ApiException("HJ1002", "字段 " + key + " 的值 '" + s(j, key) + "' 不是整数");
        }
    }

    private static double numField(JsonObject j, String key) {
        try {
            double v = Double.parseDouble(s(j, key));
            if (Double.isNaN(v) || Double.isInfinite(v)) {
                throw new NumberFormatException();
            }
            return v;
        } catch (NumberFormatException e) {
            throw new ApiException("HJ1002", "字段 " + key + " 的值 '" + s(j, key) + "' 不是数字");
        }
    }
}
