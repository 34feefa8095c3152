/*
 * Screen for sharing one reminder, identified by the intent's RemindId, with other users over a
 * REST endpoint through a Volley queue. On start it loads two lists: users the reminder is already
 * shared with (shown in the inner adapter with a remove action), and users the current account has
 * shared with before (shown with checkboxes). A phone or username search can add one more
 * candidate. Tapping the share button joins the checked ids into one comma-separated string, posts
 * it, and appends the returned share records to the already-shared list. Each request sends a
 * message to the handler when it finishes, which closes the loading dialog.
 */
package com.obvozo.anan.activity.remind;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class SharePage extends AppCompatActivity implements View.OnClickListener{

    /**
     * Three list views: the already-shared members, the earlier sharing partners, and a
     * search-result list that no shown code fills.
     */
    private ListView listView,listAlways,listSearch;
    RequestQueue requestQueue;
    /**
     * RemindId comes from the launching intent and userId from the "userInfo" preferences; both
     * default to 0 when absent.
     */
    private int RemindId,userId;
    private TextView tvBack,tvTitle,tvSearch,tvResultName,tvResultPhone;
    private EditText etPhone;
    private Button shareBtn;
    private ImageView ivClear;
    private CheckBox ckSelect;
    private LinearLayout layoutResult;
    private ProgressDialog pd;
    SharePageAdapter sharePageAdapter;

    /**
     * Backs the already-shared list; getShareData, Shared and DeleteData all change it, and
     * SharePageAdapter holds this same list object.
     */
    private  List<ShareData> data=new ArrayList<>();
    /**
     * Earlier sharing partners, in the same order as their rows and as the slots of allId.
     */
    private  List<ShareData> alwaysShare=new ArrayList<>();
    private  List<ShareData> search=new ArrayList<>();
    /**
     * otherId is rebuilt on each share tap as the id string sent to the server; searchId is the
     * UserId found by the last successful search, reset to "" after a share succeeds.
     */
    private String otherId="",searchId="";
    ShareAlwaysAdapter alwaysAdapter;
    private int length;

    /**
     * One slot per row of alwaysShare, holding that user's id while the row is checked and "" once
     * unchecked; slots never toggled stay null.
     */
    private String[] allId;
    /**
     * Made on the main thread, so messages come back on the UI thread. Whatever the message, the
     * latest loading dialog is dismissed.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };
    /**
     * Queues both list loads. Volley posts its responses to the main thread, so no callback runs
     * before this method returns and pd is set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_page);
        userId=getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("userId",0);
        requestQueue= Volley.newRequestQueue(this);
        Intent getId=getIntent();
        RemindId=getId.getIntExtra("RemindId",0);
        initWidget();
        getAlwaysShared();
        pd=ProgressDialog.show(this,"","正在加载...");
        pd.setCanceledOnTouchOutside(true); // 点击屏幕外可取消Dialog
        getShareData();

    }

    /**
     * Binds the views, then ties the search controls to the phone field's content and routes the
     * four clickable views to onClick.
     */
    private void initWidget(){
        tvBack=(TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle=(TextView) findViewById(R.id.note_detail_title_view_center);
        tvSearch=(TextView)findViewById(R.id.share_search_btn);
        shareBtn=(Button)findViewById(R.id.share_to);
        ivClear=(ImageView)findViewById(R.id.share_search_clear);
        tvResultName=(TextView)findViewById(R.id.share_result_name);
        tvResultPhone=(TextView)findViewById(R.id.share_result_phone);
        ckSelect=(CheckBox)findViewById(R.id.share_result_check);
        layoutResult=(LinearLayout)findViewById(R.id.share_result_layout);
        listView=(ListView)findViewById(R.id.share_listView);
        listAlways=(ListView)findViewById(R.id.share_always_members);
        listSearch=(ListView)findViewById(R.id.share_search_result);
        etPhone=(EditText)findViewById(R.id.share_search_phone);
        TextWatcher textWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The clear icon shows and the search button is enabled only while the field holds
            // text, so a search with an empty query cannot be started from the button.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean Sign2 = etPhone.getText().length() > 0;
                if (Sign2){
                    ivClear.setVisibility(View.VISIBLE);
                    tvSearch.setEnabled(true);
                }else{
                    ivClear.setVisibility(View.GONE);
                    tvSearch.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etPhone.addTextChangedListener(textWatcher);
        tvTitle.setText("共享");
        tvBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        ivClear.setOnClickListener(this);
    }

    /**
     * Dispatches on view id: back closes the screen, search looks up a user, share sends the
     * selection, clear empties the search field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.note_detail_title_view_left:
                Intent returnDairy = new Intent();
                finish();
                break;
            case R.id.share_search_btn:
                pd=ProgressDialog.show(this,"","正在加载...");
                pd.setCanceledOnTouchOutside(true); // 点击屏幕外可取消Dialog
                getUser_2();
                break;
            case R.id.share_to:
                // The search result counts only if its panel is showing and its box is ticked.
                // Example: searchId "7" with partner rows for users 3 and 5 ticked gives "7" then
                // "7,3," then "7,3,,5,".
                otherId = layoutResult.getVisibility() == View.VISIBLE && ckSelect.isChecked() ? searchId : "";
                for (int i=0;i<alwaysShare.size();i++){
                    // TextUtils.isEmpty is true for both null and "", so rows never ticked and
                    // rows ticked then unticked both add nothing.
                    if (!TextUtils.isEmpty(allId[i]))
                        otherId+=","+allId[i]+",";
                }

                if (otherId.equals("")){
                    ToastUtils.showCenter(this,"请选择要共享的会员！");
                }else{
                    pd=ProgressDialog.show(this,"","正在加载...");
                    pd.setCanceledOnTouchOutside(true); // 点击屏幕外可取消Dialog
                    Shared();
                    // Result code 400 is set once the post is queued, before any reply, so the
                    // calling screen gets it whether the share succeeds or fails.
                    setResult(400,null);
                }
                break;
            case R.id.share_search_clear:
                // Clearing the text also triggers the watcher, which hides the icon and disables
                // search.
                etPhone.getText().clear();
                ivClear.setVisibility(View.GONE);
        }
    }

    //获取已经共享的会员
    private void getShareData(){
        // Fetches the share records for this reminder. On code "200" each result item becomes a
        // ShareData and the list is built and sized; otherwise the server's reason is toasted.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, "http://api.reminder.example:88/api/RemindShared?id=" + RemindId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try{
                            // The body is parsed again for each field. error_code is compared as a
                            // string, so a numeric 200 in the JSON also matches because getString
                            // converts it.
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if(error_code.equals("200")){
                                JSONArray jsonArray=new JSONObject(s).getJSONArray("result");
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject o1=(JSONObject)jsonArray.get(i);
                                    ShareData shareData=new ShareData();
                                    shareData.setSharedId(o1.getInt("ShareId"));
                                    shareData.setUserId(o1.getInt("UserId"));
                                    shareData.setStatus(o1.getInt("Status"));
                                    shareData.setNoteId(o1.getInt("RemindId"));
                                    shareData.setRealName(o1.getString("RealName"));
                                    data.add(shareData);
                                }
                                sharePageAdapter=new SharePageAdapter(data);
                                listView.setAdapter(sharePageAdapter);
                                // The list sits inside other scrolling content, so its height is
                                // recomputed from its children after each change to data.
                                ListViewUtils listViewUtils=new ListViewUtils();
                                listViewUtils.setListViewHeightBasedOnChildren(listView);
                            }else{
                                ToastUtils.showCenter(SharePage.this,reason);
                            }
                            // Sent on both the success and non-200 paths. A JSONException skips
                            // it, and the dialog then stays open until tapped outside.
                            handler.sendEmptyMessage(0);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(SharePage.this,volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Receives checkbox changes from ShareAlwaysAdapter and writes them into the matching slot of
     * allId, by row position.
     */
    private ShareAlwaysAdapter.CheckedChangedListener listener=new ShareAlwaysAdapter.CheckedChangedListener() {
        @Override
        protected void CheckedChanged(int position, CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                int shareId = alwaysShare.get(position).getUserId();
                allId[position] = shareId + "";
            } else {
                allId[position] = "";
            }
        }
    };

    /**
     * Loads users this account has shared with before. On a non-200 code nothing is toasted; only
     * the dialog message is sent.
     */
    private void getAlwaysShared(){

        StringRequest stringRequest=new StringRequest(Request.Method.GET, "http://api.reminder.example:88/api/RemindShared?userId=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try{
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if(error_code.equals("200")){
                                JSONArray jsonArray=new JSONObject(s).getJSONArray("result");
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject o1=(JSONObject)jsonArray.get(i);
                                    ShareData shareData=new ShareData();
                                    shareData.setUserId(o1.getInt("UserId"));
                                    String rName=o1.getString("RealName");
                                    String uName=o1.getString("UserName");
                                    // Both names pass through CheckUtils.changeStr first. If the
                                    // resulting real name is empty, the username is used as the
                                    // display name.
                                    String realName= CheckUtils.changeStr(rName);
                                    String userName=CheckUtils.changeStr(uName);
                                    if(TextUtils.isEmpty(realName)){
                                        realName=userName;
                                    }
                                    shareData.setRealName(realName);
                                    shareData.setUserName(userName);
                                    alwaysShare.add(shareData);
                                }
                                length=alwaysShare.size();
                                // The id array is sized only after the list is filled, giving one
                                // slot per row.
                                allId = new String[length];
                                alwaysAdapter=new ShareAlwaysAdapter(SharePage.this,alwaysShare,listener);
                                listAlways.setAdapter(alwaysAdapter);
                                ListViewUtils listViewUtils=new ListViewUtils();
                                listViewUtils.setListViewHeightBasedOnChildren(listAlways);
                            }
                            handler.sendEmptyMessage(0);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(SharePage.this,volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Looks up a single user by the text in the search field and shows the result panel with the
     * name and username on success.
     */
    private void getUser_2(){
        // Uri.encode escapes characters such as spaces or '+' so the whole typed text arrives as
        // one query value.
        StringRequest request=new StringRequest(Request.Method.GET, "http://api.reminder.example:88/api/User?username=" + Uri.encode(etPhone.getText().toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try{
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");
                            if(error_code.equals("200")){
                                // The panel is shown on code "200" and hidden on a non-200 code or
                                // a network error. The share button reads this visibility to
                                // decide whether searchId takes part.
                                layoutResult.setVisibility(View.VISIBLE);
                                JSONObject jsonObject=new JSONObject(s).getJSONObject("result");
                                // Stored as a string because it is joined straight into otherId.
                                searchId = jsonObject.getString("UserId");
                                String rName=jsonObject.getString("RealName");
                                String uName=jsonObject.getString("UserName");
                                String realName = CheckUtils.changeStr(rName);
                                String userName = CheckUtils.changeStr(uName);
                                tvResultName.setText(realName);
                                tvResultPhone.setText(userName);
                            }else{
                                ToastUtils.showCenter(SharePage.this,reason);
                                layoutResult.setVisibility(View.GONE);
                            }
                            handler.sendEmptyMessage(0);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                layoutResult.setVisibility(View.GONE);
                ErrorUtils.ErrorToast(SharePage.this,volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        // Waits up to 60000 ms per attempt and makes at most one retry, with Volley's default
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,//超时时间
                1,//最大重试次数
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(request);
    }

    /**
     * Posts RemindId, the joined otherId and Status "0" as a JSON body. The returned share records
     * are appended to the already-shared list.
     */
    private void Shared(){

        Map<String, String> params = new HashMap<>();
        params.put("RemindId", RemindId + "");
        params.put("UserId", otherId);
        params.put("Status", "0");
        // Every value in the map is a String, so the body carries "RemindId" as a JSON string
        // rather than a number.
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://api.reminder.example:88/api/RemindShared",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try{
                            // The response object is turned into text and parsed again for each
                            // field read.
                            String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                            if(error_code.equals("200")){
                                JSONArray jsonArray=new JSONObject(String.valueOf(jsonObject)).getJSONArray("result");
                                int length=jsonArray.length();
                                // An empty result array still counts as success: the toast shows
                                // and the search is reset, but the list is left as it was.
                                if(length!=0){
                                    for(int i=0;i<length;i++){
                                        JSONObject o1=(JSONObject)jsonArray.get(i);
                                        ShareData shareData=new ShareData();
                                        shareData.setSharedId(o1.getInt("ShareId"));
                                        shareData.setUserId(o1.getInt("UserId"));
                                        shareData.setStatus(o1.getInt("Status"));
                                        shareData.setNoteId(o1.getInt("RemindId"));
                                        shareData.setRealName(o1.getString("RealName"));
                                        data.add(shareData);
                                    }
                                    // The adapter may not exist yet if the initial load failed or
                                    // returned a non-200 code; it is created here over the same
                                    // data list.
                                    if (sharePageAdapter == null) {
                                        sharePageAdapter = new SharePageAdapter(data);
                                        listView.setAdapter(sharePageAdapter);
                                    }
                                    sharePageAdapter.notifyDataSetChanged();
                                    ListViewUtils listViewUtils=new ListViewUtils();
                                    listViewUtils.setListViewHeightBasedOnChildren(listView);
                                }
                                ToastUtils.showCenter(SharePage.this,"已共享");
                                // Clearing the field runs the watcher, which disables search and
                                // hides the clear icon. searchId is blanked so the next share does
                                // not resend this user.
                                etPhone.setText("");
                                searchId="";
                            }else{
                                ToastUtils.showCenter(SharePage.this,reason);
                            }
                            handler.sendEmptyMessage(0);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        ErrorUtils.ErrorToast(SharePage.this,volleyError.toString());
                        handler.sendEmptyMessage(0);
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,//超时时间
                1,//最大重试次数
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Deletes one share record at the given URL and, on code "200", removes that row from the
     * list.
     */
    private void DeleteData(String url, final int position){
        // The item is captured now and removed by identity later. If the list shifts before the
        // reply arrives, the right record is still the one removed.
        final ShareData item = data.get(position);
        StringRequest stringRequest=new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if(error_code.equals("200")){
                                ToastUtils.showCenter(SharePage.this,"已移除");
                                data.remove(item);
                                sharePageAdapter.notifyDataSetChanged();
                                ListViewUtils listViewUtils=new ListViewUtils();
                                listViewUtils.setListViewHeightBasedOnChildren(listView);
                            }else{
                                ToastUtils.showCenter(SharePage.this,reason);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(SharePage.this,volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    //改变共享状态
    private void PutData(String url){
        StringRequest stringRequest=new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try{
                            new JSONObject(s).getString("error_code");
                            new JSONObject(s).getString("reason");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(SharePage.this,volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Lists share records with the person's name, a status checkbox and a delete area. It works on
     * the activity's data list that was passed in.
     */
    class SharePageAdapter extends BaseAdapter{
        List<ShareData> data;
        public SharePageAdapter(List<ShareData> data) {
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
            // Every row reports id 0.
            return 0;
        }

        /**
         * Inflates and caches views only for new rows; recycled rows reuse the ViewHolder stored
         * in their tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                convertView= LayoutInflater.from(SharePage.this).inflate(R.layout.list_share,null);
                final TextView tvPerson=(TextView)convertView.findViewById(R.id.share_list_already_person);
                RelativeLayout rlDelete=(RelativeLayout)convertView.findViewById(R.id.share_list_delete_layout);
                final CheckBox cb=(CheckBox)convertView.findViewById(R.id.share_list_check);
                // The status checkbox is hidden from the first inflation, while its state and
                // listener are still set for each row.
                cb.setVisibility(View.INVISIBLE);

                viewHolder=new ViewHolder(tvPerson,cb,rlDelete);
                convertView.setTag(viewHolder);
            }
            viewHolder=(ViewHolder)convertView.getTag();
            String realName=CheckUtils.changeStr(data.get(position).getRealName());
            int status=data.get(position).getStatus();
            viewHolder.tvPerson.setText(realName);
            // A nonzero status ticks the box. A zero status leaves the box in whatever state the
            // reused view had.
            if(status!=0){
                viewHolder.cb.setChecked(true);
            }
            // Captured as final so the listeners below send the id of the record at this position
            // when the row was bound.
            final int shareId=data.get(position).getSharedId();
            // A new listener replaces the old one on each bind. Ticking sends status 1 and
            // unticking sends status 0 through PutData.
            viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){//共享
                        PutData("http://api.reminder.example:88/api/RemindShared?id="+shareId+"&status=1");
                    }else{
                        PutData("http://api.reminder.example:88/api/RemindShared?id="+shareId+"&status=0");
                    }
                }
            });
            viewHolder.rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position so DeleteData can find the record to remove from the
                    // list.
                    DeleteData("http://api.reminder.example:88/api/RemindShared?id="+shareId,position);
                }
            });

            return convertView;
        }

        /**
         * Holds the three child views found once at inflation, so later binds skip findViewById.
         */
        class ViewHolder{
            TextView tvPerson;
            CheckBox cb;
            RelativeLayout rlDelete;
            public ViewHolder(TextView tvPerson, CheckBox cb,RelativeLayout rlDelete) {
                this.tvPerson = tvPerson;
                this.cb = cb;
                this.rlDelete=rlDelete;
            }
        }
    }
}
