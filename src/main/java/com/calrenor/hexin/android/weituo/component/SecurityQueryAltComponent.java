/*
 * Runs a position query through SecurityQueryAltTask. query binds the callback and args to a task
 * that is created on first use and reused, then sends it. The task builds a two-control body from
 * args.key and args.value and passes the reply table on unchanged. release unregisters the task.
 */
package com.calrenor.hexin.android.weituo.component;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

public class SecurityQueryAltComponent implements PositionDataContract {
    private SecurityQueryAltTask queryTask;

    @Override
    public void query(CapitalDataContract.RequestArgs args, PositionQueryCallback callback) {
        if (queryTask == null) {
            queryTask = new SecurityQueryAltTask();
        }
        queryTask.bind(callback, args);
        queryTask.request();
    }

    @Override
    public void release() {
        if (queryTask != null) {
            queryTask.unregister();
        }
    }

    static class SecurityQueryAltTask extends PositionQueryRequest {
        @Override
        String buildRequestBody() {
            // Without bound args there is no body to build.
            if (params == null) {
                return null;
            }
            return String.format(
                    "ctrlcount=2\r\n" +
                    "ctrlid_0=34574\r\n" +
                    "ctrlvalue_0=%1$s\r\n" +
                    "ctrlid_1=34575\r\n" +
                    "ctrlvalue_1=%2$s",
                    params.key, params.value);
        }

        @Override
        StuffTableStruct parseResponse(StuffTableStruct res) {
            return res;
        }
    }
}
