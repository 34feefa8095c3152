/*
 * Shows the parties on one side of a note, lets the user add, edit or delete them, and returns
 * their joined names to the caller. onCreate reads noteId, whichSide, position and caseType from
 * the launching intent, then getData fetches the parties with a GET into litigantData and sets a
 * new PartyInfoAdapter. The plus button in the title bar opens a two-item popup that starts
 * ModifyPartyInfoPage to add a natural or legal person, and the adapter's modify button starts the
 * same page for an existing row. A result code of 100 from that page reloads the list. Deleting
 * sends a DELETE, removes the row locally on success, and closes the progress dialog pd through
 * handler.
 */
package com.obvozo.anan.activity.note;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.PartyInfoAdapter;
import com.obvozo.anan.adapter.PopupAdapter;
import com.obvozo.anan.data.LitigantData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyInformationPage extends AppCompatActivity implements View.OnClickListener{

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvAdd;
    private TextView tvNothing;

    private ListView listView;
    /**
     * Null until the first load succeeds, and replaced by a new adapter on every successful load.
     */
    PartyInfoAdapter infoAdapter;

    /**
     * Backing list shared with infoAdapter; delete and modify look rows up by their adapter
     * position.
     */
    private List<LitigantData> litigantData = new ArrayList<>();
    /**
     * Holds exactly two popup labels: position 0 adds a natural person and position 1 a legal
     * person.
     */
    private List<String> functionData = new ArrayList<>();

    /**
     * Created when a delete is confirmed and dismissed by handler once the DELETE request ends.
     */
    private ProgressDialog pd;

    private int noteId;
    /**
     * 0 selects our side in the title and any other value the other side; it is also sent as pid
     * in the GET and as PID when adding.
     */
    private int whichSide;
    /**
     * It goes back to the caller as the result code in setResult, not as an extra.
     */
    private int position; //返回出去所需要的位置
    private String caseType; //案件类型

    /**
     * Non-null only while the add popup exists; each path that dismisses it also sets it back to
     * null.
     */
    private PopupWindow pw;

    RequestQueue requestQueue;

    /**
     * The three request codes only tag the launches; onActivityResult checks the result code
     * alone, so all three lead to the same reload.
     */
    private static final int REQUEST_ADD_NAT_PERSON_PARTY = 10;
    private static final int REQUEST_ADD_JUR_PERSON_PARTY = 20;
    private static final int REQUEST_MODIFY = 30;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_party_information);

        requestQueue = Volley.newRequestQueue(this);

        Intent intent = getIntent();
        noteId = intent.getIntExtra("noteId",0);
        position = intent.getIntExtra("position",0);
        whichSide = intent.getIntExtra("whichSide",0);
        caseType = intent.getStringExtra("caseType");

        //获取编辑选项 ： 自然人 ， 法人
        String[] function = getResources().getStringArray(R.array.litigant_info_function);
        // Only the first two entries are used, so the resource array must have at least two.
        functionData.add(function[0]);
        functionData.add(function[1]);

        initWidget();
        // false keeps the current rows, and litigantData is still empty at this point.
        getData(false);
    }

    private void initWidget()
    {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvAdd = (TextView) findViewById(R.id.note_detail_title_view_right);
        tvNothing = (TextView) findViewById(R.id.party_info_list_nothing);

        listView = (ListView) findViewById(R.id.party_info_list);

        //根据whichSide区分是我方还是他方
        if(whichSide == 0)
            setTitle("返回","我方当事人","＋");
        else
            setTitle("返回","他方当事人","＋");

        tvBack.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        // tvNothing is shown whenever the adapter has no rows, including before the first response
        // arrives.
        listView.setEmptyView(tvNothing);


    }


    public void setTitle(String left, String center ,String right)
    {
        tvBack.setText(left);
        tvTitle.setText(center);
        tvAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        tvAdd.setText(right);
    }

    /**
     * Every message dismisses pd whatever its what value, so a message may be sent only after pd
     * has been shown.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.note_detail_title_view_left :
                // Joins the party names with "、": names A and B give "A、B", and an empty list
                // gives "".
                int len = litigantData.size();
                String result = "";
                for(int i = 0; i<len; i++)
                {
                    result += litigantData.get(i).getPName() + "、";
                }
                if(!result.equals(""))
                {
                    // Cuts off the separator that follows the last name.
                    result = result.substring(0,result.lastIndexOf("、"));
                }
                Intent it = new Intent();
                it.putExtra("result",result);
                // The caller gets back the position it passed in as the result code, with the
                // joined names in the result extra.
                setResult(position,it);
                finish();
                break;
            case R.id.note_detail_title_view_right :
                ShowPopup();
                break;
        }

    }

    /**
     * When toNotify is true, litigantData is cleared before it is refilled, which is how a reload
     * works; when false, rows are appended to what is already there.
     */
    private void getData(final boolean toNotify)
    {
        StringRequest request = new StringRequest(Request.Method.GET, "http://api.example:88/api/Ourside/5?pid="+whichSide+"&id="+noteId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Any other error_code leaves the list and adapter as they are and shows no
                    // message.
                    if(json.getString("error_code").equals("200"))
                    {
                        if(toNotify)
                            litigantData.clear();
                        JSONArray array = new JSONObject(s).getJSONArray("result");
                        for(int i = 0;i<array.length();i++)
                        {
                            JSONObject object = (JSONObject) array.get(i);
                            LitigantData mData = new LitigantData();
                            mData.setOSID(object.getInt("OSID"));
                            mData.setPID(object.getInt("PID"));
                            mData.setPName(object.getString("PName"));
                            mData.setLitigationStatus(object.getString("LitigationStatus"));
                            mData.setSex(object.getString("Sex"));
                            mData.setNation(object.getString("Nation"));
                            mData.setAddress(object.getString("Address"));
                            mData.setIDCard(object.getString("IDCard"));
                            mData.setPhone(object.getString("Phone"));
                            mData.setPType(object.getString("PType")); //当事人类型
                            mData.setLegal(object.getString("Legal"));
                            mData.setOrgCode(object.getString("OrgCode"));
                            mData.setShort(object.getString("Short"));
                            mData.setContacts(object.getString("Contacts"));
                            litigantData.add(mData);
                        }

                        // A new adapter is created and set on each successful load instead of
                        // notifying the old one.
                        infoAdapter = new PartyInfoAdapter(PartyInformationPage.this,litigantData,mListener,caseType);
                        listView.setAdapter(infoAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(PartyInformationPage.this,e.toString());
                    // Rows added before a parse failure stay in litigantData, and this makes an
                    // existing adapter show them.
                    if(infoAdapter != null)
                        infoAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(PartyInformationPage.this,volleyError.toString());
            }
        });
        requestQueue.add(request);
    }

    /**
     * position indexes litigantData as it was when the delete was confirmed; the row is removed
     * only after the server answers with error_code 200.
     */
    private void DeleteData(int OSID,final int position)
    {
        StringRequest request = new StringRequest(Request.Method.DELETE, "http://api.example:88/api/Ourside/" + OSID, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if(json.getString("error_code").equals("200"))
                    {
                        ToastUtils.showCenter(PartyInformationPage.this,"已删除");
                        litigantData.remove(position);
                        infoAdapter.notifyDataSetChanged();
                        // handler is messaged on every path, including the error ones, so the
                        // progress dialog is dismissed whatever the response.
                        handler.sendEmptyMessage(0);
                    }
                    else
                    {
                        handler.sendEmptyMessage(0);
                        // On failure the server's reason text is shown and the list is left
                        // unchanged.
                        ToastUtils.showCenter(PartyInformationPage.this,json.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                    ErrorUtils.ErrorToast(PartyInformationPage.this,e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(PartyInformationPage.this,volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        requestQueue.add(request);
    }

    //编辑当事人数据查看,删除

    private PartyInfoAdapter.ModifyClickListener mListener = new PartyInfoAdapter.ModifyClickListener() {
        @Override
        public void modifyOnClick(final int position, View v) {
            // position is the adapter row, and v tells which button in that row was pressed.
            switch (v.getId())
            {
                case R.id.list_party_info_deleted_btn :
                    //删除当事人按钮
                    AlertDialog.Builder builder = new AlertDialog.Builder(PartyInformationPage.this);
                    builder.setMessage("是否删除该当事人？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // OSID is read from the row at position at the moment the user
                            // confirms.
                            int OSID = litigantData.get(position).getOSID();
                            pd = ProgressDialog.show(PartyInformationPage.this,"","正在删除...");
                            DeleteData(OSID,position);
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                case R.id.list_party_info_modify_btn :
                    //修改当事人按钮
                    Intent intent = new Intent();
                    intent.putExtra("caseType",caseType);
                    // type 3 marks an edit of an existing party, while 1 and 2 from ToModifyPage
                    // mark an add.
                    intent.putExtra("type",3);
                    intent.putExtra("OSID",litigantData.get(position).getOSID());
                    intent.putExtra("PID",litigantData.get(position).getPID());
                    intent.putExtra("position",position);
                    intent.putExtra("noteId",noteId);
                    intent.putExtra("pType",litigantData.get(position).getPType());
                    intent.setClass(PartyInformationPage.this,ModifyPartyInfoPage.class);
                    startActivityForResult(intent,REQUEST_MODIFY);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 causes a reload: the list is cleared and fetched again, and a fresh
        // adapter is set.
        if(resultCode != RESULT_CANCELED && resultCode == 100)
        {
            getData(true);
        }

    }

    private void ShowPopup()
    {
        // Pressing the plus button while the popup is showing closes it instead of opening a
        // second one.
        if(pw != null && pw.isShowing())
        {
            pw.dismiss();
            pw = null;
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window,null,false);
        ListView mList = (ListView) view.findViewById(R.id.lv_popup);
        mList.setAdapter(new PopupAdapter(this,functionData));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position)
                {
                    case 0 :
                        // OSID is 0 because the party does not exist yet, and whichSide is passed
                        // in the PID slot.
                        ToModifyPage(1,0,whichSide,noteId,caseType,"自然人",REQUEST_ADD_NAT_PERSON_PARTY);
                        break;
                    case 1 :
                        ToModifyPage(2,0,whichSide,noteId,caseType,"法人",REQUEST_ADD_JUR_PERSON_PARTY);
                        break;
                }
                if(pw != null)
                {
                    pw.dismiss();
                    pw = null;
                }
            }
        });

        pw = new PopupWindow(view);
        // The popup is four times as wide as the plus button: a 40 px button gives a 160 px popup.
        pw.setWidth(tvAdd.getWidth()*4);
        pw.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        // Any touch on the popup's content view dismisses it and consumes the event.
        pw.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(pw != null && pw.isShowing())
                {
                    pw.dismiss();
                    pw = null;
                }
                return  true;
            }
        });
        // The popup is anchored below the plus button, shifted down by one pixel.
        pw.showAsDropDown(tvAdd,0,1);
    }

    /**
     * The result comes back through onActivityResult with requestCode; the PID parameter receives
     * whichSide from ShowPopup.
     */
    private void ToModifyPage(int type, int OSID, int PID,int noteId,String caseType,String pType, int requestCode)
    {
        Intent intent = new Intent();
        intent.putExtra("type",type); // 1为添加自然人当事人，2为添加法人当事人,
        intent.putExtra("OSID",OSID);
        intent.putExtra("PID",PID);
        intent.putExtra("noteId",noteId);
        intent.putExtra("caseType",caseType);
        intent.putExtra("pType",pType);
        intent.setClass(PartyInformationPage.this, ModifyPartyInfoPage.class);
        startActivityForResult(intent,requestCode);
    }
}
