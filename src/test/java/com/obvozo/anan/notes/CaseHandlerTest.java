/*
 * Tests the page for adding and editing a case's handler, plus deleting a handler from the note
 * detail list. The backend is seeded through its NoteJudge call and checked through its tables.
 * handlerPage builds the intent for either mode: isNew 1 opens the add form, 2 opens the edit form
 * for an existing id, and the position extra comes back as the page's result code. Adding relies
 * on the page looking up the phone and area code from the typed name. Editing checks that this
 * look-up does not replace the number the handler was saved with.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.ModifyContractorPage;
import com.obvozo.anan.activity.note.NoteDetailAty;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Case handlers (承办人): add with the name look-up, edit, delete (J19). */
public class CaseHandlerTest extends CaseSupport {

    /**
     * The court extra is left out when court is null, so a test can check how the page opens with
     * no court at all.
     */
    private static Intent handlerPage(int isNew, int noteId, int id, String duty, String court) {
        Intent i = new Intent().putExtra("isNew", isNew).putExtra("position", 7).putExtra("NoteId", noteId)
                .putExtra("id", id).putExtra("duty", duty);
        return court == null ? i : i.putExtra("court", court);
    }

    /** A handler saved through POST NoteJudge, as the page saves one; returns its Id. */
    private int handler(int noteId, String name, String tel, String duty, String court) throws JSONException {
        return call("POST", "NoteJudge", new JSONObject().put("Id", "0").put("NoteId", String.valueOf(noteId))
                .put("Judge", name).put("Code", "0571").put("Tel", tel).put("Remark", "").put("Position", duty)
                .put("JudgeId", "0").put("Court", court)).getJSONObject("result").getInt("Id");
    }

    @Test
    public void addsAHandlerWhosePhoneIsFoundByName() {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        ModifyContractorPage page = open(ModifyContractorPage.class, handlerPage(1, noteId, 0, "0", "广州市天河区人民法院"));
        assertEquals("添加承办人", text(page, R.id.note_detail_title_view_center));
        assertEquals("广州市天河区人民法院", text(page, R.id.contractor_court_name));
        Spinner duty = page.findViewById(R.id.contractor_duty_text);
        waitUntil(() -> duty.getAdapter() != null, "the duty list");

        // Typing the name starts the look-up by name; later(600) is called before waiting for the
        // phone to appear.
        type(page, R.id.contractor_name_text, "王立新");
        later(600);
        waitUntil(() -> text(page, R.id.contractor_phone_number).equals("38921234"), "the phone found by name");
        assertEquals("020", text(page, R.id.contractor_area_code_text));
        pick(duty, "审判员");
        type(page, R.id.contractor_remark_text, "周三下午在院");
        click(page, R.id.modify_info_btn);
        waitUntil(page::isFinishing, "the handler saved");

        // The result code is the position extra 7 that handlerPage passed in.
        assertEquals(7, shadowOf(page).getResultCode());
        // Takes the row stored for this note, so the fields checked below are exactly what the
        // page sent.
        JSONObject saved = first(backend.table("NoteJudge"), "NoteId", noteId);
        assertEquals("王立新", saved.optString("Judge"));
        assertEquals("38921234", saved.optString("Tel"));
        assertEquals("审判员", saved.optString("Position"));
        assertEquals("广州市天河区人民法院", saved.optString("Court"));
        assertEquals("周三下午在院", saved.optString("Remark"));
    }

    @Test
    public void editsAHandlerKeepingTheNumberItWasSavedWith() throws JSONException {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        int id = handler(noteId, "陈静", "11112222", "书记员", "杭州市西湖区人民法院");
        // Changes the number in the Judge table for this name after the handler was saved with
        // 11112222, so a look-up by name would now give a different number.
        for (JSONObject d : backend.table("Judge")) {
            if (d.optString("Judge").equals("陈静")) {
                d.put("Tel", "99998888");
            }
        }

        ModifyContractorPage page = open(ModifyContractorPage.class, handlerPage(2, noteId, id, "书记员", "杭州市西湖区人民法院"));
        assertEquals("修改承办人信息", text(page, R.id.note_detail_title_view_center));
        waitUntil(() -> text(page, R.id.contractor_name_text).equals("陈静"), "the handler loaded");
        Spinner duty = page.findViewById(R.id.contractor_duty_text);
        waitUntil(() -> duty.getAdapter() != null, "the duty list");
        // later(600) and idle() give any look-up by name a chance to run before the phone field is
        // checked.
        later(600);
        idle();
        // The number saved with the handler must win over the changed one in the Judge table.
        assertEquals("11112222", text(page, R.id.contractor_phone_number));
        assertEquals("书记员", label(duty.getSelectedView()));

        type(page, R.id.contractor_remark_text, "已调至民二庭");
        click(page, R.id.modify_info_btn);
        waitUntil(page::isFinishing, "the handler saved");
        // Exactly one row for the note, so saving an edit updates the handler instead of adding a
        // second one.
        assertEquals(1, all(backend.table("NoteJudge"), "NoteId", noteId).size());
        JSONObject saved = first(backend.table("NoteJudge"), "Id", id);
        assertEquals("已调至民二庭", saved.optString("Remark"));
        assertEquals("书记员", saved.optString("Position"));
        assertEquals("11112222", saved.optString("Tel"));
    }

    @Test
    public void opensWithoutACourtAndRefusesANamelessHandler() {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        ModifyContractorPage page = open(ModifyContractorPage.class, handlerPage(1, noteId, 0, "0", null));
        Spinner duty = page.findViewById(R.id.contractor_duty_text);
        waitUntil(() -> duty.getAdapter() != null, "the duty list");
        // With no court extra, the court field stays empty.
        assertEquals("", text(page, R.id.contractor_court_name));
        click(page, R.id.modify_info_btn);
        // Saving without a name is refused with a toast, and nothing is stored.
        assertEquals("请输入输入姓名！", shownToast());
        assertTrue(backend.table("NoteJudge").isEmpty());
    }

    @Test
    public void deletesAHandlerFromTheNote() throws JSONException {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        handler(noteId, "陈静", "11112222", "书记员", "杭州市西湖区人民法院");
        NoteDetailAty detail = open(NoteDetailAty.class, new Intent().putExtra("item", 2).putExtra("id", noteId)
                .putExtra("caseType", "民事案件").putExtra("position", 0));
        ListView judges = detail.findViewById(R.id.note_detail_judge_list);
        waitUntil(() -> judges.getAdapter() != null && row(judges, 0).contains("陈静"), "the handler listed");

        // Tapping the row opens an item menu as a dialog; idle lets it appear before the latest
        // dialog is read.
        judges.performItemClick(judges.getAdapter().getView(0, null, judges), 0, 0);
        idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 of that menu is the delete entry, going by the toast and the empty table checked
        // next.
        menu.getListView().performItemClick(null, 3, 0);
        waitUntil(() -> "已删除".equals(shownToast()), "the handler deleted");
        assertTrue(backend.table("NoteJudge").isEmpty());
    }
}
