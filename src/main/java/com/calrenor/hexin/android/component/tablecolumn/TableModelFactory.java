/*
 * Turns a ResponseData into a ColumnTableModel. Only StuffTableStruct responses with a non-null
 * requested column list are handled; any other input gives null. The requested ids are first
 * intersected with the ids the response carries, keeping the requested order. Each kept column's
 * text and color arrays are then copied into row-major 2D arrays. The left and right fixed-column
 * counts come from extension data 34056 and 34055.
 */
package com.calrenor.hexin.android.component.tablecolumn;

import com.calrenor.hexin.android.component.ColumnDragableTable;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ResponseData;

public class TableModelFactory
{
    
 public static ColumnTableModel buildModel(ResponseData struct, ColumnDragableTable.BaseDataCollect data,ArrayList<Integer> indexList)
    {
        if(struct != null && data != null)
        {
            if(struct instanceof StuffTableStruct && data.columnIds != null)
            {
                int[] columnIds = null;
                int ctrlId = -1;
                String[] columnNames = null;
                StuffTableStruct stuffTableStruct = (StuffTableStruct)struct;
                ctrlId = data.ctrlId;
                columnNames = data.columnNames;
                int rowCount = stuffTableStruct.getRowCount();
                int colCount = stuffTableStruct.getColCount();
                ArrayList<Integer> mIndexList = new ArrayList<Integer>();
                // mIndexList receives the positions, in the filtered array, of ids that also
                // appear in indexList.
                columnIds = filterColumns(stuffTableStruct.getDataIds(), data.columnIds, indexList, mIndexList);
                // Both arrays are sized to the filtered width. A cell stays null or 0 where its
                // column has no data or color array, or where that array is shorter than rowCount.
                int[][] colors = new int[rowCount][columnIds.length];
                String[][] values = new String[rowCount][columnIds.length];
                for(int i = 0; i < columnIds.length; i++)
                {
                    int cid = columnIds[i];
                    String[] clm = stuffTableStruct.getData(cid);
                    int[] clr = stuffTableStruct.getDataColor(cid);
                    if(clm != null && clr != null)
                    {
                        for(int j = 0; j < rowCount; j++)
                        {
                            if(j < clm.length && j < clr.length)
                            {
                                values[j][i] = clm[j];
                                colors[j][i] = clr[j];
                            }
                        }
                    }
                }
                ColumnTableModel model = new ColumnTableModel(ctrlId);
                model.setColumnIds(columnIds);
                model.setRowCount(rowCount);
                // Takes the response's own column count rather than the filtered width.
                model.setColCount(colCount);
                model.setValues(values);
                model.setColors(colors);
                model.setTitles(columnNames);
                model.setIndexList(mIndexList);
                int leftFixed = 0;
                // An extension value is used only when its type bits under mask 0x7000 equal
                // 0x2000. Example: type 0x2001 masks to 0x2000 and is accepted, while 0x3000 is
                // not.
                if((stuffTableStruct.getExtDataType(34056) & 0x7000) == 0x2000)
                {
                    Object obj = stuffTableStruct.getExtData(34056);
                    if(obj != null)
                    {
                        leftFixed = (int) obj;
                    }
                }
                int rightFixed = 0;
                if((stuffTableStruct.getExtDataType(34055) & 0x7000) == 0x2000)
                {
                    Object obj = stuffTableStruct.getExtData(34055);
                    if(obj != null)
                    {
                        rightFixed = (int) obj;
                    }
                }
                model.setLeftFixedCount(leftFixed);
                model.setRightFixedCount(rightFixed);
                ColumnTableModel modelColumn = model;
                return modelColumn;
            }
        }
        return null;
    }

    
 /**
  * Keeps the ids from columns that also occur in all, in the order of columns. Example: all
  * {3,1,2}, columns {2,5,1} and indexList [1] give {2,1}, with mIndexList [1]. all is sorted in
  * place for the binary search, so the caller's array is reordered.
  */
 public static int[] filterColumns(int[] all, int[] columns,ArrayList<Integer> indexList,ArrayList<Integer> mIndexList)
    {

        if(all == null || columns == null || columns.length <= 0)
        {
            // When all is null, no filtering happens: columns is returned unchanged, and only the
            // index positions are recorded.
            for(int i = 0; i < columns.length; i++)
            {
                if(indexList!=null&&indexList.contains(columns[i])){        
                    mIndexList.add(i);
                }
            }
            return columns;
        }
        Arrays.sort(all);
        ArrayList<Integer> list = new ArrayList<Integer>();
        for(int col : columns)
        {
            if(Arrays.binarySearch(all, col) >= 0)
            {
                list.add(col);
            }
        }
        int[] nc = new int[list.size()];
        for(int i = 0; i < list.size(); i++)
        {
            nc[i] = list.get(i);

            // With a null indexList, mIndexList stays empty.
            if(indexList!=null&&indexList.contains(nc[i])){               
                mIndexList.add(i);
            }
        }
       
        return nc;
    }
    
    
    /**
     * ORing in 0xFF000000 sets the alpha byte to fully opaque and keeps the RGB bits, so
     * 0x00123456 becomes 0xFF123456.
     */
    public static int[] toOpaqueColors(int[] src)
    {
        int[] dest = new int[src.length];
        for(int i = 0; i < src.length; i++)
        {
            dest[i] = src[i] | 0xFF000000;
        }
        return dest;
    }
}
