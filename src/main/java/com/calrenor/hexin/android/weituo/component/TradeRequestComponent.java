/*
 * Implements TradeComponent with a request object for each operation it handles. Each object is
 * created on first use and reused, so every call replaces the stored callback and parameters.
 * Requests are sent on the current page with ids from InstanceRegistry. Price changes are
 * debounced: DelayedPriceRequest schedules its send 200 ms ahead and cancels any send still
 * waiting, so rapid calls send only the last one. Field replies are read by numeric key into
 * strings or result holders, and message replies are forwarded through onResult. release() cancels
 * every request that was created, including a pending scheduled send.
 */
package com.calrenor.hexin.android.weituo.component;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.AsyncExecutor;
import com.calrenor.hexin.util.Logger;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.FieldResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class TradeRequestComponent implements TradeComponent {
    private DelayedPriceRequest delayedPriceRequest;
    private TransactionInfoRequest transactionInfoRequest;
    private SimpleRequest simpleRequest;
    private SevenFieldRequest sevenFieldRequest;
    private StringResultRequest stringResultRequest;
    private FiveFieldRequest fiveFieldRequest;

    // Template for three-field request
    private static String threeFieldTemplate = "ctrlcount=3\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34565\nctrlvalue_1=%2$s\nctrlid_2=34577\nctrlvalue_2=%3$s";
    // Template for two-field request
    private static String twoFieldTemplate = "ctrlcount=2\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34577\nctrlvalue_1=%2$s";
    // Template for five-field request
    private static String fiveFieldTemplate = "ctrlcount=5\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34564\nctrlvalue_1=%2$s\nctrlid_2=34565\nctrlvalue_2=%3$s\nctrlid_3=34566\nctrlvalue_3=%4$s\r\nctrlid_4=34570\r\nctrlvalue_4=%5$s";

    @Override
    public void requestPriceChange(Transaction.TradeType tradeInfo, String price, TradeComponent.TextCallback callback, String... args) {
        // A null callback returns before any request object is created or changed.
        if (callback == null) {
            return;
        }

        if (delayedPriceRequest == null) {
            delayedPriceRequest = new DelayedPriceRequest();
        }

        // The setters must run before request(), because buildText reads priceText and
        // transactionInfo at the moment request() is called.
        delayedPriceRequest.setCallback(callback);
        delayedPriceRequest.setPriceText(price);
        delayedPriceRequest.setTransactionInfo(tradeInfo);
        delayedPriceRequest.request();
    }

    @Override
    public void requestTransactionInfo(TransactionCallback callback) {
        if (callback == null) {
            return;
        }

        if (transactionInfoRequest == null) {
            transactionInfoRequest = new TransactionInfoRequest();
        }

        transactionInfoRequest.setCallback(callback);
        transactionInfoRequest.request();
    }

    @Override
    public void requestSimple(ResultListener callback) {
        if (simpleRequest == null) {
            simpleRequest = new SimpleRequest();
        }

        simpleRequest.setCallback(callback);
        simpleRequest.request();
    }

    @Override
    public void requestHeader(String param, HeaderCallback callback) {

    }

    @Override
    public void requestSevenFields(String firstParam, String secondParam, SevenFieldCallback callback, String... args) {
        // An empty first parameter sends nothing and creates no request object. SevenFieldRequest
        // checks it again in request() and buildParams().
        if (TextUtils.isEmpty(firstParam)) {
            return;
        }

        if (sevenFieldRequest == null) {
            sevenFieldRequest = new SevenFieldRequest();
        }

        sevenFieldRequest.setParams(firstParam, secondParam, callback);
        sevenFieldRequest.request();
    }

    /**
     * Each created request unregisters itself. The price request also cancels its pending
     * scheduled send.
     */
    @Override
    public void release() {
        if (delayedPriceRequest != null) {
            delayedPriceRequest.cancel();
        }

        if (transactionInfoRequest != null) {
            transactionInfoRequest.cancel();
        }

        if (simpleRequest != null) {
            simpleRequest.cancel();
        }

        if (sevenFieldRequest != null) {
            sevenFieldRequest.cancel();
        }

        if (fiveFieldRequest != null) {
            fiveFieldRequest.cancel();
        }

        if (stringResultRequest != null) {
            stringResultRequest.cancel();
        }
    }

    @Override
    public void requestStringResult(StringCallback callback) {
        if (stringResultRequest == null) {
            stringResultRequest = new StringResultRequest();
        }

        stringResultRequest.setCallback(callback);
        stringResultRequest.request();
    }

    @Override
    public void requestFiveFields(TradeComponent.FiveFieldParams params, ResultListener callback) {
        // Null params return before the request object is touched, so the callback from an earlier
        // call stays in place.
        if (params == null) {
            return;
        }

        if (fiveFieldRequest == null) {
            fiveFieldRequest = new FiveFieldRequest();
        }

        fiveFieldRequest.setCallback(callback);
        fiveFieldRequest.setParams(params);
        fiveFieldRequest.request();
    }

    static class SimpleRequest implements PageComponent {
        private ResultListener callback;

        public void setCallback(ResultListener callback) {
            this.callback = callback;
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }

        @Override
        public void request() {
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22302, InstanceRegistry.acquireInstanceId(this), "");
        }

        @Override
        public void receive(ResponseData responseData) {
            // Non-message replies are dropped, and so is every reply when no callback is set.
            if (responseData instanceof MessageResponse && callback != null) {
                callback.onResult((MessageResponse) responseData);
            }
        }
    }

    /**
     * Debounced price query. Each request() builds the payload at once and schedules the send 200
     * ms later on the AsyncExecutor scheduler, replacing any send still waiting. Calls 50 ms apart
     * therefore produce one send, 200 ms after the last call.
     */
    static class DelayedPriceRequest implements PageComponent {
        private String priceText;
        private TradeComponent.TextCallback callback;
        private Transaction.TradeType transactionInfo;

        private ScheduledFuture<?> scheduledTask = null;
        private long delayMillis = 200;
        private TimeUnit timeUnit = TimeUnit.MILLISECONDS;

        public void setCallback(TextCallback callback) {
            this.callback = callback;
        }

        public void setPriceText(String priceText) {
            this.priceText = priceText;
        }

        public void setTransactionInfo(Transaction.TradeType transactionInfo) {
            this.transactionInfo = transactionInfo;
        }

        @Override
        public void receive(ResponseData responseData) {

            Logger.log("KOP", "PriceChangeRequestClient receive()");
            // The new price is read from key 2268 and passed to onText without checks, so it may
            // be null or empty.
            if (responseData instanceof FieldResponse) {
                String newPrice = ((FieldResponse) responseData).getValue(2268);
                if (callback != null) {
                    callback.onText(newPrice);
                }
            } else if (responseData instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) responseData);
                }
            }

        }

        /**
         * Unregisters first, then cancels the pending send. scheduledTask is cleared, so the next
         * request() hands null to AsyncExecutor.cancel, just as on the first call.
         */
        public void cancel() {
            InstanceRegistry.removeInstance(this);
            AsyncExecutor.cancel(scheduledTask, true);
            scheduledTask = null;
        }

        @Override
        public void request() {
            // The text is final and built before scheduling, so the delayed send carries the price
            // as of this call; later setter calls do not change it.
            final String text = buildText();
            if (text == null) {
                return;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The instance id is acquired when the delayed task runs, after the wait, not
                    // when the task is scheduled.
                    MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22317,
                            InstanceRegistry.acquireInstanceId(DelayedPriceRequest.this), text, true, false);
                }
            };

            // Drop any pending request and send only the latest one after the delay
            AsyncExecutor.cancel(scheduledTask, true);
            scheduledTask = AsyncExecutor.getScheduler().schedule(runnable, delayMillis, timeUnit);
        }

        /**
         * Fills threeFieldTemplate with trade type, price and a fixed "--". The type is used only
         * when transactionInfo has a non-empty code and is blank otherwise: no trade info and
         * price "10.5" gives the values "", "10.5", "--". A null price is formatted as the text
         * "null".
         */
        private String buildText() {
            String text = null;
            String tradeType = "";
            String price = priceText;
            String number = "--";

            if (transactionInfo != null && !TextUtils.isEmpty(transactionInfo.getCode())) {
                tradeType = transactionInfo.getType();
            }

            text = String.format(threeFieldTemplate, tradeType, price, number);
            return text;
        }
    }

    /**
     * Requests code 22315 with an empty payload and turns a field reply into a PriceWarning, using
     * "--" placeholders for missing values.
     */
    static class TransactionInfoRequest implements PageComponent {
        private TradeComponent.TransactionCallback callback;

        public void setCallback(TransactionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void receive(ResponseData responseData) {
            if (responseData instanceof FieldResponse) {
                Transaction.PriceWarning transactionInfo = parseTransaction((FieldResponse) responseData);
                if (callback != null) {
                    callback.onTransactionInfo(transactionInfo);
                }
            } else if (responseData instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) responseData);
                }
            }
        }

        protected Transaction.PriceWarning parseTransaction(FieldResponse data) {
            Transaction.PriceWarning transactionInfo = new Transaction.PriceWarning();

            // With null data, the new PriceWarning is returned without any field set here.
            if (data != null) {
                String transactionPrice = data.getValue(2262);
                String transactionCode = data.getValue(2275);

                // Price and code are treated as a pair: if either is empty, both become "--", so a
                // price that arrives without a code is discarded.
                if (TextUtils.isEmpty(transactionCode) || TextUtils.isEmpty(transactionPrice)) {
                    transactionCode = "--";
                    transactionPrice = "--";
                }

                String highPrice = data.getValue(2263);
                String lowPrice = data.getValue(2274);

                // Only the high price is checked. When it is empty, both high and low become "--";
                // an empty low with a present high is kept as it is.
                if (TextUtils.isEmpty(highPrice)) {
                    highPrice = "--";
                    lowPrice = "--";
                }

                String remarks = data.getValue(2264);
                if (TextUtils.isEmpty(remarks)) {
                    remarks = "--";
                }

                transactionInfo.latestPrice = transactionPrice;
                transactionInfo.stockCode = transactionCode;
                transactionInfo.highPrice = highPrice;
                transactionInfo.lowPrice = lowPrice;
                transactionInfo.remark = remarks;
            }

            return transactionInfo;
        }

        @Override
        public void request() {
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22315,
                    InstanceRegistry.acquireInstanceId(this), "");
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }
    }

    /**
     * Sends code 22316 with both parameters. Replies go to the callback from the latest setParams,
     * and a field reply is delivered with type 1.
     */
    static class SevenFieldRequest implements PageComponent {
        private String firstParam;
        private String secondParam;
        private TradeComponent.SevenFieldCallback callback;

        public void setParams(String firstParam, String secondParam, TradeComponent.SevenFieldCallback callback) {
            this.firstParam = firstParam;
            this.secondParam = secondParam;
            this.callback = callback;
        }

        @Override
        public void receive(ResponseData responseData) {
            if (responseData instanceof FieldResponse) {
                if (callback != null) {
                    callback.onSevenFields(parseResult((FieldResponse) responseData), 1);
                }
            } else if (responseData instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) responseData);
                }
            }
        }

        /**
         * Copies the keys in this order: 2266 to first, 2265 to second, then 2267 through 2271 to
         * third through seventh. Values are stored as returned, with no placeholder for missing
         * ones.
         */
        private TradeComponent.SevenFieldResult parseResult(FieldResponse fieldResponse) {
            String numberFieldRules = fieldResponse.getValue(2266);
            String buyDoneCode = fieldResponse.getValue(2265);
            String marketName = fieldResponse.getValue(2267);
            String latestPrice = fieldResponse.getValue(2268);
            String buyPrice = fieldResponse.getValue(2269);
            String sellPrice = fieldResponse.getValue(2270);
            String remarks = fieldResponse.getValue(2271);
            TradeComponent.SevenFieldResult sevenFieldResult = new TradeComponent.SevenFieldResult();
            sevenFieldResult.first = numberFieldRules;
            sevenFieldResult.second = buyDoneCode;
            sevenFieldResult.third = marketName;
            sevenFieldResult.fourth = latestPrice;
            sevenFieldResult.fifth = buyPrice;
            sevenFieldResult.sixth = sellPrice;
            sevenFieldResult.seventh = remarks;
            return sevenFieldResult;
        }

        @Override
        public void request() {
            // A reused request whose first parameter is empty sends nothing, so its callback gets
            // no reply.
            if (TextUtils.isEmpty(firstParam)) {
                return;
            }

            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22316,
                    InstanceRegistry.acquireInstanceId(this), buildParams());
        }

        private String buildParams() {
            String param = null;
            if (TextUtils.isEmpty(firstParam)) {
                return param;
            }

            // secondParam may be null or empty. A null one is formatted as the text "null": ("A",
            // null) gives ctrlvalue_1=null.
            param = String.format(twoFieldTemplate, firstParam, secondParam);
            return param;
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }
    }

    /**
     * Requests code 22322 with an empty payload. A field reply delivers the value of key 2273 to
     * onText, and that value may be null.
     */
    static class StringResultRequest implements PageComponent {
        private StringCallback callback;

        public void setCallback(StringCallback callback) {
            this.callback = callback;
        }

        @Override
        public void request() {
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22322,
                    InstanceRegistry.acquireInstanceId(this), "");
        }

        @Override
        public void receive(ResponseData responseData) {
            if (responseData instanceof FieldResponse) {
                if (callback != null) {
                    String remarks = ((FieldResponse) responseData).getValue(2273);
                    callback.onText(remarks);
                }
            } else if (responseData instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) responseData);
                }
            }
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }
    }

    static class FiveFieldRequest implements PageComponent {
        private TradeComponent.FiveFieldParams params;
        private ResultListener callback;

        public void setParams(TradeComponent.FiveFieldParams params) {
            this.params = params;
        }

        public void setCallback(ResultListener callback) {
            this.callback = callback;
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }

        @Override
        public void request() {
            if (params == null) {
                return;
            }

            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22301,
                    InstanceRegistry.acquireInstanceId(this), buildParams());
        }

        /**
         * Fills fiveFieldTemplate with params first through fifth as ctrlvalue_0 to ctrlvalue_4.
         * Any null field is formatted as the text "null".
         */
        private String buildParams() {
            String string = null;
            if (params == null) {
                return string;
            }

            string = String.format(fiveFieldTemplate, params.first, params.second, params.third, params.fourth, params.fifth);
            return string;
        }

        @Override
        public void receive(ResponseData responseData) {

            // Only message replies are passed on; a field or table reply to this request is
            // dropped.
            if (responseData instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) responseData);
                }
            }
        }
    }
}
