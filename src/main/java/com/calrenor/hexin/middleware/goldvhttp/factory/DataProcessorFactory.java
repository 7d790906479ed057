/*
 * Maps a response type to a fresh processor on each call: 0 gives text notices, 1 gives control
 * tips, and 2 gives tables.
 */
package com.calrenor.hexin.middleware.goldvhttp.factory;

import com.calrenor.hexin.middleware.goldvhttp.processor.CtrlDataProcessor;
import com.calrenor.hexin.middleware.goldvhttp.processor.DataProcessor;
import com.calrenor.hexin.middleware.goldvhttp.processor.TableDataProcessor;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;

public class DataProcessorFactory {
    public static DataProcessor createProcessor(int responseType) {
        if (responseType == 0) {
            return new TextDataProcessor();
        }
        if (responseType == 1) {
            return new CtrlDataProcessor();
        }
        if (responseType == 2) {
            return new TableDataProcessor();
        }
        // Any other value, such as 3 or -1, returns null, so callers must check before calling
        // processor().
        return null;
    }
}
