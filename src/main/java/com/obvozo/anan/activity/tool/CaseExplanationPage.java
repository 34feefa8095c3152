/*
 * Loads one server-side configuration entry (id 3 of the Config endpoint) and shows its Name as
 * the page title and its Description, rendered from HTML, as the body. onCreate builds the request
 * URL from the apiUrl string resource, binds the views, then calls Explanation, which sends a
 * single GET through a Volley queue owned by the activity. onDestroy stops that queue. A non-"200"
 * error_code shows the server's reason in a toast. A failed request leaves the views as laid out,
 * because the error listener is empty.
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
 * 案件说明页面
 */
public class CaseExplanationPage extends AppCompatActivity {
    TextView tvBack;//返回
    TextView tvTitle;//标题
    TextView tvContent;//内容

    String apiUrl;//接口地址
    String url;//请求接口
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_explanation_page);

        //获取接口地址
        apiUrl = getResources().getString(R.string.apiUrl);
        //接口地址拼接
        url = apiUrl + "Config?id=3";
        //控件初始化
        initWidget();
        //案件说明
        Explanation();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends its dispatcher threads when the activity goes away. Clearing the
        // field lets Explanation build a fresh queue if it is called again.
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
        // The back button only closes this page and returns no result.
        tvBack = (TextView) findViewById(R.id.explanation_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.explanation_view);
        tvContent = (TextView) findViewById(R.id.explanation_content);
    }

    /**
     * 案件说明
     */
    public void Explanation() {
        // The queue is created lazily, so repeated calls to Explanation reuse the same queue until
        // onDestroy clears it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest jr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    // The body is parsed separately for each field. getString throws JSONException
                    // when a key is missing, which the catch below only logs, and it also coerces
                    // a numeric 200 into the string "200".
                    String error_code = new JSONObject(jsonObject).getString("error_code");
                    String reason = new JSONObject(jsonObject).getString("reason");
                    if (error_code.equals("200")) {
                        JSONObject jsonObj = new JSONObject(jsonObject).getJSONObject("result");
                        tvTitle.setText(jsonObj.getString("Name"));
                        // Description is HTML, so Html.fromHtml turns tags into styled text
                        // instead of showing them literally.
                        tvContent.setText(Html.fromHtml(jsonObj.getString("Description")));
                    } else {
                        Toast.makeText(CaseExplanationPage.this, reason, Toast.LENGTH_SHORT).show();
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
