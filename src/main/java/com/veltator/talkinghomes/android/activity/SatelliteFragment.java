/*
 * Shows a set-top box remote whose buttons each send one infrared-style command to a web service,
 * and collects typed digits into a four-digit channel number. onCreateView reads the user id from
 * the "Register" preferences and the board, device and remote ids from the fragment arguments,
 * then wires the buttons. Every command goes through remoteRequest or remoteStbRequest, which
 * build a JSON request and hand it to CallWebServiceAsyncTask as "OperateDevice". Digit presses
 * share btnValue, the timer and mHandler. A background Timer posts to mHandler so the partial
 * number is cleared on the UI thread three seconds after the last press.
 */
package com.veltator.talkinghomes.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SatelliteFragment extends Fragment implements View.OnClickListener {

	/**
	 * Sent as the integer Message field by remoteStbRequest, unlike the String messagee that
	 * remoteRequest sends.
	 */
	private int message;
	private String tv_deviceId = "";
	private String stb_deviceId = "";
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * The empty-string defaults matter: with no fragment arguments, boardId, deviceId and remoteId
	 * stay empty, so the length checks in the request methods skip sending instead of parsing.
	 */
	private String appUserID, stb_remote_id = "", currentTabId = "",
			currentTabDeviceId = "", messagee = "", remoteId = "",
			deviceId = "", boardId = "", value = "";
	/**
	 * Repackages the received ids, adding a "remote_id" key that carries the set-top box remote
	 * id.
	 */
	private Bundle data;
	/** Vibration. */
	Vibrator vibrator;
	private EditText channelSelection;
	/**
	 * Digits typed since the last clear; its length decides when a channel number is sent.
	 */
	private StringBuilder btnValue = new StringBuilder("");
	/**
	 * The pending clear timer from the most recent digit press, or null before the first press.
	 */
	private Timer timer;
	/**
	 * The Handler is created with no Looper argument, so it posts to the thread that builds the
	 * fragment, normally the UI thread. The Timer thread cannot touch the EditText directly.
	 * handleMessage ignores msg.what and always resets the digit text, the buffer and value
	 * together.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			channelSelection.setText("");
			btnValue.setLength(0);
			value = "";
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tv_and_setup_box_with_number,
				container, false);
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		sharedPreferences = getActivity().getSharedPreferences("Register",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// An empty user id, meaning no "UserId" is stored, makes both request methods send
		// nothing.
		appUserID = sharedPreferences.getString("UserId", "");
		if (getArguments() != null) {
            // remoteId/stb_remote_id and deviceId/stb_deviceId each read the same argument key, so
            // the two members of each pair start out equal.
            boardId = getArguments().getString("board_id");
			remoteId = getArguments().getString("stb_remote_id");
			deviceId = getArguments().getString("stb_device_id");
			stb_remote_id = getArguments().getString("stb_remote_id");
			tv_deviceId = getArguments().getString("tv_device_id");
			stb_deviceId = getArguments().getString("stb_device_id");
			data = new Bundle();
			data.putString("board_id", boardId);
			data.putString("remote_id", remoteId);
			data.putString("stb_remote_id", stb_remote_id);
			data.putString("tv_device_id", tv_deviceId);
			data.putString("stb_device_id", stb_deviceId);
		}

		ImageView text_ok = (ImageView) v.findViewById(R.id.text_ok);

		ImageView btn_zero = (ImageView) v.findViewById(R.id.zero);
		ImageView btn_one = (ImageView) v.findViewById(R.id.button_one);
		ImageView shut_down_button = (ImageView) v
				.findViewById(R.id.shut_down_button);
		ImageView btn_two = (ImageView) v.findViewById(R.id.two_button);
		ImageView btn_three = (ImageView) v.findViewById(R.id.three_button);
		ImageView btn_four = (ImageView) v.findViewById(R.id.button_four);
		ImageView btn_five = (ImageView) v.findViewById(R.id.button_five);
		ImageView btn_six = (ImageView) v.findViewById(R.id.six_button);
		ImageView btn_seven = (ImageView) v.findViewById(R.id.button_seven);
		ImageView btn_eight = (ImageView) v.findViewById(R.id.button_eight);
		ImageView btn_nine = (ImageView) v.findViewById(R.id.nine_button);
		
		ImageView btn_mute = (ImageView) v.findViewById(R.id.button_mute);
		ImageView btn_guide = (ImageView) v.findViewById(R.id.guid_button);
		ImageView btn_back = (ImageView) v.findViewById(R.id.back_button);
		ImageView btn_menu = (ImageView) v.findViewById(R.id.menu_button);

		ImageView btn_arrow_up = (ImageView) v
				.findViewById(R.id.top_arrow_button);
		ImageView btn_arrow_down = (ImageView) v
				.findViewById(R.id.bottom2_arrow_button);
		ImageView btn_arrow_right = (ImageView) v
				.findViewById(R.id.right_arrow_button);
		ImageView btn_arrow_left = (ImageView) v
				.findViewById(R.id.left_arrow_button1);

		ImageView btn_vol_down = (ImageView) v.findViewById(R.id.volume_minus);
		ImageView btn_vol_up = (ImageView) v.findViewById(R.id.volume_up);
		ImageView btn_chan_plus = (ImageView) v.findViewById(R.id.channel_plus);
		ImageView btn_chan_minus = (ImageView) v
				.findViewById(R.id.channel_minus);

	    channelSelection = (EditText) v.findViewById(R.id.channelno);

		ImageView imageViewHome = (ImageView) v.findViewById(R.id.imageview_home);

		// Only the ten digit buttons use this fragment's own onClick; every other button gets its
		// own anonymous listener below.
		btn_zero.setOnClickListener(this);
		btn_one.setOnClickListener(this);
		btn_two.setOnClickListener(this);
		btn_three.setOnClickListener(this);
		btn_four.setOnClickListener(this);
		btn_five.setOnClickListener(this);
		btn_six.setOnClickListener(this);
		btn_seven.setOnClickListener(this);
		btn_eight.setOnClickListener(this);
		btn_nine.setOnClickListener(this);

		
		// Power is the one button sent through remoteRequest with command "ACIRB". It chooses the
		// TV ids only when currentTabId equals "tab1", ignoring case. Any other value, including
		// the initial empty string, uses the set-top box ids. It vibrates before sending, while
		// the other buttons vibrate after.
		shut_down_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				vibrator.vibrate(50);
				if (currentTabId.equalsIgnoreCase("tab1")) {
					Log.v("In", "Tab1");
					remoteRequest(tv_deviceId, appUserID, boardId, messagee,
							"PWR", "0", remoteId, "ACIRB");
				} else {
					Log.v("In", "Tab2");
					remoteRequest(stb_deviceId, appUserID, boardId, messagee,
							"PWR", "0", stb_remote_id, "ACIRB");
				}

			}
		});

		imageViewHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves the remote by finishing the hosting activity rather than popping this
				// fragment.
				getActivity().finish();
				
			}
		});

		btn_vol_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each of the following buttons differs only in its key code. All of them go
				// through remoteStbRequest with the set-top box deviceId and remoteId and a fixed
				// value of "0".
				remoteStbRequest(deviceId, appUserID, boardId, message, "VUP", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_vol_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "VDN", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_arrow_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "AUP", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "INF", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_arrow_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "ADN", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_arrow_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "ART", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_arrow_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "ALT", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		text_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "SEL", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_chan_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "CUP", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_chan_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "CDN", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "BAK", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		btn_guide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "GDE", "0",
						remoteId);
				vibrator.vibrate(50);

			}

		});

		btn_mute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				remoteStbRequest(deviceId, appUserID, boardId, message, "MUT", "0",
						remoteId);
				vibrator.vibrate(50);

			}
		});

		return v;
	}

	/**
	 * Sends one command with a caller-chosen Command string. Nothing is sent unless the device,
	 * board, remote and user ids are all non-empty. Only an empty deviceId reaches the log branch;
	 * other empty ids return silently.
	 */
	public void remoteRequest(String deviceId, String userId, String boardId,
			String message, String strKey, String strValue,
			String strRemoteID, String command) {
		if (deviceId.length() != 0) {
			if (boardId.length() != 0 && strRemoteID.length() != 0 && userId.length() != 0) {

			// Ids arrive as strings and go into the JSON as numbers. A non-numeric id throws
			// NumberFormatException, which the JSONException handler below does not catch.
			int device_Id = Integer.parseInt(deviceId);
			int board_Id = Integer.parseInt(boardId);
			int str_remote_id = Integer.parseInt(strRemoteID);
			int user_id = Integer.parseInt(userId);

			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("DeviceId", device_Id);
				jsonObject.put("Message", message);
				jsonObject.put("BoardId", board_Id);
				jsonObject.put("UserId", user_id);
				jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
				jsonObject.put("Command", command);

				// The payload is built by string concatenation and stored as a string value, so
				// the outer JSON carries it as escaped text, not as a nested object. For example,
				// key "PWR", value "0", remote 12 and device 5 give
				// {"KY":"PWR","Value":"0","RemoteId":12,"SwitchId":5}. strKey and strValue are
				// inserted without escaping.
				String strPayload = "{\"KY\":" + "\"" + strKey + "\",";
				strPayload += "\"Value\":\"" + strValue + "\",";
				strPayload += "\"RemoteId\":" + str_remote_id + ",";
				strPayload += "\"SwitchId\":" + device_Id + "}";

				jsonObject.put("Payload", strPayload);
				Log.v("Json", jsonObject.toString());

				// The request runs asynchronously, so this method returns before the service
				// answers. getActivity() must be non-null, so it is only meaningful while the
				// fragment is attached.
				new CallWebServiceAsyncTask(getActivity(), "OperateDevice",
						jsonObject).execute();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		} else {
			Log.v("In else Part", "in else part");
		}

	}

	@Override
	public void onClick(View v) {
		// Restarts the three-second clear countdown before the switch, so every click restarts it,
		// even one whose id matches no case.
		updateVaule();
		switch (v.getId()) {
		case R.id.button_one:
			btnValue.append('1');
			vibrator.vibrate(50);
			break;
		case R.id.two_button:
			btnValue.append('2');
			vibrator.vibrate(50);
			break;
		case R.id.three_button:
			btnValue.append('3');
			vibrator.vibrate(50);
			break;
		case R.id.button_four:
			btnValue.append('4');
			vibrator.vibrate(50);
			break;
		case R.id.button_five:
			btnValue.append('5');
			vibrator.vibrate(50);
			break;
		case R.id.six_button:
			btnValue.append('6');
			vibrator.vibrate(50);
			break;
		case R.id.button_seven:
			btnValue.append('7');
			vibrator.vibrate(50);
			break;
		case R.id.button_eight:
			btnValue.append('8');
			vibrator.vibrate(50);
			break;
		case R.id.nine_button:
			btnValue.append('9');
			vibrator.vibrate(50);
			break;
		case R.id.zero:
			btnValue.append('0');
			vibrator.vibrate(50);
			break;

		}
		// The EditText mirrors the buffer after each press.
		channelSelection.setText(btnValue.toString());

		// The send fires only at exactly four digits. Pressing 0, 0, 0, 8 gives "0008", which
		// getValue turns into "0_0_0_8" and sends with key "NMX". A fifth press within three
		// seconds makes the length 5, so nothing more is sent until the clear empties the buffer.
		if (btnValue.toString().length() == 4) {
			value = getValue(btnValue.toString());
			remoteStbRequest(deviceId, appUserID, boardId, message, "NMX",
					value, remoteId);
		}
	}

	/**
	 * This method clears the entered channel number after three seconds.
	 */
	public void updateVaule() {
		// Each click cancels the previous click's Timer, so the entry is cleared 3000 ms after the
		// last press of a sequence.
		if (timer != null)
			timer.cancel();
		// A fresh Timer is needed because a cancelled Timer cannot schedule new tasks. Cancelling
		// the old one also ends its background thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The what code 1 is not inspected by handleMessage; any message triggers the
				// clear.
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 3000);
	}

	/**
	 * This method used to send device command.
	 * 
	 * @param deviceId
	 * @param userId
	 * @param boardId
	 * @param message
	 * @param strKey
	 * @param strValue
	 * @param strRemoteID
	 */
	public void remoteStbRequest(String deviceId, String userId,
			String boardId, int message, String strKey, String strValue,
			String strRemoteID) {
		// Same validation and payload as remoteRequest, but Message is the int field and Command
		// is always "SBIRB". Set-top box keys such as volume, arrows, menu and channel numbers
		// therefore share one command type and differ only in KY and Value.
		if (deviceId.length() != 0) {
			if (boardId.length() != 0 && strRemoteID.length() != 0 && userId.length() != 0) {
			int device_Id = Integer.parseInt(deviceId);
			int board_Id = Integer.parseInt(boardId);
			int str_remote_id = Integer.parseInt(strRemoteID);
			int user_id = Integer.parseInt(userId);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("DeviceId", device_Id);
				jsonObject.put("Message", message);
				jsonObject.put("BoardId", board_Id);
				jsonObject.put("UserId", user_id);
				jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
				// This fixed command is what separates these set-top box requests from the "ACIRB"
				// power request in remoteRequest.
				jsonObject.put("Command", "SBIRB");
				String strPayload = "{\"KY\":" + "\"" + strKey + "\",";
				strPayload += "\"Value\":\"" + strValue + "\",";
				strPayload += "\"RemoteId\":" + str_remote_id + ",";
				strPayload += "\"SwitchId\":" + device_Id + "}";
				// Sent as a JSON-formatted string, as in remoteRequest; for key "CUP", value "0",
				// remote 12 and device 5 the payload text is
				// {"KY":"CUP","Value":"0","RemoteId":12,"SwitchId":5}.
				jsonObject.put("Payload", strPayload);
				Log.v("Json", jsonObject.toString());
				new CallWebServiceAsyncTask(getActivity(), "OperateDevice",
						jsonObject).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		} else {
			// Reached only when deviceId is empty; empty board, remote or user ids skip sending
			// without logging.
			Log.v("In else Part", "of stbremote");

		}
	}

	/**
	 * This method is used to convert value like 0008 into 0_0_0_8.
	 * 
	 * @param str
	 * @return
	 */
	public String getValue(String str) {
		// For example, "1234" becomes "1_2_3_4". The input must hold at least four characters or
		// charAt throws.
		return String.valueOf(str.charAt(0)) + "_"
				+ String.valueOf(str.charAt(1)) + "_"
				+ String.valueOf(str.charAt(2)) + "_"
				+ String.valueOf(str.charAt(3));

	}

}
