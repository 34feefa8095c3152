/*
 * Shows the positive, neutral and negative evaluation counts and percentages for one person at one
 * court, plus the list of evaluation texts. The name, court and duty come from the launching
 * intent and are written into the header. The server is then queried with the court and name. A
 * successful response fills the six count and percentage views and hands the texts to the inner
 * adapter.
 */
package com.obvozo.anan.activity.note;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.utils.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreEvaluationPage extends AppCompatActivity implements View.OnClickListener {
    /**
     * The three count/percentage pairs are filled from the response keys Excellent/ScaleExcellent,
     * Good/ScaleGood and Poor/ScalePoor, in that order.
     */
    private TextView tvBack, tvTitle, tvCourt, tvName, tvDuty, tvGood, tvGeneral, tvNo, tvGood_percentage, tvGeneral_percentage, tvNo_percentage;

    private String name, court, duty;
    /**
     * Filled only by getData's response callback and handed by reference to the adapter, so the
     * adapter reads this same list.
     */
    private List<String> data = new ArrayList<>();
    private ListView listView;

    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_more_evaluation);
        requestQueue = Volley.newRequestQueue(this);
        Intent intent =getIntent();
        name = intent.getStringExtra("name");
        court = intent.getStringExtra("court");
        duty = intent.getStringExtra("duty");
        // initWidget runs first because the network callback writes into the views it looks up,
        // and because it copies the extras read above into the header.
        initWidget();
        getData();
    }

    private void initWidget(){
        tvBack = findViewById(R.id.note_detail_title_view_left);
        tvTitle = findViewById(R.id.note_detail_title_view_center);
        tvCourt = findViewById(R.id.more_evaluation_court_name);
        tvName = findViewById(R.id.more_evaluation_name_text);
        tvDuty = findViewById(R.id.more_evaluation_duty_text);
        tvGood = findViewById(R.id.more_evaluation_goods);
        tvGeneral = findViewById(R.id.more_evaluation_generals);
        tvNo = findViewById(R.id.more_evaluation_nos);
        tvGood_percentage = findViewById(R.id.more_evaluation_good_percentage);
        tvGeneral_percentage = findViewById(R.id.more_evaluation_general_percentage);
        tvNo_percentage = findViewById(R.id.more_evaluation_no_percentage);
        listView = findViewById(R.id.more_evaluation_get);

        tvBack.setOnClickListener(this);

        tvCourt.setText(court);
        tvName.setText(name);
        tvDuty.setText(duty);

        // setTitle writes to tvBack and tvTitle, so it can only run after both have been looked
        // up.
        setTitle("返回","好感度详情");
    }

    /**
     * Adapter over a plain list of strings that gives one row per string, each shown in the
     * list_comments layout.
     */
    class MyEvaluationAdapter extends BaseAdapter{
        List<String> data_s = new ArrayList<>();
        public MyEvaluationAdapter(List<String> data_s) {
            this.data_s = data_s;
        }

        @Override
        public int getCount() {
            return data_s.size();
        }

        @Override
        public Object getItem(int i) {
            return data_s.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every position reports id 0, so row ids cannot tell items apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A null view means nothing can be recycled: inflate a row and keep its TextView in a
            // holder stored as the view's tag. A recycled row reuses its tagged holder, so
            // findViewById is not repeated for each row.
            if (view ==null){
                view = LayoutInflater.from(MoreEvaluationPage.this).inflate(R.layout.list_comments,null);
                TextView tv = view.findViewById(R.id.comments_content);
                holder = new ViewHolder(tv);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            holder.tv.setText(data_s.get(i));
            return view;
        }
        class ViewHolder{
            TextView tv;

            public ViewHolder(TextView tv) {
                this.tv = tv;
            }
        }
    }
    @Override
    public void onClick(View view) {
        // Only the back label is registered with this listener; tapping it closes the page.
        switch (view.getId()){
            case R.id.note_detail_title_view_left:
                finish();
                break;
            default:
                break;
        }
    }

    public void setTitle(String back,String center){
        tvBack.setText(back);
        tvTitle.setText(center);
    }

    private void getData(){
        // Court and name are passed through Uri.encode, so spaces and non-ASCII text become
        // percent escapes; for example, a court of "A B" is sent as "A%20B".
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.lawnotes.example:88/api/Evaluate?CourtName="+Uri.encode(court)+"&JudeName="+Uri.encode(name), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // An error_code of "200" means success. Any other code shows the server's
                    // reason as a toast and leaves the views unchanged. A missing key throws
                    // JSONException, which the catch below only logs.
                    String code = new JSONObject(response).getString("error_code");
                    String m = new JSONObject(response).getString("reason");
                    if(code.equals("200")){
                        JSONObject obj = new JSONObject(response).getJSONObject("result");
                        tvGood.setText(obj.getString("Excellent"));
                        tvGeneral.setText(obj.getString("Good"));
                        tvNo.setText(obj.getString("Poor"));
                        // The server sends the percentages as bare numbers; the sign is added
                        // here, so a ScaleExcellent of "40" displays as "40%".
                        tvGood_percentage.setText(obj.getString("ScaleExcellent")+"%");
                        tvGeneral_percentage.setText(obj.getString("ScaleGood")+"%");
                        tvNo_percentage.setText(obj.getString("ScalePoor")+"%");
                        // The result object is re-parsed from its string form, and the Evaluates
                        // array is read from that copy.
                        JSONObject test = new JSONObject(String.valueOf(obj));
                        JSONArray array  = test.getJSONArray("Evaluates");
                        // An empty Evaluates array leaves the list without an adapter, so no rows
                        // appear.
                        if (array.length()!=0){
                        for (int i=0;i<array.length();i++){
                         // Each element is expected to be a JSON string; the cast takes it as the
                         // row text.
                         data.add((String) array.get(i));
                        }
                        MyEvaluationAdapter adapter = new MyEvaluationAdapter(data);
                            listView.setAdapter(adapter);
                            ListViewUtils utils = new ListViewUtils();
                            // Called after setAdapter, so the helper sees a list whose rows can
                            // now be measured.
                            utils.setListViewHeightBasedOnChildren(listView);
                        }
                    }else{
                        Toast.makeText(MoreEvaluationPage.this,m,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only printed; the header keeps the values taken from the
                // intent, and the counts stay as the layout set them.
                System.out.println(volleyError.toString());
            }
        });

        requestQueue.add(stringRequest);
    }
}
