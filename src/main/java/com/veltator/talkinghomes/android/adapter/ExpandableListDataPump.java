package com.veltator.talkinghomes.android.adapter;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.entities.BordList;
import com.veltator.talkinghomes.android.entities.ThemeRoomList;
import com.veltator.talkinghomes.android.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Groups the rows of MainActivity.dashboardArrayList under a title per appliance type. The titles
 * are the keys the list fragments look up. The BordList rows are shared, not copied, so a change
 * made through a list shows on the dashboard too.
 */
public class ExpandableListDataPump {

	/**
	 * The group title of an appliance type id, or null for a type no list shows.
	 */
	private static String getTitle(String applianceId) {
		switch (Integer.parseInt(applianceId)) {
			case AppConstants.LIGHT_APP_ID:
				return "Lights";
			case AppConstants.FAN_APP_ID:
				return "Fans";
			case AppConstants.PLUG_APP_ID:
				return "Power Plug";
			case AppConstants.AC_APP_ID:
				return "Ac Remote";
			case AppConstants.ELECTERICAL_SENSOR1_APP_ID:
			case AppConstants.ELECTERICAL_SENSOR2_APP_ID:
				return "Sensors";
			case AppConstants.TV_REMOTE_APP_ID:
			case AppConstants.STB_REMOTE_APP_ID:
				return "Tv Remote";
			case AppConstants.DIMMER_APP_ID:
				return "Dimmers";
			case AppConstants.CURTAIN_APP_ID:
				return "Curtains";
			case AppConstants.AC_PLUG_APP_ID:
				return "Air Conditioners";
		}
		return null;
	}

	/**
	 * Groups keep the order in which their first row comes.
	 */
	private static HashMap<String, ArrayList<BordList>> group(ArrayList<BordList> rows) {
		HashMap<String, ArrayList<BordList>> map = new LinkedHashMap<String, ArrayList<BordList>>();
		for (BordList bordList : rows) {
			String title = getTitle(bordList.getApplianceId());
			if (title == null)
				continue;
			if (!map.containsKey(title))
				map.put(title, new ArrayList<BordList>());
			map.get(title).add(bordList);
		}
		return map;
	}

	/**
	 * The rows of the room chosen in the drawer.
	 */
	public static HashMap<String, ArrayList<BordList>> getData() {
		return group(getRoomRows(MainActivity.chossen_roomID));
	}

	private static ArrayList<BordList> getRoomRows(String roomId) {
		ArrayList<BordList> rows = new ArrayList<BordList>();
		for (BordList bordList : MainActivity.dashboardArrayList) {
			if (bordList.getRoomId().equals(roomId))
				rows.add(bordList);
		}
		return rows;
	}

	/**
	 * The rows of type id that are on, counted as DashBoardFragment.updateDashboardText counts
	 * them: a non-zero speed for fans and dimmers, status "on" for lights, plugs and AC plugs.
	 */
	public static HashMap<String, ArrayList<BordList>> getDashboardData(int id) {
		ArrayList<BordList> rows = new ArrayList<BordList>();
		for (BordList bordList : MainActivity.dashboardArrayList) {
			if (Integer.parseInt(bordList.getApplianceId()) != id)
				continue;
			boolean isOn;
			if (id == AppConstants.FAN_APP_ID || id == AppConstants.DIMMER_APP_ID)
				isOn = Integer.parseInt(bordList.getSpeed()) != 0;
			else
				isOn = (id == AppConstants.LIGHT_APP_ID || id == AppConstants.PLUG_APP_ID || id == AppConstants.AC_PLUG_APP_ID) && "on".equalsIgnoreCase(bordList.getLoadStatus());
			if (isOn)
				rows.add(bordList);
		}
		return group(rows);
	}

	/**
	 * The rows that have a child lock: lights, fans, plugs and AC plugs.
	 */
	public static HashMap<String, ArrayList<BordList>> getChildlockList() {
		ArrayList<BordList> rows = new ArrayList<BordList>();
		for (BordList bordList : MainActivity.dashboardArrayList) {
			int id = Integer.parseInt(bordList.getApplianceId());
			if (id == AppConstants.LIGHT_APP_ID || id == AppConstants.FAN_APP_ID || id == AppConstants.PLUG_APP_ID || id == AppConstants.AC_PLUG_APP_ID)
				rows.add(bordList);
		}
		return group(rows);
	}

	/**
	 * The room's rows as ThemeRoomList copies, one inner list per group.
	 */
	public static ArrayList<ArrayList<ThemeRoomList>> getThemeSelectedRoomData(String roomId) {
		ArrayList<ArrayList<ThemeRoomList>> groups = new ArrayList<ArrayList<ThemeRoomList>>();
		for (ArrayList<BordList> rows : group(getRoomRows(roomId)).values()) {
			ArrayList<ThemeRoomList> themeRows = new ArrayList<ThemeRoomList>();
			for (BordList bordList : rows) {
				ThemeRoomList themeRoomList = new ThemeRoomList();
				themeRoomList.setApplianceName(bordList.getApplianceName());
				themeRoomList.setApplianceId(bordList.getApplianceId());
				themeRoomList.setBoardId(bordList.getBoardId());
				themeRoomList.setSwitchId(bordList.getSwitchId());
				themeRoomList.setRoomId(bordList.getRoomId());
				themeRoomList.setRemoteId(bordList.getRemoteId());
				themeRows.add(themeRoomList);
			}
			groups.add(themeRows);
		}
		return groups;
	}
}
