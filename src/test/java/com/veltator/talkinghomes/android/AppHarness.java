/*
 * Base class for Robolectric tests that drive MainActivity against a local HomeGateway.
 * startGateway or launchHome starts the gateway, phone fakes Wi-Fi, connectivity and device id,
 * and launch resets the app's statics, writes its gateway and cloud settings and builds the
 * activity. Test time advances in 100 ms steps of the main looper, each followed by a short real
 * sleep so the gateway and broker threads can answer. run and until wrap these steps, tap, drag
 * and back deliver input, and stop tears everything down after each test.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltator.talkinghomes.android.activity.ChildLockListFargment;
import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.BordList;
import com.veltator.talkinghomes.android.entities.RoomList;

import gateway.HomeGateway;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Plays the host's part: the gateway stand-in, the phone's network state and app time. */
public abstract class AppHarness {
    public static final String IMEI = "356938035643809";
    protected static final String HOME = "7f3c2a90-1b2c-4d5e-8f60-0123456789ab";
    /** The cloud service's REST base URL, as the app's setting points it at the stand-in. */
    protected static final String CLOUD = "http://127.0.0.1:8084/demoUI/RestAPI/RestGateWay.asmx/";
    protected HomeGateway gateway;
    protected Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    protected void startGateway(String dataFile) throws Exception {
        gateway = new HomeGateway(dataFile);
        gateway.start();
    }

    @After
    public void stop() throws Exception {
        // The activity is paused, stopped and destroyed before the gateway stops; each part is
        // skipped when the test never created it.
        if (controller != null) controller.pause().stop().destroy();
        if (gateway != null) gateway.stop();
    }

