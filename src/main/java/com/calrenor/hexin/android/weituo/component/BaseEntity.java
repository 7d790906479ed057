package com.calrenor.hexin.android.weituo.component;

/**
 * 实体基类
 */
public class BaseEntity {
}
