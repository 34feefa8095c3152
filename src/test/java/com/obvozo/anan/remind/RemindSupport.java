/*
 * Shared helpers for the reminder tests, built on TestSupport. One group writes backend rows
 * shaped as the app's endpoints store them (reminders, seal-up reminders, case notes) and finds
 * them again. Another reads what the app produced: scheduled alarms as sortable strings, list rows
 * as text, and calendar dots from drawn circles. The last acts as a user's hand, picking spinner
 * items, pressing dialog buttons and touching the month calendar. The touch and dot helpers share
 * one grid model, so a day maps to a cell and a cell back to a day the same way.
 */
package com.obvozo.anan.remind;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.necer.ncalendar.calendar.MonthCalendar;
import com.obvozo.anan.TestSupport;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the reminder tests share: records put in the backend, and a person's hand on the screens. */
abstract class RemindSupport extends TestSupport {

    /** A reminder held by the backend, as POST Remind stores it. */
    JSONObject remind(int userId, String time, String reason, String memo, int noteId) throws JSONException {
        // Every seeded reminder has FirstNum "60" and SecNum "0", the values the add page stores
        // for "1小时前" and "事件发生时", and a fixed address.
        JSONObject r = new JSONObject().put("RemindId", backend.nextId("Remind")).put("UserId", userId)
                .put("NoteId", noteId).put("RemindTime", time).put("FirstNum", "60").put("SecNum", "0")
                .put("Reason", reason).put("Address", "第一法庭").put("Memo", memo);
        backend.table("Remind").add(r);
        return r;
    }

    /** A seal-up reminder held by the backend, as POST SealupRemind stores it. */
    JSONObject sealup(int userId, String start, String end, String proposer) throws JSONException {
        // Its id comes from the "Remind" counter. Plain dates get a midnight time, so a start of
        // 2026-01-01 becomes 2026-01-01T00:00:00.
        JSONObject r = new JSONObject().put("RemindId", backend.nextId("Remind")).put("UserId", userId)
                .put("NoteId", 0).put("StartDate", start + "T00:00:00").put("EndDate", end + "T00:00:00")
                .put("Proposer", proposer).put("Transactor", "李办").put("Address", "房产一套").put("Memo", "")
                .put("AddDate", start + "T08:00:00").put("CreateDate", start + "T08:00:00");
        backend.table("SealupRemind").add(r);
        return r;
    }

    /** A case note of the user, as the notes area holds it. */
    JSONObject note(int userId, String our, String other) throws JSONException {
        JSONObject n = new JSONObject().put("NoteId", backend.nextId("Note")).put("UserId", userId)
                .put("OurSide", our).put("OtherSide", other).put("Status", 0).put("IsNew", 0).put("IsShared", 0)
                .put("TrialLevel", "一审").put("NoteType", 0).put("CaseType", "民事").put("IsTop", 0)
                .put("AddDate", "2026-01-01T00:00:00").put("CreateDate", "2026-01-01T00:00:00");
        backend.table("Note").add(n);
        return n;
    }

    /**
     * Returns the first row with that RemindId, or null when none has it; a row without RemindId
     * reads as 0.
     */
    static JSONObject record(List<JSONObject> table, int id) {
        for (JSONObject r : table) {
            if (r.optInt("RemindId") == id) {
                return r;
            }
        }
        return null;
    }

