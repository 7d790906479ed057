/*
 * Holds a single mutable int index, starting at 0, that code holding the same instance can read
 * and update.
 */
package com.calrenor.hexin.android.ui;

/**
 * 索引持有类
 *
 */
public class PageIndexHolder {

    public int index = 0;

}
