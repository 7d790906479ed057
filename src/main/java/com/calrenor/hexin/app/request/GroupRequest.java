/*
 * Adds each item's id as a value for any page node, whatever its kind code; other node types add
 * nothing beyond what the base initialize does.
 */
package com.calrenor.hexin.app.request;

import com.calrenor.hexin.app.handler.ValueHandler;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.PageNode;

public class GroupRequest extends ValueHandler {
    public GroupRequest() {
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
    }

    @Override
    public int getTypeCode() {
        return 3005;
    }
}
