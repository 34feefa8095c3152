/*
 * Screen for creating, editing or deleting a seal-up reminder through a remote HTTP API called
 * with Volley, which also schedules the reminder's local alarms. onCreate reads the launch extras,
 * starts both date fields at today and requests the user's case list for the spinner; when an
 * existing reminder id is given it also loads that reminder into the form. Saving posts the form
 * as JSON, and on success it uses the returned RemindId to schedule up to three alarms, at one,
 * two and three months before the end date. Deleting sends a DELETE and then cancels those alarms
 * by rebuilding the same request codes and action. The fields noteId, year and month are shared
 * state: the intent, the spinner, the loaded reminder and the date pickers all overwrite them.
 */
package com.obvozo.anan.activity.remind;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.obvozo.anan.data.NoteData;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SealupRemindAdd extends AppCompatActivity implements View.OnClickListener {

    /**
     * Seeded with today in onCreate and overwritten from the shown date each time a date picker
     * opens; year and month (0-based, as Calendar.MONTH) are returned in the save result.
     */
    private  int year;
    private  int month;
    private  int day;
    /**
     * Reminder id from the extras: 0 means create mode (title "新建提醒", nothing loaded), above 0
     * means edit mode; it is sent as RemindId and used by delete.
     */
    private int rid;
    private int userId;
    /**
     * Filled by getRelatedCases with a placeholder at index 0, so spinner positions index this
     * list directly.
     */
    private List<NoteData> relatedCasesArray=new ArrayList();
    NoteListAdapter noteAdapter;
    RequestQueue requestQueue;
    /**
     * Linked case id: set from the NoteId extra, then replaced by spinner selections and by the
     * loaded reminder; sent to the server as NoteIds.
     */
    private int noteId= 0;
    TextView tvBack,tvName;
    Spinner relatedCases;
    EditText textView_Proposer,textView_Transactor,textView_Address;
    TextView textView_StartDate,textView_EndDate;
    EditText textView_Memo;
    Button button_Save,remind_detail_delete;
    ScrollView scrollView;
    RelativeLayout remind_starttime_layout,remind_add_time_layout;

    /**
     * Gets one label only when the screen is launched with a nonzero NoteId.
     */
    ArrayList<String> data_note=new ArrayList<String>();
    Intent intent;

    //建立SharedPreferences对象
    SharedPreferences sp;
    String TAG="wssmax";
    Date date;
    Calendar calendar;
    String our,other;
    String notename;
    /**
     * Obtained in onCreate; SetAlarm and cancelAlarm both depend on it being set first.
     */
    private AlarmManager alarmManager=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sealup_remind_add_new);
        Intent nextIntent = this.getIntent();
        // A missing NoteId extra gives 0, meaning no case is preselected.
        noteId = nextIntent.getIntExtra("NoteId", 0);
        our= nextIntent.getStringExtra("our");
        other=nextIntent.getStringExtra("other");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // rid is only read when extras exist; otherwise it stays 0 and the screen runs in
            // create mode.
            rid = extras.getInt("rid", 0);
        }
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // This pattern must match the one string2Date parses in onClick, since the date fields are
        // read back as text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (noteId!=0)
            data_note.add("关联案件："+ our+"、"+other);
        sp=getSharedPreferences("userInfo", 0);
        userId= sp.getInt("userId", 0);
        tvBack=(TextView)findViewById(R.id.modify_title_back);
        tvName=(TextView)findViewById(R.id.modify_title_name);
        relatedCases=(Spinner)findViewById(R.id.relatedCases);
        textView_Proposer =(EditText)findViewById(R.id.textView_Proposer);
        textView_Transactor =(EditText)findViewById(R.id.textView_Transactor);
        textView_Address=(EditText)findViewById(R.id.textView_Address);
        textView_StartDate=(TextView) findViewById(R.id.textView_StartDate);
        textView_EndDate=(TextView)findViewById(R.id.textView_EndDate);
        textView_Memo=(EditText)findViewById(R.id.textView_Memo);

        button_Save=(Button)findViewById(R.id.button_Save);
        remind_detail_delete=(Button)findViewById(R.id.remind_detail_delete);
        scrollView=(ScrollView)findViewById(R.id.remind_add_scrollView);

        remind_starttime_layout=(RelativeLayout)findViewById(R.id.remind_starttime_layout);
        remind_add_time_layout=(RelativeLayout)findViewById(R.id.remind_add_time_layout);

        // Both dates start at today until a picker or the loaded reminder changes them.
        textView_StartDate.setText(simpleDateFormat.format(c.getTime()));
        textView_EndDate.setText(simpleDateFormat.format(c.getTime()));

        if(rid == 0){
            tvName.setText("新建提醒");
        }else{
            tvName.setText("修改提醒");
        }

        tvBack.setOnClickListener(this);
        button_Save.setOnClickListener(this);
        remind_detail_delete.setOnClickListener(this);
        remind_starttime_layout.setOnClickListener(this);
        remind_add_time_layout.setOnClickListener(this);

        requestQueue= Volley.newRequestQueue(this);
        scrollView.requestDisallowInterceptTouchEvent(true);

        alarmManager = (AlarmManager) this.getSystemService(this.ALARM_SERVICE);

        // The case list and the reminder load concurrently; each response re-selects the spinner
        // from noteId, whichever arrives second.
        getRelatedCases();
        if(rid > 0){
            getData();
        }

        relatedCases.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the placeholder with NoteId 0, so choosing it clears the link;
                // notename is only updated for real cases and otherwise keeps its earlier value.
                noteId= relatedCasesArray.get(position).getNoteId();
                if(position>0)
                {
                    notename=relatedCasesArray.get(position).getOurSide();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so responses still pending are not delivered
        // to a finished activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.modify_title_back:
                // Result code 100 marks a plain back; save and delete both use 101, letting the
                // caller tell them apart.
                setResult(100,new Intent());
                this.finish();
                break;
            case R.id.button_Save:
                SaveSelaupRemind();
                break;
            case R.id.remind_starttime_layout:
                // The picker opens on the date currently shown, parsed with the same yyyy-MM-dd
                // pattern the field was written in.
                date = string2Date(textView_StartDate.getText().toString(),"yyyy-MM-dd");
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                year=calendar.get(Calendar.YEAR);
                month=calendar.get(Calendar.MONTH);
                day=calendar.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(SealupRemindAdd.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int startyear, int startmonth, int startday) {
                        // Only the date fields are replaced on a calendar holding the current
                        // time; formatting then drops the time, and the picker's month is already
                        // 0-based like Calendar.MONTH.
                        final Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR,startyear);
                        cal.set(Calendar.MONTH, startmonth);
                        cal.set(Calendar.DAY_OF_MONTH, startday);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        textView_StartDate.setText(sdf.format(cal.getTime()));

                    }
                }, year, month, day).show();
                break;
            case R.id.remind_add_time_layout:
                // Same flow as the start date, but for the end date that SetAlarm later builds the
                // alarm times from.
                date = string2Date(textView_EndDate.getText().toString(),"yyyy-MM-dd");
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                year=calendar.get(Calendar.YEAR);
                month=calendar.get(Calendar.MONTH);
                day=calendar.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(SealupRemindAdd.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int endyear, int endmonth, int endday) {
                        final Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR,endyear);
                        cal.set(Calendar.MONTH, endmonth);
                        cal.set(Calendar.DAY_OF_MONTH, endday);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        textView_EndDate.setText(sdf.format(cal.getTime()));

                    }
                }, year, month, day).show();
                break;
            case R.id.remind_detail_delete:
                // Deletion only happens after the user confirms; the negative button just closes
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否删除该提醒？");
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Delete(rid);
                    }
                });
                builder.setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }

    }

    //删除查封提醒
    public void Delete(final int id){
        // The id goes in the query string; success is judged by the body's error_code being the
        // string "200", not by the HTTP status alone.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE,
                "http://api.service.example:88/api/SealupRemind"+"?id="+ id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(response)).getString("reason");
                    if (error_code.equals("200")) {
                        // Alarms are cancelled before finishing, so no notification fires for a
                        // reminder the server has removed.
                        cancelAlarm(id);
                        setResult(101,intent);
                        ToastUtils.showShort(SealupRemindAdd.this,"删除成功");
                        SealupRemindAdd.this.finish();

                    } else {
                        ToastUtils.showCenter(SealupRemindAdd.this, reason);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(SealupRemindAdd.this,error.toString());
            }
        });
        // 60-second timeout, one retry and a backoff multiplier of 1, so a slow server can keep
        // the request pending for about two minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));//超时时间，最大重试次数，
        requestQueue.add(stringRequest);
    }

    //生成查封提醒
    private void SaveSelaupRemind(){

        //封装参数json格式数据
        Map<String, Object> params = new HashMap<>();
        // Dates are sent exactly as displayed, in yyyy-MM-dd form.
        params.put("StartDate",textView_StartDate.getText().toString());
        params.put("EndDate", textView_EndDate.getText().toString());
        params.put("Transactor", textView_Transactor.getText().toString());
        params.put("Proposer", textView_Proposer.getText().toString());
        params.put("Address",textView_Address.getText().toString());
        params.put("Memo",textView_Memo.getText().toString());
        // The numeric ids are sent as strings; RemindId carries rid, which is 0 in create mode.
        params.put("UserId",""+userId);
        params.put("NoteIds",""+noteId);
        params.put("RemindId",""+rid);
        JSONObject jsonObject=new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "http://api.service.example:88/api/SealupRemind", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // The response is already a JSONObject; turning it to text and parsing again
                    // yields the same content.
                    String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(response)).getString("reason");

                    if (error_code.equals("200")) {
                        ToastUtils.showCenter(SealupRemindAdd.this,"已保存");
                        Intent intent=new Intent();
                        // These are whatever year and month onCreate or the last opened picker
                        // stored, not necessarily the saved dates.
                        intent.putExtra("year",year);
                        intent.putExtra("month",month);
                        setResult(101,intent);
                        // Alarms use the id returned by the server, so a new reminder is keyed by
                        // the same id that delete later cancels; if result or RemindId is missing,
                        // the JSONException skips the alarms and the screen stays open even though
                        // the toast and result were already set.
                        JSONObject dataJson = new JSONObject(String.valueOf(response)).getJSONObject("result");
                        int remindId=dataJson.getInt("RemindId");
                        SetAlarm(remindId);
                        SealupRemindAdd.this.finish();
                    } else {
                        ToastUtils.showCenter(SealupRemindAdd.this, reason);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(SealupRemindAdd.this,error.toString());
            }
        });
        // No retries here, so a timed-out POST is not sent a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));//超时时间，最大重试次数，
        requestQueue.add(jsonObjectRequest);

    }
    //添加查封提醒 添加三个不同时间的提醒
    private void SetAlarm(int id){

        String EndDate=textView_EndDate.getText().toString();
        String Memo=textView_Memo.getText().toString();

        // With an empty memo, the alarm text falls back to proposer and transactor joined with no
        // separator.
        if(Memo.isEmpty())
            Memo=textView_Proposer.getText().toString()+textView_Transactor.getText().toString();

        Calendar calendar = Calendar.getInstance();
        // The end date is given the current hour and minute, which are not zero-padded (for
        // example "9:5"); SimpleDateFormat still parses them because the fields are separated by
        // ':'.
        EndDate=EndDate+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE);
        //3月份提醒
        Log.d(TAG, "完整的时间和日期C: " + EndDate);
        calendar.setTime(string2Date(EndDate,"yyyy-MM-dd HH:mm"));
        // Worked example: at 14:30 the base becomes the end date at 14:31, then one month earlier;
        // later steps subtract a further month each, giving alarms 1, 2 and 3 months before the
        // end date.
        calendar.add(Calendar.MINUTE,1);
        calendar.add(Calendar.MONTH,-1);

        //创建此广播的Intent
        Intent intent10 = new Intent(SealupRemindAdd.this,AlarmReceiver.class);
        // The action carries the reminder id, and Intent matching compares the action but not the
        // extras, so reminders sharing request codes 111, 222 and 333 still get separate
        // PendingIntents.
        intent10.setAction(""+id);
        //传递的值见下文
        intent10.putExtra("reason","[3]"+Memo);
        intent10.putExtra("title","查封提醒");
        intent10.putExtra("class","SealupRemindDetail");

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this code and action before
        // building the new one, so re-saving replaces the old alarm in this slot.
        PendingIntent pendingIntent_3m = PendingIntent.getBroadcast(SealupRemindAdd.this,111,intent10,PendingIntent.FLAG_CANCEL_CURRENT);
        // Times not in the future are skipped: with an end date two months away, the one-month and
        // two-month alarms are set (the latter about a minute from now) and the three-month one is
        // dropped.
        if (calendar.getTimeInMillis() > System.currentTimeMillis())
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent_3m);
        Log.d(TAG, "SetAlarm: "+calendar.getTimeInMillis());

        //2月份提醒
        calendar.add(Calendar.MONTH,-1);

        //创建此广播的Intent
        Intent intent5 = new Intent(SealupRemindAdd.this,AlarmReceiver.class);
        intent5.setAction(""+id);
        //传递的值见下文
        intent5.putExtra("reason","[2]"+Memo);
        intent5.putExtra("title","查封提醒");
        intent5.putExtra("class","SealupRemindDetail");

        // Request code 222 marks the two-month slot; cancelAlarm relies on these three codes
        // staying in step.
        PendingIntent pendingIntent_2m = PendingIntent.getBroadcast(SealupRemindAdd.this,222,intent5,PendingIntent.FLAG_CANCEL_CURRENT);
        if (calendar.getTimeInMillis() > System.currentTimeMillis())
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent_2m);
        Log.d(TAG, "SetAlarm: "+calendar.getTimeInMillis());
        //1月份提醒
        calendar.add(Calendar.MONTH,-1);

        //创建此广播的Intent
        Intent intent = new Intent(SealupRemindAdd.this,AlarmReceiver.class);
        intent.setAction(""+id);
        //传递的值见下文
        intent.putExtra("reason","[1]"+Memo);
        intent.putExtra("title","查封提醒");
        intent.putExtra("class","SealupRemindDetail");

        // Request code 333 is the three-month-before slot, labelled "[1]".
        PendingIntent pendingIntent_1m = PendingIntent.getBroadcast(SealupRemindAdd.this,333,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        if (calendar.getTimeInMillis() > System.currentTimeMillis())
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent_1m);
        Log.d(TAG, "SetAlarm: "+calendar.getTimeInMillis());
    }


    private void cancelAlarm(int id){
        // The same three codes and id action rebuild matching PendingIntents; AlarmManager.cancel
        // matches by Intent equality, so the extras need not be repeated.
        int[] codes={111,222,333};
        for (int code : codes) {
            Intent alarmIntent = new Intent(SealupRemindAdd.this,AlarmReceiver.class);
            alarmIntent.setAction(""+id);
            alarmManager.cancel(PendingIntent.getBroadcast(SealupRemindAdd.this,code,alarmIntent,0));
        }
    }

    public void getRelatedCases(){
        // Only the first page, of up to 1000 of the user's notes with Status 0 sorted by date
        // descending, can appear in the spinner.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.service.example:88/api/Note?PageIndex=1&UserId="+userId+"&Status=0&sort=date&asc=0&PageSize=1000&CaseType=全部", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");

                    if (error_code.equals("200")) {
                        JSONArray totaljsons = new JSONObject(response).getJSONArray("result");

                        int listLen = totaljsons.length();
                        // Every field is required: a missing one throws JSONException, ends the
                        // loop, and the spinner then never receives an adapter.
                        for (int i = 0; i < listLen; i++) {
                            JSONObject totaljson=(JSONObject)totaljsons.get(i);
                            NoteData note = new NoteData();
                            note.setNoteId(totaljson.getInt("NoteId"));
                            note.setIsNew(totaljson.getInt("IsNew"));
                            note.setIsShared(totaljson.getInt("IsShared"));
                            note.setOurSide(totaljson.getString("OurSide"));
                            note.setOtherSide(totaljson.getString("OtherSide"));
                            note.setTrialLevel(totaljson.getString("TrialLevel"));
                            note.setNoteType(totaljson.getInt("NoteType"));
                            note.setCaseType(totaljson.getString("CaseType"));
                            note.setIsTop(totaljson.getInt("IsTop"));
                            relatedCasesArray.add(note);
                        }

                        //请选择关联案件
                        NoteData note1 = new NoteData();
                        note1.setNoteId(0);
                        note1.setIsNew(0);
                        note1.setIsShared(0);
                        note1.setNoteType(0);
                        note1.setIsTop(0);
                        note1.setOurSide("未选择案件");
                        note1.setOtherSide("");
                        note1.setTrialLevel("");
                        note1.setCaseType("");
                        relatedCasesArray.add(0,note1);
                        noteAdapter = new NoteListAdapter(SealupRemindAdd.this, relatedCasesArray);
                        relatedCases.setAdapter(noteAdapter);
                        relatedCases.setVisibility(View.VISIBLE);

                        // Restores the case passed in the intent or already set by a loaded
                        // reminder.
                        if (noteId>0) {
                            int index=FindCaseValue(noteId);
                            relatedCases.setSelection(index);
                        }

                    } else {
                        ToastUtils.showCenter(SealupRemindAdd.this, reason);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only printed, which leaves the spinner without an adapter.
                System.out.println(error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    public void getData() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.service.example:88/api/SealupRemind"+"?id="+ rid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");

                    if (error_code.equals("200")) {
                        // The result object holds the reminder's fields; each text value goes
                        // through CheckUtils.changeStr before use.
                        JSONObject totaljson = new JSONObject(response).getJSONObject("result");
                        String OtherSide=CheckUtils.changeStr(totaljson.getString("OtherSide"));
                        String OurSide=CheckUtils.changeStr(totaljson.getString("OurSide"));
                        String Address=CheckUtils.changeStr(totaljson.getString("Address"));
                        String StartDate=CheckUtils.changeStr(totaljson.getString("StartDate"));
                        String EndDate=CheckUtils.changeStr(totaljson.getString("EndDate"));
                        String Proposer=CheckUtils.changeStr(totaljson.getString("Proposer"));
                        String Transactor=CheckUtils.changeStr(totaljson.getString("Transactor"));
                        String CreateDate=CheckUtils.changeStr(totaljson.getString("CreateDate"));
                        String Memo=CheckUtils.changeStr(totaljson.getString("Memo"));
                        Integer Shared = Integer.valueOf(totaljson.getInt("Shared"));

                        // The server's NoteId replaces the intent value; when the case list is not
                        // loaded yet, FindCaseValue returns 0 and the case list response applies
                        // the real selection later.
                        noteId = totaljson.getInt("NoteId");
                        if (noteId>0) {
                            int index=FindCaseValue(noteId);
                            relatedCases.setSelection(index);
                        }
                        textView_Proposer.setText(Proposer);
                        textView_Transactor.setText(Transactor);
                        textView_Address.setText(Address);
                        // Server dates are expected in a form like yyyy-MM-ddTHH:mm:ss; only the
                        // part before the first 'T' is shown, which keeps the field parseable by
                        // the pickers.
                        textView_StartDate.setText(StartDate.substring(0,StartDate.indexOf("T")));
                        textView_EndDate.setText(EndDate.substring(0,EndDate.indexOf("T")));
                        textView_Memo.setText(Memo);
                    } else {
                        ToastUtils.showCenter(SealupRemindAdd.this, reason);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(SealupRemindAdd.this,error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Returns null when the text does not match the pattern, after printing the trace; parsing is
     * lenient, so out-of-range parts roll over.
     */
    private Date string2Date(String stringDate,String pattern){
        Date date =null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            date= sdf.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The constructor itself sends the request on the calling thread, and run() adds nothing, so
     * starting this thread does no further work; name is compared by reference, and any other
     * String, even with equal text, calls getData.
     */
    class Th extends Thread {

        private String name;
        public Th(String name) {
            this.name = name;
            if(name=="getRelatedCases"){
                getRelatedCases();
            }else {
                getData();
            }

        }

        @Override
        public void run(){
            super.run();

        }
    }


    int FindCaseValue(int NoteId)
    {
        // Linear search returning the first match; 0 when nothing matches, which is the
        // placeholder position once the list is loaded. Example: for a list of placeholder, note
        // 15 and note 7, FindCaseValue(7) returns 2.
        int index=0;
        for(int i = 0; i<relatedCasesArray.size(); i++){
            if(relatedCasesArray.get(i).getNoteId()==NoteId) {
                index=i;
                break;
            }
        }
        return index;
    }
}
