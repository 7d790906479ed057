package com.calrenor.hexin.ui.page.column;

/**
 * One item of a page's column menu (the menu node named by the page's left field). code is the
 * menu item id. Kinds 2 and 5 are stock actions; kind 5 opens targetPageId. Other kinds send
 * option and data to the page as key and value.
 */
public class ColumnEntry implements PageComponent {
    private int code;
    private String title;
    private String text;
    private int kind;
    private int target;
    private int option;
    private int data;

    public ColumnEntry(int code, String title, String text, int kind, int target, int option, int data) {
        this.code = code;
        this.title = title;
        this.text = text;
        this.kind = kind;
        this.target = target;
        this.option = option;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getType() {
        return kind;
    }

    public int getTargetPageId() {
        return target;
    }

    public int getKey() {
        return option;
    }

    public int getValue() {
        return data;
    }

    public boolean isStockAction() {
        return kind == 2 || kind == 5;
    }
}
