package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the capital and notice loaders read it.
 */
public interface StuffResponse {
    String getValue(int id);
}
