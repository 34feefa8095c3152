/*
 * Lets the user archive a note. It reads the user id from preferences and the note id and both
 * litigant names from the launching intent, then loads the trial levels from the server into a
 * spinner. The spinner listener fills level, and the two checkboxes set filed and type. The OK
 * button needs a level; it shows a progress dialog and calls SaveData, which sends these values in
 * a PUT. On a 200 reply the activity returns result code 8 with type and level and finishes, and
 * after a parsed reply or a network error the shared handler dismisses the dialog.
 */
package com.obvozo.anan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.Adapter.CaseLevelAdapter;
import com.obvozo.anan.Data.CaseLevelData;
import com.obvozo.anan.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePage extends AppCompatActivity {
    TextView tvLeft, tvOur, tvOther;
    Toast toast;
    CheckBox file_check1, file_check2;
    Button okBtn;
    Spinner sp;
    CaseLevelAdapter newNoteAdapter;
    List<CaseLevelData> data = new ArrayList<>();
    /**
     * NoteId's 56 is only a starting value, because onCreate overwrites it from the extras, which
     * give 0 when the key is missing. type stays 0 until a checkbox is checked.
     */
    int NoteId = 56, userId, type = 0;
    String our, other, apiUrl, ourUrl, level;
    /**
     * Created by the OK button before SaveData runs, and dismissed only through handler.
     */
    private ProgressDialog pd;
    /**
     * Sent as para1: 0 after the first checkbox is checked, 1 after the second, and 0 if neither
     * was ever checked.
     */
    int filed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_page);
        // Mode 0 is the private mode; userId falls back to 0 when none is stored.
        SharedPreferences mPrefs = getSharedPreferences("userInfo", 0);
        userId = mPrefs.getInt("userId", 0);
        // Extras are read before initWidget because it puts our and other into the litigant views.
        Bundle bundle = this.getIntent().getExtras();
        NoteId = bundle.getInt("NoteId");
        our = bundle.getString("our");
        other = bundle.getString("other");
        apiUrl = getResources().getString(R.string.apiUrl);
        // Base of the Note endpoint, to which SaveData appends its "/?..." query.
        ourUrl = apiUrl + "Note";
        initWidget();
        // CaseType runs after initWidget because its reply fills sp, which initWidget looks up.
        CaseType();
    }

    private void initWidget() {
        tvLeft = (TextView) findViewById(R.id.file_title_back);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 0 with an empty intent tells the caller the page was left without
                // saving, unlike code 8 from SaveData.
                Intent intent = new Intent();
                setResult(0, intent);
                finish();
            }
        });
        tvOur = (TextView) findViewById(R.id.file_our_litigant_name);
        if (tvOur != null) {
            tvOur.setText(our);
        }
        tvOther = (TextView) findViewById(R.id.file_other_litigant_name);
        if (tvOther != null) {
            tvOther.setText(other);
        }
        sp = (Spinner) findViewById(R.id.file_level);
        sp.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // level holds the string form of the chosen item. It stays null until the spinner
                // first reports a selection, which can only happen after CaseType sets the
                // adapter.
                level = sp.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        file_check1 = (CheckBox) findViewById(R.id.file_check1);
        file_check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the boxes exclusive. Unchecking the other box fires its listener with
                // false, which changes nothing, and unchecking a box by hand also leaves filed and
                // type at their last values. Example: checking the second box gives filed 1, type
                // 2.
                if (isChecked) {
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
                if (isChecked) {
                    file_check1.setChecked(false);
                    filed = 1;
                    type = 2;
                }
            }
        });
        okBtn = (Button) findViewById(R.id.file_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the level list has loaded and a level is selected.
                if (level == null) {
                    return;
                }
                pd = ProgressDialog.show(FilePage.this, "", "正在加载,请等待...");
                // The user can close the dialog by touching outside it, but the request keeps
                // running.
                pd.setCanceledOnTouchOutside(true);
                // SaveData is started from a worker thread. Volley runs the request on its own
                // threads and delivers the listeners on the main thread, so they may touch views
                // and call finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 12 is the fixed id sent with every save. NoteId and filed are read from
                        // the fields when the thread runs.
                        SaveData(12, NoteId, filed);
                    }
                }).start();
            }
        });
    }

    private void getData() {
        RequestQueue requestQueue = Volley.newRequestQueue(FilePage.this);
        final StringRequest sr = new StringRequest(Request.Method.GET,
                ourUrl + "?id=" + NoteId + "&UserId=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String error_code = new JSONObject(s).getString("error_code");
                            String reason = new JSONObject(s).getString("reason");

                            if (error_code.equals("200")) {
                                JSONObject jsonObject = new JSONObject(s).getJSONObject("result");
                                tvOur.setText(jsonObject.getString("OurSide"));
                                tvOther.setText(jsonObject.getString("OtherSide"));
                            }else {
                                Show(reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
            }
        });
        requestQueue.add(sr);
    }

    /**
     * Sends the archive request as a PUT with all values in the query string and no body. A 200
     * error_code shows a toast, returns type and level with result code 8 and finishes. Any other
     * code shows the server's reason and keeps the page open, so the user can try again.
     */
    public void SaveData(int id, int NoteId, int filed) {
        RequestQueue requestQueue = Volley.newRequestQueue(FilePage.this);
        // Example: id 12, NoteId 56, filed 1 gives "Note/?id=12&NoteId=56&para1=1&para2=" plus the
        // encoded level. Only level is encoded, because the other values are ints.
        String url = ourUrl + "/?id=" + id + "&NoteId=" + NoteId + "&para1=" + filed + "&para2=" + URLEncoder.encode(level);
        StringRequest jr = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonObject) {
                        try {
                            String error_code = new JSONObject(String.valueOf(jsonObject)).getString("error_code");
                            String reason = new JSONObject(String.valueOf(jsonObject)).getString("reason");

                            if (error_code.equals("200")) {
                                Show("已归档");
                                Intent intent = new Intent();
                                intent.putExtra("type", type);
                                intent.putExtra("level", level);
                                setResult(8, intent);
                                finish();
                            }else {
                                Show(reason);
                            }
                            // Sent outside the if, so the dialog closes whether or not the server
                            // accepted the save.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // After the retry below, a network error or timeout shows a fixed message
                        // and closes the dialog, leaving the result unset.
                        Toast.makeText(FilePage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(0);
                    }
                });
        // Uses a 60-second initial timeout with one retry; with a multiplier of 1.0, Volley
        // doubles the timeout for the retry to 120 seconds.
        jr.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        requestQueue.add(jr);
    }

    /**
     * Loads the trial levels. Each result entry's TypeId and TypeName become a CaseLevelData
     * appended to data, and the list is bound to sp through CaseLevelAdapter. A non-200 code shows
     * the reason and a network error shows a fixed message. In those cases the spinner is neither
     * filled nor made visible, so level stays null and OK does nothing.
     */
    public void CaseType() {
        RequestQueue requestQueue = Volley.newRequestQueue(FilePage.this);
        String url = apiUrl + "Custom/Common/GetLevelOfTrial";
        final StringRequest sr = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");

                    if (error_code.equals("200")) {
                        JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                        // Appends to data without clearing it, so entries would repeat if this ran
                        // twice; onCreate calls it once. Example: a two-entry result adds two
                        // items.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            CaseLevelData cld = new CaseLevelData();
                            cld.setCaseTypeId(jsonObject.getInt("TypeId"));
                            cld.setCaseTypeName(jsonObject.getString("TypeName"));
                            data.add(cld);
                        }
                        newNoteAdapter = new CaseLevelAdapter(FilePage.this,
                                data);
                        sp.setAdapter(newNoteAdapter);
                        sp.setVisibility(View.VISIBLE);
                    }else {
                        Show(reason);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println(volleyError.toString());
                Toast.makeText(FilePage.this, "网络连接超时，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(sr);
    }

    /**
     * Shows info as a short toast centred on screen, keeping the last one in toast.
     */
    public void Show(String info) {
        toast = Toast.makeText(FilePage.this, info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Dismisses the progress dialog once the save request has finished
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // pd is set by the OK button before SaveData can send this message, and SaveData is
            // the only sender, so pd is not null here.
            pd.dismiss();
        }
    };
}
