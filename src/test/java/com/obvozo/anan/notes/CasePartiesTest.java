/*
 * Tests the page listing one side's parties, the form for adding or editing a party, and the list
 * adapter on its own. side opens the list for our side (whichSide 0) or the other side (1). Tests
 * tap add or modify there and open the intent the list started. After filling the form, they hand
 * its result code 100 back to the list with receiveResult so the list reloads. Parties of both
 * sides are stored in the Ourside table and told apart by PID. Each save or delete also rewrites
 * the note's joined names for that side.
 */
package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.ModifyPartyInfoPage;
import com.obvozo.anan.activity.note.PartyInformationPage;
import com.obvozo.anan.adapter.PartyInfoAdapter;
import com.obvozo.anan.data.LitigantData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Parties of a case: list, add a natural person or an organisation, edit, delete (J17, J18). */
public class CasePartiesTest extends CaseSupport {

    /**
     * position comes back as the list page's result code when the page is left, and whichSide
     * chooses the side and the title.
     */
    private static Intent side(int noteId, int position, int whichSide) {
        return new Intent().putExtra("position", position).putExtra("whichSide", whichSide)
                .putExtra("noteId", noteId).putExtra("caseType", "民事案件");
    }

    /**
     * Waits until the list has its adapter and exactly the given number of rows, then returns the
     * list for row checks.
     */
    private static ListView waitRows(PartyInformationPage page, int rows) {
        ListView list = page.findViewById(R.id.party_info_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, rows + " litigants");
        return list;
    }

    /**
     * Pass 0 as nation for the organisation form, which has no nation list; then only the status
     * list is waited for.
     */
    private static void waitLists(ModifyPartyInfoPage form, int status, int nation) {
        Spinner s = form.findViewById(status);
        Spinner n = form.findViewById(nation);
        waitUntil(() -> s.getAdapter() != null && (nation == 0 || n.getAdapter() != null), "status and nation lists");
    }

