/*
 * Shows one sealup reminder fetched from a remote API and lets the user open its edit or sharing
 * screen. onCreate reads the reminder id from either the intent action string or the "id" and
 * "position" extras, binds the views and calls getData. getData sends a Volley GET and fills the
 * views when the JSON reply carries code "200". Clicks start child activities for a result, and
 * onActivityResult uses their result code to close this screen, reload it, or do nothing. One
 * RequestQueue is created in onCreate and is cancelled and stopped in onDestroy.
 */
package com.obvozo.anan.activity.remind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SealupRemindDetail extends Activity implements View.OnClickListener{

    TextView tvName;
    TextView tvBack;
    TextView tvModify;

    //当前的记录id
    private int rid;

    private int position;//点的是第几个

    TextView relatedCases;
    TextView textView_Proposer;
    TextView textView_Transactor;
    TextView textView_Address;
    TextView textView_StartDate;
    TextView textView_EndDate;
    TextView textView_Memo;
    TextView note_detail_related;
    RelativeLayout relative_note;
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sealup_remind_detail);

        // When an action string is present it is parsed as the decimal id; a non-numeric action
        // makes parseInt throw, and on this path position stays 0.
        String data = getIntent().getAction();
        if (data != null) {
            rid = Integer.parseInt(data);
        }
        else{
            Bundle  bundle= getIntent().getExtras();
            rid = bundle.getInt("id");
            position = bundle.getInt("position");
        }
        // The queue must exist before getData runs, and onDestroy uses this same queue to cancel
        // whatever getData enqueued.
        requestQueue = Volley.newRequestQueue(this);
        tvName = (TextView) findViewById(R.id.modify_title_name);
        tvBack = (TextView) findViewById(R.id.modify_title_back);
        tvModify = (TextView) findViewById(R.id.modify_title_save);
        relatedCases = (TextView) findViewById(R.id.tv_relatedCases);

        textView_Proposer = (TextView) findViewById(R.id.textView_Proposer);
        textView_Transactor = (TextView) findViewById(R.id.textView_Transactor);
        textView_Address = (TextView) findViewById(R.id.textView_Address);
        textView_StartDate = (TextView) findViewById(R.id.textView_StartDate);
        textView_EndDate = (TextView) findViewById(R.id.textView_EndDate);
        textView_Memo = (TextView) findViewById(R.id.textView_Memo);
        note_detail_related = (TextView) findViewById(R.id.note_detail_related);
        relative_note = (RelativeLayout) findViewById(R.id.note_detail_related_layout);

        tvName.setText("提醒详情");
        tvModify.setText(R.string.modify);

        tvModify.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        relative_note.setOnClickListener(this);

        getData();
    }

    private void getData() {
        // The id is appended as the only query parameter, and Volley calls both listeners on the
        // main thread, so they can update views directly.
        StringRequest sr = new StringRequest(Request.Method.GET,"http://api.remind-service.example:88/api/SealupRemind?id="+rid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body is parsed again for each field; getString also accepts a numeric
                    // error_code, so both 200 and "200" pass the check below.
                    String code = new JSONObject(response).getString("error_code");
                    String msg = new JSONObject(response).getString("reason");

                    if(code.equals("200")){
                        JSONObject remindJSON = new JSONObject(response).getJSONObject("result");
                        String OtherSide = CheckUtils.changeStr(remindJSON.getString("OtherSide"));
                        String OurSide = CheckUtils.changeStr(remindJSON.getString("OurSide"));
                        String Address = CheckUtils.changeStr(remindJSON.getString("Address"));
                        String StartDate = CheckUtils.changeStr(remindJSON.getString("StartDate"));
                        String EndDate = CheckUtils.changeStr(remindJSON.getString("EndDate"));
                        String Proposer = CheckUtils.changeStr(remindJSON.getString("Proposer"));
                        String Transactor = CheckUtils.changeStr(remindJSON.getString("Transactor"));
                        CheckUtils.changeStr(remindJSON.getString("CreateDate"));
                        String Memo = CheckUtils.changeStr(remindJSON.getString("Memo"));
                        // getInt throws JSONException if Shared or NoteId is missing or not
                        // numeric; no view has been written before this point, so such a reply
                        // leaves the screen unchanged.
                        Integer Shared = remindJSON.getInt("Shared");
                        Integer NoteId = remindJSON.getInt("NoteId");

                        // The related-case label is written only when the reminder links to a
                        // note; otherwise it keeps its layout text.
                        if(NoteId > 0){
                            relatedCases.setText(OurSide+","+OtherSide);
                        }

                        textView_Proposer.setText(Proposer);
                        textView_Transactor.setText(Transactor);
                        textView_Address.setText(Address);
                        // Keeps the text before the first "T", so "yyyy-MM-ddTHH:mm:ss" becomes
                        // "yyyy-MM-dd"; a value without "T" gives indexOf -1, and substring then
                        // throws StringIndexOutOfBoundsException, which the JSONException catch
                        // does not handle.
                        textView_StartDate.setText(StartDate.substring(0,StartDate.indexOf("T")));
                        textView_EndDate.setText(EndDate.substring(0,EndDate.indexOf("T")));
                        textView_Memo.setText(Memo);

                        // For example, Shared 3 produces text ending in "3人".
                        note_detail_related.setText("提醒已共享给小伙伴"+Shared+"人");

                    }else{
                        // For any code other than "200", the server's reason text is shown instead
                        // of the reminder.
                        ToastUtils.showCenter(SealupRemindDetail.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(SealupRemindDetail.this,error.toString());
            }
        });
        requestQueue.add(sr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // The filter accepts every request, so all pending requests are cancelled and their
            // listeners do not run after the activity is gone.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
    }
    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()){
            case R.id.modify_title_back:
                // Back returns result code 100, which differs from the 101 this screen sends when
                // its caller has to refresh.
                setResult(100,i);
                finish();
                break;
            case R.id.modify_title_save:
                Bundle bundle = new Bundle();
                // The edit screen receives the id under "rid" and page 1. Both child screens use
                // request code 400, and only their result code is checked on return.
                bundle.putInt("rid", rid);
                i.putExtras(bundle);
                i.putExtra("page",1);

                i.setClass(SealupRemindDetail.this,SealupRemindAdd.class);
                startActivityForResult(i, 400);
                break;
            case R.id.note_detail_related_layout:
                i.setClass(SealupRemindDetail.this,SharePage.class);
                i.putExtra("RemindId",rid);
                startActivityForResult(i,400);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child's 101 closes this screen and passes 101 on. A 102 or 400 falls through, marking
        // the caller for refresh and reloading this reminder. Any other code, including 0 from a
        // cancelled child, returns without changes.
        switch (resultCode) {
            case 101:
                setResult(101,null);
                finish();
                break;
            case 102:
            case 400:
                break;
            default:
                return;
        }

        //返回需要刷新主页面的code
        setResult(101, null);
        // The reminder is reloaded in place so that edits or sharing changes made in the child are
        // shown.
        getData();
    }
}
