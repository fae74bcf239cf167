package com.veltator.talkinghomes.android;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the phone with the push service. The id is kept in regid, which RegisterIMEI sends as
 * GCMID; it stays null until registration succeeds.
 */
public class GetGCMRegID extends AsyncTask<Void, Void, String> {

	// Project number of the gateway's push sender.
	private static final String SENDER_ID = "100000000001";
	public static String regid;
	private Context context;

	public GetGCMRegID(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			regid = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return regid;
	}
}
