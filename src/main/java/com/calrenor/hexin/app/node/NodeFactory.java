/*
 * Decodes node records from a binary page stream. readNode reads a 4-byte flag and a 2-byte count,
 * and createNode picks the node class from the flag bits. readPageNode or readMenuNode then reads
 * that class's body, and the record is returned only if that read succeeds. NodeStore.readPage
 * calls readNode repeatedly on one stream, so each body reader has to consume exactly its own
 * record.
 */
package com.calrenor.hexin.app.node;

import com.calrenor.hexin.util.collection.StringList;

import java.io.DataInputStream;
import java.io.IOException;

public class NodeFactory {
    private static NodeFactory m_instance = null;

    private NodeFactory() {
    }

    public static NodeFactory getInstance() {
        if (m_instance == null) {
            m_instance = new NodeFactory();
        }
        return m_instance;
    }

    public BaseNode createNode(int flag, int cc) {
        // Bit 0x8000000 overrides the kind bits and yields a plain BaseNode, which readNode then
        // rejects.
        if ((flag & 0x8000000) != 0) {
            return new BaseNode(flag);
        }
        // Kind bits 0x1900000 and unlisted patterns fall to default; the cc argument is not
        // consulted.
        switch (flag & 0x3f00000) {

            case 0:
                return new PageNode(flag);

            case 0x1800000:
                return new MenuNode(flag);

            case 0x1a00000:
                return new PageNode(flag);

            case 0x1d00000:
                return new PageNode(flag);

            case 0x1f00000:
                return new PageNode(flag);

            default:
                return new BaseNode(flag);
        }
    }

    public BaseNode readNode(DataInputStream istream) {
        boolean success = false;
        if (istream == null) {
            return null;
        }
        try {
            // The byte count is taken before the header is read. It is checked against the 8-byte
            // floor and against the subclass minimum, which is 22 for PageNode and 8 for MenuNode.
            int size = istream.available();
            if (size < 8) {
                return null;
            }
            int flag = istream.readInt();
            short cc = istream.readShort();
            // A negative header count rejects the record; otherwise it becomes the node's version,
            // which NodeStore uses as its map key.
            if (cc < 0) {
                return null;
            }
            BaseNode node = this.createNode(flag, cc);
            if (node != null) {
                if (size < node.getMinSize()) {
                    return null;
                }
                node.m_version = cc;
                if (node instanceof PageNode) {
                    success = this.readPageNode(istream, (PageNode) node);
                }
                else if (node instanceof MenuNode) {
                    success = this.readMenuNode(istream, (MenuNode) node);
                }
            }
            // A plain BaseNode never sets success, so it yields null just like a failed body read.
            // An IOException, such as reaching the end of the stream, is printed and also yields
            // null.
            if (success) {
                return node;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private boolean readPageNode(DataInputStream istream, PageNode node) throws IOException {
        if ((istream == null) || (node == null)) {
            return false;
        }
        switch (node.getType()) {

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                break;

            default:
                return false;
        }
        // Body order is four shorts, a UTF title, a short total, a UTF label, then a one-byte item
        // count; at least one byte must remain for that count.
        node.m_ext1 = istream.readShort();
        node.m_ext3 = istream.readShort();
        node.m_left = istream.readShort();
        node.m_status = istream.readShort();
        node.m_ext0 = istream.readUTF();
        node.m_ext2 = istream.readShort();
        node.m_label = istream.readUTF();
        if (istream.available() < 1) {
            return false;
        }
        byte ic = istream.readByte();
        // The count byte is signed, so zero or a negative value reads no items but still returns
        // true; otherwise a one-byte ext4 precedes the items.
        if (ic > 0) {
            node.m_ext4 = istream.readByte();
            if ((ic > 0) && (node.m_data == null)) {
                node.m_data = new StringList();
            }
            int i = 0;
            for (; i < ic; i++) {
                int linkData = istream.readInt();
                String title = istream.readUTF();
                String label = istream.readUTF();
                // Each item is an int, a title and a label. Kind 0x1000000 makes createItem build
                // a LinkItem whose low and high words come from the int, with id 0.
                DataField item = node.createItem(0x1000000, linkData, 0);
                if (item != null) {
                    item.setTitle(title);
                    item.setLabel(label);
                    node.m_data.add(item);
                }
            }
        }
        return true;
    }

    private boolean readMenuNode(DataInputStream istream, MenuNode node) throws IOException {
        if ((istream == null) || (node == null)) {
            return false;
        }
        // The label is read before the type check, so a rejected record has already consumed it.
        node.m_label = istream.readUTF();
        switch (node.getType()) {

            case 7:
                break;

            default:
                return false;
        }
        // Two bytes must remain, one for the signed item count and one for the byte stored in
        // m_cc; a count of zero or less rejects the node.
        if (istream.available() < (1 + 1)) {
            return false;
        }
        byte ic = istream.readByte();
        if (ic > 0) {
            node.m_cc = istream.readByte();
            if (istream.available() < (ic * 14)) {
                return false;
            }
            if ((ic > 0) && (node.m_child == null)) {
                node.m_child = new StringList();
            }
            int i = 0;
            for (; i < ic; i++) {
                // Per item: a short id, an int kind, a short data value, one skipped short, a
                // short option, then title, label and style strings. Kind 8 items store the label
                // as an image and all others store it as text.
                short value = istream.readShort();
                int kind = istream.readInt();
                short data = istream.readShort();
                // unused field
                istream.readShort();
                short reserved = istream.readShort();
                String title = istream.readUTF();
                String label = istream.readUTF();
                String css = istream.readUTF();
                ListItem item = node.createChild(kind, value);
                if (item == null) {
                    continue;
                }
                item.setTitle(title);
                item.setData(data);
                if (item.getKind() == 8) {
                    item.setImage(label);
                }
                else {
                    item.setText(label);
                }
                item.setOption(reserved);
                item.setStyle(css);
                node.m_child.add(item);
            }
            return true;
        }
        return false;
    }
}
