/*
 * Tests the civil and administrative detail page against the backend. It covers history entries
 * added with quick phrases and then pinned, copied and deleted, paging of the history list, the
 * filing date and case number, the title-bar menu for each type and state, and the jurisdiction
 * that handler rows need. Notes are created and changed through the backend, each page is built
 * directly from a detail intent, and checks wait on the page or on backend rows because loads and
 * saves finish later. Pages started from the detail page are checked through the intent
 * Robolectric records; only ModifyPage is built and saved.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.ModifyPage;
import com.obvozo.anan.activity.note.FilePage;
import com.obvozo.anan.activity.note.ModifyContractorPage;
import com.obvozo.anan.activity.note.ModifyJurisdictionPage;
import com.obvozo.anan.activity.note.NoteDetailAty;
import com.obvozo.anan.activity.note.SharePage;
import com.obvozo.anan.activity.remind.RemindAddPage;
import com.obvozo.anan.activity.tool.OrderManagementPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The civil/administrative note detail (NoteDetailAty): history entries, fields, the "···" menu. */
public class NoteDetailTest extends NotesTestBase {

    /**
     * Waits until the our-side name is shown, which is taken as the note having loaded.
     */
    private NoteDetailAty open(int noteId, String caseType) {
        Intent intent = new Intent().putExtra("item", 2).putExtra("id", noteId).putExtra("caseType", caseType).putExtra("position", 0);
        NoteDetailAty page = Robolectric.buildActivity(NoteDetailAty.class, intent).setup().get();
        waitUntil(() -> !text(page.findViewById(R.id.note_detail_our_name)).isEmpty(), "note loaded");
        return page;
    }

    private static ListView history(NoteDetailAty page) {
        return page.findViewById(R.id.note_detail_history_list);
    }

    /**
     * The history list shows at most five entries at first, so the expected count is capped: a
     * second entry waits for 2 rows, an eighth for 5. The new text must be in row 0.
     */
    private void add(NoteDetailAty page, String text, int entriesAfter) {
        ((EditText) page.findViewById(R.id.note_detail_add_notice)).setText(text);
        click(page, R.id.note_detail_add_btn);
        waitUntil(() -> count(history(page)) == Math.min(5, entriesAfter) && row(history(page), 0).contains(text), "entry " + text);
    }

    @Test
    public void historyEntriesAddWithQuickPhrasePinCopyDelete() {
        int uid = signIn("13800000021", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        NoteDetailAty page = open(noteId, "民事案件");
        Spinner phrases = page.findViewById(R.id.note_detail_problem);
        waitUntil(() -> phrases.getVisibility() == View.VISIBLE, "quick phrases");
        // Position 0 is a prompt, not a phrase.
        assertEquals("在笔记中添加快捷短语", phrases.getItemAtPosition(0).toString());

        // Picking a phrase only fills the input box; nothing is added until the add button is
        // pressed.
        phrases.setSelection(2);
        idle();
        EditText notice = page.findViewById(R.id.note_detail_add_notice);
        assertEquals("已提交立案材料", notice.getText().toString());
        click(page, R.id.note_detail_add_btn);
        waitUntil(() -> count(history(page)) == 1, "first entry");
        JSONObject first = entries(noteId).get(0);
        assertEquals("已提交立案材料", first.optString("Title"));
        assertEquals("已提交立案材料", first.optString("Record"));
        // The entry stores the phrase as both title and record and the signed-in user as its
        // author; the input box is then emptied.
        assertEquals(uid, first.optInt("UserId"));
        assertEquals("", notice.getText().toString());
        add(page, "与对方律师通话", 2);
        // Row 0 also names the adding user by phone.
        assertTrue(row(history(page), 0).contains("13800000021新增了该笔记"));

        // pin the older entry: it comes first
        history(page).getAdapter().getView(1, null, history(page)).findViewById(R.id.note_detail_list_top).performClick();
        waitUntil(() -> row(history(page), 0).contains("已提交立案材料"), "pinned entry first");
        assertEquals(1, entries(noteId).get(0).optInt("IsTop"));
        // Binding an unpinned row into the pinned row's view must drop the orange pin colour.
        View pinned = history(page).getAdapter().getView(0, null, history(page));
        TextView top = history(page).getAdapter().getView(1, pinned, history(page)).findViewById(R.id.note_detail_list_top);
        assertNotEquals("a recycled row is not shown pinned", page.getResources().getColor(R.color.colorOrange), top.getCurrentTextColor());

        // tap a row: copy it, then delete it
        clickRow(history(page), 1);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("与对方律师通话", text(dlg.findViewById(R.id.dialog_content)));
        dlg.findViewById(R.id.dialog_copy_btn).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("与对方律师通话", clip.getText().toString());
        // Delete asks for confirmation first, and only the positive button removes the entry.
        dlg.findViewById(R.id.dialog_delete_btn).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> count(history(page)) == 1, "entry deleted");
        assertEquals(1, entries(noteId).size());
        assertEquals("已提交立案材料", entries(noteId).get(0).optString("Record"));
    }

