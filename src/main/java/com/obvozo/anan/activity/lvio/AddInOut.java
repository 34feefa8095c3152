/*
 * Collects one income or expense entry (amount, date, memo and an optional linked case) and posts
 * it as JSON. onCreate reads userId from the "userInfo" preferences, starts loading the user's
 * cases into a spinner, and fills the date label with today. Click handlers, the date picker and
 * the spinner listener then update inorout, AddDate, noteid and notename, which addBtnCicked reads
 * to build the request body. The case spinner stays hidden unless the case list loads with code
 * 200, so without it noteid stays 0 and notename stays empty. A 200 reply to the post closes the
 * page.
 */
package com.obvozo.anan.activity.lvio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.NoteListAdapter;
import com.obvozo.anan.data.NoteData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddInOut extends AppCompatActivity implements View.OnClickListener {
    private EditText money;
    private RadioButton incomeBtn;
    private RadioButton expensesBtn;
    private RadioButton unselectedBtn;
    private EditText remarks;
    private TextView date;
    private Button surebutton;
    /**
     * 0 means no linked case; the spinner listener sets it from the chosen entry.
     */
    private int noteid;
    private String notename;
    private String amount;
    private String memo;
    private String AddDate;
    /**
     * 1 means income and 2 means expense; the default of 1 matches incomeBtn being checked in
     * onCreate.
     */
    private int inorout = 1;
    /**
     * Read from preferences in onCreate, with 0 when no user is stored; it is used in the case
     * query and in the post body.
     */
    private int userid = 0;
    /**
     * Nothing in this class changes it, so every post sends id "0".
     */
    private int id = 0;
    private ProgressDialog pd;
    RequestQueue requestQueue;
    private TextView tvBack, tvTitle,tvRight;
    /**
     * Captured once at creation; the date picker always opens on this date, not on the last one
     * picked.
     */
    Calendar calendar;
    int mYear;
    int mMonth;
    int mDay;
    //相关案件
    private Spinner relatedCases;
    NoteListAdapter noteAdapter;
    /**
     * After a successful load, index 0 holds a placeholder, so spinner positions match list
     * indexes directly.
     */
    private List<NoteData> relatedCasesArray = new ArrayList<NoteData>();
    private TextView selectedTextView;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendar = Calendar.getInstance();
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.inout_add);

        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvTitle.setText("添加收支");
        tvBack.setOnClickListener(this);
        notename = "";
        final SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // Must be read before getRelatedCases, whose URL embeds it.
        userid = sharedPreferences.getInt("userId", 0);
        // Volley delivers the response on the main thread after onCreate returns, so relatedCases
        // and its listener are already set up when the list arrives.
        getRelatedCases();
        final Calendar ca = Calendar.getInstance();
        // These locals shadow the fields of the same names; the fields stay 0 until the picker
        // sets them. MONTH is zero-based, hence the +1.
        int mYear = ca.get(Calendar.YEAR);
        int mMonth = ca.get(Calendar.MONTH) + 1;
        int mDay = ca.get(Calendar.DAY_OF_MONTH);
        money = (EditText) findViewById(R.id.income_amount);
        incomeBtn = (RadioButton) findViewById(R.id.radioButton2);
        expensesBtn = (RadioButton) findViewById(R.id.radioButton3);
        unselectedBtn = (RadioButton) findViewById(R.id.radioButton4);
        remarks = (EditText) findViewById(R.id.editText2);
        date = (TextView) findViewById(R.id.income_date);
        surebutton = (Button) findViewById(R.id.sure_button);
        relatedCases = (Spinner) findViewById(R.id.spinner_relatedCases);
        relatedCases.setVisibility(View.GONE);

        unselectedBtn.setChecked(true);
        incomeBtn.setChecked(true);
        // Pads month and day to two digits, so month 3 and day 5 give "-03-05".
        date.setText(mYear + "-" + (mMonth < 10 ? "0" + mMonth : mMonth) + "-" + (mDay < 10 ? "0" + mDay : mDay));
        // AddDate is kept equal to the label text and is sent unchanged as the date.
        AddDate = date.getText().toString();
        incomeBtn.setOnClickListener(this);
        expensesBtn.setOnClickListener(this);
        unselectedBtn.setOnClickListener(this);
        date.setOnClickListener(this);
        surebutton.setOnClickListener(this);
        remarks.setMovementMethod(ScrollingMovementMethod.getInstance());
        remarks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Keeps the parent from taking the touch so the memo can scroll; returning false
                // lets the EditText still handle the event.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                memo = remarks.getText().toString();
                return false;
            }
        });

        relatedCases.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder, so it clears the link; any later position takes
                // that case's id and its OurSide text.
                if(position > 0)
                {
                    // Picking a real case clears the unselected button's label.
                    unselectedBtn.setText("");
                    noteid = relatedCasesArray.get(position).getNoteId();
                    notename = relatedCasesArray.get(position).getOurSide();
                } else {
                    noteid = 0;
                    notename = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both radio buttons are toggled by hand, and inorout records the choice for the post.
            case R.id.radioButton2:
                incomeBtn.setChecked(true);
                expensesBtn.setChecked(false);
                inorout = 1;
                break;
            case R.id.radioButton3:
                incomeBtn.setChecked(false);
                expensesBtn.setChecked(true);
                inorout = 2;
                break;
            case R.id.radioButton4:
                unselectedBtn.setChecked(true);
                //相关案件未选择
                relatedCases.setSelection(0);
                break;
            case R.id.income_date:
                showDatePicker();
                break;
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.sure_button:
                addBtnCicked();
            default:
                break;
        }
    }

    public void getRelatedCases(){
        String getCasesURL = "http://api.ledger.example:88/api/Note?PageIndex=1&UserId=";
        getCasesURL += userid;
        // One page of up to 1000 cases is requested, so there is no paging.
        getCasesURL += "&Status=0&sort=date&asc=0&PageSize=1000&CaseType=全部";
        StringRequest request = new StringRequest(
                Request.Method.GET, getCasesURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            String errorCode = new JSONObject(response).getString("error_code");
                            // The reason is read before the code is checked, so a reply without
                            // "reason" throws and loads nothing.
                            String errorReason = new JSONObject(response).getString("reason");
                            if(errorCode.equals("200")){
                                JSONArray mResult = new JSONObject(response).getJSONArray("result");
                                int mResultCount = mResult.length();
                                for(int i = 0;i<mResultCount;i++){
                                    JSONObject casesObject = (JSONObject)mResult.get(i);
                                    NoteData data = new NoteData();
                                    // Any missing or mistyped field throws and abandons the whole
                                    // list, which leaves the spinner hidden.
                                    data.setNoteId(casesObject.getInt("NoteId"));
                                    data.setIsNew(casesObject.getInt("IsNew"));
                                    data.setIsShared(casesObject.getInt("IsShared"));
                                    data.setOurSide(casesObject.getString("OurSide"));
                                    data.setOtherSide(casesObject.getString("OtherSide"));
                                    data.setTrialLevel(casesObject.getString("TrialLevel"));
                                    data.setNoteType(casesObject.getInt("NoteType"));
                                    data.setCaseType(casesObject.getString("CaseType"));
                                    data.setIsTop(casesObject.getInt("IsTop"));
                                    relatedCasesArray.add(data);
                                }

                                NoteData data = new NoteData();
                                data.setNoteId(0);
                                data.setIsNew(0);
                                data.setIsShared(0);
                                data.setNoteType(0);
                                data.setIsTop(0);
                                data.setOurSide("未选择案件");
                                data.setOtherSide("");
                                data.setTrialLevel("");
                                data.setCaseType("");
                                // The placeholder is inserted at index 0 after the loop, so real
                                // cases start at position 1.
                                relatedCasesArray.add(0, data);

                                noteAdapter = new NoteListAdapter(AddInOut.this,relatedCasesArray);
                                relatedCases.setAdapter(noteAdapter);
                                relatedCases.setVisibility(View.VISIBLE);
                            }else{
                                // On a non-200 code the server's reason is shown, and the spinner
                                // stays hidden.
                                ToastUtils.showCenter(AddInOut.this, errorReason);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        System.out.println(volleyError.toString());
                        ErrorUtils.ErrorToast(AddInOut.this, volleyError.toString());
                    }
                });
        requestQueue.add(request);
    }

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                // monthOfYear is zero-based, so +1 gives the calendar month, padded like the
                // initial label.
                date.setText(mYear + "-" + (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                        + "-" + (mDay < 10 ? "0" + mDay : mDay));
                // The picked date replaces AddDate, which is what gets posted.
                AddDate = date.getText().toString();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void addBtnCicked(){
        amount = money.getText().toString();
        memo = remarks.getText().toString();
        // Only an empty amount is rejected; any other text is sent as typed.
        if (amount.equals("")) {
            ToastUtils.showCenter(this, "请输入金额");
        }else if(memo.length() >2000){
            ToastUtils.showCenter(this, "备注字数请控制在两千字内");
        }else{
            String addUrl = "http://api.ledger.example:88/api/Income";
            // Every value is put in as a string, so the JSON body carries numbers such as inorout
            // and noteid as text.
            Map map = new HashMap<>();
            map.put("AddDate", AddDate);
            map.put("inorout", String.valueOf(inorout));
            map.put("amount", amount);
            map.put("noteid", String.valueOf(noteid));
            map.put("userid", String.valueOf(userid));
            map.put("notename", notename);
            map.put("memo", memo);
            map.put("id", String.valueOf(id));
            JSONObject jsonObject = new JSONObject(map);
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, addUrl, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // The reply is converted back to text and parsed again before
                                // reading error_code and reason.
                                String errorCode = new JSONObject(String.valueOf(jsonObject)).getString(
                                        "error_code");
                                String errorReason = new JSONObject(String.valueOf(jsonObject)).getString(
                                        "reason");
                                if (errorCode.equals("200")) {
                                    ToastUtils.showCenter(AddInOut.this, "收支记录添加成功！");
                                    finish();
                                } else {
                                    ToastUtils.showCenter(AddInOut.this, errorReason);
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
                            ErrorUtils.ErrorToast(AddInOut.this, volleyError.toString());
                        }
                    }
            );
            // 60-second timeout with zero retries, so a slow post is not sent a second time.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            requestQueue.add(request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = new Intent();
        // Whatever the request or result code, this reports result code 2 to the caller and closes
        // the page.
        setResult(2, intent);
        finish();
    }
}
