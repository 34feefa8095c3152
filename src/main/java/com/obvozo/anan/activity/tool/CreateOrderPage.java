/*
 * Screen that gathers a guarantee amount for one case and, if any providers serve the case's
 * court, moves on to ServiceProviderPage. onCreate reads noteId and pageType from the launching
 * intent and userId from the userInfo preferences. It then starts two independent GET requests on
 * one Volley queue: one fills the case fields and org, the other fills typeData and the
 * guarantee-type spinner. The agreement checkbox turns the commit button on and off. A commit with
 * a non-empty amount calls InquireProvider with whatever org holds at that moment.
 */
package com.obvozo.anan.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.CommonTypeAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请保全担保服务
 */

public class CreateOrderPage extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Case details copied from the note response in getData; org is also sent as the Court
     * parameter by InquireProvider.
     */
    private String ourSide;
    private String otherSide;
    /**
     * Guarantee types in server order; the spinner adapter wraps this same list, so a spinner
     * position indexes straight into it.
     */
    private List<CommonTypeData> typeData = new ArrayList<>();
    private String caseType;
    private String level;
    private String org;
    /**
     * Both default to 0 when the launching intent lacks them and are forwarded unchanged to
     * ServiceProviderPage.
     */
    private int noteId;
    private int pageType;
    /**
     * Set only by the spinner listener; they stay null until the spinner first reports a
     * selection, and are passed on as extras either way.
     */
    private String guaranteeTypeId;
    private String guaranteeType;

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvOur;
    private TextView tvOther;
    private TextView tvCaseType;
    private TextView tvLevel;
    private TextView tvOrg;
    private Spinner spGuaranteeType;
    private CheckBox ckAgreement;
    private EditText etAmount;
    private Button btnCommit;

    /**
     * Defaults to 0 when the preference is missing; it goes into the case request's query.
     */
    private int userId;
    /**
     * One queue shared by all three requests of this screen, stopped in onDestroy.
     */
    RequestQueue requestQueue;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_create_order);
        Intent getIntent = getIntent();
        noteId = getIntent.getIntExtra("noteId", 0);
        pageType = getIntent.getIntExtra("pageType", 0);
        SharedPreferences pref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = pref.getInt("userId", 0);
        // The queue and the views must exist before the two loads start, because both add to the
        // queue at once and their listeners write into the views.
        requestQueue = Volley.newRequestQueue(this);
        initWidget();
        getData();
        getGuaranteeType();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the queue's dispatchers so requests still waiting are not sent after the screen
        // closes.
        requestQueue.stop();
        super.onDestroy();
    }

    private void initWidget()
    {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvOur = (TextView) findViewById(R.id.create_order_our);
        tvOther = (TextView) findViewById(R.id.create_order_other);
        tvCaseType = (TextView) findViewById(R.id.create_order_case_type);
        tvLevel = (TextView) findViewById(R.id.create_order_level);
        tvOrg = (TextView) findViewById(R.id.create_order_jurisdiction);
        spGuaranteeType = (Spinner) findViewById(R.id.create_order_type);
        ckAgreement = (CheckBox) findViewById(R.id.create_order_agreement);
        etAmount = (EditText) findViewById(R.id.create_order_amount);
        btnCommit = (Button) findViewById(R.id.create_order_commit);

        tvTitle.setText(R.string.create_order);
        tvBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        spGuaranteeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // guaranteeTypeId takes the string form of the selected adapter item, while
                // guaranteeType reads the name from typeData at the same position; the latter
                // depends on the adapter wrapping typeData.
                guaranteeTypeId = spGuaranteeType.getSelectedItem().toString();
                guaranteeType = typeData.get(position).getTypeName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        // Checking the agreement enables and colours the commit button; unchecking disables it,
        // greys it and makes its text transparent.
        ckAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    btnCommit.setEnabled(true);
                    btnCommit.setBackgroundResource(R.color.colorPrimary);
                    btnCommit.setTextColor(getResources().getColor(R.color.colorWhite));
                }
                else
                {
                    btnCommit.setEnabled(false);
                    btnCommit.setBackgroundResource(R.color.light_grey);
                    btnCommit.setTextColor(getResources().getColor(R.color.transparent));
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.note_detail_title_view_left:
                finish();
                break;
            case R.id.create_order_commit:
                // Whitespace-only input trims to empty and gets a toast asking for the amount; any
                // other text, numeric or not, is URL-encoded and sent as is.
                String amount = etAmount.getText().toString().trim();
                if (!TextUtils.isEmpty(amount))
                    InquireProvider(org, amount);
                else
                    ToastUtils.showCenter(CreateOrderPage.this,"请输入担保金额！");
                break;
        }
    }

    private void getData()
    {
        // Fetches the single note by noteId and userId; the response must carry error_code and
        // reason, plus a result object on 200.
        String urlStr = "http://api.casenotes.example:88/api/Note/?id=" + noteId + "&UserId=" + userId;

        StringRequest request = new StringRequest(Request.Method.GET, urlStr, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // Android's JSONObject.getString also turns a numeric code into text, so both
                    // 200 and "200" match below.
                    String code = new JSONObject(response).getString("error_code");
                    // reason is read before the code is checked, so a response without it throws
                    // and is only logged, even when the code is 200.
                    String reason = new JSONObject(response).getString("reason");
                    if (code.equals("200"))
                    {
                        JSONObject result = new JSONObject(response).getJSONObject("result");
                        ourSide = result.getString("OurSide");
                        otherSide = result.getString("OtherSide");
                        // OtherSide, TrialLevel and Court pass through CheckUtils.changeStr before
                        // display, while OurSide and CaseType are shown as received.
                        otherSide = CheckUtils.changeStr(otherSide);
                        caseType = result.getString("CaseType");
                        level = result.getString("TrialLevel");
                        level = CheckUtils.changeStr(level);
                        org = result.getString("Court");
                        org = CheckUtils.changeStr(org);
                        tvOur.setText(ourSide);
                        tvOther.setText(otherSide);
                        tvCaseType.setText(caseType);
                        tvLevel.setText(level);
                        tvOrg.setText(org);
                    }
                    else
                        ToastUtils.showCenter(CreateOrderPage.this, reason);
                }
                catch (JSONException e)
                {
                    // A malformed response leaves the fields blank and shows the user nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(CreateOrderPage.this, error.toString());
            }
        });
        requestQueue.add(request);
    }

    private void getGuaranteeType()
    {
        // Loads the guarantee types; entries are appended to typeData without clearing it first.
        String urlStr = "http://api.casenotes.example:88/api/Custom/Common/GetInsuranceType";

        StringRequest request = new StringRequest(Request.Method.GET, urlStr, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {

                    if (new JSONObject(response).getString("error_code").equals("200"))
                    {
                        JSONArray result = new JSONObject(response).getJSONArray("result");
                        int size = result.length();
                        for (int i = 0; i < size; i++)
                        {
                            // Each element must be an object with TypeId and TypeName. A bad entry
                            // stops the loop and no adapter is set, though entries added before it
                            // stay in typeData.
                            JSONObject obj = (JSONObject) result.get(i);
                            // This local shadows the field, which is why the add below qualifies
                            // the field with CreateOrderPage.this.
                            CommonTypeData typeData = new CommonTypeData();
                            typeData.setTypeId(obj.getString("TypeId"));
                            typeData.setTypeName(obj.getString("TypeName"));
                            CreateOrderPage.this.typeData.add(typeData);
                        }
                        // Outside the loop typeData means the field again, so the adapter wraps
                        // the full list.
                        CommonTypeAdapter adapter = new CommonTypeAdapter(CreateOrderPage.this, typeData);
                        spGuaranteeType.setAdapter(adapter);
                        spGuaranteeType.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ErrorUtils.ErrorToast(CreateOrderPage.this, error.toString());
            }
        });
        requestQueue.add(request);
    }

    /**
     * Asks which providers serve the given court for this amount, then either continues to
     * ServiceProviderPage or shows a toast saying there are none.
     */
    private void InquireProvider(final String org, final String amount)
    {
        String urlStr;
        try
        {
            // String.valueOf turns a null org, as when commit comes before the case response, into
            // the text "null", which is then encoded and sent. UTF-8 is always supported in Java,
            // so the early return below does not happen in practice.
            urlStr = "http://api.casenotes.example:88/api/FWArchive" + "?Court=" + URLEncoder.encode(String.valueOf(org), "utf-8")
                    + "&EnsureRMB=" + URLEncoder.encode(amount, "utf-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET, urlStr, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    if (new JSONObject(response).getString("error_code").equals("200"))
                    {
                        // Only the count of result matters; its entries are not read, and the next
                        // screen receives only the case and guarantee extras.
                        int size = new JSONObject(response).getJSONArray("result").length();
                        if (size == 0)
                            ToastUtils.showCenter(CreateOrderPage.this, "很抱歉，您所选择的管辖机关还没有保函服务机构。");
                        else
                        {
                            Intent intent = new Intent(CreateOrderPage.this, ServiceProviderPage.class);
                            intent.putExtra("noteId", noteId);
                            intent.putExtra("pageType", pageType);
                            intent.putExtra("guaranteeTypeId", guaranteeTypeId);
                            intent.putExtra("guaranteeType", guaranteeType);
                            intent.putExtra("guaranteeAmount", amount);
                            startActivity(intent);
                            // Finishing here means going back from the provider screen skips this
                            // page.
                            finish();
                        }
                    }
                    else
                        ToastUtils.showCenter(CreateOrderPage.this, new JSONObject(response).optString("reason"));

                } catch (JSONException e)
                {
                    // Unlike getData, a parse failure here is also shown to the user through
                    // ErrorUtils.
                    e.printStackTrace();
                    ErrorUtils.ErrorToast(CreateOrderPage.this, e.toString());
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ErrorUtils.ErrorToast(CreateOrderPage.this, error.toString());
            }
        });
        requestQueue.add(request);
    }

}
