/*
 * Creates a note of each case type through NewNoteAty. For each type it checks the label the
 * chosen type gives the name field, the detail page started and its extras, the stored Note row,
 * and the result code after coming back. It also checks that an empty name is refused on screen
 * with no Note row stored.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.NewNoteAty;
import com.obvozo.anan.activity.note.NoteDetailAty;
import com.obvozo.anan.activity.note.NoteDetailCriminalAty;
import com.obvozo.anan.activity.note.NoteDetailMixAty;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Creating a note (NoteFragment "＋" → NewNoteAty item=1) of each case type opens the right detail page. */
public class NewNoteTest extends NotesTestBase {

    /**
     * Builds a fresh page with item 1 and waits for the type spinner to be shown before any pick.
     */
    private NewNoteAty open() {
        NewNoteAty page = Robolectric.buildActivity(NewNoteAty.class, new Intent().putExtra("item", 1)).setup().get();
        Spinner types = page.findViewById(R.id.newNote_case_type_opt);
        waitUntil(() -> types.getVisibility() == View.VISIBLE, "case types");
        return page;
    }

    @Test
    public void eachTypeOpensItsDetailPage() {
        int uid = signIn("13800000011", "pw");
        // Each row holds the case type, the expected detail page class and the expected label of
        // the name field; only 其他 changes it to 笔记名称.
        String[][] cases = {
                {"民事案件", NoteDetailAty.class.getName(), "我方当事人："},
                {"行政案件", NoteDetailAty.class.getName(), "我方当事人："},
                {"刑事案件", NoteDetailCriminalAty.class.getName(), "我方当事人："},
                {"律师函", NoteDetailMixAty.class.getName(), "我方当事人："},
                {"其他", NoteDetailMixAty.class.getName(), "笔记名称："}};
        for (String[] c : cases) {
            // Builds a new page for each type, because each creation starts a detail page and ends
            // with a result.
            NewNoteAty page = open();
            pick(page.findViewById(R.id.newNote_case_type_opt), c[0]);
            assertEquals(c[2], text(page.findViewById(R.id.newNote_our_litigant)));
            ((EditText) page.findViewById(R.id.newNote_our_litigant_name)).setText("当事人" + c[0]);
            click(page, R.id.newNote_create_note);
            // Creation goes through the backend, so the test waits for the detail page to start;
            // the success toast is shown by then.
            waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null, "detail page of " + c[0]);
            assertEquals("创建成功", shownToast());
            Intent detail = shadowOf(page).getNextStartedActivity();
            assertEquals(c[1], detail.getComponent().getClassName());
            assertEquals(c[0], detail.getStringExtra("caseType"));
            assertEquals(1, detail.getIntExtra("item", 0));
            // The id extra must name the created note, whose stored fields are checked next.
            JSONObject note = note(detail.getIntExtra("id", 0));
            assertEquals("当事人" + c[0], note.optString("OurSide"));
            assertEquals(c[0], note.optString("CaseType"));
            assertEquals(uid, note.optInt("UserId"));

            // back from the detail page: NewNoteAty returns 2 to the notes tab and closes
            shadowOf(page).receiveResult(detail, 1, new Intent());
            assertEquals(2, shadowOf(page).getResultCode());
        }
    }

    @Test
    public void emptyNameIsRefusedOnTheScreen() {
        signIn("13800000012", "pw");
        NewNoteAty page = open();
        // With nothing typed, creation is refused at once, so there is no wait and the Note table
        // stays empty.
        click(page, R.id.newNote_create_note);
        assertEquals("我方当事人不能为空！", shownToast());
        assertEquals(0, backend.table("Note").size());
    }
}
