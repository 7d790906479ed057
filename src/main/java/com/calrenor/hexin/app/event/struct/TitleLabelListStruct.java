package com.calrenor.hexin.app.event.struct;

import com.calrenor.hexin.util.collection.StringList;

/**
 * The stock list a table keeps for paging through its rows, with the labels of its first column:
 * the label of each row, the mark of each row and which column they were taken from.
 */
public class TitleLabelListStruct extends StockEvent {
    private int columnIndex;
    private StringList labelList;
    private StringList markList;
    private StringList verticalLabelList;
    private boolean showCommonLabel;

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setLabelList(StringList labelList) {
        this.labelList = labelList;
    }

    public void setMarkList(StringList markList) {
        this.markList = markList;
    }

    public void setVerticalLabelList(StringList verticalLabelList) {
        this.verticalLabelList = verticalLabelList;
    }

    public void setShowCommonLabel(boolean showCommonLabel) {
        this.showCommonLabel = showCommonLabel;
    }
}
