/*
 * Tests critical push messages from delivery to display. push starts GcmIntentService with a
 * message extra, as the platform would, and waits for the static critical_msgList to grow by one.
 * The test then selects the dashboard in the drawer so the badge shows the new count. Finally it
 * opens NotificationActivity from the icon and reads its rows in order through the list adapter.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.activity.NotificationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Critical push notifications, counted on the dashboard and listed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppHarness {

    /** Delivers a push as the platform does: starts the declared service with the message in its intent. */
    private void push(String message) throws Exception {
        // Recording the size first lets the wait look for exactly one more entry, whatever earlier
        // pushes left in the static list.
        int before = GcmIntentService.critical_msgList.size();
        Intent intent = new Intent(app, GcmIntentService.class).putExtra("message", message);
        // getServiceInfo throws NameNotFoundException when the manifest does not declare the
        // service. The test therefore fails here if the service is missing, before building it by
        // hand.
        app.getPackageManager().getServiceInfo(new ComponentName(app, GcmIntentService.class), 0);
        ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, intent).create();
        // Runs onStartCommand with flags 0 and start id 1, handing the service the intent that
        // carries the message.
        service.startCommand(0, 1);
        // The service is destroyed only after its message shows up in the list, within 3 s.
        assertTrue(until(() -> GcmIntentService.critical_msgList.size() == before + 1, 3000));
        service.destroy();
    }

    @Test
    public void twoPushesGiveABadgeOfTwoAndTheNotificationListShowsBothInOrder() throws Exception {
        MainActivity activity = launchHome();
        push("Smoke detected in Bedroom");
        push("Water leak in Living Room");

        ListView rooms = activity.findViewById(R.id.left_drawer);
        // Clicking position 0 (DashBoard) rebuilds the dashboard so the badge reflects both
        // pushes; run(200) lets that finish.
        rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, rooms.getItemIdAtPosition(0));
        run(200);
        assertEquals("2", text(activity, R.id.notification_no));

        activity.findViewById(R.id.image_notification).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent is only recorded, so the screen is built from it here.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        ListView list = screen.findViewById(R.id.mobile_list);
        ListAdapter rows = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++)
            shown.add(((TextView) rows.getView(i, null, list)).getText().toString());
        assertEquals(Arrays.asList("Smoke detected in Bedroom", "Water leak in Living Room"), shown);
    }
}
