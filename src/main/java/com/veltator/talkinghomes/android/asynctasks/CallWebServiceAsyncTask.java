/*
 * Runs one call to the home-automation REST gateway off the main thread and then dispatches the
 * reply to the screen that asked for it. A constructor picks the gateway base URL, and
 * `doInBackground` builds a GET URL from `wsMethod` plus the URL-encoded JSON. It fetches the
 * body, unwraps it into plain JSON and stores it in `parse`. `onPostExecute` hands `parse` to
 * `callParseAndSaveMethod`, which picks a parser on `ParseAndSaveJsonData` by `wsMethod` and shows
 * the outcome through casts of `context` to activity or fragment types, toasts or the
 * `ViewThemeInterFace` callback. The static `isGobal` flag and `AppConstants.BASE_URL` are shared
 * by every instance.
 */
package com.veltator.talkinghomes.android.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.veltator.talkinghomes.android.activity.MainActivity;
import com.veltator.talkinghomes.android.activity.ThemeListFragment;
import com.veltator.talkinghomes.android.entities.BordList;
import com.veltator.talkinghomes.android.entities.RoomList;
import com.veltator.talkinghomes.android.entities.ThemeList;
import com.veltator.talkinghomes.android.entities.ThemeRoomList;
import com.veltator.talkinghomes.android.interfaces.ViewThemeInterFace;
import com.veltator.talkinghomes.android.util.AppConstants;
import com.veltator.talkinghomes.android.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * The String result type is not used to carry data: the unwrapped reply travels from the
 * background thread to the UI thread in the `parse` field instead.
 */
public class CallWebServiceAsyncTask extends AsyncTask<String, Void, String> {
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String wsMethod, parse;
    private ViewThemeInterFace viewThemeInterFace;
    /**
     * Shared by all instances. Each two-argument or four-argument constructor sets it to true, and
     * `setBaseURL` sets it to false when it chooses the local gateway, so it reflects the most
     * recent URL choice of any task.
     */
    public static boolean isGobal = true;
    private JSONObject jsonObject;
    /**
     * Created and shown only for `GetAllBordStatusByRoomId`, so for other methods it stays null
     * until `onPostExecute`.
     */
    ProgressDialog progressDialog;

    public CallWebServiceAsyncTask() {

    }

    /**
     * Resolves the base URL at construction time, which reads preferences and Wi-Fi state through
     * `context`, so `context` must be non-null here.
     */
    public CallWebServiceAsyncTask(Context context,
                                   String wsMethod, JSONObject jsonObject) {
        this.context = context;
        this.wsMethod = wsMethod;
        this.jsonObject = jsonObject;
        isGobal = true;
        setBaseURL();

    }

    /**
     * Use this form for `GetMappedSchedule`, whose result is delivered only through
     * `viewThemeInterFace`; with the shorter constructor that field stays null.
     */
    public CallWebServiceAsyncTask(Context context,
                                   String wsMethod, JSONObject jsonObject, ViewThemeInterFace viewThemeInterFace) {
        this.context = context;
        this.wsMethod = wsMethod;
        this.jsonObject = jsonObject;
        this.viewThemeInterFace = viewThemeInterFace;
        isGobal = true;
        setBaseURL();

    }

