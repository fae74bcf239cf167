/*
 * Shows an air-conditioner remote with mode, fan speed and temperature, and sends commands through
 * CallWebServiceAsyncTask as "OperateDevice" requests with Command "ACIRB". Mode and speed are
 * indexes into fixed name arrays, and the temperature is an integer kept in lastSavedTemp. The
 * buttons change these values on screen, and the set button sends them all in one payload. The
 * power button alternates between two fixed payloads. onCreateView must fill every view field
 * before onClick() attaches listeners. Leaving through the back icon or the home icon writes the
 * shown temperature to the "Register" preferences, and the next onCreateView reads it back.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class AcActivity extends Fragment {

    private TextView text_Mode;
    private TextView text_Speed;
    private TextView text_Temp;

    private Button   btn_mo;
    private Button   btn_fc;
    private Button   btn_decr;
    private Button   btn_incr;
    private Button   btn_set;

    /**
     * nMode and nSpeed index list_mode and list_fan_speed. nTemp is the fallback temperature when
     * none was saved, and nMaxTemp is the upper limit for increments.
     */
    private Integer nMode    = 0;
    private Integer nSpeed   = 0;
    private Integer nTemp    = 25;
    private Integer nMaxTemp = 32;

    /**
     * Flipped on every power press. While true, the next press sends the fixed COOL/AUTO/22
     * payload; while false, it sends the all-zero payload. It starts true.
     */
    private boolean ispressed = true;
    private boolean isOnOff = false;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * The working temperature: increments and decrements change it, and sendACRequest sends it. It
     * is persisted only when leaving through the back icon or the home icon.
     */
    private Integer lastSavedTemp;

    private ImageView img_decr;
    private ImageView img_incr;
    private ImageView img_fc;
    private ImageView img_mo;
    private ImageView img_set;


    private ImageView imageViewHome;
    private ImageView img_back_icon;
    private ImageView img_fan_speed;
    private ImageView shut_down_button;

    /**
     * The order matches list_fan_speed, so the entry at nSpeed is the icon for the current speed.
     */
    int[] imageId = { R.drawable.high, R.drawable.med, R.drawable.low, R.drawable.auto };

    /**
     * onModeChange cycles through this order, and onFanSpeedChange checks for the DRY and AUTO
     * entries.
     */
    private String[]  list_mode = { "COOL", "DRY", "HEAT", "FAN", "AUTO" };
    private String[]  list_fan_speed = { "HIGH", "MED",  "LOW", "AUTO" };

    private String switch_id;
    private String room_id;
    private String board_id;
    private String remote_id;
    private String title;
    private String appUserID;

    Context context;
    Vibrator vibrator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ac_button_layout, container, false);

        //Read args from previous fragment
        switch_id = getArguments().getString("switch_id");
        // getArguments() must be non-null. A missing string key reads as null, and a missing
        // isOnOff reads as false. No code here changes isOnOff later.
        room_id = getArguments().getString("room_id");
        board_id = getArguments().getString("board_id");
        remote_id = getArguments().getString("remote_id");
        isOnOff = getArguments().getBoolean("isOnOff");
        title = getArguments().getString("title");

        text_Temp  = (TextView) v.findViewById(R.id.textTemp);

        // UserId defaults to an empty string, and that value goes into every request as UserId.
        sharedPreferences = getActivity().getSharedPreferences("Register", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        appUserID = sharedPreferences.getString("UserId", "");

        // A stored 0 counts as no saved value. On a first open the screen shows nTemp (25); after
        // leaving at 19, it reopens showing 19.
        lastSavedTemp = sharedPreferences.getInt("lastSavedTemp",0);
        if(lastSavedTemp.equals(0)){
            lastSavedTemp = nTemp;
            text_Temp.setText(nTemp.toString());
        }else{
            text_Temp.setText(lastSavedTemp.toString());
        }

        imageViewHome = (ImageView) v.findViewById(R.id.imageview_home);
        img_fan_speed = (ImageView) v.findViewById(R.id.img_fan_speed);
        img_mo        = (ImageView) v.findViewById(R.id.mo_btn);
        text_Speed = (TextView) v.findViewById(R.id.textSpeed);
        img_fc        = (ImageView) v.findViewById(R.id.fc_btn);
        img_set        = (ImageView) v.findViewById(R.id.set_btn);
        img_back_icon = (ImageView) v.findViewById(R.id.img_back_icon);
        img_decr      = (ImageView) v.findViewById(R.id.des_btn);
        img_incr      = (ImageView) v.findViewById(R.id.asc_btn);
        text_Mode     = (TextView) v.findViewById(R.id.textMode);
        shut_down_button = (ImageView) v.findViewById(R.id.shut_down_button);

        // Both indexes start at 0, so the screen first shows COOL and the HIGH icon.
        text_Mode.setText(list_mode[nMode]);

        if (list_fan_speed[nSpeed].equals("HIGH")) {
            img_fan_speed.setImageResource(imageId[0]);
        } else if (list_fan_speed[nSpeed].equals("MED")) {
            img_fan_speed.setImageResource(imageId[1]);
        }
        else if (list_fan_speed[nSpeed].equals("LOW")) {
            img_fan_speed.setImageResource(imageId[2]);
        } else {
            img_fan_speed.setImageResource(imageId[3]);
        }
        // Attaches the listeners. It must run after all findViewById calls above, because it
        // dereferences those fields.
        this.onClick();

        // The view needs focus for its key listener to receive the BACK key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only ACTION_UP is handled, so one press acts once even though down and up both
                // arrive. It clears the whole back stack and shows RoomListFragment at position 1.
                // Unlike the back icon, this path does not save lastSavedTemp.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    RoomListFragment rFragment = new RoomListFragment();
                    FragmentManager frgManager = getFragmentManager();
                    Bundle args = new Bundle();
                    args.putString("title", title);
                    args.putInt("position",1);
                    rFragment.setArguments(args);
                    frgManager.beginTransaction().replace(R.id.content_frame, rFragment).commit();
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    public void onClick()
    {
        img_fc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only local state. The new speed reaches the device with the next set
                // press.
                onFanSpeedChange();
                Toast.makeText(getActivity(), "Command sent to fan", Toast.LENGTH_SHORT).show();
                vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);

            }
        });

        img_incr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onTemperatureIncrement();
                vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
        }
    });

        img_decr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTemperatureDecrease();
                vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
        }
        });

        img_mo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModeChange();
                vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
        }
        });

        img_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty payload tells sendACRequest to build one from the current mode, speed
                // and lastSavedTemp.
                sendACRequest(switch_id, room_id, board_id, remote_id, "");
                Toast.makeText(getActivity(), "Command sent to AC", Toast.LENGTH_SHORT).show();
                vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
        }
        });
        shut_down_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
               String strPayload;
                if(ispressed) {
                    ispressed = false;

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                    {}
                    // This payload is fixed and ignores the user's mode, speed and temperature.
                    // Only isOnOff and remote_id come from the fragment.
                    strPayload =  "{\"Mode\":\"COOL\",";
                    strPayload += "\"FanSpeed\":\"AUTO\",";
                    strPayload += "\"Temprature\":\"22\",";
                    strPayload += "\"IsOnOff\":\""+ isOnOff +"\",";
                    strPayload += "\"RemoteId\":\""+ remote_id +"\"}";
                    sendACRequest(switch_id, room_id, board_id, remote_id, strPayload);
                } else {
                    ispressed = true;

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                    {}
                    // Sends zero for mode, fan speed and temperature.
                    strPayload =  "{\"Mode\":\"0\",";
                    strPayload += "\"FanSpeed\":\"0\",";
                    strPayload += "\"Temprature\":\"0\",";
                    strPayload += "\"IsOnOff\":\""+ isOnOff +"\",";
                    strPayload += "\"RemoteId\":\""+ remote_id +"\"}";
                    sendACRequest(switch_id, room_id, board_id, remote_id, strPayload);
                }
            }
        });
        img_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is only ever set from Integer.toString, so parsing it succeeds. Saving
                // it before navigating lets the next open show the same temperature.
                int tempValue = Integer.parseInt(text_Temp.getText().toString());
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                RoomListFragment rFragment = new RoomListFragment();
                Bundle args = new Bundle();

                args.putString("title", title);
                args.putInt("position", 1);
                editor.putInt("lastSavedTemp", tempValue);
                editor.commit();
                rFragment.setArguments(args);
                FragmentManager frgManager = getFragmentManager();
                frgManager.beginTransaction().replace(R.id.content_frame, rFragment).commit();
            }
        });
       imageViewHome.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               int tempValue = Integer.parseInt(text_Temp.getText().toString());
               // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity
               // instead of stacking a new one over them.
               Intent intent = new Intent(getActivity(), MainActivity.class);
               intent.putExtra("theme", true);
               editor.putInt("lastSavedTemp",tempValue);
               editor.commit();
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
           }
       });
    }

    public void onModeChange() {

        // Wraps around: from index 4 (AUTO) the next press goes back to 0 (COOL).
        if (nMode < list_mode.length-1) {
            nMode++;
        } else {
            nMode = 0;
        }
        text_Mode.setText(list_mode[nMode]);
    }

    public void onFanSpeedChange() {

        // In DRY or AUTO mode, speed presses are ignored. Otherwise the speed cycles HIGH(0), MED,
        // LOW, AUTO(3), then back to HIGH.
        if ((list_mode[nMode]!="DRY") && (list_mode[nMode]!="AUTO")) {
            if (nSpeed < list_fan_speed.length - 1) {
                nSpeed++;
            } else {
                nSpeed = 0;
            }
            // The icon is chosen by index in the same order as imageId.
            if (nSpeed == 0) {
                img_fan_speed.setImageResource(imageId[0]);
            } else if (nSpeed == 1) {
                img_fan_speed.setImageResource(imageId[1]);
            }
            else if (nSpeed == 2) {
                img_fan_speed.setImageResource(imageId[2]);
            } else {
                img_fan_speed.setImageResource(imageId[3]);
            }
        }
    }

    public void onTemperatureDecrease() {
        // The temperature stays within 16 to 32 inclusive. At 16 a decrease press leaves both the
        // value and the text unchanged.
        Integer nMinTemp = 16;
        if (lastSavedTemp > nMinTemp) {
            lastSavedTemp--;
            text_Temp.setText(lastSavedTemp.toString());
        }
    }

    public void onTemperatureIncrement() {
        // At 32 an increment press is ignored, which mirrors the lower bound of 16.
        if (lastSavedTemp < nMaxTemp) {
            lastSavedTemp++;
            text_Temp.setText(lastSavedTemp.toString());
        }
    }

    /**
     * Builds the request envelope with device, board, user, Guid and command fields. The payload
     * goes in as a JSON string, not a nested object, so JSONObject escapes its quotes.
     */
    public void sendACRequest(String switch_id, String room_id, String board_id, String remote_id, String strPayload){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("DeviceId", switch_id.equalsIgnoreCase("0") ? "1" : switch_id); //A switch id of 0 is sent as 1
            jsonObject.put("BoardId", board_id);
            jsonObject.put("UserId",appUserID);
            jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
            jsonObject.put("Command","ACIRB");
            if(strPayload.isEmpty()){

                // Example: with nMode 2, nSpeed 1 and temperature 24, the payload is
                // {"Mode":"HEAT","FanSpeed":"MED","Temprature":"24","IsOnOff":"false","RemoteId":"<remote_id>"}.
                strPayload =  "{\"Mode\":\""+ list_mode[nMode] +"\",";
                strPayload += "\"FanSpeed\":\""+ list_fan_speed[nSpeed] +"\",";
                strPayload += "\"Temprature\":\""+ lastSavedTemp.toString() +"\",";
                strPayload += "\"IsOnOff\":\""+ isOnOff +"\",";
                strPayload += "\"RemoteId\":\""+ remote_id +"\"}";
            }

            jsonObject.put("Payload", strPayload);

        } catch (JSONException e) {
            // A JSONException is only logged. The request below is still sent with whatever fields
            // were already put.
            e.printStackTrace();
        }

        // Runs in the background. getActivity() must be non-null, so this works only while the
        // fragment is attached.
        new CallWebServiceAsyncTask(getActivity(), "OperateDevice", jsonObject).execute();
    }

}
