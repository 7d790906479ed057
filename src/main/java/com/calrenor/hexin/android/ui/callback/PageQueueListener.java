package com.calrenor.hexin.android.ui.callback;

/**
 * Told when the focused page of a page queue changes.
 */
public interface PageQueueListener {
    void pageQueueFocusPageChange(int queuePageId, int pageId, int index);
}
