/*
 * Estimates arbitration fees by asking a server, using one shared Volley queue for three kinds of
 * GET request. On creation it loads the list of arbitral bodies into the spinner. Each spinner
 * selection stores the chosen agency, shows its file name and asks the server which area types
 * that body allows; the answer enables and checks the radio buttons, and that sets type. The
 * compute button then sends the typed amount, agency and type, shows the two returned fees and
 * their sum, and a second click resets the screen. Volley delivers callbacks on the main thread,
 * so they update views directly.
 */
package com.obvozo.anan.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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

public class CalculateArbitrationActivity extends AppCompatActivity {
    TextView tvBack,tvAccept,tvDeal,tvTotal,tvSet;
    EditText etCase;
    RadioGroup radioGroup;
    RadioButton rb1,rb2;
    /**
     * Id of the selected arbitral body, taken from the spinner's selected item; it is sent as
     * ArbitralID, as id in the area query and as the agencyId extra, and stays null until the
     * first selection.
     */
    String agency ;
    /**
     * Compute and getArea both overwrite this, and each request is built from the value just set.
     */
    String Url;
    String apiUrl;
    String arbitrationUrl;
    String agencyId;
    String areaUrl;
    Button computeBtn;
    Toast toast;
    RequestQueue queue;
    Spinner sp;
    /**
     * Spinner items in adapter order, so the position given to onItemSelected indexes straight
     * into this list; filled by ArbitrationData and never cleared.
     */
    List<CalculateCityData> data = new ArrayList<CalculateCityData>();
    CalculateCityAdapter calculateCityAdapter;
    /**
     * 0 means the next click on computeBtn computes, 1 means it resets.
     */
    int isChoice = 0;
    /**
     * Area type sent as AreaType; the radio listener sets it to 1 or 2, and getArea changes it
     * indirectly by checking a button.
     */
    int type = 1;
    /**
     * Fees from the last successful compute response; reset sets all three back to 0.
     */
    long payFee1 = 0 ,payFee2 = 0 , total = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_arbitration);
        // apiUrl is the base for all three endpoints, so it must be read before ArbitrationData
        // sends the first request.
        apiUrl = getResources().getString(R.string.apiUrl);
        arbitrationUrl = apiUrl + "Custom/Common/GetArbitralBody";
        // initWidget assigns sp and the other views that the ArbitrationData response and the
        // selection listener use.
        initWidget();
        ArbitrationData();
    }

    @Override
    protected void onDestroy() {
        // Stopping and nulling the queue ends its dispatchers; a later getQueue call would build a
        // new one.
        if(queue != null){
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    /**
     * Lazily creates the single queue that Compute, getArea and ArbitrationData share.
     */
    private RequestQueue getQueue(){
        if(queue == null){
            queue = Volley.newRequestQueue(this);
        }
        return queue;
    }

    private void initWidget(){

        //标题栏返回按钮
        tvBack = (TextView) findViewById(R.id.calculate_arbitration_title_left);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //总价文本
        tvTotal = (TextView) findViewById(R.id.calculate_arbitration_layout5_texts);
        if(tvTotal != null){
            tvTotal.setText("0元");
        }
        //受理费文本
        tvAccept = (TextView) findViewById(R.id.calculate_arbitration_layout3_texts);
        if(tvAccept != null){
            tvAccept.setText("0元");
        }
        //处理费文本
        tvDeal = (TextView) findViewById(R.id.calculate_arbitration_layout4_texts);
        if(tvDeal != null){
            tvDeal.setText("0元");
        }

        //仲裁机构说明文本
        tvSet = (TextView) findViewById(R.id.calculate_arbitration_layout6_texts);
        // Opens the explanation page for the current agency; before any spinner selection agency
        // is still null, so the extra is null.
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_a =new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("agencyId" ,agency);
                intent_a.putExtras(bundle);
                intent_a.setClass(CalculateArbitrationActivity.this,ArbitrationExplanationPage.class);
                startActivity(intent_a);
            }
        });

        //计算按钮
        computeBtn = (Button) findViewById(R.id.calculate_arbitration_btn);
        computeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type != 0) {
                    // The button relabels itself as reset at once, before the response arrives, so
                    // a second click clears the screen even while the request is pending or after
                    // it failed.
                    if (isChoice == 0) {//判断是否计算或则重置
                        Compute();
                        computeBtn.setBackgroundResource(R.color.yellow);
                        computeBtn.setText("重置");
                        isChoice = 1;
                    } else {//重置清空
                            // Clearing the amount fires the TextWatcher, which disables the
                            // button, so after a reset the user must type a new amount before
                            // computing again.
                            etCase.setText("");
                            tvAccept.setText("0元");
                            tvDeal.setText("0元");
                            tvTotal.setText("0元");
                            computeBtn.setBackgroundResource(R.color.colorPrimary);
                            computeBtn.setText("计算");
                            isChoice = 0;
                            payFee1 = 0;
                            payFee2 = 0;
                            total = 0;
                    }
                }

            }
        });

        //金额输入框
        etCase = (EditText) findViewById(R.id.calculate_arbitration_layout1_texts);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Enables compute only while the amount field holds at least one character;
                // nothing here checks that the text is a number.
                boolean Sign1 = etCase.getText().length() > 0;
                if (Sign1) {
                    computeBtn.setEnabled(true);
                }else{
                    computeBtn.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        etCase.addTextChangedListener(tw);

        //地区类型
        rb1 = (RadioButton) findViewById(R.id.calculate_arbitration_layout2_btn1);
        rb2 = (RadioButton) findViewById(R.id.calculate_arbitration_layout2_btn2);
        radioGroup = (RadioGroup) findViewById(R.id.calculate_arbitration_radio_group);

        // This also fires when getArea calls setChecked, so the server's area rule updates type
        // without a user tap.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.calculate_arbitration_layout2_btn1:
                        type = 1;
                        break;
                    case R.id.calculate_arbitration_layout2_btn2:
                        type = 2;
                        break;
                }
            }
        });

        //仲裁机构选项
        sp = (Spinner) findViewById(R.id.calculate_arbitration_spinner);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // agency comes from the toString of the adapter's selected item, while the file
                // name is read from data at the same position; both rely on data and the adapter
                // keeping the same order.
                agency = sp.getSelectedItem().toString();
                tvSet.setText(data.get(position).getFileName());
                // Every selection, including the first one after the adapter is set, asks the
                // server which area types this body supports.
                getArea();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    //计算逻辑
    public void Compute(){
        // Example: amount 5000 with the second radio button checked gives
        // ArbitralBody?Money=5000&ArbitralID= followed by the agency and &AreaType=2; the amount
        // goes in exactly as typed.
        Url = apiUrl + "ArbitralBody?Money="+etCase.getText().toString()+"&ArbitralID="+agency+"&AreaType="+type;
        // Requests share one Volley queue.
        RequestQueue requestQueue = getQueue();
        StringRequest jr = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try{
                    // The body is parsed again for each key; both error_code and reason must
                    // exist, otherwise getString throws and the catch only prints the trace,
                    // leaving the fee texts as they were.
                    String error_code =new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String  reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    if(error_code.equals("200")){
                        JSONObject jsonObj= new JSONObject(jsonObject);
                        jsonObj = jsonObj.getJSONObject("result");
                        payFee1 = jsonObj.getLong("PayFee1");
                        payFee2 = jsonObj.getLong("PayFee2");
                        // Example: PayFee1 300 and PayFee2 200 give total 500, shown as 300元, 200元
                        // and 500元.
                        total = payFee1 + payFee2;
                        tvAccept.setText(payFee1+"元");
                        tvDeal.setText(payFee2+"元");
                        tvTotal.setText(total+"元");
                    }else{
                        // A non-200 code shows the server's reason centred on screen; the fee
                        // texts keep their previous values.
                        toast =  Toast.makeText(CalculateArbitrationActivity.this,reason ,Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shown for every Volley error, not only timeouts, and the fee texts stay
                // unchanged.
                Toast.makeText(CalculateArbitrationActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(jr);
    }

    //判断地区是否可以选择
    public void getArea(){
        RequestQueue requestQueue = getQueue();
        Url = apiUrl+ "ArbitralBody?id="+agency;
        StringRequest jr = new StringRequest(Request.Method.GET, Url ,new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try{
                    String  reason =new JSONObject(jsonObject).getString("reason");
                    // Here reason carries an area code rather than a message: 0 disables both
                    // buttons, 1 or 2 leaves only that button enabled and checked, and 3 enables
                    // both and checks the first. With 0 nothing is checked, so type keeps its last
                    // value, and any other value leaves the buttons as they were.
                    switch(reason){
                        case "0" : //全部禁用
                            rb1.setEnabled(false);
                            rb2.setEnabled(false);
                            break;
                        case "1" : //仅第一项可用
                            rb1.setEnabled(true);
                            rb2.setEnabled(false);
                            // Checking a button fires onCheckedChanged, which sets type to match
                            // before the next compute.
                            rb1.setChecked(true);
                            break;
                        case "2" : //仅第二项可用
                            rb1.setEnabled(false);
                            rb2.setEnabled(true);
                            rb2.setChecked(true);
                            break;
                        case "3" : //都可用
                            rb1.setEnabled(true);
                            rb2.setEnabled(true);
                            rb1.setChecked(true);
                            break;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Errors are ignored here, so the radio buttons keep the state left by the previous
            // agency.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Sets a 60000 ms initial timeout with the default retry count and a backoff multiplier of
        // 1.0.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,1.0f));
        requestQueue.add(jr);
    }

    public void ArbitrationData(){
        RequestQueue requestQueue = getQueue();
        StringRequest sr = new StringRequest(Request.Method.GET, arbitrationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try{
                    String error_code =new JSONObject(s).getString("error_code");
                    String  reason = new JSONObject(s).getString("reason");
                    if(error_code.equals("200")){
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                        // Each array element becomes one spinner entry with TypeId, TypeName and
                        // FileName; a missing key throws and ends the loop, leaving earlier
                        // entries in data but no adapter set.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject  = (JSONObject) jsonArray.get(i);
                            CalculateCityData cd = new CalculateCityData();
                            cd.setTypeId(jsonObject.getString("TypeId"));
                            cd.setTypeName(jsonObject.getString("TypeName"));
                            cd.setFileName(jsonObject.getString("FileName"));
                            // data is only appended to, so running this method again would
                            // duplicate entries.
                            data.add(cd);
                        }
                        // The adapter is built over the same list that onItemSelected reads by
                        // position.
                        calculateCityAdapter = new CalculateCityAdapter(CalculateArbitrationActivity.this,data);
                        sp.setAdapter(calculateCityAdapter);
                        //触发AdapterView.OnItemSelectedListener
                        sp.setVisibility(View.VISIBLE);
                    }else{
                        toast =  Toast.makeText(CalculateArbitrationActivity.this,reason ,Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                // Network failure while loading bodies leaves the spinner without an adapter, so
                // no agency can be chosen and compute requests carry a null ArbitralID.
                Toast.makeText(CalculateArbitrationActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(sr);
    }
}
