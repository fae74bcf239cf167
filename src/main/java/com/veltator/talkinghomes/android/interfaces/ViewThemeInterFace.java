/*
 * Single-method callback that hands its implementer an ArrayList of ThemeRoomList entries.
 */
package com.veltator.talkinghomes.android.interfaces;

import com.veltator.talkinghomes.android.entities.ThemeRoomList;

import java.util.ArrayList;

public interface ViewThemeInterFace {
	 void onViewTheme(ArrayList<ThemeRoomList> array);
}
