package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the login controller reads it.
 */
public interface ParsedResponse {
    String getValue(int id);
}
