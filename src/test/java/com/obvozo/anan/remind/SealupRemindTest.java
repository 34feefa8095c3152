/*
 * Drives the seal-up reminder pages against the backend the support class exposes. Records are
 * seeded through signIn, note and sealup, and the list, add and detail activities are built with
 * Robolectric. Results are read back from the backend table, the shown rows and the scheduled
 * alarms. Loaded data arrives asynchronously, so each check on it first polls with waitUntil. The
 * add page both creates and edits: opened with a "rid" extra, it loads that record and titles
 * itself 修改提醒 instead of 新建提醒.
 */
package com.obvozo.anan.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.remind.SealupRemindActivity;
import com.obvozo.anan.activity.remind.SealupRemindAdd;
import com.obvozo.anan.activity.remind.SealupRemindDetail;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class SealupRemindTest extends RemindSupport {

    /**
     * End dates are set relative to today, so the split between live and expired holds whenever
     * the tests run; fixed dates appear only where that split does not matter.
     */
    private final LocalDate today = LocalDate.now();

    /**
     * Opens the date dialog behind the given row and confirms a date. DatePickerDialog counts
     * months from zero, so a LocalDate month of 3 is passed as 2.
     */
    private static void pickDate(Activity page, int layout, LocalDate day) {
        click(page, layout);
        ((DatePickerDialog) ShadowDialog.getLatestDialog())
                .updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Opened as SealupRemindDetail's "修改" opens it. */
    private Activity edit(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("rid", id);
        // Besides the bundle, the intent carries "page" = 1; the list page is opened with "page" =
        // 0.
        Activity page = Robolectric.buildActivity(SealupRemindAdd.class,
                new Intent().putExtras(bundle).putExtra("page", 1)).setup().get();
        // Every seeded seal-up has a proposer, so a non-empty proposer field marks the record as
        // loaded into the form.
        waitUntil(() -> !text(page.findViewById(R.id.textView_Proposer)).isEmpty(), "the seal-up");
        return page;
    }

    @Test
    public void theListSplitsLiveAndExpiredSealups() throws Exception {
        int other = signIn("13900000002", "pw");
        // This account signs in last, and the lists are expected to hold only its seal-ups, never
        // the other account's.
        int me = signIn("13900000001", "pw");
        int noteId = note(me, "原告甲", "被告乙").getInt("NoteId");
        // The sealup helper fills the transactor 李办 and the address 房产一套 on its own, which is why
        // they appear in every expected row. Linking this record to a case replaces the proposer
        // in its row with the case parties, joined by 、. Ending today still counts as live; ending
        // one day back counts as expired.
        sealup(me, "2026-01-05", today.plusDays(20).toString(), "张三").put("NoteId", noteId);
        sealup(me, "2026-01-05", today.toString(), "王五");
        sealup(me, "2026-01-05", today.minusDays(1).toString(), "李四");
        sealup(other, "2026-01-05", today.plusDays(20).toString(), "别人");

        Activity page = Robolectric.buildActivity(SealupRemindActivity.class,
                new Intent().putExtra("page", 0)).setup().get();
        ListView live = page.findViewById(R.id.listview_notexprise);
        ListView expired = page.findViewById(R.id.listview_exprise);
        waitUntil(() -> live.getAdapter() != null && expired.getAdapter() != null, "both lists");

        assertEquals("查封到期提醒", text(page.findViewById(R.id.note_detail_title_view_center)));
        // Rows are numbered per list. Today's seal-up is listed first, although it was seeded
        // after the one ending in 20 days.
        assertEquals(List.of(
                "1、王五,李办|到期时间：" + today + "|查封财物：房产一套",
                "2、原告甲、被告乙|到期时间：" + today.plusDays(20) + "|查封财物：房产一套"), rows(live));
        assertEquals(List.of("1、李四,李办|到期时间：" + today.minusDays(1) + "|查封财物：房产一套"), rows(expired));
    }

    @Test
    public void theListsReloadAfterAnEditWithoutDroppingTheirShownRows() throws Exception {
        int me = signIn("13900000001", "pw");
        JSONObject r = sealup(me, "2026-01-05", today.minusDays(1).toString(), "李四");
        Activity page = Robolectric.buildActivity(SealupRemindActivity.class).setup().get();
        ListView live = page.findViewById(R.id.listview_notexprise);
        ListView expired = page.findViewById(R.id.listview_exprise);
        waitUntil(() -> rows(expired).size() == 1, "the expired seal-up");
        // Tapping the row only records the detail intent. The change the detail page would make is
        // applied straight to the seeded record.
        pick(expired, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        r.put("EndDate", today.plusDays(20) + "T00:00:00"); // changed there

        // 101 is the result code the add page sets after a save or a delete, and the list reloads
        // on it.
        shadowOf(page).receiveResult(detail, 101, null);
        // rows taken from an adapter while the list still shows them crash the list at its next layout
        assertEquals(expired.getCount(), expired.getAdapter().getCount());
        // With its end now 20 days ahead, the record must move from the expired list to the live
        // one.
        waitUntil(() -> rows(live).size() == 1 && rows(expired).isEmpty(), "the seal-up moved to the live list");
    }

    @Test
    public void aNewSealupIsSavedWithThreeAlarmsBeforeItsEnd() throws Exception {
        int me = signIn("13900000001", "pw");
        int noteId = note(me, "原告甲", "被告乙").getInt("NoteId");
        Activity page = Robolectric.buildActivity(SealupRemindAdd.class).setup().get();
        waitUntil(() -> ((Spinner) page.findViewById(R.id.relatedCases)).getAdapter() != null, "the case list");
        frames();
        assertEquals("新建提醒", text(page.findViewById(R.id.modify_title_name)));

        // Day 15 exists in every month, so minusMonths in the expected alarms never shifts the
        // day.
        LocalDate end = today.plusMonths(6).withDayOfMonth(15);
        pick(page.findViewById(R.id.relatedCases), "原告甲、被告乙");
        ((EditText) page.findViewById(R.id.textView_Proposer)).setText("张三");
        ((EditText) page.findViewById(R.id.textView_Transactor)).setText("李办");
        ((EditText) page.findViewById(R.id.textView_Address)).setText("房产一套");
        ((EditText) page.findViewById(R.id.textView_Memo)).setText("续封");
        // The start date is fixed because only the end date drives the alarms.
        pickDate(page, R.id.remind_starttime_layout, new LocalDate(2026, 3, 1));
        pickDate(page, R.id.remind_add_time_layout, end);
        assertEquals(end.toString(), text(page.findViewById(R.id.textView_EndDate)));
        click(page, R.id.button_Save);
        waitUntil(page::isFinishing, "the page to close");

        assertEquals("已保存", shownToast());
        assertEquals(101, shadowOf(page).getResultCode());
        JSONObject r = backend.table("SealupRemind").get(0);
        assertEquals("2026-03-01T00:00:00", r.getString("StartDate"));
        assertEquals(end + "T00:00:00", r.getString("EndDate"));
        assertEquals("张三", r.getString("Proposer"));
        assertEquals("李办", r.getString("Transactor"));
        assertEquals("房产一套", r.getString("Address"));
        assertEquals("续封", r.getString("Memo"));
        assertEquals(noteId, r.getInt("NoteId"));
        assertEquals(me, r.getInt("UserId"));

        // one, two and three months before the end, at the minute after the time of saving
        List<String> set = alarms();
        // Each alarm begins with a yyyy-MM-dd date. Characters 10 to 15, between the date and the
        // id, hold the time of day. That time depends on when the save ran, so it is read from the
        // first alarm rather than fixed.
        String clock = set.get(0).substring(10, 16);
        int id = r.getInt("RemindId");
        // The bracketed number tells the alarms apart: [1] falls three months before the end and
        // [3] one month before. The memo follows it.
        assertEquals(List.of(
                end.minusMonths(3) + clock + " " + id + " 查封提醒 SealupRemindDetail [1]续封",
                end.minusMonths(2) + clock + " " + id + " 查封提醒 SealupRemindDetail [2]续封",
                end.minusMonths(1) + clock + " " + id + " 查封提醒 SealupRemindDetail [3]续封"), set);
    }

    @Test
    public void alarmsThatWouldAlreadyBePastAreNotSet() throws Exception {
        signIn("13900000001", "pw");
        Activity page = Robolectric.buildActivity(SealupRemindAdd.class).setup().get();
        waitUntil(() -> ((Spinner) page.findViewById(R.id.relatedCases)).getAdapter() != null, "the case list");
        frames();

        // With the end one month and ten days ahead, the alarms three and two months before it
        // fall in the past. The one a month before lies ten days ahead.
        LocalDate end = today.plusMonths(1).plusDays(10);
        ((EditText) page.findViewById(R.id.textView_Memo)).setText("续封");
        pickDate(page, R.id.remind_add_time_layout, end);
        click(page, R.id.button_Save);
        waitUntil(page::isFinishing, "the page to close");

        // only the one a month before the end lies ahead
        List<String> set = alarms();
        String clock = set.get(0).substring(10, 16);
        int id = backend.table("SealupRemind").get(0).getInt("RemindId");
        // The kept alarm keeps its tag [3]; tags are not renumbered.
        assertEquals(List.of(end.minusMonths(1) + clock + " " + id + " 查封提醒 SealupRemindDetail [3]续封"), set);
    }

    @Test
    public void editChangesTheEndDateAndUnlinksTheCase() throws Exception {
        int me = signIn("13900000001", "pw");
        int noteId = note(me, "原告甲", "被告乙").getInt("NoteId");
        int id = sealup(me, "2026-01-05", "2027-06-30", "张三").put("NoteId", noteId).getInt("RemindId");
        Activity page = edit(id);
        waitUntil(() -> ((Spinner) page.findViewById(R.id.relatedCases)).getAdapter() != null, "the case list");
        frames();
        // 未选择案件 unlinks the case, and it is saved as NoteId 0.
        pick(page.findViewById(R.id.relatedCases), "未选择案件");
        assertEquals("修改提醒", text(page.findViewById(R.id.modify_title_name)));
        assertEquals("2026-01-05", text(page.findViewById(R.id.textView_StartDate)));
        assertEquals("2027-06-30", text(page.findViewById(R.id.textView_EndDate)));

        pickDate(page, R.id.remind_add_time_layout, new LocalDate(2027, 12, 31));
        click(page, R.id.button_Save);
        waitUntil(page::isFinishing, "the page to close");

        assertEquals(101, shadowOf(page).getResultCode());
        // The edit changes the record in place rather than adding a second row.
        assertEquals(1, backend.table("SealupRemind").size());
        JSONObject r = record(backend.table("SealupRemind"), id);
        assertEquals("2027-12-31T00:00:00", r.getString("EndDate"));
        assertEquals("张三", r.getString("Proposer"));
        assertEquals(0, r.getInt("NoteId"));
    }

    @Test
    public void deleteRemovesTheSealup() throws Exception {
        int me = signIn("13900000001", "pw");
        int id = sealup(me, "2026-01-05", "2027-06-30", "张三").getInt("RemindId");
        Activity page = edit(id);

        click(page, R.id.remind_detail_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(page::isFinishing, "the page to close");

        assertEquals("删除成功", shownToast());
        assertEquals(101, shadowOf(page).getResultCode());
        assertNull(record(backend.table("SealupRemind"), id));
    }

    @Test
    public void deleteAlsoCancelsTheAlarms() throws Exception {
        int me = signIn("13900000001", "pw");
        // An end six months ahead keeps all three alarms in the future, so saving the unchanged
        // record sets three.
        int id = sealup(me, "2026-01-05", today.plusMonths(6).toString(), "张三").getInt("RemindId");
        Activity page = edit(id);
        click(page, R.id.button_Save);
        waitUntil(page::isFinishing, "the page to close");
        assertEquals(3, alarms().size());

        // A fresh edit page is needed because the first one finished after saving.
        Activity again = edit(id);
        click(again, R.id.remind_detail_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(again::isFinishing, "the page to close");

        assertEquals(List.of(), alarms());
    }

    @Test
    public void theDetailShowsTheSealup() throws Exception {
        int me = signIn("13900000001", "pw");
        int noteId = note(me, "原告甲", "被告乙").getInt("NoteId");
        JSONObject r = sealup(me, "2026-01-05", "2027-06-30", "张三").put("NoteId", noteId).put("Memo", "续封");
        Bundle bundle = new Bundle();
        // The detail page takes the record under "id", not the edit page's "rid".
        bundle.putInt("id", r.getInt("RemindId"));
        bundle.putInt("position", 0);
        Activity page = Robolectric.buildActivity(SealupRemindDetail.class, new Intent().putExtras(bundle))
                .setup().get();
        waitUntil(() -> !text(page.findViewById(R.id.textView_Proposer)).isEmpty(), "the seal-up");

        // The detail joins the case parties with a comma, unlike the list's 、.
        assertEquals("原告甲,被告乙", text(page.findViewById(R.id.tv_relatedCases)));
        assertEquals("张三", text(page.findViewById(R.id.textView_Proposer)));
        assertEquals("李办", text(page.findViewById(R.id.textView_Transactor)));
        assertEquals("房产一套", text(page.findViewById(R.id.textView_Address)));
        assertEquals("2026-01-05", text(page.findViewById(R.id.textView_StartDate)));
        assertEquals("2027-06-30", text(page.findViewById(R.id.textView_EndDate)));
        assertEquals("续封", text(page.findViewById(R.id.textView_Memo)));
        assertEquals("提醒已共享给小伙伴0人", text(page.findViewById(R.id.note_detail_related)));
    }
}
