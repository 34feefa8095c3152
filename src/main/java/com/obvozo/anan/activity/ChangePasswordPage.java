/*
 * Lets a signed-in user change their password. onCreate builds the endpoint from a string
 * resource, creates a Volley queue and reads the stored userId from the "userInfo" preferences.
 * The commit button reads the three fields, validates them with checkInput, shows a progress
 * dialog and starts a thread that calls Commit to enqueue a PUT request. The response and error
 * callbacks either show a toast or return to MainActivity, and each path messages handler, which
 * dismisses the dialog, so pd must exist before any request is sent.
 */
package com.obvozo.anan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordPage extends AppCompatActivity{
    EditText etAccount, etPassword, etSure;
    TextView tvBack;
    Button btnCommit;
    Toast toast;

    private ProgressDialog pd;
    String apiUrl, RegisterUrl, old_password, password, sure;
    int userId;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword_page);

        apiUrl = getResources().getString(R.string.apiUrl);
        // Commit appends the query string to this base, giving apiUrl + "User/?id=1&UserId=...".
        RegisterUrl = apiUrl + "User";
        requestQueue = Volley.newRequestQueue(this);

        //得到userId
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Falls back to 0 when no id has been stored, and that value is then sent unchanged.
        userId = sharedPreferences.getInt("userId", 0);

        initWidget();
        // The fields are assigned after the listeners are set; this works because the click
        // handler reads them only when it runs.
        initEditText();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.change_password_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCommit = (Button) findViewById(R.id.change_password_btn);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                old_password = etAccount.getText().toString();
                password = etPassword.getText().toString();
                sure = etSure.getText().toString();
                if (checkInput(old_password, password, sure)) {
                    // The dialog is created before the thread starts, so handler always has a
                    // dialog to dismiss; touching outside it cancels it early.
                    pd = ProgressDialog.show(ChangePasswordPage.this, "", "正在加载...");
                    pd.setCanceledOnTouchOutside(true);
                    // Commit only builds and enqueues the request, and Volley delivers its
                    // callbacks on the main thread, so the toasts and startActivity there run on
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Commit();
                        }
                    }).start();
                }
            }
        });
    }

    private void initEditText() {
        etAccount = (EditText) findViewById(R.id.change_password_old_et);
        etPassword = (EditText) findViewById(R.id.change_password_new_et);
        etSure = (EditText) findViewById(R.id.change_password_again_et);
    }

    private void Commit() {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", "" + userId);
        params.put("Password", password);
        JSONObject jsonObject = new JSONObject(params);
        // The new password goes both into the JSON body and into the query string, while the old
        // password goes only into the query; Uri.encode escapes reserved characters, for example a
        // space becomes %20.
        String url = RegisterUrl + "/?id=" + 1 + "&UserId=" + userId + "&Password=" + Uri.encode(password) + "&OldPassword=" + Uri.encode(old_password);   //修改密码
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.PUT, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The response is re-parsed from its string form; a missing error_code or
                    // reason throws JSONException, which is caught below.
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    // Only the string "200" counts as success; the UserId returned in result then
                    // overwrites the stored id.
                    if (error_code.equals("200")) {
                        JSONObject result = new JSONObject(String.valueOf(jsonObject)).getJSONObject("result");
                        //把userId放进SharedPreference中
                        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("userId", result.getInt("UserId"));
                        editor.apply();

                        Intent intent = new Intent();
                        // CLEAR_TOP removes the activities above MainActivity if it is already in
                        // the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(ChangePasswordPage.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        toast = Toast.makeText(ChangePasswordPage.this, reason, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Every path sends this message (success, server refusal, parse failure and
                    // network error), so the dialog never stays up.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(ChangePasswordPage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        // This sets a 60000 ms timeout, 1 retry and a backoff multiplier of 1.0, so the retry also
        // waits 60 s.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(jr);
    }

    /**
     * Each check runs in order, and the first one that fails shows its toast and returns false.
     * The old password is never checked here. The length limit counts untrimmed characters, so
     * "12345" fails, while "123456" passes when the confirmation matches.
     */
    public boolean checkInput(String etAccount, String etPassword, String etSure) {
        boolean rightInput = false;
        if (etPassword == null || etPassword.trim().equals("")) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (etPassword.length() < 6 || etPassword.length() > 26) {
            Toast.makeText(this, "密码长度限6到26个字符", Toast.LENGTH_SHORT).show();
        } else if (etSure == null || etSure.trim().equals("")) {
            Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!etPassword.equals(etSure)) {
            Toast.makeText(this, "两次密码不相符", Toast.LENGTH_SHORT).show();
        } else rightInput = true;
        return rightInput;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatcher threads once the screen is destroyed.
        requestQueue.stop();
    }

    /**
     * Built during activity construction on the main thread, so it handles messages there; it
     * ignores the message content and only dismisses pd.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };
}
