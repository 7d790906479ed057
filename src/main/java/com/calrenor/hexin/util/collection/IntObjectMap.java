package com.calrenor.hexin.util.collection;

import java.util.HashMap;

/**
 * int 键到对象的映射
 */
public class IntObjectMap {

    private final HashMap<Integer, Object> map;

    public IntObjectMap(int capacity) {
        map = new HashMap<Integer, Object>(capacity);
    }

    public Object get(int key) {
        return map.get(key);
    }

    public void put(int key, Object value) {
        map.put(key, value);
    }

    public int size() {
        return map.size();
    }
}
