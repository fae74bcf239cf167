/*
 * Builds the main dashboard screen. It shows a header with either a spinner of GUID entries or a
 * plain title, a settings dropdown (theme, scene, refresh, about), the profile picture, a
 * notification count, and a count of active appliances for each type. All data comes from static
 * fields on MainActivity, ParseAndSaveJsonData, GcmIntentService and CallWebServiceAsyncTask.
 * Actions that need reloading are passed to the host, which is cast to MainActivity. Tapping an
 * active appliance icon or the child-lock icon clears the back stack and puts the matching
 * fragment in this fragment's container. updateDashboardText and UpdateProfileImage write to views
 * bound in onCreateView, so they must only run after it.
 */
package com.veltator.talkinghomes.android.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltator.talkinghomes.android.GcmIntentService;
import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;
import com.veltator.talkinghomes.android.entities.BordList;
import com.veltator.talkinghomes.android.util.AppConstants;

import java.util.ArrayList;

public class DashBoardFragment extends Fragment {
    private ImageView light_img, ac_img, fan_img, switch_img, dimmer_icon, prf_img_view, user_profile_default;
    private TextView light_num_tv, ac_num_tv, fan_num_tv, switch_num_tv, dimmer_num_tv;
    private LinearLayout dropDownview;
    /**
     * Static, so other classes can read the content-frame id without a reference to this fragment;
     * it is set each time onCreateView runs.
     */
    public static int container_id;
    private Context context = getActivity();
    private Spinner guid_list;
    private RelativeLayout refresh;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * The user id read from the "Register" preferences, or "" if none is stored. It is passed
     * along when a different GUID is selected.
     */
    private String appUserID;

