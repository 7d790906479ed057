/*
 * Static UI helpers for trading screens: they resolve drawable ids by name, which yields broker
 * logos, and they build page requests that open the in-app browser with a title and URL.
 */
package com.calrenor.hexin.android.weituo.helper;

import android.text.TextUtils;

import com.calrenor.hexin.android.component.BrowserEntity;
import com.calrenor.hexin.android.component.CommonBrowserLayout;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;

public class WeituoUiHelper {
	
	/**
	 * 取得某个图片的id
	 * @param id
	 * @return 匹配不到返回0
	 */
	public static int getDrawableId(String id) {
		// Uses the current activity's resources, so an activity must be active; getIdentifier
		// returns 0 when no drawable has that name.
		return MiddlewareProxy.getCurrentActivity().getResources().getIdentifier(id, "drawable", MiddlewareProxy.getPackageName());
	}
	
	/**
	 * 获取券商logo
	 * @param qsid
	 * @return 为空时返回-1
	 */
	public static int getQsLogoId(String qsid){
		// For example, qsid "123" looks up drawable "lj_logo_qs_123". An empty qsid returns -1,
		// and a missing drawable returns 0.
		int qslogo = -1;
		if(!TextUtils.isEmpty(qsid)){
			qslogo = getDrawableId("lj_logo_qs_" + qsid);
		}
		return qslogo;	
	}
	
	/**
	 * 打开一个浏览器页面
	 * @param title
	 * @param url
	 */
	public static void openBrowserPage(String title, String url) {
		// Opens browser page 2998 with the string flag "no" and without forced refresh.
		PageRequest pageaction = new PageRequest(1, 2998,false);
		pageaction.setPayload(new ResultRequest(19, CommonBrowserLayout
				.createCommonBrowserEnity(url, title, "no")));
		MiddlewareProxy.executorAction(pageaction);
	}
	
	/**
	 * 打开一个浏览器页面
	 * @param title
	 * @param url
	 */
	public static void openBrowserPageWithFlag(String title, String url, boolean flag) {
		// Same as openBrowserPage, but with a boolean flag and forced refresh, so the page reloads
		// even when it is already shown.
		PageRequest pageaction = new PageRequest(1, 2998,false);
		pageaction.setPayload(new ResultRequest(19, CommonBrowserLayout
				.createCommonBrowserEnity(url, title, flag)));
		pageaction.setForceRefresh(true);
		MiddlewareProxy.executorAction(pageaction);
	}
	
	/**
	 * 打开浏览器页面
	 * @param title
	 * @param url
	 */
	public static void openBrowserPageFixed(String title, String url, final boolean fixed) {
		// This targets page 2698 rather than 2998, and the entity is marked fixed as requested.
		PageRequest pageaction = new PageRequest(1, 2698,false);
		BrowserEntity entity = CommonBrowserLayout
				.createCommonBrowserEnity(url, title);
		// The fixed flag is set on the entity after it is built, because the two-argument factory
		// takes no flag.
		entity.setFixed(fixed);
		pageaction.setPayload(new ResultRequest(19, entity));
		MiddlewareProxy.executorAction(pageaction);
	}
	
	

}
