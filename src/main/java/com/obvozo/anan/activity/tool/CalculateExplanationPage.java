/*
 * Shows a calculation explanation in a WebView, chosen by the calculateType and typeId extras.
 * onCreate reads the extras, sets the title by type, shows a progress dialog and sends one Volley
 * GET: type 1 goes to FeeExplanation, 3 to getExplanation, and 2, 4, 5 and 6 to OtherExplanation.
 * Each response handler expects error_code, reason and a result object. On code "200" it loads the
 * result's HTML into the WebView, otherwise it toasts the reason, and every path posts to handler
 * to dismiss the dialog. Other types send no request, so the dialog stays until the user touches
 * outside it.
 */
package com.obvozo.anan.activity.tool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计算详解
 *
 */
public class CalculateExplanationPage extends AppCompatActivity{

    private TextView tvBack;
    private TextView tvTitle;
    /**
     * Passed unchanged as the id query parameter of whichever request is sent.
     */
    private String typeId;
    /**
     * Defaults to 0 when the extra is missing, which matches no case: no title is set and no
     * request is sent.
     */
    private int calculateType;
    private WebView webView;
    private ProgressDialog pd;

    /**
     * Created in onCreate and stopped in onDestroy; all three requests go through it.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_explanation);
        Intent i = getIntent();
        typeId = i.getStringExtra("typeId");
        calculateType = i.getIntExtra("calculateType", 0);
        // The queue must exist before any request method runs below.
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        // Shown after initWidget and dismissed only through handler or by a touch outside it.
        pd = ProgressDialog.show(this, "", "正在加载...");
        pd.setCanceledOnTouchOutside(true);
        switch (calculateType){
            case 1:
                FeeExplanation(typeId);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                OtherExplanation(typeId);
                break;
            case 3:
                getExplanation(typeId);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Stops dispatching the queued requests once the page closes.
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget(){
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        webView = (WebView) findViewById(R.id.explanation_content);

        // Uses the same type numbers as the request switch in onCreate.
        switch (calculateType){
            case 1:
                tvTitle.setText(R.string.lawyer_fee_basis);
                break;
            case 2:
                tvTitle.setText(R.string.lawsuit_fee_pay);
                break;
            case 3:
                tvTitle.setText(R.string.arbitration_fee_basis);
                break;
            case 4:
                tvTitle.setText(R.string.calculate_case_explanation);
                break;
            case 5:
                tvTitle.setText(R.string.calculate_foster_explanation);
                break;
            case 6:
                tvTitle.setText(R.string.calculate_person_explanation);
                break;
        }
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Any message dismisses the dialog, and the message content is ignored. The handler is bound
     * to the Looper of the thread that creates the activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    /**
     * 仲裁申请计算规则
     * @param typeId    id
     */
    public void getExplanation(String typeId){
        // Arbitration rules. The HTML is read from result.FlieContent, with exactly that key.
        String url = "http://api.calc-service.example:88/api/ArbitralBody?id="+typeId;
        StringRequest stringRequest=new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Each lookup parses the body again. A missing key throws
                            // JSONException, which the catch below turns into a toast and a
                            // dismiss.
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if(error_code.equals("200")) {
                                String content = new JSONObject(response).getJSONObject("result").getString("FlieContent");
                                // The base URL lets relative links and images inside the HTML
                                // resolve against the file upload path.
                                webView.loadDataWithBaseURL("http://api.calc-service.example/api/fileuploads?filename=", content, "text/html", "UTF-8", null);
                            } else {
                                ToastUtils.showCenter(CalculateExplanationPage.this, reason);
                            }
                            // Dismisses the dialog on success and on a server error code alike.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(CalculateExplanationPage.this, e.toString());
                            handler.sendEmptyMessage(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorUtils.ErrorToast(CalculateExplanationPage.this, error.toString());
                        handler.sendEmptyMessage(0);
                    }
                }
        );

        // Sets a 60-second timeout, one retry and a backoff multiplier of 1.0; the other two
        // requests keep Volley's default policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * 律师服务收费依据
     * @param typeId    id
     */
    public void FeeExplanation(String typeId){
        // Lawyer fee basis. The HTML is read from result.FileContent.
        String url = "http://api.calc-service.example:88/api/Lawyer?id="+typeId;
        StringRequest stringRequest=new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if(error_code.equals("200")){
                                String content = new JSONObject(response).getJSONObject("result").getString("FileContent");
                                webView.loadDataWithBaseURL("http://api.calc-service.example/api/fileuploads?filename=", content, "text/html", "UTF-8", null);
                            }else {
                                ToastUtils.showCenter(CalculateExplanationPage.this, reason);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(CalculateExplanationPage.this, e.toString());
                            handler.sendEmptyMessage(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorUtils.ErrorToast(CalculateExplanationPage.this, error.toString());
                        handler.sendEmptyMessage(0);
                    }
                }
        );

        requestQueue.add(stringRequest);
    }

    /**
     * 其他计算说明
     * @param typeId    id
     */
    public void OtherExplanation(String typeId){
        // Config description for types 2, 4, 5 and 6. This one endpoint serves all four, and only
        // typeId tells them apart.
        String url = "http://api.calc-service.example:88/api/Config?id="+typeId;
        StringRequest stringRequest=new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if(error_code.equals("200")){
                                // The HTML here is read from result.Description rather than a
                                // file-content key.
                                String content = new JSONObject(response).getJSONObject("result").getString("Description");
                                webView.loadDataWithBaseURL("http://api.calc-service.example/api/fileuploads?filename=", content, "text/html", "UTF-8", null);
                            }else {
                                ToastUtils.showCenter(CalculateExplanationPage.this, reason);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(CalculateExplanationPage.this, e.toString());
                            handler.sendEmptyMessage(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorUtils.ErrorToast(CalculateExplanationPage.this, error.toString());
                        handler.sendEmptyMessage(0);
                    }
                }
        );

        requestQueue.add(stringRequest);
    }
}
