/*
 * Binds grouped appliance rows to an ExpandableListView and turns user gestures on those rows into
 * device commands. Header strings index a map of BordList children; getGroupView draws and expands
 * each header, while getChildView sets up a recycled row's image, switch, slider, meter and remote
 * button from the appliance id and the item's stored state. A slider release updates the item and
 * calls requestForOperateDevice, which wraps the level in JSON and hands it to
 * CallWebServiceAsyncTask. Switch toggles and remote-button clicks go to the fragment instead, so
 * it must implement both EventCallback and AcButtonEventCallback. The user id read from the
 * "Register" preferences at construction is reused in every command.
 */
package com.veltator.talkinghomes.android.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.BordList;
import com.veltator.talkinghomes.android.interfaces.AcButtonEventCallback;
import com.veltator.talkinghomes.android.interfaces.EventCallback;
import com.veltator.talkinghomes.android.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Set only by the five-argument constructor and false otherwise; when true, a fan at speed 0
	 * has its label, image, switch and slider hidden.
	 */
	private boolean isDashBoardList;

	private Context _context;
	private List<String> _listDataHeader; // header titles
	/**
	 * Keyed by the strings in _listDataHeader; a header with no entry makes HashMap.get return
	 * null, so getChild and getChildrenCount throw NullPointerException for that group.
	 */
	private HashMap<String, ArrayList<BordList>> _listDataChild;
	private SharedPreferences sharedPreferences;
	private Editor editor;
	private String appUserID;
	private Fragment fragment;
	/**
	 * Touch listeners set these before the change listeners run, so only changes the user starts
	 * send a command; setChecked during binding runs with no change listener attached. One pair is
	 * shared by every row.
	 */
	private boolean isClick,isSwitchClick;

	/**
	 * Same as the five-argument constructor with isDashBoardList left false.
	 */
	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, ArrayList<BordList>> listChildData, Fragment fragment) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.fragment = fragment;
		// A missing UserId is read as an empty string and sent in every command.
		sharedPreferences = _context.getSharedPreferences("Register", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		appUserID = sharedPreferences.getString("UserId", "");
	}


	/**
	 * dashboardAppliance changes only how a stopped fan is drawn.
	 */
	public ExpandableListAdapter(Context context, List<String> listDataHeader,
								 HashMap<String, ArrayList<BordList>> listChildData, Fragment fragment, boolean dashboardAppliance) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.fragment = fragment;
		this.isDashBoardList = dashboardAppliance;
		sharedPreferences = _context.getSharedPreferences("Register", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		appUserID = sharedPreferences.getString("UserId", "");
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// The child list is found through the header string at groupPosition, not by group index.
		ArrayList<BordList> list_child = this._listDataChild.get(this._listDataHeader
						.get(groupPosition));
		return list_child.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, matching hasStableIds returning false.
		return childPosition;
	}

	/**
	 * Rows are recycled, so every widget's visibility is reset before the switch on appliance id
	 * and each case then shows only its own widgets. Listeners are attached again on every bind,
	 * and each closes over this row's BordList and positions, so a recycled view always acts on
	 * the item it now shows.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		View vi = convertView;
		final BordList bordList = (BordList)getChild(groupPosition,childPosition);

		if (vi == null) {

			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = infalInflater.inflate(R.layout.row_room, null);
		}
		final View rowView = vi;
		TextView txtListChild = (TextView) vi
				.findViewById(R.id.task_duration);
		final TextView curTainClosed = (TextView) vi.findViewById(R.id.closed);
		final TextView curTainOpen = (TextView) vi.findViewById(R.id.open);
		final SeekBar seekbar = (SeekBar) vi.findViewById(R.id.seekbar);
		final TextView metering = (TextView) vi.findViewById(R.id.metering);
		// These resets undo whatever the previous item bound to this recycled view left visible.
		seekbar.setVisibility(View.GONE);
		final Switch room_switch = (Switch) vi.findViewById(R.id.room_switch);
		final ImageView appliance_image= (ImageView) vi.findViewById(R.id.appliance_image);
		final ImageView childlock_image = (ImageView) vi.findViewById(R.id.childlock_image);
		Button ac_remote_button = (Button) vi.findViewById(R.id.ac_remote_button);
		ac_remote_button.setVisibility(View.INVISIBLE);
		room_switch.setVisibility(View.VISIBLE);
		// Removing the old listener first keeps the setChecked calls below from reaching a
		// listener that still holds the previous item.
		room_switch.setOnCheckedChangeListener(null);
		txtListChild.setVisibility(View.VISIBLE);
		appliance_image.setVisibility(View.VISIBLE);
		childlock_image.setVisibility(View.INVISIBLE);
		// This parse sits outside the try block, so a non-numeric id makes getChildView throw.
		int id = Integer.parseInt(bordList.getApplianceId());
		// The thumb drawable is picked by level index, so the arrays need an entry for every level
		// a slider can reach.
		final TypedArray imgs = vi.getResources().obtainTypedArray(R.array.random_speed_imgs);
		final TypedArray curtainStatusImgs = vi.getResources().obtainTypedArray(R.array.curtain_status);
		String status_array = bordList.getLoadStatus();
		String lock_status = bordList.getIsLock();
		// A NumberFormatException from getSpeed or getUnitReading lands in the catch below; the
		// rest of that case's setup is skipped, but the switch and button listeners after it are
		// still attached.
		try{
		switch (id) {

		case AppConstants.LIGHT_APP_ID:

			// Any status other than "on" in any case, null included, draws the device as off.
			if (status_array != null && status_array.equalsIgnoreCase("on")) {
				room_switch.setChecked(true);
				appliance_image.setImageDrawable(vi.getResources().getDrawable(
						R.drawable.bulb_on));

			} else {
				room_switch.setChecked(false);
				appliance_image.setImageDrawable(vi.getResources().getDrawable(
						R.drawable.bulb_off));
			}

			// The lock icon needs the exact lowercase string "true".
			if(lock_status != null && lock_status.equals("true"))
			{
				childlock_image.setVisibility(View.VISIBLE);
			}
			ac_remote_button.setVisibility(View.INVISIBLE);
			metering.setVisibility(View.GONE);
			curTainOpen.setVisibility(View.INVISIBLE);
			curTainClosed.setVisibility(View.INVISIBLE);
			break;
		case AppConstants.FAN_APP_ID:

			curTainOpen.setVisibility(View.INVISIBLE);
			curTainClosed.setVisibility(View.INVISIBLE);

			// Speed is a level from 0 to 5; for example "3" sets progress 3 and uses entry 3 of
			// the speed images as the thumb.
			if(Integer.parseInt(bordList.getSpeed())!=0)
			{

				room_switch.setVisibility(View.GONE);
				seekbar.setVisibility(View.VISIBLE);
				seekbar.setMax(5);
				seekbar.setProgress(Integer.parseInt(bordList
						.getSpeed()));

				// A missing array entry gives -1, getDrawable then throws
				// Resources.NotFoundException, and the catch below absorbs it.
				seekbar.setThumb(vi.getResources().getDrawable(imgs.getResourceId(Integer.parseInt(bordList.getSpeed()), -1)));
				appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.fan_on));
				metering.setVisibility(View.GONE);
			}
			else
			{

				// On the dashboard a stopped fan shows almost nothing; the lock icon below can
				// still appear.
				if(isDashBoardList){

					txtListChild.setVisibility(View.GONE);
					room_switch.setVisibility(View.GONE);
					metering.setVisibility(View.GONE);
					seekbar.setVisibility(View.GONE);
					appliance_image.setVisibility(View.GONE);

				}else {
					room_switch.setVisibility(View.GONE);
					metering.setVisibility(View.GONE);
					seekbar.setVisibility(View.VISIBLE);
					seekbar.setMax(5);
					seekbar.setProgress(Integer.parseInt(bordList
							.getSpeed()));
					seekbar.setThumb(vi.getResources().getDrawable(imgs.getResourceId(Integer.parseInt(bordList.getSpeed()), -1)));
					appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.fan_off));
				}
			}

			if(lock_status != null && lock_status.equals("true"))
			{
				childlock_image.setVisibility(View.VISIBLE);
			}
			ac_remote_button.setVisibility(View.INVISIBLE);
			// Returning false lets the SeekBar still handle the touch; the flag just marks the
			// coming stop-tracking call as user-started.
			seekbar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					isClick=true;
					return false;
				}
			});

			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int progress = 0;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progresValue, boolean b) {
					// This runs on programmatic changes too, so the thumb always matches the
					// current level.
					seekbar.setThumb(rowView.getResources().getDrawable(imgs.getResourceId(progresValue, -1)));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// For example, dragging to 0 sends payload {"speed":0} and shows the fan-off
					// image; the "on" status is ignored because speed is not -1.
					if(isClick){
						isClick=false;
						progress = seekBar.getProgress();
						// Storing the level on the item makes the next bind of this row draw the
						// new speed.
						bordList.setSpeed(""+progress);
						requestForOperateDevice(bordList.getSwitchId(),"on", bordList.getRoomId(), bordList.getBoardId(), progress);
						if(progress == 0){
							appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.fan_off));
						}else{
							appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.fan_on));
						}
					}
				}

			});


			break;
		// Both plug ids share one layout, including the energy meter.
		case AppConstants.PLUG_APP_ID:
		case AppConstants.AC_PLUG_APP_ID:
			if (status_array != null && status_array.equalsIgnoreCase("on")) {
				room_switch.setChecked(true);
				appliance_image.setImageDrawable(vi.getResources().getDrawable(
						R.drawable.plug_on));

			} else {
				room_switch.setChecked(false);
				appliance_image.setImageDrawable(vi.getResources().getDrawable(
						R.drawable.plug_off));
			}

			if(lock_status != null && lock_status.equals("true"))
			{
				childlock_image.setVisibility(View.VISIBLE);
			}
			metering.setVisibility(View.VISIBLE);
			// The reading is in tenths and divided as a float, so "125" is shown as "12.5kwh".
			float metering_value =  Integer.parseInt(bordList.getUnitReading());
			metering_value = metering_value/10;
			metering.setText(String.valueOf(metering_value)+"kwh");
			ac_remote_button.setVisibility(View.INVISIBLE);
			seekbar.setVisibility(View.GONE);
			curTainOpen.setVisibility(View.INVISIBLE);
			curTainClosed.setVisibility(View.INVISIBLE);
			break;
		// The AC row never reads the load status; its image is always the off icon and control
		// goes through the remote button.
		case AppConstants.AC_APP_ID:
			room_switch.setVisibility(View.GONE);
			ac_remote_button.setVisibility(View.VISIBLE);
			appliance_image.setImageDrawable(vi.getResources().getDrawable(
					R.drawable.ac_off));
			seekbar.setVisibility(View.GONE);
			metering.setVisibility(View.GONE);
			curTainOpen.setVisibility(View.INVISIBLE);
			curTainClosed.setVisibility(View.INVISIBLE);
			break;
		// Sensor rows show only an image, with no control attached.
		case AppConstants.ELECTERICAL_SENSOR1_APP_ID:
		case AppConstants.ELECTERICAL_SENSOR2_APP_ID:
			appliance_image.setImageDrawable(vi.getResources().getDrawable(
					R.drawable.sensor_on));
			room_switch.setVisibility(View.GONE);
				ac_remote_button.setVisibility(View.INVISIBLE);
				seekbar.setVisibility(View.GONE);
			metering.setVisibility(View.GONE);
			curTainOpen.setVisibility(View.INVISIBLE);
			curTainClosed.setVisibility(View.INVISIBLE);
			break;
		// Remote rows are controlled only through the button, which reports to
		// AcButtonEventCallback.
		case AppConstants.TV_REMOTE_APP_ID:
		case AppConstants.STB_REMOTE_APP_ID:
			ac_remote_button.setVisibility(View.VISIBLE);
			room_switch.setVisibility(View.GONE);
			if(lock_status != null && lock_status.equals("true"))
			{
				childlock_image.setVisibility(View.VISIBLE);
			}
			appliance_image.setImageDrawable(vi.getResources().getDrawable(
					R.drawable.tvremoteicon));
			seekbar.setVisibility(View.GONE);
			metering.setVisibility(View.GONE);
			curTainOpen.setVisibility(View.INVISIBLE);
			curTainClosed.setVisibility(View.INVISIBLE);
			break;
		// The dimmer uses levels 0 to 7 against the same speed image array as the fan, so that
		// array needs at least eight entries.
		case AppConstants.DIMMER_APP_ID:

			curTainOpen.setVisibility(View.INVISIBLE);
			curTainClosed.setVisibility(View.INVISIBLE);

			if(Integer.parseInt(bordList.getSpeed())!=0)
			{


				room_switch.setVisibility(View.GONE);
				seekbar.setVisibility(View.VISIBLE);
				seekbar.setMax(7);
				seekbar.setProgress(Integer.parseInt(bordList
						.getSpeed()));

				seekbar.setThumb(vi.getResources().getDrawable(imgs.getResourceId(Integer.parseInt(bordList.getSpeed()), -1)));
				appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.dimmer_on));
				metering.setVisibility(View.GONE);
			}
			else
			{
				room_switch.setVisibility(View.GONE);
				metering.setVisibility(View.GONE);
				seekbar.setVisibility(View.VISIBLE);
				seekbar.setMax(7);
				seekbar.setProgress(Integer.parseInt(bordList
						.getSpeed()));
				seekbar.setThumb(vi.getResources().getDrawable(imgs.getResourceId(Integer.parseInt(bordList.getSpeed()), -1)));
				appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.dimmer_off));
			}

			if(lock_status != null && lock_status.equals("true"))
			{
				childlock_image.setVisibility(View.VISIBLE);
			}
			ac_remote_button.setVisibility(View.INVISIBLE);
			seekbar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					isClick=true;
					return false;
				}
			});

			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int progress = 0;

				// Unlike the fan, the dimmer thumb is not updated while dragging, only on release.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progresValue, boolean b) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(isClick){
						isClick=false;
						progress = seekBar.getProgress();
						bordList.setSpeed(""+progress);
						// The thumb is set only here, after a user-started release.
						seekbar.setThumb(rowView.getResources().getDrawable(imgs.getResourceId(progress, -1)));
						requestForOperateDevice(bordList.getSwitchId(),"on", bordList.getRoomId(), bordList.getBoardId(), progress);
						if(progress == 0){
							appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.dimmer_off));
						}else{
							appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.dimmer_on));
						}
					}
				}

			});

			break;
		// Curtain position runs from 0 (closed) to 5 (fully open); values in between are drawn as
		// partly open.
		case AppConstants.CURTAIN_APP_ID:


			if(Integer.parseInt(bordList.getSpeed())!=0)
			{


				room_switch.setVisibility(View.GONE);
				seekbar.setVisibility(View.VISIBLE);
				metering.setVisibility(View.GONE);
				seekbar.setMax(5);
				seekbar.setProgress(Integer.parseInt(bordList
						.getSpeed()));
				seekbar.setThumb(vi.getResources().getDrawable(curtainStatusImgs.getResourceId(Integer.parseInt(bordList.getSpeed()), -1)));
				curTainClosed.setVisibility(View.INVISIBLE);

				// Only exactly 5 shows the open label; 1 to 4 show neither label.
				if(Integer.parseInt(bordList.getSpeed()) == 5){
					curTainOpen.setVisibility(View.VISIBLE);
					appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.curtainfullyopen));
				}else{
					curTainOpen.setVisibility(View.INVISIBLE);
					appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.curtainpartiallyopen));
				}
			}
			else
			{
				room_switch.setVisibility(View.GONE);
				metering.setVisibility(View.GONE);
				seekbar.setVisibility(View.VISIBLE);
				seekbar.setMax(5);
				seekbar.setProgress(Integer.parseInt(bordList
						.getSpeed()));
					// At position 0 only the closed label is shown; the open label was already
					// hidden at the top of the bind.
					curTainClosed.setVisibility(View.VISIBLE);

					seekbar.setThumb(vi.getResources().getDrawable(curtainStatusImgs.getResourceId(Integer.parseInt(bordList.getSpeed()), -1)));
				appliance_image.setImageDrawable(vi.getResources().getDrawable(R.drawable.curtainclosed));
			}


			seekbar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					isClick=true;
					return false;
				}
			});

			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int progress = 0;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progresValue, boolean b) {
					seekbar.setThumb(rowView.getResources().getDrawable(curtainStatusImgs.getResourceId(progresValue, -1)));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(isClick){
						isClick=false;
						progress = seekBar.getProgress();
						Log.v("Progress","Progress Value"+progress);
						bordList.setSpeed(""+progress);
						requestForOperateDevice(bordList.getSwitchId(),"on", bordList.getRoomId(), bordList.getBoardId(), progress);

						// The same three states as the bind above, applied straight away after
						// sending so the row matches the new position.
						if(progress == 0){
							Log.v("In 0","progress 0");
							curTainClosed.setVisibility(View.VISIBLE);
							curTainOpen.setVisibility(View.INVISIBLE);
							appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.curtainclosed));
						}else if(progress == 5){
							Log.v("In 100","progress 100");
							curTainOpen.setVisibility(View.VISIBLE);
							curTainClosed.setVisibility(View.INVISIBLE);
							appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.curtainfullyopen));
						}else{
							Log.v("In less than 100","progress less than 100");
							curTainOpen.setVisibility(View.INVISIBLE);
							curTainClosed.setVisibility(View.INVISIBLE);
							appliance_image.setImageDrawable(rowView.getResources().getDrawable(R.drawable.curtainpartiallyopen));
						}
					}
				}

			});
			break;
		// Any unmatched id is drawn like a sensor: an image with no controls.
		default:
			curTainOpen.setVisibility(View.INVISIBLE);
			curTainClosed.setVisibility(View.INVISIBLE);
			Log.v("in case default","in default case");
			appliance_image.setImageDrawable(vi.getResources().getDrawable(
					R.drawable.sensor_on));
			room_switch.setVisibility(View.GONE);
			ac_remote_button.setVisibility(View.INVISIBLE);
			seekbar.setVisibility(View.GONE);
			metering.setVisibility(View.GONE);
			break;
		}
		}catch (Exception e){
			// The exception is printed and binding goes on, so the row is still returned partly
			// set up.
			System.out.println("error=="+e);
		}

		// Programmatic setChecked calls during binding never pass through this listener, so the
		// flag can only be raised by a real touch.
		room_switch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isSwitchClick=true;
				return false;
			}
		});

		room_switch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
						// After a user toggle the switch is disabled for 3000 ms to block rapid
						// repeats, and the new state is sent to the fragment as "1" or "0"; the
						// item and image are not changed here.
						if(isSwitchClick) {
							isSwitchClick=false;
							buttonView.setEnabled(false);
							// new Handler() binds to the current thread's looper, which is the UI
							// thread where adapter callbacks run.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									buttonView.setEnabled(true);
								}
							}, 3000);
							if (isChecked) {
								((EventCallback) fragment).onEvent(groupPosition,
										childPosition, bordList.getApplianceId(), "1");


							} else {
								((EventCallback) fragment).onEvent(groupPosition,
										childPosition, bordList.getApplianceId(), "0");


							}
						}
					}
				});
		// A fragment that does not implement AcButtonEventCallback throws ClassCastException on
		// click.
		ac_remote_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AcButtonEventCallback) fragment).onEvent(groupPosition,
						childPosition, bordList.getApplianceId());

			}
		});

		// appliance label
		try{
			// Errors from the name lookup are printed and leave the label as it was, which on a
			// recycled row is the previous item's name.
			String app_name = bordList.getApplianceName();
			txtListChild.setText(app_name);
		}catch(Exception e){
			e.printStackTrace();
		}



		return vi;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts children through the same header lookup as getChild.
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

	/**
	 * The header view keeps its TextView in a ParentItemHolder tag, so findViewById runs only when
	 * the view is first inflated.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		View vi = convertView;
		String headerTitle = (String) getGroup(groupPosition);
		ParentItemHolder holder;

		if (vi == null) {
			holder = new ParentItemHolder();
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = infalInflater.inflate(R.layout.list_group, null);
			// HeaderText field
			holder.lblListHeader = (TextView) vi.findViewById(R.id.listTitle);
			vi.setTag(holder);
		} else {
			holder = (ParentItemHolder) vi.getTag();
		}

		ExpandableListView mExpandableListView = (ExpandableListView) parent;
		// The group is expanded each time its header is drawn, so a collapsed group opens again
		// the next time its header is bound.
		mExpandableListView.expandGroup(groupPosition);

		holder.lblListHeader.setTypeface(null, Typeface.NORMAL);
		// Case is changed with the default locale.
		holder.lblListHeader.setText(headerTitle.toUpperCase());

		return vi;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the header TextView so recycled header views need no further lookups.
	 */
	class ParentItemHolder {
		TextView lblListHeader;
	}

	/**
	 * A speed of -1 selects a {"Status": ...} payload; any other value sends {"speed":n} and
	 * ignores status. The Payload field holds this JSON as a string, not a nested object, so speed
	 * 3 gives the value {"speed":3} as text.
	 */
	public void requestForOperateDevice(String switch_id, String status, String room_id, String board_id, int speed) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("DeviceId", switch_id);
			jsonObject.put("UserId", appUserID);
			jsonObject.put("Command", "CINDFP");
			jsonObject.put("BoardId", board_id);
			// The Guid is read from a static field at the moment each command is built.
			jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
			String str;
			if(speed==-1)
				str="{\"Status\": \""+status+"\"}";
			else
				str="{\"speed\":"+speed+"}";
			jsonObject.put("Payload",str);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("call web service with seed"," speed=="+speed);
		// The command is sent to the "OperateDevice" service asynchronously, and nothing here
		// waits for or checks its result.
		new CallWebServiceAsyncTask(_context, "OperateDevice",
				jsonObject).execute();
	}

}
