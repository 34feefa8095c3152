/*
 * Shows the user's notices (friend requests, group invitations, large-transaction alerts and
 * announcements) fetched from a server, and sends a tapped notice to the matching page. onCreate
 * reads the stored user id, creates a Volley queue, wires the title bar and starts getData. The
 * response callback of getData fills the applicationData list, and only then attaches the
 * item-click listener and an ApplicationAdapter over that same list. Because the adapter and the
 * click listener read one shared list, a row's position picks the same notice in both.
 */
package com.obvozo.anan.activity.letter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.transaction.LargeTransactionPage;
import com.obvozo.anan.data.ApplicationData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle;
    private ListView listView;
    private int userId;
    /**
     * Filled only by the getData response callback; the adapter gets this same list object rather
     * than a copy, so list positions and row positions match.
     */
    private List<ApplicationData> applicationData = new ArrayList<ApplicationData>();
    RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_application);
        // Falls back to 0 when no user id has been saved, and that 0 is then sent in the query.
        userId = getSharedPreferences("userInfo", 0).getInt("userId", 0);
        mQueue = Volley.newRequestQueue(this);
        initWidget();
        getData();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still queued are not processed for
        // a finished activity.
        mQueue.stop();
        super.onDestroy();
    }

    private void initWidget() {
        tvBack = findViewById(R.id.note_detail_title_view_left);
        tvTitle = findViewById(R.id.note_detail_title_view_center);
        listView = findViewById(R.id.application_list);
        tvTitle.setText("申请与通知");
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends one GET for this user's notices. The reply must be a JSON object whose error_code is
     * the string "200" and whose result is an array; otherwise nothing is shown, and parse errors
     * are only printed.
     */
    public void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.lawfirm.example:88/api/Systemnotice?userID=" + userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (new JSONObject(response).getString("error_code").equals("200")) {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            // The per-item try means that one entry with a missing or mistyped
                            // field is skipped while the rest still load; for example, if item 2
                            // of 5 lacks notice_id, four rows appear.
                            try {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            ApplicationData applicationData1 = new ApplicationData();
                            applicationData1.setNoticeId(jsonObject.getInt("notice_id"));
                            applicationData1.setFrom(jsonObject.getString("from"));
                            applicationData1.setTo(jsonObject.getString("to"));
                            // The key is read exactly as spelled here, so the server field must
                            // match this spelling.
                            applicationData1.setReason(jsonObject.getString("reson"));
                            applicationData1.setType(jsonObject.getInt("type"));
                            applicationData1.setStatus(jsonObject.getInt("status"));
                            applicationData1.setGroupId(jsonObject.getInt("groupId"));
                            //使用集合装进去
                            applicationData.add(applicationData1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The listener and adapter are set only after the loop has finished, so a
                        // tap can never index a notice the list does not hold yet.
                        listView.setOnItemClickListener(mItemClickListener);
                        listView.setAdapter(new ApplicationAdapter(ApplicationPage.this, applicationData));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    /**
     * This is a field initializer, so the listener exists before onCreate and is non-null when
     * getData assigns it. Each type opens a different page with different extras, and a type
     * outside 0 to 3 opens nothing.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int type = applicationData.get(position).getType();
            String from = applicationData.get(position).getFrom();
            switch (type) {
                case 0:
                    Intent intent = new Intent(ApplicationPage.this, LawyerIntroductionPage.class);
                    // For type 0 the sender goes in as friendId together with the notice id, so
                    // the opened page can refer back to this notice.
                    intent.putExtra("friendId", from);
                    intent.putExtra("type", 3);
                    intent.putExtra("nid", applicationData.get(position).getNoticeId());
                    startActivity(intent);
                    break;
                case 1:
                    Intent intent1 = new Intent(ApplicationPage.this, LawFirmPage.class);
                    intent1.putExtra("groupId", from);
                    intent1.putExtra("type", 0);
                    startActivity(intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent(ApplicationPage.this, LargeTransactionPage.class);
                    intent2.putExtra("friendId", from);
                    intent2.putExtra("type", 2);
                    startActivity(intent2);
                    break;
                case 3:
                    Intent intent3 = new Intent(ApplicationPage.this, AnnouncementPage.class);
                    intent3.putExtra("groupId", from);
                    intent3.putExtra("type", 2);
                    startActivity(intent3);
                    break;
            }
        }
    };

    public class ApplicationAdapter extends BaseAdapter {
        private List<ApplicationData> data;
        private Context context;

        public ApplicationAdapter(Context context, List<ApplicationData> data) {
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
            // Every row reports id 0, so taps rely on the position rather than this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_application_item, null);
                ImageView ivHead = convertView.findViewById(R.id.application_head);
                TextView tvName = convertView.findViewById(R.id.application_name);
                TextView tvReason = convertView.findViewById(R.id.application_reason);
                TextView tvResult = convertView.findViewById(R.id.application_result);
                viewHolder = new ViewHolder(ivHead, tvName, tvReason, tvResult);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvName.setText(data.get(position).getFrom());
            int type = data.get(position).getType();
            int status = data.get(position).getStatus();
            // Rows are recycled, so the result text and visibility are reset first. Without this
            // reset, a row reused from an accepted friend request would keep its agreed label, or
            // its hidden state, on a notice of another type.
            viewHolder.application_result.setText("");
            viewHolder.application_result.setVisibility(View.VISIBLE);
            switch (type) {
                case 0:
                    viewHolder.tvReason.setText("请求加为好友，验证消息：" + data.get(position).getReason());
                    // Status 0 hides the result, 1 shows the agreed label, and any other value,
                    // for example 2 or -1, shows the rejected label.
                    if (status == 0) {
                        viewHolder.application_result.setVisibility(View.INVISIBLE);
                    } else if (status == 1) {
                        viewHolder.application_result.setText("已同意");
                    } else {
                        viewHolder.application_result.setText("已拒绝");
                    }
                    break;
                case 1:
                    // Group invitations leave the result view visible but with the empty text set
                    // by the reset above.
                    viewHolder.tvReason.setText("邀请加入群。" + data.get(position).getReason());
                    break;
                case 2:
                    viewHolder.tvReason.setText("默认地区有新的大宗交易：" + data.get(position).getReason());
                    viewHolder.application_result.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    viewHolder.tvReason.setText("发布了新的公告：" + data.get(position).getReason());
                    viewHolder.application_result.setVisibility(View.INVISIBLE);
                    break;
                default:
                    viewHolder.application_result.setVisibility(View.INVISIBLE);
                    break;
            }
            return convertView;
        }


        /**
         * Caches the row's child views in the view tag, so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {
            ImageView ivHead;
            TextView tvName;
            TextView tvReason;
            TextView application_result;

            public ViewHolder(ImageView ivHead, TextView tvName, TextView tvReason, TextView application_result) {
                this.ivHead = ivHead;
                this.tvName = tvName;
                this.tvReason = tvReason;
                this.application_result = application_result;
            }
        }
    }
}
