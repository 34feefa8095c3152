/*
 * Runs MainActivity, switches to the reminders tab and checks what RemindFragment shows. It covers
 * the month title, the list of the month's or a day's reminders, the calendar dots and the count
 * of seal-up reminders still running. Reminders are seeded around the current month, so expected
 * dates are built from month and next rather than fixed. The last test goes through RemindAddPage
 * and hands its result back to the main activity, to see the tab follow the new reminder's month.
 */
package com.obvozo.anan.remind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.necer.ncalendar.calendar.MonthCalendar;
import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.remind.RemindAddPage;
import com.obvozo.anan.fragments.RemindFragment;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class RemindTabTest extends RemindSupport {

    /**
     * First day of the current month; next is the first day of the following month.
     */
    private final LocalDate month = LocalDate.now().withDayOfMonth(1);
    private final LocalDate next = month.plusMonths(1);

    private static String at(LocalDate day, String time) {
        // Builds the backend's time form, so (2026-12-20, "09:30") gives 2026-12-20T09:30:00.
        return day + "T" + time + ":00";
    }

    private static String title(LocalDate m) {
        // No zero padding: March 2027 gives 2027年3月.
        return m.getYear() + "年" + m.getMonthOfYear() + "月";
    }

    private Activity main;

    /** The app as a signed-in user starts it, on the reminders tab; returns the tab's view. */
    private View openTab() {
        // Kept in a field so a test can later read the activities it started for a result.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_remind).performClick();
        frames();
        // The tab's view is found through the fragment manager after frames has let the tab switch
        // run.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof RemindFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no reminders tab");
    }

    private static List<String> list(View tab) {
        return rows(tab.findViewById(R.id.remind_listView));
    }

    private static void waitRows(View tab, int n) {
        // The adapter check is needed because rows reads a list without an adapter as empty, which
        // would let a wait for zero rows pass at once.
        waitUntil(() -> ((ListView) tab.findViewById(R.id.remind_listView)).getAdapter() != null
                && list(tab).size() == n, n + " rows in the list");
    }

    private static void tap(View tab, int id) {
        tab.findViewById(id).performClick();
        idle();
    }

    @Test
    public void theTabShowsTheMonthsRemindersDotsAndLiveSealupCount() throws Exception {
        int other = signIn("13900000002", "pw");
        int me = signIn("13900000001", "pw");
        remind(me, at(month.withDayOfMonth(25), "14:00"), "开庭", "", 0);
        remind(me, at(month.withDayOfMonth(3), "09:00"), "会见当事人", "带材料", 0);
        remind(me, at(next.withDayOfMonth(5), "10:00"), "宣判", "", 0);
        remind(other, at(month.withDayOfMonth(4), "10:00"), "开庭", "别人的", 0);
        JSONObject shared = remind(other, at(month.withDayOfMonth(10), "16:30"), "宣判", "共享来的", 0);
        backend.table("RemindShared").add(new JSONObject().put("ShareId", 1)
                .put("RemindId", shared.getInt("RemindId")).put("UserId", me).put("Status", 0));
        // One seal-up ends in ten days and one ended ten days ago; only the first counts toward
        // "(1)查封".
        sealup(me, LocalDate.now().minusMonths(6).toString(), LocalDate.now().plusDays(10).toString(), "张三");
        sealup(me, LocalDate.now().minusMonths(6).toString(), LocalDate.now().minusDays(10).toString(), "李四");

        View tab = openTab();
        // Three rows: two of this user's reminders this month and one shared to them. Next month's
        // reminder and the other user's unshared one are left out.
        waitRows(tab, 3);
        waitUntil(() -> text(tab.findViewById(R.id.title_view_right)).equals("(1)查封"), "the seal-up count");

        assertEquals(title(month), text(tab.findViewById(R.id.tv_date)));
        // Rows are in time order and read memo, then date, time, two spaces and reason. A shared
        // reminder's memo gets "(共享)", and an empty memo shows "独立提醒".
        assertEquals(List.of(
                "带材料|" + month.withDayOfMonth(3) + " 09:00  会见当事人",
                "共享来的(共享)|" + month.withDayOfMonth(10) + " 16:30  宣判",
                "独立提醒|" + month.withDayOfMonth(25) + " 14:00  开庭"), list(tab));
        MonthCalendar calendar = tab.findViewById(R.id.remind_calendarView);
        waitUntil(() -> dots(calendar, month).size() == 3, "the dots");
        assertEquals(List.of(3, 10, 25), dots(calendar, month));
    }

    @Test
    public void swipeTapHeaderAndTodayChooseTheList() throws Exception {
        int me = signIn("13900000001", "pw");
        LocalDate today = LocalDate.now();
        remind(me, at(today, "08:00"), "开庭", "今天的", 0);
        // A second day in this month: the 2nd when today is the 1st, so the two days never
        // coincide.
        remind(me, at(today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1), "08:00"), "开庭", "同月的", 0);
        remind(me, at(next.withDayOfMonth(5), "10:00"), "宣判", "五号", 0);
        remind(me, at(next.withDayOfMonth(9), "11:00"), "宣判", "九号", 0);
        View tab = openTab();
        waitRows(tab, 2);
        MonthCalendar calendar = tab.findViewById(R.id.remind_calendarView);

        // Swiping to next month replaces the list with that month's reminders and dots.
        swipe(calendar, true);
        waitUntil(() -> list(tab).size() == 2 && list(tab).get(0).startsWith("五号"), "next month's list");
        assertEquals(title(next), text(tab.findViewById(R.id.tv_date)));
        assertEquals(List.of(5, 9), dots(calendar, next));

        // Tapping a day narrows the list to that day, and tapping the month header below brings
        // back the whole month.
        tapDay(calendar, next.withDayOfMonth(9));
        waitRows(tab, 1);
        assertEquals("九号|" + next.withDayOfMonth(9) + " 11:00  宣判", list(tab).get(0));

        tap(tab, R.id.remind_month_layout);
        waitRows(tab, 2);

        // Today returns the calendar to this month and lists only today's reminder.
        tap(tab, R.id.tv_today);
        waitUntil(() -> list(tab).size() == 1 && list(tab).get(0).startsWith("今天的"), "today's list");
        assertEquals(title(month), text(tab.findViewById(R.id.tv_date)));
    }

    @Test
    public void aNewReminderTakesTheListToItsMonth() throws Exception {
        int me = signIn("13900000001", "pw");
        remind(me, at(month.withDayOfMonth(2), "08:00"), "开庭", "本月的", 0);
        View tab = openTab();
        waitRows(tab, 1);

        tap(tab, R.id.title_view_left);
        // The left title button starts RemindAddPage for a result, and the test builds that page
        // itself from the started intent.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RemindAddPage.class.getName(), started.getComponent().getClassName());
        Activity add = Robolectric.buildActivity(RemindAddPage.class, started).setup().get();
        waitUntil(() -> ((android.widget.Spinner) add.findViewById(R.id.remind_add_firsts)).getAdapter() != null,
                "the notice list");
        frames();
        MonthCalendar addCalendar = add.findViewById(R.id.remind_add_calendar);
        swipe(addCalendar, true);
        tapDay(addCalendar, next.withDayOfMonth(12));
        click(add, R.id.remind_add_time_layout);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(15, 45);
        press(DialogInterface.BUTTON_POSITIVE);
        ((android.widget.EditText) add.findViewById(R.id.remind_add_bzs)).setText("新的");
        click(add, R.id.remind_add_save);
        waitUntil(add::isFinishing, "the add page to close");

        // Delivers the add page's result to the main activity, whose tab then moves to the new
        // reminder's month.
        shadowOf(main).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(() -> list(tab).size() == 1 && list(tab).get(0).startsWith("新的"), "the new month's list");
        assertEquals(title(next), text(tab.findViewById(R.id.tv_date)));
        // No reason was picked, so the row ends with the two spaces.
        assertEquals("新的|" + next.withDayOfMonth(12) + " 15:45  ", list(tab).get(0));
    }
}
