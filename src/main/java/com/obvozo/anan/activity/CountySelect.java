/*
 * Shows the counties of one city, fetched from the server, and returns the chosen one to
 * CitySelect through a result code. onCreate reads the city and mode from the extras, seeds a
 * court row in mode 2, wires the views and starts a single request. That request fills data and
 * attaches the adapter. The codes it sets, 10 for the seeded row and 20 for any other choice, are
 * the ones CitySelect's onActivityResult switches on.
 */
package com.obvozo.anan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.Adapter.ProvinceAdapter;
import com.obvozo.anan.Data.ProvinceData;
import com.obvozo.anan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountySelect extends AppCompatActivity {
    TextView tvBack,tvTitle;
    RelativeLayout rl;
    ListView listView;
    String cityId,city,county;
    String countyUrl,apiUrl;
    ProvinceAdapter provinceAdapter;
    /**
     * Row positions index this list directly; in mode 2, index 0 is the seeded court entry and
     * server rows start at 1.
     */
    List<ProvinceData> data = new ArrayList<ProvinceData>();
    int modal;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_select);
        apiUrl = this.getResources().getString(R.string.apiUrl);
        countyUrl = apiUrl+"Address";
        Bundle bundle = getIntent().getExtras();
        cityId = bundle.getString("cityId");
        city = bundle.getString("city");
        modal = bundle.getInt("modal");
        if(modal==2){
            // 管辖 中级人民法院
            data.add(new ProvinceData("",city+"中级人民法院"));
        }
        initWidget();
        getCity();
    }

    private void initWidget() {
        tvBack = (TextView)this.findViewById(R.id.province_select_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // CitySelect has no case for RESULT_CANCELED, so it stays open and the user can
                // pick another city.
                setResult(Activity.RESULT_CANCELED,intent);
                CountySelect.this.finish();
            }
        });
        tvTitle = (TextView)this.findViewById(R.id.province_select_view);
        if(tvTitle!=null){
            tvTitle.setText("选择区县");
        }
        rl = (RelativeLayout)this.findViewById(R.id.province_select_area_layout);
        if (rl!=null){
            rl.setVisibility(View.GONE);
        }
        listView = (ListView)this.findViewById(R.id.province_select_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                county = data.get(position).getTypeName();
                // Mode 2 distinguishes the seeded row from real counties by position alone.
                if(modal==2){
                    // 管辖 针对中级人民法院的选择逻辑
                    if(position==0){
                        // 选择中级人民法院
                        Intent intent = new Intent();
                        intent.putExtra("county",county);
                        // Code 10 makes CitySelect finish with 30, passing this court name as its
                        // city.
                        setResult(10,intent);
                        CountySelect.this.finish();
                    }
                    else{
                        // 选择区县人民法院
                        Intent intent = new Intent();
                        // The court suffix is appended here, so CitySelect receives a full court
                        // name and finishes with 40.
                        intent.putExtra("county",county+"人民法院");
                        setResult(20,intent);
                        CountySelect.this.finish();
                    }
                }
                else{
                    // 直接返回所选区县
                    Intent intents = new Intent();
                    intents.putExtra("county",county);
                    // Outside mode 2 the plain county name is sent with code 20, and CitySelect
                    // finishes with 40.
                    setResult(20,intents);
                    CountySelect.this.finish();
                }

            }
        });
    }
    public void getCity(){
        // A local queue, final so the callbacks can reach it; each callback stops it because this
        // screen sends only this one request.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(StringRequest.Method.GET, countyUrl + "?id=" + cityId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                requestQueue.stop();
                try {
                    // Only error code 200 fills the list; any other shows the server's reason in a
                    // centered toast.
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                        // An empty result still sets the adapter, leaving just the seed in mode 2.
                        for (int i = 0; i <= jsonArray.length() - 1; i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            ProvinceData pd = new ProvinceData();
                            pd.setTypeId(jsonObject.getString("TypeId"));
                            pd.setTypeName(jsonObject.getString("TypeName"));
                            data.add(pd);
                        }
                        provinceAdapter = new ProvinceAdapter(CountySelect.this,data);
                        listView.setAdapter(provinceAdapter);
                    }
                    else{
                        toast = Toast.makeText(CountySelect.this,reason,Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    // Missing keys stop parsing; no adapter is set, so rows already added are not
                    // shown.
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                // Failures are only logged, leaving an empty list with no message.
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(sr);
    }
}
