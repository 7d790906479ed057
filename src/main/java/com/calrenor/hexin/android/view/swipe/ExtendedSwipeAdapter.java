/*
 * SwipeAdapter subtype that declares no methods beyond those it inherits.
 */
package com.calrenor.hexin.android.view.swipe;

public interface ExtendedSwipeAdapter extends SwipeAdapter {

   }
