package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.calrenor.hexin.android.weituo.component.UnOpenAccount;
import com.calrenor.hexin.android.weituo.component.WeituoLogin;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pages opened by id through the framework's event path, and back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void aPageOpenedByIdIsPushedAndBackPopsIt() throws Exception {
        Hexin hexin = AppStart.launch();
        ViewGroup content = hexin.findViewById(R.id.page_content);

        MiddlewareProxy.executorAction(new PageRequest(1, 11601));
        AppStart.settle();
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof WeituoLogin);

        hexin.onBackPressed();
        AppStart.settle();
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof UnOpenAccount);
    }

    @Test
    public void pausingTheAppLeavesTheShownPage() throws Exception {
        ActivityController<Hexin> app = Robolectric.buildActivity(Hexin.class).setup();
        AppStart.settle();
        MiddlewareProxy.executorAction(new PageRequest(1, 11601));
        AppStart.settle();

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
}
