/*
 * Base activity that clears its window background to transparent before normal creation, applies a
 * fixed theme afterwards, and keeps a caller-supplied options Menu reference.
 */
package com.calrenor.hexin.plat.android;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

/**
 * 金融终端中Activity 的基 类
 */
public class ParentActivity extends TranStatusParentActivity{
	public Menu menu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		makeWindowTransparent();
		super.onCreate(savedInstanceState);
		setTheme(R.style.LJ_AppTheme_Hexin);
	}

	public Menu getOptionsMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}


	private void makeWindowTransparent(){
		Window window = getWindow();
		if(window == null){
			return;
		}
		// Color 0 has zero alpha, which gives a fully transparent background.
		window.setBackgroundDrawable(new ColorDrawable(0));
	}
}
