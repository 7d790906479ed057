package com.calrenor.hexin.android.weituo.account;

/**
 * Receives the results of the account-list upload and download clients.
 */
interface AccountListCallback {

    void handleDownloadResult(byte[] data, boolean succeeded, boolean isRetry);

    void handleUploadResult(byte[] data, int attempt);

    void handleUploadFailure(int attempt, long version);

    long getVersion();

    void setUploadSuspended(boolean uploadSuspended);
}
