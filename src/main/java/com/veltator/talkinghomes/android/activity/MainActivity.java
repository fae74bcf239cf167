/*
 * Hosts the app's main screen: a left drawer listing rooms and a content frame whose fragment is
 * swapped between dashboard, room and no-connection views. A fresh start (no true "theme" extra)
 * runs ConnectLastIP, which probes the saved gateway IP with getIpStatus; each outcome calls
 * RefreshApp, which either uses the gateway found on Wi-Fi or falls back to the cloud, then calls
 * loginDevice to start an IsImeiRegister web call. callAllAPI, once ParseAndSaveJsonData.GUID is
 * set, clears old data, requests the room list and board status, and attaches a
 * BrokerClientFragment. Broker messages carrying that GUID are parsed by changeStatusSever into
 * dashboardArrayList. The room and dashboard lists, gateway address, user image and drawer are
 * public static fields, so they outlive one instance and can be reached without a reference to it.
 */
package com.veltator.talkinghomes.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.veltator.talkinghomes.android.BrokerClientFragment;
import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.adapter.CustomDrawerAdapter;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.NsdWrapper;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.BordList;
import com.veltator.talkinghomes.android.entities.RoomList;
import com.veltator.talkinghomes.android.util.Util;

import eneter.messaging.diagnostic.EneterTrace;
import eneter.messaging.nodes.broker.BrokerMessageReceivedEventArgs;
import eneter.net.system.EventHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Set only by the discovery branches of RefreshApp and getRefreshData; each discovery is
	 * stopped 5 seconds after it starts, and again in onDestroy if one was created.
	 */
	private NsdWrapper nsdDomcom;
	/**
	 * Points at the most recently created MainActivity (set in onCreate); RefreshApp and
	 * getRefreshData build their dialogs, toasts and Wi-Fi lookup from it.
	 */
	public static Context context;
	private String m_strIP;

	/**
	 * Null means the next makeSocketConnection creates and adds a fresh fragment; callAllAPI with
	 * a refresh flag, RefreshApp and getRefreshData drop the reference to force that.
	 */
	private BrokerClientFragment myBrokerClientFragment;
	Fragment fragment = null;
	/**
	 * One Bundle is shared by every fragment placed here, so the "title" and "position" keys
	 * written for a room stay in it and are also handed to later dashboard and no-connection
	 * fragments.
	 */
	Bundle args = new Bundle();
	/**
	 * Holds the last title given to setTitle; nothing else in this class reads it.
	 */
	private CharSequence mTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	public static DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ProgressDialog progressDialog;
	/**
	 * Created with the activity, so it posts to the thread that constructed it, the main thread;
	 * broker messages and status logging are funnelled through it.
	 */
	private Handler myRefresh = new Handler();
	CustomDrawerAdapter adapter;
	private ImageView img_db_overlay, img_tv_box_overlay, img_scene_overlay,
			img_temp_overlay, img_roomlist_overlay;
	Dialog alertDialog;
	private Button btn_gotIt;
	/**
	 * Backs the drawer adapter; a drawer position is used directly as an index into this list, so
	 * the two must stay in the same order.
	 */
	public static ArrayList<RoomList> roomArrayList = new ArrayList<RoomList>();
	/**
	 * Replaced in place by showDashBoardDialog and patched row by row by changeStatusSever.
	 */
	public static ArrayList<BordList> dashboardArrayList = new ArrayList<BordList>();
	public static Boolean m_bAppRunning = true;
	/**
	 * An empty string means no local gateway address is known; RefreshApp treats a non-empty value
	 * as a local connection. The port is reset to 8084 on each fresh start.
	 */
	public static String m_strDomcomIP = "";
	public static int m_nDomcomPort = 0;
	/**
	 * Set by showImage from a socket message, cleared by clearPreviouData.
	 */
	public static Bitmap userImage;
	/**
	 * Set true once a broker message carrying this session's GUID has been processed; never reset
	 * in this class.
	 */
	public static boolean isSocketResponse;
	int clickcount = 0;
	/**
	 * Id of the room last opened from the drawer, taken from roomArrayList at the clicked
	 * position.
	 */
	public static String chossen_roomID;
	private Boolean IsRefresh;
	/**
	 * Becomes true when a refresh finds a non-empty gateway IP and is not set back to false
	 * anywhere in this class, so later Wi-Fi refreshes skip the no-network check.
	 */
	private Boolean isLocalConnect = false;
	private Boolean isTheme = false;

	/**
	 * The "Register" preferences supply lastSavedIP and UserId; this class only reads them.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Result of the getIpStatus probe of the saved IP; when true, RefreshApp keeps that IP and
	 * skips network discovery.
	 */
	private boolean lastConnectedIPSuccess = false;
	String lastSavedIP = "";
	String newIP = "";

	/**
	 * User id from preferences, used by the overloads of callAllAPI and the request methods that
	 * take no user id.
	 */
	String appUserID = "";

	/* Toggles the navigation drawer */
	public static void onClick() {

		// Uses the static drawer set by onCreate, so it throws NullPointerException if no
		// MainActivity has been created yet.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);

		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);

		}

	}

	@SuppressLint("NewApi")
	public static final void recreateActivityCompat(final Activity a) {
		// API 11 and above recreate in place. Older devices finish and restart with the same
		// intent, and the zero transitions before and after the restart stop the swap from
		// animating.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			a.recreate();
		} else {
			final Intent intent = a.getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			a.finish();
			a.overridePendingTransition(0, 0);
			a.startActivity(intent);
			a.overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must be set before ConnectLastIP runs at the end of onCreate, since that method reads
		// the saved IP again from this object.
		sharedPreferences = getSharedPreferences("Register", MODE_PRIVATE);
		lastSavedIP = sharedPreferences.getString("lastSavedIP", "");
		appUserID = sharedPreferences.getString("UserId", "");
		context = MainActivity.this;

		// A true "theme" extra means the activity is being rebuilt over data already held in the
		// static fields, so the IP and room list are kept; otherwise the address is emptied, the
		// port set to 8084 and the room list replaced with a new empty one.
		isTheme = getIntent().getBooleanExtra("theme", false);
		if (!isTheme) {
			m_strDomcomIP = "";
			m_nDomcomPort = 8084;
			roomArrayList = new ArrayList<RoomList>();
		}

		mTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// Opening or closing the drawer invalidates the options menu so it is rebuilt for the new
		// drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();

			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();

			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only a first launch selects position 0, the dashboard; after a restore the framework
		// brings back the existing fragment.
		if (savedInstanceState == null) {
			SelectItem(0);
		}
		// On a theme rebuild the drawer is refilled from the kept room list and the dashboard
		// shown without any network work; otherwise ConnectLastIP starts the probe, discovery and
		// login chain.
		if (isTheme) {
			isTheme = false;
			adapter = new CustomDrawerAdapter(MainActivity.this,
					R.layout.custom_drawer_item, roomArrayList);

			mDrawerList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			fragment = new DashBoardFragment();
			fragment.setArguments(args);
			FragmentManager frgManager = getFragmentManager();
			frgManager.beginTransaction().replace(R.id.content_frame, fragment)
					.commitAllowingStateLoss();
		} else {
			ConnectLastIP();
		}

	}

	/**
	 * Does nothing until ParseAndSaveJsonData.GUID is set. Old rooms and the image are cleared
	 * first, then both web requests are started, and the socket is opened last. With
	 * bSocketRefresh true the held fragment is dropped so makeSocketConnection adds a new one
	 * under the same tag.
	 */
	public void callAllAPI(boolean bSocketRefresh, String userID) {
		if (ParseAndSaveJsonData.GUID != null) {
			clearPreviouData();
			requestForRoomList(userID);
			requestForDashBoardUpdate(userID);
			if (bSocketRefresh == true) {
				myBrokerClientFragment = null;
			}
			makeSocketConnection();
		}

	}

	/**
	 * Same sequence as the overload above, with the stored appUserID as the user id.
	 */
	public void callAllAPI(boolean bSocketRefresh) {
		if (ParseAndSaveJsonData.GUID != null) {
			clearPreviouData();
			requestForRoomList();
			requestForDashBoardUpdate();
			if (bSocketRefresh == true) {
				myBrokerClientFragment = null;
			}
			makeSocketConnection();
		}

	}

	/**
	 * A missing fragment is created and added without a view under the tag "MyBroker"; an existing
	 * one is reconnected only when it reports being disconnected. The current status is logged,
	 * then both handlers are subscribed. Any exception is logged through EneterTrace and otherwise
	 * swallowed.
	 */
	public void makeSocketConnection() {
		try {
			// Suscribe to the Fragment that manages the broker connection.
			FragmentManager aFragmentManager = getFragmentManager();
			if (myBrokerClientFragment == null) {
				// Attach (and create) a Fragment managing the broker
				// connection.
				myBrokerClientFragment = new BrokerClientFragment();
				FragmentTransaction aTransaction = aFragmentManager
						.beginTransaction();
				aTransaction.add(myBrokerClientFragment, "MyBroker");
				aTransaction.commitAllowingStateLoss();
			} else {
				if (!myBrokerClientFragment.isConnected()) {
					// Make sure it is open.
					myBrokerClientFragment.recoverConnection();
				}
			}
			displayConnectionStatus(myBrokerClientFragment.isConnected());
			// Subscribe to broker events.
			myBrokerClientFragment.connectionStatusChanged().subscribe(
					myOnConnectionChanged);
			myBrokerClientFragment.notifyMessageReceived().subscribe(
					myOnBrokerMessageReceived);

		} catch (Exception err) {
			EneterTrace.error("Creating of activity failed.", err);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			SelectItem(position);
		}
	}

	/**
	 * Position 0 always shows the dashboard; any other position opens RoomListFragment for the
	 * roomArrayList entry at that index. For example position 2 stores that room's id in
	 * chossen_roomID and puts its name and 2 into args as "title" and "position". The back stack
	 * is cleared first so the drawer choice becomes the only screen. A position at or beyond
	 * roomArrayList's size throws IndexOutOfBoundsException.
	 */
	public void SelectItem(int possition) {

		FragmentManager frgManager = getFragmentManager();
		switch (possition) {
			case 0:
				getFragmentManager().popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragment = new DashBoardFragment();

				fragment.setArguments(args);
				frgManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commitAllowingStateLoss();
				break;

			default:
				getFragmentManager().popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				chossen_roomID = roomArrayList.get(possition).getId();
				fragment = new RoomListFragment();
				args.putString("title", roomArrayList.get(possition).getName());
				args.putInt("position", possition);
				fragment.setArguments(args);
				frgManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commitAllowingStateLoss();
				break;

		}

		mDrawerList.setItemChecked(possition, true);
		// With rooms loaded the title comes from the room at the same index, position 0 included;
		// with none, "DASHBOARD" is used. Both go through the overridden setTitle, which only
		// stores mTitle.
		if (roomArrayList.size() != 0) {
			setTitle(roomArrayList.get(possition).getName());
		} else
			setTitle("DASHBOARD");

		mDrawerLayout.closeDrawer(mDrawerList);

	}

	/**
	 * Stores the title without calling the superclass, so the window title is left unchanged.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns only the drawer toggle's answer, so items inflated from R.menu.main are reported as
	 * not handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle.
		return mDrawerToggle.onOptionsItemSelected(item);
	}

	/**
	 * Messages with a receiving error are dropped. Others are posted to myRefresh so JSON parsing
	 * and fragment updates run on the main thread; a message whose type id differs from
	 * ParseAndSaveJsonData.GUID is ignored there.
	 */
	private void onBrokerMessageReceived(Object sender,
										 final BrokerMessageReceivedEventArgs e) {
		if (e.getReceivingError() == null) {
			myRefresh.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Accept only messages from me.
						if (e.getMessageTypeId().equals(
								ParseAndSaveJsonData.GUID)) {
							System.out.println("message from socket=="
									+ e.getMessage());
							// The "" + prefix turns the message object into text, giving "null"
							// for a null message.
							changeStatusSever(""+e.getMessage());
							isSocketResponse = true;
						}

					} catch (Exception err) {
						EneterTrace.error(
								"Processing message from the broker failed.",
								err);
					}
					
					
				}
			});
		}
	}

	/**
	 * Expects {"Data":[{"BoardId":..,"LSList":[{"SwitchId":..,"LoadStatus":"<JSON text>"}]}]},
	 * where LoadStatus is itself a JSON string that is parsed a second time.
	 */
	public void changeStatusSever(String str) {

		String board_id = null, SwitchId = null, speed = null, Status = null;
		String IsLock = null;
		try {
			// When CallWebServiceAsyncTask.isGobal is false, runs of three backslashes are parked
			// as "**", every other backslash is removed, then the placeholder becomes one
			// backslash: {\"LoadStatus\":\"{\\\"Speed\\\":3}\"} turns into
			// {"LoadStatus":"{\"Speed\":3}"}. A literal "**" in the text also ends up as a
			// backslash.
			if (!CallWebServiceAsyncTask.isGobal) {
				str = str.replace("\\\\\\", "**");
				str = str.replace("\\", "");
				str = str.replace("**", "\\");
			}
			JSONObject jsonobj = new JSONObject(str);
			JSONArray jobArray = jsonobj.getJSONArray("Data");

			// Each LSList entry updates the dashboard rows of its BoardId and SwitchId with its own
			// Status, IsLock and speed.
			for (int i = 0; i < jobArray.length(); i++) {
				JSONObject obj = jobArray.getJSONObject(i);

				board_id = obj.getString("BoardId");
				JSONArray array = obj.getJSONArray("LSList");

				for (int j = 0; j < array.length(); j++) {
					JSONObject ls_obj = array.getJSONObject(j);
					SwitchId = ls_obj.getString("SwitchId");
					// Reset per switch so a key missing from this LoadStatus becomes null instead
					// of carrying over from the previous switch.
					speed = null;
					Status = null;
					IsLock = null;
					JSONObject loadStatus_obj = new JSONObject(
							ls_obj.getString("LoadStatus"));

					if (loadStatus_obj.has("Speed")) {
						// Speed is read as an int and stored as its decimal text, so 3 becomes
						// "3".
						speed = String.valueOf(loadStatus_obj.getInt("Speed"));
					}
					if (loadStatus_obj.has("Status")) {
						Status = loadStatus_obj.getString("Status");
					}
					if (loadStatus_obj.has("IsLock")) {
						IsLock = loadStatus_obj.getString("IsLock");
					}
					if (loadStatus_obj.has("Image")) {

						// Everything up to the first comma is cut off, so
						// "data:image/png;base64,AAAA" leaves "AAAA"; with no comma indexOf gives
						// -1 and the whole string is kept. An undecodable image yields a null
						// bitmap, which getRoundedShape passes through, so showImage clears
						// userImage.
						String img_str = loadStatus_obj.getString("Image");

						if (img_str != null) {
							img_str = img_str.substring(
									img_str.indexOf(",") + 1, img_str.length());
							Log.v("value", img_str);

							byte[] decodedString = Base64.decode(
									img_str.getBytes(), Base64.DEFAULT);

							int inSampleSize = 1;

							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = inSampleSize;

							Bitmap decodedByte = BitmapFactory.decodeByteArray(
									decodedString, 0, decodedString.length,
									options);
							Bitmap bit = getRoundedShape(decodedByte);

							showImage(bit);

						}
					}
					// Every dashboard row whose BoardId and SwitchId both match is updated,
					// duplicates included. Status and IsLock are always written, even as null,
					// while speed is written only when non-empty, so a missing Speed keeps the old
					// value.
					if (dashboardArrayList.size() > 0) {
						for (int k = 0; k < dashboardArrayList.size(); k++) {
							BordList array_data = dashboardArrayList.get(k);
							if (board_id.equals(array_data.getBoardId())) {
								if (SwitchId.equals(array_data.getSwitchId())) {
									array_data.setLoadStatus(Status);
									if (speed != null && speed.length() != 0)
										array_data.setSpeed(speed);
									array_data.setIsLock(IsLock);
									// After each matched row, whichever of the three known
									// fragments is showing is refreshed; any other fragment is
									// left alone.
									Fragment fr = getFragmentManager().findFragmentById(
											R.id.content_frame);
									if (fr instanceof RoomListFragment) {
										((RoomListFragment) fr).expandableListAdapter
												.notifyDataSetChanged();

									} else if (fr instanceof DashBoardFragment) {
										View v = fr.getView();
										((DashBoardFragment) fr).updateDashboardText(v);

									} else if (fr instanceof DashboardAppliancesListFragment) {
										((DashboardAppliancesListFragment) fr).expandableListAdapter
												.notifyDataSetChanged();
									}

								}

							}
						}
					}
				}
			}

		} catch (Exception e) {
			// A parse failure is only printed. The entries before it have already updated the
			// dashboard.
			System.out.println("" + e.toString());
		}

	}

	/**
	 * Stops any discovery, flags the app as no longer running and unsubscribes both handlers, so
	 * the broker fragment stops calling into this activity.
	 */
	@Override
	public void onDestroy() {
		if (nsdDomcom != null) {
			nsdDomcom.stopDiscovery();
		}
		m_bAppRunning = false;

		if (myBrokerClientFragment != null) {
			myBrokerClientFragment.notifyMessageReceived().unsubscribe(
					myOnBrokerMessageReceived);
			myBrokerClientFragment.connectionStatusChanged().unsubscribe(
					myOnConnectionChanged);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Only prints the status, posted through myRefresh so it runs on the main thread.
	 */
	private void displayConnectionStatus(boolean isConnected) {

		final String aStatus = (isConnected) ? "Connected" : "Disconnected";
		myRefresh.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("connection status== " + aStatus);
			}
		});

	}

	// Listen to events when the connection status is changed.
	private EventHandler<Boolean> myOnConnectionChanged = new EventHandler<Boolean>() {
		@Override
		public void onEvent(Object sender, Boolean isConnected) {
			displayConnectionStatus(isConnected);
		}
	};

	// Listen to broker messages.
	private EventHandler<BrokerMessageReceivedEventArgs> myOnBrokerMessageReceived = new EventHandler<BrokerMessageReceivedEventArgs>() {
		@Override
		public void onEvent(Object sender, BrokerMessageReceivedEventArgs e) {
			onBrokerMessageReceived(sender, e);
		}
	};

	/**
	 * An empty saved IP is mapped to null and then back to "", so RefreshApp runs with no gateway
	 * address; on a new activity lastConnectedIPSuccess is still false there, so discovery runs. A
	 * non-empty IP is probed by getIpStatus, whose result decides whether RefreshApp keeps it.
	 */
	public void ConnectLastIP() {
		m_strDomcomIP = sharedPreferences.getString("lastSavedIP", "");
		if (m_strDomcomIP.equals("")) {
			m_strDomcomIP = null;
		}
		if (m_strDomcomIP != null) {
			new getIpStatus().execute();
		} else {
			m_strDomcomIP = "";
			RefreshApp();
			lastConnectedIPSuccess = false;
		}


	}

	/**
	 * Shows a blocking progress dialog and drops the broker fragment so the next socket connection
	 * starts fresh. The Wi-Fi branch chooses between the probed gateway and a 5-second discovery,
	 * then logs in after 5 seconds; without Wi-Fi it logs in at once if any network is up. With no
	 * network at all the no-internet fragment is shown.
	 */
	public void RefreshApp() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading... Please Wait...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		if (myBrokerClientFragment != null) {
			myBrokerClientFragment = null;

		}

		WifiManager wifiManager = (WifiManager) context
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String SSID = wifiInfo.getSSID();
		// The platform returns "<unknown ssid>" when no Wi-Fi network is joined or its name is
		// withheld, which sends control to the branch without discovery.
		if (wifiInfo != null
				&& !SSID.equalsIgnoreCase("<unknown ssid>")) {
			// A failed probe clears the address and starts discovery, stopped after 5 seconds; a
			// successful probe keeps the probed IP and skips discovery.
			if (!lastConnectedIPSuccess) {
				m_strDomcomIP = "";
				Toast.makeText(context, "Discovering...", Toast.LENGTH_LONG)
						.show();
				nsdDomcom = new NsdWrapper(getApplicationContext());
				nsdDomcom.discoverServices();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						nsdDomcom.stopDiscovery();// stop the search after
						// some seconds of searching
					}
				}, 5000);
			}

			// Checked right after discovery starts, so it marks the session local when the probed
			// IP was kept.
			if (!m_strDomcomIP.isEmpty()) {
				isLocalConnect = true;
			}

			if (isLocalConnect == false) {
				// no internet connection
				boolean connectedStatus = isNetworkAvailable();

				if (connectedStatus != true) {
					if ((progressDialog != null)
							&& progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}
					}
					Toast.makeText(context, "No internet connection",
							Toast.LENGTH_LONG).show();
					fragment = new NoInternetActivity();
					fragment.setArguments(args);
					FragmentManager frgManager = getFragmentManager();
					frgManager
							.beginTransaction()
							.replace(R.id.content_frame, fragment)
							.commitAllowingStateLoss();
				}
			}

			// Uses the same 5-second delay as the discovery stop, posted later to the same main
			// looper, so discovery has stopped before loginDevice runs. It runs even when the
			// no-internet screen was just shown.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if ((progressDialog != null) && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}
					}
					progressDialog.dismiss();
					loginDevice();
				}
			}, 5000);

		} else {
			// no internet connection
			boolean connectedStatus = isNetworkAvailable();
			// Off Wi-Fi there is no discovery and m_strDomcomIP is left as it is; login runs
			// immediately when any network is connected.
			if (connectedStatus != true) {
				if ((progressDialog != null) && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				Toast.makeText(context, "No internet connection",
						Toast.LENGTH_LONG).show();
				fragment = new NoInternetActivity();
				fragment.setArguments(args);
				FragmentManager frgManager = getFragmentManager();
				frgManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commitAllowingStateLoss();

			} else {
				Toast.makeText(context, "Going to cloud", Toast.LENGTH_LONG)
						.show();
				if ((progressDialog != null) && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				loginDevice();

			}
		}
	}

	/**
	 * Same flow as RefreshApp, except discovery runs only when checkLocal is true and
	 * m_strDomcomIP is not cleared first, so with checkLocal false a known address keeps the
	 * session local. Also empties lastSavedIP and always returns null.
	 */
	public String getRefreshData(boolean checkLocal) {

		lastSavedIP = "";
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading... Please Wait...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		if (myBrokerClientFragment != null) {
			myBrokerClientFragment = null;

		}

		WifiManager wifiManager = (WifiManager) context
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String SSID = wifiInfo.getSSID();
		if (wifiInfo != null
				&& !SSID.equalsIgnoreCase("<unknown ssid>")) {
			if (checkLocal) {
				Toast.makeText(context, "Discovering...", Toast.LENGTH_LONG)
						.show();
				nsdDomcom = new NsdWrapper(getApplicationContext());
				nsdDomcom.discoverServices();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						nsdDomcom.stopDiscovery();// stop the search after
						// some seconds of searching
					}
				}, 5000);
			}

			if (!m_strDomcomIP.isEmpty()) {
				isLocalConnect = true;
			}

			if (isLocalConnect == false) {
				// no internet connection
				boolean connectedStatus = isNetworkAvailable();

				if (connectedStatus != true) {
					if ((progressDialog != null)
							&& progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}
					}
					Toast.makeText(context, "No internet connection",
							Toast.LENGTH_LONG).show();
					fragment = new NoInternetActivity();
					fragment.setArguments(args);
					FragmentManager frgManager = getFragmentManager();
					frgManager
							.beginTransaction()
							.replace(R.id.content_frame, fragment)
							.commitAllowingStateLoss();
				}
			}

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if ((progressDialog != null) && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
						}
					}
					progressDialog.dismiss();
					loginDevice();
				}
			}, 5000);

		} else {
			// no internet connection
			boolean connectedStatus = isNetworkAvailable();
			if (connectedStatus != true) {
				if ((progressDialog != null) && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				Toast.makeText(context, "No internet connection",
						Toast.LENGTH_LONG).show();
				fragment = new NoInternetActivity();
				fragment.setArguments(args);
				FragmentManager frgManager = getFragmentManager();
				frgManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commitAllowingStateLoss();

			} else {
				Toast.makeText(context, "Going to cloud", Toast.LENGTH_LONG)
						.show();
				if ((progressDialog != null) && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
				loginDevice();

			}

		}
		return null;
	}

	/**
	 * Empties the gateway address and logs in straight away, with no progress dialog and no
	 * connectivity check.
	 */
	public void refreshCloud() {
		Toast.makeText(context, "Going to cloud", Toast.LENGTH_LONG).show();
		m_strDomcomIP = "";
		loginDevice();
	}

	/**
	 * Rooms are cleared only once a drawer adapter exists, since that adapter wraps this same
	 * list; the user image is always cleared.
	 */
	public void clearPreviouData() {
		if (adapter != null) {
			roomArrayList.clear();
			adapter.notifyDataSetChanged();
		}
		userImage = null;
	}

	/**
	 * Starts an IsImeiRegister call with the device IMEI and model. The "" + prefix stores a null
	 * IMEI as the text "null". A JSONException is only printed, and the request is still sent with
	 * whatever keys were added.
	 */
	public void loginDevice() {

		if (adapter != null) {
			roomArrayList.clear();
			adapter.notifyDataSetChanged();
		}

		JSONObject jobShortCut = new JSONObject();
		try {
			jobShortCut.put("Imei", "" + Util.getIMEI(context));
			jobShortCut.put("MakeModel", "" + Build.MODEL);
			jobShortCut.put("Description", "test server");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new CallWebServiceAsyncTask(this, "IsImeiRegister", jobShortCut)
				.execute();

	}

	/**
	 * Starts a GetRoomListByIp call with the session GUID and the given user id; JSONObject.put
	 * with a null value removes the key, so a null userID is simply left out.
	 */
	public void requestForRoomList(String userID) {

		JSONObject jobShortCut = new JSONObject();
		try {
			jobShortCut.put("Guid", ParseAndSaveJsonData.GUID);
			jobShortCut.put("UserId", userID);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new CallWebServiceAsyncTask(this, "GetRoomListByIp", jobShortCut)
				.execute();
	}

	public void requestForRoomList() {

		JSONObject jobShortCut = new JSONObject();
		try {
			jobShortCut.put("Guid", ParseAndSaveJsonData.GUID);
			jobShortCut.put("UserId", appUserID);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new CallWebServiceAsyncTask(this, "GetRoomListByIp", jobShortCut)
				.execute();
	}

	/**
	 * Starts a GetAllBordStatusByRoomId call with the session GUID and user id; no room id is
	 * sent.
	 */
	public void requestForDashBoardUpdate(String userID) {

		JSONObject jobShortCut = new JSONObject();
		try {
			jobShortCut.put("Guid", ParseAndSaveJsonData.GUID);
			jobShortCut.put("UserId", userID);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new CallWebServiceAsyncTask(this, "GetAllBordStatusByRoomId",
				jobShortCut).execute();
	}

	public void requestForDashBoardUpdate() {

		JSONObject jobShortCut = new JSONObject();
		try {
			jobShortCut.put("Guid", ParseAndSaveJsonData.GUID);
			jobShortCut.put("UserId", appUserID);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		new CallWebServiceAsyncTask(this, "GetAllBordStatusByRoomId",
				jobShortCut).execute();
	}

	/**
	 * Copies into the existing static list rather than replacing it, so every holder of
	 * dashboardArrayList sees the new rows, then shows a new DashBoardFragment. Exceptions from
	 * the fragment swap are only printed.
	 */
	public void showDashBoardDialog(ArrayList<BordList> dashArrayLists) {

		dashboardArrayList.clear();
		dashboardArrayList.addAll(dashArrayLists);
		
		try {
				
		fragment = new DashBoardFragment();

		fragment.setArguments(args);
		FragmentManager frgManager = getFragmentManager();
		frgManager.beginTransaction()
				.replace(R.id.content_frame, fragment)
				.commitAllowingStateLoss();
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Refills the static room list in place and binds a new drawer adapter over it, so drawer
	 * positions line up with roomArrayList indexes for SelectItem.
	 */
	public void showRoomListDialog(ArrayList<RoomList> roomdDataArrayLists) {

		roomArrayList.clear();
		roomArrayList.addAll(roomdDataArrayLists);

		adapter = new CustomDrawerAdapter(MainActivity.this,
				R.layout.custom_drawer_item, roomArrayList);

		mDrawerList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		new CallWebServiceAsyncTask().cancel(false);
	}

	/**
	 * Stores the image in the static field, asks a visible dashboard to redraw its profile
	 * picture, and rebuilds the drawer adapter over the same room list so the drawer redraws too.
	 */
	public void showImage(Bitmap bitmap) {
		userImage = bitmap;
		Fragment fr = getFragmentManager().findFragmentById(R.id.content_frame);
		if (fr instanceof DashBoardFragment) {
			((DashBoardFragment) fr).UpdateProfileImage();
		}
		adapter = new CustomDrawerAdapter(MainActivity.this,
				R.layout.custom_drawer_item, roomArrayList);

		mDrawerList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * True only when an active network exists and reports connected; any network type counts, and
	 * no server is contacted.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Stretches the whole source into a 400 by 400 ARGB_8888 bitmap without keeping aspect ratio:
	 * an 800 by 400 image is halved in width and kept in height. A null source returns null.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = 400;
		int targetHeight = 400;
		Bitmap targetBitmap = null;
		if (scaleBitmapImage != null) {
			targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(targetBitmap);
			Bitmap sourceBitmap = scaleBitmapImage;
			canvas.drawBitmap(
					sourceBitmap,
					new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap
							.getHeight()), new Rect(0, 0, targetWidth,
							targetHeight), null);
		}
		return targetBitmap;
	}

	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Probes the saved gateway by requesting GetStickerNum on port 8084; only the status code is
	 * used. onPostExecute sets lastConnectedIPSuccess and then calls RefreshApp once for every
	 * outcome.
	 */
	public class getIpStatus extends AsyncTask<String, String, String> {

		String URL;

		HttpResponse response = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Built on the main thread before the request, from the current m_strDomcomIP and a
			// fixed port 8084 rather than m_nDomcomPort.
			URL = "http://" + m_strDomcomIP + ":" + 8084
					+ "/LocalGateWay/RestGateWay.asmx/GetStickerNum";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... arg0) {

			String result = "";
			HttpGet htpget = new HttpGet(URL);

			HttpParams htppars = new BasicHttpParams();
			// At most 3 seconds to connect and 5 seconds waiting for data, so an unreachable
			// gateway fails quickly. On IOException response stays null, and the returned result
			// is always the empty string.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(htppars,
					timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(htppars, timeoutSocket);
			DefaultHttpClient defaltclient = new DefaultHttpClient(htppars);

			try {
				response = defaltclient.execute(htpget);

			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				// The client is shut down in every case; the response body is never read, only its
				// status line.
				defaltclient.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(String result_data) {
			try {

				// A null response throws here and lands in the catch, which is handled as a
				// failure. Only HTTP 200 marks the probe as successful.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Toast.makeText(MainActivity.this,
							"Connecting to " + m_strDomcomIP,
							Toast.LENGTH_SHORT).show();
					lastConnectedIPSuccess = true;
					RefreshApp();

				} else {
					lastConnectedIPSuccess = false;
					RefreshApp();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("CallWebService", "doInBackground: " + e.toString());
				lastConnectedIPSuccess = false;
				 RefreshApp();
			}

		}

	}

}
