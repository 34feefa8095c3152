/*
 * Edits or deletes one income or expense record handed in through the launching Intent. onCreate
 * copies the record's fields from the extras into member fields, fills the form from them, and
 * starts loading the user's case list into a spinner that stays hidden until the list arrives. The
 * click handlers and the spinner listener update those same fields. modifyBtnCicked then sends
 * them as query parameters of a PUT request, while the delete path asks for confirmation, shows a
 * progress dialog and sends a DELETE by record id. Both requests go through one Volley queue, and
 * the activity finishes after a successful update or after any parsed delete reply.
 */
package com.obvozo.anan.activity.lvio;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.RelatedNoteAdapter;
import com.obvozo.anan.data.NoteData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyInOut extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvRight;
    private TextView selectedTextView;
    private Button surebutton;
    private  Button deletebutton;
    private TextView date;
    private EditText money;
    private RadioButton incomeBtn;
    private RadioButton expensesBtn;
    private RadioButton unselectedBtn;
    private EditText remarks;
    private Spinner relatedCases;
    /**
     * AddDate through litigationType, memo, noteid and notename hold the record being edited; the
     * PUT URL is built from them, so every edit must land here and not only in the views.
     */
    private String AddDate;
    private double amount;
    private int inorout;
    private int litigationType;
    private String memo;
    private int noteid;
    private String notename;
    private int userid = 0;
    /**
     * id is the server-side key of the record; the PUT and DELETE requests both identify the
     * record by it.
     */
    private int id = 0;
    RequestQueue requestQueue;
    /**
     * After a successful load, index 0 holds a placeholder entry, so spinner positions line up
     * with list indexes of real cases from 1 upward.
     */
    private List<NoteData> relatedCasesArray = new ArrayList<NoteData>();

    /**
     * pd is created only in the delete confirmation path, and it is the only thing the handler
     * dismisses.
     */
    private ProgressDialog pd;
    RelatedNoteAdapter noteAdapter;
    Calendar calendar;
    int mYear,mMonth,mDay;
    /**
     * Messages are sent to this handler only from DeleteInOutData's callbacks, each after pd has
     * been shown, so handleMessage can dismiss pd without a null check in that flow.
     */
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

        Intent intent = getIntent();
        if (intent != null) {
             AddDate = intent.getStringExtra("AddDate");
             // If the extra is missing, the amount defaults to 0.01, and that is what the form
             // shows.
             amount = intent.getDoubleExtra("amount", 0.01);
             inorout = intent.getIntExtra("inorout", 0);
             litigationType = intent.getIntExtra("litigationType", 0);
             memo = intent.getStringExtra("memo");
             noteid = intent.getIntExtra("noteid", 0);
             notename = intent.getStringExtra("notename");
             userid = intent.getIntExtra("userid", 0);
             id = intent.getIntExtra("id", 0);
        }
        // Extras are read before setContentView so that getRelatedCases, called just below,
        // already has the real userid for its query.
        setContentView(R.layout.inout_modify);
        tvBack= (TextView) findViewById(R.id.note_detail_title_view_left);

        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvTitle.setText("修改收支信息");
        tvBack.setOnClickListener(this);
        getRelatedCases();
        money = (EditText) findViewById(R.id.income_amount);
        incomeBtn = (RadioButton) findViewById(R.id.radioButton2);
        expensesBtn = (RadioButton) findViewById(R.id.radioButton3);
        unselectedBtn = (RadioButton) findViewById(R.id.radioButton4);
        remarks = (EditText) findViewById(R.id.editText2);
        date = (TextView) findViewById(R.id.income_date);
        surebutton = (Button) findViewById(R.id.sure_button);
        deletebutton = (Button) findViewById(R.id.delete_button);
        relatedCases = (Spinner) findViewById(R.id.relatedCases);
        // The spinner stays hidden until getRelatedCases has filled it, so the user cannot pick
        // from an empty list.
        relatedCases.setVisibility(View.GONE);

        // The double is shown via string concatenation, so a stored 150 appears as "150.0";
        // modifyBtnCicked parses it back with Double.parseDouble.
        money.setText(amount+"");
        // Only 1 checks income, and any other value checks expenses. inorout itself keeps the
        // passed value until a radio button is clicked, and onClick then sets it to 1 or 2.
        if(inorout==1) {
            incomeBtn.setChecked(true);
            expensesBtn.setChecked(false);
        }else {
            incomeBtn.setChecked(false);
            expensesBtn.setChecked(true);
        }
        // The third radio button stands for the currently linked case and shows its name. A
        // spinner choice clears this text, but noteid and notename still hold the chosen case.
        unselectedBtn.setChecked(true);
        unselectedBtn.setText(notename);
        remarks.setText(memo);
        date.setText(AddDate);

        incomeBtn.setOnClickListener(this);
        expensesBtn.setOnClickListener(this);
        unselectedBtn.setOnClickListener(this);
        date.setOnClickListener(this);
        surebutton.setOnClickListener(this);
        deletebutton.setOnClickListener(this);
        remarks.setMovementMethod(ScrollingMovementMethod.getInstance());
        remarks.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // let the remarks field scroll instead of its parent
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // memo is refreshed on touch, and modifyBtnCicked reads the field again before
                // sending, so the latest text is used either way.
                memo = remarks.getText().toString();
                return false;
            }
        });

        relatedCases.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 is the placeholder, so selecting it, including the automatic
                // selection when the adapter is set, keeps the original noteid and notename.
                if (position > 0) {
                    unselectedBtn.setText("");
                    // Position indexes relatedCasesArray directly, because the placeholder was
                    // inserted at index 0 before the adapter was built.
                    noteid = relatedCasesArray.get(position).getNoteId();
                    notename = relatedCasesArray.get(position).getOurSide();
                    relatedCasesArray.get(position).getId();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Radio buttons are handled by hand here. The income/expense pair is toggled explicitly
        // and inorout is set to 1 for income or 2 for expenses.
        switch (v.getId()) {
            case R.id.radioButton2:
                incomeBtn.setChecked(true);
                expensesBtn.setChecked(false);
                inorout=1;
                break;
            case R.id.radioButton3:
                incomeBtn.setChecked(false);
                expensesBtn.setChecked(true);
                inorout=2;
                break;
            case R.id.radioButton4:
                unselectedBtn.setChecked(true);
                break;
            case R.id.note_detail_title_view_left:

                finish();
                break;
            case R.id.income_date:

                showDatePicker();
                break;
            case R.id.sure_button:
                modifyBtnCicked();
                break;
            case R.id.delete_button:
                deleteBtnCicked();
                break;

            default:
                break;
        }
    }

    public void getRelatedCases() {
        // The page size of 1000 with page index 1 fetches the user's cases in a single request;
        // userid comes from the Intent extras.
        String url = "http://api.backend.example:88/api/Note?PageIndex=1&UserId="+userid+ "&Status=0&sort=date&asc=0&PageSize=1000&CaseType=全部";
        StringRequest request=new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response)
                                    .getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            // The reply is parsed three times from the same string. Only
                            // error_code "200" fills the list, and any other code shows the
                            // server's reason instead.
                            if(error_code.equals("200")){

                                JSONArray datas = new JSONObject(response).getJSONArray("result");
                                int count = datas.length();
                                // Each result item becomes a NoteData. A missing key throws
                                // JSONException, which skips the rest of the list and leaves the
                                // spinner hidden.
                                for (int i = 0; i < count; i++) {
                                    JSONObject item = (JSONObject)datas.get(i);
                                    NoteData dataBean = new NoteData();
                                    dataBean.setNoteId(item.getInt("NoteId"));
                                    dataBean.setIsNew(item.getInt("IsNew"));
                                    dataBean.setIsShared(item.getInt("IsShared"));
                                    dataBean.setOurSide(item.getString("OurSide"));
                                    dataBean.setOtherSide(item.getString("OtherSide"));
                                    dataBean.setTrialLevel(item.getString("TrialLevel"));
                                    dataBean.setNoteType(item.getInt("NoteType"));
                                    dataBean.setCaseType(item.getString("CaseType"));
                                    dataBean.setIsTop(item.getInt("IsTop"));

                                    relatedCasesArray.add(dataBean);
                                }
                                // 第 0 项为"未选择案件"：设置适配器时自动选中它，不改变原有的关联案件
                                NoteData none = new NoteData();
                                none.setOurSide("未选择案件");
                                // The placeholder goes in after the loop so it ends up first,
                                // however many cases arrived.
                                relatedCasesArray.add(0, none);
                                noteAdapter = new RelatedNoteAdapter(ModifyInOut.this,relatedCasesArray);
                                relatedCases.setAdapter(noteAdapter);
                                relatedCases.setVisibility(View.VISIBLE);

                            }else {
                                ToastUtils.showCenter(ModifyInOut.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // A network failure only prints the error, so the spinner stays hidden and the
                // existing linked case is kept.
                System.out.println(error.toString());
            }
        });

        requestQueue.add(request);
    }
    private void showDatePicker() {

        // The dialog opens on the date taken when the activity was created, not on AddDate.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                mYear=year;
                mMonth=monthOfYear;
                mDay=dayOfMonth;
                // The picker's month is zero-based, so 1 is added, and single digits get a leading
                // zero: month index 8 becomes "09" and day 7 becomes "07".
                date.setText(new StringBuilder().append(mYear).append("-")
                        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                        .append((mDay < 10) ? "0" + mDay : mDay));

                // AddDate is copied from the label so the PUT URL carries the same yyyy-MM-dd text
                // the user sees.
                AddDate = date.getText().toString();
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
//设置当前时间
        dialog.show();
    }

    // URL-encodes a query value; null stays "null" as before
    private static String encodeParam(String value) {
        // Returning "null" matches what string concatenation would have put in the URL for a null
        // value.
        if (value == null) {
            return "null";
        }
        try {
            // Encoding turns spaces into "+" and non-ASCII text into percent escapes, so names and
            // memos survive as query values.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback is not reached
            // in practice.
            return value;
        }
    }

    private void modifyBtnCicked() {
        // Blank input and unparsable input both stop here with the same prompt, before any request
        // is built.
        if (money.getText().toString().trim().equals("")) {
            ToastUtils.showCenter(this, "请输入金额");
            return;
        }
        try {
            amount= Double.parseDouble(money.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtils.showCenter(this, "请输入金额");
            return;
        }
        memo = remarks.getText().toString();
        // Every field travels in the query string of the PUT; only notename and memo go through
        // encodeParam.
        String Admin_url = "http://api.backend.example:88/api/Income?inorout="+inorout+"&amount="+amount+"&noteid="+noteid+"&notename="+encodeParam(notename)+"&memo="+encodeParam(memo)+"&litigationType="+litigationType+"&AddDate="+AddDate+"&id="+id;

        StringRequest request=new StringRequest(Request.Method.PUT, Admin_url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response))
                                    .getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            ToastUtils.showCenter(ModifyInOut.this, reason);
                            // The reason is shown whatever the code, but the activity closes only
                            // on "200", so a rejected edit leaves the form open for another try.
                            if (error_code.equals("200")) {
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(ModifyInOut.this, error.toString());
            }
        });
        // Timeout is 60000 ms with one retry and a backoff multiplier of 1.0, so a slow server
        // gets two attempts of a minute each.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1,
                1.0f));
        requestQueue.add(request);
    }
    private void deleteBtnCicked() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("是否删除这条笔记？");
        builder1.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog is shown before the request is queued; the handler
                        // dismisses it from each callback path.
                        pd = ProgressDialog.show(ModifyInOut.this, "",
                                "正在加载,请等待...");
                        DeleteInOutData();
                        dialog.dismiss();
                    }
                });
        builder1.setNegativeButton(R.string.not,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder1.show();

    }
    public void DeleteInOutData() {
        String Admin_url="http://api.backend.example:88/api/Income?id="+id;
        StringRequest request=new StringRequest(Request.Method.DELETE, Admin_url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response))
                                    .getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            ToastUtils.showCenter(ModifyInOut.this, error_code.equals("200") ? "收支记录删除成功！" : reason);
                            // A parsed reply closes the activity whether or not the delete
                            // succeeded, and the toast tells which. The handler message still runs
                            // afterwards to dismiss the progress dialog.
                            finish();
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply dismisses the progress dialog but keeps the
                            // activity open.
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
               ErrorUtils.ErrorToast(ModifyInOut.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        });

        // Same policy as the update: a 60-second timeout and one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1,
                1.0f));
        requestQueue.add(request);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning child activity causes result code 2 to be reported to this activity's
        // caller, and this screen closes.
        setResult(2, new Intent());
        finish();
    }
}
