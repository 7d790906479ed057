/*
 * Collects values from a page whose kind code is 6. Each link item contributes its link value,
 * plus its block code to a de-duplicated list when that code is positive, and other items
 * contribute their id. It also copies three header fields of the page as start, end and extra
 * codes.
 */
package com.calrenor.hexin.app.request;

import com.calrenor.hexin.app.handler.ValueHandler;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.DataField;
import com.calrenor.hexin.app.node.LinkItem;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.util.collection.StringList;

public class BlockRequest extends ValueHandler {
    /**
     * Created only by initialize for a kind 6 page; until then addBlockCode does nothing.
     */
    protected StringList codeList;

    protected int startIndex = 0;

    protected int endIndex = 0;

    protected int extraCode = 0;

    public BlockRequest() {
    }

    @Override
    public void initialize(BaseNode node) {
        super.initialize(node);
        if (node instanceof PageNode) {
            PageNode page = (PageNode) node;
            if (page.getKindCode() != 6) {
                return;
            }
            codeList = new StringList();
            // These come from m_left, m_ext1 and m_ext3 as read from the stream.
            startIndex = page.getLeft();
            endIndex = page.getMode();
            extraCode = page.getIndex();
            int count = page.getItemCount();
            for (int i = 0; i < count; i++) {
                DataField item = page.getItem(i);
                if (item instanceof LinkItem) {
                    LinkItem link = (LinkItem) item;
                    this.addValue(link.getLinkValue());
                    if (link.getBlockCode() > 0) {
                        this.addBlockCode(link.getBlockCode());
                    }
                }
                else {
                    this.addValue(page.getItemValue(i));
                }
            }
        }
    }

    public void addBlockCode(int blockCode) {
        if (codeList != null) {
            boolean exist = false;
            // The linear scan keeps codes unique in insertion order; for example, adding 12, 7, 12
            // leaves 12, 7.
            for (int i = 0; i < codeList.size(); i++) {
                if (codeList.getInt(i) == blockCode) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                codeList.add(Integer.valueOf(blockCode));
            }
        }
    }

    @Override
    public int getTypeCode() {
        return 3004;
    }
}
