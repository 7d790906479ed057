/*
 * Holds one static flag shared across the process, starting false.
 */
package com.calrenor.hexin.plat.android;

public class PlatformFlags {
    public static boolean pendingBack = false;
}
