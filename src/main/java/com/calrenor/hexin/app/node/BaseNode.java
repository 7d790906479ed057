/*
 * Base record for a node read from a page resource. It keeps the raw flag word, a label, and a
 * version that NodeFactory.readNode sets from the record header and NodeStore uses as its lookup
 * key; subclasses decode other bits of the same flag.
 */
package com.calrenor.hexin.app.node;

public class BaseNode {
    protected int m_version = 0;

    protected int m_flag;

    protected String m_label = "";

    public BaseNode(int flag) {
        this.m_flag = flag;
    }

    public int getVersion() {
        return m_version;
    }

    // node type taken from the kind bits of the flag
    public int getType() {
        int ret = 1;
        // Example: flag 0x01a00000 masks to 0x1a00000 and yields 4; kind patterns not listed keep
        // 1.
        switch (this.m_flag & 0x3f00000) {

            case 0:
                ret = 3;
                break;

            case 0x1800000:
                ret = 7;
                break;

            case 0x1900000:
                ret = 2;
                break;

            case 0x1a00000:
                ret = 4;
                break;

            case 0x1d00000:
                ret = 8;
                break;

            case 0x1f00000:
                ret = 3;
                break;
        }
        return ret;
    }

    public String getLabel() {
        return m_label;
    }

    protected int getMinSize() {
        int size = 8;
        return size;
    }

    public int getTypeId() {
        return 4000;
    }
}
