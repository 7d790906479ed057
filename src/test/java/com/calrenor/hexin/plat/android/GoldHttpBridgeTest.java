/*
 * Sends two framework requests through MiddlewareProxy to receivers registered with
 * InstanceRegistry and checks what comes back. The first carries an empty value and must be
 * answered with an error message; the second, sent afterwards, must still get a table, showing the
 * failure did not stop later requests.
 */
package com.calrenor.hexin.plat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;

import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.MessageResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/** Framework requests that goldvhttp turns into netlib calls. */
@RunWith(RobolectricTestRunner.class)
public class GoldHttpBridgeTest {
    @Rule
    public final AppStart.Server server = new AppStart.Server();

    /**
     * Collects every reply it receives; request() stays empty because the test sends the requests
     * itself through MiddlewareProxy.
     */
    private static class Receiver implements PageComponent {
        final List<ResponseData> replies = new ArrayList<>();

        @Override
        public void request() {
        }

        @Override
        public void receive(ResponseData data) {
            replies.add(data);
        }
    }

    @Test
    public void anArgumentThatDoesNotConvertIsAnsweredAndLaterRequestsStillGo() throws Exception {
        AppStart.launch();
        Receiver order = new Receiver();
        // The body is CRLF-separated key=value pairs: ctrlcount, then a ctrlid_n and ctrlvalue_n
        // pair for each of the five controls, the first with an empty value.
        MiddlewareProxy.request(11601, 22302, InstanceRegistry.createInstanceId(order),
                "ctrlcount=5\r\nctrlid_0=34564\r\nctrlvalue_0=\r\nctrlid_1=34563\r\nctrlvalue_1=Au(T+D)\r\n"
                        + "ctrlid_2=34565\r\nctrlvalue_2=400\r\nctrlid_3=34566\r\nctrlvalue_3=1\r\nctrlid_4=35004\r\nctrlvalue_4=8888");
        AppStart.waitFor(() -> !order.replies.isEmpty());
        // The empty value does not convert, so the answer is a MessageResponse with the error text
        // instead of a table.
        assertEquals("请求参数错误", ((MessageResponse) order.replies.get(0)).getContent());

        Receiver banks = new Receiver();
        MiddlewareProxy.request(11601, 22390, InstanceRegistry.createInstanceId(banks),
                "ctrlcount=2\r\nctrlid_0=35009\r\nctrlvalue_0=true\r\nctrlid_1=35004\r\nctrlvalue_1=8888");
        AppStart.waitFor(() -> !banks.replies.isEmpty());
        // The later request is still answered, here with a StuffTableStruct.
        assertTrue(banks.replies.get(0) instanceof StuffTableStruct);
    }
}
