/*
 * Adds the id of every item of any page node, without checking its kind, then stores the handler's
 * secondary value as the result kind.
 */
package com.calrenor.hexin.app.request;

import com.calrenor.hexin.app.handler.ValueHandler;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.PageNode;

public class GridRequest extends ValueHandler {
    private int resultKind = 0;

    public GridRequest() {
    }

    @Override
    public void initialize(BaseNode node) {
        super.initialize(node);
        if (node instanceof PageNode) {
            PageNode page = (PageNode) node;
            int count = page.getItemCount();
            for (int i = 0; i < count; i++) {
                this.addValue(page.getItemValue(i));
            }
        }
        // This is read after the values are added, and it is also read when the node is not a
        // page.
        resultKind = this.getSecondaryValue();
    }

    @Override
    public int getTypeCode() {
        return 3010;
    }
}
