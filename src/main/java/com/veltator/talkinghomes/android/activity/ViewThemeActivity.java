/*
 * Shows a saved theme or scene read-only: a header with its start and end date and time, and one
 * table row per appliance with its start and end setting. onCreate reads the IsScene flag and the
 * serialized themeroomlist ArrayList from the intent, fills the header from the first entry, then
 * calls createView. createView reads the list again and inflates one row per entry. Depending on
 * the appliance id, a row shows speed spinners (fan, dimmer, curtain, AC) or on/off switches (AC
 * plug), and scenes hide the end column. Every switch is disabled, and so is each spinner that
 * gets an adapter, so the screen only displays values.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.entities.ThemeRoomList;
import com.veltator.talkinghomes.android.util.AppConstants;

import java.util.ArrayList;

public class ViewThemeActivity extends Activity {
    private TableLayout view;
    private TextView tv_content;
    /**
     * True for a scene, which has no end state or time window. It is read once in onCreate, and
     * createView uses it to hide end controls.
     */
    private Boolean isScene;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewthemelayout);
        context = this;
        view = (TableLayout) findViewById(R.id.expandableListView);
        ImageView imageViewHome = (ImageView) findViewById(R.id.imageview_home);
        ImageView img_back_icon = (ImageView) findViewById(R.id.img_back_icon);
        img_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Home returns to MainActivity with the theme extra set. FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing MainActivity in the task forward and closes the activities above it.
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("theme", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        tv_content = (TextView) findViewById(R.id.tv_content);
        LinearLayout theme_time_layout = (LinearLayout) findViewById(R.id.theme_time_layout);

        // A missing IsScene extra counts as a theme, which shows the date and time block.
        isScene = getIntent().getBooleanExtra("IsScene", false);
        if (isScene) {
            theme_time_layout.setVisibility(View.GONE);
        } else {
            theme_time_layout.setVisibility(View.VISIBLE);
        }

        TextView start_date_tv = (TextView) findViewById(R.id.start_date_tv);
        TextView end_date_tv = (TextView) findViewById(R.id.end_date_tv);
        TextView start_time_tv = (TextView) findViewById(R.id.start_time_tv);
        TextView end_time_tv = (TextView) findViewById(R.id.end_time_tv);

        // The list must be present in the extras; an empty list leaves the header fields as the
        // layout defines them.
        ArrayList<ThemeRoomList> themeRoomListArrayList = (ArrayList<ThemeRoomList>) getIntent().getExtras().getSerializable("themeroomlist");
        if (themeRoomListArrayList.size() != 0) {
            ThemeRoomList themeRoomList = themeRoomListArrayList.get(0);
            String start = themeRoomList.getStart_Date();
            String end = themeRoomList.getEnd_Date();

            // Each value is split on spaces, with the date first and the time second, so a
            // non-null value needs at least two parts. A value like "<date> 10:30 PM" gives three
            // parts, and its time shows as 10:30PM.
            if (start != null && end != null) {
                String[] start_date = start.split(" ");
                String[] end_date = end.split(" ");
                start_date_tv.setText(start_date[0]);
                end_date_tv.setText(end_date[0]);
                // A third part holds the AM/PM marker
                if (start_date.length == 3 || end_date.length == 3) {
                    // Both values are read at index 2 here, even when only one of them has three
                    // parts.
                    start_time_tv.setText(start_date[1] + start_date[2]);
                    end_time_tv.setText(end_date[1] + end_date[2]);
                } else {
                    start_time_tv.setText(start_date[1]);
                    end_time_tv.setText(end_date[1]);
                }
            }
        }
        // Runs after isScene is set, because the rows depend on it.
        createView();
    }

    /**
     * Builds one TableRow per list entry inside the expandableListView table, reading the same
     * extra again as onCreate did. The title is set on each pass, so it ends up showing the last
     * entry's theme name in upper case.
     */
    public void createView() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<ThemeRoomList> themeRoomListArrayList = (ArrayList<ThemeRoomList>) getIntent().getExtras().getSerializable("themeroomlist");
        for (int i = 0; i < themeRoomListArrayList.size(); i++) {
            ThemeRoomList themeRoomList = themeRoomListArrayList.get(i);
            tv_content.setText(themeRoomList.getThemeName().toUpperCase());
            TableRow tableRow = new TableRow(this);
            View convertView = layoutInflater.inflate(R.layout.theme_selected_room_row_layout, null, false);
            TextView txtListChild = (TextView) convertView.findViewById(R.id.check_name_data);
            TextView end_switch_text = (TextView) convertView.findViewById(R.id.endswitchText);
            Switch switch_start = (Switch) convertView.findViewById(R.id.switch_start);
            Switch switch_end = (Switch) convertView.findViewById(R.id.switch_end);
            CheckBox checkbox_room = (CheckBox) convertView.findViewById(R.id.checkbox_room);
            checkbox_room.setVisibility(View.INVISIBLE);
            Spinner startValueSpinner = (Spinner) convertView.findViewById(R.id.startSpin);
            Spinner endValueSpinner = (Spinner) convertView.findViewById(R.id.endSpin);

            // The appliance id is a numeric string; it is parsed again in each check below and
            // compared with an AppConstants id. An id that matches no check keeps the layout's
            // defaults for the spinners and switches.
            if (Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.FAN_APP_ID) {

                switch_start.setVisibility(View.INVISIBLE);
                switch_end.setVisibility(View.INVISIBLE);
                startValueSpinner.setVisibility(View.VISIBLE);
                endValueSpinner.setVisibility(View.VISIBLE);
                startValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.speed_drop_dpwn)));
                endValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.speed_drop_dpwn)));
                String[] fan = getResources().getStringArray(R.array.speed_drop_dpwn);
                int sValue = 0;
                int eValue = 0;

                // Finds the positions of the stored start and end speed texts in the array. With
                // no match the selection stays 0, and if a text appears twice the later index
                // wins. For example, a start speed equal to the third entry selects position 2.
                for (int j = 0; j < fan.length; j++) {
                    if (fan[j].equals(themeRoomList.getStartSpeed())) {
                        sValue = j;
                    }
                    if (fan[j].equals(themeRoomList.getEndSpeed())) {
                        eValue = j;
                    }
                }

                startValueSpinner.setSelection(sValue);
                endValueSpinner.setSelection(eValue);

                // Scenes have no end value, so the end spinner and its label are hidden.
                if (isScene) {
                    endValueSpinner.setVisibility(View.INVISIBLE);
                    end_switch_text.setVisibility(View.INVISIBLE);
                }

                startValueSpinner.setEnabled(false);
                endValueSpinner.setEnabled(false);

            }

            // Dimmer rows use the same lookup with the dimmer level array.
            if (Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.DIMMER_APP_ID) {

                switch_start.setVisibility(View.INVISIBLE);
                switch_end.setVisibility(View.INVISIBLE);
                startValueSpinner.setVisibility(View.VISIBLE);
                endValueSpinner.setVisibility(View.VISIBLE);
                startValueSpinner.setAdapter(new ArrayAdapter(this , android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.dimmer_speed_drop_dpwn)));
                endValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.dimmer_speed_drop_dpwn)));
                String[] dimmer = getResources().getStringArray(R.array.dimmer_speed_drop_dpwn);
                int valueSpeed = 0;
                int endValue = 0;

                for (int k = 0; k < dimmer.length; k++) {
                    if (dimmer[k].equals(themeRoomList.getStartSpeed())) {
                        valueSpeed = k;
                    }
                    if (dimmer[k].equals(themeRoomList.getEndSpeed())) {
                        endValue = k;
                    }
                }
                startValueSpinner.setSelection(valueSpeed);
                endValueSpinner.setSelection(endValue);

                if (isScene) {
                    endValueSpinner.setVisibility(View.INVISIBLE);
                    end_switch_text.setVisibility(View.INVISIBLE);
                }
                startValueSpinner.setEnabled(false);
                endValueSpinner.setEnabled(false);

            }

            // Curtain rows reuse the fan speed array for their lookup.
            if (Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.CURTAIN_APP_ID) {
                switch_start.setVisibility(View.INVISIBLE);
                switch_end.setVisibility(View.INVISIBLE);
                startValueSpinner.setVisibility(View.VISIBLE);
                endValueSpinner.setVisibility(View.VISIBLE);
                startValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.speed_drop_dpwn)));
                endValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.speed_drop_dpwn)));
                String[] fan = getResources().getStringArray(R.array.speed_drop_dpwn);
                int sValue = 0;
                int eValue = 0;
                for (int j = 0; j < fan.length; j++) {
                    if (fan[j].equals(themeRoomList.getStartSpeed())) {
                        sValue = j;
                    }
                    if (fan[j].equals(themeRoomList.getEndSpeed())) {
                        eValue = j;
                    }
                }
                startValueSpinner.setSelection(sValue);
                endValueSpinner.setSelection(eValue);
                if (isScene) {
                    endValueSpinner.setVisibility(View.INVISIBLE);
                    end_switch_text.setVisibility(View.INVISIBLE);
                }
                startValueSpinner.setEnabled(false);
                endValueSpinner.setEnabled(false);
            }

            // The AC plug is on/off, so it shows the two switches checked from the stored start
            // and end states, and its spinners keep the layout's visibility.
            if (Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.AC_PLUG_APP_ID) {
                switch_start.setVisibility(View.VISIBLE);
                switch_end.setVisibility(View.VISIBLE);
                switch_start.setChecked(themeRoomList.getStartState());
                switch_end.setChecked(themeRoomList.getEndState());

                if (isScene) {
                    switch_end.setVisibility(View.INVISIBLE);
                    switch_end.setVisibility(View.INVISIBLE);
                }

                switch_start.setEnabled(false);
                endValueSpinner.setEnabled(false);

            }

            // AC rows do the same lookup against the AC array.
            if (Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.AC_APP_ID) {
                switch_start.setVisibility(View.INVISIBLE);
                switch_end.setVisibility(View.INVISIBLE);
                startValueSpinner.setVisibility(View.VISIBLE);
                endValueSpinner.setVisibility(View.VISIBLE);
                startValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.ac_speed_drop_dpwn)));
                endValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.ac_speed_drop_dpwn)));
                String[] ac = getResources().getStringArray(R.array.ac_speed_drop_dpwn);
                int valueSpeed = 0;
                int endValue = 0;

                for (int k = 0; k < ac.length; k++) {
                    if (ac[k].equals(themeRoomList.getStartSpeed())) {
                        valueSpeed = k;
                    }
                    if (ac[k].equals(themeRoomList.getEndSpeed())) {
                        endValue = k;
                    }
                }

                startValueSpinner.setSelection(valueSpeed);
                endValueSpinner.setSelection(endValue);
                if (isScene) {
                    endValueSpinner.setVisibility(View.INVISIBLE);
                    end_switch_text.setVisibility(View.INVISIBLE);
                }

                startValueSpinner.setEnabled(false);
                endValueSpinner.setEnabled(false);

            }

            // Applies to every appliance type, so a scene row never shows the end switch or its
            // label.
            if (isScene) {
                switch_end.setVisibility(View.INVISIBLE);
                end_switch_text.setVisibility(View.INVISIBLE);
            }

            txtListChild.setText(themeRoomList.getApplianceName());
            // Switch states are set for all rows, including spinner rows where the switches are
            // invisible.
            switch_start.setChecked(themeRoomList.getStartState());
            switch_start.setEnabled(false);
            switch_end.setEnabled(false);
            // A missing IsSceneCheck extra reads as false. In either case the end switch stays
            // disabled, and the next step sets it to getEndState.
            Boolean check = getIntent().getExtras().getBoolean("IsSceneCheck");
            if (check) {
                switch_end.setEnabled(false);
            } else {
                switch_end.setChecked(themeRoomList.getEndState());
            }

            switch_end.setChecked(themeRoomList.getEndState());
            // The listeners are attached after setChecked, so filling in the initial states does
            // not write back. Any later change is copied into the entry object taken from the
            // list.
            switch_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    themeRoomList.setStartState(isChecked);
                }
            });

            switch_end.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    themeRoomList.setEndState(isChecked);
                }
            });
            tableRow.addView(convertView);
            view.addView(tableRow);
        }
    }
}
