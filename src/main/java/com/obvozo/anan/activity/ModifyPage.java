/*
 * Lets the user edit one text value of a note and save it to the server with a PUT request.
 * onCreate reads the row position, current text and note id from the launching Intent, and
 * initWidget puts that text in the edit box. Tapping save shows a progress dialog and calls
 * SaveData, whose Volley callbacks either close the activity and hand the new text back, or show a
 * toast. The progress dialog is shared state: onClick creates it and the handler dismisses it once
 * a reply or error arrives.
 */
package com.obvozo.anan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPage extends AppCompatActivity implements View.OnClickListener {

    private TextView tvBack;
    private EditText etInput;
    private TextView tvSave;

    /**
     * Initial text from the "info" extra; it fills the edit box once and is not updated
     * afterwards.
     */
    private String info;
    /**
     * Row index from the caller, sent as the id query parameter and reused as the result code on
     * success.
     */
    private int position;
    private int noteId;
    private ProgressDialog pd;

    RequestQueue requestQueue;
    /**
     * Any message this handler receives dismisses pd, so pd must already have been shown by
     * onClick before a request can post to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_view);
        requestQueue = Volley.newRequestQueue(this);

        Intent intent = getIntent();
        // Missing int extras default to 0.
        position = intent.getIntExtra("position", 0);
        info = intent.getStringExtra("info");
        noteId = intent.getIntExtra("noteId", 0);

        initWidget();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.modify_title_back);
        etInput = (EditText) findViewById(R.id.modify_content);
        tvSave = (TextView) findViewById(R.id.modify_title_save);

        tvBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvSave.setText(R.string.save);
        etInput.setText(info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_title_back:
                // Result code 0 with an empty Intent tells the caller the screen was left without
                // saving.
                setResult(0, new Intent());
                finish();
                break;
            case R.id.modify_title_save:
                // The dialog is assigned before SaveData so the callbacks' handler message has a
                // dialog to dismiss.
                pd = ProgressDialog.show(this, "", "正在加载,请稍等...");
                pd.setCanceledOnTouchOutside(true);
                SaveData(position, noteId, etInput.getText().toString());
                break;
            default:
                break;
        }
    }

    public void SaveData(int position, int noteId, String content) {
        String url = null;
        try {
            // Only the content is URL-encoded, so text such as "a b&c" is sent as a+b%26c;
            // position and noteId are ints and go in as digits.
            url = "http://api.service.example:88/api/Note/?id="+position+"&NoteId="+noteId+"&para1="+URLEncoder.encode(content,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON object with error_code and reason keys; if either is
                    // missing, getString throws JSONException.
                    String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(response)).getString("reason");
                    // Success is the string "200" in the body, not the HTTP status.
                    if (error_code.equals("200")) {
                        Intent intent = new Intent();
                        intent.putExtra("result",etInput.getText().toString());
                        // The caller gets the edited text under "result", with the row position as
                        // result code, so position 3 gives result code 3.
                        setResult(ModifyPage.this.position, intent);
                        finish();
                    }else {
                        ToastUtils.showCenter(ModifyPage.this,reason);
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(ModifyPage.this,error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest);
    }
}
