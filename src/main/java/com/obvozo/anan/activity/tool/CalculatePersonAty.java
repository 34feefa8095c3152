/*
 * Personal-injury compensation calculator screen. It loads per-year regional income and salary
 * figures from a web API, lets the user choose a year, household type, age bracket and disability
 * coefficient, and computes either a disability payout or a death payout plus funeral costs.
 * onCreate reads the saved province and city, wires the views, starts the asynchronous request and
 * fills the local spinner lists. The response fills data_c and the year spinner, and selecting a
 * year copies that year's figures into town, countryside and salary and sets type. The button then
 * computes from those fields. Picking another region in SelectProvince repeats the request for the
 * new region.
 */
package com.obvozo.anan.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.SelectProvince;
import com.obvozo.anan.adapter.CalculateDisabilityAdapter;
import com.obvozo.anan.adapter.CalculateFosterAgeAdapter;
import com.obvozo.anan.adapter.CalculateSelectAdapter;
import com.obvozo.anan.data.CalculateForsterData;
import com.obvozo.anan.data.ConsumeData;
import com.obvozo.anan.data.ConsumptionDatas;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculatePersonAty extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle, tvAreas, tvPeriod, tvTown, tvCountryside, tvAvgSalary, tvTime, tvTotal, tvModulus, tvLevel, tvReparation, tvAll, tvExplanation;
    private RelativeLayout rlAll, rlArea, rlCasualties;
    private Spinner spYear, spAccount, spAge, spCasualties;
    private CheckBox ck1, ck2;
    private Button determineBtn;

    /**
     * province and city come from the "userInfo" preferences. town, countryside and salary hold
     * the selected year's figures as strings and are parsed with Double.valueOf only when the
     * button is pressed.
     */
    private String province, city, town, countryside, salary;
    /**
     * age is not a real age but the number of years to deduct from 20, from 0 to 15, as onClick
     * reads it. census 0 selects the town figure and 1 the countryside figure.
     */
    private int age,census;
    /**
     * Disability coefficient between 0.1 and 1 taken from the disability spinner. It multiplies
     * the amount only in disability mode.
     */
    double level;
    /**
     * data_y holds the year labels and data_c the full records. Both are filled in one loop, so a
     * spinner position indexes both lists alike.
     */
    private List<String> data_y = new ArrayList<>();
    private List<String> data_h = new ArrayList<>();
    private List<ConsumptionDatas> data_n = new ArrayList<>();
    private List<CalculateForsterData> data_s=new ArrayList<>();
    private List<ConsumeData> data_c=new ArrayList<>();
    CalculateSelectAdapter calculateSelectAdapter;
    CalculateFosterAgeAdapter calculateFosterAgeAdapter;
    CalculateDisabilityAdapter calculateDisabilityAdapter;
    /**
     * type stays 0 until a year with loaded figures is selected, and onClick computes only when it
     * is nonzero. filed is 0 for disability mode (ck1) and 1 for death mode (ck2), and starts in
     * disability mode.
     */
    private int type,filed=0;
    /**
     * One Intent instance is reused for both navigations, so extras put for one target are still
     * on it when it is sent to the other.
     */
    Intent intent;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calculate_person);

        // Preferences must be read before initWidget, because initWidget writes province + city
        // into the area label.
        SharedPreferences selectInfo = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        province = selectInfo.getString("province", "");
        city = selectInfo.getString("city", "");
        requestQueue= Volley.newRequestQueue(this);
        intent=new Intent();
        initWidget();
        // Volley delivers the response later on the main thread. Until then data_c is empty and
        // the year spinner has no adapter.
        getConsumption(province,city);
        String[] census = getResources().getStringArray(R.array.census);
        data_h.add(census[0]);
        data_h.add(census[1]);
        calculateSelectAdapter=new CalculateSelectAdapter(CalculatePersonAty.this,data_h,0);
        spAccount.setAdapter(calculateSelectAdapter);
        spAccount.setVisibility(View.VISIBLE);

        // Sixteen age entries: value 0 for under 60, i-60 for ages 61 to 74, and 15 for 75 and
        // over. For example, "63周岁" carries 3, giving a 17-year period in onClick.
        data_n.add(new ConsumptionDatas("不满60周岁",0));
        for (int i=61;i<75;i++){
            data_n.add(new ConsumptionDatas(i+"周岁",i-60));
        }
        data_n.add(new ConsumptionDatas("75周岁以上",15));
        calculateFosterAgeAdapter=new CalculateFosterAgeAdapter(CalculatePersonAty.this,data_n);
        spAge.setAdapter(calculateFosterAgeAdapter);
        spAge.setVisibility(View.VISIBLE);

        String[] disability=getResources().getStringArray(R.array.disability);
        // Ten disability grades mapped to coefficients 1 down to 0.1 in steps of 0.1, in the order
        // of the disability string array.
        data_s.add(new CalculateForsterData(disability[0],1));
        data_s.add(new CalculateForsterData(disability[1],0.9));
        data_s.add(new CalculateForsterData(disability[2],0.8));
        data_s.add(new CalculateForsterData(disability[3],0.7));
        data_s.add(new CalculateForsterData(disability[4],0.6));
        data_s.add(new CalculateForsterData(disability[5],0.5));
        data_s.add(new CalculateForsterData(disability[6],0.4));
        data_s.add(new CalculateForsterData(disability[7],0.3));
        data_s.add(new CalculateForsterData(disability[8],0.2));
        data_s.add(new CalculateForsterData(disability[9],0.1));
        calculateDisabilityAdapter=new CalculateDisabilityAdapter(data_s,CalculatePersonAty.this);
        spCasualties.setAdapter(calculateDisabilityAdapter);
        spCasualties.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the screen is destroyed, so no further requests from
        // it are processed.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * 组件实例化
     */
    private void initWidget() {
        //界面标题
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        //赔偿地区范围
        tvAreas = (TextView) findViewById(R.id.calculate_person_area_text);
        tvPeriod = (TextView) findViewById(R.id.calculate_person_period);
        tvTown = (TextView) findViewById(R.id.calculate_person_pay1);
        tvCountryside = (TextView) findViewById(R.id.calculate_person_pay2);
        tvAvgSalary = (TextView) findViewById(R.id.calculate_person_average_text);
        //赔偿金额和时间
        tvTime = (TextView) findViewById(R.id.calculate_person_time_total_text);
        tvTotal = (TextView) findViewById(R.id.calculate_person_compensation_text);
        tvModulus = (TextView) findViewById(R.id.calculate_person_coefficient);
        tvLevel = (TextView) findViewById(R.id.calculate_person_coefficient_text);
        rlAll = (RelativeLayout) findViewById(R.id.calculate_person_total_layout);
        tvReparation = (TextView) findViewById(R.id.calculate_person_total);
        tvAll = (TextView) findViewById(R.id.calculate_person_total_text);
        //地区选择
        rlArea = (RelativeLayout) findViewById(R.id.calculate_person_area_layout);
        //年份下拉框
        spYear = (Spinner) findViewById(R.id.calculate_person_year);
        //户口性质
        spAccount = (Spinner) findViewById(R.id.calculate_person_census);
        //年龄
        spAge = (Spinner) findViewById(R.id.calculate_person_age);
        //伤残等级
        rlCasualties = (RelativeLayout) findViewById(R.id.calculate_person_level_layout);
        //伤残等级
        spCasualties = (Spinner) findViewById(R.id.calculate_person_level);
        //多选框
        ck1 = (CheckBox) findViewById(R.id.calculate_person_ck1);
        ck2 = (CheckBox) findViewById(R.id.calculate_person_ck2);
        //计算按钮
        determineBtn = (Button) findViewById(R.id.calculate_person_btn);
        //计算说明
        tvExplanation=findViewById(R.id.calculate_person_explanation);
        //标题设置
        tvTitle.setText(R.string.calculate_personal_injury);
        //默认选择地址信息
        tvAreas.setText(province + city);

        tvBack.setOnClickListener(CalculatePersonAty.this);
        rlArea.setOnClickListener(CalculatePersonAty.this);
        determineBtn.setOnClickListener(CalculatePersonAty.this);
        tvExplanation.setOnClickListener(CalculatePersonAty.this);
        //年度下拉值改变监听
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With records loaded, the chosen year's incomes and average salary become the
                // calculation inputs. With none loaded, type is reset so the button does nothing.
                if (data_c.size()>0){
                    type=1;
                    // position can be used on data_c directly because the spinner's list data_y
                    // was built in step with it.
                    town=data_c.get(position).getTownerConsume();
                    countryside=data_c.get(position).getTruralConsume();
                    salary=data_c.get(position).getAvgSalary();
                    tvPeriod.setText(data_c.get(position).getStartTime()+"至"+data_c.get(position).getEndTime());
                    tvTown.setText(town+"元");
                    tvCountryside.setText(countryside+"元");
                    tvAvgSalary.setText(salary+"元");
                }else {
                    type=0;
                    tvPeriod.setText("");
                    tvTown.setText(R.string.default_amount);
                    tvCountryside.setText(R.string.default_amount);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //户口性质下拉值改变监听
        spAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond 1 leave census unchanged, but only two household entries are
                // added in onCreate.
                switch (position){
                    case 0:census=0;break;
                    case 1:census=1;break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //年龄下拉值改变监听
        spAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the selected item's string form being a plain integer. Integer.valueOf
                // throws NumberFormatException otherwise.
                age=Integer.valueOf(spAge.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //伤残等级值改变监听
        spCasualties.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's string form is parsed as the coefficient. For example, 0.5
                // shows as "50.0%", because a double concatenated into a string keeps its ".0".
                level= Double.valueOf(spCasualties.getSelectedItem().toString());
                tvLevel.setText(level*100+"%");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //复选框监听
        ck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                // Checking ck1 unchecks ck2. That fires ck2's listener with false, which does
                // nothing, so each box only reacts to being checked. Results are reset so figures
                // from the other mode don't stay on screen.
                if (isCheck) {
                    ck2.setChecked(false);
                    filed = 0;
                    rlAll.setVisibility(View.GONE);
                    rlCasualties.setVisibility(View.VISIBLE);
                    tvModulus.setText(R.string.incapacity_coefficient);
                    tvReparation.setText(R.string.disability_compensation);
                    tvTime.setText(R.string.default_year);
                    tvLevel.setText((level*100)+"%");
                    tvTotal.setText(R.string.default_amount);
                }
            }
        });

        //复选框监听
        ck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                if (isCheck) {
                    ck1.setChecked(false);
                    // Death mode shows the total row and hides the disability row. tvLevel is
                    // reused to hold the death amount, and tvTotal the funeral amount.
                    filed = 1;
                    rlAll.setVisibility(View.VISIBLE);
                    rlCasualties.setVisibility(View.GONE);
                    tvModulus.setText(R.string.death_compensation);
                    tvReparation.setText(R.string.funeral_expenses);
                    tvTime.setText(R.string.default_year);
                    tvLevel.setText(R.string.default_amount);
                    tvTotal.setText(R.string.default_amount);
                    tvAll.setText(R.string.default_amount);
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        //返回键
        if(id==R.id.note_detail_title_view_left)
        {
            finish();
        }
        //赔偿范围
        else if (id==R.id.calculate_person_area_layout)
        {
            // Request code 100 opens the region picker, and its result arrives in
            // onActivityResult.
            intent.putExtra("position",9);
            intent.putExtra("modal",2);
            intent.setClass(CalculatePersonAty.this,SelectProvince.class);
            startActivityForResult(intent,100);
        }
        //计算说明
        else if (id==R.id.calculate_person_explanation)
        {
            // Opens the explanation screen with fixed type extras.
            intent.putExtra("typeId","5");
            intent.putExtra("calculateType",6);
            intent.setClass(CalculatePersonAty.this,CalculateExplanationPage.class);
            startActivity(intent);
        }
        //确定计算
        else if (id==R.id.calculate_person_btn)
        {
            // Nothing is computed until a year's figures are in place. type is nonzero only after
            // a non-empty data_c was selected from.
            if (type!=0){
                // Disability amount = chosen income × years × coefficient, where years is 20 - age
                // (20 under 60, 19 to 6 for ages 61 to 74) and 5 for 75 and over. An age outside 0
                // to 15 matches no branch and leaves the labels unchanged.
                if (filed==0){
                    if (age==0){
                        if (census==0){
                            // For example, town "30000" with level 0.9 gives 30000 × 20 × 0.9 =
                            // 540000, shown as "540000元". The cast to long drops any fraction.
                            double a=Double.valueOf(town)*20*level;
                            tvTime.setText(20+"年");
                            tvTotal.setText((long)a+"元");
                        }else {
                            double a=Double.valueOf(countryside)*20*level;
                            tvTime.setText(20+"年");
                            tvTotal.setText((long)a+"元");
                        }
                    }

                    if (age>=1&&age<15){
                        if (census==0){
                            // For example, age value 3 gives 17 years: 30000 × 17 × 0.9 = 459000.
                            double a=Double.valueOf(town)*(20-age)*level;
                            tvTime.setText((20-age)+"年");
                            tvTotal.setText((long)a+"元");
                        }else {
                            double a=Double.valueOf(countryside)*(20-age)*level;
                            tvTime.setText((20-age)+"年");
                            tvTotal.setText((long)a+"元");
                        }
                    }

                    if (age==15){
                        if (census==0){
                            // For 75 and over the period is fixed at 5 years rather than 20 - 15.
                            double a=Double.valueOf(town)*5*level;
                            tvTime.setText(5+"年");
                            tvTotal.setText((long)a+"元");
                        }else {
                            double a=Double.valueOf(countryside)*5*level;
                            tvTime.setText(5+"年");
                            tvTotal.setText((long)a+"元");
                        }
                    }

                }else {
                    // Funeral cost is half the average salary. For example, salary "60000" gives
                    // 30000. It is computed once and added to whichever death amount the age
                    // branch produces.
                    double b=Double.valueOf(salary)/2;
                    if (age==0){
                        if (census==0){
                            // Death compensation ignores the coefficient. For example, town
                            // "30000" for 20 years gives 600000, and the total shown is 600000 +
                            // 30000 = 630000元.
                            double a=Double.valueOf(town)*20;
                            tvTime.setText(20+"年");
                            tvLevel.setText((long)a+"元");
                            tvAll.setText((long)(a+b)+"元");
                        }else {
                            double a=Double.valueOf(countryside)*20;
                            tvTime.setText(20+"年");
                            tvLevel.setText((long)a+"元");
                            tvAll.setText((long)(a+b)+"元");
                        }
                    }
                    if (age>=1&&age<15){
                        if (census==0){
                            double a=Double.valueOf(town)*(20-age);
                            tvTime.setText((20-age)+"年");
                            tvLevel.setText((long)a+"元");
                            tvAll.setText((long)(a+b)+"元");
                        }else {
                            double a=Double.valueOf(countryside)*(20-age);
                            tvTime.setText((20-age)+"年");
                            tvLevel.setText((long)a+"元");
                            tvAll.setText((long)(a+b)+"元");
                        }
                    }
                    if (age==15){
                        if (census==0){
                            double a=Double.valueOf(town)*5;
                            tvTime.setText(5+"年");
                            tvLevel.setText((long)a+"元");
                            tvAll.setText((long)(a+b)+"元");
                        }else {
                            double a=Double.valueOf(countryside)*5;
                            tvTime.setText(5+"年");
                            tvLevel.setText((long)a+"元");
                            tvAll.setText((long)(a+b)+"元");
                        }
                    }
                    // Written after the age branches, so the funeral figure shows even when no age
                    // branch matched.
                    tvTotal.setText((long)b+"元");
                }
            }
        }
    }
    /**
     * 获取年份城镇收入和农村收入
     * @param province
     * @param city
     */
    private void getConsumption(String province,String city)
    {
        // The query carries the city and province exactly as passed, concatenated into the URL.
        // The success handler and both failure paths all run on the main thread and update views
        // directly.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, "http://api.calculator.example:88/api/AreaConsume?Cities=" + city + "&Province=" + province, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // error_code and reason are read as strings. A response lacking either key
                    // throws JSONException and falls to the catch, which clears the figures.
                    String code=new JSONObject(response).getString("error_code");
                    String msg=new JSONObject(response).getString("reason");
                    // error_code is compared as the string "200". On any other code the reason is
                    // shown, the figures are cleared and the button is disabled.
                    if (code.equals("200")){
                        // Both lists are cleared together before refilling so their indexes stay
                        // aligned for the year listener.
                        data_c.clear();
                        data_y.clear();
                        String result=new JSONObject(response).getString("result");
                        // A JSON null result comes back from getString as the text "null". Both
                        // that and an empty string are treated as "no data for this region".
                        if(!result.equals("null")&&!result.equals(""))
                        {
                            // Each AreaStandards entry becomes one ConsumeData record. Its Year is
                            // also kept as the spinner label, in server order.
                            String data=new JSONObject(result).getString("AreaStandards");
                            JSONArray jsonArray= new JSONArray(data);
                            int len = jsonArray.length();
                            for(int i=0; i< len; i++)
                            {
                                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                                ConsumeData consumptionData = new ConsumeData();
                                consumptionData.setYear(jsonObj.getString("Year"));
                                consumptionData.setStartTime(jsonObj.getString("StartTime"));
                                consumptionData.setEndTime(jsonObj.getString("EndTime"));
                                consumptionData.setTownerConsume(jsonObj.getString("TownerIncome"));
                                consumptionData.setTruralConsume(jsonObj.getString("TruralIncome"));
                                consumptionData.setAvgSalary(jsonObj.getString("AvgSalary"));
                                data_c.add(consumptionData);
                                data_y.add(jsonObj.getString("Year"));
                            }
                            determineBtn.setEnabled(true);
                            spYear.setVisibility(View.VISIBLE);
                            calculateSelectAdapter=new CalculateSelectAdapter(CalculatePersonAty.this,data_y,3);
                            spYear.setAdapter(calculateSelectAdapter);
                            // Preselects the last year in the array. Setting the selection fires
                            // the year listener, which loads that year's figures and sets type.
                            spYear.setSelection(data_y.size()-1);

                        }
                        else {
                            // The button is disabled and zero incomes are shown. data_c was
                            // already cleared above, so a later year selection would take the
                            // empty branch.
                            spYear.setVisibility(View.GONE);
                            determineBtn.setEnabled(false);
                            tvPeriod.setText("该地区暂无数据");
                            tvTown.setText("0元");
                            tvCountryside.setText("0元");

                        }
                    }else {
                        ToastUtils.showCenter(CalculatePersonAty.this,msg);
                        clearFigures();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(CalculatePersonAty.this,e.toString());
                    clearFigures();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(CalculatePersonAty.this,error.toString());
                clearFigures();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Shared by the server-error, parse-error and network-error paths. It hides the year spinner,
     * blocks the button and resets the figures to the default amount text.
     */
    private void clearFigures()
    {
        spYear.setVisibility(View.GONE);
        determineBtn.setEnabled(false);
        tvPeriod.setText("");
        tvTown.setText(R.string.default_amount);
        tvCountryside.setText(R.string.default_amount);
        tvAvgSalary.setText(R.string.default_amount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 0 is Activity.RESULT_CANCELED, so the region is kept when the picker is
        // backed out of. Any other code is expected to carry province and city extras.
        if (resultCode == 0) {
            return;
        }
        // These locals shadow the fields. The province and city fields keep the values read from
        // preferences, and only the label and the new request use the picked region.
        String province = data.getStringExtra("province");
        String city = data.getStringExtra("city");
        String address = province + city;

        tvAreas.setText(address);
        getConsumption(province,city);

    }
}
