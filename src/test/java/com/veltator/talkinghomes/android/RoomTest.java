/*
 * Robolectric tests drive MainActivity through its room drawer. Each test launches the home screen
 * and opens a room by clicking a drawer row. It then checks the room's load rows, taps switches or
 * remote buttons, and compares the gateway's load states before and after. The screen helper
 * returns whichever fragment fills the content frame, so navigation is checked by the type of that
 * fragment. The tall screen set on the class lays out every load row of a room as a child view;
 * one test overrides it with a short screen so the room list has to scroll.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Switch;

import com.veltator.talkinghomes.android.activity.AcActivity;
import com.veltator.talkinghomes.android.activity.DashBoardFragment;
import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.activity.RoomListFragment;
import com.veltator.talkinghomes.android.activity.TvRemoteActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The room screen from the drawer. A tall screen shows a whole room without scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RoomTest extends AppHarness {

    private static Fragment screen(MainActivity activity) {
        // The fragment in the content frame is the visible screen, so navigation checks compare
        // its class.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void openRoom(MainActivity activity, int row) {
        ListView rooms = activity.findViewById(R.id.left_drawer);
        // getChildAt indexes only laid-out rows, so the row must be on screen. As StartTest's
        // drawer list shows, row 0 is the dashboard, row 1 is Bedroom and row 2 is Living Room.
        rooms.performItemClick(rooms.getChildAt(row), row, rooms.getItemIdAtPosition(row));
        // Lets app time pass so the chosen room's screen is in place before the caller reads it.
        run(100);
    }

    /** Lets the drawer slide while app time passes: the screen draws its frames, as a phone does. */
    private static boolean drawerSettles(MainActivity activity, boolean open) {
        // The 1x1 canvas is drawn only to make the window render frames, which moves the drawer's
        // slide forward; its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        return until(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            // Both checks must match, so a drawer that is still sliding, and so visible but not
            // yet open, or open but not yet hidden, does not count as settled.
            return drawer.isDrawerOpen(Gravity.LEFT) == open && drawer.isDrawerVisible(Gravity.LEFT) == open;
        }, 2000);
    }

    @Test
    public void aRoomFromTheDrawerShowsOnlyItsLoadsAndSwitchesExactlyTheChosenOneAtTheGateway() throws Exception {
        MainActivity activity = launchHome();
        // Snapshot of every load's state, keyed "board/switch" as the "5/3" below shows, to diff
        // against after the tap.
        Map<String, String> before = gatewayLoads();
        openRoom(activity, 2);
        assertEquals("LIVING ROOM", text(activity, R.id.tv_content));
        assertEquals(new HashSet<>(Arrays.asList("Main Light", "Sofa Fan", "TV Socket", "Living AC Plug", "Sofa Dimmer", "TV",
                "Set-top Box")), new HashSet<>(loadRows(activity)));
        Switch socket = loadRow(activity, "TV Socket").findViewById(R.id.room_switch);
        // The TV Socket starts on, so the single tap must turn it off.
        assertTrue(socket.isChecked());
        tap(socket);
        // Board 5, switch 3 is the TV Socket; the test waits up to 5000 for the gateway to report
        // it off.
        assertTrue(until(() -> "off".equals(gateway.load("5", "3").optString("Status")), 5000));
        Map<String, String> after = gatewayLoads();
        Set<String> changed = new TreeSet<>();
        // Collects only the loads whose state differs, so the TreeSet of exactly "5/3" proves that
        // no other load was touched.
        for (String load : before.keySet())
            if (!before.get(load).equals(after.get(load))) changed.add(load);
        assertEquals(new TreeSet<>(Arrays.asList("5/3")), changed);
        back(activity);
        assertTrue(screen(activity) instanceof DashBoardFragment);
        // At start the dashboard counts 1 switch on (see StartTest), so turning off the TV Socket
        // brings the count to 0.
        assertEquals("0", text(activity, R.id.switch_num));
    }

    @Test
    public void theRemoteButtonsOfARoomOpenTheAcScreenAndTheTvRemote() throws Exception {
        MainActivity activity = launchHome();
        openRoom(activity, 1);
        assertEquals(new HashSet<>(Arrays.asList("Bed Lamp", "Ceiling Light", "Ceiling Fan", "Phone Charger", "Bedroom AC Plug",
                "Night Dimmer", "Window Curtain", "Split AC")), new HashSet<>(loadRows(activity)));
        tap(loadRow(activity, "Split AC").findViewById(R.id.ac_remote_button));
        // The AC remote opens as a fragment inside the content frame, with remote_id 9 in its
        // arguments.
        assertTrue(screen(activity) instanceof AcActivity);
        assertEquals("9", screen(activity).getArguments().getString("remote_id"));

        openRoom(activity, 2);
        tap(loadRow(activity, "TV").findViewById(R.id.ac_remote_button));
        // The TV row instead starts a separate TvRemoteActivity and passes remote_id 10 as an
        // intent extra.
        Intent remote = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvRemoteActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("10", remote.getStringExtra("remote_id"));
    }

    @Test
    public void homeAndTheDrawersFirstRowShowTheDashboardAndTheDrawerIconOpensTheDrawer() throws Exception {
        MainActivity activity = launchHome();
        openRoom(activity, 1);
        // The home icon returns to the dashboard from a room.
        tap(activity.findViewById(R.id.imageview_home));
        assertTrue(screen(activity) instanceof DashBoardFragment);

        openRoom(activity, 2);
        assertTrue(screen(activity) instanceof RoomListFragment);
        tap(activity.findViewById(R.id.imageview_drawer));
        // Tapping the drawer icon opens the drawer; the test waits for the slide to finish before
        // tapping again.
        assertTrue(drawerSettles(activity, true));
        // The open drawer covers the icon, so a tap there picks the drawer's first row.
        tap(activity.findViewById(R.id.imageview_drawer));
        assertTrue(drawerSettles(activity, false));
        assertTrue(screen(activity) instanceof DashBoardFragment);
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void aScrollStartedWithTheFingerOnASwitchSwitchesNoLoad() throws Exception {
        MainActivity activity = launchHome();
        Map<String, String> before = gatewayLoads();
        openRoom(activity, 1);
        // A vertical drag of 1500 starting on the switch is a scroll, not a tap; the unchanged
        // load map below proves that the switch sent nothing.
        drag(loadRow(activity, "Ceiling Light").findViewById(R.id.room_switch), 0, 1500);
        run(1000);
        assertEquals(before, gatewayLoads());
    }
}
