package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the account-to-bank transfer reads it.
 */
public interface AvailableMoneyResponse {
    String getField(int id);
}
