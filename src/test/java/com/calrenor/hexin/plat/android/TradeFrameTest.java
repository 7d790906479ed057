package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.hexin.android.view.WtTabBar;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trade frame 11605 that a login opens: its tab bar over the selected tab's page. */
@RunWith(RobolectricTestRunner.class)
public class TradeFrameTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Test
    public void aLoginOpensTheFrameWithItsTabs() throws Exception {
        Hexin hexin = AppStart.launch();
        AppStart.logIn(hexin);
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11605);
        WtTabBar bar = hexin.findViewById(R.id.wt_tabbar);
        ViewGroup tabs = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
        assertEquals(4, tabs.getChildCount());
        assertEquals("撤单", ((TextView) tabs.getChildAt(1).findViewById(R.id.button_text)).getText().toString());
    }
}
