package com.calrenor.hexin.android.ui;

import com.calrenor.hexin.app.event.param.RuntimeParam;

/**
 * A view of a page that follows the page's lifecycle and receives its runtime params.
 */
public interface PageLifecycle {
    void onForeground();

    void onBackground();

    void onRemove();

    void lock();

    void unlock();

    void onActivity();

    void onPageFinishInflate();

    void parseRuntimeParam(RuntimeParam param);
}
