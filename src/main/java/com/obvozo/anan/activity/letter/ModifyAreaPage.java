/*
 * Lets the user edit their region and workplace details. On start it reads the saved province,
 * city and area from the "userInfo" preferences and the org and address from the intent, then
 * loads provinces from the address API. Choosing a province requests its cities, and choosing a
 * city requests its counties, so the three spinners fill as a cascade, each preselecting the saved
 * name when it is found. Saving sends a PUT with the five values. On an error_code of "200" it
 * writes the region back to preferences, returns the values in a result intent and finishes. Every
 * reply or failure of the save dismisses the progress dialog through the handler.
 */
package com.obvozo.anan.activity.letter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.obvozo.anan.adapter.CommonTypeAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAreaPage extends AppCompatActivity implements View.OnClickListener{
    SharedPreferences sp; //定义sp对象
    SharedPreferences.Editor editor; //定义sp修改对象
    /**
     * Read from preferences with a default of 0 when no user ID was stored, and sent as UserId on
     * save.
     */
    private int userId;//用户ID
    /**
     * Extra from the starting intent, defaulting to 0; it is reused as the result code when saving
     * succeeds.
     */
    private int position;
    private Spinner spProvince;
    private Spinner spCity;
    private Spinner spCounty;
    private EditText etWorkOrg;
    private EditText etDetailAddress;
    /**
     * Initial values for the two text fields, taken from the intent; a missing extra leaves the
     * field empty.
     */
    private String org;
    private String address;
    /**
     * Names picked in the spinners. They stay null until the first selection, which the save
     * button checks before sending.
     */
    private String province;
    private String city;
    private String county;

    private TextView tvTitle;
    private TextView tvBack;
    private Button saveBtn;

    /**
     * Backing lists of the three spinners. The province list is only appended to, while the city
     * and county lists are cleared before each reload.
     */
    private List<CommonTypeData> commonTypeData = new ArrayList<>();
    private List<CommonTypeData> cityData = new ArrayList<>();
    private List<CommonTypeData> countryData = new ArrayList<>();
    /**
     * Shared by all three loaders, so it only refers to the adapter built most recently; each
     * spinner keeps its own adapter.
     */
    private CommonTypeAdapter commonTypeAdapter;

    private String provinceId = "-1";
    private String cityId = "-1";

    /**
     * Saved names from preferences, used to preselect the matching spinner row; an empty value
     * skips preselection.
     */
    private String mProvince;
    private String mCity;
    private String mCounty;
    /**
     * Created on each valid save tap and dismissed through handler.
     */
    private ProgressDialog pd;

    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modify_area);
        // The one queue used by every request on this page; it is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mProvince = sp.getString("province", "");
        mCity = sp.getString("city", "");
        mCounty = sp.getString("area", "");
        userId = sp.getInt("userId", 0);

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        org = intent.getStringExtra("org");
        address = intent.getStringExtra("address");

        // initWidget must run before getProvince so the spinners exist and have listeners when the
        // province reply arrives.
        initWidget();
        getProvince();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void initWidget(){
        tvBack = (TextView) findViewById(R.id.modify_title_back);
        tvTitle = (TextView) findViewById(R.id.modify_title_name);
        saveBtn = (Button) findViewById(R.id.modify_area_determine);
        etWorkOrg = (EditText) findViewById(R.id.work_org_name);
        etDetailAddress = (EditText) findViewById(R.id.detail_address);
        spProvince = (Spinner) findViewById(R.id.main_area_province);
        spCity = (Spinner) findViewById(R.id.main_area_city);
        spCounty = (Spinner) findViewById(R.id.main_area_county);

        tvTitle.setText("选择地区");
        tvBack.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        etWorkOrg.setText(org);
        etDetailAddress.setText(address);

        // Setting an adapter or a selection makes the spinner call this listener, which starts the
        // city request; this is how province, city and county loading chain together.
        spProvince.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the row index in commonTypeData and shadows the position field.
                province = commonTypeData.get(position).getTypeName();

                // The selected item's string form is what getCity receives as the area id.
                provinceId = spProvince.getSelectedItem().toString();
                getCity(provinceId);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spCity.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each city pick reloads the county list through getCounty.
                city = cityData.get(position).getTypeName();

                cityId = spCity.getSelectedItem().toString();
                getCounty(cityId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spCounty.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the name; no further request follows a county pick.
                county = countryData.get(position).getTypeName();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.modify_area_determine:
                // Text is trimmed, so input made only of spaces counts as empty.
                String workOrg = etWorkOrg.getText().toString().trim();
                String detailAddress = etDetailAddress.getText().toString().trim();
                // A spinner without a selection, for example before its list has loaded, blocks
                // saving with a toast.
                if (province == null || city == null || county == null){
                    ToastUtils.showCenter(this, "请选择地区！");
                } else if (isEmpty(workOrg, detailAddress)){
                    pd = ProgressDialog.show(this, "", "正在加载,请稍等...");
                    // Touching outside hides the dialog while the request keeps running.
                    pd.setCanceledOnTouchOutside(true); //当对话框以外区域触摸时，对话框自动消失
                    SaveData(province, city, county, workOrg, detailAddress);
                }

                break;
            case R.id.modify_title_back:
                // Result code 0 with an empty intent marks a back press; a successful save uses
                // position instead.
                setResult(0, new Intent());
                finish();
                break;
        }
    }

    /**
     * Builds a query string with each value URL-encoded as UTF-8, so non-ASCII names become
     * percent escapes, and sends it as a PUT to the user endpoint.
     */
    public void SaveData(final String province, final String city, final String county,
                         final String workOrg, final String detailAddress){
        String url = null;
        try {
            url = "http://api.service.example:88/api/User/?id=9&UserId=" + userId + "&para1=" + URLEncoder.encode(province, "utf-8")
                    + "&para2=" + URLEncoder.encode(city, "utf-8") + "&para3=" + URLEncoder.encode(county, "utf-8")
                    + "&para4=" + URLEncoder.encode(workOrg, "utf-8") + "&para5=" + URLEncoder.encode(detailAddress, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this catch is not reached in practice.
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // The body is parsed twice; a missing error_code or reason key throws
                            // JSONException and goes to the catch below.
                            String err = new JSONObject(s + "").getString("error_code");
                            String reason = new JSONObject(s + "").getString("reason");
                            // Only the string "200" counts as success; any other code shows the
                            // server's reason and keeps the page open.
                            if (err.equals("200")) {
                                // The county goes under "area", the same key onCreate reads
                                // mCounty from, so the next visit preselects the new county.
                                editor = sp.edit();//修改用户信息
                                editor.putString("province", province);
                                editor.putString("city", city);
                                editor.putString("area", county);
                                editor.apply();

                                Intent data = new Intent();
                                data.putExtra("province", province);
                                data.putExtra("city", city);
                                data.putExtra("county", county);
                                data.putExtra("org", workOrg);
                                data.putExtra("address", detailAddress);
                                // The result code is the position extra from the starting intent
                                // rather than a fixed value.
                                setResult(position, data);
                                finish();
                            } else {
                                ToastUtils.showCenter(ModifyAreaPage.this, reason);
                            }
                            // Also sent after finish, so the dialog is closed whether or not the
                            // save succeeded.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(ModifyAreaPage.this, e.toString());
                            handler.sendEmptyMessage(0);
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(ModifyAreaPage.this, volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Created on the main thread, so it runs there; any message, whatever its what value, only
     * dismisses pd.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };



    /**
     * Loads the province list once, starting at index 1 of the result array so element 0 is never
     * shown. Request failures and codes other than "200" leave the spinner without an adapter.
     */
    public void getProvince(){
        StringRequest stringRequest =new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try{
                            String FatherId = new JSONObject(s).getString("error_code");
                            if (FatherId.equals("200")){
                                JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                                for (int i=1;i<jsonArray.length();i++){
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    CommonTypeData commonTypeData1 = new CommonTypeData();
                                    commonTypeData1.setTypeId(obj.getString("TypeId"));
                                    commonTypeData1.setTypeName(obj.getString("TypeName"));
                                    commonTypeData.add(commonTypeData1);
                                }
                                commonTypeAdapter = new CommonTypeAdapter(ModifyAreaPage.this, commonTypeData);
                                spProvince.setAdapter(commonTypeAdapter);
                                // findPosition falls back to 0, so a saved name missing from the
                                // list selects the first province.
                                if (!TextUtils.isEmpty(mProvince)){
                                    int position = findPosition(commonTypeData, mProvince);
                                    spProvince.setSelection(position);
                                }else {
                                    spProvince.setVisibility(View.VISIBLE);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Parses the same way as getProvince, but clears cityData first so switching provinces
     * replaces the cities rather than appending to them.
     */
    public void getCity(final String AreaId){
        StringRequest stringRequest =new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address?id=" + AreaId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try{
                            String FatherId = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if (FatherId.equals("200")){
                                cityData.clear();
                                JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                                for (int i=1;i<jsonArray.length();i++){
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    CommonTypeData commonTypeData2 = new CommonTypeData();
                                    commonTypeData2.setTypeId(obj.getString("TypeId"));
                                    commonTypeData2.setTypeName(obj.getString("TypeName"));
                                    cityData.add(commonTypeData2);
                                }

                                commonTypeAdapter = new CommonTypeAdapter(ModifyAreaPage.this, cityData);
                                spCity.setAdapter(commonTypeAdapter);
                                // mCity is matched against each new list, so after the user
                                // changes province the saved city name is still looked up; if it
                                // is absent, row 0 is selected.
                                if (!TextUtils.isEmpty(mCity)){
                                    int position = findPosition(cityData, mCity);
                                    spCity.setSelection(position);
                                }else {
                                    spCity.setVisibility(View.VISIBLE);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                System.out.println(volleyError.toString());
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Mirrors getCity for the county spinner, requesting the children of the selected city and
     * clearing countryData first.
     */
    public void getCounty(String AreaId){
        StringRequest stringRequest =new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address"
                + "?id=" + AreaId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try{
                            String FatherId = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if (FatherId.equals("200")){
                                countryData.clear();
                                JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                                for (int i=1;i<jsonArray.length();i++){
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    CommonTypeData commonTypeData2 = new CommonTypeData();
                                    commonTypeData2.setTypeId(obj.getString("TypeId"));
                                    commonTypeData2.setTypeName(obj.getString("TypeName"));
                                    countryData.add(commonTypeData2);
                                }
                                commonTypeAdapter = new CommonTypeAdapter(ModifyAreaPage.this, countryData);
                                spCounty.setAdapter(commonTypeAdapter);
                                if (!TextUtils.isEmpty(mCounty)){
                                    int position = findPosition(countryData, mCounty);
                                    spCounty.setSelection(position);
                                }else {
                                    spCounty.setVisibility(View.VISIBLE);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Returns the index of the first row whose name equals dataName, or 0 when none does; for
     * names ["A","B"], "B" gives 1 and "C" gives 0.
     */
    private int findPosition(List<CommonTypeData> data, String dataName){
        int position =0;
        for (int i = 0;i< data.size();i++){
            if (data.get(i).getTypeName().equals(dataName)){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns true only when both fields have text. workOrg is checked first, so at most one toast
     * appears per tap.
     */
    private boolean isEmpty(String workOrg, String detailAddress){
        // 是否为空
        if (TextUtils.isEmpty(workOrg)){
            ToastUtils.showCenter(this, "请输入执业机构！");
            return false;
        }
        if (TextUtils.isEmpty(detailAddress)){
            ToastUtils.showCenter(this, "请输入详细地址！");
            return false;
        }
        return true;
    }
}
