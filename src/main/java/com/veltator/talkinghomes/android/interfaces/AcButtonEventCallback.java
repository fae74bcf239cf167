package com.veltator.talkinghomes.android.interfaces;

public interface AcButtonEventCallback {
	/**
	 * AC button event. The payload comes as a String, with no speed argument.
	 */
	void onEvent(int AppId,int switchID, String str);
}
