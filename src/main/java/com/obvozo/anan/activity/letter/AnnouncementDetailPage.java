/*
 * Loads one group announcement by the id passed as "announcementId" and shows its title,
 * publisher, content and date. onCreate shows a blocking progress dialog and then fires the GET
 * request. Every outcome posts an empty message to the handler, whose only job is to dismiss that
 * dialog on the main thread: success, a non-200 error_code, a JSON failure and a network error.
 * The request queue is stopped in onDestroy.
 */
package com.obvozo.anan.activity.letter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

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

public class AnnouncementDetailPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle;
    private TextView tvPublishTitle, tvPublishTime, tvPublishPerson, tvPublishContent;
    RequestQueue requestQueue;
    private ProgressDialog pd;
    /**
     * Dismisses pd; this works because pd is assigned in onCreate before getData can produce any
     * callback.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };
    private int id ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        Intent intent=getIntent();
        // Falls back to 0 when the extra is missing, and that 0 is then sent as the id query
        // value.
        id=intent.getIntExtra("announcementId",0);
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        // Shown after initWidget and before getData, so the dialog exists by the time any response
        // handler asks the handler to dismiss it.
        pd = ProgressDialog.show(this, "", "正在加载,请等待...");
        getData();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvPublishTitle = (TextView) findViewById(R.id.announcement_publish_title);
        tvPublishTime = (TextView) findViewById(R.id.announcement_publish_time);
        tvPublishPerson = (TextView) findViewById(R.id.announcement_publish_person);
        tvPublishContent = (TextView) findViewById(R.id.announcement_publish_content);
        tvTitle.setText("公告详情");
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
        }
    }
    private void getData() {
        StringRequest request = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/GroupNotice?id="+id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");
                    if (code.equals("200")) {
                        JSONObject result= new JSONObject(response).getJSONObject("result");
                        tvPublishTitle.setText(result.getString("title"));
                        tvPublishPerson.setText(result.getString("publish"));
                        tvPublishContent.setText(result.getString("Memo"));
                        String s = result.getString("AddDate");
                        // Keeps only the text before the first "T", so a value shaped like
                        // "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd"; this relies on the server
                        // including a T.
                        s = s.substring(0, s.indexOf("T"));
                        tvPublishTime.setText(s);
                    } else {
                        // On a non-200 code the fields keep their layout defaults and only the
                        // server's reason is shown.
                        ToastUtils.showCenter(AnnouncementDetailPage.this, reason);
                    }
                    // Reached on both the success and the error-code branch, so the dialog closes
                    // either way.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(AnnouncementDetailPage.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue that was created for this screen when the screen is closed.
        requestQueue.stop();
        super.onDestroy();
    }
}
