/*
 * Creates or edits one timed reminder. The user picks a day on a calendar view, a time, up to two
 * advance offsets and a reason from lists the server supplies, plus an address and memo; a new
 * reminder can also be linked to case notes. onCreate queues Volley requests for both lists. When
 * editing, a worker thread waits on a latch until both lists have answered, then loads the stored
 * reminder so the spinners can be positioned. Saving POSTs a JSON body for a new reminder or PUTs
 * query parameters for an edit. It then schedules AlarmManager broadcasts for each returned
 * RemindId and finishes with a result code. All requests share one lazily created queue, and a
 * Handler dismisses the progress dialog on the main thread.
 */
package com.obvozo.anan.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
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
import com.obvozo.anan.Adapter.MyRemindAdapter;
import com.obvozo.anan.Adapter.RemindTimeAdapter;
import com.obvozo.anan.AlarmReceiver;
import com.obvozo.anan.Data.RemindTimeData;
import com.obvozo.anan.R;
import com.obvozo.anan.Utils.ListViewUtils;
import com.obvozo.anan.activity.tool.CaseListPage;
import com.obvozo.anan.datepicker.CalendarView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindAddPage extends AppCompatActivity{

    /**
     * Labels of the linked case notes that MyAdapter shows, one entry per note. They are set from
     * the extras on page 2 and rebuilt from CaseListPage's result on page 0.
     */
    List<String> data_note=new ArrayList<>();
    /**
     * Offset choices from GetRemindSpace, shared by both offset spinners, so position i in either
     * spinner is data_time.get(i). FindPosition maps a saved TypeId back to that position.
     */
    List<RemindTimeData> data_time=new ArrayList<>();
    /**
     * Reason choices for spReason. Index 0 is the placeholder added at the end of onCreate. It
     * comes first because Volley posts response callbacks to the main thread, so the reason
     * response can only be handled after onCreate returns.
     */
    List<RemindTimeData> data_reason=new ArrayList<>();

    MyAdapter myAdapter;
    ListView listView;
    ScrollView scrollView;
    CalendarView calendarView;
    RelativeLayout rlAdd;
    RelativeLayout rlTime;
    Spinner spFirst;
    Spinner spSecond;
    Spinner spReason;
    TextView tvBack;//返回
    TextView tvTime;//时间
    TextView tvNote;
    TextView tvNotes;
    TextView tvImg;
    EditText etAdr;//地址
    EditText etBz;//备注
    TextView tvSave;//保存
    /**
     * NoteIds last returned by CaseListPage; they are handed back to it each time it is opened
     * from rlAdd.
     */
    ArrayList<Integer> noteId = new ArrayList<>();
    int page;//0是new，1是修改，2是从档案添加
    int year;
    int month;
    int day;
    int NoteId;
    String subject;
    String apiUrl;//接口地址
    String noteUrl;//案例档案地址
    String saveUrl;//地址
    String timeUrl;//时间地址
    String reasonUrl;//原因地址
    SharedPreferences sp;
    int userId;
    /**
     * Id of the reminder being edited, read from the extras on page 1. While it stays 0, the save
     * button creates a new reminder instead of modifying one.
     */
    int rid=0;
    /**
     * NoteIds sent with a new reminder. The value is "0" when none is linked, the single NoteId on
     * page 2, or each selected id prefixed by ";" after CaseListPage, so ids 5 and 8 give ";5;8".
     */
    String ids="";
    /**
     * Date chosen on the calendar as year-month-day with unpadded parts. Month is 1-based here, so
     * Calendar month index 2 becomes 3.
     */
    String time;
    /**
     * Date of the loaded reminder on page 1, built the same way as time. SaveModify falls back to
     * it while type is still 0.
     */
    String times;
    /**
     * TypeIds of the two selected offsets. They stay null until a spinner reports a selection, and
     * offsetOf then reads them as 0.
     */
    String first;//第一个时间rt
    String firstTime;
    String second;//第二个时间rt
    String secondTime;
    Toast toast;
    private AlarmManager alarmManager = null;
    /**
     * Initial hour and minute of the time picker. Only pages 0 and 2 set them from the current
     * time, so on page 1 the picker opens at 0:00.
     */
    private int hourOfDay;
    private int minute;
    String ourSide;
    String otherSide;
    ArrayList<String> our;
    ArrayList<String> other;
    /**
     * Labels from getNote on page 1, shown through MyRemindAdapter in place of myAdapter.
     */
    List<String> data_s=new ArrayList<>();
    MyRemindAdapter remindAdapter;
    RemindTimeAdapter remindTimeAdapter;
    /**
     * Becomes 1 once the user taps a day on the calendar; SaveModify then sends time rather than
     * the loaded times.
     */
    int type=0;
    private ProgressDialog pd;
    private RequestQueue queue;
    /**
     * Opened after both list requests have answered. RemindTime and RemindReason each count down
     * exactly once per callback: on success, on a server error code, after a JSON failure, or on a
     * network error. So the count of 2 reaches zero once both callbacks have run.
     */
    final CountDownLatch listsLoaded = new CountDownLatch(2);
    /**
     * Created during construction on the main thread, so handleMessage runs there. Any message
     * dismisses pd, and every sender has shown pd before starting its request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    /**
     * Reads the user id and builds the endpoint URLs, starts both list requests, binds the views,
     * then prepares the screen for the mode given in the page extra.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_add);
        sp=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getInt("userId",0);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        apiUrl=getResources().getString(R.string.apiUrl);
        saveUrl=apiUrl+"Remind";
        timeUrl=apiUrl+"Custom/Common/GetRemindSpace";
        reasonUrl=apiUrl+"Custom/Common/GetRemindMatter";
        noteUrl=apiUrl+"Note";
        // Page 0 creates a new reminder, 1 edits rid, and 2 creates one linked to the note in the
        // extras. A missing extra means 0.
        page=getIntent().getIntExtra("page",0);
        // The list requests are queued before initWidget assigns the spinners. Their callbacks use
        // the spinners, which works because the callbacks reach the main thread only after
        // onCreate has finished.
        RemindTime();
        RemindReason();
        initWidget();

        switch (page){
            case 0:
                ids="0";
                Calendar cal = Calendar.getInstance();
                // Today's date and time seed the calendar, the time picker and time. Month is
                // stored 1-based and turned back into an index for setSelectdayToView.
                year=cal.get(cal.YEAR);
                month=cal.get(cal.MONTH)+1;
                day=cal.get(cal.DAY_OF_MONTH);
                hourOfDay = cal.get(cal.HOUR_OF_DAY);
                minute = cal.get(cal.MINUTE);
                time=year+"-"+month+"-"+day;
                calendarView.setSelectdayToView(year,month-1,day);
                break;
            case 1:
                // getExtras() has to be non-null on page 1. A rid of 0 or less skips loading and
                // leaves the form blank.
                rid=getIntent().getExtras().getInt("rid");
                if (rid>0){
                    pd = ProgressDialog.show(RemindAddPage.this, "", "正在加载...");
                    // The wait runs on a worker thread. Awaiting on the main thread would block
                    // the very thread Volley delivers responses to, so the latch could never open.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // getData runs on this worker thread once both list requests
                                // have finished. Its spinner lookups search data_time and
                                // data_reason, which are filled by the RemindTime and
                                // RemindReason requests started in onCreate.
                                listsLoaded.await();
                                getData();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }).start();
                }
                break;
            case 2:
                Bundle bundle2 = getIntent().getExtras();
                try {
                    // An exception anywhere in this block is printed and the rest of the block is
                    // skipped, so the date fields may stay unset.
                    NoteId=bundle2.getInt("id");
                    String ourSide=bundle2.getString("ourSide");
                    String otherSide=bundle2.getString("otherSide");
                    // The note's two sides become one label joined by "、", the same form
                    // onActivityResult builds.
                    data_note.add(ourSide+"、"+otherSide);
                    ids=NoteId+"";
                    Calendar calendar = Calendar.getInstance();
                    year=calendar.get(calendar.YEAR);
                    month=calendar.get(calendar.MONTH)+1;
                    day=calendar.get(calendar.DAY_OF_MONTH);
                    hourOfDay = calendar.get(calendar.HOUR_OF_DAY);
                    minute = calendar.get(calendar.MINUTE);
                    time=year+"-"+month+"-"+day;
                    calendarView.setSelectdayToView(year,month-1,day);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
        data_reason.add(new RemindTimeData("","请选择"));
    }

    /**
     * Looks up every view and wires the listeners. The fields these listeners fill (first, second,
     * subject, time, type) are what the save methods read later.
     */
    private void initWidget(){
        scrollView = (ScrollView)findViewById(R.id.remind_add_scrollView);
        if(scrollView!=null){
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        tvBack = (TextView)findViewById(R.id.remind_add_title_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns result code 100 with an empty intent, whatever was edited.
                Intent intent=new Intent();
                RemindAddPage.this.setResult(100,intent);
                RemindAddPage.this.finish();
            }
        });
        tvSave=(TextView)findViewById(R.id.remind_add_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rid decides the path. At 0 a new reminder is posted, and a time must be chosen
                // first; a positive rid modifies the loaded reminder without that check. Both
                // paths set up their request on a new thread behind a cancellable progress dialog
                // that the handler later dismisses.
                if (rid == 0) {
                    if (tvTime == null || tvTime.getText().toString().equals("")) {
                        Toast.makeText(RemindAddPage.this, "请选择提醒时间", Toast.LENGTH_SHORT).show();
                    } else {
                        pd = ProgressDialog.show(RemindAddPage.this, "", "正在加载...");
                        pd.setCanceledOnTouchOutside(true);
                        new Thread(new Runnable() {
                            public void run() {
                                SaveRemind();
                            }
                        }).start();
                    }
                } else {
                    pd = ProgressDialog.show(RemindAddPage.this, "", "正在加载...");
                    pd.setCanceledOnTouchOutside(true);
                    new Thread(new Runnable() {
                        public void run() {
                            SaveModify();
                        }
                    }).start();
                }
            }
        });
        tvTime=(TextView)findViewById(R.id.remind_add_times);
        etAdr=(EditText)findViewById(R.id.remind_add_ads);
        etBz=(EditText)findViewById(R.id.remind_add_bzs);
        rlTime=(RelativeLayout)findViewById(R.id.remind_add_layout1);
        rlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a 24-hour time picker starting at hourOfDay:minute. The choice is written
                // zero-padded to tvTime, so 9 and 5 become "09:05", the HH:mm form SetAlarm
                // parses.
                TimePickerDialog timePickerDialog=new TimePickerDialog(RemindAddPage.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int i, int i1) {
                        String hours;
                        String minute;
                        if (i<10){
                            hours="0"+i;
                        }else {
                            hours=i+"";
                        }
                        if (i1<10){
                            minute="0"+i1;
                        }else {
                            minute=i1+"";
                        }
                        tvTime.setText(hours+":"+minute);
                    }
                },hourOfDay,minute,true);
                timePickerDialog.show();
            }
        });

        spFirst=(Spinner)findViewById(R.id.remind_add_firsts);
        // Stores the chosen offset's TypeId by its position in data_time; spSecond below does the
        // same for the second offset.
        spFirst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                firstTime= spFirst.getSelectedItem().toString();
                first = data_time.get(i).getTypeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spSecond=(Spinner)findViewById(R.id.remind_add_seconds);
        spSecond.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                secondTime=spSecond.getSelectedItem().toString();
                second = data_time.get(i).getTypeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spReason=(Spinner)findViewById(R.id.remind_add_reasons);
        spReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and maps to an empty reason. Any other position
                // uses the selected item's string form.
                if (i==0){
                    subject ="";
                }else {
                    subject = spReason.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        listView=(ListView)findViewById(R.id.remind_add_listView);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        rlAdd=(RelativeLayout)findViewById(R.id.remind_add_layout7);
        tvNote=(TextView)findViewById(R.id.remind_add_remind);
        tvNotes=(TextView)findViewById(R.id.remind_add_reminds);
        tvImg=(TextView)findViewById(R.id.remind_add_remind_img);
        // Only a new reminder lets the user pick notes from CaseListPage, with request code 10. In
        // the other modes the row is disabled and its prompt views are hidden.
        if (page==0){
            tvNotes.setVisibility(View.GONE);
            rlAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("NoteId",noteId);
                    intent.putExtras(bundle);
                    intent.setClass(RemindAddPage.this,CaseListPage.class);
                    startActivityForResult(intent,10);
                }
            });
        }else {
            rlAdd.setEnabled(false);
            tvNote.setVisibility(View.GONE);
            tvImg.setVisibility(View.GONE);
        }
        calendarView=(CalendarView)findViewById(R.id.remind_add_calendar);
        // A tap on a day updates year, month and time and sets type to 1, so an edit saves the
        // newly picked date.
        calendarView.setDateViewClick(new CalendarView.DateViewClick() {
            @Override
            public void dateClick() {
                type=1;
                year=calendarView.getSelectYear();
                month=calendarView.getSelectMonth()+1;
                time=year+"-"+month+"-"+calendarView.getSelectDay();
            }
        });
    }

    /*修改提醒*/
    private void getData(){
        // Loads the reminder rid and fills the form. It is called from the worker thread, but
        // Volley delivers the callbacks on the main thread, where the views are changed.
        RequestQueue requestQueue = getQueue();
        StringRequest sr = new StringRequest(Request.Method.GET,saveUrl+"?id="+rid, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")){
                        JSONObject result=new JSONObject(s).getJSONObject("result");
                        // A NoteId of 0 means no linked note; otherwise getNote fetches that note
                        // for the list.
                        if (result.getInt("NoteId")!=0){
                            getNote(result.getInt("NoteId"));
                        }
                        // Fields missing on the server arrive as the string "null". Each such
                        // field leaves its widget as it was.
                        if (!result.getString("FirstNum").equals("null")){
                            String first = result.getString("FirstNum");
                            // An unknown TypeId falls back to position 0.
                            int position = FindPosition(first);
                            spFirst.setSelection(position);
                        }
                        if (!result.getString("SecNum").equals("null")){
                            String sec = result.getString("SecNum");
                            int position = FindPosition(sec);
                            spSecond.setSelection(position);
                        }
                        //时间
                        String date=result.getString("RemindTime");
                        if (!date.equals("null")){
                            // RemindTime arrives with a "T" between date and time. Replacing it
                            // lets this pattern parse the date and minutes; parse stops there and
                            // leaves any trailing seconds unread.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date date1 = null;
                            try {
                                date1 = sdf.parse(date.replace("T", " "));
                                //setDate
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date1);
                                // times keeps the loaded date in the same unpadded form as time,
                                // for SaveModify. The calendar takes a 0-based month, and
                                // Date.getYear counts from 1900, hence the added 1900.
                                times=calendar.get(calendar.YEAR)+"-"+(calendar.get(calendar.MONTH)+1)+"-"+calendar.get(calendar.DAY_OF_MONTH);
                                calendarView.setSelectdayToView(date1.getYear()+1900,date1.getMonth(),date1.getDate());
                                //settime
                                tvTime.setText(date.substring(date.indexOf("T")+1,date.lastIndexOf(":")));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!result.getString("Reason").equals("null")){
                            String sec = result.getString("Reason");
                            // Reasons are matched by name against data_reason, not by TypeId. No
                            // match selects the placeholder at 0.
                            int position = FindValue(sec);
                            spReason.setSelection(position);
                        }
                        if (!result.getString("Address").equals("null")){
                            etAdr.setText(result.getString("Address"));
                        }
                        if (!result.getString("Memo").equals("null")){
                            etBz.setText(result.getString("Memo"));
                        }
                    }else {
                        Show(reason);
                    }
                    // Reached in both the 200 and the error-code case, but skipped when JSON
                    // parsing throws.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(RemindAddPage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(sr);
    }
    /**
     * Returns the index in data_time whose TypeId equals key. It returns 0 when nothing matches or
     * the list is empty, and the first match wins when TypeIds repeat.
     */
    int FindPosition(String key){
        int position = 0;
        for(int i = 0; i < data_time.size(); i++){
            RemindTimeData rt = data_time.get(i);
            if(rt.getTypeId().equals(key)){
                position = i;
                break;
            }
        }
        return position;
    }
    /**
     * Same search as FindPosition, but by TypeName over data_reason, where index 0 is the
     * placeholder.
     */
    int FindValue(String key){
        int position = 0;
        for(int i = 0; i < data_reason.size(); i++){
            RemindTimeData rt = data_reason.get(i);
            if(rt.getTypeName().equals(key)){
                position = i;
                break;
            }
        }
        return position;
    }
    /*根据id获取档案*/
    private void getNote(int NoteId){
        // Fetches one case note and appends its label to data_s. It then swaps the list's adapter
        // to a MyRemindAdapter over data_s and passes the list to ListViewUtils. A network failure
        // is only printed, which leaves the list unchanged.
        RequestQueue requestQueue = getQueue();
        StringRequest sr = new StringRequest(Request.Method.GET,noteUrl+"?id="+NoteId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")){
                        JSONObject result=new JSONObject(s).getJSONObject("result");
                        ourSide="";
                        if (!result.getString("OurSide").equals("null")){
                            ourSide=result.getString("OurSide");
                        }
                        // otherSide carries its own "、" separator, so an empty other side shows
                        // just our side. ourSide is empty when the field is "null".
                        if (result.getString("OtherSide").equals("null")||result.getString("OtherSide").equals("")){
                            otherSide="";
                        }else {
                            otherSide="、"+result.getString("OtherSide");
                        }
                        data_s.add(ourSide+otherSide);
                        remindAdapter = new MyRemindAdapter(RemindAddPage.this,data_s);
                        listView.setAdapter(remindAdapter);
                        ListViewUtils listViewUtils = new ListViewUtils();
                        listViewUtils.setListViewHeightBasedOnChildren(listView);
                    }else {
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(sr);
    }

    /**
     * Handles CaseListPage's result. Only result code 1 is acted on, whatever the request code;
     * any other result keeps the previous selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(resultCode) {
            case 1:
                // For result code 1, data must carry noteIds, ourSide and otherSide.
                noteId = data.getIntegerArrayListExtra("noteIds");
                our = data.getStringArrayListExtra("ourSide");
                other = data.getStringArrayListExtra("otherSide");
                if (noteId.size()!=0){
                    // ids is rebuilt from scratch each time, and an empty selection resets it to
                    // "0".
                    ids="";
                    for (int i=0;i<noteId.size();i++){
                        ids+=";"+String.valueOf(noteId.get(i));
                    }
                }else {
                    ids="0";
                }
                // our and other are read as parallel lists indexed together. An other side of
                // "null" or "" shows only our side. Entries replace the earlier ones.
                data_note.clear();
                if (our.size()!=0){
                    for (int i=0;i<our.size();i++){
                        if (other.get(i).equals("null")||other.get(i).equals("")){
                            data_note.add(our.get(i));
                        }else {
                            data_note.add(our.get(i)+"、"+other.get(i));
                        }
                    }
                }
                // The adapter reads data_note directly, so notifying it is enough to redraw; the
                // list is then passed to ListViewUtils.
                myAdapter.notifyDataSetChanged();
                ListViewUtils listViewUtils=new ListViewUtils();
                listViewUtils.setListViewHeightBasedOnChildren(listView);
                break;
        }
    }

    /*获取提醒时间*/
    public void RemindTime(){
        //step1：获取请求对象
        RequestQueue requestQueue = getQueue();
        //step2：获取StringRequest对象
        StringRequest sr = new StringRequest(Request.Method.GET, timeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Builds data_time from the TypeId and TypeName of each result entry and gives
                    // one RemindTimeAdapter to both offset spinners. The spinners become visible
                    // only after a 200 reply.
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")){
                        JSONArray jsonArray=new JSONObject(s).getJSONArray("result");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject= (JSONObject) jsonArray.get(i);
                            RemindTimeData rtd=new RemindTimeData();
                            rtd.setTypeId(jsonObject.getString("TypeId"));
                            rtd.setTypeName(jsonObject.getString("TypeName"));
                            data_time.add(rtd);
                        }
                        remindTimeAdapter = new RemindTimeAdapter(RemindAddPage.this,data_time);
                        spFirst.setAdapter(remindTimeAdapter);
                        spFirst.setVisibility(View.VISIBLE);
                        spSecond.setAdapter(remindTimeAdapter);
                        spSecond.setVisibility(View.VISIBLE);
                    }else {
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Counted down outside the try, so the latch still opens when parsing fails.
                listsLoaded.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(RemindAddPage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                listsLoaded.countDown();
            }
        });
        //step3：enqueue
        requestQueue.add(sr);
    }
    /*获取提醒原因*/
    public void RemindReason(){
        //step1：获取请求对象
        RequestQueue requestQueue = getQueue();
        //step2：获取StringRequest对象
        StringRequest sr = new StringRequest(Request.Method.GET, reasonUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Server entries are appended after the placeholder already in data_reason, so
                    // spinner position 0 stays the empty choice.
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")){
                        JSONArray jsonArray=new JSONObject(s).getJSONArray("result");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject= (JSONObject) jsonArray.get(i);
                            RemindTimeData rtd=new RemindTimeData();
                            rtd.setTypeId(jsonObject.getString("TypeId"));
                            rtd.setTypeName(jsonObject.getString("TypeName"));
                            data_reason.add(rtd);
                        }
                        remindTimeAdapter = new RemindTimeAdapter(RemindAddPage.this,data_reason);
                        spReason.setAdapter(remindTimeAdapter);
                        spReason.setVisibility(View.VISIBLE);
                    }else {
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listsLoaded.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                // Unlike RemindTime, a network error here shows no toast, but it still counts down
                // so getData is not held back.
                listsLoaded.countDown();
            }
        });
        //step3：enqueue
        requestQueue.add(sr);
    }

    /*添加提醒*/
    private void SaveRemind(){
        // Runs on the save thread. It rereads the calendar's selected day so that a date never
        // tapped is still sent, and joins it with tvTime into RemindTime, such as year-3-7 09:05.
        RequestQueue requestQueue=getQueue();
        Map<String,String> params=new HashMap<>();
        year=calendarView.getSelectYear();
        month=calendarView.getSelectMonth()+1;
        time=year+"-"+month+"-"+calendarView.getSelectDay();
        params.put("RemindTime",time+" "+tvTime.getText().toString());
        // First, FirstUnit, Sec and SecUnit are sent empty; only the TypeIds go in FirstNum and
        // SecNum.
        params.put("First","");
        params.put("FirstNum",first);
        params.put("FirstUnit","");
        params.put("Sec","");
        params.put("SecNum",second);
        params.put("SecUnit","");
        params.put("Reason",subject);
        params.put("Address",etAdr.getText().toString());
        params.put("Memo",etBz.getText().toString());
        params.put("UserId",String.valueOf(userId));
        params.put("NoteIds",ids);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, saveUrl, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    if (error_code.equals("200")){
                        JSONArray jsonArray = new JSONObject(String.valueOf(jsonObject)).getJSONArray("result");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonobject = (JSONObject) jsonArray.get(i);
                            // The result array can hold several RemindIds, and each one gets its
                            // own alarm set. first and second must be numeric TypeIds, or
                            // null when none was chosen.
                            SetAlarm(jsonobject.getInt("RemindId"), time+" "+tvTime.getText().toString(),subject,offsetOf(first),offsetOf(second));
                        }
                        // After the alarms are set, the caller gets result code 102 with the saved
                        // year and month.
                        Show("已保存");
                        Intent intent1=new Intent();
                        intent1.putExtra("year",year);
                        intent1.putExtra("month",month);
                        RemindAddPage.this.setResult(102,intent1);
                        RemindAddPage.this.finish();
                    }else {
                        Show(reason);
                    }
                    // Dismisses the dialog in both the success and the error-code case.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(RemindAddPage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        // The timeout is 60 s with no retry, so the POST is sent once.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(jr);
    }
    public void SaveModify(){
        // Sends the edit as a PUT with every field in the query string: id=0, RemindId and the
        // form values. The date is time when the user tapped the calendar, else times from
        // getData.
        RequestQueue requestQueue=getQueue();
        final String date;
        if (type==1){
            date=time;
        }else {
            date=times;
        }
        // first and second are appended unencoded, so an offset that was never chosen becomes the
        // text "null". The free-text fields and the time are URL-encoded.
        String url=saveUrl+"?id=0&RemindId="+rid+"&RemindTime="+ URLEncoder.encode(date+" "+tvTime.getText().toString())+"&FirstNum="+first+"&SecNum="+second+"&Reason="+URLEncoder.encode(subject)+"&Address="+URLEncoder.encode(etAdr.getText().toString())+"&Memo="+URLEncoder.encode(etBz.getText().toString());
        StringRequest srq = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")){
                        JSONObject jsonArray = new JSONObject(s).getJSONObject("result");
                        // The edit reschedules alarms under the RemindId from the reply, using the
                        // same date string that was sent.
                        SetAlarm(jsonArray.getInt("RemindId"), date+" "+tvTime.getText().toString(),subject,offsetOf(first),offsetOf(second));
                        Show("已修改");
                        Intent intent1=new Intent();
                        // Result code 103 tells the caller an edit was saved.
                        RemindAddPage.this.setResult(103,intent1);
                        RemindAddPage.this.finish();
                    }else {
                        Show(reason);
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(RemindAddPage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(srq);
    }

    /**
     * Parses time as yyyy-MM-dd HH:mm and schedules up to three RTC_WAKEUP broadcasts to
     * AlarmReceiver, each carrying the reason. An unparseable time returns with nothing scheduled.
     * first and sec are minutes before the reminder time.
     */
    private void SetAlarm(int remindId,String time,String reason,int first,int sec) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date myDate;
        try {
            myDate = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        c.setTime(myDate);

        /*各广播的requestCode均为0，走同一个广播接受者，setAction不同就可以当做不相同的广播处理*/
        if (first==0||sec==0){
            // An alarm at the exact time is set when either offset is 0. With both offsets
            // positive, only the early alarms fire.
            Intent intent0 = new Intent(this, AlarmReceiver.class);
            intent0.setAction(remindId+"_0");
            intent0.putExtra("reason", reason);
            // FLAG_CANCEL_CURRENT cancels any pending intent already made for this action. Saving
            // the same RemindId again therefore replaces its alarm in this slot.
            PendingIntent pi0 = PendingIntent.getBroadcast(this, 0, intent0, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi0);
        }
        if (first>0){
            // c moves back by first minutes: for 10:00 with first 30, the alarm is at 9:30.
            c.add(Calendar.MINUTE,-first);
            Intent intent1 = new Intent(this, AlarmReceiver.class);
            intent1.setAction(remindId+"_1");
            intent1.putExtra("reason", reason);
            PendingIntent pi1 = PendingIntent.getBroadcast(this, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi1);
        }
        if (sec>0){
            // c now sits at the time minus first, or at the time itself when first is 0, so adding
            // first-sec lands on the time minus sec. For example, 9:30 plus 20 gives 9:50 for sec
            // 10, and with first 0 and sec 15 it gives 9:45.
            c.add(Calendar.MINUTE,first-sec);
            Intent intent2 = new Intent(this, AlarmReceiver.class);
            intent2.setAction(remindId+"_2");
            intent2.putExtra("reason", reason);
            PendingIntent pi2 = PendingIntent.getBroadcast(this, 0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi2);
        }
    }

    /**
     * Turns a TypeId into the minute count SetAlarm uses. null gives 0, and non-numeric text
     * throws NumberFormatException.
     */
    private int offsetOf(String typeId){
        return typeId==null?0:Integer.parseInt(typeId);
    }

    /**
     * Synchronized because getData and the save methods call it from worker threads, while the
     * list requests call it on the main thread. The first caller creates the one queue that all
     * requests share.
     */
    private synchronized RequestQueue getQueue(){
        if (queue==null){
            queue=Volley.newRequestQueue(RemindAddPage.this);
        }
        return queue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue halts its dispatchers, so requests still queued are not run
        // after the screen is gone.
        if (queue!=null){
            queue.stop();
        }
    }

    /**
     * Shows info as a short centered toast. Callers reach it from Volley callbacks on the main
     * thread, and the last toast is kept in the toast field.
     */
    public void Show(String info){
        toast=Toast.makeText(RemindAddPage.this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Adapter for listView over data_note, so it reflects changes to that list after
     * notifyDataSetChanged. getNote replaces it with MyRemindAdapter on page 1.
     */
    class MyAdapter extends BaseAdapter{

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return data_note.size();
        }

        @Override
        public Object getItem(int i) {
            return data_note.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable ids; every row returns 0.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Reuses recycled rows: the TextView is looked up once, when a row is inflated, and
            // kept in its ViewHolder tag.
            if (convertView==null){
                convertView= LayoutInflater.from(RemindAddPage.this).inflate(R.layout.note_list,null);
                TextView tv=(TextView)convertView.findViewById(R.id.note_textView);
                convertView.setTag(new ViewHolder(tv));
            }
            ViewHolder holder= (ViewHolder) convertView.getTag();
            holder.tv.setText(data_note.get(i));
            return convertView;
        }

        class ViewHolder{
            TextView tv;
            public ViewHolder(TextView tv){
                this.tv=tv;
            }
        }
    }
}
