/*
 * Shows one note's case fields, a paged history of its entries, a quick-reply spinner and an input
 * for adding entries, all backed by Volley requests on one shared queue. onCreate reads the user
 * id from preferences and the note id, item and case type from the launching intent, builds the
 * widgets, then queues three independent loads: history page 1, quick replies and the note's
 * fields. Responses arrive on the main thread and update shared state: the history list, the page
 * counter, the spinner items and Status. The progress dialog pd is replaced for each operation and
 * is closed through handler when getData, CreateNote or DeleteHistoryData finishes. Pinning,
 * adding, deleting and date edits send requests and then reload or patch the list, while the menu
 * and jump labels open other pages through the reused intent.
 */
package com.obvozo.anan.activity.note;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import com.obvozo.anan.adapter.DetailAdapter;
import com.obvozo.anan.adapter.PopupAdapter;
import com.obvozo.anan.adapter.RemindTimeAdapter;
import com.obvozo.anan.data.HistoryData;
import com.obvozo.anan.data.RemindTimeData;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ListViewUtils;
import com.obvozo.anan.utils.NoDoubleClickUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记详情页面
 */
public class NoteDetailMixAty extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reassigned each time a loading dialog is shown, so handler always dismisses the most recent
     * one.
     */
    private ProgressDialog pd;
    RequestQueue requestQueue;
    /**
     * A single instance is used both as the result sent back on exit and for every page launched,
     * so extras from earlier launches stay on it.
     */
    Intent intent;
    /**
     * item comes from the caller: 3 switches mode to 1 (read-only), and 2 makes the back button
     * return result code 2; mode stays 0 otherwise.
     */
    private int item, noteId, userId, mode;
    private String caseType;
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvMore;
    private Button addBtn;
    /**
     * 1-based history page index: incremented before each load-more, decremented when that load
     * fails with a network error, and reset to 1 on every full reload.
     */
    private int page = 1;
    /**
     * times and x track pin taps: x is the last tapped row and times flips on each tap of that
     * row. x starts at 100000, so the first tap on any row below that index resets times to 1.
     */
    private int times = 1;
    private int x = 100000;
    private SpringView springView;
    private ListView historyList;
    /**
     * Adapter data for the history list: cleared when a page-1 reload succeeds and appended to on
     * load-more.
     */
    private List<HistoryData> history = new ArrayList<HistoryData>();
    private DetailAdapter detailAdapter;
    private RemindTimeAdapter remindTimeAdapter;
    private Spinner spFast;
    private EditText etNotice;
    private PopupWindow popupWindow;
    /**
     * Spinner items: onCreate adds a prompt entry that sits at index 0, and the quick replies from
     * the server follow it.
     */
    private List<RemindTimeData> shortCut = new ArrayList<RemindTimeData>();
    /**
     * Menu entries: popupData1 holds two items and is used while Status is 0, popupData2 holds
     * only the first item and is used otherwise.
     */
    private List<String> popupData1 = new ArrayList<String>();
    private List<String> popupData2 = new ArrayList<String>();
    private PopupAdapter popupAdapter;
    ScrollView scrollView;
    /**
     * Set from the server in getData; 1 changes the input hint, and any non-zero value shortens
     * the more menu.
     */
    private int Status;
    /**
     * Created on the main thread, so it runs there; any message just dismisses the current pd,
     * which is how request callbacks close the loading dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };
    private TextView tvOur, tvOther, tvCaseType, tvOurText, tvDate, tvFileDate, tvOurJump, tvOtherJump, tvDateJump;
    private RelativeLayout rlOther, rlTime;

    /**
     * calendar is captured in initWidget and gives the date picker its initial date; mYear, mMonth
     * and mDay hold the last picked date.
     */
    Calendar calendar;
    int mYear;
    int mMonth;
    int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_note_detail_mix);
        // Private preferences; userId falls back to 0 when nothing is stored.
        SharedPreferences share = getSharedPreferences("userInfo", 0);
        userId = share.getInt("userId", 0);
        requestQueue = Volley.newRequestQueue(this);
        intent = new Intent();
        Intent father = getIntent();
        item = father.getIntExtra("item", 0);
        noteId = father.getIntExtra("id", 0);
        caseType = father.getStringExtra("caseType");
        // Must come before initWidget, which reads mode to hide the editing controls.
        if (item == 3) mode = 1;//只读模式
        // Views and the caseType-based layout must exist before any response callback writes to
        // them.
        initWidget();
        //笔记详情
        getHistory("http://api.legalnotes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=" + 1, 0, 0);
        //快捷回复列表
        getQuickReply();
        // This dialog belongs to getData, whose success, failure and parse-error paths all post to
        // handler. Responses are delivered on the main thread after onCreate returns, so pd is set
        // before they run.
        pd = ProgressDialog.show(this, "", "正在加载,请等待...");
        getData();
        // Only indexes 1 and 2 of the resource array are used; menu position 0 is the same entry
        // in both lists.
        String[] functionList = getResources().getStringArray(R.array.note_detail_function);
        popupData1.add(functionList[1]);
        popupData1.add(functionList[2]);
        popupData2.add(functionList[1]);
        // Added synchronously while the quick-reply response can only be delivered after onCreate,
        // so this prompt stays at index 0, which the spinner listener ignores.
        shortCut.add(new RemindTimeData("3000", "在笔记中添加快捷短语"));
    }


    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvMore = (TextView) findViewById(R.id.note_detail_title_view_right);
        addBtn = (Button) findViewById(R.id.detail_mix_add_btn);
        springView = (SpringView) findViewById(R.id.detail_mix_spring_view);
        tvTitle.setText("笔记详情");
        tvMore.setText("···");

        tvBack.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        //上拉加载
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setListener(new SpringView.OnFreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadmore() {
                // page is advanced before the request; if the request fails, getHistory rolls it
                // back because temp is 1 here.
                page++;
                getHistory("http://api.legalnotes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=" + page, 1, 0);
                // The footer animation ends right away instead of waiting for the response.
                springView.onFinishFreshAndLoad();
            }
        });
        springView.setFooter(new DefaultFooter(this));
        historyList = (ListView) findViewById(R.id.detail_mix_history_list);
        //笔记历史列表的点击操作
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Opens a detail dialog for the tapped row; position is captured for the delete
                // button below.
                final AlertDialog dlg = new AlertDialog.Builder(NoteDetailMixAty.this).create();
                dlg.show();
                Window window = dlg.getWindow();
                window.setContentView(R.layout.dialog_note_detail_history);
                TextView tvText = (TextView) window.findViewById(R.id.dialog_text);
                TextView tvTime = (TextView) window.findViewById(R.id.dialog_time);
                final TextView tvContent = (TextView) window.findViewById(R.id.dialog_content);
                Button btnDelete = (Button) window.findViewById(R.id.dialog_delete_btn);
                TextView btnCopy = (TextView) window.findViewById(R.id.dialog_copy_btn);
                TextView btnClose = (TextView) window.findViewById(R.id.dialog_close_btn);
                tvText.setText(history.get(position).getUserName() + "新增了该笔记");
                tvTime.setText(history.get(position).getAddDate());
                tvContent.setText(history.get(position).getRecord());
                // Back and outside taps do not close it; only the delete and close buttons do.
                dlg.setCancelable(false);
                ////////////////////删除笔记
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //加载动画
                        pd = ProgressDialog.show(NoteDetailMixAty.this, "", "正在加载,请等待...");
                        pd.setCanceledOnTouchOutside(true);
                        // The row is removed by this captured index only after the server
                        // confirms, so the list must keep its order until the response arrives.
                        DeleteHistoryData(history.get(position).getDetailId(), position);
                        dlg.dismiss();
                    }
                });
                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the text shown in the dialog, which is the row's Record.
                        cm.setText(tvContent.getText());
                        ToastUtils.showCenter(NoteDetailMixAty.this, "笔记内容已复制到剪贴板！");
                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });
            }
        });
        spFast = (Spinner) findViewById(R.id.detail_mix_problem);
        spFast.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry, so only a real quick reply is written into the
                // input, replacing whatever text was there.
                if (position > 0) {
                    etNotice.setText(spFast.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //输入框内部滑动
        etNotice = (EditText) findViewById(R.id.detail_mix_notice);
        // The input scrolls its own text. Touching it asks its parents not to intercept the drag,
        // so the text scrolls instead of the page. Returning false lets the EditText still handle
        // the event.
        etNotice.setMovementMethod(ScrollingMovementMethod.getInstance());
        etNotice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        //scrollview滑动
        scrollView = (ScrollView) findViewById(R.id.detail_mix_scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the page give interception back to the input's parent, so the
                // ScrollView can scroll again after the input has blocked it.
                etNotice.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Captured once here; every picker opens at this date.
        calendar = Calendar.getInstance();
        tvOur = (TextView) findViewById(R.id.detail_mix_our_name);
        tvOther = (TextView) findViewById(R.id.detail_mix_other_name);
        tvCaseType = (TextView) findViewById(R.id.detail_mix_type_name);
        tvOurText = (TextView) findViewById(R.id.detail_mix_our);
        tvDate = (TextView) findViewById(R.id.detail_mix_date);
        tvFileDate = (TextView) findViewById(R.id.detail_mix_date_text);
        tvOurJump = (TextView) findViewById(R.id.detail_mix_our_jump);
        tvOtherJump = (TextView) findViewById(R.id.detail_mix_other_jump);
        tvDateJump = (TextView) findViewById(R.id.detail_mix_date_jump);
        rlOther = (RelativeLayout) findViewById(R.id.detail_mix_other_layout);
        rlTime = (RelativeLayout) findViewById(R.id.detail_mix_date_layout);
        tvOurJump.setOnClickListener(this);
        tvOtherJump.setOnClickListener(this);
        tvDateJump.setOnClickListener(this);
        // Read-only mode removes the menu, the add button, the spinner and the input.
        // getQuickReply also skips showing the spinner when mode is 1.
        switch (mode) {
            case 1://只读模式
                tvMore.setText("");
                tvMore.setEnabled(false);
                addBtn.setVisibility(View.GONE);
                spFast.setVisibility(View.GONE);
                etNotice.setVisibility(View.GONE);
        }

        //按案件类型显示不同的字段
        switch (caseType) {
            case "法律意见":
            case "合同服务":
                rlTime.setVisibility(View.GONE);
                break;
            case "法律咨询":
            case "潜在客户":
                rlOther.setVisibility(View.GONE);
                rlTime.setVisibility(View.GONE);
                break;
            case "法律顾问":
                rlOther.setVisibility(View.GONE);
                // This type keeps the date row and relabels it.
                tvDate.setText("上次签约日期：");
                break;
            case "其他":
                rlOther.setVisibility(View.GONE);
                rlTime.setVisibility(View.GONE);
                // This type relabels the first row; its jump label then opens ModifyPage instead
                // of the party page.
                tvOurText.setText("笔记名称：");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.note_detail_title_view_left:
                // item 2 returns result code 2 with the shared intent; any other value only
                // finishes.
                switch (item) {
                    case 1:
                        finish();
                        break;
                    case 2:
                        setResult(2, intent);
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
                break;
            case R.id.detail_mix_add_btn:
                // An empty input shows a prompt and sends nothing; whitespace-only text still
                // counts as input.
                if (etNotice.length() > 0) {
                    //加载动画
                    pd = ProgressDialog.show(NoteDetailMixAty.this, "", "正在加载,请等待...");
                    // Touching outside closes the dialog, but the request still completes and
                    // refreshes the list.
                    pd.setCanceledOnTouchOutside(true);
                    CreateNote();
                } else {
                    ToastUtils.showCenter(NoteDetailMixAty.this, R.string.input_note);
                }
                break;
            case R.id.note_detail_title_view_right:
                ShowPopWindow();
                break;
            case R.id.detail_mix_our_jump:
                // Request code 100 for ModifyPage with the current name, otherwise 101 for the
                // party page with position 1 and whichSide 0. Results are handled by result code
                // in onActivityResult.
                if (caseType.equals("其他")) {
                    Modify(1, noteId, tvOur.getText().toString());
                } else {
                    ShowInfo(1, 0, noteId, caseType);
                }

                break;
            case R.id.detail_mix_other_jump:
                // The other-side page uses position 2 and whichSide 1.
                ShowInfo(2, 1, noteId, caseType);
                break;
            case R.id.detail_mix_date_jump:
                showDatePicker();
                break;
        }

    }

    //展示时间选择器
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mYear = year;
                mMonth = month;
                mDay = dayOfMonth;
                // DatePicker months are 0-based, so 1 is added and month and day are zero-padded:
                // month index 2 and day 5 become "-03-05". The formatted text is then saved right
                // away through SaveData with no confirmation.
                tvFileDate.setText(mYear + "-" +
                        ((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)) + "-" + (mDay < 10 ? ("0" + mDay) : mDay));
                //保存修改
                SaveData(13, noteId, tvFileDate.getText().toString());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();

    }

    private void setToTop(final int temp) {
        // PUT with the row's detail id. On error_code 200 it resets page to 1 and reloads with
        // temp 0, which replaces all rows with the server's current list.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, "http://api.legalnotes.example:88/api/Detail?id=" + temp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any other code is ignored silently, and a parse failure is only
                            // logged.
                            String error_code = new JSONObject(response).getString("error_code");
                            if (error_code.equals("200")) {
                                page = 1;
                                getHistory("http://api.legalnotes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=" + page, 0, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorUtils.ErrorToast(NoteDetailMixAty.this, error.toString());
                    }
                }

        );
        requestQueue.add(stringRequest);
    }

    private void getData() {
        // Loads the note's fields for this note id and user id.
        StringRequest mRequest = new StringRequest(Request.Method.GET, "http://api.legalnotes.example:88/api/Note/?id=" + noteId + "&UserId=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject;
                            // Both error_code and reason must be present; if either is missing a
                            // JSONException skips every update, and finally still closes the
                            // dialog.
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                jsonObject = new JSONObject(response).getJSONObject("result");
                                // Kept for ShowPopWindow; only Status 1 also changes the input
                                // hint.
                                Status = jsonObject.getInt("Status");
                                if (Status == 1) {
                                    etNotice.setHint("归档后，仍可以添加笔记，不超过2000字");
                                }
                                String our = CheckUtils.changeStr(jsonObject.getString("OurSide"));
                                String other = CheckUtils.changeStr(jsonObject.getString("OtherSide"));
                                // This local shadows the field, so the layout and the jump labels
                                // keep using the case type from the intent.
                                String caseType = CheckUtils.changeStr(jsonObject.getString("CaseType"));
                                String date = CheckUtils.changeStr(jsonObject.getString("CreateDate"));
                                tvOur.setText(our);
                                tvOther.setText(other);
                                tvCaseType.setText(caseType);
                                // Keeps the part before "T", so a value like "YYYY-MM-DDThh:mm:ss"
                                // shows as "YYYY-MM-DD".
                                tvFileDate.setText(date.split("T")[0]);
                            } else ToastUtils.showCenter(NoteDetailMixAty.this, reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on success, server error and parse error alike, so the loading
                            // dialog always closes.
                            handler.sendEmptyMessage(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                        ErrorUtils.ErrorToast(NoteDetailMixAty.this, error.toString());
                        handler.sendEmptyMessage(0);
                    }
                });
        requestQueue.add(mRequest);
    }

    //笔记历史列表
    private void getHistory(String url, final int temp, final int p) {

        // Loads one history page from url. temp 0 replaces the rows and temp 1 appends them
        // (load-more). A new adapter is set each time, and the list height is recomputed
        // afterwards.
        StringRequest mRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                JSONObject jsonObject;
                                // Clearing happens only after a 200 response, so a failed reload
                                // leaves the old rows on screen.
                                if (temp == 0) {
                                    history.clear();
                                }
                                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                    jsonObject = (JSONObject) jsonArray.get(i);
                                    //历史记录的详情列表
                                    HistoryData hData = new HistoryData();
                                    hData.setUserId(jsonObject.getInt("UserId"));
                                    hData.setDetailId(jsonObject.getInt("DetailId"));
                                    hData.setNoteId(jsonObject.getInt("NoteId"));
                                    hData.setIsTop(jsonObject.getInt("IsTop"));
                                    hData.setUserName(jsonObject.getString("UserName"));
                                    hData.setTitle(jsonObject.getString("Title"));
                                    hData.setRecord(jsonObject.getString("Record"));
                                    // Server timestamps have their "T" replaced by a space for
                                    // display.
                                    hData.setCreateDate(jsonObject.getString("CreateDate").replace("T", " "));
                                    hData.setAddDate(jsonObject.getString("AddDate").replace("T", " "));
                                    history.add(hData);
                                }
                                detailAdapter = new DetailAdapter(NoteDetailMixAty.this, history, mListener);
                                historyList.setAdapter(detailAdapter);
                                new ListViewUtils().setListViewHeightBasedOnChildren(historyList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                        // Only load-more rolls page back, so the same page is asked for again next
                        // time: 3 drops back to 2. A failed reload leaves page as it is.
                        if (temp == 1) page--;
                    }
                });
        requestQueue.add(mRequest);
    }

    /**
     * Pin toggle for a row. Debouncing is keyed on the pin view's id, so quick taps on any row are
     * dropped together.
     */
    private DetailAdapter.DetailClickListener mListener = new DetailAdapter.DetailClickListener() {
        @Override
        public void detailOnClick(int position, View v) {
            if (NoDoubleClickUtils.isFastDoubleClick(R.id.note_detail_list_top))
                return;
            // The stored IsTop only changes after a reload. Repeated taps on the same row are
            // tracked with times instead.
            int top = history.get(position).getIsTop();
            TextView tv = (TextView) v.findViewById(R.id.note_detail_list_top);
            if (x != position) {
                times = 1;
                x = position;
            }
            // Trace with IsTop 0: the first tap keeps top 0, turns the pin orange and sets times
            // to 0. A second tap flips top to 1, turns the pin transparent and sets times back to
            // 1.
            if (times == 0) {
                top = changeInt(top);
            }
            if (top == 0) {
                tv.setTextColor(getResources().getColor(R.color.colorOrange));
            } else tv.setTextColor(getResources().getColor(R.color.transparent));
            times = changeInt(times);
            // The request is sent on every accepted tap, whatever color was just shown.
            setToTop(history.get(position).getDetailId());
        }
    };

    //获取快捷回复列表
    public void getQuickReply() {
        // Appends the server's quick replies after the prompt entry; nothing is cleared, so each
        // call adds the replies again.
        StringRequest mRequest = new StringRequest(Request.Method.GET, "http://api.legalnotes.example:88/api/Custom/Common/GetQuickReply",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                JSONObject jsonObject;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = (JSONObject) jsonArray.get(i);
                                    RemindTimeData data = new RemindTimeData();
                                    data.setTypeId(jsonObject.getString("TypeId"));
                                    data.setTypeName(jsonObject.getString("TypeName"));
                                    shortCut.add(data);
                                }
                                // The spinner is given its adapter and shown only outside
                                // read-only mode.
                                if (mode != 1) {
                                    remindTimeAdapter = new RemindTimeAdapter(NoteDetailMixAty.this, shortCut);
                                    spFast.setAdapter(remindTimeAdapter);
                                    spFast.setVisibility(View.VISIBLE);
                                }

                            } else ToastUtils.showCenter(NoteDetailMixAty.this, reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                    }
                });
        requestQueue.add(mRequest);
    }

    //添加新笔记
    public void CreateNote() {
        String notice = etNotice.getText().toString();
        // Title is the string form of the selected spinner item, or empty when there is no
        // selection.
        String type = spFast.getSelectedItem() == null ? "" : spFast.getSelectedItem().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Title", type);
        params.put("Record", notice);
        params.put("NoteId", String.valueOf(noteId));
        params.put("UserId", String.valueOf(userId));
        // The POST body is a JSON object of four string fields built from the map.
        JSONObject parameter = new JSONObject(params);
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.POST,
                "http://api.legalnotes.example:88/api/Detail/" + 1, parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response object is turned back into a string and parsed again to
                            // read its two keys.
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if (error_code.equals("200")) {
                                // page is reset so a later load-more continues from page 2. The
                                // rows are replaced with page 1, the input is cleared and the
                                // spinner goes back to the prompt, which its listener ignores.
                                page = 1;
                                getHistory("http://api.legalnotes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=" + 1, 0, 1);
                                etNotice.setText("");
                                spFast.setSelection(0, true);
                            } else ToastUtils.showCenter(NoteDetailMixAty.this, reason);
                            // Closes the dialog for both success and server error; the catch below
                            // does the same for parse errors.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        ErrorUtils.ErrorToast(NoteDetailMixAty.this, error.toString());
                        handler.sendEmptyMessage(0);
                    }
                });
        // A 60-second timeout with zero retries, so a slow POST is never resent and cannot add the
        // same entry twice.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(mRequest);
    }


    //删除笔记
    public void DeleteHistoryData(int i, final int position) {
        // DELETE by detail id. On success the row is removed locally by position, with no reload,
        // and page is left unchanged.
        StringRequest deleteRequest = new StringRequest(Request.Method.DELETE,
                "http://api.legalnotes.example:88/api/Detail?id=" + i,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if (error_code.equals("200")) {
                                history.remove(position);
                                detailAdapter.notifyDataSetChanged();
                                new ListViewUtils().setListViewHeightBasedOnChildren(historyList);
                            } else ToastUtils.showCenter(NoteDetailMixAty.this, reason);
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        ErrorUtils.ErrorToast(NoteDetailMixAty.this, error.toString());
                        handler.sendEmptyMessage(0);
                    }
                });
        // A 60-second timeout with one retry, so the DELETE may be sent a second time after a
        // timeout.
        deleteRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(deleteRequest);
    }


    //保存详情信息
    public void SaveData(int i, int noteId, String info) {
        // PUT with a selector i, the note id and the new value in the query string. Success is
        // silent; only server errors and network errors are shown.
        StringRequest mRequest = new StringRequest(Request.Method.PUT,
                "http://api.legalnotes.example:88/api/Note/?id=" + i + "&NoteId=" + noteId + "&para1=" + info,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if (!error_code.equals("200")) {
                                ToastUtils.showCenter(NoteDetailMixAty.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ErrorUtils.ErrorToast(NoteDetailMixAty.this, error.toString());
                    }
                });
        mRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(mRequest);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code, so any launched page returning 1 or 2
        // updates our side or the other side.
        switch (resultCode) {
            case 1:
                String our = data.getExtras().getString("result");
                tvOur.setText(our);
                break;
            case 2:
                String other = data.getExtras().getString("result");
                tvOther.setText(other);
                break;
        }

    }

    //修改资料
    private void Modify(int info, int noteId, String name) {
        // Extras are added to the shared intent before launching ModifyPage for result 100.
        intent.putExtra("position", info);
        intent.putExtra("noteId", noteId);
        intent.putExtra("info", name);
        intent.setClass(this, ModifyPage.class);
        startActivityForResult(intent, 100);
    }

    //展示当事人资料
    private void ShowInfo(int temp, int which, int noteId, String caseType) {
        // Opens the party page for result 101; its returned result code picks which name
        // onActivityResult updates.
        intent.setClass(NoteDetailMixAty.this, PartyInformationPage.class);
        intent.putExtra("position", temp);
        intent.putExtra("whichSide", which);
        intent.putExtra("noteId", noteId);
        intent.putExtra("caseType", caseType);
        startActivityForResult(intent, 101);
    }

    //跳转
    private void turnTo(int id, String our, String other, int info, int temp) {
        // The note id goes under the key "NoteId" here, unlike the "noteId" key used by Modify and
        // ShowInfo.
        intent.putExtra("position", info);
        intent.putExtra("NoteId", id);
        intent.putExtra("our", our);
        intent.putExtra("other", other);
        // temp 2 opens SharePage without waiting for a result; any other value opens FilePage for
        // result 102.
        if (temp == 2) {
            intent.setClass(NoteDetailMixAty.this, SharePage.class);
            startActivity(intent);
        } else {
            intent.setClass(NoteDetailMixAty.this, FilePage.class);
            startActivityForResult(intent, 102);
        }

    }

    //更多菜单
    public void ShowPopWindow() {
        // Acts as a toggle: a second tap on the more button closes the open menu and drops its
        // reference.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_window, null, false);
            ListView listPopup = (ListView) view.findViewById(R.id.lv_popup);
            // Any non-zero Status gives a one-entry menu, so only position 0 can be picked.
            if (Status != 0) {
                popupAdapter = new PopupAdapter(this, popupData2);
            } else {
                popupAdapter = new PopupAdapter(this, popupData1);
            }
            listPopup.setAdapter(popupAdapter);
            listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String our = tvOur.getText().toString().trim();
                    String other = tvOther.getText().toString().trim();
                    switch (position) {
                        case 0:
                            // Position 0 goes to the share page and position 1 to the file page,
                            // with the current trimmed names of both sides.
                            turnTo(noteId, our, other, 8, 2);
                            break;
                        case 1:
                            turnTo(noteId, our, other, 8, 3);
                            break;
                    }
                    // The menu is closed after a pick so the next tap on the more button builds a
                    // fresh one.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }

                }
            });
            //在标题栏右侧按钮下方弹出
            popupWindow = new PopupWindow(view);
            // Three times the more button's width, which has a real value only after the title bar
            // has been laid out.
            popupWindow.setWidth(tvMore.getWidth() * 3);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            // Touches that reach the content view itself close the menu, and returning true
            // consumes them.
            popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    return true;
                }
            });
            int xMargin = 0;
            int yMargin = 1;
            // Drops the menu right below the more button, left-aligned and 1 pixel lower.
            popupWindow.showAsDropDown(tvMore, xMargin, yMargin);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue when the page is destroyed.
        requestQueue.stop();
    }

    /**
     * Maps 0 to 1 and any other value to 0, so 1 gives 0 and 5 also gives 0.
     */
    public int changeInt(int a) {
        if (a == 0) a = 1;
        else a = 0;

        return a;
    }

}
