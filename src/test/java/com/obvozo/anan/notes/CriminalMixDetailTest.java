/*
 * Drives the criminal detail page and the page for other note types, each built directly with
 * Robolectric from the same kind of detail intent. Editing follows one pattern: click a jump row,
 * read the started intent, build the picker or editor from it, save and wait for it to finish,
 * check the backend Note row, then hand the result back with receiveResult and check the shown
 * text. It also checks the criminal menu's two entries, and that a jurisdiction set on the
 * criminal page reaches the handler page started next.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.ModifyPage;
import com.obvozo.anan.activity.ModifySelect;
import com.obvozo.anan.activity.note.FilePage;
import com.obvozo.anan.activity.note.NoteDetailCriminalAty;
import com.obvozo.anan.activity.note.NoteDetailMixAty;
import com.obvozo.anan.activity.note.SharePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The criminal detail (trial level through ModifySelect) and the detail of the other types (note name, shown rows). */
public class CriminalMixDetailTest extends NotesTestBase {

    /**
     * The same four extras NoteDetailTest passes to the civil detail page.
     */
    private static Intent detail(int noteId, String caseType) {
        return new Intent().putExtra("item", 2).putExtra("id", noteId).putExtra("caseType", caseType).putExtra("position", 0);
    }

    @Test
    public void criminalTrialLevelIsPickedInModifySelect() {
        int uid = signIn("13800000031", "pw");
        int noteId = newNote(uid, "刑事案件", "王五");
        NoteDetailCriminalAty page = Robolectric.buildActivity(NoteDetailCriminalAty.class, detail(noteId, "刑事案件")).setup().get();
        waitUntil(() -> text(page.findViewById(R.id.detail_criminal_type_name)).equals("刑事案件"), "note loaded");
        assertEquals("王五", text(page.findViewById(R.id.detail_criminal_our_name)));

        click(page, R.id.detail_criminal_level_jump);
        Intent select = shadowOf(page).getNextStartedActivity();
        assertEquals(ModifySelect.class.getName(), select.getComponent().getClassName());
        // Position 4 marks the trial level; the result goes back under request code 4 below.
        assertEquals(4, select.getIntExtra("position", 0));
        ModifySelect picker = Robolectric.buildActivity(ModifySelect.class, select).setup().get();
        ListView levels = picker.findViewById(R.id.modify_s_list);
        waitUntil(() -> count(levels) > 1, "trial levels");
        int second = -1;
        // Looks up the row whose item prints as 二审 instead of relying on a fixed order of levels.
        for (int i = 0; i < count(levels); i++) {
            if (levels.getAdapter().getItem(i).toString().equals("二审")) {
                second = i;
            }
        }
        clickRow(levels, second);
        click(picker, R.id.modify_title_save);
        // The backend is checked only after the picker has finished, once its save is done.
        waitUntil(picker::isFinishing, "level saved");
        assertEquals("二审", note(noteId).optString("TrialLevel"));
        // Robolectric does not route a result between separately built activities on its own, so
        // the picker's result intent is handed back here.
        shadowOf(page).receiveResult(select, 4, shadowOf(picker).getResultIntent());
        assertEquals("二审", text(page.findViewById(R.id.detail_criminal_level_name)));

        page.findViewById(R.id.note_detail_title_view_right).performClick();
        idle();
        // The criminal menu has only these two entries, unlike the civil one, which also has 保全担保
        // and 添加提醒.
        assertEquals(Arrays.asList("共享", "归档"), popupLabels());
        clickPopup("归档");
        assertEquals(FilePage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The menu is opened again before the second pick.
        page.findViewById(R.id.note_detail_title_view_right).performClick();
        idle();
        clickPopup("共享");
        assertEquals(SharePage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void criminalCourtIsHandedToAHandlerAddedRightAfter() {
        int uid = signIn("13800000033", "pw");
        int noteId = newNote(uid, "刑事案件", "王五");
        NoteDetailCriminalAty page = Robolectric.buildActivity(NoteDetailCriminalAty.class, detail(noteId, "刑事案件")).setup().get();
        ListView judges = page.findViewById(R.id.detail_criminal_judge_list);
        // Two blank handler rows exist before any handler is saved; row 0 is used below.
        waitUntil(() -> count(judges) == 2, "two empty handler rows");
        click(page, R.id.detail_criminal_jurisdiction_jump);
        // Fakes the jurisdiction page's reply: result code 5 with the court name and address
        // extras.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), 5,
                new Intent().putExtra("result", "广州市天河区人民检察院").putExtra("address", "天河路2号"));
        assertEquals("广州市天河区人民检察院", text(page.findViewById(R.id.detail_criminal_jurisdiction_name)));

        clickRow(judges, 0);
        // Dialog item 0 starts the handler page, which must carry the court set just above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("广州市天河区人民检察院", shadowOf(page).getNextStartedActivity().getStringExtra("court"));
    }

    @Test
    public void otherTypeNoteNameIsEditedInModifyPage() {
        int uid = signIn("13800000032", "pw");
        // For 其他, the our-side text serves as the note's name.
        int noteId = newNote(uid, "其他", "年度顾问笔记");
        NoteDetailMixAty page = Robolectric.buildActivity(NoteDetailMixAty.class, detail(noteId, "其他")).setup().get();
        waitUntil(() -> text(page.findViewById(R.id.detail_mix_our_name)).equals("年度顾问笔记"), "note loaded");
        assertEquals("笔记名称：", text(page.findViewById(R.id.detail_mix_our)));
        // The other-side and date rows are hidden for this type.
        assertEquals(View.GONE, page.findViewById(R.id.detail_mix_other_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.detail_mix_date_layout).getVisibility());

        click(page, R.id.detail_mix_our_jump);
        Intent modify = shadowOf(page).getNextStartedActivity();
        assertEquals(ModifyPage.class.getName(), modify.getComponent().getClassName());
        // Position 1 edits the note name, which is stored as OurSide.
        assertEquals(1, modify.getIntExtra("position", 0));
        ModifyPage editor = Robolectric.buildActivity(ModifyPage.class, modify).setup().get();
        ((EditText) editor.findViewById(R.id.modify_content)).setText("2025年顾问笔记");
        click(editor, R.id.modify_title_save);
        waitUntil(editor::isFinishing, "name saved");
        assertEquals("2025年顾问笔记", note(noteId).optString("OurSide"));
        shadowOf(page).receiveResult(modify, 1, shadowOf(editor).getResultIntent());
        assertEquals("2025年顾问笔记", text(page.findViewById(R.id.detail_mix_our_name)));
    }
}
