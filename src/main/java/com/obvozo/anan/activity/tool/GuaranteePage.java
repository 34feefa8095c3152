/*
 * Screen listing the user's civil cases so one can be picked for a property-guarantee request.
 * onCreate reads userId from the userInfo preferences and issues one GET on its own Volley queue.
 * The parsed NoteData rows feed the inner GuaranteeAdapter, which shows one radio button per case
 * and keeps a single checked position. Checking a case enables the create button and binds it to
 * open CreateOrderPage with that case's noteId and pageType 1. A second button opens NewNoteAty,
 * and the back view closes the screen.
 */
package com.obvozo.anan.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.NewNoteAty;
import com.obvozo.anan.data.NoteData;
import com.obvozo.anan.utils.ErrorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 财产保全担保服务
 */

public class GuaranteePage extends AppCompatActivity implements View.OnClickListener
{
    private TextView tvBack;
    private TextView tvTitle;
    private Button btnCreate;
    private Button btnNewCase;
    /**
     * Registered as the list's empty view, so it shows whenever the adapter is unset or has no
     * rows, including after a failed load.
     */
    private TextView tvNothing;
    private ListView listView;
    /**
     * Created on each successful load over the shared data list.
     */
    GuaranteeAdapter adapter;
    private int userId;
    RequestQueue requestQueue;
    /**
     * Loaded cases; getData appends to this list without clearing it.
     */
    private List<NoteData> data = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_property_guarantee);
        SharedPreferences pref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = pref.getInt("userId", 0);
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        // 获得案件列表
        try
        {

            // The query filters by userId, Status 0 and the URL-encoded civil case type, passes
            // sort=date with asc=0, and asks for up to 10000 rows in a single page.
            getData("http://api.casenotes.example:88/api/Note?UserId=" + userId + "&Status=0&sort=date&asc=0&PageSize=10000&CaseType="+ URLEncoder.encode("民事案件", "utf-8"));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        requestQueue.stop();
    }

    private void initWidget()
    {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvNothing = (TextView) findViewById(R.id.property_guarantee_nothing);
        // btnCreate gets no listener here; the adapter attaches one once a row is checked.
        btnCreate = (Button) findViewById(R.id.property_guarantee_create);
        btnNewCase = (Button) findViewById(R.id.property_guarantee_new);
        listView = (ListView) findViewById(R.id.property_guarantee_case);

        tvTitle.setText("财产保全担保服务");
        tvBack.setOnClickListener(this);
        btnNewCase.setOnClickListener(this);
        listView.setEmptyView(tvNothing);
        listView.setFocusable(false);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.property_guarantee_new:
                Intent intent = new Intent(GuaranteePage.this, NewNoteAty.class);
                // Loading happens only in onCreate, so a case created in NewNoteAty does not
                // appear here when the user comes back.
                intent.putExtra("item", 6);
                startActivity(intent);
                break;
        }
    }

    /**
     * Parses each result object into NoteData, and every field read is required. A missing field
     * stops the loop with an error toast: earlier rows stay in data, but no adapter is set.
     */
    public void getData(String url)
    {

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // A non-200 code is ignored without a message, leaving the empty view showing.
                    if (new JSONObject(response).getString("error_code").equals("200"))
                    {
                        JSONArray result = new JSONObject(response).getJSONArray("result");
                        int size = result.length();
                        for (int i = 0; i < size; i++)
                        {
                            JSONObject obj = (JSONObject) result.get(i);
                            NoteData noteData = new NoteData();
                            noteData.setNoteId(obj.getInt("NoteId"));
                            noteData.setIsNew(obj.getInt("IsNew"));
                            noteData.setIsShared(obj.getInt("IsShared"));
                            noteData.setOurSide(obj.getString("OurSide"));
                            noteData.setOtherSide(obj.getString("OtherSide"));
                            noteData.setTrialLevel(obj.getString("TrialLevel"));
                            noteData.setCourt(obj.getString("Court"));
                            noteData.setNoteType(obj.getInt("NoteType"));
                            noteData.setCaseType(obj.getString("CaseType"));
                            noteData.setIsTop(obj.getInt("IsTop"));
                            data.add(noteData);
                        }
                        adapter = new GuaranteeAdapter(GuaranteePage.this, data);
                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(GuaranteePage.this, e.toString());
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                ErrorUtils.ErrorToast(GuaranteePage.this, error.toString());
            }
        });
        requestQueue.add(request);
    }


    /**
     * Single-choice adapter: mCheckedPosition is -1 until a row is checked, and each check redraws
     * every row so only that position stays checked.
     */
    class GuaranteeAdapter extends BaseAdapter
    {
        private List<NoteData> mData;
        private Context context;
        private int mCheckedPosition = -1;

        public GuaranteeAdapter(Context context, List<NoteData> mData)
        {

            this.context = context;
            this.mData = mData;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, and nothing shown here relies on item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                // Inflating with a null parent ignores the row layout's own root layout
                // parameters.
                convertView = LayoutInflater.from(context).inflate(R.layout.list_guarantee_item, null);
                RadioButton rdBtn = (RadioButton) convertView.findViewById(R.id.guarantee_item);
                holder = new ViewHolder(rdBtn);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            String ourSide = mData.get(position).getOurSide();
            String temp=mData.get(position).getOtherSide();
            // The other side is appended after a 、 separator unless it is empty or the literal
            // text "null"; for example "A" with "B" shows "A、B", and "A" with "null" shows "A".
            if (temp.equals("null") || temp.equals(""))
                temp = "";
            else
                temp =  "、"+ temp;
            String otherSide = temp;
            holder.rdBtn.setText(ourSide + otherSide);
            // The listener is replaced before setChecked below, so restoring a recycled row fires
            // the current position's listener. Checking it to the same position only causes one
            // more redraw that changes nothing.
            holder.rdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Unchecks are ignored; the rows are inflated separately, so only
                    // mCheckedPosition and the redraw keep the choice exclusive.
                    if (isChecked)
                    {
                        mCheckedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            holder.rdBtn.setChecked(mCheckedPosition == position);

            // Only the checked row's getView enables btnCreate and rebinds its click to that row's
            // case; nothing here disables it again, and a later check rebinds it.
            if (mCheckedPosition == position)
            {
                btnCreate.setEnabled(true);
                btnCreate.setBackgroundResource(R.color.colorPrimary);
                btnCreate.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(GuaranteePage.this, CreateOrderPage.class);
                        intent.putExtra("noteId", mData.get(position).getNoteId());
                        // pageType is fixed at 1 here, and CreateOrderPage forwards it unchanged
                        // to ServiceProviderPage.
                        intent.putExtra("pageType", 1);
                        startActivity(intent);
                        // Finishing here means going back from the order screen skips this list.
                        finish();
                    }
                });
            }
            return convertView;
        }

        class ViewHolder
        {
            RadioButton rdBtn;

            public ViewHolder(RadioButton rdBtn)
            {
                this.rdBtn = rdBtn;
            }
        }

    }
}
