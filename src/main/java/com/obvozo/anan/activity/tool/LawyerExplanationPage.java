/*
 * Shows a lawyer-fee explanation chosen by the "cityId" string extra. onCreate reads that extra,
 * binds the shared calculate_explanation_page layout and sets its title, then OtherFee sends one
 * GET to Lawyer?id=<cityId> through a lazily created Volley queue. On error_code "200", the
 * result's FileName becomes the heading and FileContent, rendered from HTML, the body. Otherwise
 * the server's reason is toasted centre-screen, and network failures toast a fixed message there
 * too. onDestroy stops the queue and clears the field.
 */
package com.obvozo.anan.activity.tool;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师服务提成费用说明页面
 */
public class LawyerExplanationPage extends AppCompatActivity {
    TextView tvBack;//返回
    TextView tvTitle;//标题
    TextView tvName;//标题名称
    TextView tvContent;//说明内容

    String apiUrl;//接口地址
    String cityId;
    String otherUrl;

    /**
     * The toast field keeps the most recent message so its gravity can be set before show().
     */
    Toast toast;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_explanation_page);

        //获取接口地址
        apiUrl = getResources().getString(R.string.apiUrl) ;
        // Callers must start this activity with a "cityId" extra. getExtras() returns null when
        // the intent carries no extras, and a missing key yields null, which ends up in the URL as
        // "null".
        cityId=getIntent().getExtras().getString("cityId");

        //控件初始化
        initWidget();
        //其他费用
        OtherFee();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatchers with the activity. Nulling it lets OtherFee
        // create a new one if called again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * 控件初始化
     */
    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.calculate_explanation_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle=(TextView) findViewById(R.id.calculate_explanation_view);
        // The title view is optional in the shared layout, hence the null check before setting the
        // fixed title text.
        if(tvTitle!=null){
            tvTitle.setText(R.string.lawyer_fee_basis);
        }
        tvName=(TextView) findViewById(R.id.calculate_explanation_name);
        tvContent=(TextView) findViewById(R.id.calculate_explanation_content);
    }


    /**
     * 请求接口
     */
    public void OtherFee() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // The city id is sent as given, with no encoding, so it must already be valid in a query
        // string.
        otherUrl=apiUrl+"Lawyer?id="+cityId;
        StringRequest jr = new StringRequest(Request.Method.GET, otherUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    // getString throws JSONException for a missing key, and the catch only logs
                    // it, leaving the views unchanged. Numeric codes are coerced, so 200 matches
                    // "200".
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    if (error_code.equals("200")) {
                        JSONObject jsonObj = new JSONObject(jsonObject).getJSONObject("result");
                        // This endpoint's result uses FileName and FileContent rather than the
                        // Config fields Name and Description.
                        tvName.setText(jsonObj.getString("FileName"));
                        tvContent.setText(Html.fromHtml(jsonObj.getString("FileContent")));
                    }else {
                        // Server-side failures show the reason centred, the same way network
                        // failures are shown below.
                        toast = Toast.makeText(LawyerExplanationPage.this, reason, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures show a message in the centre of the screen.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toast = Toast.makeText(LawyerExplanationPage.this, "网络请求失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        requestQueue.add(jr);
    }
}
