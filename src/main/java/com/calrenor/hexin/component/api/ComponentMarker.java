/*
 * Empty marker interface; it declares no members for implementers.
 */
package com.calrenor.hexin.component.api;

public interface ComponentMarker
{
}
