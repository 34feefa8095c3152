/*
 * Shows a group detail screen whose bottom action row depends on the pageType extra: 1 reveals the
 * agree layout, and any other value, including a missing extra, reveals the leave layout. The
 * title texts are fixed, the more link opens the member list, and both action buttons call
 * SignOut.
 */
package com.obvozo.anan.activity.letter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.ui.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class AreaGroupPage extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle, tvMore;
    private Button btnAgree, btnSignOut;
    private CheckBox ckSet;
    private MyGridView gridView;
    private LinearLayout layoutAgree, layoutOut;
    private int pageType;
    private List<Integer> images;
    RequestQueue mQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_group);
        mQueue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        pageType = intent.getIntExtra("pageType", 0);
        // Fills 14 entries, each one the same drawable resource.
        images = new ArrayList<Integer>();
        for (int i = 0; i < 14; i++) {
            images.add(R.mipmap.icon_ni4_d_hmc);
        }
        initWidget();
    }

    private void initWidget() {
        tvBack = findViewById(R.id.note_detail_title_view_left);
        tvTitle = findViewById(R.id.note_detail_title_view_center);
        tvMore = findViewById(R.id.area_group_more);
        btnAgree = findViewById(R.id.area_group_agree);
        btnSignOut = findViewById(R.id.area_group_out);
        ckSet = findViewById(R.id.area_group_set);
        layoutAgree = findViewById(R.id.area_group_agree_layout);
        layoutOut = findViewById(R.id.area_group_out_layout);
        gridView = findViewById(R.id.area_group_img);
        // Only one of the two layouts is made visible here; the other keeps whatever visibility
        // the layout file gives it.
        if (pageType == 1) {
            layoutAgree.setVisibility(View.VISIBLE);
        } else {
            layoutOut.setVisibility(View.VISIBLE);
        }
        setTitle("返回", "深圳市龙岗区律师群（30人）");
        tvBack.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);
    }

    /**
     * An overload beside the activity's own setTitle: it takes two strings and writes them to the
     * back text and the centered title of the title bar.
     */
    public void setTitle(String left, String center) {
        tvBack.setText(left);
        tvTitle.setText(center);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The agree button and the leave button both go to the same method.
            case R.id.area_group_agree:
                SignOut();
                break;
            case R.id.area_group_out:
                SignOut();
                break;
            case R.id.area_group_more:
                Intent intent = new Intent(this, MemberListPage.class);
                // The member list is always opened with pageType 1 from this page.
                intent.putExtra("pageType",1);
                startActivity(intent);
                break;
            case R.id.note_detail_title_view_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void SignOut() {

    }
}
