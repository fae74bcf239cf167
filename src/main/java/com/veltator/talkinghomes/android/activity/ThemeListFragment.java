/*
 * Shows the registered user's themes or scenes in a ListView, switching titles, button text and
 * request by the IsScene flag from the launching Intent. onCreate reads the user id from the
 * "Register" preferences, empties the static themeLists and makes home and back simply finish.
 * Each onResume re-reads the flag, sends the "BindDropDownschedular" request through
 * CallWebServiceAsyncTask and binds an adapter over themeLists, while the add button opens
 * ThemeInputFragment with the same flag. showThemeListDialog takes a fetched list, copies it into
 * themeLists and passes it to showListData, which rebinds or shows a toast when it is empty.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.adapter.ThemeListViewAdapter;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.ThemeList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListFragment extends Activity {


    private Context context;
    private ListView themeListobj;
    private TextView tv_content;
    private ImageView img_back_icon;
    private ThemeListViewAdapter themeListAdapter;
    private Button add_btn;
    /**
     * Static and shared: the adapters built here hold this same list object, onCreate empties it
     * on each creation and showThemeListDialog refills it in place.
     */
    public static ArrayList<ThemeList> themeLists = new ArrayList<>();

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Boolean isScene;
    String appUserID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_list_layout);

        sharedPreferences = getSharedPreferences("Register", MODE_PRIVATE);
        appUserID = sharedPreferences.getString("UserId", "");

        context = this;
        themeLists.clear();
        add_btn = (Button) findViewById(R.id.next_btn);
        img_back_icon = (ImageView) findViewById(R.id.img_back_icon);

        themeListobj = (ListView) findViewById(R.id.themeList);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ImageView imageview_home = (ImageView) findViewById(R.id.imageview_home);

        imageview_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        img_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate; getBoolean yields false when the key
        // is absent, which selects theme mode.
        isScene = getIntent().getExtras().getBoolean("IsScene");
        // The request is asynchronous, so the adapter bound below first shows whatever themeLists
        // holds at this moment, which is empty on the first start because onCreate cleared it.
        getThemeList(isScene);


        if (isScene == true) {
            tv_content.setText("SCENE LIST");
            add_btn.setText("New Scene");
        } else {
            tv_content.setText("THEME LIST");
            add_btn.setText("New Theme");

        }


        themeListAdapter = new ThemeListViewAdapter(ThemeListFragment.this, themeLists, isScene);
        themeListobj.setAdapter(themeListAdapter);

        add_btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // The scene flag travels under the same IsScene key this screen reads in onResume.
                Intent intent = new Intent(context, ThemeInputFragment.class);
                intent.putExtra("IsScene", isScene);

                startActivity(intent);
            }
        });
    }


    /**
     * Builds the body from the shared GUID, the flag and the user id read in onCreate; a
     * JSONException is only printed, and the request is still sent with the fields set so far.
     */
    public void getThemeList(Boolean isscene) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
            jsonObject.put("IsScene", isscene);
            jsonObject.put("UserId", appUserID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new CallWebServiceAsyncTask(context, "BindDropDownschedular", jsonObject).execute();
    }


    public void showThemeListDialog(ArrayList<ThemeList> themeArrayLists) {
        // Clearing comes before addAll, so themeArrayLists must be a different list from
        // themeLists or the result would be empty; the shared room selection map is emptied as
        // well.
        ThemeListFragment.themeLists.clear();
        ThemeSelectedRoomList.hasmap_Room.clear();
        themeLists.addAll(themeArrayLists);
        if (isScene == true) {
            showListData("There are no scenes in the list", themeLists);
        } else {
            showListData("There are no themes in the list", themeLists);
        }
    }

    /**
     * An empty list shows the toast and tells the current adapter, which shares the emptied list:
     * the caller passes themeLists itself, and onResume set that adapter over it.
     */
    public void showListData(String msg, ArrayList<ThemeList> list) {
        if (list.size() > 0) {


            themeListAdapter = new ThemeListViewAdapter(ThemeListFragment.this, list, isScene);
            themeListobj.setAdapter(themeListAdapter);

        } else {
            themeListAdapter.notifyDataSetChanged();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

        }
    }

}
