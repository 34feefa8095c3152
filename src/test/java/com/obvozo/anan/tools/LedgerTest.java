/*
 * Drives the income ledger screens against the backend fake of the test base, opening each screen
 * with the intent the previous one started, as a user would move through them. Records come either
 * from the add screen or straight from POST Income. The first test adds an income and an expense
 * for this year, checks the totals and rows, then edits and deletes. The second seeds records over
 * three years and checks the yearly cards, the month chart and the detail intent. The third checks
 * that a refused amount leaves both the edit screen and the held record as they were.
 */
package com.obvozo.anan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.lvio.AddInOut;
import com.obvozo.anan.activity.lvio.InOutActivity;
import com.obvozo.anan.activity.lvio.LastYearInOut;
import com.obvozo.anan.activity.lvio.LastYearInOutTotal;
import com.obvozo.anan.activity.lvio.ModifyInOut;
import com.obvozo.anan.data.NoteData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** The lawyer's income ledger: this year's records and totals, adding, editing, deleting, past years. */
public class LedgerTest extends ToolsTestBase {
    /**
     * Read once when the class loads; every expected title and date is built from it, so the
     * expectations follow the clock of the run, not a fixed year.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Makes a case through POST Note with a fixed other side and civil case type; optInt answers 0
     * when the result has no NoteId, and a reply without a result fails here with a
     * NullPointerException.
     */
    private int note(int userId, String our) {
        JSONObject reply = call("POST", "Note", json("OurSide", our, "OtherSide", "对方", "CaseType", "民事案件", "UserId", userId));
        return reply.optJSONObject("result").optInt("NoteId");
    }

    /**
     * Seeds a record without the add screen; inorout 1 counts as income and 2 as expense, as the
     * totals below show, and noteId 0 with an empty name is a record linked to no case. The whole
     * reply is the failure message, so a refused record shows what the backend answered.
     */
    private void record(int userId, String date, int inorout, String amount, int noteId, String noteName) {
        JSONObject reply = call("POST", "Income", json("AddDate", date, "inorout", String.valueOf(inorout), "amount", amount,
                "noteid", String.valueOf(noteId), "userid", String.valueOf(userId), "notename", noteName, "memo", "", "id", "0"));
        assertEquals(reply.toString(), "200", reply.optString("error_code"));
    }

    /**
     * The backend's Income table; the tests index it in the order the records were saved, so
     * get(0) is the first.
     */
    private List<JSONObject> held() {
        return backend.table("Income");
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, joining title,
     * date and contents by single spaces; empty contents leave a trailing space, as in "… 支出：300.0
     * ".
     */
    private static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        return text(v.findViewById(R.id.note_detail_list_title)) + " " + text(v.findViewById(R.id.note_detail_list_times))
                + " " + text(v.findViewById(R.id.note_detail_list_contents));
    }

