/*
 * Holds one table's data column by column, keyed by numeric column ids: the position of an id in
 * columnIds is the second index into values and colors. Instances are filled through the public
 * fields or setters, as TableModelFactory does. getCellValueByColumnId turns an id into a position
 * and reads one cell. getDisplayMode reads specific id columns through it to choose a per-row
 * style code. submitTitleLabels reads two id columns for every row and passes them to
 * MiddlewareProxy as a title-label struct.
 */
package com.calrenor.hexin.android.component.tablecolumn;

import android.text.TextUtils;

import com.calrenor.hexin.app.event.struct.TitleLabelListStruct;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.collection.StringList;

import java.util.ArrayList;

public class ColumnTableModel
{
    /**
     * Table type code set at construction; getDisplayMode branches on it.
     */
    public int type;
    
    public int [] columnIds;
    
    public int [] sortIds;
    
    /**
     * Both rowCount and colCount must be above zero for getCellValueByColumnId to return any cell.
     */
    public int rowCount;
    
    public String [] titles;
    
    public int leftFixedCount;
    
    public int rightFixedCount;
    
    public String [][] values;
    
    public int [][] colors;
    
    /**
     * Used in this class only as that non-zero gate. TableModelFactory sets it from the response's
     * column count, which can differ from columnIds.length.
     */
    public int colCount;
    
    /**
     * Positions within columnIds of the columns that were in the caller's index list, filled by
     * TableModelFactory.filterColumns.
     */
    public ArrayList<Integer> indexList= new ArrayList<Integer>();
    
    /**
     * 总市值与总盈亏 (表格扩展数据 34056、34055), 持仓表格随数据一起记下
     */
    public int totalMarket;
    
    public int totalGain;
    
    
    /**
     * Only the type is set; the arrays and counts must be set later before cells can be read.
     */
    public ColumnTableModel(int type)
    {
        this.type = type;
    }
    
    public ColumnTableModel(int type, int[] columnIds,String [] mTitels)
    {
        this.type = type;
        this.columnIds = columnIds;
        this.titles =mTitels;
    }
    
    /**
     * 根据表格类型及该行的标识列（34338、34393）返回显示样式
     */
    public int getDisplayMode(int row)
    {
        // Codes range from 0 to 5. Types 4079, 4080, 4094, 4100 and 4101 give a fixed code for
        // every row.
        if(type == 4079)
        {
            return 1;
        }
        else if (type == 4080)
        {
            return 2;
        }
        else if(type == 4094 || type == 4100
                || type == 4101)
        {
            return 4;
        }
        else if(type == 4052)
        {
            // For type 4052, column 34338 decides first: "41" gives 4, "177" gives 1 and "73"
            // gives 5. A non-numeric value such as "abc" throws NumberFormatException and gives 0.
            String val = getCellValueByColumnId(row, 34338);
            if((val != null && !"--".equals(val)) && !"".equals(val.trim()))
            {
                try
                {
                    switch(Integer.valueOf(val))
                    {
                        case 41:
                            return 4;
                        case 169:              
                        case 170:
                        case 171:
                            return 2;
                        case 177:
                        case 178:
                            return 1;
                        case 73:
                            return 5;
                        case 185:
                        case 186:
                        case 188:
                        case 189:
                            return 2;
                        default:
                            // Any other code falls back to column 34393, as in the branch for a
                            // blank 34338: an odd value gives 3, so "7" gives 3 and "8" gives 0. A
                            // negative odd value such as "-3" gives 0, because Java's % keeps the
                            // sign and yields -1.
                            val = getCellValueByColumnId(row, 34393);
                            String mViewlevel1 = null;
                            if(val != null && !"--".equals(val)&& !"".equals(val.trim()))
                            {
                                mViewlevel1 = val ;
                               
                            }
                            
                            if(mViewlevel1 != null)
                            {
                                try
                                {
                                    if(Integer.valueOf(mViewlevel1) % 2 == 1)
                                    {
                                        return 3;
                                    }
                                }
                                catch(NumberFormatException e)
                                {
                                    return 0;
                                }
                            }
                            return 0;
                    }
                }
                catch(NumberFormatException e)
                {
                    return 0;
                }
            }
            else
            {
                // A column 34338 that is missing, null, "--" or blank comes here;
                // getCellValueByColumnId returns "" for an id that is not present.
                val = getCellValueByColumnId(row, 34393);
                String mViewlevel1 = null;
                if(val != null && !"--".equals(val)&& !"".equals(val.trim()))
                {
                    mViewlevel1 = val ;
                   
                }
                
                if(mViewlevel1 != null)
                {
                    try
                    {
                        if(Integer.valueOf(mViewlevel1) % 2 == 1)
                        {
                            return 3;
                        }
                    }
                    catch(NumberFormatException e)
                    {
                        return 0;
                    }
                }
                return 0;
            }
        }
        else if(type == 4095)
        {
            // Type 4095 looks only at column 34393; an even, blank or unparsable value falls
            // through to 0.
            String val = getCellValueByColumnId(row, 34393);
            String mViewlevel = null;
            if(val != null && !"--".equals(val)&& !"".equals(val.trim()))
            {
                mViewlevel = val ;
            }
            if(mViewlevel != null)
            {
                try
                {
                    if(Integer.valueOf(mViewlevel) % 2 == 1)
                    {
                        return 3;
                    }
                }
                catch(NumberFormatException e)
                {
                    return 0;
                }
            }
        }
        return 0;
        
    }
    /**
     * Returns the stored list itself, so changes made by callers affect the model.
     */
    public ArrayList<Integer> getIndexList()
    {
        return indexList;
    }
    public void setIndexList(ArrayList<Integer> indexList)
    {
        this.indexList = indexList;
    }
    public int[] getColumnIds()
    {
        return columnIds;
    }
    
