/*
 * Part of the backend stand-in (see Backend): stands in for the server's case-note routes: the notes
 * (Note, UserNew, CaseType), their history entries (Detail), keyword search (NoteSearch?Key=) and the
 * notes' reference lists (Custom/Common/GetCaseType, GetQuickReply).
 */
package com.obvozo.anan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Collator;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class NotesApi {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Backend b;

    public NotesApi(Backend b) {
        this.b = b;
        noteRoutes();
        detailRoutes();
        searchRoutes();
        commonRoutes();
    }

    // ---------------------------------------------------------------------------------------------
    // Notes (b.table("Note")): NoteId, UserId (owner), OurSide, OtherSide, CaseType, TrialLevel, Court,
    // CourtType, CourtAddress, CaseNo, CreateDate (filing date), Amount, Status (0 active, 1 archived),
    // FileType, IsDeleted (0/1), AddDate, UpdateDate, DeleteDate, FileDate, Stars [userId] (IsTop per
    // user), Viewed [userId] (users who have opened the note since its last new history entry).

    static String now() {
        return LocalDateTime.now().format(ISO);
    }

    public JSONObject note(int noteId) {
        for (JSONObject n : b.table("Note")) {
            if (n.optInt("NoteId") == noteId) {
                return n;
            }
        }
        return null;
    }

    private JSONObject noteOrRefuse(int noteId) throws Backend.Refusal {
        JSONObject n = note(noteId);
        if (n == null) {
            throw new Backend.Refusal("笔记不存在");
        }
        return n;
    }

    /** Whether the note was shared with the user (a row of the Shared table). */
    private boolean sharedWith(JSONObject note, int userId) {
        for (JSONObject s : b.table("Shared")) {
            if (s.optInt("NoteId") == note.optInt("NoteId") && s.optInt("UserId") == userId) {
                return true;
            }
        }
        return false;
    }

    private boolean hasShares(JSONObject note) {
        for (JSONObject s : b.table("Shared")) {
            if (s.optInt("NoteId") == note.optInt("NoteId")) {
                return true;
            }
        }
        return false;
    }

    private boolean visibleTo(JSONObject note, int userId) {
        return note.optInt("UserId") == userId || sharedWith(note, userId);
    }

    private static boolean contains(JSONArray a, int v) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optInt(i) == v) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JSONArray a, int v) {
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.optInt(i) == v) {
                a.remove(i);
            }
        }
    }

    private List<String> caseTypes() {
        List<String> types = new ArrayList<>();
        JSONArray a = b.ref.optJSONObject("notes").optJSONArray("caseTypes");
        for (int i = 0; i < a.length(); i++) {
            types.add(a.optString(i));
        }
        return types;
    }

    /** A list row as the tab list, trash, archive and other areas' case pickers read it. */
    private JSONObject row(JSONObject n, int userId) throws JSONException {
        boolean owner = n.optInt("UserId") == userId;
        return new JSONObject()
                .put("NoteId", n.optInt("NoteId"))
                .put("OurSide", n.optString("OurSide"))
                .put("OtherSide", n.optString("OtherSide"))
                .put("CaseType", n.optString("CaseType"))
                .put("TrialLevel", n.optString("TrialLevel"))
                .put("Court", n.optString("Court"))
                .put("IsNew", contains(n.optJSONArray("Viewed"), userId) ? 1 : 0)
                .put("IsShared", !owner || hasShares(n) ? 1 : 0)
                .put("NoteType", owner ? 2 : 3)
                .put("IsTop", contains(n.optJSONArray("Stars"), userId) ? 1 : 0);
    }

    private void noteRoutes() {
        // list: UserId, Status (0 active, 1 archived), IsDeleted (1 = trash), sort date|name|filedate,
        // asc 0|1, PageSize (10), PageIndex (1), CaseType (a name; 全部 or absent = all). Starred first.
        b.route("GET", "Note", req -> {
            if (req.has("id")) {
                return detail(req.intParam("id", 0), req.intParam("UserId", 0));
            }
            int userId = req.intParam("UserId", 0);
            int status = req.intParam("Status", 0);
            int deleted = req.intParam("IsDeleted", 0);
            String type = req.param("CaseType");
            String sort = req.param("sort") == null ? "date" : req.param("sort");
            boolean asc = req.intParam("asc", 0) == 1;
            int size = Math.max(1, req.intParam("PageSize", 10));
            int index = Math.max(1, req.intParam("PageIndex", 1));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject n : b.table("Note")) {
                if (visibleTo(n, userId) && n.optInt("Status") == status && n.optInt("IsDeleted") == deleted
                        && (type == null || type.isEmpty() || type.equals("全部") || type.equals(n.optString("CaseType")))) {
                    found.add(n);
                }
            }
            String key = sort.equals("name") ? "OurSide" : sort.equals("filedate") ? "FileDate"
                    : deleted == 1 ? "DeleteDate" : "AddDate";
            Collator collator = Collator.getInstance(Locale.CHINA);
            Comparator<JSONObject> order = sort.equals("name")
                    ? (x, y) -> collator.compare(x.optString(key), y.optString(key))
                    : Comparator.comparing(x -> x.optString(key));
            order = order.thenComparingInt(x -> x.optInt("NoteId"));
            if (!asc) {
                order = order.reversed();
            }
            Comparator<JSONObject> starred = Comparator.comparingInt(x -> contains(x.optJSONArray("Stars"), userId) ? 0 : 1);
            found.sort(starred.thenComparing(order));
            JSONArray result = new JSONArray();
            for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
                result.put(row(found.get(i), userId));
            }
            return result;
        });

        // create: {OurSide, OtherSide, CaseType, UserId}
        b.route("POST", "Note", req -> {
            String our = req.param("OurSide");
            String type = req.param("CaseType");
            int userId = req.intParam("UserId", 0);
            if (our == null || our.trim().isEmpty()) {
                throw new Backend.Refusal("我方当事人不能为空");
            }
            if (type == null || !caseTypes().contains(type)) {
                throw new Backend.Refusal("请选择案件类型");
            }
            if (b.user(userId) == null) {
                throw new Backend.Refusal("用户不存在");
            }
            int noteId = b.nextId("Note");
            String time = now();
            JSONObject n = new JSONObject()
                    .put("NoteId", noteId).put("UserId", userId)
                    .put("OurSide", our.trim()).put("OtherSide", req.param("OtherSide") == null ? "" : req.param("OtherSide"))
                    .put("CaseType", type).put("TrialLevel", "").put("Court", "").put("CourtType", "")
                    .put("CourtAddress", "").put("CaseNo", "").put("CreateDate", "").put("Amount", "")
                    .put("Status", 0).put("FileType", "").put("IsDeleted", 0)
                    .put("AddDate", time).put("UpdateDate", time).put("DeleteDate", "").put("FileDate", "")
                    .put("Stars", new JSONArray()).put("Viewed", new JSONArray().put(userId));
            b.table("Note").add(n);
            if (!type.equals("其他")) {
                // the note's first litigant: our side as entered
                b.table("Ourside").add(new JSONObject().put("OSID", b.nextId("Ourside")).put("PID", 0)
                        .put("NoteId", noteId).put("PName", our.trim()).put("LitigationStatus", "").put("Sex", "")
                        .put("Nation", "").put("Address", "").put("IDCard", "").put("Phone", "").put("PType", "自然人")
                        .put("Legal", "").put("OrgCode", "").put("Short", "").put("Contacts", ""));
            }
            return new JSONObject().put("NoteId", noteId).put("CaseType", type);
        });

        // change: id = field code, NoteId, para1 [, para2, para3]
        b.route("PUT", "Note", req -> {
            int code = req.intParam("id", 0);
            JSONObject n = noteOrRefuse(req.intParam("NoteId", 0));
            String p1 = req.param("para1");
            String p2 = req.param("para2");
            switch (code) {
                case 1:
                    n.put("OurSide", p1 == null ? "" : p1);
                    break;
                case 4:
                    n.put("TrialLevel", p1 == null ? "" : p1);
                    break;
                case 5:
                    n.put("Court", p1 == null ? "" : p1);
                    if (p2 != null) {
                        n.put("CourtType", p2);
                    }
                    if (req.param("para3") != null) {
                        n.put("CourtAddress", req.param("para3"));
                    }
                    break;
                case 6:
                    n.put("CaseNo", p1 == null ? "" : p1);
                    break;
                case 11: // no para1: into the trash; para1=0: back out of it
                    if (p1 == null || !p1.equals("0")) {
                        n.put("IsDeleted", 1).put("DeleteDate", now());
                    } else {
                        n.put("IsDeleted", 0).put("DeleteDate", "");
                    }
                    break;
                case 12: // para1 = filing kind (0/1), para2 = trial level; para2=0: out of the archive
                    if ("0".equals(p2)) {
                        n.put("Status", 0).put("FileDate", "");
                    } else {
                        n.put("Status", 1).put("FileType", p1 == null ? "" : p1).put("FileDate", now());
                        if (p2 != null) {
                            n.put("TrialLevel", p2);
                        }
                    }
                    break;
                case 13:
                    n.put("CreateDate", p1 == null || p1.isEmpty() ? "" : p1 + "T00:00:00");
                    break;
                default:
                    throw new Backend.Refusal("不支持的修改项");
            }
            n.put("UpdateDate", now());
            return null;
        });

        // delete for good: id = NoteId, userid
        b.route("DELETE", "Note", req -> {
            JSONObject n = noteOrRefuse(req.intParam("id", 0));
            b.table("Note").remove(n);
            int noteId = n.optInt("NoteId");
            b.table("Detail").removeIf(d -> d.optInt("NoteId") == noteId);
            return null;
        });

        // star / unstar for one user
        b.route("PUT", "UserNew", req -> {
            int userId = req.intParam("id", 0);
            JSONObject n = noteOrRefuse(req.intParam("NoteId", 0));
            JSONArray stars = n.optJSONArray("Stars");
            if (contains(stars, userId)) {
                remove(stars, userId);
            } else {
                stars.put(userId);
            }
            return null;
        });

        // the case-type tabs: 全部 first
        b.route("GET", "CaseType", req -> {
            JSONArray result = new JSONArray().put(new JSONObject().put("TypeId", "0").put("TypeName", "全部"));
            List<String> types = caseTypes();
            for (int i = 0; i < types.size(); i++) {
                result.put(new JSONObject().put("TypeId", String.valueOf(i + 1)).put("TypeName", types.get(i)));
            }
            return result;
        });
    }

    private JSONObject detail(int noteId, int userId) throws Exception {
        JSONObject n = noteOrRefuse(noteId);
        JSONArray viewed = n.optJSONArray("Viewed");
        boolean fresh = !contains(viewed, userId);
        if (fresh && userId != 0) {
            viewed.put(userId);
        }
        return new JSONObject()
                .put("Status", n.optInt("Status"))
                .put("hasnew", fresh ? 1 : 0)
                .put("OurSide", n.optString("OurSide"))
                .put("OtherSide", n.optString("OtherSide"))
                .put("CaseType", n.optString("CaseType"))
                .put("TrialLevel", n.optString("TrialLevel"))
                .put("Court", n.optString("Court"))
                .put("CourtType", n.optString("CourtType"))
                .put("CourtAddress", n.optString("CourtAddress"))
                .put("CaseNo", n.optString("CaseNo"))
                .put("CreateDate", n.optString("CreateDate"))
                .put("Amount", n.optString("Amount"));
    }

    // ---------------------------------------------------------------------------------------------
    // History entries (b.table("Detail")): DetailId, NoteId, UserId, Title, Record, IsTop, CreateDate, AddDate

    private JSONObject detailRow(JSONObject d) throws JSONException {
        return new JSONObject(d.toString()).put("UserName", b.displayName(d.optInt("UserId")));
    }

    private JSONObject entry(int detailId) throws Backend.Refusal {
        for (JSONObject d : b.table("Detail")) {
            if (d.optInt("DetailId") == detailId) {
                return d;
            }
        }
        throw new Backend.Refusal("笔记不存在");
    }

    private void detailRoutes() {
        // id = NoteId; pinned first, then newest first
        b.route("GET", "Detail", req -> {
            int noteId = req.intParam("id", 0);
            int size = Math.max(1, req.intParam("PageSize", 10));
            int index = Math.max(1, req.intParam("PageIndex", 1));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject d : b.table("Detail")) {
                if (d.optInt("NoteId") == noteId) {
                    found.add(d);
                }
            }
            found.sort(Comparator.<JSONObject>comparingInt(d -> -d.optInt("IsTop"))
                    .thenComparing(Comparator.<JSONObject>comparingInt(d -> d.optInt("DetailId")).reversed()));
            JSONArray result = new JSONArray();
            for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
                result.put(detailRow(found.get(i)));
            }
            return result;
        });

        // {Title, Record, NoteId, UserId}
        b.route("POST", "Detail", req -> {
            String record = req.param("Record");
            if (record == null || record.trim().isEmpty()) {
                throw new Backend.Refusal("请输入笔记");
            }
            JSONObject n = noteOrRefuse(req.intParam("NoteId", 0));
            int userId = req.intParam("UserId", 0);
            String time = now();
            JSONObject d = new JSONObject().put("DetailId", b.nextId("Detail")).put("NoteId", n.optInt("NoteId"))
                    .put("UserId", userId).put("Title", req.param("Title") == null ? "" : req.param("Title"))
                    .put("Record", record).put("IsTop", 0).put("CreateDate", time).put("AddDate", time);
            b.table("Detail").add(d);
            n.put("Viewed", new JSONArray().put(userId)).put("UpdateDate", time);
            return detailRow(d);
        });

        // pin / unpin
        b.route("PUT", "Detail", req -> {
            JSONObject d = entry(req.intParam("id", 0));
            d.put("IsTop", d.optInt("IsTop") == 1 ? 0 : 1);
            return null;
        });

        b.route("DELETE", "Detail", req -> {
            b.table("Detail").remove(entry(req.intParam("id", 0)));
            return null;
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Keyword search: type 0 the user's own notes, 1 others' notes naming the keyword on their side,
    // 2 others' notes naming it on the other side, 3 other lawyers who handle cases of a matching type.

    private void searchRoutes() {
        b.route("GET", "NoteSearch", req -> {
            String key = req.param("Key");
            if (key == null) {
                return Backend.PASS;
            }
            key = key.trim();
            if (key.isEmpty()) {
                throw new Backend.Refusal("请输入关键字");
            }
            int userId = req.intParam("uid", 0);
            JSONArray result = new JSONArray();
            List<Integer> lawyers = new ArrayList<>();
            for (JSONObject n : b.table("Note")) {
                if (n.optInt("IsDeleted") == 1) {
                    continue;
                }
                String title = n.optString("OurSide") + (n.optString("OtherSide").isEmpty() ? "" : "，" + n.optString("OtherSide"));
                int owner = n.optInt("UserId");
                JSONObject user = b.user(owner);
                String phone = user == null ? "" : user.optString("UserName");
                if (visibleTo(n, userId)) {
                    if (matches(n, key)) {
                        result.put(hit(0, n, title, b.displayName(owner), phone));
                    }
                } else if (n.optString("OurSide").contains(key)) {
                    result.put(hit(1, n, title, b.displayName(owner), phone));
                } else if (n.optString("OtherSide").contains(key)) {
                    result.put(hit(2, n, title, b.displayName(owner), phone));
                } else if (n.optString("CaseType").contains(key) && !lawyers.contains(owner)) {
                    lawyers.add(owner);
                    result.put(hit(3, n, n.optString("CaseType"), b.displayName(owner), phone));
                }
            }
            return result;
        });
    }

    private boolean matches(JSONObject n, String key) {
        for (String k : new String[]{"OurSide", "OtherSide", "CaseNo", "Court", "CaseType"}) {
            if (n.optString(k).contains(key)) {
                return true;
            }
        }
        for (JSONObject d : b.table("Detail")) {
            if (d.optInt("NoteId") == n.optInt("NoteId") && d.optString("Record").contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject hit(int type, JSONObject n, String title, String owner, String phone) throws JSONException {
        return new JSONObject().put("type", type).put("id", n.optInt("NoteId")).put("CaseType", n.optString("CaseType"))
                .put("Title", title).put("Rnames", owner.isEmpty() ? phone : owner).put("Rids", phone);
    }

    // ---------------------------------------------------------------------------------------------
    // Reference lists

    private void commonRoutes() {
        b.route("GET", "Custom/Common/GetCaseType", req -> {
            JSONArray result = new JSONArray();
            List<String> types = caseTypes();
            for (int i = 0; i < types.size(); i++) {
                result.put(new JSONObject().put("TypeId", String.valueOf(i + 1)).put("TypeName", types.get(i)));
            }
            return result;
        });
        b.route("GET", "Custom/Common/GetQuickReply", req -> {
            JSONArray result = new JSONArray();
            JSONArray phrases = b.ref.optJSONObject("notes").optJSONArray("quickReplies");
            for (int i = 0; i < phrases.length(); i++) {
                result.put(new JSONObject().put("TypeId", String.valueOf(i + 1)).put("TypeName", phrases.optString(i)));
            }
            return result;
        });
    }
}
