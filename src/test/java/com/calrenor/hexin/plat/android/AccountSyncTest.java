package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.calrenor.hexin.android.weituo.account.HXEntityFileFactory;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.bull.host.LocalUserService;
import com.google.protobuf.ByteString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import tradeserver.CloudStore;
import tradeserver.TradeServer;

/** The saved account list in the server's cloud store (frames 4214/4215): uploaded after a login, downloaded on a start. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    private CloudStore.Store stored() {
        return server.get().frames().cloud().store(LocalUserService.USER_ID, "/liejinyybinfo");
    }

    private String storedList() {
        return new String(stored().files.get("liejinyybinfo"), StandardCharsets.UTF_8);
    }

    /** Starts the app as a new process finds it: no account manager yet (the test JVM keeps the last one). */
    private static Hexin newStart() throws Exception {
        Field instance = WeituoAccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppStart.launch();
    }

    @Test
    public void theListUploadedAfterALoginComesBackOnANewStartWithoutTheFile() throws Exception {
        Hexin hexin = newStart();
        AppStart.logIn(hexin);
        AppStart.waitFor(() -> stored() != null && storedList().contains(TradeServer.A_ACCT_NO));

        WeituoAccountManager.getInstance().logoutAccount();
        assertTrue(new File(hexin.getFilesDir(), LocalUserService.USER_ID + "_weituonew_shot_new.dat").delete());
        hexin = newStart();
        // no local account: only the downloaded list leads on to the saved accounts
        AppStart.waitFor(() -> MiddlewareProxy.getCurrentPageId() == 11630);
        ViewGroup row = (ViewGroup) ((ViewGroup) hexin.findViewById(R.id.accountlist)).getChildAt(0);
        assertEquals(WeituoAccount.maskAccount(TradeServer.A_ACCT_NO), ((TextView) row.findViewById(R.id.txt_account_value)).getText().toString());
    }

    @Test
    public void anUploadOnAnOlderVersionIsRefusedAndGoesAgainOnTheServersVersion() throws Exception {
        Hexin hexin = newStart();
        // after the start's download another device stores its list: the server is at version 1, the app at 0
        HXEntityFileFactory.UploadRequest other = HXEntityFileFactory.UploadRequest.newBuilder()
                .addFile(HXEntityFileFactory.EntityFile.newBuilder().setId(ByteString.copyFromUtf8("liejinyybinfo"))
                        .setValue(ByteString.copyFromUtf8("[{\"qsid\":\"8888\",\"wtid\":\"88809\",\"accounts\":[{\"acc\":\""
                                + TradeServer.B_ACCT_NO + "\",\"acctype\":\"1\"}]}]")).build()).build();
        Map<String, String> form = new HashMap<>();
        form.put("frame", "4214");
        form.put("page", "1101");
        form.put("text", "Url=reqtype=upload&storepath=/liejinyybinfo&version=0&token=" + LocalUserService.USER_ID
                + "&file=" + Base64.getEncoder().encodeToString(other.toByteArray()) + "\r\nflag=post\r\nHost=cloud_store\r\n");
        server.get().frames().frame(form);
        assertEquals(1, stored().version);

        AppStart.logIn(hexin);
        // refused on version 0, sent again on version 1: the app's list replaces the other one, and both keep one version
        AppStart.waitFor(() -> storedList().contains(TradeServer.A_ACCT_NO)
                && WeituoAccountManager.getInstance().getSyncTime() == stored().version);
        assertTrue(stored().version >= 2);
    }
}