    /** The phone on the home Wi-Fi (or off it, or with no network at all when wifi and up are false). */
    protected void phone(String imei, boolean wifi, boolean up) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID HomeNet is set only when wifi is true; otherwise the WifiInfo carries none.
        if (wifi) ((ShadowWifiInfo) Shadow.extract(info)).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        if (wifi) shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        // When up is false the active network is null, which is how having no network at all is
        // shown; the Wi-Fi slot is filled only when wifi is true.
        shadowOf(cm).setActiveNetworkInfo(up ? ni : null);
        // Util.getIMEI reads this value through TelephonyManager.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** Points the app's saved gateway setting ("" for none) and its cloud settings at this machine and launches it. */
    protected MainActivity launch(String savedIp) {
        // The statics a new process would start with.
        MainActivity.dashboardArrayList.clear();
        // Static fields keep their values from one test to the next in the same class loader, so
        // every one the app reads at start is reset before the activity is built.
        MainActivity.m_bAppRunning = true;
        ParseAndSaveJsonData.GUID = null;
        ParseAndSaveJsonData.DOMCOM = null;
        ParseAndSaveJsonData.multiGUIDList.clear();
        ParseAndSaveJsonData.multiGUIDHash.clear();
        CallWebServiceAsyncTask.isGobal = true;
        GcmIntentService.critical_msgList.clear();
        ChildLockListFargment.scrollState = 0;
        GetGCMRegID.regid = null;
        // Written with commit before setup, so MainActivity finds the saved gateway address and
        // cloud URLs as soon as it starts.
        app.getSharedPreferences("Register", Context.MODE_PRIVATE).edit().putString("lastSavedIP", savedIp)
                .putString("cloudBaseURL", CLOUD).putString("cloudSocketURL", "ws://127.0.0.1:8843/HWResponse/").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the app against the gateway stand-in on this machine, registered phone on the home Wi-Fi. */
    protected MainActivity launchHome() throws Exception {
        startGateway("stubs/gateway/home.json");
        phone(IMEI, true, true);
        MainActivity activity = launch("127.0.0.1");
        // Waits up to 15000 ms of app time until the dashboard rows have loaded and the light
        // counter view exists.
        until(() -> !MainActivity.dashboardArrayList.isEmpty() && activity.findViewById(R.id.light_num) != null, 15000);
        return activity;
    }

    /** Waits until the app's broker client is connected and subscribed. */
    protected static void subscribed(MainActivity activity) {
        // Finds the broker client by the tag MyBroker; after it connects, 500 ms more of app time
        // pass.
        BrokerClientFragment broker = (BrokerClientFragment) activity.getFragmentManager().findFragmentByTag("MyBroker");
        assertTrue(until(broker::isConnected, 5000));
        run(500);
    }

    /** Another phone switches a load through the gateway. */
    protected static void otherPhone(String guid, String board, String device, String payload) throws Exception {
        // Builds a CINDFP command for one board and device and sends it URL-encoded as the
        // ProcessCommand query of a GET to the gateway's OperateDevice endpoint.
        JSONObject command = new JSONObject().put("DeviceId", device).put("UserId", "42").put("Command", "CINDFP")
                .put("BoardId", board).put("Guid", guid).put("Payload", payload);
        HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:8084/LocalGateWay/RestGateWay.asmx/OperateDevice?ProcessCommand="
                + URLEncoder.encode(command.toString(), "utf-8")).openConnection();
        // getResponseCode sends the request, and any code other than 200 fails the test.
        assertEquals(200, request.getResponseCode());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static List<String> drawer(Activity activity) {
        List<String> names = new ArrayList<>();
        ListAdapter rooms = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        // Returns room names in drawer order, or an empty list while the drawer has no adapter.
        for (int i = 0; rooms != null && i < rooms.getCount(); i++) names.add(((RoomList) rooms.getItem(i)).getName());
        return names;
    }

    /** Opens the drawer's room at position and scrolls its list to the row of the load named name. */
    protected static View roomRow(MainActivity activity, int position, String name) {
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        // Running 200 ms of app time lets the chosen room's list appear.
        run(200);
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        for (int g = 0; g < rows.getGroupCount(); g++)
            for (int c = 0; c < rows.getChildrenCount(g); c++)
                if (((BordList) rows.getChild(g, c)).getApplianceName().equals(name)) list.setSelectedChild(g, c, true);
        run(200);
        return loadRow(activity, name);
    }

    /** A finger tap on the middle of the view, delivered through its window as the screen delivers it. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Finds the centre of the view in window coordinates, the space that the root view's
        // dispatchTouchEvent expects.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down at the same point, so the view sees a click; idling the looper
        // runs the click handling that was posted.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down on the middle of the view, moved dx pixels right and dy pixels up the screen, then lifted. */
    protected static void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Sends twenty equal moves 40 ms apart; y falls as dy grows because screen y points
            // down. Example: dx 200 and dy 100 put move 5 at x+50, y-25.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x + i * dx / 20, y - i * dy / 20, 0));
            // The looper advances 40 ms per move, matching the event times, so time-based gesture
            // handling sees real spacing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        // The finger lifts at 1000 ms, 200 ms after the last move, at the full offset.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y - dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs whatever the back press posted before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the loads the screen's list (R.id.expandableListView) shows. */
    protected static List<String> loadRows(Activity activity) {
        List<String> names = new ArrayList<>();
        ViewGroup list = activity.findViewById(R.id.expandableListView);
        // Only attached child views are read, so rows scrolled out of view are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.task_duration);
            if (name != null && name.getVisibility() == View.VISIBLE) names.add(name.getText().toString());
        }
        return names;
    }

    protected static View loadRow(Activity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.expandableListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.task_duration);
            // Unlike loadRows, this matches a label whether or not it is visible.
            if (label != null && label.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + loadRows(activity));
    }

    /** Every load of stubs/gateway/home.json as the gateway holds it now, by "board/switch". */
    protected Map<String, String> gatewayLoads() {
        Map<String, String> loads = new TreeMap<>();
        // Each pair is a board id and its switch count, so the map has 8 + 5 + 2 + 3 = 18 entries.
        int[][] boards = {{3, 8}, {5, 5}, {7, 2}, {8, 3}};
        for (int[] board : boards)
            for (int s = 1; s <= board[1]; s++) loads.put(board[0] + "/" + s, gateway.load("" + board[0], "" + s).toString());
        return loads;
    }

    /** Lets app time pass while the gateway and the broker answer on their own threads. */
    protected static void run(long appMillis) {
        // Time runs in whole 100 ms steps: 200 gives 2 steps, and 250 gives 3.
        for (long t = 0; t < appMillis; t += 100) step();
    }

    protected static boolean until(BooleanSupplier done, long appMillis) {
        for (long t = 0; t < appMillis; t += 100) {
            // The condition is checked before each step and once after the last, so one already
            // true costs no time, and the result is the last check.
            if (done.getAsBoolean()) return true;
            step();
        }
        return done.getAsBoolean();
    }

    private static void step() {
        // Advances only the main looper's clock by 100 ms, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The real 10 ms sleep gives the gateway and broker threads wall time to answer, so
            // 5000 ms of app time is about half a second of sleeping.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
