/*
 * Shows one year's figures for the stored user: a twelve-bar chart of monthly totals in units of
 * ten thousand, and a list of that year's individual records. The year comes from the launching
 * intent and the user id from preferences. onCreate and onRestart each send two independent Volley
 * requests: one fills unitsSold and redraws the chart, the other fills lastYearIncome and rebuilds
 * and resizes the list. Since responses arrive later, initBarChart first draws all-zero bars and
 * is called again when the monthly data lands. A tapped record's fields go to ModifyInOut, and
 * coming back through onRestart reloads both views.
 */
package com.obvozo.anan.activity.lvio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.LastYearListTotalAdapter;
import com.obvozo.anan.data.LastYearTotalData;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastYearInOutTotal extends AppCompatActivity implements View.OnClickListener {
    private int item,noteId,userId;
    private int page = 1;
    private int i = 0;

    RequestQueue requestQueue;
    private ListView LastYearTotalList;
    private TextView tvBack;
    private TextView tvTitle;
    /**
     * Defaults to 0 when the intent has no "year" extra; requests are then sent with Year=0.
     */
    private int year;
    private List<LastYearTotalData> lastYearIncome = new ArrayList<>();
    private LastYearListTotalAdapter lastyearadapter;
    private SpringView springView;
    /**
     * Twelve monthly values; index 0 is the first bar. They are already divided by 10000 and stay
     * zero until the chart response arrives.
     */
    private float[] unitsSold;
    private BarChart barChart;
    private TextView yearTitle;
    /**
     * Reused for every record click; each click overwrites the same extra keys before starting
     * ModifyInOut.
     */
    Intent intentNext;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads both views when the user comes back, for example from ModifyInOut. page is reset
        // to 1 because each successful list response increments it, and flag 0 clears the old rows
        // instead of appending.
        String barChartTotalIncome="http://api.ledger.example:88/api/InComeStatic?UserId="+userId+"&Year="+year+"&Month=1";
        getIncomeBarChartTotal(barChartTotalIncome);
        page=1;
        String url="http://api.ledger.example:88/api/Income?UserId="+userId+"&Year="+year+"&PageSize=1000&PageIndex="+page;
        getLastYearIncome(url,0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers once the activity is destroyed, so no further queued
        // requests are processed for it.
        requestQueue.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentNext=new Intent();
        Intent intentGet =getIntent();
        if(intentGet!=null)
            year=intentGet.getIntExtra("year",0);
        setContentView(R.layout.list_inouttotal);
        requestQueue = Volley.newRequestQueue(this);
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        LastYearTotalList = (ListView) findViewById(R.id.listview_inout);
        tvTitle.setText("往年收支统计");
        LastYearTotalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * 不含有headerView时
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                intentNext.setClass(LastYearInOutTotal.this,ModifyInOut.class);
                // AddDate was already cut to 10 characters during parsing, so this substring
                // returns it unchanged.
                intentNext.putExtra("AddDate",lastYearIncome.get(position).getAddDate().substring(0,10));
                intentNext.putExtra("amount",lastYearIncome.get(position).getAmount());
                intentNext.putExtra("inorout",lastYearIncome.get(position).getInorout());
                intentNext.putExtra("litigationType",lastYearIncome.get(position).getLitigationType());
                intentNext.putExtra("memo",lastYearIncome.get(position).getMemo());
                intentNext.putExtra("noteid",lastYearIncome.get(position).getNoteid());
                intentNext.putExtra("notename",lastYearIncome.get(position).getNotename());
                intentNext.putExtra("userid",lastYearIncome.get(position).getUserid());
                intentNext.putExtra("id",lastYearIncome.get(position).getId());
                startActivity(intentNext);

            }
        });
        tvBack.setOnClickListener(this);
        // Must be allocated before initBarChart, below, and before the chart response, since both
        // index 0 to 11.
        unitsSold=new float[12];
        barChart = (BarChart) findViewById(R.id.inoutTotal_detail_BarChartView);
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = preferences.getInt("userId",0);

        // The response's "result" is read as a plain array of numbers, one per month.
        String barChartTotalIncome="http://api.ledger.example:88/api/InComeStatic?UserId="+userId+"&Year="+year+"&Month=1";
        getIncomeBarChartTotal(barChartTotalIncome);
        String url="http://api.ledger.example:88/api/Income?UserId="+userId+"&Year="+year+"&PageSize=1000&PageIndex="+page;
        getLastYearIncome(url,0,0);

         yearTitle = (TextView) findViewById(R.id.note_detail_title_headerview);
                // With no year extra this reads as year 0.
                yearTitle.setText(year+"年收支明细");

        initBarChart();

    }

    /**
     * Passed to every list adapter, but its click handler does nothing.
     */
    private LastYearListTotalAdapter.DetailClickListener mListener = new LastYearListTotalAdapter.DetailClickListener(){
        @Override
        public void detailOnClick(int position,View view) {

        }
    };
    /**
     * Rebuilds the data set and styling on every call: twelve bars at x = 1 to 12 from
     * unitsSold[0] to unitsSold[11], red and 0.6 wide. It runs once from onCreate with zeros and
     * again after each successful chart response.
     */
    private void initBarChart() {

        List<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(1f,unitsSold[0]));
        entries.add(new BarEntry(2f, unitsSold[1]));
        entries.add(new BarEntry(3f, unitsSold[2]));
        entries.add(new BarEntry(4f, unitsSold[3]));
        entries.add(new BarEntry(5f, unitsSold[4]));
        entries.add(new BarEntry(6f, unitsSold[5]));
        entries.add(new BarEntry(7f, unitsSold[6]));
        entries.add(new BarEntry(8f, unitsSold[7]));
        entries.add(new BarEntry(9f, unitsSold[8]));
        entries.add(new BarEntry(10f, unitsSold[9]));
        entries.add(new BarEntry(11f, unitsSold[10]));
        entries.add(new BarEntry(12f, unitsSold[11]));


        // The legend label is the unit the values were scaled to in getIncomeBarChartTotal.
        BarDataSet barDataSet = new BarDataSet(entries, "万元");
        barDataSet.setColor(Color.RED);
        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.6f);
        barChart.setData(barData);
        barChart.setFitBars(true);
        barChart.invalidate();

        barChart.getLegend().setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
        barChart.getLegend().setForm(Legend.LegendForm.CIRCLE);

        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setDrawGridLines(false);
        // Twelve labels so that each month's bar gets its own x value label.
        barChart.getXAxis().setLabelCount(12);
        barChart.getAxisRight().setEnabled(false);
        // The left axis starts at zero, and the right axis is hidden so only one scale shows.
        barChart.getAxisLeft().setAxisMinValue(0f);
        barChart.getAxisLeft().setDrawGridLines(false);



        // An empty description removes the chart's default description text.
        barChart.setDescription("");

  // 设置描述文字大小。
        barChart.setDescriptionTextSize(20);


        // Animates x over 1000 ms and y over 2000 ms; because this runs on every redraw, each data
        // refresh animates again.
        barChart.animateXY(1000, 2000);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
        }
    }




    /**
     * Sets a ListView's height to the sum of its rows so every row is laid out at full height. It
     * measures each row from getView(i, null, listView), adds the heights, then adds one divider
     * per gap. For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. With zero
     * rows the result is minus one divider height. The cast requires a LastYearListTotalAdapter,
     * and a null adapter leaves the height unchanged.
     */
    public class ListViewUtils {

        /**
         * 根据ListView的所有子项的高度设置其高度
         *
         * @param listView ListView对象
         */
        public void setListViewHeightBasedOnChildren(ListView listView) {
            LastYearListTotalAdapter listAdapter = (LastYearListTotalAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }


    /**
     * Same request and parse flow as the summary list, but for single records. flag 0 replaces the
     * rows, any other value appends. On success it also resizes the ListView to its content.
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
                        // Counts successful responses; onRestart resets it to 1 before reloading.
                        page++;
                        for (int i = 0; i < jsonLength; i++) {
                            jsonObject = (JSONObject) jsonArray.get(i);
                            LastYearTotalData lastYearTotalData =new LastYearTotalData();
                            // AddDate is cut to its first 10 characters. A shorter value throws
                            // StringIndexOutOfBoundsException, which the JSONException handler
                            // below does not catch.
                            lastYearTotalData.setAddDate(jsonObject.getString("AddDate").substring(0,10));
                            lastYearTotalData.setIsDeleted(jsonObject.getBoolean("IsDeleted"));
                            lastYearTotalData.setAmount(jsonObject.getDouble("amount"));
                            lastYearTotalData.setId(jsonObject.getInt("id"));
                            lastYearTotalData.setInorout(jsonObject.getInt("inorout"));
                            lastYearTotalData.setLitigationType(jsonObject.getInt("litigationType"));
                            lastYearTotalData.setMemo(jsonObject.getString("memo"));
                            lastYearTotalData.setNoteid(jsonObject.getInt("noteid"));
                            lastYearTotalData.setNotename(jsonObject.getString("notename"));
                            lastYearTotalData.setUserid(jsonObject.getInt("userid"));
                            lastYearTotalData.setUsername(jsonObject.getString("username"));
                            lastYearIncome.add(lastYearTotalData);
                        }
                        lastyearadapter = new LastYearListTotalAdapter(LastYearInOutTotal.this, lastYearIncome,mListener);
                        LastYearTotalList.setAdapter(lastyearadapter);
                        // The resize must follow setAdapter, because the height is measured from
                        // the new adapter's rows.
                        ListViewUtils listViewUtils =new ListViewUtils();
                        listViewUtils.setListViewHeightBasedOnChildren(LastYearTotalList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged here; no toast is shown and the list keeps its last
                // contents.
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Each result element i becomes unitsSold[i], scaled to ten thousands: 125000 becomes 12.5.
     * More than twelve elements throw ArrayIndexOutOfBoundsException. With fewer, the later months
     * keep their earlier values.
     */
    private void getIncomeBarChartTotal(String url) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String data) {


                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String code=jsonObject.getString("error_code");
                    if(code.equals("200")){

                        jsonObject = new JSONObject(data);
                        JSONArray jsonArr=jsonObject.getJSONArray("result");
                        int jsonLen=jsonArr.length();

                        for(int i=0;i<jsonLen;i++){
                            Double monthTotal= jsonArr.getDouble(i);
                            // Zero is left as is; dividing it would give the same 0.
                            if(monthTotal!=0) {
                                monthTotal = monthTotal / 10000;
                            }
                            unitsSold[i]=monthTotal.floatValue();
                        }
                        // Redraws the chart so the new monthly values replace the previous bars.
                        initBarChart();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged; the chart keeps whatever values it last drew.
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }
}
