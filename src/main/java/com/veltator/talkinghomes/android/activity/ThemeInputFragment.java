/*
 * Collects a name and, for a theme, a start and end date and time, checks them, then sends them as
 * a JSON request through CallWebServiceAsyncTask. The boolean "IsScene" extra picks the mode: a
 * scene needs only a name and gets today's date and a slot one minute from now. Each date or time
 * field opens a picker dialog by id, and the picker listeners check the pick before writing the
 * field text. The time listeners also store the 24-hour slot as "HH-mm" in the static start_time
 * and end_time fields. The save button validates the fields in order and then calls addTheme.
 */
package com.veltator.talkinghomes.android.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.veltator.talkinghomes.android.R;
import com.veltator.talkinghomes.android.asynctasks.CallWebServiceAsyncTask;
import com.veltator.talkinghomes.android.asynctasks.ParseAndSaveJsonData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks through anonymous listeners set up in onCreate; the View.OnClickListener it
 * implements has an empty body.
 */
public class ThemeInputFragment extends Activity implements View.OnClickListener{

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Read from the "Register" preferences under "UserId", with "" when the key is missing, and
     * sent as the request's UserId.
     */
    private String appUserID;

    /**
     * Set once in onCreate from the launching intent and read by validation, addTheme and
     * goToNextActivity.
     */
    private Boolean isScene;
    private LinearLayout enDtime;
    private EditText start_date_editText;
    private EditText end_date_editText;
    private EditText start_time_editText;
    private EditText end_time_editText;
    private TextView name_text;
    /**
     * Static, so it is shared by every instance and readable from other classes; addTheme sets it
     * to the trimmed name just before sending.
     */
    public static String theme_name;
    /**
     * Static slot strings in 24-hour "HH-mm" form, such as "07-05", written by setStartTime and
     * setEndTime. They are saved in onSaveInstanceState and read back in onCreate.
     */
    public static String start_time;
    public static String end_time;

    private Context context;

    /**
     * Date and clock at onCreate time, used as the starting value of every picker dialog.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHrs;
    private int mMins;
    /**
     * Set to true only in scene mode; nothing in this class sets it back to false.
     */
    public static Boolean isSceneCheck= false ;

