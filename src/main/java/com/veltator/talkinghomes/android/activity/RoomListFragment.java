/*
 * Shows a room's devices as an expandable list grouped by device kind, under the upper-cased
 * "title" argument, and turns row events into device commands or remote screens. onCreateView
 * reads the user id from the "Register" preferences, wires the drawer, notification, message and
 * home icons, and fills the list from ExpandableListDataPump.getData, passing this fragment to the
 * adapter as its event callback. The four-argument onEvent switches an entry on or off and sends
 * an OperateDevice request through requestForOperateDevice. The three-argument onEvent opens the
 * AC fragment or the TV remote activity. The home icon and the back key both clear the back stack
 * and show a DashBoardFragment in this view's container.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.adapter.ExpandableListAdapter;
import com.veltator.talkinghomes.android.adapter.ExpandableListDataPump;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.BordList;
import com.veltator.talkinghomes.android.interfaces.AcButtonEventCallback;
import com.veltator.talkinghomes.android.interfaces.EventCallback;
import com.veltator.talkinghomes.android.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomListFragment extends Fragment implements EventCallback,AcButtonEventCallback {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Raw map from group title to an ArrayList of BordList; both onEvent methods fetch rows by
     * title ("Lights", "Fans", "Power Plug", "Air Conditioners", "Ac Remote", "Tv Remote") and by
     * index.
     */
    private HashMap expandableListDetail;
    /**
     * Empty string when no user id is stored under "UserId"; sent with every OperateDevice
     * request.
     */
    private String appUserID;
    /**
     * Process-wide: the scroll listeners here and in DashboardAppliancesListFragment both write
     * the latest AbsListView scroll state into it.
     */
    public static int scrollState;
    /**
     * Upper-cased room title, shown in the header and passed on to the AC fragment.
     */
    private String title;
    public ExpandableListAdapter expandableListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        int      position = getArguments().getInt("position");
        // The "title" argument must be present, since getString returns null when it is missing
        // and toUpperCase would then throw.
        title = getArguments().getString("title").toUpperCase();
        View v = inflater.inflate(R.layout.list_layout, container, false);

        sharedPreferences = getActivity().getSharedPreferences("Register",Context.MODE_PRIVATE);
        editor =sharedPreferences.edit();
        appUserID = sharedPreferences.getString("UserId", "");

        final TextView tv=(TextView)v.findViewById(R.id.tv_content);

        //Setting up images.
        final ImageView   img               = (ImageView) v.findViewById(R.id.grid_img);
        final ImageView image_notification  = (ImageView) v.findViewById(R.id.image_notification);
        final ImageView image_message       = (ImageView) v.findViewById(R.id.image_message);
        final ImageView imageview_home      = (ImageView) v.findViewById(R.id.imageview_home);
        final ImageView imageview_drawer = (ImageView) v.findViewById(R.id.imageview_drawer);
        final ImageView imageButton = (ImageView)v.findViewById(R.id.imageView_setting);
        // The settings icon from the shared layout is hidden on this screen.
        imageButton.setVisibility(View.GONE);

        //Listeners
        imageview_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.onClick();

            }});

        image_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), NotificationActivity.class);
                // Both the notification and message icons open NotificationActivity; only the
                // "call" extra differs, 0 here and 1 for messages.
                i.putExtra("call", 0);
                startActivity(i);
            }
        });

        image_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), NotificationActivity.class);
                i.putExtra("call", 1);
                startActivity(i);
            }
        });

        imageview_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry before the
                // dashboard is shown.
                getFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // create a new fragment
                DashBoardFragment fragment = new DashBoardFragment();
                FragmentManager frgManager = getFragmentManager();

                // update the main content by replacing fragments
                View view = getView();
                // The dashboard replaces whichever container holds this fragment's view; getView
                // must be attached for this to work.
                ViewGroup container = (ViewGroup)view.getParent();
                int id = container.getId();
                frgManager.beginTransaction().replace(id, fragment).commit();

            }
        });

        ExpandableListView expandableListView = (ExpandableListView)v.findViewById(R.id.expandableListView);

        // getData takes no room or appliance id, unlike getDashboardData in the dashboard list.
        expandableListDetail = ExpandableListDataPump.getData();
            ArrayList<String> expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
            expandableListAdapter = new ExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail,this);
            expandableListView.setAdapter(expandableListAdapter);

        // This method will be called when the header of the group is clicked.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        // This method will be called when the header of the group is collapse.
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // This method will be called when the child of the group is clicked.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Returning false leaves the child click unconsumed.
                return false;

            }
        });
        //Listener to track list scrolling
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("scrollState", ""+scrollState);
                // Assigning through the class name writes the static field, not the listener
                // parameter with the same name.
                RoomListFragment.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }});

        // Focus on the root view is needed for the key listener below to receive the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_UP makes one back press navigate once; returning true
                // stops the default back handling.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    Log.v("In keycode back","Back key pressed");
                    getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    DashBoardFragment rFragment=new DashBoardFragment();
                    FragmentManager frgManager = getFragmentManager();
                    View      view      = getView();
                    ViewGroup container = (ViewGroup)view.getParent();
                    int       id        = container.getId();
                    frgManager.beginTransaction().replace(id, rFragment).commit();
                    return true;
                }
                return false;
            }
        } );
        // title is already upper-cased, so this call leaves it unchanged.
        tv.setText(title.toUpperCase());
        return v;
    }

    @Override
    public void onEvent(int parent_position, int position, String type, String status) {
        Log.e("position type  status ",position+" : "+type+" : "+status);
        BordList bordList;
        ArrayList<BordList> bordListArrayList = null;
        int deviceType = Integer.parseInt(type);
        switch (deviceType){
            case AppConstants.LIGHT_APP_ID:
                bordListArrayList = (ArrayList<BordList>) expandableListDetail.get("Lights");
                break;
            case AppConstants.FAN_APP_ID:
                bordListArrayList = (ArrayList<BordList>) expandableListDetail.get("Fans");
                break;
            case AppConstants.PLUG_APP_ID:
                bordListArrayList = (ArrayList<BordList>) expandableListDetail.get("Power Plug");
                break;
            case AppConstants.AC_PLUG_APP_ID:
                bordListArrayList = (ArrayList<BordList>) expandableListDetail.get("Air Conditioners");
                break;
        }
        // A type that matches none of the four cases leaves the list null, so no entry changes and
        // no request is sent, though the adapter is still notified.
        if (bordListArrayList != null) {
            bordList = bordListArrayList.get(position);

            if(status.equals("1")){
                bordList.setLoadStatus("on");
                // operate Device function call...
                requestForOperateDevice(bordList.getSwitchId(), "on", bordList.getRoomId(), bordList.getBoardId(),-1);

            }else {
                bordList.setLoadStatus("off");
                // operate Device function call...
                requestForOperateDevice(bordList.getSwitchId(), "off", bordList.getRoomId(), bordList.getBoardId(),-1);

            }
        }
        expandableListAdapter.notifyDataSetChanged();
    }

    /**
     * speed -1 selects a status payload; any other value sends a speed payload instead. Payload
     * goes in as a JSON string, not a nested object: speed 2 gives {"speed":2}. The GUID comes
     * from the static ParseAndSaveJsonData.GUID.
     */
    public void requestForOperateDevice(String switch_id, String status, String room_id, String board_id,int speed){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DeviceId", switch_id);
            jsonObject.put("UserId", appUserID);
            jsonObject.put("Command", "CINDFP");
            jsonObject.put("BoardId", board_id);
            jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
            String payload="";
            if(speed==-1){
                payload = "{\"Status\": \""+status+"\"}";
            }else {
                payload = "{\"speed\":"+speed+"}";
            }
            jsonObject.put("Payload", payload);

        } catch (JSONException e) {
        }
        // The request is posted by CallWebServiceAsyncTask under the operation name
        // "OperateDevice".
        new CallWebServiceAsyncTask(getActivity(), "OperateDevice", jsonObject).execute();
    }


    @Override
    public void onEvent(int parent_position, int data_position, String action_name) {
        BordList bordList;
        int deviceType = Integer.parseInt(action_name);
        switch (deviceType){
            case AppConstants.AC_APP_ID:
                ArrayList<BordList> bordListArrayList = (ArrayList<BordList>) expandableListDetail.get("Ac Remote");
                bordList = bordListArrayList.get(data_position);
                String        switch_id = bordList.getSwitchId();
                String         room_id = bordList.getRoomId();
                String        board_id = bordList.getBoardId();
                String        remote_id = bordList.getRemoteId();
                // The Boolean is unboxed by putBoolean below, so a null from getIsOnOff would
                // throw.
                Boolean isOn      = bordList.getIsOnOff();

                AcActivity rFragment = new AcActivity();
                Bundle     data = new Bundle();
                data.putString("switch_id", switch_id);
                data.putString("room_id", room_id);
                data.putString("board_id", board_id);
                data.putString("remote_id", remote_id);
                data.putBoolean("isOnOff", isOn);
                // Unlike the dashboard list, this screen also passes its title to the AC fragment.
                data.putString("title", title);
                rFragment.setArguments(data);
                FragmentManager frgManager=getFragmentManager();
                // The transaction is not added to the back stack, so popping the stack does not
                // bring this list back.
                frgManager.beginTransaction().replace(R.id.content_frame, rFragment).commit();
                break;
            case AppConstants.TV_REMOTE_APP_ID:
            case AppConstants.STB_REMOTE_APP_ID:
                // The variable declared in the AC case is in scope here, because the whole switch
                // is one block, but it is not initialized on this path, so it is assigned again.
                bordListArrayList = (ArrayList<BordList>) expandableListDetail.get("Tv Remote");
                // TV and STB events share the "Tv Remote" group, and the started activity gets
                // both the TV and STB ids.
                BordList bordList_tv = bordListArrayList.get(data_position);
                Intent intent = new Intent(getActivity(), TvRemoteActivity.class);
                intent.putExtra("remote_id",     bordList_tv.getRemoteId());
                intent.putExtra("board_id", bordList_tv.getBoardId());
                intent.putExtra("stb_remote_id", bordList_tv.getStbRemoteId());
                intent.putExtra("tv_device_id", bordList_tv.getTVDeviceId());
                intent.putExtra("stb_device_id", bordList_tv.getSTBDeviceId());
                getActivity().startActivity(intent);
                break;
        }

    }


}
