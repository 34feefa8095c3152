/*
 * Lists law firms for a region chosen on an earlier screen. onCreate takes province, city and
 * county from the intent, shows them as a heading and calls getGroupData. The response of
 * getGroupData builds LawData entries into groupData and binds an AreaSearchAdapter that shows
 * each firm's name. Tapping a row opens LawFirmPage for that firm, and both the title-bar back
 * text and the back key return to ContactPage instead of simply finishing.
 */
package com.obvozo.anan.activity.letter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.data.LawData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaSearchPage extends AppCompatActivity implements View.OnClickListener {
    private String province, city, county, address;
    private TextView tvBack, tvTitle, tvName;
    private ListView lawList;
    private List<LawData> groupData = new ArrayList<LawData>();
    private AreaSearchAdapter adapter;
    RequestQueue mQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_area_search);
        Intent intent = getIntent();
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        county = intent.getStringExtra("county");
        // This is plain string concatenation, so a missing extra appears as the text null inside
        // the heading.
        address = province + city + county;
        mQueue = Volley.newRequestQueue(this);
        initWidget();
        // The county goes into the parameter named address, so it is sent as the Address query
        // value.
        getGroupData(province, city, county);
    }

    @Override
    protected void onDestroy() {
        mQueue.stop();
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = findViewById(R.id.note_detail_title_view_left);
        tvTitle = findViewById(R.id.note_detail_title_view_center);
        tvName = findViewById(R.id.area_search_name);
        lawList = findViewById(R.id.area_search_list);
        tvBack.setOnClickListener(this);
        tvTitle.setText("按地区检索律师事务所");
        tvName.setText(address + "有以下律师事务所：");
        lawList.setFocusable(false);
        // The listener is attached up front; until the adapter is set, the list has no rows to
        // tap.
        lawList.setOnItemClickListener(mItemClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                Intent intent = new Intent(AreaSearchPage.this, ContactPage.class);
                // CLEAR_TOP brings an existing ContactPage in the task to the front and removes
                // the activities above it, instead of stacking a new copy. finish() then ends this
                // page in any case.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(AreaSearchPage.this, LawFirmPage.class);
            // The groupid is kept as the string from the response and passed as the groupId extra,
            // along with type 2.
            intent.putExtra("groupId", groupData.get(position).getGroupid());
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    };

    public void getGroupData(String province, String city, String address) {
        String url = null;
        try {
            // Each value is URL-encoded as UTF-8, so non-ASCII place names and characters such as
            // & survive in the query string.
            url = "http://api.lawfirm.example:88/api/Groups?Province=" + URLEncoder.encode(province, "utf-8") + "&City=" + URLEncoder.encode(city, "utf-8") + "&Address=" + URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Rows are built only when error_code is the string "200"; any other code
                    // leaves the list empty without a message.
                    if (new JSONObject(response).getString("error_code").equals("200")) {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        // There is no per-item try here. One malformed entry throws out of the
                        // loop, the adapter is never set, and the parse-failure toast appears,
                        // even if earlier entries were already added to groupData.
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            LawData lawData = new LawData();
                            lawData.setGroupid(jsonObject.getString("groupid"));
                            lawData.setName(jsonObject.getString("name"));
                            lawData.setOwner(jsonObject.getString("owner"));
                            lawData.setHead(jsonObject.getString("head"));
                            lawData.setType(jsonObject.getInt("type"));
                            lawData.setProvince(jsonObject.getString("Province"));
                            lawData.setCity(jsonObject.getString("City"));
                            lawData.setAddress(jsonObject.getString("Address"));
                            lawData.setDesc(jsonObject.getString("desc"));
                            //使用集合装进去
                            groupData.add(lawData);
                        }
                        // The adapter wraps groupData itself, which is also what the click
                        // listener indexes by position.
                        adapter = new AreaSearchAdapter(AreaSearchPage.this, groupData);
                        lawList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AreaSearchPage.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }
        );
        mQueue.add(stringRequest);
    }

    public class AreaSearchAdapter extends BaseAdapter {
        List<LawData> data;
        Context context;

        public AreaSearchAdapter(Context context, List<LawData> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0; taps use the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the holder kept in its tag, which saves a findViewById on each
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_contact_item, null);
                TextView textView = convertView.findViewById(R.id.contact_head_name);
                viewHolder = new ViewHolder(textView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(data.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            TextView tv;

            public ViewHolder(TextView tv) {
                this.tv = tv;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first event of a back or home press, this returns to ContactPage the same way the
        // title-bar back text does. super is still called afterwards, so the default key handling
        // also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (event.getRepeatCount() == 0) { // repeatCount的次数。（长按时，一直点的时候这个数字自增）
                Intent intent = new Intent(AreaSearchPage.this, ContactPage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
