/*
 * Calculates court litigation fees for an entered claim amount by asking a remote fee service for
 * all seven fee codes in one request, then combining the returned ranges by the chosen case type
 * and optional extra fees. Pressing the compute button sends one GET through the Volley queue.
 * Each returned item is stored in the shared data list and shown in its own row by setInfo, and
 * then SetFee sums the low and high bounds into the total. The radio group and both check boxes
 * only change the selected codes and call SetFee again, so they recompute from data already
 * fetched without a new request. The same button then acts as reset: it cancels requests tagged
 * with this activity and clears every field and stored result.
 */
package com.obvozo.anan.activity.tool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.data.LawsuitFeeData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诉讼费
 */
public class CalculateLawsuitAty extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate and stopped in onDestroy; each fee request is tagged with this activity
     * so that reset can cancel it by tag.
     */
    RequestQueue requestQueue;
    /**
     * Entries from the latest fee response, one per returned code; Compute fills it and SetFee
     * scans it by code. It is cleared on reset, and Compute can only run again after a reset, so
     * entries from two responses are never mixed.
     */
    private List<LawsuitFeeData> data = new ArrayList<>();
    private TextView tvBack, tvTitle, tvTotalFee, tvSet;
    private TextView tvMoney1, tvMoney2, tvMoney3, tvMoney4, tvMoney5, tvMoney6, tvMoney7;
    private EditText etCase;
    private RadioGroup radioGroup;
    private CheckBox ck1, ck2;
    private Button computeBtn;
    /**
     * True while the button means "compute" and false while it means "reset"; onClick flips it on
     * each press.
     */
    private boolean isChoice = true;
    /**
     * accept holds the fee code of the chosen case type, defaulting to 1002. apply1 and apply2
     * hold an extra-fee code while their box is checked and an empty string otherwise. type lists
     * every code, so one request returns them all.
     */
    private String accept = "1002",
            apply1 = "",//1007保全费
            apply2 = "",//1006执行费
            type = "1001;1002;1003;1004;1005;1006;1007";
    /**
     * Low (l) and high (h) bounds: suffix 1 is the case-type fee, 2 the apply1 fee, 3 the apply2
     * fee, and the unsuffixed pair is their sum shown as the total.
     */
    private long money_l = 0,
            money_h = 0,
            money_l1 = 0,
            money_h1 = 0,
            money_l2 = 0,
            money_h2 = 0,
            money_l3 = 0,
            money_h3 = 0;
    private int option1 = 0, option2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_lawsuit);
        // The queue has to exist before any click can reach Compute.
        requestQueue = Volley.newRequestQueue(CalculateLawsuitAty.this);
        initWidget();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so queued requests are not processed after the activity is
        // destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvMoney1 = (TextView) findViewById(R.id.calculate_lawsuit_amount1);
        tvMoney2 = (TextView) findViewById(R.id.calculate_lawsuit_amount2);
        tvMoney3 = (TextView) findViewById(R.id.calculate_lawsuit_amount3);
        tvMoney4 = (TextView) findViewById(R.id.calculate_lawsuit_amount4);
        tvMoney5 = (TextView) findViewById(R.id.calculate_lawsuit_amount5);
        tvMoney6 = (TextView) findViewById(R.id.calculate_lawsuit_rescue);
        tvMoney7 = (TextView) findViewById(R.id.calculate_lawsuit_execution);
        etCase = (EditText) findViewById(R.id.calculate_lawsuit_input_et);
        radioGroup = (RadioGroup) findViewById(R.id.calculate_lawsuit_radio_group);
        ck1 = (CheckBox) findViewById(R.id.calculate_lawsuit_ck1);
        ck2 = (CheckBox) findViewById(R.id.calculate_lawsuit_ck2);
        tvTotalFee = (TextView) findViewById(R.id.calculate_lawsuit_total);
        computeBtn = (Button) findViewById(R.id.calculate_lawsuit_btn);
        tvSet = (TextView) findViewById(R.id.calculate_lawsuit_fee);

        tvTitle.setText(R.string.calculate_lawsuit);
        tvBack.setOnClickListener(this);
        computeBtn.setOnClickListener(this);
        tvSet.setOnClickListener(this);

        // Keeps the compute button enabled only while the amount field has text. Whitespace-only
        // input still counts as text here, and it is sent trimmed to an empty amount.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean Sign2 = etCase.getText().length() > 0;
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
        etCase.addTextChangedListener(textWatcher);

        // 监听radio组件的点击事件，切换案件类型并重新计算费用。
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button to its fee code before SetFee re-reads the case-type
                // bounds. Before any result arrives, data is empty, so the bounds keep their
                // current values and the total shows e.g. "0~0元".
                switch (checkedId) {
                    //普通案件(不含离婚)
                    case R.id.calculate_lawsuit_rb1:
                        accept = String.valueOf(1002);
                        break;
                    //离婚案件
                    case R.id.calculate_lawsuit_rb2:
                        accept = String.valueOf(1003);
                        break;
                    //知识产权
                    case R.id.calculate_lawsuit_rb3:
                        accept = String.valueOf(1004);
                        break;
                    //企业清算
                    case R.id.calculate_lawsuit_rb4:
                        accept = String.valueOf(1005);
                        break;
                    //判决离婚
                    case R.id.calculate_lawsuit_rb5:
                        accept = String.valueOf(1001);
                        break;
                }
                SetFee();
            }
        });
        ck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Checking adds the 1007 fee to the total; unchecking empties apply1 so that
                    // SetFee zeroes that share.
                    apply1 = "1007";
                } else {
                    apply1 = "";
                }
                SetFee();
            }
        });
        ck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Checking adds the 1006 fee to the total; unchecking empties apply2 so that
                    // SetFee zeroes that share.
                    apply2 = "1006";
                } else {
                    apply2 = "";
                }
                SetFee();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.calculate_lawsuit_fee:
                Intent intentSet = new Intent();
                intentSet.putExtra("typeId", "2");
                intentSet.putExtra("calculateType", 2);
                intentSet.setClass(CalculateLawsuitAty.this, CalculateExplanationPage.class);
                startActivity(intentSet);
                break;
            case R.id.calculate_lawsuit_btn:
                // The first press sends the request and switches the button to reset at once; the
                // rows and total fill in later when onResponse runs.
                if (isChoice) {
                    String money = etCase.getText().toString().trim();
                    Compute(money);
                    computeBtn.setBackgroundResource(R.color.yellow);
                    computeBtn.setText(R.string.reset);
                    isChoice = false;
                } else {
                    // Cancelling by the activity tag drops a fee response that is still pending,
                    // so it cannot refill the views after they are cleared.
                    requestQueue.cancelAll(this);
                    etCase.setText("");
                    tvTotalFee.setText(R.string.default_amount);
                    tvMoney1.setText("");
                    tvMoney2.setText("");
                    tvMoney3.setText("");
                    tvMoney4.setText("");
                    tvMoney5.setText("");
                    tvMoney6.setText("");
                    tvMoney7.setText("");
                    computeBtn.setBackgroundResource(R.color.colorPrimary);
                    computeBtn.setText(R.string.compute);
                    isChoice = true;
                    option1 = 0;
                    option2 = 0;
                    money_l = 0;
                    money_h = 0;
                    money_l1 = 0;
                    money_h1 = 0;
                    money_l2 = 0;
                    money_h2 = 0;
                    money_l3 = 0;
                    money_h3 = 0;
                    // Clearing data means the next Compute starts from an empty list, and any
                    // SetFee call before then finds no matching code.
                    data.clear();
                }
                break;
            default:
                break;
        }
    }

    public void Compute(String money) {
        // The seven codes go into typeids joined by semicolons; only the amount is URL-encoded.
        final String pUrl = "http://api.feecalc.example:88/api/Lawsuit?typeids=" + type + "&money=" + Uri.encode(money);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, pUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is parsed again for each field. A missing key or a body
                            // that is not JSON throws JSONException into the catch below.
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            // Only the string "200" counts as success. Any other code shows the
                            // server's reason and leaves data unchanged.
                            if (error_code.equals("200")) {
                                JSONArray result = new JSONObject(response).getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject dataEntity = (JSONObject) result.get(i);
                                    String code = dataEntity.getString("Code");
                                    // getLong reads both fees as whole numbers and drops any
                                    // fractional part.
                                    long nPayFee = dataEntity.getLong("PayFee");
                                    long nHighPayFee = dataEntity.getLong("HighPayFee");
                                    LawsuitFeeData feeData = new LawsuitFeeData();
                                    feeData.setCode(code);
                                    feeData.setPayFee(nPayFee);
                                    feeData.setHighPayFee(nHighPayFee);
                                    data.add(feeData);
                                    // Each row is filled as soon as its entry is parsed, whichever
                                    // options are chosen.
                                    setInfo(code, nPayFee, nHighPayFee);
                                }
                                // Runs once after every entry is stored, so the total is built
                                // from the complete list.
                                SetFee();
                            } else {
                                ToastUtils.showCenter(CalculateLawsuitAty.this, reason);
                            }
                        } catch (JSONException e) {
                            // A malformed response is logged and reported; the button stays in reset mode.
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(CalculateLawsuitAty.this, e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ErrorUtils.ErrorToast(CalculateLawsuitAty.this, arg0.toString());
                    }
                });
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    public void SetFee() {
        // For the chosen case type, the last entry in data with a matching code sets money_l1 and
        // money_h1; if none matches, the previous values stay. Code 1002 uses PayFee for both
        // bounds, so an ordinary case adds a single amount, while 1001 and 1003–1005 add their
        // PayFee to HighPayFee range.
        switch (accept) {
            //判决离婚
            case "1001":
                for (int i = 0; i < data.size(); i++) {
                    if (accept.equals(data.get(i).getCode())) {
                        money_l1 = data.get(i).getPayFee();
                        money_h1 = data.get(i).getHighPayFee();
                    }
                }
                break;
            //普通案件(不含离婚)
            case "1002":
                for (int i = 0; i < data.size(); i++) {
                    if (accept.equals(data.get(i).getCode())) {
                        money_l1 = data.get(i).getPayFee();
                        money_h1 = data.get(i).getPayFee();
                    }
                }
                break;
            //离婚案件
            case "1003":
            case "1004":
            case "1005":
                for (int i = 0; i < data.size(); i++) {
                    if (accept.equals(data.get(i).getCode())) {
                        money_l1 = data.get(i).getPayFee();
                        money_h1 = data.get(i).getHighPayFee();
                    }
                }
                break;
        }
        // An extra fee counts only while its box is checked; unchecked zeroes its pair. If a box
        // is checked but no entry matches, the previous values stay.
        if (!apply1.equals("")) {
            for (int i = 0; i < data.size(); i++) {
                if (apply1.equals(data.get(i).getCode())) {
                    money_l2 = data.get(i).getPayFee();
                    money_h2 = data.get(i).getHighPayFee();
                }
            }
        } else {
            money_l2 = 0;
            money_h2 = 0;
        }
        if (!apply2.equals("")) {
            for (int i = 0; i < data.size(); i++) {
                if (apply2.equals(data.get(i).getCode())) {
                    money_l3 = data.get(i).getPayFee();
                    money_h3 = data.get(i).getHighPayFee();
                }
            }
        } else {
            money_l3 = 0;
            money_h3 = 0;
        }
        // Example: case 1002 with PayFee 50, apply1 checked with 1007 at 20~40, apply2 unchecked
        // gives money_l = 50 + 20 + 0 = 70 and money_h = 50 + 40 + 0 = 90, shown as "70~90元".
        money_l = money_l1 + money_l2 + money_l3;
        money_h = money_h1 + money_h2 + money_h3;
        tvTotalFee.setText(money_l + "~" + money_h + "元");
    }

    /**
     * Maps a fee code to its row in two steps: first the code to index tt (1001→0 through 1007→6),
     * then tt to a view. An unknown code leaves tt at -1 and changes nothing. The long fees are
     * widened to double, and NumberFormat with grouping off prints 12500 as "12500" rather than
     * "12,500".
     */
    public void setInfo(String code, double nPayFee, double nHighPayFee) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        int tt = -1;
        switch (code) {
            case "1001":
                tt = 0;
                break;
            case "1002":
                tt = 1;
                break;
            case "1003":
                tt = 2;
                break;
            case "1004":
                tt = 3;
                break;
            case "1005":
                tt = 4;
                break;
            case "1006":
                tt = 5;
                break;
            case "1007":
                tt = 6;
                break;
            default:
                break;
        }
        switch (tt) {
            case 0:
                tvMoney5.setText(nf.format(nPayFee) + "~" + nf.format(nHighPayFee) + "元");
                break;
            case 1:
                // Code 1002 shows PayFee alone, matching SetFee, which uses it for both bounds.
                tvMoney1.setText(nf.format(nPayFee) + "元");
                break;
            case 2:
                tvMoney2.setText(nf.format(nPayFee) + "~" + nf.format(nHighPayFee) + "元");
                break;
            case 3:
                tvMoney3.setText(nf.format(nPayFee) + "~" + nf.format(nHighPayFee) + "元");
                break;
            case 4:
                tvMoney4.setText(nf.format(nPayFee) + "~" + nf.format(nHighPayFee) + "元");
                break;
            // Code 1006 goes to the execution row tvMoney7 and 1007 to the rescue row tvMoney6, so
            // the view order differs from the code order.
            case 5:
                tvMoney7.setText(nf.format(nPayFee) + "~" + nf.format(nHighPayFee) + "元");
                break;
            case 6:
                tvMoney6.setText(nf.format(nPayFee) + "~" + nf.format(nHighPayFee) + "元");
                break;
            default:
                break;
        }
    }
}
