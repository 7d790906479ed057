package com.calrenor.hexin.app.node;

/**
 * Page item packed in one int: the low word is the linked page id (or value), the high word a tag:
 * a positive block code, -1 for the sort key, -2 for the sort order.
 */
public class LinkItem extends DataField {
    private int lowWord;

    private int highWord;

    public LinkItem(int kind) {
        super(kind);
    }

    public void setLowWord(int lowWord) {
        this.lowWord = lowWord;
    }

    public void setHighWord(int highWord) {
        this.highWord = highWord;
    }

    public int getLinkValue() {
        return lowWord;
    }

    /** The page this item links to. */
    public int getTarget() {
        return lowWord;
    }

    public int getBlockCode() {
        return highWord > 0 ? highWord : 0;
    }

    public boolean isSortKey() {
        return highWord == -1;
    }

    public boolean isSortOrder() {
        return highWord == -2;
    }

    @Override
    public int getType() {
        return 4004;
    }
}
