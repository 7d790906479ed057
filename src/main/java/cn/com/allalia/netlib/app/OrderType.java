package cn.com.allalia.netlib.app;

/**
 * Order kinds sent as {@code exch_type}: spot buy/sell and the four deferred (T+D) kinds.
 */
public enum OrderType {
    SPOT_BUY("4011"),
    SPOT_SELL("4012"),
    OPEN_MORE("4041"),
    OPEN_EMPTY("4042"),
    CLOSE_MORE("4043"),
    CLOSE_EMPTY("4044");

    public final String code;

    OrderType(String code) {
        this.code = code;
    }
}
