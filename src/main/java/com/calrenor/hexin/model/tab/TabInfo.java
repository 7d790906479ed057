package com.calrenor.hexin.model.tab;

/**
 * Bottom tab descriptor: title, icon name and the tab's request code (6629 is the home tab).
 */
public class TabInfo {
    private String title;
    private String iconName;
    private int requestCode;

    public TabInfo(String title, String iconName, int requestCode) {
        this.title = title;
        this.iconName = iconName;
        this.requestCode = requestCode;
    }

    public String getTitle() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
