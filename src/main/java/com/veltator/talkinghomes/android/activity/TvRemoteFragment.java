/*
 * Shows a TV remote keypad and turns each key press into an OperateDevice web request for a TV or
 * a set-top box. onCreateView reads the ids from the fragment arguments and the user id from the
 * "Register" preferences, then wires the keypad views to onClick, which sends TV keys through
 * remoteTvRequest. The power key has its own listener, which sends through remoteRequest to the TV
 * or the set-top box depending on the fragment's tag. Both request methods parse the string ids to
 * integers, build the same outer JSON object with a hand-built Payload string, and hand it to
 * CallWebServiceAsyncTask. Each key press also gives a 50 ms vibration.
 */
package com.veltator.talkinghomes.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class TvRemoteFragment extends Fragment implements View.OnClickListener {
    private String deviceId = "";
    private String boardId = "";
    private String remoteId = "";

    /**
     * Ids used only by the power key; the stb_ pair is used when the fragment's tag is not tab1.
     */
    private String tv_deviceId = "";
    private String stb_deviceId = "";
    private String stb_remote_id = "";
    /**
     * Sent as the int Message field of every TV key request; nothing in this class assigns it, so
     * it holds 0 unless set from outside.
     */
    public int message;
    private Bundle data;
    /**
     * Holds the fragment's tag, which the power key compares with "tab1" to choose between the TV
     * and the set-top box.
     */
    private String currentTabId = "";
    private String currentTabDeviceId = "";
    private SharedPreferences sharedPreferences;
    private String appUserID;
    Vibrator vibrator;
    /**
     * Empty text sent as the Message field of power requests.
     */
    private String messagee = "";
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.tvremotelayout, container, false);

        vibrator = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        sharedPreferences = getActivity().getSharedPreferences("Register", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // When no UserId is saved this is empty, and both request methods then send nothing.
        appUserID = sharedPreferences.getString("UserId", "");
        currentTabId = getTag();

        // Without arguments every id keeps its empty default, so the length checks in the request
        // methods drop every key press.
        if (getArguments() != null) {
            boardId = getArguments().getString("board_id");
            remoteId = getArguments().getString("remote_id");
            // Filled from the same "tv_device_id" key as tv_deviceId, so the TV keys and the tab1
            // power path address the same device.
            deviceId = getArguments().getString("tv_device_id");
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
        ImageView btn_mute = (ImageView) v.findViewById(R.id.button_mute);
        ImageView shut_down_button = (ImageView) v.findViewById(R.id.shut_down_button);
        ImageView btn_back = (ImageView) v.findViewById(R.id.back_button);
        ImageView btn_menu = (ImageView) v.findViewById(R.id.menu_button);
        ImageView btn_arrow_up = (ImageView) v.findViewById(R.id.top_arrow_button);
        ImageView btn_arrow_down = (ImageView) v.findViewById(R.id.bottom2_arrow_button);
        ImageView btn_arrow_left = (ImageView) v.findViewById(R.id.left_arrow_button1);
        ImageView btn_arrow_right = (ImageView) v.findViewById(R.id.right_arrow_button);
        ImageView btn_sound_up = (ImageView) v.findViewById(R.id.plus);
        ImageView btn_sound_down = (ImageView) v.findViewById(R.id.minus);
        ImageView text_ok = (ImageView) v.findViewById(R.id.text_ok);
        ImageView imageViewHome = (ImageView) v.findViewById(R.id.imageview_home);
        btn_mute.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_arrow_up.setOnClickListener(this);
        btn_arrow_down.setOnClickListener(this);
        btn_arrow_left.setOnClickListener(this);
        btn_arrow_right.setOnClickListener(this);
        btn_sound_up.setOnClickListener(this);
        btn_sound_down.setOnClickListener(this);
        text_ok.setOnClickListener(this);
        // Unlike the other keys, power goes through remoteRequest with the ACIRB command and picks
        // its target device by tab.
        shut_down_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(50);
                // Power goes to the TV on the first tab, otherwise to the set-top box
                if (currentTabId.equalsIgnoreCase("tab1")) {
                    Log.v("In", "Tab1");
                    remoteRequest(tv_deviceId, appUserID, boardId, messagee, "PWR", "0", remoteId, "ACIRB");
                } else {
                    Log.v("In", "Tab2");
                    remoteRequest(stb_deviceId, appUserID, boardId, messagee, "PWR", "0", stb_remote_id, "ACIRB");
                }
            }
        });

        // Home closes the hosting activity and sends nothing.
        imageViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        return v;
    }

    /**
     * Sends one key to a device using a command chosen by the caller. deviceId, boardId,
     * strRemoteID and userId must be decimal integer strings, because Integer.parseInt throws
     * NumberFormatException otherwise and only JSONException is caught. An empty deviceId logs and
     * returns; an empty board, remote or user id returns without a log.
     */
    public void remoteRequest(String deviceId, String userId, String boardId, String message, String strKey, String strValue, String strRemoteID, String command) {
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
                    jsonObject.put("Command", command);
                    // Payload is JSON text built by hand and stored as a string value, so it
                    // travels escaped inside the outer object. For key PWR, value 0, remote 7 and
                    // device 12 it reads {"KY":"PWR","Value":"0","RemoteId":7,"SwitchId":12}. Key
                    // and value are inserted unescaped, so they must not contain quotes or
                    // backslashes.
                    String strPayload = "{\"KY\":\"" + strKey + "\",";
                    strPayload += "\"Value\":\"" + strValue + "\",";
                    strPayload += "\"RemoteId\":" + str_remote_id + ",";
                    // SwitchId repeats the parsed device id.
                    strPayload += "\"SwitchId\":" + device_Id + "}";
                    jsonObject.put("Payload", strPayload);
                    Log.v("Json", jsonObject.toString());
                    // execute starts the AsyncTask in the background, so this method returns
                    // before any reply arrives.
                    new CallWebServiceAsyncTask(getActivity(), "OperateDevice", jsonObject).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.v("In else Part", "in else part");
        }
    }

    /**
     * Uses the same checks and the same JSON shape as remoteRequest, but Message is an int and
     * Command is always TVIRB. It returns without a log when any id is empty.
     */
    public void remoteTvRequest(String deviceId, String userId, String boardId, int message, String strKey, String strValue, String strRemoteID) {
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
                    jsonObject.put("Command", "TVIRB");
                    String strPayload = "{\"KY\":\"" + strKey + "\",";
                    strPayload += "\"Value\":\"" + strValue + "\",";
                    strPayload += "\"RemoteId\":" + str_remote_id + ",";
                    strPayload += "\"SwitchId\":" + device_Id + "}";
                    jsonObject.put("Payload", strPayload);
                    Log.v("Json", jsonObject.toString());
                    new CallWebServiceAsyncTask(getActivity(), "OperateDevice", jsonObject).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps each key view to a three-letter key code with value 0, sends it to the TV device
     * through remoteTvRequest, then vibrates for 50 ms. A view id not listed here does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_home:
                getActivity().finish();
                break;
            case R.id.menu_button:
                remoteTvRequest(deviceId, appUserID, boardId, message, "MNU", "0", remoteId);
                vibrator.vibrate(50);
                break;
            case R.id.button_mute:
                remoteTvRequest(deviceId, appUserID, boardId, message, "MUT", "0", remoteId);
                vibrator.vibrate(50);
                break;

            case R.id.top_arrow_button:
                remoteTvRequest(deviceId, appUserID, boardId, message, "AUP", "0", remoteId);
                vibrator.vibrate(50);
                break;

            case R.id.left_arrow_button1:
                remoteTvRequest(deviceId, appUserID, boardId, message, "ALT", "0", remoteId);
                vibrator.vibrate(50);
                break;

            case R.id.text_ok:
                remoteTvRequest(deviceId, appUserID, boardId, message, "SEL", "0", remoteId);
                vibrator.vibrate(50);
                break;

            case R.id.right_arrow_button:
                remoteTvRequest(deviceId, appUserID, boardId, message, "ART", "0", remoteId);
                vibrator.vibrate(50);
                break;

            case R.id.bottom2_arrow_button:
                remoteTvRequest(deviceId, appUserID, boardId, message, "ADN", "0", remoteId);
                vibrator.vibrate(50);
                break;

            case R.id.back_button:
                remoteTvRequest(deviceId, appUserID, boardId, message, "BAK", "0", remoteId);
                vibrator.vibrate(50);
                break;

            case R.id.plus:
                remoteTvRequest(deviceId, appUserID, boardId, message, "VUP", "0", remoteId);
                vibrator.vibrate(50);
                break;

            case R.id.minus:
                remoteTvRequest(deviceId, appUserID, boardId, message, "VDN", "0", remoteId);
                vibrator.vibrate(50);
                break;
        }
    }
}
