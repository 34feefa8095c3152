/*
 * Shows the service providers that qualify for one note's guarantee, and places an order with the
 * one the user picks. onCreate reads the user id from the userInfo preferences and the note id,
 * page type and guarantee details from the launching intent. It then calls getData, which fetches
 * the note; its success callback fills the header and only then calls getProvider, because the
 * provider query needs the court from that note. getProvider fills providerData and hands it to
 * ProviderAdapter, whose rows let the user pick a pre-invoice or invoice-inclusive price and press
 * the choice button. That button calls Commit to POST the order and open OrderDetailPage, and all
 * requests share the one requestQueue.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.data.ServiceProviderData;
import com.obvozo.anan.utils.BitmapCache;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ListViewUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 合资格服务商界面
public class ServiceProviderPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle, tvName, tvOrg, tvType, tvAmount;
    private ListView listView;
    /**
     * Filled by getProvider's response and shared by reference with ProviderAdapter. It is only
     * appended to and never cleared, so each successful getProvider response adds its rows.
     */
    private List<ServiceProviderData> providerData = new ArrayList<>();

    /**
     * Read from the userInfo preferences, 0 when no id is stored, and sent as UserId in both the
     * note query and the order.
     */
    private int userId;
    private int noteId, pageType;
    /**
     * caseType, level, org, caseNo and orderName are set only inside getData's success callback,
     * so they stay null until that response arrives; Commit sends level, org and caseNo.
     * guaranteeTypeId, guaranteeType and guaranteeAmount come from the intent instead.
     */
    private String caseType, level, org, caseNo, guaranteeTypeId, guaranteeType, guaranteeAmount, orderName;

    /**
     * One queue per activity instance, shared by the note, provider and order requests and by the
     * adapter's image loads.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_service_provider);

        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getInt("userId", 0);

        // Missing int extras default to 0, so a launch without noteId queries note 0.
        Intent intent = getIntent();
        noteId = intent.getIntExtra("noteId", 0);
        pageType = intent.getIntExtra("pageType", 0);
        guaranteeAmount = intent.getStringExtra("guaranteeAmount");
        guaranteeTypeId = intent.getStringExtra("guaranteeTypeId");
        guaranteeType = intent.getStringExtra("guaranteeType");

        // Created before getData so its request can be queued at once.
        requestQueue = Volley.newRequestQueue(this);

        // Views must be bound before getData runs, since its callback writes to tvName and tvOrg.
        initWidget();
        getData();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvName = (TextView) findViewById(R.id.service_provider_name);
        tvOrg = (TextView) findViewById(R.id.service_provider_org);
        tvType = (TextView) findViewById(R.id.service_provider_type);
        tvAmount = (TextView) findViewById(R.id.service_provider_amount);
        listView = (ListView) findViewById(R.id.service_provider_list);

        tvTitle.setText("合资格服务商列表");
        tvType.setText(guaranteeType);
        tvAmount.setText(guaranteeAmount + "元");

        tvBack.setOnClickListener(this);
        listView.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        // Only the back title view is given this listener, so any other id falls through and is
        // ignored.
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
        }
    }

    /**
     * Loads the note by noteId and userId. On error_code "200" it builds the order name and starts
     * the provider query; otherwise it toasts the server's reason. Parse failures and network
     * errors are both shown through ErrorUtils.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.provider.example:88/api/Note/?id=" + noteId + "&UserId=" + userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Both keys are read with getString, so a reply missing either one throws
                    // JSONException and goes to the catch below instead of reaching the branch.
                    String error_code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");

                    if (error_code.equals("200")) {

                        JSONObject object = new JSONObject(response).getJSONObject("result");
                        String ourSide = object.getString("OurSide");
                        String otherSide = CheckUtils.changeStr(object.getString("OtherSide"));
                        caseType = object.getString("CaseType");
                        level = CheckUtils.changeStr(object.getString("TrialLevel"));
                        org = CheckUtils.changeStr(object.getString("Court"));
                        caseNo = CheckUtils.changeStr(object.getString("CaseNo"));

                        // The separator is added only when there is an other side. Example:
                        // OurSide "A", OtherSide "B", TrialLevel "L" gives orderName "A、B-L"; with
                        // OtherSide and TrialLevel empty it is just "A".
                        if (!otherSide.equals("")) {
                            otherSide = "、" + otherSide;
                        }
                        orderName = ourSide + otherSide + (level.equals("") ? "" : "-" + level);

                        // tvName keeps orderName, and the adapter's choice button later reads it
                        // back from this view as the order name.
                        tvName.setText(orderName);
                        tvOrg.setText(org);

                        // Chained here because the provider query is filtered by the court taken
                        // from this response.
                        getProvider(org, guaranteeAmount);

                    } else {
                        ToastUtils.showCenter(ServiceProviderPage.this, reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(ServiceProviderPage.this, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(ServiceProviderPage.this, error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Queries providers for a court and guarantee amount. The court is URL-encoded as UTF-8
     * because it can hold non-ASCII text; the amount is appended as given.
     */
    private void getProvider(String Court, String amount) {
        String url = null;
        try {
            url = "http://api.provider.example:88/api/FWArchive?Court=" + URLEncoder.encode(Court, "utf-8") + "&EnsureRMB=" + amount;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");

                    if (error_code.equals("200")) {
                        JSONArray result = new JSONObject(response).getJSONArray("result");
                        int length = result.length();

                        // Each element must be an object with all ten keys. One missing key throws
                        // and stops the loop, leaving the rows already added in providerData but
                        // no adapter set.
                        for (int i = 0; i < length; i++) {
                            JSONObject object = (JSONObject) result.get(i);
                            ServiceProviderData data = new ServiceProviderData();

                            data.setFWArchiveId(object.getString("FWArchiveId"));
                            data.setCompany(object.getString("Company"));
                            data.setPhoto(object.getString("Photo"));
                            data.setScore(object.getString("Score"));
                            data.setAVGVerifyTime(object.getString("AVGVerifyTime"));
                            data.setAVGCompleteTime(object.getString("AVGCompleteTime"));
                            data.setFeeScale(object.getString("FeeScale"));
                            data.setOrderPrice(object.getString("OrderPrice"));
                            data.setInvoiceOrderPrice(object.getString("InvoiceOrderPrice"));
                            data.setBusynessState(object.getString("BusynessState"));

                            providerData.add(data);
                        }

                        // A new adapter over the shared list is set only once the loop has filled
                        // it.
                        listView.setAdapter(new ProviderAdapter(ServiceProviderPage.this, providerData));
                        new ListViewUtils().setListViewHeightBasedOnChildren(listView);

                    } else {
                        // optString gives an empty string when reason is absent, so this branch
                        // does not throw on that.
                        ToastUtils.showCenter(ServiceProviderPage.this, new JSONObject(response).optString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(ServiceProviderPage.this, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(ServiceProviderPage.this, error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the order as JSON. OrderType carries guaranteeTypeId, Jurisdiction the court,
     * EnsureRMB the guarantee amount and OrderPrice the price the user picked. noteId is final so
     * the response callback can pass it on.
     */
    private void Commit(String FWArchiveId, final int noteId, String OrderName, String TrialLevel, String Jurisdiction, String OrderType, String EnsureRMB, String OrderPrice, String CaseNo) {

        Map<String, String> map = new HashMap<>();
        map.put("FWArchiveId", FWArchiveId);
        map.put("NoteId", String.valueOf(noteId));
        map.put("OrderName", OrderName);
        map.put("TrialLevel", TrialLevel);
        map.put("Jurisdiction", Jurisdiction);
        map.put("OrderType", String.valueOf(OrderType));
        map.put("EnsureRMB", EnsureRMB);
        map.put("OrderPrice", OrderPrice);
        map.put("CaseNo", CaseNo);
        map.put("UserId", "" + userId);

        // Every value in the map is a string, so the server receives all fields, NoteId and UserId
        // included, as JSON strings.
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://api.provider.example:88/api/Insurance", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response object is turned back into a string and reparsed for each key.
                    // A missing error_code or reason throws and is only printed, so nothing is
                    // shown to the user.
                    String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(response)).getString("reason");

                    if (error_code.equals("200")) {
                        JSONObject result = new JSONObject(String.valueOf(response)).getJSONObject("result");
                        String orderId = result.getString("OrderId");
                        String orderState = result.getString("OrderState");
                        String orderStateStr = result.getString("OrderStateStr");

                        // On success the order detail page opens with the new order's id and
                        // state, the page type under the key "page" and from set to 1. This page
                        // is then finished, so pressing back does not return to the picker.
                        Intent intent = new Intent(ServiceProviderPage.this, OrderDetailPage.class);
                        intent.putExtra("noteId", noteId);
                        intent.putExtra("page", pageType);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderState", orderState);
                        intent.putExtra("orderStateStr", orderStateStr);
                        intent.putExtra("from", 1);
                        startActivity(intent);
                        finish();

                    } else {
                        ToastUtils.showCenter(ServiceProviderPage.this, reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(ServiceProviderPage.this, error.toString());
            }
        });

        // A 60000 ms timeout with 0 retries and backoff 1.0, so a slow order POST is waited on for
        // up to a minute and is not sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Lists providers with two price radios per row and keeps a single selection across all rows.
     * mCheckedPosition holds the selected row and amount holds the price picked from it; both are
     * shared by every row.
     */
    class ProviderAdapter extends BaseAdapter {
        /**
         * -1 means no row is selected, so every row starts in the reset state.
         */
        private int mCheckedPosition = -1;// 单选框未选中
        private List<ServiceProviderData> data;
        private Context context;
        /**
         * Set by whichever radio was checked last and read when the choice button is pressed.
         */
        private String amount;

        public ProviderAdapter(Context context, List<ServiceProviderData> data) {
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
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are inflated only for a new row. Recycled rows reuse the holder stored in
            // their tag, so every field below must be rewritten on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_service_provider, null);

                NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.provider_img);
                TextView tvName = (TextView) convertView.findViewById(R.id.provider_name);
                TextView tvStatus = (TextView) convertView.findViewById(R.id.provider_status);
                TextView tvScore = (TextView) convertView.findViewById(R.id.provider_score);
                TextView tvReviewTime = (TextView) convertView.findViewById(R.id.provider_review_time);
                TextView tvLetterTime = (TextView) convertView.findViewById(R.id.provider_letter_time);
                TextView tvAmountBefore = (TextView) convertView.findViewById(R.id.provider_amount_before);
                TextView tvAmountInclude = (TextView) convertView.findViewById(R.id.provider_amount_include);
                RadioButton btnBefore = (RadioButton) convertView.findViewById(R.id.provider_radio_before);
                RadioButton btnInclude = (RadioButton) convertView.findViewById(R.id.provider_radio_include);
                Button btnChoice = (Button) convertView.findViewById(R.id.provider_choice_btn);

                convertView.setTag(new ViewHolder(imageView, tvName, tvStatus, tvScore, tvReviewTime, tvLetterTime,
                        tvAmountBefore, tvAmountInclude, btnBefore, btnInclude, btnChoice));
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();

            // A new ImageLoader is made on each bind, backed by the shared BitmapCache instance.
            // The photo path is appended to the server root, and the default head image shows
            // while loading and on failure.
            ImageLoader imageLoader = new ImageLoader(requestQueue, BitmapCache.instance());
            holder.imageView.setDefaultImageResId(R.mipmap.default_head);
            holder.imageView.setErrorImageResId(R.mipmap.default_head);
            holder.imageView.setImageUrl("http://api.provider.example:88/" + data.get(position).getPhoto(), imageLoader);

            holder.tvStatus.setText(data.get(position).getBusynessState());
            holder.tvName.setText(data.get(position).getCompany());
            holder.tvScore.setText(data.get(position).getScore());
            holder.tvReviewTime.setText(data.get(position).getAVGVerifyTime());
            holder.tvLetterTime.setText(data.get(position).getAVGCompleteTime());
            holder.tvAmountBefore.setText(data.get(position).getOrderPrice() + "元");
            holder.tvAmountInclude.setText(data.get(position).getInvoiceOrderPrice() + "元");

            // Rows other than the selected one are reset to unchecked radios and a disabled grey
            // "未选择" button. The selected row is left as its radio listener set it, so it keeps its
            // checked radio and enabled button after notifyDataSetChanged.
            if (mCheckedPosition != position) {// 默认初始化
                holder.btnBefore.setChecked(false);
                holder.btnInclude.setChecked(false);
                holder.btnChoice.setEnabled(false);
                holder.btnChoice.setBackgroundResource(R.color.light_grey);
                holder.btnChoice.setTextColor(getResources().getColor(R.color.transparent));
                holder.btnChoice.setText("未选择");
            }

            // Listeners are replaced on each bind so they capture this call's position and holder.
            // Checking a radio records this row, redraws the list so every other row resets,
            // unchecks the sibling radio, enables the button and stores the pre-invoice price.
            // Example: checking row 2 after row 0 sets mCheckedPosition to 2, and the redraw
            // clears row 0.
            holder.btnBefore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mCheckedPosition = position;
                        notifyDataSetChanged();
                        holder.btnInclude.setChecked(false);
                        holder.btnChoice.setEnabled(true);
                        holder.btnChoice.setBackgroundResource(R.color.colorPrimary);
                        holder.btnChoice.setTextColor(getResources().getColor(R.color.colorWhite));
                        holder.btnChoice.setText("完成");
                        amount = data.get(position).getOrderPrice();
                    }
                }
            });

            // Same as above for the invoice-inclusive price. Each radio unchecks the other, so
            // only one price per row stays chosen.
            holder.btnInclude.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mCheckedPosition = position;
                        notifyDataSetChanged();
                        holder.btnBefore.setChecked(false);
                        holder.btnChoice.setEnabled(true);
                        holder.btnChoice.setBackgroundResource(R.color.colorPrimary);
                        holder.btnChoice.setTextColor(getResources().getColor(R.color.colorWhite));
                        holder.btnChoice.setText("完成");
                        amount = data.get(position).getInvoiceOrderPrice();
                    }
                }
            });

            // The button is enabled only after a radio in this row is checked, so amount is set by
            // then. tvName here is the activity's header view, not the row's, so it sends
            // orderName; level, org and caseNo come from getData.
            holder.btnChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Commit(data.get(position).getFWArchiveId(), noteId, tvName.getText().toString(), level, org, guaranteeTypeId, guaranteeAmount, amount, caseNo);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's views in the convertView tag so findViewById runs only when a row is
         * inflated.
         */
        class ViewHolder {
            NetworkImageView imageView;
            TextView tvName, tvStatus, tvScore, tvReviewTime, tvLetterTime, tvAmountBefore, tvAmountInclude;
            RadioButton btnBefore, btnInclude;
            Button btnChoice;

            public ViewHolder(NetworkImageView imageView, TextView tvName, TextView tvStatus, TextView tvScore, TextView tvReviewTime, TextView tvLetterTime, TextView tvAmountBefore, TextView tvAmountInclude, RadioButton btnBefore, RadioButton btnInclude, Button btnChoice) {
                this.imageView = imageView;
                this.tvName = tvName;
                this.tvStatus = tvStatus;
                this.tvScore = tvScore;
                this.tvReviewTime = tvReviewTime;
                this.tvLetterTime = tvLetterTime;
                this.tvAmountBefore = tvAmountBefore;
                this.tvAmountInclude = tvAmountInclude;
                this.btnBefore = btnBefore;
                this.btnInclude = btnInclude;
                this.btnChoice = btnChoice;
            }
        }
    }
}
