/*
 * Collects one value per item from a page with kind code 9 and sub kind 102, that is kind bits
 * 0x1a00000 with flag bits 8-11 not equal to 1. Link items give their link value and other items
 * give their id.
 */
package com.calrenor.hexin.app.request;

import com.calrenor.hexin.app.handler.ValueHandler;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.DataField;
import com.calrenor.hexin.app.node.LinkItem;
import com.calrenor.hexin.app.node.PageNode;

public class CodeRequest extends ValueHandler {
    @Override
    public void initialize(BaseNode node) {
        super.initialize(node);
        if (node instanceof PageNode) {
            PageNode page = (PageNode) node;
            // Any other page keeps only what the base initialize set and adds no values.
            if ((page.getKindCode() != 9) || (page.getSubKind() != 102)) {
                return;
            }
            int count = page.getItemCount();
            for (int i = 0; i < count; i++) {
                DataField item = page.getItem(i);
                if (item instanceof LinkItem) {
                    this.addValue(((LinkItem) item).getLinkValue());
                }
                else {
                    this.addValue(page.getItemValue(i));
                }
            }
        }
    }

    @Override
    public int getTypeCode() {
        return 3006;
    }
}
