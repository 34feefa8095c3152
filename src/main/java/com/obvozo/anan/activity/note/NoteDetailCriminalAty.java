/*
 * Shows one criminal-case note: its case fields, a paged list of history entries, a contractor
 * list, and a box for adding new entries. onCreate reads the user and note ids, then queues four
 * Volley requests (first history page, quick replies, contractors, note fields); their responses
 * fill the shared lists or the text views on the main thread. Field edits open other screens with
 * startActivityForResult, and onActivityResult copies their results back into the views. The field
 * type records whether anything changed, so the back button can report it to the caller. A
 * progress dialog is shown before some requests and is closed through handler when their callbacks
 * finish.
 */
package com.obvozo.anan.activity.note;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.obvozo.anan.activity.ModifySelect;
import com.obvozo.anan.adapter.DetailAdapter;
import com.obvozo.anan.adapter.JudgeAdapter;
import com.obvozo.anan.adapter.PopupAdapter;
import com.obvozo.anan.adapter.RemindTimeAdapter;
import com.obvozo.anan.data.HistoryData;
import com.obvozo.anan.data.JudgeData;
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

//刑事
public class NoteDetailCriminalAty extends AppCompatActivity implements View.OnClickListener {
    /**
     * Launch mode read from the intent: 2 means the caller wants the edited summary returned on
     * back, and 3 opens the note read-only.
     */
    private int item;
    /**
     * Note status from the server; 1 changes the input hint, and any non-zero value shortens the
     * more menu in ShowPopWindow to one entry.
     */
    int Status;
    /**
     * One Intent is reused for every screen launched from here, so extras put for one launch stay
     * on it for the next; it also carries the result set on back.
     */
    Intent intent;
    RequestQueue requestQueue;
    private int noteId;
    private int userId;
    /**
     * Last date picked in showDatePicker; mMonth is zero-based, as DatePicker gives it.
     */
    int mYear, mMonth, mDay;
    private String province,city,area;

