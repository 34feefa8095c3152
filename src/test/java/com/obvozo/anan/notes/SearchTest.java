/*
 * Opens SearchResultPage directly with the theme extra and checks its three lists: the user's own
 * matching notes, matching notes of another user with that owner's number, and the other users,
 * plus the empty-state texts when nothing matches.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.LawyerIntroductionPage;
import com.obvozo.anan.activity.note.NoteDetailMixAty;
import com.obvozo.anan.activity.note.SearchResultPage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Keyword search (NoteFragment's search bar → SearchResultPage extra theme). */
public class SearchTest extends NotesTestBase {

    @Test
    public void findsOwnNotesAndOtherLawyers() throws Exception {
        // The other lawyer signs in and seeds notes first; the later signIn makes 13900000001 the
        // one searching.
        int other = signIn("13900000002", "pw");
        newNote(other, "民事案件", "华南贸易公司");
        note(newNote(other, "刑事案件", "赵六")).put("OtherSide", "华南物流");
        int uid = signIn("13900000001", "pw");
        int mine = newNote(uid, "其他", "华南项目笔记");
        // 无关 does not contain 华南, so it stays out of the own list.
        newNote(uid, "民事案件", "无关");

        Intent intent = new Intent().putExtra("theme", "华南");
        SearchResultPage page = Robolectric.buildActivity(SearchResultPage.class, intent).setup().get();
        ListView your = page.findViewById(R.id.search_your_case);
        ListView about = page.findViewById(R.id.search_about_case);
        ListView others = page.findViewById(R.id.search_other_case);
        // The other two lists are read right after this wait, with no wait of their own.
        waitUntil(() -> count(your) == 1, "own notes");
        assertEquals("'华南'", text(page.findViewById(R.id.search_themes)));
        assertEquals("1、 华南项目笔记", row(your, 0));
        // A row of the second list adds the owner's phone number after 所有权人.
        assertEquals("1、 华南贸易公司 所有权人： 13900000002", row(about, 0));
        assertEquals(1, count(others));
        assertEquals(View.GONE, page.findViewById(R.id.search_nothing1).getVisibility());

        clickRow(your, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(NoteDetailMixAty.class.getName(), detail.getComponent().getClassName());
        assertEquals(mine, detail.getIntExtra("id", 0));
        // A 其他 note found here opens NoteDetailMixAty with its id and item 5.
        assertEquals(5, detail.getIntExtra("item", 0));

        clickRow(others, 0);
        Intent lawyer = shadowOf(page).getNextStartedActivity();
        assertEquals(LawyerIntroductionPage.class.getName(), lawyer.getComponent().getClassName());
        // A row of the third list opens that lawyer's page, keyed by phone number in friendId.
        assertEquals("13900000002", lawyer.getStringExtra("friendId"));
    }

    @Test
    public void nothingFoundShowsTheEmptyTexts() {
        int uid = signIn("13900000003", "pw");
        newNote(uid, "民事案件", "钱七");
        SearchResultPage page = Robolectric.buildActivity(SearchResultPage.class, new Intent().putExtra("theme", "不存在")).setup().get();
        // count would read 0 both before and after the reply, so the wait is on the adapter being
        // set.
        waitUntil(() -> ((ListView) page.findViewById(R.id.search_your_case)).getAdapter() != null, "search answered");
        // Both nothing texts show when no list has a match.
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_nothing1).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_nothing3).getVisibility());
    }
}
