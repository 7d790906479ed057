package unnamed;

/**
 * The control reply ({@link CtrlStruct}) as the funds-to-card transfer reads it.
 */
public interface BankInfoMessage {
    String getData(int id);
}