    public void setColumnIds(int[] columnIds)
    {
        this.columnIds = columnIds;
    }
    
    public int[] getSortIds()
    {
        return sortIds;
    }
    
    public void setSortIds(int[] sortIds)
    {
        this.sortIds = sortIds;
    }
    
    public int getType()
    {
        return type;
    }
    
    public int getRowCount()
    {
        return rowCount;
    }
    
    public void setRowCount(int rowCount)
    {
        this.rowCount = rowCount;
    }
    
    public void setColCount(int cols)
    {
        colCount = cols;
    }
    
    public String[] getTitles()
    {
        return titles;
    }
    
    public void setTitles(String[] titles)
    {
        this.titles = titles;
    }
    
    public int getLeftFixedCount()
    {
        return leftFixedCount;
    }
    
    public void setLeftFixedCount(int leftFixedCount)
    {
        this.leftFixedCount = leftFixedCount;
    }
    
    public int getRightFixedCount()
    {
        return rightFixedCount;
    }
    
    public void setRightFixedCount(int rightFixedCount)
    {
        this.rightFixedCount = rightFixedCount;
    }
    
    public void setTotalMarket(int totalMarket)
    {
        this.totalMarket = totalMarket;
    }
    
    public void setTotalGain(int totalGain)
    {
        this.totalGain = totalGain;
    }
    
    public String[][] getValues()
    {
        return values;
    }
    
    public void setValues(String[][] values)
    {
        this.values = values;
    }
    
    public int[][] getColors()
    {
        return colors;
    }
    
    public void setColors(int[][] colors)
    {
        this.colors = colors;
    }
    
    /**
     * Searches columnIds for the first matching position. Example: with columnIds {55,4,10}, id 4
     * gives index 1 and so values[row][1]. Returns "" when the row is out of range, a count is
     * zero or the id is absent. Returns null when the factory never filled that cell.
     */
    public String getCellValueByColumnId(int row, int columnId)
    {
        String result = "";
        if(rowCount > 0 && colCount > 0 && row >= 0 && row < rowCount)
        {
            int index = -1;
            for(int i = 0; i < columnIds.length; i++)
            {
                if(columnIds[i] == columnId)
                {
                    index = i;
                    break;
                }
            }
            if(index != -1)
            {
                result = values[row][index];
            }
        }
        return result;
    }
    
    /**
     * Builds a row as wide as columnIds: the message goes in the first cell and "--" in the rest,
     * so 3 columns and "err" give {"err","--","--"}. Returns null when columnIds is null or the
     * message is empty.
     */
    public String[] makeDefaultRow(String delAttriError)
    {
        String[] objs = null;
        if(columnIds != null && !TextUtils.isEmpty(delAttriError))
        {
            int len = columnIds.length;
            objs = new String[len];
            for(int i = 0; i < len; i++)
            {
                if(i == 0)
                {
                    objs[i] = delAttriError;
                }
                else
                {
                    objs[i] = "--";
                }
            }
        }
        return objs;
    }
    
    /**
     * 将首列名称存入缓存
     */
    public void submitTitleLabels( int colIndex, boolean isFixed)
    {
        // For each row 0..rowCount-1, column id 55 supplies the label and id 4 the mark; an absent
        // column adds "" for every row.
        TitleLabelListStruct struct = new TitleLabelListStruct();
        StringList labelList = new StringList();
        StringList markList = new StringList();
        int size = rowCount;
        for(int i = 0; i < size; i++)
        {
            labelList.add(getCellValueByColumnId(i, 55));
            markList.add(getCellValueByColumnId(i, 4));
        }
        
        if(isFixed)
        {
            // When fixed, the index is shifted back by rightFixedCount, so colIndex 5 with 2
            // right-fixed columns gives 3.
            struct.setColumnIndex(colIndex - this.rightFixedCount);
        }
        else
        {
            struct.setColumnIndex(colIndex);
        }
        
        struct.setLabelList(labelList); // 列表标签
        struct.setMarkList(markList); // 纵向标签图标类型
        struct.setVerticalLabelList(null); // 取消上次的竖向标签
        struct.setShowCommonLabel(false);// 取消上次的通用标签
        MiddlewareProxy.saveTitleLabelListStruct(struct);
    }

}
