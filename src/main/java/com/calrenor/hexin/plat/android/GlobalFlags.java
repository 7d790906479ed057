/*
 * Holds one process-wide mutable boolean flag, false until some caller sets it.
 */
package com.calrenor.hexin.plat.android;

public class GlobalFlags {
    public static boolean enabled = false;
}
