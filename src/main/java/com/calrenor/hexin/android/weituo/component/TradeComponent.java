/*
 * Declares the trade-side requests a component must offer, the parameter and result holders they
 * use, and one callback interface per result shape. Each callback extends ResultListener, so
 * message replies can also be delivered through its onResult.
 */
package com.calrenor.hexin.android.weituo.component;

public interface TradeComponent extends QueryListenerHolder {
    void requestPriceChange(Transaction.TradeType tradeInfo, String price, TextCallback callback, String... args);

    void requestTransactionInfo(TransactionCallback callback);

    void requestFiveFields(FiveFieldParams params, ResultListener callback);

    void requestHeader(String param, HeaderCallback callback);

    void requestSimple(ResultListener callback);

    void requestSevenFields(String firstParam, String secondParam, SevenFieldCallback callback, String... args);

    void requestStringResult(StringCallback callback);

    /**
     * Plain holder that TradeRequestComponent.SevenFieldRequest fills from seven reply fields,
     * first through seventh in the order that request's parser assigns them.
     */
    class SevenFieldResult {
        public String first;

        public String second;

        public String third;

        public String fourth;

        public String fifth;

        public String sixth;

        public String seventh;

    }

    /**
     * Immutable set of five values, substituted in order into the five control values of the
     * five-field request.
     */
    class FiveFieldParams {
        final String first;
        final String second;
        final String third;
        final String fourth;
        final String fifth;

        public FiveFieldParams(String first, String second, String third, String fourth, String fifth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
            this.fifth = fifth;
        }
    }

    interface TransactionCallback extends ResultListener {
        void onTransactionInfo(Transaction.PriceWarning priceWarning);
    }

    interface SevenFieldCallback extends ResultListener {
        /**
         * When sent by SevenFieldRequest, type is always 1.
         */
        void onSevenFields(TradeComponent.SevenFieldResult sevenFieldResult, int type);
    }

    interface HeaderCallback extends ResultListener {
        void onHeader(HeaderInfo headerInfo);
    }

    interface StringCallback extends ResultListener {
        void onText(String fieldText);
    }

    class HeaderInfo {
        public String code;
        public String market;
        public String name;
    }

    interface TextCallback extends ResultListener {
        void onText(String newPrice);
    }

}
