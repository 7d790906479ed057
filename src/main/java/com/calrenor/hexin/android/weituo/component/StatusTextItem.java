/*
 * Holds a single text value for a card, exposed through a getter and a setter.
 */
package com.calrenor.hexin.android.weituo.component;

public final class StatusTextItem extends CardComponent {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
