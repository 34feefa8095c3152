/*
 * Tests the page for rating a case handler and the page listing that handler's ratings, with the
 * backend seeded through its Evaluate and NoteJudge calls. openRating stores two earlier ratings
 * from other users, one good and one bad, then creates a note with a handler and opens the rating
 * page for it. Each test starts from that state. The first test adds a good rating and checks that
 * the counts and percentages on both pages include it. The second checks that a rating without an
 * impression is refused and nothing is stored.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.ContractorEvaluationPage;
import com.obvozo.anan.activity.note.MoreEvaluationPage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Rating a case handler (J27, ContractorEvaluationPage) and the rating's details (J28, MoreEvaluationPage). */
public class CaseEvaluationTest extends CaseSupport {

    private static final String COURT = "杭州市西湖区人民法院";

    /**
     * Stores a rating for the shared handler name and COURT. Going by the counts asserted below,
     * point "1" is shown as good and "3" as bad.
     */
    private void rate(int userId, String point, String anonymous) throws JSONException {
        call("POST", "Evaluate", new JSONObject().put("NoteId", "0").put("UserId", String.valueOf(userId))
                .put("CourtName", COURT).put("JudeName", "陈静").put("Point", point).put("Anonymous", anonymous));
    }

    /**
     * Collects only the stored ratings that match both the handler name and the court, so rows for
     * other handlers don't count.
     */
    private List<JSONObject> ratings() {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : backend.table("Evaluate")) {
            if (e.optString("JudeName").equals("陈静") && e.optString("CourtName").equals(COURT)) {
                found.add(e);
            }
        }
        return found;
    }

    private ContractorEvaluationPage openRating() throws JSONException {
        int b = signIn("13800000002", "pw");
        // The real name set here is what the details page shows beside this user's non-anonymous
        // rating.
        backend.user(b).put("RealName", "李律师");
        rate(b, "1", "false");
        rate(signIn("13800000003", "pw"), "3", "true");
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        int id = call("POST", "NoteJudge", new JSONObject().put("Id", "0").put("NoteId", String.valueOf(noteId)).put("Judge", "陈静")
                .put("Code", "0571").put("Tel", "11112222").put("Remark", "").put("Position", "审判员").put("JudgeId", "0")
                .put("Court", COURT)).getJSONObject("result").getInt("Id");
        ContractorEvaluationPage page = open(ContractorEvaluationPage.class, new Intent().putExtra("noteId", noteId)
                .putExtra("id", id).putExtra("name", "陈静").putExtra("court", COURT));
        // The page loads the ratings asynchronously; the good count reaching "1" shows the seeded
        // ratings have arrived.
        waitUntil(() -> text(page, R.id.evaluation_impression_goods).equals("1"), "the ratings");
        return page;
    }

    @Test
    public void ratesTheHandlerAndOpensTheDetails() throws JSONException {
        ContractorEvaluationPage page = openRating();
        assertEquals("陈静", text(page, R.id.evaluation_judge_name));
        assertEquals(COURT, text(page, R.id.evaluation_court_ads));
        // With one good and one bad rating out of two, good and bad are each 1/2 = 50%, and
        // general is 0%.
        assertEquals("50%", text(page, R.id.evaluation_impression_good_percentage));
        assertEquals("0%", text(page, R.id.evaluation_impression_general_percentage));
        assertEquals("50%", text(page, R.id.evaluation_impression_no_percentage));
        Button ok = page.findViewById(R.id.evaluation_ok_btn);
        assertFalse(ok.isEnabled());

        click(page, R.id.evaluation_impression_check1);
        click(page, R.id.evaluation_just);
        assertTrue(ok.isEnabled());
        click(page, R.id.evaluation_ok_btn);
        waitUntil(() -> "已评价".equals(shownToast()), "the rating saved");
        assertEquals("重新评价", ok.getText().toString());
        assertEquals("2", text(page, R.id.evaluation_impression_goods));
        // After the new good rating there are three: 2/3 shows as 66.67% and 1/3 as 33.33%, both
        // rounded to two decimals.
        assertEquals("66.67%", text(page, R.id.evaluation_impression_good_percentage));
        assertEquals("33.33%", text(page, R.id.evaluation_impression_no_percentage));
        assertEquals(3, ratings().size());

        Intent more = new Intent().putExtra("name", "陈静").putExtra("court", COURT).putExtra("duty", "审判员");
        MoreEvaluationPage details = open(MoreEvaluationPage.class, more);
        ListView comments = details.findViewById(R.id.more_evaluation_get);
        waitUntil(() -> comments.getAdapter() != null, "the comments");
        assertEquals("好感度详情", text(details, R.id.note_detail_title_view_center));
        assertEquals(COURT, text(details, R.id.more_evaluation_court_name));
        assertEquals("审判员", text(details, R.id.more_evaluation_duty_text));
        assertEquals("2", text(details, R.id.more_evaluation_goods));
        assertEquals("0", text(details, R.id.more_evaluation_generals));
        assertEquals("33.33%", text(details, R.id.more_evaluation_no_percentage));
        assertEquals(3, comments.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Strips a trailing run of whitespace followed by four, two and two digits joined by
            // hyphens, so rows compare without their day.
            rows.add(row(comments, i).replaceAll("\\s+\\d{4}-\\d{2}-\\d{2}$", ""));
        }
        // The anonymous rating appears under the placeholder name, not under its author's real
        // name.
        assertTrue(rows.toString(), rows.contains("李律师：好评") && rows.contains("匿名用户：差评"));
    }

    @Test
    public void asksForARating() throws JSONException {
        ContractorEvaluationPage page = openRating();
        click(page, R.id.evaluation_just);
        click(page, R.id.evaluation_ok_btn);
        assertEquals("请给法官评价", shownToast());
        // Still only the two seeded ratings, so the refused tap stored nothing.
        assertEquals(2, ratings().size());
    }
}
