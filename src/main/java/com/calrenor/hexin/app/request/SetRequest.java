/*
 * Adds the id of each item of a page whose getKindCode is 7; other pages add nothing beyond what
 * the base initialize does.
 */
package com.calrenor.hexin.app.request;

import com.calrenor.hexin.app.handler.ValueHandler;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.PageNode;

public class SetRequest extends ValueHandler {
    @Override
    public void initialize(BaseNode node) {
        super.initialize(node);
        if (node instanceof PageNode) {
            PageNode page = (PageNode) node;
            if (page.getKindCode() != 7) {
                return;
            }
            // The item count is read again on each pass.
            for (int i = 0; i < page.getItemCount(); i++) {
                this.addValue(page.getItemValue(i));
            }
        }
    }

    @Override
    public int getTypeCode() {
        return 3007;
    }
}
