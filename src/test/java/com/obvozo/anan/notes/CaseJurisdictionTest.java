/*
 * Tests the page that sets a case's court and the page that archives a case. Each test creates a
 * note, opens the page with the extras it reads, fills it in and taps save. It then checks both
 * the result handed back to the caller and the note row in the backend. The last test builds the
 * archive page with only create run and taps OK before the trial levels have loaded, to check that
 * the page neither closes nor archives.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.FilePage;
import com.obvozo.anan.activity.note.ModifyJurisdictionPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The court of a case (ModifyJurisdictionPage) and archiving it (FilePage, J20). */
public class CaseJurisdictionTest extends CaseSupport {

    @Test
    public void savesTheCourtAndReturnsItToTheNote() {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        // courtAddress is the literal text "null" here, and the address field must still come up
        // empty.
        ModifyJurisdictionPage page = open(ModifyJurisdictionPage.class, new Intent().putExtra("courts", "")
                .putExtra("courtType", "").putExtra("courtAddress", "null").putExtra("position", 5).putExtra("noteId", noteId));
        assertEquals("管辖机关", text(page, R.id.note_detail_title_view_center));
        assertEquals("", text(page, R.id.jurisdiction_address));

        type(page, R.id.jurisdiction_name, "广州市天河区人民法院");
        type(page, R.id.jurisdiction_type, "人民法院");
        type(page, R.id.jurisdiction_address, "天河区天河路 1 号");
        click(page, R.id.note_detail_title_view_right);
        waitUntil(page::isFinishing, "the court saved");

        // The position extra 5 comes back as the result code; the result intent carries the court
        // name under "result" and the address under "address".
        assertEquals(5, shadowOf(page).getResultCode());
        assertEquals("广州市天河区人民法院", shadowOf(page).getResultIntent().getStringExtra("result"));
        assertEquals("天河区天河路 1 号", shadowOf(page).getResultIntent().getStringExtra("address"));
        JSONObject n = note(noteId);
        assertEquals("广州市天河区人民法院", n.optString("Court"));
        assertEquals("人民法院", n.optString("CourtType"));
        assertEquals("天河区天河路 1 号", n.optString("CourtAddress"));
    }

    @Test
    public void archivesTheNoteUnderTheLevelsName() {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "刑事案件", "张三");
        FilePage page = open(FilePage.class, new Intent().putExtra("position", 8).putExtra("NoteId", noteId)
                .putExtra("our", "张三").putExtra("other", "广州市人民检察院"));
        assertEquals("张三", text(page, R.id.file_our_litigant_name));
        assertEquals("广州市人民检察院", text(page, R.id.file_other_litigant_name));
        Spinner level = page.findViewById(R.id.file_level);
        waitUntil(() -> level.getAdapter() != null, "the levels");

        pick(level, "二审");
        // The second check box yields type 2 in the result intent while the stored FileType is
        // "1". The note's Status changes from 0 to 1, and TrialLevel takes the picked level.
        click(page, R.id.file_check2);
        click(page, R.id.file_ok);
        waitUntil(page::isFinishing, "the note archived");

        assertEquals("已归档", shownToast());
        assertEquals(8, shadowOf(page).getResultCode());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("type", 0));
        assertEquals("二审", shadowOf(page).getResultIntent().getStringExtra("level"));
        JSONObject n = note(noteId);
        assertEquals(1, n.optInt("Status"));
        assertEquals("二审", n.optString("TrialLevel"));
        assertEquals("1", n.optString("FileType"));
    }

    @Test
    public void staysOpenWhenOkIsTappedBeforeTheLevelsCome() {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "刑事案件", "张三");
        // Only create is run and the levels spinner is not waited for, so OK is tapped before the
        // levels arrive.
        FilePage page = Robolectric.buildActivity(FilePage.class, new Intent(RuntimeEnvironment.getApplication(), FilePage.class)
                .putExtra("position", 8).putExtra("NoteId", noteId).putExtra("our", "张三").putExtra("other", "")).create().get();
        click(page, R.id.file_ok);
        assertFalse(page.isFinishing());
        // Status still at 0 shows the note was not archived.
        assertEquals(0, note(noteId).optInt("Status"));
    }
}
