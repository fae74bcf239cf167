/*
 * Static helpers that read the phone's device id and save or read values in the app's default
 * shared preferences. That store is separate from the Register preferences that other classes open
 * by name.
 */
package com.veltator.talkinghomes.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class Util {

	/**
	 * The phone's IMEI (TelephonyManager's device id); needs READ_PHONE_STATE.
	 */
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	public static void saveStringPreferences(Context context, String key, String value) {
		// commit writes to disk before returning, so a read right after sees the value.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * False when the key was never saved.
	 */
	public static boolean getBoolPreferences(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void saveBoolPreferences(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		// Every preference helper goes through this one store.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
