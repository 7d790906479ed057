package com.calrenor.hexin.android.component;

/**
 * Supplies a title string when asked (PageDialog uses it as the dialog title).
 */
public interface TitledComponent {
    String getDialogTitle();
}
