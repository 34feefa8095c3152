/*
 * Computes an amount from a region's yearly consumption standards and five spinner choices. The
 * region comes from saved preferences or from the province picker, and its standards are fetched
 * over HTTP with Volley. The spinners choose the year, household type, age, number of people and
 * grade. Spinner listeners copy each choice into fields, and the confirm button reads those fields
 * to show a year count and a total. Picking a new region refetches the standards and rebuilds the
 * year spinner. A fetch that finds no data or fails disables the button, and loaded data enables
 * it again.
 */
package com.obvozo.anan.activity.tool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.Adapter.CalculateDisabilityAdapter;
import com.obvozo.anan.Adapter.CalculateFosterAgeAdapter;
import com.obvozo.anan.Adapter.CalculateSelectAdapter;
import com.obvozo.anan.Data.CalculateForsterData;
import com.obvozo.anan.Data.ConsumeData;
import com.obvozo.anan.Data.ConsumptionData;
import com.obvozo.anan.Data.ConsumptionDatas;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.FosterExplanationPage;
import com.obvozo.anan.activity.ProvinceSelect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculateFosterActivity extends AppCompatActivity {
    CalculateSelectAdapter calculateSelectAdapter;
    CalculateFosterAgeAdapter calculateFosterAgeAdapter;
    CalculateDisabilityAdapter calculateDisabilityAdapter;
    /**
     * data_y holds the year labels the year spinner shows. It is filled in the same loop as
     * data_c, so index i in both lists refers to the same standard entry.
     */
    List<ConsumptionData> data_y = new ArrayList<>();
    /**
     * Household type options: position 0 is town and position 1 is rural, matching the values
     * stored in census.
     */
    List<ConsumptionData> data_h = new ArrayList<>();
    List<ConsumptionData> data_r = new ArrayList<>();
    /**
     * Age options paired with an integer code: 0 means under one year, 1–17 are those ages, 18 is
     * the 18–60 band, 19–32 stand for ages 61–74 (age minus 42), and 33 means 75 and over.
     */
    List<ConsumptionDatas> data_n = new ArrayList<>();
    /**
     * Grade coefficients, from 1.0 for the first grade down to 0.1 for the tenth.
     */
    List<CalculateForsterData> data_s = new ArrayList<>();
    List<ConsumeData> data_c = new ArrayList<>();
    /**
     * town and countryside hold the selected year's consumption figures as strings, and they are
     * parsed only when the button is pressed.
     */
    String apiUrl,consumptionUrl, address = "", province="", city="", town, countryside;
    /**
     * type is 1 once a real year is selected and 0 otherwise. census picks town (0) or rural (1)
     * figures, age is the age code, and number is the selected divisor from 1 to 10.
     */
    int userId, census, age, number, type = 0;
    Toast toast;
    RequestQueue requestQueue;
    Button determineBtn;
    TextView tvBack, tvAreas, tvPeriod, tvTown, tvCountryside, tvYear, tvTotal, tvVolunteer, tvExplanation;
    /**
     * Coefficient parsed from the grade spinner and multiplied into the total.
     */
    double level;
    RelativeLayout rl;
    Spinner spYear, spAccount, spAge, spResponsible, spCasualties;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_foster);
        // Mode 0 is MODE_PRIVATE. Missing keys default to 0 and empty strings, so address is empty
        // until a region has been saved.
        SharedPreferences sp = getSharedPreferences("userInfo", 0);
        userId = sp.getInt("userId",0);
        province = sp.getString("province", "");
        city = sp.getString("city", "");
        address = province + city;
        apiUrl = getResources().getString(R.string.apiUrl);
        consumptionUrl = apiUrl + "AreaConsume";
        // initWidget runs first so the views and listeners exist before the adapters below or the
        // fetch callback use them.
        initWidget();
        // The request is asynchronous, so its response fills the year spinner after onCreate has
        // returned.
        getConsumption();
        data_h.add(new ConsumptionData("城镇户籍"));
        data_h.add(new ConsumptionData("农村户籍"));
        calculateSelectAdapter = new CalculateSelectAdapter(data_h, this, 0);
        spAccount.setAdapter(calculateSelectAdapter);
        spAccount.setVisibility(View.VISIBLE);
        data_n.add(new ConsumptionDatas("不满1周岁", 0));
        for (int i=1;i<18;i++){
            data_n.add(new ConsumptionDatas(i+"周岁", i));
        }
        data_n.add(new ConsumptionDatas("18至60周岁（无劳动能力）", 18));
        // Ages 61 to 74 are coded as age minus 42, giving 19 to 32, which keeps the codes
        // contiguous after 18. For example, 61 becomes 19.
        for (int i=61;i<75;i++){
            data_n.add(new ConsumptionDatas(i+"周岁", i-42));
        }
        // Code 33 is the last entry, and the button handler gives it a fixed five-year term.
        data_n.add(new ConsumptionDatas("75周岁以上", 33));
        calculateFosterAgeAdapter = new CalculateFosterAgeAdapter(data_n, this);
        spAge.setAdapter(calculateFosterAgeAdapter);
        spAge.setVisibility(View.VISIBLE);
        // Divisor choices run from 1 to 10, none of them zero.
        for (int i=1;i<11;i++){
            data_r.add(new ConsumptionData(i+""));
        }
        calculateSelectAdapter = new CalculateSelectAdapter(data_r, this, 2);
        spResponsible.setAdapter(calculateSelectAdapter);
        spResponsible.setVisibility(View.VISIBLE);
        data_s.add(new CalculateForsterData("一级" , 1.0));
        data_s.add(new CalculateForsterData("二级" , 0.9));
        data_s.add(new CalculateForsterData("三级" , 0.8));
        data_s.add(new CalculateForsterData("四级" , 0.7));
        data_s.add(new CalculateForsterData("五级" , 0.6));
        data_s.add(new CalculateForsterData("六级" , 0.5));
        data_s.add(new CalculateForsterData("七级" , 0.4));
        data_s.add(new CalculateForsterData("八级" , 0.3));
        data_s.add(new CalculateForsterData("九级" , 0.2));
        data_s.add(new CalculateForsterData("十级" , 0.1));
        calculateDisabilityAdapter = new CalculateDisabilityAdapter(data_s, this);
        spCasualties.setAdapter(calculateDisabilityAdapter);
        spCasualties.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up views and attaches listeners. The spinners receive their adapters later, in
     * onCreate or in the fetch callback, and a selection listener runs only once an adapter
     * supplies an item.
     */
    private void initWidget() {
        //返回
        tvBack = (TextView)findViewById(R.id.calculate_foster_title_left);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPeriod = (TextView)findViewById(R.id.calculate_foster_layout3_text3s);
        tvTown = (TextView)findViewById(R.id.calculate_foster_layout4_text4s);
        // Placeholder values shown until a year's standards arrive.
        if (tvTown != null)
            tvTown.setText("0元");
        tvCountryside = (TextView)findViewById(R.id.calculate_foster_layout5_text5s);
        if (tvCountryside != null)
            tvCountryside.setText("0元");
        tvYear = (TextView)findViewById(R.id.calculate_foster_layout11_texts);
        if (tvYear != null)
            tvYear.setText("0年");
        tvTotal = (TextView)findViewById(R.id.calculate_foster_layout12_texts);
        if (tvTotal != null)
            tvTotal.setText("0元");
        tvAreas = (TextView)findViewById(R.id.calculate_foster_layout1_texts);
        if (tvAreas != null)
            tvAreas.setText(address);
        //选择地区页面
        rl = (RelativeLayout) findViewById(R.id.calculate_foster_layout1);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("province", province);
                bundle.putString("city", city);
                // The position and modal extras are read by ProvinceSelect, and the result comes
                // back through onActivityResult.
                bundle.putInt("position", 6);
                bundle.putInt("modal", 1);
                intent.putExtras(bundle);
                intent.setClass(CalculateFosterActivity.this, ProvinceSelect.class);
                startActivityForResult(intent, 100);
            }
        });
        spYear = (Spinner)findViewById(R.id.calculate_foster_layout2_text2s);
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A single-space label marks the no-year case. Any other label indexes data_c at
                // the same position, which lines up because data_y and data_c are built together.
                String spinner = spYear.getSelectedItem().toString();
                if (!spinner.equals(" ")){
                    type = 1;
                    town = data_c.get(position).getTownerConsume();
                    countryside = data_c.get(position).getTruralConsume();
                    tvPeriod.setText(data_c.get(position).getStartTime()+"至"+
                            data_c.get(position).getEndTime());
                    tvTown.setText(town+"元");
                    tvCountryside.setText(countryside+"元");
                }
                else {
                    // Resetting type to 0 makes the confirm button do nothing until a year is
                    // chosen again.
                    type = 0;
                    tvPeriod.setText("");
                    tvTown.setText("0元");
                    tvCountryside.setText("0元");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spAccount = (Spinner)findViewById(R.id.calculate_foster_layout6_text6s);
        spAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly to census, and the field's default of 0 means town
                // before any selection event.
                switch (position){
                    case 0:
                        census = 0;
                        break;
                    case 1:
                        census = 1;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spAge = (Spinner)findViewById(R.id.calculate_foster_layout7_texts);
        spAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's string form must be a plain integer code, because
                // Integer.valueOf throws NumberFormatException otherwise.
                age = Integer.valueOf(spAge.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spResponsible = (Spinner)findViewById(R.id.calculate_foster_layout9_texts);
        spResponsible.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                number = Integer.valueOf(spResponsible.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spCasualties = (Spinner)findViewById(R.id.calculate_foster_layout10_texts);
        spCasualties.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The grade item's string form is parsed with Double.valueOf, so it must be a
                // decimal number such as 0.8.
                level = Double.valueOf(spCasualties.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //确定按钮
        determineBtn = (Button)findViewById(R.id.calculate_foster_btn);
        determineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With type 0 no standard year is chosen, so nothing is computed and the result
                // views keep their current text.
                if (type == 0){
                }
                else {
                    // Each age-code range sets a year count, and money is consumption × years ×
                    // level ÷ number, truncated toward zero by the long cast. Example: town
                    // "30000", age code 5, level 0.8 and number 2 give 13 years and 30000 × 13 ×
                    // 0.8 ÷ 2 = 156000.
                    if (age < 1){
                        if (census == 0){
                            // Under one year counts as the full 18 years.
                            double money = Double.valueOf(town) * 18 * level / number;
                            tvYear.setText(18 + "年");
                            tvTotal.setText((long)money + "元");
                        }
                        else {
                            double money = Double.valueOf(countryside) * 18 * level / number;
                            tvYear.setText(18 + "年");
                            tvTotal.setText((long)money + "元");
                        }
                    }
                    if (age >= 1 && age < 18){
                        if (census == 0){
                            // Counts the years left until 18, so code 17 gives 1 year.
                            double money = Double.valueOf(town) * (18 - age) * level / number;
                            tvYear.setText((18-age) + "年");
                            tvTotal.setText((long)money + "元");
                        }
                        else {
                            double money = Double.valueOf(countryside) * (18 - age) * level / number;
                            tvYear.setText((18-age) + "年");
                            tvTotal.setText((long)money + "元");
                        }
                    }
                    if (age == 18){
                        if (census == 0){
                            // The 18–60 band uses a fixed 20 years.
                            double money = Double.valueOf(town) * 20 * level / number;
                            tvYear.setText(20 + "年");
                            tvTotal.setText((long)money + "元");
                        }
                        else {
                            double money = Double.valueOf(countryside) * 20 * level / number;
                            tvYear.setText(20 + "年");
                            tvTotal.setText((long)money + "元");
                        }
                    }
                    if (age > 18 && age < 33){
                        if (census == 0){
                            // age + 42 restores the real age 61–74, and 20 minus the years past 60
                            // gives the term. Code 19 (age 61) yields 19 years, and code 32 (age
                            // 74) yields 6.
                            double money = Double.valueOf(town) * (20 - (age + 42 - 60)) * level / number;
                            tvYear.setText((20-(age+42-60)) + "年");
                            tvTotal.setText((long)money + "元");
                        }
                        else {
                            double money = Double.valueOf(countryside) * (20 - (age + 42 - 60)) * level / number;
                            tvYear.setText((20-(age+42-60)) + "年");
                            tvTotal.setText((long)money + "元");
                        }
                    }
                    if (age == 33){
                        if (census == 0){
                            // 75 and over gets a fixed 5 years.
                            double money = Double.valueOf(town) * 5 * level / number;
                            tvYear.setText(5 + "年");
                            tvTotal.setText((long)money + "元");
                        }
                        else {
                            double money = Double.valueOf(countryside) * 5 * level / number;
                            tvYear.setText(5 + "年");
                            tvTotal.setText((long)money + "元");
                        }
                    }
                }
            }
        });
        // 查看政策说明
        tvExplanation = (TextView)findViewById(R.id.calculate_foster_explanation);
        tvExplanation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The type extra of 1 is read by FosterExplanationPage.
                intent.putExtra("type", 1);
                intent.setClass(CalculateFosterActivity.this, FosterExplanationPage.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 equals RESULT_CANCELED, so backing out of the picker keeps the current region. Any
        // other result code is treated as a new selection.
        if (resultCode != 0){
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            String area = province + city;
            tvAreas.setText(area);
            // Refetches the standards for the new region, and the year spinner is rebuilt when the
            // response arrives.
            getConsumption();
        }
    }
    @Override
    protected void onDestroy() {
        // The queue exists only after getConsumption has run, and stop halts its dispatch threads.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }
    /*
     * 获取地区统计标准
     * */
    private void getConsumption(){
        // One request queue is made on the first call and reused. Volley delivers the response on
        // the main thread, so the handler can update views directly.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        // Province and city are appended to the query string exactly as stored.
        StringRequest jr = new StringRequest(Request.Method.GET, consumptionUrl+"?Cities="+city+
                "&Province="+province, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    // The body is parsed again for each field. A missing key throws JSONException,
                    // which is only printed, so the views are left as they were.
                    String error_code = new JSONObject(jsonObject).getString("error_code");
                    String reason = new JSONObject(jsonObject).getString("reason");
                    // getString also returns a numeric value as text, so a numeric 200 matches as
                    // well.
                    if (error_code.equals("200")){
                        // Both lists are cleared before refilling so an earlier region's years
                        // don't linger. data_c and data_y must keep the same length and order for
                        // the year listener.
                        if (data_c != null)
                            data_c.clear();
                        if (data_y != null)
                            data_y.clear();
                        String result = new JSONObject(jsonObject).getString("result");
                        // getString renders a JSON null as "null", so this check catches both a
                        // null and an empty result.
                        if (!result.equals("null") && !result.equals("")){
                            // AreaStandards is read as a string and then parsed into an array.
                            String areaStandards = new JSONObject(result).getString("AreaStandards");
                            JSONArray jsonArray = new JSONArray(areaStandards);
                            int count = jsonArray.length();
                            for (int i=0; i<count; i++){
                                JSONObject jsonObj = (JSONObject)jsonArray.get(i);
                                ConsumeData consumeData = new ConsumeData();
                                consumeData.setYear(jsonObj.getString("Year"));
                                consumeData.setStartTime(jsonObj.getString("StartTime"));
                                consumeData.setEndTime(jsonObj.getString("EndTime"));
                                consumeData.setTownerConsume(jsonObj.getString("TownerConsume"));
                                consumeData.setTruralConsume(jsonObj.getString("TruralConsume"));
                                consumeData.setAvgSalary(jsonObj.getString("AvgSalary"));
                                data_c.add(consumeData);
                                ConsumptionData consumptionData = new ConsumptionData();
                                consumptionData.setTypeName(jsonObj.getString("Year"));
                                data_y.add(consumptionData);
                            }
                            determineBtn.setEnabled(true);
                            spYear.setVisibility(View.VISIBLE);
                            calculateSelectAdapter = new CalculateSelectAdapter(data_y, CalculateFosterActivity.this, 3);
                            spYear.setAdapter(calculateSelectAdapter);
                            // Selects the newest entry, so the year listener loads that entry's
                            // figures into town and countryside.
                            spYear.setSelection(data_y.size()-1);
                        }
                        else {
                            // With no standards for the region, the year spinner is hidden and the
                            // button is disabled.
                            spYear.setVisibility(View.GONE);
                            determineBtn.setEnabled(false);
                            tvPeriod.setText("该地区暂无数据");
                            tvTown.setText("0元");
                            tvCountryside.setText("0元");
                        }

                    }
                    else {
                        // Any code other than 200 shows the server's reason in a centred toast,
                        // and the current lists and spinner are kept.
                        toast = Toast.makeText(CalculateFosterActivity.this, reason, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or HTTP failure, the period and figures are cleared and the button
                // is disabled, as for an empty result.
                spYear.setVisibility(View.GONE);
                determineBtn.setEnabled(false);
                tvPeriod.setText("");
                tvTown.setText("0元");
                tvCountryside.setText("0元");
            }
        });
        requestQueue.add(jr);
    }
}
