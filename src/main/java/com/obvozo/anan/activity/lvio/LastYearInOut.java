/*
 * Lists the stored user's income and expense summaries, one row per year, from a single Volley GET
 * sent in onCreate. A response whose error_code is "200" has its "result" array turned into
 * LastYearData objects in lastYearIncome, and a new LastYearAdapter is built over that list. A row
 * click, through the ListView listener or the adapter's detail callback, puts that row's year on
 * the shared intent and opens LastYearInOutTotal. The back view starts InOutActivity and finishes
 * this activity.
 */
package com.obvozo.anan.activity.lvio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.LastYearAdapter;
import com.obvozo.anan.data.LastYearData;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastYearInOut extends AppCompatActivity implements View.OnClickListener {
    private int item,noteId,userId;
    private int page = 1;
    private int i = 0;

    RequestQueue requestQueue;
    private ListView lastYearHistoryList;
    private TextView tvBack;
    private TextView tvTitle;

    private List<LastYearData> lastYearIncome = new ArrayList<>();
    private LastYearAdapter lastyearadapter;
    private SpringView springView;
      /**
       * One Intent is reused for every navigation. setClass replaces the target each time, but
       * extras stay, so once a row has been opened the back navigation to InOutActivity also
       * carries the last "year" extra.
       */
      Intent intent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent=new Intent();
        setContentView(R.layout.list_lastyearhistory);
        requestQueue = Volley.newRequestQueue(this);
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        lastYearHistoryList = (ListView) findViewById(R.id.listview_inout);
        tvTitle.setText("往年收支明细");
        tvBack.setOnClickListener(this);
 
        lastYearHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 不含有headerView时
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes lastYearIncome directly, which matches the adapter rows only
                // while the list has no header view.
                intent.setClass(LastYearInOut.this,LastYearInOutTotal.class);
                intent.putExtra("year",lastYearIncome.get(position).getYear());
                startActivity(intent);

            }
        });
        // userId falls back to 0 when nothing was stored under "userId", and the request is still
        // sent with UserId=0.
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = preferences.getInt("userId",0);
        // Asks for page 1 with PageSize=1000, so every year is expected to arrive in this one
        // response.
        String url="http://api.ledger.example:88/api/InComeStatic?UserId="+userId+"&PageSize=1000&PageIndex=1";
        getLastYearIncome(url,0,0);
        springView = (SpringView) findViewById(R.id.lastYearInout_spring_view);
    }

    /**
     * Callback handed to each LastYearAdapter; it does the same navigation as a row click, using
     * the row position the adapter reports.
     */
    private LastYearAdapter.DetailClickListener mListener = new LastYearAdapter.DetailClickListener(){
        @Override
        public void detailOnClick(int position,View view) {
            intent.setClass(LastYearInOut.this,LastYearInOutTotal.class);
            intent.putExtra("year",lastYearIncome.get(position).getYear());
            startActivity(intent);
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                // Back starts InOutActivity explicitly and then finishes, instead of only popping
                // this activity.
                intent.setClass(this,InOutActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }


    /**
     * With flag 0 the list is cleared before the new rows are added; any other value appends. A
     * non-"200" code is ignored. A JSONException, such as a non-JSON body or a missing field, is
     * printed and leaves the current adapter in place.
     */
    private void getLastYearIncome(String url,final int flag,final int int_lastYearHistory) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                int jsonLength=0;

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String code=jsonObject.getString("error_code");
                    if(code.equals("200")){
                        jsonObject = new JSONObject(data);
                        JSONArray jsonArray=jsonObject.getJSONArray("result");
                        jsonLength=jsonArray.length();
                        if(flag==0) {
                            lastYearIncome.clear();
                        }
                        // page counts successful responses.
                        page++;
                        for (int i = 0; i < jsonLength; i++) {
                            jsonObject = (JSONObject) jsonArray.get(i);
                            LastYearData lastYearData=new LastYearData();
                            // Each element must carry all eleven fields. A missing one throws and
                            // ends the loop: rows added so far stay in the list, but no new
                            // adapter is set.
                            lastYearData.setYear(jsonObject.getInt("Year"));
                            lastYearData.setLitigationInCome(jsonObject.getDouble("LitigationInCome"));
                            lastYearData.setNonLitigationInCome(jsonObject.getDouble("NonLitigationInCome"));
                            lastYearData.setLitigationInComeRate(jsonObject.getDouble("LitigationInComeRate"));
                            lastYearData.setNonLitigationInComeRate(jsonObject.getDouble("NonLitigationInComeRate"));
                            lastYearData.setInALL(jsonObject.getDouble("InALL"));
                            lastYearData.setLitigationOut(jsonObject.getDouble("LitigationOut"));
                            lastYearData.setNonLitigationOut(jsonObject.getDouble("NonLitigationOut"));
                            lastYearData.setOutALL(jsonObject.getDouble("OutALL"));
                            lastYearData.setLitigationOutRate(jsonObject.getDouble("LitigationOutRate"));
                            lastYearData.setNonLitigationOutRate(jsonObject.getDouble("NonLitigationOutRate"));
                            lastYearIncome.add(lastYearData);
                        }
                        // Each response builds a fresh adapter over the same list rather than
                        // notifying the old one.
                        lastyearadapter = new LastYearAdapter(LastYearInOut.this, lastYearIncome,mListener);
                        lastYearHistoryList.setAdapter(lastyearadapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failure is logged to stdout and a short toast is shown; the list keeps its
                // previous contents.
                System.out.println(volleyError.toString());
                Toast.makeText(LastYearInOut.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }
}
