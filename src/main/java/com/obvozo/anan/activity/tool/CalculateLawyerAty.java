/*
 * Calculates a lawyer's fee range for an entered amount under the fee standard of a selected area.
 * onCreate reads the saved province from the "userInfo" preferences, then getCity loads the area
 * list into the spinner and preselects the entry whose name shares the province's first two
 * characters. Choosing an area stores its id for the explanation page and its spinner text as the
 * charging type. The compute button sends that type and the amount to the fee service and shows
 * the PayFee~HighPayFee range. The same button then acts as reset: it cancels tagged requests and
 * clears the input and result.
 */
package com.obvozo.anan.activity.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.CalculateCityAdapter;
import com.obvozo.anan.data.CalculateCityData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师费
 */
public class CalculateLawyerAty extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built once the area list arrives, from the same list that data holds.
     */
    CalculateCityAdapter adapter;
    RequestQueue requestQueue;
    /**
     * Area entries in server order. Spinner positions index straight into this list, so it must
     * keep that order once the adapter is set.
     */
    private List<CalculateCityData> data = new ArrayList<>();
    private TextView tvBack, tvTitle, tvSum, tvStandard;
    private EditText etMoney;
    private Button computeBtn;
    /**
     * cityId is the selected area's TypeId and goes to the explanation page. typeId is the
     * selected spinner item's text, sent as ChargingType. Both stay null until the spinner reports
     * a selection, and onClick checks typeId before computing.
     */
    private String typeId, cityId;
    private Spinner spinner_Area;
    /**
     * Saved province name; an empty string when none was stored.
     */
    private String province;
    /**
     * True while the button means "compute" and false while it means "reset".
     */
    private boolean choice = true;
    /**
     * Fee bounds from the last response; reset sets them back to zero.
     */
    private double payFee = 0, highPayFee = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_lawyer);
        // Read before getCity is called, so the response handler can preselect an area from it.
        SharedPreferences sharedPreh = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        province = sharedPreh.getString("province", "");
        requestQueue = Volley.newRequestQueue(CalculateLawyerAty.this);
        initWidget();
        // The area request is not tagged, so reset's cancelAll does not cancel it.
        getCity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvSum = (TextView) findViewById(R.id.calculate_lawyer_fee_text);
        tvStandard = (TextView) findViewById(R.id.calculate_lawyer_explanation);
        etMoney = (EditText) findViewById(R.id.calculate_lawyer_input);
        computeBtn = (Button) findViewById(R.id.calculate_lawyer_btn);
        spinner_Area = (Spinner) findViewById(R.id.calculate_lawyer_spinner_area);

        tvTitle.setText(R.string.calculate_lawyer);
        tvBack.setOnClickListener(this);
        tvStandard.setOnClickListener(this);
        computeBtn.setOnClickListener(this);

        spinner_Area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes data directly, which holds because the adapter was built from
                // that list. typeId takes whatever toString returns for the adapter's selected
                // item, and the area's file name becomes the explanation link text.
                cityId = data.get(position).getTypeId();
                typeId = spinner_Area.getSelectedItem().toString();
                tvStandard.setText(data.get(position).getFileName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the compute button enabled only while the amount field has text;
                // whitespace still counts here.
                boolean Sign2 = etMoney.getText().length() > 0;
                if (Sign2) {
                    computeBtn.setEnabled(true);
                } else {
                    computeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        etMoney.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.calculate_lawyer_explanation:
                Intent intentExp = new Intent();
                // Passes the selected area's id, which is null if no area has been selected yet.
                intentExp.putExtra("typeId", cityId);
                intentExp.putExtra("calculateType", 1);
                intentExp.setClass(CalculateLawyerAty.this, CalculateExplanationPage.class);
                startActivity(intentExp);
                break;
            case R.id.calculate_lawyer_btn:
                String money = etMoney.getText().toString().trim();
                if (choice) {
                    // Blocks computing until a selection has set typeId. The button stays in
                    // compute mode, so the user can choose an area and press again.
                    if (typeId == null) {
                        ToastUtils.showCenter(CalculateLawyerAty.this, "请选择地区");
                        break;
                    }
                    // The result arrives later in onResponse; the button switches to reset right
                    // away.
                    Compute(money);
                    computeBtn.setBackgroundResource(R.color.yellow);
                    computeBtn.setText("重置");
                    choice = false;
                } else {
                    // Drops a still-pending fee response by its tag, so it cannot overwrite the
                    // cleared result.
                    requestQueue.cancelAll(this);
                    computeBtn.setBackgroundResource(R.color.colorPrimary);
                    computeBtn.setText("计算");
                    etMoney.setText("");
                    tvSum.setText("0元");
                    choice = true;
                    payFee = 0;
                    highPayFee = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取城市列表
     */
    public void getCity() {
        final String pUrl = "http://api.feecalc.example:88/api/Custom/Common/GetLawyerArea";
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, pUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            // Only the string "200" counts as success; otherwise the server's
                            // reason is shown and the spinner stays empty.
                            if (error_code.equals("200")) {
                                JSONArray result = new JSONObject(response).getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject dataEntity = (JSONObject) result.get(i);
                                    CalculateCityData cityData = new CalculateCityData();
                                    cityData.setTypeId(dataEntity.getString("TypeId"));
                                    cityData.setTypeName(dataEntity.getString("TypeName"));
                                    cityData.setFileName(dataEntity.getString("FileName"));
                                    data.add(cityData);
                                }
                                // Once the spinner reports a selection, cityId and typeId are
                                // filled from this list.
                                adapter = new CalculateCityAdapter(CalculateLawyerAty.this, data);
                                spinner_Area.setAdapter(adapter);

                                // Preselects by the first two characters of the province, so
                                // substring needs at least two. For example, a province "广东省"
                                // becomes "广东" and matches an area whose name starts with "广东".
                                if (!province.equals("") && province != null) {
                                    String subProvince = province.substring(0, 2);
                                    int itemId = FindPosition(data, subProvince);
                                    spinner_Area.setSelection(itemId);
                                } else {
                                    // Without a saved province, the spinner is just made visible
                                    // and keeps its default selection.
                                    spinner_Area.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastUtils.showCenter(CalculateLawyerAty.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(CalculateLawyerAty.this, e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ErrorUtils.ErrorToast(CalculateLawyerAty.this, arg0.toString());
                    }
                });
        requestQueue.add(stringRequest);
    }


    /**
     * 计算
     */
    public void Compute(String money) {
        // ChargingType is the spinner text, sent unencoded; only the amount is URL-encoded.
        final String pUrl = "http://api.feecalc.example:88/api/Lawyer?ChargingType=" + typeId + "&Money=" + Uri.encode(money);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, pUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is parsed again for each field; a missing key or a non-JSON
                            // body throws JSONException into the catch below.
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if (error_code.equals("200")) {
                                JSONObject result1 = new JSONObject(response).getJSONObject("result");
                                payFee = result1.getDouble("PayFee");
                                highPayFee = result1.getDouble("HighPayFee");
                                // Casting to long drops fractions, so 1234.8 and 5000.0 show as
                                // "1234~5000元".
                                tvSum.setText((long) payFee + "~" + (long) highPayFee + "元");
                            } else {
                                ToastUtils.showCenter(CalculateLawyerAty.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(CalculateLawyerAty.this, e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ErrorUtils.ErrorToast(CalculateLawyerAty.this, arg0.toString());
                    }
                });
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the index of the first area whose TypeName starts with the same two characters as
     * the given prefix, and 0 when none does, so the first area is then selected. Each TypeName
     * must have at least two characters for substring to succeed.
     */
    private int FindPosition(List<CalculateCityData> data, String province) {
        int size = data.size();
        int result = 0;
        for (int i = 0; i < size; i++) {
            CalculateCityData entity = data.get(i);
            String tvName = entity.getTypeName();
            tvName = tvName.substring(0, 2);
            if (tvName.equals(province)) {
                result = i;
                break;
            }
        }
        return result;
    }
}
