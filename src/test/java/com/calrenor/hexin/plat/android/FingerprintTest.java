package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.hexin.android.view.HXSwitchButton;
import com.calrenor.hexin.android.view.WtTabBar;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.component.MyCapitalZone;
import com.calrenor.hexin.android.weituo.fingerprint.FingerBindingPage;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Fingerprint login, opened from trade settings 10002: binding with a matching finger, then the login dialog's
 * fingerprint login. The device's sensor is Robolectric's ShadowFingerprintManager, its key store a small in-memory
 * "AndroidKeyStore" provider (below) for the key the sensor check asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class FingerprintTest {

    @Rule
    public final AppStart.Server server = new AppStart.Server();

    private Hexin hexin;
    private ShadowFingerprintManager sensor;

    @Before
    public void aPhoneWithAnEnrolledFinger() {
        if (Security.getProvider(DeviceKeyStore.NAME) == null) {
            Security.addProvider(new DeviceKeyStore());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    @After
    public void forgetBindings() {
        FingerprintBindingStore.getInstance().clearBindings(MiddlewareProxy.getUserId());
    }

    private View shownPage() {
        ViewGroup content = hexin.findViewById(R.id.page_content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Launches, logs the 8888 account in and opens 交易管理 from the 资金 tab's menu. */
    private View openSettings() throws Exception {
        hexin = AppStart.launch();
        AppStart.logIn(hexin);
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11605);
        WtTabBar bar = hexin.findViewById(R.id.wt_tabbar);
        ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(3).performClick();
        AppStart.settle();
        RecyclerView menu = OrderPageTest.find(hexin.findViewById(R.id.wt_tabcontent), MyCapitalZone.class)
                .findViewById(R.id.jiaoyi_menu_list);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if ("交易管理".contentEquals(((TextView) item.findViewById(R.id.item_text)).getText())) {
                item.performClick();
            }
        }
        AppStart.settle();
        return shownPage();
    }

    @Test
    public void explore() throws Exception {
        View settings = openSettings();
        HXSwitchButton finger = settings.findViewById(R.id.finger_condition_switch);
        System.out.println("FP switch " + finger + " vis " + settings.findViewById(R.id.rl_fingerSetting).getVisibility());
        tap(finger);
        AppStart.settle();
        System.out.println("FP page " + MiddlewareProxy.getCurrentPageId() + " " + shownPage());
        shownPage().findViewById(R.id.finger_bind_btn).performClick();
        AppStart.settle();
        System.out.println("FP dialog " + ShadowDialog.getLatestDialog());
        sensor.authenticationSucceeds();
        AppStart.settle();
        System.out.println("FP toast " + ShadowToast.getTextOfLatestToast() + " page " + MiddlewareProxy.getCurrentPageId());
        System.out.println("FP checked " + ((HXSwitchButton) shownPage().findViewById(R.id.finger_condition_switch)).isChecked());
        WeituoAccountManager.getInstance().logoutAccount();
        ((ViewGroup) hexin.findViewById(R.id.tab_widget)).getChildAt(0).performClick();
        AppStart.settle();
        Dialog login = ShadowDialog.getLatestDialog();
        System.out.println("FP login " + MiddlewareProxy.getCurrentPageId() + " " + login + " " + login.isShowing());
        View tip = login.findViewById(R.id.login_tip);
        System.out.println("FP tip " + (tip == null ? null : ((TextView) tip).getText() + " " + tip.isShown()));
        sensor.authenticationFails();
        System.out.println("FP tip " + (tip == null ? null : ((TextView) tip).getText()));
        sensor.authenticationSucceeds();
        AppStart.waitFor(AppStart::loggedIn);
        System.out.println("FP logged " + AppStart.loggedIn());
    }

    /**
     * The device's key store, in memory: the AES keys that the fingerprint check creates (KeyGenerator) and looks up
     * (KeyStore) under the provider name "AndroidKeyStore".
     */
    public static final class DeviceKeyStore extends Provider {
        static final String NAME = "AndroidKeyStore";
        static final Map<String, Key> KEYS = new HashMap<>();

        public DeviceKeyStore() {
            super(NAME, "1.0", "in-memory device key store");
            put("KeyStore." + NAME, Keys.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected void engineInit(int keysize, SecureRandom random) { }
            @Override protected SecretKey engineGenerateKey() {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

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
