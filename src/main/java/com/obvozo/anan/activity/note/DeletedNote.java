/*
 * Shows the user's deleted notes, fetched page by page from the notes API, and lets the user
 * reorder, open, restore or permanently delete them. getData fills the shared noteData list, which
 * backs the list adapter. The footer, the sort popup and the restore and delete callbacks all go
 * back through getData, using the shared page and style fields to build the same query again. A
 * long press opens a choice dialog that leads to SaveData for a restore, or to dialogDelete and
 * then DeleteData for a permanent delete. The handler closes the progress dialog once a delete
 * finishes. The back button's result code tells the caller whether any note was restored.
 */
package com.obvozo.anan.activity.note;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.NoteCommonAdapter;
import com.obvozo.anan.adapter.PopupAdapter;
import com.obvozo.anan.data.CommonNoteData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the title bar and taps on list rows. Network callbacks run on the main thread,
 * so noteData and the paging fields are read and written only from there.
 */
public class DeletedNote extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created in onCreate and stopped in onDestroy. Every request from this screen goes through
     * this queue.
     */
    RequestQueue requestQueue;
    int userId;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvMore;
    /**
     * Backs the adapter and is changed in place, so list row positions map directly to indexes
     * here. The footer is added after the rows, so it does not shift those indexes.
     */
    private List<CommonNoteData> noteData = new ArrayList<CommonNoteData>();
    /**
     * Holds the two sort options from resources. Index 0 sorts by name and index 1 sorts by date,
     * as handled in ShowPopup.
     */
    private List<String> popData = new ArrayList<String>();
    private ListView listView;
    private ProgressDialog pd;
    NoteCommonAdapter noteCommonAdapter;
    View footer;
    private TextView tvLoad;

    /**
     * The date and name URLs end in "asc=", so callers append 0 or 1 and, for later pages, a
     * PageIndex parameter.
     */
    String dateUrl, nameUrl, saveUrl, apiUrl;
    PopupWindow pw;

    // 页码
    int page = 1;
    // 0降序，1升序
    int asc1 = 1, asc2 = 1;
    // 0未撤回过笔记，大于0撤回过
    int first = 0;
    // 1时间降，2时间升，3名称降，4名称升
    int style = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_deleted);

        // Falls back to user id 0 when no user id has been stored, so the queries still run.
        userId = getSharedPreferences("userInfo", 0).getInt("userId", 0);
        requestQueue = Volley.newRequestQueue(this);
        apiUrl = this.getResources().getString(R.string.apiUrl);
        dateUrl = apiUrl + "Note?UserId=" + userId + "&Status=0&IsDeleted=1&sort=date&asc=";
        nameUrl = apiUrl + "Note?UserId=" + userId + "&Status=0&IsDeleted=1&sort=name&asc=";
        saveUrl = apiUrl + "Note";

        initWidget();

        // 回收站内部排序
        getData(dateUrl + 0, 0);

        String[] delete_note = this.getResources().getStringArray(
                R.array.delete_note);
        popData.add(delete_note[0]);
        popData.add(delete_note[1]);
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvMore = (TextView) findViewById(R.id.note_detail_title_view_right);
        listView = (ListView) findViewById(R.id.delete_content_list);

        // The sort trigger is drawn in fake bold so it looks heavier without needing a bold font.
        tvMore.getPaint().setFakeBoldText(true);
        tvBack.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        setTitle("返回", "废纸篓", "···");
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeletedNote.this);
                // Choice 0 restores the note and choice 1 asks for confirmation before a permanent
                // delete. The captured position is passed on so the row can be removed locally
                // after the server answers.
                String[] items = new String[]{"放回原处", "彻底删除"};
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int noteId = noteData.get(position).getNoteId();
                        switch (which) {
                            case 0:
                                // The literal 11 is sent as the id query parameter of the restore
                                // request.
                                SaveData(11, noteId, position);
                                dialog.dismiss();
                                break;
                            case 1:
                                dialog.dismiss();
                                dialogDelete(DeletedNote.this, position, noteId);
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }
        });

        // Passing the list as the parent without attaching it lets the inflater apply the footer
        // layout's parameters. addFooterView attaches it later.
        footer = LayoutInflater.from(this).inflate(R.layout.footers, listView, false);
        tvLoad = (TextView) footer.findViewById(R.id.tv_load_footer);
        tvLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves to the next page before requesting it. If the request fails, getData's
                // error listener decrements page again, so the next tap asks for the same page.
                page++;
                // Rebuilds the query for the current order, so later pages keep the sort of page
                // 1. For example, style 3 requests nameUrl with asc=0 and PageIndex=page. Any
                // other style value sends nothing.
                switch (style) {
                    case 1:
                        getData(dateUrl + 0 + "&PageIndex=" + page, 1);
                        break;
                    case 2:
                        getData(dateUrl + 1 + "&PageIndex=" + page, 1);
                        break;
                    case 3:
                        getData(nameUrl + 0 + "&PageIndex=" + page, 1);
                        break;
                    case 4:
                        getData(nameUrl + 1 + "&PageIndex=" + page, 1);
                        break;
                }
            }
        });

        // isSelectable is false, so taps on the footer row never reach onItemClick. Only the
        // footer text's own listener handles loading more.
        listView.addFooterView(footer, null, false);
        listView.setFocusable(false);
    }

    /* 设置标题栏的文本 */
    public void setTitle(String left, String center, String right) {
        tvBack.setText(left);
        tvTitle.setText(center);
        tvMore.setText(right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                // Result code 0 means nothing was restored. Code 4 means at least one restore
                // succeeded while this screen was open, so the caller can refresh.
                if (first == 0) {
                    setResult(0, new Intent());
                    finish();
                } else {
                    setResult(4, new Intent());
                    finish();
                }
                break;
            case R.id.note_detail_title_view_right:
                ShowPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picks the detail screen from the note's case type. Civil and administrative cases share
        // one screen, criminal cases have their own, and the service-style types share a third. An
        // unknown type does nothing.
        switch (noteData.get(position).getCaseType()) {
            case "民事案件":
            case "行政案件":
                ToDetail(noteData.get(position).getNoteId(),
                        noteData.get(position).getCaseType(), NoteDetailAty.class);
                break;
            case "刑事案件":
                ToDetail(noteData.get(position).getNoteId(),
                        noteData.get(position).getCaseType(), NoteDetailCriminalAty.class);
                break;
            case "律师函":
            case "法律意见":
            case "合同服务":
            case "法律咨询":
            case "法律顾问":
            case "潜在客户":
            case "其他":
                ToDetail(noteData.get(position).getNoteId(),
                        noteData.get(position).getCaseType(), NoteDetailMixAty.class);
                break;
            default:
                break;
        }
    }

    // 跳转到详情页
    public void ToDetail(int id, String type, Class<?> hzf) {
        // The item extra is always 3 here. The note id and case type are passed along so the
        // detail screen can load the note.
        Intent intent = new Intent();
        intent.putExtra("item", 3);
        intent.putExtra("id", id);
        intent.putExtra("caseType", type);
        intent.setClass(DeletedNote.this, hzf);
        startActivity(intent);
    }

    /**
     * 获取Json数据
     *
     * @param url   请求地址
     * @param clear 0：清除list，1：不清除list
     */
    public void getData(String url, final int clear) {
        // Sends the GET asynchronously. Only on error_code "200" is the result array read; any
        // other code shows the server's reason text. A JSON parse error is only printed, which
        // leaves the list as it was.
        StringRequest str = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    String code = new JSONObject(response).getString("error_code");
                    String str = new JSONObject(response).getString("reason");
                    if (code.equals("200")) {
                        JSONArray ItemArray = new JSONObject(response).getJSONArray("result");
                        // clear 0 replaces the list, as for a fresh sort or a refresh. clear 1
                        // appends, as for the next page.
                        if (clear == 0) {
                            noteData.clear();
                        }
                        int count = ItemArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject item = (JSONObject) ItemArray.get(i);
                            CommonNoteData data = new CommonNoteData();
                            data.setNoteId(item.getInt("NoteId"));
                            data.setOurSide(item.getString("OurSide"));
                            data.setOtherSide(item.getString("OtherSide"));
                            data.setCaseType(item.getString("CaseType"));
                            data.setTrialLevel(item.getString("TrialLevel"));
                            noteData.add(data);
                        }
                        // The adapter is created on the first successful load and only notified
                        // after that. It keeps a reference to noteData, so in-place changes are
                        // enough.
                        if (noteCommonAdapter == null) {
                            noteCommonAdapter = new NoteCommonAdapter(DeletedNote.this, noteData);
                            listView.setAdapter(noteCommonAdapter);
                        } else {
                            noteCommonAdapter.notifyDataSetChanged();
                        }
                        // A response with 10 or more items is treated as a full page, so the
                        // load-more footer is shown. A shorter page hides the footer with
                        // INVISIBLE, which keeps its space in the list.
                        if (count >= 10) {
                            footer.setVisibility(View.VISIBLE);
                        } else {
                            footer.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ToastUtils.showCenter(DeletedNote.this, str);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                // Only a load-more request (clear 1) had incremented page, so only that case rolls
                // it back.
                if (clear == 1) {
                    page--;
                }
                ErrorUtils.ErrorToast(DeletedNote.this,error.toString());
            }
        });

        requestQueue.add(str);
    }

    // 改变回收站笔记
    public void SaveData(int id, int NoteId, final int position) {
        // Sends a PUT for the given note with para1=0. On success the restore counter rises and
        // the list is updated.
        StringRequest str = new StringRequest(Request.Method.PUT, "http://api.notes.example:88/api/Note/?id=" + id + "&NoteId=" + NoteId + "&para1=0",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String str = new JSONObject(String.valueOf(response)).getString("reason");
                            if (code.equals("200")) {
                                // Any value above zero makes the back button return result code 4.
                                first++;
                                ToastUtils.showCenter(DeletedNote.this, "已撤回");
                                // 如果页码大于1，删除步骤
                                if (page > 1) {
                                    noteData.remove(position);
                                    noteCommonAdapter.notifyDataSetChanged();
                                } else {
                                    // 页码等于1，刷新步骤
                                    switch (style) {
                                        case 1:
                                            getData(dateUrl + 0, 0);
                                            break;
                                        case 2:
                                            getData(dateUrl + 1, 0);
                                            break;
                                        case 3:
                                            getData(nameUrl + 0, 0);
                                            break;
                                        case 4:
                                            getData(nameUrl + 1, 0);
                                            break;
                                    }
                                }
                            } else {
                                ToastUtils.showCenter(DeletedNote.this, str);
                            }
                        } catch (JSONException r) {
                            r.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(DeletedNote.this,error.toString());
            }
        });
        requestQueue.add(str);
    }

    // 删除笔记
    public void DeleteData(int id, final int position) {
        // Sends the DELETE with the note id and the current user id. Every outcome, whether
        // success, a server error code, a parse error or a network error, sends the handler
        // message that closes the progress dialog.
        StringRequest str1 = new StringRequest(Request.Method.DELETE, "http://api.notes.example:88/api/Note/?id=" + id + "&userid=" + userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String code = new JSONObject(response).getString("error_code");
                    String str = new JSONObject(response).getString("reason");
                    if (code.equals("200")) {
                        // 如果页码大于1，删除步骤
                        if (page > 1) {
                            noteData.remove(position);
                            noteCommonAdapter.notifyDataSetChanged();
                        } else {
                            // 页码等于1，刷新步骤
                            switch (style) {
                                case 1:
                                    getData(dateUrl + 0, 0);
                                    break;
                                case 2:
                                    getData(dateUrl + 1, 0);
                                    break;
                                case 3:
                                    getData(nameUrl + 0, 0);
                                    break;
                                case 4:
                                    getData(nameUrl + 1, 0);
                                    break;
                            }
                        }
                    } else {
                        ToastUtils.showCenter(DeletedNote.this, str);
                    }
                    handler.sendEmptyMessage(0);
                } catch (JSONException r) {
                    r.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(DeletedNote.this,error.toString());
                handler.sendEmptyMessage(0);
            }
        });

        // 设置1分钟超时 ， 最大重连1次
        str1.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1F));

        requestQueue.add(str1);
    }

    // 删除时的对话框
    public void dialogDelete(Context context, final int position, final int noteId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定要删除该笔记吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is stored in pd before the request is queued, so the handler can
                // dismiss it when the delete finishes. A tap outside can also close it early.
                pd = ProgressDialog.show(DeletedNote.this, "", "正在删除...");
                pd.setCanceledOnTouchOutside(true);
                DeleteData(noteId, position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Created on the main thread, so handleMessage runs there. Any message closes the current
     * progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    // 排序
    private void ShowPopup() {
        // The "···" button toggles the popup. A second tap dismisses the popup and drops the
        // reference, so the next tap builds a new one.
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            pw = null;
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.popup_window, null, false);

            ListView lp = (ListView) popupView.findViewById(R.id.lv_popup);
            PopupAdapter pa = new PopupAdapter(this, popData);
            lp.setAdapter(pa);

            lp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each sort option keeps its own direction flag. The current flag value is
                    // requested, and then the flag is flipped. For example, asc1 starts at 1, so
                    // the first name sort is ascending (style 4), and the next one is descending
                    // (style 3) with asc1 back at 0.
                    switch (position) {
                        case 0:
                            if (asc1 == 0) {
                                style = 3;// 名称降序
                            } else {
                                style = 4;// 名称升序
                            }
                            // With clear 0 the list is replaced. page is reset to 1 so a later
                            // load-more starts from page 2.
                            getData(nameUrl + asc1, 0);
                            page = 1;
                            asc1 = changeInt(asc1);
                            break;
                        case 1:
                            if (asc2 == 0) {
                                style = 1;// 时间降序
                            } else {
                                style = 2;// 时间升序
                            }
                            page = 1;
                            getData(dateUrl + asc2, 0);
                            asc2 = changeInt(asc2);
                            break;
                    }
                    // Closes the popup after any choice so the next tap on "···" opens a fresh
                    // one.
                    if (pw != null) {
                        pw.dismiss();
                        pw = null;
                    }

                }
            });
            pw = new PopupWindow(popupView);
            // The popup is four times as wide as the "···" label. Focusable lets it take touches
            // and the back key while it is shown.
            pw.setWidth(tvMore.getWidth() * 4);
            pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.setFocusable(true);
            // Touches that land on the popup outside its list rows close it. The handler returns
            // true, so it consumes those touches.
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

            // Drops down from the "···" label with a 1-pixel vertical offset.
            pw.showAsDropDown(tvMore, 0, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed, so requests still waiting in
        // the queue are not processed.
        requestQueue.stop();
    }

    /**
     * Flips a direction flag. 0 becomes 1, and any other value becomes 0.
     */
    int changeInt(int a) {
        if (a == 0) {
            a = 1;
        } else {
            a = 0;
        }
        return a;
    }
}
