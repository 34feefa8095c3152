/*
 * Drives MainActivity's notes tab under Robolectric against the backend kept by the base classes.
 * Each test signs in, seeds notes, calls open() to find the NoteFragment and wait for its eleven
 * case-type tabs, then acts through rows, popups, dialogs and SpringView pulls. A tab's list is
 * looked up afresh through list(type) on every use, so checks inside waitUntil see a view that was
 * refilled or rebuilt after a reply. Started activities are read back from the activity shadow and
 * checked by class name and extras.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.liaoinstan.springview.widget.SpringView;
import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.DeletedNote;
import com.obvozo.anan.activity.note.NewNoteAty;
import com.obvozo.anan.activity.note.NoteDetailAty;
import com.obvozo.anan.activity.note.NoteDetailCriminalAty;
import com.obvozo.anan.activity.note.SearchResultPage;
import com.obvozo.anan.fragments.NoteFragment;
import com.obvozo.anan.fragments.NoteTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The notes tab: case-type tabs, a type's list (paging, refresh, load more, sort), star and trash. */
public class NoteTabsTest extends NotesTestBase {

    /**
     * Both fields are set only by open(); a test that skips it must not use the helpers that read
     * notes.
     */
    private MainActivity main;
    private NoteFragment notes;

    private void open() {
        // setup() runs create, start and resume, so the fragments are attached when the loop below
        // runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If several NoteFragments were present the last one would win; with none, notes stays
        // null and the lookup on the next line fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoteFragment) {
                notes = (NoteFragment) f;
            }
        }
        TabLayout tabs = notes.getView().findViewById(R.id.note_tab);
        // The tabs arrive with an asynchronous reply; 11 is 全部 at index 0 plus the types up to 其他
        // at index 10, as tabsShowEachTypeAndItsNotes checks.
        waitUntil(() -> tabs.getTabCount() == 11, "case-type tabs");
    }

    private ListView list(String type) {
        for (Fragment f : notes.getChildFragmentManager().getFragments()) {
            // Only a tab with a live view counts: a NoteTabFragment whose view is not created yet
            // or was torn down is skipped, and a type with no live view fails with an
            // AssertionError.
            if (f instanceof NoteTabFragment && ((NoteTabFragment) f).getTitle().equals(type) && f.getView() != null) {
                return f.getView().findViewById(R.id.note_all_list);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The text of a row of a type's list (without its star). */
    private String rowOf(String type, int position) {
        ListView list = list(type);
        // A null convertView makes the adapter inflate a fresh row, so the text follows the
        // adapter's current data rather than a recycled row on screen.
        return text(list.getAdapter().getView(position, null, list).findViewById(R.id.note_textView));
    }

    private SpringView spring(String type) {
        // The ListView's direct parent is taken to be the SpringView; a layout that wraps the list
        // differently would fail this cast.
        return (SpringView) list(type).getParent();
    }

    private void waitRows(String type, int rows) {
        // list(type) is called again on each poll, so the count follows the tab even after its
        // view is rebuilt.
        waitUntil(() -> count(list(type)) == rows, rows + " rows in " + type);
    }

    @Test
    public void tabsAnsweredAfterTheUserLeftAreDropped() {
        signIn("13800000001", "pw");
        // the user leaves at once: the case-type reply comes to a fragment no longer attached, and must not crash
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        // There is no assertion: the test passes when the work still queued after destroy runs
        // without throwing.
        settle();
    }

    @Test
    public void tabsShowEachTypeAndItsNotes() throws Exception {
        int uid = signIn("13800000001", "pw");
        int civil = newNote(uid, "民事案件", "张三");
        // Editing the stored note before open() adds the other side, giving the row text 1、张三，李四
        // checked below.
        note(civil).put("OtherSide", "李四");
        newNote(uid, "刑事案件", "王五");
        open();
        TabLayout tabs = notes.getView().findViewById(R.id.note_tab);
        assertEquals("全部", tabs.getTabAt(0).getText());
        assertEquals("民事案件", tabs.getTabAt(1).getText());
        assertEquals("其他", tabs.getTabAt(10).getText());
        // 全部 shows both seeded notes, and 行政案件 must settle at zero rows.
        waitRows("全部", 2);
        waitRows("民事案件", 1);
        assertEquals("1、张三，李四", rowOf("民事案件", 0));
        waitRows("刑事案件", 1);
        waitRows("行政案件", 0);

        // a row opens the detail page of its case type
        clickRow(list("刑事案件"), 0);
        // getNextStartedActivity takes the next started activity off the queue, so each click is
        // checked against the activity it started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteDetailCriminalAty.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("item", 0));
        clickRow(list("民事案件"), 0);
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteDetailAty.class.getName(), started.getComponent().getClassName());
        assertEquals(civil, started.getIntExtra("id", 0));

        // "＋" opens NewNoteAty; the search bar opens SearchResultPage with the keyword
        notes.getView().findViewById(R.id.title_view_left).performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewNoteAty.class.getName(), started.getComponent().getClassName());
        // The new-note page is opened with item 1.
        assertEquals(1, started.getIntExtra("item", 0));
        // The search button starts disabled and must be enabled once the field holds text, or the
        // click below would start nothing.
        assertFalse(notes.getView().findViewById(R.id.note_search_btn).isEnabled());
        ((EditText) notes.getView().findViewById(R.id.note_search_et)).setText("张三");
        notes.getView().findViewById(R.id.note_search_btn).performClick();
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultPage.class.getName(), started.getComponent().getClassName());
        assertEquals("张三", started.getStringExtra("theme"));
    }

    @Test
    public void starPutsTheNoteFirstAndTrashRemovesIt() {
        int uid = signIn("13800000002", "pw");
        int first = newNote(uid, "法律咨询", "甲公司");
        int second = newNote(uid, "法律咨询", "乙公司");
        open();
        // Without stars the list is newest first, so the second note sits at row 0.
        waitRows("法律咨询", 2);
        assertEquals("1、乙公司", rowOf("法律咨询", 0)); // newest first

        // Row 1 is 甲公司, the older note; while it is unstarred the dialog's star entry reads 设置星标.
        longClickRow(list("法律咨询"), 1);
        Dialog dlg = latestDialog();
        assertEquals("★  设置星标", text(dlg.findViewById(R.id.dialog_note_start)));
        dlg.findViewById(R.id.dialog_note_start).performClick();
        waitUntil(() -> rowOf("法律咨询", 0).startsWith("1、甲公司"), "starred note first");
        // The star is stored by putting the user's id into the note's Stars array.
        assertTrue(note(first).optJSONArray("Stars").toString().contains(String.valueOf(uid)));
        // The star icon note_start is part of the row but left out of rowOf's text.
        View star = list("法律咨询").getAdapter().getView(0, null, list("法律咨询")).findViewById(R.id.note_start);
        assertEquals(View.VISIBLE, star.getVisibility());

        longClickRow(list("法律咨询"), 0);
        dlg = latestDialog();
        // On a starred note the same entry reads 取消星标; delete then asks for confirmation in an
        // AlertDialog.
        assertEquals("★  取消星标", text(dlg.findViewById(R.id.dialog_note_start)));
        dlg.findViewById(R.id.dialog_note_delete).performClick();
        // idle lets the confirmation dialog show before latestDialog reads it.
        idle();
        AlertDialog confirm = (AlertDialog) latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows("法律咨询", 1);
        // Trash only flags the note with IsDeleted = 1, and the other note keeps 0.
        assertEquals(1, note(first).optInt("IsDeleted"));
        assertEquals(0, note(second).optInt("IsDeleted"));
    }

    @Test
    public void pagesOfThirtyLoadMoreAndSortByName() {
        int uid = signIn("13800000003", "pw");
        // 32 notes named 当事人01 to 当事人32, two more than one page of 30.
        for (int i = 0; i < 32; i++) {
            newNote(uid, "律师函", String.format("当事人%02d", i + 1));
        }
        open();
        // Page 1 holds 30; pulling up fetches the last two, and pulling down reloads page 1 alone,
        // back to 30.
        waitRows("律师函", 30);
        pullUp(spring("律师函"));
        waitRows("律师函", 32);
        pullDown(spring("律师函"));
        waitRows("律师函", 30);

        // title_view_right opens the popup menu that holds the sort entries and 已删除.
        notes.getView().findViewById(R.id.title_view_right).performClick();
        idle();
        clickPopup("按名称排序"); // ascending first
        waitUntil(() -> rowOf("律师函", 0).equals("1、当事人01"), "names ascending");
        // Choosing the name sort a second time flips it to descending, so 当事人32 comes first.
        notes.getView().findViewById(R.id.title_view_right).performClick();
        idle();
        clickPopup("按名称排序");
        waitUntil(() -> rowOf("律师函", 0).equals("1、当事人32"), "names descending");

        // a star reloads page 1, so pulling up brings the rest again
        longClickRow(list("律师函"), 1);
        latestDialog().findViewById(R.id.dialog_note_start).performClick();
        waitUntil(() -> rowOf("律师函", 0).equals("1、当事人31"), "starred note first");
        pullUp(spring("律师函"));
        waitRows("律师函", 32);
    }

    @Test
    public void aRefreshKeepsTheChosenSort() {
        int uid = signIn("13800000006", "pw");
        newNote(uid, "法律顾问", "甲公司");
        newNote(uid, "法律顾问", "乙公司");
        open();
        // Newest first puts 乙公司 at row 0, so the name sort shows by putting 甲公司 there.
        waitRows("法律顾问", 2);
        notes.getView().findViewById(R.id.title_view_right).performClick();
        idle();
        clickPopup("按名称排序");
        waitUntil(() -> rowOf("法律顾问", 0).equals("1、甲公司"), "names ascending");
        pullDown(spring("法律顾问"));
        // 甲公司 still leads after the refresh's reload, which newest-first order would not give.
        settle();
        assertEquals("1、甲公司", rowOf("法律顾问", 0));
    }

    @Test
    public void listsReloadWhenTheTrashBinReturns() {
        int uid = signIn("13800000004", "pw");
        int noteId = newNote(uid, "合同服务", "丙公司");
        // After this PUT the note drops out of 全部, and DeletedNote lists notes after the same
        // request.
        put("Note/?id=11&NoteId=" + noteId);
        open();
        waitRows("全部", 0);
        notes.getView().findViewById(R.id.title_view_right).performClick();
        idle();
        clickPopup("已删除");
        Intent bin = shadowOf(main).getNextStartedActivity();
        assertNotNull(bin);
        assertEquals(DeletedNote.class.getName(), bin.getComponent().getClassName());
        put("Note/?id=11&NoteId=" + noteId + "&para1=0"); // restored there
        // Result code 4 is the one DeletedNote sets when left after a restore; on it both the type
        // tab and 全部 reload.
        shadowOf(main).receiveResult(bin, 4, new Intent());
        waitRows("合同服务", 1);
        waitRows("全部", 1);
    }

    @Test
    public void aTabWhoseViewIsRebuiltStillFollowsTheSort() {
        int uid = signIn("13800000005", "pw");
        newNote(uid, "潜在客户", "乙客户");
        // 甲客户 is created second, so it is the newest.
        newNote(uid, "潜在客户", "甲客户");
        open();
        waitRows("潜在客户", 2);
        NoteTabFragment tab = null;
        for (Fragment f : notes.getChildFragmentManager().getFragments()) {
            if (f instanceof NoteTabFragment && ((NoteTabFragment) f).getTitle().equals("潜在客户")) {
                tab = (NoteTabFragment) f;
            }
        }
        // Detach and attach destroy and recreate the tab's view while the fragment object stays
        // the same.
        notes.getChildFragmentManager().beginTransaction().detach(tab).commitNow();
        notes.getChildFragmentManager().beginTransaction().attach(tab).commitNow();
        waitRows("潜在客户", 2);
        assertEquals("1、甲客户", rowOf("潜在客户", 0)); // newest first
        notes.getView().findViewById(R.id.title_view_right).performClick();
        idle();
        clickPopup("按名称排序");
        // Ascending names give the same order as newest first here, so the time sort below is what
        // tells the orders apart.
        waitUntil(() -> rowOf("潜在客户", 0).equals("1、甲客户") && rowOf("潜在客户", 1).equals("2、乙客户"), "names ascending");
        notes.getView().findViewById(R.id.title_view_right).performClick();
        idle();
        clickPopup("按时间排序");
        // The time sort shows 乙客户 first, an order the default newest-first list would not give.
        waitUntil(() -> rowOf("潜在客户", 0).equals("1、乙客户"), "oldest first");
    }
}