    TextInputLayout textInputName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theam_layout);
        // The fields restore their text after the process was killed, and the picked times come
        // back with them.
        if (savedInstanceState != null) {
            start_time = savedInstanceState.getString("start_time");
            end_time = savedInstanceState.getString("end_time");
        }
        context = ThemeInputFragment.this;
        sharedPreferences = context.getSharedPreferences("Register", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
        this.appUserID = this.sharedPreferences.getString("UserId", "");

        // getExtras() must return a bundle, so the launching intent needs at least one extra.
        // getBoolean gives false when "IsScene" is absent, which selects theme mode.
        isScene = getIntent().getExtras().getBoolean("IsScene");

        Button next_btn = (Button)findViewById(R.id.next_btn);
        start_date_editText = (EditText) findViewById(R.id.start_date_editText);
        end_date_editText = (EditText) findViewById(R.id.end_date_editText);

        start_time_editText = (EditText) findViewById(R.id.start_time_editText);
        end_time_editText = (EditText) findViewById(R.id.end_time_editText);

        // One watcher per field, each holding the EditText it was built with.
        start_date_editText.addTextChangedListener(new GenericTextWatcher(start_date_editText));
        end_date_editText.addTextChangedListener(new GenericTextWatcher(end_date_editText));
        start_time_editText.addTextChangedListener(new GenericTextWatcher(start_time_editText));
        end_time_editText.addTextChangedListener(new GenericTextWatcher(end_time_editText));

        TextInputLayout startTime = (TextInputLayout) findViewById(R.id.start_time);
        TextInputLayout enDtime = (TextInputLayout) findViewById(R.id.end_time);
        TextInputLayout start_date = (TextInputLayout) findViewById(R.id.start_date);
        TextInputLayout endDate = (TextInputLayout) findViewById(R.id.end_date);

        TextView tv_content = (TextView)findViewById(R.id.tv_content);

        ImageView img_back_icon = (ImageView)findViewById(R.id.img_back_icon);
        img_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if(isScene){
            tv_content.setText("ENTER SCENE DETAILS");
            next_btn.setText("SAVE SCENE");
            startTime.setVisibility(View.INVISIBLE);
            enDtime.setVisibility(View.INVISIBLE);
            start_date.setVisibility(View.INVISIBLE);
            endDate.setVisibility(View.INVISIBLE);

        }else {
            tv_content.setText("ENTER THEME DETAILS");
            next_btn.setText("SAVE THEME");

        }

        name_text = (EditText) findViewById(R.id.name_edit_text);
        // Hides the soft keyboard when the name field loses focus, for example when a date field
        // is tapped and opens a picker.
        name_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
        });
        // The filter is applied to this one Drawable, and the same instance then becomes the
        // background of all five fields. Any later change to it shows on all of them.
        Drawable drawable = name_text.getBackground(); // get current EditText drawable
        drawable.setColorFilter(Color.parseColor("#46BFE8"), PorterDuff.Mode.SRC_ATOP); // change the drawable color
        // setBackground needs API 16, but the test is strictly greater than JELLY_BEAN, so API 16
        // itself takes the setBackgroundDrawable branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            name_text.setBackground(drawable); // set the new drawable to EditText

            start_time_editText.setBackground(drawable); // set the new drawable to EditText
            end_time_editText.setBackground(drawable); // set the new drawable to EditText
            start_date_editText.setBackground(drawable); // set the new drawable to EditText
            end_date_editText.setBackground(drawable); // set the new drawable to EditText

        } else{
            name_text.setBackgroundDrawable(drawable); // set the new drawable to EditText
            start_time_editText.setBackgroundDrawable(drawable); // set the new drawable to EditText
            end_time_editText.setBackgroundDrawable(drawable); // set the new drawable to EditText
            start_date_editText.setBackgroundDrawable(drawable); // set the new drawable to EditText
            end_date_editText.setBackgroundDrawable(drawable); // set the new drawable to EditText
        }



        ImageView imageview_home = (ImageView)findViewById(R.id.imageview_home);

        imageview_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above MainActivity when it is
                // already in the task, including this one, and the "theme" extra is handed to it.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("theme",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Scene mode checks only that the trimmed name is non-empty; the date and time
                // fields are not read.
                if(isScene){

                    if(name_text.getText().toString().trim().equals("")){
                        Toast.makeText(ThemeInputFragment.this, "Theme name is required",Toast.LENGTH_SHORT).show();

                    }else
                    {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        addTheme();
                    }

                }else {

                    // Theme checks run in a fixed order (name, start time, end time, start date,
                    // end date), and only the first missing field is reported.
                    if(name_text.getText().toString().trim().equals("")){
                        Toast.makeText(ThemeInputFragment.this, "Theme name is required",Toast.LENGTH_SHORT).show();

                    }else if(start_time_editText.getText().toString().trim().equals("")){
                        Toast.makeText(ThemeInputFragment.this, "Start Time is required!",Toast.LENGTH_SHORT).show();
                    }else if(end_time_editText.getText().toString().trim().equals("")){
                        Toast.makeText(ThemeInputFragment.this, "End Time is required!",Toast.LENGTH_SHORT).show();
                    }else if(start_date_editText.getText().toString().trim().equals("")){
                        Toast.makeText(ThemeInputFragment.this, "Start Date is required",Toast.LENGTH_SHORT).show();
                    }else if(end_date_editText.getText().toString().trim().equals("")){
                        Toast.makeText(ThemeInputFragment.this, "End Date is required!",Toast.LENGTH_SHORT).show();
                    }
                    else if (end_date_editText.getText().toString().trim().equals(start_date_editText.getText().toString().trim())) {

                        String dtStart =start_time;
                        String dtend =end_time;

                        // Turns the stored "HH-mm" slot into "HH:mm" for the parser, for example
                        // "09-30" to "09:30". Both values come from the 24-hour picker output, not
                        // from the displayed "9:30 AM" text.
                        dtStart = dtStart.replace('-', ':');
                        dtend = dtend.replace('-', ':');
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        Date date_1 = null;
                        Date date_2 = null;

                        try {
                            date_1 = format.parse(dtStart);
                            date_2 = format.parse(dtend);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Equal times are rejected too, so 09:30 to 09:30 on the same day fails,
                        // while 09:30 to 09:31 passes.
                        if (date_1.after(date_2) || date_1.equals(date_2)) {
                            /* Theme can not be added as End Time is not after Start Time **/
                            end_time_editText.requestFocus();
                            Toast.makeText(ThemeInputFragment.this, "End time should be greater then start time.",Toast.LENGTH_SHORT).show();
                        } else {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            addTheme();

                        }
                    }
                    else {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        addTheme();

                    }

                }

            }
        });

        // Disabling the fields in scene mode also stops taps from reaching the dialog-opening
        // listeners.
        if(isScene){
            isSceneCheck= true;
            start_time_editText.setEnabled(false);
            end_time_editText.setEnabled(false);
            start_date_editText.setEnabled(false);
            end_date_editText.setEnabled(false);
        }else {
            start_time_editText.setEnabled(true);
            end_time_editText.setEnabled(true);
            start_date_editText.setEnabled(true);
            end_date_editText.setEnabled(true);
        }
        // Taken once, so pickers opened much later still start at the onCreate moment.
        Calendar newCalendar = Calendar.getInstance();

        this.mYear = newCalendar.get(Calendar.YEAR);
        this.mMonth = newCalendar.get(Calendar.MONTH);
        this.mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        this.mHrs = newCalendar.get(Calendar.HOUR_OF_DAY);
        this.mMins = newCalendar.get(Calendar.MINUTE);
        // The click listener and the focus listener both open the dialog. Focus covers keyboard or
        // focus navigation into the field, and the click covers a later tap on a field that
        // already has focus.
        start_date_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v != null && hasFocus == true) {
                    // Id 1 maps to the start-date picker in onCreateDialog; 2 is end date, 3 start
                    // time, 4 end time.
                    showDialog(1);
                }
            }
        });
        start_date_editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(1);
            }
        });
        end_date_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && v != null) {
                    showDialog(2);
                }
            }
        });
        end_date_editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(2);
            }
        });


        start_time_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus && v != null) {
                    showDialog(3);
                }
            }
        });
        start_time_editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(3);
            }
        });


        end_time_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && v != null) {
                    showDialog(4);
                }
            }
        });
        end_time_editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(4);
            }
        });

    }

    /**
     * Rejects a picked day before today by comparing year, then month, then day, so picking the
     * 14th when today is the 15th of the same month shows a toast. Any later date goes on to
     * updateStartDate for the start-versus-end check.
     */
    DatePickerDialog.OnDateSetListener fromDatePickerDialog = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    int myear=c.get(Calendar.YEAR);
                    int mmonth=c.get(Calendar.MONTH);
                    int mday=c.get(Calendar.DAY_OF_MONTH);
                    if (year > myear || (year == myear && (monthOfYear > mmonth || (monthOfYear == mmonth && dayOfMonth >= mday)))) {
                        updateStartDate(year, monthOfYear, dayOfMonth);
                    }
                    else{
                        Toast.makeText(context, "Past dates are not allowed",Toast.LENGTH_LONG).show();
                    }
                }
            };

    /**
     * Same today-or-later test as the start listener, but accepted days go to updateEndDate.
     */
    final DatePickerDialog.OnDateSetListener toDatePickerDialog = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    int myear=c.get(Calendar.YEAR);
                    int mmonth=c.get(Calendar.MONTH);
                    int mday=c.get(Calendar.DAY_OF_MONTH);
                    if (year > myear || (year == myear && (monthOfYear > mmonth || (monthOfYear == mmonth && dayOfMonth >= mday)))) {
                        updateEndDate(year, monthOfYear, dayOfMonth);
                    }
                    else{
                        Toast.makeText(context, "Past dates are not allowed",Toast.LENGTH_LONG).show();
                    }
                }
            };

    /**
     * This listener fills in the start time. It is bound to dialog id 3 in onCreateDialog.
     */
    final TimePickerDialog.OnTimeSetListener fromTimePickerDialog = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    String hourString = "";
                    // Pads both parts to two digits, so 7:05 becomes "07" and "05"; setStartTime
                    // then stores "07-05".
                    if (hourOfDay < 10) {
                        hourString = "0" + hourOfDay;
                    } else {
                        hourString = hourOfDay + "";
                    }
                    String minuteSting = "";
                    if (minute < 10) {
                        minuteSting = "0" + minute;
                    } else {
                        minuteSting = minute + "";
                    }
                    setStartTime(hourString, minuteSting);


                }

            };

    /**
     * This listener fills in the end time. It is bound to dialog id 4 in onCreateDialog.
     */
    final TimePickerDialog.OnTimeSetListener toTimePickerDialog = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Same padding as the start listener, for example 18:00 becomes "18" and "00" before
            // setEndTime.
            String hourString = "";
            if (hourOfDay < 10) {
                hourString = "0" + hourOfDay;
            } else {
                hourString = hourOfDay + "";
            }
            String minuteSting = "";
            if (minute < 10) {
                minuteSting = "0" + minute;
            } else {
                minuteSting = minute + "";
            }
            setEndTime(hourString, minuteSting);


        }

    };

    /**
     * Activity's managed dialogs call this once per id and reuse the dialog on later showDialog
     * calls, so a reopened picker keeps its previous selection. Ids outside 1 to 4 return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id)
        {
            case 1:
            {
                DatePickerDialog cdp1 = new DatePickerDialog(this,
                        R.style.DialogTheme, this.fromDatePickerDialog, this.mYear,
                        this.mMonth, this.mDay);
                return cdp1;
            }
            case 2:
            {

                DatePickerDialog cdp2 = new DatePickerDialog(this,
                        R.style.DialogTheme, this.toDatePickerDialog, this.mYear,
                        this.mMonth, this.mDay);
                return cdp2;
            }
            case 3:
            {

                // The final false turns off 24-hour view, so the picker shows AM/PM, but onTimeSet
                // still receives hourOfDay from 0 to 23.
                TimePickerDialog ctp2 = new TimePickerDialog(this.context,
                        R.style.DialogTheme, this.fromTimePickerDialog, this.mHrs, this.mMins,
                        false);
                return ctp2;
            }
            case 4:
            {

                TimePickerDialog ctp2 = new TimePickerDialog(this.context,
                        R.style.DialogTheme, this.toTimePickerDialog, this.mHrs, this.mMins,
                        false);
                return ctp2;
            }
        }
        return null;
    }

    /**
     * Validates a start date against the end field and writes it as MM/dd/yyyy. It only writes the
     * date when the date is not after the current end date.
     */
    private void updateStartDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // checkDigit then parseInt returns the same number for months 0 to 11 (0 gives "00" and
        // then 0), so monthNew equals month.
        int monthNew = Integer.parseInt(checkDigit(month));
        // This calendar is the picked day one month later, at the current clock time. Lenient
        // rollover turns month 12 into January of the next year, so picking a December day lands
        // in January of year+1.
        calendar.set(year, monthNew + 1, day);

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String endDate = "";

        // With no end date yet, endDate is that one-month-later day, so the start date being
        // compared is always earlier and gets accepted.
        if (end_date_editText.getText().toString().length() != 0)
        {
            endDate = end_date_editText.getText().toString();
        }
        else
        {

            endDate = sdf.format(calendar.getTime());
        }

        Calendar strCal = Calendar.getInstance();
        // strCal carries the picked day itself; only its MM/dd/yyyy text is used, and parsing
        // drops the time of day.
        strCal.set(year, monthNew, day);

        String startDate = sdf.format(strCal.getTime());

        Date date = null;

        Date date_1 = null;

        try
        {

            date = sdf.parse(startDate);

            date_1 = sdf.parse(endDate);

        }
        catch (ParseException e)
        {

            e.printStackTrace();
        }

        // The outer test compares the one-month-later calendar with a fresh Calendar.getInstance()
        // for each side; equals also compares time fields and settings, not just the day.
        if ((calendar.after(Calendar.getInstance())) || (calendar.equals(Calendar.getInstance())))
        {
            // Rejects a start date later than the current end date; the same day passes.
            if ((date.after(date_1)) && (!date.equals(date_1)))
            {
                Toast.makeText(this, "Past dates not allowed", Toast.LENGTH_SHORT).show();
            }
            else {
                // Writes the month back as one-based, so month 0, day 5 becomes "01/05/" followed
                // by the year.
                start_date_editText.setText(checkDigit(monthNew + 1) + "/" + checkDigit(day) + "/" + String.valueOf(year));
            }
        }
        else
        {
            Toast.makeText(this, "Past dates not allowed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirror of updateStartDate for the end field, comparing against the start field or, when it
     * is empty, today's date.
     */
    private void updateEndDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        int monthNew = Integer.parseInt(checkDigit(month));
        calendar.set(year, monthNew + 1, day);

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String startDate = "";

        if (start_date_editText.getText().toString().length() != 0)
        {
            startDate = start_date_editText.getText().toString();
        }
        else
        {
            // Today's formatted date stands in for an empty start field, so an end date of today
            // or later is accepted.
            Calendar stCal = Calendar.getInstance();
            startDate = sdf.format(stCal.getTime());
        }

        Calendar enCal = Calendar.getInstance();
        enCal.set(year, monthNew, day);

        String endDate = sdf.format(enCal.getTime());

        Date date = null;

        Date date_1 = null;

        try
        {
            date = sdf.parse(startDate);

            date_1 = sdf.parse(endDate);

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        if ((calendar.after(Calendar.getInstance())) || (calendar.equals(Calendar.getInstance())))
        {
            // An end date on the same day as the start date is accepted; only an earlier one shows
            // the toast.
            if ((date_1.after(date)) || (date_1.equals(date)))
            {
                end_date_editText.setText(checkDigit(monthNew + 1) + "/" + checkDigit(day) + "/" + String.valueOf(year));

            }
            else
            {
                Toast.makeText(this, "Past dates not allowed", Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            Toast.makeText(this, "Past dates not allowed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the 24-hour slot for the request and validation, and shows a 12-hour label in the
     * field. For "13" and "30" it stores "13-30" and displays "1:30 PM".
     */
    private void setStartTime(String hours,String minutes) {

        start_time = hours +"-"+minutes;
        String am_pm = "";

        Calendar datetime = Calendar.getInstance();
        // Only hour and minute are changed; the rest of the calendar stays at now, and only AM_PM,
        // HOUR and MINUTE are read back.
        datetime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));

        datetime.set(Calendar.MINUTE, Integer.parseInt(minutes));

        if (datetime.get(Calendar.AM_PM) == Calendar.AM)
            am_pm = "AM";
        else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
            am_pm = "PM";

        String hourstring = "";
        // Calendar.HOUR is 0 for both midnight and noon, so the label shows 12, giving "12:00 AM"
        // for "00" and "12:00 PM" for "12".
        if (datetime.get(Calendar.HOUR) == 0) {
            hourstring = "12";
        } else {
            hourstring = "" + datetime.get(Calendar.HOUR);
        }

        start_time_editText.setText(hourstring + ":" + checkDigit(datetime.get(Calendar.MINUTE)) + " " + am_pm);
    }

    private void setEndTime(String hours, String minutes) {

        // Same as setStartTime but for the end slot: "00" and "45" gives end_time "00-45" and the
        // label "12:45 AM".
        end_time  = hours +"-"+minutes;

        String am_pm = "";

        Calendar datetime = Calendar.getInstance();

        datetime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
        datetime.set(Calendar.MINUTE, Integer.parseInt(minutes));

        if (datetime.get(Calendar.AM_PM) == Calendar.AM)
            am_pm = "AM";
        else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
            am_pm = "PM";
        String hourstring = "";
        if (datetime.get(Calendar.HOUR) == 0) {
            hourstring = "12";
        } else {
            hourstring = datetime.get(Calendar.HOUR) + "";
        }
        end_time_editText.setText(hourstring + ":" + checkDigit(datetime.get(Calendar.MINUTE)) + " " + am_pm);
    }
    @Override
    public void onClick(View view) {

    }

    /**
     * Builds the scheduler request and passes it to CallWebServiceAsyncTask with the name
     * "Updatedatschedular". Any JSONException is printed, and the request is still sent with
     * whatever keys were already added.
     */
    public void addTheme(){

        final JSONObject jsonObject = new JSONObject();

        try {

            // Sent as the string "0" together with the GUID held in ParseAndSaveJsonData.GUID.
            jsonObject.put("SchedularId","0");
            jsonObject.put("Guid", ParseAndSaveJsonData.GUID);
            jsonObject.put("UserId",appUserID );
            theme_name = name_text.getText().toString();
            theme_name = theme_name.trim();
            jsonObject.put("Name",theme_name);
            jsonObject.put("Description","");

            if(!isScene){
                // The date fields are put as the Editable objects from the text fields, in the
                // MM/dd/yyyy form written by updateStartDate and updateEndDate.
                jsonObject.put("StartDate",start_date_editText.getText());
                jsonObject.put("EndDate",end_date_editText.getText());
                // Slots go out in the stored "HH-mm" form, and IsScene is sent as a string rather
                // than a boolean.
                jsonObject.put("StartSlot",start_time);
                jsonObject.put("EndSlot",end_time);
                jsonObject.put("IsScene","false");
            }else {
                // A scene gets today as both start and end date, and the current time plus one
                // minute as both slots in "HH:mm". For example, at 14:59 both slots become
                // "15:00".
                Calendar cl = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");


                String currentDate = sdf.format(cl.getTime());
                // currentDate is formatted before the minute is added, so at 23:59 the date stays
                // on today while the slot becomes "00:00".
                cl.add(Calendar.MINUTE,1);
                jsonObject.put("IsScene","true");
                jsonObject.put("StartDate",currentDate);
                jsonObject.put("EndDate",currentDate);
                jsonObject.put("StartSlot",sdf1.format(cl.getTime()));
                jsonObject.put("EndSlot",sdf1.format(cl.getTime()));

            }



        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the full request body at verbose level, including the user id.
        Log.v("Json Request",jsonObject.toString());
        new CallWebServiceAsyncTask(context, "Updatedatschedular", jsonObject).execute();

    }

    /**
     * Pads single-digit non-negative numbers with a zero: 5 gives "05", 10 gives "10".
     */
    public String checkDigit(int number)
    {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Opens ThemeRoomSelectionList with the scene flag as "IsSceneCheck" and finishes this screen
     * so Back does not return to it.
     */
    public void goToNextActivity(){
        Intent intent = new Intent(context, ThemeRoomSelectionList.class);
        intent.putExtra("IsSceneCheck", isScene);
        startActivity(intent);
        finish();

    }
    /**
     * Shows a long toast on this activity, for callers outside this class.
     */
    public void showMsg(String msg){

        Toast.makeText(ThemeInputFragment.this, msg, Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("start_time", start_time);
        outState.putString("end_time", end_time);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Clears a field's error as soon as it holds any text. The wrapped view is cast to EditText,
     * so it must be an EditText.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;
        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clear any error shown on the field once it has text
            EditText editText = (EditText) view;
            if (editText.getText().length() > 0)
                editText.setError(null);
        }
    }

}
