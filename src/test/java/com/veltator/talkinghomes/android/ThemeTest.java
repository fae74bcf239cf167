/*
 * Tests for themes and scenes, which move through a chain of activities. The chain runs from
 * settings to the list, then the form, room selection, one load screen per ticked room, the
 * preview, and back to the list. next picks up the intent the current screen started and builds
 * that activity from it, so each step needs the previous click to have started exactly the
 * expected class. Dates and times are entered through the picker dialogs. Validation is checked
 * through the toast text. Gateway records are seeded over HTTP, and load states are compared to
 * see what was saved and applied.
 */
package com.veltator.talkinghomes.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.activity.ThemeInputFragment;
import com.veltator.talkinghomes.android.activity.ThemeListFragment;
import com.veltator.talkinghomes.android.activity.ThemePreview;
import com.veltator.talkinghomes.android.activity.ThemeRoomSelectionList;
import com.veltator.talkinghomes.android.activity.ThemeSelectedRoomList;
import com.veltator.talkinghomes.android.activity.ViewThemeActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** List, create, view and apply themes and scenes; and the checks of the theme form. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest extends AppHarness {

    /** Builds the activity the app just started, as the platform would. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Only the most recently queued started intent is taken, so each call consumes one screen
        // change.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the same intent gives the new screen the extras its caller put there.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T nextWhenStarted(Activity from, Class<T> cls) {
        // For screens that start their next activity only after asynchronous work, this waits up
        // to 5000 for the intent before handing it to next.
        assertTrue(until(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
        return next(from, cls);
    }

    private static ThemeListFragment openList(MainActivity main, boolean scenes) {
        main.findViewById(R.id.imageView_setting).performClick();
        // The scene row and the theme row open the same list class in its two modes.
        main.findViewById(scenes ? R.id.scene_rl : R.id.theme_rl).performClick();
        return next(main, ThemeListFragment.class);
    }

    private static ThemeInputFragment newEntry(MainActivity main, boolean scene) {
        ThemeListFragment list = openList(main, scene);
        list.findViewById(R.id.next_btn).performClick();
        return next(list, ThemeInputFragment.class);
    }

    private static ListView listed(ThemeListFragment list, int rows) {
        ListView view = list.findViewById(R.id.themeList);
        // The rows arrive asynchronously from the gateway, so this waits for exactly the expected
        // row count.
        assertTrue(until(() -> view.getChildCount() == rows, 5000));
        return view;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.theme_name)).getText().toString());
        return names;
    }

    private static void type(Activity form, int field, String text) {
        ((TextView) form.findViewById(field)).setText(text);
    }

    private static void pickDate(Activity form, int field, Calendar day) {
        form.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, as updateDate expects, so the fields pass through
        // unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the date listener posted to the main thread, such as a toast or a cleared
        // field, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(Activity form, int field, int hour, int minute) {
        form.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are 24-hour: 18:00 later shows as 06:00PM on the saved theme.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static String toast(Activity screen, int button) {
        // Clearing old toasts means a click that shows none returns null instead of an earlier
        // message.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row of the named load on a room, or a saved theme's, screen. */
    private static View row(Activity screen, String load) {
        ViewGroup table = screen.findViewById(R.id.expandableListView);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            // Returns the first row whose name matches; the AssertionError below reports a load
            // that is not on the screen.
            if (((TextView) row.findViewById(R.id.check_name_data)).getText().toString().equals(load)) return row;
        }
        throw new AssertionError("no row " + load);
    }

    private static void tick(View row) {
        // Ticking a row includes that load in the theme.
        row.findViewById(R.id.checkbox_room).performClick();
    }

    private static void choose(View row, int spinner, int position) {
        ((Spinner) row.findViewById(spinner)).setSelection(position);
        // Lets the spinner's selection listener run before the next step.
        run(100);
    }

    private static boolean on(View row, int view) {
        return ((CompoundButton) row.findViewById(view)).isChecked();
    }

    private static Object chosen(View row, int spinner) {
        return ((Spinner) row.findViewById(spinner)).getSelectedItem();
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Depth-first walk that collects the text of every view with the id, the root included;
        // callers compare the result as sets.
        if (root.getId() == id) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return texts;
    }

    /** Ticks the rooms in the order given and opens the first one's load screen. */
    private static ThemeSelectedRoomList rooms(ThemeInputFragment form, int... positions) {
        ThemeRoomSelectionList rooms = nextWhenStarted(form, ThemeRoomSelectionList.class);
        ListView list = rooms.findViewById(R.id.simple_list);
        // Clicks rooms in the given order, so positions 0 then 1 open Bedroom's loads first and
        // then Living Room's.
        for (int position : positions) list.getChildAt(position).performClick();
        rooms.findViewById(R.id.next_btn).performClick();
        return next(rooms, ThemeSelectedRoomList.class);
    }

    /** Evening, today 6 PM to 10:30 PM: Bedroom's ceiling light on then off, Living Room's fan at 2 then 4 and dimmer at 3 then 6. */
    private static ThemePreview eveningTheme(MainActivity main) {
        ThemeInputFragment form = newEntry(main, false);
        type(form, R.id.name_edit_text, "Evening");
        pickDate(form, R.id.start_date_editText, inDays(0));
        pickDate(form, R.id.end_date_editText, inDays(0));
        pickTime(form, R.id.start_time_editText, 18, 0);
        pickTime(form, R.id.end_time_editText, 22, 30);
        form.findViewById(R.id.next_btn).performClick();
        ThemeSelectedRoomList bedroom = rooms(form, 0, 1);
        View light = row(bedroom, "Ceiling Light");
        tick(light);
        // Turns the start state on and leaves the end switch off; the view test later finds start
        // on and end off.
        light.findViewById(R.id.switch_start).performClick();
        bedroom.findViewById(R.id.next_btn).performClick();
        ThemeSelectedRoomList living = next(bedroom, ThemeSelectedRoomList.class);
        View fan = row(living, "Sofa Fan");
        tick(fan);
        // The view test reads back the selected items "2" and "4", so a spinner position here
        // equals the level shown.
        choose(fan, R.id.startSpin, 2);
        choose(fan, R.id.endSpin, 4);
        View dimmer = row(living, "Sofa Dimmer");
        tick(dimmer);
        choose(dimmer, R.id.startSpin, 3);
        choose(dimmer, R.id.endSpin, 6);
        living.findViewById(R.id.next_btn).performClick();
        // Living Room is the last ticked room, so its next button opens the preview.
        return next(living, ThemePreview.class);
    }

    private static ThemeListFragment save(ThemePreview preview) {
        preview.findViewById(R.id.next_btn).performClick();
        return next(preview, ThemeListFragment.class);
    }

    /** Another phone saves a theme or scene at the gateway. */
    private void savedElsewhere(String name, boolean scene) throws Exception {
        // IsScene is sent as the string "true" or "false", which decides whether the entry lists
        // as a scene or a theme.
        JSONObject theme = new JSONObject().put("SchedularId", "0").put("Guid", HOME).put("UserId", "42").put("Name", name)
                .put("StartDate", "01/01/2030").put("EndDate", "01/01/2030").put("StartSlot", "07-00").put("EndSlot", "08-00")
                .put("IsScene", "" + scene);
        // The record goes to the running test gateway as URL-encoded JSON in the query string;
        // only a 200 reply is checked.
        HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:8084/LocalGateWay/RestGateWay.asmx/Updatedatschedular?JsonData="
                + URLEncoder.encode(theme.toString(), "utf-8")).openConnection();
        assertEquals(200, request.getResponseCode());
    }

    @Test
    public void theThemeListShowsTheGatewaysThemesButNotItsScenes() throws Exception {
        MainActivity main = launchHome();
        savedElsewhere("Morning", false);
        savedElsewhere("Movie", true);
        savedElsewhere("Night", false);
        // Three records were saved but only two rows are expected, because Movie is a scene.
        ListView themes = listed(openList(main, false), 2);
        assertEquals(Arrays.asList("Morning", "Night"), names(themes));
        // Themes hide the apply button, while scenes show it (see the scene test).
        assertEquals(View.GONE, themes.getChildAt(0).findViewById(R.id.apply_btn).getVisibility());
    }

    @Test
    public void aNewThemeOverTwoRoomsIsPreviewedSavedAndListed() throws Exception {
        ThemePreview preview = eveningTheme(launchHome());
        // The list opened by newEntry showed this toast because the gateway held no themes yet.
        assertTrue(ShadowToast.showedToast("There are no themes in the list"));
        View rows = preview.findViewById(R.id.expandableListView);
        // The preview shows room titles in upper case.
        assertEquals(new TreeSet<>(Arrays.asList("BEDROOM", "LIVING ROOM")), new TreeSet<>(texts(rows, R.id.listTitle)));
        assertEquals(new TreeSet<>(Arrays.asList("Ceiling Light", "Sofa Fan", "Sofa Dimmer")), new TreeSet<>(texts(rows, R.id.check_name_data)));
        assertEquals(Arrays.asList("Evening"), names(listed(save(preview), 1)));
    }

    @Test
    public void viewingASavedThemeShowsItsTimesAndEachLoadsStartAndEnd() throws Exception {
        ThemeListFragment list = save(eveningTheme(launchHome()));
        listed(list, 1).getChildAt(0).performClick();
        ViewThemeActivity view = nextWhenStarted(list, ViewThemeActivity.class);
        // Today as MM/dd/yyyy, the form the saved theme shows for both dates.
        String today = String.format("%1$tm/%1$td/%1$tY", inDays(0));
        assertEquals(Arrays.asList("EVENING", today, "06:00PM", today, "10:30PM"), Arrays.asList(text(view, R.id.tv_content),
                text(view, R.id.start_date_tv), text(view, R.id.start_time_tv), text(view, R.id.end_date_tv), text(view, R.id.end_time_tv)));
        View light = row(view, "Ceiling Light");
        assertTrue(on(light, R.id.switch_start));
        assertFalse(on(light, R.id.switch_end));
        View fan = row(view, "Sofa Fan");
        assertEquals(Arrays.asList("2", "4"), Arrays.asList(chosen(fan, R.id.startSpin), chosen(fan, R.id.endSpin)));
        View dimmer = row(view, "Sofa Dimmer");
        assertEquals(Arrays.asList("3", "6"), Arrays.asList(chosen(dimmer, R.id.startSpin), chosen(dimmer, R.id.endSpin)));
    }

    @Test
    public void applyingASceneSetsExactlyItsLoadsAtTheGateway() throws Exception {
        ThemeInputFragment form = newEntry(launchHome(), true);
        type(form, R.id.name_edit_text, "Movie");
        form.findViewById(R.id.next_btn).performClick();
        // A scene here uses only Bedroom (position 0).
        ThemeSelectedRoomList bedroom = rooms(form, 0);
        View light = row(bedroom, "Ceiling Light");
        tick(light);
        light.findViewById(R.id.switch_start).performClick();
        View fan = row(bedroom, "Ceiling Fan");
        tick(fan);
        choose(fan, R.id.startSpin, 5);
        bedroom.findViewById(R.id.next_btn).performClick();
        // The scene list is wrapped in listed, so it waits for the one saved row.
        ListView scenes = listed(save(next(bedroom, ThemePreview.class)), 1);
        assertEquals(Arrays.asList("Movie"), names(scenes));
        View apply = scenes.getChildAt(0).findViewById(R.id.apply_btn);
        assertEquals(View.VISIBLE, apply.getVisibility());
        Map<String, String> before = gatewayLoads();
        apply.performClick();
        assertTrue(until(() -> "Scene applied successfully".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Board 3, switch 2 is Bedroom's Ceiling Light and switch 3 its Ceiling Fan, set to the
        // position-5 speed chosen above.
        assertEquals("on", gateway.load("3", "2").getString("Status"));
        assertEquals("5", gateway.load("3", "3").getString("Speed"));
        Map<String, String> after = gatewayLoads();
        // The two scene loads are removed from both snapshots; the rest must match, which proves
        // the scene changed no other load.
        before.keySet().removeAll(Arrays.asList("3/2", "3/3"));
        after.keySet().removeAll(Arrays.asList("3/2", "3/3"));
        assertEquals(before, after);
    }

    @Test
    public void theThemeFormReportsTheFirstMissingFieldAndAnEndBeforeTheStartOnOneDay() throws Exception {
        ThemeInputFragment form = newEntry(launchHome(), false);
        // The form reports one missing field at a time in a fixed order: name, start time, end
        // time, start date, end date. Each step fills the field just reported.
        assertEquals("Theme name is required", toast(form, R.id.next_btn));
        type(form, R.id.name_edit_text, "Evening");
        assertEquals("Start Time is required!", toast(form, R.id.next_btn));
        pickTime(form, R.id.start_time_editText, 22, 30);
        assertEquals("End Time is required!", toast(form, R.id.next_btn));
        pickTime(form, R.id.end_time_editText, 18, 0);
        assertEquals("Start Date is required", toast(form, R.id.next_btn));
        pickDate(form, R.id.start_date_editText, inDays(1));
        assertEquals("End Date is required!", toast(form, R.id.next_btn));
        pickDate(form, R.id.end_date_editText, inDays(1));
        // With all fields filled, 22:30 to 18:00 on the same day is refused.
        assertEquals("End time should be greater then start time.", toast(form, R.id.next_btn));
    }

    @Test
    public void aThemeFormRestoredAfterItsProcessWasKilledStillChecksItsTimes() throws Exception {
        ThemeInputFragment form = newEntry(launchHome(), false);
        type(form, R.id.name_edit_text, "Evening");
        pickTime(form, R.id.start_time_editText, 22, 30);
        pickTime(form, R.id.end_time_editText, 18, 0);
        pickDate(form, R.id.start_date_editText, inDays(1));
        pickDate(form, R.id.end_date_editText, inDays(1));
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(form, state);
        // Clearing these static fields gives the state a new process would have, so the restored
        // form can rely only on the saved Bundle.
        ThemeInputFragment.start_time = ThemeInputFragment.end_time = null;
        // Rebuilds the form from the same intent plus the saved state, as the platform does after
        // the process is killed.
        ThemeInputFragment restored = Robolectric.buildActivity(ThemeInputFragment.class, form.getIntent()).setup(state).get();
        assertEquals("End time should be greater then start time.", toast(restored, R.id.next_btn));
    }

    @Test
    public void pastDatesAndAnEndBeforeTheStartAreRefused() throws Exception {
        ThemeInputFragment form = newEntry(launchHome(), false);
        pickDate(form, R.id.start_date_editText, inDays(-1));
        // Yesterday is refused and the field is left empty.
        assertEquals("Past dates are not allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.start_date_editText));
        pickDate(form, R.id.start_date_editText, inDays(2));
        // An end date before the start date is refused with its own wording, and that field is
        // cleared too.
        pickDate(form, R.id.end_date_editText, inDays(1));
        assertEquals("Past dates not allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.end_date_editText));
    }

    @Test
    public void anOvernightThemeIsSentAndTheGatewaysRefusalOfAKnownNameIsShown() throws Exception {
        MainActivity main = launchHome();
        savedElsewhere("Night", false);
        ThemeInputFragment form = newEntry(main, false);
        type(form, R.id.name_edit_text, "Night");
        pickDate(form, R.id.start_date_editText, inDays(0));
        pickDate(form, R.id.end_date_editText, inDays(1));
        pickTime(form, R.id.start_time_editText, 22, 0);
        // 06:00 tomorrow after 22:00 today passes the form's ordering check, so the name reaches
        // the gateway, which refuses it as already saved.
        pickTime(form, R.id.end_time_editText, 6, 0);
        form.findViewById(R.id.next_btn).performClick();
        assertTrue(until(() -> "Name already exists".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the refusal no next screen was started.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aSceneNeedsANameARoomAndADevice() throws Exception {
        ThemeInputFragment form = newEntry(launchHome(), true);
        assertEquals("Theme name is required", toast(form, R.id.next_btn));
        type(form, R.id.name_edit_text, "Movie");
        // The scene form asks for no dates or times, so after the name it goes straight to room
        // selection.
        form.findViewById(R.id.next_btn).performClick();
        ThemeRoomSelectionList rooms = nextWhenStarted(form, ThemeRoomSelectionList.class);
        assertEquals("Please select room", toast(rooms, R.id.next_btn));
        ((ListView) rooms.findViewById(R.id.simple_list)).getChildAt(0).performClick();
        rooms.findViewById(R.id.next_btn).performClick();
        ThemeSelectedRoomList bedroom = next(rooms, ThemeSelectedRoomList.class);
        assertEquals("Please select device", toast(bedroom, R.id.next_btn));
        // With no device ticked, the load screen starts nothing.
        assertNull(shadowOf(bedroom).getNextStartedActivity());
    }
}
