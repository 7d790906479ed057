/*
 * Draws one horizontal stroke across the vertical middle of the view, from x = 0 to a set length,
 * in one of six fixed colors picked by index. The length can come from styled attributes through
 * init, and setIndex picks the color used by the next draw.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calrenor.hexin.plat.android.styleable.Styleables;

public class DrawLine extends View {
	private int lineLength = 200;   //线的长度
	private int selectedIndex = 0; //颜色的索引
	private int[] colors = {Color.WHITE, Color.YELLOW, Color.MAGENTA, 0xFF00C600, 0xFF00C6C6 , 0xFFD7FF79};
	
	public DrawLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DrawLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DrawLine(Context context) {
		super(context);
	}

	public void init(Context context, AttributeSet attrs) {
		if (context == null || attrs == null) {
			return;
		}
		
		TypedArray typeArry = context.obtainStyledAttributes(attrs, Styleables.LJ_DrawLine);
		// Reads the styleable entry at index 1 as an integer, keeping 200 when it is absent;
		// recycle must follow so the TypedArray can be reused.
		lineLength = typeArry.getInt(1, 200);
		typeArry.recycle();

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint p = new Paint();
		p.setAntiAlias(true);// 设置画笔的锯齿效果
		p.setStyle(Paint.Style.STROKE);
		p.setColor(colors[selectedIndex]);
		
		canvas.drawLine(0, getHeight()/2, lineLength, getHeight()/2, p);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * An out-of-range index is ignored and the previous color stays, which keeps
	 * colors[selectedIndex] in onDraw within bounds; no redraw is requested here.
	 */
	public void setIndex(int index){
		if (index < 0) {
			return;
		}
		if (index >= colors.length) {
			return;
		}
		selectedIndex = index;
	}
	
	
}
