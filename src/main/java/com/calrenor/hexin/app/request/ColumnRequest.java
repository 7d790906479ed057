/*
 * Turns a menu node into a list of column components. Plain ListItems become ColumnEntry objects,
 * and items that point at another menu become a ColumnGroup of that menu's children, resolved
 * through the session's NodeStore. findEntry searches the list by code, looking inside groups, and
 * iterateEntries exposes the list.
 */
package com.calrenor.hexin.app.request;

import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.handler.ValueHandler;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.ListItem;
import com.calrenor.hexin.app.node.MenuNode;
import com.calrenor.hexin.app.node.NodeStore;
import com.calrenor.hexin.ui.page.column.ColumnEntry;
import com.calrenor.hexin.ui.page.column.ColumnGroup;
import com.calrenor.hexin.ui.page.column.PageComponent;

import java.util.ArrayList;
import java.util.Iterator;

public class ColumnRequest extends ValueHandler {
    /**
     * Null until initialize receives a MenuNode; loadEntries and findEntry need it to be set.
     */
    protected ArrayList<PageComponent> items;

    public ColumnRequest() {
    }

    @Override
    public void initialize(BaseNode node) {
        super.initialize(node);
        if (node instanceof MenuNode) {
            MenuNode menu = (MenuNode) node;
            this.items = new ArrayList<PageComponent>();
            this.loadEntries(menu);
        }
    }

    // entries that point to another menu node become groups holding that menu's children
    public void loadEntries(MenuNode menu) {
        NodeStore store = AppSession.getInstance().getNodeStore();
        // A menu with no children, or no store, leaves the list empty.
        int offset = menu.getChildCount();
        if ((store != null) && (offset > 0)) {
            int i;
            for (i = 0; i < offset; i++) {
                ListItem item = menu.getChild(i);
                int anchor = item.getTarget();
                // Kind 5 items stay plain even with a positive target, and so do items whose
                // target is zero or negative.
                if ((anchor <= 0) || (item.getKind() == 5)) {
                    String _title = item.getTitle();
                    int _code = item.getId();
                    String _text = item.getText();
                    // The entry takes its code from the item id, along with the title, text, kind,
                    // target, option and data.
                    ColumnEntry entry = new ColumnEntry(_code, _title, _text, item.getKind(), anchor, item.getOption(), item.getData());
                    this.items.add(entry);
                }
                else {
                    String _title = item.getTitle();
                    String _text = item.getText();
                    ColumnGroup group = new ColumnGroup(_title, _text);
                    store = AppSession.getInstance().getNodeStore();
                    if (store != null) {
                        BaseNode target = store.getNode(anchor);
                        // Only one level is expanded: the target menu's children are copied with
                        // their own target values, which are not followed. A target that is not a
                        // MenuNode still adds an empty group.
                        if (target instanceof MenuNode) {
                            MenuNode temp2 = (MenuNode) target;
                            int childCount = temp2.getChildCount();
                            int k = 0;
                            while (k < childCount) {
                                ListItem temp3 = temp2.getChild(k);
                                String title = temp3.getTitle();
                                int code = temp3.getId();
                                String text = temp3.getText();
                                ColumnEntry entry = new ColumnEntry(code, title, text, temp3.getKind(), temp3.getTarget(), temp3.getOption(), temp3.getData());
                                group.addEntry(entry);
                                k++;
                            }
                        }
                    }
                    this.items.add(group);
                }
            }
        }
    }

    /**
     * Returns the first match in list order, where a match found inside a group counts at that
     * group's position; no match gives null.
     */
    public ColumnEntry findEntry(int code) {
        Object obj;
        ColumnEntry ret = null;
        Iterator<PageComponent> itor = this.items.iterator();
        while (itor.hasNext()) {
            obj = itor.next();
            if ((obj instanceof ColumnGroup)) {
                ret = ((ColumnGroup) obj).getEntry(code);
                if (ret != null) {
                    break;
                }
            }
            else if ((obj instanceof ColumnEntry)) {
                ColumnEntry entry = (ColumnEntry) obj;
                if (entry.getCode() == code) {
                    ret = entry;
                    break;
                }
            }
        }
        return ret;
    }

    public Iterator<PageComponent> iterateEntries() {
        // Returns null until initialize has seen a MenuNode, so callers must check for null.
        if (this.items == null) {
            return null;
        }
        return this.items.iterator();
    }

    @Override
    public int getTypeCode() {
        return 3008;
    }
}
