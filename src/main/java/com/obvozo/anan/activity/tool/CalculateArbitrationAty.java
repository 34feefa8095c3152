/*
 * Android screen that estimates arbitration fees from a case amount, an arbitration body and a
 * domestic or foreign area type. On start it loads the list of bodies into a spinner. Choosing a
 * body asks the server which area types that body supports and enables the matching radio buttons.
 * The compute button toggles between sending a fee request and resetting the screen. All three
 * requests share one Volley queue, which is stopped when the activity is destroyed.
 */
package com.obvozo.anan.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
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

public class CalculateArbitrationAty extends AppCompatActivity implements View.OnClickListener {

    // 计算器仲裁案件界面
    private TextView tvBack, tvTitle, tvAccept, tvDeal, tvTotal, tvBasis;
    /**
     * Acts as both the compute button and the reset button; its label and background show which
     * mode is active.
     */
    private Button computeBtn;
    private Spinner sp;
    private RadioGroup radioGroup;
    private RadioButton rb1, rb2;

    private EditText etCase;
    /**
     * Holds the bodies in server order. The spinner adapter and onItemSelected both index into
     * this same list, so a spinner position maps directly to an entry here.
     */
    List<CalculateCityData> data = new ArrayList<>();
    CalculateCityAdapter calculateCityAdapter;
    RequestQueue requestQueue;

