package com.calrenor.hexin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * A scroll wheel over the texts of a ListWheelAdapter; the item at the centre is the current one.
 * Moving the wheel tells the OnItemSelectedListener the old and the new position.
 */
public class WheelView extends NumberPicker {

	public interface OnItemSelectedListener {
		void onItemSelected(WheelView wheelView, int oldValue, int newValue);
	}

	public WheelView(Context context) {
		super(context);
		setWrapSelectorWheel(false);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWrapSelectorWheel(false);
	}

	/**
	 * Shows the adapter's items. The current position stays where it was, or moves to the last
	 * item when the new list is shorter.
	 */
	public void setAdapter(ListWheelAdapter adapter) {
		int count = adapter.getItemsCount();
		String[] texts = new String[count];
		for (int i = 0; i < count; i++) {
			texts[i] = adapter.getItem(i);
		}
		int current = Math.min(getValue(), Math.max(count - 1, 0));
		// The shown values must never be shorter than the range, so they are cleared first.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(count - 1, 0));
		setDisplayedValues(count == 0 ? null : texts);
		setValue(current);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void setItemSelectedListener(final OnItemSelectedListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (listener != null) {
					listener.onItemSelected(WheelView.this, oldVal, newVal);
				}
			}
		});
	}

	/**
	 * Colour of the item at the centre (the value that a confirm takes).
	 */
	public void setValueColor(int color) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setTextColor(color);
			}
		}
	}
}
