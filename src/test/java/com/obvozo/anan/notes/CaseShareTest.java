/*
 * Exercises SharePage against the backend's Shared table. A user found by phone search and a
 * frequent partner are ticked and shared with, one share is marked as owner, and shares are
 * removed. The helpers create users with real names, post shares directly, look up a share by note
 * and user, and open the page only once both its shared-users list and its frequent-partners list
 * have adapters. Each test checks both what the page shows and what the Shared rows hold
 * afterwards, including row views that are reused, or tapped after an earlier removal.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.SharePage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Sharing a note with other users (J21): find by phone, frequent partners, owner status, remove. */
public class CaseShareTest extends CaseSupport {

    /**
     * Each test calls this for the note's owner last, after the users it will share with.
     */
    private int user(String phone, String realName) throws JSONException {
        int id = signIn(phone, "pw");
        backend.user(id).put("RealName", realName);
        return id;
    }

    private void share(int noteId, int userId) throws JSONException {
        // Status "0" is a plain share; the owner checks below look for Status 1.
        call("POST", "Shared", new JSONObject().put("NoteId", String.valueOf(noteId)).put("UserId", String.valueOf(userId)).put("Status", "0"));
    }

    /**
     * Returns the first Shared row for that note and user, or null, which the tests read as the
     * share being gone.
     */
    private JSONObject shareOf(int noteId, int userId) {
        for (JSONObject s : all(backend.table("Shared"), "NoteId", noteId)) {
            if (s.optInt("UserId") == userId) {
                return s;
            }
        }
        return null;
    }

    private SharePage openShare(int noteId) {
        SharePage page = open(SharePage.class, new Intent().putExtra("position", 8).putExtra("NoteId", noteId)
                .putExtra("our", "张三").putExtra("other", "华达"));
        ListView always = page.findViewById(R.id.share_always_members);
        ListView shared = page.findViewById(R.id.share_listView);
        // Callers assert on rows of both lists right after this, so neither adapter may still be
        // null.
        waitUntil(() -> always.getAdapter() != null && shared.getAdapter() != null, "shares and partners");
        return page;
    }

    private static void search(SharePage page, String phone) {
        type(page, R.id.share_search_phone, phone);
        click(page, R.id.share_search_btn);
    }

    @Test
    public void sharesWithAFoundUserAndAFrequentPartnerThenSetsAnOwnerAndRemovesOne() throws JSONException {
        int partner = user("13800000002", "李律师");
        int found = user("13800000003", "王律师");
        int earlier = user("13800000004", "赵律师");
        int uid = user("13800000001", "张律师");
        int noteId = newNote(uid, "民事案件", "张三");
        // 李律师 is shared on another note only, so he shows among frequent partners but not in this
        // note's shared list; 赵律师 is shared on this note and shows in both.
        share(newNote(uid, "民事案件", "李四"), partner);
        share(noteId, earlier);

        SharePage page = openShare(noteId);
        assertEquals("张三", text(page, R.id.share_our_litigant_name));
        ListView shared = page.findViewById(R.id.share_listView);
        ListView always = page.findViewById(R.id.share_always_members);
        assertEquals("赵律师 删除", row(shared, 0));
        assertEquals(2, always.getAdapter().getCount());
        assertEquals("李律师 13800000002", row(always, 0));
        assertEquals("赵律师 13800000004", row(always, 1));

        search(page, "13800000003");
        waitUntil(() -> page.findViewById(R.id.share_result_layout).getVisibility() == View.VISIBLE, "the user found");
        assertEquals("王律师", text(page, R.id.share_result_name));
        click(page, R.id.share_result_check);
        ((CheckBox) always.getAdapter().getView(0, null, always).findViewById(R.id.share_always_check)).setChecked(true);
        click(page, R.id.share_to);
        waitUntil(() -> "已共享".equals(shownToast()), "the note shared");

        // Three rows: the earlier 赵律师 plus the two just shared.
        assertEquals(3, all(backend.table("Shared"), "NoteId", noteId).size());
        assertTrue(shareOf(noteId, found) != null && shareOf(noteId, partner) != null);
        assertEquals(3, shared.getAdapter().getCount());
        // The phone search box is emptied after a successful share.
        assertEquals("", text(page, R.id.share_search_phone));

        ((CheckBox) shared.getAdapter().getView(1, null, shared).findViewById(R.id.share_list_check)).setChecked(true);
        waitUntil(() -> shareOf(noteId, found).optInt("Status") == 1, "the owner set");
        // Deleting row 0 removes 赵律师, leaving 王律师 first with his owner tick still shown.
        shared.getAdapter().getView(0, null, shared).findViewById(R.id.share_list_delete_layout).performClick();
        waitUntil(() -> "已移除".equals(shownToast()), "the share removed");
        assertEquals(null, shareOf(noteId, earlier));
        assertEquals(2, shared.getAdapter().getCount());
        assertEquals("王律师 删除", row(shared, 0));
        assertTrue(((CheckBox) shared.getAdapter().getView(0, null, shared).findViewById(R.id.share_list_check)).isChecked());
    }

