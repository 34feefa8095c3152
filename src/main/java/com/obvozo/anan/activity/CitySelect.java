/*
 * Shows the cities of one province, fetched from the server, and turns a tap into a result for the
 * calling screen. onCreate reads the province and mode from the intent extras, may seed the list
 * with a court entry, wires the views and starts the request. The response callback fills data_s
 * and attaches the adapter. Depending on modal, a tap either finishes at once with the city or
 * opens CountySelect, whose result onActivityResult repackages with the province and city before
 * finishing this screen as well.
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

public class CitySelect extends AppCompatActivity {
    TextView tvBack,tvTitle;
    RelativeLayout rl;
    ListView listView;
    String province,provinceId,city;
    String cityUrl,apiUrl;
    ProvinceAdapter provinceAdapter;
    RequestQueue requestQueue;
    /**
     * Backs the list view, and the adapter is built on this same list, so a row position indexes
     * straight into it. In mode 2, index 0 is the local court entry and server cities follow from
     * index 1.
     */
    List<ProvinceData> data_s = new ArrayList<ProvinceData>();
    /**
     * Mode passed in by the caller: 1 returns a city at once, 2 adds court entries along the way,
     * and any other value, including 0 when the extra is absent, goes on to the county screen.
     */
    int modal;
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_select);
        apiUrl = this.getResources().getString(R.string.apiUrl);
        cityUrl = apiUrl+"Address";
        Bundle bundle = getIntent().getExtras();
        provinceId = bundle.getString("provinceId");
        province = bundle.getString("province");
        modal = bundle.getInt("modal");
        // The entry is added before the request, so it stays at position 0, which the click
        // handler relies on; its empty id is never sent on because a tap on position 0 finishes
        // here.
        if(modal==2){
            // 管辖 高级人民法院
            data_s.add(new ProvinceData("",province+"高级人民法院"));
        }
        initWidget();
        getCity();
    }

    private void initWidget() {
        tvBack = (TextView)this.findViewById(R.id.province_select_back);
        // Back returns RESULT_CANCELED with an empty intent, so the caller gets no province or
        // city.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intents = new Intent();
                setResult(Activity.RESULT_CANCELED,intents);
                CitySelect.this.finish();
            }
        });
        tvTitle = (TextView)this.findViewById(R.id.province_select_view);
        if(tvTitle!=null){
            tvTitle.setText("选择城市");
        }
        rl = (RelativeLayout)this.findViewById(R.id.province_select_area_layout);
        // The area block is hidden because this screen lists only cities; the null check avoids a
        // crash if the layout lacks it.
        if (rl!=null){
            rl.setVisibility(View.GONE);
        }
        listView = (ListView)this.findViewById(R.id.province_select_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field because onActivityResult reports it later, after the county
                // screen returns code 20.
                city=data_s.get(position).getTypeName();
                if(modal==1){
                    Intent intent = new Intent();
                    intent.putExtra("province",province);
                    intent.putExtra("city",city);
                    // Result 10 carries province and city; mode 1 has no county step.
                    setResult(10,intent);
                    CitySelect.this.finish();
                }
                else if(modal==2){
                    // Position 0 in mode 2 is the seeded court entry, so it returns result 20 with
                    // that name as city and no province.
                    if(position == 0){
                        // 选择的是高级人民法院
                        Intent intent = new Intent();
                        intent.putExtra("city",city);
                        setResult(20,intent);
                        CitySelect.this.finish();
                    }
                    else{
                        // 选择的是其他中级人民法院，进入县区选择页面
                        Intent m_intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("cityId",data_s.get(position).getTypeId());
                        bundle.putString("city",data_s.get(position).getTypeName());
                        bundle.putInt("modal",modal);
                        m_intent.putExtras(bundle);
                        m_intent.setClass(CitySelect.this,CountySelect.class);
                        // Request code 300 is never checked on return; onActivityResult switches
                        // on the result code alone.
                        startActivityForResult(m_intent,300);
                    }
                }
                else {
                    // 进入区县选择页面
                    Intent m_intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("cityId",data_s.get(position).getTypeId());
                    bundle.putString("city",data_s.get(position).getTypeName());
                    bundle.putInt("modal",modal);
                    m_intent.putExtras(bundle);
                    m_intent.setClass(CitySelect.this,CountySelect.class);
                    startActivityForResult(m_intent,300);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps CountySelect's codes: 10 means its seeded court row was chosen, 20 any other row.
        // Example in mode 2: city row 3 then county row 0 gives code 10, and this screen finishes
        // with 30 and that court name as city; county row 2 gives 20, and it finishes with 40
        // carrying province, city and the county court name. A cancelled child (0) matches no
        // case, so this screen stays open for another choice.
        switch (resultCode){
            // 区县
            case 10:{
                String county = data.getStringExtra("county");
                Intent intent = new Intent();
                intent.putExtra("province",province);
                intent.putExtra("city",county);
                setResult(30,intent);
                CitySelect.this.finish();
                break;
            }
            // 区县
            case 20:{
                String county = data.getStringExtra("county");
                Intent intent = new Intent();
                intent.putExtra("province",province);
                // Uses the city saved at tap time, since the child's intent carries only the
                // county.
                intent.putExtra("city",city);
                intent.putExtra("county",county);
                setResult(40,intent);
                finish();
                break;
            }
        }
    }

    public void getCity(){
        // Kept in a field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        // Same Address endpoint as CountySelect; only the id sent differs.
        StringRequest sr = new StringRequest(StringRequest.Method.GET, cityUrl + "?id=" + provinceId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    // Any other code shows the server's reason in a centered toast and sets no
                    // adapter, so only an empty list is shown.
                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                        // Rows are appended after any seeded entry; an empty result still sets the
                        // adapter, showing only the seed in mode 2 or nothing otherwise.
                        for (int i = 0; i <= jsonArray.length() - 1; i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            ProvinceData pd = new ProvinceData();
                            pd.setTypeId(jsonObject.getString("TypeId"));
                            pd.setTypeName(jsonObject.getString("TypeName"));
                            data_s.add(pd);
                        }
                        provinceAdapter = new ProvinceAdapter(CitySelect.this,data_s);
                        listView.setAdapter(provinceAdapter);
                    }
                    else{
                        toast = Toast.makeText(CitySelect.this,reason,Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    // Missing keys end parsing here; rows added before the failure stay in data_s,
                    // but no adapter is set, so none are shown.
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged; the user sees an empty list and no message.
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(sr);
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of the queue that getCity created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
