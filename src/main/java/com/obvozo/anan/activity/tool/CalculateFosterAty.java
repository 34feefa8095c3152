/*
 * Computes a dependant's support amount. onCreate fills fixed spinners for household type, age,
 * number of supporters and disability level, and getConsumption loads per-year town and rural
 * consumption figures for the saved province and city. Picking a year copies that year's two
 * figures into town and countryside and sets type to 1, while the other spinners write census,
 * age, number and level. The button picks a year count from the age code and shows consumption ×
 * years × level ÷ number, truncated to whole 元. Choosing another area through SelectProvince
 * reloads the figures, and any failed load hides the year spinner and disables the button.
 */
package com.obvozo.anan.activity.tool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class CalculateFosterAty extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle, tvPeriod, tvTown, tvCountryside, tvYear, tvTotal, tvAreas,tvExplanation;
    private RelativeLayout rl;
    private Spinner spYear, spAccount, spAge, spResponsible, spCasualties;
    private Button determineBtn;
    private String province, city;
    private List<String> yearList = new ArrayList<>();
    private List<String> censusList = new ArrayList<>();
    private List<String> responsibleList = new ArrayList<>();
    private List<ConsumptionDatas> ageList = new ArrayList<>();
    private List<CalculateForsterData> disabilityList = new ArrayList<>();
    private List<ConsumeData> consumeList = new ArrayList<>();
    CalculateSelectAdapter calculateSelectAdapter;
    CalculateFosterAgeAdapter calculateFosterAgeAdapter;
    CalculateDisabilityAdapter calculateDisabilityAdapter;
    RequestQueue requestQueue;
    Intent intent;
    /**
     * type is 1 only while a year with loaded figures is selected, and the button computes nothing
     * while it is 0. census is 0 for the first census entry (town rate) and 1 otherwise (rural
     * rate). age holds the code stored with each age entry, and number holds the count of
     * supporters.
     */
    private int type = 0, census, age, number;
    /**
     * Disability coefficient multiplied into the total; the list offers 1.0 down to 0.1.
     */
    double level;
    /**
     * Consumption figures of the selected year, kept as the server's strings and parsed to double
     * only when the total is computed.
     */
    private String town, countryside;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_foster);
        // Province and city saved under "userInfo" seed the first query, and both default to empty
        // strings when absent.
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        province = sharedPreferences.getString("province", "");
        city = sharedPreferences.getString("city", "");
        // Every request goes through this queue, which onDestroy stops.
        requestQueue = Volley.newRequestQueue(this);
        intent = new Intent();
        // Views must be bound before getConsumption runs, since its response callback writes to
        // spYear, determineBtn and the text views.
        initWidget();
        getConsumption(province, city);
        String[] cs = getResources().getStringArray(R.array.census);
        // Only the first two census strings are used, matching the two-way census value set by its
        // listener.
        censusList.add(cs[0]);
        censusList.add(cs[1]);
        calculateSelectAdapter = new CalculateSelectAdapter(this, censusList, 0);
        spAccount.setAdapter(calculateSelectAdapter);
        spAccount.setVisibility(View.VISIBLE);
        // Code 0 means under one year, 1 to 17 mean those ages, and 18 covers ages 18 to 60
        // without ability to work; the year rules in onClick depend on these exact codes.
        ageList.add(new ConsumptionDatas("不满1周岁", 0));
        for (int x = 1; x < 18; x++) {
            ageList.add(new ConsumptionDatas(x + "周岁", x));
        }
        ageList.add(new ConsumptionDatas("18至60周岁（无劳动能力）", 18));
        // Ages 61 to 74 are stored as codes 19 to 32
        for (int x = 61; x < 75; x++) {
            ageList.add(new ConsumptionDatas(x + "周岁", x - 42));
        }
        // Code 33 marks age 75 and above, which onClick maps to a fixed 5 years.
        ageList.add(new ConsumptionDatas("75周岁以上", 33));
        calculateFosterAgeAdapter = new CalculateFosterAgeAdapter(this, ageList);
        spAge.setAdapter(calculateFosterAgeAdapter);
        spAge.setVisibility(View.VISIBLE);
        // Supporter counts 1 to 10, later used as the divisor of the total.
        for (int x = 1; x < 11; x++) {
            responsibleList.add(x + "");
        }
        calculateSelectAdapter = new CalculateSelectAdapter(this, responsibleList, 2);
        spResponsible.setAdapter(calculateSelectAdapter);
        spResponsible.setVisibility(View.VISIBLE);
        String[] ds = getResources().getStringArray(R.array.disability);
        // Each disability text is paired with a coefficient that falls by 0.1 per entry, from 1.0
        // for ds[0] to 0.1 for ds[9].
        disabilityList.add(new CalculateForsterData(ds[0], 1.0));
        disabilityList.add(new CalculateForsterData(ds[1], 0.9));
        disabilityList.add(new CalculateForsterData(ds[2], 0.8));
        disabilityList.add(new CalculateForsterData(ds[3], 0.7));
        disabilityList.add(new CalculateForsterData(ds[4], 0.6));
        disabilityList.add(new CalculateForsterData(ds[5], 0.5));
        disabilityList.add(new CalculateForsterData(ds[6], 0.4));
        disabilityList.add(new CalculateForsterData(ds[7], 0.3));
        disabilityList.add(new CalculateForsterData(ds[8], 0.2));
        disabilityList.add(new CalculateForsterData(ds[9], 0.1));
        calculateDisabilityAdapter = new CalculateDisabilityAdapter(disabilityList, this);
        spCasualties.setAdapter(calculateDisabilityAdapter);
        spCasualties.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so responses stop arriving for a finished
        // activity.
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = findViewById(R.id.note_detail_title_view_left);
        tvTitle = findViewById(R.id.note_detail_title_view_center);
        tvPeriod = findViewById(R.id.calculate_foster_period);
        tvTown = findViewById(R.id.calculate_foster_pay1);
        tvCountryside = findViewById(R.id.calculate_foster_pay2_text);
        tvYear = findViewById(R.id.calculate_foster_date_text);
        tvTotal = findViewById(R.id.calculate_foster_total_text);
        rl = findViewById(R.id.calculate_foster_area_layout);
        tvAreas = findViewById(R.id.calculate_foster_area_text);
        spYear = findViewById(R.id.calculate_foster_year);
        spAccount = findViewById(R.id.calculate_foster_census);
        spAge = findViewById(R.id.calculate_foster_age);
        spResponsible = findViewById(R.id.calculate_foster_number);
        spCasualties = findViewById(R.id.calculate_foster_level);
        determineBtn = findViewById(R.id.calculate_foster_btn);
        tvExplanation = findViewById(R.id.calculate_foster_explanation);
        tvTitle.setText(R.string.calculate_foster);
        // At this point province and city hold the saved values, so the label shows them joined
        // with no separator.
        tvAreas.setText(province + city);
        tvBack.setOnClickListener(this);
        rl.setOnClickListener(this);
        determineBtn.setOnClickListener(this);
        tvExplanation.setOnClickListener(this);
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An empty year text resets the figures. Otherwise index i is read from
                // consumeList, which is filled in step with yearList, so both lists name the same
                // year at that index.
                if (!spYear.getSelectedItem().toString().equals("")) {
                    type = 1;
                    town = consumeList.get(i).getTownerConsume();
                    countryside = consumeList.get(i).getTruralConsume();
                    // The period shows the start and end times joined by "至".
                    tvPeriod.setText(consumeList.get(i).getStartTime() + "至" + consumeList.get(i).getEndTime());
                    tvTown.setText(town + "元");
                    tvCountryside.setText(countryside + "元");
                } else {
                    type = 0;
                    tvPeriod.setText("");
                    tvTown.setText("0元");
                    tvCountryside.setText("0元");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 selects the town rate in onClick, and every other position selects
                // the rural rate.
                if (i == 0) {
                    census = 0;
                } else {
                    census = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected item's text is parsed as an int age code, and text that is not a
                // whole number throws NumberFormatException.
                age = Integer.valueOf(spAge.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spResponsible.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The texts come from responsibleList, so number becomes a value from 1 to 10.
                number = Integer.valueOf(spResponsible.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spCasualties.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected item's text is parsed as the double coefficient.
                level = Double.valueOf(spCasualties.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calculate_foster_area_layout:
                // Request code 100 and the extras position 9 and modal 2 go to SelectProvince,
                // whose result arrives in onActivityResult.
                intent.putExtra("position", 9);
                intent.putExtra("modal", 2);
                intent.setClass(CalculateFosterAty.this, SelectProvince.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.calculate_foster_btn:
                // Years of support come from the age code: 18 years below one, 18 minus age for
                // codes 1 to 17, 20 for code 18, and fewer above that. The total is consumption ×
                // years × level ÷ number, cut to a long, so fractions of a 元 are dropped. Example:
                // town "20000", code 5, level 0.5 and 2 supporters give 13 years and
                // 20000×13×0.5÷2 = 65000元.
                if (type != 0) {
                    if (age < 1) {
                        if (census == 0) {
                            tvYear.setText("18年");
                            tvTotal.setText((long) ((Double.valueOf(town) * 18 * level) / number) + "元");
                        } else {
                            tvYear.setText("18年");
                            tvTotal.setText((long) ((Double.valueOf(countryside) * 18 * level) / number) + "元");
                        }
                    }
                    if (age >= 1 && age < 18) {
                        if (census == 0) {
                            tvYear.setText((18 - age) + "年");
                            tvTotal.setText((long) ((Double.valueOf(town) * (18 - age) * level) / number) + "元");
                        } else {
                            tvYear.setText((18 - age) + "年");
                            tvTotal.setText((long) ((Double.valueOf(countryside) * (18 - age) * level) / number) + "元");
                        }
                    }
                    if (age == 18) {
                        if (census == 0) {
                            tvYear.setText("20年");
                            tvTotal.setText((long) ((Double.valueOf(town) * 20 * level) / number) + "元");
                        } else {
                            tvYear.setText("20年");
                            tvTotal.setText((long) ((Double.valueOf(countryside) * 20 * level) / number) + "元");
                        }
                    }
                    // With the code mapping set up in onCreate, age + 42 − 60 is the number of
                    // years past 60, and the support period is 20 minus that. Code 19 (age 61)
                    // gives 19 years, and code 32 (age 74) gives 6.
                    if (age > 18 && age < 33) {
                        if (census == 0) {
                            tvYear.setText((20 - (age + 42 - 60)) + "年");
                            tvTotal.setText((long) ((Double.valueOf(town) * (20 - (age + 42 - 60)) * level) / number) + "元");
                        } else {
                            tvYear.setText((20 - (age + 42 - 60)) + "年");
                            tvTotal.setText((long) ((Double.valueOf(countryside) * (20 - (age + 42 - 60)) * level) / number) + "元");
                        }
                    }
                    if (age == 33) {
                        if (census == 0) {
                            tvYear.setText("5年");
                            tvTotal.setText((long) ((Double.valueOf(town) * 5 * level) / number) + "元");
                        } else {
                            tvYear.setText("5年");
                            tvTotal.setText((long) ((Double.valueOf(countryside) * 5 * level) / number) + "元");
                        }
                    }
                }
                break;
            case R.id.calculate_foster_explanation:
                // The same intent object is reused, so extras put on it by an earlier area click
                // stay alongside typeId and calculateType.
                intent.putExtra("typeId", "4");
                intent.putExtra("calculateType", 5);
                intent.setClass(CalculateFosterAty.this, CalculateExplanationPage.class);
                startActivity(intent);
                break;
            case R.id.note_detail_title_view_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED, so a cancelled selection leaves the area and figures
        // unchanged.
        if (resultCode == 0) {
            return;
        }
        // These locals shadow the fields, so the province and city fields keep the saved values
        // while only the label and the figures follow the new area.
        String province = data.getStringExtra("province");
        String city = data.getStringExtra("city");
        String areas = province + city;
        tvAreas.setText(areas);
        getConsumption(province, city);
    }

    private void getConsumption(String province, String city) {
        // Both parameters are URI-encoded so that Chinese names and spaces survive in the query
        // string.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.example:88/api/AreaConsume?Cities=" + Uri.encode(city) + "&Province=" + Uri.encode(province), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Every field read parses the body anew, and a missing error_code or reason
                    // throws JSONException, which is handled below.
                    String isOk = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (isOk.equals("200")) {
                        String isWhat;
                        // Old entries are cleared before filling, so the lists and spinner
                        // positions reflect only the newest response.
                        if (consumeList != null) {
                            consumeList.clear();
                        }
                        if (yearList != null) {
                            yearList.clear();
                        }
                        isWhat = new JSONObject(s).getString("result");
                        // A result whose text is "null" or empty means the area has no standards,
                        // and the else branch disables the button and shows the no-data message.
                        if (!(isWhat.equals("null") || isWhat.equals(""))) {
                            isWhat = new JSONObject(isWhat).getString("AreaStandards");
                            JSONArray jsonArray = new JSONArray(isWhat);
                            int size = jsonArray.length();
                            for (int x = 0; x < size; x++) {
                                JSONObject jo = (JSONObject) jsonArray.get(x);
                                ConsumeData consumeData = new ConsumeData();
                                consumeData.setYear(jo.getString("Year"));
                                consumeData.setStartTime(jo.getString("StartTime"));
                                consumeData.setEndTime(jo.getString("EndTime"));
                                consumeData.setTownerConsume(jo.getString("TownerConsume"));
                                consumeData.setTruralConsume(jo.getString("TruralConsume"));
                                consumeData.setAvgSalary(jo.getString("AvgSalary"));
                                consumeList.add(consumeData);
                                yearList.add(jo.getString("Year"));
                            }
                            // The button is enabled here only after both lists are filled.
                            determineBtn.setEnabled(true);
                            spYear.setVisibility(View.VISIBLE);
                            calculateSelectAdapter = new CalculateSelectAdapter(CalculateFosterAty.this, yearList, 3);
                            spYear.setAdapter(calculateSelectAdapter);
                            // Selecting the last entry fires the year listener, which copies that
                            // year's figures and sets type to 1.
                            spYear.setSelection(yearList.size() - 1);
                        } else {
                            spYear.setVisibility(View.GONE);
                            determineBtn.setEnabled(false);
                            tvPeriod.setText("该地区暂无数据");
                            tvTown.setText("0元");
                            tvCountryside.setText("0元");
                        }
                    } else {
                        // Any error_code other than "200" shows the server's reason text and
                        // clears the earlier area's figures.
                        ToastUtils.showCenter(CalculateFosterAty.this, reason);
                        clearFigures();
                    }
                } catch (JSONException e) {
                    // A malformed body gets the same reset as a network error.
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(CalculateFosterAty.this, e.toString());
                    clearFigures();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures show the Volley error text and reset the figures.
                ErrorUtils.ErrorToast(CalculateFosterAty.this, volleyError.toString());
                clearFigures();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Hides the year spinner, disables the button and zeroes the shown rates. type and the town
     * and countryside strings keep their last values, but the disabled button keeps onClick from
     * using them.
     */
    private void clearFigures() {
        spYear.setVisibility(View.GONE);
        determineBtn.setEnabled(false);
        tvPeriod.setText("");
        tvTown.setText("0元");
        tvCountryside.setText("0元");
    }
}
