/*
 * Shows a chat group's profile page and lets the current user join it, mute it or leave it.
 * onCreate reads the stored user id and phone and the intent's groupId and type, shows a loading
 * dialog and calls getData. That response fills the title, the details, the member grid and the
 * header image, and ShowWidget picks either the join button or the member controls. Joining posts
 * an application through PutApplication, leaving sends a PUT through DelFriend, and muting calls
 * EMClient on worker threads. All requests share one Volley queue, which onDestroy stops, and the
 * handler closes the loading dialog once getData finishes.
 */
package com.obvozo.anan.activity.letter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.LawAdapter;
import com.obvozo.anan.data.LawFirmMemberData;
import com.obvozo.anan.ui.MyGridView;
import com.obvozo.anan.utils.BitmapCache;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawFirmPage extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stored user id, 0 when no "userId" has been saved; it is only used as a query parameter of
     * the group request.
     */
    private int userId;
    /**
     * Filled by getData in the order of the response's "Members" array, so grid positions map
     * straight to indexes here; entries are appended and never cleared.
     */
    private List<LawFirmMemberData> members = new ArrayList<>();
    RequestQueue requestQueue;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSendMessage;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvMemberNumber;
    private Button btnAgreeJoin;
    private Button btnApplyJoin;
    private Button signOutBtn;
    private NetworkImageView ivBackground;
    private TextView tvAdminName;
    private TextView tvMore;
    private RelativeLayout rlTitle;
    private RelativeLayout rlAnnouncement;
    private MyGridView gridView;
    private ImageView head;
    private LinearLayout layoutOut;
    private ToggleButton btnSet;
    /**
     * Screen width in pixels; it must be set before initWidget runs, because the header is sized
     * from it.
     */
    private int width;
    /**
     * Starts as the intent extra, then getData replaces it with the response's "groupid", so every
     * later action uses the server's value.
     */
    private String groupId;
    /**
     * Intent extra that defaults to 0; when it is 1, the send-message button closes this page
     * instead of opening a chat.
     */
    private int type;
    /**
     * Loading dialog for the first request, closed through handler.
     */
    private ProgressDialog pd;
    /**
     * Dialog shared by the join request and the mute toggle; whichever flow runs creates or reuses
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * The stored "phone" value, or an empty string; it is sent as the applicant in PutApplication
     * and as the member id in DelFriend.
     */
    private String username;
    /**
     * One Intent reused for several screens: setClass changes the target, but extras put by
     * earlier clicks stay on it.
     */
    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_firm);
        // Read before initWidget, which needs it to size the header.
        width = this.getResources().getDisplayMetrics().widthPixels;
        requestQueue = Volley.newRequestQueue(this);
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sharedPreferences.getInt("userId", 0);
        groupId = getIntent().getStringExtra("groupId");
        type = getIntent().getIntExtra("type", 0);
        username = sharedPreferences.getString("phone", "");
        intent = new Intent();
        initWidget();
        // Shown before the request is queued, so handler always has a dialog to dismiss.
        pd = ProgressDialog.show(this, "", "正在加载,请等待...");
        // 获取信息
        getData("http://app-api.example:88/api/Groups?id=" + groupId + "&userId=" + "" + userId + "");
    }

    private void initWidget() {
        // 组件初始化
        tvBack = (TextView) findViewById(R.id.introduce_title_back);
        tvTitle = (TextView) findViewById(R.id.introduce_title_name);
        tvSendMessage = (TextView) findViewById(R.id.introduce_title_send_message);
        rlTitle = (RelativeLayout) findViewById(R.id.law_title_layout);
        ivBackground = (NetworkImageView) findViewById(R.id.law_title_bg);
        head = (ImageView) findViewById(R.id.law_administrator_img);
        // Header takes the full width and three fifths of it as height, e.g. 1080 px wide gives
        // 1080 × 3 / 5 = 648 px high.
        ViewGroup.LayoutParams parms = rlTitle.getLayoutParams();
        parms.width = width;
        parms.height = width * 3 / 5;
        rlTitle.setLayoutParams(parms);
        tvName = (TextView) findViewById(R.id.law_name);
        tvAddress = (TextView) findViewById(R.id.law_address_text);
        tvMemberNumber = (TextView) findViewById(R.id.law_member_number);
        tvAdminName = (TextView) findViewById(R.id.law_administrator_name);
        tvMore = (TextView) findViewById(R.id.law_member_more);
        rlAnnouncement = (RelativeLayout) findViewById(R.id.law_announcement_layout);
        gridView = (MyGridView) findViewById(R.id.law_member_heads);

        tvSendMessage.setText(R.string.send_message);

        tvBack.setOnClickListener(this);
        tvSendMessage.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        rlAnnouncement.setOnClickListener(this);
        // Grid taps use the members list, so they only act once getData has filled it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the member count lies one past the last member, e.g. with 5
                // members, positions 0 to 4 open a member and position 5 opens the friends list
                // with the group id.
                if (position == members.size()) {
                    intent.setClass(LawFirmPage.this, FriendsListPage.class);
                    intent.putExtra("other",id);
                    intent.putExtra("groupid",groupId);
                    startActivity(intent);
                } else {
                    // A fresh local Intent shadows the shared field, so member pages get no extras
                    // left over from other clicks.
                    Intent intent = new Intent(LawFirmPage.this, LawyerIntroductionPage.class);
                    intent.putExtra("friendId", members.get(position).getUserName());
                    intent.putExtra("type",1);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; law_apply_join and law_out_btn get this listener only in
        // ShowWidget, after the group data has arrived.
        switch (v.getId()) {
            case R.id.introduce_title_back:
                finish();
                break;
            case R.id.introduce_title_send_message:
                if(type==1){
                    finish();
                }else {
                    intent.setClass(this,ChattingPage.class);
                    intent.putExtra("chatType",2);
                    // Chat type 2 with the group id passed under the "userId" key.
                    intent.putExtra("userId",groupId);
                    startActivity(intent);
                }
                break;
            case R.id.law_apply_join:
                AddFriends();
                break;
            case R.id.law_member_more:
                intent.setClass(LawFirmPage.this, MemberListPage.class);
                intent.putExtra("pageType", 1);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                break;
            case R.id.law_announcement_layout:
                intent.setClass(LawFirmPage.this, AnnouncementPage.class);
                intent.putExtra("groupId",groupId);
                startActivity(intent);
                break;
            case R.id.law_out_btn:
                DelFriend(username,groupId);
                break;
            default:
                break;
        }
    }


    // 弹出对话框并发送加群申请
    private void AddFriends(){
        // A new dialog replaces any earlier one in the shared field, and the request listeners
        // dismiss it.
        progressDialog =new ProgressDialog(LawFirmPage.this);
        progressDialog.setMessage("正在发送请求……");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // PutApplication only builds and queues the request, so this catch sees failures in that
        // step; network and response errors reach the Volley listeners instead.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 发送加群申请
                    PutApplication(username, groupId, "");
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            ToastUtils.showShort(LawFirmPage.this,"申请加群失败:");
                        }
                    });
                }
            }
        }).start();
    }




    /**
     * 提交申请
     */
    public void PutApplication(String name, String groupId,String reason) {
        // Body keys are sent exactly as the server reads them, including "reson"; type "1" marks a
        // group application.
        Map<String, String> map = new HashMap<>();
        map.put("from", name);
        map.put("to", groupId);
        map.put("reson", reason);
        map.put("type", "1");
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://app-api.example:88/api/Systemnotice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when a key is missing, which leads to the
                    // catch below; the dialog is dismissed on every path.
                    String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(response)).getString("reason");
                    // The code is compared as text, so both a numeric 200 and the string "200" in
                    // the JSON pass.
                    if (error_code.equals("200")) {
                        progressDialog.dismiss();
                        ToastUtils.showShort(LawFirmPage.this, "发送请求成功,等待对方验证");
                    } else {
                        progressDialog.dismiss();
                        ToastUtils.showShort(LawFirmPage.this, reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ToastUtils.showShort(LawFirmPage.this, "申请加群失败:");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ErrorUtils.ErrorToast(LawFirmPage.this, error.toString());
            }
        });
        // 60-second timeout with one retry; Volley grows the timeout by timeout × multiplier, so
        // the retry waits 60000 + 60000 × 1.0 = 120000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    // 获取数据
    public void getData(String url) {
        // Every path, whether success, server error, parse failure or network error, sends a
        // message to handler, so the loading dialog always closes.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");
                    String ownerName;
                    String name;
                    String address;
                    int isFriend;
                    String headUrl;
                    if (error_code.equals("200")) {
                        JSONObject result = new JSONObject(response).getJSONObject("result");
                        // Overwrites the intent's group id; the chat, member list, announcement,
                        // mute and leave actions all use this value.
                        groupId = result.getString("groupid");
                        ownerName = result.getString("ownerName");
                        headUrl = result.getString("head");
                        // Types 0, 1 and 2 each set their own title; any other value leaves the
                        // layout's title unchanged.
                        switch (result.getInt("type")) {
                            case 0:
                                tvTitle.setText("自由群");
                                break;
                            case 1:
                                tvTitle.setText("律所群");
                                break;
                            case 2:
                                tvTitle.setText("地区群");
                                break;
                        }
                        name = result.getString("name");
                        isFriend = result.getInt("isfriend");
                        address = CheckUtils.changeStr(result.getString("saddress"));
                        String desc = CheckUtils.changeStr(result.getString("desc"));
                        // Re-parses result from its string form to read "Members"; a missing array
                        // throws before any view is filled.
                        JSONArray jsonArray = new JSONObject(String.valueOf(result)).getJSONArray("Members");
                        // 解JSON数据
                        int count = jsonArray.length();
                        // A member missing any of these fields throws partway through, leaving
                        // earlier members in the list and the views unfilled, and the catch only
                        // closes the dialog.
                        for (int i = 0; i < count; i++) {
                            JSONObject siteObj = (JSONObject) jsonArray.get(i);
                            LawFirmMemberData memberData = new LawFirmMemberData();
                            memberData.setGmId(siteObj.getInt("gmId"));
                            memberData.setGroupid(siteObj.getString("groupid"));
                            memberData.setUserName(siteObj.getString("userName"));
                            memberData.setHead(siteObj.getString("head"));
                            memberData.setRealname(siteObj.getString("Realname"));
                            members.add(memberData);
                        }

                        LawAdapter adapter = new LawAdapter(LawFirmPage.this, members);
                        gridView.setAdapter(adapter);
                        tvName.setText(name);
                        tvAddress.setText(address);
                        tvAdminName.setText(ownerName);
                        // The count comes from the array length, e.g. 12 entries show "（12人）", and
                        // it does not depend on what the list held before.
                        tvMemberNumber.setText("（" + count + "人）");
                        // Runs after the grid is set, so the member or non-member controls appear
                        // with the data.
                        ShowWidget(isFriend);
                        getTitleImg(headUrl);
                    } else {
                        ToastUtils.showCenter(LawFirmPage.this, reason);
                        finish();
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * isfriend 0 means the user is not a member and gets the join button, with chat and
     * announcements hidden; any other value shows the leave and mute controls, which are looked up
     * here.
     */
    private void ShowWidget(int isFriend){
        if (isFriend==0){
            btnApplyJoin = (Button) findViewById(R.id.law_apply_join);
            tvSendMessage.setVisibility(View.GONE);
            rlAnnouncement.setVisibility(View.GONE);
            btnApplyJoin.setVisibility(View.VISIBLE);
            btnApplyJoin.setOnClickListener(this);
        }else{
            layoutOut = (LinearLayout) findViewById(R.id.law_out_layout);
            signOutBtn = (Button) findViewById(R.id.law_out_btn);
            btnSet = (ToggleButton) findViewById(R.id.law_set);
            layoutOut.setVisibility(View.VISIBLE);

            signOutBtn.setOnClickListener(this);
            // Each change starts a worker thread; the setChecked calls in the callbacks repeat the
            // state the toggle already has, so CompoundButton does not fire this listener again.
            btnSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        //屏蔽群组
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(LawFirmPage.this);
                            progressDialog.setCanceledOnTouchOutside(false);
                        }
                        progressDialog.setMessage(getResources().getString(R.string.group_is_blocked));
                        progressDialog.show();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // This EMClient call blocks, which is why it runs off the UI
                                    // thread; UI work goes back through runOnUiThread.
                                    EMClient.getInstance().groupManager().blockGroupMessage(groupId);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            btnSet.setChecked(true);
                                            progressDialog.dismiss();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.dismiss();
                                            // On failure the dialog closes and a toast is shown,
                                            // but the toggle keeps the state the user gave it.
                                            Toast.makeText(getApplicationContext(), R.string.group_of_shielding, Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }
                        }).start();
                    } else {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(LawFirmPage.this);
                            progressDialog.setCanceledOnTouchOutside(false);
                        }
                        progressDialog.setMessage(getString(R.string.Is_unblock));
                        progressDialog.show();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Same pattern as blocking, with the toggle set back to
                                    // unchecked on success.
                                    EMClient.getInstance().groupManager().unblockGroupMessage(groupId);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            btnSet.setChecked(false);
                                            progressDialog.dismiss();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), R.string.remove_group_of, Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }



    // 退出群组
    private void DelFriend(String username,String groupId) {
        // Leaves the group with a PUT that carries the member id and group id as query parameters
        // and no body.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, "http://app-api.example:88/api/Groupmembers?id=" + username + "&group=" + groupId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String error_code = jsonObject.getString("error_code");
                    // On success a toast is shown and the page closes, so it cannot show stale
                    // membership.
                    if (error_code.equals("200")) {
                        ToastUtils.showShort(LawFirmPage.this, "退出成功！");
                        finish();
                    } else {
                        // optString gives an empty string when "reason" is missing, so the toast
                        // cannot throw.
                        ToastUtils.showShort(LawFirmPage.this, jsonObject.optString("reason"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the user sees nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(LawFirmPage.this, error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers once the page is gone, so queued requests do not run.
        requestQueue.stop();
    }

    /**
     * The parameter shadows the head field, so this.head names the ImageView the picture goes
     * into, with default_head as both placeholder and error image.
     */
    public void getTitleImg(String head){
        // A new loader per call, sharing the app-wide BitmapCache.
        ImageLoader imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(this.head, R.mipmap.default_head,R.mipmap.default_head);
        // The file name is appended as given, without URL encoding.
        imageLoader.get("http://app-api.example/api/fileuploads?filename=" + head, listener);
    }

    // 关闭加载对话框
    Handler handler = new Handler() {
        // Ignores the message contents: any message dismisses the first-load dialog, and getData
        // sends one per request.
        public void handleMessage(android.os.Message msg) {
            pd.dismiss();
        }
    };
}
