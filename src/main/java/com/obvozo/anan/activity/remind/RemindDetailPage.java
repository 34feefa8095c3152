/*
 * Shows one reminder fetched by id, lets the user edit it in RemindAddPage, open SharePage for it
 * or delete it, and reports back to the caller through result codes. onCreate takes the id either
 * from the launch action (the alarm path) or from the "id" and "position" extras, then fires two
 * independent requests on one Volley queue: RemindTime loads the interval options into data_time
 * and getData loads the reminder itself. Either response can arrive first, so the interval keys
 * are kept in FirstNum and SecNum and turned into display names by FindValue whenever the option
 * list is available. The shared handler only dismisses the progress dialog pd, so each response
 * path of getData and Delete posts to it.
 */
package com.obvozo.anan.activity.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.AlarmReceiver;
import com.obvozo.anan.R;
import com.obvozo.anan.data.RemindTimeData;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.necer.ncalendar.calendar.MonthCalendar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒详情页面
 */
public class RemindDetailPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack;//返回
    private TextView tvTitle;//标题
    private TextView tvModify;//修改
    private TextView tvFirst;//第一方

    private TextView tvAdr;//地点
    private TextView tvBz;//备注
    private Button btnDelete;//删除

    private TextView note_detail_related;

    private RelativeLayout rlRelatedCase;

    private ProgressDialog pd;
    Intent intent;//意图
    /**
     * Id of the reminder shown; used as the id query value for loading and deleting, and as the
     * action string that identifies its alarms.
     */
    private int rid;//提醒id

    /**
     * Row index from the list page; only sent back under "position" in the result of a successful
     * delete.
     */
    private int position;//列表编号
    /**
     * Stays 0 until a child page returns; once onActivityResult sets it to 1, the back button
     * reports result 103 instead of 100.
     */
    private int reFresh = 0;//控制是否刷新数据
    MonthCalendar calendarView;//日历控件
    ListView listView;//提醒时间段下拉列表
    private boolean isAlarm = false;//点击通知栏进来
    /**
     * Interval options from RemindTime in server order; empty until that response arrives, and
     * while empty FindValue yields an empty string.
     */
    private List<RemindTimeData> data_time = new ArrayList<>();
    /**
     * Null until getData succeeds, which lets RemindTime tell whether the detail arrived first and
     * needs its labels set again.
     */
    private String FirstNum, SecNum;//第一次、第二次提醒的时间段key
    RequestQueue requestQueue;
    /**
     * Created on the main thread, so messages posted from Volley callbacks dismiss pd there; the
     * message content is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    private TextView tv_date;
    RelativeLayout relative_note;//和该提醒相关联的记事标题
    private TextView tvNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_detail);
        String action = getIntent().getAction();
        if (action != null) {
            // The action carries the id before the first underscore, e.g. an action "42_1" gives
            // rid 42; a non-numeric prefix makes parseInt throw NumberFormatException.
            rid = Integer.parseInt(action.split("_")[0]);
            isAlarm = true;
        } else {
            Bundle bundle = getIntent().getExtras();
            // Without a launch action the id and position come from the extras; getInt yields 0
            // for a missing key.
            rid = bundle.getInt("id");
            position = bundle.getInt("position");
        }
        requestQueue= Volley.newRequestQueue(this);
        intent = new Intent();
        // Queued before the views are bound, but Volley delivers the response on the main thread
        // after onCreate has returned, so the widgets exist by then.
        RemindTime();
        initWidget();//初始化控件
        // Shown before the load request so the handler message from getData has a dialog to
        // dismiss.
        pd = ProgressDialog.show(this,"","正在加载,请等待...");
        getData();
    }

    private void initWidget() {

        tvBack = (TextView) findViewById(R.id.modify_title_back);
        tvTitle = (TextView) findViewById(R.id.modify_title_name);
        tvModify = (TextView) findViewById(R.id.modify_title_save);
        btnDelete = (Button) findViewById(R.id.remind_detail_delete);
        tv_date=(TextView) findViewById(R.id.tv_date);
        calendarView = (MonthCalendar) findViewById(R.id.remind_detail_calendar);
        tvTime = (TextView) findViewById(R.id.remind_detail_times);
        tvFirst = (TextView) findViewById(R.id.remind_detail_firsts);
        tvSecond = (TextView) findViewById(R.id.remind_detail_seconds);
        tvReason = (TextView) findViewById(R.id.remind_detail_reasons);
        tvAdr = (TextView) findViewById(R.id.remind_detail_ads);
        tvBz = (TextView) findViewById(R.id.remind_detail_bzs);
        note_detail_related= (TextView) findViewById(R.id.note_detail_related);
        tvTitle.setText(R.string.remind_detail);
        tvModify.setText(R.string.modify);
        tvBack.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        tvModify.setOnClickListener(this);

        //绑定相关联的记事
        tvNote= (TextView) findViewById(R.id.remind_detail_notename);
        relative_note= (RelativeLayout) findViewById(R.id.relative_note);
        // Hidden by default; getData makes it visible only when the reminder has a non-zero
        // NoteId.
        relative_note.setVisibility(View.GONE);

        rlRelatedCase = (RelativeLayout) findViewById(R.id.note_detail_related_layout);
        rlRelatedCase.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //返回
            case R.id.modify_title_back:

                if (isAlarm)
                    finish();
                if (reFresh == 0) {
                    // 100 reports no change; 103 below is reported once reFresh was set by a
                    // return from an edit or share page.
                    RemindDetailPage.this.setResult(100, intent);
                    finish();

                } else {//刷新数据
                    RemindDetailPage.this.setResult(103, intent);
                    finish();
                }
                break;
            case R.id.modify_title_save://修改
                Bundle b = new Bundle();
                b.putInt("rid", rid);
                intent.putExtras(b);
                // The same intent object is later passed to setResult, so these extras also travel
                // back to the caller with the result.
                intent.putExtra("page", 1);
                intent.setClass(this, RemindAddPage.class);
                startActivityForResult(intent, 400);
                break;

            //删除
            case R.id.remind_detail_delete:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("是否删除该提醒？");
                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A new dialog replaces pd; Delete's callbacks dismiss it through the
                        // handler.
                        pd = ProgressDialog.show(RemindDetailPage.this,"","正在加载,请等待...");
                        pd.setCanceledOnTouchOutside(true);
                        Delete(rid);
                    }
                });

                dialog.setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.note_detail_related_layout:
                intent.setClass(RemindDetailPage.this,SharePage.class);
                // Request code 400 makes onActivityResult reload the reminder whatever SharePage
                // returns.
                intent.putExtra("RemindId",rid);
                RemindDetailPage.this.startActivityForResult(intent,400);
                break;
        }

    }
    private void getData()
    {
        StringRequest stringRequest= new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Remind?id="+rid,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    // Each field is read from a fresh parse of the same body; a missing key throws
                    // JSONException, which is caught below and still dismisses the dialog.
                    String error_code=new JSONObject(response).getString("error_code");
                    String reason=new JSONObject(response).getString("reason");

                    if(error_code.equals("200"))
                    {
                        // result must hold FirstNum, SecNum, RemindTime, Reason, Address, Memo,
                        // Shared and NoteId; every string goes through CheckUtils.changeStr before
                        // use.
                        JSONObject fristItem=new JSONObject(response).getJSONObject("result");
                        FirstNum=fristItem.getString("FirstNum");
                        FirstNum= CheckUtils.changeStr(FirstNum);
                        SecNum=fristItem.getString("SecNum");
                        SecNum= CheckUtils.changeStr(SecNum);
                        String RemindTime=fristItem.getString("RemindTime");
                        RemindTime= CheckUtils.changeStr(RemindTime);
                        String Reason=fristItem.getString("Reason");
                        Reason= CheckUtils.changeStr(Reason);
                        String Address=fristItem.getString("Address");
                        Address= CheckUtils.changeStr(Address);
                        String Memo=fristItem.getString("Memo");
                        Memo= CheckUtils.changeStr(Memo);
                        Integer shared=fristItem.getInt("Shared");
                        Integer NoteId=fristItem.getInt("NoteId");
                        // Lookup runs only for non-empty keys; if data_time is still empty it
                        // shows an empty string, which RemindTime later overwrites.
                        if(!TextUtils.isEmpty(FirstNum))
                        {
                            String first = FindValue(FirstNum);
                            tvFirst.setText(first);
                        }
                        if(!TextUtils.isEmpty(SecNum))
                        {
                            String second = FindValue(SecNum);
                            tvSecond.setText(second);
                        }
                        if(!TextUtils.isEmpty(RemindTime))
                        {
                            // RemindTime is split at T: the part before it fills the calendar and
                            // the date label, and the time runs from after T up to the last colon,
                            // so 09:30:00 after the T shows as 09:30.
                            calendarView.setDate(RemindTime.split("T")[0]);
                            tv_date.setText(RemindTime.split("T")[0]);
                            tvTime.setText(RemindTime.substring(RemindTime.indexOf("T")+1,RemindTime.lastIndexOf(":")));
                        }
                        tvReason.setText(Reason);
                        tvAdr.setText(Address);
                        tvBz.setText(Memo);
                        // Shared is the number of people the reminder is shared with, shown in the
                        // share row.
                        note_detail_related.setText("提醒已共享给小伙伴"+shared+"人");
                        // NoteId 0 means no linked note, so the row stays hidden as set in
                        // initWidget.
                        if(NoteId==0)
                        {

                        }else
                        {
                            relative_note.setVisibility(View.VISIBLE);
                            String OurSide=fristItem.getString("OurSide");
                            OurSide= CheckUtils.changeStr(OurSide);
                            String OtherSide=fristItem.getString("OtherSide");
                            OtherSide= CheckUtils.changeStr(OtherSide);
                            // The linked note is shown as OurSide and OtherSide joined by a comma.
                            tvNote.setText(OurSide+","+OtherSide);

                        }
                    }else
                    {
                        ToastUtils.showCenter(RemindDetailPage.this,reason);
                    }

                    // Posted after both the success and the server-error branch so pd is dismissed
                    // either way.
                    handler.sendEmptyMessage(0);
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(RemindDetailPage.this,e.toString());
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(RemindDetailPage.this,error.toString());
                        handler.sendEmptyMessage(0);
            }

        });
        requestQueue.add(stringRequest);
    }


    //获取提醒时间段下拉列表的数据
    public void RemindTime()
    {
        StringRequest stringRequest= new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Custom/Common/GetRemindSpace",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{
                    String error_code=new JSONObject(response).getString("error_code");
                    String reason=new JSONObject(response).getString("reason");

                    if(error_code.equals("200"))
                    {
                        JSONArray jsonArray=new JSONObject(response).getJSONArray("result");

                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject infoI=(JSONObject)jsonArray.get(i);
                            RemindTimeData remindtime=new RemindTimeData();

                            remindtime.setTypeId(infoI.getString("TypeId"));
                            remindtime.setTypeName(infoI.getString("TypeName"));
                            data_time.add(remindtime);
                        }
                        // FindValue returns an empty string for keys not in data_time, so passing
                        // SecNum as is leaves the second label blank when it has no match.
                        if (FirstNum != null) {//详情先到时，按提醒时间段重新显示
                            tvFirst.setText(FindValue(FirstNum));
                            tvSecond.setText(FindValue(SecNum));
                        }
                    }else
                    {
                        ToastUtils.showCenter(RemindDetailPage.this,reason);
                    }

                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves data_time empty, so the interval labels stay blank.
            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });
        requestQueue.add(stringRequest);
    }

    //根据下拉列表中key查找对应的value值
    String FindValue(String key)
    {
        String value="";
        for(int i=0;i<data_time.size();i++)
        {
            RemindTimeData person=data_time.get(i);
            if(person.getTypeId().equals(key))
            {
                value=person.getTypeName();
                break;
            }
        }
        return value;
    }
    private TextView tvTime;//时间
    private TextView tvSecond;//第二方
    private TextView tvReason;//原因


    //删除事件
    public void Delete(int rid)
    {
        StringRequest request = new StringRequest(Request.Method.DELETE, "http://api.service.example:88/api/Remind?id=" + rid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code=new JSONObject(String.valueOf(response)).getString("error_code");
                    String reason=new JSONObject(String.valueOf(response)).getString("reason");
                    if(error_code.equals("200"))
                    {
                        //取消该提醒的闹铃
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // Each cancel matches a pending broadcast by request code, AlarmReceiver
                        // component and the plain rid action, ignoring extras, so any alarm
                        // registered under one of these three codes for this reminder is
                        // cancelled.
                        for (int code : new int[]{111, 222, 333}) {
                            alarmManager.cancel(PendingIntent.getBroadcast(RemindDetailPage.this, code,
                                    new Intent(RemindDetailPage.this, AlarmReceiver.class).setAction(rid + ""), 0));
                        }
                        // position and result 101 go back to the caller before finish; the handler
                        // message after this branch still dismisses pd.
                        intent.putExtra("position", position);
                        RemindDetailPage.this.setResult(101, intent);
                        finish();

                    }else
                    {
                        ToastUtils.showCenter(RemindDetailPage.this,reason);
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(RemindDetailPage.this,e.toString());
                    handler.sendEmptyMessage(0);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(RemindDetailPage.this,error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        // Deletion waits up to 60 seconds and allows one retry; with a backoff multiplier of 1.0
        // Volley doubles the timeout to 120 seconds for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,1,1.0f));
        requestQueue.add(request);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //100为不刷新列表返回,103为刷新列表并更新该数据
        if (resultCode == 100) {
            // Cleared here, but a return from a request with code 400 sets it again below.
            reFresh = 0;
        } else if (resultCode == 103) {
            getData();
            reFresh = 1;

        }
        else if (resultCode == 400 ) {
            getData();
            reFresh = 1;

        }

        // Every return from a page started with code 400 (edit or share) reloads the reminder and
        // sets reFresh, whatever the result code.
        if (requestCode == 400) {
            getData();
            reFresh = 1;
        }

    }

}
