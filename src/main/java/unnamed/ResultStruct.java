package unnamed;

/**
 * Result reply: a result id and its status.
 */
public class ResultStruct extends BaseStruct {
    private final int id;
    private final int status;

    public ResultStruct(int id, int status) {
        this.id = id;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
