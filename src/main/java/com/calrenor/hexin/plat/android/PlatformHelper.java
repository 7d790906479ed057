/*
 * Supplies version data of the installed package, read through MiddlewareProxy's Hexin, including
 * the default cached version for RuntimeDataManager.
 */
package com.calrenor.hexin.plat.android;

import android.content.pm.PackageInfo;

import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;

public class PlatformHelper extends RuntimeDataManager {

	@Override
	protected int getDefaultCachedVersion() {
		// Falls back to 0 when Hexin or its package info is not available.
		if(MiddlewareProxy.getHexin() != null) {
			PackageInfo info = MiddlewareProxy.getHexin().getPackageInfo();
			if(info != null){
				return info.versionCode;
			}
		}
		return 0;
	}

	protected String getVersionName(){
		// Starts empty so callers get "" rather than null when Hexin or its package info is
		// missing.
		String versionName = "";
		if(MiddlewareProxy.getHexin() != null) {
			PackageInfo info = MiddlewareProxy.getHexin().getPackageInfo();
			if(info != null){
				versionName = info.versionName;
			}
		}
		return versionName;
	}
}
