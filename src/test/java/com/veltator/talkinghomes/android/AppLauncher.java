/*
 * Starts a gateway from the JSON file named by gateway.data, sets up the phone (IMEI, Wi-Fi,
 * mobile data) and launches MainActivity, then lets it run for a set number of seconds before
 * reading the screen. It prints the title, the drawer's room names, five dashboard counts, any
 * open dialog and the last toast, and then renders the window to a 480×800 PNG. The system
 * properties switch between on and off Wi-Fi, another IMEI or another data file without changing
 * code.
 */
package com.veltator.talkinghomes.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.entities.RoomList;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start: runs MainActivity against the gateway stand-in (mvn -q test -Dtest=AppLauncher). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppHarness {

    @Test
    public void launch() throws Exception {
        startGateway(System.getProperty("gateway.data", "stubs/gateway/home.json"));
        // -Dwifi=false: off the home Wi-Fi with mobile data up and no saved gateway, so the app goes to the cloud.
        boolean wifi = Boolean.parseBoolean(System.getProperty("wifi", "true"));
        phone(System.getProperty("imei", IMEI), wifi, true);
        // With Wi-Fi the launch gets the loopback address. Off Wi-Fi it gets an empty string,
        // which matches the no-saved-gateway case described above.
        MainActivity activity = launch(wifi ? "127.0.0.1" : "");
        // launcher.seconds defaults to 15, so run gets 15000 ms; -Dlauncher.seconds=30 would give
        // 30000.
        run(Long.getLong("launcher.seconds", 15) * 1000);

        System.out.println("Title: " + activity.getTitle());
        ListAdapter rooms = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        // rooms is null while the drawer has no adapter. The loop condition then prints no rooms
        // instead of throwing.
        for (int i = 0; rooms != null && i < rooms.getCount(); i++)
            System.out.println("Drawer: " + ((RoomList) rooms.getItem(i)).getName());
        // counts and names are parallel arrays. Index 2 pairs switch_num with "plugs", and index 3
        // pairs ac_num with "AC plugs".
        int[] counts = {R.id.light_num, R.id.fan_num, R.id.switch_num, R.id.ac_num, R.id.dimmer_num};
        String[] names = {"lights", "fans", "plugs", "AC plugs", "dimmers"};
        for (int i = 0; i < counts.length; i++) {
            TextView count = activity.findViewById(counts[i]);
            if (count != null) System.out.println("Dashboard " + names[i] + " on: " + count.getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The checks run in order: no dialog or a hidden one gives "none", a user_name field marks
        // the register form, an AlertDialog prints its message, and any other dialog prints its
        // class name.
        System.out.println("Open dialog: " + (dialog == null || !dialog.isShowing() ? "none"
                : dialog.findViewById(R.id.user_name) != null ? "register (user name, password, nick name)"
                : dialog instanceof AlertDialog ? "alert \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"" : dialog.getClass().getSimpleName()));
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());

        View screen = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480×800 before drawing. Without this
        // it would draw at zero size. NATIVE graphics mode is what lets the draw produce real
        // pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream fails if no target
        // directory exists there.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
