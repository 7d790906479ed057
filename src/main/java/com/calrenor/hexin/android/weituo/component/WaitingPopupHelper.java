/*
 * Shows a full-width, non-focusable, transparent PopupWindow holding a rotating loading view over
 * the window area below the status and title bars. show inflates and positions the spinner, builds
 * the popup and anchors it at the bottom of the screen. Each show builds a new popup, and dismiss
 * closes the latest one only while it is showing.
 */
package com.calrenor.hexin.android.weituo.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calrenor.hexin.android.view.RotateLoadingView;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

public class WaitingPopupHelper {


    private Context context;
    private PopupWindow popupWindow;

    public WaitingPopupHelper(Context context) {
        this.context = context;
    }

    public void show() {
        View customPopupWindow = LayoutInflater.from(context).inflate(R.layout.lj_pufa_chongzhi_wait_popupwindow_view, null);
        RotateLoadingView wait = customPopupWindow.findViewById(R.id.pufa_chongzhi_wait_view);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)wait.getLayoutParams();
        // The top margin centres the spinner in the full window height, e.g. window 1920, status
        // bar 60, title bar 120 and spinner height 80 give 960 - 60 - 120 - 40 = 740.
        params.setMargins(0, (int)(HexinUtils.getWindowHeight() / 2.0 - HexinUtils.getStatusBarHeight() - HexinUtils.getTitleBarHeight() - wait.getHeight() / 2.0), 0, 0);
        wait.setLayoutParams(params);

        popupWindow = new PopupWindow(customPopupWindow);
        // With the numbers above, the popup is 1920 - 60 - 120 = 1740 tall and, placed at the
        // bottom, leaves both bars uncovered.
        popupWindow.setHeight(HexinUtils.getWindowHeight() - HexinUtils.getStatusBarHeight() - HexinUtils.getTitleBarHeight());
        popupWindow.setWidth(HexinUtils.getWindowWidth());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A non-Activity context has no getWindow, so the inflated view itself serves as the
        // anchor.
        View anchor = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : customPopupWindow;
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


}
