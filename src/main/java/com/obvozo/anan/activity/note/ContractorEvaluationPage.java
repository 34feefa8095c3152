/*
 * Shows and collects ratings of a judge at a court; the court, the judge and a note id come from
 * the launching intent. getData fetches the counts and percentages for the excellent, good and
 * poor ratings and fills six views. Three checkboxes act as a single choice stored in check, and a
 * fourth sets bool and enables or greys the submit button. Submitting passes through checkInput to
 * Determine, which POSTs the rating as JSON and redraws the counts from the reply. Each request
 * builds its own queue and stops it in its callbacks.
 */
package com.obvozo.anan.activity.note;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractorEvaluationPage extends AppCompatActivity {
    TextView tvBack, tvCourt, tvJudge, tvGood, tvGeneral, tvNo, tvGood_percentage, tvGeneral_percentage, tvNo_percentage;
    CheckBox ck1, ck2, ck3, ck4;
    String apiUrl, evaluationUrl, court, judge, determineUrl;
    /**
     * check is the rating sent as Point: 0 for none, 1 to 3 for ck1 to ck3. bool mirrors ck4 and
     * is sent as Anonymous.
     */
    int check = 0, userId, noteId;
    boolean bool = false;
    Button determineBtn;
    Toast toast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.judge_evaluation_page);
        SharedPreferences mPrefs = getSharedPreferences("userInfo", 0);
        // userId is 0 when preferences hold none, and noteId is 0 if the extra is missing.
        userId = mPrefs.getInt("userId", 0);
        Bundle bundle = this.getIntent().getExtras();
        court = bundle.getString("court");
        judge = bundle.getString("name");
        noteId = bundle.getInt("noteId");
        apiUrl = getResources().getString(R.string.apiUrl);
        evaluationUrl = apiUrl +"Evaluate";
        // Both URLs point at the same Evaluate endpoint: getData reads it with GET and Determine
        // posts to it.
        determineUrl = apiUrl +"Evaluate";
        // initWidget must run first, because getData's reply writes into the views it looks up.
        initWidget();
        getData();
    }

    private void getData() {
        // A fresh queue is made for each call; it is final so the callbacks can stop it.
        final RequestQueue requestQueue = Volley.newRequestQueue(ContractorEvaluationPage.this);
        final StringRequest sr = new StringRequest(Request.Method.GET,
                evaluationUrl + "?CourtName=" + Uri.encode(court) + "&JudeName=" + Uri.encode(judge),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Stopping this one-off queue after its only reply ends its threads; the
                        // error listener does the same.
                        requestQueue.stop();
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");

                            if (error_code.equals("200")) {
                                JSONObject jsonObject = new JSONObject(s).getJSONObject("result");
                                tvGood.setText(jsonObject.getString("Excellent"));
                                tvGeneral.setText(jsonObject.getString("Good"));
                                tvNo.setText(jsonObject.getString("Poor"));
                                // The server's scale strings get a "%" appended, so "40" shows as
                                // "40%".
                                tvGood_percentage.setText(jsonObject.getString("ScaleExcellent") + "%");
                                tvGeneral_percentage.setText(jsonObject.getString("ScaleGood") + "%");
                                tvNo_percentage.setText(jsonObject.getString("ScalePoor") + "%");
                            } else {
                                Toast.makeText(ContractorEvaluationPage.this, reason, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(sr);
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.evaluation_title_back);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCourt = (TextView) findViewById(R.id.evaluation_court_ads);
        if (tvCourt != null) {
            tvCourt.setText(court);
        }
        tvJudge = (TextView) findViewById(R.id.evaluation_judge_name);
        if (tvJudge != null) {
            tvJudge.setText(judge);
        }
        tvGood = (TextView) findViewById(R.id.evaluation_impression_goods);
        tvGeneral = (TextView) findViewById(R.id.evaluation_impression_generals);
        tvNo = (TextView) findViewById(R.id.evaluation_impression_nos);
        tvGood_percentage = (TextView) findViewById(R.id.evaluation_impression_good_percentage);
        tvGeneral_percentage = (TextView) findViewById(R.id.evaluation_impression_general_percentage);
        tvNo_percentage = (TextView) findViewById(R.id.evaluation_impression_no_percentage);
        ck1 = (CheckBox) findViewById(R.id.evaluation_impression_check1);
        ck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking a box clears the other two, whose listeners then recompute check from
                // the boxes still checked. Example: with ck1 checked, checking ck2 sets check to
                // 2, and ck1's listener then sees ck2 checked and keeps 2. Unchecking ck1 by hand
                // with no other box checked gives 0. ck2 and ck3 are assigned further down, but
                // this only runs on later checks.
                if (isChecked) {
                    check = 1;
                    ck2.setChecked(false);
                    ck3.setChecked(false);
                } else {
                    if (ck2.isChecked()) {
                        check = 2;
                    } else if (ck3.isChecked()) {
                        check = 3;
                    }else {
                        check = 0;
                    }
                }
            }
        });
        ck2 = (CheckBox) findViewById(R.id.evaluation_impression_check2);
        ck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule as ck1, with this box's rating 2.
                if (isChecked) {
                    check = 2;
                    ck1.setChecked(false);
                    ck3.setChecked(false);
                }else{
                    if (ck1.isChecked()) {
                        check = 1;
                    } else if (ck3.isChecked()) {
                        check = 3;
                    }else {
                        check = 0;
                    }
                }
            }
        });
        ck3 = (CheckBox) findViewById(R.id.evaluation_impression_check3);
        ck3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule as ck1, with this box's rating 3.
                if (isChecked) {
                    check = 3;
                    ck1.setChecked(false);
                    ck2.setChecked(false);
                }else{
                    if (ck1.isChecked()) {
                        check = 1;
                    } else if (ck2.isChecked()) {
                        check = 2;
                    }else {
                        check = 0;
                    }
                }
            }
        });
        ck4 = (CheckBox) findViewById(R.id.evaluation_just);
        ck4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ck4 gates submission: checked enables the button in the primary colour, and
                // unchecked disables and greys it. determineBtn is assigned below but is only used
                // here after initWidget has finished.
                if (isChecked) {
                    bool = true;
                    determineBtn.setEnabled(true);
                    determineBtn.setBackgroundResource(R.color.colorPrimary);
                }else{
                    bool = false;
                    determineBtn.setEnabled(false);
                    determineBtn.setBackgroundResource(R.color.ColorGray);
                }
            }
        });
        determineBtn = (Button) findViewById(R.id.evaluation_ok_btn);
        determineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Determine runs only when checkInput accepts the current check and bool.
                if(checkInput(check, bool)){
                    Determine();
                }
            }
        });
    }

    /**
     * Posts the rating as a JSON body of string values. Example: noteId 56, check 2 and bool true
     * give NoteId "56", Point "2", Anonymous "true". A 200 reply shows a toast, relabels the
     * button and redraws the six statistics from result. Other codes show the reason, and a
     * network error shows a failure toast.
     */
    public void Determine() {
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<>();
        params.put("NoteId", String.valueOf(noteId));
        params.put("UserId", String.valueOf(userId));
        params.put("CourtName", court);
        params.put("JudeName", judge);
        params.put("Point", String.valueOf(check));
        params.put("Anonymous", String.valueOf(bool));
        // JSONObject(Map) turns each map entry into a JSON string field.
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, determineUrl,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        requestQueue.stop();
                        try {
                            String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                            if (error_code.equals("200")) {
                                Show("已评价");
                                determineBtn.setText("重新评价");
                                JSONObject jsonObject1 = new JSONObject(String.valueOf(jsonObject)).getJSONObject("result");
                                tvGood.setText(jsonObject1.getString("Excellent"));
                                tvGeneral.setText(jsonObject1.getString("Good"));
                                tvNo.setText(jsonObject1.getString("Poor"));
                                tvGood_percentage.setText(jsonObject1.getString("ScaleExcellent")+"%");
                                tvGeneral_percentage.setText(jsonObject1.getString("ScaleGood")+"%");
                                tvNo_percentage.setText(jsonObject1.getString("ScalePoor")+"%");
                            }else{
                                Show(reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                volleyError.printStackTrace();
                Show("评价失败");
            }
        });
        // Waits 60 seconds before the single retry.
        jr.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        requestQueue.add(jr);
    }

    /**
     * Returns true only when a rating is chosen and bool is true. check 0 shows a prompt and
     * returns false, and a rating without bool returns false with no message. Example: check 2
     * with bool true returns true.
     */
    public boolean checkInput(int check, boolean bool) {
        boolean bool1 = false;
        if (check == 0) {
            Show("请给法官评价");
        } else if (!bool) {
            bool1 = false;
        }
        else {
            bool1 = true;
        }
        return bool1;
    }

    /**
     * Shows a short toast centred on screen, keeping the last one in toast.
     */
    public void Show(String info) {
        toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
