/*
 * Shows the results of a note search for a theme passed in the launching Intent, split into three
 * ListViews whose rows open other screens when tapped. onCreate reads the stored userId and the
 * theme, creates a Volley queue, binds the views in initWidget and only then calls getData,
 * because the response callback fills adapters on those views. getData sorts each result object by
 * its integer "type" into the your, aboutOur and aboutOther lists that onItemClick later indexes
 * by row position. Rows in the first list open a detail screen chosen from the note's case type
 * through ToDetail; rows in the other two open LawyerIntroductionPage with the row's Rids.
 */
package com.obvozo.anan.activity.note;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.LawyerIntroductionPage;
import com.obvozo.anan.adapter.SearchResultAboutAdapter;
import com.obvozo.anan.adapter.SearchResultAdapter;
import com.obvozo.anan.data.SearchResultData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ListViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索结果界面
public class SearchResultPage extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lvYour;
    private ListView lvAbout;
    private ListView lvOther;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvTheme;
    private SearchResultAdapter srAdapter;
    private SearchResultAboutAdapter adapter;
    private TextView emptyView1;
    private TextView emptyView2;
    private TextView emptyView3;
    private int userId;
    private String theme;
    /**
     * Each list holds the rows of one ListView in adapter order, so the position handed to
     * onItemClick indexes straight into the list that belongs to the clicked view.
     */
    private List<SearchResultData> your = new ArrayList<>();
    private List<SearchResultData> aboutOur = new ArrayList<>();
    private List<SearchResultData> aboutOther = new ArrayList<>();
    /**
     * Created lazily in the first successful response and kept for later calls.
     */
    ListViewUtils listViewUtils;
    /**
     * Created once per activity in onCreate; every request from getData goes through it.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);
        SharedPreferences share = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        // Falls back to 0 when no userId has been saved; the value is sent as the uid query
        // parameter.
        userId = share.getInt("userId", 0);
        // Must be read before initWidget and getData, which both use theme for the label and the
        // search key.
        theme = getIntent().getStringExtra("theme");
        requestQueue = Volley.newRequestQueue(this);

        initWidget();
        getData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads along with the screen that created it.
        requestQueue.stop();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvTheme = (TextView) findViewById(R.id.search_themes);
        emptyView1 = (TextView) findViewById(R.id.search_nothing1);
        emptyView2 = (TextView) findViewById(R.id.search_nothing2);
        emptyView3 = (TextView) findViewById(R.id.search_nothing3);
        lvYour = (ListView) findViewById(R.id.search_your_case);
        lvAbout = (ListView) findViewById(R.id.search_about_case);
        lvOther = (ListView) findViewById(R.id.search_other_case);
        setTitle("返回", "搜索结果");
        // The theme is shown wrapped in single quotes, so a theme of abc appears as 'abc'.
        tvTheme.setText("'" + theme + "'");

        tvBack.setOnClickListener(this);
        lvYour.setOnItemClickListener(this);
        // Each empty view is shown while its list has no adapter or an empty one, so all three
        // show until the response arrives and stay for any category with no results.
        lvYour.setEmptyView(emptyView1);
        lvAbout.setEmptyView(emptyView2);
        lvOther.setEmptyView(emptyView3);
        lvAbout.setOnItemClickListener(this);
        lvOther.setOnItemClickListener(this);
    }

    // 标题栏文字设置
    public void setTitle(String leftText, String centerText) {
        tvBack.setText(leftText);
        tvTitle.setText(centerText);
    }

    @Override
    public void onClick(View v) {
        // Only the left title view has this listener, so every other id falls through to default.
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        // The three ListViews share this listener, so the clicked view's id picks which backing
        // list position refers to.
        switch (parent.getId()) {
            case R.id.search_about_case:
                intent.setClass(this, LawyerIntroductionPage.class);
                // Passes the row's Rids string as friendId together with type 1; the other-case
                // list below does the same with its own data.
                intent.putExtra("friendId", aboutOur.get(position).getRids());
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.search_other_case:
                intent.setClass(this, LawyerIntroductionPage.class);
                intent.putExtra("friendId", aboutOther.get(position).getRids());
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.search_your_case:
                int caseId = 0;
                // Maps the case-type label to an index from 0 to 9; any label not listed gives -1,
                // which the next switch ignores, so the tap does nothing.
                switch (your.get(position).getCaseType()) {
                    case "民事案件":
                        caseId = 0;
                        break;
                    case "行政案件":
                        caseId = 1;
                        break;
                    case "刑事案件":
                        caseId = 2;
                        break;
                    case "律师函":
                        caseId = 3;
                        break;
                    case "法律意见":
                        caseId = 4;
                        break;
                    case "合同服务":
                        caseId = 5;
                        break;
                    case "法律咨询":
                        caseId = 6;
                        break;
                    case "法律顾问":
                        caseId = 7;
                        break;
                    case "潜在客户":
                        caseId = 8;
                        break;
                    case "其他":
                        caseId = 9;
                        break;
                    default:
                        caseId = -1;
                        break;
                }
                // Indexes 0 and 1 open NoteDetailAty, 2 opens NoteDetailCriminalAty and 3 to 9
                // open NoteDetailMixAty; for example "律师函" gives caseId 3 and so NoteDetailMixAty,
                // with the note id and label passed through ToDetail.
                switch (caseId) {
                    case 0:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailAty.class);
                        break;
                    case 1:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailAty.class);
                        break;
                    case 2:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailCriminalAty.class);
                        break;
                    case 3:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailMixAty.class);
                        break;
                    case 4:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailMixAty.class);
                        break;
                    case 5:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailMixAty.class);
                        break;
                    case 6:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailMixAty.class);
                        break;
                    case 7:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailMixAty.class);
                        break;
                    case 8:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailMixAty.class);
                        break;
                    case 9:
                        ToDetail(your.get(position).getId(), your.get(position)
                                .getCaseType(), NoteDetailMixAty.class);
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }

    }

    /**
     * Sends one GET search request keyed on the theme and userId and fills the three lists when
     * the server answers with error_code "200"; any other code leaves the lists and views as they
     * are.
     */
    public void getData() {
        String url = null;
        try {
            // URL-encodes the theme as UTF-8 so spaces and non-ASCII characters survive as the Key
            // query parameter.
            url = "http://api.notes.example:88/api/NoteSearch?Key=" + URLEncoder.encode(theme, "utf-8") + "&uid=" + userId;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Volley delivers both the response and the error callback on the main thread, which lets
        // them set adapters and show toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            // The value is discarded, but a response without a reason field still
                            // throws JSONException here and ends up in the catch below.
                            new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                                int length = jsonArray.length();
                                for (int j = 0; j < length; j++) {
                                    // Each element is cast straight to JSONObject; every listed
                                    // field is read with a getter that throws JSONException if the
                                    // key is missing or has the wrong type.
                                    JSONObject jsonArrayJSONObject = (JSONObject) jsonArray.get(j);
                                    SearchResultData searchResultData = new SearchResultData();
                                    // 笔记分类
                                    int isYourAbout = jsonArrayJSONObject.getInt("type");
                                    searchResultData.setId(jsonArrayJSONObject.getInt("id"));
                                    searchResultData.setCaseType(jsonArrayJSONObject.getString("CaseType"));
                                    searchResultData.setType(isYourAbout);
                                    searchResultData.setTitle(jsonArrayJSONObject.getString("Title"));
                                    searchResultData.setOwners(jsonArrayJSONObject.getString("Rnames"));
                                    searchResultData.setRids(jsonArrayJSONObject.getString("Rids"));
                                    // Type 0 goes to your, 1 to aboutOur, and both 2 and 3 to
                                    // aboutOther; any other type value matches no case and the row
                                    // is dropped.
                                    switch (isYourAbout) {
                                        case 0:
                                            your.add(searchResultData);
                                            break;
                                        case 1:
                                            aboutOur.add(searchResultData);
                                            break;
                                        case 2:
                                            aboutOther.add(searchResultData);
                                            break;
                                        case 3:
                                            aboutOther.add(searchResultData);
                                            break;
                                    }
                                }
                                // Reuses the helper across responses instead of creating a new one
                                // each time.
                                if (listViewUtils == null) {
                                    listViewUtils = new ListViewUtils();
                                }
                                // The lists are passed to new adapters only after the loop has
                                // finished, so each ListView is bound once with its complete data.
                                srAdapter = new SearchResultAdapter(SearchResultPage.this, your);
                                lvYour.setAdapter(srAdapter);
                                listViewUtils.setListViewHeightBasedOnChildren(lvYour);
                                adapter = new SearchResultAboutAdapter(SearchResultPage.this, aboutOur,
                                        theme);
                                lvAbout.setAdapter(adapter);
                                listViewUtils.setListViewHeightBasedOnChildren(lvAbout);
                                // The adapter field is reassigned for the second list; lvAbout
                                // keeps the adapter it was given, so only the field's reference
                                // changes.
                                adapter = new SearchResultAboutAdapter(SearchResultPage.this, aboutOther,
                                        theme);
                                lvOther.setAdapter(adapter);
                                listViewUtils.setListViewHeightBasedOnChildren(lvOther);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response is reported to the user as a toast with the
                            // exception text as well as being logged.
                            ErrorUtils.ErrorToast(SearchResultPage.this, e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Network and HTTP failures are reported the same way, with the
                        // VolleyError text in a toast.
                        ErrorUtils.ErrorToast(SearchResultPage.this,error.toString());
                    }
                });
                // The request runs asynchronously; getData returns at once and the lists fill in
                // later from the callback.
                requestQueue.add(stringRequest);
        }

    // 跳转到详情页
    public void ToDetail(int noteId, String caseType, Class cls) {
        // Every detail screen gets the same extras: item fixed at 5, the note id and the case-type
        // label, with cls deciding which screen receives them.
        Intent intent = new Intent();
        intent.putExtra("item", 5);
        intent.putExtra("id", noteId);
        intent.putExtra("caseType", caseType);
        intent.setClass(this, cls);
        startActivity(intent);
    }
}
