package com.calrenor.hexin.android.component;

/**
 * Supplies a title string when asked.
 */
public interface TitleSource {
    String getTitle();
}