    /** The position of a case in a related-case spinner. */
    private static int position(Spinner spinner, int noteId) {
        // Matches by NoteId, not by label, so the test does not depend on the order the backend
        // lists cases in.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((NoteData) spinner.getAdapter().getItem(i)).getNoteId() == noteId) {
                return i;
            }
        }
        throw new AssertionError("case " + noteId + " not listed");
    }

    @Test
    public void aRecordIsAddedListedEditedAndDeleted() {
        int me = signIn("13900000001", "123456");
        // A second case gives the spinner more than one case, so picking by NoteId is what links
        // the record to 李四.
        note(me, "张三");
        int lisi = note(me, "李四");
        InOutActivity home = open(InOutActivity.class);
        assertEquals(YEAR + "年收支明细", text(home.findViewById(R.id.note_detail_title_headerview)));
        // Totals load after the screen opens, so this waits; with no records the income total
        // reads 0元.
        waitUntil(() -> text(home.findViewById(R.id.inout_income_total)).equals("收入：0元"), "the empty year");

        click(home, R.id.inout_add_button);
        Intent asked = shadowOf(home).getNextStartedActivity();
        assertEquals(AddInOut.class.getName(), asked.getComponent().getClassName());
        AddInOut add = open(AddInOut.class, asked);
        // Month is zero-based in Calendar, hence the +1, and both fields are zero-padded: month 3,
        // day 5 gives "-03-05".
        String today = String.format("%d-%02d-%02d", YEAR, Calendar.getInstance().get(Calendar.MONTH) + 1,
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals(today, text(add.findViewById(R.id.income_date)));
        // The related cases arrive after opening; picking before the list loads would have nothing
        // to select.
        waitForItems(add, R.id.spinner_relatedCases);
        Spinner cases = add.findViewById(R.id.spinner_relatedCases);
        type(add, R.id.income_amount, "1200");
        type(add, R.id.editText2, "代理费");
        pick(add, R.id.spinner_relatedCases, position(cases, lisi));
        click(add, R.id.sure_button);
        waitUntil(() -> add.isFinishing(), "the record saved");
        assertEquals("收支记录添加成功！", shownToast());
        // Keeps a reference to the held record; the checks after editing read this same object, so
        // the edit must show up in it.
        JSONObject saved = held().get(0);
        // The saved date carries a T00:00:00 time after the picked day.
        assertEquals(today + "T00:00:00", saved.optString("AddDate"));
        assertEquals(1200, saved.optDouble("amount"), 0);
        assertEquals(lisi, saved.optInt("noteid"));
        assertEquals("李四", saved.optString("notename"));
        assertEquals(0, saved.optInt("litigationType"));

        // an expense linked to no case: choosing a case and then the placeholder again unlinks it
        AddInOut expense = open(AddInOut.class, asked);
        waitForItems(expense, R.id.spinner_relatedCases);
        // Switches the record to expense; the saved record then has inorout 2.
        click(expense, R.id.radioButton3);
        type(expense, R.id.income_amount, "300");
        pick(expense, R.id.spinner_relatedCases, 1);
        pick(expense, R.id.spinner_relatedCases, 0);
        click(expense, R.id.sure_button);
        waitUntil(() -> expense.isFinishing(), "the expense saved");
        JSONObject out = held().get(1);
        assertEquals(2, out.optInt("inorout"));
        assertEquals(0, out.optInt("noteid"));
        // The unlinked expense gets litigationType 3, while the linked income above got 0.
        assertEquals(3, out.optInt("litigationType"));

        InOutActivity again = open(InOutActivity.class);
        ListView list = again.findViewById(R.id.listview_inout);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, "the two records");
        assertEquals("收入：1200元", text(again.findViewById(R.id.inout_income_total)));
        assertEquals("支出：300元", text(again.findViewById(R.id.inout_out_total)));
        // Both records share today's date and the later-added expense is listed first; it has no
        // case, so its contents are empty.
        assertEquals(today + " 支出：300.0 ", row(list, 0));
        assertEquals(today + " 收入：1200.0 李四", row(list, 1));

        // edit: the record stays linked to its case when only the amount changes
        shadowOf(list).performItemClick(1);
        Intent details = shadowOf(again).getNextStartedActivity();
        assertEquals(ModifyInOut.class.getName(), details.getComponent().getClassName());
        ModifyInOut modify = open(ModifyInOut.class, details);
        // The amount comes back as a double, "1200.0", and the case name shows on radioButton4.
        assertEquals("1200.0", text(modify.findViewById(R.id.income_amount)));
        assertEquals("李四", text(modify.findViewById(R.id.radioButton4)));
        waitForItems(modify, R.id.relatedCases);
        // An empty amount is refused with a toast and the screen stays open, so the next type and
        // click act on the same screen.
        type(modify, R.id.income_amount, "");
        click(modify, R.id.sure_button);
        assertEquals("请输入金额", shownToast());
        type(modify, R.id.income_amount, "1500");
        click(modify, R.id.sure_button);
        waitUntil(() -> modify.isFinishing(), "the record changed");
        assertEquals("收支记录修改成功！", shownToast());
        assertEquals(1500, saved.optDouble("amount"), 0);
        assertEquals(lisi, saved.optInt("noteid"));
        assertEquals("李四", saved.optString("notename"));

        // delete, after confirming
        ModifyInOut delete = open(ModifyInOut.class, details);
        click(delete, R.id.delete_button);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否删除这条笔记？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> delete.isFinishing(), "the record deleted");
        assertEquals("收支记录删除成功！", shownToast());
        // Only the expense is left, now at index 0.
        assertEquals(1, held().size());
        assertEquals(2, held().get(0).optInt("inorout"));
    }

    @Test
    public void pastYearsAreSummedAndChartedByMonth() {
        int me = signIn("13900000001", "123456");
        int zhang = note(me, "张三");
        // Every seeded record below is dated relative to this year.
        int last = YEAR - 1;
        // Month and day without leading zeros; the list row and the detail intent later show
        // "-03-05", so the date is padded on the way back.
        record(me, last + "-3-5", 1, "20000", zhang, "张三");
        record(me, last + "-03-20", 1, "5000", 0, "");
        record(me, last + "-06-01", 2, "1000", zhang, "张三");
        record(me, last + "-07-15", 2, "3000", 0, "");
        // A record two years back makes a second yearly card; this year's record below must appear
        // on no card.
        record(me, (YEAR - 2) + "-11-11", 1, "8000", 0, "");
        record(me, YEAR + "-01-02", 1, "999", 0, "");

        LastYearInOut years = open(LastYearInOut.class);
        ListView cards = years.findViewById(R.id.listview_inout);
        waitUntil(() -> cards.getAdapter() != null, "the yearly summaries");
        // Two cards, last year's first; the current year is not among them.
        assertEquals(2, cards.getAdapter().getCount());
        View card = cards.getAdapter().getView(0, null, cards);
        assertEquals(last + "年度律师费收支统计（元）", text(card.findViewById(R.id.note_detail_title_view_left1)));
        // Litigation income is the part linked to a case: 20000 of 25000 is 80%, the unlinked 5000
        // is 20%.
        assertEquals("20000 占比：80% 5000 占比：20% 25000",
                text(card.findViewById(R.id.litigation_income)) + " " + text(card.findViewById(R.id.litigation_income_ratio_title))
                        + " " + text(card.findViewById(R.id.non_litigation_income)) + " " + text(card.findViewById(R.id.non_litigation_income_ratio_title))
                        + " " + text(card.findViewById(R.id.all_income)));
        // Expenses split the same way: 1000 linked of 4000 is 25%, 3000 unlinked is 75%, and the
        // total is shown negative.
        assertEquals("1000 占比：25% 3000 占比：75% -4000",
                text(card.findViewById(R.id.litigation_out)) + " " + text(card.findViewById(R.id.litigation_out_ratio_title))
                        + " " + text(card.findViewById(R.id.non_litigation_out)) + " " + text(card.findViewById(R.id.non_litigation_out_ratio_title))
                        + " " + text(card.findViewById(R.id.all_out)));

        shadowOf(cards).performItemClick(0);
        Intent asked = shadowOf(years).getNextStartedActivity();
        assertEquals(last, asked.getIntExtra("year", 0));
        LastYearInOutTotal total = open(LastYearInOutTotal.class, asked);
        assertEquals(last + "年收支明细", text(total.findViewById(R.id.note_detail_title_headerview)));
        ListView list = total.findViewById(R.id.listview_inout);
        waitUntil(() -> list.getAdapter() != null, "the year's records");
        assertEquals(4, list.getAdapter().getCount());
        // Last year's four records, newest first: 07-15 at the top, 03-05 at the bottom.
        assertEquals(last + "-07-15 支出：3000.0 ", row(list, 0));
        assertEquals(last + "-03-05 收入：20000.0 张三", row(list, 3));
        // income by month in 万元: March 2.5, the rest 0
        BarChart chart = total.findViewById(R.id.inoutTotal_detail_BarChartView);
        // The chart fills after the screen opens; waits until March, index 2, is non-zero.
        waitUntil(() -> chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getY() != 0, "the chart");
        BarDataSet months = chart.getData().getDataSetByIndex(0);
        assertEquals(12, months.getEntryCount());
        for (int m = 0; m < 12; m++) {
            assertEquals(m + 1, months.getEntryForIndex(m).getX(), 0);
            // Twelve bars with x running 1 to 12; March holds (20000 + 5000) / 10000 = 2.5, and
            // June and July stay 0 because only income is in this data set.
            assertEquals(m == 2 ? 2.5f : 0f, months.getEntryForIndex(m).getY(), 0.0001f);
        }

        shadowOf(list).performItemClick(3);
        Intent details = shadowOf(total).getNextStartedActivity();
        assertEquals(ModifyInOut.class.getName(), details.getComponent().getClassName());
        assertEquals(last + "-03-05", details.getStringExtra("AddDate"));
        assertEquals(20000, details.getDoubleExtra("amount", 0), 0);
        assertEquals(zhang, details.getIntExtra("noteid", 0));

        // The back view starts the current-year ledger and closes the past-years screen.
        click(years, R.id.note_detail_title_view_left);
        assertEquals(InOutActivity.class.getName(), shadowOf(years).getNextStartedActivity().getComponent().getClassName());
        assertTrue(years.isFinishing());
    }

    @Test
    public void anAmountTheLedgerCannotTakeKeepsTheEditOpen() {
        int me = signIn("13900000001", "123456");
        record(me, YEAR + "-01-02", 1, "800", 0, "");
        InOutActivity home = open(InOutActivity.class);
        ListView list = home.findViewById(R.id.listview_inout);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, "the record");
        shadowOf(list).performItemClick(0);
        ModifyInOut modify = open(ModifyInOut.class, shadowOf(home).getNextStartedActivity());
        // "." is refused at once with the toast.
        type(modify, R.id.income_amount, ".");
        click(modify, R.id.sure_button);
        assertEquals("请输入金额", shownToast());
        // The refusal of "0" comes later, so the test waits for the second toast instead of
        // reading it right away.
        type(modify, R.id.income_amount, "0");
        click(modify, R.id.sure_button);
        waitUntil(() -> ShadowToast.shownToastCount() == 2, "the refusal");
        assertEquals("请输入金额", shownToast());
        assertFalse(modify.isFinishing());
        // The held record keeps its 800.
        assertEquals(800, held().get(0).optDouble("amount"), 0);
    }
}
