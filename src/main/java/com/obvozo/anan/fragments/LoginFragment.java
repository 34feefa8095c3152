/*
 * Shows the login screen and signs the user in with two steps: a Volley GET to the backend, then a
 * login to the chat SDK client using the password the backend returns. onClick starts the flow
 * only after checkInput passes, and it opens a progress dialog first. Login parses the JSON reply
 * into the userId and profile fields. SDKLogin, on success, writes those fields to the "userInfo"
 * preferences and opens MainActivity. Every ending path, success or failure, posts a message to
 * handler, which dismisses the dialog, so pd must be set before Login is called.
 */
package com.obvozo.anan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.FindPasswordPage;
import com.obvozo.anan.activity.RegisterAty;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private TextView tvTitle,tvFind,tvFree;
    private Button btnLogin;
    private EditText etName,etPassword;
    /**
     * Profile values copied out of the backend reply in Login and held here until the chat login
     * succeeds. They are fields because SDKLogin's callback runs later and reads them when it
     * saves them to preferences.
     */
    private int userId;
    private String province,city,address,headImg,background;
    /**
     * Set in onClick just before Login runs, and dismissed by handler for both message codes 0 and
     * 100.
     */
    private ProgressDialog pd;
    RequestQueue requestQueue;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_login,container,false);
        // The "userInfo" file is also read by NoteFragment, which takes the "userId" stored here
        // after a successful login.
        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
          //创建请求队列
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        initWidget();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not sent.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private void initWidget(){
        tvTitle = view.findViewById(R.id.title_view_text_center);
        tvFind = view.findViewById(R.id.login_find_password);
        tvFree = view.findViewById(R.id.login_free_register);
        etName = view.findViewById(R.id.login_name);
        etPassword = view.findViewById(R.id.login_password);
        btnLogin = view.findViewById(R.id.login_button);
        tvTitle.setText(R.string.app_name);
        tvFind.setOnClickListener(this);
        tvFree.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_button:
                String uname = etName.getText().toString();
                String upwd = etPassword.getText().toString();
                if(checkInput(uname,upwd)){
                    // The dialog can be closed by touching outside it; handler still calls dismiss
                    // on the same object when the request ends.
                    pd = ProgressDialog.show(getActivity(),"",getString(R.string.loading));
                    pd.setCanceledOnTouchOutside(true);
                    //登录方法
                    Login(uname,upwd);
                }
                break;
            case R.id.login_find_password:
                Intent it = new Intent();
                it.setClass(getActivity(), FindPasswordPage.class);
                startActivity(it);
                break;
            case R.id.login_free_register:
                Intent intent = new Intent();
                intent.setClass(getActivity(),RegisterAty.class);
                startActivity(intent);
                break;
        }
    }

    /*
    使用Volley采用异步处理器来进行网络请求。分为三个步骤：
      1.创建请求队列
      2.创建一个请求：
        StringRequest	请求内容是一个String类型的请求
        JsonObjectRequest	请求内容是一个JsonObject类型的请求
        JsonArrayRequest	请求内容是一个JsonArray类型的请求
     3.发起请求
     */
    //登录业务方法,从后台获取数据
    public void Login(String userName,String userPwd){
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.lawnotes.example:88/api/User?loginName="+Uri.encode(userName)+"&loginPass="+Uri.encode(userPwd),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //JSON数据转换
                        try {
                            // The reply is parsed again for each field read. error_code is
                            // compared as a string, so only the exact text "200" counts as
                            // success.
                            String state = new JSONObject(response).getString("error_code");
                            String msg = new JSONObject(response).getString("reason");
                            if (state.equals("200")) {
                                // On success the profile sits under "result". A missing key throws
                                // JSONException, which lands in the catch below, shows a toast and
                                // dismisses the dialog.
                                JSONObject js = new JSONObject(response).getJSONObject("result");
                                userId = js.getInt("UserId");
                                province = CheckUtils.changeStr(js.getString("Province"));
                                city = CheckUtils.changeStr(js.getString("City"));
                                address = CheckUtils.changeStr(js.getString("Address"));
                                headImg = CheckUtils.changeStr(js.getString("HeadImg"));
                                background = CheckUtils.changeStr(js.getString("Background"));
                                // The chat login uses the Password returned by the backend, not
                                // the text the user typed, while the typed userName is used as the
                                // chat account name.
                                String password = js.getString("Password");
                                // The dialog is not dismissed here; it stays open until the chat
                                // SDK callback posts to handler.
                                SDKLogin(userName,password);
                            } else {
                                //其他错误
                                ToastUtils.showCenter(getActivity(), msg);
                                handler.sendEmptyMessage(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(getActivity(), e.toString());
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //错误处理
                error.printStackTrace();
                ErrorUtils.ErrorToast(getActivity(), error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        //把请求添加进请求队列中
        requestQueue.add(stringRequest);
    }

    //SDK登录
    private void SDKLogin(final String userName, String userPwd){
        // userName is final because the anonymous callback below captures it when it stores the
        // phone and username keys.
        EMClient.getInstance().login(userName,userPwd,new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded into the SDK's local state before the main
                // screen opens.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.d("main", "登录聊天服务器成功！");

                // The typed login name is saved under both "phone" and "username", and the address
                // goes under the "area" key. apply writes asynchronously, so the next screen may
                // start before the file is on disk.
                editor.putInt("userId",userId);
                editor.putString("phone",userName);
                editor.putString("username",userName);
                editor.putString("province",province);
                editor.putString("city",city);
                editor.putString("area",address);
                editor.putString("headImg", headImg);
                editor.putString("background", background);
                editor.apply();

                Intent it = new Intent();
                //清理栈顶状态
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.setClass(getActivity(),MainActivity.class);
                startActivity(it);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.d("main", "登录聊天服务器失败！" + message);
                //登录聊天服务器失败
                Message msg = handler.obtainMessage(100);
                handler.sendMessage(msg);
            }
        });
    }

    //数据处理
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    pd.dismiss();
                    break;
                case 100:
                    pd.dismiss();
                    ToastUtils.showShort(getActivity(),"登录聊天服务器失败！");
                    break;
            }
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure. An empty name shows the first
     * message, a name CheckUtils.isMobileNO rejects shows the second, and an empty password shows
     * the third. Only when all three pass does it return true.
     */
    public boolean checkInput(String uname,String upwd){
        if (TextUtils.isEmpty(uname)) {
            ToastUtils.showCenter(getActivity(),"请输入手机号！");
            return false;
        }else if(!CheckUtils.isMobileNO(uname)){
            ToastUtils.showCenter(getActivity(),"账号不匹配手机格式！");
            return false;
        }else if (TextUtils.isEmpty(upwd)) {
            ToastUtils.showCenter(getActivity(),"请输入密码！");
            return false;
        }else {
            return true;
        }
    }
}
