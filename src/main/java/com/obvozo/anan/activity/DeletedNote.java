/*
 * Shows the user's deleted notes in a paged, sortable list and lets each note be restored or
 * removed permanently, all through HTTP calls on one Volley queue. getData fetches a page and
 * either replaces or extends the shared data list, which backs a lazily created DeleteAdapter. The
 * fields style, page and asc1/asc2 together record which sort and page the list shows, so that
 * load-more, restore and delete can ask for the same ordering again. Restore (SaveData) and delete
 * (DeleteData) either drop the row locally or reload the first page, depending on how many pages
 * have been loaded. The counter first decides which result code the back control returns.
 */
package com.obvozo.anan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.Adapter.DeleteAdapter;
import com.obvozo.anan.Adapter.PopupAdapter;
import com.obvozo.anan.Data.DeleteData;
import com.obvozo.anan.Data.PopupData;
import com.obvozo.anan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeletedNote extends AppCompatActivity {
    /**
     * tvLoad sits inside the list footer and loads the next page; tvMore opens the sort popup.
     */
    TextView tvLeft, tvMore, tvLoad;
    ListView listView;
    /**
     * Backing list shared with deleteAdapter, so every change here needs notifyDataSetChanged to
     * reach the screen.
     */
    List<DeleteData> data = new ArrayList<>();
    List<PopupData> data_p = new ArrayList<>();
    DeleteAdapter deleteAdapter;
    View footer;
    /**
     * One-based page of the current query; load-more raises it before the request, and a network
     * failure on an append lowers it again.
     */
    int page = 1;
    /**
     * Next asc value to send for the name sort (asc1) and the date sort (asc2); each starts at 1
     * and flips after every use, so tapping the same sort again reverses the order.
     */
    int asc1 = 1, asc2 = 1;
    /**
     * Count of successful restores in this screen; any value above zero makes the back control
     * return result code 4 instead of 0.
     */
    int first = 0;
    /**
     * Current query shape: 1 is date with asc=0, 2 is date with asc=1, 3 is name with asc=0, 4 is
     * name with asc=1; the initial value matches the first load in onCreate.
     */
    int style = 1;
    String apiUrl, dateUrl, nameUrl, saveUrl;
    Toast toast;
    int userId;
    PopupWindow pw;
    private ProgressDialog pd;
    private RequestQueue queue;

    /**
     * Created on the main thread during activity construction, so handleMessage runs there; its
     * only job is closing the delete progress dialog, whatever the outcome.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deleted_page);
        SharedPreferences sharedPreferences = this.getSharedPreferences("userInfo", MODE_PRIVATE);
        // Falls back to 0 when no user id has been stored.
        userId = sharedPreferences.getInt("userId", 0);
        apiUrl = getResources().getString(R.string.apiUrl);
        // Both sort URLs end with "asc=" so callers append 0 or 1 and, for later pages,
        // "&PageIndex=n".
        dateUrl = apiUrl + "Note?UserId=" + userId + "&Status=0&IsDeleted=1&sort=date&asc=";
        nameUrl = apiUrl + "Note?UserId=" + userId + "&Status=0&IsDeleted=1&sort=name&asc=";
        saveUrl = apiUrl + "Note";
        queue = Volley.newRequestQueue(this);

        initWidget();
        // The first load uses the date sort with asc=0, matching style's starting value of 1.
        getData(dateUrl + "0", 0);
        // The popup rows must stay in this order, because the popup click handler treats position
        // 0 as the name sort and position 1 as the date sort.
        data_p.add(new PopupData("按名字排序"));
        data_p.add(new PopupData("按删除时间排序"));
    }

    private void initWidget() {
        tvLeft = (TextView) findViewById(R.id.delete_title_view_left);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first stays 0 unless a restore succeeded, so result code 0 means nothing was
                // restored and 4 means at least one note was.
                if (first == 0) {
                    Intent intents = new Intent();
                    setResult(0, intents);
                    finish();
                } else {
                    Intent intents = new Intent();
                    setResult(4, intents);
                    finish();
                }
            }
        });
        listView = (ListView) findViewById(R.id.delete_content_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The load-more footer is also a list row, at position data.size(), so taps on it
                // must not be read as notes.
                if (position >= data.size()) return;
                Intent intent_detail = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id", data.get(position).getNoteId());
                // The value 3 travels to the detail screen under the key "item" together with the
                // note id.
                bundle.putInt("item", 3);
                intent_detail.putExtras(bundle);
                intent_detail.setClass(DeletedNote.this, NoteDetailActivity.class);
                startActivity(intent_detail);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning false for the footer row lets the long press go unhandled instead of
                // opening the menu.
                if (position >= data.size()) return false;
                AlertDialog.Builder builder = new AlertDialog.Builder(DeletedNote.this);
                builder.setItems(new String[]{"放回原处", "彻底删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The note id is read when a menu choice is made, from the row that was
                        // long-pressed.
                        final int noteId = data.get(position).getNoteId();
                        switch (which) {
                            case 0:
                                // Menu choice 0 restores the note by posting action id 11; choice
                                // 1 first asks for confirmation.
                                SaveData(11, noteId, position);
                                dialog.dismiss();
                                break;
                            case 1:
                                dialog.dismiss();
                                dialogDelete(DeletedNote.this, position, noteId);
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }
        });
        footer = LayoutInflater.from(this).inflate(R.layout.footer, listView, false);
        tvLoad = (TextView) footer.findViewById(R.id.tv_load_footer);
        tvLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page is raised before the request; if the request fails with a network error,
                // getData's error listener lowers it again.
                page++;
                // The switch rebuilds the query that produced the current list, so the appended
                // page follows the same order; for example style 2 yields dateUrl +
                // "1&PageIndex=2" on the first tap.
                switch (style) {
                    case 1:
                        getData(dateUrl + "0&PageIndex=" + page, 1);
                        break;
                    case 2:
                        getData(dateUrl + "1&PageIndex=" + page, 1);
                        break;
                    case 3:
                        getData(nameUrl + "0&PageIndex=" + page, 1);
                        break;
                    case 4:
                        getData(nameUrl + "1&PageIndex=" + page, 1);
                        break;
                }
            }
        });
        listView.addFooterView(footer);
        tvMore = (TextView) findViewById(R.id.delete_title_view_right);
        // The null check here does not cover the listener call on the next line, which needs the
        // view to exist.
        if (tvMore != null) tvMore.setText("···");
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same control both opens and closes the popup; pw is set to null after
                // closing so the next tap builds a fresh one.
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                    pw = null;
                } else {
                    View contentView = LayoutInflater.from(DeletedNote.this).inflate(R.layout.popup_window, null, false);
                    ListView lv = (ListView) contentView.findViewById(R.id.lv_popup);
                    PopupAdapter popupAdapter = new PopupAdapter(DeletedNote.this, data_p);
                    lv.setAdapter(popupAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The style is chosen from the asc value about to be sent, before it
                            // flips: with asc1 at 1 the first name-sort tap requests asc=1 and
                            // sets style 4, then asc1 becomes 0, so the next tap requests asc=0
                            // and sets style 3.
                            switch (position) {
                                case 0:
                                    if (asc1 == 0) {
                                        style = 3;
                                    } else {
                                        style = 4;
                                    }
                                    getData(nameUrl + asc1, 0);
                                    // Resetting page means a later load-more asks for page 2 of
                                    // the new ordering; the request above only answers later, so
                                    // setting it after the call is harmless.
                                    page = 1;
                                    asc1 = changeInt(asc1);
                                    break;
                                case 1:
                                    if (asc2 == 0) {
                                        style = 1;
                                    } else {
                                        style = 2;
                                    }
                                    page = 1;
                                    getData(dateUrl + asc2, 0);
                                    asc2 = changeInt(asc2);
                                    break;
                            }
                            if (pw != null) {
                                pw.dismiss();
                                pw = null;
                            }
                        }
                    });
                    pw = new PopupWindow(contentView);
                    // The popup is four times as wide as the title control that anchors it.
                    pw.setWidth(tvMore.getWidth() * 4);
                    pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw.setFocusable(true);
                    // Any touch on the popup's content closes it and consumes the event.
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
        });
    }

    /**
     * When clear is 0, the list is replaced, and it is emptied as soon as any response parses,
     * even one whose error_code is not "200". When clear is 1, results are appended. Requests go
     * through the activity's shared RequestQueue.
     */
    public void getData(String url, final int clear) {
        final StringRequest sr = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // The clear happens before the body is checked, so a reply with a
                            // non-200 code or a missing field still leaves a replacing load with
                            // an empty list.
                            if(clear==0) {
                                data.clear();
                            }
                            // error_code is read as a string and compared with "200"; the body is
                            // parsed again for each field it needs.
                            String error_code = new JSONObject(String.valueOf(s)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(s)).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray jsonArray = new JSONObject(String.valueOf(s)).getJSONArray("result");
                                int count=jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                                    DeleteData deleteData = new DeleteData();
                                    deleteData.setNoteId(jsonObj.getInt("NoteId"));
                                    deleteData.setOurSide(jsonObj.getString("OurSide"));
                                    deleteData.setOtherSide(jsonObj.getString("OtherSide"));
                                    deleteData.setTrialLevel(jsonObj.getString("TrialLevel"));
                                    data.add(deleteData);
                                }
                                // The adapter is built on the first successful reply and keeps a
                                // reference to data; later replies only notify it.
                                if (deleteAdapter == null) {
                                    deleteAdapter = new DeleteAdapter(DeletedNote.this, data);
                                    listView.setAdapter(deleteAdapter);
                                } else deleteAdapter.notifyDataSetChanged();
                                // A page of at least ten rows keeps the load-more footer visible;
                                // fewer, including zero, hides it while keeping its space.
                                if(count>=10) footer.setVisibility(View.VISIBLE);
                                else footer.setVisibility(View.INVISIBLE);
                            } else {
                                // Refreshes the view even when no rows were added, since a
                                // replacing load may already have emptied the list.
                                if (deleteAdapter != null) deleteAdapter.notifyDataSetChanged();
                                Show(reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parsing can fail after data was cleared, so the adapter is notified
                            // to match the list.
                            if (deleteAdapter != null) deleteAdapter.notifyDataSetChanged();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                // Only appended loads raised page, so only they lower it back after a network
                // failure.
                if (clear == 1) page--;
                Show("网络连接失败");
            }
        });
        queue.add(sr);
    }

    /**
     * Flips between 0 and 1; any value other than 0 becomes 0.
     */
    int changeInt(int i) {
        if (i == 0) return 1;
        else return 0;
    }

    /**
     * Posts the restore action to the notes endpoint; id is the action code (11 from the
     * long-press menu), noteId the note, and position the row shown for it.
     */
    public void SaveData(int id, int noteId, final int position) {
        String url = saveUrl + "/?id=" + id + "&NoteId=" + noteId + "&para1=0";
        StringRequest jr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonObject) {
                        try {
                            String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                            if (error_code.equals("200")) {
                                // Counting the restore makes the back control report result code
                                // 4.
                                first++;
                                Toast.makeText(DeletedNote.this, "已撤回", Toast.LENGTH_SHORT).show();
                                // Once more than one page is loaded, reloading the first page
                                // would replace the list and drop the later pages, so the row is
                                // removed in place; on the first page the list is fetched again in
                                // the current order.
                                if (page > 1) {
                                    data.remove(position);
                                    deleteAdapter.notifyDataSetChanged();
                                } else {
                                    switch (style) {
                                        case 1:
                                            getData(dateUrl + "0", 0);
                                            break;
                                        case 2:
                                            getData(dateUrl + "1", 0);
                                            break;
                                        case 3:
                                            getData(nameUrl + "0", 0);
                                            break;
                                        case 4:
                                            getData(nameUrl + "1", 0);
                                            break;
                                    }
                                }
                            } else {
                                Show(reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        queue.add(jr);
    }

    public void DeleteData(int noteId, final int id) {
        // The delete request sends the note id as the id parameter.
        String url = saveUrl + "/?id=" + noteId;
        StringRequest jr = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonObject) {
                        try {
                            String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                            if (error_code.equals("200")) {
                                // As in SaveData, rows are removed in place once more than one
                                // page is loaded, otherwise the first page is reloaded in the
                                // current style.
                                if (page > 1) {
                                    data.remove(id);
                                    deleteAdapter.notifyDataSetChanged();
                                } else {
                                    switch (style) {
                                        case 1:
                                            getData(dateUrl + "0", 0);
                                            break;
                                        case 2:
                                            getData(dateUrl + "1", 0);
                                            break;
                                        case 3:
                                            getData(nameUrl + "0", 0);
                                            break;
                                        case 4:
                                            getData(nameUrl + "1", 0);
                                            break;
                                    }
                                }
                            } else {
                                Show(reason);
                            }
                            // The dialog is closed on every path: success, a non-200 reply, a
                            // parse failure and a network error.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        });
        // Allows 60 seconds per attempt, one retry, and a backoff multiplier of 1.0, so the retry
        // keeps the same timeout.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

        queue.add(jr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The "type" extra picks the change: 0 copies the three edited text fields into the row, 1
        // removes it; resultCode is used as the index of the affected row.
        int code = intent.getExtras().getInt("type");
        switch (code) {
            case 0:
                data.get(resultCode).setOurSide(intent.getExtras().getString("OurSide"));
                data.get(resultCode).setOtherSide(intent.getExtras().getString("OtherSide"));
                data.get(resultCode).setTrialLevel(intent.getExtras().getString("TrialLevel"));
                break;
            case 1:
                data.remove(resultCode);
                break;
        }
        // The adapter is notified for every type, including values other than 0 and 1.
        deleteAdapter.notifyDataSetChanged();
    }

    /**
     * Id is the list position of the note and noteId its server id; DeleteData takes them in the
     * order noteId, position.
     */
    public void dialogDelete(Context context, final int Id, final int noteId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定要删除该笔记吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Tapping outside the progress dialog also closes it, independently of the
                // handler's dismissal.
                pd = ProgressDialog.show(DeletedNote.this, "", "正在删除...");
                pd.setCanceledOnTouchOutside(true);
                // The request is only queued from this thread; Volley runs it on its own threads
                // and delivers the listeners on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeleteData(noteId, Id);
                    }
                }).start();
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

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps it from dispatching any remaining requests after the screen is
        // gone.
        if (queue != null) queue.stop();
        super.onDestroy();
    }

    public void Show(String info) {
        // The latest toast is kept in the field and shown centred on the screen.
        toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
