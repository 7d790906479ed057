/*
 * Contract shared by the text, control and table processors for turning a reply and its
 * NetBeanInfo into a BaseStruct.
 */
package com.calrenor.hexin.middleware.goldvhttp.processor;

import com.calrenor.hexin.middleware.goldvhttp.NetBeanInfo;

import unnamed.BaseStruct;

public interface DataProcessor {
    BaseStruct processor(Object o, NetBeanInfo netBeanInfo);
}
