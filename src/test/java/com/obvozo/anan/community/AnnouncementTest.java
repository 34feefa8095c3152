/*
 * Drives the group announcement screens under Robolectric, with a free group made over HTTP
 * beforehand. The list page opens with the group's id and starts the publish page for a result.
 * Robolectric does not run that started activity, so the test opens it from the captured intent
 * and hands its result back to the list by hand. The list then reloads, and its row opens the
 * detail page. The second test checks that publishing is refused, and nothing stored, when the
 * title is empty or the content is only blanks.
 */
package com.obvozo.anan.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.AnnouncementDetailPage;
import com.obvozo.anan.activity.letter.AnnouncementPage;
import com.obvozo.anan.activity.letter.AnnouncementPublishPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** A group's announcements: listed, published by a member (the others are told), read in full. */
public class AnnouncementTest extends CommunitySupport {
    /**
     * The phones double as user names; notices and member lists are keyed by them.
     */
    static final String ME = "13800000001";
    static final String PEER = "13800000002";

    static Intent announcements(String groupId) {
        return new Intent(RuntimeEnvironment.getApplication(), AnnouncementPage.class).putExtra("groupId", groupId);
    }

    @Test
    public void aMemberPublishesAnAnnouncementAndReadsIt() {
        // ME signs in last and so acts on the screens; the detail page later shows ME as the
        // publisher.
        signIn(PEER, "123456");
        signIn(ME, "123456");
        // ME creates the group with PEER as the only other member, so PEER is the one to be told
        // of the announcement.
        String groupId = GroupTest.freeGroup(ME, PEER);
        AnnouncementPage page = open(AnnouncementPage.class, announcements(groupId));
        ListView list = page.findViewById(R.id.announcement_list);
        settle();
        // Before anything is published, the list shows its empty placeholder.
        assertEquals(View.VISIBLE, page.findViewById(R.id.announcement_nothing).getVisibility());

        click(page, R.id.note_detail_title_view_right);
        // The publish page was started for a result, so the intent is taken from the shadow and
        // the page is opened explicitly.
        ShadowActivity.IntentForResult forResult = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AnnouncementPublishPage.class.getName(), forResult.intent.getComponent().getClassName());
        AnnouncementPublishPage publish = open(AnnouncementPublishPage.class, forResult.intent);
        ((EditText) publish.findViewById(R.id.publish_title_et)).setText("年会通知");
        ((EditText) publish.findViewById(R.id.publish_content_et)).setText("本周五下午三点在所里开年会。");
        click(publish, R.id.publish_btn);
        waitUntil(publish::isFinishing, "the publish page to close");
        // 101 is the result code the list page is given back at the receiveResult call below.
        assertEquals(101, shadowOf(publish).getResultCode());
        // PEER's notice has type 3, is from the group id and carries the title. It sits at index
        // 1, so one notice reached PEER before it, and the publisher gets none.
        assertEquals("3:" + groupId + ":年会通知", notices(PEER).get(1));
        assertTrue(notices(ME).isEmpty());

        // Delivers the publish page's result to the list by hand, which makes the list load the
        // new announcement.
        shadowOf(page).receiveResult(forResult.intent, 101, shadowOf(publish).getResultIntent());
        // Rows and the detail show only the publish day, so the test compares them with today's
        // date in the same pattern.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        waitForRows(list, R.id.announcement_content, Collections.singletonList("年会通知"));
        // Rows are numbered from 1, with the list separator after the digit.
        assertEquals(Arrays.asList("1、"), rows(list, R.id.announcement_number));
        assertEquals(Arrays.asList(today), rows(list, R.id.announcement_time));

        pick(list, 0);
        AnnouncementDetailPage detail = open(AnnouncementDetailPage.class, waitForStarted(page, AnnouncementDetailPage.class));
        // The detail loads after opening, so the test waits for the title before checking the
        // other fields.
        waitUntil(() -> text(detail.findViewById(R.id.announcement_publish_title)).equals("年会通知"), "the announcement");
        assertEquals(ME, text(detail.findViewById(R.id.announcement_publish_person)));
        assertEquals("本周五下午三点在所里开年会。", text(detail.findViewById(R.id.announcement_publish_content)));
        assertEquals(today, text(detail.findViewById(R.id.announcement_publish_time)));
    }

    @Test
    public void anAnnouncementNeedsATitleAndAContent() {
        signIn(ME, "123456");
        String groupId = GroupTest.freeGroup(ME);
        AnnouncementPublishPage publish = open(AnnouncementPublishPage.class,
                new Intent(RuntimeEnvironment.getApplication(), AnnouncementPublishPage.class).putExtra("groupId", groupId));
        ((EditText) publish.findViewById(R.id.publish_content_et)).setText("内容");
        click(publish, R.id.publish_btn);
        assertEquals("请输入公告名称！", shownToast());
        ((EditText) publish.findViewById(R.id.publish_title_et)).setText("标题");
        ((EditText) publish.findViewById(R.id.publish_content_et)).setText("  ");
        click(publish, R.id.publish_btn);
        assertEquals("请输入公告内容！", shownToast());
        settle();
        // After both refusals, the backend holds no GroupNotice row.
        assertTrue(backend.table("GroupNotice").isEmpty());

        click(publish, R.id.note_detail_title_view_left);
        // Leaving by the left title button gives result code 0, so the list is not asked to
        // reload.
        assertEquals(0, shadowOf(publish).getResultCode());
    }
}
