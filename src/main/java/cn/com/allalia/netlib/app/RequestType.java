package cn.com.allalia.netlib.app;

/**
 * Operation codes sent as {@code exch_code}. Client operations (account type 1) carry the uid in
 * the head, trade operations (account type 2) the trade account number.
 */
public enum RequestType {
    INIT("C1001", 1),
    LOGIN("C1002", 1),
    MODIFY_LOGIN_PASSWORD("C1003", 1),
    AVAILABLE_BANKS("C1004", 1),
    BANK_SUB_ACCOUNT("C1005", 1),
    UP_COLLECTION("C1006", 1),
    CHECK_OPEN_TIME("C1007", 1),
    PRE_OPEN_2_REAL_OPEN("C1008", 1),
    FUNDS_TRANSFER("T2001", 2),
    TRANSFER_SERIES("T2002", 2),
    TRANSFER_TIME_AND_QUOTA("T2003", 2),
    TODAY_FUNDS_QUERY("T2004", 2),
    DECLARATION("T2005", 2),
    REVOKE_DECLARATION("T2006", 2),
    POSITION_QUERY_DELAY("T2007", 2),
    QUERY_DELEGATION_TODAY_HISTORY("T2008", 2),
    TODAY_DELEGATE_QUERY("T2009", 2),
    QUERY_TRANSACTION_TODAY_HISTORY("T2010", 2),
    TODAY_TRANSACTION_QUERY("T2011", 2),
    RISK_DEGREE("T2012", 2),
    HISTORY_FUNDS_STATEMENT_QUERY("T2013", 2),
    CHECK_DAY("T2014", 2),
    MODIFY_FUNDS_PASSWORD("T2015", 2),
    RATE_QUERY("T2016", 2),
    TRADE_DATE("T2017", 2);

    public final String exchCode;
    public final int accountType;

    RequestType(String exchCode, int accountType) {
        this.exchCode = exchCode;
        this.accountType = accountType;
    }
}
