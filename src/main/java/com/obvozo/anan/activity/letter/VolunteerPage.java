/*
 * Shows and submits the current user's volunteer application for a province and city. onCreate
 * reads the stored user id and the incoming province, city and position extras, then getData asks
 * the server whether this user already has an application. If not, getData1 checks whether the
 * shown area already has a volunteer, and getzData fetches that volunteer's name. Picking a new
 * area through SelectProvince reruns getData1, and the button posts the application through
 * Determine. All requests share one Volley queue, and province and city are shared fields that
 * server responses and the picker both overwrite.
 */
package com.obvozo.anan.activity.letter;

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
import com.obvozo.anan.activity.SelectProvince;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolunteerPage extends AppCompatActivity {

    TextView tvBack;//返回
    RelativeLayout volunteer_layout1;//省会城市选择
    TextView tvArea;
    TextView tvNow;//志愿者现有状态
    Button volunteerBtn;//申请按钮

    String apiUrl;
    /**
     * Both URLs are built from the same Volunteer path; the lookups use GET with query parameters
     * and the application uses POST with a JSON body.
     */
    String areaUrl;//查询地区状态接口
    String volunteerUrl;//申请志愿者接口

    RequestQueue requestQueue;
    /**
     * Holds the most recent toast only; each Show call replaces it.
     */
    Toast toast;

    /**
     * Falls back to 0 when no user id is stored, and is then sent as-is in the lookup and the
     * application.
     */
    int userId;
    int status;//申请状态 0申请待审核、1通过、2未通过
    String address = "";
    String province = "";
    String city = "";
    /**
     * Taken from the launching intent and handed back as the result code when the back button is
     * tapped.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_volunteer);

        // userInfo preferences are expected to hold the signed-in user's id under the key userId.
        SharedPreferences info = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = info.getInt("userId", 0);

        apiUrl = getResources().getString(R.string.apiUrl);
        areaUrl = apiUrl + "Volunteer";
        volunteerUrl = apiUrl + "Volunteer";

        // The launching intent must carry extras; absent keys give empty province and city and
        // position 0.
        Bundle info1 = getIntent().getExtras();
        province = info1.getString("province", "");
        city = info1.getString("city", "");
        position = info1.getInt("position", 0);

        requestQueue = Volley.newRequestQueue(this);

        // Widgets are bound before getData so its response callbacks can write to tvArea, tvNow
        // and volunteerBtn.
        initWidget();
        getData();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.volunteer_title_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                VolunteerPage.this.setResult(position,intent);
                finish();
            }
        });

        volunteer_layout1 = (RelativeLayout) findViewById(R.id.volunteer_layout1);
        tvArea = (TextView) findViewById(R.id.volunteer_layout1_texts);
        // address is empty here, so the area row stays blank until a response or a picker result
        // fills it.
        if (tvArea != null) {
            tvArea.setText(address);
        }
        volunteer_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The current province and city are passed to the picker, which is started with
                // request code 100; onActivityResult checks only the result code.
                Bundle info = new Bundle();
                info.putString("province", province);
                info.putString("city", city);
                info.putInt("position", 6);
                info.putInt("modal", 1);
                intent.putExtras(info);
                intent.setClass(VolunteerPage.this, SelectProvince.class);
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

    //查询当前用户的志愿者申请状态，无申请时查询所选地区
    private void getData() {
        // Looks up by user id only; a 200 reply means this user already has an application, which
        // then decides the labels and the button.
        StringRequest request = new StringRequest(Request.Method.GET,areaUrl +"?UserId=" + userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String error_code = null;
                try {
                    // The reply is parsed again for each field; a missing error_code, reason or
                    // result field throws JSONException, which is only printed and leaves the
                    // screen unchanged.
                    error_code = (new JSONObject(s)).getString(
                            "error_code");
                    String reason = null;
                    reason = (new JSONObject(s)).getString("reason");

                    if(error_code.equals("200")){
                        JSONObject result = (new JSONObject(s)).getJSONObject("result");
                        province = result.getString("Province");
                        // org.json returns a JSON null through getString as the text "null", so it
                        // is cleared to keep "null" out of the area label.
                        if (province.equals("null")) {
                            province = "";
                        }
                        city = result.getString("City");
                        if (city.equals("null")) {
                            city = "";
                        }
                        tvArea.setText(province+city);
                        status = result.getInt("Status");

                        // Statuses 0 and 1 grey out and disable the button so the user cannot
                        // apply again; 2 re-enables it. Any other value leaves the label and
                        // button as they were.
                        switch (status){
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

                    }else {
                        // A non-200 reply means the user has no application, so the area from the
                        // intent is shown and checked for an existing volunteer.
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
                // Network errors are only printed, so the labels keep their layout defaults.
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(request);
    }

    private void getData1() {
        // Queries by the current province and city; a 200 reply means the area already has a
        // volunteer.
        StringRequest request = new StringRequest(Request.Method.GET,areaUrl +"?Province="+province+"&City="+city , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String error_code = null;
                try {
                    error_code = (new JSONObject(s)).getString(
                            "error_code");
                    String reason = null;
                    reason = (new JSONObject(s)).getString("reason");

                    if(error_code.equals("200")){
                        JSONObject result = (new JSONObject(s)).getJSONObject("result");
                        province = result.getString("Province");
                        if (province.equals("null")) {
                            province = "";
                        }
                        city = result.getString("City");
                        if (city.equals("null")) {
                            city = "";
                        }
                        tvArea.setText(province+city);
                        status = result.getInt("Status");
                        // The existing volunteer's UserId becomes a user lookup, e.g. UserId 15
                        // gives apiUrl + "User/15". The button is disabled because the area is
                        // taken.
                        getzData(apiUrl + "User/" + result.getInt("UserId"));

                        volunteerBtn.setEnabled(false);
                        volunteerBtn.setBackgroundResource(R.color.ColorGray);
                    }else {
                        // A non-200 reply means the area is free, so applying is allowed.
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
        requestQueue.add(request);
    }

    /**
     * Fetches the user record at url and names it in tvNow; a non-200 reply is shown to the user
     * as its reason text.
     */
    public void getzData(String url) {

        StringRequest nameReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String error_code = null;
                try {
                    error_code = (new JSONObject(s)).getString(
                            "error_code");
                    String reason = null;
                    reason = (new JSONObject(s)).getString("reason");

                    if (error_code.equals("200")) {

                        JSONObject result = (new JSONObject(s))
                                .getJSONObject("result");
                        // A null RealName comes back as the text "null", so a generic taken
                        // message is shown instead.
                        if (!result.getString("RealName").equals("null")) {
                            tvNow.setText("该地区志愿者为" + result.getString("RealName"));
                        } else {
                            tvNow.setText("该地区已有志愿者");
                        }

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
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(nameReq);
    }

    //申请志愿者
    public void Determine(){
        JSONObject JObj;//封装JObj json数据
        // The body carries UserId as a string plus the current province and city, which may be
        // empty after null clearing.
        Map<String, String> params = new HashMap<String, String>();

        params.put("UserId", String.valueOf(userId));
        params.put("Province", province);
        params.put("City", city);

        JObj = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, volunteerUrl, JObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String error_code = null;
                try {
                    // The already parsed reply is turned back into text and parsed again, which
                    // gives the same fields.
                    error_code = (new JSONObject(String.valueOf(jsonObject))).getString(
                            "error_code");

                    String reason = null;

                    reason = (new JSONObject(String.valueOf(jsonObject))).getString("reason");

                    if (error_code.equals("200")) {
                        Show("申请成功");
                        // After success the button is disabled so the same application is not
                        // posted twice from this screen.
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
                Show("申请失败，请检查网络后重试");
            }
        });

        // 60000 ms first timeout, 1 retry and backoff multiplier 1.0: Volley adds timeout ×
        // multiplier on retry, so the second attempt waits up to 120000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1,1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED, so a cancelled picker keeps the current area. Any
        // other result code counts as a pick, and data must then carry province and city.
        if (resultCode == 0)
            return;
        province = data.getStringExtra("province");
        city = data.getStringExtra("city");

        String area = province + city;
        tvArea.setText(area);
        // Only the newly picked area is checked; the user's own application is not looked up
        // again.
        getData1();
    }

    //自定义Toast，居中显示
    public void Show(String str) {
        toast = Toast.makeText(VolunteerPage.this, str, Toast.LENGTH_SHORT);
        // Centers the toast instead of using its default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not sent after
        // the screen closes.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
