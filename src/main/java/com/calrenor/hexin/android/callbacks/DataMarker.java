/*
 * Empty marker interface; implementing it only tags a type and adds no members.
 */
package com.calrenor.hexin.android.callbacks;

public interface DataMarker {
}
