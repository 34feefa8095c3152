/*
 * Builds a backend in which the litigant 张三 appears in cases of two users, some of them sharing
 * one ID card number. It then walks from CaseIntelligencePage to RelatedCasePage and checks the
 * grouped case rows and the totals and shares worked out from the stored amounts. caseOf creates
 * each note and then writes its amount, plus its our-side litigant's ID card and status, straight
 * into the backend rows, so the pages read them as if they were entered on screen.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.CaseIntelligencePage;
import com.obvozo.anan.activity.note.RelatedCasePage;
import com.obvozo.anan.ui.CustomExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** Related cases (J24): from the case intelligence page to the cases that name the same litigant. */
public class CaseRelatedTest extends CaseSupport {

    /**
     * Relies on POST Note creating an Ourside row for the new note; without one, first() returns
     * null and the chained put throws.
     */
    private int caseOf(int userId, String our, String amount, String idCard) throws JSONException {
        int noteId = newNote(userId, "民事案件", our);
        note(noteId).put("Amount", amount);
        first(backend.table("Ourside"), "NoteId", noteId).put("IDCard", idCard).put("LitigationStatus", "原告");
        return noteId;
    }

    @Test
    public void listsTheCasesOfOurLitigantWithTheirShareOfTheAmounts() throws JSONException {
        int other = signIn("13800000002", "pw");
        backend.user(other).put("RealName", "李律师");
        int theirs = caseOf(other, "张三", "2000", "440106198001019999");
        // Gives the other user's case a handler, 陈静, whose name appears in that case's
        // related-case row below.
        call("POST", "NoteJudge", new JSONObject().put("Id", "0").put("NoteId", String.valueOf(theirs)).put("Judge", "陈静")
                .put("Code", "").put("Tel", "").put("Remark", "").put("Position", "审判员").put("JudgeId", "0").put("Court", "杭州市西湖区人民法院"));
        int uid = signIn("13800000001", "pw");
        int noteId = caseOf(uid, "张三", "3000", "440106198001011234");
        // Adds a second our-side litigant, so the intelligence list has two rows: 张三, then 李四.
        party(noteId, 0, "李四", "自然人", "原告", "");
        caseOf(uid, "张三", "1000.50", "440106198001011234");
        // A deleted 张三 case with no ID card; its 500 must appear in no total.
        note(caseOf(uid, "张三", "500", "")).put("IsDeleted", 1);

        CaseIntelligencePage page = open(CaseIntelligencePage.class, new Intent().putExtra("noteId", noteId)
                .putExtra("ourSide", "张三、李四").putExtra("caseType", "民事案件").putExtra("level", "一审").putExtra("amount", "3000"));
        ListView names = page.findViewById(R.id.case_intelligence_list);
        waitUntil(() -> names.getAdapter() != null, "our litigants");
        assertEquals("3000元", text(page, R.id.case_intelligence_amount));
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("李四", row(names, 1));
        // Row 0 is 张三, so the related-case page must be started for that name.
        names.performItemClick(null, 0, 0);
        Intent related = nextStarted(page);
        assertEquals(RelatedCasePage.class.getName(), related.getComponent().getClassName());
        assertEquals("张三", related.getStringExtra("relateName"));

        RelatedCasePage cases = open(RelatedCasePage.class, related);
        CustomExpandableListView list = cases.findViewById(R.id.related_case_list);
        waitUntil(() -> list.getExpandableListAdapter() != null, "the related cases");
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals("相关案件", text(cases, R.id.note_detail_title_view_center));
        assertEquals("个人数据", label(groups.getGroupView(0, true, null, list)));
        // Group 0 holds this user's two live 张三 cases, and group 1 holds the other user's single
        // case.
        assertEquals(2, groups.getChildrenCount(0));
        assertEquals(1, groups.getChildrenCount(1));
        String theirRow = label(groups.getChildView(1, 0, true, null, list));
        assertTrue(theirRow, theirRow.contains("当事人： 张三 诉讼地位： 原告 金额： 2000元 承办人： 陈静 律师： 李律师"));

        // Same name: 3000 + 1000.50 + 2000 = 6000.5, with the deleted 500 left out, and 3000 /
        // 6000.5 = 0.49996, shown as 50.00%. Same ID card: 3000 + 1000.50 = 4000.5, because the
        // other user's case has another number, and 3000 / 4000.5 = 0.74991, shown as 74.99%.
        assertEquals("6000.5元", text(cases, R.id.related_case_same_name));
        assertEquals("3000元", text(cases, R.id.related_case_amount));
        assertEquals("50.00%", text(cases, R.id.related_case_proportion));
        assertEquals("4000.5元", text(cases, R.id.related_case_same_id));
        assertEquals("74.99%", text(cases, R.id.related_case_proportions));
    }
}
