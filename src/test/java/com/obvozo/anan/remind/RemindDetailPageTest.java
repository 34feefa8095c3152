/*
 * Checks RemindDetailPage, opened with the "id" and "position" extras that a list row passes. One
 * part checks how a stored reminder is shown with its case note and share count. Another checks
 * that deleting it removes the backend row and returns the row's position with the result. The
 * alarm test first saves the reminder unchanged through RemindAddPage so that there are alarms for
 * the delete to cancel.
 */
package com.obvozo.anan.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.remind.RemindAddPage;
import com.obvozo.anan.activity.remind.RemindDetailPage;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class RemindDetailPageTest extends RemindSupport {

    /** Opened from the tab's list as RemindFragment opens it. */
    private Activity open(int remindId, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", remindId);
        bundle.putInt("position", position);
        Activity page = Robolectric.buildActivity(RemindDetailPage.class,
                new Intent().putExtras(bundle)).setup().get();
        // The time text is filled only after the reminder has loaded, so while it is empty the
        // page is still waiting.
        waitUntil(() -> !text(page.findViewById(R.id.remind_detail_times)).isEmpty(), "the reminder");
        return page;
    }

    @Test
    public void showsTheReminderWithItsCaseAndShares() throws Exception {
        // The partner signs in first so the share row below points at an existing user.
        int partner = signIn("13900000002", "pw");
        int me = signIn("13900000001", "pw");
        int noteId = note(me, "原告甲", "被告乙").getInt("NoteId");
        JSONObject r = remind(me, "2026-12-20T09:30:00", "开庭", "带证据", noteId);
        backend.table("RemindShared").add(new JSONObject().put("ShareId", 1).put("RemindId", r.getInt("RemindId"))
                .put("UserId", partner).put("Status", 0));

        Activity page = open(r.getInt("RemindId"), 0);
        // The notice names fill in apart from the time, hence this second wait.
        waitUntil(() -> !text(page.findViewById(R.id.remind_detail_firsts)).isEmpty(), "the notice names");

        assertEquals("2026-12-20", text(page.findViewById(R.id.tv_date)));
        assertEquals("09:30", text(page.findViewById(R.id.remind_detail_times)));
        // The FirstNum "60" and SecNum "0" seeded by remind are shown by their names.
        assertEquals("1小时前", text(page.findViewById(R.id.remind_detail_firsts)));
        assertEquals("事件发生时", text(page.findViewById(R.id.remind_detail_seconds)));
        assertEquals("开庭", text(page.findViewById(R.id.remind_detail_reasons)));
        assertEquals("第一法庭", text(page.findViewById(R.id.remind_detail_ads)));
        assertEquals("带证据", text(page.findViewById(R.id.remind_detail_bzs)));
        // The single RemindShared row gives the count of 1.
        assertEquals("提醒已共享给小伙伴1人", text(page.findViewById(R.id.note_detail_related)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.relative_note).getVisibility());
        // A nonzero NoteId makes the case block visible, with the note's two sides joined by ",".
        assertEquals("原告甲,被告乙", text(page.findViewById(R.id.remind_detail_notename)));
    }

    @Test
    public void deleteRemovesTheReminderAndTellsTheListItsRow() throws Exception {
        int me = signIn("13900000001", "pw");
        JSONObject r = remind(me, "2026-12-20T09:30:00", "开庭", "", 0);
        Activity page = open(r.getInt("RemindId"), 3);
        // NoteId 0 hides the case block.
        assertEquals(View.GONE, page.findViewById(R.id.relative_note).getVisibility());

        click(page, R.id.remind_detail_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(page::isFinishing, "the page to close");

        // Deleting finishes with 101 and echoes back the position 3 passed in, so the list can
        // drop that row.
        assertEquals(101, shadowOf(page).getResultCode());
        assertEquals(3, shadowOf(page).getResultIntent().getIntExtra("position", -1));
        assertNull(record(backend.table("Remind"), r.getInt("RemindId")));
    }

    @Test
    public void deleteAlsoCancelsTheRemindersAlarms() throws Exception {
        int me = signIn("13900000001", "pw");
        // The reminder is ten days ahead. Saving the edit unchanged sets its two alarms, which the
        // delete must then cancel.
        int id = remind(me, LocalDate.now().plusDays(10) + "T09:30:00", "开庭", "", 0).getInt("RemindId");
        Bundle bundle = new Bundle();
        bundle.putInt("rid", id);
        Activity edit = Robolectric.buildActivity(RemindAddPage.class,
                new Intent().putExtras(bundle).putExtra("page", 1)).setup().get();
        waitUntil(() -> text(edit.findViewById(R.id.remind_add_times)).equals("09:30"), "the reminder");
        frames();
        click(edit, R.id.remind_add_save);
        waitUntil(edit::isFinishing, "the edit to be saved");
        assertEquals(2, alarms().size());

        Activity page = open(id, 0);
        click(page, R.id.remind_detail_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(page::isFinishing, "the page to close");

        assertEquals(List.of(), alarms());
    }
}
