/*
 * Builds a StuffTableStruct from a reply that holds its rows in a list field. processor() finds
 * that field by the name in NetBeanInfo. stuffTableData() then sets the table name, column ids,
 * headers and counts, and fills one column per receive arg by reading that arg's keys off every
 * row with parseColValue(). Each column also gets a colour array holding -1 for every row.
 * Reflection failures are logged and give null.
 */
package com.calrenor.hexin.middleware.goldvhttp.processor;

import android.text.TextUtils;
import android.util.Log;

import com.calrenor.hexin.middleware.goldvhttp.NetBeanInfo;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.calrenor.hexin.middleware.goldvhttp.util.IdMappingBean;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;

import unnamed.BaseStruct;

public class TableDataProcessor implements DataProcessor {
    @Override
    public BaseStruct processor(Object o, NetBeanInfo netBeanInfo) {
        BaseStruct baseStruct = null;
        Log.i("allalia", "TableDataProcessor:processor start ");
        if (o != null && netBeanInfo != null) {
            String listFieldName = netBeanInfo.getListFieldName();
            if (TextUtils.isEmpty(listFieldName)) {
                // 返回不是列表数据时直接返回null
                return null;
            } else {
                Field resultListField;
                Object resultListObj;
                try {
                    // 结果里面的list字段对象
                    resultListField = o.getClass().getDeclaredField(listFieldName);
                    AllaLiaTradeUtil.setAccessiblePass(resultListField);
                    // 字段具体值
                    resultListObj = resultListField.get(o);
                    baseStruct = stuffTableData(resultListObj, netBeanInfo);
                    Log.i("allalia", "TableDataProcessor:processor finish ");
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                    Log.i("allalia", "TableDataProcessor:processor exception: " + e.getMessage());

                }
            }
        }
        Log.i("allalia", "TableDataProcessor:processor return ");
        return baseStruct;
    }

    private BaseStruct stuffTableData(Object rowsObj, NetBeanInfo netBeanInfo) {
        StuffTableStruct stuffTableStruct = new StuffTableStruct(false);
        // 设置表名
        stuffTableStruct.setTableName(netBeanInfo.getRequestMethodName());
        // 设置列 id
        stuffTableStruct.setColIds(AllaLiaTradeUtil.parseIdsFormNetInfo(netBeanInfo.getReceiveArgs()));
        // 设置表头
        stuffTableStruct.setHeaders(AllaLiaTradeUtil.parseHeadersFromNetInfo(netBeanInfo.getReceiveArgs()));
        // 列数
        int colCount = netBeanInfo.getReceiveArgs().size();
        stuffTableStruct.setColCount(colCount);
        // 拿到列表对象
        if (rowsObj != null) {
            // A null value or an empty list gives row count 0 and no column data. A non-null value
            // that is not a List keeps its columns and headers but gets neither a row count nor
            // data.
            if (rowsObj instanceof List && ((List) rowsObj).size() == 0) {
                // 没有行
                stuffTableStruct.setRowCount(0);
                return stuffTableStruct;
            } else {
                if (rowsObj instanceof List) {
                    List<?> rows = (List<?>) rowsObj;
                    // 列表里面的行数
                    int rowCount = rows.size();
                    stuffTableStruct.setRowCount(rowCount);
                    Hashtable<Integer, String[]> hashtable = new Hashtable<>(colCount);
                    Hashtable<Integer, int[]> hashtableColor = new Hashtable<>(colCount);
                    String[] cols;
                    int[] colColors;
                    int[] colIds;
                    for (int i = 0; i < colCount; i++) {
                        // Each column is built from all rows. Hashtable rejects null values, so
                        // each receive arg needs at least one key at this point.
                        cols = parseDataCol(rows, netBeanInfo.getReceiveArgs().get(i).keys);
                        colColors = parseDataColColor(stuffTableStruct.getRowCount());
                        colIds = stuffTableStruct.getColIds();
                        // Columns are keyed by id, so two receive args with the same id leave only
                        // the later column and colours.
                        hashtable.put(colIds[i], cols);
                        hashtableColor.put(colIds[i], colColors);
                    }
                    stuffTableStruct.setColData(hashtable);
                    stuffTableStruct.setColColors(hashtableColor);
                }
            }
        } else {
            stuffTableStruct.setRowCount(0);
            return stuffTableStruct;
        }
        return stuffTableStruct;
    }

    /**
     * One entry per row, all -1; for example, 3 rows give {-1, -1, -1}.
     */
    private int[] parseDataColColor(int rows) {
        int[] res = new int[rows];
        for (int i = 0; i < res.length; i++) {
            res[i] = -1;
        }
        return res;
    }

    /**
     * Returns null for no rows or no keys. Otherwise it returns one string per row in list order,
     * and an entry may itself be null.
     */
    private String[] parseDataCol(List<?> rows, String[] keys) {
        if (rows == null || rows.size() == 0 || keys == null || keys.length == 0) {
            return null;
        }
        int rowCount = rows.size();
        String[] colContents = new String[rowCount];
        for (int i = 0; i < rowCount; i++) {
            colContents[i] = parseColValue(rows.get(i), keys);
        }
        return colContents;
    }

    /**
     * Keys are tried in priority order, empty keys are skipped, and the first non-empty value is
     * returned. A missing field and a null field value both set the result to "", so null comes
     * back only when no key was usable. Example: with keys {"price","amount"}, a row lacking price
     * and holding amount 12.5 gives "12.5"; if amount were null the result is "".
     */
    private String parseColValue(Object rowObj, String[] keys) {
        if (rowObj == null || keys == null || keys.length == 0) {
            return null;
        }
        Field field;
        String colContent = null;
        // 按关键字优先级提取内容
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            try {
                field = rowObj.getClass().getDeclaredField(key);
                AllaLiaTradeUtil.setAccessiblePass(field);
                if (field != null) {
                    // 先取出当前字段
                    Object key_content_obj = field.get(rowObj);
                    colContent = key_content_obj == null ? "" : key_content_obj + "";
                    if (!TextUtils.isEmpty(colContent)) {
                        return colContent;
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                colContent = "";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return colContent;
    }
}
