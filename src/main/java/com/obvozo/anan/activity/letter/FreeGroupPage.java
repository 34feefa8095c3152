/*
 * Group detail screen whose bottom action depends on the pageType extra. Value 1 shows an
 * agree-to-join button; any other value, including a missing extra that defaults to 0, shows the
 * leave-group layout. Both buttons route through onClick to the same SignOut method. The more link
 * opens MemberListPage in member-list mode, and the back text finishes the screen.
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

public class FreeGroupPage extends AppCompatActivity implements View.OnClickListener {
    RequestQueue requestQueue;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvMore;
    private Button btnAgree,btnSignOut;
    private CheckBox ckSet;
    private MyGridView gridView;
    private LinearLayout layoutAgree;
    private LinearLayout layoutOut;
    /**
     * Filled in onCreate with 14 entries, all the same drawable resource ID.
     */
    private List<Integer> images;
    private int pageType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_group);
        requestQueue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        pageType = intent.getIntExtra("pageType", 0);  //自由分享（普通界面）/同意入群
        images = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            images.add(R.mipmap.icon_ni4_d_hmc);
        }
        // Runs after pageType is read, since initWidget chooses which button to show from it.
        initWidget();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        tvMore = (TextView) findViewById(R.id.free_group_more);
        btnAgree = (Button) findViewById(R.id.free_group_agree);
        btnSignOut=(Button) findViewById(R.id.free_group_out);
        ckSet = (CheckBox) findViewById(R.id.free_group_set);
        layoutOut=(LinearLayout)findViewById(R.id.free_group_out_layout);
        gridView = (MyGridView) findViewById(R.id.free_group_img);
        // Only the shown button gets a click listener, so onClick never receives the other
        // button's ID.
        if (pageType == 1) {     //同意入群
            btnAgree.setVisibility(View.VISIBLE);
            btnAgree.setOnClickListener(this);
        } else {                //非同意入群
            layoutOut.setVisibility(View.VISIBLE);//显示退群
            btnSignOut.setOnClickListener(this);
        }
        tvTitle.setText("王律师等人的群（30人）");
        tvBack.setOnClickListener(this);
        tvMore.setOnClickListener(this);
    }

    /**
     * Overwrites both header texts; only usable after initWidget has assigned tvBack and tvTitle,
     * which are null before that.
     */
    public void setTitle(String backString, String titleString) {
        tvBack.setText(backString);
        tvTitle.setText(titleString);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.free_group_more:      //点击更多，成员列表界面显示，
                Intent intent = new Intent(this, MemberListPage.class);
                // pageType 1 opens the member list mode; ContactPage's search uses 2 for search
                // results.
                intent.putExtra("pageType", 1);
                startActivity(intent);
                break;
            case R.id.free_group_agree:     //同意入群
                SignOut();
                break;
            case R.id.free_group_out:      //点击退群
                SignOut();
                break;
            case R.id.note_detail_title_view_left:
                finish();
                break;
        }
    }

    private void SignOut() {
    }

}
