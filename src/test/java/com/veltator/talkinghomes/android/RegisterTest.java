/*
 * Tests the register form shown to a phone the gateway does not know. startUnregistered launches
 * on local Wi-Fi with NEW_IMEI, waits for the form (recognised by its done_btn), and keeps the
 * activity in a field for later checks. submit fills in the user, password and nick name and
 * clicks done. The tests cover a correct login, a wrong password that asks again with the user and
 * nick kept, and an empty nick refused by an alert, reading stored results from the "Register"
 * shared preferences.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register a phone the gateway does not know. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppHarness {
    /**
     * No phone with this IMEI is registered at the gateway until a correct login.
     */
    private static final String NEW_IMEI = "490154203237518";

    /**
     * Set by startUnregistered and read after the form has closed.
     */
    private MainActivity activity;

    private Dialog startUnregistered() throws Exception {
        startGateway("stubs/gateway/home.json");
        phone(NEW_IMEI, true, true);
        activity = launch("127.0.0.1");
        // Waits up to 15 s. A dialog counts as the form only when it is showing and has done_btn,
        // so any other dialog shown first does not match.
        assertTrue(until(() -> registerDialogShowing(), 15000));
        return ShadowDialog.getLatestDialog();
    }

    private static boolean registerDialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.done_btn) != null;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Fields are read in the order user name, password, nick name, matching the expected lists,
     * for example alice, empty, My Phone once the password has been cleared.
     */
    private static List<String> fields(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.user_name, R.id.user_password, R.id.friendly_name})
            texts.add(((EditText) dialog.findViewById(id)).getText().toString());
        return texts;
    }

    private static void submit(Dialog dialog, String user, String password, String nick) {
        type(dialog, R.id.user_name, user);
        type(dialog, R.id.user_password, password);
        type(dialog, R.id.friendly_name, nick);
        dialog.findViewById(R.id.done_btn).performClick();
    }

    /** Lets background answers arrive while no app time passes (the 2 s login stays pending). */
    private static boolean settle(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms, about 10 s of wall time. idle only runs tasks already
        // due on the main looper, so no app time passes.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is tested once more, so the result holds whether the loop stopped on
        // success or ran out of rounds.
        return done.getAsBoolean();
    }

    private SharedPreferences register() {
        return app.getSharedPreferences("Register", Context.MODE_PRIVATE);
    }

    @Test
    public void rightUserAndPasswordRegisterThePhoneAndShowThatUsersDashboard() throws Exception {
        Dialog form = startUnregistered();
        submit(form, "alice", "secret", "My Phone");
        // The form closes on submit, before any answer has arrived.
        assertFalse(form.isShowing());

        Dialog overlay = ShadowDialog.getLatestDialog();
        // Five taps on got-it are needed before the overlay closes.
        for (int tap = 0; tap < 5; tap++) overlay.findViewById(R.id.txt_overlay_one_got_it).performClick();
        assertFalse(overlay.isShowing());

        // settle lets the answer arrive without advancing the app clock, and then the stored
        // UserId must be 42.
        assertTrue(settle(() -> "42".equals(register().getString("UserId", null))));
        assertTrue(gateway.isRegistered(NEW_IMEI));
        // lastSavedIP keeps the local address the phone was launched with.
        assertEquals("127.0.0.1", register().getString("lastSavedIP", ""));
        assertNotNull(GetGCMRegID.regid);
        // The GCM id obtained during registration must be the same value that ParseAndSaveJsonData
        // holds.
        assertEquals(GetGCMRegID.regid, ParseAndSaveJsonData.GcmList);

        assertTrue(until(() -> drawer(activity).size() == 3 && activity.findViewById(R.id.light_num) != null
                && text(activity, R.id.light_num).equals("2"), 10000));
        assertEquals(Arrays.asList("DashBoard", "Bedroom", "Living Room"), drawer(activity));
    }

    @Test
    public void wrongPasswordShowsTheGatewaysMessageRegistersNothingAndAsksAgainWithTheLastUserAndNick() throws Exception {
        Dialog form = startUnregistered();
        submit(form, "alice", "wrong", "My Phone");

        // showedToast matches any toast shown so far, not only the latest one.
        assertTrue(until(() -> ShadowToast.showedToast("Invalid user name or password"), 5000));
        assertFalse(gateway.isRegistered(NEW_IMEI));
        // The form that asks again must be a new dialog, not the first one shown again.
        assertTrue(until(() -> registerDialogShowing() && ShadowDialog.getLatestDialog() != form, 5000));
        // The password is cleared while the user name and nick are kept.
        assertEquals(Arrays.asList("alice", "", "My Phone"), fields(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void emptyNickNameIsRefusedAndOkBringsTheDialogBackWithTheTypedFields() throws Exception {
        Dialog form = startUnregistered();
        submit(form, "alice", "secret", "");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert is read right after the click with no waiting. The empty nick is refused
        // before any request is made, and the form is hidden.
        assertEquals("Domcom nick name field can't be left empty", shadowOf(alert).getMessage().toString());
        assertFalse(form.isShowing());

        // OK on the alert brings back the same form object, after run(100), still holding what was
        // typed, empty nick included.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertFalse(alert.isShowing());
        assertTrue(form.isShowing());
        assertEquals(Arrays.asList("alice", "secret", ""), fields(form));
        assertFalse(gateway.isRegistered(NEW_IMEI));
    }
}
