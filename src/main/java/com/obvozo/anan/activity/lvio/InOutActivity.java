/*
 * Shows the current year's income and expense records for the stored user, with separate income
 * and expense totals, and opens screens to add a record, edit one or browse earlier years.
 * onCreate reads userId from the userInfo preferences, wires the views and calls
 * getCurrentYearIncome. That method fetches every record in one Volley GET, rebuilds the list and
 * both totals, and installs a new adapter. onRestart runs the same fetch again, so changes made on
 * the add or edit screens appear on return. One Intent field is reused for every navigation, with
 * its target switched by setClass before each startActivity.
 */
package com.obvozo.anan.activity.lvio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.CurrentYearAdapter;
import com.obvozo.anan.data.CurrentYearData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师收支：本年度收支记录与合计，添加收支，往年收支
 */
public class InOutActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * userId falls back to 0 when the preferences hold none; year is the device's current calendar
     * year and goes into both the request and the header text.
     */
    private int userId;
    private int year;

    /**
     * Created in onCreate and stopped in onDestroy; every fetch from this screen is queued on it.
     */
    RequestQueue requestQueue;
    private ListView currentYearList;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView yearTitle;
    private TextView tvIncome;
    private TextView tvOut;
    private Button addButton;
    private Button lastYearButton;
    /**
     * Backing list for the adapter: getCurrentYearIncome replaces its contents in place, and the
     * item click listener reads it by position.
     */
    private List<CurrentYearData> currentYearIncome = new ArrayList<>();
    private CurrentYearAdapter currentYearAdapter;
    /**
     * Shared by the item click listener and the button handlers, each of which sets a new target
     * class before starting an activity.
     */
    Intent intent;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Whenever the activity returns to the foreground from another screen, such as AddInOut or
        // ModifyInOut, the records and totals are fetched again.
        getCurrentYearIncome();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue before teardown, so queued requests are no longer dispatched for this
        // activity.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = new Intent();
        setContentView(R.layout.activity_inout);
        requestQueue = Volley.newRequestQueue(this);
        year = Calendar.getInstance().get(Calendar.YEAR);
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = preferences.getInt("userId", 0);

        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        yearTitle = (TextView) findViewById(R.id.note_detail_title_headerview);
        tvIncome = (TextView) findViewById(R.id.inout_income_total);
        tvOut = (TextView) findViewById(R.id.inout_out_total);
        currentYearList = (ListView) findViewById(R.id.listview_inout);
        addButton = (Button) findViewById(R.id.inout_add_button);
        lastYearButton = (Button) findViewById(R.id.inout_last_year_button);
        tvTitle.setText("律师收支");
        yearTitle.setText(year + "年收支明细");
        tvBack.setOnClickListener(this);
        addButton.setOnClickListener(this);
        lastYearButton.setOnClickListener(this);
        currentYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes currentYearIncome directly because no header views are
                // added to this list.
                CurrentYearData item = currentYearIncome.get(position);
                intent.setClass(InOutActivity.this, ModifyInOut.class);
                // Only the leading ten characters of AddDate are passed on, and substring needs at
                // least ten characters to be present.
                intent.putExtra("AddDate", item.getAddDate().substring(0, 10));
                intent.putExtra("amount", item.getAmount());
                intent.putExtra("inorout", item.getInorout());
                intent.putExtra("litigationType", item.getLitigationType());
                intent.putExtra("memo", item.getMemo());
                intent.putExtra("noteid", item.getNoteid());
                intent.putExtra("notename", item.getNotename());
                intent.putExtra("userid", item.getUserid());
                intent.putExtra("id", item.getId());
                startActivity(intent);
            }
        });
        getCurrentYearIncome();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.inout_add_button:
                intent.setClass(this, AddInOut.class);
                startActivity(intent);
                break;
            case R.id.inout_last_year_button:
                // 往年收支页的返回键会重新打开本页
                intent.setClass(this, LastYearInOut.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void getCurrentYearIncome() {
        // A single request asks for page 1 with PageSize 1000, so the whole year arrives in one
        // response as long as it holds at most 1000 records.
        String url = "http://api.ledger.example:88/api/Income?UserId=" + userId + "&Year=" + year + "&PageSize=1000&PageIndex=1";
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String code = jsonObject.getString("error_code");
                    // Any other error_code leaves the list and totals as they were, with no
                    // message shown.
                    if (code.equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Records are parsed into a local list and copied into currentYearIncome
                        // only after the whole array is read, so a JSONException part-way through
                        // leaves the displayed list and totals unchanged.
                        List<CurrentYearData> records = new ArrayList<>();
                        // Example: amounts 100 with inorout 1, 30.5 with inorout 2 and 20 with
                        // inorout 1 give income 120 and out 30.5.
                        double income = 0, out = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = (JSONObject) jsonArray.get(i);
                            CurrentYearData currentYearData = new CurrentYearData();
                            currentYearData.setAddDate(jsonObject.getString("AddDate"));
                            currentYearData.setAmount(jsonObject.getDouble("amount"));
                            currentYearData.setId(jsonObject.getInt("id"));
                            currentYearData.setInorout(jsonObject.getInt("inorout"));
                            currentYearData.setLitigationType(jsonObject.getInt("litigationType"));
                            currentYearData.setMemo(jsonObject.getString("memo"));
                            currentYearData.setNoteid(jsonObject.getInt("noteid"));
                            currentYearData.setNotename(jsonObject.getString("notename"));
                            currentYearData.setUserid(jsonObject.getInt("userid"));
                            records.add(currentYearData);
                            // 收入 inorout 为 1，其余为支出
                            if (currentYearData.getInorout() == 1) {
                                income += currentYearData.getAmount();
                            } else {
                                out += currentYearData.getAmount();
                            }
                        }
                        currentYearIncome.clear();
                        currentYearIncome.addAll(records);
                        // "0.##" drops trailing zeros and keeps at most two decimals, so 120.0
                        // prints as 120 and 30.5 as 30.5.
                        DecimalFormat decimalFormat = new DecimalFormat("0.##");
                        tvIncome.setText("收入：" + decimalFormat.format(income) + "元");
                        tvOut.setText("支出：" + decimalFormat.format(out) + "元");
                        // A new adapter is set on every load rather than notifying the previous
                        // one; it wraps the same currentYearIncome list object.
                        currentYearAdapter = new CurrentYearAdapter(InOutActivity.this, currentYearIncome, null);
                        currentYearList.setAdapter(currentYearAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                // On a network failure only a toast appears; the previously shown records stay in
                // place.
                Toast.makeText(InOutActivity.this, "收支记录加载失败", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(stringRequest);
    }
}
