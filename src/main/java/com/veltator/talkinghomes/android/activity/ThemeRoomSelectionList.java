/*
 * Lets the user pick rooms from ParseAndSaveJsonData.roomLists through RoomSelectionListAdapter,
 * whose static roomListIds holds the chosen ids. Each NEXT press takes the first queued id off
 * that list and opens ThemeSelectedRoomList for it, passing the IsSceneCheck flag on; with nothing
 * queued it shows a toast instead. Because the queue is static, later returns to this screen
 * continue with the next id. onResume rebinds the adapter once the queue is empty and always
 * empties ThemeSelectedRoomList.hasmap_Room.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.adapter.RoomSelectionListAdapter;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.RoomList;

import java.util.ArrayList;

public class ThemeRoomSelectionList extends Activity {


    private Context context;
    private ListView lv;
    private RoomSelectionListAdapter roomSelectionListAdapter;
    private Button next_list;
    private ArrayList<RoomList> roomLists;
    ImageView img_back_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.room_list_layout);
        context = ThemeRoomSelectionList.this;
        next_list = (Button) findViewById(R.id.next_btn);
        next_list.setText("NEXT");
        img_back_icon = (ImageView) findViewById(R.id.img_back_icon);
        lv = (ListView) findViewById(R.id.simple_list);
        // The same list object as ParseAndSaveJsonData.roomLists, not a copy.
        roomLists = ParseAndSaveJsonData.roomLists;

        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText("SELECT ROOMS");

        roomSelectionListAdapter = new RoomSelectionListAdapter(context, roomLists);
        lv.setAdapter(roomSelectionListAdapter);

        ImageView imageview_home = (ImageView) findViewById(R.id.imageview_home);

        imageview_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("theme", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        img_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        onClick();

    }

    public void onClick() {
        next_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's static list of selected ids acts as a queue shared across screens.
                ArrayList<String> roomListIds = RoomSelectionListAdapter.roomListIds;
                if (roomListIds.size() > 0) {

                    Intent intent = new Intent(context, ThemeSelectedRoomList.class);
                    // Read before removal: with ids ["5","9"] the first press opens room "5" and
                    // leaves ["9"] for the next press.
                    String room_id = roomListIds.get(0);
                    intent.putExtra("room_id", room_id);
                    // Read from this activity's own intent at click time and forwarded under the
                    // same key.
                    boolean isScene = getIntent().getExtras().getBoolean("IsSceneCheck");
                    intent.putExtra("IsSceneCheck", isScene);
                    roomListIds.remove(0);
                    startActivity(intent);
                } else {
                    Toast.makeText(ThemeRoomSelectionList.this, "Please select room", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is bound over roomLists only once the queue is empty, that is after every
        // selected room has been taken.
        if (RoomSelectionListAdapter.roomListIds.size() == 0) {
            roomSelectionListAdapter = new RoomSelectionListAdapter(context, roomLists);
            lv.setAdapter(roomSelectionListAdapter);
        }
        // Runs on every resume, including the first one after onCreate, so the shared room map is
        // emptied whenever this screen comes back.
        ThemeSelectedRoomList.hasmap_Room.clear();
    }
}
