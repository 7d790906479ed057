/*
 * Holds two int values that are set together at construction.
 */
package com.calrenor.hexin.app.event.struct;

public class IntPair {
    private int first;
    private int second = 0;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
