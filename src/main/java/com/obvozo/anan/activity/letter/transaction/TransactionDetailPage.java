/*
 * Shows one trading record fetched by its id and, when the page is opened with type 2, also the
 * publisher's name and avatar. onCreate reads the extras, binds the views, then queues two
 * independent Volley requests: one loads the amount-range list and one loads the record. Both
 * responses write the amount label through getValue, so the label gets a name only once both the
 * list and the amount id are known. For type 2, the record response chains a user request, and
 * that response chains the avatar load on the same request queue. The modify button passes the
 * stored record fields to the publish page, and a result code of 200 reloads the record.
 */
package com.obvozo.anan.activity.letter.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.LawyerIntroductionPage;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.utils.BitmapCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetailPage extends AppCompatActivity implements View.OnClickListener {

    private TextView tvBack, tvTitle, tvModify;
    private TextView tvName, tvLocation, tvAmount, tvType, tvDescription,tvPublisherName;
    private CheckBox ckResource;
    private LinearLayout layoutPublisher,publisherDetail;
    private NetworkImageView ivPublisherHead;
    /**
     * type is 2 for another party's record and anything else for the user's own; userId is filled
     * from the loaded record and used to build the publisher request.
     */
    private int type,userId;
    /**
     * The m-prefixed strings hold the last loaded record's fields and are only read when launching
     * the edit page; friendId is the publisher's UserName, set only after the user request
     * succeeds, so tapping the publisher earlier passes null.
     */
    private String tradingID, amountType,mCountry,mProvince,mCity,mCounty,mAmount,mTradType,mPeriod,friendId;
    /**
     * Filled by getAmountType and searched by getValue to turn an amount id into its display name.
     */
    private List<CommonTypeData> amountData = new ArrayList<>();
    RequestQueue requestQueue;
    /**
     * One Intent instance is reused for every navigation in onClick; setClass retargets it and
     * putExtra overwrites values under the same keys.
     */
    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_transaction_detail);
        requestQueue = Volley.newRequestQueue(this);
        intent = new Intent();
        Intent mintent = getIntent();
        // Defaults to 0 when the extra is missing, so only an explicit 2 turns on the publisher
        // section.
        type = mintent.getIntExtra("type", 0);
        tradingID = mintent.getStringExtra("tradingID");
        amountType = mintent.getStringExtra("amountType");

        // Must run before the requests are queued, because their listeners write into the views
        // bound here.
        initWidget();
        // At this point amountType still holds the id passed in by the caller, which is what this
        // response resolves if it arrives before the record.
        getAmountType();
        getTransaction();
    }

    private void initWidget(){
        tvBack = (TextView) findViewById(R.id.modify_title_back);
        tvTitle = (TextView) findViewById(R.id.modify_title_name);
        tvModify = (TextView) findViewById(R.id.modify_title_save);

        tvName = (TextView) findViewById(R.id.transaction_detail_name);
        tvLocation = (TextView) findViewById(R.id.transaction_detail_location);
        tvAmount = (TextView) findViewById(R.id.transaction_detail_amount);
        tvType = (TextView) findViewById(R.id.transaction_detail_type);
        tvDescription = (TextView) findViewById(R.id.transaction_detail_description);
        ckResource = (CheckBox) findViewById(R.id.transaction_detail_resource);

        //对方交易详情
        if(type == 2){
            // These publisher views are bound only in this branch and stay null otherwise; getData
            // and getImg use them and run only when type is 2.
            tvPublisherName = (TextView) findViewById(R.id.transaction_detail_publisher_name);
            ivPublisherHead = (NetworkImageView) findViewById(R.id.transaction_detail_publisher_head);
            layoutPublisher = (LinearLayout) findViewById(R.id.transaction_detail_publisher_layout);
            publisherDetail = (LinearLayout) findViewById(R.id.transaction_detail_publisher);
            // The modify button is hidden for another party's record, so only the publisher tap
            // and back are reachable.
            tvModify.setVisibility(View.GONE);
            layoutPublisher.setVisibility(View.VISIBLE);
            publisherDetail.setOnClickListener(this);
        }

        tvTitle.setText("律师周边信息");
        tvModify.setText(R.string.modify);
        tvBack.setOnClickListener(this);
        tvModify.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_title_back:
                finish();
                break;
            case R.id.transaction_detail_publisher:
                // Opens the publisher's profile with the UserName captured in getData and a fixed
                // type of 1.
                intent.setClass(TransactionDetailPage.this, LawyerIntroductionPage.class);
                intent.putExtra("friendId", friendId);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.modify_title_save:
                intent.setClass(TransactionDetailPage.this, PublishTransactionPage.class);
                intent.putExtra("pageType", 1);
                intent.putExtra("tradingID",tradingID);
                intent.putExtra("country",mCountry);
                intent.putExtra("province",mProvince);
                intent.putExtra("city",mCity);
                intent.putExtra("county",mCounty);
                intent.putExtra("amount",mAmount);
                intent.putExtra("tradType",mTradType);
                intent.putExtra("period",mPeriod);
                // Request code 100 is not checked on return; onActivityResult reacts only to
                // result code 200.
                startActivityForResult(intent, 100);
                break;
        }
    }

    //获取内容
    private void getTransaction() {
        String getTransactionURL = "http://api.ledger.example:88/api/Trading?type=1&id=";
        // The id is appended as is; a null tradingID becomes the text "null" in the query.
        getTransactionURL += tradingID;
        StringRequest request = new StringRequest(
                Request.Method.GET, getTransactionURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String errorCode = json.getString("error_code");
                            // The code is compared as a string; any value other than "200" leaves
                            // every view with its previous content and shows no message.
                            if (errorCode.equals("200")) {
                                JSONObject transactionObject = new JSONObject(response).getJSONObject("result");
                                //存储数据
                                String Name = transactionObject.getString("TradName");
                                String Description = transactionObject.getString("Memo");
                                String isFirst = transactionObject.getString("IsFirst");
                                mCountry = transactionObject.getString("Country");
                                mProvince = transactionObject.getString("Province");
                                mCity = transactionObject.getString("City");
                                mCounty = transactionObject.getString("Area");
                                mAmount = transactionObject.getString("Amount");
                                // Replacing amountType with the record's Amount means a later
                                // amount-list response resolves this id; if the list is still
                                // empty, getValue returns "" and the label stays blank until then.
                                amountType = mAmount;
                                tvAmount.setText(getValue(amountData, amountType));
                                mTradType = transactionObject.getString("TradingType");
                                mPeriod = transactionObject.getString("Days");
                                // getInt throws if UserID is missing or not numeric, which skips
                                // every view update below it, since the catch only prints the
                                // trace.
                                userId = transactionObject.getInt("UserID");

                                tvName.setText(Name);
                                // City and county are joined with no separator, so "A" and "B"
                                // show as "AB".
                                tvLocation.setText(mCity +mCounty);
                                tvType.setText(mTradType);
                                tvDescription.setText(Description);
                                // "1" leaves the box checked and enabled; any other value unchecks
                                // and disables it, so the user cannot switch it on for such a
                                // record.
                                if(isFirst.equals("1")){
                                    ckResource.setChecked(true);
                                    ckResource.setEnabled(true);
                                }else{
                                    ckResource.setChecked(false);
                                    ckResource.setEnabled(false);
                                }
                                // The publisher request needs the UserID from this response, so it
                                // can only be chained here, not started in onCreate.
                                if(type == 2){
                                    String url = "http://api.ledger.example:88/api/User/";
                                    url += userId;
                                    getData(url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network failure only a toast is shown; views keep whatever they
                        // displayed before.
                        Toast.makeText(TransactionDetailPage.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
        requestQueue.add(request);
    }

    //获取金额范围
    public void getAmountType() {
        String getAmountURL = "http://api.ledger.example:88/api/Custom/Common/GetAmountSides";
        StringRequest request = new StringRequest(
                Request.Method.GET, getAmountURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String errorCode = json.getString("error_code");
                            if (errorCode.equals("200")) {
                                JSONArray mResult = new JSONObject(response).getJSONArray("result");
                                for (int i = 0; i < mResult.length(); i++) {
                                    // Each element becomes one id/name pair appended to
                                    // amountData; only onCreate calls this method, so the list is
                                    // filled once.
                                    JSONObject amountObject = (JSONObject) mResult.get(i);
                                    CommonTypeData data = new CommonTypeData();
                                    data.setTypeId(amountObject.getString("TypeId"));
                                    data.setTypeName(amountObject.getString("TypeName"));
                                    amountData.add(data);
                                }
                                // Resolves whichever id amountType holds now: the intent's value,
                                // or the record's Amount if the record response came first.
                                String amountTypeValue = getValue(amountData, amountType);
                                tvAmount.setText(amountTypeValue);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        requestQueue.add(request);
    }

    //获取发布者信息
    public void getData(final String url) {
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String errorCode = json.getString("error_code");
                            if (errorCode.equals("200")) {
                                JSONObject object = new JSONObject(response).getJSONObject("result");
                                String RealName = object.getString("RealName");
                                String UserName = object.getString("UserName");
                                String HeadImg = object.getString("HeadImg");
                                // friendId is set before the name check, so the profile tap works
                                // even when the real name is empty.
                                friendId = UserName;
                                // org.json returns the text "null" for a JSON null, so both that
                                // and an empty real name fall back to the UserName.
                                if(RealName.equals("null")||RealName.equals("")){
                                    RealName = UserName;
                                }
                                tvPublisherName.setText(RealName);
                                String imageURL = "http://api.ledger.example/api/fileuploads?filename=";
                                // The HeadImg value is appended unencoded as the filename
                                // parameter.
                                imageURL += HeadImg;
                                getImg(imageURL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                }
        ){
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response){
                try {
                    String parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }catch (UnsupportedEncodingException e){
                    return Response.error(new ParseError(e));
                } catch (Exception e){
                    // Any other failure is also wrapped as a ParseError, so it reaches the error
                    // listener instead of crashing the dispatcher.
                    return Response.error(new ParseError(e));
                }
            }
        };
        requestQueue.add(request);
    }

    //获取用户获照片
    public void getImg(String Url) {
        // A new ImageLoader is built on each call, but it shares the single BitmapCache instance,
        // so repeated loads of the same URL can hit that cache.
        ImageLoader imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
        // The same default head image shows while loading and when the load fails.
        ivPublisherHead.setDefaultImageResId(R.mipmap.default_head);
        ivPublisherHead.setErrorImageResId(R.mipmap.default_head);
        ivPublisherHead.setImageUrl(Url, imageLoader);
    }

    //返回名称
    private String getValue(List<CommonTypeData> lists, String id){
        // Linear search that returns the first entry whose id matches; an empty list, a null id or
        // no match all give "".
        String value = "";
        int size = lists.size();
        for(int i = 0;i < size;i++){
            if(lists.get(i).getTypeId().equals(id)){
                value = lists.get(i).getTypeName();
                break;
            }
        }
        return value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 triggers a reload; the request code is ignored.
        if(resultCode == 200){
            getTransaction();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are not processed once the page is
        // gone.
        requestQueue.stop();
    }
}
