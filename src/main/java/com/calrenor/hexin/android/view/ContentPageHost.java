/*
 * Extends PageLifecycle with theme, title-bar and selected content-page-id hooks for controls
 * bound to a content page.
 */
package com.calrenor.hexin.android.view;

import com.calrenor.hexin.android.ui.PageLifecycle;

/** 有自连接ContentPageID的控件的接口
 */
public interface ContentPageHost extends PageLifecycle {


	void initTheme();

	void initSelectContentPageId(int webPageId);

	void onSelectContentPageIdChange(int webPageId);

	boolean isRefreshTitleBar();

	void initTitleBar();

}
