/*
 * Adds or edits a contractor entry of a note, depending on the isNew extra: 1, the default, means
 * add and 2 means edit. onCreate reads the extras, builds the views, loads the existing record
 * when editing, and always fetches the duty types for the spinner. Typing in the name field
 * triggers a debounced lookup by name that fills the area code and phone. The shared counter first
 * stops the lookup caused by the edit-mode prefill from overwriting the loaded values. Saving
 * posts the form as JSON, and on success the activity finishes with the caller's list position as
 * the result code.
 */
package com.obvozo.anan.activity.note;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.obvozo.anan.adapter.CommonTypeAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyContractorPage extends AppCompatActivity implements View.OnClickListener {

    private TextView tvBack, tvTitle, tvDetermine, tvCourt;

    private EditText etName, etAreaCode, etPhone, etRemarks;

    private Spinner spDuty;

    /**
     * Caller's list position, returned as the result code after a successful save.
     */
    private int position;

    private int noteId,judgeId;
    /**
     * id is the record id. When editing, it is replaced, together with noteId and judgeId, by the
     * values GetNodeJude loads.
     */
    private int isNew, id;

    /**
     * duty is the current spinner choice and is sent as Position. court comes from the intent.
     * location is the "duty" extra, used only to preselect the spinner.
     */
    private String duty, court, location;

    private List<CommonTypeData> dutyData = new ArrayList<>();
    private CommonTypeAdapter commonTypeAdapter;

    RequestQueue requestQueue;

    /**
     * Runs delayRun on the main thread and is used for the 500 ms name debounce.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_contractor);

        requestQueue = Volley.newRequestQueue(this);

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        noteId = intent.getIntExtra("NoteId", 0);
        id = intent.getIntExtra("id", 0);
        isNew = intent.getIntExtra("isNew", 1);
        location = intent.getStringExtra("duty");
        court = intent.getStringExtra("court");
        // Both a null extra and the literal text "null" become an empty string, so the court label
        // and the Court parameter are never null.
        if (court == null || court.equals("null")) {
            court = "";
        }

        initWidget();

        // In edit mode first starts at 0, so the lookup fired by the prefilled name keeps the
        // loaded code and phone. In add mode it starts at 1, so every lookup fills them.
        if (isNew == 2) {
            first=0;
            GetNodeJude(id);
        }else {
            first = 1;
        }

        // Runs in both modes because the spinner is needed for Position either way.
        getDutyType();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvCourt = (TextView) findViewById(R.id.contractor_court_name);


        tvDetermine = (TextView) findViewById(R.id.modify_info_btn);

        etName = (EditText) findViewById(R.id.contractor_name_text);
        etAreaCode = (EditText) findViewById(R.id.contractor_area_code_text);
        etPhone = (EditText) findViewById(R.id.contractor_phone_number);
        etRemarks = (EditText) findViewById(R.id.contractor_remark_text);

        if (isNew == 1) {
            setTitle("返回", "添加承办人");
        } else {
            setTitle("返回", "修改承办人信息");
        }
        tvCourt.setText(court);
        tvBack.setOnClickListener(this);
        tvDetermine.setOnClickListener(this);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "L" and then "Li" within 500 ms cancels the first run, so
                // only one lookup is sent, with "Li", 500 ms after the last keystroke.
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    handler.removeCallbacks(delayRun);
                }
                editString = s.toString();
                //延迟500ms，如果不再输入字符，则执行该线程的run方法
                handler.postDelayed(delayRun, 500);
            }
        });

        spDuty = (Spinner) findViewById(R.id.contractor_duty_text);
        spDuty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the spinner index into dutyData, not the activity's field.
                duty = dutyData.get(position).getTypeName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.note_detail_title_view_left:
                setResult(0, new Intent());
                finish();
                break;
            case R.id.modify_info_btn:
                String name = etName.getText().toString();
                String code = etAreaCode.getText().toString();
                String phone = etPhone.getText().toString();
                String remark = etRemarks.getText().toString();
                // A name made only of spaces counts as empty and blocks the save.
                if (name.trim().equals("")) {
                    ToastUtils.showCenter(this, "请输入输入姓名！");
                } else {
                    // Editing sends the record's id and judgeId as loaded. Adding sends 0 for
                    // both.
                    if (isNew == 2){
                        SaveContractor(id,name,code,phone,remark,judgeId);
                    }else {
                        SaveContractor(0,name,code,phone,remark,0);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    public void setTitle(String back, String title) {
        tvBack.setText(back);
        tvTitle.setText(title);
    }

    /**
     * Looks up a contractor by name and fills the area code and phone from the result. Any
     * response without code 200 leaves the fields unchanged. The Tel and Code values are passed
     * through CheckUtils.changeStr before use.
     */
    private void GetTellNumber(String name) {
        String url = null;
        try {
            url = "http://api.casenotes.example:88/api/Judge?name=" + URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    if (error_code.equals("200")) {
                        JSONObject object = new JSONObject(response).getJSONObject("result");
                        String tel = CheckUtils.changeStr(object.getString("Tel"));
                        String code = CheckUtils.changeStr(object.getString("Code"));
                        // Each successful lookup increments first, so in edit mode only the first
                        // lookup is skipped. For example, first goes 0 to 1 on the prefill lookup,
                        // and later lookups fill the fields.
                        if (first>0) {
                            etAreaCode.setText(code);
                            etPhone.setText(tel);
                        }
                        first++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the response cannot be parsed, both fields are cleared, whatever the
                    // value of first.
                    etAreaCode.setText("");
                    etPhone.setText("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }


    /**
     * Counts lookups that returned code 200. Its starting value is set in onCreate.
     */
    private int first;


    /**
     * Latest text of the name field, read by delayRun when it finally runs.
     */
    private String editString;

    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            //在这里调用服务器的接口，获取数据
            GetTellNumber(editString);
        }
    };

    /**
     * Loads one existing contractor record by id and copies its fields into the form. Each text
     * value goes through CheckUtils.changeStr.
     */
    private void GetNodeJude(int id) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, "http://api.casenotes.example:88/api/NoteJudge?id=" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");
                    if (error_code.equals("200")) {
                        JSONObject object = new JSONObject(response).getJSONObject("result");
                        String judge = CheckUtils.changeStr(object.getString("Judge"));
                        String code = CheckUtils.changeStr(object.getString("Code"));
                        String tel = CheckUtils.changeStr(object.getString("Tel"));
                        String remark = CheckUtils.changeStr(object.getString("Remark"));
                        // These overwrite the values taken from the intent, so a later save uses
                        // the server's ids.
                        ModifyContractorPage.this.id = object.getInt("Id");
                        ModifyContractorPage.this.noteId = object.getInt("NoteId");
                        ModifyContractorPage.this.judgeId = object.getInt("JudgeId");
                        // Setting the name fires the TextWatcher, which schedules the lookup that
                        // first makes harmless.
                        etName.setText(judge);
                        etAreaCode.setText(code);
                        etPhone.setText(tel);
                        etRemarks.setText(remark);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * 获取承办人类型
     */
    public void getDutyType() {
        // Fills dutyData from the server, attaches the adapter, and then either shows the spinner
        // or preselects the entry named by location.
        StringRequest stringRequest = new StringRequest(
                StringRequest.Method.GET,
                "http://api.casenotes.example:88/api/Custom/Common/GetPostTypes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray array = new JSONObject(response).getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = (JSONObject) array.get(i);
                                    CommonTypeData typeData = new CommonTypeData();
                                    typeData.setTypeId(object.getString("TypeId"));
                                    typeData.setTypeName(object.getString("TypeName"));
                                    dutyData.add(typeData);
                                }
                                commonTypeAdapter = new CommonTypeAdapter(ModifyContractorPage.this, dutyData);
                                spDuty.setAdapter(commonTypeAdapter);
                                // An empty or literal "null" location only makes the spinner
                                // visible. Any other value selects its match through findPosition.
                                if (location.equals("null") || location.equals("")) {
                                    spDuty.setVisibility(View.VISIBLE);
                                } else {
                                    int index = findPosition(dutyData, location);
                                    spDuty.setSelection(index);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(ModifyContractorPage.this, error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * noteId comes from the field, not from a parameter. duty stays null until the spinner reports
     * a selection. The map is turned into the JSON body of the POST.
     */
    public void SaveContractor(int id, String judge, String code, String tel, String remark, int judgeId) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", "" + id);
        params.put("NoteId", "" + noteId);
        params.put("Judge", judge);
        params.put("Code", code);
        params.put("Tel", tel);
        params.put("Remark", remark);
        params.put("Position", duty);
        params.put("JudgeId", judgeId + "");
        params.put("Court", court);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest saveAnnexRequest = new JsonObjectRequest(Request.Method.POST, "http://api.casenotes.example:88/api/NoteJudge", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if (error_code.equals("200")) {
                                Intent intent = new Intent();
                                // Success returns the caller's position as the result code with an
                                // empty intent. Any other code shows the server's reason and keeps
                                // the page open.
                                setResult(position, intent);
                                finish();
                            } else {
                                ToastUtils.showCenter(ModifyContractorPage.this, reason);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorUtils.ErrorToast(ModifyContractorPage.this, e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(ModifyContractorPage.this, error.toString());
            }
        });
        // With zero retries the POST is sent at most once and waits up to 60 seconds.
        saveAnnexRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 0, 1.0f));
        requestQueue.add(saveAnnexRequest);
    }

    /**
     * Returns the index of the first entry whose type name equals name, or 0 if none matches. For
     * example, names [A, B, C] with "B" give 1, "Z" gives 0, and an empty list gives 0.
     */
    private int findPosition(List<CommonTypeData> list, String name) {
        int index = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).getTypeName().equals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

}
