package unnamed;

/**
 * A requester registered under an instance id: request() sends its request, and receive() gets
 * the reply struct delivered for that id.
 */
public interface PageComponent {
    void request();

    void receive(ResponseData data);
}
