/*
 * Shows which users a record (NoteId from the intent extras) is shared with, and lets the user
 * find another user by the text typed in the search box, share the record with that user, mark an
 * existing share with status 1, or remove a share. onCreate reads the current userId from the
 * "userInfo" preferences, builds the endpoint URLs and starts getShareData, which fills the shared
 * data list and creates the adapter. Search runs getUser_2, which sets otherId and reveals rlShow.
 * The share button then runs Shared, which posts the share and appends the new row. Each row's
 * checkbox and delete label call PutData or DeleteData, which find their row again through
 * findShare, while handler dismisses the current progress dialog and getQueue lazily builds the
 * queue that onDestroy stops.
 */
package com.obvozo.anan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.Data.ShareData;
import com.obvozo.anan.R;
import com.obvozo.anan.Utils.ListViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 共享页面
public class SharePage extends AppCompatActivity {

    // 数据区
    List<ShareData> data = new ArrayList<>();
    /**
     * Filled from the "our" and "other" extras in onCreate and written into tvOur and tvOther by
     * initWidget.
     */
    String our,other;                           // 本地传来的甲乙方
    /**
     * Overwritten in onCreate by the "NoteId" extra, so the initial value is only seen if that
     * code changes; Bundle.getInt gives 0 when the key is absent.
     */
    int NoteId = 56;                               // 记录ID
    /**
     * userId comes from preferences (0 if unset); otherId stays at the int default 0 until
     * getUser_2 gets a 200 reply, and keeps its last value after a failed search.
     */
    int userId,otherId;                         // 当前用户/搜索到的用户

    // 控件区
    Toast toast;
    TextView tvLeft;                            // 返回键
    TextView tvOur,tvOther;                     // 甲方/乙方
    TextView tvName,tvPhone;                    // 真实姓名/注册手机号
    TextView tvSearch;                          // 搜索按钮
    /**
     * Hidden in initWidget, made visible by a successful lookup and hidden again after a
     * successful share.
     */
    RelativeLayout rlShow;                      // 点击搜索后才显示的区域
    Button shareBtn;                            // 共享按钮
    EditText etPhone;                           // 搜索框
    ListView listView;                          // 联系人
    /**
     * Null until getShareData or Shared creates it; PutData and DeleteData call it without a
     * check, which holds because they are only reached from its rows.
     */
    SharePageAdapter sharePageAdapter;

    // 对象区
    String apiUrl;                              // 访问根接口
    /**
     * shareUrl and ourUrl hold the same text: the list is read with GET on ourUrl plus
     * "?id=NoteId" and a share is created with POST on shareUrl.
     */
    String shareUrl;                            // 共享
    String ourUrl;                              // 共享列表
    String noteUrl;                             // 记录