    /**
     * Reads the whole stream line by line and appends a newline after each line, so the text
     * always ends with a newline when there was any input. An `IOException` mid-read is logged and
     * the text read so far is returned. The stream is closed in every case.
     */
    private static String convertStreamToString(java.io.InputStream is) {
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

    @Override
    protected String doInBackground(String... params) {
        // Always returned unchanged; `onPostExecute` ignores its argument and reads `parse`.
        String result = "";
        try {
            // `parse` is filled at most once per instance, so this fetch runs only while no reply
            // has been stored.
            if (parse == null) {
                // A null `jsonObject` throws here, and the outer catch swallows it, leaving
                // `parse` null; the user then sees the connection-lost toast.
                Log.v("CallWebServiceAsyncTask===nameValuePairs ", "" + jsonObject.toString());
                // Recomputed on the worker thread so that a Wi-Fi change since construction is
                // taken into account just before the URL is built.
                setBaseURL();

                String url;
                // Appending params to url
                if (wsMethod.equals("OperateDevice"))
                    url = AppConstants.BASE_URL + wsMethod + "?ProcessCommand="
                            + URLEncoder.encode(jsonObject.toString(), "utf-8");
                else
                    url = AppConstants.BASE_URL + wsMethod + "?JsonData="
                            + URLEncoder.encode(jsonObject.toString(), "utf-8");
                // `OperateDevice` sends its JSON as the `ProcessCommand` parameter; every other
                // method uses `JsonData`. For example, {"Id":5} is encoded as %7B%22Id%22%3A5%7D.
                Log.v("url==", url);
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(url);
                // Execute HTTP Get Request
                HttpResponse response = null;
                // Only `IOException` is handled here; parsing errors such as a missing parenthesis
                // fall through to the outer catch. In either case `parse` stays null.
                try {
                    response = httpclient.execute(httpget);
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        InputStream instream = entity.getContent();
                        String results = convertStreamToString(instream);
                        // Strip the wrapping parentheses, escaping and quotes from the response
                        String json;
                        // Apart from `GetMappedSchedule`, the reply is expected as text wrapped in
                        // parentheses with the JSON inside an escaped string. The reply
                        // `("{\"A\":1}")` becomes `"{\"A\":1}"`, then `"{"A":1}"` once backslashes
                        // are removed, then `{"A":1}` after the outer quotes are dropped.
                        if (wsMethod.equals("GetMappedSchedule"))
                            json = results;
                        else
                            json = results.substring(
                                    results.indexOf("(") + 1,
                                    results.lastIndexOf(")"));

                        // For the board-status reply, each run of three backslashes is first
                        // parked as `**`, then all other backslashes are removed, then `**` is
                        // turned back into a single backslash. This keeps one backslash where the
                        // server sent three.
                        if (wsMethod.equals("GetAllBordStatusByRoomId"))
                            json = json.replace("\\\\\\", "**").replace("\\", "").replace("**", "\\");
                        else if (!wsMethod.equals("GetMappedSchedule"))
                            json = json.replace("\\", "");
                        // Drops the first and last characters, the quotes that wrap the JSON
                        // string; `GetMappedSchedule` replies are used exactly as received.
                        if (!wsMethod.equals("GetMappedSchedule"))
                            json = json.substring(1, json.length() - 1);

                        Log.d("json string", json);
                        // Closing again here is harmless; `convertStreamToString` has already
                        // closed the stream.
                        instream.close();
                        parse = json;
                        if (parse != null)
                            Log.v("CallWebServiceAsyncTask===in parse", "" + parse);
                        else
                            Log.e("CallWebServiceAsyncTask===in parse", "null");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("CallWebService", "doInBackground: " + e.toString());
                } finally {
                    // Shuts down the client's connections whether or not the request succeeded,
                    // since a new client is made for every call.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        } catch (Exception e) {
            Log.e("CallWebServiceAsyncTask ===in Exception", "Exception " + e.toString());
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Only the board-status call blocks the UI with a non-cancelable dialog; all other calls
        // run with no visible progress.
        if (wsMethod.equals("GetAllBordStatusByRoomId")) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading.. Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Any exception from `dismiss` is ignored, so that the result handling below still runs
        // even if the dialog can no longer be dismissed.
        if (wsMethod.equals("GetAllBordStatusByRoomId"))
            if (progressDialog != null && progressDialog.isShowing())
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
        // `parse` is null whenever the request failed, returned no entity or could not be
        // unwrapped, and all of these cases produce the same toast.
        if (parse != null) {

            callParseAndSaveMethod(parse);
        } else {
            Toast.makeText(context, "Connection lost. Please try again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dispatches on `wsMethod`. Several of the parsers return a list whose first element is a
     * status string such as "Success~text", which is split on `~` and checked on its first part,
     * followed by typed entries from index 1 onward.
     */
    private void callParseAndSaveMethod(String s) {
        ParseAndSaveJsonData parseAndSaveJsonData = new ParseAndSaveJsonData(
                context, s);
        // Declared outside the loops so the remote and switch IDs carry over between entries. An
        // STB entry is filled with the TV IDs seen in earlier entries, and a later TV entry gets
        // the STB IDs, so the results depend on the order of entries.
        String strTVRemoteID = "";
        String strSTBRemoteID = "";
        String strTVSwitchID = "";
        String strSTBSwitchID = "";

        if (wsMethod.equals("GetRoomListByIp")) {
            ArrayList<Object> objectArrayList = parseAndSaveJsonData
                    .parseRoomList();
            ArrayList<RoomList> RoomLists = new ArrayList<RoomList>();

            String message = (String) objectArrayList.get(0);
            String[] message_arr = message.split("~");

            // On failure, only the part before the first `~` is shown to the user.
            if (message_arr[0].equals("Success")) {
                for (int i = 1; i < objectArrayList.size(); i++) {
                    RoomLists.add((RoomList) objectArrayList.get(i));
                }

                ((MainActivity) context).showRoomListDialog(RoomLists);

            } else
                Toast.makeText(context, message_arr[0],
                        Toast.LENGTH_LONG)
                        .show();
        }

        if (wsMethod.equals("BindDropDownschedular")) {
            ArrayList<Object> objectArrayList = parseAndSaveJsonData.parseThemeList();
            ArrayList<ThemeList> themeLists = new ArrayList<ThemeList>();
            String message = (String) objectArrayList.get(0);
            String[] message_arr = message.split("~");
            // Unlike the room list, a non-success status here shows nothing.
            if (message_arr[0].equals("Success")) {
                for (int i = 1; i < objectArrayList.size(); i++) {
                    themeLists.add((ThemeList) objectArrayList.get(i));
                }

                ((ThemeListFragment) context).showThemeListDialog(themeLists);
            }

        }
        if (wsMethod.equals("IsImeiRegister")) {
            parseAndSaveJsonData.parseIsLogin();
        }
        if (wsMethod.equals("RegisterIMEI")) {
            ArrayList<Object> list= parseAndSaveJsonData.registeredIMEI();
            Toast.makeText(context, list.get(0).toString(), Toast.LENGTH_LONG)
                    .show();
        }
        if (wsMethod.equals("Updatedatschedular")) {
            parseAndSaveJsonData.updateTheme();
        }
        if (wsMethod.equals("GetMappedSchedule")) {
            ArrayList<ThemeRoomList> themeRoomListArrayList = parseAndSaveJsonData.parseThemeViewTheme();
            // Needs the four-argument constructor; otherwise `viewThemeInterFace` is null at this
            // point.
            viewThemeInterFace.onViewTheme(themeRoomListArrayList);
        }
        if (wsMethod.equals("ApplyScene")) {
            HashMap<String, String> hashMap = parseAndSaveJsonData.parseApplyTheme();
            // An empty map means nothing was parsed, so no toast is shown. The message is shown
            // with "Apply" replaced by "applied".
            if (!hashMap.isEmpty()) {
                Toast.makeText(context, hashMap.get("Message").replace("Apply", "applied"), Toast.LENGTH_LONG).show();
            }

        }

        // After `parseDashBoardUpdate`, the static `ParseAndSaveJsonData.roomid` holds room key →
        // board key → "boardId---applianceId" key → array of per-switch JSON strings. The loops
        // walk all three levels and build one `BordList` per JSON string.
        if (wsMethod.equals("GetAllBordStatusByRoomId")) {
            ArrayList<Object> objectArrayList = parseAndSaveJsonData
                    .parseDashBoardUpdate();
            ArrayList<BordList> BordLists = new ArrayList<BordList>();

            String message = (String) objectArrayList.get(0);
            String[] message_arr = message.split("~");

            if (message_arr[0].equals("Success")) {
                for (Object key_Room : ParseAndSaveJsonData.roomid.keySet()) {
                    HashMap hashmap_BI = ParseAndSaveJsonData.roomid.get(key_Room.toString());

                    for (Object key : hashmap_BI.keySet()) {
                        HashMap hashmap_AI = (HashMap) hashmap_BI.get(key.toString());

                        for (Object ai_key : hashmap_AI.keySet()) {
                            String strAIKey = ai_key.toString();
                            // For example, the key "12---3" yields board "12" and appliance "3"; a
                            // key without `---` makes `parts[1]` throw, and that exception is not
                            // caught in this method.
                            String[] parts = strAIKey.split("---");
                            String strBoardID = parts[0];
                            String strApplianceID = parts[1];
                            // Only appliance entries whose board part matches the enclosing board
                            // key are used, and all others are skipped.
                            if (strBoardID.equals(key.toString())) {
                                String[] loadstatus = (String[]) hashmap_AI.get(ai_key.toString());

                                for (int j = 0; j < loadstatus.length; j++) {
                                    // Each switch entry has its own try, so an entry with a
                                    // missing field or bad JSON is skipped while the rest are
                                    // still added.
                                    try {
                                        BordList bordList = new BordList();
                                        JSONObject loadStatus_obj = new JSONObject(
                                                loadstatus[j]);


                                        bordList.setRoomId(""
                                                + key_Room.toString());
                                        bordList.setBoardId(""
                                                + key);
                                        bordList.setApplianceId(""
                                                + strApplianceID);

                                        // The appliance ID is compared against each type constant
                                        // in turn, and every matching block fills its own fields
                                        // on the same `BordList`.
                                        if (Integer.parseInt(strApplianceID) == AppConstants.LIGHT_APP_ID
                                                || Integer.parseInt(strApplianceID) == AppConstants.PLUG_APP_ID) {

                                            bordList.setLoadStatus(""
                                                    + loadStatus_obj
                                                    .getString("Status"));
                                            bordList.setIsLock(""
                                                    + loadStatus_obj
                                                    .getString("IsLock"));
                                            if (loadStatus_obj.has("UnitReading"))
                                                bordList.setUnitReading(""
                                                        + loadStatus_obj.getString("UnitReading"));

                                            // Saves the status under the switch ID followed by the
                                            // board key. For example, switch "3" on board "12" is
                                            // stored under "312".
                                            Util.saveStringPreferences(context, "" + loadStatus_obj.getString("SwitchId") + key, loadStatus_obj.getString("Status"));
                                        }
                                        if (Integer.parseInt(strApplianceID) == AppConstants.FAN_APP_ID
                                                || Integer.parseInt(strApplianceID) == AppConstants.DIMMER_APP_ID) {
                                            bordList.setSpeed(""
                                                    + loadStatus_obj
                                                    .getString("Speed"));
                                            if (loadStatus_obj.has("IsLock"))
                                                bordList.setIsLock("" + loadStatus_obj.getString("IsLock"));
                                        }



                                        if (Integer.parseInt(strApplianceID) == AppConstants.AC_APP_ID || Integer.parseInt(strApplianceID) == AppConstants.TV_REMOTE_APP_ID) {
                                            strTVRemoteID = loadStatus_obj.getString("RemoteId");
                                            strTVSwitchID = loadStatus_obj.getString("SwitchId");
                                            if (loadStatus_obj.has("IsOnOff"))
                                                bordList.setIsOnOff(loadStatus_obj.getBoolean("IsOnOff"));
                                            bordList.setRemoteId(""+strTVRemoteID);
                                            bordList.setStbRemoteId(""+strSTBRemoteID);
                                            bordList.setTVDeviceId(""+strTVSwitchID);
                                            bordList.setSTBDeviceId(""+strSTBSwitchID);
                                        }
                                        if (Integer.parseInt(strApplianceID) == AppConstants.STB_REMOTE_APP_ID) {
                                            strSTBRemoteID = loadStatus_obj.getString("RemoteId");
                                            strSTBSwitchID = loadStatus_obj.getString("SwitchId");
                                            bordList.setRemoteId(""+strTVRemoteID);
                                            bordList.setStbRemoteId(""+strSTBRemoteID);
                                            bordList.setTVDeviceId(""+strTVSwitchID);
                                            bordList.setSTBDeviceId(""+strSTBSwitchID);

                                        }
                                        if (Integer.parseInt(strApplianceID) == AppConstants.AC_PLUG_APP_ID) {
                                            bordList.setLoadStatus(""
                                                    + loadStatus_obj
                                                    .getString("Status"));
                                            bordList.setIsLock(""
                                                    + loadStatus_obj
                                                    .getString("IsLock"));
                                            // AC plugs read `UnitReading` as an int and require
                                            // it, whereas lights and plugs copy it only when
                                            // present.
                                            bordList.setUnitReading(""
                                                    + loadStatus_obj
                                                    .getInt("UnitReading"));

                                            Util.saveStringPreferences(context, "" + loadStatus_obj.getString("SwitchId") + key, loadStatus_obj.getString("Status"));
                                        }
                                        if (Integer.parseInt(strApplianceID) == AppConstants.CURTAIN_APP_ID) {
                                            bordList.setSpeed(""
                                                    + loadStatus_obj
                                                    .getString("Speed"));
                                        }
                                        // Entries with appliance ID 14 carry a Base64 image that
                                        // is decoded, scaled and shown right away. The entry is
                                        // still added to the list afterwards.
                                        if (Integer.parseInt(strApplianceID) == 14) {
                                            String str = loadStatus_obj
                                                    .getString("Image");
                                            if (str != null) {
                                                // Keeps only the text after the first comma,
                                                // dropping any data-URI style prefix. With no comma,
                                                // `indexOf` returns -1 and the whole string is
                                                // decoded.
                                                byte[] decodedString = Base64.decode(str.substring(str.indexOf(",") + 1).getBytes(), Base64.DEFAULT);
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inSampleSize = 1;
                                                Bitmap decodedByte = getRoundedShape(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options));
                                                ((MainActivity) context).showImage(decodedByte);
                                            }

                                        }


                                        // `SwitchId` and `AppName` are required for every
                                        // appliance type; if either is missing, the entry is
                                        // dropped by the catch.
                                        bordList.setSwitchId(""
                                                + loadStatus_obj.getString("SwitchId"));
                                        bordList.setApplianceName(""
                                                + loadStatus_obj.getString("AppName"));

                                        BordLists.add(bordList);
                                    } catch (Exception e) {
                                        System.out.println("exception==" + e);
                                    }

                                }
                            }
                        }

                    }
                }


                ((MainActivity) context).showDashBoardDialog(BordLists);
            } else
                Toast.makeText(context, message_arr[0], Toast.LENGTH_LONG).show();

        }
        if (wsMethod.equals("GetAllBordStatusByRoomId")) {

        }
        if (wsMethod.equals("GetImage")) {
            // Uses the same prefix stripping and decoding as the board-status image. If the bytes
            // are not a valid image, `decodeByteArray` returns null and `getRoundedShape` passes
            // that null on.
            String str = parseAndSaveJsonData.parseGetImage();
            if (str != null) {
                str = str.substring(str.indexOf(",") + 1);
                Log.v("value", str);
                byte[] decodedString = Base64.decode(str.getBytes(), Base64.DEFAULT);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                Bitmap decodedByte = getRoundedShape(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options));
                ((MainActivity) context).showImage(decodedByte);
            }
        }
        if (wsMethod.equals("OperateDevice")) {


        }

    }

    /**
     * Despite its name, it draws the whole source stretched onto a fixed 400×400 ARGB_8888 bitmap
     * without keeping the aspect ratio or clipping to a shape. A null input gives a null result.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 400;
        int targetHeight = 400;
        Bitmap targetBitmap = null;
        if (scaleBitmapImage != null) {
            targetBitmap = Bitmap.createBitmap(targetWidth,
                    targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);
            Bitmap sourceBitmap = scaleBitmapImage;
            canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);
        }
        return targetBitmap;
    }

    /**
     * Starts from the `cloudBaseURL` value saved in the "Register" preferences, or the built-in
     * default, and writes the chosen URL to the global `AppConstants.BASE_URL`. That value is used
     * by any later call.
     */
    public void setBaseURL() {
        String baseURL = context.getSharedPreferences("Register", Context.MODE_PRIVATE)
                .getString("cloudBaseURL", "http://manage.gateway.example/demoUI/RestAPI/RestGateWay.asmx/");

        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        // On Android, `getSSID` reports "<unknown ssid>" when no network name is available; that
        // value is treated the same as having no Wi-Fi.
        String SSID = wifiInfo != null ? wifiInfo.getSSID() : null;

        // Use the local gateway when connected to a WiFi network and its IP is known
        if (wifiInfo != null && !SSID.equalsIgnoreCase("<unknown ssid>") && !MainActivity.m_strDomcomIP.equals("")) {
            baseURL = "http://" + MainActivity.m_strDomcomIP + ":" + MainActivity.m_nDomcomPort + "/" + "LocalGateWay/RestGateWay.asmx/";
            // Only ever cleared here; it is set back to true only by a constructor, not when a
            // later call to this method falls back to the cloud URL.
            isGobal = false;
        }
        AppConstants.BASE_URL = baseURL;
    }

}
