package unnamed;

/**
 * A {@link RequestReceiver} under the name the capital and stuff requests use.
 */
public interface RequestClient extends RequestReceiver {
}
