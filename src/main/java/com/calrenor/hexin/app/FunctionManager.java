package com.calrenor.hexin.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Function switches by name. A switch that was never set gives the caller's default.
 */
public class FunctionManager {
    protected final Map<String, Integer> functions = new HashMap<String, Integer>();

    public int getFunctionValue(String name, int defaultValue) {
        Integer value = functions.get(name);
        return value != null ? value.intValue() : defaultValue;
    }

    public void setFunctionValue(String name, int value) {
        functions.put(name, Integer.valueOf(value));
    }
}
