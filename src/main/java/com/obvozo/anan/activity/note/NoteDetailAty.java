/*
 * Shows one case note with its parties, court, case number, filing date, case handlers and a paged
 * history of added entries, and lets the user add, pin, copy or delete entries and edit each
 * field. onCreate reads the note id, case type and entry mode from the launching intent and builds
 * the two menu lists. It then queues Volley requests for the first history page, the quick-reply
 * phrases, the handlers and the note record. Each response runs on the main thread and writes into
 * shared fields and lists such as history, judges, shortCut, page, Status and courts. Field edits
 * open other pages through one shared intent, and onActivityResult routes their result codes back
 * into the views or into a handler reload.
 */
package com.obvozo.anan.activity.note;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.obvozo.anan.activity.ModifyPage;
import com.obvozo.anan.activity.remind.RemindAddPage;
import com.obvozo.anan.activity.tool.OrderManagementPage;
import com.obvozo.anan.adapter.DetailAdapter;
import com.obvozo.anan.adapter.JudgeAdapter;
import com.obvozo.anan.adapter.PopupAdapter;
import com.obvozo.anan.adapter.RemindTimeAdapter;
import com.obvozo.anan.data.HistoryData;
import com.obvozo.anan.data.JudgeData;
import com.obvozo.anan.data.RemindTimeData;
import com.obvozo.anan.fragments.DetailNoteFragment;
import com.obvozo.anan.fragments.DetailTaskFragment;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ListViewUtils;
import com.obvozo.anan.utils.NoDoubleClickUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the title bar, the add button, the related-case row and the five jump views;
 * list rows use the two item-click listeners defined further down.
 */
