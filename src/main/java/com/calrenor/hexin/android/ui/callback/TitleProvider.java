package com.calrenor.hexin.android.ui.callback;

/**
 * A title bar or component that names its page; returns null to leave the title to others.
 */
public interface TitleProvider {
    String provideTitle(String title);
}
