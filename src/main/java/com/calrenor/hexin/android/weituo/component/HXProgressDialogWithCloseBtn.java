/*
 * Progress panel for a dialog that shows a message, spins a waiting icon by re-posting a rotation
 * task on a Handler, and reports taps on the close area to a listener. createDialog wraps any
 * content view in a dialog that cannot be cancelled by the user. showWaitingView starts the spin
 * and sets the listener; hideDialogView stops the spin and drops the listener.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

public class HXProgressDialogWithCloseBtn extends RelativeLayout implements View.OnClickListener {
	private Handler handler = new Handler();
	private TextView contentText;
	private ImageView waitingView;
	private View closeLayout;
	
	private CloseListener closeListener;

	// 轮询要做的事：旋转等待图标
	private Runnable rotateTask = new Runnable() {
		// Turns the image 20 degrees counter-clockwise about its centre every 80 ms, so a full
		// turn takes 18 ticks, about 1.44 seconds; it keeps rescheduling itself until removed.
		public void run() {
			if (waitingView != null) {
				waitingView.getImageMatrix().postRotate(-20,
						waitingView.getWidth() * 1.0f / 2,
						waitingView.getHeight() * 1.0f / 2);
				waitingView.invalidate();
				handler.postDelayed(rotateTask, 80);
			}
		}
	};
	
	public HXProgressDialogWithCloseBtn(Context context) {
		super(context);
	}

	public HXProgressDialogWithCloseBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentText = (TextView) this.findViewById(R.id.content);
		waitingView = (ImageView) findViewById(R.id.lj_waiting_view);
		closeLayout = findViewById(R.id.closeLayout);
		closeLayout.setOnClickListener(this);
	}

	/**
	 * Needs onFinishInflate to have run first. Passing false hides the icon and the close area;
	 * passing true does not make them visible again.
	 */
	public void setDialogContent(String msg, boolean isShowWaitingView) {
		contentText.setText(msg);
		if (!isShowWaitingView) {
			waitingView.setVisibility(View.GONE);
			closeLayout.setVisibility(View.GONE);
		}
	}
	
	public void showWaitingView(CloseListener closeListener) {
		if (waitingView != null) {
			handler.postDelayed(rotateTask, 80);
		}
		this.closeListener = closeListener;
	}

	/**
	 * removeCallbacks clears every pending post of rotateTask, which ends the spin; close taps
	 * after this are ignored.
	 */
	public void hideDialogView() {
		if (waitingView != null) {
			handler.removeCallbacks(rotateTask);
		}
		closeListener = null;
	}

	@Override
	public void onClick(View v) {
		if(v == closeLayout && closeListener != null){
			closeListener.onClose();
		}
	}
	
	public static Dialog createDialog(View contentView) {
        // Returns null when there is no current activity, so callers must check the result.
        if (MiddlewareProxy.getCurrentActivity() == null) {
            return null;
        }
        Dialog dialog = new Dialog(MiddlewareProxy.getCurrentActivity(), R.style.LJ_JiaoYiDialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.lj_hexin_middle_tip_dialog_bg);
        dialog.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
        return dialog;
    }
	
	public static interface CloseListener{
		void onClose();
	}
}
