/*
 * Lets the user archive a note by choosing a trial level from a server-supplied list and one of
 * two mutually exclusive check boxes, then sends the choice to the server. onCreate reads the user
 * and note data, builds the views, and starts a GET that fills the level spinner. The confirm
 * button is ignored until a level has been selected; after that it shows a progress dialog and
 * sends a PUT. Whatever the PUT's outcome, the callback posts a message to the handler, which
 * dismisses that dialog. On success the activity finishes with the note's list position as the
 * result code and passes back the chosen type and level.
 */
package com.obvozo.anan.activity.note;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.CommonTypeAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePage extends AppCompatActivity implements View.OnClickListener{

    private TextView tvBack,tvTitle,tvOur,tvOther;

    private Button determineBtn;

    /**
     * Litigant names from the launching intent, shown unchanged in the two name fields.
     */
    private String our,other;

    RequestQueue requestQueue;

    private ProgressDialog pd;

    /**
     * Created on the main thread while the activity is constructed, so its messages run there.
     * Every message dismisses pd, so pd must already exist before a save request is sent; onClick
     * creates it just before calling SaveData.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pd.dismiss();
        }
    };

    /**
     * List position of the note in the caller, returned as the result code after a successful
     * save.
     */
    private int position;

    private Spinner sp;

    /**
     * Filled by CaseType's response. The spinner listener indexes into this list.
     */
    private List<CommonTypeData> data = new ArrayList<>();

    CommonTypeAdapter typeAdapter;

    private CheckBox file_check1,file_check2;

    /**
     * type and filed stay 0 until a check box is checked. filed is sent as para1 and type is
     * returned to the caller.
     */
    private int type = 0,filed = 0,userId,NoteId;

    /**
     * Stays null until the spinner reports a selection, and that can only happen after CaseType
     * has filled data.
     */
    private String level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_file);

        // Within onCreate this local hides the Spinner field of the same name. initWidget and the
        // callbacks use the field.
        SharedPreferences sp = getSharedPreferences("userInfo", 0);
        userId = sp.getInt("userId", 0);
        requestQueue = Volley.newRequestQueue(this);

        Intent intent = getIntent();
        // Missing extras fall back to 0 for the ints and to null for the strings.
        NoteId = intent.getIntExtra("NoteId",0);
        position = intent.getIntExtra("position",0);
        our = intent.getStringExtra("our");
        other = intent.getStringExtra("other");

        initWidget();
        // Runs after initWidget because its response writes to the spinner field that initWidget
        // assigns.
        CaseType();

    }

    private void initWidget(){
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvOur = (TextView) findViewById(R.id.file_our_litigant_name);
        tvOther = (TextView) findViewById(R.id.file_other_litigant_name);
        determineBtn = (Button) findViewById(R.id.file_ok);

        tvTitle.setText("归档");
        tvOur.setText(our);
        tvOther.setText(other);

        tvBack.setOnClickListener(this);
        determineBtn.setOnClickListener(this);

        sp = (Spinner) findViewById(R.id.file_level);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position parameter here is the spinner index, not the activity's position
                // field.
                level = data.get(position).getTypeName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        file_check1 = (CheckBox) findViewById(R.id.file_check1);
        file_check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two boxes act as a radio pair: checking one unchecks the other. Unchecking a
                // box resets nothing, so the last checked box still decides the values. For
                // example, check1 gives filed 0 and type 1; check2 gives filed 1 and type 2.
                if (isChecked){
                    file_check2.setChecked(false);
                    filed = 0;
                    type = 1;
                }

            }
        });
        file_check2 = (CheckBox) findViewById(R.id.file_check2);
        file_check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    file_check1.setChecked(false);
                    filed = 1;
                    type = 2;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.note_detail_title_view_left:
                // Leaving through the back control returns result code 0 with an empty intent.
                setResult(0, new Intent());
                finish();
                break;
            case R.id.file_ok:
                // Until the level list has loaded and an entry is selected, a click does nothing
                // and shows no message.
                if (level == null) {
                    break;
                }
                pd = ProgressDialog.show(FilePage.this, "", "正在加载,请等待...");
                // Cancelling the dialog does not stop the request. Its later handler message
                // dismisses the dialog again.
                pd.setCanceledOnTouchOutside(true);
                SaveData(12,NoteId,filed);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    public void SaveData(int id,int NoteId,int para1){
        String url = null;
        try {
            // The level is URL-encoded as UTF-8 and the other values are appended raw. For
            // example, NoteId 5, filed 1 and level "A B" give
            // ...?id=12&NoteId=5&para1=1&para2=A+B.
            url = "http://api.casenotes.example:88/api/Note/?id="+id+"&NoteId="+NoteId+"&para1="+para1+"&para2="+ URLEncoder.encode(level, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest saveRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // error_code is compared as the string "200". If either key is
                            // missing, a JSONException is thrown and the catch below still
                            // dismisses the dialog.
                            String error_code = new JSONObject(String.valueOf(response)).getString("error_code");
                            String resaon = new JSONObject(String.valueOf(response)).getString("reason");
                            if (error_code.equals("200")) {
                                ToastUtils.showCenter(FilePage.this, "已归档");
                                Intent intent = new Intent();
                                intent.putExtra("type",type);
                                intent.putExtra("level",level);
                                // The position is used as the result code, so the caller can tell
                                // which list row to update from the type and level extras.
                                setResult(position, intent);
                                finish();
                            } else {
                                ToastUtils.showCenter(FilePage.this, resaon);
                            }

                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorUtils.ErrorToast(FilePage.this, error.toString());
                handler.sendEmptyMessage(0);
            }
        });
        // The 60-second timeout and one retry at backoff 1.0 mean the PUT can be sent twice, and
        // each attempt waits up to 60 seconds.
        saveRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 1, 1.0f));
        requestQueue.add(saveRequest);
    }

    public void CaseType(){
        // Each successful response appends to data, so the list keeps growing if this is called
        // again.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET,
                "http://api.casenotes.example:88/api/Custom/Common/GetLevelOfTrial",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String error_code = new JSONObject(response).getString("error_code");
                            String resaon = new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONArray array = new JSONObject(response).getJSONArray("result");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = (JSONObject) array.get(i);
                                    CommonTypeData typeData = new CommonTypeData();
                                    typeData.setTypeId(object.getString("TypeId"));
                                    typeData.setTypeName(object.getString("TypeName"));
                                    data.add(typeData);
                                }
                                typeAdapter = new CommonTypeAdapter(FilePage.this, data);
                                sp.setAdapter(typeAdapter);
                                // The spinner is shown only after the list is filled. A non-200
                                // code shows the server's reason instead.
                                sp.setVisibility(View.VISIBLE);
                            }else {
                                ToastUtils.showCenter(FilePage.this, resaon);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                ErrorUtils.ErrorToast(FilePage.this,error.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

}
