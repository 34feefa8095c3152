/*
 * Lists either the members of one group or the results of a contact search, chosen by the pageType
 * extra, and opens a profile or group page for a tapped row. onCreate starts the single request
 * before initWidget runs. That order works because Volley delivers the response on the main thread
 * after onCreate has returned, so memberList exists by then. Parsed rows are appended to
 * searchContact, which backs the adapter and is read again by the item click handler.
 */
package com.obvozo.anan.activity.letter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.SearchContactAdapter;
import com.obvozo.anan.data.SearchContactData;
import com.obvozo.anan.utils.ErrorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListPage extends AppCompatActivity implements View.OnClickListener{
    private TextView tvBack,tvTitle,tvResult;
    /**
     * Backs the adapter and is indexed by click position, so both have to refer to this same list.
     */
    private List<SearchContactData> searchContact = new ArrayList<>();
    private ListView memberList;
    private SearchContactAdapter searchAdapter;
    /**
     * pageType 1 loads the members of groupId and 2 searches by theme. Any other value starts no
     * request and shows the all-members title with an empty list.
     */
    private int userId,pageType;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    private String theme;
    private String groupId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_member_list);
        SharedPreferences sharedPreferences_userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sharedPreferences_userInfo.getInt("userId",0);
        requestQueue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        pageType = intent.getIntExtra("pageType",0);
        // Only these two types create the loading dialog, so the request callbacks that dismiss it
        // run only when it exists.
        if(pageType == 2) {
            theme = intent.getStringExtra("theme");
            ShowDialog();
            getContactData();
        } else if (pageType == 1) {
            groupId = intent.getStringExtra("groupId");
            ShowDialog();
            getContactData();
        }
        initWidget();
    }

    private void initWidget(){
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvResult = (TextView) findViewById(R.id.member_search_result);
        memberList = (ListView) findViewById(R.id.member_list);
        tvBack.setOnClickListener(this);
        // Only the search page shows the result label.
        if(pageType == 2){
            tvTitle.setText("搜索结果");
            tvResult.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText("全部会员");
        }
        memberList.setOnItemClickListener(mItemClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.note_detail_title_view_left:
                finish();
                break;
            default:
                break;
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows of type 0 open LawyerIntroductionPage with type 2 when isfriend is 1 and type 1
            // otherwise. Any other row type opens LawFirmPage with the row id as groupId and type
            // 2.
            if(searchContact.get(position).getType() == 0){
                if(searchContact.get(position).getIsfriend() == 1){
                    ToIntroduction(2,searchContact.get(position).getId());
                } else {
                    ToIntroduction(1,searchContact.get(position).getId());
                }
            } else {
                Intent intent = new Intent(MemberListPage.this,LawFirmPage.class);
                intent.putExtra("groupId",searchContact.get(position).getId());
                intent.putExtra("type",2);
                startActivity(intent);
            }
        }
    };

    /**
     * No nid extra is passed, so LawyerIntroductionPage reads 0 for it.
     */
    private void ToIntroduction(int type,String friendId){
        Intent intent = new Intent(MemberListPage.this,LawyerIntroductionPage.class);
        intent.putExtra("type",type);
        intent.putExtra("friendId",friendId);
        startActivity(intent);
    }

    /**
     * Builds the URL for the page type, encoding the search key as UTF-8, and appends the parsed
     * rows to searchContact. The dialog is dismissed on every outcome, but a non-200 code shows no
     * message and sets no adapter.
     */
    public void getContactData(){
        String url;
        try {
            // 全部会员：群主页同一个 Groups 请求的 Members
            url = pageType == 1 ? "http://app-api.example:88/api/Groups?id=" + groupId + "&userId=" + userId
                    : "http://api.lawapp.example:88/api/Contacts?userId=" + userId + "&key=" + URLEncoder.encode(theme,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    if (error_code.equals("200")) {
                        // Group responses nest the array under result.Members, while search
                        // responses put the array directly in result.
                        JSONArray jsonArray = pageType == 1 ? new JSONObject(response).getJSONObject("result").getJSONArray("Members")
                                : new JSONObject(response).getJSONArray("result");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            SearchContactData contactData = new SearchContactData();
                            // Group members use their own key names, and type and isfriend are
                            // never set for them, so the click handler sees whatever
                            // SearchContactData holds by default.
                            if (pageType == 1) {
                                contactData.setId(jsonObject.getString("userName"));
                                contactData.setName(jsonObject.getString("Realname"));
                                contactData.setHead(jsonObject.getString("head"));
                                searchContact.add(contactData);
                                continue;
                            }
                            contactData.setType(jsonObject.getInt("type"));
                            contactData.setId(jsonObject.getString("id"));
                            contactData.setName(jsonObject.getString("name"));
                            contactData.setHead(jsonObject.getString("head"));
                            contactData.setIsfriend(jsonObject.getInt("isfriend"));
                            searchContact.add(contactData);
                        }
                        searchAdapter = new SearchContactAdapter(MemberListPage.this,searchContact);
                        memberList.setAdapter(searchAdapter);
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ErrorUtils.ErrorToast(MemberListPage.this,e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.dismiss();
                ErrorUtils.ErrorToast(MemberListPage.this,error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }


    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads so no further requests from this page are
        // processed.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Outside touches cannot cancel the dialog; every getContactData callback dismisses it.
     */
    private void ShowDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载……");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
