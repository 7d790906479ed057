/*
 * Process-wide holder for the latest account struct. The single instance is created when the class
 * loads, and cacheAccount replaces the stored struct while holding that instance's lock.
 */
package com.calrenor.hexin.android.weituo.account;

import unnamed.BaseStruct;

/**
 * 保存主程序委托登录回调送来的最近一次账号数据 (通知 3000 或登录成功结果)
 */
public class AccountCache {
    private static final AccountCache INSTANCE = new AccountCache();

    private BaseStruct accountStruct;

    private AccountCache() {
    }

    public static AccountCache getInstance() {
        return INSTANCE;
    }

    public synchronized void cacheAccount(BaseStruct struct) {
        this.accountStruct = struct;
    }
}
