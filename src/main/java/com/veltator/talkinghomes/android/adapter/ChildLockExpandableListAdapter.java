/*
 * Binds an expandable list of groups, each holding BordList appliance rows, where each row shows a
 * switch and a padlock image for that appliance's child-lock flag. Headers come from the list, and
 * children come from the map keyed by header text. Binding a child row first detaches the switch
 * listener, then sets the switch and image from getIsLock, then attaches a new listener. When the
 * list is idle, that listener updates the BordList, swaps the image and sends a CHDLOCK command
 * through requestForOperateDevice. The user id sent with each command is read once from the
 * "Register" preferences when the adapter is built.
 */
package com.veltator.talkinghomes.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.activity.ChildLockListFargment;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.BordList;
import com.veltator.talkinghomes.android.util.Util;
import com.veltator.talkinghomes.android.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildLockExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader;
	/**
	 * Children are keyed by header string, and getChild and getChildrenCount look them up by the
	 * header at a group position. A header with no entry in this map therefore makes those calls
	 * fail on a null list.
	 */
	private HashMap<String, ArrayList<BordList>> _listDataChild;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private String appUserID;

	public ChildLockExpandableListAdapter(Context context,
			List<String> listDataHeader,
			HashMap<String, ArrayList<BordList>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		sharedPreferences = _context.getSharedPreferences("Register", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// The id is read once here and is an empty string when no UserId is stored. Later changes
		// to the preference are not seen by this adapter instance.
		appUserID = sharedPreferences.getString("UserId", "");
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, unique only within a group, which fits hasStableIds
		// returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View vi = convertView;
		final DrawerItemHolder drawerHolder;
		// Rows are recycled: a convertView passed in carries its DrawerItemHolder in its tag, so
		// findViewById runs only when a row is inflated.
		final BordList bordList = (BordList) getChild(groupPosition, childPosition);
		if (vi == null){
			drawerHolder = new DrawerItemHolder();

			LayoutInflater mInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi=mInflater.inflate(R.layout.row_room, null);
			drawerHolder.ItemName = (TextView) vi
					.findViewById(R.id.task_duration);
			drawerHolder.seekbar = (SeekBar) vi.findViewById(R.id.seekbar);
			// The seekbar, AC remote button and per-row lock icon from the shared row_room layout
			// are hidden once, at inflation. Nothing later shows them again, so recycled rows keep
			// them hidden too.
			drawerHolder.seekbar.setVisibility(View.GONE);
			drawerHolder.room_switch = (Switch) vi.findViewById(R.id.room_switch);
			drawerHolder.appliance_image = (ImageView) vi.findViewById(R.id.appliance_image);
			Button ac_remote_btn = (Button) vi.findViewById(R.id.ac_remote_button);
			ImageView child_lock = (ImageView) vi.findViewById(R.id.childlock_image);
			ac_remote_btn.setVisibility(View.INVISIBLE);
			child_lock.setVisibility(View.INVISIBLE);
			vi.setTag(drawerHolder);
		} else {
			drawerHolder = (DrawerItemHolder) vi.getTag();
		}

		final View rowView = vi;
		// getApplianceId must parse as an integer, because this parse sits outside the try below.
		int id = Integer.parseInt(bordList.getApplianceId());
		String IsLock = bordList.getIsLock();
		// The reused switch's listener is still the row it was last bound to; setChecked below must not
		// reach it.
		drawerHolder.room_switch.setOnCheckedChangeListener(null);
		// The default case hides these three views for unknown appliance types, so each bind must
		// make them visible again before the switch chooses a case.
		drawerHolder.ItemName.setVisibility(View.VISIBLE);
		drawerHolder.appliance_image.setVisibility(View.VISIBLE);
		drawerHolder.room_switch.setVisibility(View.VISIBLE);

		try {
			// Case labels must be compile-time constants, so the AppConstants ids are constant
			// ints. For example, a FAN row with IsLock "TRUE" gets a checked switch and the closed
			// padlock, while any other text, including null, gets an unchecked switch and the open
			// padlock.
			switch (id) {

			case AppConstants.LIGHT_APP_ID:

				if ("true".equalsIgnoreCase(IsLock)) {
					drawerHolder.room_switch.setChecked(true);
					drawerHolder.appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.childlock_icon));
				} else {
					drawerHolder.room_switch.setChecked(false);
					drawerHolder.appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.childlock_open));
				}
				break;

			case AppConstants.FAN_APP_ID:
				if ("true".equalsIgnoreCase(IsLock)) {
					drawerHolder.room_switch.setChecked(true);
					drawerHolder.appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.childlock_icon));
				} else {
					drawerHolder.room_switch.setChecked(false);
					drawerHolder.appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.childlock_open));
				}
				break;
			case AppConstants.PLUG_APP_ID:
			case AppConstants.AC_PLUG_APP_ID:
				if (IsLock != null) {
					if (IsLock.equalsIgnoreCase("true")) {
						drawerHolder.room_switch.setChecked(true);
						drawerHolder.appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.childlock_icon));
					} else {
						drawerHolder.room_switch.setChecked(false);
						drawerHolder.appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.childlock_open));
					}
				}
				break;

			default:
				drawerHolder.ItemName.setVisibility(View.GONE);
				drawerHolder.appliance_image.setVisibility(View.GONE);
				drawerHolder.room_switch.setVisibility(View.GONE);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The listener needs an effectively final copy of id. It also closes over this bind's
		// bordList and holder, so a toggle updates the item that was bound when the listener was
		// set.
		final int finalId =id;

		drawerHolder.room_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Only react to user toggles, not to state changes while the list is scrolling
				if (ChildLockListFargment.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// ChildLockListFargment.scrollState is a static field read for every row, so a
					// toggle made while it is not idle changes neither the item nor the server.
					switch (finalId) {

						case AppConstants.LIGHT_APP_ID:

							if (isChecked) {
								// The lock flag is written to the item before the request, so a
								// later rebind of this row shows the new state. The main_switch
								// boolean preference becomes the on/off Status in the payload.
								bordList.setIsLock("true");
								drawerHolder.appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.childlock_icon));
								requestForOperateDevice(bordList.getSwitchId(), "true", Util.getBoolPreferences(_context, "main_switch"), bordList.getBoardId(), -1);
							} else {
								bordList.setIsLock("false");
								drawerHolder.appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.childlock_open));
								requestForOperateDevice(bordList.getSwitchId(), "false", Util.getBoolPreferences(_context, "main_switch"), bordList.getBoardId(), -1);
							}
							break;

						// Plug, AC plug and fan rows share this branch, which does the same work
						// as the light branch above.
						case AppConstants.PLUG_APP_ID:
						case AppConstants.AC_PLUG_APP_ID:
						case AppConstants.FAN_APP_ID:
							if (isChecked) {
								bordList.setIsLock("true");
								drawerHolder.appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.childlock_icon));
								requestForOperateDevice(bordList.getSwitchId(), "true", Util.getBoolPreferences(_context, "main_switch"), bordList.getBoardId(), -1);
							} else {
								bordList.setIsLock("false");
								drawerHolder.appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.childlock_open));
								requestForOperateDevice(bordList.getSwitchId(), "false", Util.getBoolPreferences(_context, "main_switch"), bordList.getBoardId(), -1);
							}
							break;

						default:
							drawerHolder.ItemName.setVisibility(View.GONE);
							drawerHolder.appliance_image.setVisibility(View.GONE);
							drawerHolder.room_switch.setVisibility(View.GONE);
							break;
					}
				}
			}
		});

		try {
			String app_name = bordList.getApplianceName();
			Log.v("App Name", app_name);
			drawerHolder.ItemName.setText(app_name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vi;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		View vi = convertView;
		final ParentItemHolder parentItemHolder;
		String headerTitle = (String) getGroup(groupPosition);
		if (vi == null){
			parentItemHolder = new ParentItemHolder();

			LayoutInflater mInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi=mInflater.inflate(R.layout.list_group, null);
			parentItemHolder.lblListHeader = (TextView) vi
					.findViewById(R.id.listTitle);
			vi.setTag(parentItemHolder);
		} else {
			parentItemHolder = (ParentItemHolder) vi.getTag();
		}

		// The "Sensors" header is not expanded.
		if(headerTitle.equalsIgnoreCase("Sensors")){
			parentItemHolder.lblListHeader.setText(headerTitle.toUpperCase());
		}else {
			// Casting parent means this adapter works only inside an ExpandableListView. Every
			// group other than Sensors is expanded again each time its header is bound.
			ExpandableListView mExpandableListView = (ExpandableListView)parent;
			mExpandableListView .expandGroup(groupPosition);
			parentItemHolder.lblListHeader.setTypeface(null, Typeface.NORMAL);
			parentItemHolder.lblListHeader.setText(headerTitle.toUpperCase());
		}
		return vi;
	}

	class ParentItemHolder{
		TextView lblListHeader;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class DrawerItemHolder {
		TextView ItemName;
		SeekBar seekbar;
		Switch room_switch;
		ImageView appliance_image;
	}

	/**
	 * Sends one child-lock command for a switch. status becomes the ChildLockEnable text, and
	 * app_status becomes "on" or "off" in Status. For example, status "true" with app_status false
	 * gives the payload text {"ChildLockEnable": "true","Status": "off"}. Payload is put as a
	 * string holding JSON, not as a nested object, so its quotes are escaped when the outer object
	 * is serialized. The request goes to DoDevicePhysicalLock through CallWebServiceAsyncTask,
	 * which is started with no arguments.
	 */
	public void requestForOperateDevice(String switch_id, String status, boolean app_status, String boardId, int progress) {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("DeviceId", switch_id);
			jsonObject.put("Command", "CHDLOCK");
			jsonObject.put("UserId", appUserID);
			jsonObject.put("BoardId", boardId);
			// ParseAndSaveJsonData.GUID is a static field read at call time, so the command
			// carries whatever value it holds when the toggle happens.
			jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
			String app;
			if(app_status){
				app = "on";
			}else{
				app = "off";
			}
			String payload = "{\"ChildLockEnable\": \""+status+"\",\"Status\": \""+app+"\"}";
			System.out.println("String=="+payload);
			jsonObject.put("Payload", payload);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CallWebServiceAsyncTask asyncTask = new CallWebServiceAsyncTask(_context, "DoDevicePhysicalLock", jsonObject);
		asyncTask.execute();
	}
}
