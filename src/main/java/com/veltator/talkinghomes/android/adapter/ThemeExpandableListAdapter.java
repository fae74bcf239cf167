/*
 * Binds a header list and a map of rows into a two-level list that only displays. Each header is
 * also the map key for its group's rows. Each row shows its appliance name with either on/off
 * switches or speed spinners, and nothing can be selected or edited. Group and child views reuse
 * convertView, so every bind resets all visibilities and values. The isScene flag hides every
 * end-state control.
 */
package com.veltator.talkinghomes.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.entities.ThemeRoomList;
import com.veltator.talkinghomes.android.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Read-only preview of a theme or scene: a group per room name and a row per selected appliance
 * with its start and, for themes, end state or speed.
 */
public class ThemeExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	/**
	 * Sets the group order; each entry is also the key of that group's rows in _listDataChild.
	 */
	private List<String> _listDataHeader;
	private HashMap<String, ArrayList<ThemeRoomList>> _listDataChild;
	private boolean isScene;

	/**
	 * isScene is unboxed on assignment, so the Boolean passed in must not be null.
	 */
	public ThemeExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, ArrayList<ThemeRoomList>> listChildData, Boolean isScene) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.isScene = isScene;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Child rows come from the map entry keyed by the group's header, in list order.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions serve as ids, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View vi = convertView;
		ThemeRoomList themeRoomList = (ThemeRoomList) getChild(groupPosition, childPosition);
		if (vi == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the list attaches the row itself.
			vi = infalInflater.inflate(R.layout.theme_selected_room_row_layout, null);
		}
		TextView name = (TextView) vi.findViewById(R.id.check_name_data);
		TextView end_switch_text = (TextView) vi.findViewById(R.id.endswitchText);
		Switch switch_start = (Switch) vi.findViewById(R.id.switch_start);
		Switch switch_end = (Switch) vi.findViewById(R.id.switch_end);
		Spinner startSpin = (Spinner) vi.findViewById(R.id.startSpin);
		Spinner endSpin = (Spinner) vi.findViewById(R.id.endSpin);
		// The selection checkbox of this shared row layout is always hidden, because this list
		// only previews.
		vi.findViewById(R.id.checkbox_room).setVisibility(View.GONE);

		name.setText(themeRoomList.getApplianceName());
		// Fans, dimmers, AC remotes and curtains show speeds; every other type shows on/off
		// switches. All visibilities are set, because a reused row may come from another type.
		int id = Integer.parseInt(themeRoomList.getApplianceId());
		boolean isSpeed = id == AppConstants.FAN_APP_ID || id == AppConstants.DIMMER_APP_ID || id == AppConstants.AC_APP_ID || id == AppConstants.CURTAIN_APP_ID;
		switch_start.setVisibility(isSpeed ? View.INVISIBLE : View.VISIBLE);
		// Example: a fan row in a scene shows only the start spinner, while a light row in a theme
		// shows both switches and the end label.
		switch_end.setVisibility(isSpeed || isScene ? View.INVISIBLE : View.VISIBLE);
		startSpin.setVisibility(isSpeed ? View.VISIBLE : View.INVISIBLE);
		endSpin.setVisibility(isSpeed && !isScene ? View.VISIBLE : View.INVISIBLE);
		end_switch_text.setVisibility(isScene ? View.INVISIBLE : View.VISIBLE);

		switch_start.setChecked(themeRoomList.getStartState());
		switch_end.setChecked(themeRoomList.getEndState());
		// The switches are disabled after their state is set, so the preview shows the stored
		// states but a tap cannot change them.
		switch_start.setEnabled(false);
		switch_end.setEnabled(false);
		showValue(startSpin, themeRoomList.getStartSpeed());
		showValue(endSpin, themeRoomList.getEndSpeed());
		return vi;
	}

	/**
	 * A disabled spinner holding just the stored value.
	 */
	private void showValue(Spinner spinner, String value) {
		// A fresh one-item adapter is built on each bind; a null value shows as the text null,
		// because string concatenation turns it into that.
		spinner.setAdapter(new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, new String[]{"" + value}));
		spinner.setEnabled(false);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = infalInflater.inflate(R.layout.list_group, null);
		}
		// Every group is kept open, like the other lists. A room not found by name has a null key.
		((ExpandableListView) parent).expandGroup(groupPosition);
		TextView listTitle = (TextView) vi.findViewById(R.id.listTitle);
		// Headers are shown in upper case, using the default locale.
		listTitle.setText(String.valueOf(getGroup(groupPosition)).toUpperCase());
		return vi;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows ignore taps, matching the disabled controls.
		return false;
	}
}
