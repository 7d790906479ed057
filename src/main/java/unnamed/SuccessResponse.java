package unnamed;

/**
 * The control reply ({@link CtrlStruct}) taken as a finished transfer.
 */
public interface SuccessResponse {
}
