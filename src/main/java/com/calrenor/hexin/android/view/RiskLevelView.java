/*
 * Draws a horizontal row of equal bars, the first selectedCount in the selected color and the rest
 * in the unselected color, or a "--" placeholder until counts are set. drawViewByParams stores the
 * counts and posts a redraw, and onDraw records in drawStatus whether bars or the placeholder were
 * drawn last.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.plat.android.styleable.Styleables;

public class RiskLevelView extends View {
	private Paint paint;
	
	/**
	 * 
	  * <p>设置未选中颜色 </p>
	 * @param color
	 */
	public void setUnSelectedColor(int color) {
		this.unselectedColor = color;
	}

	/**
	 * 
	 	 * <p>设置选中颜色 </p>
	 	 * @param color
	 */
	public void setSelectedColor(int color) {
		this.selectedColor = color;
	}

	/**
	 * 
	 * <p>设置参数以绘制 </p>
	 	 * @param totalCount 定义总的数子
	 	 * @param selectedCount 定义选中的个数
	 */
	public void drawViewByParams(int totalCount, int selectedCount) {
		this.totalCount = totalCount;
		this.selectedCount = selectedCount;
		// postInvalidate allows this to be called from a thread other than the UI thread.
		postInvalidate();
	}

	/**
	 * <p>是否已按参数绘制</p>
	 */
	private boolean drawStatus = false;
	
	public boolean getDrawStatus() {
		return drawStatus;
	}

	public void setDrawStatus(boolean drawStatus) {
		this.drawStatus = drawStatus;
	}

	private int totalCount = -1;
	private int selectedCount = -1;
	private int unselectedColor;
	private int selectedColor;

	public RiskLevelView(Context context) {
		super(context, null);
		paint = new Paint();
	}

	public RiskLevelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RiskLevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typeArray = context.obtainStyledAttributes(attrs, Styleables.LJ_RiskLevelView);
		if (null != typeArray) {
			// Both colors default to 0, fully transparent, when the attribute is absent; the
			// one-argument constructor leaves them at 0 as well.
			unselectedColor = typeArray.getColor(1, 0x00000000);
			selectedColor = typeArray.getColor(0, 0x0000000);
			typeArray.recycle();
		}
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int rectWidth = this.getResources().getDimensionPixelSize(R.dimen.lj_dimen_23dp);
		int rectIntervalHor = this.getResources().getDimensionPixelSize(R.dimen.lj_dimen_5dp);
		int rectHeight = this.getResources().getDimensionPixelSize(R.dimen.lj_dimen_4dp);

		/** 未设置绘制参数 */
		if (totalCount == -1 || selectedCount == -1) {
			setDrawStatus(false);
			paint.setColor(ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd));
			paint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.lj_dimen_20dp));
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();
			// The y argument is a baseline that centres the text's top-to-bottom box on the view's
			// middle.
			canvas.drawText("--", 0, getHeight()/2 - (fm.bottom + fm.top)/2, paint);
			
			return;
		}
		for (int i = 1; i <= totalCount; i++) {

			// Bar i starts at (i - 1) * (width + gap) and is one width wide, centred vertically;
			// with 23 px bars and 5 px gaps the third bar spans x 56 to 79.
			Rect rt = new Rect(rectIntervalHor * (i - 1) + (i - 1) * rectWidth,
					getHeight() / 2 - rectHeight / 2, i * rectWidth + rectIntervalHor
					* (i - 1),  rectHeight / 2
					+ getHeight() / 2);
			// A selectedCount above totalCount fills every bar; a totalCount of 0 draws nothing
			// but still sets drawStatus to true.
			if (i <= selectedCount) {
				paint.setColor(selectedColor);
			} else {
				paint.setColor(unselectedColor);
			}
			canvas.drawRect(rt, paint);
		}
		setDrawStatus(true);
	}
}
