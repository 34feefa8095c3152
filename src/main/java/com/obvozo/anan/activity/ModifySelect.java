/*
 * Shows a list of trial levels fetched from the server, lets the user pick one, and saves the
 * choice to a note with a PUT request. onCreate reads the row position, current level and note id
 * from the Intent, and then CaseType requests the level names and fills the ListView. Tapping a
 * row replaces level, and save sends whatever level holds at that moment. On a successful save the
 * chosen level goes back to the caller under "result", with the row position as result code. No
 * progress dialog is used here, and the request queue is stopped when the activity is destroyed.
 */
package com.obvozo.anan.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.obvozo.anan.adapter.CommonStringAdapter;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击ListView 修改 选用 Note 中处理数据的逻辑
 */

public class ModifySelect extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack;
    private TextView tvSave;

    /**
     * Current choice: it starts as the caller's "level" extra and each row tap overwrites it, so
     * saving without a tap resends the original value.
     */
    private String level;
    private int position;
    private int noteId;

    private ListView listView;
    RequestQueue requestQueue;
    /**
     * Level names in server order; the adapter is built on this list, so a row index is also an
     * index into it.
     */
    List<String> data = new ArrayList<String>();
    CommonStringAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_select);
        Intent intent = getIntent();
        position = intent.getIntExtra("position",0);
        level = intent.getStringExtra("level");
        noteId = intent.getIntExtra("noteId",0);

        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        // Runs after initWidget because its callback sets an adapter on listView, which must
        // already be found.
        CaseType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads once the screen is gone.
        requestQueue.stop();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.modify_title_back);
        tvSave = (TextView) findViewById(R.id.modify_title_save);
        listView = (ListView) findViewById(R.id.modify_s_list);

        tvSave.setText(R.string.save);
        tvBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Here position is the tapped row index and hides the position field; for example,
                // tapping the second row of ["A","B"] sets level to "B".
                level = data.get(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.modify_title_back:
                setResult(0, new Intent());
                finish();
                break;
            case R.id.modify_title_save:
                SaveData(position,noteId,level);
                break;
        }
    }

    public void SaveData(int position,int noteId,String content) {
        String url = null;
        try {

            // level is URL-encoded into para1; position and noteId fill id and NoteId.
            url = "http://api.service.example:88/api/Note/?id="+position+"&NoteId="+noteId+"&para1="+URLEncoder.encode(content,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");
                    if (error_code.equals("200")) {
                        Intent intent = new Intent();
                        // Returns level, the value that was just sent, rather than reading it back
                        // from a widget.
                        intent.putExtra("result",level);
                        // ModifySelect.this.position names the field explicitly; it equals the
                        // position argument because onClick passes the field.
                        setResult(ModifySelect.this.position, intent);
                        finish();
                    }else {
                        ToastUtils.showCenter(ModifySelect.this,reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(ModifySelect.this, error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    public void CaseType(){
        // A GET with no parameters; a successful reply carries the levels in a "result" array.
        String url = "http://api.service.example:88/api/Custom/Common/GetLevelOfTrial";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray array = new JSONObject(response).getJSONArray("result");
                                // An element without TypeName throws JSONException, which is
                                // caught below, so the names read so far stay in data but no
                                // adapter is set.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = (JSONObject) array.get(i);
                                    // Appends without clearing data; CaseType is called once, from
                                    // onCreate.
                                    data.add(json.getString("TypeName"));
                                }
                                adapter = new CommonStringAdapter(ModifySelect.this, data);
                                listView.setAdapter(adapter);
                            }else {
                                ToastUtils.showCenter(ModifySelect.this,reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors from this request are only printed to standard output, so the list stays
                // empty.
                System.out.println(error.toString());
            }
        });
        requestQueue.add(stringRequest);
        }
    }
