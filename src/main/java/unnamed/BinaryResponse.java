package unnamed;

/**
 * Binary reply: a data type, a status and the raw bytes. getType gives the data type and
 * getBytes/getPayload/getBuffer give the bytes, under the names the receivers use.
 */
public class BinaryResponse extends BaseStruct implements BinaryStruct {
    private final int dataType;
    private final int status;
    private final byte[] data;

    public BinaryResponse(int dataType, int status, byte[] data) {
        this.dataType = dataType;
        this.status = status;
        this.data = data;
    }

    public int getDataType() {
        return dataType;
    }

    public int getType() {
        return dataType;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    public byte[] getBytes() {
        return data;
    }

    public byte[] getPayload() {
        return data;
    }

    public byte[] getBuffer() {
        return data;
    }
}
