/*
 * Horizontal row that is dragged sideways to reveal up to holderWidth pixels of trailing content,
 * then snaps open or shut on release. The caller feeds touch events to onRequireTouchEvent. MOVE
 * scrolls the content directly, while DOWN, UP and CANCEL drive a Scroller animation that
 * computeScroll advances frame by frame. Each gesture also reports a status to the optional
 * OnSlideListener and switches the pressed background.
 */
package com.calrenor.hexin.android.view.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

public class SlideView extends LinearLayout {
	
	//status: 0 收起, 1 按下, 2 展开
	public interface OnSlideListener{
		void onSlide(View view, int status);
	}

	/**
	 * Maximum horizontal scroll in pixels, and the basis of the snap-open threshold.
	 */
	private int holderWidth;//HolderView的宽度，默认取lj_selfcodedit_name_width

	/**
	 * Coordinates of the previous event handled by onRequireTouchEvent, used to compute per-event
	 * deltas on MOVE.
	 */
	private int lastX = 0;
	private int lastY = 0;
	protected int defaultBgColor;
	private Scroller scroller;
	private OnSlideListener slideListener;
	/**
	 * When false, onRequireTouchEvent ignores every event, so neither scrolling nor the pressed
	 * background happens.
	 */
	private boolean canBeOpened;
	
	public SlideView(Context context){
		super(context);
		holderWidth = getResources().getDimensionPixelSize(R.dimen.lj_selfcodedit_name_width);
		canBeOpened = true;
		defaultBgColor = ThemeManager.getColor(getContext(),R.color.lj_global_bg);
		initView();
	}
	
	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holderWidth = getResources().getDimensionPixelSize(R.dimen.lj_selfcodedit_name_width);
		canBeOpened = true;
		defaultBgColor = ThemeManager.getColor(getContext(),R.color.lj_global_bg);
		initView();
		
	}
	
	private void initView(){
		scroller = new Scroller(getContext());
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	//设置HolderView的宽度
	public void setHolderWidth(int holderWidth) {
		this.holderWidth = holderWidth;
	}

	//滑动状态改变时的监听器
	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.slideListener = onSlideListener;
	}

	public void setCanBeOpened(boolean canBeOpened) {
		this.canBeOpened = canBeOpened;
	}

	//恢复到初始状态
	public void goToDefault() {
		if (this.getScrollX() != 0) {
			this.smoothScrollTo(0, 0);
		}
	}

	public boolean isOpened(){
		// Any scroll beyond 20 pixels counts as open, including a row midway through its snap-back
		// animation.
		return this.getScrollX()>20;
	}

	public boolean isCanOpened(){
		return this.canBeOpened;
	}

	/**
	 * The caller must pass the row's touch events here, because the view does not override
	 * onTouchEvent.
	 */
	public void onRequireTouchEvent(MotionEvent ev){

		//当前限制不可touch
		if(!this.canBeOpened){
			return;
		}

		int x = (int)ev.getX();
		int y = (int)ev.getY();
		int newScrollX = 0;
		int dx = 0;
		int dy = 0;
		int scrollX = this.getScrollX();
		Logger.log("SlideView","x="+x+"  y="+y);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
            if(!scroller.isFinished()){
            	scroller.abortAnimation();
            }
            if(slideListener!=null){
            	slideListener.onSlide(this, 1);
            }
			break;

		case MotionEvent.ACTION_MOVE:
			dx = x - lastX;
			dy = y - lastY;
			// A move counts as horizontal only when |dx| is at least twice |dy|; with dx=10 and
			// dy=6 it is ignored, because 10 < 12.
			if (Math.abs(dx) < Math.abs(dy) * 2) {
				// touch事件偏离水平方向过多，不滚动
				break;
			} 
            // Dragging left gives a negative dx and raises the scroll, which is clamped to [0,
            // holderWidth]; with holderWidth 200, a scroll of 190 and a dx of -30 stops at 200.
            newScrollX = scrollX - dx;
            if (dx != 0) {
            	if (newScrollX < 0) {
            		newScrollX = 0;
            	} else if (newScrollX > holderWidth) {
            		newScrollX = holderWidth;
            	}
            	this.scrollTo(newScrollX, 0);
            }
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int des = 0;
			// With holderWidth 200, a release at scroll 151 snaps open to 200, while a scroll of
			// 150 or less snaps back to 0.
			if (scrollX-holderWidth*0.75>0) {
				//超过HolderView宽度的3/4,则认为展开
				des = holderWidth;
			}
			
			this.smoothScrollTo(des, 0);
			if(slideListener!=null){
				slideListener.onSlide(this,des==0?0:2);
			}
			break;
		}


		// Updated after every handled event, including vertical moves that were skipped, so the
		// next delta is measured from this event only.
		lastX = x;
		lastY = y;
		onViewTouchEvent(ev);
	}
	

	/**
	 * The duration is three milliseconds per pixel, so travelling 200 pixels takes 600 ms;
	 * invalidate makes the view call computeScroll, which runs the animation.
	 */
	private void smoothScrollTo(int destX,int destY){
        int scrollX = getScrollX();  
        int delta = destX - scrollX;  
        scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta)*3);
        invalidate(); 
	}

	@Override
	public void computeScroll(){
	    // Applies the scroller's next position and requests another frame until the animation ends
	    // or a new DOWN aborts it.
	    if(scroller.computeScrollOffset()){
	        this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
	        postInvalidate();
	     }
	}

	/**
	 * Switches on the raw action and always returns false; DOWN shows the themed pressed drawable
	 * and UP or CANCEL restores defaultBgColor.
	 */
	public boolean onViewTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: 
			this.setBackgroundColor(defaultBgColor);
			break;
		case MotionEvent.ACTION_DOWN:
			this.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.lj_list_item_pressed_bg));
			break;
		}
		return false;
	}
	
}
