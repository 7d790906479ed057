package com.calrenor.hexin.util.storage;

/**
 * Two shared float values and a table of integer code pairs; -1 marks a code
 * without a counterpart.
 */
public final class ScaleTable {
    /**
     * Shared mutable statics: a write here changes the value every reader of the class sees.
     */
    public static float scaleX;
    public static float scaleY;
    /**
     * Rows read as {code, counterpart}. Only the first seven rows have a counterpart, numbered 0
     * to 6 in order.
     */
    public static final int[][] codeTable = {
            {0, 0},
            {1, 1},
            {2, 2},
            {3, 3},
            {4, 4},
            {13, 5},
            {15, 6},
            {10, -1},
            {9, -1},
            {8, -1},
            {7, -1},
            {6, -1},
            {5, -1},
            {14, -1},
            {11, -1},
            {12, -1},
            {23, -1},
            {22, -1}
    };
}
