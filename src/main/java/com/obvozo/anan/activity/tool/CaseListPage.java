/*
 * Lets the user tick cases from their own case list and hands the ticked ones back to the calling
 * activity. onCreate reads userId from the "userInfo" preferences, builds a Note query with
 * Status=0 sorted by name ascending and PageSize=10000 so one page holds everything, and reads the
 * excluded IDs from the "NoteId" extra. It then shows a progress dialog and calls getData on a new
 * thread. The response fills data, drops already chosen cases, and installs MyAdapter. Row clicks
 * keep three parallel lists (listItemIDs, ourSide, otherSide) aligned by index. The confirm button
 * returns those lists with result code 1, and the back button returns code 0.
 */
package com.obvozo.anan.activity.tool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.obvozo.anan.Data.CaseListData;
import com.obvozo.anan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择案件页面
 */
public class CaseListPage extends AppCompatActivity {
    ListView listView;//listview列表
    TextView tvBack;//返回
    TextView tvOk;//保存
    CheckBox ck;//复选框

    /**
     * data holds only the cases still offered after filtering, so list positions, isSelected keys
     * and data indices all refer to the same row.
     */
    List<CaseListData> data = new ArrayList<CaseListData>();//案件列表
    /**
     * listItemIDs, ourSide and otherSide grow and shrink together, so index i in each describes
     * the same ticked case.
     */
    List<Integer> listItemIDs = new ArrayList<Integer>();//已选案件ID
    List<Integer> Ids = new ArrayList<Integer>();//已选择过的案件ID，不再显示
    List<String> ourSide = new ArrayList<String>();
    List<String> otherSide = new ArrayList<String>();
    MyAdapter myAdapter;//适配器

    String apiUrl;//接口地址
    String noteUrl;//日程接口地址

    int userId;//用户id
    int NoteId;//日程id

    private ProgressDialog pd;//进度条
    Toast toast;//弹出提示

