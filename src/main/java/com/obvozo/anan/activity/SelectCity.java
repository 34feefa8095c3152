/*
 * Acts as the city step of an address picker. It reads provinceId, province and modal from the
 * starting intent, asks the Address endpoint for the entries under provinceId and lists them.
 * Tapping a city returns province and city to the caller with result 10 when modal is 2. Otherwise
 * it opens SelectCounty for a result and forwards the county sent back with result 30 or 40. The
 * back label returns result 0.
 */
package com.obvozo.anan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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

public class SelectCity extends AppCompatActivity implements View.OnClickListener {
    private String provinceId;
    private String province;
    private String city;
    /**
     * Backs the adapter. getCity appends to it, so it holds a single load only as long as getCity
     * runs once, as onCreate does.
     */
    private List<CommonTypeData> data = new ArrayList<>();
    private TextView tvBack;
    private TextView tvTitle;
    private ListView listView;
    private LinearLayout rlArea;
    /**
     * Defaults to 0 when the extra is absent, which sends a tap down the SelectCounty branch.
     */
    private int modal;
    /**
     * A single reply intent is reused for every result this screen sends, so extras put earlier
     * stay on it.
     */
    Intent intent;
    RequestQueue requestQueue;
    CommonTypeAdapter commonTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_select);
        requestQueue = Volley.newRequestQueue(SelectCity.this);
        intent = new Intent();
        Intent itt = getIntent();
        provinceId = itt.getStringExtra("provinceId");
        province = itt.getStringExtra("province");
        modal = itt.getIntExtra("modal", 0);
        initWidget();
        getCity();

    }

    private void initWidget() {
        tvBack = findViewById(R.id.note_detail_title_view_left);
        tvTitle = findViewById(R.id.note_detail_title_view_center);
        listView = findViewById(R.id.province_select_list);

        tvTitle.setText("选择城市");

        tvBack.setOnClickListener(this);
        listView.setFocusable(false);
        listView.setOnItemClickListener(onItemClickListener);
    }

    public void getCity() {
        // The province id is appended unencoded. The reply must be JSON with error_code and
        // reason, plus a result array when the code is "200".
        StringRequest provinceRequest = new StringRequest(Request.Method.GET, "http://service.lawhelp.example:88/api/Address?id=" + provinceId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");
                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        // Starts at index 1, so the first element of result is never listed. For
                        // example, a five-element array gives four rows, and list position i still
                        // maps to data.get(i).
                        for (int i = 1; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            CommonTypeData commonTypeData = new CommonTypeData();
                            commonTypeData.setTypeId(jsonObject.getString("TypeId"));
                            commonTypeData.setTypeName(jsonObject.getString("TypeName"));
                            data.add(commonTypeData);
                        }
                        commonTypeAdapter = new CommonTypeAdapter(SelectCity.this, data);
                        listView.setAdapter(commonTypeAdapter);
                    } else {
                        ToastUtils.showCenter(SelectCity.this, reason);
                    }


                } catch (JSONException e) {
                    // A malformed reply is only logged, leaving the list empty.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(SelectCity.this, error.toString());
            }
        });
        requestQueue.add(provinceRequest);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            city = data.get(i).getTypeName();
            // Modal 2 stops at city level and returns without opening the county step.
            if (modal == 2) {
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                setResult(10, intent);
                SelectCity.this.finish();

            } else {
                intent.putExtra("province", province);
                intent.putExtra("cityId", data.get(i).getTypeId());
                intent.putExtra("city", city);
                intent.putExtra("modal", modal);
                intent.setClass(SelectCity.this, SelectCounty.class);
                // onActivityResult below switches on the result code only, so the request code 300
                // is never checked.
                startActivityForResult(intent, 300);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.note_detail_title_view_left:
                // Back sends result 0 with the shared intent as it stands.
                setResult(0, intent);
                SelectCity.this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * The data parameter hides the list field of the same name inside this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String county;
        switch (resultCode) {
            // Result 10 carries a county, which is passed back under the "city" key with result
            // 30.
            case 10:
                county = data.getStringExtra("county");
                intent.putExtra("province", province);
                intent.putExtra("city", county);
                setResult(30, intent);
                finish();
                break;

            // Result 20 is SelectCounty's modal 1 reply; province, city and county all go back
            // with result 40.
            case 20:
                county = data.getStringExtra("county");
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("county", county);
                setResult(40, intent);
                finish();
                break;

            // 0 comes from SelectCounty's back label, or from SelectCounty finishing without a
            // result after it opens AreaSearchPage; in both cases this screen stays open.
            case 0:
                break;
        }
    }

}
