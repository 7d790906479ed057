package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the account-to-bank (SJR) transfer reads it.
 */
public interface TableResponse {
    String getData(int id);
}
