/*
 * Supplies the number of rows and the view for a given row position, which receives a convertView.
 */
package com.calrenor.hexin.android.view.swipe;

import android.view.View;

public interface SwipeAdapter {
	
	View getView(int position, View convertView);
	
	int getCount();
}
