/*
 * Shows an informational page. On creation it fetches a config record and, when the reply's
 * error_code is "200", loads the record's Description HTML into the WebView; any other code shows
 * the server's reason as a toast.
 */
package com.obvozo.anan.activity.letter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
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

public class RelatedAnAnPage extends AppCompatActivity {

    private TextView tvBack;
    private TextView tvTitle;
    private WebView webView;
    /**
     * Created lazily in Explanation and stopped in onDestroy only if it exists.
     */
    private RequestQueue requestQueue;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_related_anan);
        initWidget();
        Explanation();
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before Explanation created the queue.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    // 初始化控件
    private void initWidget(){
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        webView = (WebView) findViewById(R.id.related_web_view);

        tvTitle.setText(R.string.related_anan);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Request failures are ignored, leaving the WebView blank.
     */
    public void Explanation(){
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(
                //参数一：请求 的的类型：
                Request.Method.GET,
                //参数二：请求的URL
                "http://api.service.example:88/api/Config?id=1",
                //参数三：请求后成功的回调方法
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try{
                            String FatherId = new JSONObject(s).getString("error_code");
                            // Read before the code check, so a reply without a reason key throws
                            // even when the code is "200", and nothing is shown.
                            String reason = new JSONObject(s).getString("reason");
                            if (FatherId.equals("200")){
                                JSONObject obj = new JSONObject(s).getJSONObject("result");
                                String html = obj.getString("Description");
                                // The base URL lets relative paths in the HTML, such as image
                                // sources, resolve against the file endpoint.
                                webView.loadDataWithBaseURL("http://api.service.example/api/fileuploads?filename=",
                                        html, "text/html", "UTF-8",null);
                            }else {
                                Toast.makeText(RelatedAnAnPage.this, reason, Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                //参数四：请求失败的回调方法
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        //发送请求
        requestQueue.add(stringRequest);
    }
}