    private List<HistoryData> history = new ArrayList<>();
    private List<JudgeData> judges = new ArrayList<>();
    /**
     * Spinner items: index 0 is the fixed tip added in onCreate, and server quick replies follow
     * it.
     */
    private List<RemindTimeData> tips = new ArrayList<>();
    /**
     * Labels for the more menu; popData2 is used when Status is non-zero, popData1 otherwise.
     */
    private List<String> popData1 = new ArrayList<>();
    private List<String> popData2 = new ArrayList<>();
    private ListView historyList, judgeList;
    private TextView tvTitle, tvBack, tvMore, tvFileDate;
    private TextView tvOur, tvOther,tvCaseType, tvLevel, tvJurisdiction,
            tvOurJump, tvOtherJump, tvLevelJump, tvOrgJump, tvDateJump;
    private String courts,courtAddress,caseType,courtType;
    private Spinner spFast;
    private EditText etNotice;
    ScrollView scrollView;
    private Button addBtn;
    private PopupWindow mPopupWindow;
    private PopupAdapter popupAdapter;
    private DetailAdapter detailAdapter;
    private JudgeAdapter judgeAdapter;
    Calendar calendar;
    private RemindTimeAdapter remindTimeAdapter;
    private int position;
    private String tel;
    private ProgressDialog pd;
    private SpringView springView;
    /**
     * Change flag returned to the caller on back: it starts at 3 and is set to 2 after edits such
     * as a new entry, a deleted contractor or most activity results.
     */
    private int type = 3;
    /**
     * page is the last history page requested (5 rows per page); mode 1 is read-only; times and
     * lastPosition track repeated pin taps, with 100000 standing for no row tapped yet.
     */
    private int page = 1, mode = 0, times = 1, lastPosition = 100000;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_note_detail_criminal);

        // Reads the logged-in user's id, which defaults to 0 when none is stored, plus the saved
        // province, city and area.
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sharedPreferences.getInt("userId", 0);
        province = sharedPreferences.getString("province", "");
        city = sharedPreferences.getString("city", "");
        area = sharedPreferences.getString("area", "");
        requestQueue = Volley.newRequestQueue(this);
        intent = new Intent();
        Intent it = getIntent();
        item = it.getIntExtra("item", 0);
        noteId = it.getIntExtra("id", 0);
        caseType = it.getStringExtra("caseType");

        // Must run before initWidget, which hides the input controls when mode is 1.
        switch (item) {
            case 2:
                position = it.getIntExtra("position", 0);
                break;
            case 3:
                mode = 1;
                break;
            default:
                break;
        }

        initWidget();

        // Loads page 1 of history and replaces the list; page already holds 1 at this point.
        String url_detail = "http://api.casenotes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=" + 1;
        getHistory(url_detail, 0, 0);
        getQuickReply();
        getContractor();
        // Among the startup requests, only the callbacks of getData dismiss this dialog, through
        // handler.
        pd = ProgressDialog.show(this, "", "正在加载,请等待...");
        getData();
        // Volley delivers responses on the main thread after onCreate returns, so the fixed tip
        // added below lands at index 0 of tips before getQuickReply appends server items.
        String[] laws = getResources().getStringArray(R.array.note_detail_function);
        // Only entries 1 and 2 of the string array are used; popData2 gets entry 1 alone.
        popData1.add(laws[1]);
        popData1.add(laws[2]);
        popData2.add(laws[1]);
        // Fixed first spinner entry; the spinner listener skips position 0, so this tip is never
        // copied into the note.
        tips.add(new RemindTimeData("3000", "在笔记中添加快捷短语"));

    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvMore = (TextView) findViewById(R.id.note_detail_title_view_right);
        addBtn = (Button) findViewById(R.id.detail_criminal_add_btn);
        springView = (SpringView) findViewById(R.id.detail_criminal_spring_view);

        tvTitle.setText("笔记详情");
        tvMore.setText("···");
        tvBack.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        // Pulls come only from the bottom, so the list supports load-more; onRefresh does nothing.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadmore() {
                // Advances page before requesting; getHistory's error path steps it back so the
                // same page is asked for again next time.
                page++;
                String detail_url = "http://api.casenotes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=" + page;
                getHistory(detail_url, 1, 0);
                // Ends the pull animation right after the request is queued, without waiting for
                // the response.
                springView.onFinishFreshAndLoad();
            }
        });
        DefaultFooter footer = new DefaultFooter(this);
        springView.setFooter(footer);
        historyList = (ListView) findViewById(R.id.detail_criminal_history_list);
        // Tapping a history row opens a dialog with its author, time and text, plus delete, copy
        // and close buttons.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final AlertDialog dlg = new AlertDialog.Builder(NoteDetailCriminalAty.this).create();
                dlg.show();
                Window window = dlg.getWindow();
                window.setContentView(R.layout.dialog_note_detail_history);

                final TextView dialog_text = (TextView) window.findViewById(R.id.dialog_text);
                TextView dialog_time = (TextView) window.findViewById(R.id.dialog_time);
                final TextView tvContent = (TextView) window.findViewById(R.id.dialog_content);
                Button btn = (Button) window.findViewById(R.id.dialog_delete_btn);
                TextView copy = (TextView) window.findViewById(R.id.dialog_copy_btn);
                TextView close = (TextView) window.findViewById(R.id.dialog_close_btn);

                dialog_text.setText(history.get(position).getUserName() + "新增了该笔记");
                dialog_time.setText(history.get(position).getAddDate());
                tvContent.setText(history.get(position).getRecord());

                // Only the dialog's own buttons close it.
                dlg.setCancelable(false);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog is closed by handler once DeleteHistoryData's
                        // request finishes; position is the row index captured when this dialog
                        // opened.
                        pd = ProgressDialog.show(NoteDetailCriminalAty.this, "", "正在加载,请等待...");
                        pd.setCanceledOnTouchOutside(true);
                        DeleteHistoryData(history.get(position).getDetailId(), position);
                        dlg.dismiss();
                    }
                });
                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the text shown in the dialog, which is the entry's Record.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        //将文本内容放到系统剪贴板里
                        cmb.setText(tvContent.getText());
                        ToastUtils.showCenter(NoteDetailCriminalAty.this, "笔记内容已复制到剪贴板！");
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
            }
        });
        spFast = (Spinner) findViewById(R.id.detail_criminal_problem);
        spFast.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 is the fixed tip, so only server replies are copied into the note box,
            // and choosing one replaces whatever was typed.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    etNotice.setText(spFast.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        judgeList = (ListView) findViewById(R.id.detail_criminal_judge_list);
        judgeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String judge = judges.get(position).getJudge();
                // org.json returns the text "null" for a JSON null, so both a blank padding row
                // and a null judge count as empty and only offer adding.
                if (judge.equals("") || judge.equals("null")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NoteDetailCriminalAty.this);
                    builder.setItems(getResources().getStringArray(R.array.note_detail_add_contractor), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Opens the contractor editor as a new entry (isNew 1) with id 0
                                // and duty "0", passing the note's court.
                                case 0:
                                    int noteId = NoteDetailCriminalAty.this.noteId;
                                    int isNew = 1, fId = 7;
                                    int id = 0;
                                    String duty = "0", court = NoteDetailCriminalAty.this.courts;
                                    ShowContractor(isNew, fId, noteId, id, duty, court);
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NoteDetailCriminalAty.this);
                    builder.setItems(getResources().getStringArray(R.array.note_detail_contractor), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Dials the contractor's phone and asks for CALL_PHONE first when
                                // it isn't granted.
                                case 0:
                                    tel = judges.get(position).getTel();
                                    testCall();
                                    break;
                                case 1:
                                    int noteId = NoteDetailCriminalAty.this.noteId;
                                    String duty = "0", court = NoteDetailCriminalAty.this.courts;
                                    int isNew = 1, fId = 7, id = 0;
                                    ShowContractor(isNew, fId, noteId, id, duty, court);
                                    break;
                                // Edits this contractor: isNew 2 with its server id and its
                                // Position as duty.
                                case 2:
                                    noteId = NoteDetailCriminalAty.this.noteId;
                                    int id2 = judges.get(position).getId(), fId2 = 7;
                                    String duty2 = judges.get(position).getPosition(), court2 = NoteDetailCriminalAty.this.courts;
                                    ShowContractor(2, fId2, noteId, id2, duty2, court2);
                                    break;
                                // Deletes on the server; the row leaves judges only when the
                                // response reports 200.
                                case 3:
                                    DeleteJudgeData(position, judges.get(position).getId());
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        etNotice = (EditText) findViewById(R.id.detail_criminal_add_notice);
        etNotice.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Telling the parent not to intercept lets a drag inside the note box scroll its text
        // instead of the page; the scroll view's listener below hands interception back as soon as
        // the page itself is touched.
        etNotice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        scrollView = (ScrollView) findViewById(R.id.detail_criminal_scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                etNotice.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // calendar is read once, for the date picker's starting day.
        calendar = Calendar.getInstance();
        tvOur = (TextView) findViewById(R.id.detail_criminal_our_name);
        tvOther = (TextView) findViewById(R.id.detail_criminal_other_name);
        tvCaseType= (TextView) findViewById(R.id.detail_criminal_type_name);
        tvLevel = (TextView) findViewById(R.id.detail_criminal_level_name);
        tvJurisdiction = (TextView) findViewById(R.id.detail_criminal_jurisdiction_name);
        tvFileDate = (TextView) findViewById(R.id.detail_criminal_date_text);
        tvOurJump = (TextView) findViewById(R.id.detail_criminal_our_jump);
        tvOtherJump = (TextView) findViewById(R.id.detail_criminal_other_jump);
        tvLevelJump = (TextView) findViewById(R.id.detail_criminal_level_jump);
        tvOrgJump = (TextView) findViewById(R.id.detail_criminal_jurisdiction_jump);
        tvDateJump = (TextView) findViewById(R.id.detail_criminal_date_jump);
        tvOurJump.setOnClickListener(this);
        tvOtherJump.setOnClickListener(this);
        tvLevelJump.setOnClickListener(this);
        tvOrgJump.setOnClickListener(this);
        tvDateJump.setOnClickListener(this);
        // Read-only mode hides the more menu and all input controls.
        if (mode == 1) {
            tvMore.setText("");
            tvMore.setEnabled(false);
            addBtn.setVisibility(View.GONE);
            spFast.setVisibility(View.GONE);
            etNotice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // For item 2, the party names, trial level, change flag and list position go back with
            // result code 2; any other item just closes.
            case R.id.note_detail_title_view_left:
                switch (item) {
                    case 2:
                        intent.putExtra("OurSide", tvOur.getText().toString());
                        intent.putExtra("OtherSide", tvOther.getText().toString());
                        intent.putExtra("TrialLevel", tvLevel.getText().toString());
                        intent.putExtra("type", type);
                        intent.putExtra("position", position);
                        setResult(2, intent);
                        finish();
                        break;
                    case 1:
                    default:
                        finish();
                        break;
                }
                break;
            case R.id.note_detail_title_view_right:
                ShowPopWindow();
                break;
            case R.id.detail_criminal_date_jump:
                showDatePicker();
                break;
            case R.id.detail_criminal_our_jump:
                // ShowInfo takes the side number first (1 ours, 2 theirs) and the zero-based side
                // index second; onActivityResult maps result codes 1 and 2 back to the matching
                // text views.
                int position = 0, fId = noteId;
                ShowInfo(1, position, fId, caseType);
                break;
            case R.id.detail_criminal_other_jump:
                position = 1;
                fId = noteId;
                ShowInfo(2, position, fId, caseType);
                break;
            case R.id.detail_criminal_level_jump:
                // Position 4 here and 5 below match result codes 4 and 5 handled in
                // onActivityResult.
                Modify(4, noteId, tvLevel.getText().toString());
                break;
            case R.id.detail_criminal_jurisdiction_jump:
                ModifyOrg(5, noteId);
                break;
            case R.id.detail_criminal_add_btn:
                // An empty note box shows a prompt instead of posting.
                if (etNotice.length() > 0) {
                    pd = ProgressDialog.show(this, "", "正在加载,请等待...");
                    pd.setCanceledOnTouchOutside(true);
                    CreateNote();
                } else {
                    ToastUtils.showCenter(this, R.string.input_note);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Pin toggle for a history row, handed to each DetailAdapter. The first tap on a row paints it
     * from the stored IsTop and sets times to 0; a second tap on the same row flips the stored
     * value before painting. Example: with stored IsTop 0, the first tap paints orange and times
     * becomes 0; a second tap while the value is still 0 treats it as 1 and clears the color.
     * Tapping another row resets times to 1.
     */
    private DetailAdapter.DetailClickListener mListener = new DetailAdapter.DetailClickListener() {
        @Override
        public void detailOnClick(int position, View view) {
            // Drops a tap that comes too soon after the previous one, keyed by the pin view's id.
            if (NoDoubleClickUtils.isFastDoubleClick(R.id.note_detail_list_top)){
                return;
            }
            int isTop = history.get(position).getIsTop();
            TextView textView = (TextView) view.findViewById(R.id.note_detail_list_top);
            if (lastPosition != position) {
                times = 1;
                lastPosition = position;
            }
            if (times == 0) {
                isTop = changeInt(isTop);
            }
            // 0 means the row is about to be pinned, so it turns orange; otherwise the color is
            // cleared.
            if (isTop == 0) {
                textView.setTextColor(getResources().getColor(R.color.colorOrange));
            } else {
                textView.setTextColor(getResources().getColor(R.color.transparent));
            }
            times = changeInt(times);
            // Sends the pin request; on success setToTop reloads page 1, which replaces the rows
            // painted here.
            setToTop(history.get(position).getDetailId());
        }
    };

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int day) {
                        mYear = year;
                        mMonth = month;
                        mDay = day;
                        // Pads month and day to two digits and turns the zero-based month into a
                        // calendar month: month index 2 and day 7 end the text with "-03-07".
                        String AddDate = new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
                        tvFileDate.setText(AddDate);
                        // Stores the picked date on the server as field 13 of the note.
                        SaveData(13, noteId, tvFileDate.getText().toString());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void setToTop(int detailId) {
        // PUT carries only the detail id; on a 200 reply the list is reloaded from page 1, so pin
        // order comes from the server.
        String url = "http://api.casenotes.example:88/api/Detail?id=" + detailId;
        StringRequest mStringRequest1 = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            if (error_code.equals("200")) {
                                // Paging restarts because the list is replaced, not appended.
                                page = 1;
                                String url = "http://api.casenotes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=" + 1;
                                getHistory(url, 0, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(NoteDetailCriminalAty.this, volleyError.toString());
            }
        });
        requestQueue.add(mStringRequest1);
    }

    private void getData() {
        // Loads the note's case fields; every outcome, including parse and network errors, sends
        // handler a message so the startup progress dialog closes.
        String url = "http://api.casenotes.example:88/api/Note/?id=" + noteId + "&UserId=" + userId;
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONObject result = new JSONObject(response).getJSONObject("result");
                                Status = result.getInt("Status");
                                // Status 1 keeps input open and changes the hint to say entries
                                // can still be added after archiving, up to 300 characters.
                                if (Status == 1) {
                                    etNotice.setHint("归档后，仍可以添加笔记，不超过300字");
                                }
                                String ourSide = result.getString("OurSide");
                                String otherSide = CheckUtils.changeStr(result.getString("OtherSide"));
                                String caseType = result.getString("CaseType");
                                String TrialLevel = CheckUtils.changeStr(result.getString("TrialLevel"));
                                // courts, courtType and courtAddress are kept because ModifyOrg
                                // and the contractor editor pass them on.
                                courts = CheckUtils.changeStr(result.getString("Court"));
                                courtType = result.getString("CourtType");
                                courtAddress = result.getString("CourtAddress");
                                String CreateDate = CheckUtils.changeStr(result.getString("CreateDate"));

                                tvOur.setText(ourSide);
                                tvOther.setText(otherSide);
                                tvCaseType.setText(caseType);
                                tvLevel.setText(TrialLevel);
                                tvJurisdiction.setText(courts);
                                // Keeps the text before the first "T", dropping the time part of
                                // the server date.
                                tvFileDate.setText(CreateDate.split("T")[0]);
                            } else {
                                ToastUtils.showCenter(NoteDetailCriminalAty.this, reason);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(NoteDetailCriminalAty.this, volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });

        requestQueue.add(mStringRequest);
    }

    private void getContractor() {
        // Loads contractors; judges is cleared only on a 200 reply, so a failed reload leaves the
        // old rows.
        String url_contractor = "http://api.casenotes.example:88/api/NoteJudge?NoteId=" + noteId;
        StringRequest mStringRequest2 = new StringRequest(Request.Method.GET, url_contractor,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            if (error_code.equals("200")) {
                                judges.clear();
                                ContractorAnalysis(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                ErrorUtils.ErrorToast(NoteDetailCriminalAty.this, volleyError.toString());
            }
        });
        requestQueue.add(mStringRequest2);
    }

    /**
     * i chooses between replacing (0) and appending (1) the history list.
     */
    private void getHistory(String url, final int i, final int addRefresh) {
        StringRequest mStringRequest3 = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            if (error_code.equals("200")) {
                                // Non-200 replies leave the list as it was.
                                JSONArray result = new JSONObject(response).getJSONArray("result");
                                int size = result.length();
                                if (i == 0) {
                                    history.clear();
                                }
                                for (int j = 0; j < size; j++) {
                                    JSONObject detail = (JSONObject) result.get(j);
                                    HistoryData hd = new HistoryData();
                                    hd.setUserId(detail.getInt("UserId"));
                                    hd.setDetailId(detail.getInt("DetailId"));
                                    hd.setNoteId(detail.getInt("NoteId"));
                                    hd.setIsTop(detail.getInt("IsTop"));
                                    hd.setUserName(detail.getString("UserName"));
                                    hd.setTitle(detail.getString("Title"));
                                    hd.setRecord(detail.getString("Record"));
                                    hd.setCreateDate(detail.getString("CreateDate").replace("T", " "));
                                    hd.setAddDate(detail.getString("AddDate").replace("T", " "));
                                    history.add(hd);
                                }
                                // A fresh adapter is set on each load, and
                                // setListViewHeightBasedOnChildren runs after every change to the
                                // rows.
                                detailAdapter = new DetailAdapter(NoteDetailCriminalAty.this, history, mListener);
                                historyList.setAdapter(detailAdapter);
                                new ListViewUtils().setListViewHeightBasedOnChildren(historyList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                // Undoes the increment made in onLoadmore so the failed page is requested again:
                // if page 2 fails, page goes back to 1 and the next pull asks for 2.
                if (i == 1) page--;
            }
        });

        requestQueue.add(mStringRequest3);
    }

    /**
     * Appends server quick replies to tips after the fixed entry.
     */
    public void getQuickReply() {
        String quickReplyUrl = "http://api.casenotes.example:88/api/Custom/Common/GetQuickReply";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, quickReplyUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String reason = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray result = new JSONObject(response).getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject detail = (JSONObject) result.get(i);
                                    RemindTimeData rd = new RemindTimeData();
                                    rd.setTypeId(detail.getString("TypeId"));
                                    rd.setTypeName(detail.getString("TypeName"));
                                    tips.add(rd);
                                }
                                // initWidget hid the spinner for mode 1, so it is shown only here
                                // and only when editing is allowed.
                                if (mode != 1) {
                                    remindTimeAdapter = new RemindTimeAdapter(NoteDetailCriminalAty.this, tips);
                                    spFast.setAdapter(remindTimeAdapter);
                                    spFast.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastUtils.showCenter(NoteDetailCriminalAty.this, reason);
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
     * Posts a new history entry whose Title is the string form of the selected spinner item and
     * whose Record is the typed text.
     */
    public void CreateNote() {
        String notice = etNotice.getText().toString();
        Object selected = spFast.getSelectedItem();
        String title = selected != null ? selected.toString() : "";
        String url = "http://api.casenotes.example:88/api/Detail/1";
        Map map = new HashMap<String, String>();
        map.put("Title", title);
        map.put("Record", notice);
        map.put("NoteId", String.valueOf(noteId));
        map.put("UserId", String.valueOf(userId));
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if (error_code.equals("200")) {
                                // Marks the note as changed, clears the box, resets the spinner to
                                // the fixed tip and reloads page 1 so the new entry appears.
                                type = 2;
                                JSONObject result = new JSONObject(String.valueOf(response)).getJSONObject("result");
                                page = 1;
                                String url_detail = "http://api.casenotes.example:88/api/Detail?PageSize=5&id=" + noteId + "&PageIndex=" + 1;
                                getHistory(url_detail, 0, 1);
                                etNotice.setText("");
                                spFast.setSelection(0, true);
                                handler.sendEmptyMessage(0);
                            } else {
                                ToastUtils.showCenter(NoteDetailCriminalAty.this, reason);
                                handler.sendEmptyMessage(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(NoteDetailCriminalAty.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        // 60-second timeout with zero retries, so a timed-out post is not sent a second time.
        json.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        requestQueue.add(json);
    }

    /**
     * Deletes one history entry; position indexes the history list as it stood when the dialog
     * opened.
     */
    public void DeleteHistoryData(int detailId, final int position) {
        String url = "http://api.casenotes.example:88/api/Detail?id=" + detailId;
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if (error_code.equals("200")) {
                                // Removes by the saved index and refreshes the existing adapter
                                // instead of replacing it.
                                history.remove(position);
                                detailAdapter.notifyDataSetChanged();
                                new ListViewUtils().setListViewHeightBasedOnChildren(historyList);
                            } else {
                                ToastUtils.showCenter(NoteDetailCriminalAty.this, reason);
                            }
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(NoteDetailCriminalAty.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        // 60-second timeout and one retry, the same policy SaveData and DeleteJudgeData use.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Updates one note field: item picks the field (13 for the filing date) and para is its new
     * value, both sent in the query string.
     */
    public void SaveData(int item, int noteId, String para) {
        String NoteUrl = "http://api.casenotes.example:88/api/Note/?id=" + item + "&NoteId=" + noteId + "&para1=" + para;
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, NoteUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            // Only a failed update sets type to 2 and shows the reason; success
                            // changes nothing here.
                            if (!error_code.equals("200")) {
                                ToastUtils.showCenter(NoteDetailCriminalAty.this, reason);
                                type = 2;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(NoteDetailCriminalAty.this, volleyError.toString());
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Deletes a contractor by server id, then removes its row by list position.
     */
    public void DeleteJudgeData(final int position, int id) {
        String url = "http://api.casenotes.example:88/api/NoteJudge?id=" + id;
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(response)).getString("reason");
                            if (error_code.equals("200")) {
                                ToastUtils.showCenter(NoteDetailCriminalAty.this, "已删除");
                                type = 2;
                                judges.remove(position);
                                // Puts two blank rows back only when the last contractor was
                                // removed; unlike ContractorAnalysis, it does not pad a single
                                // remaining row to two.
                                AddContractor();
                                judgeAdapter.notifyDataSetChanged();
                                new ListViewUtils().setListViewHeightBasedOnChildren(judgeList);
                            } else {
                                ToastUtils.showCenter(NoteDetailCriminalAty.this, reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(NoteDetailCriminalAty.this, error.toString());
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keyed on resultCode, not requestCode: each editor screen reports which field changed
        // through the code it returns.
        switch (resultCode) {
            case 1:
                tvOur.setText(data.getExtras().getString("result"));
                break;
            case 2:
                tvOther.setText(data.getExtras().getString("result"));
                break;
            case 4:
                tvLevel.setText(data.getExtras().getString("result"));
                break;
            case 5:
                courts = data.getExtras().getString("result");
                tvJurisdiction.setText(courts);
                courtAddress = data.getExtras().getString("address");
                break;
            // The contractor editor's result reloads the whole contractor list from the server.
            case 7:
                getContractor();
                break;
            case 8:
                // Result 8 carries its own change flag (3 when absent) and returns before the line
                // that sets type to 2.
                type = data.getExtras().getInt("type", 3);
                String level = data.getExtras().getString("level");
                tvLevel.setText(level);
                return;
        }
        // Any other result code, including ones not listed, marks the note as changed.
        type = 2;
    }

    /**
     * Opens ModifySelect for the trial level with request code 100.
     */
    private void Modify(int position, int noteId, String level) {
        intent.putExtra("position", position);
        intent.putExtra("noteId", noteId);
        intent.putExtra("level", level);
        intent.setClass(this, ModifySelect.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Passes the court name, type and address loaded in getData, so the jurisdiction screen starts
     * from the current values.
     */
    private void ModifyOrg(int position, int noteId) {
        intent.putExtra("courts", courts);
        intent.putExtra("courtType", courtType);
        intent.putExtra("courtAddress", courtAddress);
        intent.putExtra("position", position);
        intent.putExtra("noteId", noteId);
        intent.setClass(this, ModifyJurisdictionPage.class);
        startActivityForResult(intent, 101);
    }

    private void ShowInfo(int position, int whichSide, int noteId, String caseType) {
        intent.setClass(this, PartyInformationPage.class);
        intent.putExtra("position", position);
        intent.putExtra("whichSide", whichSide);
        intent.putExtra("noteId", noteId);
        intent.putExtra("caseType", caseType);
        startActivityForResult(intent, 102);
    }

    /**
     * position is sent as the field number (7 from every caller here), and onActivityResult
     * reloads contractors on result code 7.
     */
    private void ShowContractor(int isNew, int position, int noteId, int id, String duty, String court) {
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
     * Adds two blank rows only when judges is empty, so the list is not left with zero rows after
     * a delete.
     */
    private void AddContractor() {
        if (judges.size() == 0) {
            for (int i = 0; i < 2; i++) {
                JudgeData hm3 = new JudgeData();
                hm3.setId(0);
                hm3.setNoteId(noteId);
                hm3.setTel("");
                hm3.setJudge("");
                hm3.setJudgeId("0");
                hm3.setPosition("");
                hm3.setRemark("");
                hm3.setCode("");
                judges.add(hm3);
            }
        }
    }

    /**
     * Parses the contractor array into judges and pads it to at least two rows: one contractor
     * from the server gets one blank row, and none gets two.
     */
    private void ContractorAnalysis(String response) {
        try {
            JSONArray result = new JSONObject(response).getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = (JSONObject) result.get(i);
                JudgeData hm = new JudgeData();
                hm.setId(obj.getInt("Id"));
                hm.setNoteId(obj.getInt("NoteId"));
                hm.setTel(obj.getString("Tel"));
                hm.setJudge(obj.getString("Judge"));
                hm.setJudgeId(obj.getString("JudgeId"));
                hm.setPosition(obj.getString("Position"));
                hm.setRemark(obj.getString("Remark"));
                hm.setCode(obj.getString("Code"));
                judges.add(hm);
            }
            // Blank rows have id 0 and an empty judge, which the row click treats as add-only.
            int total = judges.size();
            if (total < 2) {
                for (int i = total; i < 2; i++) {
                    JudgeData hm3 = new JudgeData();
                    hm3.setId(0);
                    hm3.setNoteId(noteId);
                    hm3.setTel("");
                    hm3.setJudge("");
                    hm3.setJudgeId("0");
                    hm3.setPosition("");
                    hm3.setRemark("");
                    hm3.setCode("");
                    judges.add(hm3);
                }
            }
            judgeAdapter = new JudgeAdapter(NoteDetailCriminalAty.this, judges);
            judgeList.setAdapter(judgeAdapter);
            new ListViewUtils().setListViewHeightBasedOnChildren(judgeList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the evaluation screen without asking for a result.
     */
    private void ToEvaluation(int noteId, int id, String name, String court) {
        intent.putExtra("noteId", noteId);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("court", court);
        intent.setClass(this, ContractorEvaluationPage.class);
        startActivity(intent);
    }

    /**
     * type 2 opens SharePage without a result; any other type opens FilePage with request code
     * 104.
     */
    private void turnTo(int noteId, String our, String other, int position, int type) {
        intent.putExtra("position", position);
        intent.putExtra("NoteId", noteId);
        intent.putExtra("our", our);
        intent.putExtra("other", other);
        switch (type) {
            case 2:
                intent.setClass(this, SharePage.class);
                startActivity(intent);
                break;
            default:
                intent.setClass(this, FilePage.class);
                startActivityForResult(intent, 104);
                break;
        }
    }

    /**
     * Toggles the more menu: tapping while it is showing closes it.
     */
    public void ShowPopWindow() {
        if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            return;
        }
        //加载布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window, null, false);

        //找到列表，设置点击事件
        ListView mListView = (ListView) contentView.findViewById(R.id.lv_popup);
        // A non-zero Status shows only popData2's single row, so row 0 (turnTo with type 2) is
        // always present, while row 1 (type 3) appears only when Status is 0.
        if (Status != 0) {
            popupAdapter = new PopupAdapter(this, popData2);
        } else {
            popupAdapter = new PopupAdapter(this, popData1);
        }
        mListView.setAdapter(popupAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int noteId = NoteDetailCriminalAty.this.noteId;
                String our = tvOur.getText().toString().trim(), other = tvOther.getText().toString().trim();
                switch (position) {
                    case 0:
                        turnTo(noteId, our, other, 8, 2);
                        break;
                    case 1:
                        turnTo(noteId, our, other, 8, 3);
                        break;
                    default:
                        break;
                }
                // Clearing the field makes the next ShowPopWindow build a new window instead of
                // dismissing one.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }
        });
        //创建 popupWindow
        mPopupWindow = new PopupWindow(contentView);
        //window 的宽和高
        mPopupWindow.setWidth(tvMore.getWidth() * 3);
        // The width set above is three times the more button's width; the height fits the list.
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        //触摸内容区域时关闭 popupWindow
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                return true;
            }
        });
        // Anchored under the more button, 1 pixel lower.
        mPopupWindow.showAsDropDown(tvMore, 0, 1);
    }

    /**
     * Every message closes pd, whatever its what value; network callbacks use it to close the
     * progress dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }

    };

    /**
     * Dials tel directly when CALL_PHONE is held; otherwise it asks for the permission, and
     * onRequestPermissionsResult dials once it is granted.
     */
    public void testCall() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            callPhone();
        }
    }

    public void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL); //要请求权限的Action
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        // Re-checks the permission so a call is never started without it, and returns silently if
        // it is missing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // 如果请求被取消，grantResults数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //申请成功，进行相应电话操作
                    callPhone();
                } else {
                    // 申请失败，可以继续向用户解释。
                    ToastUtils.showCenter(this, "Permission Denied");
                }
                return;
            }
        }
        // Other request codes go to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so requests still waiting are not dispatched after the activity is gone.
        requestQueue.stop();
    }

    /**
     * Flips a 0/1 flag: 0 gives 1, and any other value gives 0.
     */
    public int changeInt(int num) {
        if (num == 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
