package com.calrenor.hexin.app.node;

import java.util.ArrayList;
import java.util.List;

/**
 * Child of a menu node (see NodeFactory.readMenuNode). The kind int holds the item kind in its
 * low word and, for an item that opens another menu, that menu's node id in its high word. data
 * is the page the item opens; the label is an image name for kind 8 and text otherwise. For
 * routing items the text lists the page ids the item takes: "2205,2216,2200-2299".
 */
public class ListItem extends DataField {
    private String text;

    private String image;

    private String style;

    private short data;

    private short option;

    /** Ranges parsed from the text by prepare(), as lo/hi pairs; null until prepared. */
    private List<int[]> codeRanges;

    public ListItem(int kind) {
        super(kind);
    }

    public int getKind() {
        return m_kind & 0xffff;
    }

    /** Node id of the menu this item opens, 0 for none. */
    public int getTarget() {
        return (m_kind >>> 16) & 0xffff;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The image name, or the text label when the item has no image. */
    public String getIconName() {
        return image != null ? image : (text != null ? text : "");
    }

    public String getCbasId() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public short getData() {
        return data;
    }

    public void setData(short data) {
        this.data = data;
    }

    public short getOption() {
        return option;
    }

    public void setOption(short option) {
        this.option = option;
    }

    public boolean hasCode(int code) {
        return m_id == code;
    }

    /** True when the item stands for the page: its id, its page or a page listed in its text. */
    public boolean matches(int code) {
        if (hasCode(code) || data == code) {
            return true;
        }
        if (codeRanges == null) {
            prepare();
        }
        for (int[] range : codeRanges) {
            if (code >= range[0] && code <= range[1]) {
                return true;
            }
        }
        return false;
    }

    /** Parses the page ids listed in the text. Tokens that are not numbers are skipped. */
    public void prepare() {
        codeRanges = new ArrayList<int[]>();
        if (text == null) {
            return;
        }
        for (String token : text.split(",")) {
            String[] bounds = token.trim().split("-");
            try {
                int lo = Integer.parseInt(bounds[0].trim());
                int hi = bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : lo;
                codeRanges.add(new int[] { lo, hi });
            } catch (NumberFormatException e) {
                // not a page id
            }
        }
    }

    @Override
    public int getType() {
        return 4006;
    }
}