    @Override

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set again here because the field initializer ran before the fragment was attached, when
        // getActivity() had no activity to return.
        context = getActivity();
        View view = inflater.inflate(R.layout.dashboard_layout, container, false);
        container_id = R.id.content_frame;
        sharedPreferences = getActivity().getSharedPreferences("Register", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        appUserID = sharedPreferences.getString("UserId", "");
        Button button_theme = (Button) view.findViewById(R.id.button_theme);
        dropDownview = (LinearLayout) view.findViewById(R.id.dropdownView);
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.maindashboard);
        prf_img_view = (ImageView) view.findViewById(R.id.user_profile_pic);
        user_profile_default = (ImageView) view.findViewById(R.id.user_profile_default);
        ImageView image_notification = (ImageView) view.findViewById(R.id.image_notification);
        ImageView image_message = (ImageView) view.findViewById(R.id.image_message);
        TextView notification_no = (TextView) view.findViewById(R.id.notification_no);
        ImageView imageButton = (ImageView) view.findViewById(R.id.imageview_drawer);
        // The count is taken once when the view is built; later changes to critical_msgList are
        // not shown until the view is created again.
        notification_no.setText(GcmIntentService.critical_msgList.size() + "");
        final TextView top_text = (TextView) view.findViewById(R.id.top_content);
        refresh = (RelativeLayout) view.findViewById(R.id.refresh_rl);
        RelativeLayout theme = (RelativeLayout) view.findViewById(R.id.theme_rl);
        RelativeLayout scene = (RelativeLayout) view.findViewById(R.id.scene_rl);
        RelativeLayout about = (RelativeLayout) view.findViewById(R.id.about_rl);
        guid_list = (Spinner) view.findViewById(R.id.list_guid);
        // The GUID spinner replaces the static title only when at least one entry was parsed; with
        // an empty list the title stays visible and the spinner is hidden.
        if (ParseAndSaveJsonData.multiGUIDList.size() > 0) {
            // A subclass of ArrayAdapter that only changes the text color of the open dropdown
            // rows. The cast at the TextView line depends on each dropdown row's root view being a
            // TextView.
            ArrayAdapter adapter = new ArrayAdapter(context, R.layout.spinner_item, ParseAndSaveJsonData.multiGUIDList) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTextColor(Color.parseColor("#505050"));
                    return view;
                }
            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            guid_list.setAdapter(adapter);
            // Preselects the entry equal to the current DOMCOM, so the spinner opens on the
            // installation now in use.
            guid_list.setSelection(ParseAndSaveJsonData.multiGUIDList.indexOf(ParseAndSaveJsonData.DOMCOM));
            top_text.setVisibility(View.GONE);
            guid_list.setVisibility(View.VISIBLE);

        } else {
            top_text.setVisibility(View.VISIBLE);
            guid_list.setVisibility(View.GONE);
        }

        // The spinner also reports its first selection when it is laid out. Because that entry
        // already maps to the current GUID, the check below ignores it, and only a real change of
        // entry reloads data.
        guid_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String select_Domcom = guid_list.getSelectedItem().toString();
                String select_GUID = ParseAndSaveJsonData.multiGUIDHash.get(select_Domcom);
                // For example, if the current GUID is G1 and the user picks an entry that
                // multiGUIDHash maps to G2, both GUID and DOMCOM are updated and the host reloads
                // every API with the stored user id. The comparison ignores case, so G1 and g1
                // count as the same GUID.
                if (!select_GUID.equalsIgnoreCase(ParseAndSaveJsonData.GUID)) {
                    ParseAndSaveJsonData.GUID = select_GUID;
                    ParseAndSaveJsonData.DOMCOM = select_Domcom;
                    ((MainActivity) context).callAllAPI(true, appUserID);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Theme and scene entries do nothing until the dashboard list has entries. When
                // they do act, the dropdown is hidden first, then ThemeListFragment is started
                // with IsScene telling which mode to show.
                if (MainActivity.dashboardArrayList.size() > 0) {
                    dropDownview.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(getActivity(), ThemeListFragment.class);
                    intent.putExtra("IsScene", false);
                    startActivity(intent);
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownview.setVisibility(View.INVISIBLE);
                ((MainActivity) context).getRefreshData(true);
            }
        });

        scene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.dashboardArrayList.size() > 0) {
                    dropDownview.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(getActivity(), ThemeListFragment.class);
                    intent.putExtra("IsScene", true);
                    startActivity(intent);
                }
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownview.setVisibility(View.INVISIBLE);
                // The dialog's window attributes are copied, then widened to the full screen
                // width, given a content-sized height and centered, before the dialog is shown.
                final Dialog builder = new Dialog(context);

                builder.setContentView(R.layout.aboutdialog);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(builder.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                builder.getWindow().setAttributes(lp);
                TextView ok_btn = (TextView) builder.findViewById(R.id.button_ok);

                PackageInfo pInfo = null;
                TextView version = (TextView) builder.findViewById(R.id.version);
                TextView companyName = (TextView) builder.findViewById(R.id.companyName);
                try {
                    // Reads this app's own package info with no extra flags; only versionName is
                    // used, shown as "Version " followed by that name.
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String versionName = pInfo.versionName;
                version.setText("Version " + versionName);
                companyName.setText("Copyright \u00a9 2017 Acme Home Systems");
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        builder.cancel();
                    }
                });
                builder.show();

            }
        });
        // Shows the stored profile bitmap if there is one, otherwise the default picture;
        // UpdateProfileImage repeats this for later changes.
        if (MainActivity.userImage != null) {
            prf_img_view.setImageBitmap(MainActivity.userImage);
            user_profile_default.setVisibility(View.GONE);
            prf_img_view.setVisibility(View.VISIBLE);
        } else {
            prf_img_view.setVisibility(View.GONE);
            user_profile_default.setVisibility(View.VISIBLE);
        }
        button_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the dropdown's theme entry, this button opens the theme list even when
                // the dashboard list is empty.
                Intent intent = new Intent(getActivity(), ThemeListFragment.class);
                intent.putExtra("IsScene", false);
                startActivity(intent);
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.onClick();
            }
        });

        ImageView imageView_setting = (ImageView) view.findViewById(R.id.imageView_setting);
        imageView_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the dropdown unless it shows, however it was closed. bringToFront
                // keeps it drawn above sibling views.
                if (dropDownview.getVisibility() != View.VISIBLE) {
                    dropDownview.setVisibility(View.VISIBLE);
                    dropDownview.bringToFront();
                } else {
                    dropDownview.setVisibility(View.GONE);
                    dropDownview.bringToFront();
                }
            }
        });
        Button cloudRefresh = (Button) view.findViewById(R.id.refreshCloud);
        // When isGobal is set, the cloud refresh button is made invisible; it keeps its space in
        // the layout but cannot be tapped.
        if (CallWebServiceAsyncTask.isGobal) {
            cloudRefresh.setVisibility(View.INVISIBLE);
        }
        cloudRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).refreshCloud();
            }
        });
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the main layout closes an open dropdown; if the dropdown is
                // already hidden, nothing changes.
                if (dropDownview.getVisibility() == View.VISIBLE) {
                    dropDownview.setVisibility(View.INVISIBLE);
                }
            }
        });


        // These count labels and icons must be bound before updateDashboardText runs just below,
        // because it writes to them.
        light_num_tv = (TextView) view.findViewById(R.id.light_num);
        fan_num_tv = (TextView) view.findViewById(R.id.fan_num);
        switch_num_tv = (TextView) view.findViewById(R.id.switch_num);
        ac_num_tv = (TextView) view.findViewById(R.id.ac_num);
        dimmer_num_tv = (TextView) view.findViewById(R.id.dimmer_num);
        light_img = (ImageView) view.findViewById(R.id.light_icon);
        fan_img = (ImageView) view.findViewById(R.id.fan_icon);
        switch_img = (ImageView) view.findViewById(R.id.plug_icon);
        ac_img = (ImageView) view.findViewById(R.id.minisplit_icon);
        dimmer_icon = (ImageView) view.findViewById(R.id.dimmer_icon);
        ImageView child_lock_img = (ImageView) view.findViewById(R.id.imageview_child_lock);
        updateDashboardText(view);
        child_lock_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the back stack and shows ChildLockListFargment in this fragment's
                // container, with applience_id set to 1 in its arguments.
                DashBoardFragment.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // for clearing passed stack if there is any

                ChildLockListFargment rFragment = new ChildLockListFargment(); //replacing the fragment
                Bundle data = new Bundle();
                data.putInt("applience_id", 1);
                rFragment.setArguments(data);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(((ViewGroup) getView().getParent()).getId(), rFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        image_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both header icons open NotificationActivity: "call" is 0 for the notification
                // icon and 1 for the message icon.
                Intent i = new Intent(getActivity(), NotificationActivity.class);
                i.putExtra("call", 0);
                startActivity(i);
            }
        });
        image_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), NotificationActivity.class);
                i.putExtra("call", 1);
                startActivity(i);
            }
        });
        return view;
    }

    /**
     * Counts the active appliances of each type in MainActivity.dashboardArrayList. Lights, plugs
     * and AC plugs count when their load status is "on" in any letter case; a null status is
     * skipped. Fans and dimmers count when their parsed speed is not zero. For example, light
     * "ON", light "off" and a fan with speed "2" give lights 1 and fans 1, and every other type 0.
     * Appliance ids that match none of the five cases are ignored. A non-numeric id or speed makes
     * Integer.parseInt throw NumberFormatException. With an empty list, no label or icon is
     * touched.
     */
    public void updateDashboardText(View view) {
        ArrayList<BordList> dashboardlist = MainActivity.dashboardArrayList;
        if (dashboardlist.size() > 0) {
            int light_num = 0, fan_num = 0, switch_num = 0, ac_num = 0, dimmer_num = 0;
            for (int i = 0; i < dashboardlist.size(); i++) {
                BordList bordList;
                bordList = dashboardlist.get(i);
                int app_id = Integer.parseInt(bordList.getApplianceId());
                String status_array = bordList.getLoadStatus();
                switch (app_id) {
                    case AppConstants.LIGHT_APP_ID:
                        if (status_array != null) {
                            if (status_array.equalsIgnoreCase("on")) {
                                light_num++;
                            }
                        }
                        break;
                    case AppConstants.FAN_APP_ID:
                        int speed = Integer.parseInt(bordList.getSpeed());
                        if (speed != 0) {
                            fan_num++;
                        }
                        break;
                    case AppConstants.PLUG_APP_ID:
                        if (status_array != null) {
                            if (status_array.equalsIgnoreCase("on")) {
                                switch_num++;
                            }
                        }
                        break;
                    case AppConstants.DIMMER_APP_ID:
                        int speed1 = Integer.parseInt(bordList.getSpeed());
                        if (speed1 != 0) {
                            dimmer_num++;
                        }
                        break;
                    case AppConstants.AC_PLUG_APP_ID:
                        if (status_array != null) {
                            if (status_array.equalsIgnoreCase("on")) {
                                ac_num++;
                            }
                        }
                        break;
                }
            }
            light_num_tv.setText(light_num + "");
            fan_num_tv.setText(fan_num + "");
            switch_num_tv.setText(switch_num + "");
            ac_num_tv.setText(ac_num + "");
            dimmer_num_tv.setText(dimmer_num + "");
            // A non-zero count turns its icon on, makes the icon open the appliance list, and
            // makes its label black. A zero count only sets the off picture, so an icon whose
            // count is zero on the first pass has no tap action.
            if (light_num != 0) {
                light_img.setOnClickListener(onClickListener);
                light_img.setImageDrawable(view.getResources().getDrawable(R.drawable.bulb_on));
                light_num_tv.setTextColor(Color.parseColor("#000000"));
            } else {
                light_img.setImageDrawable(view.getResources().getDrawable(R.drawable.bulb_off));
            }
            if (fan_num != 0) {
                fan_img.setOnClickListener(onClickListener);
                fan_img.setImageDrawable(view.getResources().getDrawable(R.drawable.fan_on));
                fan_num_tv.setTextColor(Color.parseColor("#000000"));
            } else {
                fan_img.setImageDrawable(view.getResources().getDrawable(R.drawable.fan_off));
            }
            if (switch_num != 0) {
                switch_img.setOnClickListener(onClickListener);
                switch_img.setImageDrawable(view.getResources().getDrawable(R.drawable.plug_on));
                switch_num_tv.setTextColor(Color.parseColor("#000000"));
            } else {
                switch_img.setImageDrawable(view.getResources().getDrawable(R.drawable.plug_off));
            }
            if (ac_num != 0) {
                ac_img.setImageDrawable(view.getResources().getDrawable(R.drawable.ac_on));
                ac_img.setOnClickListener(onClickListener);
                ac_num_tv.setTextColor(Color.parseColor("#000000"));
            } else {
                ac_img.setImageDrawable(view.getResources().getDrawable(R.drawable.ac_off));
            }
            if (dimmer_num != 0) {
                dimmer_icon.setImageDrawable(view.getResources().getDrawable(R.drawable.dimmer_on));
                dimmer_icon.setOnClickListener(onClickListener);
                dimmer_num_tv.setTextColor(Color.parseColor("#000000"));
            } else {
                dimmer_icon.setImageDrawable(view.getResources().getDrawable(R.drawable.dimmer_off));
            }
        }
    }

    /**
     * Built when the fragment is constructed, so it already exists when updateDashboardText
     * attaches it during onCreateView. The tapped view's id picks the applience_id argument, and
     * the list fragment replaces this one in its container after the back stack is cleared. A view
     * id that is not one of the five cases leaves the arguments bundle empty.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DashBoardFragment.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // for clearing passed stack if there is any

            DashboardAppliancesListFragment rFragment = new DashboardAppliancesListFragment(); //replacing the fragment
            Bundle data = new Bundle();
            switch (v.getId()) {
                case R.id.light_icon:
                    data.putInt("applience_id", AppConstants.LIGHT_APP_ID);
                    break;
                case R.id.fan_icon:
                    data.putInt("applience_id", AppConstants.FAN_APP_ID);
                    break;
                case R.id.plug_icon:
                    data.putInt("applience_id", AppConstants.PLUG_APP_ID);
                    break;
                case R.id.minisplit_icon:
                    data.putInt("applience_id", AppConstants.AC_PLUG_APP_ID);
                    break;
                case R.id.dimmer_icon:
                    data.putInt("applience_id", AppConstants.DIMMER_APP_ID);
                    break;
            }
            rFragment.setArguments(data);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(((ViewGroup) getView().getParent()).getId(), rFragment);
            ft.addToBackStack(null);
            ft.commit();


        }
    };

    /**
     * Sets a bitmap as the background with setBackground, which needs API 16. The BitmapDrawable
     * gets the activity's resources so it is scaled for the screen density.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundV16Plus(View view, Bitmap drawable) {
        view.setBackground(new BitmapDrawable(getActivity().getResources(), drawable));
    }

    /**
     * Variant for API levels before 16, using the deprecated setBackgroundDrawable and a
     * BitmapDrawable made without resources.
     */
    @SuppressWarnings("deprecation")
    private void setBackgroundV16Minus(View view, Bitmap drawable) {
        view.setBackgroundDrawable(new BitmapDrawable(drawable));
    }

    /**
     * Lets the host refresh the picture after MainActivity.userImage changes. It writes to views
     * bound in onCreateView, so it must only be called after that method has run.
     */
    public void UpdateProfileImage() {
        if (MainActivity.userImage != null) {
            prf_img_view.setImageBitmap(MainActivity.userImage);
            user_profile_default.setVisibility(View.GONE);
            prf_img_view.setVisibility(View.VISIBLE);
        } else {
            prf_img_view.setVisibility(View.GONE);
            user_profile_default.setVisibility(View.VISIBLE);
        }
    }

}
