package com.calrenor.hexin.util.collection;

import java.util.Vector;

/**
 * 顺序对象表 (字符串、整数或节点项)
 */
public class StringList extends Vector<Object> {

    public StringList() {
        super();
    }

    public StringList(int capacity) {
        super(capacity);
    }

    /**
     * 按整数读取第 index 项
     */
    public int getInt(int index) {
        return ((Number) get(index)).intValue();
    }
}
