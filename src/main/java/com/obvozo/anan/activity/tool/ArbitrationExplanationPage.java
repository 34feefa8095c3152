/*
 * Shows the arbitration fee basis for one arbitral body, reusing the calculate_explanation_page
 * layout with its own title. onCreate reads agencyId from the intent, builds the widgets, shows a
 * progress dialog and calls Rule from a new thread. Rule fetches the body by id and fills the name
 * and the HTML content. Volley delivers callbacks on the main thread, so the views are updated
 * there. Every callback outcome posts to handler, which dismisses the dialog.
 */
package com.obvozo.anan.activity.tool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ArbitrationExplanationPage extends AppCompatActivity {

    TextView tvBack;
    TextView tvTitle;
    TextView tvName;
    TextView tvContent;

    String apiUrl;
    String Url;
    String agencyId;

    private ProgressDialog pd;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_explanation_page);

        apiUrl = getResources().getString(R.string.apiUrl);

        Bundle bundler = getIntent().getExtras();
        agencyId = bundler.getString("agencyId");

        // The widgets must exist before Rule runs, because its callback writes to tvName and
        // tvContent.
        initWidget();

        pd = ProgressDialog.show(ArbitrationExplanationPage.this, "", "正在加载...");
        // Touching outside closes the dialog early; the later dismiss from handler then acts on a
        // dialog already closed.
        pd.setCanceledOnTouchOutside(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Rule();
            }
        }).start();

    }

    private void initWidget(){
        tvBack = (TextView) findViewById(R.id.calculate_explanation_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.calculate_explanation_view);
        if(tvTitle != null){
            tvTitle.setText(R.string.arbitration_fee_basis);
        }
        tvName = (TextView) findViewById(R.id.calculate_explanation_name);
        tvContent = (TextView) findViewById(R.id.calculate_explanation_content);
    }

    public void Rule() {
        // Creates a fresh queue for each call instead of a shared one; each callback stops it once
        // its single request has finished.
        final RequestQueue requestQueue = Volley.newRequestQueue(ArbitrationExplanationPage.this);
        Url = apiUrl + "ArbitralBody?id=" + agencyId;
        StringRequest jr = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                requestQueue.stop();
                try {
                    String error_code = new JSONObject(jsonObject).getString("error_code");
                    String reason = new JSONObject(jsonObject).getString("reason");
                    if(error_code.equals("200")){
                        JSONObject jsonObj = new JSONObject(jsonObject).getJSONObject("result");
                        tvName.setText(jsonObj.getString("FlieName"));
                        // The content is HTML and is rendered through Html.fromHtml rather than
                        // shown as raw markup.
                        tvContent.setText(Html.fromHtml(jsonObj.getString("FlieContent")));
                    } else {
                        toast = Toast.makeText(ArbitrationExplanationPage.this, reason, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Sent after both the success and the server-error branches, and again below
                    // on a parse failure and a network error, so the dialog is closed in every
                    // callback outcome.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                Toast.makeText(ArbitrationExplanationPage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        // 60-second timeout, one retry, backoff multiplier 1.0.
        jr.setRetryPolicy(new DefaultRetryPolicy(1000*60, 1, 1.0f));
        requestQueue.add(jr);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there;
     * any message dismisses the dialog.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();}
    };

}
