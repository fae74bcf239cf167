/*
 * Shows the appliances for one appliance id as an expandable list grouped by device kind, and
 * turns row events into device commands or remote screens. onCreateView reads the user id from the
 * "Register" preferences and builds the map from group title to row list with
 * ExpandableListDataPump.getDashboardData. It gives that map to an ExpandableListAdapter along
 * with this fragment as its event callback. The four-argument onEvent switches an entry on or off
 * and posts an OperateDevice request through requestForOperateDevice; the three-argument onEvent
 * opens the AC fragment or the TV remote activity. The home icon and the back key both clear the
 * back stack and show a DashBoardFragment in the container that holds this view.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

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

public class DashboardAppliancesListFragment extends Fragment implements EventCallback,AcButtonEventCallback{
    /**
     * Kept in a field so that onEvent can call notifyDataSetChanged after it changes an entry's
     * load status.
     */
    public ExpandableListAdapter expandableListAdapter;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Raw map from group title ("Lights", "Fans", "Power Plug", "Air Conditioners", "Ac Remote",
     * "Tv Remote") to an ArrayList of BordList; both onEvent methods look rows up here by title
     * and index, so their keys must match the titles the data pump produces.
     */
    private HashMap expandableListDetail;
    /**
     * Read once in onCreateView and sent as UserId in every OperateDevice request; it is the empty
     * string when no id is stored.
     */
    private String appUserID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        // The key is spelled "applience_id" as the caller must supply it; getInt yields 0 when the
        // key is missing, and the fragment must have arguments set or this line throws.
        int appliance_id   = getArguments().getInt("applience_id");
        View v =inflater.inflate(R.layout.list_activity_layout, container, false);

        sharedPreferences = getActivity().getSharedPreferences("Register", Context.MODE_PRIVATE);
        editor            = sharedPreferences.edit();
        appUserID         = sharedPreferences.getString("UserId","");

        ExpandableListView expandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
        expandableListDetail = ExpandableListDataPump.getDashboardData(appliance_id);

        // Group order follows the HashMap's key set, not any fixed ordering of device kinds.
        ArrayList<String> expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new ExpandableListAdapter(context, expandableListTitle, expandableListDetail,this,true);
        expandableListView.setAdapter(expandableListAdapter);

        // Keep the first visible row at its current offset.
        int index = expandableListView.getFirstVisiblePosition();
        // getChildAt(0) is null when no row has been laid out, and then the offset used is 0;
        // otherwise it is the row's top minus the list's top padding, for example top 30 with
        // padding 10 gives 10.
        View view = expandableListView.getChildAt(0);
        expandableListView.setSelectionFromTop(index,view == null ? 0 : view.getTop() - expandableListView.getPaddingTop());


        ImageView imageButton=(ImageView)v.findViewById(R.id.imageView_setting);
        // The settings icon from the shared layout is hidden on this screen.
        imageButton.setVisibility(View.GONE);
        ImageView imageButton1=(ImageView)v.findViewById(R.id.imageview_drawer);
        imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 MainActivity.onClick();



            }
        });
        ImageView imageview_home = (ImageView) v.findViewById(R.id.imageview_home);
        imageview_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so the
                // dashboard placed below has nothing stacked beneath it.
                getFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // create a new fragment
                DashBoardFragment fragment = new DashBoardFragment();
                FragmentManager frgManager = getFragmentManager();
                View view = getView();
                // The dashboard goes into whichever container currently holds this fragment's
                // view, found through the view's parent; this only works while the view is
                // attached.
                ViewGroup container = (ViewGroup)view.getParent();
                int id = container.getId();
                frgManager.beginTransaction().replace(id, fragment).commit();
            }
        });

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
            public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
                // Returning false leaves the child click unconsumed, so the list's default
                // handling still runs.
                return false;
            }
        });

        //Listener to track list scrolling
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Writes the static field shared with RoomListFragment, so both list screens store
                // into one value and the last scroll event wins.
                RoomListFragment.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }});
        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // never receives the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                Log.i("Keycode",""+"keyCode: "+keyCode);

                // Only ACTION_UP is acted on, so one press of back navigates once; other keys and
                // ACTION_DOWN return false and go on to the default handling.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    Log.i("Keycode","onKey Back listener is working!!!");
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
        return v;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item finishes the hosting activity instead of changing fragments.
        switch(item.getItemId())
        {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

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
        // position indexes into the group list chosen by the device type above.
        bordList = bordListArrayList.get(position);
        if(status.equals("1")){
            // The local entry is updated before the request is sent, so the redrawn row shows the
            // new state without waiting for the server.
            bordList.setLoadStatus("on");
            // operate Device function call...
            requestForOperateDevice(bordList.getSwitchId(), "on", bordList.getRoomId(), bordList.getBoardId(),-1);

        }else {
            bordList.setLoadStatus("off");
            // operate Device function call...
            requestForOperateDevice(bordList.getSwitchId(), "off", bordList.getRoomId(), bordList.getBoardId(),-1);

        }
        // Redraws the rows so the changed load status appears.
        expandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the OperateDevice request body from the switch, board, user and the GUID held by
     * ParseAndSaveJsonData. speed -1 selects a status payload; any other value selects a speed
     * payload. Payload is a JSON text stored as a string value, not a nested object: status "on"
     * gives {"Status": "on"}, speed 3 gives {"speed":3}.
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
        // The request runs in CallWebServiceAsyncTask under the operation name "OperateDevice".
        new CallWebServiceAsyncTask(getActivity(), "OperateDevice", jsonObject).execute();
    }

    @Override
    public void onEvent(int parent_position, int data_position, String action_name) {
        BordList bordList=null;
        int deviceType = Integer.parseInt(action_name);
        switch (deviceType){
            case AppConstants.AC_APP_ID:
            {
                ArrayList<BordList> bordListArrayList = (ArrayList<BordList>) expandableListDetail.get("Ac Remote");
                bordList = bordListArrayList.get(data_position);
                String      switch_id = bordList.getSwitchId();
                String         room_id = bordList.getRoomId();
                String         board_id = bordList.getBoardId();
                String        remote_id = bordList.getRemoteId();
                // getIsOnOff returns a Boolean that putBoolean below unboxes, so a null value
                // would throw there.
                Boolean isOn      = bordList.getIsOnOff();

                // AcActivity is used here as a fragment: it takes its ids through setArguments and
                // replaces content_frame.
                AcActivity rFragment = new AcActivity();
                Bundle data = new Bundle();
                data.putString("switch_id", switch_id);
                data.putString("room_id", room_id);
                data.putString("board_id", board_id);
                data.putString("remote_id", remote_id);
                data.putBoolean("isOnOff",isOn);
                rFragment.setArguments(data);
                FragmentManager frgManager=getFragmentManager();
                FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, rFragment);
                // Adding the transaction to the back stack lets back return to this list from the
                // AC screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
            break;
            case AppConstants.TV_REMOTE_APP_ID:
            case AppConstants.STB_REMOTE_APP_ID:
                // TV and STB remote events both read from the "Tv Remote" group, and each opens
                // the same activity with both the TV and STB ids.
                ArrayList<BordList> bordListArrayList = (ArrayList<BordList>) expandableListDetail.get("Tv Remote");
                BordList bordList_tv               = bordListArrayList.get(data_position);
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
