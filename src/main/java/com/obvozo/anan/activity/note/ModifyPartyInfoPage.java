/*
 * Lets the user enter or edit one litigant of a note, either a natural person or an organisation,
 * and posts the form to the notes service. onCreate reads the launch extras, seeds the two sex
 * options and queues lookups for litigation statuses and nations. For an existing litigant (type
 * 3) it also fetches the note's litigant list. These responses can arrive in any order, so Show
 * reruns when a lookup list lands after the litigant list. Spinner listeners copy picks into
 * fields that SaveData reads, while pd and handler cover the save round trip.
 */
package com.obvozo.anan.activity.note;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.CommonTypeAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.data.LitigantData;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back arrow and both save buttons; onClick dispatches on
 * the clicked view's id.
 */
public class ModifyPartyInfoPage extends AppCompatActivity implements View.OnClickListener{

    private TextView tvBack;
    private TextView tvTitle;
    //自然人
    private LinearLayout layoutZ;
    private TextView tvNameZ;                   //姓名标题
    private EditText etNameZ;                   //姓名
    private EditText etAddressZ;                //住所地
    private EditText etIDCardZ;                 //身份证号
    private EditText etPhoneZ;                  //联系电话
    private RelativeLayout rlStatusZ;   //身份类型布局
    private TextView tvStatusZ;                 //身份类型
    /**
     * Wraps the status spinner; it is hidden for the locked criminal case, and tvStatusZ is shown
     * in its place.
     */
    private RelativeLayout layout1;             //身份类型spinner布局
    private Spinner spStatusZ;                  //身份类型
    private Spinner spNation;                   //民族
    private Spinner spSex;                      //性别
    private Button btnSaveZ;                    //保存按钮

    //法人和其他组织
    private LinearLayout layoutF;
    private TextView tvNameF;          //简称标题
    private EditText etNameF;           //名称
    private EditText etShortF;          //简称
    private EditText etLegalF;          //法定代表人
    private EditText etAddressF;        //住所地
    private EditText etCodeF;           //统一代码
    private EditText etContactsF;       //联系人
    private EditText etPhoneF;          //联系电话
    private RelativeLayout rlStatusF; //诉讼状态布局
    private TextView tvStatusF;         //诉讼状态
    /**
     * Same role as layout1 for the organisation form, swapped out for tvStatusF in the locked
     * case.
     */
    private RelativeLayout layout2;     //诉讼状态spinner布局
    private Spinner spStatusF;          //诉讼状态
    private Button btnSaveF;            //保存按钮


    /**
     * Form mode from the launch intent: 1 opens a blank person form, 2 a blank organisation form,
     * 3 loads an existing litigant; any other value, including the default 0, leaves both layouts
     * as the XML sets them.
     */
    private int type;       //类型
    /**
     * Sent as the ID field of the save body; 0 when the extra is missing.
     */
    private int osId;       //当事人的osid
    /**
     * Used in the litigant lookup query and the save body; the value 1 in a criminal case locks
     * the status to a read-only label.
     */
    private int pId;        //当事人pid
    /**
     * Note the litigant belongs to; part of both the lookup query and the save body.
     */
    private int noteId;
    /**
     * Compared against the civil, criminal and administrative case-type strings to decide whether
     * a status row appears at all.
     */
    private String caseType;            //案件类型
    /**
     * Sent unchanged in the save body; it comes only from the intent and is never updated from the
     * loaded litigant, whose type Show reads into a separate local.
     */
    private String pType;             //当事人类型
    /**
     * The spinner listeners overwrite these four strings with the chosen item's display name, not
     * its id; they stay empty until a spinner reports a selection.
     */
    private String sex = "";            //性别
    private String status = "";         //自然人身份类型
    private String status_f = "";       //法人身份类型
    private String nation = "";         //民族

    /**
     * Option lists behind the spinners; sexData is filled locally in onCreate, the other two are
     * appended to by the lookup responses and stay empty until those succeed.
     */
    private List<CommonTypeData> sexData = new ArrayList<>();
    private List<CommonTypeData> statusData = new ArrayList<>();
    private List<CommonTypeData> nationData = new ArrayList<>();

    /**
     * Filled by getData; Show indexes it with the position extra, so that position must lie within
     * the returned list.
     */
    private List<LitigantData> litigantData = new ArrayList<>();

