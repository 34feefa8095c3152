/*
 * Shows one lawyer's profile, fetched by username from the User API, and lets the viewer add,
 * accept, message or delete that contact. onCreate reads the logged-in phone and userId from the
 * userInfo preferences and the type, friendId and nid extras. It then builds one Volley queue,
 * sets up the widgets for that type and calls getData. The isfriend flag in getData's response
 * re-shows either the add or the delete layout, so it overrides the add or delete choice made from
 * type. Adding goes through the chat SDK and then PutApplication, accepting calls DealApply and
 * deleting calls DelFriend; the last two close the page when error_code is 200.
 */
package com.obvozo.anan.activity.letter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.utils.BitmapCache;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.hyphenate.chat.EMClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: onClick dispatches by view id to the action for each layout.
 */
public class LawyerIntroductionPage extends AppCompatActivity implements View.OnClickListener{

    private TextView tvBack,tvTitle,tvName,tvSendMessage,tvSex,tvYears,tvOrg,tvWorkArea,tvSpecialty,tvSpecialtyS,tvReason,tvMemberType;
    private EditText etReason;
    private ImageView ivHead;
    private RelativeLayout rlTitle;
    private Button btnAdd,btnDelete,btnAgree;
    private CheckBox ckNoDisturb,ckPullBlacklist;
    /**
     * Created afresh by each AddFriends call and dismissed by the AddFriends failure path or by
     * every PutApplication callback.
     */
    ProgressDialog progressDialog;
    /**
     * One queue for the whole activity, shared by every request and both image loaders, and
     * stopped in onDestroy.
     */
    RequestQueue requestQueue;
    private NetworkImageView ivBackground;
    private LinearLayout layoutAdd,layoutDelete,layoutAgree;
    /**
     * username is the logged-in user's phone from preferences, empty if none was stored; friendId
     * names the profiled user and is sent in the profile, chat, add and delete requests.
     */
    private String username,friendId;
    /**
     * type picks the initial layout (1 add, 2 delete and settings, 3 agree), nid is the notice id
     * later sent to DealApply, and width is the screen width in pixels; userId, type and nid read
     * as 0 when absent.
     */
    private int userId,type,nid,width;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_lawyer_introduction);
        // Read before initWidget, which sizes the header from it.
        width = getResources().getDisplayMetrics().widthPixels;
        SharedPreferences sharedPreferences_userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        username = sharedPreferences_userInfo.getString("phone","");
        userId = sharedPreferences_userInfo.getInt("userId",0);
        Intent intent = getIntent();
        // A value other than 1 to 3 leaves every action layout hidden until getData's response
        // arrives.
        type = intent.getIntExtra("type",0);
        friendId = intent.getStringExtra("friendId");
        nid = intent.getIntExtra("nid",0);
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        // The response fills views that initWidget looks up, so that call has to come first.
        getData("http://api.lawapp.example:88/api/User?username=" + friendId + "&userID=" + userId);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads so requests queued by this page are no longer
        // processed once it is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Finds the shared views, sizes the header, then finds and shows only the action views for the
     * current type; fields for the other types stay unassigned here.
     */
    private void initWidget(){
        tvBack = (TextView) findViewById(R.id.introduce_title_back);
        tvTitle = (TextView) findViewById(R.id.introduce_title_name);
        tvName = (TextView) findViewById(R.id.introduction_name);
        tvSex = (TextView) findViewById(R.id.introduction_sex);
        tvYears = (TextView) findViewById(R.id.introduction_era);
        tvOrg = (TextView) findViewById(R.id.introduction_org);
        tvWorkArea = (TextView) findViewById(R.id.introduction_work_area);
        tvMemberType = (TextView) findViewById(R.id.introduction_member_type);
        tvTitle.setText("律师介绍");
        tvBack.setOnClickListener(this);
        ivHead = (ImageView) findViewById(R.id.introduction_head_img);
        rlTitle = (RelativeLayout) findViewById(R.id.introduction_title_layout);
        ivBackground = (NetworkImageView) findViewById(R.id.introduction_title_bg);
        // Keeps the header at a 5:3 ratio of the screen width; for example width 1080 gives height
        // 1080*3/5 = 648 with integer division.
        ViewGroup.LayoutParams layoutParams = rlTitle.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width*3/5;
        rlTitle.setLayoutParams(layoutParams);
        switch (type){
            case 1:
                layoutAdd = (LinearLayout) findViewById(R.id.introduction_add_layout);
                tvSpecialty = (TextView) findViewById(R.id.introduction_specialty);
                etReason = (EditText) findViewById(R.id.introduction_reason);
                btnAdd = (Button) findViewById(R.id.introduction_add);
                layoutAdd.setVisibility(View.VISIBLE);
                btnAdd.setOnClickListener(this);
                break;
            case 2:
                layoutDelete = (LinearLayout) findViewById(R.id.introduction_set_layout);
                tvSendMessage = (TextView) findViewById(R.id.introduce_title_send_message);
                ckNoDisturb = (CheckBox) findViewById(R.id.introduction_no_disturb);
                ckPullBlacklist = (CheckBox) findViewById(R.id.introduction_pull_blacklist);
                btnDelete = (Button) findViewById(R.id.introduction_delete);
                layoutDelete.setVisibility(View.VISIBLE);
                tvSendMessage.setText(R.string.send_message);
                tvSendMessage.setOnClickListener(this);
                btnDelete.setOnClickListener(this);
                break;
            case 3:
                layoutAgree = (LinearLayout) findViewById(R.id.introduction_agree_layout);
                tvSpecialtyS = (TextView) findViewById(R.id.introduction_specialty_text);
                tvReason = (TextView) findViewById(R.id.introduction_add_reason);
                btnAgree = (Button) findViewById(R.id.introduction_agree);
                layoutAgree.setVisibility(View.VISIBLE);
                btnAgree.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.introduce_title_back:
                finish();
                break;
            case R.id.introduce_title_send_message:
                Chat();
                break;
            case R.id.introduction_add:
                // A reason is required: empty input only shows a toast and sends nothing.
                if(!TextUtils.isEmpty(etReason.getText().toString())) {
                    AddFriends();
                } else {
                    ToastUtils.showShort(this,"请填写加好友的理由！");
                }
                break;
            case R.id.introduction_agree:
                // Sends the notice id from the intent with status 1.
                DealApply(nid,1);
                break;
            case R.id.introduction_delete:
                // Sends the logged-in username together with the profiled friendId.
                DelFriend(username,friendId);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a DELETE to the Contacts endpoint with both names in the query. On error_code 200 it
     * toasts and closes the page; any other code does nothing visible, and a body that is not JSON
     * only prints a stack trace.
     */
    private void DelFriend(String username,String friend) {
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, "http://api.lawapp.example:88/api/Contacts?id=" + username + "&friend=" + friend, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    if (error_code.equals("200")) {
                        ToastUtils.showShort(LawyerIntroductionPage.this, "删除好友成功！");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(LawyerIntroductionPage.this,error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Updates system notice nid to the given status through a PUT; like DelFriend, it toasts and
     * finishes only on error_code 200.
     */
    private void DealApply(int nid,int status){
        StringRequest stringRequest = new StringRequest(Request.Method.PUT,"http://api.lawapp.example:88/api/Systemnotice?id=" + nid + "&status=" + status, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    if(error_code.equals("200")){
                        ToastUtils.showShort(LawyerIntroductionPage.this,"添加好友成功！");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(LawyerIntroductionPage.this,error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }



    /**
     * Opens ChattingPage with chatType 1 and the friend's name passed as userId.
     */
    private void Chat(){
        Intent intent = new Intent(this,ChattingPage.class);
        intent.putExtra("chatType",1);
        intent.putExtra("userId",friendId);
        startActivity(intent);
    }

    /**
     * Shows a progress dialog that outside touches cannot cancel, then sends the contact request
     * on a new thread. The dialog stays up until a PutApplication callback or the failure handler
     * below dismisses it.
     */
    private void AddFriends(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在发送请求……");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The SDK request runs first; if it throws, PutApplication is never reached
                    // and the catch reports the failure.
                    EMClient.getInstance().contactManager().addContact(friendId, etReason.getText().toString());
                    // Called from the worker thread; Volley still delivers the response callbacks
                    // on the main thread, so they can touch the dialog directly.
                    PutApplication(username,friendId,etReason.getText().toString());
                } catch (final Exception e) {
                    // Dismissing the dialog and showing a toast are UI work, so the failure path
                    // posts them to the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtils.showShort(LawyerIntroductionPage.this,"请求添加好友失败:");
                        }
                    });
                }
            }
        }).start();

    }

    //将添加申请保存到服务器中
    public void PutApplication(String from,String to,String reason){
        // Builds the JSON body from a string map: the reason goes under the key reson and type is
        // always the string 0.
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
        map.put("to", to);
        map.put("reson", reason);
        map.put("type", "0");
        JSONObject jsonBodyObj = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(Request.Method.POST, "http://api.lawapp.example:88/api/Systemnotice",jsonBodyObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A body missing error_code or reason throws into the catch, which also
                    // dismisses the dialog, so no response leaves it open.
                    String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(response)).getString("reason");
                    if(error_code.equals("200")) {
                        progressDialog.dismiss();
                        ToastUtils.showShort(LawyerIntroductionPage.this,"发送请求成功,等待对方验证");
                    } else {
                        progressDialog.dismiss();
                        ToastUtils.showShort(LawyerIntroductionPage.this,reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ToastUtils.showShort(LawyerIntroductionPage.this,"请求添加好友失败");
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ErrorUtils.ErrorToast(LawyerIntroductionPage.this,error.toString());
            }
        });
        // Volley retry policy with a 60 second timeout, one retry and a backoff multiplier of 1.0,
        // so the retry also waits 60 seconds.
        jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(60000,
                1, 1.0f));
        requestQueue.add(jsonObjectRequest1);
    }


    /**
     * Fetches the profile and fills the views from result on error_code 200. Other codes show the
     * server's reason centred, and malformed JSON only prints a stack trace with no message to the
     * user.
     */
    public void getData(String url){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");
                    if(error_code.equals("200")) {
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("result");
                        String RealName = CheckUtils.changeStr(jsonObject.getString("RealName"));
                        String UserName = jsonObject.getString("UserName");
                        String Sex = CheckUtils.changeStr(jsonObject.getString("Sex"));
                        String Years = CheckUtils.changeStr(jsonObject.getString("Years"));
                        String Organization = CheckUtils.changeStr(jsonObject.getString("Organization"));
                        String Province = CheckUtils.changeStr(jsonObject.getString("Province"));
                        String City = CheckUtils.changeStr(jsonObject.getString("City"));
                        String Address = CheckUtils.changeStr(jsonObject.getString("Address"));
                        String UserType = jsonObject.getString("UserType");
                        String isfriend = jsonObject.getString("isfriend");
                        // isfriend 1 shows the delete and settings layout and hides the add
                        // layout, and any other value does the reverse, whatever type was passed
                        // in. The agree layout shown for type 3 is left as it is. Views are looked
                        // up again here because initWidget only found those for its own type.
                        if(isfriend.equals("1")){
                            layoutDelete = (LinearLayout) findViewById(R.id.introduction_set_layout);
                            tvSendMessage = (TextView) findViewById(R.id.introduce_title_send_message);
                            ckNoDisturb = (CheckBox) findViewById(R.id.introduction_no_disturb);
                            ckPullBlacklist = (CheckBox) findViewById(R.id.introduction_pull_blacklist);
                            btnDelete = (Button) findViewById(R.id.introduction_delete);
                            layoutDelete.setVisibility(View.VISIBLE);
                            layoutAdd = (LinearLayout) findViewById(R.id.introduction_add_layout);
                            layoutAdd.setVisibility(View.GONE);
                            tvSendMessage.setText(R.string.send_message);
                            tvSendMessage.setOnClickListener(LawyerIntroductionPage.this);
                            btnDelete.setOnClickListener(LawyerIntroductionPage.this);
                        } else {
                            layoutAdd = (LinearLayout) findViewById(R.id.introduction_add_layout);
                            tvSpecialty = (TextView) findViewById(R.id.introduction_specialty);
                            etReason = (EditText) findViewById(R.id.introduction_reason);
                            btnAdd = (Button) findViewById(R.id.introduction_add);
                            layoutAdd.setVisibility(View.VISIBLE);
                            layoutDelete = (LinearLayout) findViewById(R.id.introduction_set_layout);
                            layoutDelete.setVisibility(View.GONE);
                            btnAdd.setOnClickListener(LawyerIntroductionPage.this);
                        }
                        String HeadImg = jsonObject.getString("HeadImg");
                        String Background = jsonObject.getString("Background");
                        // An empty RealName after CheckUtils.changeStr falls back to the raw
                        // UserName.
                        if(TextUtils.isEmpty(RealName)){
                            RealName = UserName;
                        }
                        // Only UserType 1 gets the registered-lawyer label; every other value gets
                        // the non-registered label.
                        if(UserType.equals("1")){
                            tvMemberType.setText("注册律师");
                        } else {
                            tvMemberType.setText("非注册律师");
                        }
                        tvName.setText(RealName);
                        tvSex.setText(Sex);
                        tvYears.setText(Years);
                        tvOrg.setText(Organization);
                        // Province, city and address are joined with no separator.
                        tvWorkArea.setText(Province + City + Address);
                        // Both image loads start only after a successful profile response.
                        getImg(HeadImg);
                        getTitleImg(Background);
                    } else {
                        ToastUtils.showCenter(LawyerIntroductionPage.this,reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(LawyerIntroductionPage.this,error.toString());
            }
        }) {
            // Decodes the body as UTF-8 rather than using the charset from the response headers,
            // and keeps Volley's cache headers. Any failure becomes a ParseError passed to the
            // error listener.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String str = new String(response.data, "UTF-8");
                    return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        requestQueue.add(stringRequest);
    }

    //获取头像
    public void getImg(String headImg){
        // Builds a new ImageLoader on each call, using the page's queue and the cache from
        // BitmapCache.instance(). The default head image shows while loading and again on failure.
        ImageLoader imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivHead,R.mipmap.default_head , R.mipmap.default_head);
        imageLoader.get("http://api.lawapp.example/api/fileuploads?filename=" + headImg, listener);
    }

    //获取titleBackground
    public void getTitleImg(String headImg){
        // The parameter carries the Background filename from getData. The network view shows the
        // default background while loading and on error, and setImageUrl starts the load through
        // this loader.
        ImageLoader imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
        ivBackground.setDefaultImageResId(R.mipmap.default_background);
        ivBackground.setErrorImageResId(R.mipmap.default_background);
        ivBackground.setImageUrl("http://api.lawapp.example/api/fileuploads?filename=" + headImg, imageLoader);
    }
}
