/*
 * Turns JSON response strings from the home-control web service into entity lists, static lookup
 * maps and dialogs, and runs the device registration flow. Each instance wraps one response
 * string, and one parse method is called on it for the request that produced it. Most parse
 * methods return a list whose first entry is a status string, with a "Success~" prefix when
 * parsing finished. Results such as rooms, dashboard load states, login GUIDs and the user id are
 * kept in static fields, so every instance overwrites the same values. A failed login opens the
 * registration dialog, and submitting it sends RegisterIMEI and starts a login retry after a
 * delay.
 */
package com.veltator.talkinghomes.android.asynctasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltator.talkinghomes.android.GetGCMRegID;
import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.activity.ThemeInputFragment;
import com.veltator.talkinghomes.android.entities.RoomList;
import com.veltator.talkinghomes.android.entities.ThemeList;
import com.veltator.talkinghomes.android.entities.ThemeRoomList;
import com.veltator.talkinghomes.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseAndSaveJsonData {
    private Context context;
    private String parseString;
    private SharedPreferences sharedPreferences;
    /**
     * Static fields written by parseIsLogin, registeredIMEI and updateTheme; any later parse of a
     * login or registration response overwrites them for all readers.
     */
    public static String userId,IsSucces,Message,GUID,GcmList,DOMCOM;
    private SharedPreferences.Editor editor;
    /**
     * Upper-cased DomcomName values from the login GuidList, in response order; rebuilt on each
     * parseIsLogin call.
     */
    public static ArrayList<String> multiGUIDList= new ArrayList<>();
    /**
     * Maps each upper-cased DomcomName to its GUID; a repeated name keeps the GUID of its last
     * occurrence.
     */
    public static HashMap<String,String> multiGUIDHash= new HashMap<>();

    /**
     * Status text put into the returned list; registeredIMEI can return this instance's earlier
     * value when the response has an unexpected IsSucces.
     */
    private String returnString = "";
    /**
     * Rooms from the last parseRoomList call, without the DashBoard placeholder entry that only
     * goes into the returned list.
     */
    public static ArrayList<RoomList> roomLists = new ArrayList<>();
    /**
     * RoomId to that room's board map, filled by parseDashBoardUpdate.
     */
    public static HashMap<String, HashMap> roomid = new HashMap<>();
    /**
     * After parseDashBoardUpdate this holds the board map of the last room parsed, because the
     * method gives each room a fresh map.
     */
    public static HashMap<String, HashMap> hashmap_BI = new HashMap<>();
    /**
     * Same as hashmap_BI: after a dashboard parse it holds only the last room's
     * "BoardId---AppTypeId" to load-status map.
     */
    public static HashMap<String, String[]> hashmap_AI = new HashMap<>();

    private ImageView img_db_overlay,img_roomlist_overlay,img_scene_overlay,img_temp_overlay,
            img_tv_box_overlay;

    private Button btn_gotIt;

    Dialog  alertDialog;

    SharedPreferences preferences;
    SharedPreferences savedPreference;

    /**
     * Counts presses of the overlay button; it is never reset, so the walkthrough step depends on
     * every press made on this instance.
     */
    int clickcount = 0;
    public ParseAndSaveJsonData(Context context, String parseString) {
        this.context = context;
        this.parseString = parseString;

        sharedPreferences = context.getSharedPreferences("Register", Context.MODE_PRIVATE);
        // Read once at construction, so registeredIMEI writes back the IP that was stored when
        // this object was created, not any later value.
        discoverdIP = sharedPreferences.getString("lastSavedIP","");

    }

    /**
     * Returns [status, DashBoard placeholder, rooms in response order] on success. The static
     * roomLists is cleared first, so after a failure it holds only the rooms parsed before the
     * error.
     */
    public ArrayList<Object> parseRoomList() {
        roomLists.clear();
        ArrayList<Object> objectsArrayList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(parseString);
            // Placeholder with id "-1" so the dashboard is listed as the first selectable entry,
            // ahead of the real rooms.
            RoomList roomList1 = new RoomList();
            roomList1.setId("-1");
            roomList1.setName("DashBoard");
            roomList1.setDescription("DashBoard");
            objectsArrayList.add(roomList1);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject inner_jsonObject = jsonarray.getJSONObject(i);
                RoomList roomList = new RoomList();
                roomList.setId(inner_jsonObject.getString("RoomId"));
                roomList.setName(inner_jsonObject.getString("Name"));
                roomList.setDescription(inner_jsonObject.getString("Description"));
                roomLists.add(roomList);
                objectsArrayList.add(roomList);
            }
            returnString = "Success~Get Room list Successfully !";
            // Inserting at index 0 after the loop puts the status ahead of the placeholder. For a
            // two-room array the list is [status, DashBoard, room1, room2].
            objectsArrayList.add(0, returnString);
        } catch (Exception e) {
            Log.e("ParseAndSaveJsonData parseRoomList", e.toString());
            // On a parse error the message is appended after any entries already added, so it is
            // the first entry only when the response was not a JSON array.
            returnString = "Failed to request Room List, retry again!";
            objectsArrayList.add(returnString);
        }
        return objectsArrayList;
    }


    /**
     * Builds three levels: roomid maps RoomId to a board map, which maps each BoardId to one map
     * per room. That map is keyed "BoardId---AppTypeId" and holds the LoadStatus values as
     * strings.
     */
    public ArrayList<Object> parseDashBoardUpdate() {
        Log.v("ParseString",parseString);
        ArrayList<Object> objectsArrayList = new ArrayList<>();
        hashmap_BI.clear();
        hashmap_AI.clear();
        roomid.clear();

        try {
            JSONObject jsonObject = new JSONObject(parseString);
            JSONArray roomArray = jsonObject.getJSONArray("RoomList");

            for (int i = 0; i < roomArray.length(); i++) {
                JSONObject roomObject = roomArray.getJSONObject(i);
                // New maps per room keep rooms apart; every board of a room points at the same
                // app-type map, which is why its keys carry the board id.
                hashmap_BI = new HashMap<String, HashMap>();
                hashmap_AI = new HashMap<String, String[]>();

                JSONArray boardArray = roomObject.getJSONArray("BoardList");

                for (int j = 0; j < boardArray.length(); j++) {

                    JSONObject boardObject = boardArray.getJSONObject(j);

                    JSONArray appTypeArray = boardObject.getJSONArray("AppTypeList");

                    for (int k = 0; k < appTypeArray.length(); k++) {

                        JSONObject appTypeObject = appTypeArray.getJSONObject(k);

                        // Per-app-type catch: an app type without a usable LoadStatus is logged
                        // and skipped while the other app types and boards are still parsed.
                        try {

                            JSONArray loadStatusArray = appTypeObject.getJSONArray("LoadStatus");

                            String[] LoadArray = new String[loadStatusArray.length()];

                            for (int l = 0; l < loadStatusArray.length(); l++) {

                                LoadArray[l] = loadStatusArray.get(l).toString();

                            }

                            // Example: BoardId 12 and AppTypeId 3 with LoadStatus [1,0] give key
                            // "12---3" mapped to {"1","0"}.
                            hashmap_AI.put(boardObject.getString("BoardId") + "---" + appTypeObject.getString("AppTypeId"), LoadArray);

                            // Re-putting the same board and room entries for each app type is
                            // harmless, since the values are the same map objects each time.
                            hashmap_BI.put(boardObject.getString("BoardId"), hashmap_AI);

                            roomid.put("" + roomObject.getString("RoomId"), hashmap_BI);

                        } catch (Exception er) {

                            Log.e("exception==", "" + er);

                        }
                    }
                }
            }
            // Reached only when the RoomList and BoardList structure parsed; a failed inner app
            // type still reports success.
            returnString = "Success~Get Dashboard list Successfully !";
            objectsArrayList.add(0, returnString);

        } catch (Exception e) {
            Log.e("ParseAndSaveJsonData parseDashBoardupdate", e.toString());
            returnString = "Failed to request Dashboard, retry again!";
            objectsArrayList.add(returnString);
        }
        return objectsArrayList;
    }



    /**
     * Builds one ThemeRoomList per scheduled command. Parsing stops at the first error, and the
     * items built so far are returned without a status entry.
     */
    public ArrayList<ThemeRoomList> parseThemeViewTheme() {
        ArrayList<ThemeRoomList> themeRoomListArrayList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(parseString);
            for (int i = 0; i < jsonarray.length(); i++) {
                ThemeRoomList theme = new ThemeRoomList();
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                theme.setApplianceId(jsonObject.getString("SchedulApplianceMapperId"));
                // CommandRequest and, below, its Payload are JSON texts stored as strings, so each
                // is parsed a second time.
                JSONObject commandRequest = new JSONObject(jsonObject.getString("CommandRequest"));

                theme.setBoardId(String.valueOf(commandRequest.getInt("BoardId")));

                theme.setSwitchId(String.valueOf(commandRequest.getInt("DeviceId")));


                // The command text after the first underscore becomes the end speed and sets the
                // end state. "FAN_on" gives speed "on" and state true, and "FAN_3" gives "3" and
                // false.
                if (commandRequest.getString("Command").length() != 0) {
                    String[] strval = commandRequest.getString("Command").split("_");
                    theme.setEndSpeed(strval[1]);
                    if (strval[1].equalsIgnoreCase("on")) {
                        theme.setEndState(true);
                    } else {
                        theme.setEndState(false);
                    }
                }

                String acirbCommand = commandRequest.getString("Command");
                // The prefix check takes at most five characters, so commands shorter than five
                // characters are compared whole.
                String substring = acirbCommand.length() >= 5 ? acirbCommand.substring(0, 5) : acirbCommand;
                if (acirbCommand != null && substring.equalsIgnoreCase("ACIRB")) {

                    // The JSON begins one character after the "ACIRB" prefix. In
                    // "ACIRB_{"Temprature":"24"}" the parse starts at index 6 and the end speed
                    // becomes "24".
                    JSONObject json = new JSONObject(acirbCommand.substring(6, acirbCommand.length()));
                    if (json.has("Temprature")) {
                        theme.setEndSpeed(json.getString("Temprature"));
                    }
                }
                // This replaces the appliance id set from SchedulApplianceMapperId, so the stored
                // value is the AppTypeId.
                theme.setApplianceId(String.valueOf(commandRequest.getInt("AppTypeId")));

                // The start state is true only for a Status of "on" in any case; a missing Status
                // leaves an empty string and gives false.
                JSONObject payload = new JSONObject(commandRequest.getString("Payload"));
                String tempStatus="";
                if (payload.has("Status")) {
                    tempStatus=payload.getString("Status");
                }
                if(payload.has("Speed")){
                    theme.setStartSpeed(payload.getString("Speed"));
                }
                if (tempStatus.equalsIgnoreCase("on")) {
                    theme.setStartState(true);
                } else {
                    theme.setStartState(false);
                }

                // Read after Speed, so when the payload has both keys the temperature becomes the
                // start speed.
                if (payload.has("Temprature")) {
                    theme.setStartSpeed(payload.getString("Temprature"));
                }

                theme.setApplianceName(commandRequest.getString("DeviceName"));
                theme.setThemeName(jsonObject.getString("Name"));

                if(jsonObject.has("StartDate")){
                    theme.setStart_Date(jsonObject.getString("StartDate"));
                }

                if(jsonObject.has("EndDate")){
                    theme.setEnd_Date(jsonObject.getString("EndDate"));
                }

                themeRoomListArrayList.add(theme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themeRoomListArrayList;
    }

    /*
        Get Theme Data
    */
    public ArrayList<Object> parseThemeList() {
        // Returns [status, themes...] on success. On failure the "no theme" message is appended
        // after any themes already parsed.
        ArrayList<Object> objectsArrayList = new ArrayList<>();
        try {
            JSONArray jsonarray = new JSONArray(parseString);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject inner_jsonObject = jsonarray.getJSONObject(i);
                ThemeList themeList = new ThemeList();
                themeList.setSchedularId(inner_jsonObject.getString("SchedularId"));
                themeList.setName(inner_jsonObject.getString("Name"));
                objectsArrayList.add(themeList);
            }
            returnString = "Success~Get theme list Successfully !";
            objectsArrayList.add(0, returnString);
        } catch (Exception e) {
            Log.e("ParseAndSaveJsonData parseThememList", e.toString());
            returnString = "There is no theme in theme List";
            objectsArrayList.add(returnString);
        }
        return objectsArrayList;
    }

    /**
     * Returns the IsSucces and Message strings under the keys "Success" and "Message". If Message
     * is missing, only "Success" is present; if the JSON is invalid, the map is empty.
     */
    public HashMap<String,String> parseApplyTheme() {
        HashMap<String,String> getstring=new HashMap<String,String>();
        try {
            JSONObject jsonObject = new JSONObject(parseString);
            getstring.put("Success",jsonObject.getString("IsSucces"));
            getstring.put("Message",jsonObject.getString("Message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getstring;
    }

    /* Parses the login response: on failure asks for device registration,
    otherwise loads all data for the user. */
    public ArrayList<Object> parseIsLogin() {
        // IsSucces, Message and GUID are required, and a missing one ends in the failure entry
        // before any dialog or API call.
        ArrayList<Object> objectsArrayList = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences("Register", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        try {
            JSONObject jsonObject = new JSONObject(parseString);
            JSONArray jsonarray = new JSONArray();

            IsSucces = jsonObject.getString("IsSucces");
            Message = jsonObject.getString("Message");
            GUID = jsonObject.getString("GUID");
            if(jsonObject.has("UserId")){
                userId = jsonObject.getString("UserId");
                editor.putString("UserId", userId);
                editor.commit();
            }
            // Cleared before the optional GuidList is read, so a response without it leaves both
            // collections empty.
            multiGUIDList.clear();
            multiGUIDHash.clear();
            if(jsonObject.has("GuidList")){
                jsonarray = jsonObject.getJSONArray("GuidList");
                if(jsonarray!=null){
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject inner_jsonObject = jsonarray.getJSONObject(i);
                        multiGUIDList.add(inner_jsonObject.getString("DomcomName").toString().toUpperCase());
                        multiGUIDHash.put(inner_jsonObject.getString("DomcomName").toString().toUpperCase(), inner_jsonObject.getString("GUID").toString());
                    }
                }
            }
            // "0" means the device is not registered. Registration is offered only when a Domcom
            // IP is known and Wi-Fi is connected, otherwise the user only gets a message.
            if(IsSucces.equals("0")){
                if (!MainActivity.m_strDomcomIP.isEmpty()){
                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // Without a Wi-Fi connection nothing is shown and the method still reports
                    // success.
                    if (mWifi.isConnected()) {
                        (new GetGCMRegID(context)).execute();

                        showDialog();
                    }

                }else {
                    showConfirmationDialog("Device is not registered, Please register device");
                }
            }else{

                // Any IsSucces other than "0" counts as logged in and loads all data through
                // MainActivity, so the context must be a MainActivity.
                if(jsonObject.has("UserId")){
                    ((MainActivity) context).callAllAPI(false,userId);
                }else{
                    ((MainActivity) context).callAllAPI(false);
                }

            }

            returnString = "Success~Get Room list Successfully !";
            objectsArrayList.add(0, returnString);
        } catch (Exception e) {
            Log.e("ParseAndSaveJsonData parseIsRegistered", e.toString());
            returnString = "Failed to request parseIsRegistered, retry again!";
            objectsArrayList.add(returnString);
        }
        return objectsArrayList;
    }

    /**
     * Modal message whose only way out is the OK button, since cancelling is disabled.
     */
    public void showConfirmationDialog(String msg){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(msg);
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    /**
     * Sends the registration request asynchronously through CallWebServiceAsyncTask under the
     * RegisterIMEI endpoint. The reply is expected to be parsed by registeredIMEI.
     */
    public void callRegisterIMEI(String userName,String password,String friendlyName) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("Imei", ""+ Util.getIMEI(context));
            jsonRequest.put("MakeModel", "" + android.os.Build.MODEL);
            jsonRequest.put("Description", friendlyName);//USER_FRIENDLY_NAME
            jsonRequest.put("Password", password);
            jsonRequest.put("Username", userName);
            jsonRequest.put("OS", "Android");
            jsonRequest.put("Version", "" + android.os.Build.VERSION.SDK_INT);
            // Reads the static registration id as it stands at call time. It can be set by the
            // GetGCMRegID task started before the dialog opened.
            jsonRequest.put("GCMID", GetGCMRegID.regid);
        } catch (JSONException ex) {
        }
        Log.e("Version",Build.VERSION.SDK_INT+"GCMID=="+GetGCMRegID.regid);
        String REGISTER_IMEI_URL = "RegisterIMEI";

        new CallWebServiceAsyncTask(context, REGISTER_IMEI_URL, jsonRequest).execute();

    }
    /**
     * IP saved under "lastSavedIP", read in the constructor and stored again after a successful
     * registration.
     */
    String discoverdIP;
    // Is Register Device Success
    public ArrayList<Object> registeredIMEI() {
        // UserId is required and saved before IsSucces is checked, so a failed registration also
        // replaces the stored user id.
        ArrayList<Object> objectsArrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(parseString);
            IsSucces = jsonObject.getString("IsSucces");
            userId = jsonObject.getString("UserId");
            editor = sharedPreferences.edit();
            editor.putString("UserId", userId);
            editor.commit();
            // "1" loads all data and saves the IP, and "0" returns the server message. With any
            // other value, returnString keeps this instance's earlier content, which is "" on a
            // new instance.
            if(IsSucces.equals("1")){
                Message = jsonObject.getString("Message");
                GUID = jsonObject.getString("GUID");
                GcmList = jsonObject.getString("GcmList");

                ((MainActivity) context).callAllAPI(false,userId);

                returnString = "Success~Get Room list Successfully !";

                // commit writes synchronously, so the IP is on disk before the method returns.
                editor.putString("lastSavedIP", discoverdIP);
                editor.commit();


            }else if(IsSucces.equals("0")){
                Message = jsonObject.getString("Message");
                returnString = Message;
            }
            System.out.println( "IsSucces==" + IsSucces +"Message==" + Message +"GUID==" + GUID);
            // The status goes first in both outcomes, and the caller tells them apart by the
            // "Success~" prefix.
            objectsArrayList.add(0, returnString);
        } catch (Exception e) {
            Log.e("ParseAndSaveJsonData parseIsRegistered", e.toString());
            returnString = "Failed to request parseIsRegistered, retry again!";
            objectsArrayList.add(returnString);
        }
        return objectsArrayList;
    }

    // If Theme Scene Sucess Response
    public ArrayList<Object> updateTheme() {
        // The context must be a ThemeInputFragment. A cast failure is caught and reported as the
        // failure entry, and "1" moves on while any other value shows the message.
        ArrayList<Object> objectsArrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(parseString);
            IsSucces = jsonObject.getString("IsSucces");
            Message = jsonObject.getString("Message");
            System.out.println( "IsSucces==" + IsSucces +"Message==" + Message +"GUID==" + GUID);
            if(IsSucces.equalsIgnoreCase("1")){

                ((ThemeInputFragment) context).goToNextActivity();

            }else{
                ((ThemeInputFragment) context).showMsg(Message);
            }
            returnString = "Success~Get Room list Successfully !";
            objectsArrayList.add(0, returnString);
        } catch (Exception e) {
            Log.e("ParseAndSaveJsonData parseIsRegistered", e.toString());
            returnString = "Failed to request parseIsRegistered, retry again!";
            objectsArrayList.add(returnString);
        }
        return objectsArrayList;
    }

    /**
     * Registration form. Any saved UserName or FriendlyName is filled in, and the Done button
     * checks and submits it.
     */
    public void showDialog() {

        final Dialog alertD= new Dialog(context);
        alertD.setContentView(R.layout.register_layout);
        final EditText user_Name = (EditText) alertD.findViewById(R.id.user_name);
        user_Name.requestFocus();
        final EditText password = (EditText) alertD.findViewById(R.id.user_password);
        // Each requestFocus moves focus, so after these three calls the friendly-name field ends
        // up focused.
        password.requestFocus();
        password.setTypeface(Typeface.DEFAULT);
        final EditText friendly_Name = (EditText) alertD.findViewById(R.id.friendly_name);
        friendly_Name.requestFocus();

        RelativeLayout done = (RelativeLayout) alertD.findViewById(R.id.done_btn);
        savedPreference  = context.getSharedPreferences("Register", Context.MODE_PRIVATE);
        // After prefilling, the whole "Register" preferences file is cleared, including UserId and
        // lastSavedIP, not only the two name keys.
        if(!savedPreference.getString("UserName","").equals("") || !savedPreference.getString("FriendlyName","").equals("")){
            user_Name.setText(savedPreference.getString("UserName",""));
            friendly_Name.setText(savedPreference.getString("FriendlyName",""));
            savedPreference.edit().clear().commit();
        }

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)context. getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The friendly name is the only required field. The form is hidden while the error
                // shows and comes back on OK through showAlertMsg.
                if( friendly_Name.getText().toString().equals("")){
                    showAlertMsg(context,"Domcom nick name field can't be left empty",alertD);
                }else{
                    preferences  =  context.getSharedPreferences("Register", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Names are saved only with a non-empty user name, so the next form can be
                    // prefilled; the request is sent either way.
                    if (!user_Name.getText().toString().equals("")){
                        editor.putString("UserName", user_Name.getText().toString());
                        editor.putString("FriendlyName", friendly_Name.getText().toString());
                        editor.commit();

                    }
                    callRegisterIMEI(user_Name.getText().toString(),password.getText().toString(),friendly_Name.getText().toString());
                    displayOverlays();

                    // Waits 2000 ms on the calling thread's looper before retrying login, while
                    // the asynchronous registration request runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) context).loginDevice();
                        }
                    }, 2000);
                    alertD.cancel();
                }
            }

        });
        alertD.show();

    }



    /**
     * Full-screen, transparent-backed walkthrough. Each "got it" press hides the current image and
     * shows the next one.
     */
    private void displayOverlays(){
        alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.overlay_home_page);
        alertDialog.setCanceledOnTouchOutside(false);
        btn_gotIt = (Button) alertDialog.findViewById(R.id.txt_overlay_one_got_it);

        img_db_overlay = (ImageView) alertDialog.findViewById(R.id.img_db_overlay);
        img_roomlist_overlay = (ImageView) alertDialog.findViewById(R.id.img_roomlist_overlay);
        img_scene_overlay = (ImageView) alertDialog.findViewById(R.id.img_scene_overlay);
        img_temp_overlay = (ImageView) alertDialog.findViewById(R.id.img_temp_overlay);
        img_tv_box_overlay = (ImageView) alertDialog.findViewById(R.id.img_tv_box_overlay);

        btn_gotIt.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Presses 1 to 4 step from the dashboard image to the TV box image, and any later
                // press dismisses the dialog.
                clickcount++;
                if(clickcount==1){
                    img_db_overlay.setVisibility(View.GONE);
                    img_roomlist_overlay.setVisibility(View.VISIBLE);
                }else if(clickcount==2){
                    img_roomlist_overlay.setVisibility(View.GONE);
                    img_scene_overlay.setVisibility(View.VISIBLE);
                }else if(clickcount==3){
                    img_scene_overlay.setVisibility(View.GONE);
                    img_temp_overlay.setVisibility(View.VISIBLE);
                }else if(clickcount==4){
                    img_temp_overlay.setVisibility(View.GONE);
                    img_tv_box_overlay.setVisibility(View.VISIBLE);
                }else {
                    alertDialog.dismiss();
                }

            }
        });
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Returns the Image value of the last array element. It returns null for an empty array or an
     * error before any element is read.
     */
    public String parseGetImage() {

        String soap_Image = null;

        try {

            JSONArray jsonarray1 = new JSONArray(parseString);

            for (int i = 0; i < jsonarray1.length(); i++) {

                JSONObject inner_jsonObject = jsonarray1.getJSONObject(i);

                soap_Image = inner_jsonObject.getString("Image");

            }

        } catch (Exception e) {

            Log.e("ParseAndSaveJsonData parseBordStatusRoomID", e.toString());

        }

        return soap_Image;

    }

    public String password;

    /**
     * Hides the given dialog while the message shows, and OK brings it back with its fields as
     * they were.
     */
    public void showAlertMsg(Context ctx, String msg, final Dialog alert){
        alert.dismiss();
        AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setMessage(msg);
        // Uses the older setButton overload taking a label and a listener, which acts as the
        // dialog's positive button.
        dialog.setButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                alert.show();
            }
        });
        dialog.show();
    }

}
