/*
 * Shows an explanation page fetched from Config entry id 2: a fixed title from a string resource,
 * with the server's Name as a heading and its HTML Description as the body. onCreate binds views,
 * then OtherFee sends one GET through a lazily created Volley queue that onDestroy stops. A
 * non-"200" error_code shows the reason in a toast, malformed JSON is only logged, and network
 * failures show nothing.
 */
package com.obvozo.anan.activity.tool;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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
 * 诉讼费缴纳标准说明页面
 */
public class LawsuitExplanationPage extends AppCompatActivity {
    TextView tvBack;//返回
    TextView tvTitle;//标题
    TextView tvFee;//标题名称
    TextView tvContent;//说明内容

    String apiUrl;//接口地址
    String url;
    RequestQueue requestQueue;//请求队列
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with LawyerExplanationPage, and each page sets its own title text
        // in initWidget.
        setContentView(R.layout.calculate_explanation_page);

        //获取接口地址
        apiUrl = getResources().getString(R.string.apiUrl) ;
        //控件初始化
        initWidget();
        //其他费用
        OtherFee();
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped but the field keeps its reference after destruction.
        if (requestQueue != null) {
            requestQueue.stop();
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
        // The null check lets the page run with a layout that lacks the title view.
        if(tvTitle!=null){
            tvTitle.setText(R.string.lawsuit_fee_pay);
        }
        tvFee=(TextView) findViewById(R.id.calculate_explanation_name);
        tvContent=(TextView) findViewById(R.id.calculate_explanation_content);
    }
    /**
     * 请求接口
     */
    public void OtherFee() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // The URL is rebuilt on each call, so id 2 always selects the same Config entry.
        // CaseExplanationPage reads id 3 from the same endpoint.
        url=apiUrl+"Config?id=2";
        StringRequest jr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    // String.valueOf returns a non-null string unchanged, so this parses the same
                    // text as the plain constructor below.
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    if (error_code.equals("200")) {
                        JSONObject jsonObj = new JSONObject(jsonObject).getJSONObject("result");
                        tvFee.setText(jsonObj.getString("Name"));
                        // Description arrives as HTML and is rendered as styled text.
                        tvContent.setText(Html.fromHtml(jsonObj.getString("Description")));
                    } else {
                        Toast.makeText(LawsuitExplanationPage.this, reason, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        requestQueue.add(jr);
    }
}
