/*
 * Previews the rooms and appliances gathered in the static ThemeSelectedRoomList.hasmap_Room as an
 * expandable list, one group per map key, and saves them as a theme or scene. onCreate reads the
 * user id from the "Register" preferences and the IsSceneCheck flag, sets the title, and builds
 * the adapter over a snapshot of the map's keys plus the map itself. Save calls saveThemeList,
 * which turns every room entry into a command object according to its appliance id and posts them
 * all to "UpdateScheduleApplianceMapper", then reopens ThemeListFragment with CLEAR_TOP and
 * finishes. The scroll listener mirrors the list's scroll state into a static field.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.adapter.ThemeExpandableListAdapter;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.ThemeRoomList;
import com.veltator.talkinghomes.android.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemePreview extends Activity {

    private Context context;

    public ThemeExpandableListAdapter expandableListAdapter;
    /**
     * The same map object as ThemeSelectedRoomList.hasmap_Room, assigned in onCreate; its values
     * are cast to ArrayList<ThemeRoomList> when saving.
     */
    private HashMap expandableListDetail;
    /**
     * Group titles copied from the map's keys once in onCreate; saveThemeList walks this list, so
     * keys added to the map later are not saved.
     */
    private List expandableListTitle;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Last state reported by the list's scroll listener, exposed statically so other classes can
     * read it. It starts idle.
     */
    public static int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private Boolean isScene;
    private String appUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_preview_layout);

        context = ThemePreview.this;

        sharedPreferences = context.getSharedPreferences("Register", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        appUserID = sharedPreferences.getString("UserId", "");
        // The flag arrives under IsSceneCheck and is forwarded to the list screen under IsScene.
        isScene = getIntent().getExtras().getBoolean("IsSceneCheck");
        ImageView imageview_home = (ImageView) findViewById(R.id.imageview_home);
        Button btn_save = (Button) findViewById(R.id.next_btn);
        ImageView img_back_icon = (ImageView) findViewById(R.id.img_back_icon);
        btn_save.setText("Save");
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        img_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (isScene == true) {
            tv_content.setText("SCENE PREVIEW");

        } else {
            tv_content.setText("THEME PREVIEW");
        }


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // saveThemeList only starts the asynchronous request, so the list screen opens and
                // this one finishes without waiting for the reply.
                saveThemeList();

                Intent intent = new Intent(context, ThemeListFragment.class);
                intent.putExtra("IsScene", isScene);
                // CLEAR_TOP removes the activities above an existing ThemeListFragment in the
                // task; either way the list screen's onResume then requests the list again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }

        });


        imageview_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("theme", true);
                // CLEAR_TOP returns to an existing MainActivity and drops the screens above it,
                // including this one when MainActivity is beneath it in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }


        });


        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        // Aliases the static map rather than copying it, so whatever that map holds when Save is
        // pressed is what saveThemeList reads.
        expandableListDetail = ThemeSelectedRoomList.hasmap_Room;
        // HashMap key order is unspecified, so group order on screen and command order in the
        // request follow it rather than the order rooms were chosen.
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new ThemeExpandableListAdapter(context, expandableListTitle, expandableListDetail, isScene);
        expandableListView.setAdapter(expandableListAdapter);


        int index = expandableListView.getFirstVisiblePosition();
        View v = expandableListView.getChildAt(0);
        // Runs before the first layout pass, when the list has no child views yet, so v is null
        // and the list is set to its first position with offset 0.
        int top = (v == null) ? 0 : (v.getTop() - expandableListView.getPaddingTop());
        expandableListView.setSelectionFromTop(index, top);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {


            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {


            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {


                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scroll_state) {

                Log.e("scrollState", scroll_state + "");
                // Each change is logged at error level and stored in the static field; this
                // listener is the only writer of it here.
                scrollState = scroll_state;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }


    /**
     * Builds one command per ThemeRoomList under every title, each serialized to a string before
     * going into the array, then sends them with the GUID and the name from
     * ThemeInputFragment.theme_name.
     */
    public void saveThemeList() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < expandableListTitle.size(); i++) {
            ArrayList<ThemeRoomList> roomDataList = (ArrayList<ThemeRoomList>) expandableListDetail.get(expandableListTitle.get(i));
            // A title with no list in the map is skipped.
            if (roomDataList != null) {
                for (int j = 0; j < roomDataList.size(); j++) {
                    ThemeRoomList roomData = roomDataList.get(j);
                    JSONObject jsonObject = new JSONObject();


                    // The appliance id must be a numeric string; a NumberFormatException is not
                    // caught by the JSONException handlers and leaves the method before any
                    // request is sent.
                    int applianceId = Integer.parseInt(roomData.getApplianceId());
                    switch (applianceId) {

                        case AppConstants.CURTAIN_APP_ID:
                            try {
                                jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
                                jsonObject.put("BoardId", roomData.getBoardId());
                                jsonObject.put("DeviceId", roomData.getSwitchId());
                                jsonObject.put("UserId", appUserID);
                                // Either branch gives Command as CINDFP_ plus the end speed; the
                                // start speed must also parse as an integer.
                                if (Integer.parseInt(roomData.getStartSpeed()) != 0) {
                                    jsonObject.put("Command", "CINDFP_" + roomData.getEndSpeed());
                                } else {
                                    jsonObject.put("Command", "CINDFP_" + roomData.getEndSpeed());
                                }

                                JSONObject speed = new JSONObject();
                                // Speed is added only for a non-zero start: start "0" with end "3"
                                // gives Command "CINDFP_3" and Payload "{}".
                                if (Integer.parseInt(roomData.getStartSpeed()) != 0) {
                                    speed.put("Speed", roomData.getStartSpeed());
                                }
                                // Payload is stored as JSON text, not a nested object, so the
                                // server receives a string inside the command.
                                jsonObject.put("Payload", speed.toString());

                                // The whole command also goes in as a string, so CommandRequest is
                                // an array of JSON strings.
                                jsonArray.put(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;


                        case AppConstants.FAN_APP_ID:
                            try {
                                jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
                                jsonObject.put("BoardId", roomData.getBoardId());
                                jsonObject.put("DeviceId", roomData.getSwitchId());
                                jsonObject.put("UserId", appUserID);
                                if (Integer.parseInt(roomData.getStartSpeed()) != 0) {
                                    jsonObject.put("Command", "CINDFP_" + roomData.getEndSpeed());
                                } else {
                                    jsonObject.put("Command", "CINDFP_" + roomData.getEndSpeed());
                                }
                                JSONObject speed = new JSONObject();
                                // Same shape as the curtain case: start "2" and end "5" give
                                // Command "CINDFP_5" and Payload "{"Speed":"2"}".
                                if (Integer.parseInt(roomData.getStartSpeed()) != 0) {
                                    speed.put("Speed", roomData.getStartSpeed());

                                }
                                jsonObject.put("Payload", speed.toString());

                                jsonArray.put(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case AppConstants.DIMMER_APP_ID:
                            try {
                                jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
                                jsonObject.put("BoardId", roomData.getBoardId());
                                jsonObject.put("DeviceId", roomData.getSwitchId());
                                jsonObject.put("UserId", appUserID);
                                // As in cases 17 and 2, Command carries the end speed. Start "4"
                                // and end "6" give Command "CINDFP_6" and Payload {"Speed":"4"}.
                                jsonObject.put("Command", "CINDFP_" + roomData.getEndSpeed());

                                if (roomData.getStartSpeed() != null) {
                                    jsonObject.put("Command", "CINDFP_" + roomData.getEndSpeed());
                                }
                                JSONObject startData = new JSONObject();
                                // The start speed must parse as an integer; "0" leaves Payload as
                                // "{}".
                                if (Integer.parseInt(roomData.getStartSpeed()) != 0) {
                                    startData.put("Speed", roomData.getStartSpeed());
                                }

                                jsonObject.put("Payload", startData.toString());


                                jsonArray.put(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case AppConstants.AC_APP_ID:
                            try {
                                jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
                                jsonObject.put("BoardId", roomData.getBoardId());
                                jsonObject.put("DeviceId", roomData.getSwitchId());
                                jsonObject.put("UserId", appUserID);
                                // The end state becomes the command: its Temprature is taken from
                                // the end speed, while mode, fan speed, switch id and power are
                                // fixed.
                                JSONObject endAc = new JSONObject();
                                endAc.put("Mode", "COOL");
                                endAc.put("FanSpeed", "AUTO");
                                endAc.put("Temprature", roomData.getEndSpeed());
                                endAc.put("RemoteId", roomData.getRemoteId());
                                endAc.put("SwitchId", 1);
                                endAc.put("IsOnOff", "true");

                                // Command is ACIRB_ followed by the end object's JSON text; with
                                // end speed "24" that text carries "Temprature":"24".
                                String acEndCommand = "ACIRB_" + endAc.toString();
                                jsonObject.put("Command", acEndCommand);

                                // The start object has the same fixed fields but takes Temprature
                                // from the start speed, and goes in as the Payload text.
                                JSONObject startAc = new JSONObject();
                                startAc.put("Mode", "COOL");
                                startAc.put("FanSpeed", "AUTO");
                                startAc.put("Temprature", roomData.getStartSpeed());
                                startAc.put("RemoteId", roomData.getRemoteId());
                                startAc.put("SwitchId", 1);
                                startAc.put("IsOnOff", "true");
                                jsonObject.put("Payload", startAc.toString());


                                jsonArray.put(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            try {
                                jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
                                jsonObject.put("BoardId", roomData.getBoardId());
                                jsonObject.put("DeviceId", roomData.getSwitchId());
                                jsonObject.put("UserId", appUserID);

                                // Plain switches use states, not speeds: end state true gives
                                // Command "CINDFP_on", false gives "CINDFP_off".
                                if (roomData.getEndState() == true) {
                                    jsonObject.put("Command", "CINDFP_" + "on");
                                } else {
                                    jsonObject.put("Command", "CINDFP_" + "off");
                                }
                                JSONObject startState = new JSONObject();
                                // Payload records the start state, so start false gives
                                // "{"Status":"off"}".
                                if (roomData.getStartState() == true) {
                                    startState.put("Status", "on");
                                } else {
                                    startState.put("Status", "off");
                                }
                                jsonObject.put("Payload", startState.toString());

                                jsonArray.put(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                    }

                }
            }

        }
        // With no rooms the array is empty and the request still goes out with the GUID, an empty
        // CommandRequest and the name.
        JSONObject jsonFinal = new JSONObject();
        try {
            jsonFinal.put("Guid", ParseAndSaveJsonData.GUID);
            jsonFinal.put("CommandRequest", jsonArray);
            jsonFinal.put("Name", ThemeInputFragment.theme_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Passes this activity as context; the save click finishes it right after this call
        // returns.
        new CallWebServiceAsyncTask(context, "UpdateScheduleApplianceMapper", jsonFinal).execute();
    } 

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
