/*
 * Reads a page with kind code 10, copying its index, total and status and adding item values. Link
 * items flagged as sort key or sort order go to their own fields instead of the value list.
 */
package com.calrenor.hexin.app.request;

import com.calrenor.hexin.app.handler.ValueHandler;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.DataField;
import com.calrenor.hexin.app.node.LinkItem;
import com.calrenor.hexin.app.node.PageNode;

public class TenPageRequest extends ValueHandler {
    protected int baseIndex;

    protected int totalCount;

    protected int statusCode = 0;

    private int sortKey;

    private int sortOrder;

    @Override
    public void initialize(BaseNode node) {
        super.initialize(node);
        if (node instanceof PageNode) {
            PageNode page = (PageNode) node;
            if (page.getKindCode() != 10) {
                return;
            }
            // Taken from m_ext3, m_ext2 and m_status as read by readPageNode.
            this.baseIndex = page.getIndex();
            this.totalCount = page.getTotal();
            statusCode = page.getStatus();
            int count = page.getItemCount();
            DataField item;
            for (int i = 0; i < count; i++) {
                item = page.getItem(i);
                if (item instanceof LinkItem) {
                    LinkItem link = (LinkItem) item;
                    int value = link.getLinkValue();
                    // Sort key is tested first, so a link flagged both ways sets only sortKey;
                    // with several flagged links, the last one wins.
                    if (link.isSortKey()) {
                        this.sortKey = value;
                    }
                    else if (link.isSortOrder()) {
                        this.sortOrder = value;
                    }
                    else {
                        this.addValue(value);
                    }
                }
                else if (item != null) {
                    this.addValue(item.getId());
                }
            }
        }
    }

    @Override
    public int getTypeCode() {
        return 3009;
    }
}
