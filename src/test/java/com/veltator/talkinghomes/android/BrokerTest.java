/*
 * Checks that an open dashboard follows load changes that arrive through the gateway's broker.
 * Each test launches the home dashboard, usually waits for its subscription, then has another
 * phone change a load and polls a dashboard count with until. Two tests break the link first, by
 * dropping the broker connections or by stopping and restarting the gateway, and then expect
 * updates to arrive again.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltator.talkinghomes.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live status from the gateway's broker. */
@RunWith(RobolectricTestRunner.class)
public class BrokerTest extends AppHarness {
    /**
     * Id of the second gateway. A change sent under it must leave the HOME dashboard's counts
     * alone.
     */
    private static final String OFFICE = "2b8e61d4-5a7f-4c39-9e02-fedcba987654";

    private MainActivity launchSubscribed() throws Exception {
        MainActivity activity = launchHome();
        subscribed(activity);
        return activity;
    }

    @Test
    public void theOpenDashboardFollowsChangesMadeAtItsGatewayOnly() throws Exception {
        MainActivity activity = launchSubscribed();
        // The OFFICE change goes first. Only the HOME change that follows should move light_num to
        // 1, and the last assert checks it is still 1 after the fan update.
        otherPhone(OFFICE, "8", "1", "{\"Status\": \"off\"}");
        otherPhone(HOME, "3", "1", "{\"Status\": \"off\"}");
        assertTrue(until(() -> text(activity, R.id.light_num).equals("1"), 5000));
        otherPhone(HOME, "5", "2", "{\"speed\":2}");
        assertTrue(until(() -> text(activity, R.id.fan_num).equals("2"), 5000));
        assertEquals("1", text(activity, R.id.light_num));
    }

    @Test
    public void aStatusMessageForSeveralLoadsOnTwoBoardsUpdatesEachOfThem() throws Exception {
        MainActivity activity = launchHome();
        // changeStatusSever is called directly with one message that covers board 3 (switches 1
        // and 3) and board 5 (switch 1). Both counts are read at once with no polling, so the
        // update must happen inside the call.
        activity.changeStatusSever("{\"Data\":[{\"BoardId\":\"3\",\"LSList\":["
                + "{\"SwitchId\":\"1\",\"LoadStatus\":{\"Status\":\"off\",\"IsLock\":\"false\"}},"
                + "{\"SwitchId\":\"3\",\"LoadStatus\":{\"Speed\":0,\"Status\":\"off\",\"IsLock\":\"false\"}}]},"
                + "{\"BoardId\":\"5\",\"LSList\":[{\"SwitchId\":\"1\",\"LoadStatus\":{\"Status\":\"off\",\"IsLock\":\"false\"}}]}]}");
        assertEquals("0", text(activity, R.id.light_num));
        assertEquals("0", text(activity, R.id.fan_num));
    }

    @Test
    public void afterTheGatewayDropsTheConnectionTheAppResubscribes() throws Exception {
        MainActivity activity = launchSubscribed();
        gateway.closeBrokerConnections();
        // One second of app time lets the app notice the dropped connection and subscribe again
        // before the next change is sent.
        run(1000);
        otherPhone(HOME, "3", "2", "{\"Status\": \"on\"}");
        assertTrue(until(() -> text(activity, R.id.light_num).equals("3"), 5000));
    }

    @Test
    public void afterTheGatewayWasBrieflyUnreachableTheAppReconnects() throws Exception {
        MainActivity activity = launchSubscribed();
        gateway.stop();
        run(1000);
        gateway.start();
        // The restart takes real time, not app time, so the thread sleeps. The test then waits
        // again for a subscription, because the old one went away with the stopped gateway.
        Thread.sleep(1500);
        subscribed(activity);
        otherPhone(HOME, "3", "2", "{\"Status\": \"on\"}");
        assertTrue(until(() -> text(activity, R.id.light_num).equals("3"), 5000));
    }
}
