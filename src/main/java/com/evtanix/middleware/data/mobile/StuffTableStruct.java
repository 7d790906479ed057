package com.evtanix.middleware.data.mobile;

import java.util.Hashtable;

import unnamed.BaseStruct;

/**
 * Table reply, stored by column: for each column id its cell texts and its cell ints (colours or
 * attributes), plus the table's extension values by id. Several readers give the same column
 * under the names the receivers use.
 */
public class StuffTableStruct extends BaseStruct {
    private final boolean syn;
    private String tableName;
    private String[] headers;
    private int[] colIds;
    private int colCount;
    private int rowCount;
    private Hashtable<Integer, String[]> colData = new Hashtable<>();
    private Hashtable<Integer, int[]> colColors = new Hashtable<>();
    private Hashtable<Integer, Object> extraData = new Hashtable<>();

    public StuffTableStruct(boolean syn) {
        this.syn = syn;
    }

    public boolean isSyn() {
        return syn;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    public int[] getColIds() {
        return colIds;
    }

    public void setColIds(int[] colIds) {
        this.colIds = colIds;
    }

    public int[] getDataIds() {
        return colIds;
    }

    public void setDataIds(int[] dataIds) {
        this.colIds = dataIds;
    }

    public int getColCount() {
        return colCount;
    }

    public int getCol() {
        return colCount;
    }

    public int getColumnCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public void setCol(int col) {
        this.colCount = col;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getRow() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setRow(int row) {
        this.rowCount = row;
    }

    public Hashtable<Integer, String[]> getDataTable() {
        return colData;
    }

    public Hashtable<Integer, String[]> getColumnTable() {
        return colData;
    }

    public void setColData(Hashtable<Integer, String[]> colData) {
        this.colData = colData;
    }

    public void setDataTable(Hashtable<Integer, String[]> dataTable) {
        this.colData = dataTable;
    }

    public Hashtable<Integer, int[]> getColorTable() {
        return colColors;
    }

    public void setColColors(Hashtable<Integer, int[]> colColors) {
        this.colColors = colColors;
    }

    public void setColorTable(Hashtable<Integer, int[]> colorTable) {
        this.colColors = colorTable;
    }

    /** Cell texts of a column, or null when the table has no such column. */
    public String[] getData(int id) {
        return colData == null ? null : colData.get(id);
    }

    public String[] getColumnData(int id) {
        return getData(id);
    }

    public String[] getColumnValues(int id) {
        return getData(id);
    }

    public String[] getRowStrings(int id) {
        return getData(id);
    }

    /** Cell ints (colours or attributes) of a column, or null when the table has no such column. */
    public int[] getDataColor(int id) {
        return colColors == null ? null : colColors.get(id);
    }

    public int[] getColumnColors(int id) {
        return getDataColor(id);
    }

    public int[] getColumnAttribute(int id) {
        return getDataColor(id);
    }

    public int[] getColumnIntData(int id) {
        return getDataColor(id);
    }

    public int[] getRowInts(int id) {
        return getDataColor(id);
    }

    public Hashtable<Integer, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(Hashtable<Integer, Object> extraData) {
        this.extraData = extraData;
    }

    /** An extension value of the table by id (e.g. the fixed column counts 34055/34056). */
    public Object getExtData(int id) {
        return extraData == null ? null : extraData.get(id);
    }

    public Object getFieldValue(int id) {
        return getExtData(id);
    }

    /** Type bits of an extension value: 0x2000 for an int value, 0 otherwise. */
    public int getExtDataType(int id) {
        return getExtData(id) instanceof Integer ? 0x2000 : 0;
    }
}
