/*
 * Shows a case summary built from the caller's extras and loads the parties on our side for that
 * note; tapping a party opens RelatedCasePage. onCreate reads the extras, initWidget fills the
 * summary and wires the list, and then getData fetches the party names with one Volley GET. The
 * names list links the two: getData fills it and sets a CommonStringAdapter over it, and the item
 * click listener reads it by position.
 */
package com.obvozo.anan.activity.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.obvozo.anan.adapter.CommonStringAdapter;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ListViewUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 案件情报：本案概要，我方当事人列表，点击当事人查看其相关案件（RelatedCasePage）
 */
public class CaseIntelligencePage extends AppCompatActivity implements View.OnClickListener {

    private TextView tvBack, tvTitle, tvOur, tvType, tvLevel, tvAmount, tvNothing;
    private ListView listView;

    /**
     * noteId is 0 when the extra is absent; it is used both in the request URL and in the extras
     * sent to RelatedCasePage.
     */
    private int noteId;
    private String ourSide, caseType, level, amount;
    /**
     * Filled only by getData, which runs once from onCreate, so its positions match the list rows.
     */
    private List<String> names = new ArrayList<>();

    /**
     * Created in onCreate and stopped in onDestroy; it carries the single party request.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_case_intelligence);

        requestQueue = Volley.newRequestQueue(this);

        Intent intent = getIntent();
        noteId = intent.getIntExtra("noteId", 0);
        ourSide = CheckUtils.changeStr(intent.getStringExtra("ourSide"));
        caseType = CheckUtils.changeStr(intent.getStringExtra("caseType"));
        level = CheckUtils.changeStr(intent.getStringExtra("level"));
        amount = CheckUtils.changeStr(intent.getStringExtra("amount"));
        // An empty amount becomes "0", so the summary reads 0元 and RelatedCasePage receives "0"
        // instead of an empty string.
        if (amount.equals("")) {
            amount = "0";
        }

        initWidget();
        getData();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvOur = (TextView) findViewById(R.id.case_intelligence_our_name);
        tvType = (TextView) findViewById(R.id.case_intelligence_type_name);
        tvLevel = (TextView) findViewById(R.id.case_intelligence_level_name);
        tvAmount = (TextView) findViewById(R.id.case_intelligence_amount);
        tvNothing = (TextView) findViewById(R.id.case_intelligence_nothing);
        listView = (ListView) findViewById(R.id.case_intelligence_list);

        tvBack.setText("返回");
        tvTitle.setText("案件情报");
        tvOur.setText(ourSide);
        tvType.setText(caseType);
        tvLevel.setText(level);
        tvAmount.setText(amount + "元");

        tvBack.setOnClickListener(this);
        // Until the party list loads, and again when it comes back empty, the list shows tvNothing
        // in its place.
        listView.setEmptyView(tvNothing);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入该当事人的相关案件
                Intent intent = new Intent();
                // RelatedCasePage receives the same noteId and amount, together with the name of
                // the party that was tapped.
                intent.putExtra("noteId", noteId);
                intent.putExtra("amount", amount);
                intent.putExtra("relateName", names.get(position));
                intent.setClass(CaseIntelligencePage.this, RelatedCasePage.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
        }
    }

    //我方当事人
    private void getData() {
        // The note id goes in the id query parameter, while pid is fixed at 0.
        StringRequest request = new StringRequest(Request.Method.GET, "http://api.example:88/api/Ourside/5?pid=0&id=" + noteId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getString("error_code").equals("200")) {
                        JSONArray array = json.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            // Only PName is read from each element; a missing PName throws
                            // JSONException, which stops the loop with names partly filled and no
                            // adapter set.
                            names.add(((JSONObject) array.get(i)).getString("PName"));
                        }
                        listView.setAdapter(new CommonStringAdapter(CaseIntelligencePage.this, names));
                        // Runs after setAdapter, so it works with the rows just loaded.
                        new ListViewUtils().setListViewHeightBasedOnChildren(listView);
                    } else {
                        // For any other code the reason is shown centred and the list stays empty,
                        // so tvNothing remains visible.
                        ToastUtils.showCenter(CaseIntelligencePage.this, json.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are reported through ErrorUtils.ErrorToast with the error text,
                // and the list keeps whatever it already showed.
                ErrorUtils.ErrorToast(CaseIntelligencePage.this, volleyError.toString());
            }
        });
        requestQueue.add(request);
    }
}
