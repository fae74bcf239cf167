/*
 * Robolectric tests that open the AC remote for the Split AC row at drawer position 1 and press
 * its buttons through performClick. They check the shown mode and temperature, and the exact
 * payloads the gateway records for remote 9, in order. Each test launches the app against the home
 * data. Clicks take effect at once, while the recorded sends are awaited with until.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veltator.talkinghomes.android.activity.AcActivity;
import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.activity.RoomListFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AC remote opened from the Bedroom's "Split AC" row (board 3, switch 8, remote 9). */
@RunWith(RobolectricTestRunner.class)
public class AcRemoteTest extends AppHarness {

    private MainActivity openAcRemote() throws Exception {
        MainActivity activity = launchHome();
        // Clicking the row's remote button must put AcActivity in content_frame within 200 ms of
        // app time.
        roomRow(activity, 1, "Split AC").findViewById(R.id.ac_remote_button).performClick();
        run(200);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof AcActivity);
        return activity;
    }

    private static void press(MainActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) activity.findViewById(id).performClick();
    }

    /**
     * Builds the exact payload string expected for remote 9, with IsOnOff always false; only mode,
     * fan speed and temperature vary.
     */
    private static String ac(String mode, String fan, String temp) {
        return "ACIRB 42 {\"Mode\":\"" + mode + "\",\"FanSpeed\":\"" + fan + "\",\"Temprature\":\"" + temp
                + "\",\"IsOnOff\":\"false\",\"RemoteId\":\"9\"}";
    }

    @Test
    public void settingsChosenOnTheRemoteReachTheGatewayOneAfterTheOther() throws Exception {
        MainActivity activity = openAcRemote();
        assertEquals(Arrays.asList("COOL", "25"), Arrays.asList(text(activity, R.id.textMode), text(activity, R.id.textTemp)));
        press(activity, R.id.mo_btn, 1);
        press(activity, R.id.fc_btn, 1);
        // Two presses raise 25 to 27, so the first set sends DRY, HIGH, 27.
        press(activity, R.id.asc_btn, 2);
        press(activity, R.id.set_btn, 1);
        press(activity, R.id.mo_btn, 1);
        press(activity, R.id.fc_btn, 1);
        // One press lowers 27 to 26, which gives the second set HEAT, MED, 26.
        press(activity, R.id.des_btn, 1);
        press(activity, R.id.set_btn, 1);
        assertEquals(Arrays.asList("HEAT", "26"), Arrays.asList(text(activity, R.id.textMode), text(activity, R.id.textTemp)));
        // Waits up to 5000 ms of app time until two commands are recorded, then checks their
        // order.
        assertTrue(until(() -> gateway.remoteCommands("9").size() == 2, 5000));
        assertEquals(Arrays.asList(ac("DRY", "HIGH", "27"), ac("HEAT", "MED", "26")), gateway.remoteCommands("9"));
    }

    @Test
    public void temperatureStartsFromTheSavedOneAndStaysWithin16And32() throws Exception {
        app.getSharedPreferences("Register", Context.MODE_PRIVATE).edit().putInt("lastSavedTemp", 31).commit();
        MainActivity activity = openAcRemote();
        assertEquals("31", text(activity, R.id.textTemp));
        // Three presses from 31 stop at 32, the upper bound.
        press(activity, R.id.asc_btn, 3);
        assertEquals("32", text(activity, R.id.textTemp));
        press(activity, R.id.set_btn, 1);
        // Twenty presses from 32 would reach 12, but the display stops at 16.
        press(activity, R.id.des_btn, 20);
        assertEquals("16", text(activity, R.id.textTemp));
        press(activity, R.id.set_btn, 1);
        assertTrue(until(() -> gateway.remoteCommands("9").size() == 2, 5000));
        assertEquals(Arrays.asList(ac("COOL", "HIGH", "32"), ac("COOL", "HIGH", "16")), gateway.remoteCommands("9"));
    }

    @Test
    public void powerButtonAlternatesTheOnAndOffPayloads() throws Exception {
        MainActivity activity = openAcRemote();
        // Three presses give on, off, on; the off payload zeroes mode, fan and temperature.
        press(activity, R.id.shut_down_button, 3);
        assertTrue(until(() -> gateway.remoteCommands("9").size() == 3, 5000));
        assertEquals(Arrays.asList(ac("COOL", "AUTO", "22"), ac("0", "0", "0"), ac("COOL", "AUTO", "22")),
                gateway.remoteCommands("9"));
    }

    @Test
    public void backIconSavesTheTemperatureAndReturnsToTheRoomList() throws Exception {
        MainActivity activity = openAcRemote();
        press(activity, R.id.asc_btn, 2);
        press(activity, R.id.img_back_icon, 1);
        run(200);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof RoomListFragment);
        // Two presses from 25 make 27, which the back icon stores under lastSavedTemp in Register;
        // the reopened remote shows it again.
        assertEquals(27, app.getSharedPreferences("Register", Context.MODE_PRIVATE).getInt("lastSavedTemp", 0));
        roomRow(activity, 1, "Split AC").findViewById(R.id.ac_remote_button).performClick();
        run(200);
        assertEquals("27", text(activity, R.id.textTemp));
    }
}
