/*
 * Node that holds a list of child ListItems, each with a kind, an id and display strings.
 * NodeFactory.readMenuNode fills the child list and the count byte, and ColumnRequest and
 * NodeStore's menu lookups walk the children by index. Bits 16-19 of the flag select a kind
 * number, and NodeStore accepts only kind 8 as the root menu.
 */
package com.calrenor.hexin.app.node;

import com.calrenor.hexin.util.collection.StringList;

public class MenuNode extends BaseNode {
    /**
     * Byte read after the item count in readMenuNode and returned by getCount; it is kept apart
     * from the real number of children.
     */
    protected int m_cc;

    /**
     * Stays null until readMenuNode reads at least one item, so the child accessors treat null as
     * an empty list.
     */
    protected StringList m_child;

    public MenuNode(int flag) {
        super(flag);
    }

    public boolean isKind1() {
        return (this.getKind() == 1);
    }

    public boolean isKind3() {
        return (this.getKind() == 3);
    }

    public boolean isKind8() {
        return (this.getKind() == 8);
    }

    public int getKind() {
        int kind = 0;
        // Example: flag 0x01880000 masks to 0x80000 and gives kind 8; the patterns 0x90000,
        // 0xe0000 and 0 fall through to 0.
        switch (this.m_flag & 0xf0000) {

            case 0x10000:
                kind = 1;
                break;

            case 0x20000:
                kind = 2;
                break;

            case 0x30000:
                kind = 3;
                break;

            case 0x40000:
                kind = 4;
                break;

            case 0x50000:
                kind = 5;
                break;

            case 0x60000:
                kind = 6;
                break;

            case 0x70000:
                kind = 7;
                break;

            case 0x80000:
                kind = 8;
                break;

            case 0xa0000:
                kind = 10;
                break;

            case 0xb0000:
                kind = 11;
                break;

            case 0xc0000:
                kind = 12;
                break;

            case 0xd0000:
                kind = 13;
                break;

            case 0xf0000:
                kind = 15;
                break;
        }
        return kind;
    }

    public int getChildCount() {
        if (m_child != null) {
            return m_child.size();
        }
        return 0;
    }

    public int getCount() {
        return m_cc;
    }

    public int getChildValue(int index) {
        int value = 0;
        if (m_child != null) {
            Object obj = m_child.get(index);
            if (obj instanceof ListItem) {
                ListItem item = (ListItem) obj;
                value = item.getId();
            }
        }
        return value;
    }

    public ListItem getChild(int index) {
        if (m_child != null) {
            // Returns null when there is no child list or the slot is null; any other element is
            // cast to ListItem.
            Object obj = m_child.elementAt(index);
            if (obj != null) {
                return (ListItem) obj;
            }
        }
        return null;
    }

    protected ListItem createChild(int kind, int data) {
        ListItem item;
        item = new ListItem(kind);
        item.setId(data);
        return item;
    }

    @Override
    protected int getMinSize() {
        int size = 8;
        return size;
    }

    @Override
    public int getTypeId() {
        return 4002;
    }

    @Override
    public String toString() {
        return "EQMenuNode";
    }
}
