/*
 * Shows a child-lock screen: an expandable list built from
 * ExpandableListDataPump.getChildlockList(), plus a master switch whose state is kept in the
 * boolean preference "main_switch". The map's keys become the group titles, and the same map goes
 * to the adapter for each group's children. The home icon and the Back key both clear the fragment
 * back stack and put a new DashBoardFragment in this fragment's container. Scroll-state changes
 * from the list are copied into the static scrollState field.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.adapter.ChildLockExpandableListAdapter;
import com.veltator.talkinghomes.android.adapter.ExpandableListDataPump;
import com.veltator.talkinghomes.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildLockListFargment extends Fragment {

    /**
     * Kept as a field so the adapter built in onCreateView outlives that call; each time the view
     * is recreated, a new adapter replaces it.
     */
    private ChildLockExpandableListAdapter expandableListAdapter;
    private Context context;
    /**
     * Last scroll state the list reported, kept static so it can be read without a reference to
     * this fragment. It starts idle and is shared by every instance.
     */
    public static int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    boolean imgSetting = true;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the listeners below, which run later and read this field rather than calling
        // getActivity() each time.
        context = getActivity();
        View v = inflater.inflate(R.layout.child_lock_layout, container, false);
        ExpandableListView expandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);
        HashMap expandableListDetail = ExpandableListDataPump.getChildlockList();
        // The group titles are the map's keys, copied into a list in the map's own iteration
        // order. The full map is also passed so the adapter can find each title's children.
        List expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        expandableListAdapter = new ChildLockExpandableListAdapter(context, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        TextView header_tv = (TextView) v.findViewById(R.id.tv_content);
        header_tv.setText("CHILD LOCK");
        ImageView imageButton = (ImageView) v.findViewById(R.id.imageview_drawer);
        ImageView imageview_home = (ImageView) v.findViewById(R.id.imageview_home);
        ImageView imageView_setting = (ImageView) v.findViewById(R.id.imageView_setting);
        final Switch child_lock_switch = (Switch) v.findViewById(R.id.child_lock_switch);
        // The switch starts from the stored "main_switch" value, so its state survives leaving and
        // reopening this screen.
        child_lock_switch.setChecked(Util.getBoolPreferences(context, "main_switch"));

        child_lock_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written back at once under the same key read above. The
                // setChecked call after it sets the state the switch already has, so it changes
                // nothing and does not call this listener again.
                Util.saveBoolPreferences(context, "main_switch", isChecked);
                child_lock_switch.setChecked(isChecked);
            }
        });
        // This screen has no settings dropdown, so the shared header's settings icon is hidden.
        imageView_setting.setVisibility(View.GONE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.onClick();
            }
        });
        imageview_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
                // entry. The replace below is committed after it, so the stack ends up holding
                // only the dashboard transaction.
                ChildLockListFargment.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // for clearing passed stack if there is any

                DashBoardFragment fragment = new DashBoardFragment(); //replacing the fragment
                FragmentManager frgManager = getFragmentManager();
                // The target container is whatever view holds this fragment's root, so the
                // dashboard takes the slot this screen is using.
                frgManager.beginTransaction().replace(((ViewGroup) getView().getParent()).getId(), fragment).addToBackStack(null).commit();

            }
        });
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("scrollState", scrollState + "");
                // Only state changes are recorded (idle, touch scroll or fling); onScroll below
                // does nothing.
                ChildLockListFargment.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });


        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks unconsumed, so the list's default click
                // handling still runs.
                return false;
            }
        });
        // The root must be focusable in touch mode and hold focus, or key events such as Back
        // would not reach the key listener set on it below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes Back, so the activity's own back handling does not run
                // while this view has focus. Only the key's release acts, once per press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.v("childLockList", "Back Pressed");
                    // This is the same reset as the home icon: clear the back stack, then put a
                    // new dashboard in this fragment's container.
                    ChildLockListFargment.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // for clearing passed stack if there is any

                    DashBoardFragment rFragment = new DashBoardFragment(); //replacing the fragment
                    FragmentManager frgManager = getFragmentManager();
                    frgManager.beginTransaction().replace(((ViewGroup) getView().getParent()).getId(), rFragment).addToBackStack(null).commit();
                    return true;
                }
                return false;
            }
        });
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) item closes the whole hosting activity rather than going back to
                // the dashboard fragment.
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