    /**
     * A single field reassigned each time a dialog is shown, so handler always dismisses the most
     * recently shown one.
     */
    private ProgressDialog pd;
    /**
     * Built lazily by getQueue; getData and getShareData make their own queues instead of using
     * it.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_page);
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = userInfo.getInt("userId", 0);
        // The launching intent must carry extras, since the bundle is read without a null check.
        Bundle bundle = this.getIntent().getExtras();
        NoteId = bundle.getInt("NoteId");
        our = bundle.getString("our");
        other = bundle.getString("other");
        // The resource root is joined directly to the path, so any separator must already end it;
        // a root ending in "/" yields "<root>/Shared" and "<root>/Note".
        apiUrl = getResources().getString(R.string.apiUrl);
        ourUrl = apiUrl + "Shared";
        noteUrl = apiUrl + "Note";
        shareUrl = apiUrl + "Shared";
        // initWidget must run before initButton and the load, because it binds listView, rlShow
        // and the name views that the later callbacks write to.
        initWidget();
        initButton();
        // Dismissed by the handler message that every getShareData outcome sends, reply, parse
        // failure or network error alike.
        pd = ProgressDialog.show(this, "", "正在加载...");
        pd.setCanceledOnTouchOutside(true);
        // The thread only enqueues the request; Volley delivers its listeners on the main thread,
        // which is why the callbacks can touch views directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getShareData();
            }
        }).start();
    }

    // 控件设置
    private void initWidget(){
        tvLeft = (TextView) findViewById(R.id.share_title_back);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 0 is the value of RESULT_CANCELED, returned with an empty intent.
                Intent data = new Intent();
                setResult(0, data);
                finish();
            }
        });
        tvOur = (TextView) findViewById(R.id.share_our_litigant_name);
        // Null checks let the layout omit these views without a crash here.
        if (tvOur != null) {
            tvOur.setText(our);
        }
        tvOther = (TextView) findViewById(R.id.share_other_litigant_name);
        if (tvOther != null) {
            tvOther.setText(other);
        }
        tvName = (TextView) findViewById(R.id.share_member_name);
        tvPhone = (TextView) findViewById(R.id.share_register_phone_number);
        listView = (ListView) findViewById(R.id.share_listView);
        rlShow = (RelativeLayout) findViewById(R.id.share_show);
        if (rlShow != null) {
            rlShow.setVisibility(View.GONE);
        }
    }

    // 按钮设置
    private void initButton(){
        // 搜索
        tvSearch = (TextView) findViewById(R.id.share_search_btn);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fresh dialog for the lookup; getUser_2 sends the dismissing message on a
                // parsed reply or a network error.
                pd = ProgressDialog.show(SharePage.this, "", "正在加载...");
                pd.setCanceledOnTouchOutside(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getUser_2();
                    }
                }).start();
            }
        });
        // 共享
        shareBtn = (Button) findViewById(R.id.share_to);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks sharing with oneself; before any successful search otherId is 0, so a
                // userId of 0 also triggers this message.
                if (userId == otherId) {
                    Show("不能共享给自己");
                } else {
                    pd = ProgressDialog.show(SharePage.this, "", "正在加载...");
                    pd.setCanceledOnTouchOutside(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Shared();
                        }
                    }).start();
                }
            }
        });
        // 搜索框
        etPhone = (EditText) findViewById(R.id.share_search_phone);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables search only while the box holds text; the starting state comes from the
                // layout, since this runs only when the text changes.
                boolean isOk = etPhone.getText().length() > 0;
                if (isOk) {
                    tvSearch.setEnabled(true);
                } else {
                    tvSearch.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etPhone.addTextChangedListener(tw);
    }

    // 记录查询
    private void getData(){
        // Reads the record's OurSide and OtherSide names and puts them into the same views that
        // initWidget filled from the extras.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, noteUrl + "?id=" + NoteId + "&UserId=" + userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Both keys are read before the code is checked, so a reply lacking "reason"
                    // lands in the catch block even when error_code is "200".
                    String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(s)).getString("reason");
                    if (error_code.equals("200")) {
                        JSONObject result = new JSONObject(String.valueOf(s)).getJSONObject("result");
                        tvOur.setText(result.getString("OurSide"));
                        tvOther.setText(result.getString("OtherSide"));
                    } else {
                        Show(reason);
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(SharePage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        // 将请求添加到队列中
        requestQueue.add(sr);
    }

    // 获取共享数据
    private void getShareData(){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Lists every share of the current record, requested as "Shared?id=" plus NoteId.
        StringRequest sr = new StringRequest(Request.Method.GET, ourUrl + "?id=" + NoteId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(s)).getString("reason");
                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(String.valueOf(s)).getJSONArray("result");
                        // Appends to data without clearing it first; the method runs once, from
                        // onCreate.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                            ShareData shareData = new ShareData();
                            shareData.setSharedId(jsonObj.getInt("ShareId"));
                            shareData.setUserId(jsonObj.getInt("UserId"));
                            shareData.setStatus(jsonObj.getInt("Status"));
                            shareData.setNoteId(jsonObj.getInt("NoteId"));
                            JSONObject json = jsonObj.getJSONObject("User");
                            String username;
                            // A JSON null reads back as the text "null" through getString, so a
                            // user without a real name is listed by UserName, e.g. RealName null
                            // and UserName "u1" shows "u1".
                            if(json.getString("RealName").equals("null")){
                                username = json.getString("UserName");
                            }else{
                                username = json.getString("RealName");
                            }
                            shareData.setRealName(username);
                            data.add(shareData);
                        }
                        // The adapter keeps a reference to this same list, so later adds in Shared
                        // and removals in DeleteData reach it without a new adapter.
                        sharePageAdapter = new SharePageAdapter(data);
                        listView.setAdapter(sharePageAdapter);
                        ListViewUtils listViewUtils = new ListViewUtils();
                        // The list's height is recomputed through ListViewUtils here and after
                        // every later change in row count.
                        listViewUtils.setListViewHeightBasedOnChildren(listView);
                    } else {
                        Show(reason);
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(SharePage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        // 将请求添加到队列中
        requestQueue.add(sr);
    }

    // 根据手机号获取用户信息
    private void getUser_2(){
        RequestQueue requestQueue = getQueue();
        // Uri.encode escapes the typed text for the query, e.g. "+86 1" becomes "%2B86%201".
        String url = apiUrl + "User?username=" + Uri.encode(etPhone.getText().toString());
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(s)).getString("reason");
                    if (error_code.equals("200")) {
                        rlShow.setVisibility(View.VISIBLE);
                        JSONObject jsonObj = new JSONObject(String.valueOf(s)).getJSONObject("result");
                        // This id is what Shared later posts as UserId, so the share goes to the
                        // last user found.
                        otherId = jsonObj.getInt("UserId");
                        // When a field reads "null" its view keeps whatever text it already
                        // showed, including a previous search's result.
                        if(!jsonObj.getString("RealName").equals("null")){
                            tvName.setText(jsonObj.getString("RealName"));
                        }
                        if(!jsonObj.getString("UserName").equals("null")){
                            tvPhone.setText(jsonObj.getString("UserName"));
                        }
                    } else {
                        Show(reason);
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(SharePage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        // Timeout starts at 60 s with one retry; with multiplier 1.0 Volley doubles it to 120 s
        // for the retry, so a call can take about 180 s before the error listener runs.
        sr.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // 将请求添加到队列中
        requestQueue.add(sr);
    }

    // 通过API共享数据
    private void Shared(){
        RequestQueue requestQueue = getQueue();
        Map<String, String> params = new HashMap<String, String>();
        // All values are sent as strings, e.g. NoteId 56 becomes "56".
        params.put("NoteId", ""+NoteId);
        params.put("UserId", ""+otherId);
        // Status "0" makes getView draw the new row unchecked, enabled and with its delete label
        // shown.
        params.put("Status", "0");
        // set params
        JSONObject jsonObject = new JSONObject(params);
        final JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,
                shareUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The already parsed reply is turned back into text and parsed again just to
                    // read these two keys.
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    if (error_code.equals("200")) {
                        // The reply's result carries the same fields, including the nested User
                        // object, that getShareData reads for each list entry.
                        JSONObject jsonObj = jsonObject.getJSONObject("result");
                        ShareData shareData = new ShareData();
                        shareData.setSharedId(jsonObj.getInt("ShareId"));
                        shareData.setUserId(jsonObj.getInt("UserId"));
                        shareData.setStatus(jsonObj.getInt("Status"));
                        shareData.setNoteId(jsonObj.getInt("NoteId"));
                        JSONObject json = jsonObj.getJSONObject("User");
                        String username;
                        if(json.getString("RealName").equals("null")){
                            username = json.getString("UserName");
                        }else{
                            username = json.getString("RealName");
                        }
                        shareData.setRealName(username);
                        data.add(shareData);
                        // sharePageAdapter only exists after getShareData has succeeded once, so it
                        // is created here when the initial list load did not complete.
                        if (sharePageAdapter == null) {
                            sharePageAdapter = new SharePageAdapter(data);
                            listView.setAdapter(sharePageAdapter);
                        }
                        sharePageAdapter.notifyDataSetChanged();
                        ListViewUtils listViewUtils = new ListViewUtils();
                        listViewUtils.setListViewHeightBasedOnChildren(listView);
                        Show("已共享");
                        // Clearing the box fires the TextWatcher, which disables search until new
                        // text is typed.
                        etPhone.setText("");
                        rlShow.setVisibility(View.GONE);
                    } else {
                        Show(reason);
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Show("数据解析失败");
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(SharePage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        // Same 60 s, one-retry policy as the lookup.
        jr.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // 将请求添加到队列中
        requestQueue.add(jr);
    }

    // 修改ShareId的Status状态为1
    private void PutData(final String url){

        RequestQueue requestQueue = getQueue();
        StringRequest sr = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(s)).getString("reason");
                    if (error_code.equals("200")) {
                        // findShare recovers the row from the "id" parameter of the URL built in
                        // the checkbox handler.
                        ShareData item = findShare(url);
                        if (item != null) {
                            item.setStatus(1);
                        }
                        Show("已设为所有权人");
                    } else {
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whatever the outcome: on failure the row's status is still 0, so rebinding
                // unchecks and re-enables the checkbox that the click handler had ticked and
                // disabled.
                sharePageAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(SharePage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                // The same rebind restores the checkbox after a network error.
                sharePageAdapter.notifyDataSetChanged();
            }
        });
        // 将请求添加到队列中
        requestQueue.add(sr);
    }

    // 修改通过shareID删除分享记录
    private void DeleteData(final String url){
        RequestQueue requestQueue = getQueue();
        StringRequest sr = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(s)).getString("reason");
                    if (error_code.equals("200")) {
                        Show("已移除");
                        // When no row matches, findShare gives null and remove(null) leaves the
                        // list as it was.
                        data.remove(findShare(url));
                        sharePageAdapter.notifyDataSetChanged();
                        ListViewUtils listViewUtils = new ListViewUtils();
                        listViewUtils.setListViewHeightBasedOnChildren(listView);
                    } else {
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(SharePage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
        // 将请求添加到队列中
        requestQueue.add(sr);
    }


    // ListView适配器
    class SharePageAdapter extends BaseAdapter {
        /**
         * The same list object the activity holds, not a copy.
         */
        List<ShareData> data;
        /**
         * Same text as the activity's ourUrl, built once when the adapter is created.
         */
        String ourUrl = apiUrl + "Shared";

