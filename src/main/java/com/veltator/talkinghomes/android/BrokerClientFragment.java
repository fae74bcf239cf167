package com.veltator.talkinghomes.android;

import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;

import eneter.messaging.diagnostic.EneterTrace;
import eneter.messaging.messagingsystems.messagingsystembase.DuplexChannelEventArgs;
import eneter.messaging.messagingsystems.messagingsystembase.IDuplexOutputChannel;
import eneter.messaging.messagingsystems.messagingsystembase.IMessagingSystemFactory;
import eneter.messaging.messagingsystems.websocketmessagingsystem.WebSocketMessagingSystemFactory;
import eneter.messaging.nodes.broker.BrokerMessageReceivedEventArgs;
import eneter.messaging.nodes.broker.DuplexBrokerFactory;
import eneter.messaging.nodes.broker.IDuplexBrokerClient;
import eneter.messaging.nodes.broker.IDuplexBrokerFactory;
import eneter.net.system.Event;
import eneter.net.system.EventHandler;
import eneter.net.system.EventImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BrokerClientFragment extends Fragment {

	private EventImpl<Boolean> myConnectionStatusChangedEvent = new EventImpl<Boolean>();
	private EventImpl<BrokerMessageReceivedEventArgs> myBrokerMessageReceived = new EventImpl<BrokerMessageReceivedEventArgs>();

	// Subscribed notifications during the connection.
	private Set<String> mySubscribedNotifications = Collections.synchronizedSet(new HashSet<String>());

	private IDuplexBrokerClient myBrokerClient;
	private IDuplexOutputChannel myOutputChannel;

	public Event<Boolean> connectionStatusChanged() {
		return myConnectionStatusChangedEvent.getApi();
	}

	public Event<BrokerMessageReceivedEventArgs> notifyMessageReceived() {
		return myBrokerMessageReceived.getApi();
	}

	// Constructor
	public BrokerClientFragment() throws Exception {

		Context context = MainActivity.context;

		// Create Broker components.
		IDuplexBrokerFactory aBrokerFactory = new DuplexBrokerFactory();
		myBrokerClient = aBrokerFactory.createBrokerClient();
		myBrokerClient.brokerMessageReceived().subscribe(myOnBrokerMessageReceived);
		
		
		// Subscribe to receive notifications when WebSocket connection is
		// opened/closed.
		IMessagingSystemFactory aMessaging = new WebSocketMessagingSystemFactory();
		String strSocketURL = getSocketBaseURL(context);
		myOutputChannel = aMessaging.createDuplexOutputChannel(strSocketURL);
		myOutputChannel.connectionClosed().subscribe(myOnConnectionClosed);
		myOutputChannel.connectionOpened().subscribe(myOnConnectionOpened);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);

		// Start 'WebSocketConnector' thread that opens the connection.
		WebSocketConnector aConnector = new WebSocketConnector();
		aConnector.start();
	}
	
	@Override
	public void onDestroy() {
		// It is needed to unsubscribe events, so change that
		// the fragment will be collected by GC.
		myBrokerClient.detachDuplexOutputChannel();

		// Now can destroy the fragment.
		super.onDestroy();
	}

	// Subscribe to receive notifications.
	public void subscribeInBroker(String eventType) throws Exception {
		myBrokerClient.subscribe(eventType);
		mySubscribedNotifications.add(eventType);
	}

	// Unsubscribe to stop receiving notifications from particular event type.
	public void unsubscribeFromBroker(String eventType) throws Exception {
		myBrokerClient.unsubscribe(eventType);
		mySubscribedNotifications.remove(eventType);
	}

	// Unsubscribe to stop receiving notifications from all event types.
	public void unsubscribe() throws Exception {
		myBrokerClient.unsubscribe();
		mySubscribedNotifications.clear();
	}

	public void recoverConnection() {
		try {
			
			// Recover connection.
			myBrokerClient.detachDuplexOutputChannel();
			myBrokerClient.attachDuplexOutputChannel(myOutputChannel);

			// If there were previously subscribed notifications then let's
			// subscribe again.
			if (!mySubscribedNotifications.isEmpty()) {
				String[] aSubscribedEvents = mySubscribedNotifications.toArray(new String[0]);
				myBrokerClient.subscribe(aSubscribedEvents);
			}
		} catch (Exception err) {
			EneterTrace.warning("Recovering the connection failed.", err);
			onConnectionChanged(false);
		}
	}

	public boolean isConnected() {
		return myBrokerClient.isDuplexOutputChannelAttached() &&
				myBrokerClient.getAttachedDuplexOutputChannel().isConnected();
	}

	// This handler reacts on received broker messages.
	private EventHandler<BrokerMessageReceivedEventArgs> myOnBrokerMessageReceived = new EventHandler<BrokerMessageReceivedEventArgs>() {
		@Override
		public void onEvent(Object sender, BrokerMessageReceivedEventArgs e) {
			try {
				// Inform subscribers  that a message was received.
				myBrokerMessageReceived.raise(this, e);
			} catch (Exception err) {
				EneterTrace.error("MessageReceived handler detected error.", err);
			}
		};
	};

	// This handler reacts on web socket connection is opened.
	private EventHandler<DuplexChannelEventArgs> myOnConnectionOpened = new EventHandler<DuplexChannelEventArgs>() {
		@Override
		public void onEvent(Object sender, DuplexChannelEventArgs e) {
			onConnectionChanged(true);
		}
	};

	// This handler reacts on web socket connection is closed.
	private EventHandler<DuplexChannelEventArgs> myOnConnectionClosed = new EventHandler<DuplexChannelEventArgs>() {
		@Override
		public void onEvent(Object sender, DuplexChannelEventArgs e) {
			if(MainActivity.m_bAppRunning) {
				recoverConnection();
				// While the server cannot be reached, try again each second.
				while (MainActivity.m_bAppRunning && !isConnected()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException err) {
						return;
					}
					recoverConnection();
				}
			} else {
				onConnectionChanged(false);
			}
		}
	};

	private void onConnectionChanged(boolean isConnectionOpen) {
		try {
			// Inform subscribers that the connection status changed.
			myConnectionStatusChangedEvent.raise(this, isConnectionOpen);
		} catch (Exception err) {
			EneterTrace.error("ConnectionChanged handler detected error.", err);
		}
	}


	/* Thread that opens the connection and subscribes the broker client to the shared Guid. */
	private class WebSocketConnector extends Thread {
		@Override
		public void run() {
			Thread.currentThread().setName("WebSocketConnector");

			// Open connection.
			try {

				myBrokerClient.attachDuplexOutputChannel(myOutputChannel);

				// Subscribe to related notifications.
				subscribeInBroker(ParseAndSaveJsonData.GUID);
			} catch (Exception err) {
				EneterTrace.warning("Opening the connection failed.", err);
			}
		}
	}

	public String getSocketBaseURL(Context context)
	{

		String strSocketURL = context.getSharedPreferences("Register", Context.MODE_PRIVATE)
				.getString("cloudSocketURL", "ws://203.0.113.10:8843/HWResponse/"); //Global Socket

		// Get Wifi state
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = manager.getConnectionInfo();
		String SSID = wifiInfo != null ? wifiInfo.getSSID() : null;

		if(wifiInfo != null && SSID != null && !SSID.equalsIgnoreCase("<unknown ssid>") && !MainActivity.m_strDomcomIP.equals("")){
			strSocketURL = "ws://"+MainActivity.m_strDomcomIP+":8843/HWResponse/";
			CallWebServiceAsyncTask.isGobal = false;
		}

		return  strSocketURL;
	}

}
