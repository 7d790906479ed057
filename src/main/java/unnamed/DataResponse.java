package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the transfer and profit components read it.
 */
public interface DataResponse {
    String getData(int id);

    String getValue(int id);
}
