package unnamed;

/**
 * The reply struct under the name the struct builders and the older receivers use. Every reply
 * form extends it, so each reply is both a BaseStruct and a {@link ResponseData}.
 */
public class BaseStruct extends ResponseData {
}
