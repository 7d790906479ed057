package unnamed;

import java.util.Hashtable;

/**
 * Control reply: one text value per control id. The value readers below are the names the
 * receivers use for it; each gives the value of the id, or null when the reply has no such id.
 */
public class CtrlStruct extends BaseStruct implements TextStruct, FieldResponse, DataResponse, StuffResponse,
        ParsedResponse, DataStruct, TextResponse, QueryResult, BalanceResponse, AvailableMoneyResponse,
        BankInfoMessage, TableResponse, SuccessResponse {
    private int ctrlCount;
    private int startIndex;
    private Hashtable<Integer, Integer> idTable = new Hashtable<>();
    private Hashtable<Integer, Integer> buttonTypeTable = new Hashtable<>();
    private Hashtable<Integer, String> tipTable = new Hashtable<>();

    public void setCtrlCount(int ctrlCount) {
        this.ctrlCount = ctrlCount;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setIdTable(Hashtable<Integer, Integer> idTable) {
        this.idTable = idTable;
    }

    public void setButtonTypeTable(Hashtable<Integer, Integer> buttonTypeTable) {
        this.buttonTypeTable = buttonTypeTable;
    }

    public void setTipTable(Hashtable<Integer, String> tipTable) {
        this.tipTable = tipTable;
    }

    @Override
    public String getValue(int id) {
        return tipTable == null ? null : tipTable.get(id);
    }

    @Override
    public String getCtrlValue(int id) {
        return getValue(id);
    }

    @Override
    public String getFieldValue(int id) {
        return getValue(id);
    }

    @Override
    public String getData(int id) {
        return getValue(id);
    }

    @Override
    public String getStringValue(int id) {
        return getValue(id);
    }

    @Override
    public String getValueById(int id) {
        return getValue(id);
    }

    @Override
    public String getField(int id) {
        return getValue(id);
    }
}
