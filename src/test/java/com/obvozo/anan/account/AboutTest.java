package com.obvozo.anan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.RelatedAnAnPage;

import org.junit.Test;

public class AboutTest extends AccountSupport {

    @Test
    public void aboutPageFromTheToolsTabShowsTheServersText() {
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.main_tool);
        click(main, R.id.about_anan);
        RelatedAnAnPage about = follow(main, RelatedAnAnPage.class);
        assertEquals("关于我们", text(about.findViewById(R.id.note_detail_title_view_center)));
        WebView web = about.findViewById(R.id.related_web_view);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, "about text");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("关于律师笔记"));
    }
}