    /**
     * 关闭进度条
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_list_page);

        //获取用户信息
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // userId falls back to 0 when no user has been stored, and that value goes straight into
        // the Note query.
        userId = sharedPreferences.getInt("userId", 0);

        //获取接口地址
        apiUrl = getResources().getString(R.string.apiUrl);
        //接口地址拼接
        noteUrl = apiUrl + "Note?UserId=" + userId + "&Status=0&sort=name&asc=1&PageSize=10000";

        //已选择过的案件ID
        Ids = getIntent().getExtras().getIntegerArrayList("NoteId");

        //控件初始化
        initWidget();

        // The dialog stays up until either response callback posts to handler.
        pd = ProgressDialog.show(CaseListPage.this, "", "正在加载...");
        // Tapping outside closes the dialog early, but the list is still filled when the response
        // arrives.
        pd.setCanceledOnTouchOutside(true);

        //进程开启
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getData only builds and enqueues the request. Volley does the network work on
                // its own threads and delivers both callbacks on the main thread, which is why
                // setAdapter can be called from onResponse.
                getData();
            }
        }).start();
    }

    /**
     * 控件初始化
     */
    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.case_list_title_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回传
                Intent intent = new Intent();
                // Result code 0 with an empty intent tells the caller nothing was chosen.
                setResult(0, intent);
                finish();
            }
        });
        tvOk = (TextView) findViewById(R.id.case_list_title_sure);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回传
                Intent intent = new Intent();
                // The raw ArrayList casts select the Serializable overload of putExtra. The three
                // lists are sent in the same order, so the caller can pair entries by index.
                intent.putExtra("noteIds", (ArrayList) listItemIDs);
                intent.putExtra("ourSide", (ArrayList) ourSide);
                intent.putExtra("otherSide", (ArrayList) otherSide);
                // Result code 1 marks a confirmed selection, even when nothing was ticked.
                setResult(1, intent);
                finish();
            }
        });
        ck = (CheckBox) findViewById(R.id.remind_list_check);
        listView = (ListView) findViewById(R.id.case_list_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder set in getView. Recording the new checked state in
                // isSelected lets getView restore it when the row view is recycled.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.ck.toggle();
                myAdapter.getIsSelected().put(position, holder.ck.isChecked());
                // Example: ticking the row for NoteId 8 appends 8 and that case's two side names.
                // Unticking it later removes the entry at the index where listItemIDs holds 8 from
                // all three lists.
                if (holder.ck.isChecked()) {
                    listItemIDs.add(data.get(position).getNoteId());
                    ourSide.add(data.get(position).getOurSide());
                    otherSide.add(data.get(position).getOtherSide());

                } else {
                    for (int i = 0; i < listItemIDs.size(); i++) {
                        if (data.get(position).getNoteId() == (listItemIDs.get(i))) {
                            listItemIDs.remove(i);
                            ourSide.remove(i);
                            otherSide.remove(i);

                        }
                    }
                }
            }
        });
    }

    /**
     * 请求接口
     */
    public void getData() {
        // Each call makes its own queue on the application context. Both callbacks stop it,
        // because it carries this single request.
        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        StringRequest sr = new StringRequest(Request.Method.GET, noteUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                            CaseListData caseListData = new CaseListData();
                            caseListData.setNoteId(jsonObj.getInt("NoteId"));
                            caseListData.setOurSide(jsonObj.getString("OurSide"));
                            caseListData.setOtherSide(jsonObj.getString("OtherSide"));
                            caseListData.setTrialLevel(jsonObj.getString("TrialLevel"));
                            data.add(caseListData);
                        }
                        // Cases the caller already picked are removed so they are not offered
                        // twice. Example: Ids [5] with NoteIds [3, 5, 8] leaves [3, 8].
                        if (Ids.size() != 0) {
                            for (int i = 0; i < Ids.size(); i++) {
                                for (int j = 0; j < data.size(); j++) {
                                    if (Ids.get(i) == data.get(j).getNoteId()) {
                                        data.remove(j);
                                    }
                                }
                            }
                        }
                        //适配器
                        myAdapter = new MyAdapter();
                        // The adapter is built only after filtering, because its constructor seeds
                        // isSelected from data.size() at that moment.
                        listView.setAdapter(myAdapter);
                    } else {
                        // A non-"200" error_code shows the server's reason centred on screen and
                        // leaves the list empty.
                        toast = Toast.makeText(CaseListPage.this, reason, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    //关闭进度条
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                // The same fixed timeout message is shown for every kind of VolleyError, with the
                // details only printed to stdout.
                System.out.println(volleyError.toString());
                Toast.makeText(CaseListPage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                //关闭进度条
                handler.sendEmptyMessage(0);
            }
        }
        );
        // This allows a 60 000 ms initial timeout and one retry. With backoff multiplier 1.0,
        // Volley raises the retry's timeout to 120 000 ms, so the error callback can take about
        // three minutes.
        sr.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 1, 1.0f));
        requestQueue.add(sr);
    }

    /**
     * 适配器
     */
    class MyAdapter extends BaseAdapter {
        /**
         * isSelected maps a row position to its checked state and must have an entry for every
         * position, since getView unboxes the value.
         */
        HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

        //构造函数
        public MyAdapter() {
            initDate();
        }

        /**
         * Every row starts unticked, one false entry per element of data.
         */
        private void initDate() {
            for (int i = 0; i < data.size(); i++)
                getIsSelected().put(i, false);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click listener works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view. The ViewHolder tag spares
            // later findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(CaseListPage.this).inflate(R.layout.case_list, null);
                TextView tv = (TextView) convertView.findViewById(R.id.remind_list_textView);
                CheckBox ck = (CheckBox) convertView.findViewById(R.id.remind_list_check);
                convertView.setTag(new ViewHolder(tv, ck));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // The row label is "n.   OurSide", then "、OtherSide" and "，TrialLevel" when present.
            // Example: position 0 with OtherSide "null" and TrialLevel "X" gives "1.   A，X".
            StringBuilder stringBuilder = new StringBuilder((position + 1) + ".   " + data.get(position).getOurSide());

            // The literal "null" check is needed because org.json's getString turns a JSON null
            // into the string "null".
            if (!data.get(position).getOtherSide().equals("null") && !data.get(position).getOtherSide().equals("")) {
                stringBuilder.append("、" + data.get(position).getOtherSide());
            }
            if (!data.get(position).getTrialLevel().equals("null") && !data.get(position).getTrialLevel().equals("")) {
                stringBuilder.append("，" + data.get(position).getTrialLevel());
            }
            holder.tv.setText(stringBuilder.toString());
            // Recycled views keep the previous row's checkbox state, so it is reset from
            // isSelected every time.
            holder.ck.setChecked(getIsSelected().get(position));
            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }
    }

    /**
     * Holds one row's text and checkbox. It is stored as the row view's tag and read back by both
     * getView and the click listener.
     */
    class ViewHolder {
        TextView tv;
        CheckBox ck;

        public ViewHolder(TextView tv, CheckBox ck) {
            this.tv = tv;
            this.ck = ck;
        }
    }
}
