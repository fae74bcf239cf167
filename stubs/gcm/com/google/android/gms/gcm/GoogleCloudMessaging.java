// Stand-in for the Google push service client, written for this project: register() makes a local id, no network.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		return "stub-" + String.join("-", senderIds) + "-" + UUID.randomUUID();
	}
}
