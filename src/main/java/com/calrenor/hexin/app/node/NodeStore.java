/*
 * Loads page resources and indexes their nodes by version for lookup. loadPage opens a stream
 * through the session's node loader, and readPage parses a version string, a list of int codes,
 * then node records decoded by NodeFactory. Nodes and codes build up across loads until reset.
 * Fixed ids 3999, 3996 and 3995 hold the root, primary and secondary menus used by the lookups and
 * code searches.
 */
package com.calrenor.hexin.app.node;

import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.util.collection.IntList;
import com.calrenor.hexin.util.collection.IntObjectMap;

import java.io.DataInputStream;
import java.io.IOException;

public class NodeStore {
    private String m_version;
    private IntObjectMap m_nodes;

    public IntObjectMap extraNodes;

    private IntList m_codes;

    private int m_length;

    public NodeStore() {
        this.reset();
    }

    /**
     * Drops all nodes and codes; readPage creates the code list again on its next load.
     */
    public void reset() {
        m_version = "00";
        m_nodes = null;
        m_codes = null;
        m_nodes = new IntObjectMap(300);
        this.extraNodes = new IntObjectMap(20);
    }

    public int loadDefault() {
        return this.loadPage(1);
    }

    /**
     * Returns -3 when no stream can be opened, otherwise readPage's result; an opened stream is
     * closed after reading.
     */
    public int loadPage(int pageId) {
        int ret = -3;
        DataInputStream ds = AppSession.getInstance().getNodeLoader().openResourceStream(pageId);
        if (ds != null) {
            ret = this.readPage(pageId, ds);
            try {
                ds.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    public MenuNode getRootMenu() {
        BaseNode node = this.getNode(3999);
        MenuNode ret = null;
        if (node instanceof MenuNode) {
            ret = (MenuNode) node;
            // A MenuNode at id 3999 counts as the root only when its flag kind is 8.
            if (!ret.isKind8()) {
                ret = null;
            }
        }
        return ret;
    }

    public BaseNode getNode(int id) {
        // An empty map returns null, and so does an id that holds no BaseNode.
        if ((m_nodes != null) && (m_nodes.size() > 0)) {
            Object obj = m_nodes.get(id);
            if (obj instanceof BaseNode) {
                return (BaseNode) obj;
            }
        }
        return null;
    }

    protected int readPage(int pageId, DataInputStream ds) {
        try {
            // Returns -1 when fewer than 10 bytes exist or a later section is shorter than its
            // count requires, 1 once the node section is parsed, and -4 on an IOException.
            if ((ds == null) || (ds.available() < 10)) {
                return -1;
            }
            m_version = ds.readUTF();
            if (ds.available() < 2) {
                return -1;
            }
            short cc = ds.readShort();
            // A negative count reads no codes.
            if (ds.available() < (cc * 4)) {
                return -1;
            }
            if (m_codes == null) {
                m_codes = new IntList();
            }
            int i;
            for (i = 0; i < cc; i++) {
                int code = ds.readInt();
                m_codes.add(code);
            }
            if (ds.available() < 2) {
                return -1;
            }
            cc = ds.readShort();
            int i2 = 0;
            int version = 0;
            NodeFactory factory = NodeFactory.getInstance();
            // Parsing stops at the first record readNode rejects, and the page still counts as
            // loaded. Nodes with version 0 or less are read but not stored.
            for (i2 = 0; (i2 < cc) && (ds.available() > 0); i2++) {
                BaseNode node = factory.readNode(ds);
                if (node == null) {
                    break;
                }
                version = node.getVersion();
                if (version > 0) {
                    m_nodes.put(version, node);
                }
            }
            // Holds the number of records accepted. With cc 5 and a failure on the third record,
            // the loop ends with i2 at 2, so m_length is 2.
            this.m_length = Math.min(cc, i2);
            return 1;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return -4;
    }

    protected MenuNode getPrimaryMenu() {
        BaseNode node = this.getNode(3996);
        if ((node != null) && (node instanceof MenuNode)) {
            return (MenuNode) node;
        }
        return null;
    }

    protected MenuNode getSecondaryMenu() {
        BaseNode node = this.getNode(3995);
        if ((node != null) && (node instanceof MenuNode)) {
            return (MenuNode) node;
        }
        return null;
    }

    public boolean hasCodeInSecondaryMenu(int code) {
        MenuNode mn = this.getSecondaryMenu();
        if (mn != null) {
            int count = mn.getChildCount();
            for (int i = 0; i < count; i++) {
                ListItem item = mn.getChild(i);
                // Stops at the first child whose hasCode matches; a missing menu gives false.
                if ((item != null) && (item.hasCode(code))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasCodeInPrimaryMenu(int code) {
        MenuNode mn = this.getPrimaryMenu();
        if (mn != null) {
            int count = mn.getChildCount();
            for (int i = 0; i < count; i++) {
                ListItem item = mn.getChild(i);
                if ((item != null) && (item.hasCode(code))) {
                    return true;
                }
            }
        }
        return false;
    }
}
