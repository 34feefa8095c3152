/*
 * Shows a list of provinces fetched over HTTP and lets the user pick one, then hands off to
 * SelectCity for the next step. onCreate reads the caller's "position" and "modal" extras, and
 * getProvince fills the shared data list and binds it to the ListView through CommonTypeAdapter. A
 * tap puts the chosen province id and name into the single reusable intent field and starts
 * SelectCity with request code 200. When SelectCity returns, onActivityResult copies its province,
 * city and possibly county extras into that same intent and finishes, using the stored position as
 * the result code.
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
import com.obvozo.anan.adapter.CommonTypeAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProvince extends AppCompatActivity implements View.OnClickListener{
    /**
     * Read from the "modal" extra (0 if absent) and forwarded unchanged to SelectCity on every
     * item click.
     */
    private int modal;
    /**
     * Read from the "position" extra and later used as this activity's result code once a
     * selection completes, so the caller learns which slot was being filled.
     */
    private int position;
    private TextView tvBack,tvTitle;
    private ListView listView;
    /**
     * Filled only by getProvince; a list row's position is used directly as an index into this
     * list by the item click handler.
     */
    private List<CommonTypeData> data = new ArrayList<CommonTypeData>();
    RequestQueue requestQueue;
    CommonTypeAdapter commonTypeAdapter;
    final String TAG = "LocationView";
    private String province, city, area;
    private String provider;
    private TextView tvArea;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;//权限获取
    /**
     * One Intent shared by the item click handler, the back button and onActivityResult, so extras
     * added before starting SelectCity are still on it when it is sent back as this screen's
     * result.
     */
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_select);
        requestQueue = Volley.newRequestQueue(this);
        // Assigned before the list can be clicked; the local variable on the next line shadows it
        // only for reading the incoming extras.
        this.intent = new Intent();
        Intent intent=getIntent();
        position = intent.getIntExtra("position", 0);
        modal = intent.getIntExtra("modal", 0);
        initWidget();
        getProvince();
    }
    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle= (TextView) findViewById(R.id.note_detail_title_view_center);
        listView = (ListView) findViewById(R.id.province_select_list);
        tvTitle.setText("选择省份");
        tvBack.setOnClickListener(this);
        listView.setFocusable(false);
        listView.setOnItemClickListener(onItemClickListener);
    }
    /*
    * 选择省份后进入城市选择
    * */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position parameter here is the tapped row and shadows the field of the same
            // name.
            intent.putExtra("provinceId", data.get(position).getTypeId());
            intent.putExtra("province", data.get(position).getTypeName());
            intent.putExtra("modal", modal);
            intent.setClass(SelectProvince.this, SelectCity.class);
            startActivityForResult(intent, 200);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                // Result code 0 with no location extras tells the caller that nothing was chosen.
                setResult(0, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /*
    * 获取返回结果
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is examined and requestCode is ignored. Codes 10, 20 and 30 return
        // province and city with "i" set to 1. Code 40 also returns the county with "i" set to 2.
        // Code 0 and any other value leave this screen open.
        switch (resultCode) {
            case 0:
                break;
            case 10:
            case 20:
            case 30: {
                String province = data.getStringExtra("province");
                String city = data.getStringExtra("city");
                intent.putExtra("i", 1);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                // For example, if the caller passed position 3, it receives result code 3 together
                // with the province and city extras.
                setResult(position, intent);
                finish();
                break;
            }
            case 40: {
                String province = data.getStringExtra("province");
                String city = data.getStringExtra("city");
                String area = data.getStringExtra("county");
                intent.putExtra("i", 2);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("county", area);
                setResult(position, intent);
                finish();
                break;
            }
            default:
                break;
        }
    }
    /*
    * 获取省份列表
    * */
    public void getProvince() {
        StringRequest request = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");
                    // error_code is compared as a string; any other value skips the list and shows
                    // the server's reason instead.
                    if (code.equals("200")) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        int length = jsonArray.length();
                        for (int i = 1; i < length; i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            CommonTypeData data = new CommonTypeData();
                            data.setTypeId(object.getString("TypeId"));
                            data.setTypeName(object.getString("TypeName"));
                            SelectProvince.this.data.add(data);
                        }
                        // A new adapter is created over the same data list; getProvince is called
                        // only once, from onCreate.
                        commonTypeAdapter = new CommonTypeAdapter(SelectProvince.this, data);
                        listView.setAdapter(commonTypeAdapter);
                    } else {
                        // Shows the server-supplied reason text in the middle of the screen.
                        ToastUtils.showCenter(SelectProvince.this, reason);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, so the list stays empty and no message
                    // is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(SelectProvince.this, error.toString());
            }
        });
        requestQueue.add(request);
    }
}
