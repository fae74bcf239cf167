/*
 * Fills a navigation drawer list with one row per RoomList, showing the upper-cased name and an
 * icon chosen from the room's numeric id. Rows are recycled through a DrawerItemHolder kept in
 * each row's tag, and the icon table is built during inflation.
 */
package com.veltator.talkinghomes.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.entities.RoomList;

import java.util.ArrayList;

public class CustomDrawerAdapter extends ArrayAdapter<RoomList> {
	
 private Context context;   
 private int[] icon;
 private ArrayList<RoomList> roomArrayList;
 private int layoutResID;
 public CustomDrawerAdapter(Context context, int layoutResourceID,ArrayList<RoomList> data) {
 super(context, layoutResourceID, data);
 this.context = context;
 roomArrayList = data;
 layoutResID = layoutResourceID;
 }
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
 View view = convertView;
 DrawerItemHolder drawerHolder;
 if (view == null) {
 // Casting context to Activity means this adapter must be built with an Activity, not with an
 // application context.
 LayoutInflater inflater = ((Activity) context).getLayoutInflater();
 drawerHolder = new DrawerItemHolder();
 // Inflating with the parent and false applies the parent's layout params without attaching the
 // row, since the list attaches returned views itself.
 view = inflater.inflate(layoutResID, parent, false);
 drawerHolder.ItemName = (TextView) view.findViewById(R.id.drawer_itemName);
 drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon);
 drawerHolder.next_icon = (ImageView) view.findViewById(R.id.next_icon);
  // The icon table is filled whenever a view is inflated, and the first getView always inflates.
  // Index 0, the layout's own icon, is for any other id, and ids 3 and 4 share index 3.
  icon = new int[]{
         R.drawable.profile_icon,
         R.drawable.bedroom,
         R.drawable.living_room,
         R.drawable.living_room
 };
 view.setTag(drawerHolder);
 } else {
 drawerHolder = (DrawerItemHolder) view.getTag();
 }

 RoomList dItem = roomArrayList.get(position);
 // getId must parse as an integer. Ids outside 1–4, such as the DashBoard row's -1, get index 0.
 int id = Integer.parseInt(dItem.getId());
	switch (id) {
		case 1:
 			drawerHolder.icon.setImageResource(icon[1]);
			break;
		case 2:
 			drawerHolder.icon.setImageResource(icon[2]);
			break;
		case 3:
 			drawerHolder.icon.setImageResource(icon[3]);
			break;
		case 4:
 			drawerHolder.icon.setImageResource(icon[3]);
			break;
		default:
 			drawerHolder.icon.setImageResource(icon[0]);
			break;
	}
 
 // getName must not be null. toUpperCase here uses the device's default locale.
 drawerHolder.ItemName.setText(dItem.getName().toUpperCase());
 
 return view;
 }

 private static class DrawerItemHolder {
 TextView ItemName;
 ImageView icon;
 ImageView next_icon;
 }
}
