/*
 * Shows and edits one case note held on a REST server: its header fields, judges, reminders and a
 * paged history of text records. onCreate reads the user's stored profile and the note id from the
 * launching Intent, builds the endpoint URLs, then queues three requests on one Volley queue: the
 * note itself (getData), the first history page (getDetail) and the quick phrases (RemindReason).
 * Their responses fill the shared lists judges, remind, history and tips and rebind the matching
 * adapters. Edits are made in child activities started for a result, and onActivityResult maps
 * each result code to a field, saving some of them with SaveData PUT requests. The progress dialog
 * pd is closed by messages to handler from the callbacks of the requests that showed it.
 */
package com.obvozo.anan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.obvozo.anan.Adapter.DetailAdapter;
import com.obvozo.anan.Adapter.DetailRemindAdapter;
import com.obvozo.anan.Adapter.JudgeAdapter;
import com.obvozo.anan.Adapter.PopupAdapter;
import com.obvozo.anan.Adapter.RemindTimeAdapter;
import com.obvozo.anan.Data.DetailData;
import com.obvozo.anan.Data.DetailRemindData;
import com.obvozo.anan.Data.JudgeData;
import com.obvozo.anan.Data.PopupData;
import com.obvozo.anan.Data.RemindTimeData;
import com.obvozo.anan.R;
import com.obvozo.anan.Utils.ListViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetailActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions in testCall and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * item comes from the launching Intent and picks the back-button behaviour; when it is 3, i is
     * set to 1, and getData and RemindReason then hide the editing controls. position is the
     * caller's list index, handed back on return. Status comes from the server; any non-zero value
     * selects the shorter popup menu.
     */
    int userId, item, position, Status, NoteId, i = 0;
    /**
     * court is the default court name built from the stored city and area. getData shows it and
     * saves it when the server's Court value is null.
     */
    String area, city, province, court, tel, level, apiUrl,
            saveUrl, noteUrl, detailUrl, tipsUrl;

    Toast toast;
    View footer;

    private ProgressDialog pd;

    TextView tvTitle,
            tvLeft,
            tvMore,
            tvLoad,
            tvOur,
            tvOther,
            tvType,
            tvLevel,
            tvTime,
            tvCourt,
            tvNo;

    Button addBtn;
    Spinner spCase;
    EditText etNotice;
    /**
     * Set from the server's IsDeleted flag; while true, the more button opens no menu.
     */
    boolean Deleted;
    ListView historyList, judgeList, remindList;
    DetailAdapter detailAdapter;
    DetailRemindAdapter detailRemindAdapter;
    JudgeAdapter judgeAdapter;
    RemindTimeAdapter remindTimeAdapter;
    PopupAdapter popupAdapter;
    ScrollView scrollView;

    RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rlTime;
    /**
     * Row i of history is row i of historyList, so long-press and tap handlers index this list
     * directly with the clicked position.
     */
    List<DetailData> history = new ArrayList<>();
    /**
     * Kept at three or more rows: getData pads it with placeholder rows whose Id is 0, and
     * RefreshData drops one placeholder when it inserts a real judge.
     */
    List<JudgeData> judges = new ArrayList<>();
    /**
     * Index 0 is always the placeholder phrase added in onCreate, so spinner selection 0 means "no
     * phrase" and is ignored by the spinner listener.
     */
    List<RemindTimeData> tips = new ArrayList<>();
    List<DetailRemindData> remind = new ArrayList<>();

    /**
     * data_p has four menu entries and data_f has three; only data_p has the fourth item, which
     * opens FilePage, and ShowPopWindow uses data_p only when Status is 0.
     */
    List<PopupData> data_p = new ArrayList<>();
    List<PopupData> data_f = new ArrayList<>();
    ArrayAdapter adapter;

    /**
     * type starts at 3 and becomes 2 after any successful save, create or delete and after most
     * activity results; result code 8 sets it from the child's extra instead. page is the last
     * history page requested, counted from 1.
     */
    int type = 3, page = 1;
    Calendar calendar;
    /**
     * Date picked in the DatePickerDialog; mMonth is zero-based as the picker reports it.
     */
    int mYear;
    int mMonth;
    int mDay;

    /**
     * The popup menu while it is shown, otherwise null; ShowPopWindow uses this to toggle the menu
     * open or closed.
     */
    PopupWindow pw;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_detail_page);
        // One queue serves every request in this activity and is stopped in onDestroy.
        queue = Volley.newRequestQueue(this);

        // A missing userId reads as 0 and missing location strings read as empty.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sp.getInt("userId", 0);
        province = sp.getString("province", "");
        city = sp.getString("city", "");
        area = sp.getString("area", "");
        // Joins city, area and a fixed court suffix; with an empty city and area this is the
        // suffix alone.
        court = city + area + "人民法院";

        apiUrl = getResources().getString(R.string.apiUrl);
        tipsUrl = apiUrl + "Custom/Common/GetQuickReply";
        saveUrl = apiUrl + "Note";

        // The launching Intent must carry extras: item and id always, and position when item is 2.
        Bundle bundle = this.getIntent().getExtras();
        item = bundle.getInt("item");
        NoteId = bundle.getInt("id");
        switch (item) {
            case 2:
                position = bundle.getInt("position");
                break;
            case 3:
                i = 1;
                break;
            default:
                break;
        }
        if (item == 2)
            position = bundle.getInt("position");

        // Shared by getData and getRemindData, which read the same note response.
        noteUrl = apiUrl + "Note?id=" + NoteId + "&UserId=" + userId;
        // No PageIndex here; each caller appends it. The page size of 10 matches the count >= 10
        // test that getDetail uses to show the footer.
        detailUrl = apiUrl + "Detail?PageSize=10&id=" + NoteId;
        // Must run before any request is queued, because the response callbacks write to the views
        // found here.
        initWidget();

        // Closed by the handler message that getData's callbacks send.
        pd = ProgressDialog.show(this, "", "正在加载,请等待...");
        // The thread only queues the request. Volley sends it on its own threads and delivers the
        // response on the main thread, so getData's callback can touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
        // clear 0 replaces history; type 0 lets the number of rows returned decide whether the
        // "load more" footer shows.
        getDetail(detailUrl + "&PageIndex=1", 0, 0);
        RemindReason();
        // Labels for the popup menu; their order must match the position cases in ShowPopWindow's
        // click handler.
        data_p.add(new PopupData("添加法官"));
        data_p.add(new PopupData("添加提醒"));
        data_p.add(new PopupData("共享"));
        data_p.add(new PopupData("归档"));
        data_f.add(new PopupData("添加法官"));
        data_f.add(new PopupData("添加提醒"));
        data_f.add(new PopupData("共享"));

        // Added before RemindReason's response can arrive. Responses are delivered on the main
        // thread only after onCreate returns, so this placeholder stays at index 0 and the server
        // phrases follow it.
        tips.add(new RemindTimeData("3000", "请选择快捷短语"));
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvLeft = (TextView) findViewById(R.id.note_detail_title_view_left);
        // item 1 returns result code 1 with an empty Intent; item 2 returns the current party and
        // trial-level texts, type and position with result code 2; any other item just finishes.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (item) {
                    case 1:
                        Intent inte = new Intent();
                        setResult(1, inte);
                        finish();
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.putExtra("OurSide", tvOur.getText().toString());
                        intent.putExtra("OtherSide", tvOther.getText().toString());
                        intent.putExtra("TrialLevel", tvLevel.getText().toString());
                        intent.putExtra("type", type);
                        intent.putExtra("position", position);
                        setResult(2, intent);
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }

            }
        });

        tvMore = (TextView) findViewById(R.id.note_detail_title_view_right);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Deleted) {
                    ShowPopWindow();
                }
            }
        });
        // Must follow the lookups of tvLeft, tvTitle and tvMore, which it writes to.
        setTitle("返回", "笔记详情", "···");


        addBtn = (Button) findViewById(R.id.note_detail_add_btn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input shows a toast and sends nothing.
                if (etNotice.length() > 0) {
                    // Replaces pd; CreateNote's callbacks close this one through handler.
                    pd = ProgressDialog.show(NoteDetailActivity.this, "", "正在加载,请等待...");
                    pd.setCanceledOnTouchOutside(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CreateNote();
                        }
                    }).start();
                } else
                    Show("请输入笔记");
            }
        });

        historyList = (ListView) findViewById(R.id.note_detail_history_list);
        // Asks before deleting. Confirming sends the row's DetailId and its index to
        // DeleteHistoryData, which removes that same index from history when the server reports
        // success.
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(NoteDetailActivity.this);
                builder.setMessage("是否删除该记录？");

                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        pd = ProgressDialog.show(NoteDetailActivity.this, "", "正在加载,请等待...");
                        pd.setCanceledOnTouchOutside(true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DeleteHistoryData(history.get(position).getDetailId(), position);
                            }
                        }).start();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();

                return true;
            }
        });
        // A tap shows the row's full record text in a dialog.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NoteDetailActivity.this);
                builder.setTitle("内容详情：");
                builder.setMessage(history.get(position).getRecord());
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });


        remindList = (ListView) findViewById(R.id.note_detail_remind_list);
        // Opens the reminder with request code 200. onActivityResult handles result 101 by
        // removing the row at the returned position and results 102 and 103 by reloading all
        // reminders.
        remindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", remind.get(position).getRemindId());
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                intent.setClass(NoteDetailActivity.this, RemindDetailPage.class);
                startActivityForResult(intent, 200);
            }
        });

        // Inflated with historyList as parent only for layout parameters and not attached;
        // addFooterView attaches it. Each tap moves page on by one and appends that page (clear
        // 1), so after page 1 a tap fetches PageIndex=2. type 1 leaves the footer's visibility as
        // it is.
        footer = LayoutInflater.from(this).inflate(R.layout.footer, historyList, false);
        tvLoad = (TextView) footer.findViewById(R.id.tv_load_footer);
        tvLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                getDetail(detailUrl + "&PageIndex=" + page, 1, 0);
            }
        });
        historyList.addFooterView(footer);

        spCase = (Spinner) findViewById(R.id.note_detail_problem);
        // Index 0 is the placeholder phrase; any other choice copies the selected item's string
        // form into the note input, replacing what was typed.
        spCase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0)
                    etNotice.setText(spCase.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        judgeList = (ListView) findViewById(R.id.note_detail_judge_list);
        judgeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Id here is the clicked row's index in judges, not a judge id; each branch reads the
            // judge at that index.
            public void onItemClick(AdapterView<?> parent, View view, final int Id, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NoteDetailActivity.this);

                builder.setItems(new String[]{"拨打电话", "法官评价", "修改信息", "删除法官"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                // tel is stored in a field so callPhone can still read it after
                                // the permission dialog returns through
                                // onRequestPermissionsResult.
                                tel = judges.get(Id).getTel();
                                testCall();
                                break;

                            case 1:
                                Intent m_intent = new Intent();
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("judge", judges.get(Id).getJudge());
                                bundle1.putString("court", tvCourt.getText().toString());
                                bundle1.putInt("NoteId", NoteId);
                                m_intent.putExtras(bundle1);
                                m_intent.setClass(NoteDetailActivity.this, JudgeEvaluationPage.class);
                                startActivity(m_intent);
                                break;

                            case 2:
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // position 7 is the mode passed to ModifyJudge; onActivityResult
                                // sends result code 7 to RefreshData, which updates or inserts the
                                // judge by Id.
                                bundle.putInt("position", 7);
                                bundle.putInt("NoteId", NoteId);
                                bundle.putInt("Id", judges.get(Id).getId());
                                intent.putExtras(bundle);
                                intent.setClass(NoteDetailActivity.this, ModifyJudge.class);
                                startActivityForResult(intent, 100);
                                break;

                            case 3:
                                // The row is removed from the list at once, without waiting for
                                // the server; DeleteJudgeData only reports the outcome and sets
                                // type.
                                DeleteJudgeData(judges.get(Id).getId());
                                judges.remove(Id);
                                judgeAdapter.notifyDataSetChanged();
                                ListViewUtils listViewUtils = new ListViewUtils();
                                listViewUtils.setListViewHeightBasedOnChildren(judgeList);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }


                });

                builder.show();
            }
        });

        rlTime = (RelativeLayout) findViewById(R.id.relativeLayout);
        tvTime = (TextView) findViewById(R.id.textView2);
        calendar = Calendar.getInstance();
        // The picker opens on the current date read when initWidget ran, not on the date shown.
        // The chosen date is written as year-MM-dd with zero padding, so month index 2 and day 7
        // give "-03-07" after the year.
        rlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DatePickerDialog(NoteDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        mYear = year;
                        mMonth = month;
                        mDay = day;

                        tvTime.setText(new StringBuilder()
                                .append(mYear)
                                .append("-")
                                .append(((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : String.valueOf(mMonth + 1))
                                .append("-")
                                .append((mDay < 10) ? ("0" + mDay) : String.valueOf(mDay)));
                        // Field code 13 saves the date on the server for this note.
                        SaveData(13, NoteId, tvTime.getText().toString());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        etNotice = (EditText) findViewById(R.id.note_detail_add_notice);
        // Lets the input scroll its own text. The touch listener asks the parent chain not to
        // intercept, so a drag scrolls the text rather than the outer ScrollView, and the
        // ScrollView's listener gives interception back.
        etNotice.setMovementMethod(ScrollingMovementMethod.getInstance());
        etNotice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        scrollView = (ScrollView) findViewById(R.id.note_detail_scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the parent intercept touches again when the scroll view itself is touched
                etNotice.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        tvOur = (TextView) findViewById(R.id.note_detail_layout1_text1s);
        tvOther = (TextView) findViewById(R.id.note_detail_layout2_text2s);
        tvType = (TextView) findViewById(R.id.note_detail_layout3_text3s);
        tvLevel = (TextView) findViewById(R.id.note_detail_layout4_text4s);
        tvCourt = (TextView) findViewById(R.id.note_detail_layout5_text5s);
        tvNo = (TextView) findViewById(R.id.note_detail_layout6_text6s);

        // A long press on each header row opens an editor through Modify with that row's field
        // number; onActivityResult writes result codes 1 to 4 and 6 back to the same text views.
        rl1 = (RelativeLayout) findViewById(R.id.note_detail_layout1);
        rl1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Modify(1, NoteId, tvOur.getText().toString());
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        rl2 = (RelativeLayout) findViewById(R.id.note_detail_layout2);
        rl2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Modify(2, NoteId, tvOther.getText().toString());
                return false;
            }
        });
        rl3 = (RelativeLayout) findViewById(R.id.note_detail_layout3);
        rl3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Modify(3, NoteId, tvType.getText().toString());
                return false;
            }
        });

        rl4 = (RelativeLayout) findViewById(R.id.note_detail_layout4);
        rl4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Modify(4, NoteId, tvLevel.getText().toString());
                return false;
            }
        });

        // The court row picks a region in ProvinceSelect with request code 300; result code 5 sets
        // the court text from the returned level and saves it as field 5.
        rl5 = (RelativeLayout) findViewById(R.id.note_detail_layout5);
        rl5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent_c = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("province", province);
                bundle.putString("city", city);
                bundle.putInt("position", 5);
                bundle.putInt("modal", 2);
                intent_c.putExtras(bundle);
                intent_c.setClass(NoteDetailActivity.this, ProvinceSelect.class);
                startActivityForResult(intent_c, 300);
                return false;
            }
        });
        rl6 = (RelativeLayout) findViewById(R.id.note_detail_layout6);
        rl6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Modify(6, NoteId, tvNo.getText().toString());
                return false;
            }
        });
    }

    /**
     * clear 0 empties history before adding rows, and any other value appends. type 0 sets footer
     * visibility from the row count; other values leave it unchanged. The adapter is rebuilt on
     * every response and ListViewUtils is run on the list after its rows change.
     */
    private void getDetail(String url, final int clear, final int type) {
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Emptying happens before error_code is checked, so with clear 0 an error
                    // response still leaves history empty.
                    if (clear == 0)
                        history.clear();

                    // A response without error_code or reason throws JSONException, which is only
                    // printed, so nothing in the list changes.
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                        int count = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray.get(i);

                            DetailData detailData = new DetailData();
                            detailData.setDetailId(jsonObj.getInt("DetailId"));
                            detailData.setRecord(jsonObj.getString("Record"));
                            // The T between date and time in AddDate is replaced by a space for
                            // display.
                            detailData.setAddDate(jsonObj.getString("AddDate").replace("T", " "));
                            history.add(detailData);
                        }

                        // Ten rows means the page was full and more may follow; for example, a
                        // first page of 7 rows hides the footer. INVISIBLE keeps the footer's
                        // space in the layout.
                        if (type == 0)
                            if (count >= 10) {
                                footer.setVisibility(View.VISIBLE);
                            } else
                                footer.setVisibility(View.INVISIBLE);

                        detailAdapter = new DetailAdapter(NoteDetailActivity.this, history);
                        historyList.setAdapter(detailAdapter);
                        ListViewUtils listViewUtils = new ListViewUtils();
                        listViewUtils.setListViewHeightBasedOnChildren(historyList);
                    } else
                        Show(reason);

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
        queue.add(sr);
    }

    /**
     * Called once, from onCreate; judges and remind are appended to without clearing, so they
     * start empty. Fills the header texts, the judge list and the reminder list from one response
     * and then closes pd.
     */
    private void getData() {
        StringRequest sr = new StringRequest(Request.Method.GET, noteUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {


                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");

                    if (error_code.equals("200")) {
                        JSONObject result = new JSONObject(s).getJSONObject("result");

                        // Status 1 only changes the input hint here; ShowPopWindow also reads
                        // Status to choose its menu.
                        Status = result.getInt("Status");
                        if (Status == 1) {
                            etNotice.setHint("归档后，仍可以添加笔记，不超过300字");
                        }
                        Deleted = result.getBoolean("IsDeleted");

                        // When opened with item 3 the more label and all three input controls are
                        // hidden; otherwise they are shown.
                        if (i == 1) {
                            tvMore.setText("");
                            addBtn.setVisibility(View.GONE);
                            spCase.setVisibility(View.GONE);
                            etNotice.setVisibility(View.GONE);
                        } else {
                            tvMore.setText("···");
                            addBtn.setVisibility(View.VISIBLE);
                            spCase.setVisibility(View.VISIBLE);
                            etNotice.setVisibility(View.VISIBLE);
                        }


                        // A JSON null reads back from getString as the text "null", so such fields
                        // keep the layout's default text.
                        if (!result.getString("OurSide").equals("null"))
                            tvOur.setText(result.getString("OurSide"));
                        if (!result.getString("OtherSide").equals("null"))
                            tvOther.setText(result.getString("OtherSide"));
                        if (!result.getString("CaseType").equals("null"))
                            tvType.setText(result.getString("CaseType"));
                        if (!result.getString("TrialLevel").equals("null"))
                            tvLevel.setText(result.getString("TrialLevel"));

                        // A null court is replaced by the name built from the stored profile and
                        // saved back as field 5.
                        if (!result.getString("Court").equals("null"))
                            tvCourt.setText(result.getString("Court"));
                        else {
                            tvCourt.setText(court);
                            SaveData(5, tvCourt.getText().toString());
                        }

                        if (!result.getString("CaseNo").equals("null"))
                            tvNo.setText(result.getString("CaseNo"));

                        // Only the part before the T is shown, so the view gets the date without
                        // the time.
                        if (!result.getString("CreateDate").equals("null")) {
                            String time = result.getString("CreateDate");
                            tvTime.setText(time.split("T")[0]);
                        }
                        // The key is read as "judes", exactly as spelled; result is serialized and
                        // parsed again before the array is read.
                        JSONArray jsonArray = new JSONObject(String.valueOf(result)).getJSONArray("judes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray.get(i);

                            JudgeData judgeData = new JudgeData();
                            judgeData.setId(jsonObj.getInt("Id"));
                            judgeData.setNoteId(jsonObj.getInt("NoteId"));
                            judgeData.setJudge(jsonObj.getString("Judge"));
                            judgeData.setTel(jsonObj.getString("Tel"));
                            judges.add(judgeData);
                        }
                        // Pad the judge list with empty rows up to three entries
                        if (judges.size() < 3)
                            for (int i = judges.size(); i < 3; i++) {
                                JudgeData judgeData = new JudgeData();
                                judgeData.setId(0);
                                judgeData.setNoteId(0);
                                judgeData.setJudge("");
                                judgeData.setTel("");
                                judges.add(judgeData);
                            }

                        judgeAdapter = new JudgeAdapter(NoteDetailActivity.this, judges);
                        judgeList.setAdapter(judgeAdapter);
                        ListViewUtils listViewUtils = new ListViewUtils();
                        listViewUtils.setListViewHeightBasedOnChildren(judgeList);

                        JSONArray jsonArray_r = new JSONObject(String.valueOf(result)).getJSONArray("Reminds");
                        for (int i = 0; i < jsonArray_r.length(); i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray_r.get(i);

                            DetailRemindData dr = new DetailRemindData();
                            dr.setRemindId(jsonObj.getInt("RemindId"));
                            dr.setRemindTime(jsonObj.getString("RemindTime"));
                            dr.setReason(jsonObj.getString("Reason"));
                            dr.setFirstNum(jsonObj.getInt("FirstNum"));
                            dr.setSecNum(jsonObj.getInt("SecNum"));
                            dr.setAddress(jsonObj.getString("Address"));
                            dr.setMemo(jsonObj.getString("Memo"));
                            remind.add(dr);
                        }

                        // A new adapter is bound over the same remind list that getRemindData and
                        // onActivityResult later change.
                        detailRemindAdapter = new DetailRemindAdapter(NoteDetailActivity.this, remind);
                        remindList.setAdapter(detailRemindAdapter);
                        ListViewUtils listViewUtil2 = new ListViewUtils();
                        listViewUtil2.setListViewHeightBasedOnChildren(remindList);

                        handler.sendEmptyMessage(0);
                    } else {
                        Show(reason);
                        handler.sendEmptyMessage(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(NoteDetailActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        queue.add(sr);
    }

    /**
     * Reloads only the reminders from the note endpoint, after a reminder child returns result 102
     * or 103. remind is cleared before error_code is checked, so an error response leaves it empty
     * while the bound adapter still holds the same list.
     */
    private void getRemindData() {
        StringRequest sr = new StringRequest(Request.Method.GET, noteUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {

                    remind.clear();
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");

                    if (error_code.equals("200")) {
                        JSONObject result = new JSONObject(s).getJSONObject("result");

                        JSONArray jsonArray_r = new JSONObject(String.valueOf(result)).getJSONArray("Reminds");
                        for (int i = 0; i < jsonArray_r.length(); i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray_r.get(i);

                            DetailRemindData dr = new DetailRemindData();
                            dr.setRemindId(jsonObj.getInt("RemindId"));
                            dr.setRemindTime(jsonObj.getString("RemindTime"));
                            dr.setReason(jsonObj.getString("Reason"));
                            dr.setFirstNum(jsonObj.getInt("FirstNum"));
                            dr.setSecNum(jsonObj.getInt("SecNum"));
                            dr.setAddress(jsonObj.getString("Address"));
                            dr.setMemo(jsonObj.getString("Memo"));
                            remind.add(dr);
                        }

                        detailRemindAdapter = new DetailRemindAdapter(NoteDetailActivity.this, remind);
                        remindList.setAdapter(detailRemindAdapter);
                        ListViewUtils listViewUtil2 = new ListViewUtils();
                        listViewUtil2.setListViewHeightBasedOnChildren(remindList);

                    } else {
                        Show(reason);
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
        queue.add(sr);
    }

    /**
     * With the permission granted it calls at once; otherwise it asks, and the call happens in
     * onRequestPermissionsResult if the user allows it.
     */
    public void testCall() {
        // 1 判断是否有这个权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 3 申请
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            callPhone();
        }
    }

    /**
     * ACTION_CALL dials straight away and needs CALL_PHONE, so the permission is checked again and
     * the method returns silently without it. A placeholder judge has an empty tel, which gives
     * the URI "tel:".
     */
    public void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // 3 判断是否授权
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 授权之后拨打电话
                callPhone();
            } else {
                // 没有授权
                Show("Permission Denied");
            }
        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Saves one note field with a PUT whose query carries the field code, note id and URL-encoded
     * value, so a space in para1 is sent as %20. Field codes used here are 5 for the court and 13
     * for the date. A failure shows the server's reason; a success sets type to 2.
     */
    public void SaveData(int id, int noteId, String para1) {
        String url = saveUrl + "/?id=" + id + "&NoteId=" + noteId + "&para1=" + Uri.encode(para1);
        StringRequest jr = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {

                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                    if (!error_code.equals("200")) {
                        Show(reason);
                    } else
                        type = 2;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(NoteDetailActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
        // Sixty-second timeout with one retry. A backoff multiplier of 1 makes Volley add the
        // whole timeout again, so the retry waits 120 seconds.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        queue.add(jr);
    }

    /**
     * Deletes a judge on the server by its Id; the caller has already removed the row locally, so
     * the response only toasts and sets type.
     */
    public void DeleteJudgeData(int Id) {
        String url = apiUrl + "/NoteJudge?id=" + Id;
        StringRequest jr = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                    if (error_code.equals("200")) {
                        Show("已删除");
                        type = 2;
                    } else {
                        Show(reason);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(NoteDetailActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        queue.add(jr);
    }

    /**
     * position is the history index captured at the long press; the row is removed only after the
     * server reports success, and pd is closed on every reply and on network errors.
     */
    public void DeleteHistoryData(int Id, final int position) {
        String url = apiUrl + "/Detail?id=" + Id;
        StringRequest jr = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                    if (error_code.equals("200")) {
                        history.remove(position);
                        detailAdapter.notifyDataSetChanged();
                        ListViewUtils listViewUtil2 = new ListViewUtils();
                        listViewUtil2.setListViewHeightBasedOnChildren(historyList);
                    } else {
                        Show(reason);
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(NoteDetailActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        queue.add(jr);
    }

    /**
     * Sends the typed record with a title taken from the spinner's selected item, or from the
     * placeholder tip when nothing is selected. Every JSON value is a string, including NoteId and
     * UserId. On success it reloads the history, clears the input and resets the spinner to index
     * 0, which the spinner listener ignores.
     */
    public void CreateNote() {
        String record = etNotice.getText().toString();
        final Object selected = spCase.getSelectedItem();
        final String title = selected != null ? selected.toString() : tips.get(0).toString();


        Map<String, String> params = new HashMap<>();
        params.put("Title", title);
        params.put("Record", record);
        params.put("NoteId", String.valueOf(NoteId));
        params.put("UserId", String.valueOf(userId));
        JSONObject jsonObject = new JSONObject(params);

        String url = apiUrl + "Detail/1";
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");


                    if (error_code.equals("200")) {
                        type = 2;

                        new JSONObject(String.valueOf(jsonObject)).getJSONObject("result");
                        // clear 0 replaces the paged history with the full reload, so rows loaded
                        // through "load more" are not duplicated. The 1000 rows equal 100 pages of
                        // 10, so page moves past them and "load more" continues after them.
                        page = 100;
                        // type 1 leaves the footer's visibility as it was before this reload.
                        getDetail(apiUrl + "Detail?PageSize=1000&id=" + NoteId + "&PageIndex=1", 0, 1);


                        etNotice.setText("");
                        spCase.setSelection(0, true);
                        handler.sendEmptyMessage(0);
                    } else {
                        Show(reason);
                        handler.sendEmptyMessage(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(NoteDetailActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        // Without a retry, a POST that times out is not sent a second time, so the server cannot
        // receive the same note twice.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        queue.add(jr);
    }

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
            case 3:
                tvType.setText(data.getExtras().getString("result"));
                break;
            case 4:
                tvLevel.setText(data.getExtras().getString("result"));
                break;
            case 5:
                // i is the depth chosen in ProvinceSelect: 0 uses the province, 1 the city, and 2
                // the city joined with the county.
                int i = data.getIntExtra("i", 0);
                String province = data.getExtras().getString("province");
                if (i == 0)
                    tvCourt.setText(province);
                else if (i == 1)
                    tvCourt.setText(data.getExtras().getString("city"));
                else if (i == 2) {
                    String city = data.getExtras().getString("city");
                    String county = data.getExtras().getString("county");
                    tvCourt.setText(city + county);
                }
                SaveData(5, tvCourt.getText().toString());
                break;
            case 6:
                tvNo.setText(data.getExtras().getString("result"));
                break;
            case 7:
                RefreshData(data);
                break;
            case 8:
                type = data.getExtras().getInt("type", 3);
                level = data.getExtras().getString("level");
                tvLevel.setText(level);
                // Returns early so the type read from the child's extra, 3 if missing, is not
                // overwritten below.
                return;
            case 101:
                // Removes the reminder at the index that RemindDetailPage hands back, which is the
                // index sent to it when the row was tapped.
                int position = data.getIntExtra("position", 0);
                remind.remove(position);
                detailRemindAdapter.notifyDataSetChanged();
                ListViewUtils listViewUtil3 = new ListViewUtils();
                listViewUtil3.setListViewHeightBasedOnChildren(remindList);
                break;
            case 102:
                getRemindData();
                break;
            case 103:
                getRemindData();
                break;
            default:
                break;
        }

        // Runs for every returned result except 8, including RESULT_CANCELED (0). That result falls to the
        // default case, so a null data Intent is never read there. type still becomes 2, which the
        // back button reports when item is 2.
        type = 2;
    }

    /**
     * Same PUT as the three-argument form, with this activity's NoteId as the note.
     */
    public void SaveData(int id, String para1) {


        String url = saveUrl + "/?id=" + id + "&NoteId=" + NoteId + "&para1=" + Uri.encode(para1);
        StringRequest jr = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {

                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                    if (error_code.equals("200")) {
                        type = 2;

                    } else {
                        Show(reason);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(NoteDetailActivity.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        queue.add(jr);
    }

    /**
     * Matches on the Id in the "result" extra: a judge already in the list gets the new name and
     * phone. Otherwise the new judge goes to the top, and a placeholder at the end is dropped so
     * the count stays the same. For example, [A, 0, 0] plus new B becomes [B, A, 0, 0] and then
     * [B, A, 0]. An Id of 0 matches the first placeholder row, which is then filled in place.
     */
    public void RefreshData(Intent data) {
        String name = data.getExtras().getString("name");
        String phone = data.getExtras().getString("phone");
        int Id = data.getExtras().getInt("result");
        boolean b = false;
        for (int i = 0; i < judges.size(); i++) {
            JudgeData judgeData = judges.get(i);
            if (judgeData.getId() == Id) {
                judgeData.setJudge(name);
                judgeData.setTel(phone);
                b = true;
                break;
            }
        }
        if (!b) {
            JudgeData judgeData = new JudgeData();
            judgeData.setJudge(name);
            judgeData.setId(Id);
            judgeData.setNoteId(NoteId);
            judgeData.setTel(phone);

            judges.add(0, judgeData);
            JudgeData judgeData1 = judges.get(judges.size() - 1);
            if (judgeData1.getId() == 0)
                judges.remove(judges.size() - 1);
        }
        ListViewUtils listViewUtils = new ListViewUtils();
        listViewUtils.setListViewHeightBasedOnChildren(judgeList);
        judgeAdapter.notifyDataSetChanged();
    }

    /**
     * position is the field number; fields 3 and 4 are edited in ModifySelect and all others in
     * ModifyPage. Both use request code 100, and onActivityResult tells the fields apart by result
     * code.
     */
    private void Modify(int position, int id, String info) {
        Intent intent_s = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("noteId", id);
        bundle.putString("info", info);

        intent_s.putExtras(bundle);
        if (position == 3 || position == 4)
            intent_s.setClass(this, ModifySelect.class);
        else
            intent_s.setClass(this, ModifyPage.class);
        startActivityForResult(intent_s, 100);
    }

    /**
     * Opens cla with mode 8, the note id and both party names; a result code 8 from it sets type
     * and the trial level.
     */
    private void turnTo(Class cla) {
        Intent intent_to = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", 8);
        bundle.putInt("NoteId", NoteId);
        bundle.putString("our", tvOur.getText().toString());
        bundle.putString("other", tvOther.getText().toString());

        intent_to.putExtras(bundle);
        intent_to.setClass(this, cla);
        startActivityForResult(intent_to, 100);
    }

    public void setTitle(String left, String title, String right) {
        tvLeft.setText(left);
        tvTitle.setText(title);
        tvMore.setText(right);
    }

    /**
     * Appends the server's quick phrases after the placeholder in tips. When i is 1 the spinner is
     * hidden and no adapter is bound; otherwise the spinner gets a new adapter over tips.
     */
    public void RemindReason() {
        StringRequest sr = new StringRequest(Request.Method.GET, tipsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {

                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");

                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            RemindTimeData rtd = new RemindTimeData();
                            rtd.setTypeId(jsonObject.getString("TypeId"));
                            rtd.setTypeName(jsonObject.getString("TypeName"));
                            tips.add(rtd);
                        }
                        if (i == 1)
                            spCase.setVisibility(View.GONE);
                        else {
                            spCase.setVisibility(View.VISIBLE);
                            remindTimeAdapter = new RemindTimeAdapter(NoteDetailActivity.this, tips);
                            spCase.setAdapter(remindTimeAdapter);
                            spCase.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Show(reason);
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
        queue.add(sr);
    }

    /**
     * Toggles the menu: a second tap on the more button closes an open popup and clears pw.
     */
    public void ShowPopWindow() {

        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            pw = null;
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.popup_window, null, false);
            ListView lv = (ListView) contentView.findViewById(R.id.lv_popup);

            // Any non-zero Status shows the three-item menu without the last entry, so case 3
            // below is reachable only when Status is 0.
            if (Status != 0)
                popupAdapter = new PopupAdapter(this, data_f);
            else
                popupAdapter = new PopupAdapter(this, data_p);

            lv.setAdapter(popupAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            Intent m_intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("NoteId", NoteId);
                            bundle.putInt("position", 7);
                            m_intent.putExtras(bundle);
                            m_intent.setClass(NoteDetailActivity.this, ModifyJudge.class);
                            startActivityForResult(m_intent, 100);
                            break;
                        case 1:
                            Intent r_intent = new Intent();
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("id", NoteId);
                            bundle1.putString("ourSide", tvOur.getText().toString());
                            bundle1.putString("otherSide", tvOther.getText().toString());
                            r_intent.putExtras(bundle1);
                            r_intent.putExtra("page", 2);
                            r_intent.setClass(NoteDetailActivity.this, RemindAddPage.class);
                            // Request code 300; as with the other children, the reply is handled
                            // by its result code.
                            startActivityForResult(r_intent, 300);
                            break;
                        case 2:
                            turnTo(SharePage.class);
                            break;
                        case 3:
                            turnTo(FilePage.class);
                            break;
                        default:
                            break;
                    }
                    if (pw != null) {
                        pw.dismiss();
                        pw = null;
                    }
                }
            });

            pw = new PopupWindow(contentView);
            // The popup is four times as wide as the more button and drops 1 pixel below it.
            pw.setWidth(tvMore.getWidth() * 4);
            pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.setFocusable(true);
            // A touch that reaches the content view itself closes the popup; returning true
            // consumes it.
            pw.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (pw != null && pw.isShowing()) {
                        pw.dismiss();
                        pw = null;
                    }
                    return true;
                }
            });
            pw.showAsDropDown(tvMore, 0, 1);
        }
    }

    /**
     * Created with the activity on the main thread, so messages sent from the network callbacks
     * close pd on that thread; every message, whatever its value, only dismisses pd.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    /**
     * Shows a short toast in the middle of the screen and keeps it in the toast field.
     */
    public void Show(String info) {
        toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, so no response is delivered after the activity is
        // destroyed.
        queue.stop();
    }
}
