package com.veltator.talkinghomes.android;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Receives the gateway's push messages and keeps each message text for the dashboard badge and
 * NotificationActivity.
 */
public class GcmIntentService extends IntentService {

	public static ArrayList<String> critical_msgList = new ArrayList<String>();

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent.getStringExtra("message");
		if (message != null)
			critical_msgList.add(message);
	}
}
