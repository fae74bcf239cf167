/*
 * Shows the messages in the static GcmIntentService.critical_msgList through a NotificationAdapter
 * on the notifications layout. The action bar home item closes the activity.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.veltator.talkinghomes.android.GcmIntentService;
import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.adapter.NotificationAdapter;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        Bundle extra= getIntent().getExtras();
        if(extra!=null){
            // Callers set "call" to 0 from the notification icon and to 1 from the message icon;
            // getInt yields 0 when it is absent.
            int call = extra.getInt("call");
        }
        NotificationAdapter adapter=new NotificationAdapter(this, GcmIntentService.critical_msgList);

        ListView listView=(ListView)findViewById(R.id.mobile_list);
        // The adapter is attached only when the layout contains R.id.mobile_list.
        if(listView!=null){
            listView.setAdapter(adapter);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
