package unnamed;

/**
 * The binary reply ({@link BinaryResponse}) as the account clients read it.
 */
public interface BinaryStruct {
    byte[] getData();

    int getStatus();
}