public class NoteDetailAty extends AppCompatActivity implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvMore;
    private TextView tvOur; //立案本方
    private TextView tvOther; //诉讼对方
    private TextView tvJurisdiction; //管辖机关
    private TextView tvNo; //案件编号
    private TextView tvFileDate; //立案日期
    private RelativeLayout rlRelatedCase; //相关案件
    private TextView tvOurJump; //立案本方
    private TextView tvOtherJump; //诉讼对方
    private TextView tvOrgJump; //管辖机关
    private TextView tvCaseNoJump; //案件编号
    private TextView tvDateJump; //立案日期
    private ListView judgeList; //承办人
    private ListView historyList; //历史
    private Button addBtn;
    /**
     * Quick-phrase spinner; its first row is the hint entry added in onCreate, and picking any
     * later row copies that row's text into etNotice.
     */
    private Spinner spFast;
    private EditText etNotice;
    ScrollView scrollView;
    private SpringView springView;
    private TextView tvLine;
    RequestQueue requestQueue;
    private ProgressDialog pd;
    /**
     * One Intent reused by every navigation method and by setResult on back, so extras put for one
     * target page are still on it when a later page is launched.
     */
    Intent intent;
    private DetailAdapter detailAdapter;
    /**
     * Rows of historyList; a first-page load replaces them and load-more appends to them, and the
     * row position from the list is used directly as an index into this list.
     */
    private List<HistoryData> history = new ArrayList<>();
    private JudgeAdapter judgeAdapter;
    /**
     * Handler rows; after a full load there are at least two, because missing rows are padded with
     * blank entries that the click listener treats as "add" slots.
     */
    private List<JudgeData> judges = new ArrayList<>();
    private RemindTimeAdapter remindTimeAdapter;
    /**
     * Spinner rows; index 0 is the hint entry added in onCreate, followed by the phrases appended
     * by getQuickReply.
     */
    private List<RemindTimeData> shortCut = new ArrayList<>();
    private PopupAdapter popupAdapter;
    /**
     * Used by ShowPopWindow while Status is 0; holds data[1], data[2], then data[0] for civil
     * cases only, then data[3].
     */
    private List<String> popupData1 = new ArrayList<>(); //popupWindow 数据1
    /**
     * Used while Status is not 0; the same as popupData1 without data[2], the entry that opens
     * FilePage.
     */
    private List<String> popupData2 = new ArrayList<>(); //popupWindow 数据2
    private PopupWindow popupWindow;
    /**
     * Next page index to request: each successful getHistory increments it, so after the first
     * load it is 2 and load-more asks for pages 2, 3 and so on; callers that reload from the top
     * reset it to 1 first.
     */
    private int page = 1; //历史笔记请求页数
    private String courts; //管辖机关
    private String courtType; //管辖机关类型
    private String courtAddress; //管辖机关地址
    private int userId; //用户id
    /**
     * Entry mode from the launching intent: 1 and 2 are returned as the result code when the back
     * view is tapped, and 3 switches the screen to read-only through i.
     */
    private int item = 0;
    Calendar calendar;
    private String ourSide;
    private String amount;
    private String trialLevel;
    private String caseType;
    private int noteId;
    /**
     * Note status from getData; 1 changes the input hint and any nonzero value selects popupData2.
     * It stays 0 until getData answers, so a menu opened before that uses popupData1.
     */
    private int Status;
    /**
     * Set to 1 for read-only mode (item 3); initWidget then hides the input controls and
     * getQuickReply leaves the spinner hidden. Loops in this class declare their own i, which
     * hides this field only inside the loop.
     */
    private int i = 0;
    /**
     * Pin-click toggle state used by mListener: times flips between 1 and 0 on each accepted
     * click, and x holds the last clicked row position.
     */
    private int times = 1;
    /**
     * Starts at 100000, so a first pin click on any smaller row position resets times to 1.
     */
    private int x = 100000;
    /**
     * Value from the note record, passed on to PopupAdapter each time the menu is built.
     */
    private int hasnew = 0;
    /**
     * Number dialed by callPhone; set from the chosen handler before testCall and kept so the
     * permission callback can still dial it after the grant.
     */
    private String tel;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * Last date picked in showDatePicker; month is zero-based as the picker delivers it.
     */
    int mYear;
    int mMonth;
    int mDay;
    DetailNoteFragment detailNoteFragment;
    DetailTaskFragment detailTaskFragment;
    private RadioGroup radioGroup;

    /**
     * Created on the main thread; any message dismisses the current pd, so each request path that
     * showed pd sends one empty message when it finishes, whether it succeeded, failed or hit a
     * JSON error.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    /**
     * Order matters here: caseType must be present in the intent because equals is called on it; i
     * must be set before initWidget reads it; and the hint row added last to shortCut still lands
     * at index 0, because the quick-reply response is delivered on the main thread only after
     * onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_note_detail);
        // Defaults to 0 when nothing is stored; the value is sent by getData and CreateNote.
        userId = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("userId", 0);
        requestQueue = Volley.newRequestQueue(this);
        intent = new Intent();
        calendar = Calendar.getInstance();
        Intent gets = this.getIntent();
        item = gets.getIntExtra("item", 0);
        noteId = gets.getIntExtra("id", 0);
        caseType = gets.getStringExtra("caseType");
        //获取数组值
        String[] data = getResources().getStringArray(R.array.note_detail_function);
        // Example: for a civil case popupData1 becomes [data1, data2, data0, data3] and popupData2
        // [data1, data0, data3]; for any other case data0 is absent from both.
        popupData1.add(data[1]);
        popupData1.add(data[2]);
        popupData2.add(data[1]);
        if (caseType.equals("民事案件")) {
            popupData1.add(data[0]);
            popupData2.add(data[0]);
        }
        popupData1.add(data[3]);
        popupData2.add(data[3]);
        if (item == 3) {
            i = 1;
        }
        initWidget();
        // Loads the first page and replaces history (extra 0).
        getHistory("http://api.notes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=1", 0, 0);
        getQuickReply();
        getContractor();
        // This dialog is dismissed through handler by getData's success, JSON-error and
        // network-error paths.
        pd = ProgressDialog.show(this, "", "正在加载,请等待...");
        getData();
        shortCut.add(new RemindTimeData("3000", "在笔记中添加快捷短语"));
    }

    /**
     * Looks up views and wires listeners; it reads i at the end, so onCreate must set i before
     * calling it.
     */
    private void initWidget() {
        tvTitle = findViewById(R.id.note_detail_title_view_center);
        tvBack = findViewById(R.id.note_detail_title_view_left);
        tvMore = findViewById(R.id.note_detail_title_view_right);
        addBtn = (Button) findViewById(R.id.note_detail_add_btn);
        springView = (SpringView) findViewById(R.id.note_detail_spring_view);
        tvLine = (TextView) findViewById(R.id.note_detail_line);
        tvTitle.setText("笔记详情");
        tvMore.setText("···");
        tvBack.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        // Only the bottom edge reacts: pulling up at the end of the content calls onLoadmore, and
        // onRefresh is empty, so nothing reloads from the top.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadmore() {
                // Asks for the page index held in page and appends the result (extra 1).
                getHistory("http://api.notes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=" + page, 1, 0);
            }
        });
        springView.setFooter(new DefaultFooter(this));
        judgeList = (ListView) findViewById(R.id.note_detail_judge_list);
        historyList = (ListView) findViewById(R.id.note_detail_history_list);
        spFast = (Spinner) findViewById(R.id.note_detail_problem);
        etNotice = (EditText) findViewById(R.id.note_detail_add_notice);
        scrollView = (ScrollView) findViewById(R.id.note_detail_scrollview);
        judgeList.setOnItemClickListener(judgeClickListener);
        historyList.setOnItemClickListener(mItemClickListener);
        historyList.setFocusable(false);
        spFast.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the hint row, so selecting it leaves whatever the user typed
                // untouched.
                if (position > 0) {
                    etNotice.setText(spFast.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etNotice.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While the finger is on the edit text the parent ScrollView may not intercept, so drags
        // scroll the text's own content; returning false lets normal touch handling go on.
        etNotice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                // A touch on the scroll view gives interception back, so the page scrolls again
                // once the finger leaves the edit text.
                etNotice.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        tvOur = (TextView) findViewById(R.id.note_detail_our_name);
        tvOther = (TextView) findViewById(R.id.note_detail_other_name);
        tvJurisdiction = (TextView) findViewById(R.id.note_detail_jurisdiction_name);
        tvNo = (TextView) findViewById(R.id.note_detail_case_number_name);
        tvFileDate = (TextView) findViewById(R.id.note_detail_file_date_text);
        rlRelatedCase = (RelativeLayout) findViewById(R.id.note_detail_related_layout);
        tvOurJump = (TextView) findViewById(R.id.note_detail_our_jump);
        tvOtherJump = (TextView) findViewById(R.id.note_detail_other_jump);
        tvOrgJump = (TextView) findViewById(R.id.note_detail_jurisdiction_jump);
        tvCaseNoJump = (TextView) findViewById(R.id.note_detail_case_number_jump);
        tvDateJump = (TextView) findViewById(R.id.note_detail_file_date_jump);
        tvOurJump.setOnClickListener(this);
        tvOtherJump.setOnClickListener(this);
        tvOrgJump.setOnClickListener(this);
        tvCaseNoJump.setOnClickListener(this);
        tvDateJump.setOnClickListener(this);
        rlRelatedCase.setOnClickListener(this);
        // Read-only mode: blanks and disables the menu view and hides the line, add button,
        // spinner and input.
        if (i == 1) {
            tvMore.setText("");
            tvMore.setEnabled(false);
            tvLine.setVisibility(View.GONE);
            addBtn.setVisibility(View.GONE);
            spFast.setVisibility(View.GONE);
            etNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id; the jump views pass fixed position codes to the edit pages, and those
     * codes come back as the result codes handled in onActivityResult.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.note_detail_add_btn:
                // Empty input shows a toast and sends nothing; otherwise the progress dialog can
                // also be closed by a touch outside it.
                if (etNotice.length() > 0) {
                    pd = ProgressDialog.show(this, "", "正在加载,请等待...");
                    pd.setCanceledOnTouchOutside(true);
                    CreateNote();
                } else {
                    ToastUtils.showCenter(this, R.string.input_note);
                }
                break;
            case R.id.note_detail_title_view_left:
                // Item values 1 and 2 are returned as the result code together with the shared
                // intent; any other mode just closes the screen.
                if (item == 1) {
                    setResult(1, intent);
                    finish();
                } else if (item == 2) {
                    setResult(2, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.note_detail_title_view_right:
                ShowPopWindow();
                break;
            case R.id.note_detail_our_jump:
                // The first argument becomes the result code 1 or 2, and the second, 0 or 1, is
                // sent as "whichSide".
                ShowInfo(1, 0, noteId, caseType);
                break;
            case R.id.note_detail_other_jump:
                ShowInfo(2, 1, noteId, caseType);
                break;
            case R.id.note_detail_jurisdiction_jump:
                ModifyOrg(5, noteId);
                break;
            case R.id.note_detail_case_number_jump: //立案编号
                Modify(6, noteId, tvNo.getText().toString());
                break;
            case R.id.note_detail_file_date_jump:
                showDatePicker();
                break;
            case R.id.note_detail_related_layout: //相关案件详情
                // These values come from getData; before it answers they are null, and amount is
                // "0" when the server sent an empty amount.
                intent.setClass(this, CaseIntelligencePage.class);
                intent.putExtra("noteId", noteId);
                intent.putExtra("ourSide", ourSide);
                intent.putExtra("caseType", caseType);
                intent.putExtra("level", trialLevel);
                intent.putExtra("amount", amount);
                startActivity(intent);
                break;
        }
    }

    /**
     * The picker opens at the date captured in calendar when the screen was created, not at the
     * filing date shown.
     */
    private void showDatePicker() {
        new DatePickerDialog(NoteDetailAty.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                // monthOfYear is zero-based, so 1 is added; month 2 and day 5 give "-03-05", month
                // 10 and day 12 give "-11-12".
                tvFileDate.setText(mYear + "-" + ((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)) + "-" + (mDay < 10 ? "0" + mDay : mDay));
                // The view already shows the new date; the save request sends it with field code
                // 13, and a failed save only shows a toast.
                SaveData(13, noteId, tvFileDate.getText().toString());
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

    }

    /**
     * Sends a PUT for one entry id; on code 200 it resets page to 1 and reloads the first page,
     * replacing history, while any other code changes nothing.
     */
    private void setToTop(int detailId) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.PUT,
                "http://api.notes.example:88/api/Detail?id=" + detailId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            if (error_code.equals("200")) {
                                page = 1;
                                getHistory("http://api.notes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=1", 0, 0);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(NoteDetailAty.this, volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the note record for this note and user and fills the header fields and the values
     * later passed to other pages.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "http://api.notes.example:88/api/Note/?id=" + noteId + "&UserId=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            String message = new JSONObject(s).getString("reason");
                            if (error_code.equals("200")) {
                                JSONObject result = new JSONObject(s).getJSONObject("result");
                                Status = result.getInt("Status");
                                if (Status == 1) {
                                    // Status 1 only changes the input hint; adding entries stays
                                    // available.
                                    etNotice.setHint("归档后，仍可以添加笔记，不超过2000字");
                                }
                                ourSide = result.getString("OurSide");
                                hasnew = result.getInt("hasnew");
                                String otherSide = CheckUtils.changeStr(result.getString("OtherSide"));
                                trialLevel = CheckUtils.changeStr(result.getString("TrialLevel"));
                                courts = result.getString("Court");
                                courtType = result.getString("CourtType");
                                courtAddress = result.getString("CourtAddress");
                                String no = CheckUtils.changeStr(result.getString("CaseNo"));
                                String fileDate = CheckUtils.changeStr(result.getString("CreateDate"));
                                amount = CheckUtils.changeStr(result.getString("Amount"));
                                // An empty amount is stored as "0" before it is passed to other
                                // pages.
                                if (TextUtils.isEmpty(amount)) {
                                    amount = "0";
                                }
                                // A "null" string or empty court is stored as "", and the field
                                // gets the hint color.
                                if (courts.equals("null") || courts.equals("")) {
                                    courts = "";
                                    tvJurisdiction.setTextColor(getResources().getColor(R.color.textColorHint));
                                }
                                tvOur.setText(ourSide);
                                tvOther.setText(otherSide);
                                // The placeholder text shown here is what later checks compare
                                // against to tell that no court has been set.
                                tvJurisdiction.setText(courts.equals("") ? "设置管辖机关后可匹配承办人电话" : courts);
                                tvNo.setText(no);
                                // Keeps the part before "T": a value in the form
                                // "YYYY-MM-DDThh:mm:ss" shows as "YYYY-MM-DD", and a value without
                                // "T" is shown whole.
                                tvFileDate.setText(fileDate.split("T")[0]);
                            } else {
                                ToastUtils.showCenter(NoteDetailAty.this, message);
                            }
                            // Sent on both the 200 and non-200 paths so the loading dialog from
                            // onCreate always closes.
                            handler.sendEmptyMessage(0); //接口请求结束提示框消失
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0); //接口请求结束提示框消失
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(NoteDetailAty.this, volleyError.toString());
                handler.sendEmptyMessage(0); //接口请求结束提示框消失
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the handlers; on code 200 the list is cleared and then rebuilt, so a reload replaces
     * rather than appends. Called from onCreate and on result code 7.
     */
    private void getContractor() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "http://api.notes.example:88/api/NoteJudge?NoteId=" + noteId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            if (error_code.equals("200")) {
                                judges.clear();
                                ContractorAnalysis(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(NoteDetailAty.this, volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Parses each handler row into judges, pads to two rows, then installs a new adapter. Example:
     * 0 rows returned gives 2 blank rows, 1 row gives 1 blank, 3 rows give none. A JSON error
     * part-way through leaves the rows parsed so far in judges but installs no new adapter.
     */
    private void ContractorAnalysis(String s) {
        try {
            JSONArray result = new JSONObject(s).getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject job = (JSONObject) result.get(i);
                JudgeData data = new JudgeData();
                data.setId(job.getInt("Id")); //法官id
                data.setNoteId(job.getInt("NoteId")); //笔记id
                data.setTel(job.getString("Tel")); //法官联络方式
                data.setJudge(job.getString("Judge")); //法官名字
                data.setJudgeId(job.getString("JudgeId"));
                data.setPosition(job.getString("Position")); //职务
                data.setRemark(job.getString("Remark")); //备注
                data.setCode(job.getString("Code"));
                judges.add(data);
            }
            int t = judges.size();
            //不足两条时补空白承办人
            if (t < 2) {
                JudgeData data;
                // Blank rows have Judge "" and Id 0, which makes judgeClickListener offer the
                // "add" menu for them.
                for (int j = t; j < 2; j++) {
                    data = new JudgeData();
                    data.setId(0); //法官id
                    data.setNoteId(noteId); //笔记id
                    data.setTel(""); //法官联络方式
                    data.setJudge(""); //法官名字
                    data.setJudgeId("0");
                    data.setPosition(""); //职务
                    data.setRemark(""); //备注
                    data.setCode("");
                    judges.add(data);
                }
            }
            judgeAdapter = new JudgeAdapter(this, judges);
            judgeList.setAdapter(judgeAdapter);
            ListViewUtils listUtils = new ListViewUtils();
            listUtils.setListViewHeightBasedOnChildren(judgeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * extra 0 clears history before adding the page and any other value appends to it.
     */
    private void getHistory(String url, int extra, int isAdd) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Called first on both the success and the error path, so the load-more
                        // footer always closes.
                        springView.onFinishFreshAndLoad();
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            if (error_code.equals("200")) {
                                JSONArray result = new JSONObject(s).getJSONArray("result");
                                int length = result.length();
                                if (extra == 0) {
                                    history.clear();
                                }
                                HistoryData data;
                                // Advances on every 200 response, including one with an empty
                                // result array.
                                page++;
                                JSONObject result2;
                                for (int i = 0; i < length; i++) {
                                    result2 = (JSONObject) result.get(i);
                                    data = new HistoryData();
                                    data.setUserId(result2.getInt("UserId")); //用户ID
                                    data.setDetailId(result2.getInt("DetailId")); //详情的id
                                    data.setNoteId(result2.getInt("NoteId")); //笔记id
                                    data.setIsTop(result2.getInt("IsTop")); //是否置顶
                                    data.setUserName(result2.getString("UserName")); //用户名称
                                    data.setTitle(result2.getString("Title")); //标题
                                    data.setRecord(result2.getString("Record")); //笔记内容
                                    data.setCreateDate(result2.getString("CreateDate").replace("T", " "));
                                    data.setAddDate(result2.getString("AddDate").replace("T", " "));
                                    history.add(data);
                                }
                                // A new adapter is built on each load; it gets mListener so the
                                // pin view in each row reaches setToTop.
                                detailAdapter = new DetailAdapter(NoteDetailAty.this, history, mListener);
                                historyList.setAdapter(detailAdapter);
                                ListViewUtils listUtils = new ListViewUtils();
                                listUtils.setListViewHeightBasedOnChildren(historyList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                springView.onFinishFreshAndLoad();
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Appends the quick phrases after the hint row in shortCut; a non-200 code shows the server's
     * reason, and a network error is only printed.
     */
    public void getQuickReply() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "http://api.notes.example:88/api/Custom/Common/GetQuickReply",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            String message = new JSONObject(s).getString("reason");
                            if (error_code.equals("200")) {
                                RemindTimeData data;
                                JSONArray result = new JSONObject(s).getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject job = (JSONObject) result.get(i);
                                    data = new RemindTimeData();
                                    data.setTypeId(job.getString("TypeId"));
                                    data.setTypeName(job.getString("TypeName"));
                                    shortCut.add(data);
                                }
                                // This i is the read-only field, since the loop variable's scope
                                // has ended; in read-only mode the spinner gets no adapter and
                                // stays hidden.
                                if (i == 1) {

                                } else {
                                    remindTimeAdapter = new RemindTimeAdapter(NoteDetailAty.this, shortCut);
                                    spFast.setAdapter(remindTimeAdapter);
                                    spFast.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastUtils.showCenter(NoteDetailAty.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Posts a new entry built from the input text and the selected spinner row, then reloads the
     * first history page on success.
     */
    public void CreateNote() {
        String content = etNotice.getText().toString();
        // The spinner has no adapter when the quick replies never loaded or in read-only mode;
        // getSelectedItem needs one, so one is built from shortCut, whose first row is the hint
        // entry.
        if (spFast.getAdapter() == null) {
            remindTimeAdapter = new RemindTimeAdapter(NoteDetailAty.this, shortCut);
            spFast.setAdapter(remindTimeAdapter);
        }
        // The title is the selected row's string form; with the hint row selected, that row is
        // used.
        String title = spFast.getSelectedItem().toString();
        Map<String, String> map = new HashMap<>();
        map.put("Title", title);
        map.put("Record", content);
        map.put("NoteId", String.valueOf(noteId));
        map.put("UserId", String.valueOf(userId));
        JSONObject job = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "http://api.notes.example:88/api/Detail/1",
                job,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject s) {
                        try {
                            String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                            String message = new JSONObject(String.valueOf(s)).getString("reason");
                            if (error_code.equals("200")) {
                                page = 1;
                                // On success: reload page 1 replacing history, clear the input and
                                // put the spinner back on the hint row.
                                getHistory("http://api.notes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=1", 0, 1);
                                etNotice.setText("");
                                spFast.setSelection(0, true);
                            } else {
                                ToastUtils.showCenter(NoteDetailAty.this, message);
                            }
                            handler.sendEmptyMessage(0); //接口请求结束提示框消失
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0); //接口请求结束提示框消失
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        ErrorUtils.ErrorToast(NoteDetailAty.this, volleyError.toString());
                        handler.sendEmptyMessage(0); //接口请求结束提示框消失
                    }
                }
        );
        // 60 s timeout with zero retries, so a slow POST is not sent a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Deletes one entry by its detail id; pos is its index in history, captured when the row was
     * clicked, and on success only that row is removed locally, so page is left unchanged. Allows
     * one retry.
     */
    public void DeleteHistoryData(int detailId, final int pos) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.DELETE,
                "http://api.notes.example:88/api/Detail?id=" + detailId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                            String message = new JSONObject(String.valueOf(s)).getString("reason");
                            if (error_code.equals("200")) {
                                history.remove(pos);
                                detailAdapter.notifyDataSetChanged();
                                ListViewUtils listUtils = new ListViewUtils();
                                listUtils.setListViewHeightBasedOnChildren(historyList);
                            } else {
                                ToastUtils.showCenter(NoteDetailAty.this, message);
                            }
                            handler.sendEmptyMessage(0); //接口请求结束提示框消失
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0); //接口请求结束提示框消失
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        ErrorUtils.ErrorToast(NoteDetailAty.this, volleyError.toString());
                        handler.sendEmptyMessage(0); //接口请求结束提示框消失
                    }
                }
        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(stringRequest);

    }

    /*案例数据保存*/
    public void SaveData(int id, int noteId, String p) {
        // Updates a single note field: id selects the field (13 from the date picker) and p
        // carries the new value; only a non-200 code or a network error is reported, and success
        // changes no view here.
        StringRequest stringRequest = new StringRequest(
                Request.Method.PUT,
                "http://api.notes.example:88/api/Note/?id=" + id + "&NoteId=" + noteId + "&para1=" + p,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                            String message = new JSONObject(String.valueOf(s)).getString("reason");
                            if (!error_code.equals("200")) {
                                ToastUtils.showCenter(NoteDetailAty.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ErrorUtils.ErrorToast(NoteDetailAty.this, volleyError.toString());
                    }
                }
        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Deletes a handler by server id and removes row pos on success; the list is padded again only
     * if it became empty. Example: a load giving [A, blank] becomes [blank] after deleting A,
     * while deleting from a single remaining row leaves two blank rows.
     */
    public void DeleteJudgeData(final int pos, int id) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.DELETE,
                "http://api.notes.example:88/api/NoteJudge?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                            String message = new JSONObject(String.valueOf(s)).getString("reason");
                            if (error_code.equals("200")) {
                                ToastUtils.showCenter(NoteDetailAty.this, "已删除");
                                judges.remove(pos);
                                AddContractor();
                                judgeAdapter.notifyDataSetChanged();
                                ListViewUtils listViewUtils = new ListViewUtils();
                                listViewUtils.setListViewHeightBasedOnChildren(judgeList);
                            } else {
                                ToastUtils.showCenter(NoteDetailAty.this, message);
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
                        ErrorUtils.ErrorToast(NoteDetailAty.this, volleyError.toString());
                    }
                }
        );
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    //修改诉讼各方信息
    private void ShowInfo(int listener, int position, int noteId, String caseType) {
        // Opens PartyInformationPage; the listener value 1 or 2 sent as "position" matches the
        // result codes that update tvOur or tvOther.
        intent.setClass(this, PartyInformationPage.class);
        intent.putExtra("position", listener);
        intent.putExtra("whichSide", position);
        intent.putExtra("noteId", noteId);
        intent.putExtra("caseType", caseType);
        startActivityForResult(intent, 102);
    }

    //修改管辖机关
    private void ModifyOrg(int listener, int noteId) {
        // Sends the current court values; result code 5 later updates courts, courtAddress and the
        // view, but not courtType.
        intent.putExtra("courts", courts);
        intent.putExtra("courtType", courtType);
        intent.putExtra("courtAddress", courtAddress);
        intent.putExtra("position", listener);
        intent.putExtra("noteId", noteId);
        intent.setClass(this, ModifyJurisdictionPage.class);
        startActivityForResult(intent, 101);
    }

    //修改案件编号
    private void Modify(int listener, int noteId, String info) {
        // Sends the current case number as "info"; the value 6 sent as "position" matches the
        // result code that updates tvNo.
        intent.putExtra("position", listener);
        intent.putExtra("noteId", noteId);
        intent.putExtra("info", info);
        intent.setClass(this, ModifyPage.class);
        startActivityForResult(intent, 100);
    }

    //修改承办人信息
    private void ShowContractor(int isNew, int position, int noteId, int id, String duty, String court) {
        // isNew 1 adds a handler and 2 edits the one with the given id and duty; position 7
        // matches the result code that reloads the handler list.
        intent.putExtra("isNew", isNew);
        intent.putExtra("position", position);
        intent.putExtra("NoteId", noteId);
        intent.putExtra("id", id);
        intent.putExtra("duty", duty);
        intent.putExtra("court", court);
        intent.setClass(this, ModifyContractorPage.class);
        startActivityForResult(intent, 103);
    }

    /**
     * Switches on resultCode, not requestCode, so any child page returning 1, 2, 5, 6 or 7
     * triggers these updates, while codes such as 0 for a cancelled page do nothing. Cases 1, 2, 5
     * and 6 read extras from data, so those pages must return an intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                tvOur.setText(data.getExtras().getString("result"));
                break;
            case 2:
                tvOther.setText(data.getExtras().getString("result"));
                break;
            case 5:
                courts = data.getExtras().getString("result");
                tvJurisdiction.setText(courts);
                // Copies tvOur's colors to undo the hint color set in getData when no court was
                // present.
                tvJurisdiction.setTextColor(tvOur.getTextColors());
                courtAddress = data.getExtras().getString("address");
                break;
            case 6:
                tvNo.setText(data.getExtras().getString("result"));
                break;
            case 7:
                getContractor();
                break;
        }
    }

    //本地记录添加承办人信息
    private void AddContractor() {
        // Adds two blank rows only when judges is empty; a list with one row is left as it is.
        if (judges.size() == 0) {
            JudgeData data;
            for (int i = 0; i < 2; i++) {
                data = new JudgeData();
                data.setId(0); //法官id
                data.setNoteId(noteId); //笔记id
                data.setTel(""); //法官联络方式
                data.setJudge(""); //法官名字
                data.setJudgeId("0");
                data.setPosition(""); //职务
                data.setRemark(""); //备注
                data.setCode("");
                judges.add(data);
            }
        }
    }

    //进入承办人评价
    private void ToEvaluation(int noteId, int id, String judge, String court) {
        // Opens ContractorEvaluationPage with the note id, handler id, name and court through the
        // shared intent.
        intent.putExtra("noteId", noteId);
        intent.putExtra("id", id);
        intent.putExtra("name", judge);
        intent.putExtra("court", court);
        intent.setClass(NoteDetailAty.this, ContractorEvaluationPage.class);
        startActivity(intent);
    }

    //点击历史笔记出现弹框
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        // Shows the entry in a non-cancelable dialog, so it closes only through the close or
        // delete buttons; position is final so the delete callbacks can use it after the dialog is
        // gone.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
            final AlertDialog dlg = new AlertDialog.Builder(NoteDetailAty.this).create();
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.dialog_note_detail_history);
            TextView title = (TextView) window.findViewById(R.id.dialog_text);
            TextView time = (TextView) window.findViewById(R.id.dialog_time);
            final TextView content = (TextView) window.findViewById(R.id.dialog_content);
            Button delete = (Button) window.findViewById(R.id.dialog_delete_btn);
            TextView copy = (TextView) window.findViewById(R.id.dialog_copy_btn);
            TextView close = (TextView) window.findViewById(R.id.dialog_close_btn);
            title.setText(history.get(position).getUserName() + "新增了该笔记");
            time.setText(history.get(position).getAddDate());
            content.setText(history.get(position).getRecord());
            dlg.setCancelable(false);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(NoteDetailAty.this);
                    builder.setMessage("是否删除这条笔记？");
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog shown here is dismissed through handler by every path of
                            // DeleteHistoryData.
                            pd = ProgressDialog.show(NoteDetailAty.this, "", "正在加载,请等待...");
                            DeleteHistoryData(history.get(position).getDetailId(), position);
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            });
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the text currently shown in the dialog, which is the entry's Record
                    // field.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(content.getText());
                    ToastUtils.showCenter(NoteDetailAty.this, "笔记内容已复制到剪贴板！");
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
        }
    };

    AdapterView.OnItemClickListener judgeClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int positions, long l) {
            // A handler row whose name is "" or "null" is a blank slot and gets the add menu; any
            // other row gets the call, add, edit and delete menu.
            String contractor = judges.get(positions).getJudge();
            if (contractor.equals("") || contractor.equals("null")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NoteDetailAty.this);
                builder.setItems(getResources().getStringArray(R.array.note_detail_add_contractor), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                // No court is set while the field still shows the placeholder text
                                // from getData, so adding a handler is refused until one is
                                // chosen.
                                if (tvJurisdiction.getText().toString().equals("设置管辖机关后可匹配承办人电话")) {
                                    ToastUtils.showCenter(NoteDetailAty.this, "请先设置管辖机关！");
                                } else {
                                    // Adds a new handler with id 0 and duty "0", passing the court
                                    // text as shown.
                                    ShowContractor(1, 7, noteId, 0, "0", tvJurisdiction.getText().toString());
                                }
                                break;
                            case 1:
                                // The second choice only closes the dialog.
                                break;
                        }
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(NoteDetailAty.this);
                builder.setItems(getResources().getStringArray(R.array.note_detail_contractor), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Server id of the clicked row, used by the edit and delete choices.
                        int judgeId = judges.get(positions).getId();
                        switch (i) {
                            case 0:
                                // Stored in the field first so that a later permission grant can
                                // still dial it.
                                tel = judges.get(positions).getTel();
                                testCall();
                                break;
                            case 1:
                                ShowContractor(1, 7, noteId, 0, "0", courts);
                                break;
                            case 2:
                                ShowContractor(2, 7, noteId, judgeId, judges.get(positions).getPosition(), courts);
                                break;
                            case 3:
                                DeleteJudgeData(positions, judgeId);
                                break;
                        }
                        dialogInterface.dismiss();
                    }

                });
                builder.show();

            }
        }

    };

    /**
     * classify 2 opens SharePage without waiting for a result; any other value opens FilePage with
     * request code 104.
     */
    private void turnTo(int noteId, String our, String other, int position, int classify) {
        intent.putExtra("position", position);
        intent.putExtra("NoteId", noteId);
        intent.putExtra("our", our);
        intent.putExtra("other", other);
        if (classify == 2) {
            intent.setClass(this, SharePage.class);
            startActivity(intent);
        } else {
            intent.setClass(this, FilePage.class);
            startActivityForResult(intent, 104);
        }
    }

    private void turnToRemind(int noteId, String our, String other, int position, int classify) {
        intent.putExtra("position", position);
        intent.putExtra("NoteId", noteId);
        intent.putExtra("our", our);
        intent.putExtra("other", other);
        intent.setClass(this, RemindAddPage.class);
        startActivity(intent);
    }

    /**
     * Looks up guarantee providers for a court and amount flag; an empty result shows a toast, a
     * non-empty one opens OrderManagementPage with the case details, and a non-200 code does
     * nothing.
     */
    private void InquireProvider(String court, String rmb) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                "http://api.notes.example:88/api/FWArchive?Court=" + court + "&" + "EnsureRMB=" + rmb,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            if (error_code.equals("200")) {
                                int length = new JSONObject(s).getJSONArray("result").length();
                                if (length == 0) {
                                    ToastUtils.showCenter(NoteDetailAty.this, "很抱歉，您所选择的管辖机关还没有保函服务机构。");
                                } else {
                                    intent.setClass(NoteDetailAty.this, OrderManagementPage.class);
                                    intent.putExtra("noteId", noteId);
                                    intent.putExtra("ourSide", tvOur.getText().toString());
                                    intent.putExtra("otherSide", tvOther.getText().toString());
                                    intent.putExtra("caseType", caseType);
                                    intent.putExtra("level", trialLevel);
                                    intent.putExtra("jurisdiction", tvJurisdiction.getText().toString());
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(NoteDetailAty.this, volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * A second tap on tvMore while the menu is showing closes it instead of opening another one.
     */
    public void ShowPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window, null, false);
        ListView lv = (ListView) view.findViewById(R.id.lv_popup);
        // Status is 0 until getData answers, so an early tap always shows popupData1.
        if (Status != 0) {
            popupAdapter = new PopupAdapter(this, popupData2, hasnew);
        } else {
            popupAdapter = new PopupAdapter(this, popupData1, hasnew);
        }
        lv.setAdapter(popupAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String our = tvOur.getText().toString().trim();
                String other = tvOther.getText().toString().trim();
                //按菜单文字对应功能：0保函，1共享，2归档，3添加提醒
                switch (Arrays.asList(getResources().getStringArray(R.array.note_detail_function)).indexOf(adapterView.getItemAtPosition(i))) {

                    case 0:
                        String jurisdiction = tvJurisdiction.getText().toString();
                        if (jurisdiction.equals("设置管辖机关后可匹配承办人电话")) {
                            ToastUtils.showCenter(NoteDetailAty.this, "很抱歉，您尚未设置保函管辖机关。");
                        } else {
                            InquireProvider(jurisdiction, "1");
                        }
                        break;
                    case 1:
                        turnTo(noteId, our, other, 8, 2);
                        break;
                    case 2:
                        turnTo(noteId, our, other, 8, 3);
                        break;
                    default:
                        turnToRemind(noteId, our, other, 8, 4);
                        break;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        popupWindow = new PopupWindow(view);
        // The window is three times as wide as tvMore.
        popupWindow.setWidth(tvMore.getWidth() * 3);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Touches inside the window that the list rows do not consume reach this listener, which
        // closes the window and consumes them.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return true;
            }
        });
        // Shown just below tvMore, offset one pixel down.
        popupWindow.showAsDropDown(tvMore, 0, 1);
    }

    /**
     * Dials at once if CALL_PHONE is already granted; otherwise asks for it, and
     * onRequestPermissionsResult dials after the grant.
     */
    public void testCall() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // 未授权时申请拨号权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            callPhone();
        }
    }

    /**
     * ACTION_CALL starts the call to tel directly; the second permission check returns without
     * dialing if the permission is missing.
     */
    public void callPhone() {


        Intent intentCalling = new Intent(Intent.ACTION_CALL);
        intentCalling.setData(Uri.parse("tel:" + tel));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intentCalling);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    ToastUtils.showCenter(this, "Permission Denied");
                }
                return;
            }
        }
        // Any other request code goes to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 点击置顶：同一条笔记连续点击时切换置顶状态的显示
    private DetailAdapter.DetailClickListener mListener = new DetailAdapter.DetailClickListener() {
        // Sets the pin view's color and sends a PUT for the entry. Trace for an entry with IsTop 0
        // clicked first: times is reset to 1, so top stays 0 and the text turns orange, times
        // becomes 0. A second click on the same row before the list reloads flips top to 1, so the
        // text becomes transparent, and times goes back to 1.
        @Override
        public void detailOnClick(int pos, View view) {
            // Clicks the helper reports as a fast repeat are ignored.
            if (!NoDoubleClickUtils.isFastDoubleClick(R.id.note_detail_list_top)) {
                int top = history.get(pos).getIsTop();
                TextView unTop = (TextView) view.findViewById(R.id.note_detail_list_top);
                if (x != pos) {
                    times = 1;
                    x = pos;
                }
                if (times == 0) {
                    top = changeInt(top);
                }
                unTop.setText("置顶");
                if (top == 0) {
                    unTop.setTextColor(getResources().getColor(R.color.colorOrange));
                } else {
                    unTop.setTextColor(getResources().getColor(R.color.transparent));
                }
                times = changeInt(times);
                // Sent on every accepted click; a 200 response resets page and reloads the first
                // history page.
                setToTop(history.get(pos).getDetailId());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further requests from this screen are processed.
        requestQueue.stop();
    }

    /**
     * Flips 0 to 1 and any other value to 0, for example 1 gives 0 and 2 gives 0.
     */
    public int changeInt(int a) {
        if (a == 0) {
            return 1;
        } else {
            return 0;
        }

    }
}
