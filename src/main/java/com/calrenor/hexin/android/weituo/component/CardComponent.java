package com.calrenor.hexin.android.weituo.component;

/**
 * Bank side of the logged-in trade account: broker id, bank name, account and token.
 * Subclasses add what each bank's card binding reports.
 */
public class CardComponent {

    public String branchId;
    protected String token;
    protected String bankName;
    protected String account;

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
