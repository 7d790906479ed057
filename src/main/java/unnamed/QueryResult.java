package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the bank-to-account transfer reads it.
 */
public interface QueryResult {
    String getStringValue(int id);
}
