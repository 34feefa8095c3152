/*
 * Lets the user pick one value for a profile field chosen by the "position" extra and saves it for
 * the "userId" extra. Positions 6, 7 and 11 each load a fixed number of entries from string-array
 * resources into the list; any other position leaves it empty. Tapping a row records the choice in
 * info. Save sends it as para1 in a PUT whose id is the position. On a 200 reply the activity
 * returns the choice in the "result" extra with the position as result code. Back returns result
 * code 0.
 */
package com.obvozo.anan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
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

import org.json.JSONException;
import org.json.JSONObject;

/** 修改单选类型
 */
public class ModifyDingSelect extends AppCompatActivity implements View.OnClickListener {
    List<String> data = new ArrayList<>(); // 数据源
    private TextView tvBack;
    private TextView tvSave;
    /**
     * Serves as the list selector, the request id and the result code.
     */
    private int positions;
    /**
     * Stays null until a row is tapped, and save does nothing while it is null.
     */
    private String info;
    private ListView listView;
    CommonStringAdapter adapter;
    RequestQueue requestQueue;
    private int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_select);
        Intent intent  = getIntent();
        positions = intent.getIntExtra("position", 0);
        userId = intent.getIntExtra("userId", 0);
        requestQueue = Volley.newRequestQueue(this);
        switch (positions) {
            case 6: //性别
                String[] sex = getResources().getStringArray(R.array.sex);
                // Only the first two entries are read, so the array must hold at least two.
                data.add(sex[0]);
                data.add(sex[1]);
                break;
            case 7:
                // Six entries are read; a shorter array throws ArrayIndexOutOfBoundsException
                // here.
                String[] years = getResources().getStringArray(R.array.years);
                data.add(years[0]);
                data.add(years[1]);
                data.add(years[2]);
                data.add(years[3]);
                data.add(years[4]);
                data.add(years[5]);
                break;
            case 11: //会员类型
                String[] s = getResources().getStringArray(R.array.member_type);
                data.add(s[0]);
                data.add(s[1]);
                break;
        }
        initWidget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.modify_title_back);
        tvSave = (TextView) findViewById(R.id.modify_title_save);
        tvSave.setText(R.string.save);
        listView = (ListView) findViewById(R.id.modify_s_list);
        // 设置监听
        tvBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        listView.setOnItemClickListener(mItemClickListener);
        //连接适配器
        adapter = new CommonStringAdapter(this, data);
        listView.setAdapter(adapter);
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // For position 11 the saved value is the row index as text, for example "1" for the
            // second row. For other positions it is the row's own text.
            if (positions == 11){
                info = "" + i;
            } else {
                info = data.get(i);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_title_back: //返回
                Intent intent0 = new Intent();
                // Result code 0 marks "no change". Success uses the position (6, 7 or 11), so the
                // caller can tell them apart.
                setResult(0,intent0);
                finish();
                break;
            case R.id.modify_title_save: //保存
                // Only the most recent tap is sent. Without a tap, save is silently ignored.
                if (info != null) SaveData(positions, userId, info);
                break;
        }
    }

    public void SaveData(final int id, final int userId, final String para){
        //封装对象
        String interfaceName = null;
        try {
            // para is URL-encoded as UTF-8 so non-ASCII entries survive in the query string.
            // StringRequest sends no body, so the URL carries all the data.
            interfaceName = "http://api.app.example:88/api/User/?id=" + id + "&UserId=" + userId + "&para1=" + URLEncoder.encode(para, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //创建一个请求对象
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, interfaceName, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String errorCode;
                String reason;
                try { //获取json内容
                    // Only an error_code of "200" counts as success. Any other code shows the
                    // server's reason and keeps the screen open. Parse failures are only logged.
                    errorCode = new JSONObject(String.valueOf(s)).getString("error_code"); // 获得返回码
                    reason = new JSONObject(String.valueOf(s)).getString("reason");
                    //判断返回码对应的情况
                    if (errorCode.equals("200")) {
                        ToastUtils.showCenter(ModifyDingSelect.this,"修改成功");
                        Intent intent0 = new Intent();
                        // Reads info when the reply arrives, so a row tapped while the request was
                        // pending is what gets returned.
                        intent0.putExtra("result", info);
                        setResult(positions,intent0);
                        finish();
                    } else {
                        ToastUtils.showCenter(ModifyDingSelect.this,reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                ErrorUtils.ErrorToast(ModifyDingSelect.this, volleyError.toString());
            }
        });
        //设置请求超时
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        //把请求添加到请求队列
        requestQueue.add(stringRequest);
    }
}
