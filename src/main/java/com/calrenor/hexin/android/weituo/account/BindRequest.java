package com.calrenor.hexin.android.weituo.account;

/**
 * Parameters of one trade login or fingerprint binding request. The English fields are read by
 * the HTTP (8888) path and the binding client; the pinyin fields are the same values under the
 * names the binary login packet (11601/22300) uses.
 */
public class BindRequest {

    /** 交易账户 */
    public String account;
    /** 交易密码 */
    public String password;
    /** 交易密码, kept on the account after a successful login */
    public String ticket;
    public String accountType;
    /** 券商id (qsid), also decides which login client runs ("8888" = HTTP) */
    public String branchId;
    public String branchName;
    public int loginType;
    public int retry;

    // 指纹绑定信息
    public String bindId;
    public String bindToken;

    // 指纹绑定包字段
    public String userName;
    public String userPassword;
    public String token;
    public String fingerprint;
    public String client;
    public String sessionId;

    // 登录包字段
    public String zjzh;   // 资金账号
    public String zhjgdm; // 机构代码
    public String shzh;
    public String khxm;   // 客户姓名
    public String jymm;   // 账户类型
    public String khjymm; // 交易密码
    public String sjbj;
    public String cxid;
    public String date;   // 券商id
    public String userId; // 营业部id

    /**
     * @param account     交易账户
     * @param password    交易密码
     * @param userName    客户姓名
     * @param flag        数据标记
     * @param accountType 账户类型
     * @param extra       附加账号
     * @param branchId    券商id, see {@link #buildBranchParam(AccountGroup)}
     * @param queryId     查询id
     */
    public BindRequest(String account, String password, String userName, String flag, String accountType,
                       String extra, String branchId, String queryId) {
        this.account = account;
        this.password = password;
        this.ticket = password;
        this.userName = userName;
        this.accountType = accountType;
        this.branchId = branchId;

        this.zjzh = account;
        this.khjymm = password;
        this.khxm = userName;
        this.sjbj = flag;
        this.jymm = accountType;
        this.shzh = extra;
        this.zhjgdm = branchId;
        this.date = branchId;
        this.cxid = queryId;
    }

    /**
     * 组装营业部机构参数: the broker id of the group, "" when there is no group.
     */
    public static String buildBranchParam(AccountGroup group) {
        if (group == null || group.qsId == null) {
            return "";
        }
        return group.qsId.trim();
    }
}
