/*
 * Tests app start-up. They cover the normal launch with the dashboard's room list and on-counts,
 * and discovery of the gateway through NsdManager when no address is saved. They also cover the
 * screen shown with no network, and a refresh after the gateway stops. The test plays the
 * platform's part in discovery by calling the listeners the app registered. assertHomeDashboard is
 * the shared check of the drawer rows and the five counts.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.activity.NoInternetActivity;
import com.veltator.talkinghomes.android.asynctasks.NsdWrapper;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

/** Start, find the gateway, log in, show rooms and dashboard; and the offline screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    private void assertHomeDashboard(MainActivity activity) {
        // The drawer lists the dashboard first and then each room.
        assertEquals(Arrays.asList("DashBoard", "Bedroom", "Living Room"), drawer(activity));
        // Counts of loads that are on: 2 lights, and 1 each of fans, switches, ACs and dimmers.
        assertEquals(Arrays.asList("2", "1", "1", "1", "1"), Arrays.asList(text(activity, R.id.light_num),
                text(activity, R.id.fan_num), text(activity, R.id.switch_num), text(activity, R.id.ac_num),
                text(activity, R.id.dimmer_num)));
    }

    @Test
    public void startShowsTheRoomsAndTheCountsOfTheLoadsThatAreOn() throws Exception {
        assertHomeDashboard(launchHome());
    }

    @Test
    public void withoutASavedAddressDiscoveryFindsTheGatewayAndSavesIt() throws Exception {
        startGateway("stubs/gateway/home.json");
        phone(IMEI, true, true);
        MainActivity activity = launch("");
        ShadowNsdManager nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("gateway");
        service.setServiceType(NsdWrapper.SERVICE_TYPE);
        // The app must already have registered a discovery listener for SERVICE_TYPE. The service
        // is first reported found without a host, as discovery does.
        nsd.getDiscoveryListeners(NsdWrapper.SERVICE_TYPE).get(0).onServiceFound(service);
        service.setHost(InetAddress.getByName("127.0.0.1"));
        service.setPort(8084);
        // With host and port filled in, the resolve listener the app registered for that service
        // is told it resolved, so the app can reach the test gateway on port 8084.
        nsd.getResolveListeners(service).get(0).onServiceResolved(service);
        // Waits up to 15000 for both the three drawer rows and the light count of 2, so the counts
        // are not read before they load.
        assertTrue(until(() -> drawer(activity).size() == 3 && text(activity, R.id.light_num).equals("2"), 15000));
        assertHomeDashboard(activity);
        // The resolved host is stored in the "Register" preferences under lastSavedIP.
        assertEquals("127.0.0.1", app.getSharedPreferences("Register", Context.MODE_PRIVATE).getString("lastSavedIP", ""));
    }

    @Test
    public void withNoNetworkTheNoInternetScreenShows() {
        phone(IMEI, false, false);
        MainActivity activity = launch("");
        run(1000);
        // The offline screen is checked as the fragment in the content frame, together with its
        // toast.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NoInternetActivity);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheGatewayDownARefreshReportsTheConnectionLost() throws Exception {
        MainActivity activity = launchHome();
        gateway.stop();
        gateway = null;
        // Opens settings, then taps refresh, which must contact the gateway that is now stopped.
        activity.findViewById(R.id.imageView_setting).performClick();
        activity.findViewById(R.id.refresh_rl).performClick();
        assertTrue(until(() -> "Connection lost. Please try again!".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
