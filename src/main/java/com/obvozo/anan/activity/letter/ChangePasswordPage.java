/*
 * Changes the signed-in user's password. The commit button reads three fields, and checkInput
 * validates the new password and its confirmation. On success a progress dialog is shown and
 * Commit sends a PUT carrying the user id and the new and old passwords. Each outcome of Commit
 * (success, server error code, parse failure, network error or encoding failure) posts to handler,
 * which dismisses that dialog. On success the returned user id is stored and MainActivity is
 * brought to the front.
 */
package com.obvozo.anan.activity.letter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle;
    private EditText etAccount, etPassword, etSure;
    private Button btnCommit;
    private String old_password, password, sure;
    private int userId;
    private ProgressDialog pd;
    /**
     * Created lazily on the first Commit, which is why onDestroy checks it for null before
     * stopping it.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_changepassword);
        // Defaults to 0 when no id has been saved.
        userId = getSharedPreferences("userInfo", 0).getInt("userId", 0);
        initWidget();
    }

    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        etAccount = (EditText) findViewById(R.id.change_password_old_et);
        etPassword = (EditText) findViewById(R.id.change_password_new_et);
        etSure = (EditText) findViewById(R.id.change_password_again_et);
        btnCommit = (Button) findViewById(R.id.change_password_btn);
        tvTitle.setText(R.string.reset_password);
        tvBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_btn:
                old_password = etAccount.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                sure = etSure.getText().toString().trim();
                // The dialog is shown only after validation passes, so every path that reaches
                // Commit has a dialog for handler to dismiss.
                if(checkInput(old_password, password, sure)){
                    pd = ProgressDialog.show(this, "", "正在加载...");
                    // Touching outside the dialog closes it but does not cancel the request; the
                    // later dismiss from handler still runs.
                    pd.setCanceledOnTouchOutside(true);
                    Commit(password);
                }
                break;
            case R.id.note_detail_title_view_left:
                finish();
                break;
            default:
                break;
        }
    }


    private void Commit(String Password) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        // The body carries only UserId and the new password; the old password travels only in the
        // query string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId+"");
        params.put("Password", Password);
        JSONObject jsonObject = new JSONObject(params);
        String url;
        try {
            // Both passwords are URL-encoded as UTF-8, so characters such as & or + cannot split
            // the query.
            url = "http://api.lawfirm.example:88/api/User/?id=1&UserId=" + userId + "&Password=" + URLEncoder.encode(Password, "utf-8") + "&OldPassword=" + URLEncoder.encode(String.valueOf(old_password), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.PUT,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Both error_code and reason are read before branching, so a reply
                            // without reason falls into the catch even when error_code is 200.
                            String errorCode = new JSONObject(String.valueOf(response)).getString("error_code");
                            String errorMessage = new JSONObject(String.valueOf(response)).getString("reason");
                            if (errorCode.equals("200")) {
                                JSONObject obj = new JSONObject(String.valueOf(response)).getJSONObject("result");
                                SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                                // The id from the server's result replaces the stored one.
                                // MainActivity is then opened with CLEAR_TOP, and this page
                                // finishes.
                                int userId = obj.getInt("UserId");
                                editor.putInt("userId",userId);
                                editor.apply();

                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(ChangePasswordPage.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // On any code other than 200, the server's reason text is shown
                                // and the user stays on this page to try again.
                                ToastUtils.showCenter(ChangePasswordPage.this, errorMessage);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(ChangePasswordPage.this, e.toString());
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(ChangePasswordPage.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        }
        );
        // Uses a 60 s timeout with at most one retry. The 1.0 multiplier grows the timeout by its
        // own size, so the retry waits up to 120 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        mQueue.add(jsonObjectRequest);
    }

    //验证输入数据是否符合要求
    public boolean checkInput(String old_password, String password, String sure) {
        //新密码的判断
        if (password == null || TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "请输入密码！");
            return false;
        } else if (password.length() < 6 || password.length() > 26) {
            ToastUtils.showShort(this, "密码长度限6到26个字符！");
            return false;
        }
        //确认新密码判断
        if (sure == null || TextUtils.isEmpty(sure)) {
            ToastUtils.showShort(this, "请输入确认密码！");
            return false;
        } else if (!password.equals(sure)) {
            ToastUtils.showShort(this, "两次密码不相符！");
            return false;
        }

        return true;
    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity,
     * the main thread. Whatever the message, handleMessage just dismisses pd there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };
}
