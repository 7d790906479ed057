package com.calrenor.hexin.android.ui.callback;

/**
 * Told when a page dialog is dismissed, with the page id.
 */
public interface PageEventListener {
    void dismissDialogPage(int pageId);
}
