package com.obvozo.anan.notes;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the notes pages rest on, as the backend stand-in keeps them (Note, UserNew, Detail, NoteSearch). */
public class NotesServerTest extends NotesTestBase {

    private JSONArray list(int uid, String query) {
        return result(call("GET", "Note?UserId=" + uid + "&" + query, null));
    }

    private static String ourSides(JSONArray rows) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            sb.append(i == 0 ? "" : ",").append(rows.optJSONObject(i).optString("OurSide"));
        }
        return sb.toString();
    }

    @Test
    public void listsKeepActiveArchivedAndTrashedApartByTypeAndPage() {
        int uid = signIn("13700000001", "pw");
        for (int i = 1; i <= 12; i++) {
            newNote(uid, i % 2 == 0 ? "民事案件" : "刑事案件", "n" + (i < 10 ? "0" : "") + i);
        }
        put("Note/?id=11&NoteId=1");
        put("Note/?id=12&NoteId=2&para1=0&para2=%E4%B8%80%E5%AE%A1");
        assertEquals(10, list(uid, "Status=0").length()); // PageSize defaults to 10
        assertEquals("n12,n11,n10,n09,n08,n07,n06,n05,n04,n03", ourSides(list(uid, "Status=0&sort=date&asc=0")));
        assertEquals("n03", ourSides(list(uid, "Status=0&sort=date&asc=0&PageSize=9&PageIndex=2")));
        assertEquals("n04,n06,n08,n10,n12", ourSides(list(uid, "Status=0&sort=name&asc=1&CaseType=%E6%B0%91%E4%BA%8B%E6%A1%88%E4%BB%B6")));
        assertEquals(10, list(uid, "Status=0&CaseType=%E5%85%A8%E9%83%A8").length()); // 全部
        assertEquals("n01", ourSides(list(uid, "Status=0&IsDeleted=1")));
        JSONArray archived = list(uid, "Status=1&sort=filedate&asc=0");
        assertEquals("n02", ourSides(archived));
        assertEquals("一审", archived.optJSONObject(0).optString("TrialLevel"));

        // starred first whatever the order; a second star call takes it off
        call("PUT", "UserNew?id=" + uid + "&NoteId=3", null);
        assertEquals("n03", list(uid, "Status=0&sort=name&asc=0").optJSONObject(0).optString("OurSide"));
        assertEquals(1, list(uid, "Status=0&sort=name&asc=0").optJSONObject(0).optInt("IsTop"));
        call("PUT", "UserNew?id=" + uid + "&NoteId=3", null);
        assertEquals("n12", list(uid, "Status=0&sort=name&asc=0").optJSONObject(0).optString("OurSide"));

        // back out of the trash and the archive
        put("Note/?id=11&NoteId=1&para1=0");
        put("Note/?id=12&NoteId=2&para1=0&para2=0");
        assertEquals(12, list(uid, "Status=0&PageSize=30").length());
        assertEquals(0, list(uid, "Status=1").length());
    }

    @Test
    public void otherUsersSeeOnlySharedNotesAndTheirNews() {
        int owner = signIn("13700000002", "pw");
        int noteId = newNote(owner, "民事案件", "共享案");
        newNote(owner, "民事案件", "私有案");
        int colleague = signIn("13700000003", "pw");
        assertEquals(0, list(colleague, "Status=0").length());
        try {
            backend.table("Shared").add(new JSONObject().put("ShareId", 1).put("NoteId", noteId).put("UserId", colleague).put("Status", 0));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONObject row = list(colleague, "Status=0").optJSONObject(0);
        assertEquals("共享案", row.optString("OurSide"));
        assertEquals(1, row.optInt("IsShared"));
        assertEquals(3, row.optInt("NoteType")); // assisting
        assertEquals(0, row.optInt("IsNew")); // red dot until opened
        assertEquals(1, call("GET", "Note/?id=" + noteId + "&UserId=" + colleague, null).optJSONObject("result").optInt("hasnew"));
        assertEquals(1, list(colleague, "Status=0").optJSONObject(0).optInt("IsNew"));
        assertEquals(0, call("GET", "Note/?id=" + noteId + "&UserId=" + colleague, null).optJSONObject("result").optInt("hasnew"));
        addEntry(noteId, owner, "新进展");
        assertEquals(0, list(colleague, "Status=0").optJSONObject(0).optInt("IsNew"));
        assertEquals(2, list(owner, "Status=0&sort=name&asc=1").optJSONObject(0).optInt("NoteType")); // host
        assertEquals(1, list(owner, "Status=0&sort=name&asc=1").optJSONObject(0).optInt("IsNew"));
    }

    @Test
    public void changesAreStoredAndBadOnesRefused() throws Exception {
        int uid = signIn("13700000004", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        put("Note/?id=5&NoteId=" + noteId + "&para1=%E5%A4%A9%E6%B2%B3%E6%B3%95%E9%99%A2"); // 天河法院
        put("Note/?id=13&NoteId=" + noteId + "&para1=2024-03-05");
        put("Note/?id=4&NoteId=" + noteId + "&para1=%E4%BA%8C%E5%AE%A1");
        JSONObject detail = call("GET", "Note/?id=" + noteId + "&UserId=" + uid, null).getJSONObject("result");
        assertEquals("天河法院", detail.getString("Court"));
        assertEquals("2024-03-05T00:00:00", detail.getString("CreateDate"));
        assertEquals("二审", detail.getString("TrialLevel"));
        assertEquals("张三", detail.getString("OurSide"));
        assertEquals(1, backend.table("Ourside").size()); // the first litigant of our side

        JSONObject refused = call("PUT", "Note/?id=99&NoteId=" + noteId + "&para1=x", null);
        assertEquals("400", refused.getString("error_code"));
        assertEquals("笔记不存在", call("PUT", "Note/?id=6&NoteId=999&para1=x", null).getString("reason"));
        assertEquals("笔记不存在", call("GET", "Note/?id=999&UserId=" + uid, null).getString("reason"));
        JSONObject noType = call("POST", "Note", new JSONObject().put("OurSide", "李四").put("OtherSide", "")
                .put("CaseType", JSONObject.NULL).put("UserId", String.valueOf(uid)));
        assertEquals("请选择案件类型", noType.getString("reason"));
        JSONObject noName = call("POST", "Note", new JSONObject().put("OurSide", " ").put("CaseType", "其他").put("UserId", String.valueOf(uid)));
        assertEquals("我方当事人不能为空", noName.getString("reason"));
        assertEquals(1, backend.table("Note").size());

        addEntry(noteId, uid, "记录");
        assertEquals("200", call("DELETE", "Note/?id=" + noteId + "&userid=" + uid, null).getString("error_code"));
        assertEquals(0, backend.table("Note").size());
        assertEquals(0, entries(noteId).size());
    }

    @Test
    public void historyPagesPinnedFirstAndRefusesEmptyEntries() throws Exception {
        int uid = signIn("13700000005", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        for (int i = 1; i <= 6; i++) {
            addEntry(noteId, uid, "记录" + i);
        }
        int pinned = entries(noteId).get(0).getInt("DetailId");
        call("PUT", "Detail?id=" + pinned, null);
        JSONArray first = result(call("GET", "Detail?PageSize=5&id=" + noteId + "&PageIndex=1", null));
        assertEquals("记录1", first.getJSONObject(0).getString("Record"));
        assertEquals("记录6", first.getJSONObject(1).getString("Record"));
        assertEquals("13700000005", first.getJSONObject(0).getString("UserName"));
        JSONArray second = result(call("GET", "Detail?PageSize=5&id=" + noteId + "&PageIndex=2", null));
        assertEquals(1, second.length());
        assertEquals("记录2", second.getJSONObject(0).getString("Record"));

        JSONObject empty = call("POST", "Detail/1", new JSONObject().put("Title", "").put("Record", "")
                .put("NoteId", String.valueOf(noteId)).put("UserId", String.valueOf(uid)));
        assertEquals("请输入笔记", empty.getString("reason"));
        assertEquals(6, entries(noteId).size());
    }

    @Test
    public void searchSortsHitsByWhoseNoteAndWhere() throws Exception {
        int other = signIn("13700000006", "pw");
        newNote(other, "民事案件", "关键公司");
        put("Note/?id=2&NoteId=" + newNote(other, "刑事案件", "某人") + "&para1=%E5%85%B3%E9%94%AE%E5%85%AC%E5%8F%B8");
        put("Note/?id=11&NoteId=" + newNote(other, "民事案件", "关键已删"));
        int uid = signIn("13700000007", "pw");
        int mine = newNote(uid, "民事案件", "本方");
        addEntry(mine, uid, "与关键公司谈判");
        JSONArray hits = result(call("GET", "NoteSearch?Key=%E5%85%B3%E9%94%AE&uid=" + uid, null)); // 关键
        assertEquals(3, hits.length());
        assertEquals(0, hits.getJSONObject(2).getInt("type"));
        assertEquals(mine, hits.getJSONObject(2).getInt("id"));
        assertEquals(1, hits.getJSONObject(0).getInt("type"));
        assertEquals("13700000006", hits.getJSONObject(0).getString("Rids"));
        assertEquals(2, hits.getJSONObject(1).getInt("type"));
        assertEquals("某人，关键公司", hits.getJSONObject(1).getString("Title"));

        JSONArray lawyers = result(call("GET", "NoteSearch?Key=%E5%88%91%E4%BA%8B&uid=" + uid, null)); // 刑事
        assertEquals(1, lawyers.length());
        assertEquals(3, lawyers.getJSONObject(0).getInt("type"));
        assertEquals("刑事案件", lawyers.getJSONObject(0).getString("Title"));
    }
}
