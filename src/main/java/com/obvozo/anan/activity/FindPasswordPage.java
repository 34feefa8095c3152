/*
 * Lets a user reset a password by phone. When the account field holds exactly 11 characters, a
 * lookup enables or disables the code button. The code button requests an SMS code and starts a
 * 60-second countdown. The commit button validates the fields and sends a PUT with the new
 * password. A random UUID made once in onCreate goes with both the SMS request and the commit,
 * linking the code to this screen. On a 200 commit reply, the returned UserId is stored in the
 * "userInfo" preferences and MainActivity is started with CLEAR_TOP. The timer field mc also acts
 * as the "countdown running" flag.
 */
package com.obvozo.anan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**找回密码
 */
public class FindPasswordPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack;
    private EditText etAccount;
    private Button btnGetCode;
    private EditText etSms;
    private EditText etPassword;
    private EditText etSure;
    private Button btnCommit;
    private ProgressDialog pd;
    /**
     * Made once per activity instance. The same value is sent by getVerCode and Commit, so
     * reopening the screen gives a new value and needs a new code.
     */
    private String uuId;
    /**
     * Non-null only while a countdown runs. onFinish resets it to null, and isRegister reads it so
     * a lookup cannot re-enable the button mid-countdown.
     */
    private MyCount mc;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_findpassword);
        uuId = UUID.randomUUID().toString();
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops onTick and onFinish from touching the button once the
        // screen is being destroyed.
        if (mc != null) {
            mc.cancel();
            mc = null;
        }
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.find_title_back);
        btnGetCode = (Button) findViewById(R.id.find_vCode_button);
        btnCommit = (Button) findViewById(R.id.find_commit_btn);
        etAccount = (EditText) findViewById(R.id.find_phone_et);
        etSms = (EditText) findViewById(R.id.find_vCode_editText);
        etPassword = (EditText) findViewById(R.id.find_password_editText);
        etSure = (EditText) findViewById(R.id.find_again_password_editText);
        // 设置按钮监听
        tvBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        // 设置文本监听
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable s) {
                // A lookup fires after every edit that leaves exactly 11 characters, for example
                // typing the 11th digit or deleting from 12 back to 11. The text is not trimmed
                // here, unlike in onClick.
                if (s.length() == 11){
                    isRegister(s.toString());
                }
            }
        };
        etAccount.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_title_back:
                finish();
                break;
            case R.id.find_commit_btn:
                // 获取用户输入的信息
                String phone = etAccount.getText().toString().trim();
                String vCode = etSms.getText().toString().trim();
                String pwd = etPassword.getText().toString().trim();
                String cPwd = etSure.getText().toString().trim();
                // 校验
                if (checkInput(phone, vCode, pwd, cPwd)) {
                    // The dialog is created only on this path. Each Commit callback sends a
                    // message to the handler to close it.
                    pd = ProgressDialog.show(this, "", "正在加载...");
                    Commit(phone,vCode,pwd);
                }
                break;
            case R.id.find_vCode_button:
                String ac = etAccount.getText().toString().trim();
                if (!TextUtils.isEmpty(ac)){
                    // Both checks must pass: the CheckUtils format test and an exact length of 11.
                    if (CheckUtils.isMobile(ac) && ac.length() == 11){
                        getVerCode();
                        // 60000 ms with 1000 ms ticks relabels the button about once a second for
                        // a minute. The button stays disabled until onFinish re-enables it.
                        mc = new MyCount(60000, 1000);
                        mc.start();
                        btnGetCode.setEnabled(false);
                    }else{
                        ToastUtils.showShort(this, "账号不匹配手机格式！");
                    }
                }else{
                    ToastUtils.showShort(this, "请输入手机号！");
                }
                break;
        }
    }

    /**
     * 判断用户账户是否注册
     * @param phone
     */
    public void isRegister(String phone){
        String interfaceName  = "http://api.app.example:88/api/User?username="+phone;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, interfaceName, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only an error_code of "200" counts as a registered account.
                    String errorCode = new JSONObject(response).getString("error_code"); // 获得返回码
                    // The value is discarded, but a reply without a reason key still throws here
                    // and takes the catch branch, disabling the button.
                    new JSONObject(response).getString("reason");
                    if (errorCode.equals("200")) {
                        // True only when no countdown is running. For example, a lookup 20 seconds
                        // after sending a code leaves the button disabled.
                        btnGetCode.setEnabled(mc == null);
                    } else {
                        ToastUtils.showShort(FindPasswordPage.this, "没有找到该用户！");
                        btnGetCode.setEnabled(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(FindPasswordPage.this, e.toString());
                    btnGetCode.setEnabled(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // On a network failure the button keeps whatever state it had.
                ErrorUtils.ErrorToast(FindPasswordPage.this, volleyError.toString());
            }
        });
        requestQueue.add(stringRequest); // 加载进队列
    }

    /**
     * 获取验证码
     */
    private void getVerCode() {
        Map<String, String> map = new HashMap<>();
        map.put("Tel", etAccount.getText().toString());
        map.put("AutoGuid", uuId);
        map.put("Type", "0");
        JSONObject jsonObject = new JSONObject(map);
        String interfaceName = "http://api.app.example:88/api/Sms";
        //创建一个请求对象
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, interfaceName, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String errorCode;
                String reason;
                try {
                    // The response is already a JSONObject. It is turned back into text and parsed
                    // again to read error_code and reason. Any code other than "200" shows the
                    // server's reason.
                    errorCode = new JSONObject(String.valueOf(response)).getString("error_code"); // 获得返回码
                    reason = new JSONObject(String.valueOf(response)).getString("reason");
                    if (errorCode.equals("200")) {
                        ToastUtils.showCenter(FindPasswordPage.this, "验证码已发送，请注意查收");
                    } else {
                        ToastUtils.showCenter(FindPasswordPage.this, reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                ErrorUtils.ErrorToast(FindPasswordPage.this, volleyError.toString());
                // Calling onFinish directly after cancel restores the label, enables the button
                // and clears mc, so the user can ask for a code again at once.
                if (mc != null) {
                    mc.cancel();
                    mc.onFinish();
                }
            }
        });
        //设置请求超时
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        //把请求添加到请求队列
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * 提交新密码
     */
    private void Commit(String username,String vCode,String pwd) {
        //封装对象
        Map<String, String> map = new HashMap<>();
        map.put("UserName", username);
        map.put("PhoneCode", vCode);
        map.put("Password", pwd);
        map.put("AutoGuid", uuId);
        final JSONObject jsonObject = new JSONObject(map);
        String interfaceName = null;
        try {
            // The same fields go both in the query string, URL-encoded as UTF-8, and in the JSON
            // body. id=2 and UserId=0 are fixed. The UUID is appended unencoded because it holds
            // only hex digits and hyphens.
            interfaceName = "http://api.app.example:88/api/User/?id=2&UserId=0&UserName=" + URLEncoder.encode(username, "utf-8") + "&PhoneCode=" + URLEncoder.encode(vCode, "utf-8") + "&Password=" + URLEncoder.encode(pwd, "utf-8") + "&AutoGuid=" + uuId;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 创建一个请求对象
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, interfaceName, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String errorCode;
                String reason;
                try {
                    errorCode = new JSONObject(String.valueOf(response)).getString("error_code"); // 获得返回码
                    reason = new JSONObject(String.valueOf(response)).getString("reason");
                    if (errorCode.equals("200")) {
                        // result.UserId is stored under "userId". apply() writes the preference
                        // asynchronously, so startActivity does not wait for the disk write.
                        JSONObject jsonObject = new JSONObject(String.valueOf(response)).getJSONObject("result");
                        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = userInfo.edit();
                        editor1.putInt("userId", jsonObject.getInt("UserId")); // 保存用户ID
                        editor1.apply();
                        Intent intent = new Intent();
                        // If MainActivity is already in the task, the activities above it, this
                        // screen included, are cleared instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(FindPasswordPage.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showCenter(FindPasswordPage.this, reason);
                    }
                    // Sent after both a successful and a rejected reply, so the dialog closes
                    // either way. On success it is still handled after finish() has been called.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(FindPasswordPage.this, e.toString());
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                ErrorUtils.ErrorToast(FindPasswordPage.this, volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        // 设置请求超时
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // 把请求添加到请求队列
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * 校验用户输入信息
     */
    public boolean checkInput(String phone, String vCode, String pwd, String cPwd) {
        // 验证用户输入信息
        if (phone == null || TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(FindPasswordPage.this, "请输入手机号！");
            return false;
        } else if (!CheckUtils.isMobile(phone)) {
            ToastUtils.showShort(FindPasswordPage.this, "账号不匹配手机格式！");
            return false;
        } else if (vCode == null || TextUtils.isEmpty(vCode)) {
            ToastUtils.showShort(FindPasswordPage.this, "请输入验证码！");
            return false;
        } else if (pwd == null || TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort(FindPasswordPage.this, "请输入密码！");
            return false;
        } else if (pwd.length() < 6 || pwd.length() > 26) {
            ToastUtils.showShort(FindPasswordPage.this, "密码长度限6到26个字符");
            return false;
        } else if (cPwd == null || TextUtils.isEmpty(cPwd)) {
            ToastUtils.showShort(FindPasswordPage.this, "请输入确认密码！");
            return false;
        } else if (!pwd.equals(cPwd)) {
            ToastUtils.showShort(FindPasswordPage.this, "两次密码不相符！");
            return false;
        }
        return true;
    }

    /**
     * Used only by the commit flow, where pd was just shown in onClick.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();    //关闭ProgressDialog
        }
    };

    /**
     * Inner class so it can update the outer btnGetCode and clear mc when the countdown ends.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            btnGetCode.setText("获取验证码");
            btnGetCode.setEnabled(true);
            mc = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the seconds. For example, 45800 ms left shows 45.
            btnGetCode.setText(millisUntilFinished / 1000 + "s后重新获取验证码");
        }
    }
}
