/*
 * Shows the usage agreement. onCreate builds a Volley queue, wires the back button, shows a
 * blocking progress dialog and fetches the agreement. The reply's result.Description string is
 * rendered as HTML in a WebView. Each outcome (success, JSON parse failure or network error) posts
 * message 0 to the handler, which closes the dialog. The queue is stopped in onDestroy.
 */
package com.obvozo.anan.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**使用协议
 */
public class AgreementPage extends AppCompatActivity {
    /**
     * Assigned in onCreate before getData queues the request, so it already exists when any Volley
     * callback reaches the handler.
     */
    private ProgressDialog pd;
    private TextView tvBack;
    private TextView tvTitle;
    private WebView content;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_agreement);
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        // Closed only through the handler, so each callback path in getData must send a message or
        // the dialog stays up.
        pd = ProgressDialog.show(this, "", "正在加载...");
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        content = (WebView) findViewById(R.id.agreement_content);
        tvTitle.setText(R.string.use_agreement);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void getData() {
        String interfaceName = "http://api.app.example:88/api/Config?id=6";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, interfaceName, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try { // 获取json内容
                    JSONObject jsonObject = new JSONObject(response);
                    // Reads the nested result object. A missing key throws JSONException and goes
                    // to the catch, which still closes the dialog.
                    String object = jsonObject.getJSONObject("result").getString("Description");
                    // Relative references inside the HTML resolve against the given base URL. The
                    // null history URL means no history entry is recorded for this content.
                    content.loadDataWithBaseURL("http://api.app.example/api/fileuploads?filename=", object, "text/html", "UTF-8", null);
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest); // 加载进队列
    }

    /**
     * Any message closes the dialog, whatever its what value.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();    //关闭ProgressDialog
        }
    };
}
