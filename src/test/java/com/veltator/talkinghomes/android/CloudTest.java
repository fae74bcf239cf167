/*
 * Tests reaching the home through the cloud path. launchOffWifi loads home.json and sets up a
 * phone with Wi-Fi off and mobile data on, then launches with no gateway address, so the app has
 * to use the cloud; each test expects AppConstants.BASE_URL to end up as CLOUD. The tests cover a
 * registered phone controlling loads and receiving changes in both directions, an unknown phone
 * being asked to register, and the CLOUD button reloading a dashboard that started locally.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reach the home through the cloud service (the stand-in on its cloud path): off the home Wi-Fi, and the CLOUD button. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends AppHarness {

    private MainActivity launchOffWifi(String imei) throws Exception {
        startGateway("stubs/gateway/home.json");
        phone(imei, false, true);
        // The empty address means there is no saved local gateway to try.
        return launch("");
    }

    @Test
    public void offTheHomeWifiTheDashboardComesThroughTheCloudAndFollowsTheGatewayBothWays() throws Exception {
        MainActivity activity = launchOffWifi(IMEI);
        // The 15 s limit leaves room for the cloud start. The drawer holds DashBoard plus two
        // rooms, and two lights are on in home.json.
        assertTrue(until(() -> drawer(activity).size() == 3 && text(activity, R.id.light_num).equals("2"), 15000));
        assertEquals(CLOUD, AppConstants.BASE_URL);

        tap(activity.findViewById(R.id.light_icon));
        tap(loadRow(activity, "Bed Lamp").findViewById(R.id.room_switch));
        tap(loadRow(activity, "Main Light").findViewById(R.id.room_switch));
        // Both lights, on boards 3 and 5, must read off at the gateway before the test goes on.
        assertTrue(until(() -> "off".equals(gateway.load("3", "1").optString("Status"))
                && "off".equals(gateway.load("5", "1").optString("Status")), 5000));
        back(activity);
        // Returns to the dashboard and waits for its subscription, so that later changes from the
        // other phone can reach it.
        subscribed(activity);

        otherPhone(HOME, "3", "2", "{\"Status\": \"on\"}");
        // Both lights were switched off above, so load 3/2 turning on takes the count from 0 to 1.
        assertTrue(until(() -> text(activity, R.id.light_num).equals("1"), 5000));
        otherPhone(HOME, "5", "2", "{\"speed\":2}");
        assertTrue(until(() -> text(activity, R.id.fan_num).equals("2"), 5000));
        // The isGobal flag must still be true after the broker traffic.
        assertTrue(CallWebServiceAsyncTask.isGobal);
    }

    @Test
    public void anUnknownPhoneOffTheHomeWifiIsAskedToRegister() throws Exception {
        // Same IMEI that RegisterTest uses for a phone the gateway does not know.
        launchOffWifi("490154203237518");
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Device is not registered, Please register device", shadowOf(alert).getMessage().toString());
        assertEquals(CLOUD, AppConstants.BASE_URL);
    }

    @Test
    public void theCloudButtonReloadsTheDashboardThroughTheCloud() throws Exception {
        MainActivity activity = launchHome();
        // The change is written straight into the gateway's data, so only a reload can show it;
        // the light count goes from 2 to 3.
        gateway.load("3", "2").put("Status", "on");
        tap(activity.findViewById(R.id.refreshCloud));
        assertTrue(until(() -> drawer(activity).size() == 3 && text(activity, R.id.light_num).equals("3"), 10000));
        assertEquals(CLOUD, AppConstants.BASE_URL);
    }
}
