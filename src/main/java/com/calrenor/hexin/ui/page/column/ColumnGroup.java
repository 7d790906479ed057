package com.calrenor.hexin.ui.page.column;

import java.util.ArrayList;
import java.util.List;

/**
 * Column menu item that opens a sub menu; holds the sub menu's entries.
 */
public class ColumnGroup implements PageComponent {
    private String title;
    private String text;
    private List<ColumnEntry> entries = new ArrayList<ColumnEntry>();

    public ColumnGroup(String title, String text) {
        this.title = title;
        this.text = text;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void addEntry(ColumnEntry entry) {
        entries.add(entry);
    }

    /** The first entry with the code, or null. */
    public ColumnEntry getEntry(int code) {
        for (ColumnEntry entry : entries) {
            if (entry.getCode() == code) {
                return entry;
            }
        }
        return null;
    }
}
