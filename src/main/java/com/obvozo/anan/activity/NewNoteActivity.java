/*
 * Creates a new note. On start it reads the user id from shared preferences and the item extra,
 * then loads case types from the server into the spinner. The create button needs a non-empty
 * our-side name; it shows a progress dialog and posts our side, other side, the selected case type
 * and the user id. On a "200" reply it opens NoteDetailActivity for the new NoteId, and when that
 * screen returns any nonzero code, this one finishes with code 1 and the id.
 */
package com.obvozo.anan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.obvozo.anan.Adapter.NewNoteAdapter;
import com.obvozo.anan.Data.CaseTypeData;
import com.obvozo.anan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNoteActivity extends AppCompatActivity {
    TextView tvBack;
    String otherSide, ourSide, cases;
    EditText etOur, etOther;
    Spinner sp;
    NewNoteAdapter newNoteAdapter;
    /**
     * CaseType fills this list and hands it to the spinner adapter; entries are only appended,
     * never cleared.
     */
    List<CaseTypeData> data = new ArrayList<>(); //创建数据集合并初始化
    Button createBtn;
    String apiUrl, typeUrl, createUrl; //网络连接所需地址
    Toast toast;
    /**
     * NoteId is set from the create reply and returned in onActivityResult; item is only passed on
     * to the detail screen; userId is 0 when none is stored.
     */
    int NoteId,item,userId;
    private ProgressDialog pd; //加载提示
    /**
     * Created once in onCreate and used for every create request, unlike CaseType, which builds
     * its own queue.
     */
    private RequestQueue createQueue; //创建笔录请求队列
    /**
     * A Handler built without a Looper binds to the creating thread, here the UI thread, so the
     * dialog is dismissed there; the message content is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss(); //控制等待框的消失
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newnote_page);

        // This local shadows the Spinner field of the same name inside onCreate only.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getInt("userId", 0); //获取用户ID

        apiUrl = this.getResources().getString(R.string.apiUrl); //API地址
        createUrl = apiUrl + "Note"; //创建笔录接口
        typeUrl = apiUrl + "Custom/Common/GetCaseType"; //案件类型接口
        createQueue = Volley.newRequestQueue(NewNoteActivity.this);

        Bundle bundle = this.getIntent().getExtras(); //得到传过来的Bundle
        // Defaults to 0 when the extra is absent; a missing Bundle is not handled.
        item = bundle.getInt("item", 0); //返回页面用的
        initWidget();
        CaseType(); //从接口得到案件类型
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.newNote_title_back); //返回按钮
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intents = new Intent();
                setResult(0, intents); //标识为0,不需返回值
                finish();
            }
        });

        etOur = (EditText) findViewById(R.id.newNote_our_litigant_name); //我方当事人
        etOther = (EditText) findViewById(R.id.newNote_other_litigant_name); //对方当事人

        sp = (Spinner) findViewById(R.id.newNote_case_type_opt); //案件类型
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // cases holds the text of the currently selected spinner item, and this is the
                // only place it is set.
                cases = sp.getSelectedItem().toString(); //得到案件类型
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        createBtn = (Button) findViewById(R.id.newNote_create_note); //创建笔录按钮
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ourSide = etOur.getText().toString();
                otherSide = etOther.getText().toString();

                // Only our side is required; other side may be empty.
                if (ourSide.length() != 0) {
                    pd = ProgressDialog.show(NewNoteActivity.this, "", "正在加载...");
                    // Touching outside closes the dialog but does not cancel the request.
                    pd.setCanceledOnTouchOutside(true); //触碰灰色区域，加载框消失
                    // The thread only builds and queues the request; Volley does the network work
                    // on its own threads and delivers replies on the main thread.
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            CreateNote();
                        }
                    }).start();
                }else {
                    Show("我方当事人不能为空");
                }
            }
        });
    }

    //获取案件类型列表
    public void CaseType() {
        RequestQueue requestQueue = Volley.newRequestQueue(NewNoteActivity.this);
        StringRequest sr = new StringRequest(Request.Method.GET, typeUrl, new Response.Listener<String>(){
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code"); //错误代码
                    String reason = new JSONObject(s).getString("reason"); //说明

                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result"); //json数组
                        // Each element's TypeName becomes one spinner entry, in the order the
                        // server sends them.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            CaseTypeData ctd = new CaseTypeData();
                            ctd.setTypeName(jsonObject.getString("TypeName"));
                            data.add(ctd);
                        }
                        newNoteAdapter = new NewNoteAdapter(NewNoteActivity.this, data); //把数据交给适配器去处理
                        sp.setAdapter(newNoteAdapter); //把适配器加载进spinner视图
                        sp.setVisibility(View.VISIBLE); //显示该视图
                    } else {
                        //输出错误原因
                        Show(reason);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                // This toast is shown for any Volley error, not only timeouts.
                Toast.makeText(NewNoteActivity.this,"网络连接超时，请检查网络设置",Toast.LENGTH_SHORT).show();

            }
        });
        requestQueue.add(sr);
    }

    //创建笔录
    public void CreateNote() {
        // The values are those captured at click time; cases is whichever spinner item was last
        // selected.
        Map<String, String> params = new HashMap<>();
        params.put("OurSide", ourSide);
        params.put("OtherSide", otherSide);
        params.put("CaseType", cases);
        params.put("UserId", "" + userId); //用户ID
        JSONObject jsonObject = new JSONObject(params);  //得到了JSONObject对象

        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, createUrl, jsonObject, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code"); //错误代码
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason"); //说明

                    if(error_code.equals("200")) {
                        JSONObject result = new JSONObject(String.valueOf(jsonObject)).getJSONObject("result");
                        NoteId = result.getInt("NoteId");
                        Show("创建成功");

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", NoteId);
                        bundle.putInt("item", item);
                        intent.putExtras(bundle);
                        intent.setClass(NewNoteActivity.this, NoteDetailActivity.class);
                        // Request code 100 is not checked in onActivityResult, which reacts only
                        // to the result code.
                        startActivityForResult(intent, 100);

                    }else {
                        //输出错误原因
                        Show(reason);
                    }
                    // Reached on both a success and a non-"200" reply, so the dialog closes either
                    // way.
                    handler.sendEmptyMessage(0);
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(NewNoteActivity.this,"网络连接超时，请检查网络设置",Toast.LENGTH_SHORT).show();
                // Network failures also close the dialog through the handler.
                handler.sendEmptyMessage(0);
            }
        });
        // As in ModifyJudge, there is no retry, so the POST is sent at most once.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        createQueue.add(jr); //添加一个请求到请求队列当中
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent); //必须加
        // Any nonzero code from the detail screen closes this one too, returning code 1 with the
        // new NoteId; code 0 leaves the user on the form.
        if (resultCode != 0) {
            Intent intent1 = new Intent();
            intent1.putExtra("id", NoteId);
            setResult(1, intent1);
            finish();
        }
    }

    public void Show(String info){
        // Each call creates a new centered short toast and keeps the latest one in the field.
        toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0); //调整显示位置
        toast.show();
    }
}
