package cn.com.allalia.netlib.exception;

/**
 * A successful reply that carries no data.
 */
public class NullDataException extends ServerException {
    public NullDataException(String code, String msg) {
        super(code, msg);
    }
}
