// Stand-in for the trading backend the app's network library talks to; used on this machine only.
package tradeserver;

import cn.com.allalia.netlib.util.CryptoUtils;

/** One customer: login identity, trade (td) account, bank sub-account and the funds ledger. */
public final class Account {
    public final String uid, acctNo, mobile, custName, branchId, bankNo, bankName;
    public final String tdAcctNo, tdAccountNo, subAcctNo, subAcctName, setteBankName;
    /** Login password as lowercase MD5 hex; fund password as md5Mid16. */
    String loginPwd, fundPwd;
    /** "1" = trade account open, "2" = pre-opened (PRE_OPEN_2_REAL_OPEN turns it to "1"). */
    String isTdOpen;
    String sessionId;
    public final Ledger ledger;

    Account(TradeServer srv, String uid, String acctNo, String mobile, String custName, String branchId,
            String bankNo, String bankName, String tdAcctNo, String tdAccountNo, String isTdOpen,
            String subAcctNo, String subAcctName, String setteBankName,
            String loginPlain, String fundPlain, double cash) {
        this.uid = uid;
        this.acctNo = acctNo;
        this.mobile = mobile;
        this.custName = custName;
        this.branchId = branchId;
        this.bankNo = bankNo;
        this.bankName = bankName;
        this.tdAcctNo = tdAcctNo;
        this.tdAccountNo = tdAccountNo;
        this.isTdOpen = isTdOpen;
        this.subAcctNo = subAcctNo;
        this.subAcctName = subAcctName;
        this.setteBankName = setteBankName;
        this.loginPwd = CryptoUtils.md5Hex(loginPlain);
        this.fundPwd = CryptoUtils.md5Mid16(fundPlain);
        this.ledger = new Ledger(srv, this, cash);
    }

    public String isTdOpen() {
        return isTdOpen;
    }

    public String hasBankSubAcct() {
        return subAcctNo == null ? "0" : "1";
    }

    public String sessionId() {
        return sessionId;
    }
}