    /** The alarms set, as "yyyy-MM-ddTHH:mm action title class reason", earliest first. */
    static List<String> alarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        List<String> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Each line holds the trigger time to the minute, then the saved intent's action,
            // title, class and reason extras; the tests expect the action to be the reminder id.
            list.add(new LocalDateTime(a.triggerAtTime).toString("yyyy-MM-dd'T'HH:mm") + " " + i.getAction() + " "
                    + i.getStringExtra("title") + " " + i.getStringExtra("class") + " " + i.getStringExtra("reason"));
        }
        // String order equals time order because every line starts with a fixed-width
        // yyyy-MM-ddTHH:mm stamp.
        Collections.sort(list);
        return list;
    }

    /** Lets queued frames and layout run. */
    static void frames() {
        // Advances the main looper's clock by 50 ms, running whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The texts a list shows, one string per row (its TextViews joined by "|"). */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so rows not on
            // screen are read too.
            View row = adapter.getView(i, null, list);
            rows.add(texts(row));
        }
        return rows;
    }

    /**
     * A TextView, which includes buttons and checkboxes, yields its own text. A group joins its
     * children's non-empty texts depth-first with "|", so a name beside a delete button reads
     * "name|删除".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = texts(g.getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : "|").append(t);
                }
            }
        }
        return sb.toString();
    }

    /** Picks the spinner item whose row shows the text. */
    static void pick(Spinner spinner, String text) {
        // Matches by the row's shown text, not by the item object, and frames then lets the
        // selection listener run. A text that no row shows fails the test.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (texts(spinner.getAdapter().getView(i, null, spinner)).equals(text)) {
                spinner.setSelection(i);
                frames();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in the spinner");
    }

    /** Presses the latest dialog's button (DialogInterface.BUTTON_POSITIVE / NEGATIVE). */
    static void press(int which) {
        // The page may use either the framework or the support-library AlertDialog; any other
        // latest dialog is cast to the support one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    // The month grid: a row of week-day names over six rows of days, Sunday first, rows of equal height.

    static void tapDay(MonthCalendar calendar, LocalDate day) {
        // The cell index counts from the grid's top left: the month's first weekday, with Joda's
        // Monday=1 to Sunday=7 taken mod 7 so Sunday is 0, plus the day minus one. For example, in
        // a month starting on Wednesday (3), day 20 gives pos 22, which is column 1 and row 3.
        int pos = day.withDayOfMonth(1).getDayOfWeek() % 7 + day.getDayOfMonth() - 1;
        float x = (pos % 7 + 0.5f) * calendar.getWidth() / 7f;
        // The height is cut into seven bands, the header and six weeks; the +1 skips the header.
        // So row 3 is touched at 4.5/7 of the height, in the middle of its band.
        float y = (pos / 7 + 1.5f) * calendar.getHeight() / 7f;
        touch(calendar, x, y, x, y);
    }

    /** Swipes the calendar: to the next month (left) or the previous one. */
    static void swipe(MonthCalendar calendar, boolean left) {
        float y = calendar.getHeight() / 2f;
        // A left swipe runs from 80% to 20% of the width, so 800 to 200 on a 1000-px calendar; the
        // right swipe is mirrored.
        float from = calendar.getWidth() * (left ? 0.8f : 0.2f);
        touch(calendar, from, y, calendar.getWidth() - from, y);
    }

    private static void touch(View view, float x1, float y1, float x2, float y2) {
        // Sends down, one move at the midpoint and up, 50 ms apart, straight to the view, then
        // idles so the handlers run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** The days of the month shown that the calendar marks with a dot (small circles under a number). */
    static List<Integer> dots(MonthCalendar calendar, LocalDate month) {
        Canvas canvas = new Canvas();
        // Draws into a shadow canvas that records circles; only circles smaller than a fifth of a
        // cell's height count as dots.
        calendar.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        float cellW = calendar.getWidth() / 7f;
        float cellH = calendar.getHeight() / 7f;
        int offset = month.withDayOfMonth(1).getDayOfWeek() % 7;
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < shadow.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent c = shadow.getDrawnCircle(i);
            if (c.radius < cellH / 5) {
                // Shifts the centre up by 0.32 of a cell before dividing, then drops the header
                // row. For example, with cells of 100 a dot at (250, 285) gives row (285−32)/100−1
                // = 1.53 → 1 and column 2, so pos 9; with offset 3 that is day 7.
                int pos = (int) ((c.centerY - cellH * 0.32f) / cellH - 1) * 7 + (int) (c.centerX / cellW);
                days.add(pos - offset + 1);
            }
        }
        return days;
    }
}
