/*
 * Tests the trash bin and the archive list as activities built straight from seeded notes: paging
 * with a footer, restoring, deleting for good, sorting from the title menu, opening entries in
 * type-specific detail pages, and the result code each page sets on leaving. Notes are put in the
 * trash or the archive with PUT requests, and every effect is checked by reading the stored note
 * back.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.ArchivedAty;
import com.obvozo.anan.activity.note.DeletedNote;
import com.obvozo.anan.activity.note.NoteDetailAty;
import com.obvozo.anan.activity.note.NoteDetailCriminalAty;
import com.obvozo.anan.activity.note.NoteDetailMixAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The trash bin (note.DeletedNote) and the archived list (note.ArchivedAty), both opened from the notes tab's "···". */
public class TrashAndArchiveTest extends NotesTestBase {

    private static String name(ListView list, int position) {
        // Strips the leading number, dot and spaces: 1.   张三 becomes 张三.
        return row(list, position).replaceAll("^\\d+\\.\\s+", "");
    }

    @Test
    public void trashBinLoadsMoreRestoresAndDeletesForGood() {
        int uid = signIn("13800000041", "pw");
        int[] ids = new int[12];
        for (int i = 0; i < 12; i++) {
            ids[i] = newNote(uid, "民事案件", String.format("当事人%02d", i + 1));
            // Each note is trashed right after it is created, so 当事人12 is the last one trashed.
            put("Note/?id=11&NoteId=" + ids[i]);
        }
        // An untrashed note that must not appear in the bin.
        newNote(uid, "民事案件", "未删除");
        DeletedNote bin = Robolectric.buildActivity(DeletedNote.class).setup().get();
        ListView list = bin.findViewById(R.id.delete_content_list);
        // The bin loads ten at a time, with a footer row after the tenth.
        waitUntil(() -> count(list) == 10, "first ten");
        assertEquals("当事人12", name(list, 0)); // last deleted first
        View footer = bin.findViewById(R.id.tv_load_footer);
        assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
        // Position 10 is the footer row after items 0 to 9, and it is disabled.
        assertFalse("the footer row is no list item", list.getAdapter().isEnabled(10));
        // Clicking the footer loads the remaining two.
        footer.performClick();
        waitUntil(() -> count(list) == 12, "all twelve");

        // restore one
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> note(ids[11]).optInt("IsDeleted") == 0, "restored");
        // The restored note leaves the bin, 12 rows become 11, and a 已撤回 toast shows.
        waitUntil(() -> count(list) == 11, "restored note gone from the bin");
        assertEquals("已撤回", shownToast());

        // delete one for good
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A note deleted for good no longer exists, so note() returns null.
        waitUntil(() -> note(ids[10]) == null, "deleted for good");

        // sort by name, then back: restore was counted
        bin.findViewById(R.id.note_detail_title_view_right).performClick();
        idle();
        clickPopup("按名称排序");
        waitUntil(() -> name(list, 0).equals("当事人01"), "names ascending");
        // Leaving after a restore returns result code 4, the code the notes tab reloads on.
        click(bin, R.id.note_detail_title_view_left);
        assertEquals(4, shadowOf(bin).getResultCode());
    }

    @Test
    public void trashedNoteOpensReadOnly() {
        int uid = signIn("13800000042", "pw");
        // Two trashed notes; 乙, trashed last, is listed first.
        put("Note/?id=11&NoteId=" + newNote(uid, "民事案件", "甲"));
        put("Note/?id=11&NoteId=" + newNote(uid, "其他", "乙"));
        DeletedNote bin = Robolectric.buildActivity(DeletedNote.class).setup().get();
        ListView list = bin.findViewById(R.id.delete_content_list);
        waitUntil(() -> count(list) == 2, "two trashed notes");
        clickRow(list, 0);
        Intent other = shadowOf(bin).getNextStartedActivity();
        assertEquals(NoteDetailMixAty.class.getName(), other.getComponent().getClassName());
        // From the bin a 其他 note opens NoteDetailMixAty with item 3, and a civil note opens
        // NoteDetailAty.
        assertEquals(3, other.getIntExtra("item", 0));
        clickRow(list, 1);
        Intent civil = shadowOf(bin).getNextStartedActivity();
        assertEquals(NoteDetailAty.class.getName(), civil.getComponent().getClassName());

        // The detail page is built from the very intent the bin started, so the checks cover its
        // handling of a trashed note: add controls gone and the title's right button disabled.
        NoteDetailAty detail = Robolectric.buildActivity(NoteDetailAty.class, civil).setup().get();
        waitUntil(() -> text(detail.findViewById(R.id.note_detail_our_name)).equals("甲"), "note loaded");
        assertEquals(View.GONE, detail.findViewById(R.id.note_detail_add_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.note_detail_add_notice).getVisibility());
        assertFalse(detail.findViewById(R.id.note_detail_title_view_right).isEnabled());
    }

    @Test
    public void archivedListSortsRestoresAndOpens() {
        int uid = signIn("13800000043", "pw");
        int a = newNote(uid, "刑事案件", "李四");
        int b = newNote(uid, "民事案件", "张三");
        // Gives note b the party 王五, which its archive row lists after the own name.
        party(b, 1, "王五", "自然人", "被告", "");
        put("Note/?id=12&NoteId=" + a + "&para1=0&para2=%E4%BA%8C%E5%AE%A1"); // 二审
        put("Note/?id=12&NoteId=" + b + "&para1=1&para2=%E4%B8%80%E5%AE%A1"); // 一审
        // An unarchived note that must stay out of the list.
        newNote(uid, "民事案件", "未归档");
        ArchivedAty archived = Robolectric.buildActivity(ArchivedAty.class).setup().get();
        ListView list = archived.findViewById(R.id.archived_content_list);
        // A row joins the own name and parties with 、 and adds the stage from para2 after ，.
        waitUntil(() -> count(list) == 2, "two archived notes");
        assertEquals("1.   张三、王五，一审", row(list, 0)); // last archived first

        archived.findViewById(R.id.archived_title_view_right).performClick();
        idle();
        // The archive menu's entry reads 按名字排序, unlike 按名称排序 in the other lists; ascending puts 李四
        // first.
        clickPopup("按名字排序");
        waitUntil(() -> row(list, 0).equals("1.   李四，二审"), "names ascending");

        clickRow(list, 0);
        Intent open = shadowOf(archived).getNextStartedActivity();
        assertEquals(NoteDetailCriminalAty.class.getName(), open.getComponent().getClassName());
        assertEquals(a, open.getIntExtra("id", 0));
        // A criminal note opens NoteDetailCriminalAty with its id and item 4.
        assertEquals(4, open.getIntExtra("item", 0));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Confirming the long-press dialog takes the note out of the archive, setting Status back
        // to 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> note(a).optInt("Status") == 0, "back out of the archive");
        waitUntil(() -> count(list) == 1, "list without it");
        click(archived, R.id.archived_title_view_left);
        // Leaving returns result code 3, and no other activity was started on the way.
        assertEquals(3, shadowOf(archived).getResultCode());
        assertNull(shadowOf(archived).getNextStartedActivity());
    }
}
