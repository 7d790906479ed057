/*
 * Builds and sends the auth-server requests behind the check-code flows: sending a code for login
 * or registration, for modifying account binding info, or for a sign code, and verifying a
 * received code. request() picks one send method by requestType. Each method builds a body of
 * host=auth plus a verify URL and passes it to MiddlewareProxy.request with an instance id from
 * InstanceRegistry, so the reply comes back to receive in AbstractCheckCodeClient. Mobile numbers,
 * and in one case the sign code, go through HexinUtils.encryptAndFormatBase64 and are then
 * URL-encoded.
 */
package com.calrenor.hexin.android.component.checkcode;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CheckCodeLoginClient extends AbstractCheckCodeClient {

    private String mobileNum;

    private String userName;

    /**
     * While false, buildLoginCheckCodeBody encrypts mobileNum before sending; when true, the
     * number is sent as already encrypted.
     */
    private boolean encrypted = false;

    private String signCode;

    public CheckCodeLoginClient(int requestType, String mobileNum, CheckCodeResultHandler.ResultListener listener) {
        super(listener, requestType);
        this.mobileNum = mobileNum;
    }

    public CheckCodeLoginClient(int requestType, String mobileNum, String signCode,
                                CheckCodeResultHandler.ResultListener listener) {
        super(listener, requestType);
        this.mobileNum = mobileNum;
        this.signCode = signCode;
    }

    /**
     * Mapping of request types: 0 is the login code; 1 and 2 are the modify code without and with
     * the user name; 3 sends a sign code; 4 is modify without a name; 5 is active info. Types 6
     * and 8 both verify with the mobile number, 7 verifies an encrypted sign code, and 9 verifies
     * without the mobile in the body. Any other value sends nothing, so the listener is never
     * called.
     */
    @Override
    public void request() {
        switch (requestType) {
            case 0:
                sendLoginCheckCode();
                break;
            case 1:
                sendModifyCheckCode(false);
                break;
            case 2:
                sendModifyCheckCode(true);
                break;
            case 3:
                sendSignCode();
                break;
            case 4:
                sendModifyCheckCodeNoName();
                break;
            case 5:
                sendModifyActiveInfo();
                break;
            case 6:
                verifySignCodeMobile();
                break;
            case 7:
                verifySignCode();
                break;
            case 8:
                verifySignCodeMobile();
                break;
            case 9:
                verifySignCodeNoCheck();
                break;
            default:
                break;
        }
    }

    private void sendLoginCheckCode() {
        if (TextUtils.isEmpty(mobileNum)) {
            Logger.error("CheckCodeLoginClient", "getCheckcodeForLoginOrReg() --> TextUtils.isEmpty(" +
                    "mobileNum)");
            return;
        }
        String content = buildLoginCheckCodeBody();
        MiddlewareProxy.request(4222, 1101, InstanceRegistry.acquireInstanceId(this), content);
    }

    private String buildLoginCheckCodeBody() {
        String udid = MiddlewareProxy.getHangqingConfigManager().getUniqueId();
        String encodeMobile = !encrypted ? HexinUtils.encryptAndFormatBase64(mobileNum) :
                mobileNum;
        String url = null;
        try {
            // Base64 output can contain +, / and =, so it is URL-encoded before it goes into the
            // query string.
            url = String.format("host=auth\r\nurl=verify?reqtype=wlh_thsreg_modify&mobile_login=1&qsid=800"
                            + "&regflag&udid=%s&encoding=GBK&mobile=%s&rsa_version=%s",
                    udid, URLEncoder.encode(encodeMobile, "UTF-8"),
                    HexinUtils.getRSAVer());
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding fails, the body becomes an empty string and the caller still sends
            // it.
            url = "";
            Logger.printStackTrace(e);
        }
        return url;
    }

    /**
     * Type 1 needs only the mobile number; type 2 also needs userName and stops with an error log
     * when that is empty.
     */
    private void sendModifyCheckCode(boolean isWithUserName) {
        if (TextUtils.isEmpty(mobileNum)) {
            return;
        }

        if (isWithUserName && TextUtils.isEmpty(userName)) {
            Logger.error("CheckCodeLoginClient", "getCheckcodeForLoginOrReg() --> isWithUserName && " +
                    "TextUtils.isEmpty(mUserName)");
            return;
        }

        String content = buildModifyCheckCodeBody(isWithUserName);
        MiddlewareProxy.request(4224, 1101, InstanceRegistry.acquireInstanceId(this), content);
    }

    private String buildModifyCheckCodeBody(boolean isBindUser) {
        // The template is completed in two steps. buildRequestTypeParam inserts the type value,
        // and for a bound user the naccount parameter is appended as is. Only then does
        // String.format fill in userid, mobile and rsa_version. For requestType 4 the body
        // contains ...source=001007&type=2&userid=<user id>&mobile_login=1...
        String content = "host=auth\r\nurl=verify?reqtype=pa_modify_active_info_v2&mode=2&source=001007&"
                + buildRequestTypeParam()
                + "&userid=%s&mobile_login=1&secflag=1&encoding=GBK&mobile=%s&rsa_version=%s";
        if (isBindUser) {
            content += "&naccount=" + userName;
        }
        String userId = MiddlewareProxy.getUserId();
        String encodedMobile = HexinUtils.encryptAndFormatBase64(mobileNum);
        String url = null;
        try {
            url = String.format(content, userId, URLEncoder.encode(encodedMobile, "UTF-8"),
                    HexinUtils.getRSAVer());
        } catch (UnsupportedEncodingException e) {
            url = "";
            Logger.printStackTrace(e);
        }
        return url;
    }

    /**
     * Maps the request type to the server type value: 1 or 2 give type=1, 4 gives type=2, 5 gives
     * type=3, and any other type gives an empty string.
     */
    private String buildRequestTypeParam() {
        if (requestType == 1 || requestType == 2) {
            return "type=1";
        } else if (requestType == 5) {
            return "type=3";
        } else if (requestType == 4) {
            return "type=2";
        }
        return "";
    }

    private void sendSignCode() {
        String content = buildSignCodeBody();
        MiddlewareProxy.request(4225, 1101, InstanceRegistry.acquireInstanceId(this), content);
    }

    /**
     * Needs no mobile number; the code is requested for the current user id, with a length
     * parameter of 6.
     */
    private String buildSignCodeBody() {
        return String.format("host=auth\r\nurl=verify?reqtype=common_signcode_send&mobile_login=1"
                + "&source=170420&length=6&userid=%s&encoding=GBK", MiddlewareProxy.getUserId());
    }

    private void sendModifyCheckCodeNoName() {
        if (TextUtils.isEmpty(mobileNum)) {
            return;
        }
        String content = buildModifyCheckCodeBody(false);
        MiddlewareProxy.request(4224, 1101, InstanceRegistry.acquireInstanceId(this), content);
    }

    /**
     * Unlike the other modify requests, this one has no guard and sends no mobile number; it uses
     * a fixed type=3 with notcheck=1.
     */
    private void sendModifyActiveInfo() {
        String content = buildModifyActiveInfoBody();
        MiddlewareProxy.request(4224, 1101, InstanceRegistry.acquireInstanceId(this), content);
    }

    private String buildModifyActiveInfoBody() {
        return String.format("host=auth\r\nurl=verify?reqtype=pa_modify_active_info_v2&mobile_login=1"
                        + "&notcheck=1&mode=2&source=001007&type=3&userid=%s&encoding=GBK",
                MiddlewareProxy.getUserId());
    }

    /**
     * Used for both request types 6 and 8; mobileNum and signCode must both be set or nothing is
     * sent.
     */
    private void verifySignCodeMobile() {
        if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(signCode)) {
            return;
        }
        String content = buildVerifyMobileBody();
        MiddlewareProxy.request(4223, 1101, InstanceRegistry.acquireInstanceId(this), content);
    }

    private String buildVerifyMobileBody() {
        // Only the mobile number is encrypted here; the sign code goes into the query as given,
        // without URL encoding.
        String encodedMobile = HexinUtils.encryptAndFormatBase64(mobileNum);
        String url = null;
        try {
            url = String.format("host=auth\r\nurl=verify?reqtype=wlh_check_signcode_mobile&mobile_login=1"
                            + "&isweb=0&encoding=GBK&mobile=%s&rsa_version=%s&signcode=%s",
                    URLEncoder.encode(encodedMobile, "UTF-8"), HexinUtils.getRSAVer(), signCode);
        } catch (UnsupportedEncodingException e) {
            url = "";
            Logger.printStackTrace(e);
        }
        return url;
    }

    /**
     * Uses request number 4226 rather than 4223, and checks the code against the user id instead
     * of a mobile number.
     */
    private void verifySignCode() {
        if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(signCode)) {
            return;
        }
        String content = buildVerifySignCodeBody();
        MiddlewareProxy.request(4226, 1101, InstanceRegistry.acquireInstanceId(this), content);
    }

    private String buildVerifySignCodeBody() {
        String userId = MiddlewareProxy.getUserId();
        // Here the sign code itself is encrypted and Base64-encoded, then URL-encoded; mobileNum
        // is required by the guard but is not sent.
        String encodedSignCode = HexinUtils.encryptAndFormatBase64(signCode);
        String url = null;
        try {
            url = String.format("host=auth\r\nurl=verify?reqtype=common_signcode_check&mobile_login=1"
                            + "&userid=%s&source=170420&encoding=GBK&signcode=%s&rsa_version=%s", userId,
                    URLEncoder.encode(encodedSignCode, "UTF-8"),
                    HexinUtils.getRSAVer());
        } catch (UnsupportedEncodingException e) {
            url = "";
            Logger.printStackTrace(e);
        }
        return url;
    }

    /**
     * Shares request number 4223 with verifySignCodeMobile and has the same guard, but the body
     * names the user by user id and carries the sign code unencrypted.
     */
    private void verifySignCodeNoCheck() {
        if (TextUtils.isEmpty(mobileNum) || TextUtils.isEmpty(signCode)) {
            return;
        }
        String content = buildVerifySignCodeNoCheckBody();
        MiddlewareProxy.request(4223, 1101, InstanceRegistry.acquireInstanceId(this), content);
    }

    private String buildVerifySignCodeNoCheckBody() {
        return String.format("host=auth\r\nurl=verify?reqtype=wlh_check_signcode_mobile&mobile_login=1"
                        + "&userid=%s&encoding=GBK&rsa_version=%s&signcode=%s", MiddlewareProxy.getUserId
                (), HexinUtils.getRSAVer(), signCode);
    }

}
