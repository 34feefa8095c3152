/*
 * Runs a form screen that publishes a new trading entry or, when started with pageType 1, edits an
 * existing one. onCreate reads the user id from shared preferences and, in edit mode, the prefill
 * values from the intent, then builds a Volley queue, wires the widgets and requests the amount,
 * trading type and period lists. Each list response fills its backing list, sets a new adapter on
 * its spinner, and selects any pending prefill value once before clearing it. Location pickers
 * chain: choosing a national area loads provinces, choosing a province loads cities, and choosing
 * a city loads counties. Spinner listeners copy the chosen names or ids into string fields that
 * publishTransaction posts as JSON; the progress dialog it relies on is dismissed through the
 * handler on every outcome.
 */
package com.obvozo.anan.activity.letter.transaction;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.CommonTypeAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布律师周边交易信息
 */

public class PublishTransactionPage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fixed list of five national areas with ids "1" to "5", built in onCreate from the first five
     * entries of a string array resource.
     */
    private List<CommonTypeData> nationalData = new ArrayList<>();
    /**
     * Backs the province spinner; getProvince refills it, and the national-area listener clears it
     * before a full reload.
     */
    private List<CommonTypeData> commonTypeData = new ArrayList<>();
    /**
     * Backs the city spinner; getCity clears and refills it on each province choice.
     */
    private List<CommonTypeData> cityData = new ArrayList<>();
    /**
     * Backs the county spinner; getCounty clears and refills it on each city choice.
     */
    private List<CommonTypeData> countyData = new ArrayList<>();
    private List<CommonTypeData> typeData = new ArrayList<>();
    /**
     * Amount and period lists are filled once from onCreate's requests and are never cleared, so
     * the selection listeners read ids out of them by position.
     */
    private List<CommonTypeData> amountData = new ArrayList<>();
    private List<CommonTypeData> periodData = new ArrayList<>();
    /**
     * Shared by every list response and replaced each time, so it only ever refers to the most
     * recently built spinner adapter.
     */
    private CommonTypeAdapter commonTypeAdapter;
    /**
     * Created in onClick just before the post; the handler dismisses it, so it must be set before
     * any message reaches the handler.
     */
    private ProgressDialog pd;
    /**
     * Falls back to 0 when shared preferences hold no user id, and 0 is then sent as UserID.
     */
    private int userId;
    /**
     * 1 means edit an existing entry; any other value, including the default 0, means publish a
     * new one.
     */
    private int pageType;
    private Spinner spNational, spProvince, spCity, spCounty,spAmount,spType,spPeriod;
    private EditText etName, etDescription;
    /**
     * Values sent by publishTransaction; each stays null until its spinner reports a selection.
     * provinceId and cityId are only used to request the next location level.
     */
    private String national, province, city, county,transactionType,amount,provinceId,cityId,period;
    /**
     * Id of the entry being edited, passed through the intent; in publish mode "0" is sent
     * instead.
     */
    private String tradingID;
    /**
     * "1" or "0" from the source checkbox; null until the box changes, either by the user or by
     * getTransaction checking it.
     */
    private String isFirst;
    /**
     * Prefill values from the intent in edit mode. Each is reset to "" once applied, so later
     * refills of the same spinner don't jump back to the old value.
     */
    private String mCountry = "",mProvince = "",mCity = "",mCounty = "",mAmount = "",mTradType = "",mPeriod = "";

    private CheckBox ckResource, ckEnsure;
    private Button btnDetermine;
    private TextView tvBack, tvTitle;

    // 请求结束后关闭加载框
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // The handler is created while the activity is constructed, so it runs on the main
            // thread; publishTransaction sends message 0 on success, failure, parse error and
            // network error alike.
            pd.dismiss();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_publish_transaction);
        // The array resource must hold at least five entries, or the indexing below throws.
        String[] nationalMsg = getResources().getStringArray(R.array.large_transaction_area);
        nationalData.add(new CommonTypeData("1",nationalMsg[0]));
        nationalData.add(new CommonTypeData("2",nationalMsg[1]));
        nationalData.add(new CommonTypeData("3",nationalMsg[2]));
        nationalData.add(new CommonTypeData("4",nationalMsg[3]));
        nationalData.add(new CommonTypeData("5",nationalMsg[4]));
        // Read before initWidget so that publishTransaction sends the stored id.
        userId = getSharedPreferences("userInfo", 0).getInt("userId", 0);
        //modify 修改周边信息
        Intent intent = getIntent();
        // A missing extra gives 0, which selects publish mode.
        pageType = intent.getIntExtra("pageType", 0);
        tradingID = intent.getStringExtra("tradingID");
        // In edit mode these extras may be absent and come back as null. Every later check uses
        // TextUtils.isEmpty, which treats null as empty, and also rejects the literal string
        // "null".
        if (pageType == 1) {
            mCountry = intent.getStringExtra("country");
            mProvince = intent.getStringExtra("province");
            mCity = intent.getStringExtra("city");
            mCounty = intent.getStringExtra("county");
            mAmount = intent.getStringExtra("amount");
            mTradType = intent.getStringExtra("tradType");
            mPeriod = intent.getStringExtra("period");
        }
        // Must exist before initWidget, because in edit mode getTransaction and the spinner
        // listeners enqueue requests on it.
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        // The three lookups run in parallel; each fills its own list and spinner, so their
        // completion order does not matter.
        getAmountType();
        getTransactionType();
        getPeriod();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so requests still queued are not processed after the
        // screen goes away.
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.modify_title_back);
        tvTitle = (TextView) findViewById(R.id.modify_title_name);
        etName = (EditText) findViewById(R.id.publish_transaction_name);
        etDescription = (EditText) findViewById(R.id.publish_transaction_description);
        spAmount = (Spinner) findViewById(R.id.publish_transaction_amount);
        spType = (Spinner) findViewById(R.id.publish_transaction_type);
        spNational = (Spinner) findViewById(R.id.publish_transaction_national);
        spProvince = (Spinner) findViewById(R.id.publish_transaction_province);
        spCity = (Spinner) findViewById(R.id.publish_transaction_city);
        spCounty = (Spinner) findViewById(R.id.publish_transaction_county);
        spPeriod = (Spinner) findViewById(R.id.publish_transaction_validity_period);
        ckResource = (CheckBox) findViewById(R.id.publish_transaction_resource);
        ckEnsure = (CheckBox) findViewById(R.id.publish_transaction_ensure);
        btnDetermine = (Button) findViewById(R.id.publish_transaction_determine);
        // In edit mode the stored name, description and source flag come from a separate request.
        // The location, amount, type and period fields are prefilled from the intent extras
        // instead.
        if (pageType == 1) {
            tvTitle.setText("修改律师周边信息");
            getTransaction(tradingID);
        } else {
            tvTitle.setText("发布律师周边信息");
        }
        tvBack.setOnClickListener(this);
        btnDetermine.setOnClickListener(this);

        //是否第一次来源。。
        ckResource.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isFirst = "1";
                }else{
                    isFirst = "0";
                }
            }
        });
        //是否承诺准确。。
        ckEnsure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    btnDetermine.setEnabled(true);
                    btnDetermine.setBackgroundResource(R.color.colorPrimary);
                    btnDetermine.setTextColor(getResources().getColor(R.color.colorWhite));
                }else{
                    btnDetermine.setEnabled(false);
                    btnDetermine.setBackgroundResource(R.color.light_grey);
                    btnDetermine.setTextColor(getResources().getColor(R.color.transparent));
                }
            }
        });
        //选择 国家
        spNational.setAdapter(new CommonTypeAdapter(PublishTransactionPage.this, nationalData));
        // The national selection is set before the listener is attached. The spinner still reports
        // its current selection to that listener when it lays out, which starts the province load.
        if (!TextUtils.isEmpty(mCountry) && !mCountry.equals("null")){
            int position = findPosition(nationalData,mCountry);
            spNational.setSelection(position);
            // Clearing the value means a later pass never re-applies the edit prefill.
            mCountry = "";
        }else{
            spNational.setVisibility(View.VISIBLE);
        }
        spNational.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                national = nationalData.get(position).getTypeName();
                // Only the first national area keeps a real province list: its list is cleared
                // first so repeat selections don't duplicate entries. Every other area passes
                // true, so getProvince discards what it loaded and leaves only the "不限" entry, for
                // example a single-item province spinner for the second area.
                if(position == 0){
                    commonTypeData.clear();
                    getProvince(false);
                }else{
                    getProvince(true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //选择省份
        spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The province name is sent on submit, while the spinner item's string form is
                // used as the id in the city request.
                province = commonTypeData.get(position).getTypeName();
                provinceId = spProvince.getSelectedItem().toString();
                // Each province choice reloads cities, and the new city adapter in turn triggers a
                // county reload.
                getCity(provinceId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //选择城市
        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as provinces: the name is stored for submission and the item string
                // is used for the county request.
                city = cityData.get(position).getTypeName();
                cityId = spCity.getSelectedItem().toString();
                getCounty(cityId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //选择县城
        spCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The county is the last level, so only its name is recorded.
                county = countyData.get(position).getTypeName();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //选择标的金额
        spAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Amount is submitted as an id, not a name, which is why getAmountType matches its
                // prefill value with getPosition.
                amount = amountData.get(position).getTypeId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //选择交易类型
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Trading type is submitted by name, matching getTransactionType's use of
                // findPosition.
                transactionType = typeData.get(position).getTypeName();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //获取有效周期状态
        spPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Period is submitted as an id, matching getPeriod's use of getPosition.
                period = periodData.get(position).getTypeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.modify_title_back:
                // Back reports RESULT_CANCELED with an empty intent to the caller.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.publish_transaction_determine:
                // Only the name is checked. The other fields go out as they stand, possibly still
                // null.
                if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
                    // The dialog must exist before the request is queued, because every response
                    // path dismisses it through the handler.
                    pd = ProgressDialog.show(this,"","正在加载...");
                    if (pageType == 1) {
                        // Editing posts the existing id; publishing posts "0" as the id.
                        publishTransaction(tradingID);
                    } else {
                        publishTransaction("0");
                    }
                }else{
                    ToastUtils.showCenter(this,"请输入大宗交易名称！");
                }
                break;
        }
    }



    RequestQueue requestQueue;
    /**
     * Sends every form field in one POST. The TradingID value tells the endpoint whether to create
     * ("0") or update an existing entry.
     */
    private void publishTransaction(String tradingId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("TradingID", tradingId);
        map.put("TradingType", transactionType);
        map.put("Country", national);
        map.put("Province", province);
        map.put("City", city);
        map.put("Area", county);
        map.put("Amount", amount);
        map.put("TradName", etName.getText().toString());
        map.put("Memo", etDescription.getText().toString());
        map.put("Days", period);
        map.put("UserID", String.valueOf(userId));
        map.put("IsFirst", isFirst);
        // The map becomes the JSON body, with all keys and values sent as strings.
        JSONObject obj = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://api.service.example:88/api/Trading", obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response is re-parsed from its string form, which gives an
                            // equivalent object to read error_code from.
                            JSONObject obj = new JSONObject(String.valueOf(response));
                            String status = obj.getString("error_code");
                            // Only an error_code of "200" counts as success. The caller then
                            // receives result code 200 and the screen closes; any other code shows
                            // a failure toast and keeps the form open.
                            if(status.equals("200")){
                                Intent intent = new Intent();
                                setResult(200,intent);
                                finish();
                            }else{
                                ToastUtils.showCenter(PublishTransactionPage.this,"发布失败，请稍后重试！");
                            }
                            // The dialog is dismissed in both branches, so a failed attempt leaves
                            // the form usable for a retry.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or timeout error the dialog is closed with no message
                        // shown.
                        handler.sendEmptyMessage(0);
                    }
                });
        // 60-second timeout with zero retries, so a slow server does not receive the same POST
        // twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(request);
    }

    public void getProvince(final boolean clearCommonData){
        // Calling the address endpoint without an id returns the top-level list.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject ob = new JSONObject(response);
                            String error_code = ob.getString("error_code");
                            if (error_code.equals("200")){
                                JSONArray arr = new JSONObject(response).getJSONArray("result");
                                // Starts at 1, so the first element of the result array is
                                // skipped.
                                for (int i = 1; i < arr.length(); i++) {
                                    JSONObject json = (JSONObject) arr.get(i);
                                    CommonTypeData enterpriseTypeData = new CommonTypeData();
                                    enterpriseTypeData.setTypeId(json.getString("TypeId"));
                                    enterpriseTypeData.setTypeName(json.getString("TypeName"));
                                    commonTypeData.add(enterpriseTypeData);
                                }
                                // When true, everything just loaded is dropped and only the "不限"
                                // entry below remains.
                                if(clearCommonData){
                                    commonTypeData.clear();
                                }
                                // "不限" with id "-1" is always appended last, so the spinner is
                                // never empty and listener positions stay in range.
                                commonTypeData.add(new CommonTypeData("-1","不限"));
                                commonTypeAdapter = new CommonTypeAdapter(PublishTransactionPage.this, commonTypeData);
                                spProvince.setAdapter(commonTypeAdapter);
                                // Matches the prefill by name. If no entry matches, findPosition
                                // returns 0 and the first province is selected.
                                if (!TextUtils.isEmpty(mProvince) && !mProvince.equals("null")){
                                    int position = findPosition(commonTypeData,mProvince);
                                    spProvince.setSelection(position);
                                    mProvince = "";
                                }else{
                                    spProvince.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        requestQueue.add(stringRequest);
    }

    public void getCity(String id){
        // The id is the province spinner item's string form, appended without encoding.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject ob = new JSONObject(response);
                            String error_code = ob.getString("error_code");
                            if (error_code.equals("200")){
                                // Cleared first so a new province choice replaces the cities
                                // instead of adding to them.
                                cityData.clear();
                                JSONArray arr = new JSONObject(response).getJSONArray("result");
                                // Skips index 0 as in getProvince, then appends "不限" after the
                                // real cities.
                                for (int i = 1; i < arr.length(); i++) {
                                    JSONObject json = (JSONObject) arr.get(i);
                                    CommonTypeData enterpriseTypeData = new CommonTypeData();
                                    enterpriseTypeData.setTypeId(json.getString("TypeId"));
                                    enterpriseTypeData.setTypeName(json.getString("TypeName"));
                                    cityData.add(enterpriseTypeData);
                                }
                                cityData.add(new CommonTypeData("-1","不限"));
                                commonTypeAdapter = new CommonTypeAdapter(PublishTransactionPage.this, cityData);
                                // Setting a new adapter leads the spinner to report a selection,
                                // which loads counties for the chosen city.
                                spCity.setAdapter(commonTypeAdapter);
                                // The prefill is applied only on the first city load after opening
                                // in edit mode; later loads keep the spinner's default position.
                                if (!TextUtils.isEmpty(mCity) && !mCity.equals("null")){
                                    int position = findPosition(cityData,mCity);
                                    spCity.setSelection(position);
                                    mCity = "";
                                }else{
                                    spCity.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                    }
                });
        requestQueue.add(stringRequest);
    }

    public void getCounty(String id){
        // Uses the same address endpoint as getCity, keyed by the city item's string form.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject ob = new JSONObject(response);
                            String error_code = ob.getString("error_code");
                            if (error_code.equals("200")){
                                // Cleared first so counties from a previously chosen city don't
                                // remain.
                                countyData.clear();
                                JSONArray arr = new JSONObject(response).getJSONArray("result");
                                for (int i = 1; i < arr.length(); i++) {
                                    JSONObject json = (JSONObject) arr.get(i);
                                    CommonTypeData enterpriseTypeData = new CommonTypeData();
                                    enterpriseTypeData.setTypeId(json.getString("TypeId"));
                                    enterpriseTypeData.setTypeName(json.getString("TypeName"));
                                    countyData.add(enterpriseTypeData);
                                }
                                countyData.add(new CommonTypeData("-1","不限"));
                                commonTypeAdapter = new CommonTypeAdapter(PublishTransactionPage.this, countyData);
                                spCounty.setAdapter(commonTypeAdapter);
                                // Matches by name. For a list [A, B, 不限] and prefill "B" the
                                // position is 1; an unmatched name falls back to 0.
                                if (!TextUtils.isEmpty(mCounty) && !mCounty.equals("null")){
                                    int position = findPosition(countyData,mCounty);
                                    spCounty.setSelection(position);
                                    mCounty = "";
                                }else{
                                    spCounty.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                    }
                });
        requestQueue.add(stringRequest);
    }

    public void getAmountType(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Custom/Common/GetAmountSides",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject ob = new JSONObject(response);
                            String error_code = ob.getString("error_code");
                            if (error_code.equals("200")){
                                JSONArray arr = new JSONObject(response).getJSONArray("result");
                                // Unlike the address lists, every element from index 0 is kept and
                                // no "不限" entry is added.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject json = (JSONObject) arr.get(i);
                                    CommonTypeData enterpriseTypeData = new CommonTypeData();
                                    enterpriseTypeData.setTypeId(json.getString("TypeId"));
                                    enterpriseTypeData.setTypeName(json.getString("TypeName"));
                                    amountData.add(enterpriseTypeData);
                                }
                                commonTypeAdapter = new CommonTypeAdapter(PublishTransactionPage.this, amountData);
                                spAmount.setAdapter(commonTypeAdapter);
                                if (!TextUtils.isEmpty(mAmount) && !mAmount.equals("null")){
                                    // Matches the prefill by id because the listener stores the
                                    // amount's id, not its name.
                                    int position = getPosition(amountData,mAmount);
                                    spAmount.setSelection(position);
                                    mAmount = "";
                                }else{
                                    spAmount.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        requestQueue.add(stringRequest);
    }

    public void getTransactionType(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Custom/Common/GetTradingTypes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject ob = new JSONObject(response);
                            String error_code = ob.getString("error_code");
                            if (error_code.equals("200")){
                                JSONArray arr = new JSONObject(response).getJSONArray("result");
                                // Every element is kept, and the prefill is matched by name below
                                // because the listener submits the type's name.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject json = (JSONObject) arr.get(i);
                                    CommonTypeData enterpriseTypeData = new CommonTypeData();
                                    enterpriseTypeData.setTypeId(json.getString("TypeId"));
                                    enterpriseTypeData.setTypeName(json.getString("TypeName"));
                                    typeData.add(enterpriseTypeData);
                                }
                                commonTypeAdapter = new CommonTypeAdapter(PublishTransactionPage.this, typeData);
                                spType.setAdapter(commonTypeAdapter);
                                if (!TextUtils.isEmpty(mTradType) && !mTradType.equals("null")){
                                    int position = findPosition(typeData,mTradType);
                                    spType.setSelection(position);
                                    mTradType = "";
                                }else{
                                    spType.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        requestQueue.add(stringRequest);
    }

    public void getPeriod(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Custom/Common/GetExpdates",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String error_code = obj.getString("error_code");
                            if (error_code.equals("200")){
                                JSONArray arr = new JSONObject(response).getJSONArray("result");
                                // Every element is kept. The period is matched by id, since the
                                // Days value sent on submit is the type id.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject json = (JSONObject) arr.get(i);
                                    CommonTypeData enterpriseTypeData = new CommonTypeData();
                                    enterpriseTypeData.setTypeId(json.getString("TypeId"));
                                    enterpriseTypeData.setTypeName(json.getString("TypeName"));
                                    periodData.add(enterpriseTypeData);
                                }
                                commonTypeAdapter = new CommonTypeAdapter(PublishTransactionPage.this, periodData);
                                spPeriod.setAdapter(commonTypeAdapter);
                                if (!TextUtils.isEmpty(mPeriod) && !mPeriod.equals("null")){
                                    int position = getPosition(periodData,mPeriod);
                                    spPeriod.setSelection(position);
                                    mPeriod = "";
                                }else {
                                    spPeriod.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        requestQueue.add(stringRequest);
    }

    private void getTransaction(String id){
        // type=1 together with the id fetches the single stored entry in edit mode.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Trading?type=1&id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String error_code = obj.getString("error_code");
                            if(error_code.equals("200")){
                                JSONObject object = new JSONObject(response).getJSONObject("result");
                                String tradName = object.getString("TradName");//交易名称
                                // The memo goes through CheckUtils.changeStr before it is shown;
                                // name and source flag are used as returned.
                                String memo = CheckUtils.changeStr(object.getString("Memo"));//交易描述
                                String ifFirst = object.getString("IsFirst");//是否第一次来源
                                etName.setText(tradName);
                                etDescription.setText(memo);
                                // Only "1" changes the box. Checking it fires the listener, which
                                // sets isFirst to "1"; any other value leaves the box and isFirst
                                // as they were.
                                if (ifFirst.equals("1")) ckResource.setChecked(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        requestQueue.add(stringRequest);
    }

    /**
     * Linear search by display name that returns the first match. If nothing matches it returns 0,
     * so the spinner falls back to its first entry without any error.
     */
    private int findPosition(List<CommonTypeData> list, String msg){
        int ball = 0;
        for (int i = 0, length = list.size(); i < length; i++) {
            if(list.get(i).getTypeName().equals(msg)){
                ball = i;
                break;
            }
        }
        return ball;
    }

    /**
     * Same search as findPosition but compares type ids. For ids ["3", "6", "12"] and "6" it
     * returns 1, and for "9" it returns 0.
     */
    private int getPosition(List<CommonTypeData> list, String msg){
        int ball = 0;
        for (int i = 0, length = list.size(); i < length; i++) {
            if(list.get(i).getTypeId().equals(msg)){
                ball = i;
                break;
            }
        }
        return ball;
    }

}
