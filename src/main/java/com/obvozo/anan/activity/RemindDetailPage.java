/*
 * Shows one reminder, fetched from the server by its id, and lets the user edit or delete it.
 * onCreate takes the id from the launching intent, queues the lookup of time-type names, and then
 * starts the reminder fetch behind a progress dialog. The handler dismisses that dialog when the
 * fetch or the delete finishes. Both fetches share one Volley queue and are delivered on the main
 * thread. Whichever of the two replies lands second fills the first and second time labels,
 * because FindValue needs the type list and RemindTime needs first and sec. A reminder with a note
 * triggers a third request that fills the one-row list.
 */
package com.obvozo.anan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.Data.RemindTimeData;
import com.obvozo.anan.R;
import com.obvozo.anan.Utils.ListViewUtils;
import com.obvozo.anan.datepicker.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindDetailPage extends AppCompatActivity {

    /**
     * Filled by initWidget; the response listeners write into them on the main thread.
     */
    TextView tvBack,tvModify, tvFirst, tvSecond, tvReason, tvAdr, tvBz,tvTime;
    ListView listView;
    Button remind_detail_delete;
    CalendarView calendarView;
    /**
     * Built once in onCreate from the apiUrl string resource; saveUrl serves both the GET and the
     * DELETE of a reminder.
     */
    String apiUrl, saveUrl, timeUrl, reasonUrl, noteUrl;

    MyRemindAdapter remindAdapter;
    /**
     * Holds at most one line, the joined party names from the note, rebuilt by each note response.
     */
    List<String> data_s = new ArrayList<>();
    /**
     * Time-type id/name pairs from RemindTime; FindValue searches it, so lookups find nothing
     * until that reply arrives.
     */
    List<RemindTimeData> data_time = new ArrayList<>();

    String otherSide, ourSide;
    Toast toast;
    private ProgressDialog pd;
    /**
     * Reminder id used by every request and passed to the edit page.
     */
    int rid;
    /**
     * 0 until the edit page returns 103; the back button then reports 103 instead of 100.
     */
    int reFresh = 0;
    /**
     * Start empty rather than null so RemindTime's equals checks work before getData's reply; they
     * then match only a TypeId that is itself empty.
     */
    String first = "", sec = "";
    /**
     * Only set when launched with extras, otherwise stays 0; handed back with result 101.
     */
    int position;
    private RequestQueue queue;

    // One shared queue for every request of this page, stopped in onDestroy.
    private synchronized RequestQueue getQueue() {
        // The method locks on the activity, the same lock onDestroy takes, so creating and
        // stopping the queue cannot interleave.
        if (queue == null) {
            queue = Volley.newRequestQueue(RemindDetailPage.this);
        }
        return queue;
    }

    boolean isAlarm = false;   // 表示是否是闹铃启动的code
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_detail);

        apiUrl = getResources().getString(R.string.apiUrl);
        saveUrl = apiUrl + "Remind";
        timeUrl = apiUrl + "Custom/Common/GetRemindSpace";
        reasonUrl = apiUrl + "Custom/Common/GetRemindMatter";
        noteUrl = apiUrl + "Note";

        // 根据action是否为空来判断是收到通知启动的，只需要得到当前提醒事项的id即可
        String action = getIntent().getAction();
        if (action != null) {
            // For an action such as 42_x, the part before the first underscore, 42, becomes rid; a
            // non-numeric prefix throws NumberFormatException.
            rid = Integer.parseInt(action.split("_")[0]);
            isAlarm = true;
        } else {
            // Without an action, the intent must carry extras holding id and the caller's row
            // position.
            Bundle bundle = this.getIntent().getExtras();
            rid = bundle.getInt("id");
            position = bundle.getInt("position");
        }

        // Queued first, but reply order is not guaranteed, which is why both response handlers
        // fill the time labels.
        RemindTime();
        initWidget();
        pd = ProgressDialog.show(this, "", "正在加载,请等待...");
        // The thread only enqueues the request; Volley does the network work on its own threads
        // and calls the listeners on the main thread, so they may touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();

    }

    // 初始化控件
    private void initWidget() {
        remind_detail_delete = (Button) findViewById(R.id.remind_detail_delete);
        remind_detail_delete.setOnClickListener(new View.OnClickListener() {
            @Override

            // 删除当前提醒事项
            public void onClick(View v) {
                // Replaces pd with a new dialog that the handler later dismisses; unlike the load
                // dialog, this one closes on a tap outside it.
                pd = ProgressDialog.show(RemindDetailPage.this, "", "正在加载,请等待...");
                pd.setCanceledOnTouchOutside(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Delete(rid);
                    }
                }).start();
            }
        });

        tvBack = (TextView) findViewById(R.id.remind_detail_title_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断是否是从通知启动的，是的话就直接关闭
                if (isAlarm) {
                    // finish() does not return, so the result code below is still set.
                    finish();
                }

                // 100 reports the reminder as unchanged; 103 reports that it was edited and
                // reloaded here.
                if (reFresh == 0) {
                    Intent intent = new Intent();
                    setResult(100, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    setResult(103, intent);
                    finish();
                }

            }
        });

        tvModify = (TextView) findViewById(R.id.remind_detail_right);
        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RemindAddPage with rid and page 1 under request code 400; onActivityResult
                // looks only at the result code it returns.
                Intent m_intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("rid", rid);
                m_intent.putExtras(bundle);
                m_intent.putExtra("page", 1);
                m_intent.setClass(RemindDetailPage.this, RemindAddPage.class);
                RemindDetailPage.this.startActivityForResult(m_intent, 400);
            }
        });

        calendarView = (CalendarView) findViewById(R.id.remind_detail_calendar);
        tvTime = (TextView) findViewById(R.id.remind_detail_times);
        tvFirst = (TextView) findViewById(R.id.remind_detail_firsts);
        tvSecond = (TextView) findViewById(R.id.remind_detail_seconds);
        tvReason = (TextView) findViewById(R.id.remind_detail_reasons);
        tvAdr = (TextView) findViewById(R.id.remind_detail_ads);
        tvBz = (TextView) findViewById(R.id.remind_detail_bzs);

        listView =(ListView) findViewById(R.id.remind_detail_listView);

    }

    // 获得数据
    private void getData() {
        // Fetches the reminder by rid; called from onCreate's worker thread and again from
        // onActivityResult on the main thread.
        RequestQueue requestQueue = getQueue();
        StringRequest sr = new StringRequest(Request.Method.GET, saveUrl + "?id=" + rid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) { 
                        try {
                            // The body is parsed into a fresh JSONObject for each field read.
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");

                            if (error_code.equals("200")) {
                                JSONObject result = new JSONObject(s).getJSONObject("result");

                                // A NoteId of 0 means no note, so the list stays empty.
                                if(result.getInt("NoteId") != 0){
                                    getNote(result.getInt("NoteId"));
                                }

                                // org.json's getString returns a JSON null as the text "null",
                                // which is why each field is compared against that string.
                                if(!result.getString("FirstNum").equals("null")){
                                    first = result.getString("FirstNum");
                                    // FindValue returns an empty string if the type list has not
                                    // arrived yet; RemindTime then sets this label when its reply
                                    // comes.
                                    String fir=FindValue(first);
                                    tvFirst.setText(fir);
                                }

                                if(!result.getString("SecNum").equals("null")){
                                    sec = result.getString("SecNum");
                                    String sir=FindValue(sec);
                                    tvSecond.setText(sir);
                                }

                                String date =result.getString("RemindTime");
                                if(!date.equals("null")){
                                    // Once T is swapped for a space, a value shaped yyyy-MM-dd
                                    // HH:mm:ss parses, because parse reads from the start and
                                    // ignores the trailing seconds.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  // 这里的sdf和你后台返回的日期的格式完全一样
                                    try {
                                        java.util.Date date1 = sdf.parse(date.replace("T"," "));
                                        // getYear counts from 1900, hence the addition; getMonth
                                        // is zero-based and is passed on unchanged.
                                        calendarView.setSelectdayToView(1900+date1.getYear(),date1.getMonth(),date1.getDate());
                                        // Takes the text between T and the last colon: a time part
                                        // of 08:30:00 shows as 08:30.
                                        tvTime.setText(date.substring(date.indexOf("T") + 1, date.lastIndexOf(":")));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if(!result.getString("Reason").equals("null")){
                                    tvReason.setText(result.getString("Reason"));
                                }

                                if(!result.getString("Address").equals("null")){
                                    tvAdr.setText(result.getString("Address"));
                                }

                                if(!result.getString("Memo").equals("null")){
                                    tvBz.setText(result.getString("Memo"));
                                }

                            } else {
                                Show(reason);

                            }

                            // Dismisses the progress dialog after both success and a
                            // server-reported error code.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(RemindDetailPage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                // Network failure also dismisses the dialog so the page does not stay blocked.
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(sr);
    }

    private void getNote(int NoteId) {
        // Loads the linked note and shows its parties as one list row; network failures are only
        // printed.
        RequestQueue requestQueue = getQueue();
        StringRequest sr = new StringRequest(Request.Method.GET, noteUrl + "?id=" + NoteId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // Cleared before parsing so a repeat load after an edit does not add a
                            // second row.
                            data_s.clear();

                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");

                            if (error_code.equals("200")) {

                                JSONObject result = new JSONObject(s).getJSONObject("result");

                                ourSide = "";
                                if(!result.getString("OurSide").equals("null")){
                                    ourSide = result.getString("OurSide");
                                }

                                // The 、 separator is added only when OtherSide has text: OurSide A
                                // with OtherSide B gives A、B, and with OtherSide empty just A.
                                if(result.getString("OtherSide").equals("null") || result.getString("OtherSide").equals("")){
                                    otherSide = "";
                                }else{
                                    otherSide = "、" + result.getString("OtherSide");
                                }

                                data_s.add(ourSide+otherSide);


                                // A new adapter is set on each response, and the height helper is
                                // called after setAdapter so it works on the new row.
                                remindAdapter = new MyRemindAdapter();
                                listView.setAdapter(remindAdapter);

                                ListViewUtils l=new ListViewUtils();
                                l.setListViewHeightBasedOnChildren(listView);

                            } else {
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

    // 详细的各个时间
    public void RemindTime() {
        // Loads every time type and appends each entry to data_time without clearing it first.
        RequestQueue requestQueue = getQueue();
        StringRequest sr = new StringRequest(Request.Method.GET, timeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");

                            if (error_code.equals("200")) {
                                JSONArray jsonArray = new JSONObject(s).getJSONArray("result");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    RemindTimeData rtd = new RemindTimeData();
                                    rtd.setTypeId(jsonObject.getString("TypeId"));
                                    rtd.setTypeName(jsonObject.getString("TypeName"));

                                    // Covers the case where getData's reply came first: first and
                                    // sec are already set, so the labels are filled here.
                                    if(first.equals(rtd.getTypeId())){
                                        tvFirst.setText(rtd.getTypeName());
                                    }

                                    if(sec.equals(rtd.getTypeId())){
                                        tvSecond.setText(rtd.getTypeName());
                                    }
                                    data_time.add(rtd);
                                }


                            } else {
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


    // 查找时间类型Id，返回typeName
    String FindValue(String key) {
        // Linear search that returns the first matching name, or an empty string when key is
        // unknown or data_time is still empty.
        String tem = "";
        for (int i = 0; i < data_time.size(); i++) {
            RemindTimeData rt = (RemindTimeData) data_time.get(i);
            if (rt.getTypeId().equals(key)) {
                tem = rt.getTypeName();
                break;
            }
        }
        return tem;
    }

    // 删除方法
    public void Delete(int noteId) {
        // Sends an HTTP DELETE for the given id; the delete button passes rid.
        RequestQueue requestQueue = getQueue();
        String url = saveUrl + "/?id=" + noteId;

        StringRequest jr = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonObject) {
                        try {
                            String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                            if (error_code.equals("200")) {
                                Intent intent = new Intent();
                                // Returns the caller's row index with result 101, then closes the
                                // page.
                                intent.putExtra("position", position);
                                setResult(101, intent);
                                finish();
                            } else {
                                Show(reason);
                            }
                            // Runs after finish() on success too; the handler still dismisses the
                            // dialog.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        Toast.makeText(RemindDetailPage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(0);
                    }
                }
        );

        // 60-second timeout, one retry and a backoff multiplier of 1.0, so the retry also waits up
        // to 60 seconds.
        jr.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        requestQueue.add(jr);
    }

    // 进度条运行控件
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code alone: 103 reloads the reminder and sets reFresh so the back
        // button reports the edit, and 100 clears that mark.
        switch (resultCode) {
            case 100:
                reFresh = 0;
                break;

            case 103:
                getData();
                reFresh = 1;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's threads and drops the reference, so a later getQueue call would build
        // a new queue.
        synchronized (this) {
            if (queue != null) {
                queue.stop();
                queue = null;
            }
        }
    }

    // 生成Toast
    public void Show(String info) {
        // Each call replaces the stored toast and shows the message centred on screen.
        toast = Toast.makeText(RemindDetailPage.this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Backs the note list with data_s, which holds at most one row.
     */
    class MyRemindAdapter extends BaseAdapter{
        public MyRemindAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return data_s.size();
        }

        @Override
        public Object getItem(int position) {
            return data_s.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are not identified by id, so 0 is returned for each.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row and attaches a ViewHolder only for a new view; recycled views reuse
            // the holder stored in their tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(RemindDetailPage.this);
                // Inflated with a null parent, so layout params declared on the row's root are not
                // applied.
                convertView = inflater.inflate(R.layout.note_list, null);

                TextView tv = (TextView) convertView.findViewById(R.id.note_textView);
                ViewHolder holder = new ViewHolder(tv);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tv.setText(data_s.get(position));

            return convertView;
        }

        class ViewHolder{
            TextView tv;

            public ViewHolder(TextView tv) {
                super();
                this.tv = tv;
            }
        }

    }
}
