/*
 * Shows a swipeable introduction once per app version name. needShowGuide compares the versionName
 * stored in the "profile" preferences with the installed one. If they differ, or none is stored,
 * the current version is recorded and the pager is built; otherwise the activity goes straight to
 * MainActivity. The pages are the image resources followed by an inflated last page with a start
 * button, and a row of dots follows the selected page. The version is saved before the guide
 * appears, so leaving it early still counts as having seen it.
 */
package com.obvozo.anan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.GuideAdapter;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuidePage extends AppCompatActivity {
    /**
     * Two images plus the start page make three pages, so the guide_dots layout must hold at least
     * three ImageView children.
     */
    private final int[] images = new int[]{R.mipmap.loading1, R.mipmap.loading2};
    private ViewPager viewPager;
    RelativeLayout guide_layout;
    private ArrayList<View> pages;
    private ImageView[] guide_dots;
    private int currentIndex;
    private TextView startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needShowGuide()) {
            SharedPreferences sp = getSharedPreferences("profile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            try {
                // Recorded before the guide is built, so a crash or early exit does not show it
                // again for this version. A failed package lookup is only logged, and the guide
                // shows again next launch.
                editor.putString("version", this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
                editor.apply();
            } catch (Exception e) {
                Log.e("Info", e.toString());
            }
            setContentView(R.layout.page_guide);
            pages = new ArrayList<>();
            for (int i = 0; i < images.length; i++) {
                ImageView page = new ImageView(this);
                page.setBackgroundResource(images[i]);
                pages.add(page);
            }
            initView();
        } else {
            Intent intent = new Intent();
            intent.setClass(GuidePage.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // 加载最后一页的布局
        View view = inflater.inflate(R.layout.guide_content, null);
        guide_layout = (RelativeLayout) findViewById(R.id.guide_page);
        viewPager = (ViewPager) findViewById(R.id.view_page);
        startBtn = (TextView) view.findViewById(R.id.startBtn);
        // 隐藏状态栏
        guide_layout.setSystemUiVisibility(View.INVISIBLE);
        // 添加带开始按钮的最后一页
        pages.add(view);
        // 圆点以及adapter设置，监听ViewPager滑动，当条目变化时，圆点变化
        initDot();
        GuideAdapter adapter = new GuideAdapter(pages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }
            @Override
            public void onPageSelected(int i) {
                setCurrentDot(i);
            }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });
        // 为按钮设置监听器
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GuidePage.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    // 初始化小圆点
    public void initDot() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.guide_dots);
        // One dot per page; dot i is child i of the layout, which throws if a child is missing or
        // not an ImageView.
        guide_dots = new ImageView[pages.size()];
        // 循环取得小点图片
        for (int i = 0; i < pages.size(); i++) {
            guide_dots[i] = (ImageView) linearLayout.getChildAt(i);
            // 默认都设为灰色
            guide_dots[i].setSelected(false);
        }
        currentIndex = 0;
        // 设置为初始条目被选中
        guide_dots[currentIndex].setSelected(true);
    }

    /**
     * 用于设置当前条目焦点
     */
    private void setCurrentDot(int index) {
        // Reselecting the current page returns early. Otherwise the new dot is selected before the
        // old one is cleared, and currentIndex moves to the new page.
        if (index < 0 || index > pages.size() || currentIndex == index) {
            return;
        }
        // 设定选中点状态
        guide_dots[index].setSelected(true);
        guide_dots[currentIndex].setSelected(false);
        currentIndex = index;
    }

    /**
     * Returns false only when a stored version exactly equals the installed versionName. For
     * example, stored "1.0" and installed "1.1" give true. An empty store or a failed package
     * lookup also gives true.
     */
    public boolean needShowGuide() {
        SharedPreferences preferences = getSharedPreferences("profile",
                Context.MODE_PRIVATE);
        String version = preferences.getString("version", "");
        boolean f = !version.equals("");
        try {
            if (f) {
                String versionNow = this.getPackageManager().getPackageInfo(
                        this.getPackageName(), 0).versionName;
                if (version.equals(versionNow)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
