/*
 * Loads the cases related to a given litigant name, shows them in two expandable groups, and
 * compares this note's amount with the related totals. onCreate reads noteId, noteType, amount and
 * relateName from the intent, queues the GET, and then calls initWidget. Volley delivers the
 * response later on the main thread, so the views are already bound when the handler runs. The
 * response splits rows by Isseft into childData1 and childData2 and wraps them as groupData, with
 * titles taken from relate_case_type. Show then sums the amounts and fills in the percentage
 * fields.
 */
package com.obvozo.anan.activity.note;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.RelatedCaseAdapter;
import com.obvozo.anan.data.RelatedCaseData;
import com.obvozo.anan.data.RelatedData;
import com.obvozo.anan.ui.CustomExpandableListView;
import com.obvozo.anan.utils.ErrorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedCasePage extends AppCompatActivity implements View.OnClickListener{

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvRelateName;
    private TextView tvSameName;
    private TextView tvAmount;
    private TextView tvProportion;
    private TextView tvSameID;
    private TextView tvAmounts;
    private TextView tvProportions;

    private LinearLayout llCount;

    RequestQueue requestQueue;

    private int noteId; //自己这个案件的Note_Id
    private int noteType; //案件的类型
    /**
     * This note's own amount as a string; it is shown as given and parsed with toNumber for the
     * percentages.
     */
    private String amount;
    private String relateName;
    private List<RelatedData> groupData = new ArrayList<>();
    /**
     * Index 0 holds the rows with Isseft 0 and index 1 all the others; it is built on each
     * successful response.
     */
    private List<List<RelatedCaseData>> item_list;
    private List<RelatedCaseData> childData1 = new ArrayList<>();
    private List<RelatedCaseData> childData2 = new ArrayList<>();
    private ExpandableListAdapter adapter;
    private CustomExpandableListView expandableListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_related_case);

        requestQueue = Volley.newRequestQueue(this);

        noteId = getIntent().getIntExtra("noteId",0);
        noteType = getIntent().getIntExtra("noteType",0);
        amount = getIntent().getStringExtra("amount");
        relateName = getIntent().getStringExtra("relateName");
        getData();
        initWidget();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no more requests are processed once the page is
        // destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget()
    {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvRelateName = (TextView) findViewById(R.id.related_case_litigant);
        tvSameName = (TextView) findViewById(R.id.related_case_same_name);
        tvAmount = (TextView) findViewById(R.id.related_case_amount);
        tvProportion = (TextView) findViewById(R.id.related_case_proportion);
        tvSameID = (TextView) findViewById(R.id.related_case_same_id);
        tvAmounts = (TextView) findViewById(R.id.related_case_amounts);
        tvProportions = (TextView) findViewById(R.id.related_case_proportions);
        expandableListView = (CustomExpandableListView) findViewById(R.id.related_case_list);
        llCount = (LinearLayout) findViewById(R.id.related_case_count);

        tvTitle.setText(R.string.related_case);
        tvRelateName.setText(relateName);
        tvBack.setOnClickListener(this);
        // For noteType 2 the totals block is hidden, although Show still fills it in.
        if(noteType == 2) llCount.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.note_detail_title_view_left :
                finish();
                break;
        }
    }

    public void getData()
    {
        String path = null;
        try {
            // relateName is URL-encoded as UTF-8 so that non-ASCII names survive in the query
            // string.
            path = "http://api.example:88/api/NoteSearch?id="+noteId+"&name="+URLEncoder.encode(relateName,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if(object.getString("error_code").equals("200"))
                    {
                        JSONArray array = new JSONObject(s).getJSONArray("result");
                        int len1 = array.length();
                        for (int i = 0; i < len1; i++)
                        {
                            JSONObject obj = (JSONObject) array.get(i);
                            RelatedCaseData mData = new RelatedCaseData();
                            mData.setNoteId(obj.getInt("NoteId"));
                            mData.setLitigant(obj.getString("OurSide"));
                            mData.setStatus(obj.getString("LitigationStatus"));
                            mData.setAmount(obj.getString("Amount"));
                            mData.setContractor(obj.getString("Judges"));
                            mData.setLawyer(obj.getString("Lawyer"));
                            mData.setIsseft(obj.getInt("Isseft"));
                            mData.setIDCard(obj.getString("IDCard"));
                            // Isseft 0 goes to the first group and any other value to the second.
                            if(obj.getInt("Isseft") == 0)
                                childData1.add(mData);
                            else
                                childData2.add(mData);
                        }
                        item_list = new ArrayList<>();
                        item_list.add(childData1);
                        item_list.add(childData2);
                        String[] type = getResources().getStringArray(R.array.relate_case_type);
                        // One group per title in relate_case_type; the array may have at most two
                        // entries, because item_list holds only two lists.
                        for (int i = 0; i < type.length; i++) {
                            RelatedData data = new RelatedData();
                            data.setTitle(type[i]);
                            data.setChildSize(item_list.get(i).size());
                            data.setItem(item_list.get(i));
                            groupData.add(data);
                        }
                        adapter = new RelatedCaseAdapter(RelatedCasePage.this,groupData,noteType);
                        expandableListView.setAdapter(adapter);
                        expandableListView.setGroupIndicator(null);
                        //展开分组
                        int groupCount = expandableListView.getCount();
                        // Expands every group so all related cases are visible without tapping.
                        for (int i = 0; i < groupCount; i++) {
                            expandableListView.expandGroup(i);
                        }
                        Show(item_list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(RelatedCasePage.this,e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                ErrorUtils.ErrorToast(RelatedCasePage.this,volleyError.toString());
            }
        });
        requestQueue.add(request);
    }

    public void Show(List<List<RelatedCaseData>> item_list)
    {
        // sum totals the amount of every row, while count totals only rows whose IDCard is neither
        // empty nor the text "null". For example, rows of 1000 with an ID and 3000 without give a
        // sum of 4000 and a count of 1000.
        double sum = 0;
        double count = 0;
        int len1 = item_list.size();
        for (int i = 0; i < len1; i++)
        {
            int len2 = item_list.get(i).size();
            for (int j = 0; j < len2; j++)
            {
                String amount = item_list.get(i).get(j).getAmount();
                String IDCard = item_list.get(i).get(j).getIDCard();
                // The text "null" and the empty string count as zero, and toNumber turns any other
                // non-number into zero as well.
                if(amount.equals("null") || amount.equals("")) amount = "0";
                sum += toNumber(amount);
                if(!IDCard.equals("null") && !IDCard.equals(""))
                    count += toNumber(amount);
            }
        }

        // Shows up to two decimals and drops trailing zeros: 4000 prints as 4000 and 12.5 as 12.5.
        DecimalFormat yuan = new DecimalFormat("0.##");
        tvSameName.setText(yuan.format(sum)+"元");
        // Uses the amount field from the intent, not the local variable of the same name inside
        // the loop.
        tvAmount.setText(amount+"元");
        if(sum != 0)
        {
            // With an amount of 500 against a sum of 4000 this gives "12.50", shown as 12.50%; the
            // zero check avoids dividing by zero.
            String proportion = div(toNumber(amount), sum);
            tvProportion.setText(proportion+"%");
        }else {
            tvProportion.setText("0%");
        }

        tvSameID.setText(yuan.format(count)+"元");
        tvAmounts.setText(amount+"元");
        if(count != 0)
        {
            // The same ratio taken against count: with a count of 1000, the example above gives
            // 50.00%.
            String proportions = div(toNumber(amount),count);
            tvProportions.setText(proportions+"%");
        }else {
            tvProportions.setText("0%");
        }

    }

    //金额可能带小数或不是数字
    private double toNumber(String amount)
    {
        // Returns 0 instead of throwing on malformed text, so one bad amount does not stop the
        // totals.
        try {
            return Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Gives v1 as a percentage of v2 to two decimals; both callers check that v2 is not zero
     * first.
     */
    public String div(double v1, double v2)
    {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(v1 * 100 / v2);
    }

}
