/*
 * Plain holder for one trade account's login data; at construction its url is split on '#' into
 * serverKey and tradeAccountId.
 */
package com.calrenor.hexin.android.weituo.account;

public class TradeAccount {
    public int loginType;
    public String server;
    public String branch;
    public String serverKey;
    public String tradeAccountId;
    public String accountNo;
    /** 交易密码 */
    public String password;
    public String secureToken;
    public String fingerprintKey;
    public String userId;
    public String accountType;
    public String url;
    public String extra;

    public TradeAccount(String accountNo, String password, String branch, String userId, String accountType, String server, String url, String extra) {
        super();
        this.accountNo = accountNo;
        this.password = password;
        this.branch = branch;
        this.userId = userId;
        // accountType must not be null, since equals is called on it; "0" is stored as "1".
        this.accountType = accountType.equals("0") ? "1" : accountType;
        this.server = server;
        this.url = url;
        this.extra = extra;

        parseUrlParts();
    }

    private void parseUrlParts() {
        if (url != null) {
            // Example: "srv#42#x" sets serverKey to "srv" and tradeAccountId to "42" and ignores
            // the rest; a url with no '#' leaves both null.
            String[] parts = url.split("#");
            if (parts != null && parts.length > 1) {
                tradeAccountId = parts[1];
                serverKey = parts[0];
            }
        }
    }

    /**
     * Returns null for a null item; otherwise serverKey#tradeAccountId#host#port# with a trailing
     * '#'. Splitting this string on '#' gives back serverKey and tradeAccountId as the first two
     * parts.
     */
    public static String serializeSession(AccountItem item) {
        StringBuilder builder = new StringBuilder();
        if (item == null) {
            return null;
        }
        builder.append(item.serverKey).append("#").append(item.tradeAccountId).append("#").append(item.host).append("#").append(item.port).append("#");
        return builder.toString();
    }
}
