/*
 * Robolectric tests of the framework's page stack: pages are pushed by PageRequest or a tab click,
 * and the newest is the last child of page_content. Back pops that page, or finishes the activity
 * on the first page, and a full pause-to-resume cycle keeps the page that was shown. Launch
 * intents with a jumpurl open a page as a dialog over the first page, with the link's keys read in
 * any case. The last test drives TabWidget by direct layout calls, with no activity, to check that
 * it hides its tabs when laid out higher and shows them again at the full height.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calrenor.hexin.android.view.TabWidget;
import com.calrenor.hexin.android.weituo.component.UnOpenAccount;
import com.calrenor.hexin.android.weituo.component.WeituoLogin;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pages opened by id through the framework's event path, and back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Supplies the trade server for the app started by each test.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void aPageOpenedByIdIsPushedAndBackPopsIt() throws Exception {
        // The app starts on UnOpenAccount, the page back returns to below.
        Hexin hexin = AppStart.launch();
        ViewGroup content = hexin.findViewById(R.id.page_content);

        // Pushes the login page by id; settle runs the posted work before the stack is read.
        MiddlewareProxy.executorAction(new PageRequest(1, 11601));
        AppStart.settle();
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof WeituoLogin);

        // Back pops the login page, leaving the first page on top.
        hexin.onBackPressed();
        AppStart.settle();
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof UnOpenAccount);
    }

    @Test
    public void backOnTheFirstPageClosesTheApp() throws Exception {
        Hexin hexin = AppStart.launch();
        // With nothing pushed, back leaves the activity.
        hexin.onBackPressed();
        assertTrue(hexin.isFinishing());
    }

    /** 下载客户端 on the first page: this app is the client, so its link comes back to the launcher activity. */
    @Test
    public void theClientLinkOnTheFirstPageOpensThisApp() throws Exception {
        Hexin hexin = AppStart.launch();
        // The link must start an activity; resolveActivity shows it resolves to Hexin itself.
        hexin.findViewById(R.id.download_liejin).performClick();
        Intent link = shadowOf(hexin).getNextStartedActivity();
        assertEquals(Hexin.class.getName(), hexin.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    @Test
    public void pausingTheAppLeavesTheShownPage() throws Exception {
        // Built with a controller rather than launch, so the test can drive the lifecycle.
        ActivityController<Hexin> app = Robolectric.buildActivity(Hexin.class).setup();
        AppStart.settle();
        MiddlewareProxy.executorAction(new PageRequest(1, 11601));
        AppStart.settle();

        // Runs the whole stop and restart cycle; the login page must still be on top afterwards.
        app.pause().stop().restart().start().resume();
        AppStart.settle();
        ViewGroup content = app.get().findViewById(R.id.page_content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof WeituoLogin);
    }

    @Test
    public void aTabClickShowsThatTabsPage() throws Exception {
        Hexin hexin = AppStart.launch();
        ViewGroup content = hexin.findViewById(R.id.page_content);
        MiddlewareProxy.executorAction(new PageRequest(1, 11601));
        AppStart.settle();

        ((ViewGroup) hexin.findViewById(R.id.tab_widget)).getChildAt(0).performClick();
        AppStart.settle();
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof UnOpenAccount);
    }

    @Test
    public void aWebLinkToTheDialogPageShowsOverThePageAndClosingPopsIt() throws Exception {
        // The keys after webid are separated by ^; url points at the configured local port and
        // title names the dialog.
        Intent link = new Intent().putExtra("protocol", "protocol").putExtra("jumpurl",
                "client.html?webid=2697^url=http://127.0.0.1:" + AppStart.configuredPort() + "/config/version_control^title=公告");
        // The intent is handed over at creation, so the link is handled during startup.
        Hexin hexin = Robolectric.buildActivity(Hexin.class, link).setup().get();
        AppStart.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("公告", shadowOf(dialog).getTitle().toString());
        ViewGroup content = hexin.findViewById(R.id.page_content);
        // The dialog shows over the first page, which stays on top of the stack.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof UnOpenAccount);

        // Cancelling the dialog must close it and leave page 11602 as the current page.
        dialog.cancel();
        AppStart.settle();
        assertFalse(dialog.isShowing());
        assertEquals(11602, MiddlewareProxy.getCurrentPageId());
    }

    /** The link's keys after webid are read whatever their case: Url and Title open the same dialog page. */
    @Test
    public void aWebLinkWithMixedCaseKeysOpensTheSamePage() throws Exception {
        // Same link as above with Url and Title in mixed case.
        Intent link = new Intent().putExtra("protocol", "protocol").putExtra("jumpurl",
                "client.html?webid=2697^Url=http://127.0.0.1:" + AppStart.configuredPort() + "/config/version_control^Title=公告");
        Robolectric.buildActivity(Hexin.class, link).setup();
        AppStart.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("公告", shadowOf(dialog).getTitle().toString());
    }

    /**
     * The tabs hide while the keyboard shortens the screen, stay hidden over a second pass at that height and come back
     * at the full height; a tab strip laid out elsewhere keeps its tabs.
     */
    @Test
    public void theTabsHideWhileTheScreenIsShortenedAndComeBackAtFullHeight() {
        // No activity: the widget is driven only by direct layout calls.
        Context context = RuntimeEnvironment.getApplication();
        // other is a second widget laid out once, to show the hiding is not shared between
        // widgets.
        TabWidget tabs = new TabWidget(context), other = new TabWidget(context);
        tabs.addView(new View(context));
        other.addView(new View(context));
        // First laid out at top 1700, then at 900, as when the keyboard shortens the screen.
        tabs.layout(0, 1700, 360, 1800);
        tabs.layout(0, 900, 360, 1000);
        // Idling the main looper runs the work the widget posted during layout.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.measure(0, 0); // the hidden tabs asked for a new pass
        // A second pass at the same height must keep the tabs hidden.
        tabs.layout(0, 900, 360, 1000);
        other.layout(0, 0, 360, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // The shortened widget hides its tab while the other keeps its tab.
        assertEquals(View.GONE, tabs.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, other.getChildAt(0).getVisibility());

        // Back at the first top of 1700, the tab shows again.
        tabs.layout(0, 1700, 360, 1800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tabs.getChildAt(0).getVisibility());
    }
}
