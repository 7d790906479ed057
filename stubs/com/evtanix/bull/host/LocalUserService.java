// Stand-in for the host app's user service (the host app is not part of this app): one local,
// non-temporary user who is always signed in.
package com.evtanix.bull.host;

import android.util.Log;

import com.evtanix.bull.plugininterface.BullTHSUserInterface;

public final class LocalUserService implements BullTHSUserInterface {
    public static final String USER_ID = "10000001";
    public static final String USER_NAME = "local";
    private static final LocalUserService INSTANCE = new LocalUserService();

    private THSUserChangeCallBackWithUserId userChangeListener;
    private THSWTLoginStruct wtLoginListener;

    private LocalUserService() {
    }

    public static LocalUserService getInstance() {
        return INSTANCE;
    }

    @Override
    public THSUser getTHSUserInfo() {
        return new THSUser(USER_ID, USER_NAME);
    }

    @Override
    public boolean isTHSCurrentUserTemp() {
        return false;
    }

    @Override
    public String getTHSCookie() {
        return "userid=" + USER_ID + "; username=" + USER_NAME;
    }

    /** The local user is always signed in, so there is no sign-in screen to show. */
    @Override
    public void gotoTHSLoginActivity() {
        Log.i("LocalUserService", "user " + USER_ID + " is already signed in");
    }

    /** The host knows no phone of the local user; a phone bound in the app is kept by the TCP client. */
    @Override
    public void isBindPhoneCallback(THSIsBindPhone callback) {
        if (callback != null) {
            callback.callBack(LoopbackTcpClient.getInstance().getLoginStatus() == 2 ? 2 : 1);
        }
    }

    /** Kept for a user change; the local user never changes. */
    @Override
    public void setTHSUserChangeListener(THSUserChangeCallBackWithUserId listener) {
        this.userChangeListener = listener;
    }

    /** Kept for a trade login done by the host; the local host does none. */
    @Override
    public void setTHSWTLoginStructListener(THSWTLoginStruct listener) {
        this.wtLoginListener = listener;
    }
}
