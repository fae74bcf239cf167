/*
 * Tests the home dashboard. This covers opening one type's list from its icon, switching a load or
 * dragging its slider and checking the gateway, returning by back or the home icon and reading the
 * counts again, the settings menu's refresh and about entries, the theme and message buttons, and
 * the gateway spinner. A type's list shows only loads that are on, and once a type's count is 0
 * its icon leaves the app on the dashboard. Gateway changes are checked with until because they
 * land asynchronously.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltator.talkinghomes.android.activity.DashBoardFragment;
import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.activity.NotificationActivity;
import com.veltator.talkinghomes.android.activity.ThemeListFragment;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard — counts, the list of one type, control of a load, the menu, the gateway switch. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppHarness {

    private static boolean onDashboard(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DashBoardFragment;
    }

    @Test
    public void switchingALightOffInTheLightsListSwitchesItAtTheGatewayAndBackShowsTheNewCount() throws Exception {
        MainActivity activity = launchHome();
        tap(activity.findViewById(R.id.light_icon));
        // The comparison uses sets because row order is not checked. Only the two lights that are
        // on appear; load 3/2 is off and absent.
        assertEquals(new HashSet<>(Arrays.asList("Bed Lamp", "Main Light")), new HashSet<>(loadRows(activity)));
        tap(loadRow(activity, "Bed Lamp").findViewById(R.id.room_switch));
        assertTrue(until(() -> "off".equals(gateway.load("3", "1").optString("Status")), 5000));
        back(activity);
        assertTrue(onDashboard(activity));
        // Two lights were on, and switching off Bed Lamp (3/1) leaves 1.
        assertEquals("1", text(activity, R.id.light_num));
    }

    @Test
    public void aFanSliderAndAnAcPlugSwitchReachTheGatewayAndTheirIconsNoLongerOpenAListOnceNoneIsOn() throws Exception {
        MainActivity activity = launchHome();
        tap(activity.findViewById(R.id.fan_icon));
        assertEquals(Arrays.asList("Ceiling Fan"), loadRows(activity));
        View fan = loadRow(activity, "Ceiling Fan").findViewById(R.id.seekbar);
        // The drag moves left by half the seekbar's width. The test expects this to set speed 0 at
        // the gateway, which also turns the load off.
        drag(fan, -fan.getWidth() / 2f, 0);
        assertTrue(until(() -> "0".equals(gateway.load("3", "3").optString("Speed")), 5000));
        assertEquals("off", gateway.load("3", "3").optString("Status"));
        tap(activity.findViewById(R.id.imageview_home));
        assertTrue(onDashboard(activity));
        assertEquals("0", text(activity, R.id.fan_num));
        tap(activity.findViewById(R.id.fan_icon));
        // With no fan on, tapping the icon leaves the dashboard in place instead of opening an
        // empty list.
        assertTrue(onDashboard(activity));

        tap(activity.findViewById(R.id.minisplit_icon));
        assertEquals(Arrays.asList("Bedroom AC Plug"), loadRows(activity));
        tap(loadRow(activity, "Bedroom AC Plug").findViewById(R.id.room_switch));
        assertTrue(until(() -> "off".equals(gateway.load("3", "5").optString("Status")), 5000));
        tap(activity.findViewById(R.id.imageview_home));
        // ac_num is read right after the home tap with no polling, so the count must already be
        // updated by then.
        assertEquals("0", text(activity, R.id.ac_num));
        tap(activity.findViewById(R.id.minisplit_icon));
        assertTrue(onDashboard(activity));
    }

    @Test
    public void refreshReloadsWhatTheGatewayHoldsAndAboutShowsTheManifestVersion() throws Exception {
        MainActivity activity = launchHome();
        // A change at the gateway that no broker message tells the app about.
        gateway.load("3", "2").put("Status", "on");
        tap(activity.findViewById(R.id.imageView_setting));
        // The settings icon shows dropdownView, which holds the refresh_rl and about_rl entries
        // tapped below.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dropdownView).getVisibility());
        tap(activity.findViewById(R.id.refresh_rl));
        // Refresh has to pick up the change to 3/2, taking the light count from 2 to 3, and
        // rebuild the drawer with the same rooms.
        assertTrue(until(() -> onDashboard(activity) && text(activity, R.id.light_num).equals("3"), 10000));
        assertEquals(Arrays.asList("DashBoard", "Bedroom", "Living Room"), drawer(activity));

        tap(activity.findViewById(R.id.imageView_setting));
        tap(activity.findViewById(R.id.about_rl));
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        tap(about.findViewById(R.id.button_ok));
        // button_ok must dismiss the about dialog, not just leave it in place.
        assertFalse(about.isShowing());
    }

    @Test
    public void theThemeButtonAndTheMessageIconsOpenTheirScreensAndCloudRefreshShowsWhileLocal() throws Exception {
        MainActivity activity = launchHome();
        // refreshCloud is visible while the app runs over the local connection.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshCloud).getVisibility());

        tap(activity.findViewById(R.id.button_theme));
        Intent theme = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeListFragment.class.getName(), theme.getComponent().getClassName());
        // The shadow only records the started intent, so the test builds the activity from that
        // intent itself.
        ActivityController<ThemeListFragment> themes = Robolectric.buildActivity(ThemeListFragment.class, theme).setup();
        assertEquals("THEME LIST", text(themes.get(), R.id.tv_content));
        // The test polls for the empty-list toast because no themes exist in home.json.
        assertTrue(until(() -> "There are no themes in the list".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The theme activity is torn down through its full lifecycle before the test moves on.
        themes.pause().stop().destroy();

        int[] icons = {R.id.image_notification, R.id.image_message};
        // Both icons open NotificationActivity. The "call" extra tells them apart: 0 for
        // image_notification and 1 for image_message.
        for (int call = 0; call < 2; call++) {
            tap(activity.findViewById(icons[call]));
            Intent notifications = shadowOf(activity).getNextStartedActivity();
            assertEquals(NotificationActivity.class.getName(), notifications.getComponent().getClassName());
            assertEquals(call, notifications.getIntExtra("call", -1));
        }
    }

    @Test
    public void choosingTheOtherGatewayLoadsItsRoomsAndDashboard() throws Exception {
        MainActivity activity = launchHome();
        Spinner gateways = activity.findViewById(R.id.list_guid);
        assertEquals(View.VISIBLE, gateways.getVisibility());
        assertEquals(Arrays.asList("HOME", "OFFICE"), Arrays.asList(gateways.getItemAtPosition(0), gateways.getItemAtPosition(1)));
        // Index 1 is OFFICE. Selecting it must rebuild the drawer with a single Office room and
        // show 1 light and 1 fan on.
        gateways.setSelection(1);
        assertTrue(until(() -> drawer(activity).equals(Arrays.asList("DashBoard", "Office")) && onDashboard(activity)
                && text(activity, R.id.light_num).equals("1"), 10000));
        assertEquals(Arrays.asList("1", "1", "0", "0", "0"), Arrays.asList(text(activity, R.id.light_num),
                text(activity, R.id.fan_num), text(activity, R.id.switch_num), text(activity, R.id.ac_num),
                text(activity, R.id.dimmer_num)));
        assertEquals("OFFICE", ((Spinner) activity.findViewById(R.id.list_guid)).getSelectedItem());

        tap(activity.findViewById(R.id.light_icon));
        tap(loadRow(activity, "Desk Lamp").findViewById(R.id.room_switch));
        // Desk Lamp is load 8/1 on the OFFICE gateway, the same board and switch BrokerTest
        // changes under OFFICE.
        assertTrue(until(() -> "off".equals(gateway.load("8", "1").optString("Status")), 5000));
    }
}
