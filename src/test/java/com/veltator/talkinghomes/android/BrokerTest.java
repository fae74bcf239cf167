package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltator.talkinghomes.android.activity.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: live status from the gateway's broker. */
@RunWith(RobolectricTestRunner.class)
public class BrokerTest extends AppHarness {
    private static final String HOME = "7f3c2a90-1b2c-4d5e-8f60-0123456789ab";
    private static final String OFFICE = "2b8e61d4-5a7f-4c39-9e02-fedcba987654";

    /** Another phone switches a load through the gateway. */
    private void otherPhone(String guid, String board, String device, String payload) throws Exception {
        JSONObject command = new JSONObject().put("DeviceId", device).put("UserId", "42").put("Command", "CINDFP")
                .put("BoardId", board).put("Guid", guid).put("Payload", payload);
        HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:8084/LocalGateWay/RestGateWay.asmx/OperateDevice?ProcessCommand="
                + URLEncoder.encode(command.toString(), "utf-8")).openConnection();
        assertEquals(200, request.getResponseCode());
    }

    private MainActivity launchSubscribed() throws Exception {
        MainActivity activity = launchHome();
        BrokerClientFragment broker = (BrokerClientFragment) activity.getFragmentManager().findFragmentByTag("MyBroker");
        assertTrue(until(broker::isConnected, 5000));
        run(500);
        return activity;
    }

    @Test
    public void theOpenDashboardFollowsChangesMadeAtItsGatewayOnly() throws Exception {
        MainActivity activity = launchSubscribed();
        otherPhone(OFFICE, "8", "1", "{\"Status\": \"off\"}");
        otherPhone(HOME, "3", "1", "{\"Status\": \"off\"}");
        assertTrue(until(() -> text(activity, R.id.light_num).equals("1"), 5000));
        otherPhone(HOME, "5", "2", "{\"speed\":2}");
        assertTrue(until(() -> text(activity, R.id.fan_num).equals("2"), 5000));
        assertEquals("1", text(activity, R.id.light_num));
    }

    @Test
    public void afterTheGatewayDropsTheConnectionTheAppResubscribes() throws Exception {
        MainActivity activity = launchSubscribed();
        gateway.closeBrokerConnections();
        run(1000);
        otherPhone(HOME, "3", "2", "{\"Status\": \"on\"}");
        assertTrue(until(() -> text(activity, R.id.light_num).equals("3"), 5000));
    }
}
