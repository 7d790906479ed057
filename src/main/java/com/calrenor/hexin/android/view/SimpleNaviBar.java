/*
 * Hosts a navigation bar inflated from the layout resource named in styled attributes, filling
 * this LinearLayout, and optionally sets its title view from a string resource. setTitle posts a
 * new title through a Handler so the text change runs on the thread that built the view, and skips
 * a title equal to the current one.
 */
package com.calrenor.hexin.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.plat.android.styleable.Styleables;

/**
 * <p>顶部Navigation栏，由一个用户基本Navigation栏布局view构成</p>
 */
public class SimpleNaviBar extends LinearLayout {

	private View naviView;
	private int layoutId = 0;
	private String title = "";
	private TitleHandler titleHandler;

	public SimpleNaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}//SimpleNaviBar()

	public SimpleNaviBar(Context context) {
		super(context);
	}//end SimpleNaviBar()

	private final void initAttributes(Context context, AttributeSet attrs) {
		// Inflation happens only with attributes and an Activity context; otherwise naviView stays
		// null and setTitle does nothing.
		if(context != null && attrs != null){
			TypedArray typeArry = context.obtainStyledAttributes(attrs, Styleables.LJ_SimpleNaviBar);
			layoutId = typeArry.getResourceId(0, 0);
			int titleId = typeArry.getResourceId(1, 0);
			typeArry.recycle();

			if (context instanceof Activity) {
				// Inflated with no parent, then added with MATCH_PARENT params so the bar fills
				// this layout whatever the root's own layout params are.
				naviView = ((Activity) context).getLayoutInflater().inflate(layoutId, null);
				if (naviView != null) {
					if (titleId != 0) {// 如果设置了标题，则设置指定的标题
						TextView titleTxt = (TextView) naviView.findViewById(R.id.navi_title);
						titleTxt.setText(titleId);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					addView(naviView, params);
				}
			}

		}//if
		titleHandler = new TitleHandler();
	}//initAttributes()

	protected void setTitle(String title) {
		// Comparing with the stored title keeps a repeated title from posting another message.
		if (naviView != null && !this.title.equals(title)) {
			this.title = title;
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			msg.setData(bundle);
			msg.what = 1;
			titleHandler.sendMessage(msg);
		}
	}

	class TitleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 1 carries a title, read from the bundle under the same "title" key
			// that setTitle writes.
			if (msg.what == 1) {
				String title = msg.getData().getString("title");
				TextView titleTxt = (TextView) naviView.findViewById(R.id.navi_title);
				titleTxt.setText(title);
			}
		}
	}

}//SimpleNaviBar
