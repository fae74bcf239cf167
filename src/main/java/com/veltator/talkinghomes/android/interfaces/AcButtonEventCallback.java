package com.veltator.talkinghomes.android.interfaces;

public interface AcButtonEventCallback {
	/**
	 * AC button event. The appliance type id comes as a String, with no state argument.
	 */
	void onEvent(int groupPosition,int childPosition, String applianceId);
}
