/*
 * Drives the reminder add and edit page under Robolectric against the test backend. Each test
 * signs in, seeds notes or reminders, and opens RemindAddPage: extra "page" 0 means a new
 * reminder, and 1 with a "rid" bundle means an edit. It fills the calendar, the time dialog, the
 * spinners and the text fields, then saves. It then checks the toast, the result code and extras
 * the page finishes with, the Remind row the backend holds, and the alarms set through
 * AlarmManager. Spinners are touched only after open returns, because their lists arrive after the
 * page is set up.
 */
package com.obvozo.anan.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import com.necer.ncalendar.calendar.MonthCalendar;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.remind.RemindAddPage;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class RemindAddPageTest extends RemindSupport {

    /**
     * Waits for the three spinners filled from loaded lists, where the reasons spinner must hold
     * more than one item before the page counts as ready. frames then lets the spinners lay out so
     * pick can read their rows.
     */
    private Activity open(Intent intent) {
        Activity page = Robolectric.buildActivity(RemindAddPage.class, intent).setup().get();
        waitUntil(() -> count(page, R.id.remind_add_firsts) > 0 && count(page, R.id.remind_add_reasons) > 1
                && count(page, R.id.relatedCases) > 0, "the lists of the page");
        frames();
        return page;
    }

    /**
     * Returns zero while the spinner has no adapter yet, so the wait in open keeps polling instead
     * of failing on a null adapter.
     */
    private static int count(Activity page, int id) {
        Spinner spinner = page.findViewById(id);
        return spinner.getAdapter() == null ? 0 : spinner.getAdapter().getCount();
    }

    /**
     * Taps the time row, sets the TimePickerDialog it opened and confirms it. For example, (9, 5)
     * makes the page show "09:05".
     */
    private static void setTime(Activity page, int hour, int minute) {
        click(page, R.id.remind_add_time_layout);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void createsAReminderWithCaseDateTimeNoticesAndAlarms() throws Exception {
        int me = signIn("13900000001", "pw");
        int noteId = note(me, "原告甲", "被告乙").getInt("NoteId");
        Activity page = open(new Intent().putExtra("page", 0));
        assertEquals("新建提醒", text(page.findViewById(R.id.modify_title_name)));

        // The 20th of next month: one left swipe moves the calendar there before the tap. For
        // example, a run in May picks June 20th.
        LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(20);
        MonthCalendar calendar = page.findViewById(R.id.remind_add_calendar);
        swipe(calendar, true);
        tapDay(calendar, day);
        assertEquals(day.toString(), text(page.findViewById(R.id.tv_date)));
        setTime(page, 9, 5);
        assertEquals("09:05", text(page.findViewById(R.id.remind_add_times)));
        // The notice choices are stored as minutes before the event: "1小时前" becomes FirstNum "60"
        // and "事件发生时" becomes SecNum "0", as checked below.
        pick(page.findViewById(R.id.remind_add_firsts), "1小时前");
        pick(page.findViewById(R.id.remind_add_seconds), "事件发生时");
        pick(page.findViewById(R.id.remind_add_reasons), "开庭");
        // The case row shows the note's two sides joined by "、".
        pick(page.findViewById(R.id.relatedCases), "原告甲、被告乙");
        ((EditText) page.findViewById(R.id.remind_add_ads)).setText("第一法庭");
        ((EditText) page.findViewById(R.id.remind_add_bzs)).setText("带证据");
        click(page, R.id.remind_add_save);
        waitUntil(page::isFinishing, "the page to close");

        assertEquals("已保存", shownToast());
        // A new reminder finishes with result code 102 and hands back the year and month of its
        // day.
        assertEquals(102, shadowOf(page).getResultCode());
        assertEquals(day.getYear(), shadowOf(page).getResultIntent().getIntExtra("year", 0));
        assertEquals(day.getMonthOfYear(), shadowOf(page).getResultIntent().getIntExtra("month", 0));
        assertEquals(1, backend.table("Remind").size());
        JSONObject r = backend.table("Remind").get(0);
        assertEquals(day + "T09:05:00", r.getString("RemindTime"));
        assertEquals("60", r.getString("FirstNum"));
        assertEquals("0", r.getString("SecNum"));
        assertEquals("开庭", r.getString("Reason"));
        assertEquals("第一法庭", r.getString("Address"));
        assertEquals("带证据", r.getString("Memo"));
        assertEquals(noteId, r.getInt("NoteId"));
        assertEquals(me, r.getInt("UserId"));
        // Each alarm line carries the new RemindId as its action. There is one at 08:05 for the
        // 60-minute first notice and one at 09:05 for the notice at the event time.
        int id = r.getInt("RemindId");
        assertEquals(List.of(
                day + "T08:05 " + id + " 案件提醒 RemindDetailPage 开庭",
                day + "T09:05 " + id + " 案件提醒 RemindDetailPage 开庭"), alarms());
    }

    @Test
    public void editKeepsTheChangedDateAndTheCase() throws Exception {
        int me = signIn("13900000001", "pw");
        int noteId = note(me, "原告甲", "被告乙").getInt("NoteId");
        // remind seeds FirstNum 60 and SecNum 0, so the page opens with both notices set.
        int id = remind(me, "2027-03-10T08:15:00", "开庭", "带证据", noteId).getInt("RemindId");
        Bundle bundle = new Bundle();
        bundle.putInt("rid", id);
        Activity page = open(new Intent().putExtras(bundle).putExtra("page", 1));
        // The time text reads 08:15 only once the stored reminder has been loaded into the page.
        waitUntil(() -> text(page.findViewById(R.id.remind_add_times)).equals("08:15"), "the reminder");
        frames();
        assertEquals("修改提醒", text(page.findViewById(R.id.modify_title_name)));
        assertEquals("开庭", ((Spinner) page.findViewById(R.id.remind_add_reasons)).getSelectedItem().toString());
        assertEquals("带证据", text(page.findViewById(R.id.remind_add_bzs)));

        // No swipe here: the tap relies on the calendar having opened on the reminder's month,
        // March 2027.
        tapDay(page.findViewById(R.id.remind_add_calendar), new LocalDate(2027, 3, 25));
        click(page, R.id.remind_add_save);
        waitUntil(page::isFinishing, "the page to close");

        assertEquals("已修改", shownToast());
        // An edit finishes with 103 instead of 102, and the new day keeps the time 08:15, the
        // linked note and the memo.
        assertEquals(103, shadowOf(page).getResultCode());
        JSONObject r = record(backend.table("Remind"), id);
        assertEquals("2027-03-25T08:15:00", r.getString("RemindTime"));
        assertEquals(noteId, r.getInt("NoteId"));
        assertEquals("带证据", r.getString("Memo"));
        // Both alarms move to the new day: 07:15, an hour ahead, and 08:15.
        assertEquals(List.of(
                "2027-03-25T07:15 " + id + " 案件提醒 RemindDetailPage 开庭",
                "2027-03-25T08:15 " + id + " 案件提醒 RemindDetailPage 开庭"), alarms());

        // an edit that drops the first notice drops its alarm too
        Activity again = open(new Intent().putExtras(bundle).putExtra("page", 1));
        waitUntil(() -> text(again.findViewById(R.id.remind_add_times)).equals("08:15"), "the reminder");
        frames();
        // The page is reopened on the same bundle. After "不提醒" is picked for the first notice,
        // only the 08:15 alarm is left, so saving replaces the earlier alarms rather than adding
        // to them.
        pick(again.findViewById(R.id.remind_add_firsts), "不提醒");
        click(again, R.id.remind_add_save);
        waitUntil(again::isFinishing, "the page to close");
        assertEquals(List.of("2027-03-25T08:15 " + id + " 案件提醒 RemindDetailPage 开庭"), alarms());
    }

    @Test
    public void editCanUnlinkTheCase() throws Exception {
        int me = signIn("13900000001", "pw");
        int noteId = note(me, "原告甲", "被告乙").getInt("NoteId");
        Bundle bundle = new Bundle();
        bundle.putInt("rid", remind(me, "2027-03-10T08:15:00", "开庭", "", noteId).getInt("RemindId"));
        Activity page = open(new Intent().putExtras(bundle).putExtra("page", 1));
        waitUntil(() -> text(page.findViewById(R.id.remind_add_times)).equals("08:15"), "the reminder");
        frames();
        // Picking "未选择案件" unlinks the note, and the saved row then holds NoteId 0.
        pick(page.findViewById(R.id.relatedCases), "未选择案件");
        click(page, R.id.remind_add_save);
        waitUntil(page::isFinishing, "the page to close");

        assertEquals(0, backend.table("Remind").get(0).getInt("NoteId"));
    }

    @Test
    public void aSecondNoticeAloneRingsOnceAtItsOwnLead() throws Exception {
        signIn("13900000001", "pw");
        Activity page = open(new Intent().putExtra("page", 0));
        // No day is tapped, so the reminder falls on today, and the single "1天前" alarm lands one
        // day earlier at 23:00.
        LocalDate today = LocalDate.now();
        setTime(page, 23, 0);
        pick(page.findViewById(R.id.remind_add_firsts), "不提醒");
        pick(page.findViewById(R.id.remind_add_seconds), "1天前");
        click(page, R.id.remind_add_save);
        waitUntil(page::isFinishing, "the page to close");

        int id = backend.table("Remind").get(0).getInt("RemindId");
        // The reason part of the line is empty because no reason was picked.
        assertEquals(List.of(today.minusDays(1) + "T23:00 " + id + " 案件提醒 RemindDetailPage "), alarms());
    }

    @Test
    public void aReminderNeedsATime() {
        signIn("13900000001", "pw");
        Activity page = open(new Intent().putExtra("page", 0));
        // Saving without a time is refused: a toast asks for one, the page stays open and no
        // Remind row is written.
        click(page, R.id.remind_add_save);

        assertEquals("请选择提醒时间", shownToast());
        assertFalse(page.isFinishing());
        assertEquals(0, backend.table("Remind").size());
    }
}
