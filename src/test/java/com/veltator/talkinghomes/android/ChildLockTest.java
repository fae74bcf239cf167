/*
 * Tests the child lock screen, which opens from the dashboard. Each load's lock is toggled through
 * the room_switch in its row and checked at the gateway through the IsLock field in gatewayLoads,
 * whose keys are board/switch pairs such as "3/4". The master-switch test leaves the screen by
 * back and by the home icon, and expects the switch state to survive each return.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.veltator.talkinghomes.android.activity.ChildLockListFargment;
import com.veltator.talkinghomes.android.activity.DashBoardFragment;
import com.veltator.talkinghomes.android.activity.MainActivity;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The child lock. A tall screen shows every lockable load without scrolling: the list's rows
 * re-bind while it scrolls, and only a finger's scroll marks that for the adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChildLockTest extends AppHarness {

    /**
     * Both the fragment type and the header text are asserted. A tap that opens the wrong screen
     * then fails here rather than at a later row lookup.
     */
    private static void openChildLock(MainActivity activity) {
        tap(activity.findViewById(R.id.imageview_child_lock));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ChildLockListFargment);
        assertEquals("CHILD LOCK", text(activity, R.id.tv_content));
    }

    /**
     * Returns the lock switch in the row named load. On this screen the room_switch id holds the
     * lock, not the load's on/off state.
     */
    private static Switch lockOf(MainActivity activity, String load) {
        return loadRow(activity, load).findViewById(R.id.room_switch);
    }

    private static boolean onDashboard(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DashBoardFragment;
    }

    /**
     * Collects the keys whose state string contains IsLock "true". TreeSet keeps them sorted, so a
     * failed comparison lists them in a stable order.
     */
    private Set<String> lockedAtTheGateway() {
        Set<String> locked = new TreeSet<>();
        gatewayLoads().forEach((load, state) -> {
            if (state.contains("\"IsLock\":\"true\"")) locked.add(load);
        });
        return locked;
    }

    @Test
    public void lockingALoadOnTheChildLockScreenLocksItAtTheGateway() throws Exception {
        MainActivity activity = launchHome();
        openChildLock(activity);
        Switch lamp = lockOf(activity, "Bed Lamp");
        assertFalse(lamp.isChecked());
        tap(lamp);
        assertTrue(until(() -> "true".equals(gateway.load("3", "1").optString("IsLock")), 5000));
    }

    @Test
    public void lockingTwoLoadsAndUnlockingOneLeavesOnlyTheOtherLockedAndTheRoomShowsIt() throws Exception {
        MainActivity activity = launchHome();
        // The home data starts with two locked loads, 3/4 and 5/2, and the screen must show both
        // of them checked.
        assertEquals(new TreeSet<>(Arrays.asList("3/4", "5/2")), lockedAtTheGateway());
        openChildLock(activity);
        assertTrue(lockOf(activity, "Phone Charger").isChecked());
        assertTrue(lockOf(activity, "Sofa Fan").isChecked());
        tap(lockOf(activity, "Bed Lamp"));
        tap(lockOf(activity, "TV Socket"));
        // Locking two more loads takes the count from 2 to 4. Unlocking Bed Lamp takes it back to
        // 3, which leaves TV Socket (5/3) next to the first two.
        assertTrue(until(() -> lockedAtTheGateway().size() == 4, 5000));
        tap(lockOf(activity, "Bed Lamp"));
        assertTrue(until(() -> lockedAtTheGateway().size() == 3, 5000));
        assertEquals(new TreeSet<>(Arrays.asList("3/4", "5/2", "5/3")), lockedAtTheGateway());

        back(activity);
        assertTrue(onDashboard(activity));
        ListView rooms = activity.findViewById(R.id.left_drawer);
        // Position 2 is the third drawer entry. With the home drawer DashBoard, Bedroom, Living
        // Room, that is Living Room, which holds both rows checked below.
        rooms.performItemClick(rooms.getChildAt(2), 2, 2);
        run(100);
        // A row's childlock_image shows its lock state: VISIBLE for the locked TV Socket, and
        // INVISIBLE rather than GONE for the unlocked Main Light.
        assertEquals(View.VISIBLE, loadRow(activity, "TV Socket").findViewById(R.id.childlock_image).getVisibility());
        assertEquals(View.INVISIBLE, loadRow(activity, "Main Light").findViewById(R.id.childlock_image).getVisibility());
    }

    @Test
    public void theMasterSwitchIsKeptWhenTheScreenIsLeftByBackOrHomeAndOpenedAgain() throws Exception {
        MainActivity activity = launchHome();
        openChildLock(activity);
        assertFalse(((Switch) activity.findViewById(R.id.child_lock_switch)).isChecked());
        // The switch must stay checked after leaving by back and after leaving by the home icon.
        // Its state therefore has to outlive the fragment.
        tap(activity.findViewById(R.id.child_lock_switch));
        assertTrue(((Switch) activity.findViewById(R.id.child_lock_switch)).isChecked());
        back(activity);
        assertTrue(onDashboard(activity));
        openChildLock(activity);
        assertTrue(((Switch) activity.findViewById(R.id.child_lock_switch)).isChecked());
        tap(activity.findViewById(R.id.imageview_home));
        assertTrue(onDashboard(activity));
        openChildLock(activity);
        assertTrue(((Switch) activity.findViewById(R.id.child_lock_switch)).isChecked());
    }
}
