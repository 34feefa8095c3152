/*
 * Computes disability or death compensation for one person from a region's yearly income and
 * salary standards, and shows the results as text on one screen. onCreate reads the saved province
 * and city, binds every widget and listener through initWidget, starts the standards request, and
 * then fills the household, age and disability-grade spinners. getConsumption loads the region's
 * year entries into data_c and data_y, whose shared index lets the year spinner pick the matching
 * incomes and average salary. The spinner, checkbox and button listeners share state through
 * fields (type, filed, census, age, level, town, countryside, salary), and the confirm button
 * combines them into a period in years and amounts in yuan. Picking another region in
 * ProvinceSelect comes back through onActivityResult, which fetches the standards again.
 */
package com.obvozo.anan.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class CalculatePersonActivity extends AppCompatActivity {

    TextView tvBack;

    TextView tvExplanation; // 弹出计算标准解释

    TextView tvAreas; // 地区选择
    TextView tvPeriod; // 起始时间
    TextView tvTown; // 城镇收入
    TextView tvCountryside; // 农村收入
    TextView tvAvgSalary; // 平均工资
    TextView tvTotalTime; // 赔偿年份text
    TextView tvTime; // 赔偿年份
    TextView tvModulus; // 赔偿系数text
    TextView tvLevel; // 赔偿系数
    TextView tvReparation; // 残疾赔偿金/死亡赔偿金
    TextView tvTotal; // 赔偿总费用
    TextView tvAll; // 赔偿总费用

    RelativeLayout rlAll; // 死亡赔偿金布局
    RelativeLayout rlArea; // 地区布局选择入口
    RelativeLayout rlCasualties; // 级数布局

    Spinner spYear; // 年份选择
    Spinner spAccount; // 户口
    Spinner spAge; // 年龄
    Spinner spCasualties; // 伤残等级

    CheckBox ck1; // 残疾赔偿金复选框
    CheckBox ck2; // 死亡赔偿金复选框

    Button determineBtn; // 确定按钮

    Toast toast;

    int userId; // 用户ID
    /**
     * Set to 1 by the year listener once a standard entry is chosen, and to 0 when no entries are
     * loaded; the confirm button does nothing while it is 0, which is also its starting value.
     */
    int type;

    /**
     * Filled together with data_c in getConsumption, one entry per year, so position i in the year
     * spinner refers to data_c.get(i).
     */
    List<ConsumptionData> data_y = new ArrayList<>(); // 消费标准列表-年份数据列表
    List<ConsumptionData> data_h = new ArrayList<>(); // 消费标准列表-户口数据列表
    /**
     * Age choices whose second value is an offset: 0 for under 60, 1 to 14 for ages 61 to 74, and
     * 15 for 75 and over; the button handler branches on exactly these values.
     */
    List<ConsumptionDatas> data_n = new ArrayList<>(); // 消费标准列表-年龄数据列表
    /**
     * Grade coefficients from 1.0 for the first grade down to 0.1 for the tenth; they scale only
     * the disability amount.
     */
    List<CalculateForsterData> data_s = new ArrayList<>(); // 消费标准列表-伤残级数数据列表
    List<ConsumeData> data_c = new ArrayList<>(); // 消费标准数据列表

    CalculateSelectAdapter calculateSelectAdapter; // 消费标准适配器
    CalculateFosterAgeAdapter calculateFosterAgeAdapter; // 年龄适配器
    CalculateDisabilityAdapter calculateDisabilityAdapter; // 伤残等级适配器

    /**
     * Built from province and city in onCreate before initWidget writes it into tvAreas.
     */
    String address = ""; // 选择地区的地址（省市）
    String province = ""; // 省
    String city = ""; // 市
    /**
     * These three stay null until the year listener copies them from a loaded entry; the button
     * parses them with Double.valueOf.
     */
    String town; // 城镇收入
    String countryside; // 农村收入
    String salary; // 平均工资

    String apiUrl; // 接口Url地址
    String consumptionUrl; // 选择地区的消费标准接口
    RequestQueue requestQueue; // 请求队列

    int filed = 0; // 表示当前赔偿方案选择  0：残疾   1：死亡； 默认为残疾赔偿方案
    int census; // 户口类型  0：城镇  1：农村
    /**
     * The button treats this as the offset range 0 to 15 used in data_n, not as a count of years.
     */
    int age; // 年龄
    /**
     * Written by the grade listener; it multiplies only the disability amount and is shown as a
     * percentage.
     */
    double level; // 赔偿系数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_person);

        // The saved user info supplies the starting region; missing keys fall back to the defaults
        // given here.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getInt("userId", 0);
        province = sp.getString("province", "");
        city = sp.getString("city", "");
        // address has to be built before initWidget, because that method copies it into the region
        // text view.
        address=province+city;
        apiUrl = getResources().getString(R.string.apiUrl); // 取得接口Url地址
        // The URL has to exist before getConsumption runs, since the request appends its query to
        // it.
        consumptionUrl = apiUrl + "AreaConsume"; // 取得地区消费标准接口Url地址
        // initWidget looks up spAccount, spAge and spCasualties, which receive adapters below, so
        // it must run before that code.
        initWidget(); // 初始化控件

        // The request is asynchronous; its response fills the year spinner later, after the rest
        // of onCreate has finished.
        getConsumption(); // 查询当地消费标准

        // Two entries, so positions 0 and 1 map to census 0 and 1 in the household listener.
        data_h.add(new ConsumptionData("城镇户籍"));
        data_h.add(new ConsumptionData("农村户籍"));
        calculateSelectAdapter = new CalculateSelectAdapter(data_h, CalculatePersonActivity.this,0); // 初始化城镇、农村适配器
        spAccount.setAdapter(calculateSelectAdapter); // 给城镇、农村适配器赋值
        spAccount.setVisibility(View.VISIBLE);

        // 年龄选择
        data_n.add(new ConsumptionDatas("不满60周岁",0));
        // i runs from 61 to 74, giving offsets 1 to 14; for example "65周岁" is stored with offset
        // 5.
        for (int i=61; i<75; i++) {
            data_n.add(new ConsumptionDatas(i+"周岁",i-60));
        }
        data_n.add(new ConsumptionDatas("75周岁以上",15));
        calculateFosterAgeAdapter = new CalculateFosterAgeAdapter(data_n, CalculatePersonActivity.this);
        spAge.setAdapter(calculateFosterAgeAdapter);
        spAge.setVisibility(View.VISIBLE);

        // 残疾等级
        data_s.add(new CalculateForsterData("一级", 1.0));
        data_s.add(new CalculateForsterData("二级",0.9));
        data_s.add(new CalculateForsterData("三级",0.8));
        data_s.add(new CalculateForsterData("四级",0.7));
        data_s.add(new CalculateForsterData("五级",0.6));
        data_s.add(new CalculateForsterData("六级",0.5));
        data_s.add(new CalculateForsterData("七级",0.4));
        data_s.add(new CalculateForsterData("八级",0.3));
        data_s.add(new CalculateForsterData("九级",0.2));
        data_s.add(new CalculateForsterData("十级",0.1));
        // Tenth-grade coefficient 0.1 makes the smallest disability amount: a tenth of the
        // first-grade result.
        calculateDisabilityAdapter = new CalculateDisabilityAdapter(data_s, CalculatePersonActivity.this);
        spCasualties.setAdapter(calculateDisabilityAdapter);
        spCasualties.setVisibility(View.VISIBLE);

    }

    /**
     * Looks up every view and attaches its listener; adapters are assigned afterward in onCreate.
     */
    private void initWidget() {

        tvBack = (TextView) findViewById(R.id.calculate_person_title_back); // 初始化标题栏返回按钮
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculatePersonActivity.this.finish(); // 返回上一个Activity
            }
        });

        tvAreas = (TextView) findViewById(R.id.calculate_person_layout1_texts); // 初始化发生地
        if(tvAreas!=null) {
            tvAreas.setText(address); // 给地区文本框赋值
        }
        tvPeriod = (TextView) findViewById(R.id.calculate_person_layout3_texts); // 初始化地区标准期限
        tvTown = (TextView) findViewById(R.id.calculate_person_layout4_text4s); // 初始化城镇收入
        if(tvTown!=null) {
            tvTown.setText("0元");
        }
        tvCountryside = (TextView) findViewById(R.id.calculate_person_layout5_texts); // 初始化农村收入
        if(tvCountryside!=null) {
            tvCountryside.setText("0元");
        }
        tvAvgSalary = (TextView) findViewById(R.id.calculate_person_layout13_texts); // 初始化平均工资
        if(tvAvgSalary!=null) {
            tvAvgSalary.setText("0元");
        }
        tvTotalTime = (TextView) findViewById(R.id.calculate_person_layout10_text); // 初始化赔偿年限text
        tvTime = (TextView) findViewById(R.id.calculate_person_layout10_texts); // 初始化赔偿年限
        if(tvTime!=null) {
            tvTime.setText("0年");
        }
        tvTotal = (TextView) findViewById(R.id.calculate_person_layout12_texts); // 初始化赔偿总费用
        if(tvTotal!=null) {
            tvTotal.setText("0元");
        }
        tvModulus = (TextView) findViewById(R.id.calculate_person_layout11_text); // 初始化伤残系数text
        tvLevel = (TextView) findViewById(R.id.calculate_person_layout11_texts); // 初始化伤残系数

        tvReparation = (TextView) findViewById(R.id.calculate_person_layout12_text); // 初始化残疾赔偿金text
        tvAll = (TextView) findViewById(R.id.calculate_person_layout14_texts); // 初始化死亡赔偿总费用
        rlAll = (RelativeLayout) findViewById(R.id.calculate_person_layout14); // 初始化死亡赔偿金布局
        rlArea = (RelativeLayout) findViewById(R.id.calculate_person_layout1); // 初始化地区布局
        // Opens ProvinceSelect with the current province and city; the chosen region comes back in
        // onActivityResult.
        rlArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle(); // 传入参数的键值对
                bundle.putString("province",province); // 省
                bundle.putString("city",city); // 市
                bundle.putInt("position",6);
                bundle.putInt("modal",1);
                intent.putExtras(bundle);
                intent.setClass(CalculatePersonActivity.this,ProvinceSelect.class);
                startActivityForResult(intent,100); // 跳转到省市选择区布局,请求码为100
            }
        });

        spYear = (Spinner) findViewById(R.id.calculate_person_layout2_texts);
        // Copies the chosen year's incomes and salary into the fields the button reads and sets
        // type to 1; with no entries loaded it resets the display and sets type to 0, so the
        // button does nothing.
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if(data_c.size()>0) {
                    type = 1;
                    town = data_c.get(i).getTownerConsume(); // 城镇收入
                    countryside = data_c.get(i).getTruralConsume(); // 农村收入
                    salary = data_c.get(i).getAvgSalary(); // 平均工资
                    // The period is shown as start and end joined by 至.
                    tvPeriod.setText(data_c.get(i).getStartTime() + "至" + data_c.get(i).getEndTime()); // 区间
                    tvTown.setText(town + "元"); // 城镇收入
                    tvCountryside.setText(countryside + "元"); // 农村收入
                    tvAvgSalary.setText(salary + "元"); // 平均工资
                }else{
                    type = 0;
                    tvPeriod.setText(""); // 区间
                    tvTown.setText("0元"); // 城镇收入
                    tvCountryside.setText("0元"); // 农村收入
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // 户口
        spAccount = (Spinner) findViewById(R.id.calculate_person_layout6_texts);
        spAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only the two household entries exist, so only these two positions occur.
                switch (position){
                    case 0: census = 0; break; // 城镇
                    case 1: census = 1; break; // 农村
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // 年龄
        spAge = (Spinner) findViewById(R.id.calculate_person_layout7_texts);
        spAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Parses the selected item's text as an integer; the button expects one of the
                // offsets 0 to 15.
                age = Integer.valueOf(spAge.getSelectedItem().toString()); // 当前选值中的值

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rlCasualties = (RelativeLayout) findViewById(R.id.calculate_person_layout9); // 初始化级别布局
        spCasualties = (Spinner) findViewById(R.id.calculate_person_layout9_texts); // 初始化伤残级别选值
        spCasualties.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Parses the selected grade's text as a double; for example 0.5 is shown below as
                // "50.0%".
                level = Double.valueOf(spCasualties.getSelectedItem().toString()); // 当前选值中的值
                tvLevel.setText(level*100+"%");
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ck1 = (CheckBox) findViewById(R.id.calculate_person_layout8_checkBox1); // 初始化残疾赔偿金复选框
        ck2 = (CheckBox) findViewById(R.id.calculate_person_layout8_checkBox2); // 初始化死亡赔偿金复选框
        // Checking one box unchecks the other, so the pair acts like radio buttons; the handlers
        // act only when a box becomes checked, so filed changes only on a new choice.
        ck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    // Unchecking ck2 calls its listener with false, which does nothing, so the two
                    // listeners do not trigger each other in a loop.
                    ck2.setChecked(false);
                    filed = 0; // 表示当前选中的残疾赔偿金计算方案
                    rlAll.setVisibility(View.GONE); // 隐藏死亡赔偿金布局
                    rlCasualties.setVisibility(View.VISIBLE); // 显示残疾等级布局
                    tvModulus.setText("丧失劳动能力系数"); // 伤残系数text赋值
                    tvReparation.setText("残疾赔偿金"); // 赔偿金text赋值
                    // Results are reset on a mode switch so values from the other mode do not stay
                    // on screen; the button has to be pressed again.
                    tvTime.setText("0年"); // 赔偿年限赋值
                    // level keeps the coefficient last chosen in the grade spinner.
                    tvLevel.setText(level*100+"%"); // 赔偿系数赋值
                    tvTotal.setText("0元"); // 赔偿总费用赋值
                }
            }
        });
        ck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ck1.setChecked(false);
                    filed = 1; // 表示当前选中的死亡赔偿金计算方案
                    rlAll.setVisibility(View.VISIBLE); // 显示死亡赔偿金布局
                    rlCasualties.setVisibility(View.GONE); // 隐藏残疾等级布局
                    // In death mode tvLevel shows the death compensation amount and tvTotal the
                    // funeral cost, which is why the labels are swapped here.
                    tvModulus.setText("死亡赔偿金"); // 伤残系数text赋值
                    tvReparation.setText("丧葬费"); // 赔偿金text赋值
                    tvTime.setText("0年"); // 赔偿年限赋值
                    tvLevel.setText("0元"); // 赔偿系数赋值
                    tvTotal.setText("0元"); // 赔偿总费用赋值
                    tvAll.setText("0元"); // 赔偿总费用赋值
                }
            }
        });

        determineBtn = (Button) findViewById(R.id.calculate_person_btn); // 初始化确定按钮
        determineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is computed until a year entry has been loaded and selected.
                if(type!=0) {
                    if (filed == 0) { // 残疾赔偿金
                        // Under 60 the period is 20 years; for example town income 30000 and
                        // coefficient 0.9 give 30000 * 20 * 0.9 = 540000.
                        if (age == 0) { // 不满60周岁
                            if (census == 0) { // 城镇户籍
                                double money = Double.valueOf(town) * 20 * level; // 残疾赔偿金（城镇） = 收入 * 20年 * 赔偿系数
                                tvTime.setText("20年");
                                // Casting to long drops any fraction, so 1234.9 is shown as 1234元.
                                tvTotal.setText((long) money + "元");
                            } else { // 农村户籍
                                double money = Double.valueOf(countryside) * 20 * level; // 残疾赔偿金（农村） = 收入 * 20年 * 赔偿系数
                                tvTime.setText("20年");
                                tvTotal.setText((long) money + "元");
                            }
                        }
                        // The period shrinks by one year per offset; for example offset 5 (65
                        // years) gives 15 years, and 30000 * 15 * 0.9 = 405000.
                        if (age >= 1 && age < 15) { // 60-75周岁
                            if (census == 0) { // 城镇户籍
                                double money = Double.valueOf(town) * (20 - age) * level; // 残疾赔偿金（城镇） = 收入 * (20-年龄) * 赔偿系数
                                tvTime.setText((20 - age) + "年");
                                tvTotal.setText((long) money + "元");
                            } else { // 农村户籍
                                double money = Double.valueOf(countryside) * (20 - age) * level; // 残疾赔偿金（农村） = 收入 * (20-年龄) * 赔偿系数
                                tvTime.setText((20 - age) + "年");
                                tvTotal.setText((long) money + "元");
                            }
                        }
                        // At 75 and over the period is fixed at 5 years.
                        if (age == 15) { // 75周岁以上
                            if (census == 0) { // 城镇户籍
                                double money = Double.valueOf(town) * 5 * level; // 残疾赔偿金（城镇） = 收入 * 5年 * 赔偿系数
                                tvTime.setText("5年");
                                tvTotal.setText((long) money + "元");
                            } else { // 农村户籍
                                double money = Double.valueOf(countryside) * 5 * level; // 残疾赔偿金（农村） = 收入 * 5年 * 赔偿系数
                                tvTime.setText("5年");
                                tvTotal.setText((long) money + "元");
                            }
                        }
                    } else { // 死亡赔偿金
                        // For example an average salary of "60000" gives a funeral cost of 30000.
                        double funeral = Double.valueOf(salary) / 2; // 丧葬费为当地平均工资的一半
                        if (age == 0) { // 不满60周岁
                            if (census == 0) { // 城镇户籍
                                // For example town income 30000 gives 600000, and with a 30000
                                // funeral cost the total is 630000.
                                double reparation = Double.valueOf(town) * 20; // 死亡赔偿金（城镇） = 收入 * 20年
                                double money = reparation + funeral; // 赔偿费 = 丧葬费 + 死亡赔偿金
                                tvTime.setText("20年");
                                // In death mode ck2 relabels this field as the death compensation,
                                // so it receives the amount and not a coefficient.
                                tvLevel.setText((long)reparation+"元");
                                tvAll.setText((long) money + "元");
                            } else { // 农村户籍
                                double reparation = Double.valueOf(countryside) * 20; // 死亡赔偿金（农村） = 收入 * 20年
                                double money = reparation + funeral; // 赔偿费 = 丧葬费 + 死亡赔偿金
                                tvTime.setText("20年");
                                tvLevel.setText((long)reparation+"元");
                                tvAll.setText((long) money + "元");
                            }
                        }
                        if (age >= 1 && age < 15) { // 60-75周岁
                            if (census == 0) { // 城镇户籍
                                double reparation = Double.valueOf(town) * (20 - age); // 死亡赔偿金（城镇） = 收入 * (20-年龄)
                                double money = reparation + funeral; // 赔偿费 = 丧葬费 + 死亡赔偿金
                                tvTime.setText((20 - age) + "年");
                                tvLevel.setText((long)reparation+"元");
                                tvAll.setText((long) money + "元");
                            } else { // 农村户籍
                                double reparation = Double.valueOf(countryside) * (20 - age); // 死亡赔偿金（农村） = 收入 * (20-年龄)
                                double money = reparation + funeral; // 赔偿费 = 丧葬费 + 死亡赔偿金
                                tvTime.setText((20 - age) + "年");
                                tvLevel.setText((long)reparation+"元");
                                tvAll.setText((long) money + "元");
                            }
                        }
                        if (age == 15) { // 75周岁以上
                            if (census == 0) { // 城镇户籍
                                double reparation = Double.valueOf(town) * 5; // 死亡赔偿金（城镇） = 收入 * 5年
                                double money = reparation + funeral; // 赔偿费 = 丧葬费 + 死亡赔偿金
                                tvTime.setText("5年");
                                tvLevel.setText((long)reparation+"元");
                                tvAll.setText((long) money + "元");
                            } else { // 农村户籍
                                double reparation = Double.valueOf(countryside) * 5; // 死亡赔偿金（农村） = 收入 * 5年
                                double money = reparation + funeral; // 赔偿费 = 丧葬费 + 死亡赔偿金
                                tvTime.setText("5年");
                                tvLevel.setText((long)reparation+"元");
                                tvAll.setText((long) money + "元");
                            }
                        }

                        // Written after the age branches, so the funeral cost is shown for every
                        // age.
                        tvTotal.setText((long) funeral+"元");
                    }
                }


            }
        });

        tvExplanation = (TextView) findViewById(R.id.calculate_person_explanation); // 赔偿计算标准解释
        tvExplanation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                // FosterExplanationPage reads this value to choose which explanation to show.
                intent.putExtra("type",2); // 用于区分点击内容
                intent.setClass(CalculatePersonActivity.this,FosterExplanationPage.class); // 跳转到详情页面
                startActivity(intent);

            }
        });

    }

    // 消费标准接口
     private void getConsumption() {

        // The queue is created on first use; onDestroy sets it to null, so a later call would
        // build a new one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        // The query uses the current city and province fields, so a call after a region change
        // asks for the new region.
        StringRequest jr = new StringRequest(Request.Method.GET, consumptionUrl + "?Cities=" + city + "&Province=" + province,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonObject) {

                        try {

                            // Each field is read by parsing the whole response string again.
                            String error_code = new JSONObject(jsonObject).getString("error_code"); // 取出error_code
                            String reason = new JSONObject(jsonObject).getString("reason"); // 取出错误提示
                            // Only "200" counts as success; any other code shows the server's
                            // reason in a toast.
                            if(error_code.equals("200")){
                                // Both lists are cleared before refilling, so a new region's years
                                // replace the old ones instead of adding to them.
                                data_c .clear();
                                data_y .clear();
                                String result = new JSONObject(jsonObject).getString("result");
                                // With no data the year spinner is hidden and the button disabled,
                                // and data_c stays empty.
                                if(result.equals("null") || result.equals("")){ // 该地区没有数据
                                    spYear.setVisibility(View.GONE);
                                    determineBtn.setEnabled(false);
                                    tvPeriod.setText("该地区暂无数据");
                                    tvTown.setText("0元"); // 城镇收入
                                    tvCountryside.setText("0元"); // 农村收入
                                }else{ // 取出数据
                                    String areaStandards = new JSONObject(result).getString("AreaStandards");
                                    JSONArray jsonArray = new JSONArray(areaStandards);
                                    int count = jsonArray.length(); // 数量
                                    // Each array element yields one ConsumeData and one year
                                    // label, which keeps the two lists index-aligned.
                                    for(int i=0; i<count; i++){

                                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                                        ConsumeData consumeData = new ConsumeData(); // 创建消费标准对象
                                        consumeData.setYear(jsonObj.getString("Year")); // 年份
                                        consumeData.setStartTime(jsonObj.getString("StartTime")); // 起始时间
                                        consumeData.setEndTime(jsonObj.getString("EndTime")); // 结束时间
                                        consumeData.setTownerConsume(jsonObj.getString("TownerIncome")); // 城镇收入
                                        consumeData.setTruralConsume(jsonObj.getString("TruralIncome")); // 农村收入
                                        consumeData.setAvgSalary(jsonObj.getString("AvgSalary")); // 工资
                                        data_c.add(consumeData); // 装进消费标准集合

                                        ConsumptionData consumptionData = new ConsumptionData(); // 创建消费标准对象
                                        consumptionData.setTypeName(jsonObj.getString("Year")); // 年份
                                        data_y.add(consumptionData);
                                    }
                                    determineBtn.setEnabled(true);
                                    spYear.setVisibility(View.VISIBLE);
                                    // The field now refers to the year adapter; spAccount keeps
                                    // the household adapter it was given in onCreate.
                                    calculateSelectAdapter = new CalculateSelectAdapter(data_y, CalculatePersonActivity.this,3); // 初始化年份适配器
                                    spYear.setAdapter(calculateSelectAdapter); // 给年份适配器赋值
                                    // Selects the last entry, and the year listener then copies
                                    // its values into the fields.
                                    spYear.setSelection(data_y.size()-1);
                                }
                            }else{
                                Show(reason);
                            }

                        } catch (JSONException e) {
                            // A parse error stops processing at that point and is only logged.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        requestQueue.add(jr);
    }

    /**
     * 弹出一个系统消息 Toast
     * @param info 要显示的消息
     */
    public void Show(String info) {
        // Each call replaces the reference held in toast with a new one.
        toast = Toast.makeText(this, info, Toast.LENGTH_SHORT); // 以默认的显示时间显示一个简单的字符串消息
        toast.setGravity(Gravity.CENTER, 0, 0); // 设置toast显示的位置（原来是在下方）
        toast.show(); // 显示toast
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // stop halts the queue's dispatching; setting it to null lets getConsumption build a
            // new queue if it is called again.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 0 (RESULT_CANCELED) counts as a choice, and the request code
        // is not checked.
        if(resultCode!=0) {
            // The returned extras replace the region fields, which getConsumption then uses for
            // its query.
            province = data.getStringExtra("province"); // 省
            city = data.getStringExtra("city"); // 市
            String area = province + city;
            tvAreas.setText(area);

            getConsumption(); // 更新消费标准

        }
    }
}
