package com.calrenor.hexin.app.node;

/**
 * Item of a page node. kind comes from the stream (0x1000000 for a link), id is the item's value.
 */
public class DataField {
    protected int m_kind;

    protected int m_id;

    protected String m_title;

    protected String m_label;

    public DataField(int kind) {
        this.m_kind = kind;
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        this.m_id = id;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        this.m_title = title;
    }

    /** The title is the item's display name. */
    public String getName() {
        return m_title;
    }

    public void setLabel(String label) {
        this.m_label = label;
    }

    /** The value a handler or model keys on: the item's id. */
    public int getPrimaryValue() {
        return m_id;
    }

    /** Class code in the style of BaseNode.getTypeId: 4003 field, 4004 link, 4006 list item. */
    public int getType() {
        return 4003;
    }
}
