/*
 * Lets the user pick friends and then either create a new group with them or add them to an
 * existing group. onCreate reads the user ID and phone from preferences and groupid and other from
 * the launching Intent, then fetches contacts and lists only type 0 entries in a checkbox adapter.
 * Confirm gathers the non-empty IDs from the adapter's allId into one string and, if any are
 * found, shows a progress dialog and calls Shared. Shared posts groupid, username and otherids to
 * the Groups endpoint when groupid is empty, or to Groupmembers otherwise. A newly created group
 * then opens in ChattingPage, and the page finishes on any success.
 */
package com.obvozo.anan.activity.letter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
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
import com.obvozo.anan.adapter.ContactwithcheckAdapter;
import com.obvozo.anan.data.ContactData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListPage extends AppCompatActivity implements View.OnClickListener {

    RequestQueue requestQueue;
    private TextView tvBack;
    private TextView tvTitle;
    private ListView friendsList;
    private Button btnDetermine;
    /**
     * Extra ID list appended after the selected IDs in the otherids field.
     */
    private String other;
    /**
     * Empty means a new group is created; after creation it is replaced by the ID the server
     * returns.
     */
    private String groupid;
    /**
     * Taken from the stored phone value, and empty when none is stored.
     */
    private String username;
    /**
     * Rebuilt from scratch on each confirm tap.
     */
    private String otherId = "";
    private ProgressDialog pd;
    private int userId;
    Intent intent;
    ContactwithcheckAdapter contactAdapter;
    private List<ContactData> contactData=new ArrayList<ContactData>();
    private List<ContactData> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_friends_list);
        SharedPreferences sharedPreferences=getSharedPreferences("userInfo",MODE_PRIVATE);
        userId=sharedPreferences.getInt("userId",0);
        requestQueue= Volley.newRequestQueue(this);
        intent=new Intent();
        groupid = getIntent().getStringExtra("groupid");
        other = getIntent().getStringExtra("other");
        username = sharedPreferences.getString("phone","");
        initWidget();
        getContactData();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        friendsList = (ListView) findViewById(R.id.friends_list);
        btnDetermine = (Button) findViewById(R.id.friends_determine_btn);
        btnDetermine.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvTitle.setText("邀请会员入群");

    }
    //联系人列表
    public void getContactData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.app.example:88/api/Contacts?userID=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String error_code = jsonObject.getString("error_code");
                            if (error_code.equals("200")) {
                                jsonObject = new JSONObject(s);
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                int count = jsonArray.length();
                                for(int i=0;i<count;i++) {
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    ContactData cd = new ContactData();
                                    cd.setContactid(jo.getInt("contactid"));
                                    cd.setFriend(jo.getString("friend"));
                                    cd.setNickname(jo.getString("nickname"));
                                    cd.setHead(jo.getString("head"));
                                    cd.setOwner(jo.getString("owner"));
                                    cd.setType(jo.getInt("type"));
                                    // Only type 0 entries are kept here; all other types are
                                    // dropped, unlike ContactPage, which keeps them as groups.
                                    if(jo.getInt("type")==0)
                                        contactData.add(cd);
                                }
                                contactAdapter = new ContactwithcheckAdapter(FriendsListPage.this, contactData);
                                friendsList.setAdapter(contactAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();

            }
        });
        requestQueue.add(stringRequest);
    }
    //确定共享列表
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.friends_determine_btn:
                otherId = "";
                // A null adapter, meaning no successful response yet, gives an empty loop.
                // Example: allId {"12", null, "", "40"} builds ",12,40", and the leading comma is
                // kept.
                for (String id : contactAdapter == null ? new String[0] : contactAdapter.allId) {
                    if (id != null && !id.isEmpty())
                        otherId = otherId + "," + id;
                }
                // With nothing selected, only a toast is shown and no request is sent.
                if (otherId.equals("")) {
                    ToastUtils.showCenter(this, "请选择要共享的会员！");
                } else {
                    pd = ProgressDialog.show(this, "", "正在加载...");
                    // The dialog can be dismissed by touching outside it; the request carries on
                    // regardless.
                    pd.setCanceledOnTouchOutside(true);

                    Shared();
                }
                break;
            case R.id.note_detail_title_view_left:
                finish();
                break;
        }
    }



    private void Shared() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupid", groupid);
        params.put("username", username);
        // Example: otherId ",12,40" with other "7" gives ",12,40,7"; when other is null, only the
        // selected IDs are sent.
        params.put("otherids", other == null ? otherId : otherId + "," + other);
        String url = "";
        boolean fromgroup = false;
        JSONObject jsonObject = new JSONObject(params);
        if (groupid.isEmpty()) {
            url = "http://api.app.example:88/api/Groups";
        } else {
            fromgroup = true;
            url = "http://api.app.example:88/api/Groupmembers";
        }
        // The anonymous listener below can only capture a final local, so the flag is copied.
        final boolean finalFromgroup = fromgroup;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // reason is read but not used; if it is missing, getString throws and the
                    // success branch is skipped.
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    if (error_code.equals("200")) {
                        // For a new group, the ID comes from the result object and the chat opens
                        // as chat type 2; for an existing group, the page only finishes.
                        if (!finalFromgroup) {
                            jsonObject = new JSONObject(String.valueOf(jsonObject)).getJSONObject("result");
                            groupid = jsonObject.getString("groupid");
                            intent.setClass(FriendsListPage.this, ChattingPage.class);
                            intent.putExtra("chatType", 2);
                            intent.putExtra("userId", groupid);
                            startActivity(intent);
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Network failures are shown as a toast with the error text, and the page stays
                // open.
                ErrorUtils.ErrorToast(FriendsListPage.this, volleyError.toString());
            }
        });
        // Volley starts with a 60 s timeout and allows one retry; a backoff of 1.0 doubles the
        // timeout, so the retry waits up to 120 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }
}
