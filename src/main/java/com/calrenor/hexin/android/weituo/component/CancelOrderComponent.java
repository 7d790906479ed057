/*
 * Drives the order-cancel flow in three calls: requestDetail fetches the table of cancellable
 * orders, requestQuote stores the chosen order and gives the listener a confirmation message, and
 * requestAdapter submits the stored order and reports the outcome. The stored params are the state
 * shared by the last two calls, so requestAdapter does nothing unless a requestQuote with non-null
 * params came first, and it uses them up. CancelQueryTask reshapes the fetched table: each row
 * gets a code/name label and an action flag taken from its status, and rows with a status not in
 * statusCodes are removed from every column.
 */
package com.calrenor.hexin.android.weituo.component;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.DataResponse;
import unnamed.MessageResponse;
import unnamed.ResponseData;

public class CancelOrderComponent implements QuoteQueryComponent {
    /**
     * Order chosen by the last requestQuote; cleared once it is submitted or on release.
     */
    private QuoteQueryComponent.QuoteParams pendingInfo;
    /**
     * Both tasks are created on first use and reused afterwards, which lets release cancel
     * whichever ones exist.
     */
    private CancelQueryTask queryTask;
    private CancelResultConverter cancelTask;

    /**
     * Two control id/value pairs; CancelQueryTask fills both values with "1" and "999".
     */
    private static String requestFormat =
            "ctrlcount=2\r\n" +
            "ctrlid_0=35005\r\n" +
            "ctrlvalue_0=%1$s\r\n" +
            "ctrlid_1=35006\r\n" +
            "ctrlvalue_1=%2$s";

    @Override
    public void requestDetail(QuoteQueryComponent.QuoteCallback callback) {
        // The callback is replaced on every call, so only the latest caller receives the table.
        if (queryTask == null) {
            queryTask = new CancelQueryTask();
        }
        queryTask.setCallback(callback);
        queryTask.request();
    }

    /**
     * Statuses whose rows stay in the table. Of these, only "o" and "p" keep their code and get
     * action flag "1"; the other three stay visible with code "0" and flag "0".
     */
    private static final List<String> statusCodes;
    static {
        statusCodes = new ArrayList<>();
        statusCodes.add("o");
        statusCodes.add("p");
        statusCodes.add("d");
        statusCodes.add("s");
        statusCodes.add("3");
    }

    @Override
    public void requestQuote(QuoteQueryComponent.QuoteParams params, QueryListenerHolder.ResultListener listener) {
        // A null argument is ignored and leaves any earlier pending order in place.
        if (params == null) {
            return;
        }
        // Stored even when there is no listener, so a later requestAdapter can still submit it.
        pendingInfo = params;
        if (listener != null) {
            String unit = "";
            // The unit is the part before the first "/" and only applies when there are at least
            // two parts: "200/500" gives "200", while "200" alone gives an empty unit.
            if (!TextUtils.isEmpty(params.type)) {
                String[] parts = params.type.split("/");
                if (parts.length > 1) {
                    unit = parts[0];
                }
            }
            // The confirmation is built as a text message with a title, a prompt containing the
            // order name and unit, and id 3141.
            MessageResponse response = (MessageResponse) TextDataProcessor.stuffTextData(
                    "撤单确认",
                    params.name + "、可撤单" + unit + "手，是否撤销？",
                    3141);
            listener.onResult(response);
        }
    }

    @Override
    public void requestAdapter(QueryListenerHolder.ResultListener listener) {
        // Without a preceding requestQuote there is nothing to submit.
        if (pendingInfo == null) {
            return;
        }
        if (cancelTask == null) {
            cancelTask = new CancelResultConverter();
        }
        cancelTask.setParams(pendingInfo, listener);
        cancelTask.request();
        // Cleared after submitting, so calling again without a new requestQuote sends nothing.
        pendingInfo = null;
    }

    @Override
    public void release() {
        if (queryTask != null) {
            queryTask.cancel();
        }
        if (cancelTask != null) {
            cancelTask.cancel();
        }
        // The tasks are cancelled but kept, so a later request reuses the same objects.
        pendingInfo = null;
    }

    static class CancelQueryTask extends QuoteQueryComponent.QueryRequestBase {
        @Override
        protected String buildParams() {
            return String.format(requestFormat, "1", "999");
        }

