/*
 * Shows one explanation configured on the server. The type extra picks config entry 4 for type 1
 * and entry 5 otherwise, and Explanation fetches that entry from the Config endpoint. A 200 reply
 * puts Name into the title view and Description, rendered from HTML, into the content view; other
 * codes show the reason in a toast. The request queue is made on first use and stopped in
 * onDestroy.
 */
package com.obvozo.anan.activity;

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

public class FosterExplanationPage extends AppCompatActivity {
    TextView tvBack, tvTitle, tvContent;
    /**
     * onCreate overwrites id. type defaults to 0 when the extra is missing, which selects id 5.
     */
    int type, id = 0;
    String apiUrl, url;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_explanation_page);
        type = getIntent().getIntExtra("type", 0);
        // Example: type 1 gives url apiUrl + "Config?id=4"; type 2, or no extra, gives
        // "Config?id=5".
        if (type == 1) {
            id = 4;
        } else {
            id = 5;
        }
        apiUrl = getResources().getString(R.string.apiUrl);
        url = apiUrl + "Config?id=" + id;
        initWidget();
        Explanation();
    }

    private void initWidget() {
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

    public void Explanation() {
        // Reuses an existing queue instead of making a new one for each call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(FosterExplanationPage.this);
        }
        StringRequest jr = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    String error_code = new JSONObject(jsonObject).getString("error_code");
                    String reason = new JSONObject(jsonObject).getString("reason");

                    if (error_code.equals("200")) {
                        JSONObject jsonObj = new JSONObject(jsonObject).getJSONObject("result");
                        tvTitle.setText(jsonObj.getString("Name"));
                        // Html.fromHtml turns markup in Description into styled text, so the tags
                        // themselves are not shown.
                        tvContent.setText(Html.fromHtml(jsonObj.getString("Description")));
                    } else {
                        Toast.makeText(FosterExplanationPage.this, reason, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the title and content keep their layout text.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        requestQueue.add(jr);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers before the activity goes. Clearing the field
        // lets Explanation build a new queue if it is called again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
