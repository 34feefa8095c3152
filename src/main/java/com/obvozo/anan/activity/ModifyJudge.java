/*
 * Edits or adds the judge attached to a note. The activity reads position, NoteId and Id from its
 * extras; when Id is positive it loads the stored judge record and later updates it with a PUT,
 * otherwise it creates a new record with a POST. Typing in the name field looks up a phone number
 * by that name and writes it into the phone field. Saving must first pass checkInput, and a "200"
 * error_code in the server's JSON reply closes the activity with result code 7 through
 * ReturnValue; the back button closes it with code 0.
 */
package com.obvozo.anan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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
import com.obvozo.anan.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyJudge extends AppCompatActivity{
    TextView tvBack;
    TextView tvSave;
    EditText judge_phone,judge_name;
    String phone, name;
    String apiUrl,url ,saveUrl,judgeUrl;
    /**
     * noteId starts from the extras and is replaced by the NoteId of a loaded record; Id greater
     * than zero marks an existing judge record and chooses SaveData over AddData.
     */
    int noteId,Id,position;
    Toast toast;
    /**
     * Created on the first lookup and reused for every later keystroke, unlike the other requests,
     * which each build a new queue; it stays null if no name was ever typed.
     */
    RequestQueue lookupQueue;
    /**
     * True only while GetNodeJude writes the loaded name into the name field, so the name watcher
     * sees the flag during that one write.
     */
    boolean loadingRecord;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_judge);

        Bundle bundle = this.getIntent().getExtras(); //得到传过来的Bundle
        position = bundle.getInt("position");
        noteId = bundle.getInt("NoteId");
        Id = bundle.getInt("Id");

        apiUrl = this.getResources().getString(R.string.apiUrl); //API地址
        saveUrl = apiUrl + "Note";
        judgeUrl = apiUrl + "NoteJudge";
        // GetTellNumber appends the URL-encoded typed name directly after "name=".
        url = apiUrl + "Judge?name="; //法官联系方式接口

        initWidget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where GetTellNumber never ran and so never created the
        // queue.
        if (lookupQueue != null) lookupQueue.stop();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.modify_judge_title_left);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回值为0,说明什么都没有修改
                Intent intents = new Intent();
                // Code 0 tells the caller nothing changed, as opposed to code 7 from ReturnValue.
                setResult(0, intents);
                finish();
            }
        });

        judge_name = (EditText) findViewById(R.id.modify_judge_name);
        judge_phone = (EditText) findViewById(R.id.modify_judge_phone);

        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit; the name set in GetNodeJude is skipped so the loaded
                // phone is kept.
                if (!loadingRecord) GetTellNumber(s.toString());
            }
        };

        judge_name.addTextChangedListener(tw);

        tvSave = (TextView) findViewById(R.id.modify_judge_title_right);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = judge_name.getText().toString();
                phone = judge_phone.getText().toString();

                // The name and phone are checked first; if the check fails, no request is sent and
                // checkInput has already shown the reason.
                if (checkInput(name, phone)) {
                    // Id greater than zero means the record exists on the server, so it is
                    // updated; otherwise a new record is posted for noteId.
                    if (Id > 0) {
                        SaveData();
                    }else {
                        AddData();
                    }
                }
            }
        });
        // Only an existing record is fetched; for a new one both fields start empty.
        if (Id > 0) {
            GetNodeJude(Id);
        }
    }

    /**
     * Each edit queues its own GET and nothing cancels the earlier ones, so every successful reply
     * writes the phone field.
     */
    private void GetTellNumber(String s) {
        if (lookupQueue == null) lookupQueue = Volley.newRequestQueue(ModifyJudge.this);
        // URLEncoder.encode without a charset argument uses the platform default encoding, unlike
        // SaveData, which passes utf-8.
        StringRequest sr = new StringRequest(Request.Method.GET, url + URLEncoder.encode(s), new Response.Listener<String>(){
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code"); //错误代码
                    new JSONObject(s).getString("reason"); //说明

                    // Any other error_code, a JSON error or a network error leaves the phone field
                    // as it was.
                    if (error_code.equals("200")) {
                        //执行成功
                        String Tel = new JSONObject(s).getJSONObject("result").getString("Tel");

                        // An empty value or the literal text "null" counts as no number, and the
                        // field is cleared so a phone found for an earlier name does not stay.
                        if (Tel != null && !Tel.equals("") && !Tel.equals("null")) {
                            judge_phone.setText(Tel);
                        } else {
                            judge_phone.setText("");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
            }
        });

        lookupQueue.add(sr);
    }

    /**
     * Fetches the judge record by id and fills both fields; an error_code other than "200" shows
     * the server's reason.
     */
    private void GetNodeJude(int id) {
        RequestQueue requestQueue = Volley.newRequestQueue(ModifyJudge.this);
        StringRequest sr = new StringRequest(Request.Method.GET, judgeUrl + "?id=" + id, new Response.Listener<String>(){
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code"); //错误代码
                    String reason = new JSONObject(s).getString("reason"); //说明

                    if (error_code.equals("200")) {
                        //执行成功
                        JSONObject result = new JSONObject(s).getJSONObject("result");
                        noteId = result.getInt("NoteId"); //案件ID
                        loadingRecord = true;
                        // A Judge value equal to the text "null" is skipped, so the field keeps
                        // its current content.
                        if(!result.getString("Judge").equals("null")) judge_name.setText(result.getString("Judge")); //法官名字
                        loadingRecord = false;
                        // This write needs no guard because the watcher is attached only to the
                        // name field.
                        if(!result.getString("Tel").equals("null")) judge_phone.setText(result.getString("Tel")); //法官号码
                    } else {
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
            }
        });

        requestQueue.add(sr);
    }

    /**
     * Sends code 7 with Id (the new id after AddData, or the existing one after SaveData) and the
     * field texts as they stand when the activity finishes.
     */
    public void ReturnValue() {
        Intent intent = new Intent();
        intent.putExtra("result",Id);
        intent.putExtra("name",judge_name.getText().toString());
        intent.putExtra("phone",judge_phone.getText().toString());
        setResult(7,intent);
        finish();//finish当前的activity
    }

    //添加数据
    public void AddData() {
        // AddData posts NoteId, Judge and Tel as a JSON body to judgeUrl; the NoteId value is
        // built by string concatenation, so for example 12 becomes "12".
        RequestQueue requestQueue = Volley.newRequestQueue(ModifyJudge.this);
        String para1 = judge_name.getText().toString(); //姓名
        String para2 = judge_phone.getText().toString(); //电话

        Map<String, String> params = new HashMap<>();
        params.put("NoteId", "" + noteId); //笔录ID
        params.put("Judge", para1); //法官姓名
        params.put("Tel", para2); //法官电话

        JSONObject jsonObject = new JSONObject(params);  //得到了JSONObject对象

        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, judgeUrl, jsonObject, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code"); //错误代码
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason"); //说明

                    if(error_code.equals("200")) {
                        JSONObject result = new JSONObject(String.valueOf(jsonObject)).getJSONObject("result");
                        // The server's new id replaces the starting non-positive Id, so the caller
                        // receives it through ReturnValue.
                        Id = result.getInt("Id"); //法官ID
                        Show("添加成功");
                        ReturnValue();
                    }else {
                        //输出错误原因
                        Show(reason);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Show("保存失败");
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Show("保存失败");
            }
        });
        // Volley sets a 60000 ms timeout and no retry, so the POST reaches the server at most
        // once.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(jr); //添加一个请求到请求队列当中
    }

    //修改数据
    public void SaveData() {
        // SaveData sends the update as query parameters on a PUT to judgeUrl + "/?id=", encoding
        // each value as UTF-8; for example, a name "A B" is sent as "A+B".
        String para1 = judge_name.getText().toString(); //姓名
        String para2 = judge_phone.getText().toString(); //电话

        RequestQueue requestQueue = Volley.newRequestQueue(ModifyJudge.this);
        String url = null;
        try {
            url = judgeUrl + "/?id=" + Id + "&Judge=" + URLEncoder.encode(para1,"utf-8") + "&Tel=" + URLEncoder.encode(para2,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringRequest jr = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String jsonObject) {
                try {
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code"); //错误代码
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason"); //说明

                    if(error_code.equals("200")) {
                        // ReturnValue finishes the activity before the success toast is created.
                        ReturnValue();
                        Show("已修改");
                    }else {
                        //输出错误原因
                        Show(reason);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Show("保存失败");
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Show("保存失败");
            }
        });
        // No retry policy is set on this request, so Volley's default policy applies to the PUT.
        requestQueue.add(jr); //添加一个请求到请求队列当中
    }

    /**
     * The name must contain a non-blank character; the phone may be empty or must have at least
     * six characters, with no check on digits. For example, "" passes, "12345" fails with the
     * phone message, and "123456" passes.
     */
    public boolean checkInput(String etAccount, String etPhone) {
        if (etAccount == null || etAccount.trim().equals("")) {
            Show("输入姓名不能为空");
            return false;
        } else if(etPhone.length() == 0 || etPhone.length() >= 6) {
            return true;
        } else{
            Show("请输入正确电话号码");
            return false;
        }
    }

    //验证手机号码的长短和格式
    public boolean isMobileNO(String mobiles) {
        // The whole string must be exactly 11 digits: a 1, then 3, 5 or 8, then nine more digits;
        // matches() rejects extra leading or trailing characters.
        Pattern p = Pattern.compile("[1][358]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public void Show(String info){
        // Each call builds a new centered short toast and keeps only the most recent one in the
        // field.
        toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0); //调整显示位置
        toast.show();
    }
}
