/*
 * Shows one room's appliances as table rows and lets the user mark the ones to include in a theme.
 * For each marked appliance, the user sets a start and end state with switches, or picks a level
 * from spinners. Rows come from ExpandableListDataPump for the room id passed in the intent.
 * Checkbox, switch and spinner listeners write straight into those row objects. Checked rows are
 * also collected in theme_Room_List. The Next button stores that list in the static hasmap_Room
 * under the room's name. It then opens this screen again for the next id in
 * RoomSelectionListAdapter.roomListIds, or opens ThemePreview once that list is empty.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.adapter.ExpandableListDataPump;
import com.veltator.talkinghomes.android.adapter.RoomSelectionListAdapter;
import com.veltator.talkinghomes.android.entities.RoomList;
import com.veltator.talkinghomes.android.entities.ThemeRoomList;
import com.veltator.talkinghomes.android.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeSelectedRoomList extends Activity{
    private Context context;
    private TableLayout expandableListView;
    /**
     * Groups of appliance rows for the current room; createView walks every group and every item,
     * and the listeners it attaches change these same objects in place.
     */
    private ArrayList<ArrayList<ThemeRoomList>> expandableListDetail;
    private static final String LOG_TAG = "ElistCBox2";
    private String roomid;
    private TextView tv_content;
    private ImageView img_back_icon;
    /**
     * Static, so it outlives each instance and gathers the selections of every room screen in the
     * chain, keyed by room name; a later entry with the same name replaces the earlier one.
     */
    public static HashMap<String, ArrayList<ThemeRoomList>> hasmap_Room = new HashMap<String, ArrayList<ThemeRoomList>>();
    private Boolean isScene;

    /**
     * Checked rows of this room only, filled in createView and by the checkbox listener; Next
     * refuses to continue while it is empty.
     */
    private ArrayList<ThemeRoomList> theme_Room_List=new ArrayList<ThemeRoomList>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_slected_room_list);
        context = this;
        this.roomid = getIntent().getStringExtra("room_id");
        // getExtras() must not be null here, so every intent that starts this screen has to carry
        // extras, including this flag.
        isScene=this.getIntent().getExtras().getBoolean("IsSceneCheck");
        tv_content = (TextView) findViewById(R.id.tv_content);
        img_back_icon = (ImageView) findViewById(R.id.img_back_icon);
        Button next_btn = (Button) findViewById(R.id.next_btn);
        next_btn.setText("NEXT");
        findViewById(R.id.ll_slctd_room).setVisibility(View.GONE);
        expandableListView = (TableLayout) findViewById(R.id.expandableListView);
        tv_content.setText("SELECT ROOM DATA");
        // Must run before createView, which reads expandableListDetail without a null check.
        this.expandableListDetail = ExpandableListDataPump.getThemeSelectedRoomData(this.roomid);

        createView();

        ImageView imageview_home = (ImageView) findViewById(R.id.imageview_home);
        imageview_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("theme", true);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes
                // every activity stacked above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        img_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes; unlike onBackPressed it leaves
                // RoomSelectionListAdapter.roomListIds as it is.
                finish();
            }
        });

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared static list of room ids still to visit; each successful Next removes its
                // head, so the list shrinks by one per room screen.
                ArrayList<String> roomListIds = RoomSelectionListAdapter.roomListIds;

                if (roomListIds.size() > 0) {
                    Intent intent = new Intent(context, ThemeSelectedRoomList.class);
                    String room_id = roomListIds.get(0);
                    String room_name = null;
                    ArrayList<RoomList> roomLists = MainActivity.roomArrayList;
                    // Looks up the name of the room shown here, not the next one; if no id
                    // matches, room_name stays null, and if several match, the last one wins.
                    for (int i = 0; i < roomLists.size(); i++) {
                        RoomList roomList = roomLists.get(i);
                        if (roomList.getId().equals(roomid)) {
                            room_name = roomList.getName();
                        }
                    }

                    if (theme_Room_List.size() > 0) {
                        // Stores a reference to this screen's list, and HashMap accepts the null
                        // key that an unmatched room produces.
                        hasmap_Room.put(room_name, theme_Room_List);
                        intent.putExtra("room_id", room_id);
                        intent.putExtra("IsSceneCheck",isScene);
                        // Removed after reading it into the intent. Example: with ids [5, 7], Next
                        // opens room 5 and leaves [7]; the next Next opens room 7 and leaves [];
                        // the one after that takes the ThemePreview branch.
                        roomListIds.remove(0);
                        startActivity(intent);
                        ThemeSelectedRoomList.this.finish();
                    } else {
                        Toast.makeText(ThemeSelectedRoomList.this, "Please select device", Toast.LENGTH_LONG).show();
                    }


                } else {
                    // Last room in the chain: same name lookup and store, but the next screen is
                    // the preview instead of another room.
                    String room_name = null;
                    ArrayList<RoomList> roomLists = MainActivity.roomArrayList;
                    for (int i = 0; i < roomLists.size(); i++) {
                        RoomList roomList = roomLists.get(i);
                        if (roomList.getId().equals(roomid)) {
                            room_name = roomList.getName();
                        }
                    }

                    if (theme_Room_List.size() > 0) {
                        hasmap_Room.put(room_name, theme_Room_List);

                        Intent intent = new Intent(context, ThemePreview.class);
                        intent.putExtra("IsSceneCheck", isScene);
                        startActivity(intent);
                        ThemeSelectedRoomList.this.finish();
                    } else {
                        Toast.makeText(ThemeSelectedRoomList.this, "Please select device", Toast.LENGTH_LONG).show();
                    }


                }
            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    public void createView() {
        // Clears rows from any earlier call, so calling createView again rebuilds the table
        // instead of appending duplicates.
        expandableListView.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < expandableListDetail.size(); i++) {
            ArrayList<ThemeRoomList> themeRoomLists = expandableListDetail.get(i);

            for (int j = 0; j < themeRoomLists.size(); j++) {
                // getApplianceId() must hold a decimal integer; Integer.parseInt throws
                // NumberFormatException otherwise, and it is parsed again in every check below and
                // inside both spinner listeners.
                final ThemeRoomList themeRoomList = themeRoomLists.get(j);
                // appliances 6, 11 and 12 get no row
                if (Integer.parseInt(themeRoomList.getApplianceId()) != AppConstants.ELECTERICAL_SENSOR2_APP_ID && Integer.parseInt(themeRoomList.getApplianceId()) != AppConstants.TV_REMOTE_APP_ID && Integer.parseInt(themeRoomList.getApplianceId()) != AppConstants.STB_REMOTE_APP_ID) {

                    TableRow tableRow = new TableRow(context);
                    // A fresh layout is inflated for every row, with no parent, then wrapped in
                    // its own TableRow so each appliance is one table line.
                    View convertView = layoutInflater.inflate(R.layout.theme_selected_room_row_layout, null, false);
                    final TextView txtListChild = (TextView) convertView.findViewById(R.id.check_name_data);
                    final TextView end_switch_text = (TextView) convertView.findViewById(R.id.endswitchText);
                    final LinearLayout startEndTextView = (LinearLayout) convertView.findViewById(R.id.heading_ll);
                    final Switch switch_start = (Switch) convertView.findViewById(R.id.switch_start);
                    final Switch switch_end = (Switch) convertView.findViewById(R.id.switch_end);

                    CheckBox checkbox_room = (CheckBox) convertView.findViewById(R.id.checkbox_room);
                    final Spinner startValueSpinner = (Spinner) convertView.findViewById(R.id.startSpin);
                    final Spinner endValueSpinner = (Spinner) convertView.findViewById(R.id.endSpin);

                    // Fan, dimmer, AC and curtain rows all swap the on/off switches and their
                    // heading for start and end spinners; they differ only in the string array
                    // used, with fan and curtain sharing the same one.
                    if (Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.FAN_APP_ID) {
                        switch_start.setVisibility(View.INVISIBLE);
                        switch_end.setVisibility(View.INVISIBLE);

                        startEndTextView.setVisibility(View.INVISIBLE);
                        startValueSpinner.setVisibility(View.VISIBLE);
                        endValueSpinner.setVisibility(View.VISIBLE);
                        startValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.speed_drop_dpwn)));
                        endValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.speed_drop_dpwn)));
                    }

                    if (Integer.parseInt(themeRoomList.getApplianceId())==AppConstants.DIMMER_APP_ID)
                    {
                        switch_start.setVisibility(View.INVISIBLE);
                        switch_end.setVisibility(View.INVISIBLE);

                        startEndTextView.setVisibility(View.INVISIBLE);
                        startValueSpinner.setVisibility(View.VISIBLE);
                        endValueSpinner.setVisibility(View.VISIBLE);
                        startValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.dimmer_speed_drop_dpwn)));
                        endValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.dimmer_speed_drop_dpwn)));

                    }

                    if(Integer.parseInt(themeRoomList.getApplianceId())==AppConstants.AC_APP_ID)
                    {
                        switch_start.setVisibility(View.INVISIBLE);
                        switch_end.setVisibility(View.INVISIBLE);

                        startEndTextView.setVisibility(View.INVISIBLE);
                        startValueSpinner.setVisibility(View.VISIBLE);
                        endValueSpinner.setVisibility(View.VISIBLE);
                        startValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.ac_speed_drop_dpwn)));
                        endValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.ac_speed_drop_dpwn)));

                    }

                    if(Integer.parseInt(themeRoomList.getApplianceId())==AppConstants.CURTAIN_APP_ID)
                    {
                        switch_start.setVisibility(View.INVISIBLE);
                        switch_end.setVisibility(View.INVISIBLE);

                        startEndTextView.setVisibility(View.INVISIBLE);
                        startValueSpinner.setVisibility(View.VISIBLE);
                        endValueSpinner.setVisibility(View.VISIBLE);
                        startValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.speed_drop_dpwn)));
                        endValueSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.speed_drop_dpwn)));

                    }

                    if(Integer.parseInt(themeRoomList.getApplianceId())==AppConstants.AC_PLUG_APP_ID)
                    {
                        // An AC plug keeps both switches and gets no spinner adapter.
                        switch_start.setVisibility(View.VISIBLE);
                        switch_end.setVisibility(View.VISIBLE);
                    }

                    txtListChild.setText(themeRoomList.getApplianceName());
                    // Initial states are set before any listener is attached, so restoring them
                    // fires nothing. A row that arrives already checked is added to
                    // theme_Room_List here.
                    checkbox_room.setChecked(themeRoomList.getIsChecked());
                    if (themeRoomList.getIsChecked())
                        theme_Room_List.add(themeRoomList);
                    // Restored before the listener below is attached, so this does not write back
                    // into the row.
                    switch_start.setChecked(themeRoomList.getStartState());
                    // In scene mode only a start state is chosen, so every end control is hidden.
                    if (getIntent().getExtras().getBoolean("IsSceneCheck")) {
                        switch_end.setVisibility(View.GONE);
                        end_switch_text.setVisibility(View.GONE);
                        endValueSpinner.setVisibility(View.GONE);
                    } else
                        switch_end.setChecked(themeRoomList.getEndState());

                    // Runs in both modes, so the row's end state is also put on the hidden switch
                    // in scene mode.
                    switch_end.setChecked(themeRoomList.getEndState());

                    checkbox_room.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Keeps theme_Room_List in step with the checkbox. Unchecking removes
                            // the first list element equal to this row.
                            if (isChecked) {
                                themeRoomList.setIsChecked(true);
                                theme_Room_List.add(themeRoomList);
                            } else {
                                theme_Room_List.remove(themeRoomList);
                                themeRoomList.setIsChecked(false);
                            }
                        }
                    });

                    switch_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Switches write their state straight into the row object that Next
                            // later hands on through hasmap_Room.
                            themeRoomList.setStartState(isChecked);
                        }
                    });
                    switch_end.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            themeRoomList.setEndState(isChecked);
                        }
                    });

                    startValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Only appliance types listed here store a value; the selected entry's
                            // text, taken from the spinner's array, becomes the row's start speed.
                            if (Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.AC_APP_ID|| Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.DIMMER_APP_ID|| Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.FAN_APP_ID|| Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.CURTAIN_APP_ID|| Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.AC_PLUG_APP_ID) {
                                themeRoomList.setStartSpeed(startValueSpinner.getSelectedItem().toString());
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    endValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.AC_APP_ID|| Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.DIMMER_APP_ID|| Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.FAN_APP_ID|| Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.CURTAIN_APP_ID|| Integer.parseInt(themeRoomList.getApplianceId()) == AppConstants.AC_PLUG_APP_ID) {
                                // adapterView is endValueSpinner itself, so this reads the end
                                // spinner's selected entry text.
                                themeRoomList.setEndSpeed(adapterView.getSelectedItem().toString());
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    themeRoomLists.set(j, themeRoomList);
                    expandableListDetail.set(i, themeRoomLists);

                    tableRow.addView(convertView);
                    // Filtered-out appliances add nothing here, so table positions do not match
                    // indexes in expandableListDetail.
                    expandableListView.addView(tableRow);
                }
            }
        }
    }

@Override
public void onContentChanged() {
    super.onContentChanged();
    // Called by the framework when setContentView in onCreate installs the layout; it only logs.
    Log.d(LOG_TAG, "onContentChanged");
}
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Steps forward remove ids from the shared list; this puts back a copy of the backup so
        // the earlier screen sees the full list again. ArrayList.clone makes a shallow copy, so
        // later removals do not touch the backup.
        RoomSelectionListAdapter.roomListIds = (ArrayList<String>) RoomSelectionListAdapter.roomListIds_backup.clone();
        finish();

    }

}