    @Test
    public void loadMoreAfterAddingGoesOnFromTheSecondPage() {
        int uid = signIn("13800000022", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        // Seven entries exist before opening: five on the first page and two more after pulling
        // up.
        for (int i = 1; i <= 7; i++) {
            addEntry(noteId, uid, "记录" + i);
        }
        NoteDetailAty page = open(noteId, "民事案件");
        waitUntil(() -> count(history(page)) == 5, "first page");
        SpringView spring = page.findViewById(R.id.note_detail_spring_view);
        pullUp(spring);
        waitUntil(() -> count(history(page)) == 7, "second page");
        // Adding brings the list back to five rows; the next pull must bring the other three, 8 in
        // all, with none shown twice.
        add(page, "记录8", 8);
        pullUp(spring);
        waitUntil(() -> count(history(page)) == 8, "second page again");
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            // Keeps only the 记录N part of each row; Set.add returns false on a repeat.
            assertTrue("no repeated rows", seen.add(row(history(page), i).replaceAll(".*(记录\\d).*", "$1")));
        }
    }

    @Test
    public void filingDateAndCaseNumber() {
        int uid = signIn("13800000023", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        // Sets the case number to A1 through the backend before the page loads.
        put("Note/?id=6&NoteId=" + noteId + "&para1=A1");
        NoteDetailAty page = open(noteId, "民事案件");
        assertEquals("A1", text(page.findViewById(R.id.note_detail_case_number_name)));

        click(page, R.id.note_detail_file_date_jump);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so (2024, 2, 5) is 5 March, stored as 2024-03-05T00:00:00 and
        // shown as 2024-03-05.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> note(noteId).optString("CreateDate").equals("2024-03-05T00:00:00"), "filing date stored");
        assertEquals("2024-03-05", text(page.findViewById(R.id.note_detail_file_date_text)));

        click(page, R.id.note_detail_case_number_jump);
        Intent modify = shadowOf(page).getNextStartedActivity();
        assertEquals(ModifyPage.class.getName(), modify.getComponent().getClassName());
        // Position 6 edits the case number; the current value goes along as info, and the editor
        // returns result code 6.
        assertEquals(6, modify.getIntExtra("position", 0));
        assertEquals("A1", modify.getStringExtra("info"));
        ModifyPage editor = Robolectric.buildActivity(ModifyPage.class, modify).setup().get();
        ((EditText) editor.findViewById(R.id.modify_content)).setText("（2024）粤0106民初123号");
        click(editor, R.id.modify_title_save);
        waitUntil(editor::isFinishing, "case number saved");
        assertEquals("（2024）粤0106民初123号", note(noteId).optString("CaseNo"));
        assertEquals(6, shadowOf(editor).getResultCode());
        shadowOf(page).receiveResult(modify, 6, shadowOf(editor).getResultIntent());
        assertEquals("（2024）粤0106民初123号", text(page.findViewById(R.id.note_detail_case_number_name)));
    }

    private void openMenu(NoteDetailAty page) {
        page.findViewById(R.id.note_detail_title_view_right).performClick();
        idle();
    }

    /**
     * Opens the menu anew before each pick.
     */
    private void expectStarted(NoteDetailAty page, String label, Class<?> cls) {
        openMenu(page);
        clickPopup(label);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(label, cls.getName(), started.getComponent().getClassName());
    }

    @Test
    public void menuEntriesDoWhatTheySay() {
        int uid = signIn("13800000024", "pw");
        int civil = newNote(uid, "民事案件", "张三");
        NoteDetailAty page = open(civil, "民事案件");
        openMenu(page);
        // A civil note has all four entries; 保全担保 needs a jurisdiction and only shows a toast
        // while none is set.
        assertEquals(Arrays.asList("共享", "归档", "保全担保", "添加提醒"), popupLabels());
        clickPopup("保全担保");
        assertEquals("很抱歉，您尚未设置保函管辖机关。", shownToast());
        expectStarted(page, "共享", SharePage.class);
        expectStarted(page, "归档", FilePage.class);
        expectStarted(page, "添加提醒", RemindAddPage.class);

        int admin = newNote(uid, "行政案件", "李四");
        page = open(admin, "行政案件");
        openMenu(page);
        // An administrative note lacks 保全担保.
        assertEquals(Arrays.asList("共享", "归档", "添加提醒"), popupLabels());
        expectStarted(page, "添加提醒", RemindAddPage.class);
        expectStarted(page, "归档", FilePage.class);

        put("Note/?id=12&NoteId=" + civil + "&para1=0&para2=%E4%B8%80%E5%AE%A1"); // archived, 一审
        page = open(civil, "民事案件");
        openMenu(page);
        List<String> archived = popupLabels();
        // Once the note is archived, 归档 is no longer offered.
        assertEquals(Arrays.asList("共享", "保全担保", "添加提醒"), archived);
        expectStarted(page, "添加提醒", RemindAddPage.class);
        expectStarted(page, "共享", SharePage.class);

        // with a court set, the guarantee entry finds the providers serving it and opens the order page
        int withCourt = newNote(uid, "民事案件", "王五");
        // Sets the court through the backend, with its name URL-encoded for the query.
        put("Note/?id=5&NoteId=" + withCourt + "&para1=" + Uri.encode("广州市天河区人民法院"));
        NoteDetailAty guarantee = open(withCourt, "民事案件");
        openMenu(guarantee);
        clickPopup("保全担保");
        waitUntil(() -> shadowOf(guarantee).peekNextStartedActivity() != null, "order page");
        Intent order = shadowOf(guarantee).getNextStartedActivity();
        assertEquals(OrderManagementPage.class.getName(), order.getComponent().getClassName());
        // The order page receives the note's id as noteId.
        assertEquals(withCourt, order.getIntExtra("noteId", 0));
    }

    @Test
    public void jurisdictionResultIsShownAndUsedForHandlers() {
        int uid = signIn("13800000025", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        NoteDetailAty page = open(noteId, "民事案件");
        TextView court = page.findViewById(R.id.note_detail_jurisdiction_name);
        // The hint text is shown until a court is set.
        assertEquals("设置管辖机关后可匹配承办人电话", text(court));
        ListView judges = page.findViewById(R.id.note_detail_judge_list);
        waitUntil(() -> count(judges) == 2, "two empty handler rows");
        clickRow(judges, 0);
        // Dialog item 0 needs a court; without one, only a toast appears.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("请先设置管辖机关！", shownToast());

        click(page, R.id.note_detail_jurisdiction_jump);
        Intent jurisdiction = shadowOf(page).getNextStartedActivity();
        assertEquals(ModifyJurisdictionPage.class.getName(), jurisdiction.getComponent().getClassName());
        // No court is chosen yet, so the courts extra is empty.
        assertEquals("", jurisdiction.getStringExtra("courts"));
        // Fakes the jurisdiction page's reply: result code 5 with the court and address.
        shadowOf(page).receiveResult(jurisdiction, 5,
                new Intent().putExtra("result", "广州市天河区人民法院").putExtra("address", "天河路1号"));
        assertEquals("广州市天河区人民法院", text(court));
        // Once set, the court is drawn in a colour that is neither transparent nor the hint's
        // colour.
        assertNotEquals(Color.TRANSPARENT, court.getCurrentTextColor());
        assertNotEquals(page.getResources().getColor(R.color.textColorHint), court.getCurrentTextColor());

        clickRow(judges, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Intent contractor = shadowOf(page).getNextStartedActivity();
        assertEquals(ModifyContractorPage.class.getName(), contractor.getComponent().getClassName());
        // The contractor page receives the chosen court and the note's id.
        assertEquals("广州市天河区人民法院", contractor.getStringExtra("court"));
        assertEquals(noteId, contractor.getIntExtra("NoteId", 0));
    }
}
