/*
 * Creates or edits a reminder. The screen loads offset choices, reason choices and the user's
 * cases from the remind service with Volley, lets the user pick a date on a month calendar and a
 * time of day, then saves the reminder and schedules local alarms. onCreate reads the mode from
 * the "page" extra and starts the list requests. In edit mode, a background thread waits on a
 * two-count latch before fetching the stored reminder, so its values can be matched against the
 * loaded lists. Spinner listeners and the calendar callback copy each selection into fields that
 * the save methods read. A successful save calls SetAlarm, which cancels and re-arms up to three
 * alarms keyed by the reminder id, then finishes with a result code for the caller.
 */
package com.obvozo.anan.activity.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.AlarmReceiver;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.NoteListAdapter;
import com.obvozo.anan.adapter.RemindTimeAdapter;
import com.obvozo.anan.data.NoteData;
import com.obvozo.anan.data.RemindTimeData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.necer.ncalendar.calendar.MonthCalendar;
import com.necer.ncalendar.listener.OnMonthCalendarChangedListener;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, save, time-row and today views, and as the
 * calendar's listener, so each date pick updates the year, month and day fields.
 */
public class RemindAddPage extends AppCompatActivity implements View.OnClickListener, OnMonthCalendarChangedListener {
    private TextView tvBack, tvTitle, tvImg, tvSave, tvTime, tvNotes, tv_date;
    private TextView tv_today;
    private EditText etAdr, etBz;
    RelativeLayout rlAdd;
    private RelativeLayout rlTime;
    MyAdapter myAdapter;
    RequestQueue requestQueue;
    SharedPreferences sp;
    ScrollView scrollView;
    private Spinner spFirst, spSecond, spReason, relatedCases;
    /**
     * Offset options from GetRemindSpace, shared by both offset spinners; FindPosition looks up
     * indexes by TypeId here, and the chosen TypeId is later parsed as a number of minutes.
     */
    private List<RemindTimeData> data_time = new ArrayList<RemindTimeData>();
    /**
     * Reason options; index 0 is the "请选择" placeholder added in onCreate before any server item
     * can arrive, and the reason spinner maps it to an empty subject.
     */
    private List<RemindTimeData> data_reason = new ArrayList<RemindTimeData>();
    /**
     * Cases for the related-case spinner; once loaded, index 0 holds a "未选择案件" placeholder whose
     * NoteId is 0.
     */
    private List<NoteData> relatedCasesArray = new ArrayList<NoteData>();
    RemindTimeAdapter remindTimeAdapter;
    /**
     * rid stays 0 for a new reminder, and onClick uses rid == 0 to choose between SaveRemind and
     * SaveModify; year, month and day hold the chosen date with a one-based month.
     */
    private int year, month, page, day, hourOfDay, minute, rid = 0, userId;
    /**
     * time is the date built for a new reminder and times is the date read back in edit mode;
     * first and second are the TypeIds of the two offsets and stay null until their spinners
     * report a selection.
     */
    private String time, times, firstTime, secondTime, first, second, subject;
    MonthCalendar calendarView;
    private ProgressDialog pd;
    private String ids = "";
    /**
     * Set to 1 once the calendar reports a date change; SaveModify then builds the date from year,
     * month and day instead of the loaded times.
     */
    private int type = 0;
    private AlarmManager alarmManager = null;
    /**
     * RemindTime and RemindReason each count this down once, whether they succeed, fail to parse
     * the JSON or hit a network error, so the edit-mode thread waits until both option lists are
     * answered. Count-downs after zero, such as from a repeated RemindTime, have no effect.
     */
    private final CountDownLatch listsLoaded = new CountDownLatch(2);
    NoteListAdapter noteAdapter;
    int noteId;
    String our, other, notename;
    /**
     * Holds at most one label, built in onCreate when a NoteId extra is given; MyAdapter reads it.
     */
    ArrayList<String> data_note = new ArrayList<>();

