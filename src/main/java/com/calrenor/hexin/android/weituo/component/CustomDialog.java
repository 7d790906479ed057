/*
 * Dialog subclass whose show and dismiss log exceptions instead of throwing them. It shows only
 * while the Activity behind its themed context is not finishing, and it dismisses only when an
 * owner Activity was recorded at construction. It also offers a layout that pins the window to the
 * bottom at full width.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.calrenor.hexin.util.Logger;

/**
 * 定制Dialog，用来统一Dialog的显示和隐藏行为
 * 
 */

public class CustomDialog extends Dialog {

	/**
	 * Removed from watchedView's tree observer in dismiss and then set to null, so a second
	 * dismiss skips the removal.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private View watchedView;
	public CustomDialog(Context context, int resid) {
		super(context, resid);
		bindOwnerActivity(context);
	}
	
	/**
	 * Only an Activity context becomes the owner; any other context leaves getOwnerActivity null,
	 * and dismiss then skips super.dismiss.
	 */
	private void bindOwnerActivity(Context context) {
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
	}	

	@Override
	public void show() {
		// The base context behind the themed wrapper is what gets checked, so a finishing Activity
		// gets no window, and any error from super.show is logged rather than thrown.
		if(getContext() instanceof ContextThemeWrapper){
			try {
				Context context = ((ContextThemeWrapper)getContext()).getBaseContext();
				if(context instanceof Activity && !((Activity)context).isFinishing()){
					super.show();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		else if(getContext() instanceof Activity){
			if(!((Activity)getContext()).isFinishing()){
				try {
					super.show();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}



	@Override
	public void dismiss() {
		// If the owner is null, the window is not dismissed here.
		Activity ownerActivity = getOwnerActivity();
		if (ownerActivity != null) {
			try {
				super.dismiss();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		if (layoutListener != null) {
			View watchedView = this.watchedView;
			if (watchedView != null) {
				try {
					ViewTreeObserver vto = watchedView.getViewTreeObserver();
					vto.removeGlobalOnLayoutListener(layoutListener);
					layoutListener = null;
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}



	/**
	 * 将Dialog的宽度设置为全宽，显示在底部
	 */
	public void setBottomFullWidth() {
		Window window = this.getWindow();
		if (null != window) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// Width fills the parent while height follows the content, and the bottom gravity
			// keeps the window on the lower edge.
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setGravity(Gravity.BOTTOM);
		}
	}


}
