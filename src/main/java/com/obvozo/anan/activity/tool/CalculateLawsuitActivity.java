/*
 * Shows a court-fee calculator: the user enters a case amount, one GET request fetches fee figures
 * for the seven codes in type, and the screen shows each code's figure plus a combined low~high
 * total. Compute sends the request, and its response fills data and the per-code text views
 * through setInfo, then calls SetFee. SetFee adds the fee for the radio-selected accept code to
 * the fees for the apply1 and apply2 codes set by the two checkboxes. Radio and checkbox changes
 * re-run SetFee on the cached data without a new request. The compute button toggles between
 * computing and resetting through isChoice.
 */
package com.obvozo.anan.activity.tool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.Data.LawsuitFeeData;
import com.obvozo.anan.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalculateLawsuitActivity extends AppCompatActivity {
    /**
     * tvMoney1 to tvMoney5 show the radio-button codes and tvMoney6/tvMoney7 the checkbox codes,
     * all filled by setInfo; tvFee shows the total from SetFee.
     */
    TextView tvFee,tvBack,tvMoney1,tvMoney2,tvMoney3,tvMoney4,tvMoney5,tvMoney6,tvMoney7,tvSet;
    Button computeBtn;
    EditText etCase;
    RadioGroup radioGroup;
    RadioButton rb1,rb2,rb3,rb4,rb5;
    CheckBox ck1,ck2;
    /**
     * Cached response entries, read by SetFee on every selection change; emptied only by the reset
     * branch of the compute button.
     */
    List<LawsuitFeeData> data=new ArrayList<>();
    int isChoice=0;//0：计算，1：重置
    /**
     * accept starts at the code that the first radio case assigns; an empty apply1 or apply2 means
     * that checkbox is unchecked and adds nothing to the total.
     */
    String accept="1002",apply1="",apply2="";
    /**
     * Sent unencoded as the typeids query value, so every code is fetched in one request whatever
     * is selected.
     */
    String type="1001;1002;1003;1004;1005;1006;1007";
    /**
     * Pairs 1, 2 and 3 hold the low and high fees for accept, apply1 and apply2; money_l and
     * money_h are their sums.
     */
    long money_l=0,money_h=0,money_l1=0,money_h1=0,money_l2=0,money_h2=0,money_l3=0,money_h3=0;
    int option1=0,option2=0;

    String apiUrl, Url;

    Toast toast;
    ArrayAdapter adapter;
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_lawsuit);

        // Must be read before any Compute call, since Compute prefixes every request URL with it.
        apiUrl = getResources().getString(R.string.apiUrl);

        initWidget();



    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.calculate_lawsuit_title_left);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvFee=(TextView)findViewById(R.id.calculate_lawsuit_layout5_texts);
        if(tvFee!=null){
            tvFee.setText("0元");
        }

        tvMoney1=(TextView)findViewById(R.id.calculate_lawsuit_layout6_text1);
        tvMoney2=(TextView)findViewById(R.id.calculate_lawsuit_layout6_text2);
        tvMoney3=(TextView)findViewById(R.id.calculate_lawsuit_layout6_text3);
        tvMoney4=(TextView)findViewById(R.id.calculate_lawsuit_layout6_text4);
        tvMoney5=(TextView)findViewById(R.id.calculate_lawsuit_layout6_text5);
        tvMoney6=(TextView)findViewById(R.id.calculate_lawsuit_layout4_checkBox1s);
        tvMoney7=(TextView)findViewById(R.id.calculate_lawsuit_layout4_checkBox2s);

        computeBtn=(Button)findViewById(R.id.calculate_lawsuit_btn);
        computeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is switched to reset mode right away, before the asynchronous
                // response arrives.
                if(isChoice==0){
                    Compute();
                    computeBtn.setBackgroundResource(R.color.yellow);
                    computeBtn.setText("重置");
                    isChoice=1;
                }else if(isChoice==1){
                    // Clearing the text fires the TextWatcher, which disables computeBtn, so after
                    // a reset the user must type an amount before computing again.
                    etCase.setText("");
                    tvFee.setText("0元");
                    tvMoney1.setText("");
                    tvMoney2.setText("");
                    tvMoney3.setText("");
                    tvMoney4.setText("");
                    tvMoney5.setText("");
                    tvMoney6.setText("");
                    tvMoney7.setText("");
                    computeBtn.setBackgroundResource(R.color.colorPrimary);
                    computeBtn.setText("计算");
                    isChoice=0;
                    option1 = 0;
                    option2 = 0;
                    money_l=0;
                    money_h=0;
                    money_l1=0;
                    money_h1=0;
                    money_l2=0;
                    money_h2=0;
                    money_l3=0;
                    money_h3=0;
                    // Without this, the next response would append to the old entries; SetFee
                    // would still pick the later duplicates, because its loops keep the last
                    // match.
                    data.clear();
                }
            }
        });
        etCase=(EditText)findViewById(R.id.calculate_lawsuit_layout1_texts);
        //监听事件
        TextWatcher tw=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean Sign1;
                // Ties the button's enabled state to a non-empty amount on every edit.
                if(etCase.getText().length()>0){
                    Sign1=true;
                }else{
                    Sign1=false;
                }
                if (Sign1){
                    computeBtn.setEnabled(true);
                }else{
                    computeBtn.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etCase.addTextChangedListener(tw);


        rb1=(RadioButton)findViewById(R.id.calculate_lawsuit_layout2_text1);
        rb2=(RadioButton)findViewById(R.id.calculate_lawsuit_layout2_text2);
        rb3=(RadioButton)findViewById(R.id.calculate_lawsuit_layout2_text3);
        rb4=(RadioButton)findViewById(R.id.calculate_lawsuit_layout2_text4);
        rb5=(RadioButton)findViewById(R.id.calculate_lawsuit_layout2_text5);
        radioGroup=(RadioGroup)findViewById(R.id.calculate_lawsuit_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The last case has no break and falls into default, which only breaks, so it
                // behaves like the others.
                switch (checkedId){
                    case R.id.calculate_lawsuit_layout2_text1:
                        accept= String.valueOf(1002);
                        break;
                    case R.id.calculate_lawsuit_layout2_text2:
                        accept= String.valueOf(1003);
                        break;
                    case R.id.calculate_lawsuit_layout2_text3:
                        accept= String.valueOf(1004);
                        break;
                    case R.id.calculate_lawsuit_layout2_text4:
                        accept= String.valueOf(1005);
                        break;
                    case R.id.calculate_lawsuit_layout2_text5:
                        accept= String.valueOf(1001);
                    default:break;
                }
                // Recomputes from cached data only. Before any response, data is empty and the
                // total keeps its current values, for example 0~0元 at start.
                SetFee();
            }
        });


        ck1=(CheckBox)findViewById(R.id.calculate_lawsuit_layout4_checkBox1);

        ck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Code 1007 is the one setInfo writes to tvMoney6, the text beside this
                    // checkbox.
                    apply1="1007";
                }else{
                    apply1="";
                }
                SetFee();
            }
        });

        ck2=(CheckBox)findViewById(R.id.calculate_lawsuit_layout4_checkBox2);
        ck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  if (isChecked){
                      apply2="1006";
                  }else {
                      apply2="";
                  }
                SetFee();
            }
        });

        tvSet=(TextView)findViewById(R.id.calculate_lawsuit_fee);
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_p=new Intent();
                intent_p.setClass(CalculateLawsuitActivity.this,LawsuitExplanationPage.class);
                startActivity(intent_p);
            }
        });


    }
    public void Compute(){
        // The amount is URI-encoded, so characters such as spaces are escaped. Input 5000 gives
        // apiUrl + "Lawsuit?typeids=1001;1002;1003;1004;1005;1006;1007&money=5000".
        Url=apiUrl + "Lawsuit?typeids="+type+"&money="+Uri.encode(etCase.getText().toString());
        // The queue is created once and reused across computes; onDestroy stops it and sets it
        // back to null.
        if(requestQueue==null){
            requestQueue= Volley.newRequestQueue(this);
        }
        StringRequest jr=new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    // A missing error_code or reason key throws JSONException, which is only
                    // printed, so the user sees nothing.
                    String error_code = new JSONObject(jsonObject).getString("error_code");
                    String reason = new JSONObject(jsonObject).getString("reason");
                    // Only the string "200" counts as success; any other code shows the server's
                    // reason in a centered toast.
                    if(error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(jsonObject).getJSONArray("result");
                        // Each element must carry Code plus numeric PayFee and HighPayFee, or
                        // getLong throws and the remaining elements are skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = (JSONObject) jsonArray.get(i);
                            String code = js.getString("Code");
                            long fee = js.getLong("PayFee");
                            long highFee = js.getLong("HighPayFee");
                            LawsuitFeeData lfd = new LawsuitFeeData();
                            lfd.setCode(code);
                            lfd.setPayFee(fee);
                            lfd.setHighPayFee(highFee);
                            data.add(lfd);
                            setInfo(code,fee,highFee);
                        }
                        // Called once after all entries are cached, so the total reflects the
                        // current radio and checkbox state.
                        SetFee();
                    }else{
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley failure, not only timeouts, shows this same message.
                Toast.makeText(CalculateLawsuitActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jr);
    }
    public void SetFee(){
        // For 1002 both ends use PayFee, so its part is a single value: PayFee 50 gives money_l1 =
        // money_h1 = 50. An accept code without a matching entry leaves money_l1 and money_h1
        // unchanged.
        switch (accept){
            case "1002":
                for(int i=0;i<data.size();i++){
                    if(accept.equals(data.get(i).getCode())){
                        money_l1=data.get(i).getPayFee();
                        money_h1=data.get(i).getPayFee();
                    }
                }
                break;
            case "1001":case "1003":case "1004":case "1005":
                for(int i=0;i<data.size();i++){
                    if(accept.equals(data.get(i).getCode())){
                        money_l1=data.get(i).getPayFee();
                        money_h1=data.get(i).getHighPayFee();
                    }
                }
                break;
        }
        // If no entry matches, the previous money_l2 and money_h2 remain; they are zeroed only
        // when the checkbox is unchecked.
        if(!apply1.equals("")){
            for(int i=0;i<data.size();i++){
                if(apply1.equals(data.get(i).getCode())){
                    money_l2=data.get(i).getPayFee();
                    money_h2=data.get(i).getHighPayFee();
                }
            }
        }else{
            money_l2=0;
            money_h2=0;
        }

        if(!apply2.equals("")){
            for(int i=0;i<data.size();i++){
                if(apply2.equals(data.get(i).getCode())){
                    money_l3=data.get(i).getPayFee();
                    money_h3=data.get(i).getHighPayFee();
                }
            }
        }else{
            money_l3=0;
            money_h3=0;
        }
        // Example: accept 1003 with 100~300 and ck1 checked with 1007 at 20~50 gives 120~350元.
        money_l=money_l1+money_l2+money_l3;
        money_h=money_h1+money_h2+money_h3;
        tvFee.setText(String.valueOf(money_l)+"~"+String.valueOf(money_h)+"元");
    }

    /**
     * The long fees from onResponse widen to double here; with grouping turned off, 12345 prints
     * as 12345 rather than 12,345.
     */
    public void setInfo(String s,double fee,double highPayFee){
        NumberFormat nf=NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        int i;
        // Any code outside the seven gives -1 and is ignored by the second switch.
        switch (s) {
            case "1001":i=0;break;
            case "1002":i=1;break;
            case "1003":i=2;break;
            case "1004":i=3;break;
            case "1005":i=4;break;
            case "1006":i=5;break;
            case "1007":i=6;break;
            default:i=-1;break;
        }
        switch (i) {
            case 0:tvMoney5.setText(nf.format(fee)+"~"+nf.format(highPayFee)+"元");
                    break;
            // Code 1002 shows a single amount, matching SetFee's use of PayFee for both of its
            // ends.
            case 1:tvMoney1.setText(nf.format(fee)+"元");
                    break;
            case 2:tvMoney2.setText(nf.format(fee)+"~"+nf.format(highPayFee)+"元");
                    break;
            case 3:tvMoney3.setText(nf.format(fee)+"~"+nf.format(highPayFee)+"元");
                    break;
            case 4:tvMoney4.setText(nf.format(fee)+"~"+nf.format(highPayFee)+"元");
                    break;
            // Code 1006 goes to tvMoney7 beside ck2, and 1007 to tvMoney6 beside ck1, matching the
            // codes those checkboxes set.
            case 5:tvMoney7.setText(nf.format(fee)+"~"+nf.format(highPayFee)+"元");
                    break;
            case 6:tvMoney6.setText(nf.format(fee)+"~"+nf.format(highPayFee)+"元");
                    break;
            default:
                    break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not processed once the
        // activity is destroyed; nulling it lets Compute rebuild one if needed.
        if(requestQueue!=null){
            requestQueue.stop();
            requestQueue=null;
        }
        super.onDestroy();
    }

    //显示
    public void Show(String info){
        // The toast is centered and stored in a field, replacing the previous reference each time.
        toast=Toast.makeText(this,info,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
