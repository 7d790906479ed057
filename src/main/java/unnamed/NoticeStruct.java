package unnamed;

/**
 * The text reply as it is built (see {@link MessageResponse}).
 */
public class NoticeStruct extends MessageResponse {
    private final int type;

    public NoticeStruct(int type) {
        this.type = type;
    }
}
