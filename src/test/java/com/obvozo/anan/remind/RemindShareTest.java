/*
 * Exercises SharePage, opened with a "RemindId" extra, against the RemindShared rows in the test
 * backend. The page shows two lists: the reminder's current shares, each with a delete control,
 * and partners shared with before, each with a checkbox. A phone search adds one more candidate.
 * Tests tick partners or search, press share, and compare both the rows shown and the backend's
 * share rows. Removal is checked for a single tap, two overlapping taps and a page opened through
 * openOffline.
 */
package com.obvozo.anan.remind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.remind.SharePage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class RemindShareTest extends RemindSupport {

    /**
     * Signing in creates the user, and the name the lists show is then set. An empty name makes
     * the partner row show the phone number in its place.
     */
    private int user(String phone, String realName) throws Exception {
        int id = signIn(phone, "pw");
        backend.user(id).put("RealName", realName);
        return id;
    }

    private void shared(int remindId, int userId) throws Exception {
        backend.table("RemindShared").add(new JSONObject().put("ShareId", backend.nextId("RemindShared"))
                .put("RemindId", remindId).put("UserId", userId).put("Status", 0));
    }

    /** Who the backend holds the reminder shared with. */
    private List<Integer> sharedWith(int remindId) {
        List<Integer> users = new ArrayList<>();
        for (JSONObject s : backend.table("RemindShared")) {
            if (s.optInt("RemindId") == remindId) {
                users.add(s.optInt("UserId"));
            }
        }
        return users;
    }

    @Test
    public void shareWithAFoundUserAndTickedPartnersThenRemoveOne() throws Exception {
        int wang = user("13900000002", "王律师");
        int chen = user("13900000003", "陈律师");
        int zhao = user("13900000004", "赵律师");
        int nameless = user("13900000005", "");
        int me = user("13900000001", "");
        int earlier = remind(me, "2026-11-02T09:00:00", "开庭", "", 0).getInt("RemindId");
        shared(earlier, chen);
        shared(earlier, nameless);
        int id = remind(me, "2026-12-20T09:30:00", "开庭", "", 0).getInt("RemindId");
        shared(id, wang);

        Activity page = Robolectric.buildActivity(SharePage.class, new Intent().putExtra("RemindId", id))
                .setup().get();
        ListView sharedList = page.findViewById(R.id.share_listView);
        ListView partners = page.findViewById(R.id.share_always_members);
        waitUntil(() -> sharedList.getAdapter() != null && partners.getAdapter() != null, "both lists");
        // Only this reminder's share is listed above. The partners list holds everyone shared with
        // before, across both reminders, and the nameless user shows the phone in both columns.
        assertEquals(List.of("王律师|删除"), rows(sharedList));
        assertEquals(List.of("陈律师|13900000003", "13900000005|13900000005", "王律师|13900000002"), rows(partners));

        ((EditText) page.findViewById(R.id.share_search_phone)).setText("13900000004");
        click(page, R.id.share_search_btn);
        waitUntil(() -> page.findViewById(R.id.share_result_layout).getVisibility() == View.VISIBLE, "the user found");
        assertEquals("赵律师", text(page.findViewById(R.id.share_result_name)));
        // Lets the partners list lay out so getChildAt(0) returns a row; that first row is the
        // partner shared on the earlier reminder.
        frames();
        partners.getChildAt(0).findViewById(R.id.share_always_check).performClick();
        click(page, R.id.share_to);
        // Three rows: the existing share plus the found user and the ticked partner.
        waitUntil(() -> rows(sharedList).size() == 3, "the new shares");

        assertEquals("已共享", shownToast());
        // The page sets result code 400 after a successful share.
        assertEquals(400, shadowOf(page).getResultCode());
        assertEquals(List.of("王律师|删除", "赵律师|删除", "陈律师|删除"), rows(sharedList));
        // The found user is stored before the ticked partner.
        assertEquals(List.of(wang, zhao, chen), sharedWith(id));

        frames();
        // Child 1 is the found user's row, and removing it leaves the other two.
        sharedList.getChildAt(1).findViewById(R.id.share_list_delete_layout).performClick();
        waitUntil(() -> rows(sharedList).size() == 2, "the share removed");
        assertEquals("已移除", shownToast());
        assertEquals(List.of(wang, chen), sharedWith(id));

        // sharing again sends the ticked partners only, not the user found before
        click(page, R.id.share_to);
        // The found user is not sent again, and the ticked partner, already shared, gains no
        // second row, so the backend stays unchanged.
        waitUntil(() -> "已共享".equals(shownToast()), "the second share");
        assertEquals(List.of(wang, chen), sharedWith(id));
    }

    @Test
    public void sharingWithNobodyChosenOrTheFoundUserUntickedAsksForSomeone() throws Exception {
        int chen = user("13900000003", "陈律师");
        user("13900000004", "赵律师");
        int me = user("13900000001", "");
        int earlier = remind(me, "2026-11-02T09:00:00", "开庭", "", 0).getInt("RemindId");
        shared(earlier, chen);
        int id = remind(me, "2026-12-20T09:30:00", "开庭", "", 0).getInt("RemindId");
        Activity page = Robolectric.buildActivity(SharePage.class, new Intent().putExtra("RemindId", id))
                .setup().get();
        ListView partners = page.findViewById(R.id.share_always_members);
        // Exactly one partner, from the share on the earlier reminder, and none ticked yet.
        waitUntil(() -> partners.getAdapter() != null && partners.getAdapter().getCount() == 1, "the partners");

        // With nothing ticked and no search result, sharing is refused with a toast and no row is
        // written.
        click(page, R.id.share_to);

        assertEquals("请选择要共享的会员！", shownToast());
        assertEquals(List.of(), sharedWith(id));

        type(page, R.id.share_search_phone, "13900000004");
        click(page, R.id.share_search_btn);
        waitUntil(() -> page.findViewById(R.id.share_result_layout).getVisibility() == View.VISIBLE, "the user found");
        ((CheckBox) page.findViewById(R.id.share_result_check)).setChecked(false);
        // A found user whose box is unticked counts as not chosen.
        click(page, R.id.share_to);
        assertEquals("请选择要共享的会员！", shownToast());
        assertEquals(List.of(), sharedWith(id));
    }

    @Test
    public void removesTwoSharesTappedOneAfterTheOther() throws Exception {
        int wang = user("13900000002", "王律师");
        int chen = user("13900000003", "陈律师");
        int me = user("13900000001", "");
        int id = remind(me, "2026-12-20T09:30:00", "开庭", "", 0).getInt("RemindId");
        shared(id, wang);
        shared(id, chen);
        Activity page = open(SharePage.class, new Intent().putExtra("RemindId", id));
        ListView sharedList = page.findViewById(R.id.share_listView);
        waitUntil(() -> rows(sharedList).size() == 2, "the shares");

        // Both row views are built before either tap, so the second tap comes from a view of the
        // two-row list, as a quick second tap would.
        View first = sharedList.getAdapter().getView(0, null, sharedList);
        View second = sharedList.getAdapter().getView(1, null, sharedList);
        first.findViewById(R.id.share_list_delete_layout).performClick();
        // Polls up to 1000 times at 10 ms for the first removal to reach the backend.
        for (int i = 0; i < 1000 && sharedWith(id).contains(wang); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300); // the first reply is on its way to the page, the rows are still both shown
        second.findViewById(R.id.share_list_delete_layout).performClick();
        // Both removals must land and the list must end empty despite the overlap.
        waitUntil(() -> sharedWith(id).isEmpty(), "both shares removed");
        settle();
        assertEquals(List.of(), rows(sharedList));
    }

    @Test
    public void aShareAfterTheSharedListFailedToLoadIsListed() throws Exception {
        int zhao = user("13900000004", "赵律师");
        int me = user("13900000001", "");
        int id = remind(me, "2026-12-20T09:30:00", "开庭", "", 0).getInt("RemindId");
        // Opened through openOffline, yet a share made afterwards must still show up as a row.
        Activity page = openOffline(SharePage.class, new Intent().putExtra("RemindId", id));
        ListView sharedList = page.findViewById(R.id.share_listView);

        type(page, R.id.share_search_phone, "13900000004");
        click(page, R.id.share_search_btn);
        waitUntil(() -> page.findViewById(R.id.share_result_layout).getVisibility() == View.VISIBLE, "the user found");
        click(page, R.id.share_to);
        waitUntil(() -> "已共享".equals(shownToast()), "the share");

        assertEquals(List.of("赵律师|删除"), rows(sharedList));
        assertEquals(List.of(zhao), sharedWith(id));
    }
}
