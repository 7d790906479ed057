package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the card-to-funds transfer reads it.
 */
public interface BalanceResponse {
    String getValueById(int id);
}
