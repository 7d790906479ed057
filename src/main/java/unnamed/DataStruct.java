package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the capital and notice menus read it.
 */
public interface DataStruct {
    String getValue(int id);
}
