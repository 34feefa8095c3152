/*
 * Collects a title and body for a new announcement in the group named by the "groupId" extra and
 * posts them as JSON together with the stored user id. onClick validates the trimmed inputs with
 * checkInput, shows a progress dialog and calls Publish. The response handlers dismiss the dialog
 * through the handler and, when error_code is "200", finish with result 101 so that
 * AnnouncementPage reloads its list. The title back button returns result 0, which the list page
 * ignores.
 */
package com.obvozo.anan.activity.letter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementPublishPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle;
    private Button publishBtn;
    private EditText etTitle, etContent;
    RequestQueue requestQueue;
    private ProgressDialog pd;
    /**
     * pd is assigned only when a publish starts, and messages are sent only from that request's
     * callbacks, so pd is set by the time one arrives.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };
    private String groupId;
    private int userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_publish);
        requestQueue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        // Read from the "userInfo" preferences; 0 if no user id was ever stored.
        userId = getSharedPreferences("userInfo", 0).getInt("userId", 0);
        initWidget();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        etTitle = (EditText) findViewById(R.id.publish_title_et);
        etContent = (EditText) findViewById(R.id.publish_content_et);
        publishBtn = (Button) findViewById(R.id.publish_btn);
        tvTitle.setText("发布公告");
        tvBack.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                // Result 0 tells AnnouncementPage not to refresh.
                setResult(0, new Intent());
                finish();
                break;
            case R.id.publish_btn:
                String title = etTitle.getText().toString().trim();
                String content = etContent.getText().toString().trim();
                // checkInput shows its own toast and returns false for an empty field, in which
                // case no dialog is shown and no request is sent.
                if (checkInput(title, content)) {
                    pd = ProgressDialog.show(this, "", "正在加载,请等待...");
                    Publish(groupId, title, content);
                }
                break;
        }
    }

    public void Publish(String groupId, String title, String content) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupid", groupId);
        map.put("title", title);
        map.put("Memo", content);
        map.put("userid", userId + "");
        // Every value in the body is a string, including userid, for example 7 becomes "7".
        JSONObject obj = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://api.service.example:88/api/GroupNotice", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String code = new JSONObject(String.valueOf(response)).getString("error_code");
                    new JSONObject(String.valueOf(response)).getString("reason");
                    // For any code other than "200" the screen stays open so the user can retry;
                    // only the dialog is dismissed.
                    if (code.equals("200")) {
                        Intent intent = new Intent();
                        // 101 is nonzero, so AnnouncementPage.onActivityResult calls getData and
                        // the new announcement appears.
                        setResult(101, intent);
                        finish();
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                    ErrorUtils.ErrorToast(AnnouncementPublishPage.this, e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(0);
                ErrorUtils.ErrorToast(AnnouncementPublishPage.this, error.toString());
            }
        });
        // Each attempt may wait up to 60000 ms, while the retry count and backoff multiplier stay
        // at Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    public boolean checkInput(String title, String content) {
        // Inputs arrive trimmed, so whitespace-only text counts as empty. The title is checked
        // first, so at most one toast appears per tap.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showShort(this, "请输入公告名称！");
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(this, "请输入公告内容！");
            return false;
        }
        return true;
    }
}
