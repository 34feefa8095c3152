/*
 * Shows the signed-in user's own trading entries as a paged list, loaded from the trading API with
 * the userId saved in the userInfo preferences. onCreate shows a progress dialog and requests page
 * 1 with isClear true; pulling up on the SpringView requests the current page with isClear false.
 * On a 200 error_code, getMyTransaction appends parsed rows to the shared data list and advances
 * page, then messages the Handler, which dismisses the dialog. Tapping a row opens the detail page
 * with type 1.
 */
package com.obvozo.anan.activity.letter.transaction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.data.TransactionData;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTransactionPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack,tvTitle;
    private ProgressDialog pd;
    private SpringView springView;
    private ListView listView;
    /**
     * Shared by reference with MyTransactionAdapter; changes reach the screen through
     * notifyDataSetChanged.
     */
    private List<TransactionData> data = new ArrayList<>();
    /**
     * userId is 0 when none is stored. page is the next PageIndex to request and only grows after
     * a 200 response.
     */
    private int userId,page = 1;
    RequestQueue requestQueue;
    //关闭加载框
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    //item点击事件
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MyTransactionPage.this, TransactionDetailPage.class);
            // The detail page gets type 1 here; LargeTransactionPage sends type 2 for the same
            // page.
            intent.putExtra("type",1);
            intent.putExtra("tradingID",data.get(position).getTradingID());
            intent.putExtra("amountType",data.get(position).getAmount());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_my_transaction);
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sharedPreferences.getInt("userId",0);
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        // Shown before the first request. Touching outside closes it early, without waiting for
        // the Handler.
        pd = ProgressDialog.show(this,"","正在加载...");
        pd.setCanceledOnTouchOutside(true);
        // The first load uses isClear true and PageIndex=1.
        getMyTransaction("http://api.legal-trade.example:88/api/Trading?type=0&id=" +userId+ "&PageSize=10&PageIndex=" +page,true);
    }

    @Override
    protected void onDestroy() {
        // Requests here carry no tag, so none are cancelled one by one; stop halts the queue's
        // dispatch threads.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initWidget(){
        tvBack = (TextView)findViewById(R.id.note_detail_title_view_left);//返回按钮
        tvTitle = (TextView)findViewById(R.id.note_detail_title_view_center);//标题
        TextView empty = (TextView)findViewById(R.id.my_transaction_nothing);
        springView = (SpringView)findViewById(R.id.my_transaction_content);
        listView = (ListView)findViewById(R.id.my_transaction_list);
        tvTitle.setText("我发布的信息");//标题
        tvBack.setOnClickListener(this);//返回
        listView.setFocusable(false);
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(mItemClickListener);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {}

            @Override
            public void onLoadmore() {
                // Unlike LargeTransactionPage there is no in-flight flag here; the footer is
                // released only when the response or error listener runs.
                getMyTransaction("http://api.legal-trade.example:88/api/Trading?type=0&id=" +userId+ "&PageSize=10&PageIndex=" +page,false);
            }
        });
        springView.setFooter(new DefaultFooter(this));
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) { //按钮事件
            case R.id.note_detail_title_view_left: //返回按钮
                finish();
                break;
        }
    }

    /**
     * 获取我发布的信息API
     */
    private void getMyTransaction(String url, final boolean isClear){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Releasing the footer comes first, so it is released even if parsing later fails.
                springView.onFinishFreshAndLoad();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("error_code").equals("200")){
                        // page advances on every 200 response, even an empty one. Example: a
                        // success for PageIndex=2 sets page to 3.
                        page++;
                        if(isClear){
                            data.clear();
                        }
                        // result must be an array of objects with TradingID, TradName and Amount;
                        // a missing key throws JSONException, and rows added before it stay in
                        // data.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        for(int i = 0;i < jsonArray.length();i++){
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            TransactionData d = new TransactionData();
                            d.setTradingID(object.getString("TradingID"));
                            d.setTradName(object.getString("TradName"));
                            d.setAmount(object.getString("Amount"));
                            data.add(d);
                        }
                        // The adapter is found through listView rather than kept in a field; the
                        // first successful response installs it.
                        if(listView.getAdapter() == null){
                            MyTransactionAdapter myAdapter = new MyTransactionAdapter(MyTransactionPage.this,data);
                            listView.setAdapter(myAdapter);
                        }else{
                            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                    // Sent for any parsed error_code, including non-200 ones; a JSONException
                    // skips this line.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                springView.onFinishFreshAndLoad();
                // The error path also closes the dialog, so a failed load does not leave it
                // showing.
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * 我发布的信息ListView适配器
     */
    class MyTransactionAdapter extends BaseAdapter{

        Context context;
        List<TransactionData> mData;
        public MyTransactionAdapter(Context context,List<TransactionData> mData){
            this.context = context;
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listener reads data by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated rows look up their views and hide the red point; recycled rows
            // reuse the holder kept in the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.list_general,null);
                TextView tv = (TextView)convertView.findViewById(R.id.general_content);
                TextView tvUnreadPoint = (TextView)convertView.findViewById(R.id.note_red_point);
                tvUnreadPoint.setVisibility(View.INVISIBLE);
                ViewHolder holder = new ViewHolder(tv);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // position+1 is an int sum before concatenation, so position 0 shows "1、" followed by
            // the name.
            holder.tv.setText(position+1+"、"+mData.get(position).getTradName());
            return convertView;
        }

        class ViewHolder{
            TextView tv;
            public ViewHolder(TextView tv){
                this.tv = tv;
            }
        }
    }
}
