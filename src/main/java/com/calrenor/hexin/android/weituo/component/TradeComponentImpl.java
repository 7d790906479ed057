/*
 * Serves the trade page through small PageComponent helpers. Each helper registers with
 * InstanceRegistry to get an id for MiddlewareProxy.request and takes replies in receive(). The
 * outer class keeps one lazily created helper per kind, except the header query, which is rebuilt
 * on every call. release() cancels each helper. requestFiveFields makes no server call: it stores
 * its params and returns a locally built confirmation message. requestSimple then submits those
 * stored params as an order, so requestFiveFields must come first. Price lookups are debounced
 * through a scheduled executor.
 */
package com.calrenor.hexin.android.weituo.component;

import android.text.TextUtils;

import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaConstants;
import com.calrenor.hexin.util.AsyncExecutor;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.FieldResponse;
import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class TradeComponentImpl implements TradeComponent {

    /**
     * Debounced price lookup. Each request() cancels any pending send and schedules a new one 200
     * ms later, so quick successive edits produce a single request 22317. A field reply is reduced
     * to the smaller of fields 22680 and 22681 and passed to onText.
     */
    static class PriceChangeRequest implements PageComponent {

        private String stockCode;
        private String price;
        private TextCallback callback;
        private Transaction.TradeType tradeType;
        /**
         * Holds the pending delayed send, or null once cancel() has run.
         */
        private ScheduledFuture<?> scheduled = null;
        // 防抖处理
        private long delayMillis = 200;
        private TimeUnit unit = TimeUnit.MILLISECONDS;

        public void setParams(TextCallback callback, String stockCode,
                Transaction.TradeType tradeType, String price) {
            this.callback = callback;
            this.stockCode = stockCode;
            this.tradeType = tradeType;
            this.price = price;
        }

        @Override
        public void receive(ResponseData data) {
            Logger.log("KOP", "PriceChangeRequestClient receive()");
            if (data instanceof FieldResponse) {
                FieldResponse frd = (FieldResponse) data;
                String maxPv = frd.getFieldValue(22680);
                String minPv = frd.getFieldValue(22681);
                // A non-numeric value counts as 0, so a missing field makes the result "0". For
                // example, 5 and 3 give "3".
                String minVolume = ""
                        + Math.min(
                        HexinUtils.isNumerical(maxPv) ? Integer.parseInt(maxPv) : 0,
                        HexinUtils.isNumerical(minPv) ? Integer.parseInt(minPv) : 0);
                if (callback != null) {
                    callback.onText(minVolume);
                }
            } else if (data instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) data);
                }
            }
        }

        public void cancel() {
            // Dropping the registry entry stops further replies from reaching this helper. The
            // pending send is also cancelled, with interruption allowed.
            InstanceRegistry.removeInstance(PriceChangeRequest.this);
            AsyncExecutor.cancelFuture(scheduled, true);
            scheduled = null;
        }

        @Override
        public void request() {
            // With a missing price, code or trade type, nothing is sent, and any send already
            // scheduled is left as it is.
            if (TextUtils.isEmpty(price) || TextUtils.isEmpty(stockCode)
                    || tradeType == null) {
                return;
            }
            final String text = buildBody();
            if (text == null) {
                return;
            }
            // The instance id is acquired inside the task, so registration happens only when the
            // delayed send actually fires.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22317,
                            InstanceRegistry.acquireInstanceId(PriceChangeRequest.this), text, true, false);
                }
            };
            // Cancelling the previous future before scheduling is the debounce. Only the last call
            // within 200 ms reaches the server.
            AsyncExecutor.cancelFuture(scheduled, true);
            scheduled = AsyncExecutor.getScheduledExecutor().schedule(task, delayMillis,
                    unit);
        }

        private String buildBody() {
            String code = stockCode;
            Transaction.TradeType tradeType = this.tradeType;
            String type = "";
            if (tradeType != null && !TextUtils.isEmpty(tradeType.getCode())) {
                type = tradeType.getCode();
            }

            // Fills the three price-request controls in this order: trade type code (empty if
            // none), stock code, price.
            String body = String
                    .format(PRICE_REQUEST_FORMAT, type, code, price == null ? "" : price);
            return body;
        }
    }

    /**
     * Submits an order as request 22302, built from the params saved by requestFiveFields. A reply
     * carrying order number field 34567 becomes a text message with id 3139. A server
     * MessageResponse is retagged 3140 before it is forwarded.
     */
    static class OrderSubmitRequest implements PageComponent {

        private FiveFieldParams params;
        private QueryListenerHolder.ResultListener listener;

        public void setParams(FiveFieldParams params,
                QueryListenerHolder.ResultListener listener) {
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void request() {
            // buildBody() returns null for null params. requestSimple only calls this after
            // checking that lastParams is set.
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22302,
                    InstanceRegistry.acquireInstanceId(OrderSubmitRequest.this), buildBody());
        }

        @Override
        public void receive(ResponseData data) {
            if (data instanceof FieldResponse) {
                FieldResponse responseData = (FieldResponse) data;
                String orderNumber = responseData.getFieldValue(34567);
                // A field reply without an order number triggers no callback at all.
                if (!TextUtils.isEmpty(orderNumber)) {
                    if (listener != null) {
                        MessageResponse response = (MessageResponse) TextDataProcessor
                                .stuffTextData(null, "委托已提交， 报单号为：" + orderNumber, 3139);
                        listener.onResult(response);
                    }
                }
            } else if (data instanceof MessageResponse) {
                MessageResponse response = (MessageResponse) data;
                response.setId(3140);
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        }

        private String buildBody() {
            if (params == null) {
                return null;
            }
            // params.second is mapped through WT_GOLD_ORDER_TYPE, and an unmapped key gives an
            // empty value. params.first, third and fourth then fill controls 34563, 34565 and
            // 34566.
            String s = String.format(
                    ORDER_FORMAT,
                    AllaLiaConstants.WT_GOLD_ORDER_TYPE.containsKey(params.second) ?
                            AllaLiaConstants.WT_GOLD_ORDER_TYPE.get(params.second) : "",
                    params.first,
                    params.third,
                    params.fourth);
            return s;
        }

        public void cancel() {
            InstanceRegistry.removeInstance(OrderSubmitRequest.this);
        }
    }

    /**
     * Fetches name (69), code (70) and market (10) for one stock through request 1236. The request
     * is added to the real-time buffer and also sent once. The helper unregisters after its first
     * reply.
     */
    static class HeaderQuery implements PageComponent {

        private static final int[] FIELD_IDS = new int[]{69, 70, 10};
        private String stockCode;
        private HeaderCallback callback;

        public void setParams(String stockCode, HeaderCallback callback) {
            this.stockCode = stockCode;
            this.callback = callback;
        }

        @Override
        public void request() {
            if (TextUtils.isEmpty(stockCode)) {
                return;
            }
            int id = InstanceRegistry.acquireInstanceId(this);
            // Uses page 2360 only when the current page is 2360, and 2250 for every other page.
            int pid = MiddlewareProxy.getCurrentPageId() == 2360 ? 2360 : 2250;

            //添加数据到缓存中
            MiddlewareProxy.justAddRequestToBufferForRealdata(pid, 1236, id, buildBody());
            //添加后发送一次请求
            MiddlewareProxy.request(pid, 1236, id, buildBody());
        }

        @Override
        public void receive(ResponseData data) {
            if (data instanceof StuffTableStruct) {
                StuffTableStruct struct = (StuffTableStruct) data;

                String[] names = struct.getColumnData(FIELD_IDS[0]);
                String[] codes = struct.getColumnData(FIELD_IDS[1]);
                String[] marketIds = struct.getColumnData(FIELD_IDS[2]);

                // Only the first row of each column is used. A missing or empty column leaves that
                // HeaderInfo field at its default.
                HeaderInfo info = new HeaderInfo();

                if (names != null && names.length > 0) {
                    info.name = names[0];
                }

                if (codes != null && codes.length > 0) {
                    info.code = codes[0];
                }

                if (marketIds != null && marketIds.length > 0) {
                    info.market = marketIds[0];
                }

                if (callback != null) {
                    callback.onHeader(info);
                }
            }
            // Runs for every reply type, including non-table ones, so each request delivers at
            // most one header callback.
            cancel();
        }

        private String buildBody() {
            if (TextUtils.isEmpty(stockCode)) {
                return null;
            }
            return "\r\nstockcode=" + stockCode;
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }
    }

    /**
     * Requests the order-entry dynamic fields as request 22317, sending code, price and volume. A
     * field reply is parsed into a SevenFieldResult, and a message reply goes to onResult.
     */
    static class SevenFieldQuery implements PageComponent {

        private String code;
        private String price;
        private String volume;
        private SevenFieldCallback callback;

        public void setParams(String code, String price, String volume,
                SevenFieldCallback callback) {
            this.code = code;
            this.price = price;
            this.volume = volume;
            this.callback = callback;
        }

        @Override
        public void request() {
            // All three inputs must be non-empty, otherwise nothing is sent. An unknown contract
            // yields an empty code and stops here.
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(volume) || TextUtils.isEmpty(price)) {
                return;
            }
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22317,
                    InstanceRegistry.acquireInstanceId(SevenFieldQuery.this), buildBody(), true, false);
        }

        @Override
        public void receive(ResponseData data) {
            if (data instanceof FieldResponse) {
                if (callback != null) {
                    callback.onSevenFields(parseSevenFields(
                            (FieldResponse) data), 2);
                }
            } else if (data instanceof MessageResponse) {
                if (callback != null) {
                    callback.onResult((MessageResponse) data);
                }
            }
        }

        /**
         * Sets only fields fourth to seventh. The volume takes the smaller of 22680 and 22681 as
         * integers, and the price the smaller of 22690 and 22691 as doubles, with non-numeric
         * values read as 0. Field 2270 is passed through. A numeric 2271 of 1 becomes "1" and 2
         * becomes "0.001", while other values stay as received.
         */
        private SevenFieldResult parseSevenFields(FieldResponse frd) {
            String maxPv = frd.getFieldValue(22680);
            String minPv = frd.getFieldValue(22681);
            String minVolume = ""
                    + Math.min(
                    HexinUtils.isNumerical(maxPv) ? Integer.parseInt(maxPv) : 0,
                    HexinUtils.isNumerical(minPv) ? Integer.parseInt(minPv) : 0);

            String fourPrice = frd.getFieldValue(22690);
            String fiftPrice = frd.getFieldValue(22691);
            // Because the values are doubles, the text keeps a decimal point. For example, 3 and
            // 4.5 give "3.0".
            String minPrice = ""
                    + Math.min(
                    HexinUtils.isNumerical(fourPrice) ? Double.parseDouble(fourPrice) : 0,
                    HexinUtils.isNumerical(fiftPrice) ? Double.parseDouble(fiftPrice) : 0);

            String coninRate = frd.getFieldValue(2270);
            String zangdie = frd.getFieldValue(2271);
            if (HexinUtils.isNumerical(zangdie)) {
                double s = Double.parseDouble(zangdie);
                if (s == 1) {
                    zangdie = "1";
                } else if (s == 2) {
                    zangdie = "0.001";
                }
            }
            SevenFieldResult result = new SevenFieldResult();
            result.fourth = minVolume;
            result.fifth = minPrice;
            result.sixth = coninRate;
            result.seventh = zangdie;
            return result;
        }

        private String buildBody() {

            String body = String.format(
                    PRICE_REQUEST_FORMAT,
                    code == null ? "" : code,
                    price == null ? "" : price,
                    volume == null ? "" : volume);
            return body;
        }

        public void cancel() {
            InstanceRegistry.removeInstance(this);
        }
    }

    /**
     * Three control id/value pairs separated by CRLF, filled positionally by %1$s to %3$s.
     */
    private static String PRICE_REQUEST_FORMAT = "ctrlcount=3\r\n" +
            "ctrlid_0=34563\r\n" +
            "ctrlvalue_0=%1$s\r\n" +
            "ctrlid_1=34565\r\n" +
            "ctrlvalue_1=%2$s\r\n" +
            "ctrlid_2=34577\r\n" +
            "ctrlvalue_2=%3$s";

    /**
     * Four control pairs. The first takes the mapped order type and the remaining three take the
     * order params.
     */
    private static String ORDER_FORMAT = "ctrlcount=4\r\n" +
            "ctrlid_0=34564\r\n" +
            "ctrlvalue_0=%1$s\r\n" +
            "ctrlid_1=34563\r\n" +
            "ctrlvalue_1=%2$s\r\n" +
            "ctrlid_2=34565\r\n" +
            "ctrlvalue_2=%3$s\r\n" +
            "ctrlid_3=34566\r\n" +
            "ctrlvalue_3=%4$s";

    /**
     * Builds a PriceWarning from fields 2262 and 2263. Each value is also copied into a second
     * field (stockCode from 2262, lowPrice from 2263), and an empty value becomes "--". When both
     * are numeric, remark is (a - b) / a; for example, 10 and 8 give "0.2". With null data, every
     * field stays at its default.
     */
    class TransactionInfoQuery extends TradeRequestComponent.TransactionInfoRequest {

        @Override
        protected Transaction.PriceWarning parseTransaction(FieldResponse data) {
            Transaction.PriceWarning transaction = new Transaction.PriceWarning();
            if (data != null) {
                String latestPrice = data.getFieldValue(2262);
                String stockCode = "--";
                if (!TextUtils.isEmpty(latestPrice) && !TextUtils.isEmpty(latestPrice)) {
                    stockCode = latestPrice;
                } else {
                    latestPrice = "--";
                }

                String highPrice = data.getFieldValue(2263);
                String lowPrice = "--";
                if (!TextUtils.isEmpty(highPrice)) {
                    lowPrice = highPrice;
                } else {
                    highPrice = "--";
                }

                String remark = "--";
                if (HexinUtils.isNumerical(latestPrice) && HexinUtils.isNumerical(highPrice)) {

                    double lc = Double.parseDouble(latestPrice);
                    double hc = Double.parseDouble(highPrice);

                    double value = (lc - hc) / lc;
                    try {
                        remark = "" + value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                transaction.latestPrice = latestPrice;
                transaction.stockCode = stockCode;
                transaction.highPrice = highPrice;
                transaction.lowPrice = lowPrice;
                transaction.remark = remark;
            }
            return transaction;
        }
    }


    private TransactionInfoQuery transactionInfoQuery;
    private PriceChangeRequest priceChangeRequest;
    private TradeRequestComponent.StringResultRequest stringResultRequest;
    private SevenFieldQuery sevenFieldQuery;
    private HeaderQuery headerQuery;
    private OrderSubmitRequest orderSubmitRequest;
    /**
     * Set by requestFiveFields, read by requestSimple, cleared by release().
     */
    private FiveFieldParams lastParams;


    @Override
    public void requestPriceChange(Transaction.TradeType tradeType, String stockCode,
            TextCallback callback, String... values) {
        if (priceChangeRequest == null) {
            priceChangeRequest = new PriceChangeRequest();
        }
        // values must hold at least one element, otherwise indexing it throws.
        String price = values[0];
        priceChangeRequest.setParams(callback, stockCode, tradeType, price);
        priceChangeRequest.request();
    }

    @Override
    public void requestTransactionInfo(TransactionCallback callback) {
        if (transactionInfoQuery == null) {
            transactionInfoQuery = new TransactionInfoQuery();
        }
        transactionInfoQuery.setCallback(callback);
        transactionInfoQuery.request();
    }

    @Override
    public void requestSimple(QueryListenerHolder.ResultListener listener) {
        // Without an earlier requestFiveFields, no order is sent and the listener is never called.
        if (lastParams == null) {
            return;
        }
        if (orderSubmitRequest == null) {
            orderSubmitRequest = new OrderSubmitRequest();
        }
        orderSubmitRequest.setParams(lastParams, listener);
        orderSubmitRequest.request();
    }


    /**
     * 请求委托页面中7个动态字段
     */
    @Override
    public void requestSevenFields(String stockCode, String stockName, SevenFieldCallback callback,
            String... values) {
        if (sevenFieldQuery == null) {
            sevenFieldQuery = new SevenFieldQuery();
        }
        // With fewer than two values, the params are left unchanged and the previous ones are sent
        // again. On a first call that means nothing is sent, because request() finds them empty.
        if (values.length > 1) {
            Transaction.TradeType tradeType = GoldContractUtils.getContractByName(stockCode);
            String code = (tradeType == null) ? "" : tradeType.getCode();
            sevenFieldQuery.setParams(code, values[0], values[1], callback);
        }
        sevenFieldQuery.request();
    }

    @Override
    public void requestHeader(String stockCode, HeaderCallback callback) {
        // A fresh helper is made on every call. The field then refers only to the newest one, and
        // that is the one release() cancels.
        headerQuery = new HeaderQuery();
        headerQuery.setParams(stockCode, callback);
        headerQuery.request();
    }

    @Override
    public void requestStringResult(StringCallback callback) {
        if (stringResultRequest == null) {
            stringResultRequest = new TradeRequestComponent.StringResultRequest();
        }
        stringResultRequest.setCallback(callback);
        stringResultRequest.request();
    }

    @Override
    public void requestFiveFields(FiveFieldParams params, QueryListenerHolder.ResultListener listener) {
        if (params == null) {
            return;
        }
        // Stored before the message is built, so a null listener still leaves the params ready for
        // requestSimple.
        lastParams = params;
        //请求一个虚拟包，仅包含文本信息
        String type = AllaLiaConstants.WT_GOLD_TRADE_EXCH_TYPE.containsKey(params.second) ?
                AllaLiaConstants.WT_GOLD_TRADE_EXCH_TYPE.get(params.second) : "";

        // Joins params.fifth, params.third, the mapped exchange type (empty if unmapped) and
        // params.fourth with "、", adds the "手" suffix, and wraps the result as message 3137.
        MessageResponse response = (MessageResponse) TextDataProcessor
                .stuffTextData("交易确认", params.fifth + "、" + params.third + "、" + type + "、" + params.fourth + "手",
                        3137);
        if (listener != null) {
            listener.onResult(response);
        }
    }

    @Override
    public void release() {
        if (sevenFieldQuery != null) {
            sevenFieldQuery.cancel();
        }

        if (priceChangeRequest != null) {
            priceChangeRequest.cancel();
        }

        if (transactionInfoQuery != null) {
            transactionInfoQuery.cancel();
        }

        if (headerQuery != null) {
            headerQuery.cancel();
        }

        if (stringResultRequest != null) {
            stringResultRequest.cancel();
        }

        if (orderSubmitRequest != null) {
            orderSubmitRequest.cancel();
        }

        // Clearing the stored params makes any later requestSimple a no-op until requestFiveFields
        // runs again.
        if (lastParams != null) {
            lastParams = null;
        }
    }
}
