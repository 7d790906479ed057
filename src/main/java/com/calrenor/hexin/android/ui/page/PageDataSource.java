/*
 * Abstract data source that takes the session's NodeStore at construction; subclasses map a mode
 * and function number to a BaseController.
 */
package com.calrenor.hexin.android.ui.page;

import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.node.NodeStore;

/**
 * data source for Page.
 */
public abstract class PageDataSource {
    
    protected NodeStore dataSource;
    
    public PageDataSource() {
        dataSource = AppSession.getInstance().getNodeStore();
    }
    
    public abstract BaseController queryData(int mode, int functionno);
}
