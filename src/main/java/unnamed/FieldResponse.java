package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the trade components read it.
 */
public interface FieldResponse {
    String getFieldValue(int id);

    String getValue(int id);
}
