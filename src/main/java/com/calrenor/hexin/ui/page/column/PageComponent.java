package com.calrenor.hexin.ui.page.column;

/**
 * Entry of a page's column menu: a single ColumnEntry or a ColumnGroup of them.
 */
public interface PageComponent {
    String getTitle();
}
