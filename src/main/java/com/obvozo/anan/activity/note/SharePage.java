/*
 * Activity that lets the user share one note with other members and manage who already has it. On
 * creation it reads the stored user id, plus the note id and party names from the launching
 * Intent. It then sends two GET requests through one Volley queue: one for members the note is
 * already shared with (shown in listView through SharePageAdapter), and one for the user's
 * frequent share members (shown in listAlways, with their check states mirrored into allId). A
 * username search fills a single result row, and the share button joins the checked search result
 * and the checked frequent members into one id string that is POSTed; returned share rows are
 * appended to the shared list. Toggling or deleting a row in the shared list sends a PUT or DELETE
 * for that share id, and the loading dialog is closed through handler messages.
 */
package com.obvozo.anan.activity.note;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.ShareAlwaysAdapter;
import com.obvozo.anan.data.ShareData;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ListViewUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享
 */
public class SharePage extends AppCompatActivity implements View.OnClickListener{
    private TextView tvBack, tvTitle, tvSearch, tvOur, tvOther, tvResultName, tvResultPhone;
    private LinearLayout layoutResult;
    private ImageView ivClear;
    private EditText etPhone;
    private ListView listView, listAlways, listSearch;
    private CheckBox ckSelect;
    private Button shareBtn;
    private String other,our;//我方与对方当事人姓名
    private int NoteId, userId;//笔记Id
    /**
     * Shares already made for this note. getShareData and Shared append to it, DeleteData removes
     * from it, and a failed PUT clears it; SharePageAdapter holds this same list object, so
     * changes appear after notifyDataSetChanged.
     */
    private List<ShareData> data = new ArrayList<>();
    /**
     * Frequent share members; index i here matches row i of ShareAlwaysAdapter and slot i of
     * allId.
     */
    private List<ShareData> alwaysShare = new ArrayList<>();
    private List<ShareData> search = new ArrayList<>();
    SharePageAdapter sharePageAdapter;
    ShareAlwaysAdapter alwaysAdapter;
    /**
     * Replaced each time a new dialog is shown; the handler dismisses whichever dialog pd
     * currently refers to.
     */
    private ProgressDialog pd;
    /**
     * searchId keeps the UserId string of the last successful search even after the result row is
     * hidden, which is why the share click also checks that row's visibility.
     */
    private String otherId = "", searchId = "";
    private int length;//所有checkbox的长度
    /**
     * One slot per frequent member: a user id string when checked, "" when unchecked, and null
     * until the row is first toggled; TextUtils.isEmpty treats null and "" alike, so both are
     * skipped when sharing.
     */
    private String[] allId;
    /**
     * Created in onCreate and stopped in onDestroy; every request on this screen goes through it.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_share);
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Falls back to 0 when no user id has been stored.
        userId = preferences.getInt("userId", 0);
        requestQueue = Volley.newRequestQueue(this);

        Intent intent = this.getIntent();
        // Falls back to 0 when the launching Intent carries no note id.
        NoteId = intent.getIntExtra("NoteId", 0);
        our = intent.getStringExtra("our");
        other = intent.getStringExtra("other");

        // Views must be bound before any request is sent, because every response callback writes
        // to them.
        initWidget();

        // Volley delivers responses on the main thread, so no callback can run before onCreate
        // returns and pd below has been assigned.
        getAlwaysShared();

        pd = ProgressDialog.show(this, "", "正在加载...");
        pd.setCanceledOnTouchOutside(true);

        getShareData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued requests are processed once the
        // screen is gone.
        requestQueue.stop();
    }

    /**
     * Binds the views, wires the search-box watcher and click listeners, and fills the title and
     * party names; it must run after setContentView.
     */
    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvSearch = (TextView) findViewById(R.id.share_search_btn);
        tvOur = (TextView) findViewById(R.id.share_our_litigant_name);
        tvOther = (TextView) findViewById(R.id.share_other_litigant_name);
        shareBtn = (Button) findViewById(R.id.share_to);
        ivClear = (ImageView) findViewById(R.id.share_search_clear);
        tvResultName = (TextView) findViewById(R.id.share_result_name);
        tvResultPhone = (TextView) findViewById(R.id.share_result_phone);
        ckSelect = (CheckBox) findViewById(R.id.share_result_check);
        layoutResult = (LinearLayout) findViewById(R.id.share_result_layout);
        listView = (ListView) findViewById(R.id.share_listView);
        listAlways = (ListView) findViewById(R.id.share_always_members);
        listSearch = (ListView) findViewById(R.id.share_search_result);
        etPhone = (EditText) findViewById(R.id.share_search_phone);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //文本改变之前执行
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //文本改变的时候执行
                boolean isName = etPhone.getText().length() > 0;
                if (isName) {//输入账号
                    ivClear.setVisibility(View.VISIBLE);
                    tvSearch.setEnabled(true);
                } else {
                    ivClear.setVisibility(View.GONE);
                    tvSearch.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //文本改变之后执行
            }
        };

        etPhone.addTextChangedListener(textWatcher);

        tvTitle.setText("共享");
        tvOur.setText(our);
        tvOther.setText(other);
        tvBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        ivClear.setOnClickListener(this);
    }

    /**
     * Every message, whatever its what value, simply dismisses the current loading dialog; it is
     * created on the main thread, so dismissals run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                //返回
                setResult(0, new Intent());
                finish();
                break;
            case R.id.share_search_clear:
                // Clearing the text also fires onTextChanged, which disables the search button.
                etPhone.getText().clear();
                ivClear.setVisibility(View.GONE);
                break;
            case R.id.share_search_btn:
                // The new dialog replaces the pd reference, so the search response's handler
                // message closes this one.
                pd = ProgressDialog.show(this, "", "正在加载...");
                pd.setCanceledOnTouchOutside(true);
                getUser_2();
                break;
            case R.id.share_to:
                //共享
                otherId = layoutResult.getVisibility() == View.VISIBLE && ckSelect.isChecked() ? searchId : "";
                // Appends each checked frequent member. For example, with searchId "5" selected
                // and allId {"7", "", "9"}, the steps give "5,7,", skip the empty slot, then
                // "5,7,,9,".
                for (int i = 0; i < alwaysShare.size(); i++) {
                    if (TextUtils.isEmpty(allId[i])) {
                        continue;
                    }
                    String s = otherId + "," + allId[i] + ",";
                    otherId = s;
                }
                // Stays empty only when neither the search result nor any frequent member is
                // selected.
                if (otherId.equals("")) {
                    ToastUtils.showCenter(this, "请选择要共享的会员！");
                } else {
                    pd = ProgressDialog.show(this, "", "正在加载...");
                    pd.setCanceledOnTouchOutside(true);
                    Shared();
                }
                break;
        }
    }

    /**
     * Adapter for the already-shared list; each row shows a name, a status checkbox and a delete
     * area, all bound to that row's share id.
     */
    class SharePageAdapter extends BaseAdapter {
        List<ShareData> data;

        public SharePageAdapter(List<ShareData> data) {
            this.data = data;
        }

        class ViewHolder {
            TextView tvPerson;
            CheckBox cb;
            RelativeLayout rlDelete;

            public ViewHolder(TextView tvPerson, CheckBox cb, RelativeLayout rlDelete) {
                this.tvPerson = tvPerson;
                this.cb = cb;
                this.rlDelete = rlDelete;
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates the row once and caches its views in a ViewHolder on the tag; recycled rows
            // reuse them.
            if (convertView == null) {
                convertView = LayoutInflater.from(SharePage.this).inflate(R.layout.list_share, null);
                TextView tvPerson = (TextView) convertView.findViewById(R.id.share_list_already_person);
                RelativeLayout rlDelete = (RelativeLayout) convertView.findViewById(R.id.share_list_delete_layout);
                CheckBox cb = (CheckBox) convertView.findViewById(R.id.share_list_check);
                viewHolder = new ViewHolder(tvPerson, cb, rlDelete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //获取每个item
            String REALNAME = CheckUtils.changeStr(data.get(position).getRealName());
            int status = data.get(position).getStatus();
            viewHolder.tvPerson.setText(REALNAME);
            // The old listener is removed before setChecked so that binding a recycled row does
            // not fire the previous row's listener and send a PUT.
            viewHolder.cb.setOnCheckedChangeListener(null);
            // Status 0 shows unchecked; any other value shows checked.
            viewHolder.cb.setChecked(status != 0);
            final int shareId = data.get(position).getSharedId();
            viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The local status is changed at once, before the server answers; PutData
                    // reloads the whole list if the server reports a failure.
                    data.get(position).setStatus(isChecked ? 1 : 0);
                    if (isChecked) {
                        PutData("http://api.notes.example:88/api/Shared?id=" + shareId + "&status=1");
                    } else {
                        PutData("http://api.notes.example:88/api/Shared?id=" + shareId + "&status=0");
                    }
                }
            });
            viewHolder.rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is passed so DeleteData can capture the row's item before the
                    // request is sent.
                    DeleteData("http://api.notes.example:88/api/Shared?id=" + shareId, position);
                }
            });
            return convertView;
        }
    }

    /**
     * Loads the shares for NoteId and appends them to data; it never clears the list itself, so
     * callers that reload must clear it first.
     */
    private void getShareData() {
        //网络请求分享的会员
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.notes.example:88/api/Shared?id=" + NoteId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            // The server's error_code is read as a string and compared with "200";
                            // any other value shows the server's reason.
                            if (error_code.equals("200")) {
                                JSONArray result = new JSONObject(s).getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = (JSONObject) result.get(i);
                                    ShareData shareData = new ShareData();
                                    shareData.setSharedId(object.getInt("ShareId"));
                                    shareData.setUserId(object.getInt("UserId"));
                                    shareData.setStatus(object.getInt("Status"));
                                    shareData.setNoteId(object.getInt("NoteId"));
                                    shareData.setRealName(object.getString("RealName"));
                                    data.add(shareData);
                                }
                                // A new adapter is built on every load and the list height helper
                                // is run on the filled ListView.
                                sharePageAdapter = new SharePageAdapter(data);
                                listView.setAdapter(sharePageAdapter);
                                new ListViewUtils().setListViewHeightBasedOnChildren(listView);
                            } else {
                                ToastUtils.showCenter(SharePage.this, reason);
                            }
                            // Sent for both success and server error so the loading dialog closes
                            // either way.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(SharePage.this, e.toString());
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(SharePage.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Mirrors each frequent-member checkbox into allId at the same position; checking stores that
     * member's UserId as a string, and unchecking stores "".
     */
    private ShareAlwaysAdapter.CheckedChangedListener listener = new ShareAlwaysAdapter.CheckedChangedListener() {
        @Override
        protected void CheckedChanged(int position, CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                int uid = alwaysShare.get(position).getUserId();
                allId[position] = uid + "";
            } else {
                allId[position] = "";
            }
        }
    };

    /**
     * Loads the current user's frequent share members into alwaysShare and sizes allId to match.
     */
    private void getAlwaysShared() {
        //网络请求常用共享会员
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.notes.example:88/api/Shared?userId=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray result = new JSONObject(s).getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = (JSONObject) result.get(i);
                                    ShareData shareData = new ShareData();
                                    shareData.setUserId(object.getInt("UserId"));
                                    String REALNAME = CheckUtils.changeStr(object.getString("RealName"));
                                    String USERNAME = CheckUtils.changeStr(object.getString("UserName"));
                                    // Falls back to the username when the real name is empty, so
                                    // the row never shows a blank name.
                                    REALNAME = TextUtils.isEmpty(REALNAME) ? USERNAME : REALNAME;
                                    shareData.setRealName(REALNAME);
                                    shareData.setUserName(USERNAME);
                                    alwaysShare.add(shareData);
                                }
                                length = alwaysShare.size();
                                // allId is allocated only here, once the list is known, so its
                                // length equals alwaysShare's.
                                allId = new String[length];
                                alwaysAdapter = new ShareAlwaysAdapter(SharePage.this, alwaysShare, listener);
                                listAlways.setAdapter(alwaysAdapter);
                                new ListViewUtils().setListViewHeightBasedOnChildren(listAlways);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(SharePage.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Looks up one user by the URL-encoded username typed in the search box and shows the match in
     * the single result row.
     */
    private void getUser_2() {
        //网络请求查询
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.notes.example:88/api/User?username=" + Uri.encode(etPhone.getText().toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if (error_code.equals("200")) {
                                layoutResult.setVisibility(View.VISIBLE);
                                JSONObject result = new JSONObject(s).getJSONObject("result");
                                // UserId is read as a string because it is joined directly into
                                // the share id string.
                                searchId = result.getString("UserId");
                                String REALNAME = CheckUtils.changeStr(result.getString("RealName"));
                                String USERNAME = CheckUtils.changeStr(result.getString("UserName"));
                                tvResultName.setText(REALNAME);
                                tvResultPhone.setText(USERNAME);
                            } else {
                                ToastUtils.showCenter(SharePage.this, reason);
                                // Hiding the row also stops an earlier searchId from being
                                // included in the next share.
                                layoutResult.setVisibility(View.GONE);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                layoutResult.setVisibility(View.GONE);
                ErrorUtils.ErrorToast(SharePage.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        // 60000 ms timeout, 1 retry, backoff multiplier 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * POSTs NoteId, the joined id string in otherId, and Status "0", all as string values in a
     * JSON body.
     */
    private void Shared() {
        //共享
        Map<String, String> map = new HashMap<>();
        map.put("NoteId", NoteId + "");
        map.put("UserId", otherId);
        map.put("Status", "0");
        JSONObject jsonObject = new JSONObject(map);

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "http://api.notes.example:88/api/Shared",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray result = new JSONObject(String.valueOf(jsonObject)).getJSONArray("result");
                                // The server returns the created share rows; an empty array still
                                // counts as success and shows the toast.
                                int item = result.length();
                                if (item != 0) {
                                    for (int i = 0; i < item; i++) {
                                        JSONObject object = (JSONObject) result.get(i);
                                        ShareData shareData = new ShareData();
                                        shareData.setSharedId(object.getInt("ShareId"));
                                        shareData.setUserId(object.getInt("UserId"));
                                        shareData.setStatus(object.getInt("Status"));
                                        shareData.setNoteId(object.getInt("NoteId"));
                                        shareData.setRealName(object.getString("RealName"));
                                        data.add(shareData);
                                    }
                                    // The adapter exists only if the initial load succeeded, so it
                                    // is created here on demand before being notified.
                                    if (sharePageAdapter == null) {
                                        sharePageAdapter = new SharePageAdapter(data);
                                        listView.setAdapter(sharePageAdapter);
                                    }
                                    sharePageAdapter.notifyDataSetChanged();
                                    new ListViewUtils().setListViewHeightBasedOnChildren(listView);
                                }
                                ToastUtils.showCenter(SharePage.this, "已共享");
                                // Clearing the box disables the search button through the watcher;
                                // the result row stays visible.
                                etPhone.setText("");
                            } else {
                                ToastUtils.showCenter(SharePage.this, reason);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                ErrorUtils.ErrorToast(SharePage.this, volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1 ,1.0f));
        requestQueue.add(request);
    }

    /**
     * Sends a status change for one share; success is silent, while a non-200 code reloads the
     * list from the server to undo the status already set locally.
     */
    private void PutData(String url) {
        //更新checkBox
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (!error_code.equals("200")) {
                        ToastUtils.showCenter(SharePage.this, reason);
                        // Cleared first because getShareData appends to data.
                        data.clear();
                        sharePageAdapter.notifyDataSetChanged();
                        getShareData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(SharePage.this, volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Deletes one share on the server and, on success, drops that row locally.
     */
    private void DeleteData(String url, final int position) {
        //删除
        final ShareData item = data.get(position);
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")) {
                        ToastUtils.showCenter(SharePage.this, "已移除");
                        data.remove(item);
                        sharePageAdapter.notifyDataSetChanged();
                        // The height helper runs again because the row count has changed.
                        new ListViewUtils().setListViewHeightBasedOnChildren(listView);
                    } else {
                        ToastUtils.showCenter(SharePage.this, reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(SharePage.this, volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }
}
