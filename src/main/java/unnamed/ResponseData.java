package unnamed;

/**
 * A reply struct, routed to its receiver by instance id. It also carries the page and frame id of
 * the request it answers. The table, text, control, binary and result forms extend it.
 */
public class ResponseData {
    private int instanceId;
    private int pageId;
    private int frameId;

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getFrameId() {
        return frameId;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }
}
