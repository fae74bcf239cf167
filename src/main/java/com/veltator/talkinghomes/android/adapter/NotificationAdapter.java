/*
 * Shows each string of the given list as one row, using the platform's one-line text item layout.
 */
package com.veltator.talkinghomes.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One text row per push message.
 */
public class NotificationAdapter extends ArrayAdapter<String> {

	public NotificationAdapter(Context context, ArrayList<String> data) {
		super(context, android.R.layout.simple_list_item_1, data);
	}
}
