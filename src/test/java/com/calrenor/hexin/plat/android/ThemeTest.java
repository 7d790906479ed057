/*
 * Two Robolectric tests of theme colours. The first writes NIGHT into the system_theme preference
 * before launch. It checks the first tab's background, then after login the tab bar's background
 * and its selected and unselected text colours, the order page's info lines, and that the title
 * bar's transfer text is at least as wide as its text. The second opens the order page in the day
 * theme and checks the direction text colour and the price hint colour. Colours are compared as
 * ints resolved through getColor.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.WtTabBar;
import com.calrenor.hexin.android.weituo.component.Transaction;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The theme saved in the preference system_theme, which Hexin applies at start. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /** ThemeManager keeps the theme in a static field; the next test's start must not find the night theme set. */
    @After
    public void backToDay() {
        ThemeManager.setCurrentTheme(ThemeManager.DAY);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedNightThemeDrawsTheFirstPageAndTheTradeFrameWithTheNightColours() throws Exception {
        // commit writes at once, so the preference is in place before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("_sp_system_theme", Context.MODE_PRIVATE).edit()
                .putInt("system_theme", ThemeManager.NIGHT).commit();
        Hexin hexin = AppStart.launch();
        // Child 0 of tab_widget is the trade tab.
        View tradeTab = ((ViewGroup) hexin.findViewById(R.id.tab_widget)).getChildAt(0);
        assertEquals(hexin.getColor(R.color.lj_color_f5f5f5_27272c_night), background(tradeTab));

        AppStart.logIn(hexin);
        AppStart.settle();
        WtTabBar bar = hexin.findViewById(R.id.wt_tabbar);
        assertEquals(hexin.getColor(R.color.lj_wt_tabbar_bg_night), background(bar));
        // As in StopLossTest.tab, the tab buttons are the children of the bar's last child; 0 is
        // the order tab.
        ViewGroup tabs = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
        // the order tab is selected, the others are not
        assertEquals(hexin.getColor(R.color.lj_wt_tabbar_text_selected_night),
                ((TextView) tabs.getChildAt(0).findViewById(R.id.button_text)).getCurrentTextColor());
        assertEquals(hexin.getColor(R.color.lj_wt_tabbar_text_night),
                ((TextView) tabs.getChildAt(1).findViewById(R.id.button_text)).getCurrentTextColor());
        // the order page's info lines take the night's secondary text colour
        Transaction order = OrderPageTest.find(hexin.findViewById(R.id.page_content), Transaction.class);
        // All three info lines are checked against one colour.
        for (int line : new int[] {R.id.maxVolumeTextView, R.id.fundsTextView, R.id.riskTextView}) {
            assertEquals(hexin.getColor(R.color.lj_color_666666_aaaaaa_night), ((TextView) order.findViewById(line)).getCurrentTextColor());
        }
        // the title bar's 银证转账 is given the width of its text
        TextView transfer = OrderPageTest.find(hexin.findViewById(R.id.title_bar_left_container), TextView.class);
        // getDesiredWidth measures the text with the view's own paint; a view at least that wide
        // shows the whole text.
        assertTrue(transfer.getWidth() >= Layout.getDesiredWidth(transfer.getText(), transfer.getPaint()));
    }

    @Test
    public void theOrderPageWritesItsDirectionsAndInputsInTheDayThemesTextColours() throws Exception {
        // No theme preference is written here, and the @After reset leaves the static theme at
        // DAY.
        Transaction page = OrderPageTest.openOrderPage();
        assertEquals(page.getContext().getColor(R.color.lj_text_dark_color),
                ((TextView) page.findViewById(R.id.openLongRadio)).getCurrentTextColor());
        assertEquals(page.getContext().getColor(R.color.lj_hint_color),
                ((TextView) page.findViewById(R.id.priceEditText)).getCurrentHintTextColor());
    }

    private static int background(View view) {
        // Only a ColorDrawable background can be read this way; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
