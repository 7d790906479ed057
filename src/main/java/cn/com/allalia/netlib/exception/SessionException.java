package cn.com.allalia.netlib.exception;

/**
 * The server ended the session (SE0001 to SE0003).
 */
public class SessionException extends Exception {
    private final String code;

    public SessionException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
