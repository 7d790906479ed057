package com.calrenor.hexin.app.event.param;

import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;

/**
 * Typed value handed to a page with a request. Types 1 and 21 carry an EQBasicStockInfo, type 30
 * an IntPair from a menu entry.
 */
public class RuntimeParam {
    private int type;
    private Object value;
    /** Set for stock params that go to a page even when it is not part of the current frame. */
    private boolean forced;
    private boolean prepared;

    public RuntimeParam(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setStockInfo(EQBasicStockInfo stockInfo) {
        this.value = stockInfo;
    }

    public void markForced() {
        this.forced = true;
    }

    /** Marks the param as complete before it is attached to a request. */
    public void prepare() {
        this.prepared = true;
    }
}