    /**
     * True while the button is in compute mode and false after a compute has been sent. onClick
     * uses it to choose between computing and resetting.
     */
    private boolean isChoice = true;
    /**
     * Area type sent to the fee request: 1 for the internal radio button and 2 for the foreign
     * one. It is changed only by the radio group listener, including when getArea checks a button
     * in code.
     */
    private int type = 1;   // 类型
    private String agency;  // 机构
    /**
     * Fee amounts from the latest successful compute; total is payFee1 plus payFee2. A reset sets
     * all three back to 0.
     */
    long payFee1 = 0, payFee2 = 0, total = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_arbitration);

        // The queue is created before initWidget and ArbitrationData run, because the listeners
        // and the initial body request both add to it.
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        ArbitrationData();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending responses from updating views after the screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }


    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);

        tvAccept = (TextView) findViewById(R.id.calculate_arbitration_accept);
        tvDeal = (TextView) findViewById(R.id.calculate_arbitration_deal);
        tvTotal = (TextView) findViewById(R.id.calculate_arbitration_total);
        tvBasis = (TextView) findViewById(R.id.calculate_arbitration_basis);
        computeBtn = (Button) findViewById(R.id.calculate_arbitration_btn);
        etCase = (EditText) findViewById(R.id.calculate_arbitration_input);
        radioGroup = (RadioGroup) findViewById(R.id.calculate_arbitration_radio_group);
        rb1 = (RadioButton) findViewById(R.id.calculate_arbitration_internal);
        rb2 = (RadioButton) findViewById(R.id.calculate_arbitration_foreign);
        sp = (Spinner) findViewById(R.id.calculate_arbitration_spinner);

        tvTitle.setText(R.string.calculate_arbitration);
        tvBack.setOnClickListener(this);
        tvBasis.setOnClickListener(this);
        computeBtn.setOnClickListener(this);

        //EditText 输入事件
        TextWatcher txtWacher =new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only while the amount field is non-empty. Clearing the
                // field on reset therefore disables the button until the user types again.
                boolean Sign2 = etCase.getText().length() > 0;
                if (Sign2 ) {
                    computeBtn.setEnabled(true);
                } else {
                    computeBtn.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etCase.addTextChangedListener(txtWacher);



        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's string form becomes the body id used by getArea, Compute and
                // the basis link. It stays null until the spinner first reports a selection.
                agency = sp.getSelectedItem().toString();
                // The basis text is taken from the list entry at the same position, which relies
                // on data and the adapter staying aligned.
                tvBasis.setText(data.get(position).getFileName());
                // Each new selection refreshes which area types are allowed for that body.
                getArea();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.calculate_arbitration_internal:
                        type = 1;
                        break;
                    case R.id.calculate_arbitration_foreign:
                        type = 2;
                        break;
                }
            }
        });

    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.calculate_arbitration_basis:
                Intent intent = new Intent();
                // agency may still be null here if no body has been selected. The extras tell the
                // explanation page which body to show and that the request comes from the
                // arbitration calculator (type 3).
                intent.putExtra("typeId", agency);
                intent.putExtra("calculateType", 3);
                intent.setClass(CalculateArbitrationAty.this, CalculateExplanationPage.class);
                startActivity(intent);
                break;
            case R.id.calculate_arbitration_btn:
                String Cases = etCase.getText().toString().trim();
                // In compute mode a missing body stops the action with a toast. Otherwise the
                // button switches to reset mode right away, before the response arrives.
                if (isChoice) {
                    if (agency == null) {
                        ToastUtils.showCenter(CalculateArbitrationAty.this, "请选择仲裁机构");
                        break;
                    }
                    Compute(Cases, agency, type);
                    computeBtn.setBackgroundResource(R.color.yellow);
                    computeBtn.setText("重置");
                    isChoice = false;
                } else {
                    // Only Compute requests carry this activity as their tag, so this cancels a
                    // pending fee result but leaves getArea and ArbitrationData running.
                    requestQueue.cancelAll(this);
                    // Setting empty text fires the TextWatcher, which disables the button as part
                    // of the reset.
                    etCase.setText("");
                    tvAccept.setText("0元");
                    tvDeal.setText("0元");
                    tvTotal.setText("0元");
                    computeBtn.setBackgroundResource(R.color.colorPrimary);
                    computeBtn.setText("计算");
                    isChoice = true;
                    payFee1 = 0;
                    payFee2 = 0;
                    total = 0;
                }
                break;
        }
    }

    // 计算结果
    public void Compute(String Money,  final String ArbitralID, int AreaType) {
        // The amount, body id and area type are sent as query parameters exactly as given, with no
        // parsing or validation on this side.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.calc.example:88/api/ArbitralBody?Money=" + Money + "&ArbitralID=" + ArbitralID + "&AreaType=" + AreaType, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String code = new JSONObject(String.valueOf(s)).getString("error_code");
                    // reason is read before error_code is checked. A response without a reason
                    // field therefore fails with a JSONException even when the code is 200.
                    String reason = new JSONObject(String.valueOf(s)).getString("reason");
                    if (code.equals("200")) {
                        JSONObject jsonObject = new JSONObject(s).getJSONObject("result");
                        payFee1 = jsonObject.getLong("PayFee1");
                        payFee2 = jsonObject.getLong("PayFee2");
                        // For example, PayFee1 = 1000 and PayFee2 = 500 show as 1000元, 500元 and a
                        // total of 1500元.
                        total = payFee1 + payFee2;
                        tvAccept.setText(payFee1+"元");
                        tvDeal.setText(payFee2+"元");
                        tvTotal.setText(total+"元");

                    } else {
                        ToastUtils.showCenter(CalculateArbitrationAty.this,reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(CalculateArbitrationAty.this, e.toString());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(CalculateArbitrationAty.this, volleyError.toString());
            }
        }
        );
        // The tag lets the reset branch in onClick cancel this request with cancelAll(this).
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    // 分析是否有涉外项类型
    public void getArea() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.calc.example:88/api/ArbitralBody?id=" + agency, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The server returns the area-type code in the reason field. This local
                    // variable shadows the type field; the field changes only through the radio
                    // listener when setChecked runs below.
                    String type = new JSONObject(s).getString("reason");
                    switch (type) {
                        // Code 0 disables both buttons but leaves the current check and type
                        // unchanged. Codes 1 to 3 enable the allowed buttons and check one of
                        // them, which sets type to 1 or 2. Any other value changes nothing.
                        case "0":
                            rb1.setEnabled(false);
                            rb2.setEnabled(false);
                            break;
                        case "1":
                            rb1.setEnabled(true);
                            rb2.setEnabled(false);
                            rb1.setChecked(true);
                            break;
                        case "2":
                            rb1.setEnabled(false);
                            rb2.setEnabled(true);
                            rb2.setChecked(true);
                            break;
                        case "3":
                            rb1.setEnabled(true);
                            rb2.setEnabled(true);
                            rb1.setChecked(true);
                            break;
                    }
                } catch (JSONException e) {
                    // Parse errors and network errors for this lookup are swallowed, so the radio
                    // buttons keep their previous state.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // This gives a 60-second timeout, one retry and a backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));//设置超时时间
        requestQueue.add(stringRequest);
    }

    // 获取仲裁机构
    public void ArbitrationData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.calc.example:88/api/Custom/Common/GetArbitralBody", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                        // Entries are appended to the shared list. Each needs TypeId, TypeName and
                        // FileName, or the whole response fails with a JSONException.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            CalculateCityData data1 = new CalculateCityData();
                            data1.setTypeId(object.getString("TypeId"));
                            data1.setTypeName(object.getString("TypeName"));
                            data1.setFileName(object.getString("FileName"));
                            data.add(data1);
                        }
                        calculateCityAdapter = new CalculateCityAdapter(CalculateArbitrationAty.this, data);
                        sp.setAdapter(calculateCityAdapter);
                        // The spinner becomes visible only after a successful load, so a failed
                        // load leaves no body to choose and agency stays null.
                        sp.setVisibility(View.VISIBLE);
                    }else {
                        ToastUtils.showCenter(CalculateArbitrationAty.this,reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(CalculateArbitrationAty.this, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(CalculateArbitrationAty.this, volleyError.toString());
            }
        }
        );
        requestQueue.add(stringRequest);
    }

}