    /**
     * One Volley queue created in onCreate and shared by every request on this page.
     */
    RequestQueue requestQueue;
    /**
     * Any message dismisses pd; SaveData is the only sender, and onClick shows pd just before each
     * SaveData call, so pd is set by then.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };
    private ProgressDialog pd;
    /**
     * Reassigned for each spinner that gets a list; each spinner keeps the adapter it was handed,
     * the field only holds the latest one.
     */
    CommonTypeAdapter commonTypeAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_party_info);

        requestQueue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        osId = intent.getIntExtra("OSID", 0);
        pId = intent.getIntExtra("PID", 0);
        caseType = intent.getStringExtra("caseType");
        noteId = intent.getIntExtra("noteId", 0);
        pType = intent.getStringExtra("pType");

        // The literal text null is replaced by a fixed default type string, so the save body never
        // carries it.
        if (pType.equals("null"))
        {
            pType = "\u81ea\u7136\u4eba";
        }

        // The two sex options get ids 1 and 2 in resource-array order; only their names are later
        // sent or matched.
        String[] sexArray = getResources().getStringArray(R.array.sex);
        sexData.add(new CommonTypeData("1", sexArray[0]));
        sexData.add(new CommonTypeData("2", sexArray[1]));
        // initWidget binds the views first; the three requests are only queued here, and their
        // responses come back later on the main thread in any order.
        initWidget();
        getStatus();
        getNation();
    }

    /**
     * Binds every view, wires the listeners and applies the type-dependent visibility; for type 3
     * the form choice is left to Show, which runs after the litigant list loads.
     */
    private void initWidget(){
        tvBack = findViewById(R.id.note_detail_title_view_left);
        tvTitle = findViewById(R.id.note_detail_title_view_center);
        tvStatusZ = findViewById(R.id.modify_party_info_status_texts);
        tvStatusF = findViewById(R.id.modify_info_status_texts);
        tvTitle.setText("当事人信息");
        tvBack.setOnClickListener(this);

        //自然人控件
        layoutZ = findViewById(R.id.modify_party_info_layout);
        tvNameZ = findViewById(R.id.modify_party_info_name);
        etNameZ = findViewById(R.id.modify_party_info_name_text);
        etAddressZ = findViewById(R.id.modify_party_info_address_text);
        etIDCardZ = findViewById(R.id.modify_party_info_ID_number);
        etPhoneZ = findViewById(R.id.modify_party_info_phone_number);
        rlStatusZ = findViewById(R.id.modify_party_status_layout);
        layout1 = findViewById(R.id.modify_party_layout1);
        spStatusZ = findViewById(R.id.modify_party_info_status_text);
        spSex = findViewById(R.id.modify_party_info_sex_text);
        spNation = findViewById(R.id.modify_party_info_nation_text);
        btnSaveZ = findViewById(R.id.modify_party_info_btn);

        //法人控件
        layoutF = findViewById(R.id.modify_info_layout);
        tvNameF = findViewById(R.id.modify_info_name);
        etNameF = findViewById(R.id.modify_info_name_text);
        etShortF = findViewById(R.id.modify_info_short_name_text);
        etLegalF = findViewById(R.id.modify_info_legal_text);
        etAddressF = findViewById(R.id.modify_info_address_text);
        etCodeF = findViewById(R.id.modify_info_ID_number);
        etContactsF = findViewById(R.id.modify_info_contacts_name);
        etPhoneF = findViewById(R.id.modify_info_phone_number);
        rlStatusF = findViewById(R.id.modify_info_status_layout);
        layout2 = findViewById(R.id.modify_party_layout2);
        spStatusF = findViewById(R.id.modify_info_status_text);
        btnSaveF = findViewById(R.id.modify_info_btn);


        btnSaveZ.setOnClickListener(this);
        btnSaveF.setOnClickListener(this);

        // The sex spinner gets its adapter at once because its two options are local; the status
        // and nation spinners get theirs only in the lookup callbacks.
        commonTypeAdapter = new CommonTypeAdapter(ModifyPartyInfoPage.this,sexData);
        spSex.setAdapter(commonTypeAdapter);
        spSex.setVisibility(View.VISIBLE);

        // Each listener maps the position back to its list and stores that item's name; nothing is
        // sent until a save button is pressed.
        spSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sex = sexData.get(position).getTypeName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // spStatusZ and spStatusF share statusData but write separate fields, so each save button
        // reads the status from its own form.
        spStatusZ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                status = statusData.get(position).getTypeName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spStatusF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                status_f = statusData.get(position).getTypeName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spNation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                nation = nationData.get(position).getTypeName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Types 1 and 2 show one form each and reveal the status row only for the three case types
        // that carry a litigation status.
        switch (type)
        {
            case 1:    //自然人
                layoutZ.setVisibility(View.VISIBLE);
                layoutF.setVisibility(View.GONE);
                tvNameZ.setText(R.string.name);
                if (caseType.equals("民事案件") || caseType.equals("刑事案件") || caseType.equals("行政案件"))
                {
                    rlStatusZ.setVisibility(View.VISIBLE);
                    // Criminal case with pId 1: the spinner layout is hidden and the label shown
                    // instead, and onClick later reads the status from that label.
                    if (caseType.equals("刑事案件") && pId == 1)    //如果是刑事案件，并且是第一当事人则不可修改
                    {
                        layout1.setVisibility(View.GONE);
                        tvStatusZ.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:     //法人或其他组织
                layoutZ.setVisibility(View.GONE);
                layoutF.setVisibility(View.VISIBLE);
                tvNameF.setText("简称：");
                if (caseType.equals("民事案件") || caseType.equals("刑事案件") || caseType.equals("行政案件"))
                {
                    rlStatusF.setVisibility(View.VISIBLE);
                    // Same lock as the person branch, using layout2 and tvStatusF.
                    if (caseType.equals("刑事案件") && pId == 1)
                    {
                        layout2.setVisibility(View.GONE);
                        tvStatusF.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:     //修改的当事人
                //获取当事人的信息
                int position = getIntent().getIntExtra("position", 0);  //显示的列表中的位置
                getData(position);
                break;
        }

    }

    /**
     * Chooses the form from the loaded litigant's own type and fills it. It runs once from getData
     * and again from each lookup callback that finishes after the list is in, up to three times,
     * so it only sets text and selections and never adds data.
     */
    public void Show(int position){

        //判断是法人还是自然人
        String pType = litigantData.get(position).getPType();
        // The literal text null or the natural-person label selects the person form; any other
        // stored type opens the organisation form.
        if (pType.equals("null") || pType.equals("自然人"))
        {
            layoutZ.setVisibility(View.VISIBLE);
            layoutF.setVisibility(View.GONE);
            tvNameZ.setText(R.string.name);

            // These locals shadow the fields of the same name; the fields only change once a
            // spinner selection below makes its listener fire.
            String sex = CheckUtils.changeStr(litigantData.get(position).getSex());
            String nation = litigantData.get(position).getNation();
            String idCard = CheckUtils.changeStr(litigantData.get(position).getIDCard());
            String name = litigantData.get(position).getPName();
            String status = litigantData.get(position).getLitigationStatus();
            String address = CheckUtils.changeStr(litigantData.get(position).getAddress());
            String phone = CheckUtils.changeStr(litigantData.get(position).getPhone());
            etNameZ.setText(name);
            etAddressZ.setText(address);
            etIDCardZ.setText(idCard);
            etPhoneZ.setText(phone);

            //性别判断
            if (!TextUtils.isEmpty(sex))
            {
                // FindPosition returns 0 when nothing matches, so an unknown sex value selects the
                // first of the two options.
                int t = FindPosition(sexData, sex);
                spSex.setSelection(t);
            }else {
                spSex.setVisibility(View.VISIBLE);
            }

            //民族判断
            if (!TextUtils.isEmpty(nation))
            {
                // If nationData is still empty the search loop never runs and 0 comes back;
                // getNation's callback reruns Show to select the real index once the list is
                // filled.
                int n = FindPosition(nationData, nation);
                spNation.setSelection(n);
            }else {
                spNation.setVisibility(View.VISIBLE);
            }

            //诉讼状态判断
            if (caseType.equals("民事案件") || caseType.equals("刑事案件") || caseType.equals("行政案件"))
            {
                rlStatusZ.setVisibility(View.VISIBLE);
                // The locked criminal case skips matching the stored status; the label is shown
                // instead of the spinner.
                if (caseType.equals("刑事案件") && pId ==1)
                {
                    layout1.setVisibility(View.GONE);
                    tvStatusZ.setVisibility(View.VISIBLE);
                }else {
                    if (!TextUtils.isEmpty(status))
                    {
                        // Yields 0 while statusData is empty; getStatus reruns Show after the list
                        // arrives, so the match is redone against real data.
                        int n = FindPosition(statusData, status);
                        spStatusZ.setSelection(n);
                    }else {
                        spStatusZ.setVisibility(View.VISIBLE);
                    }
                }
            }

        }else {
            // Organisation form: text fields are filled straight from the litigant, and only the
            // status needs a list lookup.
            layoutZ.setVisibility(View.GONE);
            layoutF.setVisibility(View.VISIBLE);
            tvNameF.setText("简称：");
            //法人
            String name = litigantData.get(position).getPName();
            String shortName = CheckUtils.changeStr(litigantData.get(position).getShort());
            String legal = CheckUtils.changeStr(litigantData.get(position).getLegal());
            String address = CheckUtils.changeStr(litigantData.get(position).getAddress());
            String orgCode = CheckUtils.changeStr(litigantData.get(position).getOrgCode());
            String contacts = CheckUtils.changeStr(litigantData.get(position).getContacts());
            String phone = CheckUtils.changeStr(litigantData.get(position).getPhone());
            String status = litigantData.get(position).getLitigationStatus();
            etNameF.setText(name);
            etShortF.setText(shortName);
            etLegalF.setText(legal);
            etAddressF.setText(address);
            etCodeF.setText(orgCode);
            etContactsF.setText(contacts);
            etPhoneF.setText(phone);
            //诉讼状态的判断
            if (caseType.equals("民事案件") || caseType.equals("刑事案件") || caseType.equals("行政案件"))
            {
                rlStatusF.setVisibility(View.VISIBLE);
                if (caseType.equals("刑事案件") && pId ==1)    //如果是刑事案件并且是第一当事人不可修改，显示文本
                {
                    layout2.setVisibility(View.GONE);
                    tvStatusF.setVisibility(View.VISIBLE);
                }else {
                    if (!TextUtils.isEmpty(status))
                    {
                        int n = FindPosition(statusData, status);
                        spStatusF.setSelection(n);
                    }else {
                        spStatusF.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.note_detail_title_view_left:    //返回
                // Result code 0 tells the caller nothing was saved; a successful save returns 100
                // instead.
                Intent it = new Intent();
                setResult(0, it);
                finish();
                break;
            case R.id.modify_party_info_btn:    //自然人点击保存
                String nameZ = etNameZ.getText().toString();
                String addressZ = etAddressZ.getText().toString();
                String idCard = etIDCardZ.getText().toString();
                String phoneZ = etPhoneZ.getText().toString();
                // For the locked criminal litigant the spinner is hidden, so the status field
                // takes the label text before saving.
                if (caseType.equals("刑事案件") && pId == 1)
                {
                    status = tvStatusZ.getText().toString();
                }

                // The person save validates the name and ID number; the organisation-only fields
                // go out as empty strings.
                if (checkInput(nameZ, idCard))
                {
                    // pd blocks the screen during the request; SaveData dismisses it through
                    // handler on success, on a non-200 code and on a network error.
                    pd = ProgressDialog.show(ModifyPartyInfoPage.this, "","正在加载...");
                    //调用保存
                    SaveData(nameZ, status, "", "", addressZ, idCard,
                            "","", phoneZ);
                }
                break;
            case R.id.modify_info_btn:      //法人点击保存
                String nameF = etNameF.getText().toString();
                String shortName = etShortF.getText().toString();
                String legal = etLegalF.getText().toString();
                String addressF = etAddressF.getText().toString();
                String orgCode = etCodeF.getText().toString();
                String contacts = etContactsF.getText().toString();
                String phoneF = etPhoneF.getText().toString();
                if (caseType.equals("刑事案件") && pId == 1)    //如果是刑事案件且是第一当事人，则取显示的文字
                {
                    status_f = tvStatusF.getText().toString();
                }
                // Passing an empty ID skips the ID-format check, so only the name is required for
                // an organisation.
                if (checkInput(nameF, ""))
                {
                    pd = ProgressDialog.show(ModifyPartyInfoPage.this, "","正在加载...");
                    //调用保存
                    SaveData(nameF, status_f, shortName, legal, addressF,
                            "", orgCode, contacts, phoneF);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the litigants for pId and noteId, rebuilds each entry field by field, then calls
     * Show for the requested position. A non-200 error_code or malformed JSON leaves the form
     * empty with no message, while a network error shows a toast.
     */
    private void getData(final int position)
    {
        //请求数据
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.casenotes.example:88/api/Ourside/5?pid=" +pId + "&id=" + noteId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(response);
                    // getString turns a numeric code into text, so both 200 and "200" pass the
                    // comparison.
                    String errorCode = jsonObjectResult.getString("error_code");
                    if (errorCode.equals("200"))
                    {
                        // The body is parsed a second time to fetch result; each element is cast
                        // to JSONObject.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        for (int i = 0; i<jsonArray.length(); i++)
                        {
                            JSONObject data = (JSONObject) jsonArray.get(i);
                            LitigantData litigant = new LitigantData();
                            // getInt and getString throw JSONException when a key is absent, which
                            // abandons the rest of the list; a JSON null becomes the text null
                            // through getString.
                            litigant.setOSID(data.getInt("OSID"));    //osid
                            litigant.setPID(data.getInt("PID"));      //pid
                            litigant.setPName(data.getString("PName"));        //姓名/名称
                            litigant.setLitigationStatus(data.getString("LitigationStatus"));      //诉讼身份
                            litigant.setSex(data.getString("Sex"));           //性别
                            litigant.setNation(data.getString("Nation"));      //民族
                            litigant.setAddress(data.getString("Address"));    //地址
                            litigant.setIDCard(data.getString("IDCard"));      //身份证号
                            litigant.setPhone(data.getString("Phone"));        //联系电话
                            litigant.setPType(data.getString("PType"));       //类型
                            litigant.setLegal(data.getString("Legal"));        //法定代表人
                            litigant.setOrgCode(data.getString("OrgCode"));     //统一代码
                            litigant.setShort(data.getString("Short"));       //简称
                            litigant.setContacts(data.getString("Contacts"));   //联系人
                            litigantData.add(litigant);
                        }
                        // Show runs only after the whole list is built, so the position lookup
                        // sees every entry.
                        Show(position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(ModifyPartyInfoPage.this, error.toString());
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Loads the litigation-status options into statusData and gives both status spinners the same
     * adapter; failures follow the same paths as getData.
     */
    public void getStatus()
    {
        //请求数据
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.casenotes.example:88/api/Custom/Common/GetLitigationStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(response);
                    String errorCode = jsonObjectResult.getString("error_code");
                    if (errorCode.equals("200"))
                    {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        for (int i = 0; i<jsonArray.length(); i++)
                        {
                            JSONObject data = (JSONObject) jsonArray.get(i);
                            CommonTypeData common = new CommonTypeData();
                            common.setTypeId(data.getString("TypeId"));
                            common.setTypeName(data.getString("TypeName"));
                            statusData.add(common);
                        }
                        //诉讼身份的适配器
                        commonTypeAdapter = new CommonTypeAdapter(ModifyPartyInfoPage.this, statusData);
                        spStatusZ.setAdapter(commonTypeAdapter);
                        spStatusZ.setVisibility(View.VISIBLE);
                        spStatusF.setAdapter(commonTypeAdapter);
                        spStatusF.setVisibility(View.VISIBLE);
                        // If the litigant list arrived first, Show reruns so the stored status can
                        // now be matched against the filled list.
                        if (!litigantData.isEmpty()) Show(getIntent().getIntExtra("position", 0)); //当事人先于列表返回时重新选中
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(ModifyPartyInfoPage.this, error.toString());
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Same flow as getStatus for the nation list, bound only to spNation.
     */
    public void getNation(){
        //请求数据
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.casenotes.example:88/api/Custom/Common/GetNationals", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(response);
                    String errorCode = jsonObjectResult.getString("error_code");
                    if (errorCode.equals("200"))
                    {
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("result");
                        for (int i = 0; i<jsonArray.length(); i++)
                        {
                            JSONObject data = (JSONObject) jsonArray.get(i);
                            CommonTypeData common = new CommonTypeData();
                            common.setTypeId(data.getString("TypeId"));     //Id
                            common.setTypeName(data.getString("TypeName"));     //民族
                            nationData.add(common);
                        }
                        //民族的适配器
                        commonTypeAdapter = new CommonTypeAdapter(ModifyPartyInfoPage.this, nationData);
                        spNation.setAdapter(commonTypeAdapter);
                        spNation.setVisibility(View.VISIBLE);
                        // Reruns Show only when the litigant list is already in; otherwise
                        // getData's own call to Show will find the nation list filled.
                        if (!litigantData.isEmpty()) Show(getIntent().getIntExtra("position", 0)); //当事人先于列表返回时重新选中
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorUtils.ErrorToast(ModifyPartyInfoPage.this, error.toString());
            }
        });

        requestQueue.add(stringRequest);
    }

    //保存数据，修改
    private void SaveData(String name, String status, String shortName, String legal, String address,
                          String IDCard, String orgCode, String contacts, String phone){

        // Builds one flat body holding every field of both forms; callers pass empty strings for
        // fields outside their form, while sex and nation always come from the spinner fields, and
        // numeric ids go out as strings.
        Map<String, String> data = new HashMap<>();
        data.put("ID", String.valueOf(osId));     //OSID
        data.put("PID", String.valueOf(pId));     //PID
        data.put("NoteId", noteId+"");    //NoteId
        data.put("PName", name);      //姓名
        data.put("LitigationStatus", status);   //诉讼状态
        data.put("Sex", sex);    //性别
        data.put("Nation", nation);   //民族
        data.put("Address", address);   //住所地
        data.put("IDCard", IDCard);   //身份证号
        data.put("Phone", phone);   //联系电话
        data.put("PType", pType);   //当事人类型
        data.put("Legal", legal);   //法定代表人
        data.put("OrgCode", orgCode);   //统一代码
        data.put("Short", shortName);   //简称
        data.put("Contacts", contacts);   //联系人
        JSONObject jsonObject = new JSONObject(data);

        // Posted as JSON; on error_code 200 the caller gets result 100 and the page closes,
        // otherwise the server's reason is toasted and the form stays open for another try.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://api.casenotes.example:88/api/Ourside", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response is rebuilt from its text before its fields are read.
                    JSONObject jsonObjectResult = new JSONObject(String.valueOf(response));
                    String errorCode = jsonObjectResult.getString("error_code");
                        if (errorCode.equals("200"))
                        {
                            // Dismissal goes through handler, which runs it on the thread the
                            // handler was created on.
                            handler.sendEmptyMessage(0);
                            Intent it = new Intent();
                            setResult(100, it);
                            finish();
                        }
                        else
                        {
                            handler.sendEmptyMessage(0);
                            ToastUtils.showShort(ModifyPartyInfoPage.this, jsonObjectResult.getString("reason"));
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also dismiss pd, so the form becomes usable again.
                handler.sendEmptyMessage(0);
                ErrorUtils.ErrorToast(ModifyPartyInfoPage.this, error.toString());
            }
        });

        requestQueue.add(jsonObjectRequest);

    }

    //判断输入
    public boolean checkInput(String name, String idNumber){
        //如果传来name字符串为空
        if (name == null || name.trim().equals(""))
        {
            // A null, empty or all-whitespace name such as three spaces fails first, before the ID
            // is looked at.
            ToastUtils.showShort(ModifyPartyInfoPage.this, "请输入当事人名称！");
            return false;
        }
        else if (!idNumber.equals("") && (!idNumber.matches("\\d{15}|\\d{17}[\\dXx]")))
        {
            // A non-empty ID must be 15 digits, or 17 digits followed by a digit or X/x:
            // 123456789012345 and 12345678901234567X pass, while 16 digits or a trailing Y fail;
            // an empty ID is accepted.
            ToastUtils.showShort(ModifyPartyInfoPage.this, "身份证号码格式不正确！");
            return false;
        }
        // Returning true lets onClick show pd and start SaveData.
        return true;
    }

    //根据数据获取adapter中相应值的position
    private int FindPosition(List<CommonTypeData> data, String name){
        // Linear search on display name where the first match wins; searching names [A, B, C] for
        // B returns 1, and a miss or an empty list returns 0, the first item.
        int position = 0;
        for (int i = 0, n = data.size(); i<n; i++)
        {
            if (data.get(i).getTypeName().equals(name))
            {
                position = i;
                break;
            }
        }
        return position;
    }
}
