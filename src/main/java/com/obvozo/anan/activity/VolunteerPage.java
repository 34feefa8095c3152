/*
 * Shows the current user's volunteer standing for a province and city, and lets them pick another
 * region and apply for it. onCreate reads the user id from shared preferences and the starting
 * region from the intent, then getData asks the server for this user's application and shows its
 * status. If the user has none, getData1 checks whether the region already has a volunteer, and
 * getzData fetches that volunteer's name. Picking a region in ProvinceSelect re-runs getData1, and
 * Determine posts an application for whatever province and city are held at click time. All
 * requests share one lazily created Volley queue, which is stopped in onDestroy.
 */
package com.obvozo.anan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolunteerPage extends AppCompatActivity {

    TextView tvBack;
    RelativeLayout volunteer_layout1;
    TextView tvArea;
    TextView tvNow;
    Button volunteerBtn;

    /**
     * Only copied into tvArea once, in initWidget; nothing here assigns it, so the area text
     * starts empty until a response or a region pick fills it.
     */
    String address = "";
    /**
     * Province and city are overwritten by the intent extras, by server responses and by the
     * ProvinceSelect result; every request reads their current values.
     */
    String province = "";
    String city = "";
    String apiUrl;
    String areaUrl;
    String volunteerUrl;
    /**
     * Falls back to 0 when the "userInfo" preferences hold no id.
     */
    int userId;
    /**
     * Handed back as the result code when the user leaves through the back label.
     */
    int position;
    /**
     * Status codes handled in getData are 0 (under review), 1 (approved) and 2 (rejected).
     */
    int status;

    Toast toast;

    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volunteer_page);

        SharedPreferences userInfo = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = userInfo.getInt("userId", 0);
        apiUrl = getResources().getString(R.string.apiUrl);
        // Both URLs point at the same endpoint: region and status lookups use GET, and the
        // application is sent with POST.
        areaUrl = apiUrl + "Volunteer";
        volunteerUrl = apiUrl + "Volunteer";

        Bundle bundler = getIntent().getExtras();
        province = bundler.getString("province", "");
        city = bundler.getString("city", "");
        position = bundler.getInt("position", 0);

        // The widgets must be looked up before getData, because its callback writes to tvArea,
        // tvNow and volunteerBtn.
        initWidget();
        getData();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.volunteer_title_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intents = new Intent();
                setResult(position, intents);
                finish();
            }
        });

        volunteer_layout1 = (RelativeLayout) findViewById(R.id.volunteer_layout1);
        tvArea = (TextView) findViewById(R.id.volunteer_layout1_texts);
        if (tvArea != null) {
            tvArea.setText(address);
        }
        volunteer_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("province", province);
                bundle.putString("city", city);
                // Request code 100 is not checked in onActivityResult; only a nonzero result code
                // counts as a pick.
                bundle.putInt("position", 6);
                bundle.putInt("modal", 1);
                intent.putExtras(bundle);
                intent.setClass(VolunteerPage.this, ProvinceSelect.class);
                startActivityForResult(intent, 100);
            }
        });

        tvNow = (TextView) findViewById(R.id.volunteer_layout2_texts);

        volunteerBtn = (Button) findViewById(R.id.volunteer_btn);
        volunteerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Determine();
            }
        });
    }

    private void getData(){
        RequestQueue requestQueue = getRequestQueue();
        // Looks up the application filed by this user id, not by region.
        StringRequest sr = new StringRequest(Request.Method.GET, areaUrl + "?UserId=" + userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    // error_code is compared as the string "200"; any other value is treated as
                    // "no application for this user".
                    if(error_code.equals("200")){
                        JSONObject jsonObj = new JSONObject(s).getJSONObject("result");
                        province = jsonObj.getString("Province");
                        // A JSON null read with getString comes back as the text "null", so it is
                        // turned into an empty string before display.
                        if(province.equals("null")){
                            province = "";
                        }
                        city = jsonObj.getString("City");
                        if(city.equals("null")){
                            city = "";
                        }
                        tvArea.setText(province+city);
                        status = jsonObj.getInt("Status");
                        // A status outside 0–2 leaves tvNow and the button as they were.
                        switch (status) {
                            case 0:
                                tvNow.setText("申请正在审核中");
                                volunteerBtn.setEnabled(false);
                                volunteerBtn.setBackgroundResource(R.color.ColorGray);
                                break;
                            case 1:
                                tvNow.setText("审核通过");
                                volunteerBtn.setEnabled(false);
                                volunteerBtn.setBackgroundResource(R.color.ColorGray);
                                break;
                            case 2:
                                tvNow.setText("审核不通过");
                                volunteerBtn.setEnabled(true);
                                volunteerBtn.setBackgroundResource(R.color.colorPrimary);
                                break;
                        }
                    }
                    else{
                        // With no application of their own, the region from the intent is shown
                        // and getData1 checks whether it already has a volunteer.
                        tvArea.setText(province+city);
                        getData1();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(sr);
    }

    private void getData1(){
        RequestQueue requestQueue = getRequestQueue();
        // Province and city are placed into the query string unchanged.
        StringRequest sr = new StringRequest(Request.Method.GET, areaUrl + "?Province=" + province + "&City=" + city, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if(error_code.equals("200")){
                        JSONObject jsonObj = new JSONObject(s).getJSONObject("result");
                        province = jsonObj.getString("Province");
                        if(province.equals("null")){
                            province = "";
                        }
                        city = jsonObj.getString("City");
                        if(city.equals("null")){
                            city = "";
                        }
                        tvArea.setText(province+city);
                        status = jsonObj.getInt("Status");
                        // The region already has a volunteer, so that volunteer's user record is
                        // fetched for the name and applying is disabled.
                        getzData(apiUrl + "User/" + jsonObj.getInt("UserId"));
                        volunteerBtn.setEnabled(false);
                        volunteerBtn.setBackgroundResource(R.color.ColorGray);
                    }
                    else{
                        // Nobody holds this region, so the apply button is turned back on.
                        tvNow.setText("该地区暂无志愿者");
                        volunteerBtn.setEnabled(true);
                        volunteerBtn.setBackgroundResource(R.color.colorPrimary);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(sr);
    }

    public void getzData(String url){// 发送请求
        RequestQueue requestQueue = getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if(error_code.equals("200")){
                        JSONObject jsonObj = new JSONObject(s).getJSONObject("result");
                        // A missing real name arrives as the text "null", and a generic "region
                        // already has a volunteer" message is shown instead.
                        if(!jsonObj.getString("RealName").equals("null")){
                            tvNow.setText("该地区志愿者为" + jsonObj.getString("RealName"));
                        }
                        else{
                            tvNow.setText("该地区已有志愿者");
                        }
                    }
                    else{
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(sr);
    }

    public void Determine() {// 网络请求提交数据
        RequestQueue requestQueue = getRequestQueue();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", String.valueOf(userId));
        params.put("Province", province);
        params.put("City", city);
        // The map becomes the JSON body, with userId sent as a string.
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, volunteerUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The response is turned back into text and re-parsed only to read error_code
                    // and reason.
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    if (error_code.equals("200")) {
                        Show("申请成功");
                        // After a successful application the button stays disabled, so the same
                        // region cannot be submitted twice from this screen.
                        volunteerBtn.setEnabled(false);
                        volunteerBtn.setBackgroundResource(R.color.ColorGray);
                    } else {
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Show("提交失败，请检查网络后重试");
            }
        });
        // 60-second timeout, one retry, backoff multiplier 1.0.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(jr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 0 is RESULT_CANCELED; any other code is read as a region pick, and data is
        // expected to carry "province" and "city".
        if(resultCode != 0){
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            String area = province + city;
            tvArea.setText(area);
            // Re-checks the newly picked region so the status line and button match it.
            getData1();
        }
    }

    public void Show(String info){
        // Each call replaces the stored toast with a new centred one.
        toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(VolunteerPage.this);
        }
        return queue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Stops the shared queue's dispatch threads, so no further queued requests are
            // processed once the activity is gone.
            queue.stop();
        }
    }
}
