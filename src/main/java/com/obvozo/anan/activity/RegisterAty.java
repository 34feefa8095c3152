/*
 * Runs the phone-number sign-up screen. When the phone field reaches 11 characters, isRegister
 * asks the server whether the number exists and enables or disables the code button. The code
 * button posts an SMS request and starts a 60-second MyCount countdown, which handler message 1
 * cancels if that request fails. The agreement checkbox gates the commit button; commit runs
 * checkInput, shows a progress dialog and posts the new user, and on success stores phone and user
 * id in the "userInfo" preferences and opens MainActivity. Handler message 0 dismisses the dialog,
 * and both posts carry the same uuId.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class RegisterAty extends AppCompatActivity implements View.OnClickListener {

    private TextView tvBack;
    private EditText etAccount, etSms, etPassword, etSure;
    private Button btnGetCode, btnRegister;
    private TextView tvAgreement;
    private CheckBox ck;
    private RadioGroup radioGroup;
    private RadioButton rBtn1, rBtn2;
    /**
     * Set to 1 by the first radio button and 0 by the second; it starts at 0 and changes only
     * through the radio listener.
     */
    private int userType;
    private ProgressDialog pd;
    /**
     * Non-null while a countdown runs. isRegister reads it so a lookup never re-enables the code
     * button mid-countdown, and onFinish, handler message 1 and onDestroy reset it to null.
     */
    private MyCount myCount;
    /**
     * Made once per screen in onCreate and sent as AutoGuid with both the SMS request and the
     * registration, so the two requests share one value; reopening the screen produces a new one.
     */
    private String uuId;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_register);
        uuId = UUID.randomUUID().toString();
        requestQueue = Volley.newRequestQueue(RegisterAty.this);
        initWidget();
        initEditText();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further onTick calls from writing to the button of a
        // destroyed activity.
        if (myCount != null) {
            myCount.cancel();
            myCount = null;
        }
        // Stops the queue this activity created so its dispatcher threads do not outlive the
        // screen.
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = findViewById(R.id.register_title_back);
        btnRegister = findViewById(R.id.register_commit);
        btnGetCode = findViewById(R.id.register_vCode_button);
        tvAgreement = findViewById(R.id.register_agreement);
        rBtn1 = findViewById(R.id.register_radioButton1);
        rBtn2 = findViewById(R.id.register_radioButton2);
        tvBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        radioGroup = findViewById(R.id.register_radioGroup_layout);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.register_radioButton1:
                        userType = 1;
                        break;
                    case R.id.register_radioButton2:
                        userType = 0;
                        break;
                }
            }
        });
        //同意协议
        ck = (CheckBox) findViewById(R.id.register_check);
        // The commit button's enabled state and colour follow the agreement checkbox; until the
        // box changes, whatever the layout sets applies.
        ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    btnRegister.setEnabled(true);
                    btnRegister.setBackgroundResource(R.color.colorPrimary);
                } else {
                    btnRegister.setEnabled(false);
                    btnRegister.setBackgroundResource(R.color.textColorHint);
                }
            }
        });

    }

    private void initEditText() {
        etAccount = findViewById(R.id.register_phone_editText);
        etSms = findViewById(R.id.register_vCode_editText);
        etPassword = findViewById(R.id.register_password_editText);
        etSure = findViewById(R.id.register_again_password_editText);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires whenever the text becomes exactly 11 characters long, e.g. on typing the
                // eleventh digit or on deleting back from 12 to 11, so the lookup can run several
                // times for one number; the format is not checked here.
                if (editable.length() == 11) {
                    //初始判断该手机号是否已注册
                    isRegister(editable.toString());
                }
            }
        };
        etAccount.addTextChangedListener(tw);
    }

    //监听OnClick事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_title_back:
                //返回事件
                this.finish();
                break;
            case R.id.register_vCode_button:
                //获取验证码事件
                String accStr = etAccount.getText().toString().trim();

                // A blank or malformed number does nothing at all: no message is shown and no
                // timer starts.
                if (!TextUtils.isEmpty(accStr) && CheckUtils.isMobileNO(accStr)) {
                    getVerCode();
                    // 60000 ms with 1000 ms ticks gives the 60-second wait; the button is disabled
                    // at once so a second tap cannot queue another SMS while the first is pending.
                    myCount = new MyCount(60000, 1000);
                    myCount.start();
                    btnGetCode.setEnabled(false);
                }
                break;
            case R.id.register_commit:
                //提交注册事件
                String account = etAccount.getText().toString().trim();
                String sms = etSms.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                String sure = etSure.getText().toString().trim();

                //检查用户输入
                if (checkInput(account, sms, password, sure)) {

                    // The dialog is closed only by handler message 0, which every outcome of
                    // Register's request sends.
                    pd = ProgressDialog.show(RegisterAty.this, "", getString(R.string.loading));
                    Register(account, sms, password);
                }
                break;
            case R.id.register_agreement:
                Intent intent = new Intent();
                intent.setClass(RegisterAty.this, AgreementPage.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Looks up the typed number. An error_code of "200" is treated as an existing account, so a
     * toast is shown and the code button disabled, while any other code re-enables it unless a
     * countdown is running.
     */
    public void isRegister(String s) {
        // The number is appended to the query without URL encoding, so it is passed exactly as
        // typed.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://service.lawhelp.example:88/api/User?username=" + s
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String action = jsonObject.getString("error_code");
                    if (action.equals("200")) {
                        ToastUtils.showShort(RegisterAty.this, "该手机号已注册！");
                        btnGetCode.setEnabled(false);
                    } else {
                        btnGetCode.setEnabled(myCount == null);
                    }
                } catch (JSONException e) {
                    // A body without a readable error_code leaves the code button disabled until a
                    // later lookup succeeds.
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(RegisterAty.this, e.toString());
                    btnGetCode.setEnabled(false);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged, leaving the code button in its current state.
                volleyError.printStackTrace();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the phone number untrimmed, unlike the trimmed check in onClick, together with the
     * screen's uuId and a Type of "1". On success only a toast is shown and the countdown keeps
     * running.
     */
    private void getVerCode() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Tel", etAccount.getText().toString());
        map.put("AutoGuid", uuId);
        map.put("Type", "1");
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "http://service.lawhelp.example:88/api/Sms", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The response is turned back into a string and reparsed for each field. A
                    // missing field throws JSONException, which is only logged, so the countdown
                    // then runs to its end.
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                    if (error_code.equals("200")) {
                        ToastUtils.showCenter(RegisterAty.this, "验证码已发送，请注意查收！");

                    } else {
                        ToastUtils.showCenter(RegisterAty.this, reason);
                        // A non-200 reply sends message 1, which cancels the countdown and
                        // re-enables the button so the user can retry at once.
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(1);
            }
        });
        // Uses a 60 s timeout with one retry and a backoff multiplier of 1.0. Volley adds timeout
        // times multiplier after the first failure, so the retry waits 60000 + 60000 × 1.0 =
        // 120000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The password and code go to the server as entered; userType is whatever the radio listener
     * last set.
     */
    private void Register(final String account, String sms, String password) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("UserName", account);
        map.put("PhoneCode", sms);
        map.put("Password", password);
        map.put("UserType", String.valueOf(userType));
        map.put("AutoGuid", uuId);
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "http://service.lawhelp.example:88/api/User", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    if (error_code.equals("200")) {
                        // UserId is read from the nested result object. If result or UserId is
                        // missing, the catch below shows the error and closes the dialog without
                        // saving anything.
                        int userId = new JSONObject(String.valueOf(jsonObject)).getJSONObject("result").getInt("UserId");
                        //保存到配置文件
                        SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
                        // Stored under "phone" and "userId"; apply updates the in-memory
                        // preferences at once and writes to disk in the background, so
                        // MainActivity can read them immediately.
                        editor.putString("phone", account);
                        editor.putInt("userId", userId);
                        editor.apply();
                        startMain();
                    } else {
                        ToastUtils.showShort(RegisterAty.this, reason);
                    }
                    // Also sent after startMain, so the dialog is dismissed even though the
                    // activity is already finishing.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(RegisterAty.this, e.toString());
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error or timeout, after the retry, shows the error text and closes the
                // dialog.
                ErrorUtils.ErrorToast(RegisterAty.this, volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    //更新用户参数
    public void SaveData(int id, int shareId, String uuId, String autoGuidString, String nickName) {
        String url = null;
        try {
            url = "http://service.lawhelp.example:88/api/User/?id=" + id + "&UserId=" + shareId +
                    "&para1=" + URLEncoder.encode(uuId, "utf-8") + "&para2=" + URLEncoder.encode(autoGuidString, "utf-8") +
                    "&para3=" + URLEncoder.encode(nickName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                });
        requestQueue.add(stringRequest);
    }

    //跳转到主页
    private void startMain() {
        Intent intent = new Intent();
        // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
        // cleared; finishing here also removes this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(RegisterAty.this, MainActivity.class);
        startActivity(intent);
        RegisterAty.this.finish();
    }

    //检查用户输入
    public boolean checkInput(String account, String sms, String password, String sure) {
        // Tests run in a fixed order and stop at the first failure, which shows its own toast.
        // Password length is checked on the caller's trimmed value, 6 to 26 characters inclusive,
        // so "abc12" fails on length even if the confirmation matches, because the match test only
        // runs afterwards.
        if (account == null || account.trim().equals("")) {
            ToastUtils.showShort(RegisterAty.this, "请输入手机号！");
            return false;
        } else if (!CheckUtils.isMobileNO(account)) {
            ToastUtils.showShort(RegisterAty.this, "账号不匹配手机格式！");
            return false;
        } else if (sms == null || sms.trim().equals("")) {
            ToastUtils.showShort(RegisterAty.this, "请输入验证码！");
            return false;
        } else if (password == null || password.trim().equals("")) {
            ToastUtils.showShort(RegisterAty.this, "请输入密码！");
            return false;
        } else if (password.length() < 6 || password.length() > 26) {
            ToastUtils.showShort(RegisterAty.this, "密码长度限6到26个字符！");
            return false;
        } else if (sure == null || sure.trim().equals("")) {
            ToastUtils.showShort(RegisterAty.this, "请输入确认密码！");
            return false;
        } else if (!password.equals(sure)) {
            ToastUtils.showShort(RegisterAty.this, "两次密码不相符！");
            return false;
        } else if (!rBtn1.isChecked() && !rBtn2.isChecked()) {
            // The role choice is checked through the buttons themselves rather than userType,
            // since userType already holds 0 before any choice is made.
            ToastUtils.showShort(RegisterAty.this, "请选择是否为注册律师！");
            return false;
        } else return true;
    }

    /**
     * Built while the activity is constructed on the main thread, so messages are handled on the
     * main thread: 0 closes the progress dialog and 1 stops the countdown early.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.dismiss();
                    break;
                case 1:
                    // If the countdown already finished, onFinish has reset the button and myCount
                    // is null, so nothing is done.
                    if (myCount != null) {
                        myCount.cancel();
                        myCount = null;
                        btnGetCode.setText("获取验证码");
                        btnGetCode.setEnabled(true);
                    }
                    break;
            }
        }
    };

    //获取验证码定时器
    class MyCount extends CountDownTimer {
        /**
         * Inner timer that drives the code button's label and clears myCount when it ends.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clearing myCount lets a later isRegister lookup re-enable the button.
            myCount = null;
            btnGetCode.setText("获取验证码");
            btnGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 45300 ms left shows as 45.
            btnGetCode.setText(millisUntilFinished / 1000 + "s后重新获取验证码");
        }
    }
}
