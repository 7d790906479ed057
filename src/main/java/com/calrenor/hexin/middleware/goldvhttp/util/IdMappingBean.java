package com.calrenor.hexin.middleware.goldvhttp.util;

/**
 * One mapped control or column: its id, its name and the reply field keys it is read from.
 */
public class IdMappingBean {
    public final int id;
    public final String name;
    public final String[] keys;

    public IdMappingBean(int id, String name, String[] keys) {
        this.id = id;
        this.name = name;
        this.keys = keys;
    }
}
