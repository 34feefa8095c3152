/*
 * Edits two fields of a note held in the backend's Note table. ModifyPage saves free text for
 * position 6, the case number. ModifySelect saves a choice from a four-row list for position 4,
 * the trial level. Each screen finishes with the position as its result code and the new value
 * under result, and the backend's note object changes in place.
 */
package com.obvozo.anan.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.ModifyPage;
import com.obvozo.anan.activity.ModifySelect;

import org.json.JSONObject;
import org.junit.Test;

/** ModifyPage / ModifySelect as the note details start them (position = field, noteId, current value). */
public class NoteFieldTest extends AccountSupport {

    private JSONObject note() throws Exception {
        // Creates a note owned by a newly signed-in user, with an empty case number and 一审 as the
        // trial level. Adding the same JSONObject to the table lets the test read the server's
        // writes from it directly.
        JSONObject note = new JSONObject().put("NoteId", backend.nextId("Note")).put("UserId", signIn("13300000001", "secret66"))
                .put("CaseNo", "").put("TrialLevel", "一审");
        backend.table("Note").add(note);
        return note;
    }

    private static void waitForResult(Activity page, int code, String result) {
        // Polls until the screen finishes after the save, then checks the echoed code and value.
        waitUntil(page::isFinishing, "the edit screen to finish");
        assertEquals(code, shadowOf(page).getResultCode());
        assertEquals(result, shadowOf(page).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void caseNumberAndTrialLevelAreSaved() throws Exception {
        JSONObject note = note();
        ModifyPage number = open(ModifyPage.class, new Intent()
                .putExtra("position", 6).putExtra("noteId", note.getInt("NoteId")).putExtra("info", ""));
        type(number, R.id.modify_content, "（2024）粤0106民初1号");
        click(number, R.id.modify_title_save);
        waitForResult(number, 6, "（2024）粤0106民初1号");
        assertEquals("（2024）粤0106民初1号", note.getString("CaseNo"));

        ModifySelect level = open(ModifySelect.class, new Intent()
                .putExtra("position", 4).putExtra("noteId", note.getInt("NoteId")).putExtra("level", "一审"));
        ListView list = level.findViewById(R.id.modify_s_list);
        waitForList(list, 4);
        // Row 1 of the level list is 二审, so picking it changes the value away from the 一审 passed
        // in.
        assertEquals("二审", list.getAdapter().getItem(1));
        pick(list, 1);
        click(level, R.id.modify_title_save);
        waitForResult(level, 4, "二审");
        assertEquals("二审", note.getString("TrialLevel"));
    }
}
