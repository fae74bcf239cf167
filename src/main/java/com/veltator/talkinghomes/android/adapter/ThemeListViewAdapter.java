/*
 * Lists themes or scenes by name. Tapping a row sends a GetMappedSchedule request with this
 * adapter as the ViewThemeInterFace callback; onViewTheme then starts ViewThemeActivity with the
 * rows and the scene flag. Scene rows also show an apply button, which sends ApplyScene with no
 * callback. Both requests carry the same body from getRequest.
 */
package com.veltator.talkinghomes.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.activity.ViewThemeActivity;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.ThemeList;
import com.veltator.talkinghomes.android.entities.ThemeRoomList;
import com.veltator.talkinghomes.android.interfaces.ViewThemeInterFace;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row per theme or scene. Tapping a row fetches its mapping and opens ViewThemeActivity; a
 * scene row also has an apply button.
 */
public class ThemeListViewAdapter extends ArrayAdapter<ThemeList> implements ViewThemeInterFace {

	private Context context;
	private boolean isScene;
	private String appUserID;

	public ThemeListViewAdapter(Context context, ArrayList<ThemeList> data, Boolean isScene) {
		super(context, R.layout.theme_list_row, data);
		this.context = context;
		this.isScene = isScene;
		// The user id is read once per adapter; it is an empty string when no UserId was saved
		// under Register.
		appUserID = context.getSharedPreferences("Register", Context.MODE_PRIVATE).getString("UserId", "");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.theme_list_row, parent, false);
		final ThemeList themeList = getItem(position);
		TextView theme_name = (TextView) view.findViewById(R.id.theme_name);
		theme_name.setText(themeList.getName());
		// Listeners are set on every bind, so a reused row acts on the theme now at its position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CallWebServiceAsyncTask(context, "GetMappedSchedule", getRequest(themeList), ThemeListViewAdapter.this).execute();
			}
		});
		Button apply_btn = (Button) view.findViewById(R.id.apply_btn);
		// GONE rather than INVISIBLE, so theme rows leave no empty space for the button.
		apply_btn.setVisibility(isScene ? View.VISIBLE : View.GONE);
		apply_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CallWebServiceAsyncTask(context, "ApplyScene", getRequest(themeList)).execute();
			}
		});
		return view;
	}

	/**
	 * Builds the request body from the static GUID, the theme's scheduler id and the saved user
	 * id. A JSONException is only printed, and the object built so far is still returned.
	 */
	private JSONObject getRequest(ThemeList themeList) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
			jsonObject.put("SchedularId", themeList.getSchedularId());
			jsonObject.put("UserId", appUserID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void onViewTheme(ArrayList<ThemeRoomList> array) {
		Intent intent = new Intent(context, ViewThemeActivity.class);
		intent.putExtra("themeroomlist", array);
		// IsScene and IsSceneCheck both carry the flag this adapter was built with.
		intent.putExtra("IsScene", isScene);
		intent.putExtra("IsSceneCheck", isScene);
		context.startActivity(intent);
	}
}
