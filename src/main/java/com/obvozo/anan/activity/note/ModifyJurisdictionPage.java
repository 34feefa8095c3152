/*
 * Lets the user edit a jurisdiction's name, type and address for one note and save the changes to
 * the server. onCreate reads the current values, the position and the noteId from the launching
 * Intent, and initWidget puts the three values into the edit fields. Tapping save shows a progress
 * dialog and calls SaveData, which sends the trimmed fields in a Volley PUT. When error_code is
 * 200 the page finishes, with the position as its result code and the name and address as extras.
 * Otherwise it shows the server's reason and stays open. The request queue is created in onCreate
 * and stopped in onDestroy.
 */
package com.obvozo.anan.activity.note;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.utils.CheckUtils;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改管辖机关：保存名称、类型、地址（Note 修改项 5），返回 position 与 result、address
 */
public class ModifyJurisdictionPage extends AppCompatActivity implements View.OnClickListener {

    private TextView tvBack, tvTitle, tvSave;
    private EditText etName, etType, etAddress;

    /**
     * position is handed back as the result code after a successful save. Both ints are 0 when the
     * launching Intent lacks the extra.
     */
    private int position, noteId;
    private String courts, courtType, courtAddress;

    /**
     * A new dialog is shown on each save tap. Whichever Volley callback runs closes it, so every
     * branch of SaveData's listeners has to dismiss it.
     */
    private ProgressDialog pd;

    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_modify_jurisdiction);

        // Each page instance owns one queue. onDestroy stops it so that no further requests are
        // dispatched after the page is gone.
        requestQueue = Volley.newRequestQueue(this);

        Intent intent = getIntent();
        courts = CheckUtils.changeStr(intent.getStringExtra("courts"));
        courtType = CheckUtils.changeStr(intent.getStringExtra("courtType"));
        courtAddress = CheckUtils.changeStr(intent.getStringExtra("courtAddress"));
        position = intent.getIntExtra("position", 0);
        noteId = intent.getIntExtra("noteId", 0);

        initWidget();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvSave = (TextView) findViewById(R.id.note_detail_title_view_right);
        etName = (EditText) findViewById(R.id.jurisdiction_name);
        etType = (EditText) findViewById(R.id.jurisdiction_type);
        etAddress = (EditText) findViewById(R.id.jurisdiction_address);

        tvBack.setText("返回");
        tvTitle.setText("管辖机关");
        tvSave.setText(R.string.save);
        etName.setText(courts);
        etType.setText(courtType);
        etAddress.setText(courtAddress);

        tvBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_detail_title_view_left:
                // Back returns result code 0 with no extras and sends nothing to the server.
                setResult(0, new Intent());
                finish();
                break;
            case R.id.note_detail_title_view_right:
                pd = ProgressDialog.show(this, "", "正在保存...");
                // Each value is trimmed first, so a field holding only spaces goes out as an empty
                // parameter.
                SaveData(etName.getText().toString().trim(), etType.getText().toString().trim(), etAddress.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * type is used only to build the URL. name and address are final because the success listener
     * hands them back to the caller.
     */
    private void SaveData(final String name, String type, final String address) {
        String url = null;
        try {
            // Each value is URL-encoded as UTF-8 into the query string of the PUT. For example, a
            // name of "A B" is sent as para1=A+B.
            url = "http://api.notes.example:88/api/Note/?id=5&NoteId=" + noteId + "&para1=" + URLEncoder.encode(name, "utf-8")
                    + "&para2=" + URLEncoder.encode(type, "utf-8") + "&para3=" + URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // A body that is not a JSON object, or one without error_code, ends up in the
                    // JSONException branch below.
                    JSONObject json = new JSONObject(s);
                    pd.dismiss();
                    // getString returns a number in its text form, so both 200 and "200" match
                    // here.
                    if (json.getString("error_code").equals("200")) {
                        Intent it = new Intent();
                        it.putExtra("result", name);
                        it.putExtra("address", address);
                        setResult(position, it);
                        finish();
                    } else {
                        // The page stays open, so the user can correct the fields and save again.
                        ToastUtils.showCenter(ModifyJurisdictionPage.this, json.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                    ErrorUtils.ErrorToast(ModifyJurisdictionPage.this, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or HTTP failure the dialog is closed and Volley's error text is
                // shown. The page stays open.
                pd.dismiss();
                ErrorUtils.ErrorToast(ModifyJurisdictionPage.this, volleyError.toString());
            }
        });
        requestQueue.add(request);
    }
}
