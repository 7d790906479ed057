/*
 * Hands an in-page event name to PageStatistics with the current page record, so the event is
 * logged under that page.
 */
package com.calrenor.hexin.android.statistics;

import com.calrenor.hexin.android.stat.PageStatistics;

/**
 * 页面内事件打点: 交给 PageStatistics, 记在当前页面记录下
 */
public class StatisticsHelper {

    /** isSpecial 时统计代码前加当前页面名 */
    public static void recordEvent(String event, boolean isSpecial) {
        PageStatistics.report(event, PageStatistics.getCurrentRecord(), isSpecial);
    }
}