    /**
     * Searches the Ourside table by name across both sides and returns null when no row matches,
     * which the delete and refusal tests rely on.
     */
    private JSONObject litigant(String name) {
        for (JSONObject p : backend.table("Ourside")) {
            if (p.optString("PName").equals(name)) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void addsANaturalPersonToOurSideAndTheNoteShowsTheNames() {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        PartyInformationPage page = open(PartyInformationPage.class, side(noteId, 1, 0));
        // A new note starts with one party on our side: the name it was created with.
        ListView list = waitRows(page, 1);
        assertEquals("我方当事人", text(page, R.id.note_detail_title_view_center));
        assertTrue(row(list, 0), row(list, 0).startsWith("1、姓名： 张三"));

        click(page, R.id.note_detail_title_view_right);
        // The add button opens a popup menu, and its entry 0 leads to the natural-person form.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup);
        assertEquals("自然人", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        Intent add = nextStarted(page);
        assertEquals(ModifyPartyInfoPage.class.getName(), add.getComponent().getClassName());

        ModifyPartyInfoPage form = open(ModifyPartyInfoPage.class, add);
        waitLists(form, R.id.modify_party_info_status_text, R.id.modify_party_info_nation_text);
        assertEquals(View.VISIBLE, form.findViewById(R.id.modify_party_info_layout).getVisibility());
        type(form, R.id.modify_party_info_name_text, "李四");
        pick(form.findViewById(R.id.modify_party_info_status_text), "第三人");
        pick(form.findViewById(R.id.modify_party_info_nation_text), "回族");
        pick(form.findViewById(R.id.modify_party_info_sex_text), "女");
        type(form, R.id.modify_party_info_ID_number, "44010619800101123X");
        type(form, R.id.modify_party_info_phone_number, "13912345678");
        click(form, R.id.modify_party_info_btn);
        waitUntil(form::isFinishing, "the litigant saved");

        // The form reports result code 100, and a party added on our side is stored with PID 0.
        assertEquals(100, shadowOf(form).getResultCode());
        JSONObject saved = litigant("李四");
        assertEquals(0, saved.optInt("PID"));
        assertEquals("第三人", saved.optString("LitigationStatus"));
        assertEquals("回族", saved.optString("Nation"));
        assertEquals("女", saved.optString("Sex"));
        assertEquals("44010619800101123X", saved.optString("IDCard"));
        assertEquals("自然人", saved.optString("PType"));
        // The note's OurSide becomes all names on that side joined with "、" in list order.
        assertEquals("张三、李四", note(noteId).optString("OurSide"));

        // The list reloads only after the form's result is handed back to it.
        shadowOf(page).receiveResult(add, 100, new Intent());
        waitRows(page, 2);
        assertTrue(row(list, 1), row(list, 1).contains("李四 诉讼地位： 第三人 性别： 女 民族： 回族"));
        click(page, R.id.note_detail_title_view_left);
        // Leaving the list returns its position extra 1 as the result code and the joined names
        // under "result".
        assertEquals(1, shadowOf(page).getResultCode());
        assertEquals("张三、李四", shadowOf(page).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void editsAnOrganisationOnTheOtherSideKeepingItsStatusName() {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        // Seeds an organisation with PID 1 (the other side), which also sets the note's OtherSide.
        party(noteId, 1, "华达", "法人", "被告", "");
        assertEquals("华达", note(noteId).optString("OtherSide"));

        PartyInformationPage page = open(PartyInformationPage.class, side(noteId, 2, 1));
        ListView list = waitRows(page, 1);
        assertEquals("他方当事人", text(page, R.id.note_detail_title_view_center));
        // For an organisation, the row shows its name after the short-name label.
        assertTrue(row(list, 0), row(list, 0).startsWith("1、简称： 华达"));
        View rowView = list.getAdapter().getView(0, null, list);
        rowView.findViewById(R.id.list_party_info_modify_btn).performClick();
        Intent edit = nextStarted(page);
        // Modifying an organisation starts the form with type 3 and the organisation's pType,
        // which bring up the organisation layout.
        assertEquals(3, edit.getIntExtra("type", 0));
        assertEquals("法人", edit.getStringExtra("pType"));

        ModifyPartyInfoPage form = open(ModifyPartyInfoPage.class, edit);
        waitUntil(() -> text(form, R.id.modify_info_name_text).equals("华达"), "the organisation loaded");
        waitLists(form, R.id.modify_info_status_text, 0);
        // idle lets the status list settle on the stored status before it is read.
        idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.modify_info_layout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.modify_party_info_layout).getVisibility());
        assertEquals("被告", label(((Spinner) form.findViewById(R.id.modify_info_status_text)).getSelectedView()));
        type(form, R.id.modify_info_name_text, "华达科技");
        // The short-name field is typed with the full company name, and the reloaded row shows it
        // after the full-name label.
        type(form, R.id.modify_info_short_name_text, "广州华达科技有限公司");
        type(form, R.id.modify_info_legal_text, "王五");
        type(form, R.id.modify_info_ID_number, "91440101MA5ABCDE1X");
        click(form, R.id.modify_info_btn);
        waitUntil(form::isFinishing, "the organisation saved");

        JSONObject saved = litigant("华达科技");
        // Still one row with PID 1, so the edit updated the organisation in place.
        assertEquals(1, backend.table("Ourside").stream().filter(p -> p.optInt("PID") == 1).count());
        assertEquals("被告", saved.optString("LitigationStatus"));
        assertEquals("王五", saved.optString("Legal"));
        assertEquals("91440101MA5ABCDE1X", saved.optString("OrgCode"));
        assertEquals("华达科技", note(noteId).optString("OtherSide"));
        shadowOf(page).receiveResult(edit, 100, new Intent());
        waitUntil(() -> row(list, 0).contains("华达科技"), "the list reloaded");
        assertTrue(row(list, 0), row(list, 0).contains("全称： 广州华达科技有限公司 诉讼地位： 被告"));
        assertTrue(row(list, 0), row(list, 0).contains("法定代表人： 王五"));
    }

    @Test
    public void deletesALitigantButNeverTheLastOne() {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        party(noteId, 0, "李四", "自然人", "原告", "");
        PartyInformationPage page = open(PartyInformationPage.class, side(noteId, 1, 0));
        ListView list = waitRows(page, 2);

        // Deletes the second row; the confirm dialog's positive button carries out the delete.
        list.getAdapter().getView(1, null, list).findViewById(R.id.list_party_info_deleted_btn).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否删除该当事人？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows(page, 1);

        assertEquals("已删除", shownToast());
        assertNull(litigant("李四"));
        assertEquals("张三", note(noteId).optString("OurSide"));
        // With one party left, its delete button is disabled, so a side never loses its last
        // party.
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.list_party_info_deleted_btn).isEnabled());
    }

    @Test
    public void refusesABadIdNumberAndShowsTheServersRefusal() {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        Intent add = new Intent().putExtra("type", 1).putExtra("OSID", 0).putExtra("PID", 0).putExtra("noteId", noteId)
                .putExtra("caseType", "民事案件").putExtra("pType", "自然人");
        ModifyPartyInfoPage form = open(ModifyPartyInfoPage.class, add);
        waitLists(form, R.id.modify_party_info_status_text, R.id.modify_party_info_nation_text);

        click(form, R.id.modify_party_info_btn);
        // An empty name is refused before anything is sent.
        assertEquals("请输入当事人名称！", shownToast());
        type(form, R.id.modify_party_info_name_text, "李四");
        // A 16-character id number is refused locally, while the 18-character one earlier and the
        // 15-character one below pass the check.
        type(form, R.id.modify_party_info_ID_number, "4401061980010112");
        click(form, R.id.modify_party_info_btn);
        assertEquals("身份证号码格式不正确！", shownToast());
        assertNull(litigant("李四"));

        // Removing the note makes the server refuse the next save, so the refusal path can be
        // checked.
        backend.table("Note").remove(note(noteId));
        type(form, R.id.modify_party_info_ID_number, "440106800101123");
        click(form, R.id.modify_party_info_btn);
        waitUntil(() -> "笔记不存在".equals(shownToast()), "the refusal shown");
        // On refusal the form stays open and the latest dialog is no longer showing.
        assertFalse(form.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRecycledRowShowsItsOwnKindOfLitigant() {
        // Checks that getView resets labels, visibility and the delete button when a row view is
        // reused for a different kind of party.
        List<LitigantData> data = new ArrayList<>();
        data.add(litigantData("华达", "法人", "广州华达科技有限公司", "王五"));
        PartyInfoAdapter adapter = new PartyInfoAdapter(RuntimeEnvironment.getApplication(), data,
                new PartyInfoAdapter.ModifyClickListener() {
                    @Override
                    public void modifyOnClick(int position, View v) {
                    }
                }, "民事案件");
        View view = adapter.getView(0, null, null);
        // An organisation row labels its id field as a contact person, and with only one item its
        // delete button is disabled.
        assertEquals("联系人：", text(view.findViewById(R.id.list_party_info_ID)));
        assertFalse(view.findViewById(R.id.list_party_info_deleted_btn).isEnabled());

        // Inserting at index 0 makes the organisation's view get reused for the natural person, so
        // any leftover organisation state would show.
        data.add(0, litigantData("张三", "自然人", "", ""));
        view = adapter.getView(0, view, null);
        assertEquals("身份证号：", text(view.findViewById(R.id.list_party_info_ID)));
        assertEquals(View.GONE, view.findViewById(R.id.party_info_status_layout1).getVisibility());
        assertTrue(view.findViewById(R.id.list_party_info_deleted_btn).isEnabled());

        // The same view, reused back for the organisation at index 1, must show its status line
        // with the short-name value; with two items, delete is enabled.
        view = adapter.getView(1, view, null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.party_info_status_layout1).getVisibility());
        assertEquals("广州华达科技有限公司", text(view.findViewById(R.id.list_party_info_status_text1)));
        assertTrue(((Button) view.findViewById(R.id.list_party_info_deleted_btn)).isEnabled());
    }

    /**
     * Builds adapter data in which only the name, kind, short name and legal representative vary.
     * The other fields are fixed, including status "原告".
     */
    private static LitigantData litigantData(String name, String pType, String shortName, String legal) {
        LitigantData d = new LitigantData();
        d.setPName(name);
        d.setPType(pType);
        d.setShort(shortName);
        d.setLegal(legal);
        d.setLitigationStatus("原告");
        d.setSex("null");
        d.setNation("null");
        d.setIDCard("");
        d.setAddress("");
        d.setPhone("");
        d.setOrgCode("");
        d.setContacts("");
        return d;
    }
}
