/*
 * Works like CodeRequest but for kind code 9 pages whose sub kind is 103. Besides adding each
 * item's link value or id, it records each item's title in a names array parallel to the added
 * values.
 */
package com.calrenor.hexin.app.request;

import com.calrenor.hexin.app.handler.ValueHandler;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.DataField;
import com.calrenor.hexin.app.node.LinkItem;
import com.calrenor.hexin.app.node.PageNode;

public class NameListRequest extends ValueHandler {
    private String[] names;

    private int offset = 0;

    @Override
    public void initialize(BaseNode node) {
        super.initialize(node);
        if (node instanceof PageNode) {
            PageNode page = (PageNode) node;
            if ((page.getKindCode() != 9) || (page.getSubKind() != 103)) {
                return;
            }
            int count = page.getItemCount();
            // Sized to the item count so that names[i] lines up with the i-th value added; a null
            // item leaves a null name.
            names = new String[count];
            for (int i = 0; i < count; i++) {
                DataField item = page.getItem(i);
                if (item instanceof LinkItem) {
                    this.addValue(((LinkItem) item).getLinkValue());
                }
                else {
                    this.addValue(page.getItemValue(i));
                }
                names[i] = (item != null) ? item.getTitle() : null;
            }
        }
    }

    @Override
    public int getTypeCode() {
        return 3003;
    }
}
