package com.calrenor.hexin.android.ui.page;

/**
 * Told by a tab's PageStackController which controller is now on top: a page dialog to show, or a
 * page whose view replaces the content (direction -1 plain, 1/2 flip, 3 slide out).
 */
public interface PageStackListener {
    void showControllerDialog(BaseController controller);

    void onSwitchResult(BaseController controller, int direction);
}
