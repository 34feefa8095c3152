/*
 * Lists trading entries fetched page by page from a remote trading API, filtered by one of five
 * location scopes picked in a radio group. onCreate reads province, city and area from the
 * userInfo preferences and requests the first area page. Changing the radio choice resets page to
 * 1 and reloads with isClear true; pulling up on the SpringView requests the next page of the
 * current type with isClear false. Every request goes through getTransactionInfo, which appends
 * parsed rows to tradeData and advances page on a 200 error_code. Tapping a row opens the detail
 * page, and the title-bar button toggles a popup menu.
 */
package com.obvozo.anan.activity.letter.transaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.PopupAdapter;
import com.obvozo.anan.data.TransactionData;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.widget.SpringView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LargeTransactionPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack,tvTitle,tvFunction,emptyView;
    private RadioButton rbCounty,rbCity,rbProvince;
    private RadioGroup radioGroup;
    private PopupWindow popWindow;
    private ListView listView;
    private SpringView springView;
    private PopupAdapter popupAdapter;
    private TransactionAdapter adapter;
    /**
     * Holds the three popup menu labels copied from the large_transaction_function array; their
     * order must match the position switch in ShowPopWindow.
     */
    private List<String> popData = new ArrayList<>();
    /**
     * Shared by reference with TransactionAdapter, so clearing or appending here and then calling
     * notifyDataSetChanged is how the list refreshes.
     */
    private List<TransactionData> tradeData = new ArrayList<>();
    /**
     * page is the next PageIndex to send and only grows after a 200 response. type selects the
     * scope that onLoadmore rebuilds: 1 area, 2 city, 3 province, 4 and 5 the two fixed Country
     * values.
     */
    private int page = 1,type = 1;
    /**
     * Reused by every popup menu choice, so extras put by one choice stay on it for later ones.
     */
    private Intent intent;
    /**
     * Read once in onCreate; a missing key gives an empty string, which is then sent as an empty
     * filter value.
     */
    private String province,city,area;
    RequestQueue requestQueue;
    /**
     * True from the moment getTransactionInfo queues a request until its response or error
     * listener runs; onLoadmore returns early while it is set, so the same page is not requested
     * twice.
     */
    private boolean loading;
    //item点击事件
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(LargeTransactionPage.this,TransactionDetailPage.class);
            // Detail is opened with type 2, while MyTransactionPage opens the same page with type
            // 1.
            intent.putExtra("type",2);
            // position indexes tradeData directly, which holds because the adapter shows tradeData
            // in the same order with no header rows.
            intent.putExtra("tradingID",tradeData.get(position).getTradingID());
            intent.putExtra("amountType",tradeData.get(position).getAmount());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_large_transaction);
        // Expects the array to have at least three items; fewer would throw
        // ArrayIndexOutOfBoundsException here.
        String[] function = getResources().getStringArray(R.array.large_transaction_function);
        popData.add(function[0]);
        popData.add(function[1]);
        popData.add(function[2]);

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        // These three values feed both the radio button labels and the filter parameters of the
        // scoped URLs.
        province = sharedPreferences.getString("province","");
        city = sharedPreferences.getString("city","");
        area = sharedPreferences.getString("area","");

        // One queue per activity; onDestroy cancels its tagged requests and stops it.
        requestQueue = Volley.newRequestQueue(this);
        intent = new Intent();
        // Must run before the first request, because the response listener uses listView and
        // adapter.
        initWidget();

        // The first load uses the area scope to match type's start value of 1. isClear is false
        // since tradeData is still empty. The catch only handles the checked exception that
        // URLEncoder.encode declares; UTF-8 is a charset every Java platform supports.
        try {
            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=&Province=&City=&Area="+ URLEncoder.encode(area,"utf-8")+"&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex="+page,false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Requests carry this activity as their tag, so cancelAll(this) drops pending ones and
        // their listeners do not run after the views are gone; stop then halts the queue's
        // dispatch threads.
        requestQueue.cancelAll(this);
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initWidget(){
        tvBack = (TextView)findViewById(R.id.note_detail_title_view_left);//返回按钮
        tvTitle = (TextView)findViewById(R.id.note_detail_title_view_center);//标题
        tvFunction = (TextView)findViewById(R.id.note_detail_title_view_right);//弹出框
        emptyView = (TextView)findViewById(R.id.large_transaction_nothing);//ListView控件为空时显示的内容
        springView = (SpringView)findViewById(R.id.large_transaction_content);
        listView = (ListView)findViewById(R.id.large_transaction_list);//ListView
        radioGroup = (RadioGroup)findViewById(R.id.large_transaction_group);
        rbCounty = (RadioButton)findViewById(R.id.transaction_county);
        rbCity = (RadioButton)findViewById(R.id.transaction_city);
        rbProvince = (RadioButton)findViewById(R.id.transaction_province);
        springView.setType(SpringView.Type.FOLLOW);
        // Only the bottom edge is wired to paging; onRefresh below is empty.
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {}

            @Override
            public void onLoadmore() {
                // A request is still in flight: release the footer and send nothing new.
                if(loading){
                    springView.onFinishFreshAndLoad();
                    return;
                }
                // Each case builds the same URL the radio listener uses for this scope, but with
                // the current page and isClear false, so rows are appended. Example: after the
                // first area page succeeds, page is 2 and pull-up requests PageIndex=2.
                switch(type){
                    case 1: //区县
                        try {
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=&Province=&City=&Area=" +URLEncoder.encode(area,"utf-8")+ "&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,false);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2: //城市
                        try {
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=&Province=&City=" +URLEncoder.encode(city,"utf-8")+ "&Area=&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,false);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3: //省份
                        try {
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=&Province=" +URLEncoder.encode(province,"utf-8")+ "&City=&Area=&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,false);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4: //全国
                        try {
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=" +URLEncoder.encode("全国","utf-8")+ "&Province=&City=&Area=&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,false);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5: //境外
                        try {
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=" +URLEncoder.encode("境外","utf-8")+ "&Province=&City=&Area=&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,false);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // The footer is released right after queueing, not when the response arrives.
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setFooter(new DefaultFooter(this));

        tvTitle.setText("律师周边");//标题
        tvFunction.setText("···");
        // The first three radio buttons are labelled with the stored area, city and province
        // names.
        rbCounty.setText(area);
        rbCity.setText(city);
        rbProvince.setText(province);
        tvBack.setOnClickListener(this);//返回
        tvFunction.setOnClickListener(this);//弹出框
        listView.setFocusable(false);
        // emptyView stands in for the list while the list has no adapter or the adapter has no
        // rows.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(mItemClickListener);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Cancelling this activity's tagged requests first keeps a late response from the
                // old scope from being appended to the new list. loading is cleared by hand
                // because a cancelled request's listeners do not run.
                requestQueue.cancelAll(LargeTransactionPage.this);
                loading = false;
                // The new scope starts again from the first page.
                page = 1;
                switch(i){
                    case R.id.transaction_county: //区县
                        type = 1;
                        try {
                            // isClear true empties tradeData only when the 200 response arrives,
                            // so old rows stay on screen until the new page is in.
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=&Province=&City=&Area=" +URLEncoder.encode(area,"utf-8")+ "&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.transaction_city: //城市
                        type = 2;
                        try {
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=&Province=&City=" +URLEncoder.encode(city,"utf-8")+ "&Area=&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.transaction_province: //省份
                        type = 3;
                        try {
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=&Province=" +URLEncoder.encode(province,"utf-8")+ "&City=&Area=&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The last two scopes send a fixed Country value instead of a stored location.
                    case R.id.transaction_national: //全国
                        type = 4;
                        try {
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=" +URLEncoder.encode("全国","utf-8")+ "&Province=&City=&Area=&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.transaction_outside: //境外
                        type = 5;
                        try {
                            getTransactionInfo("http://api.legal-trade.example:88/api/Trading?Country=" +URLEncoder.encode("境外","utf-8")+ "&Province=&City=&Area=&Amount=&TradingType=&IsFirst=&PageSize=10&PageIndex=" +page,true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The left title view closes the page; the right one toggles the popup menu.
        switch (v.getId()) { //按钮事件
            case R.id.note_detail_title_view_left: //返回按钮
                finish();
                break;
            case R.id.note_detail_title_view_right: //弹出框按钮
                ShowPopWindow();
                break;
        }
    }

    /**
     * 获取律师周边信息
     */
    private void getTransactionInfo(String url, final boolean isClear){
        // Set before queueing; both the success and the error listener clear it.
        loading = true;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing, so a malformed body does not leave paging blocked.
                loading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other error_code leaves tradeData and page unchanged. A missing
                    // error_code key throws JSONException, which is only printed.
                    if(jsonObject.getString("error_code").equals("200")){
                        // Clearing inside the success branch means a failed reload keeps the
                        // previous scope's rows.
                        if(isClear){
                            tradeData.clear();
                        }
                        // Advances even when result is empty. Example: a success for PageIndex=1
                        // sets page to 2 whether the array holds ten rows or none.
                        page++;
                        // result must be an array of objects with TradingID, TradName and Amount.
                        // A missing key throws JSONException partway through, leaving the rows
                        // already added in tradeData without notifying the adapter.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        int length = jsonArray.length();
                        for(int i = 0;i < length;i++){
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            TransactionData data = new TransactionData();
                            data.setTradingID(obj.getString("TradingID"));
                            data.setTradName(obj.getString("TradName"));
                            data.setAmount(obj.getString("Amount"));
                            tradeData.add(data);
                        }
                        // The adapter is created on the first successful response. Later responses
                        // reuse it, since it holds the same tradeData list.
                        if(adapter == null){
                            adapter = new TransactionAdapter(LargeTransactionPage.this,tradeData);
                            listView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
            }
        });
        // The tag lets cancelAll(this) in the radio listener and in onDestroy find this request.
        stringRequest.setTag(LargeTransactionPage.this);
        requestQueue.add(stringRequest);
    }

    /**
     * 律师周边ListView适配器
     */
    class TransactionAdapter extends BaseAdapter{
        Context context;
        List<TransactionData> data;
        public TransactionAdapter(Context context,List<TransactionData> data){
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
            // Every id is 0; the row click listener uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated rows look up their views; the holder is stored in the tag so
            // recycled rows skip findViewById.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.list_general,null);
                TextView tv = (TextView)convertView.findViewById(R.id.general_content);
                TextView tvRedPoint = (TextView)convertView.findViewById(R.id.note_red_point);
                // Set once at inflation; recycled rows keep the hidden state because nothing here
                // shows it again.
                tvRedPoint.setVisibility(View.INVISIBLE);
                ViewHolder holder = new ViewHolder(tv);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // position+1 is added as ints before string concatenation, giving 1-based numbering:
            // position 4 shows "5、" followed by the name.
            holder.tv.setText(position+1+"、"+data.get(position).getTradName());
            return convertView;
        }

        class ViewHolder{
            TextView tv;
            public ViewHolder(TextView tv){
                this.tv = tv;
            }
        }
    }

    /**
     * 显示标题栏右侧的功能弹出框
     */
    public void ShowPopWindow(){
        // A second tap on the button while the popup is showing closes it and clears the
        // reference, so the button works as a toggle.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
            return;
        }
        // A fresh view and adapter are built every time the popup opens.
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_window, null, false);
        ListView lv = (ListView) popView.findViewById(R.id.lv_popup);
        popupAdapter = new PopupAdapter(this, popData);
        lv.setAdapter(popupAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow popData order: filter, publish, then the user's own entries.
                switch(position){
                    case 0: //筛选
                        intent.setClass(LargeTransactionPage.this,FilterTransactionPage.class);
                        startActivity(intent);
                        break;
                    case 1: //发布信息
                        intent.setClass(LargeTransactionPage.this,PublishTransactionPage.class);
                        // pageType 2 and tradingID "0" stay on the shared intent, so a later
                        // filter or own-entries choice also carries them.
                        intent.putExtra("pageType",2);
                        intent.putExtra("tradingID","0");
                        startActivity(intent);
                        break;
                    case 2: //我发布的信息
                        intent.setClass(LargeTransactionPage.this,MyTransactionPage.class);
                        startActivity(intent);
                        break;
                }
                // Any menu choice also closes the popup.
                if (popWindow != null) {
                    popWindow.dismiss();
                    popWindow = null;
                }
            }
        });
        popWindow = new PopupWindow(popView);//弹出框
        // Width is four times the title-bar button's width, read at click time after layout.
        popWindow.setWidth(tvFunction.getWidth() * 4);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events, so the back key closes it.
        popWindow.setFocusable(true);

        // Touches that reach the content view itself close the popup and are consumed.
        popWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow = null;
                }
                return true;
            }
        });
        // Anchored under the title-bar button with a 1-pixel vertical offset.
        popWindow.showAsDropDown(tvFunction, 0, 1); //点击按钮，在其位置显示弹出框
    }
}
