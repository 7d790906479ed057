/*
 * Starts the app as the launcher does and checks the start jobs against the server from the rule:
 * the first page and tabs, the bank list from SDK init, the failure toast when the server is down,
 * and the RSA key and version config kept after start. AllaLiaTradeUtil.BANK_LIST is a static map,
 * so @Before empties it and each test sees only what its own launch loaded.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.hexin.android.component.settings.VersionControlManager;
import com.calrenor.hexin.android.weituo.DepositSelectorManager;
import com.calrenor.hexin.android.weituo.jsonbean.DepositSelectorBean;
import com.calrenor.hexin.android.weituo.component.UnOpenAccount;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.calrenor.hexin.util.HexinUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** The start jobs, through Hexin as the launcher starts it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HexinStartTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    @Before
    public void clearBankList() {
        AllaLiaTradeUtil.BANK_LIST.clear();
    }

    @Test
    public void startShowsTheTabsAndTheFirstPage() throws Exception {
        Hexin hexin = AppStart.launch();
        ViewGroup content = hexin.findViewById(R.id.page_content);
        // With no one logged in the first page is UnOpenAccount, with its login button shown.
        assertTrue(content.getChildAt(0) instanceof UnOpenAccount);
        assertTrue(content.findViewById(R.id.gotologin).isShown());
        ViewGroup tabs = hexin.findViewById(R.id.tab_widget);
        // A height above zero shows the tab bar has been laid out, not only added.
        assertTrue(tabs.getHeight() > 0);
        assertEquals("交易", ((TextView) tabs.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void sdkInitBringsTheServersBankListToTheLoginController() throws Exception {
        AppStart.launch();
        AppStart.waitFor(() -> !AllaLiaTradeUtil.BANK_LIST.isEmpty());
        // The list is keyed by bank code: the server sends 14 banks and code "015" maps to 浦发银行.
        assertEquals(14, AllaLiaTradeUtil.BANK_LIST.size());
        assertEquals("浦发银行", AllaLiaTradeUtil.BANK_LIST.get("015"));
    }

    @Test
    public void withTheServerStoppedTheInitFailureIsShown() throws Exception {
        // Stopped before launch, so SDK init fails and the bank list stays empty.
        server.get().stop();
        AppStart.launch();
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("初始化深金融sdk错误", ShadowToast.getTextOfLatestToast());
        assertTrue(AllaLiaTradeUtil.BANK_LIST.isEmpty());

        // the preset transfer amounts come from the app's asset alone
        DepositSelectorManager.getInstance().load();
        // With the server stopped the fetch gets nothing, so after settling both lists hold only
        // the asset's three amounts, in that order.
        DepositSelectorManager.getInstance().fetchFromServer();
        AppStart.settle();
        for (List<DepositSelectorBean> list : List.of(DepositSelectorManager.getInstance().getMoneyList(),
                DepositSelectorManager.getInstance().getDealMoneyList())) {
            assertEquals(List.of("1000", "5000", "10000"), list.stream().map(DepositSelectorBean::getMoney).collect(Collectors.toList()));
        }
    }

    @Test
    public void theRsaKeyAndTheVersionConfigAreFetchedAndKept() throws Exception {
        // The version config carries the trade retry limit as the string "30", which must be read
        // back as the number 30.
        server.get().frames().setVersionControl("{\"conditionconfig\":{\"traderetrylimit\":{\"open\":\"30\"}}}");
        AppStart.launch();
        // The two values arrive separately, so the wait ends only when both are set.
        AppStart.waitFor(() -> !HexinUtils.getRSAPublicKey().isEmpty() && VersionControlManager.getTradeRetryLimit() != 0);
        // The kept key must equal the server's public key encoding in Base64 with NO_WRAP, that
        // is, with no line breaks.
        assertEquals(Base64.encodeToString(server.get().frames().rsaKeyPair().getPublic().getEncoded(), Base64.NO_WRAP),
                HexinUtils.getRSAPublicKey());
        assertEquals(30, VersionControlManager.getTradeRetryLimit());
    }
}
