/*
 * Holds one capital snapshot as strings; any field left unset stays null.
 */
package com.calrenor.hexin.android.weituo.component;

public class CapitalData {
    public String assetValue;
    public String compareValue;
    public String name;
    public String marketValue;
    public String rate;
}
