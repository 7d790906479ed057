// Stand-in for the host's user service interface (the host app is not part of this app).
package com.evtanix.bull.plugininterface;

/** The host's signed-in user. */
public interface BullTHSUserInterface {

    class THSUser {
        public final String userId;
        public final String userName;

        public THSUser(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }
    }

    /** Answers whether the user has a bound phone: 1 = not bound, 2 = bound. */
    interface THSIsBindPhone {
        void callBack(int isBind);
    }

    interface THSUserChangeCallBackWithUserId {
        void callBackWithUserId(String oldUserId, String newUserId);
    }

    interface THSWTLoginStruct {
        void callBackWithWTLoginStruct(Object wtStruct);
    }

    THSUser getTHSUserInfo();

    boolean isTHSCurrentUserTemp();

    String getTHSCookie();

    void gotoTHSLoginActivity();

    void isBindPhoneCallback(THSIsBindPhone callback);

    void setTHSUserChangeListener(THSUserChangeCallBackWithUserId listener);

    void setTHSWTLoginStructListener(THSWTLoginStruct listener);
}
