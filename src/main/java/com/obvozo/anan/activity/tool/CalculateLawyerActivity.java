/*
 * Lets the user pick a charging area, enter an amount and fetch a lawyer fee range from a remote
 * API. onCreate reads the saved province and the base API URL, wires the widgets, then requests
 * the area list; the response fills the spinner and preselects an area matching the province.
 * Selecting an area stores its ids and standard text. The compute button toggles between sending
 * the fee request (Compute) and resetting the form, tracked by the shared choice flag.
 */
package com.obvozo.anan.activity.tool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.Adapter.CalculateCityAdapter;
import com.obvozo.anan.Data.CalculateCityData;
import com.obvozo.anan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculateLawyerActivity extends AppCompatActivity {

    TextView tvBack;

    Spinner spinner_Area;

    TextView tvStandard;

    TextView tvSum;

    EditText etMoney;

    Button computeBtn;

    CalculateCityAdapter adapter;

    List<CalculateCityData> data = new ArrayList<CalculateCityData>();

    String cityUrl;

    String computeUrl;

    String apiUrl;

    /**
     * Button mode: 0 means the next click computes, 1 means it resets the form.
     */
    int choice = 0;

    /**
     * TypeId of the selected area; passed to the explanation page when the standard text is
     * tapped.
     */
    String cityId;

    /**
     * Text of the selected spinner item; Compute sends it as the ChargingType query parameter.
     */
    String typeId;

    /**
     * Low and high fee from the last successful response; both are zeroed on reset.
     */
    double payFee = 0;

    double highPayFee = 0;

    Toast toast;

    String province;

    /**
     * Lazily created by Compute on its first call and reused afterwards; getCity uses its own
     * local queue instead.
     */
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_lawyer);
        // Mode 0 is private; a missing province yields an empty string, which getCity treats as no
        // preselection.
        SharedPreferences myShared = getSharedPreferences("userInfo", 0);
        province = myShared.getString("province", "");
        apiUrl = getResources().getString(R.string.apiUrl);
        cityUrl = apiUrl + "Custom/Common/GetLawyerArea";
        initWidget();
        // Runs after initWidget because the response handler sets the adapter and selection on
        // spinner_Area.
        getCity();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.calculate_lawyer_title_left);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinner_Area = (Spinner) findViewById(R.id.calculate_lawyer_spinner_area);
        spinner_Area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner adapter is built over data, so position indexes the same list entry.
                cityId = data.get(position).getTypeId();
                typeId = spinner_Area.getSelectedItem().toString();
                // Shows the selected area's FileName as the tappable standard text.
                tvStandard.setText(data.get(position).getFileName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvStandard = (TextView) findViewById(R.id.calculate_lawyer_layout4_texts);
        tvStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cityId", cityId);
                intent.putExtras(bundle);
                intent.setClass(CalculateLawyerActivity.this, LawyerExplanationPage.class);
                startActivity(intent);
            }
        });

        tvSum = (TextView) findViewById(R.id.calculate_lawyer_layout5_texts);
        // Starts the displayed fee at zero until a computation succeeds.
        if (tvSum != null) {
            tvSum.setText("0元");
        }


        etMoney = (EditText) findViewById(R.id.calculate_lawyer_layout1_texts);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean Sign1;
                // Enables computing only when the amount field holds at least one character. The
                // watcher fires only on later edits, by which time computeBtn has been assigned
                // below.
                if (etMoney.getText().length() > 0) {
                    Sign1 = true;
                } else {
                    Sign1 = false;
                }
                if (Sign1) {
                    computeBtn.setEnabled(true);
                } else {
                    computeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etMoney.addTextChangedListener(tw);

        computeBtn = (Button) findViewById(R.id.calculate_lawyer_btn);
        computeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First click sends the request and switches the button to reset; the next click
                // restores the initial state.
                if (choice == 0) {
                    Compute();
                    computeBtn.setBackgroundResource(R.color.yellow);
                    computeBtn.setText("重置");
                    choice = 1;
                } else if (choice == 1) {
                    computeBtn.setBackgroundResource(R.color.colorPrimary);
                    computeBtn.setText("计算");
                    // Clearing the amount also fires the text watcher, which disables the button
                    // until new input arrives.
                    etMoney.setText("");
                    tvSum.setText("0元");
                    choice = 0;
                    payFee = 0;
                    highPayFee = 0;
                }

            }
        });
    }


    public void getCity() {

        // Each call creates a fresh queue; the area list is loaded once, from onCreate.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, cityUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    //查询状态
                    String error_code = new JSONObject(s).getString("error_code");
                    //错误信息
                    String reason = new JSONObject(s).getString("reason");

                    // Only error_code "200" is treated as success; any other code shows the
                    // server's reason text in a centred toast.
                    if (error_code.equals("200")) {

                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");

                        //得到全部城市信息
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            //封装到实体
                            CalculateCityData cd = new CalculateCityData();
                            cd.setTypeId(jsonObject.getString("TypeId"));
                            cd.setTypeName(jsonObject.getString("TypeName"));
                            cd.setFileName(jsonObject.getString("FileName"));
                            data.add(cd);
                        }
                        adapter = new CalculateCityAdapter(CalculateLawyerActivity.this, data);
                        spinner_Area.setAdapter(adapter);


                        // Preselection only runs when a province was saved.
                        if (!province.equals("") && province != null) {
                            for (int i = 0; i < data.size(); i++) {
                                // Matches on the first two characters of the area name and the
                                // saved province. Each match calls setSelection, so when several
                                // areas share those characters the last one stays selected; with
                                // no match the spinner keeps position 0.
                                String b = data.get(i).getTypeName().substring(0, 2);
                                String a = province.substring(0, 2);
                                if (a.equals(b)) {
                                    spinner_Area.setSelection(i);
                                } else {
                                    // Non-matching entries only make sure the spinner is shown;
                                    // they never change the selection.
                                    spinner_Area.setVisibility(View.VISIBLE);
                                }

                            }
                        } else {
                            spinner_Area.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Show(reason);
                    }
                } catch (
                        JSONException e)

                {
                    e.printStackTrace();
                    Show("数据解析失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any failure, not only a timeout, leads to the same connection message.
                System.out.println(volleyError.toString());
                Toast.makeText(CalculateLawyerActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(sr);
    }


    public void Compute() {
        // Builds the query from the current area text and the raw amount string, e.g. ChargingType
        // set to the area and Money=50000 for an input of 50000.
        computeUrl = apiUrl + "Lawyer?ChargingType=" + typeId + "&Money=" + etMoney.getText().toString();

        // Reuses one queue across repeated computations instead of creating a new one per click.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest jr = new StringRequest(Request.Method.GET, computeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonObject) {
                        try {
                            //查询状态
                            String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                            //错误信息
                            String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                            if (error_code.equals("200")) {
                                JSONObject jsonObj = new JSONObject(jsonObject).getJSONObject("result");
                                payFee = jsonObj.getDouble("PayFee");
                                highPayFee = jsonObj.getDouble("HighPayFee");
                                // Casting to long drops the fractions, so PayFee 1234.7 and
                                // HighPayFee 5000.2 display as "1234~5000元".
                                tvSum.setText((long)payFee + "~" + (long)highPayFee + "元");
                            } else {
                                // The button stays in reset mode even when the server reports an
                                // error, so the user resets before computing again.
                                Show(reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Show("数据解析失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(CalculateLawyerActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                });
        requestQueue.add(jr);

    }

    /**
     * Shows a short centred toast and keeps it in the toast field; it is used for server reasons
     * and parse failures.
     */
    public void Show(String info){
        toast=Toast.makeText(this,info,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }


}
