package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the login handler reads it.
 */
public interface TextStruct {
    String getCtrlValue(int id);
}
