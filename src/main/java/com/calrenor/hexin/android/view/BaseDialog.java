package com.calrenor.hexin.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calrenor.hexin.plat.android.R;

import java.util.List;

/**
 * A dialog at the bottom of the screen with up to three WheelViews side by side and a confirm
 * button above them. Subclasses fill the wheels and set what the confirm does.
 */
public class BaseDialog extends Dialog {

	protected WheelView firstWheel;
	protected WheelView secondWheel;
	protected WheelView thirdWheel;

	public BaseDialog(Context context, int themeStyle) {
		super(context, themeStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lj_dialog_wheel_view);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		firstWheel = (WheelView) findViewById(R.id.first_wheel);
		secondWheel = (WheelView) findViewById(R.id.second_wheel);
		thirdWheel = (WheelView) findViewById(R.id.third_wheel);
		setupWheelView(firstWheel);
		setupWheelView(secondWheel);
		setupWheelView(thirdWheel);
	}

	/**
	 * Called once for each wheel when the dialog is made.
	 */
	protected void setupWheelView(WheelView wheelView) {
		wheelView.setDescendantFocusability(WheelView.FOCUS_BLOCK_DESCENDANTS);
	}

	public void setFirstWheelItems(List<String> items, int selected) {
		setWheelItems(firstWheel, items, selected);
	}

	public void setSecondWheelItems(List<String> items, int selected) {
		setWheelItems(secondWheel, items, selected);
	}

	public void setThirdWheelItems(List<String> items, int selected) {
		setWheelItems(thirdWheel, items, selected);
	}

	private static void setWheelItems(WheelView wheel, List<String> items, int selected) {
		wheel.setVisibility(View.VISIBLE);
		wheel.setAdapter(new ListWheelAdapter(items));
		// An item not in the list (-1) leaves the wheel on its first item.
		wheel.setCurrentItem(Math.max(selected, 0));
	}

	public void setOnConfirmClickListener(View.OnClickListener listener) {
		findViewById(R.id.wheel_confirm).setOnClickListener(listener);
	}
}
