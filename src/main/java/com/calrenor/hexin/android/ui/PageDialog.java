/*
 * Shows a page's root view inside an AlertDialog that is built lazily on first getDialog. The
 * title comes from a TitledComponent root view, or else the page node. Cancelability follows the
 * node's enabled flag. When the dialog is dismissed, the listener hears the page id and statistics
 * are told to ignore the event.
 */
package com.calrenor.hexin.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ViewGroup;

import com.calrenor.hexin.android.component.TitledComponent;
import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.ui.callback.PageEventListener;
import com.calrenor.hexin.app.node.PageNode;

public class PageDialog extends StockPage implements DialogInterface.OnDismissListener {
	private Dialog dialog;
	protected PageEventListener listener;

	public PageDialog(PageNode pageNode, ViewGroup rootView) {
		super(pageNode, rootView);
	}

	private Dialog createDialog() {
		if (rootView == null) {
			return null;
		}
		// A root view acting as DialogHost receives this page before the dialog is built.
		if (rootView instanceof DialogHost) {
			((DialogHost) rootView).attachDialog(this);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
		String title = null;
		if (rootView instanceof TitledComponent) {
			title = ((TitledComponent) rootView).getDialogTitle();
		}
		if (title == null && pageNode != null) {
			title = pageNode.getTitle();
		}
		builder.setTitle(title);
		if ((pageNode != null) && (rootView != null) && (Build.VERSION.SDK_INT >= 14)) {
			float scale = rootView.getContext().getResources().getDisplayMetrics().density;
			// Converts 260 dp to pixels with rounding; at density 2.0 this gives 260*2+0.5 =
			// 520.5, truncated to 520.
			int width = (int) (260 * scale + 0.5f);
			rootView.setMinimumWidth(width);
		}
		builder.setView(rootView);
		if (pageNode != null) {
			builder.setCancelable(pageNode.isEnabled());
		}
		return builder.create();
	}

	public Dialog getDialog() {
		// Creation is retried on each call while it yields null, which happens when there is no
		// root view; the dismiss listener is attached once, to the dialog that gets created.
		if (dialog == null && (dialog = createDialog()) != null) {
			Dialog mDialog = dialog;
			mDialog.setOnDismissListener(this);
		}
		return dialog;
	}

	public boolean isShowing() {
		// Reports false if the dialog was never created.
		return dialog != null ? dialog.isShowing() : false;
	}

	public void dismiss() {
		if (isShowing()) {
			dialog.dismiss();
		}
	}

	public void setListener(PageEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Exceptions from the listener or statistics call are caught and dropped.
		try {
			if (listener != null) {
				listener.dismissDialogPage(getPageId());
				PageStatistics.ignoreEvent(0, getPageId());
			}
		} catch (Exception e) {
		}
	}

	public interface DialogHost {
		void attachDialog(PageDialog page);
	}
}
