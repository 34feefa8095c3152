/*
 * Activity that shows one note's case summary and a paged list of its orders, both fetched as JSON
 * over HTTP with Volley. onCreate reads noteId from the launching Intent and userId from shared
 * preferences, queues the first order-page request, binds the views, then queues the note request.
 * Pull-to-refresh resets page to 1 and load-more advances it; getOrderData clears the list only
 * for page 1 and otherwise appends, and restorePage rolls page back when a later page fails.
 * Tapping a row opens the detail page for a result, and onActivityResult updates that row's status
 * text in place.
 */
package com.obvozo.anan.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.data.OrderManagementData;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ListViewUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManagementPage extends AppCompatActivity implements View.OnClickListener {

    /**
     * One queue, created in onCreate, carries both the note request and every order-page request.
     */
    RequestQueue requestQueue;
    private TextView tvBack, tvTitle;
    private TextView tvOur, tvOther, tvCaseType, tvLevel, tvOrg;
    private Button btnCreate;
    private TextView tvNothing;
    private ListView listView;
    /**
     * The adapter is given this same list object, so edits here followed by notifyDataSetChanged
     * show up in the ListView.
     */
    private List<OrderManagementData> orderData = new ArrayList<>();
    OrderManagementAdapter adapter;
    private SpringView springView;
    private String ourSide;
    private String otherSide;
    private String caseType;
    private String level;
    private String org;
    private int noteId;
    private int userId;
    /**
     * 1-based index of the most recently requested page; set to 1 by refresh, incremented by
     * load-more before its request, and decremented by restorePage on failure.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_order_management);

        // Falls back to 0 when the launcher passed no noteId; that 0 then goes into both request
        // URLs.
        noteId = getIntent().getIntExtra("noteId", 0);

        // Mode 0 is Context.MODE_PRIVATE; userId defaults to 0 if it was never stored.
        SharedPreferences preferences = getSharedPreferences("userInfo", 0);
        userId = preferences.getInt("userId", 0);

        requestQueue = Volley.newRequestQueue(OrderManagementPage.this);

        // The request is queued before the views are bound; Volley delivers callbacks on the main
        // thread, so the response handler cannot run until onCreate has returned and listView is
        // set.
        getOrderData("http://api.service.example:88/api/Insurance?NoteId=" + noteId + "&PageSize=10&PageIndex=" + page);

        initWidget();
        getData();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvOur = (TextView) findViewById(R.id.order_management_our);
        tvOther = (TextView) findViewById(R.id.order_management_other);
        tvCaseType = (TextView) findViewById(R.id.order_management_case_type);
        tvLevel = (TextView) findViewById(R.id.order_management_level);
        tvOrg = (TextView) findViewById(R.id.order_management_jurisdiction);
        btnCreate = (Button) findViewById(R.id.order_management_create);
        tvNothing = (TextView) findViewById(R.id.management_no_order);
        listView = (ListView) findViewById(R.id.order_management_list);
        springView = (SpringView) findViewById(R.id.order_management_spring_view);

        tvTitle.setText(R.string.order_management);
        // These fields are still null at this point because getData is called after initWidget;
        // its response handler writes the real values into the same views.
        tvOur.setText(ourSide);
        tvOther.setText(otherSide);
        tvCaseType.setText(caseType);
        tvLevel.setText(level);
        tvOrg.setText(org);

        tvBack.setOnClickListener(this);
        btnCreate.setOnClickListener(this);

        listView.setFocusable(false);
        listView.setOnItemClickListener(mItemClickListener);
        // While the adapter reports zero rows, including before the first response, the ListView
        // hides itself and shows tvNothing instead.
        listView.setEmptyView(tvNothing);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getOrderData("http://api.service.example:88/api/Insurance?NoteId=" + noteId + "&PageSize=10&PageIndex=" + page);
                // The header is dismissed as soon as the request is queued, without waiting for
                // the response.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                // Example: page 2 becomes 3 and page 3 is requested; if that request fails,
                // restorePage(3) sets page back to 2 so the next load-more asks for 3 again.
                page++;
                getOrderData("http://api.service.example:88/api/Insurance?NoteId=" + noteId + "&PageSize=10&PageIndex=" + page);
                springView.onFinishFreshAndLoad();
            }
        });

        springView.setFooter(new DefaultFooter(this));
        springView.setHeader(new DefaultHeader(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.order_management_create:
                Intent createIntent = new Intent(this, CreateOrderPage.class);
                createIntent.putExtra("noteId", noteId);
                // Both extras are read by CreateOrderPage.
                createIntent.putExtra("pageType", 2);
                startActivity(createIntent);
                break;
        }
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent orderDetailIntent = new Intent(OrderManagementPage.this, OrderDetailPage.class);
            orderDetailIntent.putExtra("noteId", noteId);
            orderDetailIntent.putExtra("page", 3);
            orderDetailIntent.putExtra("position", position);
            // position indexes orderData directly because the adapter's rows are that same list in
            // order.
            orderDetailIntent.putExtra("orderId", orderData.get(position).getOrderId());
            orderDetailIntent.putExtra("orderState", orderData.get(position).getOrderState());
            orderDetailIntent.putExtra("orderStateStr", orderData.get(position).getOrderStateStr());
            orderDetailIntent.putExtra("fwArchiveId", orderData.get(position).getFWArchiveId());
            // onActivityResult does not check this request code or the result code.
            startActivityForResult(orderDetailIntent, 100);
        }
    };

    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.service.example:88/api/Note/?id=" + noteId + "&UserId=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // error_code is compared as the string "200"; any other value shows
                            // the server's reason text and leaves the summary views unchanged.
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONObject result = new JSONObject(response).getJSONObject("result");

                                ourSide = result.getString("OurSide");
                                // CheckUtils.changeStr is applied to OtherSide, TrialLevel and
                                // Court but not to OurSide or CaseType.
                                otherSide = CheckUtils.changeStr(result.getString("OtherSide"));
                                caseType = result.getString("CaseType");
                                level = CheckUtils.changeStr(result.getString("TrialLevel"));
                                org = CheckUtils.changeStr(result.getString("Court"));

                                tvOur.setText(ourSide);
                                tvOther.setText(otherSide);
                                tvCaseType.setText(caseType);
                                tvLevel.setText(level);
                                tvOrg.setText(org);
                            } else {
                                ToastUtils.showCenter(OrderManagementPage.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                        ErrorUtils.ErrorToast(OrderManagementPage.this, error.toString());
                    }
                }
        );
        requestQueue.add(stringRequest);
    }

    private void getOrderData(String url) {
        // The page number is captured now because the field may be changed by another refresh or
        // load-more before this response arrives.
        final int requestPage = page;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                // A page-1 response replaces the list, which is how refresh
                                // discards old rows; any later page appends to it.
                                if (requestPage == 1) OrderManagementPage.this.orderData.clear();

                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    OrderManagementData orderData = new OrderManagementData();

                                    orderData.setOrderId(jsonObject.getString("OrderId"));
                                    orderData.setFWUserId(jsonObject.getString("FWUserId"));
                                    orderData.setFWArchiveId(jsonObject.getString("FWArchiveId"));
                                    orderData.setOrderCode(jsonObject.getString("OrderCode"));
                                    orderData.setOrderType(jsonObject.getString("OrderType"));
                                    orderData.setOrderState(jsonObject.getString("OrderState"));
                                    orderData.setOrderStateStr(jsonObject.getString("OrderStateStr"));
                                    // hasnew is read as an int; the adapter hides the red point
                                    // when it is 0 and shows it for any other value.
                                    orderData.sethasnew(jsonObject.getInt("hasnew"));

                                    OrderManagementPage.this.orderData.add(orderData);
                                }

                                // A new adapter over the same list is built after every successful
                                // page.
                                adapter = new OrderManagementAdapter(OrderManagementPage.this, OrderManagementPage.this.orderData);
                                listView.setAdapter(adapter);
                                ListViewUtils lvutils = new ListViewUtils();
                                lvutils.setListViewHeightBasedOnChildren(listView);
                            } else {
                                // Server-reported errors, JSON errors and network errors all roll
                                // the page counter back in the same way.
                                restorePage(requestPage);
                                ToastUtils.showCenter(OrderManagementPage.this, reason);
                            }
                        } catch (JSONException e) {
                            restorePage(requestPage);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                        restorePage(requestPage);
                        ErrorUtils.ErrorToast(OrderManagementPage.this, error.toString());
                    }
                }
        );
        requestQueue.add(stringRequest);
    }

    private void restorePage(int requestPage) {
        // Only a failed later page is rolled back, and only if page has not moved since that
        // request; e.g. page 3 fails after a refresh already set page to 1, so page stays 1. Page
        // 1 itself is never rolled back.
        if (requestPage > 1 && page == requestPage) page = requestPage - 1;
    }

    /**
     * Renders each order as one numbered text row with an optional red point, reading from the
     * list it was constructed with.
     */
    class OrderManagementAdapter extends BaseAdapter {
        private Context context;
        private List<OrderManagementData> data;

        public OrderManagementAdapter(Context context, List<OrderManagementData> data) {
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
            // Always 0; item clicks use the position, not this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled; its two child views are cached in
            // a ViewHolder tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_general, null);
                TextView tv = (TextView) convertView.findViewById(R.id.general_content);
                TextView point = (TextView) convertView.findViewById(R.id.note_red_point);
                convertView.setTag(new ViewHolder(tv, point));
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            String orderStateStr = data.get(position).getOrderStateStr();
            String orderCode = data.get(position).getOrderCode();

            // Rows are numbered from 1: position 0 with order code A1 and state text S yields
            // "1、订单A1（S）".
            viewHolder.tv.setText((position + 1) + "、订单" + orderCode + "（" + orderStateStr + "）");

            int hasNew = data.get(position).gethasnew();
            // The point is made visible again first because a recycled row may still carry
            // INVISIBLE from the order it showed before.
            viewHolder.point.setVisibility(View.VISIBLE);
            if (hasNew == 0) {
                viewHolder.point.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv;
            TextView point;

            public ViewHolder(TextView tv, TextView point) {
                this.tv = tv;
                this.point = point;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // If the detail page returns no Intent or no orderStateStr, the resulting exception is
            // caught below and the list stays unchanged.
            String orderStateStr = data.getStringExtra("orderStateStr");
            // position is the value this page sent in the detail Intent; it defaults to 0 if
            // absent.
            int position = data.getIntExtra("position", 0);
            boolean isChanged = !orderStateStr.equals(this.orderData.get(position).getOrderStateStr());
            // The adapter is redrawn only when the returned status text differs from the stored
            // one.
            if (isChanged) {
                this.orderData.get(position).setOrderStateStr(orderStateStr);
                this.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
