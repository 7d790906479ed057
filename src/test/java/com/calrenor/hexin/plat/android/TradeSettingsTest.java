/*
 * Drives the trade settings page and the pages it opens. Each test launches the app, logs in and
 * reaches the settings through the capital tab's menu in openSettings. shownPage reads the newest
 * child of the page content container, so after a click and a settle it gives the page on top.
 * Helpers fill and submit the three password fields, tap a view with a raw down and up pair, and
 * read a prompt dialog's text. The tests cover the position-line switch kept across a relaunch and
 * surviving a cancelled touch, the password pages' colours, local refusals and server refusals,
 * logout, the night theme and the long press on the title.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.HXSwitchButton;
import com.calrenor.hexin.android.weituo.component.ChangeCapitalPwd;
import com.calrenor.hexin.android.weituo.component.ChangeTradePwd;
import com.calrenor.hexin.android.weituo.component.TradeInfoSetting;
import com.calrenor.hexin.android.weituo.component.TradeSetting;
import com.calrenor.hexin.android.weituo.component.WeituoLogin;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import tradeserver.TradeServer;

/**
 * Trade settings 10002 from my capital's menu: the position-line switch, trade info 10003 with the login (11625) and
 * fund (11626) password pages, and logout. On a phone-sized screen, as MyCapitalTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class TradeSettingsTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test; password changes made in
     * one test are held by that test's server and checked there by a later login.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * Set by openSettings and replaced on a relaunch; shownPage, onBackPressed and the colour
     * lookups need it set first.
     */
    private Hexin hexin;

    /** ThemeManager keeps the theme in a static field, as ThemeTest says. */
    @After
    public void backToDay() {
        // Runs after every test, the night-theme one included, so a later test in the same process
        // starts in the day theme.
        ThemeManager.setCurrentTheme(ThemeManager.DAY);
    }

    /**
     * The last child of the page content container is the page pushed most recently, so this
     * returns the page just opened once the looper has settled.
     */
    private View shownPage() {
        ViewGroup content = hexin.findViewById(R.id.page_content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Launches, logs the 8888 account in and opens 交易管理 from the 资金 tab's menu. */
    private TradeSetting openSettings() throws Exception {
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        // The capital tab's menu lives in the trade frame, so the frame must be up before the menu
        // is used.
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11605);
        MyCapitalTest.pressMenuItem(MyCapitalTest.openCapitalTab(hexin), "交易管理");
        AppStart.settle();
        assertEquals(10002, MiddlewareProxy.getCurrentPageId());
        // The cast holds only while the settings page is the top child of the content container.
        return (TradeSetting) shownPage();
    }

    /** Opens trade info from the settings, then the row given. */
    private View openPasswordPage(TradeSetting settings, int row) throws Exception {
        // Trade info 10003 comes first; row is a view id on it, such as R.id.rl_changeTradePwd for
        // the login password page or R.id.rl_changeCapitalPwd for the fund password page.
        settings.findViewById(R.id.rl_tradeInfoSetting).performClick();
        AppStart.settle();
        TradeInfoSetting info = (TradeInfoSetting) shownPage();
        info.findViewById(row).performClick();
        AppStart.settle();
        return shownPage();
    }

    /**
     * A down at (5, 5) inside the view and an up 50 ms later, both on the uptime clock, so the
     * switch gets a whole touch gesture rather than a performClick.
     */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Fills old, new and confirmation and submits at once; any refusal toast or server request
     * comes from that submit, so callers check the toast right after or wait for the server's
     * answer.
     */
    private static void fill(View page, String oldPwd, String newPwd, String confirmPwd) {
        ((EditText) page.findViewById(R.id.oldPwd)).setText(oldPwd);
        ((EditText) page.findViewById(R.id.newPwd)).setText(newPwd);
        ((EditText) page.findViewById(R.id.confirmPwd)).setText(confirmPwd);
        page.findViewById(R.id.submitBtn).performClick();
    }

    /** The password page's fields write and hint in the day theme's colours, not in the keyboard theme's white. */
    private static void assertFieldColours(View page) {
        // The old password field stands for the page's fields; its text and hint colours are
        // compared with the day theme's resource colours.
        EditText field = page.findViewById(R.id.oldPwd);
        assertEquals(page.getContext().getColor(R.color.lj_color_333333), field.getCurrentTextColor());
        assertEquals(page.getContext().getColor(R.color.lj_hint_color), field.getCurrentHintTextColor());
    }

    /**
     * Reads the app's prompt dialog layout; a dialog without prompt_content would make this throw,
     * which is why callers wait for that view before reading.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.prompt_content)).getText().toString();
    }

    /**
     * The switch starts checked and one tap unchecks it; it must still be unchecked on a fresh
     * launch, so its state outlives the view.
     */
    @Test
    public void thePositionLineSwitchIsKeptAcrossARestart() throws Exception {
        TradeSetting settings = openSettings();
        HXSwitchButton line = settings.findViewById(R.id.condition_switch);
        assertTrue(line.isChecked());
        tap(line);
        assertFalse(line.isChecked());

        hexin.finish();
        hexin = AppStart.launch();
        // Opens page 10002 straight from the new launch, without going through the menu.
        MiddlewareProxy.executorAction(new PageRequest(1, 10002));
        AppStart.settle();
        HXSwitchButton again = shownPage().findViewById(R.id.condition_switch);
        assertFalse(again.isChecked());
    }

    /** A touch the system cancels (say, the page takes it over to scroll) is no tap: the switch stays as it was. */
    @Test
    public void aCancelledTouchLeavesThePositionLineSwitchAsItWas() throws Exception {
        TradeSetting settings = openSettings();
        HXSwitchButton line = settings.findViewById(R.id.condition_switch);
        assertTrue(line.isChecked());
        long t = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Same down as tap, but the gesture ends in ACTION_CANCEL instead of ACTION_UP.
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertTrue(line.isChecked());
    }

    @Test
    public void tradeInfoOpensTheLoginAndTheFundPasswordPages() throws Exception {
        TradeSetting settings = openSettings();
        settings.findViewById(R.id.rl_tradeInfoSetting).performClick();
        AppStart.settle();
        TradeInfoSetting info = (TradeInfoSetting) shownPage();
        // The row label is checked before the click, so the row id and its text stay paired.
        assertEquals("修改登录密码", ((TextView) info.findViewById(R.id.tv_changeTradePwd)).getText().toString());
        info.findViewById(R.id.rl_changeTradePwd).performClick();
        AppStart.settle();
        assertTrue(shownPage() instanceof ChangeTradePwd);
        assertFieldColours(shownPage());
        // Back from the login password page returns to trade info, which shownPage must give again
        // before its next row is clicked.
        hexin.onBackPressed();
        AppStart.settle();
        ((TradeInfoSetting) shownPage()).findViewById(R.id.rl_changeCapitalPwd).performClick();
        AppStart.settle();
        assertTrue(shownPage() instanceof ChangeCapitalPwd);
        assertFieldColours(shownPage());
    }

    @Test
    public void changingTheBoundCardOpensTheBrowserPageAndBackReturnsToTheSettings() throws Exception {
        TradeSetting settings = openSettings();
        settings.findViewById(R.id.rl_changeBankBind).performClick();
        AppStart.settle();
        // The bank-binding row opens page 2998; back must pop it and land on the settings 10002
        // again.
        assertEquals(2998, MiddlewareProxy.getCurrentPageId());
        hexin.onBackPressed();
        AppStart.settle();
        assertEquals(10002, MiddlewareProxy.getCurrentPageId());
    }

    @Test
    public void atNightTheRowsTakeTheNightBackgroundUnderTheirLightText() throws Exception {
        // The night theme is written to shared preferences before the launch, so the app starts in
        // it; file and key must match what the app reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("_sp_system_theme", Context.MODE_PRIVATE).edit()
                .putInt("system_theme", ThemeManager.NIGHT).commit();
        TradeSetting settings = openSettings();
        // Both the position-line row and the logout row are checked; getCurrent takes the drawable
        // for the row's present state, which must be a GradientDrawable filled with the expected
        // night colour.
        for (int row : new int[] {R.id.rl_chicangLine, R.id.rl_exit}) {
            assertEquals(0xFF27272C, ((GradientDrawable) settings.findViewById(row).getBackground().getCurrent())
                    .getColor().getDefaultColor());
        }
        assertEquals(hexin.getColor(R.color.lj_color_333333_dddddd_night),
                ((TextView) settings.findViewById(R.id.exitTextView)).getCurrentTextColor());
    }

    @Test
    public void logoutAsksThenGoesBackToTheFirstPage() throws Exception {
        TradeSetting settings = openSettings();
        // Logout asks first: the confirm dialog must be showing, and the logout follows only from
        // its ok button.
        settings.findViewById(R.id.rl_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.ok_btn).performClick();
        AppStart.settle();
        assertFalse(AppStart.loggedIn());
        // straight back on the trade tab's first page 11602, which lists the account kept from the login (11630)
        assertEquals(11630, MiddlewareProxy.getCurrentPageId());
    }

    /** Logs in from the login page as AppStart.pressLogin does, with the password given. */
    private void logInWith(String password) throws Exception {
        // Opens the login page 11601 directly, then picks the branch by its displayed name; if no
        // row matches, none is clicked and the form keeps the branch it had.
        MiddlewareProxy.executorAction(new PageRequest(1, 11601));
        AppStart.settle();
        WeituoLogin page = (WeituoLogin) shownPage();
        page.findViewById(R.id.iv_select_yyb).performClick();
        AppStart.settle();
        ListView branches = page.findViewById(R.id.accounts_list);
        for (int i = 0; i < branches.getChildCount(); i++) {
            View row = branches.getChildAt(i);
            if ("深金融".contentEquals(((TextView) row.findViewById(R.id.qs_name)).getText())) {
                row.performClick();
            }
        }
        ((EditText) page.findViewById(R.id.weituo_edit_account)).setText(TradeServer.A_ACCT_NO);
        ((EditText) page.findViewById(R.id.weituo_edit_trade_password)).setText(password);
        ((CheckBox) page.findViewById(R.id.check_protocol)).setChecked(true);
        // Account, password and the ticked protocol box are all set before the login button is
        // pressed; the wait then lasts until the app counts as logged in.
        page.findViewById(R.id.weituo_btn_login).performClick();
        AppStart.waitFor(AppStart::loggedIn);
    }

    @Test
    public void theLoginPasswordChangesAtTheServerAndTheNextLoginNeedsTheNewOne() throws Exception {
        View page = openPasswordPage(openSettings(), R.id.rl_changeTradePwd);
        fill(page, TradeServer.LOGIN_PASSWORD, "abc246", "abc246");
        // After a successful login password change the app logs out, so the test waits for that
        // before reading the success toast.
        AppStart.waitFor(() -> !AppStart.loggedIn());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        logInWith("abc246");
        assertTrue(AppStart.loggedIn());
    }

    /**
     * Each bad input gets its own toast: 246802 is all digits, abc246 and abc248 differ, abc123
     * holds the run 123. After all three the page is still 11625 and the session still logged in.
     */
    @Test
    public void weakNewPasswordsAreRefusedBeforeAnyRequest() throws Exception {
        View page = openPasswordPage(openSettings(), R.id.rl_changeTradePwd);
        fill(page, TradeServer.LOGIN_PASSWORD, "246802", "246802");
        assertEquals("新密码不能全为数字", ShadowToast.getTextOfLatestToast());
        fill(page, TradeServer.LOGIN_PASSWORD, "abc246", "abc248");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        fill(page, TradeServer.LOGIN_PASSWORD, "abc123", "abc123");
        assertEquals("新密码不能含有三位连续的数字", ShadowToast.getTextOfLatestToast());
        AppStart.settle();
        assertEquals(11625, MiddlewareProxy.getCurrentPageId());
        assertTrue(AppStart.loggedIn());
    }

    @Test
    public void aWrongOldLoginPasswordShowsTheServersMessage() throws Exception {
        View page = openPasswordPage(openSettings(), R.id.rl_changeTradePwd);
        // 999999 is not the account's login password, so the server refuses it and its message
        // comes back in a prompt dialog while the session stays logged in.
        fill(page, "999999", "abc246", "abc246");
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.prompt_content) != null);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("原登录密码错误"));
        assertTrue(AppStart.loggedIn());
    }

    @Test
    public void theFundPasswordChangesAndTheOldOneIsThenRefused() throws Exception {
        View page = openPasswordPage(openSettings(), R.id.rl_changeCapitalPwd);
        fill(page, TradeServer.FUND_PASSWORD, "abc246", "abc246");
        // Unlike the login password, a fund password change does not log out; the app returns to
        // trade info 10003.
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 10003);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        ((TradeInfoSetting) shownPage()).findViewById(R.id.rl_changeCapitalPwd).performClick();
        AppStart.settle();
        // The old fund password is now wrong, so the server's refusal must show in a prompt
        // dialog.
        fill(shownPage(), TradeServer.FUND_PASSWORD, "xyz135", "xyz135");
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.prompt_content) != null);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("原资金密码错误"));
    }

    @Test
    public void aLongPressOnTheTitleOpensTheHiddenFunctions() throws Exception {
        openSettings();
        // A long press on the title bar, not a click, opens page 10001.
        hexin.findViewById(R.id.title_bar_middle).performLongClick();
        AppStart.settle();
        assertEquals(10001, MiddlewareProxy.getCurrentPageId());
        EditText command = shownPage().findViewById(R.id.function_editview);
        assertEquals(hexin.getColor(R.color.lj_hint_color), command.getCurrentHintTextColor());
        command.setText("HEXIN");
        // the page looks at the text half a second after the last key
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The first item of the list dialog that the command brings up.
        assertEquals("显示应用信息", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }
}
