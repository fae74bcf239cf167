package com.veltator.talkinghomes.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.entities.RoomList;

import java.util.ArrayList;

/**
 * A checkbox row per room. Checked room ids go to roomListIds, the queue the theme screens consume,
 * and to roomListIds_backup, which restores that queue on back.
 */
public class RoomSelectionListAdapter extends ArrayAdapter<RoomList> {

	public static ArrayList<String> roomListIds = new ArrayList<String>();
	public static ArrayList<String> roomListIds_backup = new ArrayList<String>();

	public RoomSelectionListAdapter(Context context, ArrayList<RoomList> data) {
		super(context, R.layout.room_selection_row, data);
		roomListIds = new ArrayList<String>();
		roomListIds_backup = new ArrayList<String>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.room_selection_row, parent, false);
		final String roomId = getItem(position).getId();
		CheckBox room_checkbox = (CheckBox) view.findViewById(R.id.room_checkbox);
		// The old listener is dropped first, so restoring a reused row's state changes no list.
		room_checkbox.setOnCheckedChangeListener(null);
		room_checkbox.setText(getItem(position).getName());
		room_checkbox.setChecked(roomListIds_backup.contains(roomId));
		room_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					roomListIds.add(roomId);
					roomListIds_backup.add(roomId);
				} else {
					roomListIds.remove(roomId);
					roomListIds_backup.remove(roomId);
				}
			}
		});
		return view;
	}
}
