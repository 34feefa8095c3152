/*
 * Lists the announcements of the group given by the "groupId" extra and opens detail or publish
 * screens from the list. getData fetches the list, rebuilds the shared data list in place, and
 * either creates the adapter on first load or notifies it on later loads. A progress dialog shown
 * in onCreate is dismissed through the handler on every outcome. Tapping an item passes its note
 * id to AnnouncementDetailPage. The "＋" title button opens AnnouncementPublishPage with request
 * code 100, and any nonzero result from that screen calls getData again to refresh.
 */
package com.obvozo.anan.activity.letter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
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
import com.obvozo.anan.adapter.AnnouncementAdapter;
import com.obvozo.anan.data.AnnouncementData;
import com.obvozo.anan.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle, tvNothing, tvAdd;
    /**
     * The same list instance is kept for the whole screen because the adapter is given this
     * reference once; refreshes clear and refill it rather than replace it.
     */
    private List<AnnouncementData> data = new ArrayList<>();
    AnnouncementAdapter announcementAdapter;
    RequestQueue requestQueue;
    private ListView listView;
    private ProgressDialog pd;
    /**
     * Appended to the list query and forwarded to the publish page; null if the extra was not
     * supplied.
     */
    private String groupId;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        pd = ProgressDialog.show(this, "", "正在加载,请等待...");
        getData();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvAdd = (TextView) findViewById(R.id.note_detail_title_view_right);
        tvNothing = (TextView) findViewById(R.id.announcement_nothing);
        listView = (ListView) findViewById(R.id.announcement_list);
        setTitle("返回", "公告", "＋");
        tvBack.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        // Shows tvNothing whenever the list has no rows, including before the first load finishes
        // and after a failed load.
        listView.setEmptyView(tvNothing);
        listView.setOnItemClickListener(mItemClickListener);
    }

    public void setTitle(String left, String center, String right) {
        tvBack.setText(left);
        tvTitle.setText(center);
        // Enlarges only the right-hand title text so the "＋" sign is readable.
        tvAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvAdd.setText(right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.note_detail_title_view_right:
                Intent intent = new Intent(this, AnnouncementPublishPage.class);
                intent.putExtra("groupId", groupId);
                startActivityForResult(intent, 100);
                break;
        }
    }

    private final AdapterView.OnItemClickListener mItemClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent intent = new Intent(AnnouncementPage.this, AnnouncementDetailPage.class);
            // The row position indexes straight into data, which matches the adapter's rows
            // because both share the same list.
            intent.putExtra("announcementId", data.get(position).getNoteid());
            startActivity(intent);
        }
    };

    public void getData() {
        StringRequest request = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/GroupNotice?groupid=" + groupId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String code = new JSONObject(response).getString("error_code");
                    if (code.equals("200")) {
                        // Clearing first makes a refresh replace the old rows instead of appending
                        // duplicates.
                        data.clear();
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            AnnouncementData announcementData = new AnnouncementData();
                            announcementData.setNoteid(object.getInt("noteid"));
                            announcementData.setGroupid(object.getString("groupid"));
                            announcementData.setTitle(object.getString("title"));
                            announcementData.setMemo(object.getString("Memo"));
                            String s = object.getString("AddDate");
                            // Trims to the part before the first "T", for example
                            // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd".
                            s = s.substring(0, s.indexOf("T"));
                            announcementData.setDate(s);
                            data.add(announcementData);
                        }
                        // The adapter is created on the first successful load; later loads only
                        // notify it, since it already holds the same data list.
                        if (announcementAdapter == null) {
                            announcementAdapter = new AnnouncementAdapter(AnnouncementPage.this, data);
                            listView.setAdapter(announcementAdapter);
                        } else announcementAdapter.notifyDataSetChanged();
                    }
                    // On a non-200 code no message is shown and the previous rows stay, but the
                    // dialog is still dismissed.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error partway through can leave data cleared or partly refilled, so
                    // an existing adapter is told to redraw from whatever data now holds.
                    if (announcementAdapter != null) announcementAdapter.notifyDataSetChanged();
                    ErrorUtils.ErrorToast(AnnouncementPage.this, e.toString());
                    handler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(AnnouncementPage.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode matters. 0 comes from the publish page's back button and from a plain
        // system back press. The publish page returns 101 after a successful post, and that value
        // falls into the default branch and reloads the list.
        switch (resultCode) {
            case 0:
                break;
            default:
                getData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops this screen's request queue as the activity is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }
}
