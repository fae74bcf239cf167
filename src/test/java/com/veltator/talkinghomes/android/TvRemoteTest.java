/*
 * Tests the TV remote reached from the Living Room's TV row. openRemote builds TvRemoteActivity
 * from the intent MainActivity started and keeps its tab host. Tab 0 is the TV keypad and tab 1
 * the set-top box keypad, and key searches only the current tab's fragment. The gateway records
 * command strings per remote id. The tests compare them with those built by tv and box: a prefix,
 * 42, and JSON holding the key, value, remote id and switch id. The class runs with the
 * RealTabHost shadows.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.activity.TvRemoteActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV / set-top-box remote opened from the Living Room's TV row (board 7: TV switch 1 remote 10, box switch 2 remote 11). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TvRemoteTest extends AppHarness {
    private TvRemoteActivity remote;
    private FragmentTabHost tabs;

    private void openRemote() throws Exception {
        MainActivity activity = launchHome();
        // Room row 2 is the Living Room.
        roomRow(activity, 2, "TV").findViewById(R.id.ac_remote_button).performClick();
        remote = Robolectric.buildActivity(TvRemoteActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        tabs = remote.findViewById(android.R.id.tabhost);
    }

    private void showTab(int index) {
        tabs.getTabWidget().getChildAt(index).performClick();
        run(100);
    }

    /** A key of the keypad the selected tab shows. */
    private View key(int id) {
        // Looking up by the current tab's tag keeps a key id that both tabs share, such as mute or
        // power, pointing at the visible tab's key.
        return remote.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView().findViewById(id);
    }

    private String channel() {
        return ((TextView) key(R.id.channelno)).getText().toString();
    }

    private static String tv(String key) {
        // TV keys always go to remote 10, switch 1, with value 0.
        return "TVIRB 42 {\"KY\":\"" + key + "\",\"Value\":\"0\",\"RemoteId\":10,\"SwitchId\":1}";
    }

    private static String box(String key, String value) {
        return "SBIRB 42 {\"KY\":\"" + key + "\",\"Value\":\"" + value + "\",\"RemoteId\":11,\"SwitchId\":2}";
    }

    private boolean sent(int tvKeys, int boxKeys) {
        // Waits up to 5000 until at least these counts arrive; callers then assert the exact
        // lists, which catches extra sends.
        return until(() -> gateway.remoteCommands("10").size() >= tvKeys && gateway.remoteCommands("11").size() >= boxKeys, 5000);
    }

    @Test
    public void aTvKeyAndASetTopBoxKeyReachTheGatewayWithTheirRemoteAndSwitchIds() throws Exception {
        openRemote();
        key(R.id.plus).performClick();
        showTab(1);
        key(R.id.channel_plus).performClick();
        assertTrue(sent(1, 1));
        assertEquals(Arrays.asList(tv("VUP")), gateway.remoteCommands("10"));
        assertEquals(Arrays.asList(box("CUP", "0")), gateway.remoteCommands("11"));
    }

    @Test
    public void digitsTypedTwoSecondsApartShowInTheChannelFieldAndTheFourthSendsAllFour() throws Exception {
        openRemote();
        showTab(1);
        key(R.id.button_one).performClick();
        // Real two-second gaps between digits; the test still expects them to build up in the
        // channel field.
        Thread.sleep(2000);
        key(R.id.two_button).performClick();
        Thread.sleep(2000);
        run(100);
        assertEquals("12", channel());
        key(R.id.three_button).performClick();
        assertEquals("123", channel());
        key(R.id.button_four).performClick();
        assertEquals("1234", channel());
        assertTrue(sent(0, 1));
        // After the fourth digit the box gets one NMX command, its value the four digits joined by
        // underscores.
        assertEquals(Arrays.asList(box("NMX", "1_2_3_4")), gateway.remoteCommands("11"));
    }

    @Test
    public void afterSwitchingTabsBackAndForthEachTabShowsOnlyItsKeysAndEachKeySendsOnce() throws Exception {
        openRemote();
        showTab(1);
        showTab(0);
        showTab(1);
        // While the box tab shows, the TV's plus key is not in the activity's views.
        assertNull(remote.findViewById(R.id.plus));
        key(R.id.button_mute).performClick();
        showTab(0);
        assertNull(remote.findViewById(R.id.channel_plus));
        key(R.id.button_mute).performClick();
        assertTrue(sent(1, 1));
        // One MUT per remote, after the repeated tab switches, proves each tap sent exactly once.
        assertEquals(Arrays.asList(tv("MUT")), gateway.remoteCommands("10"));
        assertEquals(Arrays.asList(box("MUT", "0")), gateway.remoteCommands("11"));
    }

    @Test
    public void powerSendsPwrToTheTvOrTheSetTopBoxOfItsTabAndHomeClosesTheRemote() throws Exception {
        openRemote();
        key(R.id.shut_down_button).performClick();
        showTab(1);
        key(R.id.shut_down_button).performClick();
        assertTrue(sent(1, 1));
        // TV power is sent with the ACIRB prefix rather than TVIRB.
        assertEquals(Arrays.asList("ACIRB 42 {\"KY\":\"PWR\",\"Value\":\"0\",\"RemoteId\":10,\"SwitchId\":1}"), gateway.remoteCommands("10"));
        List<String> box = gateway.remoteCommands("11");
        assertEquals(1, box.size());
        // Only the box command's text after its prefix is checked.
        assertTrue(box.get(0), box.get(0).endsWith(" 42 {\"KY\":\"PWR\",\"Value\":\"0\",\"RemoteId\":11,\"SwitchId\":2}"));
        key(R.id.imageview_home).performClick();
        // Home closes the remote activity.
        assertTrue(remote.isFinishing());
    }
}
