/*
 * Node for a page whose header shorts, title, total, label and link items are filled by
 * NodeFactory.readPageNode. Request classes read these back through accessors and use getKindCode
 * and getSubKind to decide whether a page belongs to them. Items are kept in m_data, built by
 * createItem, and reached by index with bounds checks.
 */
package com.calrenor.hexin.app.node;

import com.calrenor.hexin.util.collection.StringList;

public class PageNode extends BaseNode {
    protected int m_left = 0;

    protected int m_top = 0;

    protected int m_status = 0;

    protected int m_bottom = 0;

    protected int m_ext1 = 0;

    protected int m_ext2 = 0;

    protected int m_ext3 = 0;

    protected String m_ext0;

    protected int m_ext4;

    /**
     * Null until readPageNode reads at least one item; getItemCount treats that as zero.
     */
    protected StringList m_data;

    public PageNode(int flag) {
        super(flag);
    }

    public int getKindCode() {
        int kind = 1;
        // Reads the same kind bits as BaseNode.getType but maps them to a separate set of codes;
        // for example, 0x1d00000 gives 10.
        switch (this.m_flag & 0x3f00000) {

            case 0:
                kind = 2;
                break;

            case 0x1900000:
                kind = 6;
                break;

            case 0x1a00000:
                kind = 9;
                break;

            case 0x1d00000:
                kind = 10;
                break;

            case 0x1f00000:
                kind = 12;
                break;

            default:
                kind = 1;
                break;
        }
        return kind;
    }

    public String getTitle() {
        return m_ext0;
    }

    public int getLowBits() {
        return (this.m_flag & 0xffff);
    }

    public int getLeft() {
        return m_left;
    }

    public int getIndex() {
        return m_ext3;
    }

    public int getMode() {
        return m_ext1;
    }

    public int getStatus() {
        return m_status;
    }

    public int getItemCount() {
        if (m_data != null) {
            return m_data.size();
        }
        return 0;
    }

    /**
     * Only type 4, which is kind bits 0x1a00000, is split further. Flag bits 8-11 equal to 1 give
     * 103 (for example, flag 0x01a00100), any other value gives 102, and every other type gives
     * 101.
     */
    public int getSubKind() {
        if (4 == this.getType()) {
            if ((this.m_flag & 0x0f00) == 256) {
                return 103;
            }
            return 102;
        }
        return 101;
    }

    public int getItemValue(int index) {
        int value = 0;
        DataField field = this.getItem(index);
        if (field != null) {
            value = field.getId();
        }
        return value;
    }

    public DataField getItem(int index) {
        // An out-of-range index, including any index when m_data is null, returns null instead of
        // throwing.
        if ((index >= 0) && (index < this.getItemCount())) {
            Object obj = m_data.get(index);
            return (DataField) obj;
        }
        return null;
    }

    // link items carry two 16-bit values packed into ext0
    protected DataField createItem(int kind, int ext0, int ext1) {
        DataField ret = null;
        // Only a top byte of exactly 0x01 builds a LinkItem, and readPageNode always passes that
        // kind.
        if ((kind & 0xff000000) == 0x1000000) {
            LinkItem item = new LinkItem(kind);
            item.setLowWord(ext0 & 0xffff);
            // For ext0 0x00030005 the low word is 5 and the high word is 3. The shift is signed,
            // so a set top bit gives a negative high word.
            item.setHighWord((ext0 & 0xffff0000) >> 16);
            ret = item;
        }
        else {
            ret = new DataField(kind);
        }
        ret.setId(ext1);
        return ret;
    }

    public int getTotal() {
        return m_ext2;
    }

    public boolean isHidden() {
        // Status bit 8 marks the page hidden and bit 4 marks it disabled; the two bits are
        // independent.
        if ((m_status & 8) == 8) {
            return true;
        }
        return false;
    }

    public boolean isEnabled() {
        if ((m_status & 4) == 4) {
            return false;
        }
        return true;
    }

    @Override
    protected int getMinSize() {
        int size = 22;
        return size;
    }

    @Override
    public int getTypeId() {
        return 4001;
    }

    @Override
    public String toString() {
        return "EQPageNode";
    }
}