        @Override
        protected StuffTableStruct parseResult(StuffTableStruct raw) {
            // A missing table is passed on as null.
            if (raw == null) {
                return null;
            }

            // Each column is looked up by id and may be null; later steps check for null and for
            // matching lengths before using a column.
            String[] statusArray = raw.getData(4059);
            String[] nameArray = raw.getData(2111);
            String[] codeArray = raw.getData(3000);

            // Rows whose status is not one of statusCodes are dropped at the end.
            List<Integer> rejectedIndex = new ArrayList<>();

            // Status filtering only runs when codes and statuses line up one to one; otherwise no
            // row is rejected.
            if (codeArray != null && statusArray != null && codeArray.length == statusArray.length) {
                for (int i = 0; i < codeArray.length; i++) {
                    String status = statusArray[i];
                    // Rows that are not "o" or "p" have their code replaced with "0".
                    if (!"o".equals(status) && !"p".equals(status)) {
                        codeArray[i] = "0";
                    }
                    // Indexes are collected in ascending order and each appears once, as
                    // removeRows expects.
                    if (!statusCodes.contains(status)) {
                        rejectedIndex.add(i);
                    }
                }
            }

            // Each entry becomes code/name, with "-" for a null part: code "0" with a null name
            // gives "0/-".
            String[] clubNames = raw.getData(3000);
            if (clubNames != null && nameArray != null && codeArray != null && nameArray.length == codeArray.length) {
                for (int i = 0; i < clubNames.length; i++) {
                    String label = (codeArray[i] == null ? "-" : codeArray[i]) + "/" + (nameArray[i] == null ? "-" : nameArray[i]);
                    clubNames[i] = label;
                }
                // The label array is stored back under the same column id.
                java.util.Hashtable symbolMap = raw.getDataTable();
                if (symbolMap != null) {
                    symbolMap.remove(3000);
                    symbolMap.put(3000, clubNames);
                }
            }

            AllaLiaTradeUtil.sjrExchTypeTransfer(raw.getData(4056), raw.getDataColor(4056));
            AllaLiaTradeUtil.sjrTimeTransfer(raw.getData(2140));

            String[] actionArray = raw.getData(3001);
            // The action column is set to "1" for rows with status "o" or "p" and "0" for every
            // other row.
            if (actionArray != null && statusArray != null && actionArray.length == statusArray.length) {
                for (int i = 0; i < actionArray.length; i++) {
                    if ("o".equals(statusArray[i]) || "p".equals(statusArray[i])) {
                        actionArray[i] = "1";
                    } else {
                        actionArray[i] = "0";
                    }
                }
            }

            // Runs after every status comparison above, so any rewriting it does cannot change
            // which rows are kept or flagged.
            AllaLiaTradeUtil.sjrWtTypeTransfer(statusArray);
            // Removal comes last so every collected index still refers to the row positions the
            // earlier steps used.
            removeRows(raw, rejectedIndex);
            return raw;
        }

        // Removes the given row indexes from every column of the table.
        private void removeRows(StuffTableStruct raw, List<Integer> removal) {
            // Nothing is rejected, so the table is returned as it is.
            if (removal == null || removal.size() == 0) {
                return;
            }
            java.util.Hashtable stringData = raw.getDataTable();
            java.util.Hashtable intData = raw.getColorTable();
            // With no text columns the table is left untouched, including its colour table and row
            // count.
            if (stringData == null || stringData.size() == 0) {
                return;
            }

            java.util.Iterator iter = stringData.keySet().iterator();
            java.util.Hashtable filtered = new java.util.Hashtable();
            while (iter.hasNext()) {
                Object key = iter.next();
                String[] original = (String[]) stringData.get(key);
                if (original != null && original.length > 0) {
                    // Each column keeps the rows not listed: length 5 with removal [1, 3] gives
                    // length 3, holding old rows 0, 2 and 4.
                    int size = original.length - removal.size();
                    // A column whose length equals the removal count is left out of the new table
                    // altogether.
                    if (size == 0) {
                        continue;
                    }
                    int offset = 0;
                    String[] fresh = new String[size];
                    for (int i = 0; i < original.length; i++) {
                        if (!removal.contains(i)) {
                            fresh[offset] = original[i];
                            offset += 1;
                        }
                    }
                    filtered.put(key, fresh);
                }
            }

            // The colour columns are filtered the same way so they stay aligned with the text
            // columns.
            java.util.Hashtable intFiltered = new java.util.Hashtable();
            Set<Integer> keys = intData.keySet();
            for (Integer key : keys) {
                int[] original = (int[]) intData.get(key);
                if (original == null || original.length <= 0) {
                    continue;
                }
                int size = original.length - removal.size();
                if (size == 0) {
                    continue;
                }
                int offset = 0;
                int[] fresh = new int[size];
                for (int i = 0; i < original.length; i++) {
                    if (!removal.contains(i)) {
                        fresh[offset] = original[i];
                        offset += 1;
                    }
                }
                intFiltered.put(key, fresh);
            }

            // Both filtered tables replace the old ones, and the row count is reduced by the
            // number of removed rows.
            raw.setDataTable(filtered);
            raw.setColorTable(intFiltered);
            int total = raw.getRowCount();
            raw.setRowCount(total - removal.size());
        }
    }

    static class CancelResultConverter extends QuoteQueryComponent.QuoteRequestBase {

        @Override
        protected MessageResponse parseResponse(ResponseData args) {
            // Any other reply type yields null.
            MessageResponse response = null;
            if (args instanceof MessageResponse) {
                response = (MessageResponse) args;
                // A server message is passed through under id 3144.
                response.setId(3144);
            } else if (args instanceof DataResponse) {
                // A data reply means the cancel went through, so a fixed notice with id 3143 is
                // built for it.
                response = (MessageResponse) TextDataProcessor.stuffTextData(
                        "系统信息",
                        "撤单已提交！",
                        3143);
            }
            return response;
        }
    }
}
