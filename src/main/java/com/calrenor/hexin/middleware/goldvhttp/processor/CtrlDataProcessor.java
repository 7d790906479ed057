/*
 * Turns a reply object into a CtrlStruct of per-id tips. For each receive arg it reads the named
 * fields off the reply by reflection and stores the first non-empty value as the tip. The id table
 * and the button-type table each get 0 under the same id.
 */
package com.calrenor.hexin.middleware.goldvhttp.processor;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.goldvhttp.NetBeanInfo;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.calrenor.hexin.middleware.goldvhttp.util.IdMappingBean;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;

import unnamed.BaseStruct;
import unnamed.CtrlStruct;

public class CtrlDataProcessor implements DataProcessor {
    @Override
    public BaseStruct processor(Object o, NetBeanInfo netBeanInfo) {
        BaseStruct baseStruct = null;
        // A null reply or a null NetBeanInfo yields null, not an empty CtrlStruct.
        if (o != null && netBeanInfo != null) {
            baseStruct = stuffCtrlData(o, netBeanInfo);
        }
        return baseStruct;
    }

    private BaseStruct stuffCtrlData(Object o, NetBeanInfo netBeanInfo) {
        CtrlStruct ctrlStruct = new CtrlStruct();
        // receiveArgs must not be null; an empty list returns a CtrlStruct with no count, start
        // index or tables set.
        List<IdMappingBean> receiveArgs = netBeanInfo.getReceiveArgs();
        int tipCount = receiveArgs.size();
        if (tipCount == 0) {
            return ctrlStruct;
        }

        // 返回体没有定义任何列表字段
        ctrlStruct.setCtrlCount(tipCount);
        ctrlStruct.setStartIndex(0);
        Hashtable<Integer, Integer> hashtableId = new Hashtable<>(tipCount);
        Hashtable<Integer, Integer> hashtablebuttonType = new Hashtable<>(tipCount);
        Hashtable<Integer, String> hashtableTips = new Hashtable<>(tipCount);
        ctrlStruct.setIdTable(hashtableId);
        ctrlStruct.setButtonTypeTable(hashtablebuttonType);
        ctrlStruct.setTipTable(hashtableTips);
        IdMappingBean mappingBean;
        for (int i = 0; i < tipCount; i++) {
            mappingBean = receiveArgs.get(i);
            // Duplicate ids overwrite, so the last receive arg with a given id wins in all three
            // tables.
            hashtableId.put(mappingBean.id, 0);
            hashtablebuttonType.put(mappingBean.id, 0);
            // Hashtable rejects null values, so a receive arg whose keys resolve to no field on
            // the reply gets an empty tip.
            String tip = parseContentForResponse(o, mappingBean.keys);
            hashtableTips.put(mappingBean.id, tip == null ? "" : tip);
        }
        return ctrlStruct;
    }

    /**
     * Keys are tried in order, and the first non-empty string wins. getDeclaredField sees only
     * fields declared on the reply's own class, not inherited ones. A missing key is logged and
     * skipped, and any earlier value is kept. Example: with keys {"a","b"}, a null and b equal to
     * 5 gives "5"; if b were also null the result is ""; if neither field exists the result is
     * null.
     */
    private String parseContentForResponse(Object o, String[] keys) {
        if (o == null || keys == null || keys.length == 0) {
            return null;
        }
        Field field;
        String keyContent = null;
        // 按关键字优先级提取内容
        for (String key : keys) {
            try {
                field = o.getClass().getDeclaredField(key);
                AllaLiaTradeUtil.setAccessiblePass(field);
                if (field != null) {
                    // 先取出当前字段
                    Object keyContentObj = field.get(o);
                    if (keyContentObj == null) {
                        keyContent = "";
                    } else {
                        // String concatenation turns numbers and other objects into their
                        // toString() text.
                        keyContent = keyContentObj + "";
                    }
                }
                if (!TextUtils.isEmpty(keyContent)) {
                    return keyContent;
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return keyContent;
    }
}
