package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the bank card manager reads it.
 */
public interface TextResponse {
    String getValue(int id);
}
