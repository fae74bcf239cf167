/*
 * Remote-control screen with two tabs, one for a TV and one for a set-top box, each backed by a
 * fragment. Board, remote and device ids from the intent are copied into one Bundle. That Bundle
 * becomes the arguments of whichever fragment is created first. On each tab change both fragments
 * are detached and the chosen one is added or re-attached, with its arguments refreshed.
 * remoteRequest turns a key press into an "OperateDevice" JSON request and sends it with
 * CallWebServiceAsyncTask.
 */
package com.veltator.talkinghomes.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class TvRemoteActivity extends FragmentActivity  implements TabHost.OnTabChangeListener
{
	/**
	 * userId defaults to "1"; remoteRequest receives its own userId, boardId and message
	 * parameters, which hide these fields inside that method.
	 */
	private String tv_deviceId="",stb_deviceId="",boardId="",userId="1",remoteId="",stb_remote_id = "",currentTabId="",currentTabDeviceId="",message = "";
	private FragmentTabHost mTabHost;
	/**
	 * Shared argument bundle given to a fragment only when onTabChanged has to create it.
	 */
	private Bundle data;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectremote);
        
        remoteId= getIntent().getExtras().getString("remote_id");
       	boardId = getIntent().getExtras().getString("board_id");
        stb_remote_id = getIntent().getExtras().getString("stb_remote_id");
        tv_deviceId = getIntent().getExtras().getString("tv_device_id");
        stb_deviceId  = getIntent().getExtras().getString("stb_device_id");
      
        data = new Bundle();
        data.putString("board_id",boardId);
        data.putString("remote_id", remoteId);
        data.putString("stb_remote_id", stb_remote_id);
        data.putString("tv_device_id", tv_deviceId);
        data.putString("stb_device_id", stb_deviceId);
        mTabHost = (FragmentTabHost)this.findViewById(android.R.id.tabhost);
        // setup must be called before addTab, and tabs are placed in android.R.id.tabcontent.
        mTabHost.setup(this, getSupportFragmentManager(),android.R.id.tabcontent);
        
        mTabHost.setOnTabChangedListener(this);
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getTabIndicator(mTabHost.getContext(), R.string.tab_title_1,R.drawable.tv)),
                TvRemoteFragment.class,null);
        
        // "tab2" is the set-top box: onTabChanged shows a SatelliteFragment under that tag.
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(getTabIndicator(mTabHost.getContext(), R.string.tab_title_2,R.drawable.satellite)),
                SatelliteFragment.class,null);
       
        // Runs after both addTab calls, because it reads tab widget children 0 and 1.
        setTabWidth();
        
    }
	private View getTabIndicator(Context context,int title, int icon) {
        // Builds the icon-and-title view used as a tab's indicator.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.imageView);
        iv.setImageResource(icon);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }
	@Override
	public void onTabChanged(String tabId) 
	{
		this.currentTabId = tabId;
		FragmentManager fm = this.getSupportFragmentManager();
		TvRemoteFragment tvRemoteFragmentFragment = (TvRemoteFragment) fm.findFragmentByTag("tab1");
        SatelliteFragment satelliteFragment = (SatelliteFragment) fm.findFragmentByTag("tab2");
        
        // Both fragments are detached first, so after commit only the selected tab's fragment is
        // attached.
        FragmentTransaction ft = fm.beginTransaction();
        
        if(tvRemoteFragmentFragment!=null)
        {
      	  ft.detach(tvRemoteFragmentFragment);
        }
        if(satelliteFragment!=null)
        {
      	  ft.detach(satelliteFragment);
        }
        if(tabId.equalsIgnoreCase("tab1"))
        {
        	
        	if(tvRemoteFragmentFragment == null)
      	 	{
        				
        		TvRemoteFragment tvRemoteFragment = new TvRemoteFragment();
      	 		tvRemoteFragment.setArguments(data);
      	 		
      	 		// Tagged with the tab id so later calls find it through findFragmentByTag.
      	 		ft.add(android.R.id.tabcontent, tvRemoteFragment,"tab1");
        	}
        	else
        	{
        		
        		
    			if(tvRemoteFragmentFragment.getArguments()!=null)
        		{
    				boardId = tvRemoteFragmentFragment.getArguments().getString("board_id");
        		    remoteId = tvRemoteFragmentFragment.getArguments().getString("remote_id");
        		    stb_remote_id = tvRemoteFragmentFragment.getArguments().getString("stb_remote_id");
        			tv_deviceId = tvRemoteFragmentFragment.getArguments().getString("tv_device_id");
        	        stb_deviceId = tvRemoteFragmentFragment.getArguments().getString("stb_device_id");
                    // The rebuilt bundle is merged into the fragment's existing arguments; device
                    // ids are written under keys spelled "tv_device_Id" and "stb_device_Id",
                    // beside the originals.
                    Bundle databundle = new Bundle();
                    databundle.putString("board_id", boardId);
                    databundle.putString("remote_id", remoteId);
                    databundle.putString("tv_device_Id", tv_deviceId);
                    databundle.putString("stb_device_Id", stb_deviceId);
                  
                    tvRemoteFragmentFragment.getArguments().putAll(databundle);
        		}
        		ft.attach(tvRemoteFragmentFragment);
        	}
        }
        else if(tabId.equalsIgnoreCase("tab2"))
        {
        	if(satelliteFragment == null)
      	 	{
        		SatelliteFragment satellite_Fragment = new SatelliteFragment();
        		satellite_Fragment.setArguments(data);
        		ft.add(android.R.id.tabcontent, satellite_Fragment,"tab2");
        	}
        	else
        	{
        		
        		if(satelliteFragment.getArguments()!=null)
        		{
        			boardId = satelliteFragment.getArguments().getString("board_id");
        			remoteId = satelliteFragment.getArguments().getString("remote_id");
        			stb_remote_id = satelliteFragment.getArguments().getString("stb_remote_id");
        			 // Device ids here are read from the TV fragment's arguments, not from the
        			 // satellite fragment's.
        			 tv_deviceId =tvRemoteFragmentFragment.getArguments().getString("tv_device_id");
        			stb_deviceId = tvRemoteFragmentFragment.getArguments().getString("stb_device_id");
					Log.v("tab2 devvice id",tv_deviceId);
                    Bundle databundle = new Bundle();
                    databundle.putString("board_id",boardId);
                    databundle.putString("remote_id", remoteId);
                    databundle.putString("tv_device_id", tv_deviceId);
                    databundle.putString("stb_device_id", stb_deviceId);
                    databundle.putString("stb_remote_id", stb_remote_id);
                    // putAll merges into the fragment's current argument bundle in place instead
                    // of replacing it.
                    satelliteFragment.getArguments().putAll(databundle);
        		}
        		ft.attach(satelliteFragment);
        	}
        }
        // All detach, add and attach steps take effect together in this one commit.
        ft.commit();
        
	}
	public void setTabWidth() 
	{
	     DisplayMetrics metrics=getResources().getDisplayMetrics();
	     int width=metrics.widthPixels;
	     // Each of the two tabs gets half the screen width; with integer division, 1080 px gives
	     // 540 each and 1081 px also gives 540.
	     mTabHost.getTabWidget().getChildAt(0).getLayoutParams().width = width/2;    
	     mTabHost.getTabWidget().getChildAt(1).getLayoutParams().width = width/2;
	 }
	public void remoteRequest(String deviceId,String userId,String boardId,String message,String strKey,String strValue,String strRemoteID,String command)
	{	
		
		// An empty device id only logs; an empty board, remote or user id returns without sending.
		if(deviceId.length()!=0)
		{       
			if(boardId.length()!=0&&strRemoteID.length()!=0&&userId.length()!=0)
			{
				// Integer.parseInt throws NumberFormatException on non-numeric ids, and only
				// JSONException is caught below.
				int device_Id = Integer.parseInt(deviceId);
				int board_Id = Integer.parseInt(boardId);
				int str_remote_id = Integer.parseInt(strRemoteID);
				int user_id = Integer.parseInt(userId);
					
				String strPayload;
				JSONObject jsonObject = new JSONObject(); 
				try 
				{
					jsonObject.put("DeviceId", device_Id);
					jsonObject.put("Message",message);
					jsonObject.put("BoardId", board_Id);
					jsonObject.put("UserId", user_id);
					jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
					jsonObject.put("Command", command);
					// Payload is JSON text stored as a string value, not as a nested object; key
					// K, value V, remote 3 and device 12 give
					// {"KY":"K","Value":"V","RemoteId":3,"SwitchId":12}.
					strPayload = "{\"KY\":\"" + strKey + "\",";
					strPayload += "\"Value\":\"" + strValue + "\",";
					strPayload += "\"RemoteId\":" + str_remote_id + ",";
					strPayload += "\"SwitchId\":" + device_Id + "}";
					jsonObject.put("Payload", strPayload);
	
					Log.v("Json",jsonObject.toString());
					// The request runs asynchronously; this method returns before any reply.
					new CallWebServiceAsyncTask(TvRemoteActivity.this, "OperateDevice", jsonObject).execute();
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}
		}
		else
		{
			Log.v("In else Part","in else part");
		}
	}
	
		
}
