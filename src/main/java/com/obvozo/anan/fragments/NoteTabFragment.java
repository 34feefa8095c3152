/*
 * Shows one tab of a user's notes, filtered by a case type, as a pull-to-refresh ListView fed by
 * paged GET requests sent through Volley. getData is the single loader: it parses each reply into
 * NoteData rows, tracks the next page in `page`, and either rebuilds or refreshes the NoteAdapter.
 * Sort changes arrive as NoteEvent posts on EventBus; starring, deleting, and results returned
 * from detail screens all lead to another call to getData. The fields `type`, `sequence` and
 * `page` are shared by every load path, so each path must reset `page` before it asks for the
 * first page again.
 */
package com.obvozo.anan.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.MyInterface;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.NoteDetailAty;
import com.obvozo.anan.activity.note.NoteDetailCriminalAty;
import com.obvozo.anan.activity.note.NoteDetailMixAty;
import com.obvozo.anan.adapter.NoteAdapter;
import com.obvozo.anan.data.NoteData;
import com.obvozo.anan.data.NoteEvent;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment for one case-type tab; it also handles row taps, which open a detail screen chosen by
 * case type.
 */
public class NoteTabFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Backing list handed to NoteAdapter; positions in the ListView index straight into this list.
     */
    private List<NoteData> data = new ArrayList<>();
    private View view;
    private ListView listView;
    private SpringView springView;
    /**
     * Read from the "userInfo" preferences in onCreateView, with 0 when absent, and placed in
     * every request URL.
     */
    private int userId;

    /**
     * Next page index to request; getData increments it after each successful reply, so the first
     * load leaves it at 2 and the next load-more asks for PageIndex=2.
     */
    private int page = 1;
    /**
     * Sort key from the last NoteEvent: "name", "time", or empty for the default date order.
     */
    private String type = "";
    public String typeName;
    private String noteUrl;
    /**
     * Value sent as asc= when `type` is "name" or "time".
     */
    private int sequence;

    private MyInterface myInterface;

    RequestQueue requestQueue;

    private ProgressDialog pd;
    /**
     * Static, so all instances and tabs share one timestamp for throttling onPageUp/onPageDown
     * calls to one per second.
     */
    private static long firsttime = System.currentTimeMillis();

    NoteAdapter noteAdapter;

    /**
     * Closes the progress dialog opened before a delete, by way of a message sent from
     * DeleteData's callbacks.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    /**
     * 是否允许滚动标识
     **/
    private boolean scrollFlag = false;
    /**
     * 记录上下滚动
     **/
    private int lastVisibleItemPosition;

    /**
     * Puts typeName both in the arguments Bundle, which survives fragment re-creation, and in the
     * field, so getTitle works before onCreateView runs.
     */
    public static NoteTabFragment newInstance(String typeName) {
        NoteTabFragment fragment = new NoteTabFragment();
        Bundle args = new Bundle();
        args.putString("typeName", typeName);
        fragment.setArguments(args);
        fragment.typeName = typeName;
        return fragment;
    }

    public String getTitle() {
        return typeName;
    }

    /**
     * Order matters here: userId must be read before noteUrl is built, and initWidget must create
     * springView and listView before getData's callbacks touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_note_tab, container, false);
        SharedPreferences user = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = user.getInt("userId", 0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeName = bundle.getString("typeName");
        }
        requestQueue = Volley.newRequestQueue(getActivity());
        // Paired with the unregister in onDestroyView, so the fragment gets sort events only while
        // it has a view.
        EventBus.getDefault().register(this);
        noteUrl = "http://api.notes.example:88/api/Note?UserId=" + userId + "&Status=0&sort=";
        initWidget();
        try {
            // The first load omits PageIndex and uses the default date order with asc=0; on
            // success, `page` goes from 1 to 2.
            getData(noteUrl + "date&asc=0&PageSize=30&CaseType=" + URLEncoder.encode(typeName, "utf-8"), true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * A null argument is ignored, so any listener set earlier stays in place.
     */
    public void setMyInterface(MyInterface myInterface) {
        if (myInterface != null) {
            this.myInterface = myInterface;
        }
    }

    private void initWidget() {
        springView = (SpringView) view.findViewById(R.id.spring_view);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms before reloading; `page` is reset to 1 so that this request
                // replaces the list instead of adding to it.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        // Builds the same sort clause as onLoadmore: "name" gives
                        // name&asc=sequence, "time" gives date&asc=sequence, and anything else
                        // gives date&asc=0.
                        getData(noteUrl + (type.equals("name") ? "name&asc=" + sequence : type.equals("time") ? "date&asc=" + sequence : "date&asc=0") + "&PageSize=30&PageIndex=" + page + "&CaseType=" + URLEncoder.encode(typeName), true);
                        // This stops the header animation right after the request is queued;
                        // getData's callbacks call it again when the reply comes in.
                        springView.onFinishFreshAndLoad();
                    }
                }, 500);
            }

            // Appends the page held in `page`, with clear=false, so rows are added to the end; if
            // the request fails, `page` stays the same and the same page is asked for again next
            // time.
            @Override
            public void onLoadmore() {
                switch (type) {
                    case "time":
                        getData(noteUrl + "date&asc=" + sequence + "&PageSize=30&PageIndex=" + page + "&CaseType=" + URLEncoder.encode(typeName), false);
                        break;
                    case "name":
                        getData(noteUrl + "name&asc=" + sequence + "&PageSize=30&PageIndex=" + page + "&CaseType=" + URLEncoder.encode(typeName), false);
                        break;
                    default:
                        getData(noteUrl + "date&asc=0&PageSize=30&PageIndex=" + page + "&CaseType=" + URLEncoder.encode(typeName), false);
                }
            }
        });
        springView.setHeader(new DefaultHeader(getContext()));
        springView.setFooter(new DefaultFooter(getContext()));
        listView = (ListView) view.findViewById(R.id.note_all_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(mItemLongClickListener);
        listView.setFocusable(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Direction is tracked only while the user's finger drags the list, not during
                // fling or idle, so scrolling done by code does not trigger page callbacks.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrollFlag = true;
                } else {
                    scrollFlag = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollFlag) {
                    // A larger first visible index means the content moved up; the callback fires
                    // only if more than 1000 ms have passed since the last callback of either
                    // kind.
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        long firsttime2 = System.currentTimeMillis();
                        if (firsttime2 - firsttime > 1000) {
                            myInterface.onPageUp();
                            firsttime = firsttime2;
                        }
                        Log.d("dc", "上滑");
                    }
                    if (firstVisibleItem < lastVisibleItemPosition) {
                        long firsttime2 = System.currentTimeMillis();
                        if (firsttime2 - firsttime > 1000) {
                            myInterface.onPageDown();
                            firsttime = firsttime2;
                        }
                        Log.d("dc", "下滑");
                    }
                    // When the index has not changed, this returns early and
                    // lastVisibleItemPosition is left as it is.
                    if (firstVisibleItem == lastVisibleItemPosition) {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });
    }

    /**
     * Sends the tapped note to one of three detail activities based on its CaseType string; rows
     * whose type matches none of the listed strings do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (data.get(position).getCaseType()) {
            case "民事案件":
            case "行政案件":
                ToDetail(data.get(position).getNoteId(), position, data.get(position).getCaseType(), NoteDetailAty.class);
                break;
            case "刑事案件":
                ToDetail(data.get(position).getNoteId(), position, data.get(position).getCaseType(), NoteDetailCriminalAty.class);
                break;
            case "律师函":
            case "法律意见":
            case "合同服务":
            case "法律咨询":
            case "法律顾问":
            case "潜在客户":
            case "其他":
                ToDetail(data.get(position).getNoteId(), position, data.get(position).getCaseType(), NoteDetailMixAty.class);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the detail screen with request code 1; onActivityResult reloads only on result codes
     * 1 and 2 and ignores the request code.
     */
    public void ToDetail(int getId, int position, String caseType, Class activityClass) {
        Intent intent = new Intent();
        intent.putExtra("item", 2);
        intent.putExtra("id", getId);
        intent.putExtra("caseType", caseType);
        intent.putExtra("position", position);
        intent.setClass(getActivity(), activityClass);
        startActivityForResult(intent, 1);
    }

    /**
     * Loads one page from url; when clear is true the old rows are dropped and the adapter is
     * rebuilt, otherwise new rows are appended and the existing adapter is notified.
     */
    public void getData(String url, final boolean clear) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The refresh/load animation is ended on both the success and error paths, so the
                // spring view never stays stuck open.
                springView.onFinishFreshAndLoad();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String error_code = jsonObject.getString("error_code");
                    // Any error_code other than "200" leaves the list and `page` unchanged, with
                    // no message shown to the user.
                    if (error_code.equals("200")) {
                        if (clear)
                            data.clear();
                        // Incremented before parsing, so a JSONException thrown later still moves
                        // `page` forward by one.
                        page++;
                        JSONArray result = new JSONObject(s).getJSONArray("result");
                        int size = result.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = (JSONObject) result.get(i);
                            NoteData noteData = new NoteData();
                            noteData.setNoteId(obj.getInt("NoteId"));
                            noteData.setIsNew(obj.getInt("IsNew"));
                            noteData.setIsShared(obj.getInt("IsShared"));
                            noteData.setOurSide(obj.getString("OurSide"));
                            noteData.setOtherSide(obj.getString("OtherSide"));
                            noteData.setTrialLevel(obj.getString("TrialLevel"));
                            noteData.setNoteType(obj.getInt("NoteType"));
                            noteData.setCaseType(obj.getString("CaseType"));
                            noteData.setIsTop(obj.getInt("IsTop"));
                            data.add(noteData);
                        }
                        // An adapter is also created when none exists yet, which covers a
                        // load-more that finishes before any cleared load has completed.
                        if (clear || noteAdapter == null) {
                            noteAdapter = new NoteAdapter(getActivity(), data);
                            listView.setAdapter(noteAdapter);
                        } else {
                            noteAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                springView.onFinishFreshAndLoad();
                volleyError.printStackTrace();
                ErrorUtils.ErrorToast(getActivity(), volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Sends a PUT naming this user and note; on "200", reloads the first page in default date
     * order, so any sort chosen through onEvent is dropped.
     */
    public void setStar(int noteId) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.PUT, "http://api.notes.example:88/api/UserNew?id=" + userId + "&NoteId=" + noteId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String error_code = jsonObject.getString("error_code");
                    if (error_code.equals("200")) {
                        try {
                            page = 1;
                            getData(noteUrl + "date&asc=0&PageSize=30&CaseType=" + URLEncoder.encode(typeName, "utf-8"), true);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(getActivity(), volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Shows a custom dialog with a star button and a delete button for the long-pressed row;
     * returning true uses up the long press so onItemClick does not also fire.
     */
    AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long arg3) {
            final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
            dlg.show();
            Window window = dlg.getWindow();
            // 设置窗口的内容页面
            window.setContentView(R.layout.dialog_note_start);
            Button startButton = (Button) window.findViewById(R.id.dialog_note_start);
            Button deleteButton = (Button) window.findViewById(R.id.dialog_note_delete);
            // The star button's text depends on the row's IsTop flag, where 1 means the note is
            // already starred.
            if (data.get(position).getIsTop() == 1) {
                startButton.setText("★  取消星标");
            } else {
                startButton.setText("★  设置星标");
            }
            dlg.setCancelable(true);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    dialog.setMessage("是否将该笔记放入废纸篓？");
                    dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The progress dialog is shown before the request is sent and closed
                            // by the handler when DeleteData gets a reply or a network error.
                            pd = ProgressDialog.show(getActivity(), "", "正在加载,请等待...");
                            pd.setCanceledOnTouchOutside(true);
                            // The value 11 is passed through as the id query parameter of the
                            // delete request.
                            DeleteData(11, data.get(position).getNoteId(), position);
                        }
                    });
                    dialog.setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(data.get(position).getNoteId());
                    dlg.dismiss();
                }
            });
            return true;
        }
    };

    /**
     * On "200", removes the row at the position captured when the dialog was opened; any other
     * code shows the server's reason text in a centred toast.
     */
    public void DeleteData(int id, int noteId, final int position) {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.PUT, "http://api.notes.example:88/api/Note/?id=" + id + "&NoteId=" + noteId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String error_code = new JSONObject(response).getString("error_code");
                    // reason is read before error_code is checked, so a reply without a reason
                    // field throws JSONException even on success, and the row is then left in
                    // place.
                    String reason = new JSONObject(String.valueOf(response)).getString("reason");
                    if (error_code.equals("200")) {
                        data.remove(position);
                        noteAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showCenter(getActivity(), reason);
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
                ErrorUtils.ErrorToast(getActivity(), error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Takes the sort settings from the event and reloads from page 1 with clear=true; for any
     * sortType other than "time" or "name", only `type` and `sequence` change and nothing is
     * fetched until the next refresh or load-more.
     */
    @Subscribe
    public void onEvent(NoteEvent event) {
        type = event.getSortType();
        sequence = event.getSort();
        page = 1;
        switch (type) {
            case "time":
                getData(noteUrl + "date&asc=" + event.getSort() + "&PageSize=30&PageIndex=" + page + "&CaseType=" + URLEncoder.encode(typeName), true);
                break;
            case "name":
                getData(noteUrl + "name&asc=" + event.getSort() + "&PageSize=30&PageIndex=" + page + "&CaseType=" + URLEncoder.encode(typeName), true);
                break;
            default:
                break;
        }
    }

    /**
     * Stopping the queue halts request processing once the view is gone, and unregistering stops
     * further NoteEvent posts from reaching this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        requestQueue.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1 and 2 both fall through to a full first-page reload in default date order
        // with asc=0; any other result code leaves the list as it is.
        switch (resultCode) {
            case 1:
            case 2:
                try {
                    page = 1;
                    getData(noteUrl + "date&asc=0&PageSize=30&PageIndex=" + page + "&CaseType=" + URLEncoder.encode(typeName, "utf-8"), true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }
    }

}
