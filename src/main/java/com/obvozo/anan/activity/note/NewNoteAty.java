/*
 * Creates a new note. It loads the case types into a spinner and, once the user enters their own
 * party's name, posts the note to the server. The server's reply picks which detail page opens
 * next, and when that page returns, this one finishes with result code 2. The spinner listener
 * keeps the chosen case type in cases, which CreateNote reads. The progress dialog shown by
 * onClick is dismissed through handler by CreateNote's callbacks.
 */
package com.obvozo.anan.activity.note;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.NewNoteAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNoteAty extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle, tvOur;
    private Spinner sp;
    private EditText etOur;
    private Button createBtn;
    /**
     * Code passed by the caller: 6 locks the case-type spinner, and the value is forwarded
     * unchanged to the detail page.
     */
    private int item;
    private ProgressDialog pd;
    private List<CommonTypeData> data = new ArrayList<>();
    NewNoteAdapter newNoteAdapter;
    /**
     * The text of the current spinner selection, sent as CaseType when the note is created.
     */
    private String cases;
    private int noteId;
    private int userId;

    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_newnote);
        // Falls back to 0 when no user id has been stored under userInfo.
        userId = getSharedPreferences("userInfo", MODE_PRIVATE).getInt("userId", 0);
        item = getIntent().getIntExtra("item", 0);

        requestQueue = Volley.newRequestQueue(this);

        initWidget();

        // Called after initWidget because the response callback sets the adapter on sp.
        CaseType();

    }

    private void initWidget() {
        tvBack = findViewById(R.id.modify_title_back);
        tvTitle = findViewById(R.id.modify_title_name);
        //标签
        tvOur = findViewById(R.id.newNote_our_litigant);
        //输入框
        etOur = findViewById(R.id.newNote_our_litigant_name);
        //保存
        createBtn = findViewById(R.id.newNote_create_note);
        //标题
        tvTitle.setText(R.string.new_note);
        //返回
        tvBack.setOnClickListener(this);
        //保存
        createBtn.setOnClickListener(this);

        sp = findViewById(R.id.newNote_case_type_opt);
        // With item 6 the user cannot pick a type, but the selection listener below still records
        // whatever selection the spinner reports.
        if (item == 6) {
            sp.setEnabled(false);
        }
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the selected item's toString as the case type. One particular label
                // switches the field caption to the new_note_name string; every other label uses
                // new_note_our.
                cases = sp.getSelectedItem().toString();

                if (cases.equals("其他")) {
                    tvOur.setText(R.string.new_note_name);
                } else {
                    tvOur.setText(R.string.new_note_our);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_title_back:
                Intent intentInfo = new Intent();
                // Back returns code 2 with an empty intent, the same code onActivityResult
                // returns, so the caller sees one code on both exits.
                setResult(2, intentInfo);
                finish();
                break;
            case R.id.newNote_create_note:
                String our = etOur.getText().toString().trim();
                // The input is trimmed first, so text made only of spaces, such as "   ", becomes
                // "" and gets the toast instead of a request.
                if (!TextUtils.isEmpty(our)) {
                    pd = ProgressDialog.show(NewNoteAty.this, "", "正在加载...");
                    // Tapping outside closes the dialog, but the request already in flight still
                    // completes.
                    pd.setCanceledOnTouchOutside(true);
                    CreateNote(our);
                } else {
                    ToastUtils.showCenter(this, "我方当事人不能为空！");
                }
                break;
            default:
                break;
        }
    }

    public void CaseType() {
        // On code "200", each entry in result becomes a CommonTypeData that uses TypeName for both
        // its id and its name. The entries are added to data, and the spinner gets its adapter and
        // is made visible. A non-200 code shows the reason, and a network error shows a toast
        // through ErrorUtils.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.lawnotes.example:88/api/Custom/Common/GetCaseType", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    String code = new JSONObject(response).getString("error_code");
                    String m = new JSONObject(response).getString("reason");
                    if (code.equals("200")) {

                        JSONObject test = new JSONObject(response);
                        JSONArray array = test.getJSONArray("result");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            CommonTypeData data1 = new CommonTypeData();
                            // The type id is filled from TypeName, the same field as the name.
                            data1.setTypeId(obj.getString("TypeName"));
                            data1.setTypeName(obj.getString("TypeName"));
                            data.add(data1);
                        }

                        newNoteAdapter = new NewNoteAdapter(NewNoteAty.this, data);
                        sp.setAdapter(newNoteAdapter);
                        sp.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.showCenter(NewNoteAty.this, m);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(NewNoteAty.this, volleyError.toString());
            }
        });

        requestQueue.add(stringRequest);
    }

    public void CreateNote(String ourside) {
        // The body carries the trimmed own-party name, an empty OtherSide, the selected case type
        // and the user id as a string; for example, user 0 is sent as "0".
        Map<String, String> map = new HashMap<>();
        map.put("OurSide", ourside);
        map.put("OtherSide", "");
        map.put("CaseType", cases);
        map.put("UserId", userId + "");

        JSONObject json = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://api.lawnotes.example:88/api/Note", json, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The response object is converted to a string and re-parsed before each key
                    // is read.
                    String code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String m = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                    if (code.equals("200")) {
                        JSONObject test = new JSONObject(String.valueOf(jsonObject));
                        JSONObject obj = test.getJSONObject("result");
                        noteId = obj.getInt("NoteId");
                        String caseType = obj.getString("CaseType");
                        ToastUtils.showCenter(NewNoteAty.this,"创建成功");
                        // Navigation uses the CaseType the server returns, not the spinner's
                        // value.
                        ToWitchPage(noteId, caseType);
                    } else {
                        ToastUtils.showCenter(NewNoteAty.this, m);
                    }
                    // Runs after both the success and the non-200 branch, so the handler dismisses
                    // the dialog in either outcome.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                ErrorUtils.ErrorToast(NewNoteAty.this, volleyError.toString());
                handler.sendEmptyMessage(0);
            }

        });
        // A 60-second timeout with zero retries (backoff 1.0), so the create request is sent only
        // once even when it is slow.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(60 * 1000, 0,
                        1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Ignores what the message holds and only dismisses the dialog shown by onClick. The handler
     * is created with the activity, so it runs on the thread that built the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();

        }
    };

    /**
     * Maps a case type to a detail page: one label goes to NoteDetailCriminalAty, two go to
     * NoteDetailAty and seven go to NoteDetailMixAty. An empty or unknown type opens nothing, and
     * this page stays open.
     */
    public void ToWitchPage(int noteId, String cases) {
        switch (cases) {
            case "":
                break;

            case "刑事案件":
                ToDetail(noteId, cases, NoteDetailCriminalAty.class);

                break;

            case "民事案件":
                ToDetail(noteId, cases, NoteDetailAty.class);

                break;
            case "行政案件":
                ToDetail(noteId, cases, NoteDetailAty.class);

                break;
            case "法律意见":
                ToDetail(noteId, cases, NoteDetailMixAty.class);

                break;
            case "法律咨询":
                ToDetail(noteId, cases, NoteDetailMixAty.class);

                break;
            case "合同服务":
                ToDetail(noteId, cases, NoteDetailMixAty.class);

                break;
            case "法律顾问":
                ToDetail(noteId, cases, NoteDetailMixAty.class);


                break;
            case "律师函":
                ToDetail(noteId, cases, NoteDetailMixAty.class);

                break;
            case "潜在客户":
                ToDetail(noteId, cases, NoteDetailMixAty.class);

                break;
            case "其他":
                ToDetail(noteId, cases, NoteDetailMixAty.class);

                break;
            default:
                break;
        }

    }

    /**
     * Passes item, the new note id and the case type, and starts the page with request code 100 so
     * its return reaches onActivityResult.
     */
    public void ToDetail(int noteId, String cases, Class c) {
        Intent intentInfo = new Intent();
        intentInfo.putExtra("item", item);
        intentInfo.putExtra("id", noteId);
        intentInfo.putExtra("caseType", cases);
        intentInfo.setClass(NewNoteAty.this, c);
        startActivityForResult(intentInfo, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, whatever its request or result code, closes this page with code
        // 2, so the user goes back past the creation form.
        super.onActivityResult(requestCode, resultCode, data);
        Intent intentInfo = new Intent();
        setResult(2, intentInfo);
        finish();

    }
}