        public SharePageAdapter(List<ShareData> data){
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers find a row by position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Listeners are attached only when a row view is first inflated, and recycled views
            // keep them for other positions.
            if(convertView == null){
                convertView = LayoutInflater.from(SharePage.this).inflate(R.layout.share_list, null);
                TextView tvPerson = (TextView) convertView.findViewById(R.id.share_list_already_person);
                TextView tvDelete = (TextView) convertView.findViewById(R.id.share_list_delete);
                final CheckBox cb = (CheckBox) convertView.findViewById(R.id.share_list_check);
                // 点击复选框，使Status状态为1
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        cb.setChecked(true);
                        // The position is looked up from the clicked view rather than the captured
                        // position, which would go stale once this view is reused for another row.
                        int shareId = data.get(listView.getPositionForView(v)).getSharedId();
                        String url = ourUrl + "?id=" + shareId + "&status=1";
                        // The checkbox is disabled while the PUT is in flight; PutData's rebind
                        // then sets its final state from the row's status.
                        PutData(url);
                        cb.setEnabled(false);
                    }
                });
                // 点击删除按钮，从数据库中移除
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int shareId = data.get(listView.getPositionForView(v)).getSharedId();
                        String url = ourUrl + "?id=" + shareId;
                        DeleteData(url);
                        // The row leaves the local list, the adapter is refreshed and the height
                        // recomputed only when DeleteData gets a 200 reply.
                    }
                });
                // The holder is created once per inflated view so later binds skip the
                // findViewById lookups.
                convertView.setTag(new ViewHolder(tvPerson,cb,tvDelete));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tvPerson.setText(data.get(position).getRealName());
            // Status 0 rows can be promoted or removed; any other status shows a ticked, disabled
            // box and hides the delete label, so such shares cannot be removed from this screen.
            if(data.get(position).getStatus() == 0){
                holder.cb.setChecked(false);
                holder.cb.setEnabled(true);
                holder.tvDelete.setVisibility(View.VISIBLE);
            }else{
                holder.cb.setChecked(true);
                holder.cb.setEnabled(false);
                holder.tvDelete.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder{
            TextView tvPerson;
            CheckBox cb;
            TextView tvDelete;
            public ViewHolder(TextView tvPerson, CheckBox cb, TextView tvDelete){
                this.tvPerson = tvPerson;
                this.cb = cb;
                this.tvDelete = tvDelete;
            }

        }
    }

    // 主要用于取消进度框
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    // 显示文字框
    public void Show(String info) {
        toast = Toast.makeText(SharePage.this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Synchronized because getUser_2 and Shared call it from the worker threads started in the
     * click handlers, so two first calls cannot each create a queue.
     */
    private synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        return queue;
    }

    /**
     * Takes the "id" query parameter, e.g. "Shared?id=7&status=1" gives "7", matches it against
     * each row's share id as decimal text, and returns the first match or null.
     */
    private ShareData findShare(String url) {
        String id = Uri.parse(url).getQueryParameter("id");
        for (ShareData item : data) {
            if (String.valueOf(item.getSharedId()).equals(id)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Locks the same activity monitor as getQueue, so a queue created concurrently is either
        // seen here and stopped or not yet assigned.
        synchronized (this) {
            if (queue != null) {
                queue.stop();
            }
        }
    }
}