    /**
     * Closes the progress dialog; network callbacks send an empty message here when a load or save
     * ends.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_add_new);
        Intent intent = this.getIntent();
        // 0 means no case was passed in; a nonzero id is preselected once getRelatedCases has
        // filled the spinner.
        noteId = intent.getIntExtra("NoteId", 0);
        our = intent.getStringExtra("our");
        other = intent.getStringExtra("other");
        if (noteId != 0) {
            data_note.add("关联案件：" + our + "、" + other);
        }

        sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
        // Defaults to 0 when no user is stored; the id goes into the case-list query and into new
        // reminders.
        userId = sp.getInt("userId", 0);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        requestQueue = Volley.newRequestQueue(this);
        // page 0 opens the screen for a new reminder, page 1 for editing the reminder named by the
        // rid extra.
        page = this.getIntent().getIntExtra("page", 0);
        // These requests are enqueued before initWidget finds the spinners. That works because
        // Volley delivers responses on the main thread, and no response can run until onCreate has
        // returned.
        RemindTime();
        RemindReason();
        initWidget();
        Calendar cale = Calendar.getInstance();
        year = cale.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added: January gives 0 + 1 = 1.
        month = cale.get(Calendar.MONTH) + 1;
        calendarView.toToday();
        tv_date.setText(year + "年" + month + "月");
        getRelatedCases();

        switch (page) {
            case 0:// 新建
                ids = noteId + "";
                Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1;
                day = cal.get(Calendar.DAY_OF_MONTH);
                hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
                // Built without zero padding, so month 3 and day 5 end the string with -3-5.
                time = year + "-" + month + "-" + day;
                calendarView.setDate(time);
                break;
            case 1:// 修改
                // Reads getExtras() directly, so edit mode expects the launching intent to carry
                // extras.
                rid = this.getIntent().getExtras().getInt("rid");
                if (rid > 0) {
                    // handler closes this dialog when getData's response or error arrives.
                    pd = ProgressDialog.show(RemindAddPage.this, "", "正在加载...");
                    // The wait runs on its own thread because await blocks, while the option
                    // responses it waits for are delivered on the main thread. getData only
                    // enqueues a request, so its response also comes back on the main thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listsLoaded.await();
                                getData();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
                break;
        }

        // Added after RemindReason was enqueued but before its response can be delivered, so the
        // placeholder sits at index 0 ahead of the server reasons.
        RemindTimeData remindTimeData = new RemindTimeData("", "请选择");
        data_reason.add(remindTimeData);
        relatedCases.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder with NoteId 0, so choosing it clears the link to a
                // case; notename changes only when a real case is chosen.
                noteId = relatedCasesArray.get(position).getNoteId();
                if (position > 0) {
                    notename = relatedCasesArray.get(position).getOurSide();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void initWidget() {
        scrollView = findViewById(R.id.remind_add_scrollView);
        tvBack = (TextView) findViewById(R.id.modify_title_back);
        tvTitle = (TextView) findViewById(R.id.modify_title_name);
        tvSave = (TextView) findViewById(R.id.remind_add_save);
        tvTime = (TextView) findViewById(R.id.remind_add_times);
        etAdr = (EditText) findViewById(R.id.remind_add_ads);
        etBz = (EditText) findViewById(R.id.remind_add_bzs);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_today = (TextView) findViewById(R.id.tv_today);
        tvNotes = (TextView) findViewById(R.id.remind_add_reminds);
        rlAdd = (RelativeLayout) findViewById(R.id.remind_add_layout7);
        rlTime = (RelativeLayout) findViewById(R.id.remind_add_time_layout);
        spFirst = (Spinner) findViewById(R.id.remind_add_firsts);
        spSecond = (Spinner) findViewById(R.id.remind_add_seconds);
        spReason = (Spinner) findViewById(R.id.remind_add_reasons);
        relatedCases = findViewById(R.id.relatedCases);

        calendarView = (MonthCalendar) this.findViewById(R.id.remind_add_calendar);
        calendarView.setOnMonthCalendarChangedListener(this);
        tv_today.setOnClickListener(this);
        scrollView.requestDisallowInterceptTouchEvent(true);
        if (page == 0) {
            tvTitle.setText(R.string.create_remind);
        } else {
            tvTitle.setText(R.string.modify_remind);
        }

        tvBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        rlTime.setOnClickListener(this);

        spFirst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // firstTime keeps the selected item's text, while first keeps the TypeId that is
                // sent to the server and later parsed as minutes.
                firstTime = spFirst.getSelectedItem().toString();
                first = data_time.get(position).getTypeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spSecond.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same pairing as the first spinner; both spinners share the data_time
                // list and one adapter.
                secondTime = spSecond.getSelectedItem().toString();
                second = data_time.get(position).getTypeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "请选择" placeholder, which is sent as an empty reason.
                if (position == 0) {
                    subject = "";
                } else {
                    subject = spReason.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    //实现OnClickListener接口并重写onClick()方法
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.modify_title_back:
                intent = new Intent();
                // Returns result code 100 with an empty intent, unlike 102 after a create and 103
                // after an edit.
                this.setResult(100, intent);
                this.finish();
                break;
            case R.id.remind_add_save:
                // first and second stay null until the offset spinners have an adapter and report
                // a selection. If they are still null, the offset list is requested again and this
                // tap saves nothing.
                if (first == null || second == null) {
                    Toast.makeText(RemindAddPage.this, "正在加载...", Toast.LENGTH_SHORT).show();
                    RemindTime();
                    break;
                }
                if (rid == 0) {
                    // Creating a reminder requires a picked time; editing skips this check.
                    if (tvTime != null && !tvTime.getText().toString().equals("")) {
                        pd = ProgressDialog.show(RemindAddPage.this, "", "正在加载...");
                        // Lets the user close the dialog by touching outside it while the request
                        // keeps running.
                        pd.setCanceledOnTouchOutside(true);
                        SaveRemind();
                    } else {
                        Toast.makeText(RemindAddPage.this, "请选择提醒时间", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pd = ProgressDialog.show(RemindAddPage.this, "", "正在加载...");
                    pd.setCanceledOnTouchOutside(true);
                    SaveModify();
                }
                break;
            // The picker opens at hourOfDay and minute. onCreate sets these to the current time
            // only for a new reminder; in edit mode they keep their default 0.
            case R.id.remind_add_time_layout:
                //TimePickerDialog的第二个参数需要实现TimePickerDialog.OnTimeSetListener接口
                new TimePickerDialog(RemindAddPage.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    //实现TimePickerDialog.OnTimeSetListener接口需要重写的方法
                    //其第二个第三个参数就是用户选择的时和分
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Pads single digits, so 9 and 5 show as 09:05, the HH:mm form that
                        // SetAlarm parses.
                        String h = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
                        String m = minute < 10 ? "0" + minute : "" + minute;
                        tvTime.setText(h + ":" + m);
                    }
                    //后面三个参数分别表示dialog显示的时、分以及是否为24小时制
                }, hourOfDay, minute, true).show();
                break;
            //返回当前日期
            case R.id.tv_today:
                // Moves the calendar back to the current day.
                calendarView.toToday();
                break;
        }
    }

    /**
     * Loads page 1 of the user's notes with status 0, sorted by date, up to 1000 entries, into
     * relatedCasesArray; this request is outside the latch, so getData does not wait for it.
     */
    public void getRelatedCases() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.remind-service.example:88/api/" + "Note?PageIndex=" + 1 + "&UserId=" + userId + "&Status=" + 0 + "&sort=" + "date" + "&asc=" + 0 + "&PageSize=" + 1000 + "&CaseType=" + "全部",//请求地址
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            String errorCode = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            // Success is signalled by error_code "200" in the body; any other code
                            // shows the reason text and leaves the spinner without a list.
                            if (errorCode.equals("200")) {
                                JSONArray array = new JSONObject(s).getJSONArray("result");
                                int count = array.length(); //获取JSONArray中的数据条数
                                for (int i = 0; i < count; i++) {
                                    JSONObject jsonObject = (JSONObject) array.get(i);
                                    NoteData data = new NoteData();
                                    data.setNoteId(jsonObject.getInt("NoteId"));
                                    data.setIsNew(jsonObject.getInt("IsNew"));
                                    data.setIsShared(jsonObject.getInt("IsShared"));
                                    data.setOurSide(jsonObject.getString("OurSide"));
                                    data.setOtherSide(jsonObject.getString("OtherSide"));
                                    data.setTrialLevel(jsonObject.getString("TrialLevel"));
                                    data.setNoteType(jsonObject.getInt("NoteType"));
                                    data.setCaseType(jsonObject.getString("CaseType"));
                                    data.setIsTop(jsonObject.getInt("IsTop"));
                                    relatedCasesArray.add(data);
                                }
                                // The placeholder is inserted at index 0 after the loop, shifting
                                // every server case up by one, so spinner positions and
                                // FindCaseValue indexes both count it.
                                NoteData data = new NoteData();
                                data.setNoteId(0);
                                data.setIsNew(0);
                                data.setIsShared(0);
                                data.setNoteType(0);
                                data.setIsTop(0);
                                data.setOurSide("未选择案件");
                                data.setOtherSide("");
                                data.setTrialLevel("");
                                data.setCaseType("");
                                relatedCasesArray.add(0, data);
                                noteAdapter = new NoteListAdapter(RemindAddPage.this, relatedCasesArray);
                                relatedCases.setAdapter(noteAdapter);
                                relatedCases.setVisibility(View.VISIBLE);
                                // Reselects the case passed in by the caller or, if getData has
                                // already run, the stored case.
                                if (noteId != 0) {
                                    int value = FindCaseValue(noteId);
                                    relatedCases.setSelection(value);
                                }
                            } else {
                                ToastUtils.showCenter(RemindAddPage.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                    }
                });
        requestQueue.add(stringRequest);

    }

    /**
     * Fetches the stored reminder and pushes each non-null field into the widgets. It runs only
     * after the latch opens, so FindPosition and FindValue search lists that have already been
     * answered.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.remind-service.example:88/api/" + "Remind?id=" + rid, //请求地址
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            String errorCode = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if (errorCode.equals("200")) {
                                JSONObject jsonObject = new JSONObject(s).getJSONObject("result");
                                int i = 0;
                                // org.json returns the text "null" for a JSON null, so these
                                // checks skip absent fields and leave the widget defaults in
                                // place.
                                if (!jsonObject.getString("FirstNum").equals("null")) {
                                    String value = jsonObject.getString("FirstNum");
                                    // An unknown TypeId gives index 0 from FindPosition, selecting
                                    // the first offset.
                                    i = FindPosition(value);
                                    spFirst.setSelection(i);
                                }
                                if (!jsonObject.getString("SecNum").equals("null")) {
                                    String value = jsonObject.getString("SecNum");
                                    i = FindPosition(value);
                                    spSecond.setSelection(i);
                                }
                                if (!jsonObject.getString("RemindTime").equals("null")) {
                                    String value = jsonObject.getString("RemindTime");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    Date date = null;
                                    try {
                                        // Replacing the T separator lets the yyyy-MM-dd HH:mm
                                        // pattern match; trailing seconds are ignored because
                                        // parsing stops once the pattern is satisfied.
                                        date = sdf.parse(value.replace("T", " "));
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(date);
                                        // Kept for SaveModify, which sends it back unless the
                                        // calendar has since reported a change.
                                        times = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
                                        calendarView.setDate(times);
                                        // Takes the text between T and the last colon: for a value
                                        // ending T09:30:00 that is 09:30, the same form the time
                                        // picker writes.
                                        int t = value.indexOf("T");
                                        int n = value.lastIndexOf(":");
                                        value = value.substring(t + 1, n);
                                        tvTime.setText(value);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }

                                if (!jsonObject.getString("Reason").equals("null")) {

                                    String value = jsonObject.getString("Reason");
                                    i = FindValue(value);
                                    spReason.setSelection(i);

                                }
                                if (!jsonObject.getString("Address").equals("null")) {

                                    etAdr.setText(jsonObject.getString("Address"));

                                }
                                if (!jsonObject.getString("Memo").equals("null")) {

                                    etBz.setText(jsonObject.getString("Memo"));

                                }

                                // Replaces any case id from the intent with the stored one; a
                                // stored 0 leaves the spinner where it is.
                                noteId = jsonObject.getInt("NoteId");
                                if (noteId != 0) {
                                    int value = FindCaseValue(noteId);
                                    relatedCases.setSelection(value);
                                }

                            } else {
                                ToastUtils.showCenter(RemindAddPage.this, reason);
                            }
                            // Sent on this path, in the JSON failure path and in the network error
                            // path, so the loading dialog from onCreate closes in each case.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                        ErrorUtils.ErrorToast(RemindAddPage.this, error.toString());
                        handler.sendEmptyMessage(0);
                    }
                });
        requestQueue.add(stringRequest);
    }

    /**
     * Linear search by TypeId that returns the first match, or 0 when nothing matches or the list
     * is empty, so a miss looks the same as the first entry.
     */
    int FindPosition(String s) {
        int value = 0;
        for (int i = 0; i < data_time.size(); i++) {
            if (data_time.get(i).getTypeId().equals(s)) {
                value = i;
                break;
            }
        }
        return value;
    }

    /**
     * Matches by TypeName because the reason is sent to the server as text rather than as an id; a
     * miss returns 0, the "请选择" placeholder.
     */
    int FindValue(String s) {
        int value = 0;
        for (int i = 0; i < data_reason.size(); i++) {
            if (data_reason.get(i).getTypeName().equals(s)) {
                value = i;
                break;
            }
        }
        return value;
    }

    /**
     * Returns the spinner position of a case id; a miss gives 0, which is the "未选择案件" placeholder
     * once the list is loaded.
     */
    int FindCaseValue(int id) {
        int value = 0;
        for (int i = 0; i < relatedCasesArray.size(); i++) {
            if (relatedCasesArray.get(i).getNoteId() == id) {
                value = i;
                break;
            }
        }
        return value;
    }

    /**
     * Loads the offset choices. The list is cleared before refilling, so the repeat request from
     * onClick replaces the entries instead of duplicating them.
     */
    public void RemindTime() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.remind-service.example:88/api/" + "Custom/Common/GetRemindSpace",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            String errorCode = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if (errorCode.equals("200")) {
                                JSONArray array = new JSONObject(s).getJSONArray("result");
                                int count = array.length(); //获取JSONArray中的数据条数
                                data_time.clear();
                                for (int i = 0; i < count; i++) {
                                    JSONObject jsonObject = (JSONObject) array.get(i);
                                    RemindTimeData data = new RemindTimeData();
                                    data.setTypeId(jsonObject.getString("TypeId"));
                                    data.setTypeName(jsonObject.getString("TypeName"));
                                    data_time.add(data);
                                }
                                remindTimeAdapter = new RemindTimeAdapter(RemindAddPage.this, data_time);
                                spFirst.setAdapter(remindTimeAdapter);
                                spFirst.setVisibility(View.VISIBLE);

                                // The same adapter backs both offset spinners, so both show
                                // identical choices and positions.
                                spSecond.setAdapter(remindTimeAdapter);
                                spSecond.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtils.showCenter(RemindAddPage.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Counted down outside the try, so a malformed body still releases the
                        // edit-mode wait.
                        listsLoaded.countDown();

                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        ErrorUtils.ErrorToast(RemindAddPage.this, error.toString());
                        listsLoaded.countDown();
                    }
                });
        requestQueue.add(stringRequest);

    }

    /**
     * Unlike RemindTime, this method does not clear its list, so the placeholder stays at index 0
     * and server reasons are appended after it.
     */
    public void RemindReason() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.remind-service.example:88/api/" + "Custom/Common/GetRemindMatter",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            String errorCode = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if (errorCode.equals("200")) {
                                JSONArray array = new JSONObject(s).getJSONArray("result");
                                int count = array.length(); //获取JSONArray中的数据条数
                                for (int i = 0; i < count; i++) {
                                    JSONObject jsonObject = (JSONObject) array.get(i);
                                    RemindTimeData data = new RemindTimeData();
                                    data.setTypeId(jsonObject.getString("TypeId"));
                                    data.setTypeName(jsonObject.getString("TypeName"));
                                    data_reason.add(data);
                                }
                                remindTimeAdapter = new RemindTimeAdapter(RemindAddPage.this, data_reason);
                                spReason.setAdapter(remindTimeAdapter);
                                spReason.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtils.showCenter(RemindAddPage.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listsLoaded.countDown();

                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                        // The error path also counts down, so a failed reasons request cannot hold
                        // the edit-mode thread forever.
                        listsLoaded.countDown();
                    }
                });
        requestQueue.add(stringRequest);
    }

    /**
     * Creates the reminder with a JSON POST; the date comes from year, month and day, so a
     * calendar pick made before saving is used.
     */
    private void SaveRemind() {

        Map<String, String> params = new HashMap<String, String>();
        time = year + "-" + month + "-" + day;
        // Joins the date and HH:mm time, so month 3, day 5 and 09:30 end as -3-5 09:30; SetAlarm
        // later parses this same string.
        params.put("RemindTime", time + " " + tvTime.getText().toString());
        // First, FirstUnit, Sec and SecUnit are sent empty; only the Num keys carry the chosen
        // TypeIds.
        params.put("First", "");
        params.put("FirstNum", first);
        params.put("FirstUnit", "");
        params.put("Sec", "");
        params.put("SecNum", second);
        params.put("SecUnit", "");
        params.put("Reason", subject);
        params.put("Address", etAdr.getText().toString());
        params.put("Memo", etBz.getText().toString());
        params.put("UserId", String.valueOf(userId));
        // noteId is 0 when no case is chosen.
        params.put("NoteIds", noteId + "");

        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://api.remind-service.example:88/api/" + "Remind",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String errorCode = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                            if (errorCode.equals("200")) {
                                // The create response holds an array; each returned RemindId gets
                                // alarms armed with the same time, reason and offsets.
                                JSONArray array = new JSONObject(String.valueOf(jsonObject)).getJSONArray("result");
                                int count = array.length(); //获取JSONArray中的数据条数
                                for (int i = 0; i < count; i++) {
                                    JSONObject jsonObj = (JSONObject) array.get(i);
                                    // The TypeId strings in first and second are parsed as whole
                                    // minutes.
                                    SetAlarm(jsonObj.getInt("RemindId"),
                                            time + " " + tvTime.getText().toString(),
                                            subject, Integer.parseInt(first), Integer.parseInt(second));
                                }

                                ToastUtils.showCenter(RemindAddPage.this, "已保存");
                                Intent intent = new Intent();
                                // year and month go back to the caller with result code 102.
                                intent.putExtra("year", year);
                                intent.putExtra("month", month);
                                setResult(102, intent);
                                finish();
                            } else {
                                ToastUtils.showCenter(RemindAddPage.this, reason);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorUtils.ErrorToast(RemindAddPage.this, error.toString());
                        handler.sendEmptyMessage(0);
                    }
                });
        // Sets a 60-second timeout and zero retries, so a slow POST is never resent.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Updates the reminder by PUT with every field in the query string; the date is the calendar
     * pick when type is 1, otherwise the times value loaded by getData.
     */
    public void SaveModify() {

        String t;
        if (type == 1) {
            t = year + "-" + month + "-" + day;
        } else {
            t = times;
        }
        // URLEncoder turns spaces into plus signs and colons into %3A, so a date followed by 09:30
        // becomes date+09%3A30; first, second and noteId are appended unencoded.
        String test = "http://api.remind-service.example:88/api/" + "Remind?id=0&RemindId=" + rid + "&RemindTime=" +
                URLEncoder.encode(t + " " + tvTime.getText().toString()) +
                "&FirstNum=" + first +
                "&SecNum=" + second + "&Reason=" + URLEncoder.encode(subject) +
                "&Address=" + URLEncoder.encode(etAdr.getText().toString())
                + "&Memo=" + URLEncoder.encode(etBz.getText().toString())
                + "&NoteIds=" + noteId
                ;
        StringRequest stringRequest = new StringRequest(Request.Method.PUT,
                test,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        try {
                            String errorCode = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if (errorCode.equals("200")) {
                                // The update answers with a single result object, not the array
                                // that SaveRemind reads.
                                JSONObject jsonObj = new JSONObject(s).getJSONObject("result");
                                SetAlarm(jsonObj.getInt("RemindId"),
                                        t + " " + tvTime.getText().toString(),
                                        subject, Integer.parseInt(first), Integer.parseInt(second));
                                ToastUtils.showCenter(RemindAddPage.this, "已修改");
                                Intent intent = new Intent();
                                // Result code 103 tells the caller the reminder was modified.
                                setResult(103, intent);
                                finish();
                            } else {
                                ToastUtils.showCenter(RemindAddPage.this, reason);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                        ErrorUtils.ErrorToast(RemindAddPage.this, error.toString());
                        handler.sendEmptyMessage(0);
                    }
                });
        requestQueue.add(stringRequest);
    }

    /**
     * Arms local alarms for one reminder: one at the exact time when either offset is 0, plus one
     * for each positive offset, set that many minutes earlier.
     */
    private void SetAlarm(int id, String times, String reason, int first, int second) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date_times = null;
        try {
            // An unparseable time returns before any alarm is cancelled or set.
            date_times = sdf.parse(times);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date_times);
        //修改时先取消该提醒原有的闹铃
        for (int code : new int[]{111, 222, 333}) {
            alarmManager.cancel(PendingIntent.getBroadcast(RemindAddPage.this, code,
                    new Intent(RemindAddPage.this, AlarmReceiver.class).setAction(id + ""), 0));
        }

        // Uses the single bar, but both sides are plain comparisons, so it behaves like ||. With
        // first 0 and second 30, the exact-time alarm is set here and another one 30 minutes
        // earlier below.
        if (first == 0 | second == 0) {
            Intent intent = new Intent(RemindAddPage.this, AlarmReceiver.class);
            intent.setAction(id + "");
            intent.putExtra("reason", reason);
            intent.putExtra("title", "案件提醒");
            intent.putExtra("class", "RemindDetailPage");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(RemindAddPage.this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            Log.d("wssmax", "SetAlarm: " + convertDateToString(calendar.getTime()));
        }
        if (first > 0) {
            // Shifts calendar in place, so the next block starts from this earlier time.
            calendar.add(Calendar.MINUTE, -first);
            Intent intent = new Intent(RemindAddPage.this, AlarmReceiver.class);
            intent.setAction(id + "");
            intent.putExtra("reason", reason);
            intent.putExtra("title", "案件提醒");
            intent.putExtra("class", "RemindDetailPage");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(RemindAddPage.this, 222, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            Log.d("wssmax", "SetAlarm: " + convertDateToString(calendar.getTime()));
        }

        if (second > 0) {
            // calendar holds the time minus "first" when first > 0, so shift by the difference
            calendar.add(Calendar.MINUTE, Math.max(first, 0) - second);
            // With a 10:00 time, first 30 and second 60, the block above moves calendar to 09:30,
            // then 30 - 60 = -30 minutes gives 09:00. With first 0 the shift is simply minus
            // second.
            Intent intent = new Intent(RemindAddPage.this, AlarmReceiver.class);
            intent.setAction(id + "");
            intent.putExtra("reason", reason);
            intent.putExtra("title", "案件提醒");
            intent.putExtra("class", "RemindDetailPage");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(RemindAddPage.this, 333, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            Log.d("wssmax", "SetAlarm: " + convertDateToString(calendar.getTime()));
        }
    }

    /**
     * Formats a time with seconds for the debug log lines in SetAlarm.
     */
    public static String convertDateToString(Date time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(time);
    }

    @Override
    public void onMonthCalendarChanged(LocalDate localDate) {
        tv_date.setText(localDate.toString());
        type = 1;
        year = localDate.getYear();
        month = localDate.getMonthOfYear();
        day = localDate.getDayOfMonth();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers, so pending requests are not processed after the screen is
        // destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Lists the data_note labels with the note_list row layout; getItemId returns 0 for every row.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
        }

        public int getCount() {
            return data_note.size();
        }

        public Object getItem(int position) {
            return data_note.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row and tags it with a holder only when there is no recycled row;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(RemindAddPage.this).inflate(R.layout.note_list, null);
                viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.note_textView));
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.tv.setText(data_note.get(position));
            return convertView;
        }


        class ViewHolder {
            TextView tv;

            public ViewHolder(TextView tv) {
                this.tv = tv;
            }
        }
    }

}
