/*
 * Tests fingerprint binding and fingerprint login against the trade server, with the sensor driven
 * through Robolectric's ShadowFingerprintManager and the key store replaced by the in-memory
 * DeviceKeyStore provider. The @Before method registers that provider if the JVM does not have it
 * yet, grants the phone permission and sets up a detected sensor with one enrolled finger and a
 * secure keyguard; single tests change these before launching. The helpers run in order: launch
 * and log in, openSettings reaches page 10002, startBinding reaches 12034 and its check dialog,
 * then sensor.authenticationSucceeds or authenticationFails answers it. @After dismisses any login
 * dialog and clears the user's bindings, since both live in singletons that outlast a test.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.calrenor.hexin.android.view.HXSwitchButton;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginManager;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tradeserver.TradeServer;

/**
 * Fingerprint login, opened from trade settings 10002: binding with a matching finger, then the login dialog's
 * fingerprint login. The device's sensor is Robolectric's ShadowFingerprintManager, its key store a small in-memory
 * "AndroidKeyStore" provider (below) for the key the sensor check asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class FingerprintTest {

    /**
     * The rule supplies the trade server; server.get() reaches its accounts and their session ids.
     */
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * Set by each test's launch; the helpers read it, so they are called only after
     * AppStart.launch.
     */
    private Hexin hexin;
    /**
     * The shadow behind the app's FingerprintManager; authenticationSucceeds and
     * authenticationFails on it play a matching or a wrong finger on the sensor.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void aPhoneWithAnEnrolledFinger() {
        // The security provider list is JVM-wide and outlives a test, so the provider is added
        // only when none of that name is installed yet.
        if (Security.getProvider(DeviceKeyStore.NAME) == null) {
            Security.addProvider(new DeviceKeyStore());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        // Shadow.extract reaches the shadow of the same service object the app gets, so the sensor
        // settings made here are what the app sees.
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // One enrolled finger is the default; the no-finger test turns enrollment off before it
        // launches.
        sensor.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    /** Leaves no binding and no login dialog behind for the next test. */
    @After
    public void forgetBindings() {
        // Clears state kept in singletons, so a later test does not start with an open login
        // dialog or a bound account.
        WeituoLoginManager.getInstance().dismissLoginDialog();
        FingerprintBindingStore.getInstance().clearBindings(MiddlewareProxy.getUserId());
    }

    private View shownPage() {
        ViewGroup content = hexin.findViewById(R.id.page_content);
        // The newest page is the last child of the page content area, so this returns the page on
        // top after a navigation.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** From the trade frame after a login, opens 交易管理 from the 资金 tab's menu. */
    private View openSettings() throws Exception {
        // Settings are opened from the trade frame 11605, so the helper first waits for it after
        // the login.
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11605);
        MyCapitalTest.pressMenuItem(MyCapitalTest.openCapitalTab(hexin), "交易管理");
        AppStart.settle();
        // Fails early if the menu did not land on 10002, before the caller looks for the
        // fingerprint switch there.
        assertEquals(10002, MiddlewareProxy.getCurrentPageId());
        return shownPage();
    }

    /** Turns the settings' fingerprint switch on, which opens 12034, and presses its button: the check dialog shows. */
    private Dialog startBinding(View settings) throws Exception {
        // Switching on does not bind by itself; it opens page 12034, where the bind button is
        // pressed.
        TradeSettingsTest.tap(settings.findViewById(R.id.finger_condition_switch));
        AppStart.settle();
        assertEquals(12034, MiddlewareProxy.getCurrentPageId());
        shownPage().findViewById(R.id.finger_bind_btn).performClick();
        AppStart.settle();
        // The check dialog is taken as the latest dialog, so no other dialog may open between the
        // click and this line.
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(check.isShowing());
        return check;
    }

    private static boolean switchOn(View settings) {
        // The settings show fingerprint login as on exactly when this HXSwitchButton is checked.
        return ((HXSwitchButton) settings.findViewById(R.id.finger_condition_switch)).isChecked();
    }

    /** Launches, logs in with the password and binds the account with a matching finger. */
    private void launchLogInAndBind() throws Exception {
        hexin = AppStart.launch();
        // A password login, so binding finishes without the 12035 password page that follows a
        // fingerprint login.
        AppStart.logIn(hexin);
        startBinding(openSettings());
        sensor.authenticationSucceeds();
        // The return to 10002 marks the binding as done.
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 10002);
    }

    /** Logs out; the trade tab goes on to the saved accounts, which offer the only one in the login dialog. */
    private Dialog loginDialogAfterLogout() throws Exception {
        WeituoAccountManager.getInstance().logoutAccount();
        ((ViewGroup) hexin.findViewById(R.id.tab_widget)).getChildAt(0).performClick();
        AppStart.settle();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        return login;
    }

    private static String text(Dialog dialog, int id) {
        // A missing view ends the test with an exception rather than returning null.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aMatchingFingerBindsTheAccountAndTheSettingsSwitchShowsOn() throws Exception {
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        // Taken before binding; a different session id afterwards shows that binding made a fresh
        // login at the server.
        String session = server.get().account(TradeServer.A_ACCT_NO).sessionId();
        Dialog check = startBinding(openSettings());
        assertEquals("请验证指纹", text(check, R.id.fingerprint_tip));
        // a finger that does not match: the dialog stays and asks again
        sensor.authenticationFails();
        assertEquals("指纹不匹配，请再试一次", text(check, R.id.fingerprint_tip));
        assertTrue(check.isShowing());
        sensor.authenticationSucceeds();
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 10002);
        // A match closes the check dialog and returns to 10002 with a toast and the switch on.
        assertFalse(check.isShowing());
        assertEquals("指纹登录已开通", ShadowToast.getTextOfLatestToast());
        assertTrue(switchOn(shownPage()));
        // the binding logged the account's password in at the server
        assertNotEquals(session, server.get().account(TradeServer.A_ACCT_NO).sessionId());
    }

    @Test
    public void theLoginDialogOffersFingerprintLoginAndAMatchLogsIn() throws Exception {
        launchLogInAndBind();
        Dialog login = loginDialogAfterLogout();
        // For a bound account the login dialog asks for the finger and hides the password field.
        assertEquals("请验证已有的指纹", text(login, R.id.login_tip));
        assertFalse(login.findViewById(R.id.weituo_edit_trade_password).isShown());
        sensor.authenticationSucceeds();
        // Polls until the match has logged the account in; the login dialog is closed by then.
        AppStart.waitFor(AppStart::loggedIn);
        assertFalse(login.isShowing());
    }

    @Test
    public void aFailedMatchShowsTheRetryMessageAndLogsNothingIn() throws Exception {
        launchLogInAndBind();
        Dialog login = loginDialogAfterLogout();
        sensor.authenticationFails();
        assertEquals("指纹不匹配，请再试一次", text(login, R.id.login_tip));
        // Settling first lets any late work run, so the checks below show a wrong finger neither
        // closes the dialog nor logs in.
        AppStart.settle();
        assertTrue(login.isShowing());
        assertFalse(AppStart.loggedIn());
    }

    /** A fingerprint login keeps no trade password, so binding again (after turning it off) asks for it on 12035. */
    @Test
    public void afterAFingerprintLoginBindingAgainAsksForTheTradePasswordThatTheServerChecks() throws Exception {
        launchLogInAndBind();
        loginDialogAfterLogout();
        sensor.authenticationSucceeds();
        AppStart.waitFor(AppStart::loggedIn);
        View settings = openSettings();
        TradeSettingsTest.tap(settings.findViewById(R.id.finger_condition_switch));
        // Turning the switch off asks for confirmation; its ok_btn completes it and the switch
        // then reads off.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertFalse(switchOn(settings));
        // Binding again from the same settings view; after this match the flow stops at 12035 for
        // the trade password instead of returning to 10002.
        startBinding(settings);
        sensor.authenticationSucceeds();
        AppStart.settle();
        assertEquals(12035, MiddlewareProxy.getCurrentPageId());
        View page = shownPage();
        // The account line shows the account as WeituoAccount.maskAccount formats it.
        assertEquals("交易账号：" + WeituoAccount.maskAccount(TradeServer.A_ACCT_NO),
                ((TextView) page.findViewById(R.id.account_info)).getText().toString());
        EditText password = page.findViewById(R.id.weituo_edit_trade_password);
        // A password the server rejects: the field is emptied, a failure toast shows and the open
        // button ends disabled.
        password.setText("999999");
        page.findViewById(R.id.lj_finger_login_open).performClick();
        AppStart.waitFor(() -> password.getText().length() == 0);
        assertEquals("指纹登录开通失败", ShadowToast.getTextOfLatestToast());
        assertFalse(page.findViewById(R.id.lj_finger_login_open).isEnabled());

        // With the server's login password the same button completes the binding and returns to
        // 10002 with the switch on.
        password.setText(TradeServer.LOGIN_PASSWORD);
        page.findViewById(R.id.lj_finger_login_open).performClick();
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 10002);
        assertTrue(switchOn(shownPage()));
    }

    @Test
    public void backingOutOfTheFingerprintPageWithoutBindingLeavesTheSwitchOff() throws Exception {
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        View settings = openSettings();
        TradeSettingsTest.tap(settings.findViewById(R.id.finger_condition_switch));
        AppStart.settle();
        assertEquals(12034, MiddlewareProxy.getCurrentPageId());
        // Back from 12034 before the bind button is pressed returns to 10002 with the switch still
        // off.
        hexin.onBackPressed();
        AppStart.settle();
        assertEquals(10002, MiddlewareProxy.getCurrentPageId());
        assertFalse(switchOn(shownPage()));
    }

    @Test
    public void withNoFingerEnrolledTheBindButtonSendsTheUserToTheSystemSettings() throws Exception {
        // Set before launch, so the app never sees an enrolled finger in this test.
        sensor.setHasEnrolledFingerprints(false);
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        TradeSettingsTest.tap(openSettings().findViewById(R.id.finger_condition_switch));
        AppStart.settle();
        shownPage().findViewById(R.id.finger_bind_btn).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("手机未开启指纹功能，请在系统设置中录入\"指纹\"后再开通", text(notice, R.id.prompt_content));
        assertEquals("去设置", text(notice, R.id.ok_btn));
        notice.findViewById(R.id.ok_btn).performClick();
        // 去设置 starts the system settings activity, closes the notice and leaves the app on 12034.
        assertEquals("android.settings.SETTINGS", shadowOf(hexin).getNextStartedActivity().getAction());
        assertFalse(notice.isShowing());
        assertEquals(12034, MiddlewareProxy.getCurrentPageId());
    }

    /** The saved-account list offers its only account at once; choosing it replaces that dialog with a new one. */
    @Test
    public void choosingTheAccountInTheSavedListOffersFingerprintLoginAgain() throws Exception {
        launchLogInAndBind();
        Dialog offered = loginDialogAfterLogout();
        ((ViewGroup) hexin.findViewById(R.id.accountlist)).getChildAt(0).performClick();
        AppStart.settle();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login != offered && login.isShowing());
        assertEquals("请验证已有的指纹", text(login, R.id.login_tip));
        sensor.authenticationSucceeds();
        AppStart.waitFor(AppStart::loggedIn);
    }

    /** Binding reads the device id: without the phone permission it explains, asks the system, and goes on once allowed. */
    @Test
    public void withoutThePhonePermissionBindingAsksForItAndGoesOnOnceAllowed() throws Exception {
        String phone = "android.permission.READ_PHONE_STATE";
        // Denied before launch, so binding meets the missing permission after the finger matches.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(phone);
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        startBinding(openSettings());
        sensor.authenticationSucceeds();
        AppStart.settle();
        // The first alert explains why the permission is needed; its positive button leads to the
        // system request, which idling the main looper lets through.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The phone permission is the first one in the last permission request the activity made.
        assertEquals(phone, shadowOf(hexin).getLastRequestedPermission().requestedPermissions[0]);
        // the user allows it in the system's dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phone);
        // The system dialog is not shown under Robolectric, so the test grants the permission and
        // delivers the result to the activity itself with request code 3000.
        hexin.onRequestPermissionsResult(3000, new String[] {phone}, new int[] {PackageManager.PERMISSION_GRANTED});
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 10002);
        assertEquals("指纹登录已开通", ShadowToast.getTextOfLatestToast());
        assertTrue(switchOn(shownPage()));
    }

    /**
     * The device's key store, in memory: the AES keys that the fingerprint check creates (KeyGenerator) and looks up
     * (KeyStore) under the provider name "AndroidKeyStore".
     */
    public static final class DeviceKeyStore extends Provider {
        /**
         * The provider's name and the key store type registered under it are both
         * "AndroidKeyStore", the name the fingerprint check asks for.
         */
        static final String NAME = "AndroidKeyStore";
        /**
         * Static and shared by Generator and Keys, and never cleared, so a key made in one test
         * stays reachable under its alias in later tests of the same JVM.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        public DeviceKeyStore() {
            super(NAME, "1.0", "in-memory device key store");
            // Registers the two services by class name: key store type AndroidKeyStore maps to
            // Keys and KeyGenerator AES maps to Generator; the JCA creates each by reflection, so
            // both classes stay public with no-argument constructors.
            put("KeyStore." + NAME, Keys.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            /**
             * Taken from the KeyGenParameterSpec given at init; the other two init forms leave it
             * as it was.
             */
            private String alias;

            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                // The cast means an init with any other spec type throws ClassCastException.
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected void engineInit(int keysize, SecureRandom random) { }
            /**
             * Makes 16 random bytes, a 128-bit AES key, and stores it under the alias from the
             * last spec init, so Keys.engineGetKey later returns this same key; a generator never
             * given a spec stores it under null, which HashMap accepts.
             */
            @Override protected SecretKey engineGenerateKey() {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        /**
         * A key store backed only by KEYS: key lookups, stores and deletes work, certificate calls
         * answer null or false, and load and store do nothing, so KeyStore.load succeeds with any
         * stream.
         */
        public static final class Keys extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
            @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
        }
    }
}
