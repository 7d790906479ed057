/*
 * Plain mutable holder for a gravity, a width, a height and a label.
 */
package com.calrenor.hexin.android.component;

public class LayoutSpec {
    public int gravity = -1;
    public int width = -1;
    public int height = -1;
    public String label = "";
}
