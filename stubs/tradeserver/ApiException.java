// Stand-in for the trading backend the app's network library talks to; used on this machine only.
package tradeserver;

/** An error reply: rsp_code plus a message built from the actual situation. */
public final class ApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }
}
