/*
 * Shows a wrap-content progress dialog whose placement, dimming and layout depend on the style id
 * passed in. The constructor fixes the window attributes and inflates one of two layouts. While
 * the dialog is started, a self-reposting task on the main handler spins the icon, and onStop
 * removes that task.
 */
package com.calrenor.hexin.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.plat.android.R;

public class LoadingDialog extends Dialog {

	public interface CancelListener {
		void onBackKey();
	}

	private View contentView;
	private ImageView iconView;
	private CancelListener listener;

	private int styleRes = R.style.LJ_HXProgressDialogStyle;

	public LoadingDialog(Context context, int theme) {
		// The window theme falls back to LJ_HXProgressDialogStyle unless one of the two accepted
		// styles is given. styleRes below keeps the argument itself, so the layout branches follow
		// the caller's value.
		super(
				context,
				(theme == R.style.LJ_HXProgressDialogStyle || theme == R.style.LJ_HXNoMessageDialogStyle) ? theme
						: R.style.LJ_HXProgressDialogStyle);
		styleRes = theme;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The no-message and progress-bar styles sit centred with dimAmount 0; any other value
		// sits at the bottom with half dimming.
		if (styleRes == R.style.LJ_HXNoMessageDialogStyle || styleRes == R.style.LJ_HXProgressBarDialogStyle) {
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.dimAmount = 0.0f;
			
			// With density 2.0 the offset is -(2.0 * 33 / 2) = -33 px.
			layoutParams.y = -((int) (metrics.density * (33.0f) / 2.0f));
		} else {
			layoutParams.gravity = Gravity.BOTTOM;
			// For BOTTOM gravity y is measured from the bottom edge; density 3.0 gives 150 px.
			layoutParams.y = ((int) (metrics.density * 50));
			// 半透明
			layoutParams.dimAmount = 0.5f;

		}
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

		this.getWindow().setAttributes(layoutParams);

		// The progress-bar style gets its own layout and the tip background; the no-message style
		// clears the background of the shared progress layout.
		if (styleRes == R.style.LJ_HXNoMessageDialogStyle) {
			contentView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lj_view_progress_dialog, null);
			contentView.setBackgroundResource(0);
		} else if (styleRes == R.style.LJ_HXProgressBarDialogStyle) {
			contentView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lj_view_progressbar_dialog, null);
			contentView.setBackgroundResource(R.drawable.lj_hexin_middle_tip_dialog_bg);
		} else {
			contentView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lj_view_progress_dialog, null);

		}
		iconView = (ImageView) contentView.findViewById(R.id.icon);
		this.setCanceledOnTouchOutside(true);
		this.setContentView(contentView);

	}

	public void setMessage(String message) {
		// Text is ignored for the no-message style; other styles look up the message view on each
		// call.
		if (styleRes == R.style.LJ_HXNoMessageDialogStyle) {
			return;
		}
		TextView view = (TextView) contentView.findViewById(R.id.message);
		view.setText(message);
	}

	private Handler handler = new Handler();

	/**
	 * Each run turns the icon matrix by -20 degrees about its centre and reposts itself after 80
	 * ms, so a full turn takes 18 steps, about 1.44 s.
	 */
	private Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			if (iconView != null) {
				iconView.getImageMatrix().postRotate(-20, (float) (iconView.getWidth()) * 1 / 2,
						(float) (iconView.getHeight()) * 1 / 2);
				iconView.invalidate();
				handler.postDelayed(rotateTask, 80);
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		if (iconView != null) {
			// Starts the spin loop; onStop must remove it, or the task keeps reposting after the
			// dialog closes.
			handler.postDelayed(rotateTask, 80);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopRotation();
	}

	public void stopRotation() {
		if (iconView != null) {
			handler.removeCallbacks(rotateTask);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported to the listener and then still passed to the default Dialog
		// handling rather than consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listener != null) {
				listener.onBackKey();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