    @Test
    public void sharesOnlyWithTheTickedUserStillShown() throws JSONException {
        user("13800000003", "王律师");
        int uid = user("13800000001", "张律师");
        int noteId = newNote(uid, "民事案件", "张三");
        SharePage page = openShare(noteId);

        search(page, "13800000003");
        waitUntil(() -> page.findViewById(R.id.share_result_layout).getVisibility() == View.VISIBLE, "the user found");
        // The user was found but not ticked, so nothing is shared.
        click(page, R.id.share_to);
        assertEquals("请选择要共享的会员！", shownToast());

        search(page, "13800000009");
        waitUntil(() -> "该用户不存在".equals(shownToast()), "no such user");
        assertEquals(View.GONE, page.findViewById(R.id.share_result_layout).getVisibility());
        // The result row is hidden after a failed search, so ticking it must not count as a
        // choice.
        click(page, R.id.share_result_check);
        click(page, R.id.share_to);
        assertEquals("请选择要共享的会员！", shownToast());
        // Neither refused attempt may have written a Shared row.
        assertTrue(all(backend.table("Shared"), "NoteId", noteId).isEmpty());
    }

    @Test
    public void removesTwoSharesTappedOneAfterTheOther() throws Exception {
        int a = user("13800000002", "李律师");
        int c = user("13800000003", "王律师");
        int uid = user("13800000001", "张律师");
        int noteId = newNote(uid, "民事案件", "张三");
        share(noteId, a);
        share(noteId, c);
        SharePage page = openShare(noteId);
        ListView shared = page.findViewById(R.id.share_listView);

        // Both row views are built before any removal, so the second tap uses a view bound while
        // two rows were shown.
        View first = shared.getAdapter().getView(0, null, shared);
        View second = shared.getAdapter().getView(1, null, shared);
        first.findViewById(R.id.share_list_delete_layout).performClick();
        // Polls up to 1000 times at 10 ms each, about 10 s, for the backend to drop the first
        // share.
        for (int i = 0; i < 1000 && shareOf(noteId, a) != null; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300); // the first reply is on its way to the page, the rows are still both shown
        second.findViewById(R.id.share_list_delete_layout).performClick();
        waitUntil(() -> shareOf(noteId, c) == null, "both shares removed");
        settle();
        // Both replies have reached the page, and its list ends empty rather than still showing
        // either removed share.
        assertEquals(0, shared.getAdapter().getCount());
    }

    @Test
    public void aRecycledShareRowShowsItsOwnStatusWithoutChangingAnother() throws JSONException {
        int a = user("13800000002", "李律师");
        int c = user("13800000003", "王律师");
        int uid = user("13800000001", "张律师");
        int noteId = newNote(uid, "民事案件", "张三");
        share(noteId, a);
        share(noteId, c);
        shareOf(noteId, a).put("Status", 1);
        SharePage page = openShare(noteId);
        ListView shared = page.findViewById(R.id.share_listView);

        // 李律师's row comes first and carries Status 1, so its box starts ticked.
        View view = shared.getAdapter().getView(0, null, shared);
        assertTrue(((CheckBox) view.findViewById(R.id.share_list_check)).isChecked());
        // Rebinds that same view for 王律师's row, as ListView recycling would; idle() lets any
        // listener fired by the rebinding run before the checks.
        view = shared.getAdapter().getView(1, view, shared);
        idle();
        assertFalse(((CheckBox) view.findViewById(R.id.share_list_check)).isChecked());
        List<JSONObject> rows = all(backend.table("Shared"), "NoteId", noteId);
        // Neither status changed and no row was added, so rebinding showed Status 0 without
        // posting it for either user.
        assertEquals(1, shareOf(noteId, a).optInt("Status"));
        assertEquals(0, shareOf(noteId, c).optInt("Status"));
        assertEquals(2, rows.size());
    }
}
