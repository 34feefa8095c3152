/*
 * Loads the user's sealup reminders from the server in two groups, requesting expire=0 and
 * expire=1 separately and binding each result to its own ListView. The user id comes from the
 * userInfo preferences. Tapping a row opens SealupRemindDetail with that row's RemindId and
 * position, and the plus button opens SealupRemindAdd. Pull-to-refresh and a 101 result from a
 * child page both rerun the two requests, and ListViewUtils stretches each ListView to the full
 * height of its rows after every bind.
 */
package com.obvozo.anan.activity.remind;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.SealupRemindDataAdapter;
import com.obvozo.anan.data.SealupRemindData;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SealupRemindActivity extends AppCompatActivity implements View.OnClickListener {

    RequestQueue requestQueue;//请求队列
    private TextView tvBack;//返回
    private TextView tvTitle;//标题
    private TextView tvRight;//右上角添加
    private SpringView springView;//下拉刷新
    private ListView listview_notexprise;
    private ListView listview_exprise;
    /**
     * Filled by the expire=0 response and read by position in the first list's row click handler.
     */
    private List<SealupRemindData> SealupRemindDataList = new ArrayList<>();
    /**
     * Filled by the expire=1 response and read by position in the second list's row click handler.
     */
    private List<SealupRemindData> exSealupRemindDataList = new ArrayList<>();
    /**
     * Reassigned by each response, so it refers to whichever list was bound last.
     */
    SealupRemindDataAdapter sealupRemindDataAdapter;
    private int userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sealup_remind);
        requestQueue = Volley.newRequestQueue(this);
        SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
        // 0 when no user id was saved; it is sent as the userid query value unchanged.
        userId = userInfo.getInt("userId", 0);

        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvRight = (TextView) findViewById(R.id.note_detail_title_view_right);
        tvRight.getPaint().setFakeBoldText(true);
        tvTitle.setText("查封到期提醒");
        //加号"+"
        tvRight.setText("＋");
        tvBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        listview_notexprise = (ListView) findViewById(R.id.listview_notexprise);
        listview_exprise = (ListView) findViewById(R.id.listview_exprise);
        //下拉刷新
        springView = (SpringView) findViewById(R.id.inout_detail_spring_view);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getSealupRemindList(0);
                getSealupRemindList(1);
                // Called right after queuing, so the refresh indicator closes before the responses
                // arrive.
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                // Load-more fetches nothing; it only closes the footer.
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
        SealupRemindDataList.clear();
        exSealupRemindDataList.clear();
        getSealupRemindList(0);
        getSealupRemindList(1);
        listview_notexprise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", SealupRemindDataList.get(position).getRemindId());
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                intent.setClass(SealupRemindActivity.this, SealupRemindDetail.class);

                // Request code 400; onActivityResult checks only the result code, where 101
                // reloads both lists.
                startActivityForResult(intent, 400);
            }
        });
        listview_exprise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", exSealupRemindDataList.get(position).getRemindId());
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                intent.setClass(SealupRemindActivity.this, SealupRemindDetail.class);

                startActivityForResult(intent, 400);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.note_detail_title_view_right:
                Intent intent = new Intent();
                intent.setClass(SealupRemindActivity.this, SealupRemindAdd.class);
                // Request code 200; the add page's result is handled only if it returns result
                // code 101.
                startActivityForResult(intent, 200);
                break;
        }
    }

    //从服务器拿数据
    private void getSealupRemindList(final int expriseId) {
        String url = "http://api.service.example:88/api/SealupRemind?expire=" + expriseId + "&userid=" + userId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    if (error_code.equals("200")) {
                        if (expriseId == 0) {
                            // The target list is cleared only on a 200 reply, so a network error
                            // or other code keeps the previous rows.
                            SealupRemindDataList.clear();
                        } else {
                            exSealupRemindDataList.clear();
                        }
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {

                            JSONObject infoI = (JSONObject) jsonArray.get(i);
                            SealupRemindData sealupRemindData = new SealupRemindData();

                            sealupRemindData.setAddDate(infoI.getString("AddDate"));
                            sealupRemindData.setStartDate(infoI.getString("StartDate"));
                            sealupRemindData.setEndDate(infoI.getString("EndDate"));
                            sealupRemindData.setProposer(infoI.getString("Proposer"));
                            sealupRemindData.setTransactor(infoI.getString("Transactor"));
                            sealupRemindData.setAddress(infoI.getString("Address"));
                            sealupRemindData.setOurSide(infoI.getString("OurSide"));
                            sealupRemindData.setOtherSide(infoI.getString("OtherSide"));
                            sealupRemindData.setMemo(infoI.getString("Memo"));
                            // RemindId is what the row click passes on as "id"; every key read
                            // here must be present, or getString/getInt throws and the rest of the
                            // response is dropped.
                            sealupRemindData.setRemindId(infoI.getInt("RemindId"));
                            sealupRemindData.setNoteId(infoI.getInt("NoteId"));
                            sealupRemindData.setIsShared(infoI.getInt("IsShared"));
                            sealupRemindData.setUserId(infoI.getInt("UserId"));
                            if (expriseId == 0) {
                                SealupRemindDataList.add(sealupRemindData);
                            } else {
                                exSealupRemindDataList.add(sealupRemindData);
                            }
                        }

                        //ListView绑定数据，分别放到不同的listView列表中
                        ListViewUtils mUtil = new ListViewUtils();
                        if(expriseId == 0)
                        {
                            // A new adapter is created per response and the list height is
                            // recomputed right after, since it depends on the new rows.
                            sealupRemindDataAdapter = new SealupRemindDataAdapter(SealupRemindActivity.this, SealupRemindDataList);
                            listview_notexprise.setAdapter(sealupRemindDataAdapter);
                            mUtil.setListViewHeightBasedOnChildren(listview_notexprise);
                        }
                        else
                        {
                            sealupRemindDataAdapter = new SealupRemindDataAdapter(SealupRemindActivity.this, exSealupRemindDataList);
                            listview_exprise.setAdapter(sealupRemindDataAdapter);
                            mUtil.setListViewHeightBasedOnChildren(listview_exprise);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed; the lists keep their current rows.
                System.out.print(error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers so queued requests are not processed after the
        // activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 101:
                //详情页删除后返回
                getSealupRemindList(0);
                getSealupRemindList(1);
                springView.onFinishFreshAndLoad();
                // After a delete, result 104 is passed on to this page's own caller; the null
                // intent carries no extras.
                setResult(104, null);
                break;

        }
    }

    /**
     * Holds no state; a new instance is created per response.
     */
    public class ListViewUtils {

        /**
         * 设置ListView的高度属性
         */
        public void setListViewHeightBasedOnChildren(ListView listView) {
            // 获取ListView对应的Adapter
            SealupRemindDataAdapter listAdapter = (SealupRemindDataAdapter) listView.getAdapter();
            // The adapter must be a SealupRemindDataAdapter or the cast throws ClassCastException;
            // with no adapter set yet there is nothing to measure.
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            // Each row view is built without a convert view and measured with measure(0, 0), i.e.
            // UNSPECIFIED width and height, so it reports its natural height.
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // 计算子项View 的宽高
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
            }
            // Height is all rows plus count minus one dividers: 3 rows of 100 px with a 2 px
            // divider give 300 + 4 = 304 px, so the ListView shows every row without scrolling
            // itself.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // 空列表时没有分隔符，避免高度变为负数
            params.height = totalHeight
                    + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }

    }
}
