/*
 * Lists the user's archived notes in pages, lets the user sort them by name or filing date, and
 * can move a single note back out of the archive. getData fetches one page with Volley and either
 * replaces or extends data. SaveData sends a PUT for one note and then either drops that row
 * locally or reloads the first page. The fields page, style, asc1 and asc2 together decide which
 * URL each later load builds, and first counts restored notes so that the back button reports
 * result 3 instead of 0. A ProgressDialog kept in pd is shown before the initial load and before
 * each restore, and is dismissed through handler when the request finishes.
 */
package com.obvozo.anan.activity.note;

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
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.ArchivedAdapter;
import com.obvozo.anan.adapter.PopupAdapter;
import com.obvozo.anan.data.ArchivedData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedAty extends AppCompatActivity{
    /**
     * data backs archivedAdapter and is indexed by list position in the click handlers; data_p
     * holds the two sort menu labels, and their order must match the popup's position switch.
     */
    List<ArchivedData> data = new ArrayList<>();
    List<String> data_p = new ArrayList<>();
    ListView listView;
    ArchivedAdapter archivedAdapter;

    TextView tvLeft, tvMore;
    /**
     * Inflated once and added as a non-selectable footer; it stays visible only while the last
     * response carried ten or more rows.
     */
    View footer;
    TextView tvLoad;

    int page = 1;   //用于分页功能
    int asc1 = 1, asc2 = 1, /**下次排序时使用的asc参数，0或1**/style = 1/**1、2：按归档时间，asc=0、1；3、4：按名字，asc=0、1**/;
    int userId;
    /**
     * Non-null only while the sort popup is showing; every dismissal path resets it to null, so
     * the next tap on tvMore builds a fresh popup.
     */
    PopupWindow pw;
    /**
     * Built once in onCreate; dateUrl and nameUrl end in "asc=", so callers append 0 or 1 and, for
     * later pages, "&PageIndex=" plus the page number.
     */
    String apiUrl, saveUrl, dateUrl, nameUrl;
    Toast toast;
    /**
     * Replaced by a new dialog for each restore; handler dismisses whichever dialog pd holds at
     * that moment.
     */
    private ProgressDialog pd;
    private RequestQueue requestQueue;

    int first = 0/**已撤回的笔记数**/;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archived_page);

        //得到userId
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // userId is 0 when no value is stored.
        userId = sharedPreferences.getInt("userId", 0);

        apiUrl = getResources().getString(R.string.apiUrl);
        saveUrl = apiUrl + "Note";
        // Both list URLs filter on Status=1 and differ only in the sort key.
        dateUrl = apiUrl + "Note?UserId=" + userId + "&Status=1&sort=filedate&asc=";
        nameUrl = apiUrl + "Note?UserId=" + userId + "&Status=1&sort=name&asc=";
        requestQueue = Volley.newRequestQueue(this);
        initWidget();

        // The dialog stays up until a getData callback sends the message that handler turns into a
        // dismissal.
        pd = ProgressDialog.show(this, "", "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getData only enqueues the request, so this thread ends at once and Volley
                // delivers the response on the main thread; the first load uses filing date with
                // asc=0, which matches the initial style 1.
                getData(dateUrl + 0, 0);
            }
        }).start();

        // Position 0 of the popup sorts by name and position 1 by filing date, so these two adds
        // must stay in this order.
        data_p.add("按名字排序");
        data_p.add("按归档时间排序");
    }

    private void initWidget() {
        tvLeft = (TextView) findViewById(R.id.archived_title_view_left);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未撤回任何笔记
                if (first == 0) {
                    Intent intents = new Intent();
                    setResult(0, intents);
                    finish();
                }
                //有笔记被撤回
                else{
                    Intent intents = new Intent();
                    setResult(3, intents);
                    finish();
                }
            }
        });
        listView = (ListView) findViewById(R.id.archived_content_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The case type picks one of three detail screens; a type not listed here does
                // nothing on tap.
                switch (data.get(position).getCaseType()) {
                    case "民事案件":
                    case "行政案件":
                        ToDetail(data.get(position).getNoteId(), data.get(position).getCaseType(), NoteDetailAty.class);
                        break;
                    case "刑事案件":
                        ToDetail(data.get(position).getNoteId(), data.get(position).getCaseType(), NoteDetailCriminalAty.class);
                        break;
                    case "律师函":
                    case "法律意见":
                    case "合同服务":
                    case "法律咨询":
                    case "法律顾问":
                    case "潜在客户":
                    case "其他":
                        ToDetail(data.get(position).getNoteId(), data.get(position).getCaseType(), NoteDetailMixAty.class);
                        break;
                    default:
                        break;
                }
            }
        });
        // Inflated against listView without attaching, so it gets list layout params before
        // addFooterView.
        footer = LayoutInflater.from(this).inflate(R.layout.footers, listView, false);
        tvLoad = (TextView) footer.findViewById(R.id.tv_load_footer);
        tvLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page advances before the request, and getData's error listener undoes the
                // increment when that request fails.
                page++;
                // The next page keeps the current sort; for example, style 4 requests nameUrl with
                // asc=1 and the new PageIndex, and clear 1 appends the rows to data.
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
        // With isSelectable false, taps on the footer never reach the item listeners; only
        // tvLoad's own click loads more.
        listView.addFooterView(footer, null, false);
        //长按弹出对话框，撤回笔记
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped position is captured for the dialog callback and passed to SaveData,
                // which removes that index on success when more than one page is loaded.
                final int Id = position;
                //弹出对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(ArchivedAty.this);
                builder.setMessage("是否放回原处？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //撤回
                        pd = ProgressDialog.show(ArchivedAty.this, "", "正在加载...");
                        // Touching outside the dialog can dismiss it, while the request keeps
                        // running.
                        pd.setCanceledOnTouchOutside(true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The first argument goes into the request's id query value, and
                                // Id is the row index used after success.
                                SaveData(12, data.get(Id).getNoteId(), Id);
                            }
                        }).start();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        tvMore = (TextView) findViewById(R.id.archived_title_view_right);
        if (tvMore != null) {
            tvMore.setText("···");
        }
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                    pw = null;
                } else {
                    View contentView = LayoutInflater.from(ArchivedAty.this).inflate(R.layout.popup_window, null, false);
                    ListView lv = (ListView) contentView.findViewById(R.id.lv_popup);
                    PopupAdapter popupAdapter = new PopupAdapter(ArchivedAty.this, data_p);
                    lv.setAdapter(popupAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0:
                                    // Example: asc1 starts at 1, so the first name sort requests
                                    // asc=1 and sets style 4; asc1 then flips to 0, so the next
                                    // name sort requests asc=0 with style 3.
                                    if (asc1 == 0) style = 3;
                                    else style = 4;
                                    getData(nameUrl + asc1, 0);
                                    // Resetting page makes the next footer tap request page 2 of
                                    // the new order.
                                    page = 1;
                                    asc1 = changeInt(asc1);
                                    break;
                                case 1:
                                    // The same toggle applies to dates: the initial load used
                                    // asc=0 and asc2 starts at 1, so the first date sort from the
                                    // menu requests asc=1 with style 2.
                                    if (asc2 == 0) style = 1;
                                    else style = 2;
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
                    // The popup is four times as wide as the tvMore label it drops from.
                    pw.setWidth(tvMore.getWidth() * 4);
                    pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw.setFocusable(true);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so that pending requests are no longer dispatched after the activity is
        // gone.
        requestQueue.stop();
    }

    //改变升序和降序
    int changeInt(int i) {
        // Flips 0 to 1; any other value, including 1, becomes 0.
        if (i == 0) return 1;
        else return 0;
    }

    //跳转到详情页
    public void ToDetail(int id, String type, Class<?> cls) {
        Intent intent = new Intent();
        // Every detail screen opened from here receives item 4 along with the note id and its case
        // type.
        intent.putExtra("item", 4);
        intent.putExtra("id", id);
        intent.putExtra("caseType", type);
        intent.setClass(ArchivedAty.this, cls);
        startActivity(intent);
    }

    /**
     * clear 0 replaces data with the response, used for a new sort and for reloads; clear 1
     * appends the response, used for the next page.
     */
    public void getData(String url, final int clear) {
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                        // Clearing only after a 200 response keeps the old rows whenever the
                        // server answers with an error code.
                        if (clear == 0) data.clear();
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                            ArchivedData archivedData = new ArchivedData();
                            archivedData.setNoteId(jsonObj.getInt("NoteId"));
                            archivedData.setOurSide(jsonObj.getString("OurSide"));
                            archivedData.setOtherSide(jsonObj.getString("OtherSide"));
                            archivedData.setCaseType(jsonObj.getString("CaseType"));
                            archivedData.setTrialLevel(jsonObj.getString("TrialLevel"));
                            data.add(archivedData);
                        }
                        // The adapter is created on the first successful load and only notified
                        // afterwards, since it keeps the same data list.
                        if (archivedAdapter == null) {
                            archivedAdapter = new ArchivedAdapter(ArchivedAty.this, data);
                            listView.setAdapter(archivedAdapter);
                        }
                        else archivedAdapter.notifyDataSetChanged();
                        // Example: a response with 10 rows shows the footer and one with 7 hides
                        // it; INVISIBLE keeps the footer's space in the list.
                        if (count >= 10) footer.setVisibility(View.VISIBLE);
                        else footer.setVisibility(View.INVISIBLE);
                    } else {
                        // Any other code shows the server's reason centred and leaves data
                        // unchanged.
                        Show(reason);
                    }
                    // Every path through the response, whether success, an error code or a parse
                    // failure, sends the message that dismisses pd.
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
                // A failed load-more gives back its page, so the next tap asks for the same index;
                // for example, page 2 fails, page returns to 1, and the next tap requests 2 again.
                if (clear == 1) page--;
                Toast.makeText(ArchivedAty.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(sr);
    }

    public void SaveData(int id, int noteId, final int position) {
        // The note is identified only through the query string; this StringRequest sends the PUT
        // without a body.
        String url = saveUrl + "/?id=" + id + "&NoteId=" + noteId + "&para1=0&para2=0";
        StringRequest jr = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                try {
                    String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                    String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");
                    if (error_code.equals("200")) {
                        // first counts successful restores; any nonzero value makes the back
                        // button return result 3.
                        first ++;
                        Toast.makeText(ArchivedAty.this, "已撤回", Toast.LENGTH_SHORT).show();
                        // When more than one page is loaded, only the restored row is removed
                        // locally so the extra pages stay; on the first page the list is fetched
                        // again with clear 0 in the current order, which also picks up the next
                        // archived note.
                        if (page > 1) {
                            data.remove(position);
                            archivedAdapter.notifyDataSetChanged();
                        } else {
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
                        Show(reason);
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
                volleyError.printStackTrace();
                Toast.makeText(ArchivedAty.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(0);
            }
        });
        // 60 second timeout with one retry; with a backoff multiplier of 1.0, Volley gives the
        // retry a 120 second timeout.
        jr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(jr);
    }

    /**
     * Created during construction on the main thread, so its messages are handled there; any
     * message dismisses pd, whatever its what value.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    /**
     * Each call replaces the toast kept in the field and shows the text centred on screen.
     */
    public void Show(String info) {
        toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
